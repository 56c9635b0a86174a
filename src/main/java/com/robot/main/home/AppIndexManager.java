/*
 * Keeps a saved position for each app on the home grid, stored in a preference file under the
 * app's package name, and uses it to order and clean up lists of AppItem. saveIndexes records each
 * item's current list position, and sortByIndex later restores that order by comparing stored
 * positions. One shared instance is created lazily, and every read and write goes to the same
 * preference store.
 */
package com.robot.main.home;

import android.text.TextUtils;

import com.robot.main.BaseApplication;
import com.robot.main.home.models.AppItem;
import com.robot.main.util.LogUtils;
import com.robot.main.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppIndexManager {
    private String TAG = "HomeAppIndexManager";

    /**
     * Marked volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private volatile static AppIndexManager instance;
    private PreferenceStore cache;

    public static AppIndexManager getInstance() {
        if (null == instance) {
            synchronized (AppIndexManager.class) {
                if (null == instance) {
                    instance = new AppIndexManager();
                }
            }
        }
        return instance;
    }

    private AppIndexManager() {
        cache = new PreferenceStore(BaseApplication
                .getInstance().getApplicationContext(), "HOME_APP_INDEX");
    }


    /**
     * An empty or null name and a package with nothing stored both give 0, so such apps sort
     * together with whatever sits at position 0.
     */
    public int getAppIndex(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            int result = (int) cache.getValue(pkgName, 0);
            LogUtils.debug(TAG, "getAppIndex index is == " + result);
            return result;
        }
        return 0;
    }

    public void updateIndex(String pkgName, int currentPos) {
        if (!TextUtils.isEmpty(pkgName)) {
            LogUtils.debug(TAG, "updateIndex pkgName is == " + pkgName + " and index is == " + currentPos);
            cache.putValue(pkgName, currentPos);
        }
    }


    public void removeIndex(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            cache.remove(pkgName);
        }
    }

    /**
     * Sorts in place, ascending by stored position. Collections.sort is stable, so ties keep their
     * order. For example, if A is stored at 2, B has no entry (0) and C is stored at 1, the result
     * is B, C, A.
     */
    public void sortByIndex(List<AppItem> applist) {
        Collections.sort(applist, new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                return compareApps((AppItem) o, (AppItem) t1);
            }

            public int compareApps(AppItem app1, AppItem app2) {
                int index1 = getAppIndex(app1.getPackageName());
                int index2 = getAppIndex(app2.getPackageName());
                if (index1 > index2) {
                    return 1;
                } else if (index1 == index2) {
                    return 0;
                } else {
                    return -1;
                }
            }

        });
    }

    /**
     * Position i counts every item, including skipped ones with a null package, so the stored
     * numbers match the list as it is.
     */
    public void saveIndexes(List<AppItem> applist) {
        for (int i = 0; i < applist.size(); i++) {
            AppItem app = applist.get(i);
            if (app.getPackageName() != null) {
                updateIndex(app.getPackageName(), i);
            }
        }
    }


    /**
     * Matches are gathered first and removed afterwards, because removing while the index loop
     * runs would skip items. Beside exact package matches, one fixed package also pulls out items
     * carrying one fixed label.
     */
    public void removeSameApps(List<AppItem> applist, AppItem compapp) {
        List<AppItem> needRemoveList = new ArrayList<>();
        for (int i = 0; i < applist.size(); i++) {
            AppItem app = applist.get(i);
            if (app.getPackageName() != null
                    && app.getPackageName().equals(compapp.getPackageName())) {
                needRemoveList.add(app);
            }
            if (compapp.getPackageName() != null
                    && compapp.getPackageName().equals("com.whatsapp")
                    && app.getLabel().equals("WhatsApp Dark Mode")) {
                needRemoveList.add(app);
            }
        }
        applist.removeAll(needRemoveList);
    }
}
