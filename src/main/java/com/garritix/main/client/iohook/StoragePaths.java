package com.garritix.main.client.iohook;

import android.os.Environment;

import com.garritix.main.core.client.app.ClientApplication;

import java.io.File;

public class StoragePaths {
    private static StoragePaths instance;

    private int state;

    public static void init()
    {
        if (instance == null)
        {
            instance = new StoragePaths();
        }
    }

    public static StoragePaths getInstance()
    {
        return instance;
    }

    private StoragePaths()
    {

    }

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

    public static String getVersionDirPath(int v)
    {
        return String.format("/data/data/%s/%s/%d/", ClientApplication.get().getHostPackageName(), "v", v);
    }

    public static String getVersionPath(int v, String path)
    {
        return getVersionPathFlag(v, path, true);
    }

    public static String getLibDirPath()
    {
        return String.format("/data/data/%s/%s/%s/", ClientApplication.get().getHostPackageName(), "v", "lib");
    }

    public static String getLibPath(String path)
    {
        return getLibFilePath(path, false);
    }

    public static String getLibFilePath(String path, boolean p)
    {
        String pre = "";
        if (p)
        {
            pre += "/";
        }
        return String.format("/data/data/%s/%s/%s/%s" + pre, ClientApplication.get().getHostPackageName(), "v", "lib", path);
    }

    public static String getNamedLibDir(String l)
    {
        return String.format("/data/data/%s/%s/lib-%s/", ClientApplication.get().getHostPackageName(), "v", l);
    }

    public static String getNamedLibPath(String path, String l)
    {
        return getNamedLibPathOrDir(path, l, false);
    }

    public static String getNamedLibPathOrDir(String path, String l, boolean p)
    {
        String pre = "";
        if (p)
        {
            pre += "/";
        }
        return String.format("/data/data/%s/%s/lib-%s/%s" + pre, ClientApplication.get().getHostPackageName(), "v", l, path);
    }

    public static String getDexDir(String d)
    {
        return String.format("/data/data/%s/%s/%s/%s/", ClientApplication.get().getHostPackageName(), "v", "dex", d);
    }

    public static String getVersionPathFlag(int version, String path, boolean is)
    {
        String pre = "";
        if (is)
        {
            pre += "/";
        }
        return String.format("/data/data/%s/%s/%d/%s" + pre, ClientApplication.get().getHostPackageName(), "v", version, path);
    }

    public static String getTmpDir()
    {
        return String.format("/data/data/%s/%s/%s/", ClientApplication.get().getHostPackageName(), "v", ".v_tmp");
    }

    public static String getExternalVersionDir(int version)
    {
        return String.format("%s/Android/data/%s/%s/%d/", Environment.getExternalStorageDirectory(), ClientApplication.get().getHostPackageName(), "v", version);
    }

    public static String getExternalVersionPath(int version, String path)
    {
        return String.format("%s%s/", getExternalVersionDir(version), path);
    }

    public static String getExternalVersionBase(int version)
    {
        return String.format("%s/%s/%d/", Environment.getExternalStorageDirectory(), "v", version);
    }

    public static String getExternalTmpDir()
    {
        return String.format("%s/Android/data/%s/%s/%s/", Environment.getExternalStorageDirectory(), ClientApplication.get().getHostPackageName(), "v", ".v_tmp");
    }

    public static String getSettingsPath(int v)
    {
        return String.format("/data/data/%s/%s/%d/%s", ClientApplication.get().getHostPackageName(), "v", v, ".dasettings");
    }

    public static String getAppDir(boolean is, boolean i)
    {
        String pre = "";
        if (is)
        {
            pre += "/";
        }
        return String.format("/data/data/%s/%s/%s%s" + pre, ClientApplication.get().getHostPackageName(), "v", "app", i?"/.installtmp":"");
    }

    public static String getAppDirDefault(boolean is)
    {
        return getAppDir(is, false);
    }

    public static String getPackageDir(String pkg, boolean is, boolean i)
    {
        String pre = "";
        if (is)
        {
            pre += "/";
        }
        return String.format("%s/%s" + pre, getAppDir(false, i), pkg);
    }

    public static String getPackageDirPlain(String pkg, boolean is)
    {
        return getPackageDir(pkg, is, false);
    }

    public static String getPackageApkPath(String pkg, boolean i)
    {
        return String.format("%s/%s", getPackageDir(pkg, false, i), "base-1.apk");
    }

    public static String getPackageApkPathDefault(String pkg)
    {
        return getPackageApkPath(pkg, false);
    }

    public static String getSignaturePath(String pkg, boolean is, boolean i)
    {
        String pre = "";
        if (is)
        {
            pre += "/";
        }
        return String.format("%s/%s" + pre, getPackageDir(pkg, false, i), ".signatrue");
    }

    public static String getSignaturePathDefault(String pkg, boolean is)
    {
        return getSignaturePath(pkg, is, false);
    }

    public static String getPackageLibDir(String pkg, boolean is, boolean i)
    {
        String pre = "";
        if (is)
        {
            pre += "/";
        }
        return String.format("%s/%s" + pre, getPackageDir(pkg, false, i), "lib");
    }

    public static String getPackageLibDirDefault(String pkg, boolean is)
    {
        return getPackageLibDir(pkg, is, false);
    }

    public static String getPackageNamedLibDir(String pkg, String nd, boolean is, boolean i)
    {
        String pre = "";
        if (is)
        {
            pre += "/";
        }
        return String.format("%s/lib-%s" + pre, getPackageDir(pkg, false, i), nd);
    }

    public static String getPackageNamedLibDirDefault(String pkg, String nd, boolean is)
    {
        return getPackageNamedLibDir(pkg, nd, is, false);
    }

    public static String getSessionDir(boolean is)
    {
        String pre = "";
        if (is)
        {
            pre += "/";
        }
        return String.format("/data/data/%s/%s/%s" + pre, ClientApplication.get().getHostPackageName(), "v", ".session_dir");
    }

    public static String getNumberedSessionDir(boolean is, int id)
    {
        String pre = "";
        if (is)
        {
            pre += "/";
        }
        return String.format("%s/%d" + pre, getSessionDir(false), id);
    }

    // The result always ends with a slash, whatever the flag says
    public static String getPluginDir(boolean is, String id)
    {
        return String.format("/data/data/%s/%s/plugins/%s/", ClientApplication.get().getHostPackageName(), "v", id);
    }

    public static String getUserDePath(int v, String path, boolean is)
    {
        String pre = "";
        if (is)
        {
            pre += "/";
        }
        return String.format("/data/user_de/0/%s/%s/%d/%s" + pre, ClientApplication.get().getHostPackageName(), "v", v, path);
    }

    public static String getUserDePathDefault(int v, String path)
    {
        return getUserDePath(v, path, true);
    }
}
