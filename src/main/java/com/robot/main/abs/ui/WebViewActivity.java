/*
 * Full-screen WebView screen opened through start, which passes "title" and "url" as intent extras
 * that onCreate reads back. onCreate sets up the views and web settings first, then sets the title
 * and loads the URL. Links open inside the same WebView. The hardware back key moves back through
 * web history only when webBackEnabled is set; otherwise it, like the on-screen back button,
 * closes the screen.
 */
package com.robot.main.abs.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.robot.main.R;
import com.robot.main.util.LogUtils;
import com.robot.main.util.StatusBarUtil;

/**
 * 可加载本地和网络地址的Web展示Activity
 */
public class WebViewActivity extends AppCompatActivity implements View.OnClickListener
{

	private final static boolean DEBUG = false;
	private static final String TAG = "BaseWebActivity";

	protected WebView webView;
	protected String title;
	protected String url;

	private TextView titleView;
	private RelativeLayout backView;
	private ProgressBar progressBar;
	private boolean webBackEnabled = false;

	public static void start(Context context, String title, String url)
	{
		Intent i = new Intent(context, WebViewActivity.class);
		// These extra names must match the ones onCreate reads back.
		i.putExtra("title", title);
		i.putExtra("url", url);
		context.startActivity(i);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_web_activity);
		StatusBarUtil.setStatusBarColor(this, true, R.color.color_white);
		// initViews must run before initWebSettings, since the settings are applied to the webView
		// found there.
		initViews();
		initWebSettings();
		title = getIntent().getStringExtra("title");
		// An empty or missing title leaves the layout's own title text in place.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		url = getIntent().getStringExtra("url");
		LogUtils.debug(TAG, "url=" + url);
		webView.loadUrl(url);
	}

	private void initViews()
	{
		webView = findViewById(R.id.base_web_webview);
		progressBar = findViewById(R.id.base_web_progress_bar);
		titleView = findViewById(R.id.base_webview_title);
		backView = findViewById(R.id.base_webview_back);
		backView.setOnClickListener(this);
	}

	private void initWebSettings()
	{
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);  // 支持缩放
		settings.setLoadWithOverviewMode(true);  // 将图片调整到适合webView的大小
		settings.setUseWideViewPort(true);  // 将图片调整到适合webView的大小
		settings.setDefaultTextEncodingName("utf-8");  // 设置网页内容编码
		settings.setLoadsImagesAutomatically(true);  // 载入网页图片
		settings.setJavaScriptEnabled(true);  // 允许执行JavaScript

		// Both clients are instance fields set when the object is created, so they already exist
		// when onCreate reaches this line.
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(webViewClient);
	}

	WebViewClient webViewClient = new WebViewClient()
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loading the URL in the same view and returning true keeps every link navigation
			// inside this activity.
			view.loadUrl(url); //当点击链接时,希望覆盖而不是打开新窗口
			return true; //返回true,代表事件已处理,事件流到此终止
		}
	};

	WebChromeClient chromeClient = new WebChromeClient()
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
		}

	};

	protected void onBackward()
	{
		LogUtils.debug(TAG, "onLeftBackward()");
		onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is always consumed here, so the default back handling never runs directly
		// from the key; handleBackPress decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.base_webview_back) {
			// The on-screen back button skips web history even when webBackEnabled is true.
			onBackPressed();
		}
	}

	private void handleBackPress()
	{
		// False by default, so unless setWebBackEnabled(true) is called, back leaves the screen at
		// once.
		if (webBackEnabled) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				onBackward();
			}
		} else {
			onBackward();
		}
	}

	public boolean isWebBackEnabled()
	{
		return webBackEnabled;
	}

	public void setWebBackEnabled(boolean webBackEnabled)
	{
		this.webBackEnabled = webBackEnabled;
	}
}
