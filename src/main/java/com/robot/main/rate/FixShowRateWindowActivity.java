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

import com.nineoldandroids.a.a_2;
import com.nineoldandroids.a.c;
import com.nineoldandroids.a.d;
import com.nineoldandroids.a.f;
import com.nineoldandroids.a.l;
import com.nineoldandroids.a.q;
import com.robot.main.R;
import com.robot.main.util.ViewUtils;
import com.robot.main.util.VersionUtils;

/**
 * Auto-closing guide screen. Stars start at 300 ms, the bottom card fades in, and the hand
 * sequence starts at 400 ms. The screen finishes after DISMISS_DELAY or on a tap on the
 * background.
 */
public class FixShowRateWindowActivity extends Activity {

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
  private boolean handShown = false;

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
    handImage.postDelayed(new Runnable() {
      @Override
      public void run() {
        animateHand(handImage);
      }
    }, 400);
    // Closes the screen after 4000 ms unless it was already finished. onDestroy removes this
    // callback so it cannot fire on a destroyed activity.
    handler.postDelayed(finishRunnable, DISMISS_DELAY);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Must stay paired with the postDelayed in onCreate. The null checks cover views the layout
    // did not provide.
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
    l bgCardFadeIn = l.a(view, "alpha", new float[]{0.0F, 1.0F});
    d animatorSet = new d();
    animatorSet.a(bgCardFadeIn);
    animatorSet.c(FADE_DURATION);
    animatorSet.a(new c() {
      @Override
      public void b(a_2 animation) {
      }
    });
    animatorSet.a();
  }

  /**
   * 手指字样旋转浮现
   *
   * @param view 手指图片
   */
  private void animateHand(final View view) {
    view.setVisibility(View.VISIBLE);
    l translationAnimY = l.a(view, "translationY", new float[]{0.0F, 3.0F});
    l rotationXAnim = l.a(view, "rotationX", new float[]{0.0F, 10.0F});
    l rotationYAnim = l.a(view, "rotationY", new float[]{0.0F, -10.0F});
    d translationAnimator = new d();
    translationAnimator.a(translationAnimY, rotationXAnim, rotationYAnim);
    translationAnimator.c(ANIM_DURATION_SHORT);
    translationAnimator.a(new c() {
      @Override
      public void b(a_2 animation) {
        circleTipImage.setVisibility(View.VISIBLE);
        triTipImage.setVisibility(View.VISIBLE);
        // Only the circle tip is scaled out; the tri tip stays visible until fadeOutAndSlide fades
        // it.
        view.clearAnimation();
        scaleOutHand(circleTipImage);
      }
    });
    translationAnimator.a();
  }

  /**
   * 放大到消失
   *
   * @param view
   */
  @SuppressLint("NewApi")
  private void scaleOutHand(final View view) {
    l alphaAnim = l.a(view, "alpha", new float[]{1.0F, 0.0F});
    l scaleXAnim = l.a(view, "scaleX", 1, 1.5F);
    l scaleYAnim = l.a(view, "scaleY", 1, 1.5F);
    // A pivot of a quarter of the size scales away from the top-left quarter point, not the
    // center. Example: 200 px wide gives pivotX 50.
    if (VersionUtils.hasHoneycomb()) {
      view.setPivotX(view.getWidth() >> 2);
      view.setPivotY(view.getHeight() >> 2);
    }
    d handDisappearAnimatorSet = new d();
    handDisappearAnimatorSet.a(alphaAnim, scaleXAnim, scaleYAnim);
    handDisappearAnimatorSet.c(ANIM_DURATION_MEDIUM);
    handDisappearAnimatorSet.a(new c() {
      @Override
      public void b(a_2 animation) {
        view.clearAnimation();
        fadeOutAndSlide(handImage, triTipImage);
      }
    });
    handDisappearAnimatorSet.a();
  }

  /**
   * 图片淡出并向上移动。
   *
   * @param hand   手指图片
   * @param triTip 三角提示图片
   */
  private void fadeOutAndSlide(final View hand, final View triTip) {
    // The hand rises from its place to about dp(200) from the top of the screen. Example: a 1920
    // px screen with dp(200) = 600 px gives distance 1320, so the hand moves up 1320 and the tri
    // tip moves up 660.
    int marginDp = 200;
    int bottomHeightMargin = ViewUtils.dpToPx(marginDp);
    int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
    int distance = screenHeight - bottomHeightMargin;
    l handAlphaAnim = l.a(hand, "alpha", new float[]{1.0F, 0.0F});
    q translateAnim = l.a(hand, "translationY", new f(), 0, -distance);
    l triTipAlphaAnim = l.a(triTip, "alpha", new float[]{1.0F, 0.0F});
    q triTipTranslateAnim = l.a(triTip, "translationY", new f(), 0,
        -distance / 2);
    // The tri tip gets 300 ms and the hand 600 ms, so the tip is gone halfway through the hand's
    // exit.
    triTipAlphaAnim.a_(300);
    triTipTranslateAnim.d(300);
    handAlphaAnim.a_(ANIM_DURATION_LONG);
    translateAnim.d(ANIM_DURATION_LONG);
    d slideOutAnimatorSet = new d();
    slideOutAnimatorSet.a(handAlphaAnim, translateAnim, triTipAlphaAnim,
        triTipTranslateAnim);
    slideOutAnimatorSet.a();
    slideOutAnimatorSet.a(new c() {
      @SuppressLint("NewApi")
      @Override
      public void b(a_2 animation) {
        if (VersionUtils.hasHoneycomb()) {
          hand.clearAnimation();
          triTip.clearAnimation();
          // handShown turns the sequence into exactly two passes. The first end replays it, and
          // the second end stops it. Alpha is restored because the previous pass left the hand at
          // 0. There is no replay when hasHoneycomb() is false.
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
