/*
 * Shows a full-screen rating prompt that points the user at the star row and then closes itself.
 * onCreate starts three things: the star row's fade after 300 ms, a fade-in of the bottom card,
 * and a hand animation chain after 400 ms. The chain runs animateHand, then scaleOutCircleTip,
 * then fadeOutAndSlide, and each step is started from the previous set's end listener. handShown
 * lets fadeOutAndSlide restart the chain at most once. A tap on the background or the 4-second
 * finishRunnable on handler finishes the activity, and onDestroy removes that runnable and clears
 * the view animations.
 */
package com.robot.main.rate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.IntEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.robot.main.R;
import com.robot.main.util.ViewUtils;
import com.robot.main.util.VersionUtils;

public class FixShowRateWindowActivity extends Activity {

  /**
   * Durations are in milliseconds. After the 400 ms start delay, one hand round takes 500 + 500 +
   * 600 = 1600 ms, so two rounds end near 3600 ms, just before DISMISS_DELAY closes the screen at
   * 4000 ms.
   */
  private static final int ANIM_DURATION_SHORT = 500;
  private static final int ANIM_DURATION_MEDIUM = 500;
  private static final int ANIM_DURATION_LONG = 600;
  private static final int FADE_DURATION = 600;
  private static final long DISMISS_DELAY = 4000;
  private TextView tipText;
  private ImageView handImage;
  private ImageView circleTipImage;
  private ImageView triTipImage;
  private LinearLayout bottomCard;
  private GplayRatingStar ratingStar;
  /**
   * Stays false until fadeOutAndSlide has replayed the hand once, which caps the chain at two
   * rounds.
   */
  private boolean handShown = false;

  /**
   * Created during field initialisation on the thread that builds the activity, so finishRunnable
   * runs on that looper. The same instance is needed to remove the runnable in onDestroy.
   */
  private Handler handler = new Handler();

  private Runnable finishRunnable = new Runnable() {
    @Override
    public void run() {
      FixShowRateWindowActivity.this.finish();
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.show_rate_windows);
    tipText = findViewById(R.id.rating_dialog_2_go_gp_tip);
    handImage = findViewById(R.id.gp_ratehand);
    circleTipImage = findViewById(R.id.gp_ratecircletip);
    triTipImage = findViewById(R.id.gp_ratetritip);
    bottomCard = findViewById(R.id.rate_bottom_card);
    // Draws the tip in synthetic bold through its text paint instead of using a bold typeface.
    tipText.getPaint().setFakeBoldText(true);
    ratingStar = findViewById(R.id.star);
    findViewById(R.id.background_layout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FixShowRateWindowActivity.this.finish();
      }
    });
    // 星星动画
    ratingStar.postDelayed(new Runnable() {
      @Override
      public void run() {
        ratingStar.startAnimation();
      }
    }, 300);
    fadeIn(bottomCard);
    // 手指动画
    handShown = false;
    // The hand starts 100 ms after the star row, and from then on its chain drives every later
    // step until finish.
    handImage.postDelayed(new Runnable() {
      @Override
      public void run() {
        animateHand(handImage);
      }
    }, 400);
    // Closes the screen after 4 s, whatever stage the animations have reached.
    handler.postDelayed(finishRunnable, DISMISS_DELAY);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops the pending finish so the handler no longer calls into this activity after
    // destruction.
    handler.removeCallbacks(finishRunnable);
    if (handImage != null) {
      handImage.clearAnimation();
    }
    if (circleTipImage != null) {
      circleTipImage.clearAnimation();
    }
    if (triTipImage != null) {
      triTipImage.clearAnimation();
    }
  }

  // 渐显动画
  private void fadeIn(View view) {
    // Fades the view from fully transparent to opaque over FADE_DURATION, so the card is
    // see-through the moment this is called.
    ObjectAnimator bgCardFadeIn = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0F, 1.0F});
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(bgCardFadeIn);
    animatorSet.setDuration(FADE_DURATION);
    animatorSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
      }
    });
    animatorSet.start();
  }

  /**
   * 手指字样旋转浮现
   *
   * @param view 手指图片
   */
  private void animateHand(final View view) {
    // Makes the hand visible, then tilts it slightly (10° on X, −10° on Y) while nudging it 3 px
    // down over 500 ms.
    view.setVisibility(View.VISIBLE);
    ObjectAnimator translationAnimY = ObjectAnimator.ofFloat(view, "translationY", new float[]{0.0F, 3.0F});
    ObjectAnimator rotationXAnim = ObjectAnimator.ofFloat(view, "rotationX", new float[]{0.0F, 10.0F});
    ObjectAnimator rotationYAnim = ObjectAnimator.ofFloat(view, "rotationY", new float[]{0.0F, -10.0F});
    AnimatorSet translationAnimator = new AnimatorSet();
    translationAnimator.playTogether(translationAnimY, rotationXAnim, rotationYAnim);
    translationAnimator.setDuration(ANIM_DURATION_SHORT);
    translationAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // The circle and triangle tips appear only once the hand has settled, and the circle's
        // burst starts next.
        circleTipImage.setVisibility(View.VISIBLE);
        triTipImage.setVisibility(View.VISIBLE);
        view.clearAnimation();
        scaleOutCircleTip(circleTipImage);
      }
    });
    translationAnimator.start();
  }

  /**
   * 放大到消失
   *
   * @param view
   */
  @SuppressLint("NewApi")
  private void scaleOutCircleTip(final View view) {
    ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0F, 0.0F});
    ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.5F);
    ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.5F);
    // Sets the pivot at a quarter of the width and height (>> 2 divides by 4). For example, 120 ×
    // 80 px gives a pivot of 30, 20, so the circle grows mostly to the right and downward.
    if (VersionUtils.hasHoneycomb()) {
      view.setPivotX(view.getWidth() >> 2);
      view.setPivotY(view.getHeight() >> 2);
    }
    AnimatorSet handDisappearAnimatorSet = new AnimatorSet();
    handDisappearAnimatorSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
    // The circle fades from 1 to 0 while scaling to 1.5× over 500 ms, and its end hands off to
    // fadeOutAndSlide.
    handDisappearAnimatorSet.setDuration(ANIM_DURATION_MEDIUM);
    handDisappearAnimatorSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        view.clearAnimation();
        fadeOutAndSlide(handImage, triTipImage);
      }
    });
    handDisappearAnimatorSet.start();
  }

  /**
   * 图片淡出并向上移动。
   *
   * @param hand   手指图片
   * @param triTip 三角提示图片
   */
  private void fadeOutAndSlide(final View hand, final View triTip) {
    // The travel distance is the screen height minus a 200 dp margin. For example, a 1920 px
    // screen with dpToPx(200) returning 600 gives 1320 px upward for the hand and 660 px for the
    // triangle.
    int marginDp = 200;
    int bottomHeightMargin = ViewUtils.dpToPx(marginDp);
    int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
    int distance = screenHeight - bottomHeightMargin;
    ObjectAnimator handAlphaAnim = ObjectAnimator.ofFloat(hand, "alpha", new float[]{1.0F, 0.0F});
    ValueAnimator translateAnim = ObjectAnimator.ofObject(hand, "translationY", new IntEvaluator(), 0, -distance);
    ObjectAnimator triTipAlphaAnim = ObjectAnimator.ofFloat(triTip, "alpha", new float[]{1.0F, 0.0F});
    ValueAnimator triTipTranslateAnim = ObjectAnimator.ofObject(triTip, "translationY", new IntEvaluator(), 0,
        -distance / 2);
    // The triangle fades and rises in 300 ms, half the hand's 600 ms, and covers half the
    // distance.
    triTipAlphaAnim.setDuration(300);
    triTipTranslateAnim.setDuration(300);
    handAlphaAnim.setDuration(ANIM_DURATION_LONG);
    translateAnim.setDuration(ANIM_DURATION_LONG);
    AnimatorSet slideOutAnimatorSet = new AnimatorSet();
    slideOutAnimatorSet.playTogether(handAlphaAnim, translateAnim, triTipAlphaAnim,
        triTipTranslateAnim);
    slideOutAnimatorSet.start();
    slideOutAnimatorSet.addListener(new AnimatorListenerAdapter() {
      @SuppressLint("NewApi")
      @Override
      public void onAnimationEnd(Animator animation) {
        if (VersionUtils.hasHoneycomb()) {
          hand.clearAnimation();
          triTip.clearAnimation();
          // Replays the hand once. Alpha is reset to 1 because the slide left it at 0, and
          // animateHand's translationY animation restarts from 0, which brings the hand back from
          // its raised position. handShown is set right after the call because the replay only
          // runs on later frames.
          if (!handShown) {
            hand.setAlpha(1.0F);
            animateHand(handImage);
            handShown = true;
          }
        }
      }
    });
  }
}
