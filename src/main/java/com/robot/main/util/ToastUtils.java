package com.robot.main.util;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Shared toast reused below Android P, so repeated calls replace the text of one toast instead of
 * queuing several.
 */
public class ToastUtils {

	// 定义一个Toast提示消息
	public static Toast toast;

	// 居中显示的短toast，Android P及以上每次新建
    public static void showToast(Context ctx, String content) {
		// On P and above a new centered toast is made for every call and the shared field is left
		// untouched.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			showSystemToast(ctx, content);
			return;
		}
		// 利用toast打印消息
        if (toast == null) {
            toast = Toast.makeText(ctx, content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
	public static void showToastRes(Context ctx, int resId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			showToastResCentered(ctx, resId);
			return;
		}

		// 利用toast打印消息
		if (toast == null) {
			toast = Toast.makeText(ctx, resId, Toast.LENGTH_SHORT);
		} else {
			toast.setText(resId);
		}
		// Gravity is not set here, so the toast keeps whatever position the shared instance last
		// had.
		toast.show();
	}

	// 复用同一个toast，居中显示
	public static void showToastCentered(Context context, String content) {
		if (toast == null) {
			toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);}
		else {
			toast.setText(content);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

    // 自定义包含图标的toast
    public static void showToastWithIcon(Context context, String content, int resId) {
        // A toast of its own, not the shared one, so icons neither pile up nor show in text toasts.
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        // The icon is added inside the toast's own default layout, after its text. From Android 11 a
        // text toast has no view of its own (the system draws it), so it shows the text alone.
        LinearLayout linearLayout = (LinearLayout) toast.getView();
        if (linearLayout != null) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(resId);// 图片资源的id
            linearLayout.addView(imageView);
        }
        toast.show();
    }

	// 弹出系统的toast居中
	public static void showSystemToast(Context ctx, String content) {
		Toast toast = Toast.makeText(ctx, content, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showToastResCentered(Context ctx, int resId) {
		Toast toast = Toast.makeText(ctx, resId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
