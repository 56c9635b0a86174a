/*
 * Filters a given PackageInfo list by label for the search screen and returns matches to the view.
 * search shows loading first and then runs filterApps through the deferred manager, passing its
 * return value to deliverResults and then to the view's showResults. Its constructor registers
 * this presenter with the view through render.
 */
package com.robot.main.home;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.robot.main.abs.ui.UiUtils;
import com.robot.main.home.models.ApkData;
import com.robot.main.home.models.ApkKind;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenterImpl implements SearchContract.SearchPresenter {

    private SearchContract.SearchView view;
    private Activity activity;
    private List<PackageInfo> packages;

    // 构造方法保存view和activity
    public SearchPresenterImpl(Activity activity, SearchContract.SearchView view, List<PackageInfo> list) {
        this.activity = activity;
        this.view = view;
        // Called before packages is assigned; a search started inside render would see a null list
        // and return null.
        this.view.render(this);
        this.packages = list;
    }

    @Override
    public void attach() {
    }

    @Override
    public void detach() {
    }


    // 通过 presenter 进行搜索
    @Override
    public void search(String query) {
        view.showLoading(); // 显示等待
        // filterApps loads labels and icons for every package, so it is run through the deferred
        // manager and not inline.
        UiUtils.getDeferredManager().when(() -> filterApps(query)).done(this::deliverResults);
    }

    //  搜索时调用filterApps方法,该方法中 if语句主要是判断参数app和query的有效性,
    //    没问题,后面遍历app,根据名字进行筛选,具体方法是将名字转成大写,再将查询param转成大写,然后比较,包含且不在排除列表中则加入列表;

    private List filterApps(String query) throws Exception {
        // A null package list or an empty query returns null, not an empty list.
        if (packages != null && !TextUtils.isEmpty(query)) {
            List<ApkKind> result = new ArrayList<>();
            for (PackageInfo info : packages) {
                CharSequence label = info.applicationInfo.loadLabel(activity.getPackageManager());

                // Both sides are uppercased, so the query "cam" matches the label "Camera" ("CAM"
                // is found in "CAMERA").
                if (label.toString().toUpperCase().contains(query.toUpperCase())) {
                    ApkData data = new ApkData();

                    data.packageName = info.packageName;
                    data.apkPath = info.applicationInfo.sourceDir;
                    // Every match starts as selected.
                    data.selected = true;
                    data.icon = info.applicationInfo.loadIcon(activity.getPackageManager());
                    data.label = label;

                    if (!isExcluded(data.packageName)) {
                        result.add(data);
                    }
                }
            }
            return result;
        }
        return null;
    }

    private void deliverResults(List list) {
        view.showResults(list);
    }

    /**
     * Compares against a single hard-coded package name; the list is rebuilt on each call.
     */
    public boolean isExcluded(String pkgName) {
        List<String> excluded = new ArrayList<>();
        excluded.add("com.jifen.qukan");
        if (excluded.contains(pkgName)) {
            return true;
        }
        return false;
    }
}
