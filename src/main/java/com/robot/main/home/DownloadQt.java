/*
 * A started service that runs one of two jobs, chosen by the value under the empty-string extra
 * key. One job downloads a single APK with resume support and then installs it; the other installs
 * a given ApkDataLite through LibAppPluginOps. startDownload and startAddVirtual build the
 * intents, and onStartCommand dispatches them. A download first asks ApiClient for the remote
 * length, then skips, resumes or restarts based on the local file size. It broadcasts progress on
 * the download_apk_progress action and installs once complete. The static flags are process-wide
 * state that the callbacks set and clear.
 */
package com.robot.main.home;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.robot.main.abs.ui.UiUtils;
import com.robot.main.home.apps.AppInfoCache;
import com.robot.main.home.models.ApkDataLite;
import com.robot.main.home.models.AppItem;
import com.robot.main.util.ApiClient;
import com.robot.main.util.LogUtils;
import com.robot.main.util.ToastUtils;
import com.robot.ui.inf.LibAppPluginOps;

import java.io.File;
import java.util.LinkedHashMap;

public class DownloadQt extends Service {

    private String fileName;
    private String downloadUrl;
    private String fileDir;
    private boolean silent = false;
    /**
     * Highest percentage already broadcast. Lower or equal values are dropped, so receivers only
     * see rising numbers. It is not reset between downloads handled by the same service instance.
     */
    private int lastProgress = 0;

    /**
     * Raised by installApk when an install starts and lowered in its callback when the matching
     * package name reports back. They are public static so other classes can read the install
     * state.
     */
    public static boolean wechatInstalling = false;
    public static boolean qukanInstalling = false;
    /**
     * Allows only one download at a time per process. It is set before the length request and
     * cleared on length failure, on download failure, on completion, or when doDownload returns
     * early.
     */
    public static boolean downloading = false;

    private String logTag = "DownloadQt";

    /**
     * The extras are read back by the same literal keys in handleDownload, so the strings must
     * stay identical. The file name qtt.apk is also hard-coded in handleDownload and getApkPath,
     * and all three must agree.
     */
    public static void startDownload(Context context, String url, boolean isSilent) {
        Intent intent = new Intent(context, DownloadQt.class);
        intent.putExtra("fieleNmae", "qtt.apk");
        intent.putExtra("fieleUrl", url);
        // The app's own folder: a file another app leaves in the shared Download folder is not installed.
        intent.putExtra("fieleDir", context.getFilesDir().getPath() + "/Download");
        intent.putExtra("is_silent", isSilent);
        // The empty-string key carries the job type that onStartCommand switches on.
        intent.putExtra("", "download");
        context.startService(intent);
    }

    /**
     * Queues an install of an APK already on disk. isSilent travels under is_ghost and the
     * installer type under install_model, both read back in handleAddVirtual.
     */
    public static void startAddVirtual(Context context, ApkDataLite apk, int installerType, boolean isSilent) {
        Intent intent = new Intent(context, DownloadQt.class);
        intent.putExtra("add_virtual", apk);
        intent.putExtra("install_model", installerType);
        intent.putExtra("is_ghost", isSilent);
        intent.putExtra("", "addvirtual");
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored. Returning START_NOT_STICKY on every path means the system does
        // not recreate the service after killing it. Unknown job values fall through without doing
        // anything.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String from = intent.getStringExtra("");
        if ("download".equals(from)) {
            handleDownload(intent);
        } else if ("addvirtual".equals(from)) {
            handleAddVirtual(intent);
        }
        return START_NOT_STICKY;
    }

    private void handleAddVirtual(Intent intent) {
        ApkDataLite apk = intent.getParcelableExtra("add_virtual");
        // 1000 is used only when the caller gave no install_model extra.
        int model = intent.getIntExtra("install_model", 1000);
        boolean ghost = intent.getBooleanExtra("is_ghost", false);
        installApk(apk, model, ghost);
    }

    private void handleDownload(Intent intent) {
        // The name is fixed here; it does not come from the intent.
        this.fileName = "qtt.apk";
        this.downloadUrl = intent.getStringExtra("fieleUrl");
        this.fileDir = intent.getStringExtra("fieleDir");
        this.silent = intent.getBooleanExtra("is_silent", false);
        LogUtils.debug(logTag, "url == " + downloadUrl + "filrdir == " + fileDir);
        // Since fileName is constant, this check effectively tests the URL and directory. If
        // either is empty, a toast is shown and nothing is started.
        if (TextUtils.isEmpty(this.fileName) || TextUtils.isEmpty(this.downloadUrl) || TextUtils.isEmpty(this.fileDir)) {
            ToastUtils.showToast(getApplicationContext(), "下载地址出错，请稍后重试");
        } else {
            // 获取包长度，计算开始下载的进度
            checkPackageLength();
            LogUtils.debug(logTag, "startDownload");
        }
    }

    /**
     * 检查文件是否存在以及文件的大小
     */
    private void checkPackageLength() {
        // A second request while a download is running is dropped silently. The first request
        // keeps its own URL and directory.
        if (downloading) {
            return;
        }
        downloading = true;
        ApiClient.getInstance(this).fetchContentLength(downloadUrl, new ApiClient.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                // The callback's string is parsed as the remote byte count; non-numeric text makes
                // Long.parseLong throw.
                long cnt = Long.parseLong(result);
                File file = new File(fileDir, fileName);
                LogUtils.debug(logTag, "cnt:" + cnt + "   fl:" + file.length());
                // A non-empty local file of exactly the remote size counts as complete. In that
                // case the UI gets a 100 broadcast and installation starts with no download.
                // Example with a remote size of 5,000,000: a local file of 5,000,000 installs,
                // 2,000,000 resumes at byte 2,000,000, and 6,000,000 is deleted and restarts at 0.
                if (file.exists() && file.length() == cnt && file.length() != 0) {
                    LogUtils.debug(logTag, "已经下载成功，无需下载");
                    downloading = false;
                    // 发广播 刷新界面 修改UI
                    Intent mintent = new Intent();
                    mintent.setAction("download_apk_progress");
                    mintent.putExtra("progress_total", 100);
                    sendBroadcast(mintent);
                    installApk(null, 256, true);
                } else {
                    long start = 0;
                    // A file longer than the remote one cannot be a prefix of it, so it is
                    // removed. A missing file reports length 0, which also starts at byte 0.
                    if (file.length() > cnt) {
                        file.delete();
                        start = 0;
                    } else {
                        start = file.length();
                    }
                    doDownload(start);
                }
            }

            @Override
            public void onFailure(String errorInfo) {
                downloading = false;
                // The toast is posted through UiUtils.postToMain so it runs on the main thread.
                UiUtils.postToMain(() -> ToastUtils.showToast(DownloadQt.this, "获取包长度失败"));
            }
        });

    }

    /**
     * 真正开始下载
     */
    private void doDownload(long start) {
        LogUtils.debug(logTag, "doDownload start is " + start);
        String qkPackage = "com.jifen.qukan";
        // If the hard-coded package is already installed for user 0, nothing is downloaded. The
        // flag is cleared so later requests are not blocked.
        if (LibAppPluginOps.isAppInstalledAsUser(0, qkPackage)) {
            downloading = false;
            return;
        }
        ApiClient.getInstance(this).downloadFile(fileName, downloadUrl, fileDir, start, new ApiClient.ProgressCallback<Object>() {
            @Override
            public void onProgress(long total, long current) {
                // Progress is an integer percentage: current 2,500,000 of total 10,000,000 gives
                // 0.25 × 100 = 25. When current equals total it stays 0; the completion branch
                // broadcasts 100 itself, and the lastProgress check below then drops the 0.
                int progress = 0;
                if (total == current) {
                    downloading = false;
                    LogUtils.debug(logTag, "下载成功");
                } else {
                    downloading = true;
                    if (current != 0 && total != 0) {
                        progress = (int) (Double.valueOf(current * 1.0 / total) * 100);
                    }
                }
                if (total == current) {
                    LogUtils.debug(logTag, "开始安装");
                    // Completion both starts the install and broadcasts 100, because the
                    // percentage path never sends 100.
                    installApk(null, 256, true);
                    Intent mintent = new Intent();
                    mintent.setAction("download_apk_progress");
                    mintent.putExtra("progress_total", 100);
                    sendBroadcast(mintent);
                }

                if (progress <= lastProgress) {
                    return;
                }

                Intent intent = new Intent();
                intent.setAction("download_apk_progress");
                intent.putExtra("progress_total", progress);
                sendBroadcast(intent);

                lastProgress = progress;
            }

            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailure(String errorInfo) {
                Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
                // Clearing the flag lets a later startDownload retry. The partial file stays on
                // disk, so the next length check resumes from its size.
                downloading = false;
            }
        });

    }

    /**
     * Must match the directory set in startDownload and the name set in handleDownload. installApk
     * reads this path whenever no ApkDataLite is given.
     */
    public static String getApkPath(Context context) {
        String apkPath = context.getFilesDir().getPath() + "/Download/qtt.apk";
        return apkPath;
    }

    /**
     * Runs the install on a new thread. A null apk installs the downloaded file at getApkPath with
     * value 384. Otherwise the apk's own path is installed with its model ORed with 0x80; for
     * example, model 256 gives 256 | 128 = 384, the same value the downloaded file uses.
     */
    private void installApk(final ApkDataLite apk, final int installModel, final boolean isSilent) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String filePath = getApkPath(DownloadQt.this);
                LinkedHashMap<String, Integer> installMap = new LinkedHashMap<>();
                if (apk == null) {
                    qukanInstalling = true;
                    installMap.put(filePath, 384);
                } else {
                    wechatInstalling = true;
                    installMap.put(apk.apkPath, installModel | 0x80);
                }
                LibAppPluginOps.installPackages(installMap, new LibAppPluginOps.ApkRequestListener() {
                    @Override
                    public void onRequestInstall(String path, String packageName, boolean success, boolean start, String message) {
                        // Only packages that AppInfoCache already knows lead to a flag change and
                        // a broadcast; unknown package names are ignored.
                        AppItem item = AppInfoCache.getInstance().getAppInfo(packageName);
                        if (item != null) {
                            LogUtils.debug(logTag, "安装成功");
                            if (packageName.equals("com.tencent.mm")) {
                                wechatInstalling = false;
                            } else if (packageName.equals("com.jifen.qukan")) {
                                qukanInstalling = false;
                            }
                            Intent intent = new Intent();
                            intent.setAction("install_apk_sucess");
                            intent.putExtra("package", item.getPackageName());
                            intent.putExtra("name", item.getLabel());
                            // Receivers get a fixed slot index: 0 for the first compared package
                            // name and 1 for every other package.
                            if (packageName.equals("com.tencent.mm")) {
                                intent.putExtra("position", 0);
                            } else {
                                intent.putExtra("position", 1);
                            }
                            sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onRequestUninstall(String packageName) {
                        // The engine answers on its install thread, which has no Looper for a toast.
                        UiUtils.postToMain(() -> ToastUtils.showToast(getApplicationContext(), "安装错误"));
                    }
                });
            }
        }.start();
    }

}
