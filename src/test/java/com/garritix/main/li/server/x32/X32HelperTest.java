/*
 * Drives the helper's content provider through ContentResolver.call, the way a caller would. The
 * provider is registered under a fixed authority, and a small APK zip is built in the cache
 * directory with one dex entry and one native library for the device's first supported ABI. The
 * test asks the provider to copy that APK for a package, then asks for the package's data files.
 * The copy must report success and leave an APK file at the package's path. The listing must hold
 * only the library, flattened to /lib/libgame.so.
 */
package com.garritix.main.li.server.x32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.garritix.main.li.os.AppPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The 32-bit helper's provider answering the engine's commands, registered here as the helper
 * app would have it.
 */
@RunWith(RobolectricTestRunner.class)
public class X32HelperTest {
    private static final Uri HELPER = Uri.parse("content://com.garritix.robot.arm32.32bit_helper");

    @Test
    public void copiesAPackageWithItsNativeLibrariesAndListsItsFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(X32Helper.class, HELPER.getAuthority());
        File apk = new File(app.getCacheDir(), "game.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            // The library sits under Build.SUPPORTED_ABIS[0], so it matches what the device
            // reports; the listing below expects it without the ABI directory.
            zip.putNextEntry(new ZipEntry("lib/" + Build.SUPPORTED_ABIS[0] + "/libgame.so"));
            zip.write(new byte[]{4, 5, 6});
        }
        Bundle copy = new Bundle();
        copy.putString("package_name", "com.example.game");
        // The copy request uses the keys package_name and apk_path, while getDataFilePath takes
        // pkg; the answers carry res and data_pathlist.
        copy.putString("apk_path", apk.getPath());

        Bundle copied = app.getContentResolver().call(HELPER, "copyPackage", null, copy);

        assertTrue(copied.getBoolean("res"));
        assertTrue(AppPaths.getPackageApk("com.example.game").isFile());
        Bundle which = new Bundle();
        which.putString("pkg", "com.example.game");
        List<String> files = app.getContentResolver().call(HELPER, "getDataFilePath", null, which).getStringArrayList("data_pathlist");
        // Only the library is listed; classes.dex does not appear in the data paths.
        assertEquals(List.of("/lib/libgame.so"), files);
    }
}
