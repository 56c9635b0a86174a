/*
 * Shows a modal progress dialog that downloads the APK whose URL is stored under "cms_apk_url" and
 * then starts the system installer for it. onCreate starts the download, which first deletes any
 * old copy at the fixed external Download path, and it registers for network changes. ApiClient
 * progress callbacks drive updateProgress. When progress reaches 100 and the file exists,
 * onDownloadFinished launches installApk and closes the dialog. A failure, a lost network or an
 * empty URL also closes the dialog, and the overridden dismiss clears pending handler messages and
 * unregisters the network receiver on every one of these paths.
 */
package com.robot.main.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.robot.main.R;
import com.robot.main.util.ApiClient;
import com.robot.main.util.AppPreferences;
import com.robot.main.util.Callback;
import com.robot.main.util.NetWorkChangeReceiver;
import com.robot.main.util.NetworkUtils;
import com.robot.main.util.ToastUtils;

import java.io.File;

public class DownloadProgressDialog extends Dialog implements View.OnClickListener {

	private static final int DISMISS_DELAY = 3000;
	/**
	 * Both message codes have the same shape in the handler: dismiss the dialog if it is still
	 * showing, then toast the matching error string.
	 */
	private static final int MSG_NETWORK_ERROR = 0x112;
	private static final int MSG_DOWNLOAD_FAILED = 0x113;
	private String tag = "DownloadProgressDialog";

	private ProgressBar progressBar;
	private TextView percentText;
	private Button cancelButton;
	private Button installButton;
	private int maxProgress;
	private File apkFile;
	private Context context;
	private TextView versionText;

	/**
	 * Created without a Looper, so it is bound to the looper of the thread that constructs the
	 * dialog, and its messages are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_NETWORK_ERROR:
					if (DownloadProgressDialog.this.isShowing()) {
						DownloadProgressDialog.this.dismiss();
					}
					ToastUtils.showToastRes(context, R.string.network_error);
					break;
				case MSG_DOWNLOAD_FAILED:
					if (DownloadProgressDialog.this.isShowing()) {
						DownloadProgressDialog.this.dismiss();
					}
					ToastUtils.showToastRes(context, R.string.apk_download_fail);
					break;
				default:
					break;
			}
		}
	};

	public DownloadProgressDialog(@NonNull Context context) {
		super(context, R.style.TransparentDialog);
		this.context = context;
		// The back key and outside touches cannot close the dialog, so it ends only through the
		// dismiss calls in this class.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		initViews();
		// The URL is the one stored by UpdateManager.parseConfig.
		String startUrl =  AppPreferences.getInstance().readString("cms_apk_url");
		if (!TextUtils.isEmpty(startUrl)) {
			startDownload(startUrl);
		} else {
			// dismiss() clears the handler, so the failure is posted after it; the message dismisses
			// the shown dialog (and unregisters the receiver below) and shows the toast.
			dismiss();
			handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
		}
		NetWorkChangeReceiver.register(context);
		NetWorkChangeReceiver.addCallback(new Callback() {
			@Override
			public void onConnected(NetworkUtils.ApnType apnType) {

			}

			@Override
			public void onDisconnected() {
				// The dismiss below also unregisters this receiver.
				ToastUtils.showToast(context, "网络已断开");
				DownloadProgressDialog.this.dismiss();
			}
		});
	}

	/**
	 * 启动下载
	 */
	private void startDownload(String url) {
		// The old copy is removed first so that the existence check in updateProgress only finds
		// the newly downloaded file.
		String filePathName = Environment.getExternalStorageDirectory().getPath() + "/Download/shengxin.apk";
		File deleteFile = new File(filePathName);
		if (deleteFile.exists()) {
			deleteFile.delete();
		}
		String filePath = Environment.getExternalStorageDirectory().getPath() + "/Download";
		ApiClient.getInstance(context).downloadFile(
				"shengxin.apk",
				url,
				filePath,
				 0l, new  ApiClient.ProgressCallback<Object>(){
					@Override
					public void onSuccess(Object result) {

					}

					@Override
					public void onProgress(long total, long current) {
						// A zero total would divide by zero, and a zero current has nothing to
						// show. Example: 512 of 2048 bytes gives 25.0, passed on as 25. The int
						// cast truncates, so 99.9 stays 99 and 100 is reached only when current
						// equals total.
						if (total != 0 && current != 0) {
							double progress = (1.0 * current / total) * 100;
							updateProgress((int) progress);
						}
					}

					@Override
					public void onFailure(String message) {
						ToastUtils.showToast(context, "下载失败，检测网络设置");
						// On failure the toast comes first, then dismiss, which also unregisters
						// the network receiver.
						DownloadProgressDialog.this.dismiss();
					}
				});
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		progressBar = findViewById(R.id.progressbar);
		percentText = findViewById(R.id.tv_percent);
		cancelButton = findViewById(R.id.btn_cancel);
		installButton = findViewById(R.id.btn_install);
		versionText = findViewById(R.id.version);
		cancelButton.setOnClickListener(this);
		installButton.setOnClickListener(this);
	}

	/**
	 * 设置ProgressBar的最大进度
	 */
	public void setMaxProgress(int maxProgress) {
		progressBar.setMax(maxProgress);
		this.maxProgress = maxProgress;
	}

	/**
	 * 更新ProgressBar的进度
	 */
	public void updateProgress(int progress) {
		percentText.setVisibility(View.VISIBLE);
		progressBar.setProgress(progress);
		percentText.setText(progress + "%");
		if(progress == 100) {
			String filePathName = Environment.getExternalStorageDirectory().getPath() + "/Download/shengxin.apk";
			File file = new File(filePathName);
			if (file.exists()) {
				onDownloadFinished(file);
			}
		}
	}

	/**
	 * 工具，apk文件下载完成后处理
	 */
	private void onDownloadFinished(File file) {
		// The installer is started before dismiss, while the dialog's context is still in use.
		ToastUtils.showToast(context, "下载完成");
		installApk(file);
		dismiss();
	}

	/**
	 * 安装应用程序
	 *
	 */
	 private void installApk(File file) {
		Intent install = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			install = new Intent(Intent.ACTION_VIEW);
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri uri = FileProvider.getUriForFile(context, "com.garritix.robot.fileProvider", file);
			install.setDataAndType(uri,"application/vnd.android.package-archive");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				install.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
			}
		} else {
			// Before N, the plain file Uri is handed to ACTION_INSTALL_PACKAGE.
			install = new Intent(Intent.ACTION_INSTALL_PACKAGE, Uri.fromFile(file));
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(install);
	}

	/**
	 * Closes the dialog first, then opens the APK through ACTION_VIEW, using a FileProvider Uri on
	 * N and later and a file Uri before that.
	 */
	private void openApk(File tempFile) {
		if (isShowing()) {
			dismiss();
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri uriForFile = FileProvider.getUriForFile(context, "com.garritix.robot.fileProvider", tempFile);
			intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(tempFile), "application/vnd.android.package-archive");
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Cancel does nothing here. Install reruns installApk only when apkFile is non-null.
		switch (v.getId()) {
			case R.id.btn_cancel:
				break;
			case R.id.btn_install:
				if (apkFile != null) {
					installApk(apkFile);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Dropping queued messages stops a pending failure message from toasting after an explicit
		// dismiss.
		handler.removeCallbacksAndMessages(null);
		NetWorkChangeReceiver.unregister(context);
	}
}
