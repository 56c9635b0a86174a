/*
 * Draws page dots for a pager: callers set the count and current page, each setter redraws, and
 * onDraw centres the row horizontally and vertically.
 */
package com.robot.main.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots, one per page, centred; the current page's dot is dark, the others light. */
public class IndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius and gap are fixed in dp and converted to px once per view.
     */
    private final float radius = DisplayUtils.dp(3);
    private final float gap = DisplayUtils.dp(8);
    private int count;
    private int current;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setCurrentIndicator(int current) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = radius * 2 + gap;
        // The row spans count*step-gap; at density 1, three dots give step 14 and width 34, so the
        // first centre is (width-34)/2+3.
        float x = (getWidth() - (count * step - gap)) / 2 + radius;
        for (int i = 0; i < count; i++, x += step) {
            paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
        }
    }
}
