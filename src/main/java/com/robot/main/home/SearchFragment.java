/*
 * Lets the user search a list of packages, toggle results on and off, and hand the chosen ones to
 * the hosting activity. newInstance puts the PackageInfo list into the arguments, and onCreate
 * gives that list to a SearchPresenterImpl, whose constructor registers it with this fragment
 * through render. Each text change calls presenter.search, which later calls showLoading and then
 * showResults. Clicks toggle entries in selectedApps, and the confirm button pops the screen and
 * passes selectedApps to the OnAppsSelectedListener. Items given through setSelectedItems are
 * removed from each result list before it is displayed.
 */
package com.robot.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.robot.main.R;
import com.robot.main.abs.ui.BaseFragment;
import com.robot.main.home.adapter.SearchResultAdapter;
import com.robot.main.home.models.ApkData;
import com.robot.main.home.models.ApkKind;
import com.robot.main.util.CommonUtils;
import com.robot.main.util.LogUtils;
import com.robot.main.util.TraceHelper;
import com.robot.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment<SearchContract.SearchPresenter> implements SearchContract.SearchView {

    private static final int SPAN_COUNT = 3;
    private static final String KEY_APP_LIST = "appList";
    /**
     * Static, so it is shared by all instances and holds the value from the latest newInstance
     * call.
     */
    private static String source = null;
    private EditText searchInput;
    private RecyclerView resultList;
    private ProgressBar progressBar;
    private SearchResultAdapter adapter;
    private OnAppsSelectedListener listener;
    private ImageView finishButton;
    /**
     * Results the user has toggled on in this screen; handed to the listener on confirm.
     */
    ArrayList<ApkKind> selectedApps = new ArrayList<>();
    /**
     * Items chosen elsewhere, set through setSelectedItems and filtered out of results.
     */
    private List<ApkKind> selectedItems = new ArrayList<>();
    @Nullable
    @Override
    public Activity attach() {
        return super.getActivity();
    }

    /**
     * The only place arguments are set, so onCreate depends on the fragment being built here.
     */
    public static SearchFragment newInstance(ArrayList<PackageInfo> list, String fr) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_APP_LIST, list);
        fragment.setArguments(args);
        LogUtils.debug("searchback", "put all app list size == " + list.size());
        source = fr;
        return fragment;
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments from newInstance; without them getArguments() is null.
        List<PackageInfo> packageInfos = getArguments().getParcelableArrayList(KEY_APP_LIST);
        LogUtils.debug("searchback", "get all app list size == " + packageInfos.size());
        new SearchPresenterImpl(getActivity(), this, packageInfos);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host activity does not implement OnAppsSelectedListener, listener stays null
            // and the confirm button does nothing.
            listener = (OnAppsSelectedListener) (Activity) context;
        } catch (ClassCastException e) {
            LogUtils.debug("searchBack", "CastException == " + e.toString());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.fragment_search_back).setOnClickListener(this::onBackClick);
        searchInput = view.findViewById(R.id.fragment_search_input);
        resultList = view.findViewById(R.id.fragment_search_result);
        progressBar = view.findViewById(R.id.fragment_search_progressbar);

        resultList.setLayoutManager(new GridLayoutManager(getActivity(), SPAN_COUNT));
        adapter = new SearchResultAdapter(getActivity());
        resultList.setAdapter(adapter);

        searchInput.requestFocus();


  finishButton = view.findViewById(R.id.fragment_search_finish);

        adapter.setItemClickListener(this::onResultClick);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.debug("search", "search text is == " + s);
                // Every edit starts a new search with the trimmed text; an empty query makes the
                // presenter return null, which showResults passes to the adapter.
                presenter.search(s.toString().trim());
            }
        });
        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Hides the keyboard as soon as the user starts dragging the results.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyboard(getContext(), recyclerView);
                }
            }
        });
        // Posted so the keyboard request runs after the view is attached and the input has focus.
        searchInput.post(this::showKeyboard);
        finishButton.setOnClickListener(this::onConfirmClick);
        ReportService.reportEvent("search_result_page_show");//数据上报
    }

    private void onBackClick(View view) {
        hideKeyboard(getContext(), view);
        getActivity().onBackPressed();
    }

    //  列表项点击事件的处理:切换该项在已选列表中的状态,并上报点击事件
    private void onResultClick(ApkData data, int position) {

            // Matching uses the ApkData's contains and remove, so a second click on the same item
            // removes it again.
            if (selectedApps.contains(data)) {
                selectedApps.remove(data);
            } else {
                selectedApps.add(data);

            }


        try {
            JSONObject paramsExpected = new JSONObject();
            paramsExpected.put("package_name", data.packageName);
            ReportService.reportEvent("search_result_click", paramsExpected); //数据上报
            TraceHelper.traceEvent("search_result_click");
            // JSONException can only come from put, so a failure there also skips the report,
            // trace and feedback calls.
            CommonUtils.saveFeedback(false, "serc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 显示键盘
    private void showKeyboard() {
        showSoftInput(getContext(), searchInput);
    }

    //  "确定"按钮的点击事件 和UI展示 的处理代码
    private void onConfirmClick(View view) {

          // Hides the keyboard and pops the screen before passing the selection to the listener.
          if (listener != null) {
            hideKeyboard(getContext(), view);
            getActivity().onBackPressed();
            listener.onAppsSelected(selectedApps);

            ReportService.reportEvent("search_result_sure_click");//数据上报
        }
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }



    @Override
    public void showResults(List<ApkData> list) {
        // Results arrive later than the search call, so the fragment may already be detached.
        if (!isAdded()) return;

        // Removes already-selected ApkData entries from the incoming list in place, matched
        // through list.contains. With A selected, results [A, B] display as [B].
        if (list != null && selectedItems.size() > 0) {
            if (list.size() > 0) {
                for (int i = 0; i < selectedItems.size(); i++) {
                    if (selectedItems.get(i) instanceof ApkData) {
                        ApkData it = (ApkData) selectedItems.get(i);
                        if (list.contains(it)){
                            list.remove(it);
                        }
                    }
                }
            }

        }
        progressBar.setVisibility(View.GONE);
        adapter.setResults(list);
    }

    public interface OnAppsSelectedListener {
        void onAppsSelected(List<ApkKind> items);
    }

    //  隐藏软键盘的方法
    private void hideKeyboard(Context context, View focus) {
        // getContext() returns null once the fragment is detached.
        if (context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    //  显示软键盘的方法
    private void showSoftInput(Context context, View focus) {
        if (context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Replaces the current contents with a copy of the list's elements; later changes to the
     * passed list are not seen.
     */
    public void setSelectedItems(List<ApkKind> list) {
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        selectedItems.clear();
        selectedItems.addAll(list);
    }

}
