/*
 * Maps each ContentProvider method name to a default MethodHook in the inherited methodHooks
 * table, under the provider name ContentProvider. The base interface hook then routes those calls
 * through the matching entry. DownloadProviderHook subclasses this class and puts
 * download-specific hooks in the table in its own registerHooks.
 */
package com.garritix.main.li.client.hook.provider;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.garritix.main.li.client.hook.binder.InterfaceHook;

/**
 * Hook for the ContentProvider interface
 */
class ContentProviderHook extends InterfaceHook {
    public static final String PROVIDER_NAME = "ContentProvider";

    public ContentProviderHook(Context context, IInterface origin) {
        super(context, origin, PROVIDER_NAME);
    }

    @Override
    protected void registerHooks() {
        methodHooks.put("query", MethodHook.create());
        methodHooks.put("insert", MethodHook.create());
        methodHooks.put("bulkInsert", MethodHook.create());
        methodHooks.put("delete", MethodHook.create());
        methodHooks.put("update", MethodHook.create());
        methodHooks.put("openFile", MethodHook.create());
        methodHooks.put("openAssetFile", MethodHook.create());
        methodHooks.put("applyBatch", MethodHook.create());
        // The call method gets an entry only from API 18 (JELLY_BEAN_MR2); on older releases that
        // name is not put in the table.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            methodHooks.put("call", MethodHook.create());
        }
        methodHooks.put("canonicalize", MethodHook.create());
        methodHooks.put("uncanonicalize", MethodHook.create());
        methodHooks.put("openTypedAssetFile", MethodHook.create());
    }

    /**
     * Returns true unconditionally, so the registered entries are never switched off here.
     */
    @Override
    protected boolean isHookEnabled() {
        return true;
    }
}
