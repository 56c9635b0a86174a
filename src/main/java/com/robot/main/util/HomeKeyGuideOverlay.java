/*
 * Shows a full-screen guide view in a system overlay window and takes it down when the home key is
 * pressed. On Android M and later without overlay permission, showGuide opens QKGuideLoginActivity
 * after a delay; otherwise it queues a show message for the handler. The handler runs on the main
 * looper and is the only place the view is added or removed, and on show it also registers a
 * receiver for system-dialog-close broadcasts. When the reason is the home key, that receiver
 * calls onHomePressed, which queues the hide message that removes the view and unregisters the
 * receiver.
 */
package com.robot.main.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.robot.main.BaseApplication;
import com.robot.main.R;
import com.robot.main.AppPrefKeys;
import com.robot.main.home.QKGuideLoginActivity;

public class HomeKeyGuideOverlay {
    private final BaseApplication app;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private View guideView;
    private LayoutInflater inflater;

    private final String reasonExtraKey = "reason";
    private final String homeKeyReason = "homekey";

    static private HomeKeyGuideOverlay instance;

    /**
     * Created lazily on first call; the constructor and the handler field both need
     * BaseApplication.getInstance() to return the application.
     */
    public static HomeKeyGuideOverlay getInstance() {
        if (instance == null)
            instance = new HomeKeyGuideOverlay();
        return instance;
    }

    private final int msgHide = 0;
    /**
     * Used as the delay in showGuide and, because its value is 1000, as a case label that matches
     * the message showGuide sends.
     */
    private final static int showDelayMs = 1000;

    /**
     * False while the overlay is shown; onHomePressed acts only when it is false.
     */
    private boolean isIdle = true;
    private final static int msgShowGuide = 2;

    public void showGuide(final int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(app)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only type 1 opens the activity; any other type does nothing on this path.
                    if (type == 1) {
                        Intent intent = new Intent(app, QKGuideLoginActivity.class);
                        // Started from the application context, which needs a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        app.startActivity(intent);
                    }
                }
            }, showDelayMs);
        } else {
            // Message what 1000 equals showDelayMs, so after 3000 ms the handler takes the show
            // branch; type is not used on this path.
            handler.sendEmptyMessageDelayed(1000, 3000);
        }
    }

    private boolean overlayAdded = false;
    IntentFilter closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

    /**
     * Bound to the main looper, so adding and removing the window happen on the UI thread
     * whichever thread calls showGuide or onHomePressed.
     */
    private Handler handler = new Handler(BaseApplication.getInstance().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgHide:
                    // Removes the overlay and its home-key receiver, so the next show adds them
                    // again.
                    if (overlayAdded) {
                        overlayAdded = false;
                        windowManager.removeView(guideView);
                        app.unregisterReceiver(homeKeyReceiver);
                    }
                    break;
                case showDelayMs:
                case msgShowGuide:
                    // overlayAdded keeps guideView and the receiver from being added more than
                    // once; the overlay is then active, so the home key hides it.
                    if (!overlayAdded) {
                        overlayAdded = true;
                        app.registerReceiver(homeKeyReceiver, closeDialogFilter);
                        guideView = inflater.inflate(R.layout.activity_guide_qklogin, null);
                        windowManager.addView(guideView, layoutParams);
                        setIdle(false);
                    }
                    break;
                default:
            }
        }
    };

    private HomeKeyGuideOverlay() {
        app = BaseApplication.getInstance();
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = AppPrefKeys.overlayWindowType;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // These flags keep the overlay from taking focus or touches, so input goes to the windows
        // beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void onHomePressed() {
        if (!isIdle) {
            handler.sendEmptyMessage(msgHide);
            // isIdle is set at once while removal waits for the queued message, so a second press
            // before it runs sends nothing more.
            setIdle(true);
        }
    }

    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonExtraKey);
                // TextUtils.equals returns false for a null reason, so broadcasts without the
                // extra are ignored.
                if (TextUtils.equals(reason, homeKeyReason)) {
                    HomeKeyGuideOverlay.this.onHomePressed();
                }
            }
        }
    };

    private void setIdle(boolean idle) {
        isIdle = idle;
    }

}
