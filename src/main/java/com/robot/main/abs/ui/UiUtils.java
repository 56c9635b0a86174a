/*
 * Static UI helpers: dp-to-pixel conversion, one shared deferred manager, and posting work to the
 * main thread's looper from any thread.
 */
package com.robot.main.abs.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;

import org.jdeferred.android.AndroidDeferredManager;

/**
 * UI的辅助方法
 */
public class UiUtils
{

	private static final AndroidDeferredManager DEFERRED_MANAGER = new AndroidDeferredManager();
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	public static int dpToPx(Context context, int dp)
	{
		// The cast drops the fraction: 3 dp at density 1.5 is 4.5 px and returns 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static AndroidDeferredManager getDeferredManager()
	{
		return DEFERRED_MANAGER;
	}

	public static void postToMain(Runnable runnable)
	{
		// The handler is bound to the main looper, so the runnable runs on the UI thread whichever
		// thread posts it.
		MAIN_HANDLER.post(runnable);
	}

	public static void postToMainDelayed(long delayMillis, Runnable runnable)
	{
		MAIN_HANDLER.postDelayed(runnable, delayMillis);
	}

	public static void sleep(long ms)
	{
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt flag is set again, so the caller still sees the cancellation.
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}

	}
}
