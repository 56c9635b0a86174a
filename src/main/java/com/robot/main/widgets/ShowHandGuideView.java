/*
 * Draws a pulsing tap marker: a fixed amber dot in the centre and a white ring whose size and
 * opacity follow a repeating one-second animator. Attach, detach and visibility changes all go
 * through updatePulse, so the animator runs only while the view is attached and shown. Each tick
 * stores the phase and redraws.
 */
package com.robot.main.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A guide pointer that taps where it stands: a fingertip with a ring that grows and fades, repeating
 * while the view is shown.
 */
public class ShowHandGuideView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Once started, this repeats from 0 to 1 every second until cancelled.
     */
    private final ValueAnimator pulse = ValueAnimator.ofFloat(0f, 1f);
    private float phase;

    public ShowHandGuideView(Context context) {
        this(context, null);
    }

    public ShowHandGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pulse.setDuration(1000);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.addUpdateListener(animator -> {
            phase = (float) animator.getAnimatedValue();
            invalidate();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updatePulse();
    }

    @Override
    protected void onDetachedFromWindow() {
        pulse.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updatePulse();
    }

    private void updatePulse() {
        if (isAttachedToWindow() && isShown()) {
            // Without this check, a repeated visibility callback would restart the pulse partway
            // through.
            if (!pulse.isStarted()) {
                pulse.start();
            }
        } else {
            pulse.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float max = Math.min(cx, cy);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dp(2));
        paint.setColor(Color.WHITE);
        // At phase 0 the ring is opaque at 40% of the half-size, at 0.5 it has alpha 127 and 70%
        // radius, and at 1 it is transparent at full half-size.
        paint.setAlpha((int) (255 * (1 - phase)));
        canvas.drawCircle(cx, cy, max * (0.4f + 0.6f * phase), paint);
        // The dot is drawn after the ring, so it sits on top of it.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        canvas.drawCircle(cx, cy, max * 0.3f, paint);
    }
}
