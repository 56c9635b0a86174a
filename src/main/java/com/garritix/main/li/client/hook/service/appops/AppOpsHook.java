package com.garritix.main.li.client.hook.service.appops;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.SyncNotedAppOp;
import android.os.Build;
import android.util.Log;

import com.garritix.main.core.client.AppRuntime;
import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.client.env.EnvSettings;
import com.garritix.main.li.client.hook.base.BaseHook;
import com.garritix.main.li.client.hook.base.MethodHook;
import com.garritix.main.li.client.hook.base.NamedMethodHook;
import com.garritix.main.li.client.hook.base.SimpleMethodHook;
import com.garritix.main.li.client.system.OpPolicy;
import com.garritix.main.li.helper.utils.LibLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import openref.com.android.internal.app.IAppOpsService;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class AppOpsHook extends BaseHook {


    String tagName = "MyAppOps";

    public AppOpsHook() {
        super(IAppOpsService.Stub.asInterface, "appops");
    }

    @Override
    protected void installHooks() {
        super.installHooks();
        // The numbers are the argument positions OperationHook uses: opIndex, packageIndex,
        // modeIndex. A modeIndex of -1 means no mode argument is inspected.
        addHook(new OperationHook("checkOperation", 1, 2, 0));
        addHook(new OperationHook("noteOperation", 1, 2, 0));
        addHook(new OperationHook("getOpsForPackage", 0, 1, -1));
        addHook(new OperationHook("setMode", 1, 2, -1));
        addHook(new SimpleMethodHook("resetAllModes"));

        // On API 18 these two calls get positions one lower than on later levels.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            addHook(new OperationHook("startOperation", 1, 2, 0));
            addHook(new OperationHook("finishOperation", 1, 2, 0));
        } else {
            addHook(new OperationHook("startOperation", 2, 3, 1));
            addHook(new OperationHook("finishOperation", 2, 3, 1));
            addHook(new OperationHook("checkPackage", 0, 1, -1));
            addHook(new OperationHook("checkAudioOperation", 2, 3, 0));
            // Always answers 0 (MODE_ALLOWED) without calling the service.
            addHook(new NoteOperationHook());
        }
    }

    /**
     * Returns defValue when the field is missing or cannot be read.
     */
    private static int getStaticIntField(Class clz, String fieldName, int defValue) {
        try {
            Field field = clz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.getInt(null);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * MODE_ALLOWED (0) as the method answers it: from API 31 note/start/noteProxy operations
     * answer a SyncNotedAppOp of the op, getOpsForPackage a list (here of no ops); void methods
     * ignore it.
     */
    private static Object allowed(Method method, Object op) {
        if (method.getReturnType() == List.class) {
            return new ArrayList<>();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && method.getReturnType() == SyncNotedAppOp.class
                && op instanceof Integer) {
            return new SyncNotedAppOp(AppOpsManager.MODE_ALLOWED, (Integer) op, null,
                    ClientApplication.get().getHostPackageName());
        }
        return 0;
    }

    private class NoteOperationHook extends MethodHook {

        @Override
        public Object invoke(Object who, Method method, Object... args) {
            return allowed(method, args[0]);
        }

        @Override
        public String getMethodName() {
            return "noteProxyOperation";
        }
    }


    private class OperationHook extends NamedMethodHook {

        final int opIndex;
        final int packageIndex;
        final int modeIndex;

        OperationHook(String name, int opIndex, int packageIndex, int modeIndex) {
            super(name);
            this.packageIndex = packageIndex;
            this.opIndex = opIndex;
            this.modeIndex = modeIndex;
        }

        @Override
        public Object invoke(Object who, Method method, Object... args) throws InvocationTargetException, IllegalAccessException {
            // Calls without an Integer at opIndex and a String at packageIndex go to the service
            // unchanged. The length check also covers opIndex, since every registration puts it
            // below packageIndex.
            if (args != null && args.length > packageIndex && args[opIndex] instanceof Integer && args[packageIndex] instanceof String) {

                String pkg = (String) args[packageIndex];

                if (OpPolicy.getInstance().isAllowed(0, pkg)) {
                    // the system sees the host's uid and package instead of the virtual app's
                    args[opIndex] = getHostUid();

                    args[packageIndex] = getHostPackageName();
                    boolean runningAppListed = EnvSettings.blockedEntries.contains(AppRuntime.getInstance().getPackageName());
                    boolean pkgListed = EnvSettings.blockedEntries.contains(pkg);
                    // A listed package gets 0 without reaching the service, unless the running app
                    // is listed itself.
                    if (!runningAppListed && pkgListed) {
                        LibLog.e("mcp1", "error  " + pkg);
                        return allowed(method, modeIndex >= 0 ? args[modeIndex] : null);
                    }

                    // From M on, the rewritten call reaches the service only when the mode
                    // argument equals the OP_SYSTEM_ALERT_WINDOW value, or -1 if that field cannot
                    // be read. Every other allowed call answers 0 (MODE_ALLOWED) as allowed() gives it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && modeIndex >= 0 && args[modeIndex] instanceof Integer) {
                        int mode = (int) args[modeIndex];
                        int alertWindowOp = getStaticIntField(AppOpsManager.class, "OP_SYSTEM_ALERT_WINDOW", -1);
                        if (alertWindowOp == mode) {
                            return method.invoke(who, args);
                        }
                    }
                    return allowed(method, modeIndex >= 0 ? args[modeIndex] : null);
                }
            }

            Log.e("mcp1", "goto system ops:    " + args[opIndex] + " " + args[packageIndex]);
            return method.invoke(who, args);
        }
    }
}
