/*
 * Extracts the .so files that sit directly under one lib/<abi>/ folder of an APK into a target
 * directory. The ABIs are tried in the device's order, and copyNativeLibs runs the extraction for
 * the main lib directory and then for the optional per-user one. copyLibs and extractLibs are thin
 * entry points over copyNativeLibs.
 */
package com.garritix.main.li.helper.io;

import android.os.Build;

import com.garritix.main.li.helper.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Copies an APK's native libraries (lib/<abi>/*.so, for the first ABI of the device the APK
 * carries) into a clone's lib folders.
 */
public class LibCopier {

    /**
     * Into libDir and, when not null, userLibDir. 1 when done, 0 when the APK cannot be read.
     */
    public static int copyNativeLibs(File apk, File libDir, File userLibDir) {
        try {
            // libDir is filled first; if reading the APK fails there, userLibDir is not attempted.
            extract(apk, libDir);
            if (userLibDir != null) {
                extract(apk, userLibDir);
            }
            // 1 means the zip was read, not that anything was copied: an APK with no native
            // libraries also returns 1.
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The libraries of a split config APK (split_config.<abi>.apk).
     */
    public static void copyLibs(File splitApk, File libDir, File userLibDir) {
        // The 1 or 0 result is dropped, so callers of copyLibs cannot see a read failure.
        copyNativeLibs(splitApk, libDir, userLibDir);
    }

    public static void extractLibs(String apkPath, File dir) {
        if (dir != null) {
            copyNativeLibs(new File(apkPath), dir, null);
        }
    }

    private static void extract(File apk, File dir) throws IOException {
        ZipFile zip = new ZipFile(apk);
        try {
            List<ZipEntry> libs = new ArrayList<>();
            // Build.SUPPORTED_ABIS lists the device's ABIs in preference order. If an APK carries
            // both arm64-v8a and armeabi-v7a on a 64-bit ARM device, only the arm64-v8a libraries
            // are taken.
            for (String abi : Build.SUPPORTED_ABIS) {
                String prefix = "lib/" + abi + "/";
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    // The indexOf check keeps only direct children of the ABI folder, so
                    // lib/arm64-v8a/x.so is kept but lib/arm64-v8a/sub/y.so is skipped.
                    if (name.startsWith(prefix) && name.endsWith(".so") && name.indexOf('/', prefix.length()) < 0) {
                        libs.add(entry);
                    }
                }
                if (!libs.isEmpty()) {
                    break;
                }
            }
            // The directory is created even when no library matched, so an empty folder can
            // result.
            dir.mkdirs();
            for (ZipEntry entry : libs) {
                // Each file is named after the entry's last path segment and overwrites any file
                // of that name already in dir.
                File target = new File(dir, entry.getName().substring(entry.getName().lastIndexOf('/') + 1));
                InputStream in = zip.getInputStream(entry);
                FileOutputStream out = new FileOutputStream(target);
                try {
                    // readAll holds the whole library in memory before it is written out.
                    out.write(FileUtils.readAll(in));
                } finally {
                    FileUtils.closeQuietly(in);
                    FileUtils.closeQuietly(out);
                }
            }
        } finally {
            zip.close();
        }
    }
}
