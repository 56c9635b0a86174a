/*
 * Declares the home page's two roles as nested interfaces: Presenter takes page lifecycle calls
 * and user actions on AppItems, and View2 takes display calls for app state, details, APKs,
 * options and the empty state.
 */
package com.robot.main.home;

import com.robot.main.home.models.ApkDataLite;
import com.robot.main.home.models.AppItem;

import java.util.List;

class HomeContract {

    /**
     * Despite the names, this type extends ActivityView typed with View2, while View2 extends the
     * base Presenter.
     */
    interface Presenter extends com.robot.main.abs.ActivityView<View2> {

        void onPageStart();

        void onPageResume();

        void onPagePause();

        void onPageDestroy();

        void onAppsLoaded(List<AppItem> list);

        void onLoadError(Throwable error);

        void onAppClicked(AppItem item);

        void onAppAction(AppItem item);

        void onAppRemove(AppItem item);

        void onRefresh();

        void onBackClick();

    }


    interface View2 extends com.robot.main.abs.Presenter {
        void showMessage(String msg);

        void showAppState(AppItem info, boolean running);

        void showAppInfo(AppItem info);

        void showAppDetail(AppItem info);

        void showEmpty();

        void showApk(ApkDataLite item);

        void showApkList(List<ApkDataLite> dataList, int position, boolean isYoutube);

        void showAppOption(AppItem item);

    }
}
