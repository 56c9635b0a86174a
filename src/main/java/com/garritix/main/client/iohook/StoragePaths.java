/*
 * Builds the absolute paths the host app uses for its storage, most of them rooted at
 * /data/data/<host package>/v; the external-storage and user_de variants sit elsewhere. Every path
 * method is static and reads the host package from ClientApplication.get() on each call, so
 * ClientApplication must be ready before any of them runs. Most methods follow one pattern: a
 * String.format template plus an optional trailing slash chosen by a withSlash flag. The
 * per-package methods stack on getAppDir and getPackageDir. Only getBaseDir touches the file
 * system, and the static path methods never consult the init/getInstance singleton.
 */
package com.garritix.main.client.iohook;

import android.os.Environment;

import com.garritix.main.core.client.app.ClientApplication;

import java.io.File;

public class StoragePaths {
    private static StoragePaths instance;

    private int state;

    /**
     * Creates the singleton only on the first call; later calls keep the existing instance.
     */
    public static void init()
    {
        if (instance == null)
        {
            instance = new StoragePaths();
        }
    }

    /**
     * Returns null until init has run.
     */
    public static StoragePaths getInstance()
    {
        return instance;
    }

    private StoragePaths()
    {

    }

    /**
     * Calls mkdirs on every call so the directory exists before callers write into it. The mkdirs
     * result is ignored, so a failure shows up only when the returned File is used.
     */
    public static File getBaseDir()
    {
        File file = new File(String.format("/data/data/%s/%s", ClientApplication.get().getHostPackageName(), "v"));
        file.mkdirs();
        return file;
    }

    public static File getBaseFile(String file)
    {
        return new File(getBaseDir(), file);
    }

    /**
     * Example: version 3 gives /data/data/<host>/v/3/, which always ends with a slash.
     */
    public static String getVersionDirPath(int version)
    {
        return String.format("/data/data/%s/%s/%d/", ClientApplication.get().getHostPackageName(), "v", version);
    }

    /**
     * Defaults withSlash to true, unlike getLibPath, which defaults it to false.
     */
    public static String getVersionPath(int version, String path)
    {
        return getVersionPathFlag(version, path, true);
    }

    public static String getLibDirPath()
    {
        return String.format("/data/data/%s/%s/%s/", ClientApplication.get().getHostPackageName(), "v", "lib");
    }

    public static String getLibPath(String path)
    {
        return getLibFilePath(path, false);
    }

    /**
     * The slash is added to the format template, not to the argument. Example: withSlash true and
     * path x.so give /data/data/<host>/v/lib/x.so/.
     */
    public static String getLibFilePath(String path, boolean withSlash)
    {
        String suffix = "";
        if (withSlash)
        {
            suffix += "/";
        }
        return String.format("/data/data/%s/%s/%s/%s" + suffix, ClientApplication.get().getHostPackageName(), "v", "lib", path);
    }

    public static String getNamedLibDir(String libName)
    {
        // Named library directories sit beside lib as lib-<name>, not inside it.
        return String.format("/data/data/%s/%s/lib-%s/", ClientApplication.get().getHostPackageName(), "v", libName);
    }

    public static String getNamedLibPath(String path, String libName)
    {
        return getNamedLibPathOrDir(path, libName, false);
    }

    public static String getNamedLibPathOrDir(String path, String libName, boolean withSlash)
    {
        String suffix = "";
        if (withSlash)
        {
            suffix += "/";
        }
        return String.format("/data/data/%s/%s/lib-%s/%s" + suffix, ClientApplication.get().getHostPackageName(), "v", libName, path);
    }

    public static String getDexDir(String dexName)
    {
        return String.format("/data/data/%s/%s/%s/%s/", ClientApplication.get().getHostPackageName(), "v", "dex", dexName);
    }

    /**
     * Example: version 2, path files and withSlash true give /data/data/<host>/v/2/files/. A null
     * path is formatted as the text null, and a negative version keeps its minus sign.
     */
    public static String getVersionPathFlag(int version, String path, boolean withSlash)
    {
        String suffix = "";
        if (withSlash)
        {
            suffix += "/";
        }
        return String.format("/data/data/%s/%s/%d/%s" + suffix, ClientApplication.get().getHostPackageName(), "v", version, path);
    }

    public static String getTmpDir()
    {
        return String.format("/data/data/%s/%s/%s/", ClientApplication.get().getHostPackageName(), "v", ".v_tmp");
    }

    public static String getExternalVersionDir(int version)
    {
        // Resolves to <external storage root>/Android/data/<host package>/v/<version>/, always
        // with a trailing slash.
        return String.format("%s/Android/data/%s/%s/%d/", Environment.getExternalStorageDirectory(), ClientApplication.get().getHostPackageName(), "v", version);
    }

    public static String getExternalVersionPath(int version, String path)
    {
        // getExternalVersionDir already ends in a slash, so path is appended directly and the
        // result again ends in a slash.
        return String.format("%s%s/", getExternalVersionDir(version), path);
    }

    public static String getExternalVersionBase(int version)
    {
        // Unlike getExternalVersionDir, this path has no Android/data/<host package> part and sits
        // directly under the external storage root.
        return String.format("%s/%s/%d/", Environment.getExternalStorageDirectory(), "v", version);
    }

    public static String getExternalTmpDir()
    {
        return String.format("%s/Android/data/%s/%s/%s/", Environment.getExternalStorageDirectory(), ClientApplication.get().getHostPackageName(), "v", ".v_tmp");
    }

    public static String getSettingsPath(int version)
    {
        // Never ends with a slash, unlike getVersionDirPath for the same version.
        return String.format("/data/data/%s/%s/%d/%s", ClientApplication.get().getHostPackageName(), "v", version, ".dasettings");
    }

    public static String getAppDir(boolean withSlash, boolean installTmp)
    {
        String suffix = "";
        if (withSlash)
        {
            suffix += "/";
        }
        // installTmp inserts a /.installtmp level before the optional slash. Example: withSlash
        // true and installTmp true give /data/data/<host>/v/app/.installtmp/.
        return String.format("/data/data/%s/%s/%s%s" + suffix, ClientApplication.get().getHostPackageName(), "v", "app", installTmp?"/.installtmp":"");
    }

    public static String getAppDirDefault(boolean withSlash)
    {
        return getAppDir(withSlash, false);
    }

    public static String getPackageDir(String pkg, boolean withSlash, boolean installTmp)
    {
        String suffix = "";
        if (withSlash)
        {
            suffix += "/";
        }
        // Asks getAppDir for the form without a slash so that exactly one separator comes before
        // pkg.
        return String.format("%s/%s" + suffix, getAppDir(false, installTmp), pkg);
    }

    public static String getPackageDirPlain(String pkg, boolean withSlash)
    {
        return getPackageDir(pkg, withSlash, false);
    }

    public static String getPackageApkPath(String pkg, boolean installTmp)
    {
        // Example: pkg a.b with installTmp true gives
        // /data/data/<host>/v/app/.installtmp/a.b/base-1.apk.
        return String.format("%s/%s", getPackageDir(pkg, false, installTmp), "base-1.apk");
    }

    public static String getPackageApkPathDefault(String pkg)
    {
        return getPackageApkPath(pkg, false);
    }

    public static String getSignaturePath(String pkg, boolean withSlash, boolean installTmp)
    {
        String suffix = "";
        if (withSlash)
        {
            suffix += "/";
        }
        // Like the other per-package helpers, this applies withSlash only to its own suffix; the
        // package directory under it is always built without one.
        return String.format("%s/%s" + suffix, getPackageDir(pkg, false, installTmp), ".signatrue");
    }

    public static String getSignaturePathDefault(String pkg, boolean withSlash)
    {
        return getSignaturePath(pkg, withSlash, false);
    }

    public static String getPackageLibDir(String pkg, boolean withSlash, boolean installTmp)
    {
        String suffix = "";
        if (withSlash)
        {
            suffix += "/";
        }
        return String.format("%s/%s" + suffix, getPackageDir(pkg, false, installTmp), "lib");
    }

    public static String getPackageLibDirDefault(String pkg, boolean withSlash)
    {
        return getPackageLibDir(pkg, withSlash, false);
    }

    public static String getPackageNamedLibDir(String pkg, String libName, boolean withSlash, boolean installTmp)
    {
        String suffix = "";
        if (withSlash)
        {
            suffix += "/";
        }
        // lib-<libName> is a sibling of the package's lib directory, both directly under the
        // package directory.
        return String.format("%s/lib-%s" + suffix, getPackageDir(pkg, false, installTmp), libName);
    }

    public static String getPackageNamedLibDirDefault(String pkg, String libName, boolean withSlash)
    {
        return getPackageNamedLibDir(pkg, libName, withSlash, false);
    }

    public static String getSessionDir(boolean withSlash)
    {
        String suffix = "";
        if (withSlash)
        {
            suffix += "/";
        }
        return String.format("/data/data/%s/%s/%s" + suffix, ClientApplication.get().getHostPackageName(), "v", ".session_dir");
    }

    public static String getNumberedSessionDir(boolean withSlash, int id)
    {
        String suffix = "";
        if (withSlash)
        {
            suffix += "/";
        }
        // Example: id 7 with withSlash false gives /data/data/<host>/v/.session_dir/7.
        return String.format("%s/%d" + suffix, getSessionDir(false), id);
    }

    // The result always ends with a slash, whatever the flag says
    public static String getPluginDir(boolean withSlash, String id)
    {
        return String.format("/data/data/%s/%s/plugins/%s/", ClientApplication.get().getHostPackageName(), "v", id);
    }

    public static String getUserDePath(int version, String path, boolean withSlash)
    {
        String suffix = "";
        if (withSlash)
        {
            suffix += "/";
        }
        // Uses the fixed user 0 in the user_de tree instead of /data/data, with the same
        // v/<version>/<path> layout as getVersionPathFlag.
        return String.format("/data/user_de/0/%s/%s/%d/%s" + suffix, ClientApplication.get().getHostPackageName(), "v", version, path);
    }

    public static String getUserDePathDefault(int version, String path)
    {
        // Defaults withSlash to true.
        return getUserDePath(version, path, true);
    }
}
