/*
 * Insets every RecyclerView item by a fixed pixel size on all sides and paints a translucent line
 * under and to the right of each visible child, giving grid-like separators.
 */
package com.robot.main.home.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.robot.main.R;

public class ItemDividerDecoration extends RecyclerView.ItemDecoration {
    private int dividerSize;
    private final Paint dividerPaint;
    private int gridColumns;

    public ItemDividerDecoration(@NonNull Context context, @DimenRes int dimenId, int span) {
        dividerSize = context.getResources().getDimensionPixelSize(dimenId);
        dividerPaint = new Paint();
        dividerPaint.setColor(context.getResources().getColor(R.color.color_black_alpha_3));
        dividerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Lines are stroked three times as wide as the inset and centred on the item edge, so a 2
        // px inset gives a 6 px stroke.
        dividerPaint.setStrokeWidth(dividerSize * 3);

        gridColumns = span;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(dividerSize, dividerSize, dividerSize, dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int childCount = parent.getChildCount();
        for(int i = 0; i < childCount; i++){
            View child = parent.getChildAt(i);
            // For a child at left 10, top 20, right 110, bottom 120 with a 2 px inset, the bottom
            // line runs from (8,120) to (110,120) and the right line from (110,18) to (110,120);
            // starting one inset early covers the gap left before the child.
            float sx = child.getLeft() - dividerSize;
            float sy = child.getTop() - dividerSize;
            float ex = child.getRight();
            float ey = child.getBottom();
            c.drawLine(sx, ey, ex, ey, dividerPaint);
            c.drawLine(ex, sy, ex, ey, dividerPaint);
        }
    }
}
