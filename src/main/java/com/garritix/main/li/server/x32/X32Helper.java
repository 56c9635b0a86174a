/*
 * Bridges the host app to a separate 32-bit helper app through one ContentProvider class used on
 * both sides. Static methods run in the caller: each checks that x32 support is enabled, sends a
 * named call with arguments to the helper authority, and unpacks the returned Bundle, falling back
 * to an empty list, null or false when nothing comes back. The provider's call() runs in the
 * helper and dispatches the same names to private handlers that list processes and tasks, kill
 * processes, copy or delete package files, and hand back file contents as a descriptor. The
 * commands array ties both sides together by index.
 */
package com.garritix.main.li.server.x32;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.client.env.RemoteErrors;
import com.garritix.main.client.iohook.IOUtils;
import com.garritix.main.li.client.stub.HostInfo;
import com.garritix.main.li.client.system.ProviderCalls;
import com.garritix.main.li.helper.DexOptimizer;
import com.garritix.main.li.helper.compat.DeviceQuirks;
import com.garritix.main.li.helper.io.LibCopier;
import com.garritix.main.li.helper.utils.FileUtils;
import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.li.os.AppPaths;
import com.garritix.main.li.os.LocalUserHandle;
import com.robot.ui.statistics.ReportService;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class X32Helper extends ContentProvider {

    /**
     * Authority of the helper's provider; every client call below targets it.
     */
    private static String helperAuthority = "com.garritix.robot.arm32.32bit_helper";

    /**
     * When the host package is removed outright, ends the processes killAllProcess selects; an
     * update (EXTRA_REPLACING true) leaves them running.
     */
    private BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
                Uri uri = intent.getData();
                if(uri != null) {
                    String pkgName = uri.getSchemeSpecificPart();
                    boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                    if(HostInfo.HOST_PACKAGE.equals(pkgName) && ! replacing) {
                        killAllProcess();
                    }
                }
            }
        }
    };

    /**
     * Registers the removal receiver on the provider's context; a registration failure is only
     * printed.
     */
    @Override
    public boolean onCreate() {
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_PACKAGE_REMOVED);
        f.addDataScheme("package");
        try {
            getContext().registerReceiver(packageRemovedReceiver, f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Launches the helper package's pre-activity only when x32 is enabled and the helper doesn't
     * answer the probe. NEW_TASK is needed because the application context isn't an activity;
     * launch failures are ignored.
     */
    public static void startPreActivity(){
        LibLog.e("startPreAct", "startPreAct========================");
        if(!ClientApplication.get().isX32Enabled()) return ;

        if(isHelperAvailable()){
            return ;
        }

        Intent intent = new Intent();
        String pkg = HostInfo.HELPER_PACKAGE;
        ComponentName cn = new ComponentName(pkg , "com.parallelspace.multipleaccounts.appclone.arm32.PreActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cn);
        try {
            ClientApplication.get().getContext().startActivity(intent);
        }catch (Exception e){}
    }

    /**
     * Below Lollipop the helper counts as available without any call. Otherwise any non-null
     * Bundle counts as available, an empty one included.
     */
    public static boolean isHelperAvailable(){
        boolean ret = false;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)  return true;
        ProviderCalls.ProviderCallBuilder builder = new ProviderCalls.ProviderCallBuilder(ClientApplication.get().getContext(),helperAuthority);
        // the "@" call only probes whether the helper provider answers
        builder.setMethod("@");
        Bundle bundle = builder.call();
        if(bundle == null){
            ret = false;
        }else{
            ret = true;
        }
        return ret;
    }

    /**
     * Method names shared by the client calls and the call() dispatch; both refer to them by
     * index, so reordering or inserting entries changes which handler each request reaches.
     */
    private static final String[] commands = {
            "getRunningAppProcess",
            "getRunningTasks",
            "getRecentTasks",
            "forceStop",
            "copyPackage",
            "uninstallPackage",
            "cleanPackageData",
            "killAllProcess",
            "getDataFilePath",
            "getDataFile",
            "getUserFilePath",
            "killHelper"
    };
    /**
     * Processes whose names end with this suffix count as the helper process in killAllProcess and
     * killHelper.
     */
    private static String HELPER_PROCESS_SUFFIX = ":hlp";

    /**
     * Returns an empty list when x32 is off, the call fails, or the reply lacks running_processes.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        Bundle result = null;
        if(ClientApplication.get().isX32Enabled()) {
            ProviderCalls.ProviderCallBuilder builder = new ProviderCalls.ProviderCallBuilder(ClientApplication.get().getContext(),helperAuthority);
            builder.setMethod(commands[0]);
            result = checkCallResult(builder ,builder.call());
        }
        if(result != null) {
            ArrayList<ActivityManager.RunningAppProcessInfo> processList = result.getParcelableArrayList("running_processes");
            if (processList != null) {
                return processList;
            }
        }
        return Collections.emptyList();
    }

    /**
     * Stays -1 until a lookup succeeds, so a failed lookup is retried on the next call.
     */
    private static int cachedUid = -1;
    /**
     * Returns -1 when x32 is off or the helper package can't be found; a found uid is cached for
     * all later calls.
     */
    public static int getHelperUid(){
        if(cachedUid != -1) return cachedUid;
        PackageManager pm;
        ApplicationInfo ai = null;
        if(ClientApplication.get().isX32Enabled()) {
            pm= ClientApplication.get().getContext().getPackageManager();
            try {
                ai = pm.getApplicationInfo(HostInfo.HELPER_PACKAGE,PackageManager.MATCH_DEFAULT_ONLY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if(ai != null){
            cachedUid = ai.uid;
        }
        return cachedUid;
    }
    /**
     * Returns null when x32 is off or the call gets no reply. The path and file calls skip
     * checkCallResult, so their failures aren't reported.
     */
    public static ArrayList<String> getDataFilePaths(String pkgName){
        Bundle result = null;
        if(ClientApplication.get().isX32Enabled()) {
            ProviderCalls.ProviderCallBuilder builder = new ProviderCalls.ProviderCallBuilder(ClientApplication.get().getContext(), helperAuthority);
            builder.setMethod(commands[8]);
            builder.addArg("pkg",pkgName);
            result = builder.call();
        }
        if(result!=null) {
            return result.getStringArrayList("data_pathlist");
        }
        return null;
    }
    /**
     * Same as getDataFilePaths, but the helper lists its user 0 directory and answers under
     * user_pathlist.
     */
    public static ArrayList<String> getUserFilePaths(String pkgName){
        Bundle result = null;
        if(ClientApplication.get().isX32Enabled()) {
            ProviderCalls.ProviderCallBuilder builder = new ProviderCalls.ProviderCallBuilder(ClientApplication.get().getContext(),helperAuthority);
            builder.setMethod(commands[10]);
            builder.addArg("pkg",pkgName);
            result = builder.call();
        }
        if(result!=null) {
            return result.getStringArrayList("user_pathlist");
        }
        return null;
    }
    /**
     * Returns null when x32 is off, the call fails, or the helper sent no fd, as it does for a
     * missing or empty file.
     */
    public static ParcelFileDescriptor openDataFile(String filePath){
        Bundle result = null;
        if(ClientApplication.get().isX32Enabled()){
            ProviderCalls.ProviderCallBuilder builder = new ProviderCalls.ProviderCallBuilder(ClientApplication.get().getContext(),helperAuthority);
            builder.setMethod(commands[9]);
            builder.addArg("file_path",filePath);
            result = builder.call();
        }
        if(result!=null){
            return result.getParcelable("fd");
        }
        return null;
    }
    /**
     * False when x32 is off, the call throws or fails, or res is absent; otherwise the helper's
     * own result.
     */
    public static boolean copyPackage(String apkPath, String pkgName) {
        Bundle result = null;
        if(ClientApplication.get().isX32Enabled()) {
            try {
                ProviderCalls.ProviderCallBuilder builder = new ProviderCalls.ProviderCallBuilder(ClientApplication.get().getContext(), helperAuthority);
                builder.setMethod(commands[4]);
                builder.addArg("package_name", pkgName);
                builder.addArg("apk_path", apkPath);
                result = checkCallResult(builder, builder.call());
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if(result != null ) {
            return result.getBoolean("res" ,false);
        }
        return false;
    }

    /**
     * The user ids go as an int[] under user_id, matching getIntArray in uninstallPackages.
     */
    public static void uninstallPackage(String pkgName, int[] userIds) {
        if(ClientApplication.get().isX32Enabled()) {
            ProviderCalls.ProviderCallBuilder builder = new ProviderCalls.ProviderCallBuilder(ClientApplication.get().getContext(),helperAuthority);
            builder.setMethod(commands[5]);
            builder.addArg("package_name" ,pkgName);
            builder.addArg("user_id" ,userIds);
            checkCallResult(builder ,builder.call());
        }
    }

    /**
     * Sends one pid as an Integer under target; forceStopProcesses sends an int[] under the same
     * key, and killTargets tells them apart by type.
     */
    public static void forceStop(int target){
        if(ClientApplication.get().isX32Enabled()) {
            ProviderCalls.ProviderCallBuilder builder = new ProviderCalls.ProviderCallBuilder(ClientApplication.get().getContext(),helperAuthority);
            builder.setMethod(commands[3]);
            builder.addArg("target" ,target);
            checkCallResult(builder ,builder.call());
        }
    }
    public static void forceStopProcesses(int[] targets) {
        if(ClientApplication.get().isX32Enabled()) {
            ProviderCalls.ProviderCallBuilder builder = new ProviderCalls.ProviderCallBuilder(ClientApplication.get().getContext(),helperAuthority);
            builder.setMethod(commands[3]);
            builder.addArg("target" , targets);
            checkCallResult(builder ,builder.call());
        }
    }
    /**
     * max_num and flags are passed through to ActivityManager.getRecentTasks in the helper; an
     * empty list covers every failure.
     */
    public static List<ActivityManager.RecentTaskInfo> getRecentTasks(int maxNum ,int flags) {
        if(ClientApplication.get().isX32Enabled()) {
            ProviderCalls.ProviderCallBuilder builder = new ProviderCalls.ProviderCallBuilder(ClientApplication.get().getContext(),helperAuthority);
            builder.setMethod(commands[2]);
            builder.addArg("max_num" ,maxNum);
            builder.addArg("flags" ,flags);
            Bundle result = checkCallResult(builder ,builder.call());
            if(result != null) {
                ArrayList<ActivityManager.RecentTaskInfo> taskList = result.getParcelableArrayList("recent_tasks");
                if (taskList == null) {
                    return Collections.emptyList();
                }
                return taskList;
            }
        }
        return Collections.emptyList();
    }

    /**
     * Any exception from the call is logged, not thrown.
     */
    public static void requestKillAllProcess(){
        try {
            if (ClientApplication.get().isX32Enabled()) {
                ProviderCalls.ProviderCallBuilder builder = new ProviderCalls.ProviderCallBuilder(ClientApplication.get().getContext(), helperAuthority);
                builder.setMethod(commands[7]);
                checkCallResult(builder, builder.call());
            }
        }catch (Exception e){
            LibLog.e("requestKillAllProcess",""+e);
        }
    }

    public static void requestKillHelper(){
        try {
            if (ClientApplication.get().isX32Enabled()) {
                ProviderCalls.ProviderCallBuilder builder = new ProviderCalls.ProviderCallBuilder(ClientApplication.get().getContext(), helperAuthority);
                builder.setMethod(commands[11]);
                checkCallResult(builder, builder.call());
            }
        }catch (Exception e){
            LibLog.e("requestKillHelper",""+e);
        }
    }

    /**
     * Returns the result unchanged; a null reply is reported as a call32_failure event, so callers
     * still have to handle null.
     */
    private static Bundle checkCallResult(ProviderCalls.ProviderCallBuilder builder, Bundle result){
        if(result == null){
            ReportService.reportEvent("call32_failure");
        }
        return result;
    }

    /**
     * Runs in the helper process. Each name is matched by its position in commands; a name with no
     * matching branch returns null, which the client sees as a failed call.
     */
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if(commands[0].equals(method)){
            return getRunningProcessesBundle(extras);
        }else if(commands[1].equals(method)){
            return getRunningTasksBundle(extras);
        }else if(commands[2].equals(method)){
            return getRecentTasksBundle(extras);
        }else if(commands[3].equals(method)){
            return killTargets(extras);
        }else if(commands[4].equals(method)){
            return installPackage(extras);
        }else if(commands[5].equals(method)){
            return uninstallPackages(extras);
        }else if(commands[5].equals(method)){
            return handleNoop(extras);
        }else if(commands[7].equals(method)){
            return killAllProcess();
        }else if(commands[8].equals(method)){
            return listDataFilePaths(extras);
        }else if(commands[9].equals(method)){
            return openFileDescriptor(extras);
        }else if(commands[10].equals(method)){
            return listUserFilePaths(extras);
        }else if(commands[11].equals(method)){
            return killHelper();
        }
        return null;
    }

    /**
     * Only call() is served; the table operations do nothing.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    /**
     * Uses the provider process's view of running processes; a null list from ActivityManager
     * leaves nothing to kill. The empty Bundle lets the client see a reply.
     */
    private Bundle killAllProcess(){
        LibLog.d("killAllProcess" ,"main uninstall exit");
        List<ActivityManager.RunningAppProcessInfo> proclist = listRunningProcesses();
        if(proclist != null) {
            for (final ActivityManager.RunningAppProcessInfo procInfo : proclist) {
                // the helper process itself is left running
                if (!procInfo.processName.endsWith(HELPER_PROCESS_SUFFIX)) {
                    android.os.Process.killProcess(procInfo.pid);
                }
            }
        }
        return new Bundle();
    }

    /**
     * Kills only the first process with the helper suffix, then stops looking.
     */
    private Bundle killHelper(){
        List<ActivityManager.RunningAppProcessInfo> proclist = listRunningProcesses();
        if(proclist != null) {
            for (final ActivityManager.RunningAppProcessInfo procInfo : proclist) {
                if (procInfo.processName.endsWith(HELPER_PROCESS_SUFFIX)) {
                    android.os.Process.killProcess(procInfo.pid);
                    break;
                }
            }
        }
        return new Bundle();
    }

    /**
     * Copies into an ArrayList because putParcelableArrayList needs one; extras is unused.
     */
    private Bundle getRunningProcessesBundle(Bundle extras) {
        final Context context = getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        ArrayList<ActivityManager.RunningAppProcessInfo> info = new ArrayList<>(processList);
        Bundle ret = new Bundle();
        ret.putParcelableArrayList("running_processes", info);
        return ret;
    }

    private List<ActivityManager.RunningAppProcessInfo> listRunningProcesses(){
        final Context context = getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningAppProcesses();
    }

    /**
     * extras must be non-null; a missing max_num asks for up to Integer.MAX_VALUE tasks.
     */
    private Bundle getRunningTasksBundle(Bundle extras) {
        final Context context = getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(extras.getInt("max_num" , Integer.MAX_VALUE));
        ArrayList<ActivityManager.RunningTaskInfo> info = new ArrayList<>(tasks);
        Bundle ret = new Bundle();
        ret.putParcelableArrayList("running_tasks", info);
        return ret;
    }


    /**
     * extras must be non-null; max_num defaults to Integer.MAX_VALUE and flags to 0 when absent.
     */
    private Bundle getRecentTasksBundle(Bundle extras) {
        final Context context = getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(extras.getInt("max_num" , Integer.MAX_VALUE) ,extras.getInt("flags" ,0));
        ArrayList<ActivityManager.RecentTaskInfo> info = new ArrayList<>(tasks);
        Bundle ret = new Bundle();
        ret.putParcelableArrayList("recent_tasks", info);
        return ret;
    }


    /**
     * target may be a single Integer pid or an int[] of pids; any other type kills nothing.
     * Exceptions are printed and the reply is always an empty Bundle.
     */
    private Bundle killTargets(Bundle extras) {
        Object arg = extras.get("target");
        try {
            if(arg instanceof Integer){
                android.os.Process.killProcess((Integer)arg);
            }else if(arg instanceof int[]){
                int[] pids = (int[]) arg;
                for(int pid : pids){
                    android.os.Process.killProcess(pid);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return new Bundle();
    }

    /**
     * Copies the APK into the package directory as base.apk, opens up that directory's
     * permissions, extracts native libraries from the source APK, then precompiles the dex into
     * the package's odex file. For package p the copy lands at the path of getPackageDir(p) plus
     * /base.apk.
     */
    private Bundle installPackage(Bundle extras) {
        String apkPath = extras.getString("apk_path");
        String packageName = extras.getString("package_name");
        LibLog.d("installpkg", "copy package:"+apkPath);
        boolean res = false;
        if(apkPath != null && packageName != null) {
            File datadir = AppPaths.getPackageDir(packageName);
            String targetFilePath = datadir.getPath() + "/base.apk";
            LibLog.d("installpkg", "targetFilePath:"+targetFilePath);
            try {
                FileUtils.copyFile(new File(apkPath), new File(targetFilePath));
                fixPermissions(datadir);
                linkNativeLibs(packageName ,apkPath);

                // Dex failures are caught inside each branch, so res still becomes true; only an
                // IOException reaching the outer catch leaves it false.
                if(RemoteErrors.useDexOptimizer()){
                    try {
                        DexOptimizer.optimize(targetFilePath,AppPaths.getOdexFile(packageName).getPath());
                    }catch(IOException e){
                        e.printStackTrace();
                    }
                }else{
                    DexFile dexfile = null;
                    try {
                        // Loading with an output path writes the odex file; the DexFile is closed
                        // at once because only that file is wanted.
                        dexfile = DexFile.loadDex(targetFilePath,AppPaths.getOdexFile(packageName).getPath(),0);
                        dexfile.close();
                    }catch(IOException e){
                        e.printStackTrace();
                    }
                }
                res = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bundle ret = new Bundle();
            ret.putBoolean("res", res);
            return ret;
        }
        // A missing apk_path or package_name gives res false without touching any file.
        Bundle ret = new Bundle();
        ret.putBoolean("res", false);
        return ret;
    }

    /**
     * Without a pkg argument the whole app directory is listed.
     */
    private Bundle listDataFilePaths(Bundle extras){
        String pkgName = null;
        if(extras != null) {
            pkgName = extras.getString("pkg");
        }
        File appdir = AppPaths.getAppDir();
        LibLog.e("getDataFilePath","appdir:"+appdir);
        if(pkgName != null){
            appdir = new File(appdir.getAbsolutePath() +"/"+pkgName);
        }
        List<String> pathlist = FileUtils.listFiles(appdir,null,"base.apk");
        ArrayList<String> ret = new ArrayList<>();
        // Removes every occurrence of the directory's absolute path, so a listed path of dir +
        // /lib/a.so comes back as /lib/a.so.
        for (String path : pathlist){
            ret.add(path.replace(appdir.getAbsolutePath(),""));
        }
        Bundle res = new Bundle();
        res.putStringArrayList("data_pathlist",ret);
        return res;
    }
    /**
     * Mirrors listDataFilePaths but always starts from user 0's directory.
     */
    private Bundle listUserFilePaths(Bundle extras){
        String pkgName = null;
        if(extras != null) {
            pkgName = extras.getString("pkg");
        }
        File userdir = AppPaths.getUserDir(0);
        LibLog.e("getDataFilePath","userdir:"+userdir);
        if(pkgName != null){
            userdir = new File(userdir.getAbsolutePath() +"/"+pkgName);
        }
        List<String> pathlist = FileUtils.listFiles(userdir,null,"base.apk");
        ArrayList<String> ret = new ArrayList<>();
        for (String path : pathlist){
            ret.add(path.replace(userdir.getAbsolutePath(),""));
        }
        Bundle res = new Bundle();
        res.putStringArrayList("user_pathlist",ret);
        return res;
    }
    /**
     * Reads the whole file into memory and copies it into a MemoryFile so its content can reach
     * another process as a descriptor. A null path, a missing file or an empty file returns a
     * Bundle with no fd.
     */
    private Bundle openFileDescriptor(Bundle extras) {
        Bundle ret = new Bundle();
        String filepath = extras.getString("file_path");
        if(filepath==null) { return ret; }
        File f = new File(filepath);
        if(!f.exists()) { return ret; }
        try {
            FileInputStream in = new FileInputStream(filepath);
            byte[] content = FileUtils.readAll(in);
            FileUtils.closeQuietly(in);
            if(content.length==0) { return ret; }
            MemoryFile mf = new MemoryFile("file_"+filepath, content.length);
            // With purging off the system cannot discard the copied content.
            mf.allowPurging(false);
            OutputStream os = mf.getOutputStream();
            os.write(content);
            // The descriptor is duplicated before mf.close(), so the returned copy stays valid
            // after this MemoryFile is closed.
            ret.putParcelable("fd", ParcelFileDescriptor.dup(openref.android.os.MemoryFile.getFileDescriptor.call(mf)));
            mf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * For each user id, deletes the shared package directory, that user's package directory and
     * the odex file; the shared deletes repeat on every pass. A null package name or id array
     * deletes nothing.
     */
    private Bundle uninstallPackages(Bundle extras){
        String pkgName = extras.getString("package_name");
        int[] userIds = extras.getIntArray("user_id");
        if(userIds != null && pkgName != null) {
            for (int uid : userIds) {
                File datadir = AppPaths.getPackageDir(pkgName);
                File userdir = AppPaths.getUserDir(uid);

                FileUtils.deleteDir(datadir);
                userdir = new File(userdir, pkgName);
                LibLog.d("x32-uninstallPackage", "datadir:"+datadir.getPath());
                LibLog.d("x32-uninstallPackage", "userdir:"+userdir.getPath());
                FileUtils.deleteDir(userdir);
                FileUtils.deleteFile(AppPaths.getOdexFile(pkgName).getPath());
            }
        }
        return new Bundle();
    }

    /**
     * installPackage passes the package directory here. Nothing changes below Lollipop or on
     * quirky devices at API 22, and from Lollipop on an already accessible directory is left
     * alone. Errors are only printed.
     */
    private void fixPermissions(File apkFile) {
        try {
            if (DeviceQuirks.isQuirkyDevice() && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (FileUtils.isAccessible(apkFile)) {
                    return;
                }
                // rwxr-xr-x on the package directory and its parent
                IOUtils.nativeChmod(apkFile.getParentFile().getAbsolutePath(), 0755);
                IOUtils.nativeChmod(apkFile.getAbsolutePath(), 0755);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Makes lib directories under the package directory and under the current user's package
     * directory, then copies the APK's native libraries into both. A user lib directory that can't
     * be created is passed as null. Any status other than 1 from copyNativeLibs falls back to
     * extracting the libraries into both directories.
     */
    private void linkNativeLibs(String packageName, String sourcePath) {
        final File packageFile = AppPaths.getPackageDir(packageName);
        final File libDir = new File(packageFile, "lib");
        if (!libDir.exists()) {
            if (!libDir.mkdirs()) {
                LibLog.printStackTrace("Unable to create lib dir.");
            }
        }
        final File userDir = AppPaths.getUserPackageDir(LocalUserHandle.getCurrentUserId(), packageName);
        File userlibDir = new File(userDir, "lib");
        if(!userlibDir.exists()){
            if(!userlibDir.mkdirs()){
                userlibDir = null;
            }
        }


        File apkFile = new File(sourcePath);
        int status = LibCopier.copyNativeLibs(apkFile, libDir, userlibDir);
        if (status != 1) {
            LibCopier.extractLibs(sourcePath,libDir);
            LibCopier.extractLibs(sourcePath,userlibDir);
        }
    }

    private Bundle handleNoop(Bundle extras){
        return null;
    }
}
