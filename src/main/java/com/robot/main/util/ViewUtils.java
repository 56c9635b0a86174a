/*
 * Static helpers for Android views and the display. recycleActivityViews tears down an activity's
 * content tree through the recursive recycleView and then drops the decor background, catching
 * every Throwable. Density, dpi and screen size are read from BaseApplication's window manager on
 * first use and cached in static fields, so later changes such as rotation are not seen. Other
 * helpers set a layer type on supported API levels, report the status bar height from the visible
 * frame, show an install prompt, null out input-method view references by reflection, and test
 * whether an anchor view sits in the right third of the screen.
 */
package com.robot.main.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.garritix.main.li.client.stub.HostInfo;
import com.robot.main.BaseApplication;
import com.robot.main.R;

import java.lang.reflect.Field;

public class ViewUtils {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setLayerTypeCompat(View targetView, int layerType,
			Paint paint) {
		// Below HONEYCOMB the call does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			targetView.setLayerType(layerType, paint);
		}
	}
	
	public static void recycleView(View view) {
		if (view == null)
			return;

		view.clearFocus();
		try {
			// Reflection nulls View's private mParent field, so the view no longer references its
			// parent. Any failure is ignored and the teardown goes on.
			ClassLoader loader = ClassLoader.getSystemClassLoader();
			@SuppressWarnings("rawtypes")
			Class viewClass = loader.loadClass("android.view.View");
			@SuppressWarnings("unchecked")
			Field mParent = viewClass.getDeclaredField("mParent");
			mParent.setAccessible(true);
			mParent.set(view, null);
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (NoSuchFieldException e) {
		} catch (NullPointerException e) {
		}
		try {
			view.setVisibility(View.GONE);
			view.destroyDrawingCache();
			ViewUtils.setLayerTypeCompat(view, View.LAYER_TYPE_NONE,
					null);
			if (null != view.getBackground())
				view.setBackgroundDrawable(null);
			view.setAnimation(null);
			view.setOnFocusChangeListener(null);
			view.setOnKeyListener(null);
			view.setOnLongClickListener(null);
			view.setOnTouchListener(null);
			// AdapterView throws on setOnClickListener, so that call is skipped and its item
			// listeners are cleared in the branch below.
			if (!(view instanceof AdapterView<?>)) {
				view.setOnClickListener(null);
			}
			// AdapterView is excluded because it does not support removeAllViews. Children are
			// recycled depth first, and only then removed, so the indices read in the loop stay
			// valid.
			if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
				ViewGroup parent = (ViewGroup) view;
				int childCount = parent.getChildCount();
				for (int i = 0; i < childCount; i++) {
					View childAt = parent.getChildAt(i);
					if (childAt != null)
						recycleView(childAt);
				}
				parent.removeAllViews();
			} else if (view instanceof AdapterView<?>) {
				((AdapterView<?>) view).setAdapter(null);
				((AdapterView<?>) view).setAnimation(null);
				((AdapterView<?>) view).setOnItemClickListener(null);
				((AdapterView<?>) view).setOnItemSelectedListener(null);
				((AdapterView<?>) view).setOnItemLongClickListener(null);
			}
		} catch (Exception e) {
		}

	}

	public static int dpToPx(int dp) {
		// Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to
		// 28 px.
		return (int)(dp * getDensity() + 0.5f);
	}

	private static float density;
	private static int densityDpi;
	private static int screenWidth;
	private static int screenHeight;

	public static float getDensity() {
		// Zero means not yet read, and the first value read is kept for the life of the process.
		if (density == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			density = dm.density;
		}
		return density;
	}

	public static int getDensityDpi() {
		if (densityDpi == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			densityDpi = dm.densityDpi;
		}
		return densityDpi;
	}

	public static int getScreenWidth() {
		if (screenWidth == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
		}
		return screenWidth;
	}

	public static int getScreenHeight() {
		if (screenHeight == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			screenHeight = dm.heightPixels;
		}
		return screenHeight;
	}

	/**
	 * A single static Rect is refilled on every call instead of allocating a new one.
	 */
	private static Rect visibleFrame = new Rect();

	public static int getStatusBarHeight(Activity activity) {
		if (activity != null) {
			Window window = activity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
			// The top of the visible frame is taken as the status bar height. A null activity, or
			// a frame starting at y = 0 as in fullscreen, gives 0.
			if (visibleFrame.top > 0) {
				return visibleFrame.top;
			}
		}
		return 0;
	}

	/**
	 * 回收掉activity下面的所有view
	 */
	@SuppressLint("NewApi")
	public static void recycleActivityViews(Activity activity) {
		if (activity == null)
			return;
		try {
			// 内容部分
			View contentView = activity.findViewById(android.R.id.content);
			recycleView(contentView);

			// activity背景
			try {
				View view = activity.getWindow().getDecorView();
				if (view != null) {
					// setBackground exists from JELLY_BEAN, and older levels use the deprecated
					// setter.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						view.setBackground(null);
					} else {
						view.setBackgroundDrawable(null);
					}
				}
			} catch (Throwable e) {
			}

		} catch (Throwable e) {
		}
	}

	// 弹出安装引擎的提示框，确认后跳转到 Google Play
	public static void showInstallEngineDialog(final Context context) {
		DialogUtils commendDialog = DialogUtils.getInstance();
		commendDialog.showCommendDialog(context, context.getString(R.string.title_warm_prompt),
				context.getString(R.string.content_64install_engine_notice),
				context.getString(R.string.install_app_now), new DialogCallback() {
					@Override
					public void onConfirm() {
						// Confirming opens the store page for HostInfo.appId. When no app can
						// handle the link, the error is logged instead of thrown.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// 注意，要跳转的网页要写成Uri的形式
						String url = "https://play.google.com/store/apps/details?id=" + HostInfo.appId;
						intent.setData(Uri.parse(url)); // url为要跳转的网址
						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							LogUtils.error("googplay", "ActivityNotFoundException from " + url);
						}
					}
				});
	}

	public static void clearInputMethodLeaks(Context context) {
		if (context == null)
			return;

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm == null)
			return;

		Class<?> immClass = imm.getClass();
		// The named private InputMethodManager fields are tried in order, and each one that holds
		// a view from this context is nulled. A view from another context ends the scan, leaving
		// later fields untouched. A missing field or a non-view value skips to the next name.
		String[] viewNames = new String[] { "mCurRootView", "mServedView", "mNextServedView" };

		for (int i = 0; i < viewNames.length; i++) {
			String name = viewNames[i];
			try {
				Field field = immClass.getDeclaredField(name);
				field.setAccessible(true);
				Object obj = field.get(imm);
				if (obj instanceof View) {
					View view = (View) obj;
					if (view.getContext() == context) {
						field.set(imm, null);
					} else {
						return;
					}
				}
			} catch (Throwable t) {}
		}
	}

	/**
	 * Set from the first measure that yields a positive width and reused from then on.
	 */
	private static int popupWidth = 0;

	public static boolean isPopupNeedShowRight(View item, View popup) {
		// Without a popup the answer is left, false.
		if (popup == null) {
			return false;
		}
		int itemX = 0, windowWidth;
		int[] location = new int[2];
		item.getLocationOnScreen(location);
		int itemHeight = item.getHeight();
		int itemWidth = item.getWidth();
		itemX = location[0];
		int space = itemX;

		int windowHeight = ViewUtils.getScreenHeight();
		windowWidth = ViewUtils.getScreenWidth();

		// Measuring with UNSPECIFIED lets the popup report its natural size.
		popup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int popupHeight = popup.getMeasuredHeight();
		popupWidth = popupWidth > 0 ? popupWidth : popup.getMeasuredWidth();
		LogUtils.debug("ispopNeedShowRight", "item == " + itemX + " window == " + (windowWidth/3*2));

		// Only the anchor's left edge decides. On a 1080 px wide screen, integer division gives
		// 1080 / 3 = 360, doubled to 720, minus 10 is 710, so an anchor at x = 710 or more returns
		// true.
		if (itemX >= (windowWidth / 3) * 2 - 10) {
			return true;
		} else {
			return false;
		}
	}

}
