/*
 * Lays a CommonLoadingView out wider than it is tall and starts its animation. It then draws the
 * view onto a Canvas subclass that records the circle's centre and the arc's bounds, so the two
 * can be compared.
 */
package com.robot.main.widgets;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonLoadingViewTest {

    @Test
    public void theArcTurnsOnTheBackgroundCircleOfAWideView() {
        CommonLoadingView view = new CommonLoadingView(RuntimeEnvironment.getApplication());
        // At 300 by 100 the sides differ, so matching centres on both axes does not come for free
        // as it could in a square view.
        view.layout(0, 0, 300, 100);
        view.startAnim();
        float[] circle = new float[2];
        RectF[] arc = new RectF[1];
        view.onDraw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circle[0] = cx;
                circle[1] = cy;
            }

            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                arc[0] = new RectF(oval);
            }
        });

        assertEquals(circle[0], arc[0].centerX(), 0.01f);
        assertEquals(circle[1], arc[0].centerY(), 0.01f);
    }
}
