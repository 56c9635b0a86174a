/*
 * Shows a grid of installable apps for the user to pick from, and returns the chosen apps to the
 * host activity as its result. A RecommendAppsPresenter scans in the background and calls back
 * showApks with the list and its recommendations, and updateApk for single additions or removals.
 * The adapter owns the check state. recommendedApps, userSelections and allApps hold, in turn, the
 * apps merged in by updateAppList, the apps the user toggled, and every app loaded so far. The
 * search screen is pushed over this fragment, and updateAppList places the apps it is given at the
 * top of the grid. The add button packs the checked apps into the result intent and finishes,
 * while finishWithResult offers at most one default app, and only once.
 */
package com.robot.main.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garritix.main.li.server.robservice.pm.AppManagerService;
import com.robot.main.R;
import com.robot.main.abs.ui.BaseFragment;
import com.robot.main.home.adapter.AppSelectAdapter;
import com.robot.main.home.models.ApkData;
import com.robot.main.home.models.ApkDataLite;
import com.robot.main.home.models.ApkEntry;
import com.robot.main.home.models.ApkKind;
import com.robot.main.util.AbTestPrefs;
import com.robot.main.util.AppPreferences;
import com.robot.main.util.LogUtils;
import com.robot.main.util.ShareUtils;
import com.robot.main.util.TraceHelper;
import com.robot.main.widgets.CommonLoadingView;
import com.robot.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app 列表
 */

public class ListAppFragment extends BaseFragment<ApkListContract.ApkListPresenter> implements ApkListContract.ApkListView {

    /**
     * Number of grid columns. Item view type 2 takes one column, so three such items share a row.
     */
    private final static int SPAN_COUNT = 3;
    private static final String EVENT_DIALOG_SHOW = "addapp_dialog_show";

    /**
     * Static, so every instance shares it. Each newInstance call overwrites it, and the last
     * caller's source decides all the new-user branches.
     */
    private static String sSource;
    private RecyclerView recyclerView;
    private AppSelectAdapter adapter;
    private TextView addButton;
    private com.robot.main.widgets.CommonLoadingView loadingView;
    private ImageView searchButton;
    private ImageView refreshButton;
    private AnimatorSet pulseAnimator;
    private AppSelectionListener host;
    private GuideListener listener;
    /**
     * Created in loadApps, in the 101 entry tap or in rescanApps, and null until one of them runs,
     * which is why finishWithResult and onDestroyView check it.
     */
    private RecommendAppsPresenter scanner;
    /**
     * A/B test mode read in loadApps. A scanner built before loadApps runs gets the empty default.
     */
    private String testModule = "";
    private Handler handler = new Handler();
    /**
     * Set when the adapter asks for another page and cleared by rescanApps. While it is set,
     * showApks does not auto-check the first app, so paging adds no selections.
     */
    private boolean pendingRescan = false;
    /**
     * True from rescanApps until the next showApks finishes. In that window showApks replaces
     * allApps instead of appending to it, and rebuilds the grid through updateAppList.
     */
    private boolean refreshing = false;
    private static final int MODE_DEFAULT = 1;

    /**
     * Posted with a 2000 ms delay for the new-user source and removed in onDestroyView, so it
     * cannot run once the view is gone.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            loadApps();
        }
    };

    /**
     * Posted 500 ms after the search screen is added, to pass recommendedApps to the host
     * activity.
     */
    private Runnable notifySelectedRunnable = new Runnable() {

        @Override
        public void run() {
            host.onSelectedAppsChanged(recommendedApps);
        }
    };

    private static final String EXTRA_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";

    @Nullable
    @Override
    public Activity attach() {
        // Gives the presenter the current activity, which is null while the fragment is not
        // attached.
        return super.getActivity();
    }

    public static ListAppFragment newInstance(String source) {
        sSource = source;
        return new ListAppFragment();
    }

    private List<ApkKind> allApps = new ArrayList<>();

    List<ApkKind> recommendedApps = new ArrayList<>();
    List<ApkKind> userSelections = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement AppSelectionListener. If it does not, the cast
            // fails, the error is logged and host stays null.
            host = (AppSelectionListener) context;
        } catch (ClassCastException e) {
            LogUtils.debug("searchBack", "CastException == " + e.toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_app, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ReportService.reportEvent("add_app_page_show");
        registerHomeKeyReceiver();
        recyclerView = view.findViewById(R.id.layout_list_app_recycler);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        // View type 2 takes one of the three columns. Every other type, and any position past the
        // adapter's count, fills the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position < adapter.getItemCount()) {
                    int itemViewType = adapter.getItemViewType(position);
                    return itemViewType == 2 ? 1 : SPAN_COUNT;
                }
                return SPAN_COUNT;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AppSelectAdapter(getActivity());
        adapter.setLoadMoreListener(new AppSelectAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Marks the next showApks as a page load so that it does not auto-check an app.
                pendingRescan = true;
                scanner.loadNextPage();
            }
        });
        recyclerView.setAdapter(adapter);
        addButton = view.findViewById(R.id.fragment_list_app_add);
        loadingView = view.findViewById(R.id.fragment_list_app_progressbar);
        searchButton = view.findViewById(R.id.app_list_search);
        refreshButton = view.findViewById(R.id.app_list_refresh);
        view.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        adapter.setSelectionListener(new AppSelectAdapter.SelectionListener() {
            @Override
            public void onItemChecked(ApkKind apk, int position) {
                // Tapping an app toggles its check in the adapter. userSelections records the
                // toggle only for apps not already in recommendedApps: the first tap adds the app
                // and the second removes it.
                if (apk instanceof ApkData) {
                    adapter.toggleChecked(apk);
                    if (!recommendedApps.contains(apk)) {
                        if (!userSelections.contains(apk)) {
                            userSelections.add(apk);
                        } else {
                            userSelections.remove(apk);
                        }
                    }
                } else if (apk instanceof ApkEntry) {
                    // Non-app entries act as commands chosen by their progress value. 100 opens
                    // the search screen over this fragment with every installed package; 101
                    // clears the grid and all checks and restarts the scan.
                    ApkEntry entry = (ApkEntry) apk;
                    if (entry.progress == 100) {
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .hide(ListAppFragment.this)
                                .add(R.id.activity_list_app_container, SearchFragment.newInstance(presenter.getInstalledApks(), sSource))
                                .addToBackStack(null)
                                .commit();
                    } else if (entry.progress == 101) {
                        if (scanner == null) {
                            scanner = new RecommendAppsPresenter(getActivity(), ListAppFragment.this,
                              "addapp_dialog_from_newuser".equals(sSource), testModule);
                        }
                        adapter.clearApps();
                        adapter.clearChecked();
                        adapter.notifyDataSetChanged();
                        scanner.attach();
                        showLoadingView();
                    }
                }
            }

            @Override
            public void onCountChanged(int count) {
                // Adding is enabled only when at least one app is checked, and the activity is
                // told to show its prompt when none is.
                addButton.setEnabled(count > 0);
                ((ListAppActivity) getActivity()).showChooseAlert(count <= 0);
                // At zero the label asks for a choice and any pulse stops. Otherwise it shows the
                // count, e.g. 2 fills the list_app_add_count text with 2, and the button pulses
                // until a click marks the guide flag.
                if (count == 0) {
                    addButton.setText(R.string.alert_choose_one_app);
                    addButton.setTextColor(getResources().getColor(R.color.color_99ffffff));
                    if (pulseAnimator != null) {
                        addButton.clearAnimation();
                        pulseAnimator.cancel();
                        pulseAnimator = null;
                    }
                } else {
                    addButton.setText(String.format(Locale.ENGLISH, ListAppFragment.this.getString(R.string.list_app_add_count), count));
                    addButton.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
                    if (!jonathanfinerty.once.Once.beenDone("guide_addapps_btn")) {
                        pulseView(addButton);
                    }
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportAddButtonClick();
                // Marking this Once flag stops all later pulses, since both onCountChanged and
                // showApks check it.
                jonathanfinerty.once.Once.markDone("guide_addapps_btn");
                if (pulseAnimator != null) {
                    pulseAnimator.cancel();
                    pulseAnimator = null;
                }
                // Each checked entry is cast to ApkData, so the checked map is expected to hold
                // only app items.
                Map<String, ApkKind> localMap = adapter.getCheckedMap();
                if (localMap.isEmpty()) {
                    return;
                }
                ArrayList<ApkDataLite> installInfo = new ArrayList<>(localMap.size());
                for (Map.Entry<String, ApkKind> entry : localMap.entrySet()) {
                    ApkData data = (ApkData) entry.getValue();
                    ApkDataLite lite = new ApkDataLite(data.packageName, data.apkPath, data.selected);
                    installInfo.add(lite);
                }
                Intent data = new Intent();
                data.putParcelableArrayListExtra("va.extra.APP_INFO_LIST", installInfo);
                // The install mode comes from preferences, falling back to INSTALL_DEPEND_SYSTEM.
                // The same value picks the report label: 256 is reported as ghost and any other
                // value as clone.
                int setInstallMode = AppPreferences.getInstance().getInt("installMode", AppManagerService.INSTALL_DEPEND_SYSTEM);
                data.putExtra("installMode", setInstallMode);
                // The result is set before finish so that the caller receives it. Reporting runs
                // afterwards, from the list already built.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                String source;
                if (setInstallMode == 256) {
                    source = "ghost";
                } else {
                    source = "clone";
                }
                reportAddedApps(installInfo, source);
            }
        });

        // The new-user source shows the spinner and delays the first scan by two seconds; every
        // other source scans at once.
        if (!"addapp_dialog_from_newuser".equals(sSource)) {
            loadApps();
        }else {
            LogUtils.error("cms", "loading");
            showLoadingView();
            handler.postDelayed(loadRunnable, 2000);
        }
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rescanApps();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
    }

    private void loadApps() {
        // Reads the test mode first so the new scanner gets it, then starts the scan and asks
        // detach() to watch package changes. onDestroyView stops that watch.
        testModule = AbTestPrefs.getCurrentTestMode();
        LogUtils.error("cms", "TestModule = " + testModule);
        scanner = new RecommendAppsPresenter(getActivity(), ListAppFragment.this,
          "addapp_dialog_from_newuser".equals(sSource), testModule);
        scanner.attach();
        detach().watchPackageChanges();
    }

    @Override
    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnim();
    }


    /**
     * Removes the PackageInfo of every app in userSelections and recommendedApps from the
     * installed list, so the search screen offers only packages not yet picked.
     */
    public void openSearch() {
        ArrayList<PackageInfo> searchAdpk = presenter.getInstalledApks();
        for (int i = 0; i < userSelections.size(); i++) {
            if (userSelections.get(i) instanceof ApkData) {
                searchAdpk.remove(((ApkData) userSelections.get(i)).packageInfo);
            }
        }

        for (int i = 0; i< recommendedApps.size(); i++) {
            if (recommendedApps.get(i) instanceof ApkData) {
                searchAdpk.remove(((ApkData) recommendedApps.get(i)).packageInfo);
            }
        }
        searchAdpk.removeAll(recommendedApps);
        searchAdpk.removeAll(userSelections);
        LogUtils.debug("searchback", "selectInfo is == " + userSelections.toString());

        getActivity().getSupportFragmentManager().beginTransaction().hide(ListAppFragment.this)
                .add(R.id.activity_list_app_container, SearchFragment.newInstance(searchAdpk, sSource))
                .addToBackStack(null)
                .commit();
        handler.postDelayed(notifySelectedRunnable, 500);
    }

    /**
     * Unlike the 101 entry, this keeps the adapter's checked items. It sets refreshing so that
     * showApks rebuilds the grid with recommendedApps at the top, and clears any pendingRescan
     * left over from paging.
     */
    public void rescanApps() {
        if (scanner == null) {
            scanner = new RecommendAppsPresenter(getActivity(), ListAppFragment.this,
              "addapp_dialog_from_newuser".equals(sSource), testModule);
        }
        adapter.clearApps();
        adapter.notifyDataSetChanged();
        scanner.attach();
        showLoadingView();
        refreshing = true;
        pendingRescan = false;
    }

    public void finishWithResult() {
        // When the check on "FirstShowInstallAppList" is true, the result carries only back_from
        // and no apps. Only the first back from the list, before the mark, offers the default app.
        if (jonathanfinerty.once.Once.beenDone("FirstShowInstallAppList")) {
            finishWithoutApps();
            return;
        }
        jonathanfinerty.once.Once.markDone("FirstShowInstallAppList");
        // Without a scanner there is no installed list, so the result carries only back_from.
        if (scanner != null) {
            ArrayList<PackageInfo> installedApks = scanner.getInstalledApks();
            ArrayList<ApkDataLite> defaultApks = new ArrayList<>();
            // At most one default app is offered: the first installed match from findSocialApp.
            // With a match, the result carries that app and one guide broadcast is sent; with
            // none, the empty result is set and a different guide broadcast is sent.
            ApkDataLite socialApp = findSocialApp(installedApks);
            if (socialApp != null) {
                defaultApks.add(socialApp);
            }
            if (defaultApks.size() != 0) {
                ApkDataLite ok = defaultApks.get(0);
                if (ok != null) {
                    reportDefaultApp(ok.packageName);
                }
                Intent data = new Intent();
                data.putParcelableArrayListExtra("va.extra.APP_INFO_LIST", defaultApks);
                data.putExtra("installMode", AppPreferences.getInstance().getInt("installMode", AppManagerService.INSTALL_DEPEND_SYSTEM));
                data.putExtra("back_from", "ListAppFragment");
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().sendBroadcast(new Intent("com.vbox.default.app.launch.guide.should.show"));
            } else {
                finishWithoutApps();
                getActivity().sendBroadcast(new Intent("com.vbox.addplus.guide.should.show"));
            }
        } else {
            finishWithoutApps();
        }
    }

    /**
     * Sets an OK result that holds only back_from. It does not finish the activity.
     */
    private void finishWithoutApps() {
        Intent intent = new Intent();
        intent.putExtra("back_from", "ListAppFragment");
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Indexes the installed packages by name, walks a fixed list in order and returns the first
     * one that is installed, marked selected and pointing at its source APK path. Returns null
     * when the list is null or nothing matches. E.g. if the second and fifth names are both
     * installed, the second wins.
     */
    private ApkDataLite findSocialApp(List<PackageInfo> installedApks) {
        if (installedApks == null) {
            return null;
        }

        Map<String, PackageInfo> packageInfoMap = new HashMap<>();
        for (PackageInfo info : installedApks) {
            packageInfoMap.put(info.packageName, info);
        }

        String[] socialApks = new String[] {"com.whatsapp",
                "com.facebook.katana",
                "com.facebook.orca",
                "com.instagram.android",
                "com.supercell.clashofclans",
                "com.facebook.lite",
                "org.telegram.messenger",
                "com.tencent.mm",
                "com.imo.android.imoim",
                "com.supercell.clashroyale",
                "jp.naver.line.android",
                "com.mobile.legends",
                "com.viber.voip",
                "com.hanista.mobogram",
                "com.snapchat.android",
                "com.gbwhatsapp",
                "com.facebook.mlite",
                "com.bbm",
                "com.skype.raider",
        };

        for (String pkgName : socialApks) {
            PackageInfo info = packageInfoMap.get(pkgName);
            if (info != null) {
                return new ApkDataLite(info.packageName, info.applicationInfo.sourceDir, true);
            }
        }

        return null;
    }

    @Override
    public void showApks(List<ApkKind> list, List<ApkData> recommendList) {
        // Callbacks that arrive after the fragment is detached are dropped, since the steps below
        // need views and resources.
        if(!isAdded()){
            return;
        }
        reportLoadingTime();
        // Strips apps already in recommendedApps so they are not listed twice; updateAppList keeps
        // them at the top of the grid.
        if (recommendedApps.size() > 0) {
            for (int i = 0; i < recommendedApps.size(); i++) {
                if (list.contains(recommendedApps.get(i))) {
                    list.remove(recommendedApps.get(i));
                }
            }
        }
        adapter.addApps(list);
        // During a refresh allApps is replaced; otherwise each page is added to it.
        if (refreshing) {
            allApps.clear();
        }
        allApps.addAll(list);

        // The new-user source pre-checks up to three recommended apps. Other sources check the
        // first ApkData in the list, skipping non-app rows, but not on an empty list, a page load
        // or a refresh. E.g. a list of entry, entry, app checks the third item and adds it to
        // userSelections.
        if ("addapp_dialog_from_newuser".equals(sSource)) {
            List<ApkData> recommendation = pickRecommended(recommendList);
            markRecommended(recommendation);
        } else {
            if (list.size() == 0 || pendingRescan) {

            } else {
                int i = 0;
                for (; i < list.size() && !(list.get(i) instanceof ApkData); ++i) {
                    ;
                }
                if (i != list.size() && !refreshing) {
                    adapter.toggleCheckedAndRefresh(list.get(i));
                    userSelections.add(list.get(i));

                }
            }
        }

        loadingView.setVisibility(View.GONE);
        loadingView.stopAnim();

        // After a refresh the grid is rebuilt as recommendedApps followed by allApps.
        // updateAppList still sees refreshing as true and so does not re-toggle checks, and the
        // flag is cleared afterwards.
        if (refreshing) {
            updateAppList(recommendedApps);
            refreshing = false;
        }

        int size = recommendList == null ? 0 : recommendList.size();

        // The guide runs only when there are recommendations, the add-button guide is not yet
        // marked and a listener is set. It removes item tap handling, freezes the grid and stops
        // the pulse.
        if (size > 0 && !jonathanfinerty.once.Once.beenDone("guide_addapps_btn") && listener != null) {
            listener.attach();
            adapter.clearSelectionListener();
            recyclerView.setLayoutFrozen(true);
            if (pulseAnimator != null) {
                addButton.clearAnimation();
                pulseAnimator.cancel();
                pulseAnimator = null;
            }
        }

        try {
            // Reports the page show with the recommendation count, the installed count as a
            // string, and the source bucket, first or home.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("recommend_num", size);
            jsonObject.put("userapp_num", "" + detach().getInstalledApks().size());
            if ("addapp_dialog_from_newuser".equals(sSource)) {
                jsonObject.put("source", "first");
            } else {
                jsonObject.put("source", "home");
            }
            ReportService.reportEvent(EVENT_DIALOG_SHOW, jsonObject);
            com.robot.main.util.CommonUtils.saveFeedback(false, "adad");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateApk(int what, ApkKind apk) {
        // 1000 adds one app and 1001 removes one; any other code is ignored.
        if (1000 == what) {
            adapter.addApp(apk);
        } else if (1001 == what) {
            adapter.removeApp(apk);
        }
    }


    /**
     * Returns at most the first three entries. Returns none when the list is null or the user has
     * already checked something, so existing choices are left alone. E.g. five recommendations
     * give items 0 to 2, and two give both.
     */
    private List<ApkData> pickRecommended(List<ApkData> apkDataList) {
        List<ApkData> recommend = new ArrayList<>();
        if (apkDataList == null || adapter.getCheckedCount() > 0) {
            return recommend;
        }

        final int size = apkDataList.size();
        int thresh = 3;

        for (int i = 0; i < thresh && i < size; i++) {
            recommend.add(apkDataList.get(i));
        }
        return recommend;
    }

    /**
     * Each item is toggled, so passing an app that is already checked would uncheck it.
     * pickRecommended prevents that by returning nothing once any check exists.
     */
    private void markRecommended(List<ApkData> data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        for (ApkData item : data) {
            adapter.toggleCheckedAndRefresh(item);
        }
    }

    /**
     * Returns early when both lists are empty. The first call inserts an entry labelled with the
     * search title, whose size is the number of apps given, followed by those apps; later calls
     * append only apps not yet present. The grid becomes recommendedApps followed by allApps minus
     * those apps. E.g. allApps [A,B,C] and selectInfo [B] give entry, B, A, C.
     */
    public void updateAppList(List<ApkKind> selectInfo){
        if(selectInfo.size() == 0 && recommendedApps.size() == 0){
            return;
        }
        List<ApkKind> resultApps = new ArrayList<>();
        resultApps.clear();
        if(recommendedApps.size() == 0) {
            ApkEntry entry = new ApkEntry();
            entry.label = getActivity().getResources().getString(R.string.search_menu_title);
            entry.selected = false;
            entry.size = selectInfo.size();
            recommendedApps.add(0,entry);
            recommendedApps.addAll(selectInfo);
        } else {

            for (int i = 0; i < selectInfo.size(); i++) {
                if (!recommendedApps.contains(selectInfo.get(i))) {
                    recommendedApps.add(selectInfo.get(i));
                }
            }
        }
        resultApps.addAll(recommendedApps);

        for (int i = 0; i < recommendedApps.size(); i++) {
            if(allApps.contains(recommendedApps.get(i))){
                allApps.remove(recommendedApps.get(i));
            }
        }
        resultApps.addAll(allApps);

        adapter.clearApps();
        adapter.addApps(resultApps);
        // Outside a refresh, the apps given are toggled to checked and ApkEntry rows are skipped.
        if(!refreshing){
            int i = 0;
            while(i < selectInfo.size()){
                if (selectInfo.get(i) instanceof ApkData) {
                    adapter.toggleChecked(selectInfo.get(i));
                }
                i++;
            }
        }
    }

    /**
     * Implemented by the host activity to receive recommendedApps, including its leading entry.
     */
    public interface AppSelectionListener {
        void onSelectedAppsChanged(List<ApkKind> recommendedApps);
    }

    private void registerHomeKeyReceiver() {
        // ACTION_CLOSE_SYSTEM_DIALOGS is sent when system dialogs close, the home key among other
        // causes. This registration is paired with unregisterReceiver in onDestroyView.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getActivity().registerReceiver(homeKeyReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            JSONObject object = new JSONObject();
            // Reports how many grid items existed when the page paused.
            object.put("adapter_total", adapter.getItemCount());
            ReportService.reportEvent("addapp_dialog_pause", object);
            TraceHelper.trace("addapp_dialog_pause");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the delayed load, stops the spinner and package watching, reports how many of
        // the scanned installed apps were checked, then detaches the scanner and unregisters the
        // receiver.
        if (handler != null) {
            handler.removeCallbacks(loadRunnable);
        }
        if (loadingView != null) {
            loadingView.stopAnim();
        }
        if (detach() != null) {
            detach().stopWatchingPackageChanges();
        }
        if (scanner != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("selected", adapter.getCheckedCount());
                object.put("total", scanner.getInstalledApks().size());
                ReportService.reportEvent("addapp_dialog_destroy", object);
                TraceHelper.trace("addapp_dialog_destroy");
            } catch (Exception e) {
                e.printStackTrace();
            }

            scanner.detach();
        }
        // Marks the first-show flag even if finishWithResult never ran, so any later
        // finishWithResult returns no default app.
        if (!jonathanfinerty.once.Once.beenDone("FirstShowInstallAppList")) {
            jonathanfinerty.once.Once.markDone("FirstShowInstallAppList");
        }
        if (homeKeyReceiver != null) {
            getActivity().unregisterReceiver(homeKeyReceiver);
        }
    }

    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(EXTRA_REASON);
                // Only the home-key reason is reported; other reasons are ignored.
                if (reason != null && reason.equals(REASON_HOME_KEY)) {
                    ReportService.reportEvent("addapp_dialog_home_pressed");
                    TraceHelper.trace("addapp_dialog_home_pressed");
                }
            }
        }
    };

    private void reportPageShow() {
        // Stores the show time that reportLoadingTime reads and reports the source-specific
        // events. Any non-empty source also reports addapp_dialog_add.
        long reportRow = System.currentTimeMillis();
        AppPreferences.getInstance().putLong("addapp_dialog_show_start", reportRow);
        if (!TextUtils.isEmpty(sSource)) {
            if ("addapp_dialog_from_newuser".equals(sSource)) {
                ReportService.reportEvent("addapp_dialog_newuser");
                TraceHelper.trace("addapp_dialog_newuser");
                com.robot.main.util.CommonUtils.saveFeedback(false, "adpn");
            } else if ("addapp_dialog_from_add".equals(sSource)) {
                TraceHelper.trace("addapp_dialog_add");
                com.robot.main.util.CommonUtils.saveFeedback(false, "adpa");
            }
            ReportService.reportEvent("addapp_dialog_add");
        }
    }

    private void pulseView(View view) {
        view.clearAnimation();
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        pulseAnimator = new AnimatorSet();
        // Scales from 1.0 to 1.1 and back. setDuration on the set gives each child 1500 ms, and a
        // repeat count of 10 plays the pulse 11 times, about 16.5 seconds, unless it is cancelled.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.1f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.1f, 1.0f);
        pulseAnimator.setDuration(1500);
        scaleX.setRepeatCount(10);
        scaleY.setRepeatCount(10);
        pulseAnimator.play(scaleX).with(scaleY);
        pulseAnimator.start();
    }

    private void reportAddButtonClick() {
        ReportService.reportEvent("add_app_page_btn_click");
    }

    private void reportLoadingTime() {
        // Measures from the timestamp stored under addapp_dialog_show_start and resets it to -1,
        // so only the first load after a show is reported. The endTime check drops zero or
        // negative spans. An extra event is sent when isSameDayAsLast is true.
        long startTime = AppPreferences.getInstance().getLong("addapp_dialog_show_start", -1);
        long endTime = System.currentTimeMillis();
        if (startTime != -1 && endTime > startTime) {
            AppPreferences.getInstance().putLong("addapp_dialog_show_start", -1);
            long time_consume = endTime - startTime;
            try {
                JSONObject object = new JSONObject();
                object.put("ls_time", time_consume);
                com.robot.ui.statistics.ReportService.reportEvent("addapp_dialog_loading_time", object);
                TraceHelper.trace("addapp_dialog_loading_time");
                if (ShareUtils.isSameDayAsLast()) {
                    com.robot.ui.statistics.ReportService.reportEvent("addapp_dialog_loading_time_new", object);
                    TraceHelper.trace("addapp_dialog_loading_time_new");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void reportDefaultApp(String packageName) {
        try {
            JSONObject object = new JSONObject();
            object.put("package_name", packageName);
            ReportService.reportEvent("default_addapp", object);
            TraceHelper.trace("default_addapp");
            com.robot.main.util.CommonUtils.saveFeedback(false, "dfap");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reportAddedApps(ArrayList<ApkDataLite> apkDataLites, String source) {
        // Builds a feedback key of adpc| followed by a JSON object holding app_num, installstyle,
        // and the package names each followed by a semicolon. E.g. packages a and b give pkgname
        // a;b; with app_num 2.
        JSONObject data = new JSONObject();
        int count = 0;
        String pkgnameStr = "";
        try {
            if (apkDataLites != null && apkDataLites.size() > 0) {
                count = apkDataLites.size();
                for (ApkDataLite apkData : apkDataLites) {
                    pkgnameStr += apkData.packageName + ";";
                }
            }
            data.put("app_num", count);
            if (!TextUtils.isEmpty(source)) {
                data.put("installstyle", source);
            };
            if (!TextUtils.isEmpty(pkgnameStr)) {
                data.put("pkgname", pkgnameStr);
            };
            String key = "adpc" + "|" + data.toString();
            com.robot.main.util.CommonUtils.saveFeedback(false, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void clickAddButton() {
        // Lets the guide start the add flow as if the user had tapped the button.
        addButton.performClick();
    }

    public void setListener(GuideListener listener) {
        // Must be set before the scan results arrive for showApks to start the guide.
        this.listener = listener;
    }

    /**
     * Called by showApks when the add-button guide should begin.
     */
    public interface GuideListener {
        void attach();
    }

}
