/*
 * Shows a full-screen overlay that takes neither focus nor touches, holding a rating star
 * animation, a bottom card and a hand, circle and triangle hint, and removes it four seconds after
 * showing or when the home key closes system dialogs. Callers use the single instance: show()
 * queues MSG_SHOW 400 ms ahead, or on API 23 and up without overlay permission starts
 * FixShowRateWindowActivity instead, while hide() and hideNow() queue MSG_HIDE. A handler on the
 * main looper handles both messages and owns the view fields and flags. The hint runs as a chain
 * of animator end callbacks: animateHand, animateCircleTip, fadeOutTips, then possibly animateHand
 * again.
 */
package com.robot.main.rate;

import android.annotation.SuppressLint;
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
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.IntEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.robot.main.BaseApplication;
import com.robot.main.R;
import com.robot.main.AppPrefKeys;
import com.robot.main.util.ViewUtils;
import com.robot.main.util.DeviceUtils;

public class RateWindow {

    /**
     * Delay from a MSG_SHOW to its automatic MSG_HIDE. Later shows do not restart it while a hide
     * is still pending, because MSG_SHOW checks hasMessages first.
     */
    private static final long autoHideDelay = 4000L;
    private static final int rateFadeDuration = 600;

    /**
     * Length of the hand tilt in animateHand. hintScaleDuration below is the length of the circle
     * grow-and-fade in animateCircleTip.
     */
    private static final int hintMoveDuration = 500;
    private static final int hintScaleDuration = 500;

    private static final int fadeInDuration = 600;

    /**
     * Codes for the two messages the handler accepts. Its switch ignores any other code.
     */
    private static final int MSG_SHOW = 1;
    private static final int MSG_HIDE = 2;

    private WindowManager windowManager;
    private LayoutInflater inflater;
    private LayoutParams layoutParams;
    private View rateView;

    private ImageView handIcon;
    private ImageView circleIcon;
    private ImageView triIcon;

    private TextView tipText;
    private LinearLayout bottomCard;

    /**
     * shown is true while rateView is added to the window manager. idle is false from each
     * MSG_SHOW until hide() runs. hintPlayed records that the hint chain has already replayed the
     * hand once for the current show.
     */
    private boolean shown = false;
    private boolean idle = true;
    private boolean hintPlayed = false;

    private Handler handler;

    private Context context;
    private static RateWindow instance;


    private RateWindow() {
        // Bound to the application's main looper, so messages queued from any thread inflate, add
        // and remove views on the main thread.
        handler = new Handler(BaseApplication.getInstance().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW:
                        // Only the first MSG_SHOW after a hide inflates, registers the home-key
                        // receiver, adds the view and starts the hint. A later MSG_SHOW while
                        // shown skips this block.
                        if (!shown) {
                            shown = true;
                            context.registerReceiver(homeKeyReceiver, closeDialogFilter);
                            rateView = inflater.inflate(R.layout.show_rate_windows, null);
                            tipText = rateView.findViewById(R.id.rating_dialog_2_go_gp_tip);
                            handIcon = rateView.findViewById(R.id.gp_ratehand);
                            circleIcon = rateView.findViewById(R.id.gp_ratecircletip);
                            triIcon = rateView.findViewById(R.id.gp_ratetritip);
                            bottomCard = rateView.findViewById(R.id.rate_bottom_card);

                            tipText.getPaint().setFakeBoldText(true);
                            final GplayRatingStar ratingStar = rateView.findViewById(R.id.star);
                            // The view goes up with the LayoutParams built once in the
                            // constructor. The child views are looked up first so the animations
                            // below can reach them.
                            windowManager.addView(rateView, layoutParams);

                            // The star starts 300 ms after the window is added and the hand 400 ms
                            // after, while the bottom card fade starts at once.
                            ratingStar.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ratingStar.startAnimation();
                                }
                            }, 300);

                            fadeIn(bottomCard);

                            // Reset for each new view so fadeOutTips replays the hand one time for
                            // this show.
                            hintPlayed = false;

                            // 启动手部动画表现
                            // 手部动画结束后显示圆圈和三角提示，播放圆圈缩放渐隐动画
                            // 圆圈动画结束后手和三角上移渐隐
                            // 上移动画结束后再播放一次手部动画
                            handIcon.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    animateHand(handIcon);
                                }
                            }, 400);
                        }
                        // Marks the window as in use so the next hide() sends MSG_HIDE. This runs
                        // on every MSG_SHOW, even when the view was already shown.
                        setIdle(false);
                        // Example: show() at 0 ms delivers MSG_SHOW at 400 ms and queues MSG_HIDE
                        // for 4400 ms. A second show() at 1000 ms delivers MSG_SHOW at 1400 ms,
                        // finds that hide pending and leaves it at 4400 ms.
                        if (!handler.hasMessages(MSG_HIDE)) {
                            handler.sendEmptyMessageDelayed(MSG_HIDE, autoHideDelay);
                        }
                        break;
                    case MSG_HIDE:
                        // Any exception from removeView is swallowed so the receiver and animation
                        // cleanup below still runs. The receiver registered by MSG_SHOW is
                        // unregistered here, once per shown view, and kept for the next show. A
                        // pending auto-hide goes too, so that it cannot cut the next show short.
                        handler.removeMessages(MSG_HIDE);
                        if (rateView != null && shown) {
                            shown = false;
                            if (rateView.getParent() != null) {
                                try {
                                    windowManager.removeView(rateView);
                                } catch (Exception e) {
                                    // ignore.
                                }
                            }
                            rateView = null;
                            context.unregisterReceiver(homeKeyReceiver);
                        }
                        // The icons are cleared whether or not a view was removed. The fields are
                        // not reset, so they still point at the views of the last inflated layout.
                        if (null != handIcon) {
                            handIcon.clearAnimation();
                        }
                        if (null != circleIcon) {
                            circleIcon.clearAnimation();
                        }
                        if (null != triIcon) {
                            triIcon.clearAnimation();
                        }
                        break;
                }
            }

        };

        // The application context registers and unregisters the home-key receiver and starts the
        // fallback activity, so the singleton holds no activity.
        context = BaseApplication.getInstance();

        // init window LayoutParams
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new LayoutParams();
        layoutParams.type = AppPrefKeys.overlayWindowType;

        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        // Neither focusable nor touchable, so key and touch input pass to whatever is underneath
        // and the overlay cannot be tapped away.
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCHABLE;
        // A format with an alpha channel, so the layout's transparent areas and the alpha
        // animations let what lies behind show through.
        layoutParams.format = PixelFormat.RGBA_8888;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Creates the instance on the first call under the class lock. The constructor reads
     * BaseApplication.getInstance(), so that must already be set.
     */
    public static RateWindow getInstance() {
        synchronized (RateWindow.class) {
            if (instance == null) {
                instance = new RateWindow();
            }
        }
        return instance;
    }

    /**
     * On API 23 and up without overlay permission, nothing is queued here and the activity path is
     * taken instead. Otherwise MSG_SHOW arrives 400 ms later.
     */
    public void show() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                // 没有悬浮窗权限时改由 FixShowRateWindowActivity 显示
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, FixShowRateWindowActivity.class);
                        // Below API 21 the task-reset flag is used. From API 21 the new-document
                        // flag is used, which exists only from that level.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        } else {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        }
                        // Started from the application context, which needs a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }, 1);

                return;
            }
        }


        handler.sendEmptyMessageDelayed(MSG_SHOW, 400);
    }

    /**
     * Sends at most one MSG_HIDE per MSG_SHOW, because idle becomes false only in MSG_SHOW and
     * this sets it true again. The automatic hide does not touch idle, so one later call here
     * still sends a message, which MSG_HIDE absorbs because shown is already false.
     */
    public void hide() {
        if (!idle) {
            handler.sendEmptyMessage(MSG_HIDE);
            setIdle(true);
        }
    }

    /**
     * Sends MSG_HIDE whatever idle holds and leaves idle as it is.
     */
    public void hideNow() {
        handler.sendEmptyMessage(MSG_HIDE);
    }

    private void setIdle(boolean idle) {
        this.idle = idle;
    }

    /**
     * Fades the view from fully transparent to opaque over fadeInDuration. The end listener does
     * nothing.
     */
    private void fadeIn(View view) {

        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        final AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(alpha);
        animSet.setDuration(fadeInDuration);
        animSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        animSet.start();

    }

    /**
     * Over hintMoveDuration, moves the hand down 3 px while tilting it 10 degrees on each axis,
     * then reveals the circle and triangle and starts the circle step. Each call starts from
     * translationY 0, which also brings the hand back after fadeOutTips moved it up.
     */
    private void animateHand(View view) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator trans = ObjectAnimator.ofFloat(view, "translationY", 0f, 3f);
        ObjectAnimator rotateX = ObjectAnimator.ofFloat(view, "rotationX", 0f, 10f);
        ObjectAnimator rotateY = ObjectAnimator.ofFloat(view, "rotationY", 0f, -10f);
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(trans, rotateX, rotateY);
        set.setDuration(hintMoveDuration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                circleIcon.setVisibility(View.VISIBLE);
                triIcon.setVisibility(View.VISIBLE);
                view.clearAnimation();
                animateCircleTip(circleIcon);
            }
        });
        set.start();
    }

    @SuppressLint("NewApi")
    private void animateCircleTip(final View view) {

        // The circle fades from 1 to 0 while growing to 1.5 times its size, all over
        // hintScaleDuration, and then the hand and triangle step starts.
        final ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.5f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.5f);
        if (DeviceUtils.isPivotSupported()) {
            // Where supported, the scale pivots on a point a quarter across and a quarter down the
            // view. A shift by 2 divides by four, so an 80 x 60 px circle pivots at 20, 15.
            view.setPivotX(view.getWidth() >> 2);
            view.setPivotY(view.getHeight() >> 2);
        }
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(alpha, scaleX, scaleY);
        set.setDuration(hintScaleDuration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.clearAnimation();
                fadeOutTips(handIcon, triIcon);
            }
        });
        set.start();

    }

    /**
     * Final hint step. The hand and triangle fade while rising: the hand by distance and the
     * triangle by half of that. If dpToPx(200) gives 600 on a 1920 px display, distance is 1320,
     * so the hand moves up 1320 px and the triangle 660 px.
     */
    private void fadeOutTips(final View hand, final View triTip) {
        final int topMargin = ViewUtils.dpToPx(200);
        final int distance = windowManager.getDefaultDisplay().getHeight() - topMargin;
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(hand, "alpha", new float[]{1f, 0f});
        final ValueAnimator translateAnimator = ObjectAnimator.ofObject(hand, "translationY",
                new IntEvaluator(), new Integer[]{0, -(distance)});

        final ObjectAnimator triTipAlphaAnimator = ObjectAnimator.ofFloat(triTip, "alpha", new float[]{1f, 0f});
        final ValueAnimator triTipTranslateAnimator = ObjectAnimator.ofObject(triTip, "translationY",
                new IntEvaluator(), new Integer[]{0, -(distance) / 2});

        // The triangle finishes in 300 ms, half the hand's 600 ms, so it clears first while
        // covering half the distance.
        triTipAlphaAnimator.setDuration(300);
        triTipTranslateAnimator.setDuration(300);

        alphaAnimator.setDuration(600);
        translateAnimator.setDuration(600);
        final AnimatorSet animations = new AnimatorSet();
        animations.playTogether(alphaAnimator, translateAnimator, triTipAlphaAnimator, triTipTranslateAnimator);
        animations.start();


        // The listener is attached after start(). This still works because the set ends on a later
        // frame, not inside start().
        animations.addListener(new AnimatorListenerAdapter() {
            @Override
            @SuppressLint("NewApi")
            public void onAnimationEnd(Animator animation) {

                if (DeviceUtils.isPivotSupported()) {
                    hand.clearAnimation();
                    triTip.clearAnimation();
                    // The hand is replayed only when pivots are supported, and only once per show.
                    // With hintPlayed false, it is restored to full alpha and run again, which
                    // repeats the circle and fade steps. The second time through, hintPlayed is
                    // true and the chain stops.
                    if (!hintPlayed) {
                        hand.setAlpha(1);
                        animateHand(handIcon);
                        hintPlayed = true;

                    }
                }
            }
        });
    }

    /**
     * The home-key receiver reacts only to ACTION_CLOSE_SYSTEM_DIALOGS carrying a reason extra
     * equal to homeKeyValue. Any other reason, or a missing extra, leaves the window up.
     */
    private final String reasonKey = "reason";
    private final String homeKeyValue = "homekey";
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (TextUtils.equals(reason, homeKeyValue)) {
                    hide();
                }
            }
        }
    };
    /**
     * The filter admits only this one action, so the action the receiver reads is always that one.
     */
    IntentFilter closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
}
