package com.robot.main.home;

import android.content.pm.PackageInfo;

import com.robot.main.abs.ActivityView;
import com.robot.main.abs.Presenter;
import com.robot.main.home.models.ApkData;
import com.robot.main.home.models.ApkKind;

import java.util.ArrayList;
import java.util.List;

class ApkListContract {
    interface ApkListPresenter extends ActivityView<ApkListView> {
        /**
         * Nonzero and distinct, so the header and APK rows have separate item view types.
         */
        int VIEW_TYPE_HEADER = 1000;
        int VIEW_TYPE_APK = 1001;

        void loadApks();

        void showApks(List<ApkKind> apkKinds, List<ApkData> apkDataList);

        /**
         * kindPosition identifies which kind entry the given ApkKind replaces.
         */
        void updateApk(int kindPosition, ApkKind apkKind);

    }

    interface ApkListView extends Presenter {
        void showLoading();

        void hideLoading();

        ArrayList<PackageInfo> getInstalledApks();
    }
}
