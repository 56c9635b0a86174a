package com.garritix.main.li.client.hook.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.garritix.main.li.client.hook.provider.ProxyBase;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import openref.RefStaticMethod;
import openref.android.os.ServiceManager;

/**
 * Hooks a system service of this process: install() puts a proxy of the service's interface in
 * its place, so that Stub.asInterface(ServiceManager.getService(name)) gives the proxy. The proxy
 * runs the MethodHook registered for a method's name, or calls the service as is.
 */
public class BaseHook {
    private final RefStaticMethod<IInterface> asInterface;
    private final String serviceName;
    private final Map<String, MethodHook> hooks = new HashMap<>();
    private IInterface proxy;

    /**
     * @param asInterface the service's Stub.asInterface mirror
     */
    public BaseHook(RefStaticMethod<IInterface> asInterface, String serviceName) {
        this.asInterface = asInterface;
        this.serviceName = serviceName;
    }

    /**
     * Registers the method hooks; subclasses add theirs after calling super.
     */
    protected void installHooks() {
        hooks.clear();
    }

    protected void addHook(MethodHook hook) {
        hooks.put(hook.getMethodName(), hook);
    }

    /**
     * Replaces the service in this process. A service binder of this process itself answers the
     * proxy from then on; a remote one is replaced in ServiceManager's cache by a binder that
     * answers the proxy and passes everything else to it. Does nothing when the service is missing.
     */
    public void install() {
        IBinder binder = ServiceManager.getService.call(serviceName);
        try {
            String descriptor = binder != null ? binder.getInterfaceDescriptor() : null;
            IInterface local = binder != null ? binder.queryLocalInterface(descriptor) : null;
            final IInterface origin = local != null ? local : binder != null ? asInterface.call(binder) : null;
            if (origin == null) {
                return;
            }
            installHooks();
            proxy = (IInterface) new ProxyBase(origin) {
                @Override
                protected Object onInvoke(Method method, Object[] args) throws Throwable {
                    MethodHook hook = hooks.get(method.getName());
                    return hook != null ? hook.invoke(origin, method, args) : super.onInvoke(method, args);
                }
            }.getProxy();
            if (local != null && binder instanceof Binder) {
                ((Binder) binder).attachInterface(proxy, descriptor);
            } else {
                ServiceManager.sCache.get().put(serviceName, (IBinder) new ProxyBase(binder) {
                    @Override
                    protected Object onInvoke(Method method, Object[] args) throws Throwable {
                        return "queryLocalInterface".equals(method.getName()) ? proxy : super.onInvoke(method, args);
                    }
                }.getProxy());
            }
        } catch (RemoteException e) {
            // the service's process is gone: it stays as it was
        }
    }
}
