package com.garritix.main.li.client.hook.service.storage;

import android.Manifest;
import android.content.pm.PackageManager;

import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.client.hook.base.BaseHook;
import com.garritix.main.li.client.hook.base.MethodHook;

import java.lang.reflect.Method;

import openref.android.app.IStorageStatsManager;

public class StorageStatsHook extends BaseHook {

    public StorageStatsHook() {
        super(IStorageStatsManager.Stub.asInterface, "storagestats");
    }

    @Override
    protected void installHooks() {
        super.installHooks();
        addHook(new QueryStatsProxy());
    }


    /**
     * Expects args[1] to be the package name. For any package other than the virtual one, the
     * query goes out under the host package when the host's PACKAGE_USAGE_STATS check is not 0
     * (not granted).
     */
    static class QueryStatsProxy extends MethodHook {


        @Override
        public Object invoke(Object who, Method method, Object... args) throws Throwable {
            if (!getVirtualPackageName().equals(args[1])) {
                if (ClientApplication.getInstance().getPackageManager().checkPermission(Manifest.permission.PACKAGE_USAGE_STATS, ClientApplication.getInstance().getHostPackageName()) != PackageManager.PERMISSION_GRANTED) {
                    args[1] = getHostPackageName();
                }
            }
            return method.invoke(who, args);
        }

        @Override
        public String getMethodName() {
            return "queryStatsForPackage";
        }
    }

}
