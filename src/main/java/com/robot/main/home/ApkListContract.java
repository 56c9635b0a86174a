/*
 * Connects an installed-apps list view with its presenter. The presenter watches package changes
 * and reads installed packages. The view shows a loading state, the full grouped list, or a single
 * app update.
 */
package com.robot.main.home;

import android.content.pm.PackageInfo;

import com.robot.main.abs.ActivityView;
import com.robot.main.abs.Presenter;
import com.robot.main.home.models.ApkData;
import com.robot.main.home.models.ApkKind;

import java.util.ArrayList;
import java.util.List;

class ApkListContract {
    interface ApkListView extends ActivityView<ApkListPresenter> {
        /**
         * Row view types for header rows and app rows in the list.
         */
        int VIEW_TYPE_HEADER = 1000;
        int VIEW_TYPE_APK = 1001;

        void showLoadingView();

        void showApks(List<ApkKind> apkKinds, List<ApkData> apkDataList);

        /**
         * what is 1000 for an app added or replaced on the phone and 1001 for one removed.
         */
        void updateApk(int what, ApkKind apkKind);

    }

    interface ApkListPresenter extends Presenter {
        void watchPackageChanges();

        void stopWatchingPackageChanges();

        ArrayList<PackageInfo> getInstalledApks();
    }
}
