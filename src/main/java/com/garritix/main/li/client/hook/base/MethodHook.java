package com.garritix.main.li.client.hook.base;

import android.os.Process;

import com.garritix.main.core.client.AppRuntime;
import com.garritix.main.core.client.app.ClientApplication;

import java.lang.reflect.Method;

/**
 * One method of a hooked system service, found by getMethodName(). invoke runs in place of the
 * service's method; by default it calls the service as is.
 */
public abstract class MethodHook {

    public abstract String getMethodName();

    public Object invoke(Object who, Method method, Object... args) throws Throwable {
        return method.invoke(who, args);
    }

    /**
     * The clone running in this process.
     */
    public String getVirtualPackageName() {
        return AppRuntime.get().getCurrentPackage();
    }

    public String getHostPackageName() {
        return ClientApplication.get().getHostPackageName();
    }

    /**
     * Clones run under the host's uid: this process's.
     */
    public int getHostUid() {
        return Process.myUid();
    }
}
