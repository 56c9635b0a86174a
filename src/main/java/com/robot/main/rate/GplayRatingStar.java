/*
 * Shows a row of five star views that fade in together on request. The constructor inflates the
 * star layout into this LinearLayout, and onFinishInflate caches the five children by id, so
 * startAnimation must not run before inflation has finished. startAnimation builds one alpha
 * animator per star and hands the rest to DelayedExecutor, whose runnable makes each star visible
 * and fades it from 0 to 1 over 800 ms.
 */
package com.robot.main.rate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.robot.main.R;
import com.robot.ui.util.DelayedExecutor;

public class GplayRatingStar extends LinearLayout {

  private static final int STAR_COUNT = 5;
  private static final int DURATION_STAR_ANIMATION = 800;
  //私有数据
  private View[] mStar = new View[STAR_COUNT];
  private ObjectAnimator[] mAlphaStar = new ObjectAnimator[STAR_COUNT];

  public GplayRatingStar(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflate(context, R.layout.gpguide_ratestar, this);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    mStar[0] = findViewById(R.id.star_1);
    mStar[1] = findViewById(R.id.star_2);
    mStar[2] = findViewById(R.id.star_3);
    mStar[3] = findViewById(R.id.star_4);
    mStar[4] = findViewById(R.id.star_5);
  }

  /**
   * 启动动画。
   */
  public void startAnimation() {
    // The animators are created here and started later inside the executed runnable; each call
    // replaces the previous ones.
    for (int i = 0; i < STAR_COUNT; i++) {
      mAlphaStar[i] = ObjectAnimator.ofFloat(mStar[i], "alpha", new float[]{0.0F, 1.0F});
    }

    DelayedExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        for (int i = 0; i < STAR_COUNT; i++) {
          mStar[i].setVisibility(View.VISIBLE);
          AnimatorSet maskFade = new AnimatorSet();
          maskFade.playTogether(mAlphaStar[i]);
          maskFade.setDuration(DURATION_STAR_ANIMATION);
          maskFade.start();
        }
      }
    });
  }
}
