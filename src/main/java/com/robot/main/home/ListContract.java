package com.robot.main.home;

import android.os.Bundle;

import com.robot.main.home.models.ApkDataLite;
import com.robot.main.home.models.AppItem;

import java.util.List;

/**
 * List screen contract. It is shaped like HomeContract but adds tab, pin, search and query
 * callbacks, and its view also shows loading, plain app lists and installed lists.
 */
public class ListContract {

    interface Presenter extends com.robot.main.abs.ActivityView<View2> {

        void setPresenter(View2 presenter);

        void showLoadingView();

        void onResume2();

        void onInstallFinished();

        void onDestroy2();

        void onAppsLoaded(List<AppItem> list);

        void onLoadError(Throwable error);

        void onAppClicked(AppItem item);

        void onAppAction(AppItem item);

        void onAppRemove(AppItem item);

        void onRefresh();

        void onBackPressed();

        void onTabChanged(int tabIndex);

        void onToggle(boolean pin);

        void onSearch(String searchString);

        void onQuery(String searchString);

    }

    interface View2 extends com.robot.main.abs.Presenter {
        void showMessage(String message);

        void showAppList(List<AppItem> list);

        void showAppState(AppItem item, boolean running, Bundle bundle);

        void showAppInfo(AppItem item);

        void showLoading();

        void showAppDetail(AppItem item);

        void showEmpty();

        void showApkList(List<ApkDataLite> items, int tabIndex, boolean update);

        void showInstalledList(List<ApkDataLite> items, int tabIndex, boolean update);

        void showAppOption(AppItem item);

    }
}
