/*
 * Runs a paged home grid of app items with a side drawer of account, invite and feedback entries,
 * and passes every app operation to homePresenter. Loaded items arrive in onAppsLoaded. There an
 * add tile is put at index 0, the list is sorted by AppIndexManager's saved indexes, and
 * showAppPages builds one three-column RecyclerView page per 12 items inside the ViewPager. A tap
 * on an item goes through appItemListener to homePresenter.launchApp. It may first pass through a
 * Facebook or Play Games login dialog that installs the device copy of that app and saves the
 * tapped package in pendingRequestAppPkgName, which addApp launches later. appChangeReceiver,
 * registered in onViewCreated and unregistered in onDestroy, turns install, start and remove
 * broadcasts into addApp, replaceApp and removeAppByPackage calls. The install dialog, the
 * installing flag and mHandler share the state of the install in progress.
 */
package com.robot.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.li.parcel.LocInstalledApk;
import com.garritix.main.li.server.robservice.pm.AppManagerService;
import com.robot.main.BaseApplication;
import com.robot.main.R;
import com.robot.main.abs.ui.BaseFragment;
import com.robot.main.cms.AppExecutor;
import com.robot.main.db.RecommendDao;
import com.robot.main.home.adapter.InlandHomeAdapter;
import com.robot.main.home.apps.AppInfoCache;
import com.robot.main.home.models.AddAppItem;
import com.robot.main.home.models.AdvertAppItem;
import com.robot.main.home.models.ApkDataLite;
import com.robot.main.home.models.AppItem;
import com.robot.main.home.models.DarkModeAppItem;
import com.robot.main.home.models.RecommendAppItem;
import com.robot.main.home.models.InstalledAppItem;
import com.robot.main.home.models.PackageAppItem;
import com.robot.main.home.models.PlainAppItem;
import com.robot.main.home.models.PlainPackageItem;
import com.robot.main.util.AppPreferences;
import com.robot.main.util.CommonUtils;
import com.robot.main.util.DeviceIdUtil;
import com.robot.main.util.DialogCallback;
import com.robot.main.util.DialogUtils;
import com.robot.main.util.FeedbackHelper;
import com.robot.main.util.FlagUtils;
import com.robot.main.util.LogUtils;
import com.robot.main.util.NetWorkChangeReceiver;
import com.robot.main.util.NetworkUtils;
import com.robot.main.util.ShareUtils;
import com.robot.main.util.ToastUtils;
import com.robot.main.util.ViewUtils;
import com.robot.main.widgets.CommonLoadingView;
import com.robot.main.widgets.GridSpaceDecoration;
import com.robot.main.widgets.IndicatorView;
import com.robot.main.widgets.MyGridLayoutManager;
import com.robot.main.widgets.ShowHandGuideView;
import com.robot.ui.inf.LibAction;
import com.robot.ui.inf.LibAppPluginOps;
import com.robot.ui.statistics.ReportService;

import com.robot.ui.statistics.SignatureChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jonathanfinerty.once.Once;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen grid. Items are laid out 12 per page in a 3-column grid across ViewPager pages, and
 * the list always keeps an add tile at index 0. The drawer entries this fragment wires up live in
 * the hosting activity's layout, not in this fragment's view. Every app action goes to
 * homePresenter, the ListContract.Presenter passed in through setPresenter.
 */
public class HomeInLandFragment extends BaseFragment<ListContract.Presenter> implements View.OnClickListener, ListContract.View, ApkListCallback {
    private static final String TAG = "HomeInLandFragment";
    private RelativeLayout iconLayout;

    private TextView deviceIdText;

    /**
     * These drawer entries are found on the hosting activity, not on this fragment's view.
     * withdrawLayout is hidden in bindViews but still gets a click listener.
     */
    private RelativeLayout withdrawLayout;
    private RelativeLayout inviteFriendsLayout;
    private RelativeLayout inputInviteCodeLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout aboutUsLayout;
    private RelativeLayout taskManagerLayout;
    private RelativeLayout bannedFeedbackLayout;
    private RelativeLayout rateLayout;

    /**
     * drawerCoinCount and coinCountText always show the same coin total. bindViews fills them from
     * the stored "coin" value, and showCoinCount updates them.
     */
    private TextView drawerCoinCount;
    private TextView withdrawText;
    private ImageView shareImage;
    private LinearLayout mainContent;

    private RelativeLayout bannerLayout;

    private TextView coinCountText;
    private TextView inviteFriendText;
    private ViewPager viewPager;
    private IndicatorView indicatorView;
    private ShowHandGuideView handGuideView;
    /**
     * personRedPoint and drawerInviteRedPoint are shown or hidden together. They follow the
     * "show_red_point" value in "global_config", which the invite-friends click changes from
     * "show" to "hasShow".
     */
    private View personRedPoint;
    private View drawerInviteRedPoint;
    private Bitmap cachedBitmap;
    /**
     * Created as non-cancelable in onViewCreated. showInstallDialog opens it, addApp advances its
     * progress once per added app, and onInstallFinished dismisses it.
     */
    private InstallLoadingDialog mInstallDialog;
    /**
     * Recomputed by each showAppPages call as the item count divided by pagesize, rounded up.
     */
    private int pageCount;
    /**
     * Null until showAppPages first runs. showAppPages creates one adapter per page and reassigns
     * this field each time, so afterwards it holds the adapter of the last page built.
     */
    private InlandHomeAdapter appAdapter;
    private ListContract.Presenter homePresenter;
    /**
     * Filled only by onAppsLoaded: the loaded items with an AddAppItem at index 0, sorted by saved
     * index. The withdraw clicks read appList.get(1), so they need at least one loaded item after
     * the add tile.
     */
    private List<AppItem> appList = new ArrayList<>();
    private CommonLoadingView loadingView;
    /**
     * True from showInstallDialog until onInstallFinished. mHandler reads it when the delayed
     * message arrives.
     */
    private boolean installing = false;
    /**
     * Makes onAppsLoaded call homePresenter.showLoading only on its first run.
     */
    private boolean firstLoad = true;
    /**
     * Set once onAppsLoaded has run. onResume shows a guide at once only after that. Before it,
     * onResume sets showDarkPop or showShortcutPop so that onAppsLoaded shows the guide later.
     */
    private Boolean dataloadfinish = false;
    /**
     * Items per ViewPager page. With the 3-column grid built in showAppPages that gives 4 rows per
     * page.
     */
    private int pagesize = 12;
    /**
     * Index of the selected page, kept across rebuilds. The page listener added in showAppPages
     * updates it, and showAppPages resets it to 0 when only one page remains.
     */
    private int currentPosition = 0;
    private int lastAppCount;

    /**
     * Sent HANDLER_DELAY (2000 ms) after the install dialog opens. mHandler does not dismiss the
     * dialog on this message; it calls showWaitTip if installing is still true.
     */
    private static final int MSG_DISMISS_LOADING = 0x101;
    private static final long HANDLER_DELAY = 2000;
    /**
     * Deferred guide requests that onResume sets while data is still loading. onAppsLoaded reads
     * them and shows the guides if their Once tags are not yet done.
     */
    private Boolean showDarkPop = false;
    private boolean showShortcutPop = false;

    private DrawerLayout drawerLayout;


    /**
     * One instance, built in setListeners, is handed to every page adapter in showAppPages.
     * setListeners runs in onViewCreated before the presenter is created, so pages never get a
     * null listener from the initial load.
     */
    private InlandHomeAdapter.ItemActionListener appItemListener;


    /**
     * Packages that need a Facebook or Play Games login before launch. loadNeedLoginPackages fills
     * these lists in the background. If they are still empty, checkFacebookLogin and
     * checkGooglePlayGamesLogin reload them from the database and then fall back to resource
     * arrays.
     */
    private List<String> facebookpkgs = new ArrayList<String>();
    private List<String> gppkgs = new ArrayList<String>();

    /**
     * Package to open once the login app it waited on has been added. Empty means nothing is
     * waiting. addApp uses it and then clears it.
     */
    private String pendingRequestAppPkgName = "";

    /**
     * Returns the hosting activity, which is null while the fragment is not attached.
     */
    @Nullable
    @Override
    public Activity attach() {
        return super.getActivity();
    }

    /**
     * Arguments are an empty Bundle; the fragment reads no arguments in the shown code.
     */
    public static HomeInLandFragment newInstance() {
        Bundle args = new Bundle();
        HomeInLandFragment fragment = new HomeInLandFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * homePresenter is set only here, so every homePresenter call elsewhere depends on this having
     * been called first.
     */
    @Override
    public void setPresenter(ListContract.Presenter presenter) {
        homePresenter = presenter;
    }

    /**
     * Order matters here. bindViews must run before setListeners, because setListeners calls
     * setOnClickListener on the fields bindViews assigns. The install dialog and loading view
     * exist before the presenter is attached. The receiver is registered last.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainContent = view.findViewById(R.id.main_content);
        view.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_inland_home_bg));
        drawerLayout = getActivity().findViewById(R.id.drawerLayout);
        // Unlocked so the drawer can be swiped open as well as opened through the icon click.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        bindViews(view);

        setListeners();
        // The test entry shows only when the app's ApplicationInfo carries FLAG_DEBUGGABLE.
        if ((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            showTestEntry();
        }

        mInstallDialog = new InstallLoadingDialog(getContext());
        mInstallDialog.setCancelable(false);
        loadingView = view.findViewById(R.id.pb_loading_app);
        // This local presenter is not stored. homePresenter is only assigned through setPresenter.
        HomePresenterImpl presenter = new HomePresenterImpl(this);
        presenter.attach();

        // Two custom action strings plus the LibAction add and remove actions. Each is matched by
        // string comparison in appChangeReceiver.onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("install_apk_sucess");
        filter.addAction(LibAction.Receiver.ACTION_APPCHANGED_ADD);
        filter.addAction(LibAction.Receiver.ACTION_APPCHANGED_REMOVE);
        filter.addAction("start_app_sucess");
        // On Android 13 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so other
        // apps cannot deliver these actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(appChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(appChangeReceiver, filter);
        }
    }

    /**
     * Fragment views come from the inflated layout, and drawer views come from the activity. Every
     * id looked up on the activity must exist in its layout, or setListeners fails with a
     * NullPointerException.
     */
    private void bindViews(View view) {
        iconLayout = view.findViewById(R.id.home_inland_icon_rl);
        coinCountText = view.findViewById(R.id.home_inland_coin_count);
        shareImage = view.findViewById(R.id.home_inland_iv_share);
        withdrawText = view.findViewById(R.id.home_inland_tv_withdraw_deposit);
        personRedPoint = view.findViewById(R.id.home_inland_person_redpoint);
        bannerLayout = view.findViewById(R.id.home_inland_bottom_banner);
        handGuideView = view.findViewById(R.id.hand_show_guide_view);
        drawerCoinCount = getActivity().findViewById(R.id.home_inland_drawer_count_coin);

        withdrawLayout = getActivity().findViewById(R.id.drawer_rl_withdraw_desposit);
        inviteFriendsLayout = getActivity().findViewById(R.id.drawer_rl_invite_friends);
        inputInviteCodeLayout = getActivity().findViewById(R.id.drawer_rl_input_invitecode);
        feedbackLayout = getActivity().findViewById(R.id.drawer_rl_feedback);
        aboutUsLayout = getActivity().findViewById(R.id.drawer_rl_aboutus);
        taskManagerLayout = getActivity().findViewById(R.id.drawer_rl_task_manager);
        drawerInviteRedPoint = getActivity().findViewById(R.id.drawer_invite_friend_redpoint);

        bannedFeedbackLayout = getActivity().findViewById(R.id.drawer_rl_feedback_banned);
        rateLayout = getActivity().findViewById(R.id.drawer_rl_rate);
        deviceIdText = getActivity().findViewById(R.id.drawer_device_id);
        inviteFriendText = getActivity().findViewById(R.id.drawer_tv_invite_friend);

        withdrawLayout.setVisibility(View.GONE);


        // When shouldShowQtt is false these two entries start hidden; showInviteEntries(true) can show them
        // again.
        if (!CommonUtils.shouldShowQtt(getActivity())) {
            bannedFeedbackLayout.setVisibility(View.GONE);
            inviteFriendsLayout.setVisibility(View.GONE);
        }


        viewPager = view.findViewById(R.id.home_inland_viewpager);
        // ViewPager treats any limit below 1 as 1, so one page on each side of the current page is
        // still kept alive.
        viewPager.setOffscreenPageLimit(0);
        indicatorView = view.findViewById(R.id.home_inland_entrance_indicator);


        // A stored "max_coin_count" replaces the layout's invite text; an empty value keeps the
        // default. showMaxCoins writes the same text.
        String inviteCount = getActivity().getSharedPreferences("global_config", Context.MODE_PRIVATE).getString("max_coin_count", "");
        if (!TextUtils.isEmpty(inviteCount)) {
            inviteFriendText.setText("邀请好友，" + inviteCount + "元/天");
        }
        // "coin" reads as 0 when it was never stored; showCoinCount writes it.
        int coin = getActivity().getSharedPreferences("global_config", Context.MODE_PRIVATE).getInt("coin", 0);
        if (!TextUtils.isEmpty("" + coin)) {
            coinCountText.setText("" + coin);
            drawerCoinCount.setText("累计收益：" + coin + "金币");
        } else {
            coinCountText.setText("0");
            drawerCoinCount.setText("累计收益：0金币");
        }

        // Only the exact value "show" makes the dots visible. An empty value or "hasShow" hides
        // them.
        String hasInviteFriend = getActivity().getSharedPreferences("global_config", Context.MODE_PRIVATE).getString("show_red_point", "");
        if (!TextUtils.isEmpty(hasInviteFriend) && hasInviteFriend.equals("show")) {
            personRedPoint.setVisibility(View.VISIBLE);
            drawerInviteRedPoint.setVisibility(View.VISIBLE);
        } else {

            personRedPoint.setVisibility(View.GONE);
            drawerInviteRedPoint.setVisibility(View.GONE);
        }

        // The signature token is encoded and cut to its first 10 characters, then shown in upper
        // case after the device_id string. substring(0, 10) throws if the encoded value has fewer
        // than 10 characters.
        String deviceIdfull = DeviceIdUtil.encode(SignatureChecker.getToken(BaseApplication.getInstance()));
        String deviceId = deviceIdfull.substring(0, 10);
        deviceIdText.setText(getContext().getResources().getString(R.string.device_id) + deviceId.toUpperCase());

        loadNeedLoginPackages();

    }

    /**
     * All these views share one OnClickListener, this fragment, and onClick tells them apart by
     * view id.
     */
    private void setListeners() {
        iconLayout.setOnClickListener(this);
        withdrawLayout.setOnClickListener(this);
        inviteFriendsLayout.setOnClickListener(this);
        inputInviteCodeLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        withdrawText.setOnClickListener(this);
        bannedFeedbackLayout.setOnClickListener(this);
        bannerLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        taskManagerLayout.setOnClickListener(this);

        // Only the open event is used, to report "show_person_center" each time the drawer is
        // fully opened.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                ReportService.reportEvent("show_person_center");
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Routes item actions from every page adapter back to this fragment and to homePresenter.
        appItemListener = new InlandHomeAdapter.ItemActionListener() {


            // Branch order decides what a tap does: the middle page first, then the dark-mode item,
            // then at most one login guide, and only otherwise the normal launch. A check method
            // that returns true has opened its dialog, and the launch is left to that dialog's
            // buttons.
            @Override
            public void onItemLaunchWithGuide(int position, final AppItem appItem, boolean haveInstalled) {

                // Items that CommonUtils.isQttPackage accepts skip the login checks and the launch
                // counter, and open PlugMiddlePage instead.
                if (CommonUtils.isQttPackage(appItem)) {
                    PlugMiddlePage.start(getActivity(), appItem.getPackageName());
                } else if (appItem instanceof DarkModeAppItem) {

                    homePresenter.launchApp(appItem, false, null);

                    // The counter rises only when the launched package differs from the last one
                    // stored. Launching A, A, then B takes "app_lanuch_count" from 0 to 1, stays
                    // at 1, then goes to 2.
                    String lastLanuchAppName = AppPreferences.getInstance().getString("LastLanuchAppName", "");

                    if (TextUtils.isEmpty(lastLanuchAppName) || !appItem.getPackageName().equals(lastLanuchAppName)) {

                        int lanuchCount = AppPreferences.getInstance().getInt("app_lanuch_count", 0);
                        AppPreferences.getInstance().put("app_lanuch_count", lanuchCount + 1);

                        AppPreferences.getInstance().put("LastLanuchAppName", appItem.getPackageName());//更新最近一次启动的应用名
                    }

                } else if (!Once.beenDone("show_needfacebook_login_dialog") && checkFacebookLogin(appItem)) {
                    //满足facebook条件弹框的 也不允许启动其他
                } else if (Once.beenDone("show_needfacebook_login_dialog") && !Once.beenDone("show_needplaygame_login_dialog") && checkGooglePlayGamesLogin(appItem)) {//游戏检测安装
                    //满足google play game的 也不允许启动其他
                } else {

                    // refreshItem casts to InstalledAppItem, so an item that reports isNew must be
                    // of that type.
                    if (appItem.isNew()) {
                        refreshItem(position, appItem);
                    }

                    if (haveInstalled) {
                        homePresenter.launchApp(appItem, false, null);
                    }else{
                        homePresenter.launchApp(appItem, false, null);
                    }

                    String lastLanuchAppName = AppPreferences.getInstance().getString("LastLanuchAppName", "");

                    if (TextUtils.isEmpty(lastLanuchAppName) || !appItem.getPackageName().equals(lastLanuchAppName)) {
                        int lanuchCount = AppPreferences.getInstance().getInt("app_lanuch_count", 0);
                        AppPreferences.getInstance().put("app_lanuch_count", lanuchCount + 1);
                        AppPreferences.getInstance().put("LastLanuchAppName", appItem.getPackageName());//更新最近一次启动的应用名
                    }

                }

            }

            // Items backed by an app on the device are installed from that app's APK. These are
            // plain items, plus recommended, plain-package or dark-mode items that are
            // not a PackageAppItem.
            // The launch counter is updated for every item either way.
            @Override
            public void onItemLaunch(int position, AppItem appItem) {
                // Launching here means installing the device copy into the plugin space. Items of
                // other types only update the launch counter.
                if (appItem instanceof PlainAppItem) {
                    installOutsideApp(position, appItem);
                } else if (!(appItem instanceof PackageAppItem) && (appItem instanceof RecommendAppItem
                        || appItem instanceof PlainPackageItem || appItem instanceof DarkModeAppItem)) {
                    installOutsideApp(position, appItem);
                }

                String lastLanuchAppName = AppPreferences.getInstance().getString("LastLanuchAppName", "");

                if (TextUtils.isEmpty(lastLanuchAppName) || !appItem.getPackageName().equals(lastLanuchAppName)) {

                    int lanuchCount = AppPreferences.getInstance().getInt("app_lanuch_count", 0);
                    AppPreferences.getInstance().put("app_lanuch_count", lanuchCount + 1);

                    AppPreferences.getInstance().put("LastLanuchAppName", appItem.getPackageName());//更新最近一次启动的应用名
                }
            }

            @Override
            public void onShortcutCreate(int position, AppItem appItem) {
                // Only InstalledAppItem and DarkModeAppItem get a shortcut and a toast; other item
                // types do nothing.
                if (appItem instanceof InstalledAppItem) {
                    homePresenter.createShortcut(appItem);
                    Toast.makeText(getContext(), R.string.shortcut_created, Toast.LENGTH_SHORT).show();
                }
                if (appItem instanceof DarkModeAppItem) {
                    homePresenter.createShortcut(appItem);
                    Toast.makeText(getContext(), R.string.shortcut_created, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemRemove(int position, AppItem appItem) {
                // A null item is ignored. The saved order entry is removed from "HOME_APP_INDEX"
                // by package name, and commit writes it synchronously.
                if (appItem == null) return;
                homePresenter.deleteApp(appItem);
                SharedPreferences mainSp = getActivity().getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
                mainSp.edit().remove(appItem.getPackageName()).commit();
            }


            @Override
            public void onHandGuideVisibility(int visibility) {
                // The hand guide shows only for View.VISIBLE. Showing it is posted to the main
                // thread, while hiding it happens at once.
                if (visibility == View.VISIBLE) {

                    AppExecutor.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            handGuideView.setVisibility(View.VISIBLE);
                        }
                    });


                } else {
                    handGuideView.setVisibility(View.GONE);
                }
            }


        };

        // While a swipe is in progress, popups on every page are dismissed. When scrolling stops,
        // the current page's adapter is given its page index and fully rebound.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {


                // Any non-idle state, dragging or settling, closes open popups, so a popup does
                // not stay on screen above a page that is moving.
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    if (viewPager != null) {
                        ViewPagerAdapter viewPagerAdapter = (ViewPagerAdapter) viewPager.getAdapter();
                        if (viewPagerAdapter != null && viewPagerAdapter.getPages() != null) {
                            for (View view : viewPagerAdapter.getPages()) {
                                InlandHomeAdapter adapter = (InlandHomeAdapter) ((RecyclerView) view).getAdapter();
                                if (adapter != null) {
                                    adapter.dismissPopups();
                                }
                            }
                        }
                    }
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    ViewPagerAdapter viewPagerAdapter = (ViewPagerAdapter) viewPager.getAdapter();
                    // Assumes currentPosition is within the page list. It changes through the
                    // listener added in showAppPages, and showAppPages sets it to 0 on one page.
                    if (viewPagerAdapter != null && viewPagerAdapter.getPages().get(currentPosition) != null) {
                        InlandHomeAdapter adapter = (InlandHomeAdapter) ((RecyclerView) viewPagerAdapter.getPages().get(currentPosition)).getAdapter();
                        adapter.setPageIndex(currentPosition);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Clears the new-item marker and redraws that position. It does nothing when no adapter exists
     * yet, and the item must be an InstalledAppItem or the cast throws.
     */
    private void refreshItem(int position, final AppItem appItem) {
        if (appAdapter != null) {
            ((InstalledAppItem) appItem).fresh = false;
            appAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Both lists are emptied at once, then replaced from RecommendDao on a background thread. A
     * check that runs before that finishes sees an empty list and loads the packages itself.
     */
    private void loadNeedLoginPackages() {
        facebookpkgs.clear();
        gppkgs.clear();

        AppExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                facebookpkgs = RecommendDao.loadFbLoginPackages(getActivity(), "facebook");
                gppkgs = RecommendDao.loadGpLoginPackages(getActivity(), "gp");
                LogUtils.debug(TAG, "getNeedFaceBookOrGpAPP faceBookLogin is == " + facebookpkgs.toString());
                LogUtils.debug(TAG, "getNeedFaceBookOrGpAPP faceBookLogin is == " + gppkgs.toString());
            }
        });

    }

    /**
     * Installs the device copy of the item's app from its APK path with plugin mode 32. The
     * "WhatsApp Dark Mode" label goes through installDarkModeApks, everything else through
     * installApks. With no package on the device, only a toast is shown.
     */
    private void installOutsideApp(int position, AppItem appItem) {
        PackageInfo packageInfo = LibAppPluginOps.getOutsidePackageInfo(appItem.getPackageName(), 0);
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            List<ApkDataLite> apkList = new ArrayList<>();
            apkList.add(new ApkDataLite(packageInfo.packageName, packageInfo.applicationInfo.sourceDir, true));
            if (appItem.getLabel().equals("WhatsApp Dark Mode")) {
                installDarkModeApks(apkList, AppManagerService.INSTALL_DEPEND_SYSTEM, true);
            } else {
                onApkListLoaded(apkList, AppManagerService.INSTALL_DEPEND_SYSTEM, true);
            }

            showInstallDialog();
            ReportService.reportEvent("weixin_icon_click");
        } else {

            ToastUtils.showToast(getActivity(), "请先在手机内安装" + appItem.getLabel());
        }
    }

    /**
     * Acts only for "com.jifen.qukan". On Wi-Fi it opens InlandInstallingActivity at once with
     * mode 256. Otherwise it first shows a download dialog with the APK size.
     */
    private void launchQttApp(int postion, final AppItem appItem) {
        if (appItem.getPackageName().equals("com.jifen.qukan")) {
            ReportService.reportEvent("qtt_icon_click");
            if (NetworkUtils.isNetworkConnected() && NetworkUtils.isWifiConnected(getActivity())) {
                InlandInstallingActivity.start(getActivity(), new ApkDataLite(appItem.getPackageName(), appItem.getApkPath(), true),
                        256, true, postion);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("wifi", "wifi");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ReportService.reportEvent("qtt_loading_page_show", obj);
            } else {
                // The download_qtt_apk_size resource is used as a format string, with "19.2" put
                // into its placeholder.
                String size = String.format(getActivity().getResources().getString(R.string.download_qtt_apk_size), "19.2");
                DialogUtils dialogUtils = DialogUtils.getInstance();


                Dialog dialog = dialogUtils.showNotifyDialog(getActivity(), getActivity().getResources().getString(R.string.download_qtt_apk_notify),

                        size, "下载安装");
                ReportService.reportEvent("qtt_mobilenet_install_show_dialog");

                dialogUtils.setListener(new DialogCallback() {
                    @Override
                    public void onConfirm() {

                        // Confirm checks the connection again. With no network it only shows a
                        // toast and returns, so the dialog stays open.
                        if (!NetworkUtils.isNetworkConnected()) {
                            ToastUtils.showToast(getActivity(), "检测到网络问题，请保持网络连接");
                            return;
                        }
                        InlandInstallingActivity.start(getActivity(), new ApkDataLite(appItem.getPackageName(), appItem.getApkPath(), true),
                                256, true, postion);
                        dialog.dismiss();
                        ReportService.reportEvent("qtt_mobilenet_install_show_dialog_click");
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("mobileNet", "mobileNet");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ReportService.reportEvent("qtt_loading_page_show", obj);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
    }


    /**
     * Turns app lifecycle broadcasts into changes to the home list. Install success adds an item,
     * start success replaces the stored copy, and remove drops the item through the presenter.
     */
    private BroadcastReceiver appChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.debug("homereceiver", "onreceive action  " + action);
            if (action.equals("install_apk_sucess")) {
                String pkg = intent.getStringExtra("package");
                String label = intent.getStringExtra("name");
                // A null LocInstalledApk means the package is not installed in the plugin space;
                // the user then gets an error toast naming the label.
                LocInstalledApk ia = LibAppPluginOps.getInstalledAppInfo(pkg, 0);


                if (ia == null) {
                    ToastUtils.showToast(context, label + "安装错误");
                } else {
                    InstalledAppItem appItem = new InstalledAppItem(getActivity(), ia);

                    // These two packages get bundled icons and a fresh marker. Any other package
                    // keeps the icon read from its installed info.
                    if (appItem.getPackageName().equals("com.jifen.qukan")) {
                        appItem.icon = context.getResources().getDrawable(R.drawable.icon_qtt);
                        appItem.fresh = true;
                    } else if (appItem.getPackageName().equals("com.tencent.mm")) {
                        appItem.icon = context.getResources().getDrawable(R.drawable.icon_weixin);
                        appItem.fresh = true;
                    }
                    addApp(appItem);
                    reportQttInstall(appItem);
                }

            }
            else if (action.equals("start_app_sucess")) {
                String pkg = intent.getStringExtra("pkgname");

                if (!TextUtils.isEmpty(pkg)) {
                    LocInstalledApk ia = LibAppPluginOps.getInstalledAppInfo(pkg, 0);
                    // pkg is non-empty here, but getInstalledAppInfo can still return null; the
                    // InstalledAppItem constructor receives whatever it returns.
                    InstalledAppItem appItem = new InstalledAppItem(getActivity(), ia);
                    appItem.fresh = false;

                    // replaceApp replaces matching entries in place with this copy, whose fresh
                    // is false. This clears the marker after the first start.
                    replaceApp(appItem);
                }
            }

              else if (TextUtils.equals(intent.getAction(), LibAction.Receiver.ACTION_APPCHANGED_REMOVE)) {
                // Only entries whose install flags include INSTALL_DEPEND_SYSTEM are removed;
                // other entries with the same package stay. Only the first match is acted on.
                String pkg = intent.getStringExtra(LibAction.Receiver.ACTION_KEY_PKG);
                if (appAdapter == null || appAdapter.getItems() == null) return;
                List<AppItem> items = appAdapter.getItems();
                for (AppItem item : items) {
                    if (TextUtils.equals(item.getPackageName(), pkg)
                            && FlagUtils.testBits(item.getInstallFlags(), AppManagerService.INSTALL_DEPEND_SYSTEM)) {
                        LibLog.e("mLocalReceiver", " remove icon");
                        removeAppByPackage(pkg);
                        break;
                    }
                }
            }
        }
    };

    /**
     * An empty package is ignored. Only InstalledAppItem entries are matched, and the first match
     * goes to removeUninstalledApp. appAdapter must be non-null; the receiver checks that before calling.
     */
    private void removeAppByPackage(String pkg) {
        if (TextUtils.isEmpty(pkg)) return;
        List<AppItem> apps = appAdapter.getItems();
        AppItem toRemove = null;

        for (AppItem appItem : apps) {
            if (appItem instanceof InstalledAppItem) {
                if (((InstalledAppItem) appItem).packageName.equals(pkg)) {
                    toRemove = appItem;
                    break;
                }
            }
        }
        if (null != toRemove) {
            homePresenter.removeUninstalledApp(toRemove);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the root's layout_ attributes from the XML are not applied; the
        // container decides the size.
        return inflater.inflate(R.layout.fragment_home_inland, null);
    }

    @Override
    public void onAttach(Context context) {
        // The hosting activity must be MainActivity, or the cast throws. onDetach removes the same
        // registration.
        super.onAttach(context);
        ((MainActivity) getActivity()).addFragmentListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MainActivity) getActivity()).removeFragmentListener(this);
    }

    /**
     * Acts only for the label "一键赚钱". It inserts the item right after each entry labeled "新手帮助" in
     * the adapter's list, then rebuilds the pages even when no entry matched.
     */
    private void insertOneKeyEarnApp(AppItem items) {
        if (items.getLabel().equals("一键赚钱")) {
            List<AppItem> appItems = appAdapter.getItems();
            for (int i = 0; i < appItems.size(); i++) {
                if (appItems.get(i).getLabel().equals("新手帮助")) {
                    appItems.add(i + 1, items);
                }
            }
            refreshAppPages(appItems);
        }

    }

    @Override
    public void addApp(AppItem appItem) {

        // An empty adapter first gets an AddAppItem, so index 0 holds the add tile and index 1
        // exists for the insert below.
        if (appAdapter.getItemCount() == 0) {
            appAdapter.insertItem(new AddAppItem());
        }
        List<AppItem> appLists = appAdapter.getItems();
        AppIndexManager.getInstance().removeSameApps(appLists, appItem);
        // The new item goes right after the add tile. Its final place depends on the saved indexes
        // applied below.
        appLists.add(1, appItem);

        // Adding "com.whatsapp" also adds the dark-mode item at index 2, next to it, before the
        // indexes are saved.
        if (appItem.getPackageName() != null && appItem.getPackageName().equals("com.whatsapp")) {
            DarkModeAppItem darkItem = createWhatsAppDarkItem();
            appLists.add(2, darkItem);
        }

        // Indexes are saved from this order first, and then sortByIndex reorders the list by the
        // stored indexes.
        AppIndexManager.getInstance().saveIndexes(appLists);
        AppIndexManager.getInstance().sortByIndex(appLists);

        if (appLists.size() > 0) {
            refreshAppPages(appLists);
        }

        // One progress step per added app, matching the count that onApkListLoaded or
        // installDarkModeApks gave the dialog.
        mInstallDialog.advanceProgress();
        try {
            JSONObject params = new JSONObject();
            params.put("pkgName", appItem.getPackageName());
            ReportService.reportEvent("add_app_success", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A login guide that installed Facebook or Play Games stored the package the user tapped.
        // That package is launched now and then cleared, so it is launched only once.
        if (!TextUtils.isEmpty(pendingRequestAppPkgName)) {
            InstalledAppItem requestAppItem = AppInfoCache.getInstance().getAppInfo(pendingRequestAppPkgName);
            homePresenter.launchApp(requestAppItem, false, null);
            pendingRequestAppPkgName = "";
        }


        // The shortcut guide is offered only after "lanuch_app_first" is done and before
        // "create_short_guide" is done.
        if (appAdapter != null && Once.beenDone("lanuch_app_first") && !Once.beenDone("create_short_guide")) {
            appAdapter.checkCreateShortcutGuide();

        }
    }

    /**
     * Always returns an item, but its fields stay unset when "com.whatsapp" is not on the device.
     * cloned records whether "com.whatsapp" is installed as user 0 through LibAppPluginOps.
     */
    public DarkModeAppItem createWhatsAppDarkItem() {
        // The label, package name, index, icon and packageInfo are set only when "com.whatsapp" is
        // on the device. Its index comes from AppIndexManager under the "com.whatsapp.dark" key.
        DarkModeAppItem item = new DarkModeAppItem();
        getActivity().getPackageManager();
        PackageInfo packageInfo = LibAppPluginOps.getOutsidePackageInfo("com.whatsapp", 0);
        if (packageInfo != null) {
            item.icon = getActivity().getResources().getDrawable(R.drawable.icon_whatsapp_dark);
            item.label = "WhatsApp Dark Mode";
            item.packageName = "com.whatsapp.dark";
            item.index = AppIndexManager.getInstance().getAppIndex(item.getPackageName());
            item.packageInfo = packageInfo;
            boolean isInstalledInBlackBox = LibAppPluginOps.isAppInstalledAsUser(0, "com.whatsapp");
            item.cloned = isInstalledInBlackBox;
        }

        return item;
    }

    @Override
    public void removeApp(AppItem appItem) {
        List<AppItem> appItems = appAdapter.getItems();
        appItems.remove(appItem);
        if (appItem.getPackageName().equals("com.whatsapp")) {
            for (int i = 0; i < appItems.size(); i++) {
                AppItem item = appItems.get(i);
                if (item.getLabel() != null) {
                    if (item.getLabel().equals("WhatsApp Dark Mode")) {
                        appItems.remove(item);
                        AppIndexManager.getInstance().removeIndex(item.getPackageName());
                    }
                }
            }

        }

        AppIndexManager.getInstance().removeIndex(appItem.getPackageName());
        refreshAppPages(appItems);
    }

    @Override
    public void replaceApp(AppItem appItem) {
        List<AppItem> appItems = appAdapter.getItems();
        for (int i = 0; i < appItems.size(); i++) {
            if (appItems.get(i).getPackageName() != null) {
                if (appItems.get(i).getPackageName().equals(appItem.getPackageName())) {
                    appItems.set(i, appItem);
                }
            }
        }

        refreshAppPages(appItems);
    }

    @Override
    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnim();
    }

    @Override
    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
        loadingView.stopAnim();
    }

    @Override
    public void onAppsLoaded(List<AppItem> appItems) {

        // size() is never negative, so this block runs on every call. An empty result still gives
        // one page, ceil(1 / 12) = 1, holding only the add tile.
        if (appItems.size() >= 0) {
            appList.clear();
            appList.addAll(appItems);
            appList.add(0, new AddAppItem());

            // Indexes are saved from the loaded order only on the first load ever, guarded by the
            // "hoem_index_first_save" Once tag. Later loads only sort by what is stored.
            if (!Once.beenDone("hoem_index_first_save")) {
                AppIndexManager.getInstance().saveIndexes(appList);
                Once.markDone("hoem_index_first_save");
            }
            AppIndexManager.getInstance().sortByIndex(appList);
            refreshAppPages(appList);
        }

        dataloadfinish = true;

        hideLoadingView();

        // These guides were requested by onResume before the data finished loading.
        if (showDarkPop && !Once.beenDone("show_dark_skin_newuser_guide")) {
            LogUtils.debug("homeFragment", "mAppAdapter showDarkSkinGuidePopWindow in loadfinish");
            if (appAdapter != null) {
                appAdapter.checkDarkModuleGuide();
            }
        }

        if (showShortcutPop && !Once.beenDone("create_short_guide")) {
            if (appAdapter != null) {
                appAdapter.checkCreateShortcutGuide();
            }
        }


        if (firstLoad) {
            firstLoad = false;
            if (homePresenter != null) {
                homePresenter.showLoading();
            }

        }
    }


    /**
     * The advert item is pinned to index 1024, both in AppIndexManager and on the item, so sorting
     * places it after items with smaller indexes.
     */
    private AdvertAppItem createMultiAdvertItem() {
        AdvertAppItem item = new AdvertAppItem();

        item.icon = getActivity().getResources().getDrawable(R.drawable.icon_multi);
        item.label = getString(R.string.adverapp_muilt_name);
        item.packageName = "com.muilte.advert";
        AppIndexManager.getInstance().updateIndex("com.muilte.advert", 1024);
        item.index = 1024;
        return item;
    }


    /**
     * Every call makes the banner visible. Variants "A", "B" and "C" pick a background, and any
     * other value falls back to the "A" image.
     */
    public void setBannerVariant(String bannerType) {
        if (bannerType.equals("A")) {
            bannerLayout.setVisibility(View.VISIBLE);
            bannerLayout.setBackgroundResource(R.drawable.share_banner_one);
        } else if (bannerType.equals("B")) {
            bannerLayout.setVisibility(View.VISIBLE);
            bannerLayout.setBackgroundResource(R.drawable.share_banner_two);
        } else if (bannerType.equals("C")) {
            bannerLayout.setVisibility(View.VISIBLE);
            bannerLayout.setBackgroundResource(R.drawable.share_banner_three);
        } else {

            bannerLayout.setVisibility(View.VISIBLE);
            bannerLayout.setBackgroundResource(R.drawable.share_banner_one);
        }
    }


    /**
     * Page views may only be built on the main thread. Calls from other threads post the rebuild
     * with the same list instead of running it directly.
     */
    private void refreshAppPages(final List<AppItem> appItems) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showAppPages(appItems);
        } else {
            AppExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showAppPages(appItems);
                }
            });
        }
    }

    /**
     * Rebuilds every page and adapter from scratch. For 25 items, ceil(25 / 12) = 3 pages: page 0
     * and page 1 hold 12 items each and page 2 holds 1.
     */
    private void showAppPages(List<AppItem> appItems) {
        double size = appItems.size();
        pageCount = (int) Math.ceil(size * 1.0 / pagesize);

        List<View> pages = new ArrayList<>();

        // pageCount is updated before this check, so it can change even when the rebuild stops
        // because the fragment is detached.
        if (getActivity() == null) return;
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        for (int i = 0; i < pageCount; i++) {

            // Popups on the pages about to be replaced are closed, so none stays on screen above a
            // view that is being thrown away.
            if (viewPager != null) {
                ViewPagerAdapter viewPagerAdapter = (ViewPagerAdapter) viewPager.getAdapter();
                if (viewPagerAdapter != null && viewPagerAdapter.getPages() != null) {
                    for (View view : viewPagerAdapter.getPages()) {
                        InlandHomeAdapter adapter = (InlandHomeAdapter) ((RecyclerView) view).getAdapter();
                        if (adapter != null) {
                            adapter.dismissPopups();
                        }
                    }
                }
            }

            RecyclerView view = (RecyclerView) inflater.inflate(R.layout.item_home_inland_vp,
                    viewPager, false);


            // 3 columns and a 5 dp gap. With pagesize 12 that gives a 3 × 4 grid per page.
            view.setLayoutManager(new MyGridLayoutManager(getActivity(), 3));
            view.addItemDecoration(new GridSpaceDecoration(ViewUtils.dpToPx(5)));

            appAdapter = new InlandHomeAdapter(getActivity(), view);
            // Each adapter gets the whole list and its own page number i. The page size lets it
            // find its slice.
            appAdapter.setData(appItems, i, pagesize, currentPosition);
            appAdapter.setListener(appItemListener);
            view.setAdapter(appAdapter);
            // Lets items be dragged to a new place within this page through DragCallback.
            new ItemTouchHelper(new DragCallback(appAdapter)).attachToRecyclerView(view);


            pages.add(view);

        }

        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(pages);

        // Setting a new adapter drops the old pages, so the saved currentPosition is restored
        // below.
        viewPager.setAdapter(pagerAdapter);

        // Each multi-page rebuild adds another page listener. Each one updates the indicator and
        // currentPosition on page change.
        if(pageCount>1){
            indicatorView.setVisibility(View.VISIBLE);

            indicatorView.setIndicatorCount(viewPager.getAdapter().getCount());
            indicatorView.setCurrentIndicator(viewPager.getCurrentItem());
            viewPager.setCurrentItem(currentPosition);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    indicatorView.setCurrentIndicator(position);
                    currentPosition = position;
                }
            });
        }else{
            indicatorView.setVisibility(View.GONE);
            viewPager.setCurrentItem(0);
            currentPosition = 0;
        }
    }

    @Override
    public void showCoinCount(int coinCount) {

        // Returns early when the fragment is detached, because the preferences are reached through
        // the activity.
        if (getActivity() == null) {
            LogUtils.debug("getiCoinSucess", "getActivity == null");
            return;
        }
        SharedPreferences sp = getActivity().getSharedPreferences("global_config", Context.MODE_PRIVATE);
        sp.edit().putInt("coin", coinCount).commit();
        coinCountText.setText("" + coinCount);
        drawerCoinCount.setText("累计收益：" + coinCount + "金币");

        long lastReportTime = sp.getLong("last_report_time", 0);

        // report the accumulated coins at most once a day
        if (System.currentTimeMillis() - lastReportTime > 86400000L) {

            JSONObject params = new JSONObject();
            try {
                params.put("AllCoin", coinCount + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ReportService.reportEvent("accumulate_coin", params);

            sp.edit().putLong("last_report_time", System.currentTimeMillis()).commit();

        }


    }

    @Override
    public void showInstallDialog() {
        lastAppCount = appAdapter.getItemCount();

        mInstallDialog.show();
        mHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, HANDLER_DELAY);

        installing = true;

    }

    /**
     * Shows or hides the invite banner, the share icon and the two drawer entries together. The
     * current list goes to reloadAppList either way.
     */
    @Override
    public void showInviteEntries(boolean show) {
        if (show) {
            bannerLayout.setVisibility(View.VISIBLE);
            bannedFeedbackLayout.setVisibility(View.VISIBLE);
            inviteFriendsLayout.setVisibility(View.VISIBLE);
            shareImage.setVisibility(View.VISIBLE);
            // The presenter gets the current item list again after the visibility change,
            // whichever way it went.
            homePresenter.reloadAppList(appAdapter.getItems());
            ReportService.reportEvent("home_invite_banner_show");

        } else {
            bannerLayout.setVisibility(View.GONE);
            bannedFeedbackLayout.setVisibility(View.GONE);
            inviteFriendsLayout.setVisibility(View.GONE);
            shareImage.setVisibility(View.GONE);
            homePresenter.reloadAppList(appAdapter.getItems());

        }
    }

    @Override
    public void onInstallFinished() {
        // Returns when the fragment is no longer added, so a late callback does not touch the
        // dialog.
        if (!isAdded()) {
            return;
        }
        mInstallDialog.dismiss();
        installing = false;

        // Marked after every finished install, not only the first.
        Once.markDone("newuser_install_app");
    }

    @Override
    public void resetAppAdapter() {
        // Requires showAppPages to have run, since appAdapter is null before that.
        appAdapter.reset();
    }

    @Override
    public void showMaxCoins(final String maxCoins) {
        // An empty value keeps the current text, which is the same rule bindViews uses for the
        // stored value.
        if (!TextUtils.isEmpty(maxCoins)) {
            inviteFriendText.setText("邀请好友，" + maxCoins + "元/天");
        }
    }

    /**
     * A null list is ignored. The dialog is told how many APKs follow and is shown before the list
     * goes to installApks.
     */
    @Override
    public void onApkListLoaded(List<ApkDataLite> apks, int installMode, boolean launchAfterInstall) {
        // The dialog's count is set before it is shown, so advanceProgress in addApp moves through
        // that many steps.
        if (apks == null) return;

        mInstallDialog.setInstalledCount(apks.size());
        showInstallDialog();
        homePresenter.installApks(apks, installMode, launchAfterInstall);

    }


    /**
     * Same steps as onApkListLoaded, but the list goes to installDarkModeApks.
     */
    public void installDarkModeApks(List<ApkDataLite> apks, int installMode, boolean launchAfterInstall) {

        if (apks == null) return;
        mInstallDialog.setInstalledCount(apks.size());
        showInstallDialog();
        homePresenter.installDarkModeApks(apks, installMode, launchAfterInstall);

    }


    @Override
    public void onSearch(String query) {
    }


    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_inland_icon_rl:

                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                ReportService.reportEvent("center_person_click");
                break;

            case R.id.drawer_rl_withdraw_desposit:

                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                }, 200);

                // appList.get(1) is the first entry after the add tile. It throws
                // IndexOutOfBoundsException while appList holds fewer than two items.
                homePresenter.launchApp(appList.get(1), false, null);
                ReportService.reportEvent("item_want_withdrow_deposit");
                break;

            case R.id.home_inland_iv_share:

                ReportService.reportEvent("share_content_click");
                ShareUtils.shareApp(getActivity());
                break;

            case R.id.home_inland_tv_withdraw_deposit:

                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                }, 200);

                homePresenter.launchApp(appList.get(1), false, null);
                ReportService.reportEvent("withdrow_deposit_click");
                break;
            case R.id.drawer_rl_invite_friends:

                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                }, 200);

                // The red dots are hidden and "hasShow" is stored only if the value was "show", so
                // they do not come back on the next bindViews.
                Intent intentFriend = new Intent(getActivity(), InviteFriendsActivity.class);
                startActivity(intentFriend);

                SharedPreferences sp = getActivity().getSharedPreferences("global_config", Context.MODE_PRIVATE);
                String hasInviteFriend = sp.getString("show_red_point", "");
                if (!TextUtils.isEmpty(hasInviteFriend) && hasInviteFriend.equals("show")) {
                    personRedPoint.setVisibility(View.GONE);
                    drawerInviteRedPoint.setVisibility(View.GONE);

                    sp.edit().putString("show_red_point", "hasShow").commit();
                }
                ReportService.reportEvent("item_invite_friend");

                break;

            case R.id.drawer_rl_input_invitecode:

                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                }, 200);

                Intent intent = new Intent(getActivity(), InputInviteCodeActivity.class);
                startActivity(intent);

                ReportService.reportEvent("item_input_invite_code");


                break;
            case R.id.drawer_rl_feedback:

                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                }, 200);
                // DialogUtils is a shared instance, and the listener set after the dialog opens is
                // the one its submit button uses.
                DialogUtils dialogUtils = DialogUtils.getInstance();

                dialogUtils.showFeedbackDialog(getActivity());

                dialogUtils.setListener(new DialogCallback() {
                    @Override
                    public void onSubmit(String content) {
                        LogUtils.debug("commit", content);

                        // A thrown exception shows the failure toast and returns before the
                        // success toast.
                        try {
                            FeedbackHelper.sendFeedbackWithToken(getActivity(), "我要吐槽", content);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(getActivity(), "提交失败，请稍后重试");
                            return;
                        }

                        ToastUtils.showToast(getActivity(), "提交成功，感谢您的反馈");

                    }
                });
                ReportService.reportEvent("item_feedback_click");

                break;

            case R.id.drawer_rl_feedback_banned:

                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                }, 200);
                DialogUtils dialogUtils2 = DialogUtils.getInstance();

                dialogUtils2.showBannedFeedbackDialog(getActivity());

                dialogUtils2.setListener(new DialogCallback() {
                    @Override
                    public void onSubmit(String content) {
                        LogUtils.debug("commit", content);

                        try {
                            FeedbackHelper.sendFeedbackWithToken(getActivity(), "账号封禁反馈", content);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(getActivity(), "提交失败，请稍后重试");
                            return;
                        }

                        ToastUtils.showToast(getActivity(), "提交成功，感谢您的反馈");

                    }
                });
                ReportService.reportEvent("item_banned_feedback_click");

                break;

            case R.id.drawer_rl_aboutus:

                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                }, 200);

                Intent intentAbout = new Intent(getActivity(), InLandAboutActivity.class);
                startActivity(intentAbout);

                ReportService.reportEvent("item_about_us");
                break;
            case R.id.home_inland_bottom_banner:

                Intent inviteFriendsIntent = new Intent(getActivity(), InviteFriendsActivity.class);
                startActivity(inviteFriendsIntent);

                ReportService.reportEvent("home_invite_banner_click");

                break;
            // This entry is visible only in debuggable builds; showTestEntry attaches the
            // listener.
            case R.id.drawer_rl_test:
                getActivity().startActivityForResult(new Intent(getContext(), TestActivity.class), 10001);
                break;
            case R.id.drawer_rl_rate:
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Opens the Play Store details page for this app's own package name.
                rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName()));
                // Without any app that can open the link, the exception is caught and the click
                // does nothing.
                try {
                    getActivity().startActivity(rateIntent);
                } catch (ActivityNotFoundException anfe) {
                }
                break;
            case R.id.drawer_rl_task_manager:
                startActivity(new Intent(getActivity(), TaskManagerActivity.class));
                break;
        }
    }

    /**
     * Handler() binds to the looper of the thread that creates the fragment. The only message
     * handled is MSG_DISMISS_LOADING.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_DISMISS_LOADING:
                    if (installing) {
                        mInstallDialog.showWaitTip();
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            refreshPersonCenter();
        }

        if (getActivity() != null) {
            // Posted to the share icon, so the guide runs after the view has been laid out.
            shareImage.post(new Runnable() {
                @Override
                public void run() {
                    ShareGuide.showGuide(getActivity(), shareImage);
                }
            });
        }

        // The dark-mode guide needs the launch guide done, the "show_create_shortcut_guide"
        // preference false, and its own Once tag not yet done. Without loaded data it is deferred
        // through showDarkPop.
        if (Once.beenDone("show_launch_app_newuser_guide") && !AppPreferences.getInstance().getBoolean("show_create_shortcut_guide", false) && !Once.beenDone("show_dark_skin_newuser_guide")) {
            LogUtils.debug("homeFragment", "mAppAdapter showDarkSkinGuidePopWindow");
            if (dataloadfinish && appAdapter != null) {
                appAdapter.checkDarkModuleGuide();
            } else {
                showDarkPop = true;
            }
        }

        // The shortcut guide is deferred the same way through showShortcutPop when the list has
        // not loaded yet.
        if (Once.beenDone("lanuch_app_first") && !AppPreferences.getInstance().getBoolean("show_dark_module_guide", false) && !Once.beenDone("create_short_guide")) {
            if (dataloadfinish && appAdapter != null) {
                appAdapter.checkCreateShortcutGuide();
            } else {
                showShortcutPop = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated. It must run while getActivity() is still
        // non-null.
        getActivity().unregisterReceiver(appChangeReceiver);
        NetWorkChangeReceiver.unregister(getActivity());
        if (appAdapter != null) {
            // Only the adapter that appAdapter holds, the last page built, is released here.
            appAdapter.release();
        }
    }

    private void showTestEntry() {
        // The entry lives in the activity's drawer layout. It starts TestActivity through onClick
        // with request code 10001.
        View testEntry = getActivity().findViewById(R.id.drawer_rl_test);
        testEntry.setVisibility(View.VISIBLE);
        testEntry.setOnClickListener(this);
    }

    private void reportQttInstall(InstalledAppItem item) {
        // Reports the install of "com.jifen.qukan" once, tagged with the network type at the
        // moment of the report.
        if (item.getPackageName().equals("com.jifen.qukan")) {

            JSONObject obj = new JSONObject();
            if (NetworkUtils.isNetworkConnected() && NetworkUtils.isWifiConnected(getActivity())) {
                try {
                    obj.put("wifi", "wifi");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ReportService.reportEvent("qtt_install_sucess", obj);
            } else {
                try {
                    obj.put("mobileNet", "mobileNet");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ReportService.reportEvent("qtt_install_sucess", obj);
            }
        }
    }

    /**
     * Returns true only when the guide dialog was opened, which makes the caller skip its own
     * launch. Returning false lets the normal launch go ahead.
     */
    private boolean checkFacebookLogin(final AppItem appItem) {
        // This local copy shadows the field. The dialog callback writes the field explicitly
        // through HomeInLandFragment.this.
        final String pendingRequestAppPkgName = appItem.getPackageName();
        LogUtils.debug(TAG, "NeedLoginWithFaceBookOrGame pkg Name == " + pendingRequestAppPkgName);
        LogUtils.debug(TAG, "faceBookLogin list = " + facebookpkgs.toString());

        // Package lists are tried in order: the list in memory, then the database, then the
        // face_book_need resource array.
        if (facebookpkgs.size() == 0) {
            facebookpkgs = RecommendDao.loadFbLoginPackages(getActivity(), "facebook");
            LogUtils.debug(TAG, "NeedLoginWithFaceBookOrGame db == " + facebookpkgs.toString());

        }

        if (facebookpkgs.size() == 0) {
            String[] arrFaceBook = getActivity().getResources().getStringArray(R.array.face_book_need);
            facebookpkgs = new ArrayList<String>(Arrays.asList(arrFaceBook));
            LogUtils.debug(TAG, "NeedLoginWithFaceBookOrGame arrFaceBook == " + facebookpkgs.toString());
        }
        boolean isInstallFB = LibAppPluginOps.isAppInstalledAsUser(0, "com.facebook.katana");
        LogUtils.debug(TAG, "isInstallFB == " + isInstallFB);

        // The guide applies only when the tapped package is listed and "com.facebook.katana" is
        // not installed as user 0.
        if (facebookpkgs.contains(pendingRequestAppPkgName) && !isInstallFB) {

            final PackageInfo packageInfo = LibAppPluginOps.getOutsidePackageInfo("com.facebook.katana", 0);
            // If Facebook is not on the device there is nothing to install from, so no dialog
            // opens and the app launches normally.
            if (packageInfo == null) {
                return false;
            }


            // Marked before the dialog opens, so this guide is offered at most once. The caller
            // checks this tag before calling.
            Once.markDone("show_needfacebook_login_dialog");
            DialogUtils dialogUtils = DialogUtils.getInstance();


            dialogUtils.showInstallGuideDialog(getActivity(), appItem.getLabel() + " " + getActivity().getResources().getString(R.string.nedd_face_book_login), appItem.getIcon(),
                    getActivity().getResources().getDrawable(R.drawable.facebook_icon), new DialogCallback() {
                        @Override
                        public void onConfirm() {
                            super.onConfirm();
                            if (packageInfo != null) {
                                // without a matching runtime, ask to install the engine first
                                if (LibAppPluginOps.engineEnabled() && !LibAppPluginOps.hasSameRuntime("com.facebook.katana")
                                        && !LibAppPluginOps.checkX32Exist()) {
                                    ViewUtils.showInstallEngineDialog(getActivity());
                                } else {
                                    ApkDataLite data = new ApkDataLite(packageInfo.packageName, packageInfo.applicationInfo.sourceDir, true);
                                    List<ApkDataLite> dataList = new ArrayList<>();
                                    dataList.add(data);
                                    // launchAfterInstall is false because the tapped app is
                                    // launched later, from addApp, through
                                    // pendingRequestAppPkgName.
                                    onApkListLoaded(dataList, AppManagerService.INSTALL_DEPEND_SYSTEM, false);
                                    HomeInLandFragment.this.pendingRequestAppPkgName = pendingRequestAppPkgName;
                                }
                            }
                            ReportService.reportEvent("fb_guide_click_add");
                        }

                        // Declining still makes the same launchApp call the normal launch uses.
                        @Override
                        public void onCancel() {
                            super.onCancel();

                            homePresenter.launchApp(appItem, false, null);
                        }
                    });
            ReportService.reportEvent("fb_needlogin_showguide ");
            return true;
        }

        return false;
    }

    /**
     * Mirrors checkFacebookLogin for "com.google.android.play.games" and the game_install_guide
     * array. The caller tries it only after the Facebook guide has been shown.
     */
    private boolean checkGooglePlayGamesLogin(final AppItem appItem) {

        final String pendingRequestAppPkgName = appItem.getPackageName();
        LogUtils.debug(TAG, "gpLogin list = " + gppkgs.toString());

        if (gppkgs.size() == 0) {
            gppkgs = RecommendDao.loadGpLoginPackages(getActivity(), "gp");
            LogUtils.debug(TAG, "NeedLoginWithFaceBookOrGame db == " + gppkgs.toString());

        }

        if (gppkgs.size() == 0) {
            String[] arrGames = getActivity().getResources().getStringArray(R.array.game_install_guide);
            gppkgs = new ArrayList<String>(Arrays.asList(arrGames));
            LogUtils.debug(TAG, "NeedLoginWithFaceBookOrGame arrGames == " + gppkgs.toString());
        }


        boolean isInstallGp = LibAppPluginOps.isAppInstalledAsUser(0, "com.google.android.play.games");
        LogUtils.debug(TAG, "isInstallGp == " + isInstallGp);
        if (gppkgs.contains(pendingRequestAppPkgName) && !isInstallGp) {

            final PackageInfo packageInfo = LibAppPluginOps.getOutsidePackageInfo("com.google.android.play.games", 0);
            // Unlike the Facebook check, a missing Play Games app shows an install_gp_in_phone
            // toast before the normal launch goes ahead.
            if (packageInfo == null) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.install_gp_in_phone), Toast.LENGTH_SHORT).show();
                return false;
            }


            // Marked before the dialog opens, so this guide is offered at most once.
            Once.markDone("show_needplaygame_login_dialog");
            DialogUtils dialogUtils = DialogUtils.getInstance();

            dialogUtils.showInstallGuideDialog(getActivity(), appItem.getLabel() + " " + getActivity().getResources().getString(R.string.need_gp_login), appItem.getIcon(),
                    getActivity().getResources().getDrawable(R.drawable.google_play_game_icon), new DialogCallback() {
                        @Override
                        public void onConfirm() {
                            super.onConfirm();
                            if (packageInfo != null) {
                                // without a matching runtime, ask to install the engine first
                                if (LibAppPluginOps.engineEnabled() && !LibAppPluginOps.hasSameRuntime("com.google.android.play.games")
                                        && !LibAppPluginOps.checkX32Exist()) {
                                    ViewUtils.showInstallEngineDialog(getActivity());
                                } else {
                                    ApkDataLite data = new ApkDataLite(packageInfo.packageName, packageInfo.applicationInfo.sourceDir, true);
                                    List<ApkDataLite> dataList = new ArrayList<>();
                                    dataList.add(data);
                                    // As in the Facebook guide, the tapped app waits in
                                    // pendingRequestAppPkgName until addApp receives the installed
                                    // Play Games item.
                                    onApkListLoaded(dataList, AppManagerService.INSTALL_DEPEND_SYSTEM, false);
                                    HomeInLandFragment.this.pendingRequestAppPkgName = pendingRequestAppPkgName;
                                }
                            }
                            ReportService.reportEvent("game_guide_click_add ");

                        }

                        @Override
                        public void onCancel() {
                            super.onCancel();

                            homePresenter.launchApp(appItem, false, null);

                        }
                    });

            ReportService.reportEvent("game_start_show_guide");
            return true;
        }


        return false;
    }

    @Override
    public void onLoadError(Throwable error) {
    }


    private void refreshPersonCenter() {


    }
}
