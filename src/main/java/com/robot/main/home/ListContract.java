/*
 * Declares the home list screen's View and Presenter as nested interfaces. The View gets load,
 * install-dialog, coin, invite and search updates, and the Presenter gets install, launch, delete
 * and shortcut requests.
 */
package com.robot.main.home;

import android.os.Bundle;

import com.robot.main.home.models.ApkDataLite;
import com.robot.main.home.models.AppItem;

import java.util.List;

/**
 * Home grid contract: HomeInLandFragment is the View and HomePresenterImpl the Presenter. It is
 * shaped like HomeContract but adds the install, coin, invite and shortcut calls.
 */
public class ListContract {

    /**
     * Extends ActivityView typed with the Presenter below, and also declares setPresenter itself.
     */
    interface View extends com.robot.main.abs.ActivityView<Presenter> {

        void setPresenter(Presenter presenter);

        void showLoadingView();

        void showInstallDialog();

        void onInstallFinished();

        void resetAppAdapter();

        void onAppsLoaded(List<AppItem> list);

        void onLoadError(Throwable error);

        void addApp(AppItem item);

        void removeApp(AppItem item);

        void replaceApp(AppItem item);

        void hideLoadingView();

        void onBackPressed();

        void showCoinCount(int coinCount);

        void showInviteEntries(boolean show);

        void onSearch(String searchString);

        void showMaxCoins(String maxCoins);

    }

    /**
     * Extends the base Presenter type and carries the app-level actions the View asks for.
     */
    interface Presenter extends com.robot.main.abs.Presenter {
        void addInstalledApp(String pkg);

        void reloadAppList(List<AppItem> list);

        void launchApp(AppItem item, boolean launchFirst, Bundle bundle);

        void deleteApp(AppItem item);

        void showLoading();

        void removeUninstalledApp(AppItem item);

        void showEmpty();

        /**
         * Takes the same three values that ApkListCallback.onApkListLoaded delivers: the APKs, the
         * install mode and the launch-after-install flag.
         */
        void installApks(List<ApkDataLite> items, int installMode, boolean launchAfterInstall);

        /**
         * Same signature as installApks, kept as a separate entry point for the dark-mode install
         * path.
         */
        void installDarkModeApks(List<ApkDataLite> items, int installMode, boolean launchAfterInstall);

        void createShortcut(AppItem item);

    }
}
