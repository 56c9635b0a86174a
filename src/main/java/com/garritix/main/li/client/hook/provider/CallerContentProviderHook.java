package com.garritix.main.li.client.hook.provider;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.garritix.main.li.client.hook.binder.InterfaceHook;
import com.garritix.main.li.helper.utils.DeviceUtils;

import java.lang.reflect.Method;

/**
 * Provider hook that replaces the calling-package argument of every call with the package given at
 * construction.
 */
class CallerContentProviderHook extends InterfaceHook {
    public static final String PROVIDER_NAME = "ContentProvider";

    private String callerPackage;

    public CallerContentProviderHook(Context context, IInterface origin, String callerPackage) {
        super(context, origin, PROVIDER_NAME);
        this.callerPackage = callerPackage;
    }

    @Override
    protected void registerHooks() {
        methodHooks.put("query", new PackageArgHook());
        methodHooks.put("insert", new PackageArgHook());
        methodHooks.put("bulkInsert", new PackageArgHook());
        methodHooks.put("delete", new PackageArgHook());
        methodHooks.put("update", new PackageArgHook());
        methodHooks.put("openFile", new PackageArgHook());
        methodHooks.put("openAssetFile", new PackageArgHook());
        methodHooks.put("applyBatch", new PackageArgHook());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            methodHooks.put("call", new PackageArgHook());
        }
        methodHooks.put("canonicalize", new PackageArgHook());
        methodHooks.put("uncanonicalize", new PackageArgHook());
        methodHooks.put("openTypedAssetFile", new PackageArgHook());
        // refresh is only registered when DeviceUtils.isOreoOrAbove() is true.
        if (DeviceUtils.isOreoOrAbove()) {
            methodHooks.put("refresh", new PackageArgHook());
        }
    }

    @Override
    protected boolean isHookEnabled() {
        return true;
    }

    /**
     * Hook for methods whose first argument is the calling package
     */
    private class PackageArgHook extends MethodHook {
        /**
         * Non-static so it can read callerPackage of the enclosing hook.
         */
        @Override
        protected boolean handleCall(Object who, Method method, Object[] args, Context context) {
            if (args != null && args.length > 0) {
                // Only overwritten when argument 0 is null, a String or (from Android 12) an
                // AttributionSource; a first argument of any other type is kept.
                args[0] = withCallingPackage(args[0], callerPackage);
            }
            // Query is invoked here so that a failing provider yields a null result instead of an
            // exception; its result is the hook's.
            if ("query".equals(method.getName())) {
                try {
                    this.setResult(method.invoke(who, args));
                } catch (Exception e) {
                    this.setResult(null);
                }
                return true;
            }
            return super.handleCall(who, method, args, context);
        }
    }
}
