/*
 * Implements a pop-up rating dialog together with the stored counters that decide whether it
 * appears. showIfNeeded asks canShow, which checks the shown count, a time window and a launch
 * count read from AppPreferences and may update them; showDialog skips that check. After the first
 * layout, a hand animation presses the star row, the five stars light in turn with ripples, and
 * the last star's bounce makes the stars tappable. The button then sends a rating above 3 to the
 * Play Store page and any lower rating to a feedback dialog, reports the click and raises the
 * stored show count.
 */
package com.robot.main.rate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.garritix.main.li.helper.utils.LibLog;
import com.robot.main.R;
import com.robot.main.util.AppPreferences;
import com.robot.main.util.DialogUtils;
import com.robot.main.util.EventReporter;
import com.robot.main.util.SimpleAnimationListener;
import com.robot.main.util.TraceHelper;
import com.robot.main.widgets.DisplayUtils;
import com.robot.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出式评分
 */

public class RateDialog extends DialogFragment {

  public static final String TAG = "RateDialogFragment";
  public static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

  /**
   * Read by submitRating. It is set at the start of lightStar and by a star tap, and cleared
   * whenever any star's bounce ends.
   */
  private boolean starAnimating = false;

  private Button rateButton;
  /**
   * Holds 1 to 5 once set, and stays 0 until the last star's bounce or a tap sets it.
   */
  private int selectedRating;

  private ImageView rippleFirst;
  private ImageView rippleSecond;
  private ImageView handImage;
  private List<ImageView> starViews;

  /**
   * Returns quietly for a null or finishing activity; otherwise canShow decides. Because a
   * successful canShow marks alreadyShowInInterval, a second call within the same window returns
   * without showing.
   */
  public static void showIfNeeded(AppCompatActivity activity, boolean onlyCalUnlock) {
    if (activity == null || activity.isFinishing()) {
      return;
    }
    if (canShow(onlyCalUnlock)) {
      FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
      RateDialog dialog = new RateDialog();
      // The dialog is added with no container and no tag, so the DialogFragment shows itself as
      // its own window. The state-loss commit also works after onSaveInstanceState, and
      // executePendingTransactions attaches the dialog before this returns.
      ft.add(dialog, null);
      ft.commitAllowingStateLoss();
      activity.getSupportFragmentManager().executePendingTransactions();
    }
  }

  /**
   * Follows the same steps as showIfNeeded but without canShow, so no gate preferences are read or
   * changed here. recordShow still increments rateCount once the dialog shows.
   */
  public static void showDialog(AppCompatActivity activity) {
    if (activity == null || activity.isFinishing()) {
      return;
    }
    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
    RateDialog dialog = new RateDialog();
    ft.add(dialog, null);
    ft.commitAllowingStateLoss();
    activity.getSupportFragmentManager().executePendingTransactions();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // requestFeature has to run before the dialog's content is set, so it comes before inflation.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().setOnShowListener((DialogInterface dialog) -> recordShow(dialog));
    // Taps outside the dialog are ignored; the close button or a rating closes it.
    getDialog().setCanceledOnTouchOutside(false);
    View root = inflater.inflate(R.layout.dialog_rate, container);
    View close = root.findViewById(R.id.rate_dialog_close);
    close.setOnClickListener((view) -> onCloseClicked(view));

    rateButton = root.findViewById(R.id.rate_dialog_btn);
    rateButton.setOnClickListener((view) -> onRateButtonClicked(view));
    rippleFirst = root.findViewById(R.id.rate_click_ripple_first);
    rippleSecond = root.findViewById(R.id.rate_click_ripple_second);
    handImage = root.findViewById(R.id.rate_hand);
    starViews = new ArrayList<>();
    starViews.add(root.findViewById(R.id.rate_star_1));
    starViews.add(root.findViewById(R.id.rate_star_2));
    starViews.add(root.findViewById(R.id.rate_star_3));
    starViews.add(root.findViewById(R.id.rate_star_4));
    starViews.add(root.findViewById(R.id.rate_star_5));
    Window window = getDialog().getWindow();
    // A transparent window background means only the inflated layout's own drawing is visible.
    window.setBackgroundDrawableResource(R.color.color_transparent);
    WindowManager.LayoutParams wlp = window.getAttributes();
    window.setAttributes(wlp);
    // A one-shot listener: it runs after the first layout, so window locations are real, and it
    // removes itself so later layouts do not restart the hand.
    root.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            startHandPath();
            root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          }
        });
    return root;
  }

  /**
   * Runs on every show. It increments rateCount, which canShow compares with cloudrateCount, and
   * sends the show event to three reporting channels.
   */
  private static void recordShow(DialogInterface dialog) {
    AppPreferences.getInstance().put("rateCount",
        AppPreferences.getInstance().getInt("rateCount", 0) + 1);
    ReportService.reportEvent("rate_dialog_show", "show");
    //记录统计
    TraceHelper.trace("rate_dialog_show");
    EventReporter.report(false, "rads");
  }

  private void onCloseClicked(View v) {
    dismissAllowingStateLoss();
  }

  private void onRateButtonClicked(View v) {
    submitRating();
  }

  /**
   * Reads window positions, which depend on the layout the global-layout listener waits for, and
   * ends by starting the hand's press animation.
   */
  private void startHandPath() {
    int[] rippleLoc = new int[2];
    rippleFirst.getLocationInWindow(rippleLoc);
    int offsetX = (int) DisplayUtils.dp(30);
    rippleLoc[0] += offsetX;
    int[] startLoc = new int[2];
    handImage.getLocationInWindow(startLoc);
    startLoc[1] = rippleLoc[1];
    int diffX = (rippleLoc[0] - startLoc[0] + offsetX);
    Path path = new Path();
    path.moveTo(startLoc[0], startLoc[1]);
    path.quadTo(startLoc[0] + (diffX / 2), startLoc[1] - DisplayUtils.dp(40), rippleLoc[0],
        rippleLoc[1]);
    PathMeasure pathMeasure = new PathMeasure(path, false);

    animateHandTranslate();
  }

  private void animateHandTranslate() {
    // A 100 ms accelerating press that moves the hand from 1 dp below rest to 1 dp above; its end
    // starts everything else.
    float offsetY = DisplayUtils.dp(1);
    ObjectAnimator handTranslate = ObjectAnimator.ofFloat(
        handImage, View.TRANSLATION_Y, offsetY, offsetY * -1);
    handTranslate.setInterpolator(new AccelerateInterpolator());
    handTranslate.setDuration(100);
    handTranslate.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // The stars, both ripples (the second delayed by 500 ms) and the hand's exit all start
        // when the press ends.
        lightUpStars();
        animateRipple(rippleFirst, 0);
        animateRipple(rippleSecond, 500);

        // The hand drifts 30 dp right from its current X, settles 25 dp below rest and fades to 0,
        // all over 1500 ms.
        float dx = DisplayUtils.dp(30);
        float endX = handImage.getTranslationX() + dx;
        float endY = DisplayUtils.dp(25);
        ObjectAnimator move = ObjectAnimator.ofFloat(handImage, View.TRANSLATION_X, endX);
        ObjectAnimator downTranslate = ObjectAnimator.ofFloat(handImage, View.TRANSLATION_Y, endY);
        ObjectAnimator disappear = ObjectAnimator.ofFloat(handImage, View.ALPHA, 0);

        AnimatorSet valueSet = new AnimatorSet();
        valueSet.setDuration(1500);
        valueSet.playTogether(move, downTranslate, disappear);
        valueSet.start();
      }
    });
    handTranslate.start();
  }

  private void submitRating() {
    // starAnimating is true while the stars animate and stays true after any star tap. Only then
    // is selectedRating kept; otherwise, or while it is still 0 as the stars first light, a press
    // counts as 5.
    if (!starAnimating || selectedRating == 0) {
      selectedRating = 5;
    }
    // Dismisses first, then routes the rating. For example, the default 5 opens the app's store
    // page, while a tapped 2 opens the feedback dialog.
    dismissAllowingStateLoss();
    if (selectedRating > 3) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(
          Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName()));
      // NEW_TASK opens the store page in its own task.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // When no app handles the URL, the exception is caught and nothing opens, but the reports
      // below still run.
      try {
        startActivity(intent);
      } catch (ActivityNotFoundException e) {
      }
    } else {
      DialogUtils.getInstance().showFeedbackDialog(getActivity());
    }

    ReportService.reportEvent("rate_dialog_click", "click");
    TraceHelper.trace("rate_dialog_click");
    EventReporter.report(false, "radc");
    // Writes rateCount as cloudrateCount + 1 (for example, 3 + 1 = 4), which keeps canShow's
    // rateCount < cloudRateCount test false while cloudrateCount stays the same.
    int rateCount = AppPreferences.getInstance().getInt("cloudrateCount", 3);
    AppPreferences.getInstance().put("rateCount", rateCount + 1);
  }

  /**
   * Grows the ripple from 0.3 to full size while its alpha goes 0.5 → 1 → 0 over 1500 ms. The
   * ripple becomes visible only on the first scale update, so a delayed ripple stays hidden until
   * its delay ends.
   */
  private void animateRipple(ImageView ripple, long startDelay) {
    ValueAnimator scale = ValueAnimator.ofFloat(0.3f, 1);
    scale.addUpdateListener((value) -> scaleRipple(ripple, value));
    ValueAnimator alpha = ValueAnimator.ofFloat(0.5f, 1, 0);
    alpha.addUpdateListener((value) -> fadeRipple(ripple, value));

    AnimatorSet set = new AnimatorSet();
    set.setDuration(1500);
    set.setStartDelay(startDelay);
    set.playTogether(scale, alpha);
    set.start();
  }

  private static void scaleRipple(ImageView ripple, ValueAnimator valueAnimator) {
    float value = (float) valueAnimator.getAnimatedValue();
    ripple.setScaleX(value);
    ripple.setScaleY(value);
    ripple.setVisibility(View.VISIBLE);
  }

  private static void fadeRipple(ImageView ripple, ValueAnimator valueAnimator) {
    float value = (float) valueAnimator.getAnimatedValue();
    ripple.setAlpha(value);
  }

  /**
   * Starts all five stars in one pass; each star's own start offset spaces them out.
   */
  private void lightUpStars() {
    for (int i = 0; i < starViews.size(); i++) {
      lightStar(i);
    }
  }

  /**
   * The flag is raised before the isAdded guard, so it is set even when a detached fragment skips
   * the animation.
   */
  private void lightStar(int index) {
    starAnimating = true;

    if (!isAdded()) {
      return;
    }
    final ImageView star = starViews.get(index);
    star.setImageResource(R.drawable.icon_star_light);
    Animation starShow = AnimationUtils.loadAnimation(getContext(), R.anim.rate_star_show);
    starShow.setDuration(300);
    starShow.setAnimationListener(new SimpleAnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        // After the show animation, each star bounces 1 → 1.3 → 1 over 200 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 1.3f, 1f);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener((animator) -> scaleStar(star, animator));

        valueAnimator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            // Every bounce end clears the flag, so it is already false after the first star's
            // bounce, about 500 ms in, while later stars are still animating. From then until a
            // tap, submitRating counts a press as 5.
            starAnimating = false;
            super.onAnimationEnd(animation);
            // Only the last star's bounce enables tapping: it sets selectedRating to 5 and
            // attaches one shared listener to all five stars.
            if (index == starViews.size() - 1) {
              View.OnClickListener listener = (view -> this.onStarClicked(view));
              for (ImageView star : starViews) {
                selectedRating = 5;
                star.setOnClickListener(listener);
              }
            }
          }

          // A tap selects index + 1 and relights the row. For example, the third star gives a
          // rating of 3, lights stars 1–3, greys stars 4–5 and switches the button to the feedback
          // text, while 4 or 5 shows the rate text. Setting starAnimating here makes submitRating
          // keep this choice.
          private void onStarClicked(View view) {
            starAnimating = true;
            int index = starViews.indexOf(view);
            selectedRating = index + 1;
            for (int j = 0; j < starViews.size(); j++) {
              ImageView star = starViews.get(j);
              int res = (j <= index) ? R.drawable.icon_star_light : R.drawable.icon_star_grey;
              star.setImageResource(res);
            }
            if (selectedRating > 3) {
              rateButton.setText(R.string.rate_dialog_btn_text);
            } else {
              rateButton.setText(R.string.feedback);
            }
          }
        });
        valueAnimator.start();
      }

      private static void scaleStar(ImageView star, ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        star.setScaleX(value);
        star.setScaleY(value);
      }
    });
    // The index × 300 ms offsets stagger the stars: star 1 starts at 0 ms and star 5 at 1200 ms.
    // With the 300 ms show and the 200 ms bounce, the last star settles at about 1700 ms.
    starShow.setStartOffset(index * 300L);
    star.startAnimation(starShow);
  }

  //是否可以显示rate
  public static boolean canShow(boolean onlyCalUnlock) {
    // The defaults are a start time of −1, a 24-hour window, 1 launch, 3 shows and 0 already
    // shown. A start time of −1 makes now − start exceed any window, so the first call takes the
    // reset branch.
    long cloudStartTimeInterval = AppPreferences.getInstance()
        .getLong("cloudTimeInterval_startTime", -1);
    int timeInterval = AppPreferences.getInstance().getInt("cloudTimeInterval", 24);
    long now = System.currentTimeMillis();
    int cloudLaunchAppCount = AppPreferences.getInstance().getInt("cloudlaunchAppCount", 1);
    int cloudRateCount = AppPreferences.getInstance().getInt("cloudrateCount", 3);
    int rateCount = AppPreferences.getInstance().getInt("rateCount", 0);
    // The first gate needs fewer shows than cloudrateCount; for example, 1 < 3 passes, while 4
    // against 3 fails.
    if (rateCount < cloudRateCount) {
      //已经超过设置的时间间隔
      if (now - cloudStartTimeInterval > timeInterval * 60L * 60 * 1000) {
        // The launches counted so far are read before the reset zeroes them.
        int launchDualAppCount = AppPreferences.getInstance()
            .getInt("launchDualAppCount", 0);
        //重设时间间隔
        resetInterval(false);
        AppPreferences.getInstance().put("alreadyShowInInterval", false);
        // Once the window has passed, the start time is reset to now and launchDualAppCount to 0,
        // even when this returns false. For example, 30 h since the start with a 24 h window and a
        // count of 1 matching a cloud value of 1 shows the dialog and marks the new window.
        if (launchDualAppCount == cloudLaunchAppCount) {
          //显示了弹框
          AppPreferences.getInstance().put("alreadyShowInInterval", true);
          LibLog.e("canShowRate", "本地已弹出数<云端数&超过24小时&APP启动次数>=云端数 可以弹出");
          return true;
        } else {
          LibLog.e("canShowRate",
              "超过24小时&APP启动次数!=云端数据 loc:" + launchDualAppCount + "  cloud:" + cloudLaunchAppCount);
          return false;
        }
      } else {
        // Allows at most one show inside a window: once alreadyShowInInterval is true, every call
        // returns false until the window passes.
        if (AppPreferences.getInstance().getBoolean("alreadyShowInInterval", false)) {
          LibLog.e("canShowRate", "本地已弹出数<云端数&24小时内 已经弹出过，因此不弹出");
          return false;
        } else {
          int launchDualAppCount = AppPreferences.getInstance()
              .getInt("launchDualAppCount", 0);
          // The launch count must equal the cloud value exactly; for example, 2 launches against a
          // cloud value of 1 returns false.
          if (launchDualAppCount == cloudLaunchAppCount) {
            //显示了弹框
            AppPreferences.getInstance().put("alreadyShowInInterval", true);
            LibLog.e("canShowRate", "本地已弹出数<云端数&24小时内&本地未弹出&APP启动次数=云端数 可以弹出");
            return true;
          } else {
            LibLog.e("canShowRate",
                "本地已弹出数<云端数&24小时内&本地未弹出&APP启动次数!=云端数 loc:" + launchDualAppCount
                    + "  cloud:" + cloudLaunchAppCount);
            return false;
          }
        }
      }
    } else {
      LibLog.e("canShowRate",
          "本地已弹出数 > 云端数 loc:" + rateCount + "   cloud:" + cloudRateCount);
      return false;
    }
  }

  /**
   * Starts a new window at the current time and zeroes the launch count. rateCount is zeroed only
   * when asked, and canShow passes false.
   */
  private static void resetInterval(boolean needResetShowCount) {
    long now = System.currentTimeMillis();
    AppPreferences.getInstance().put("cloudTimeInterval_startTime", now);
    AppPreferences.getInstance().put("launchDualAppCount", 0);
    if (needResetShowCount) {
      AppPreferences.getInstance().put("rateCount", 0);
    }
  }
}
