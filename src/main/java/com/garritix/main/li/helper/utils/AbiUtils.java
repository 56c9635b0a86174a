package com.garritix.main.li.helper.utils;

import android.os.Process;

public class AbiUtils {
    /**
     * Whether this process runs a 64-bit runtime.
     */
    public static boolean is64Bit() {
        return Process.is64Bit();
    }

    public static boolean is64BitAbi(String abi) {
        return abi != null && abi.contains("64");
    }
}
