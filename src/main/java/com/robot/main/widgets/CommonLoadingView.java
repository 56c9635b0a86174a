/*
 * Draws a rounded dark panel with a faint ring and a white 90-degree arc that spins around the
 * ring while running. onSizeChanged stores the size and builds the two rectangles that onDraw
 * reads, so the view must be laid out before anything can be drawn. The spin drives itself: each
 * onDraw moves the arc's start angle forward and calls invalidate. startAnim and stopAnim only
 * flip the stop flag that gates this loop.
 */
package com.robot.main.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.robot.main.R;

public class CommonLoadingView extends View {

    private Context mContext;
    private Paint mPaint;

    private int mWidth;
    private int mHeight;

    /**
     * Start angle of the arc in degrees; it is 0 on the first frame, then 270 plus the animator
     * position, wrapped into 0 to 359.
     */
    private float mStarAngle;
    private float mSweepAngle;
    //背景圆角
    private float mRoundRadius;
    private RectF mBgRect;
    //绘制圆弧半径
    private float mRadius;
    private RectF mCircleRect;
    //动画位置，每帧增加10°，绘制时再加上270°
    private float mAnimatorPosition;
    //动画执行状态，防止重复执行
    private boolean stop = true;

    /**
     * 代码 new CommonLoadingView()时调用。
     */
    public CommonLoadingView(Context context) {
        this(context, null);
    }

    /**
     * xml布局中，使用CommonLoadingView时调用。 例如：<CommonLoadingView/>。
     * 在xml中使用CommonLoadingView时，必须提供CommonLoadingView(@NonNull Context context, @Nullable  AttributeSet attrs)
     */
    public CommonLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Kept so the colors can be looked up on every frame.
        mContext = context;
        //初始化画笔
        mPaint = new Paint();
        //抗锯齿
        mPaint.setAntiAlias(true);

        //绘制圆弧的弧度
        this.mSweepAngle = 90f;
        //背景圆角
        this.mRoundRadius = DisplayUtils.dp2px(10f);
        //绘制圆弧半径
        this.mRadius = DisplayUtils.dp2px(13f);
    }

    /**
     * onSizeChanged(int w, int h, int oldw, int oldh)
     * 当View的大小被改变之后调用，即onLayout之后调用。有时候会多次被调用
     *
     * @param w    当前View宽度
     * @param h    当前View高度
     * @param oldw 上一次调用时View宽度
     * @param oldh 上一次调用时View高度
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        //View默认背景圆角矩形范围。
        mBgRect = new RectF(0, 0, mWidth, mHeight);
        //绘制圆弧的扇形范围。
        mCircleRect = new RectF(mWidth / 2 - mRadius, mHeight / 2 - mRadius, mWidth / 2 + mRadius, mHeight / 2 + mRadius);
    }

    /**
     * 绘制方法
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While stopped, nothing is drawn and invalidate is not called, so the redraw loop ends
        // here.
        if (stop) {
            return;
        }
        //绘制默认圆角矩形
        //画笔样式--填充。 STROKE：描边样式。
        mPaint.setStyle(Paint.Style.FILL);
        //画笔颜色
        mPaint.setColor(mContext.getResources().getColor(R.color.color_black_alpha_60));
        //绘制一个圆角矩形Rect和rx，ry设置圆角半径。
        canvas.drawRoundRect(mBgRect, mRoundRadius, mRoundRadius, mPaint);
        //绘制加载中view的进度背景圆圈
        //画笔样式--描边样式。
        mPaint.setStyle(Paint.Style.STROKE);
        //画笔描边的宽度
        mPaint.setStrokeWidth(DisplayUtils.dp2px(3f));
        //画笔颜色
        mPaint.setColor(mContext.getResources().getColor(R.color.color_black_alpha_10));
        //绘制一个圆圈
        canvas.drawCircle(mWidth / 2, mHeight / 2, mRadius, mPaint);

        //绘制加载中view的进度--圆弧
        mPaint.setColor(getResources().getColor(R.color.color_white));
        //绘制一个圆弧，扇形的矩形范围，开始角度，生长的弧度，是否闭合扇形，没有闭合绘制的圆弧，闭合绘制的类似吃豆豆形状
        canvas.drawArc(mCircleRect, mStarAngle, mSweepAngle, false, mPaint);
        //设置默认就是270°开始的，但是这里使用了mAnimatorPosition增加了270°，这样才能360°画圆
        mStarAngle = (270 + mAnimatorPosition) % 360;
        // 10 degrees per frame gives one full turn every 36 frames; at position 90 the next start
        // angle is (270 + 90) % 360 = 0.
        mAnimatorPosition += 10;

        // Asks for the next frame at once, which keeps the arc turning for as long as stop stays
        // false.
        invalidate();
    }

    public void startAnim() {
        // Only a stopped view is restarted; calling this while it is running changes nothing.
        if (stop) {
            stop = false;
            invalidate();
        }
    }

    public void stopAnim() {
        // Takes effect at the next onDraw, which returns early; the angle and position are kept,
        // so a restart resumes from the same spot.
        stop = true;
    }

}
