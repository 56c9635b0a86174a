package com.garritix.main.li.helper;

import com.garritix.main.li.helper.utils.FileUtils;

import java.io.IOException;

/**
 * Compiles an APK's dex code ahead of time with the system's dex2oat (for the runtime's own
 * instruction set).
 */
public class DexOptimizer {

    public static void optimize(String apkPath, String odexPath) throws IOException {
        Process process = new ProcessBuilder("dex2oat", "--dex-file=" + apkPath, "--oat-file=" + odexPath)
                .redirectErrorStream(true).start();
        try {
            FileUtils.readAll(process.getInputStream());
            if (process.waitFor() != 0) {
                throw new IOException("dex2oat failed for " + apkPath);
            }
        } catch (InterruptedException e) {
            process.destroy();
            throw new IOException(e);
        }
    }
}
