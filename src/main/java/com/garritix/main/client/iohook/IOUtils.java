package com.garritix.main.client.iohook;

import android.system.ErrnoException;
import android.system.Os;

/**
 * File operations the engine needs below java.io.
 */
public class IOUtils {

    /**
     * chmod(2) of path to mode (e.g. 0755).
     */
    public static void nativeChmod(String path, int mode) throws ErrnoException {
        Os.chmod(path, mode);
    }
}
