package com.garritix.main.li.client.env;

import android.os.Build;
import android.os.RemoteException;

/**
 * What a client does when the engine server cannot answer, and the server-side choice of the dex
 * optimizer.
 */
public class RemoteErrors {

    /**
     * The engine server died under a call: the clone cannot go on without it, so the call fails
     * with this exception (the declared result lets callers write "return (T) handle(e)").
     */
    public static Object handle(RemoteException e) {
        throw new IllegalStateException("engine server unreachable", e);
    }

    /**
     * From Android 8.0 DexFile.loadDex ignores its output path, so the APK is compiled with
     * dex2oat (DexOptimizer) instead.
     */
    public static boolean useDexOptimizer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
