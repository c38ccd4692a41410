/*
 * Draws a square gauge: a grey ring, a coloured arc that starts at twelve o'clock and sweeps
 * clockwise, and two centred lines of text. setProgress stores the target sweep in degrees and the
 * texts. startCustomAnimation runs BarAnimation, which raises mProgressAni from 0 to that target
 * over one second and requests a redraw at each step. onDraw reads only mProgressAni, so the arc
 * changes only while the animation runs, not when setProgress is called.
 */
package com.pelsazo.zzb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircleBar extends View {
    /**
     * Target sweep in degrees for drawArc (360 is a full ring); mProgressAni holds the sweep
     * currently drawn.
     */
    private float mProgress;
    private float mColorWheelRadius;
    private float pressExtraStrokeWidth;

    private String upText;
    private String downText;
    private float circleStrokeWidth;

    private int mTextSize;
    private int mTextSize1;
    private int mWheelPaintColor;
    private Paint textPaint;
    private Paint textPaint1;
    private Paint mDefaultWheelPaint;
    private Paint mColorWheelPaint;

    /**
     * mText is the target count; mCount moves toward it only inside BarAnimation.
     */
    private int mText, mCount;
    private int mDistance;

    private float mProgressAni;

    BarAnimation anim;

    private RectF mColorWheelRectangle = new RectF();// 画圆的界限

    public CircleBar(Context context) {
        super(context);
        init();
    }

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Sets the colour on the arc paint directly, so it shows on the next draw.
     */
    public void setWheelPaintColor(int mWheelPaintColor) {
        mColorWheelPaint.setColor(mWheelPaintColor);
    }


    private void init() {

        // Dip values become pixels for the device density, so these sizes vary by screen.
        circleStrokeWidth = dip2px(getContext(), 3);//轮毂宽度
        pressExtraStrokeWidth = dip2px(getContext(), 2);//外圈环加长

        mTextSize = dip2px(getContext(), 14);//字体大小
        mTextSize1 = dip2px(getContext(), 18);//字体大小
        mDistance = dip2px(getContext(), 15);//字体距离圆心的距离

        // 进度圆环画笔
        mColorWheelPaint = new Paint();
        mColorWheelPaint.setAntiAlias(true);
        mColorWheelPaint.setColor(mWheelPaintColor);
        mColorWheelPaint.setStyle(Paint.Style.STROKE);
        mColorWheelPaint.setStrokeWidth(circleStrokeWidth);

        // 默认环画笔
        mDefaultWheelPaint = new Paint();
        mDefaultWheelPaint.setAntiAlias(true);
        mDefaultWheelPaint.setColor(Color.parseColor("#3a3a3a"));//默认环颜色
        mDefaultWheelPaint.setStyle(Paint.Style.STROKE);
        mDefaultWheelPaint.setStrokeWidth(circleStrokeWidth);


        // 下部ＴＥＸＴ字体画笔
        textPaint = new Paint(Paint.LINEAR_TEXT_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#e1e1e1"));//下部TEXT字体颜色
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(mTextSize);//下部字体大小

        // 上部部ＴＥＸＴ字体画笔
        textPaint1 = new Paint(Paint.LINEAR_TEXT_FLAG);
        textPaint1.setAntiAlias(true);
        textPaint1.setColor(Color.parseColor("#ffffff"));//上部TEXT字体颜色
        textPaint1.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint1.setTextAlign(Paint.Align.LEFT);
        textPaint1.setTextSize(mTextSize1);//上部字体大小

        mText = mCount = 0;
        mProgress = 0;

        anim = new BarAnimation();
        // One second for the whole animation from an empty arc to mProgress.
        anim.setDuration(1000L);

    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        //绘制指示器
        int center_y = this.getHeight() / 2;//高/2
        // The radius is half the shorter side. A 300x200 view gives centre (150,100) and radius
        // 100, and the grey ring is drawn at radius 80 because of the 20 px inset.
        int center_x = this.getWidth() / 2;

        int radius;
        if (center_y < center_x)//画圆宽高
            radius = center_y;
        else
            radius = center_x;

        canvas.drawCircle(center_x, center_y, radius - 20, mDefaultWheelPaint);

        //圆环基本画笔
        mColorWheelRectangle.top = center_y - radius + 20;
        mColorWheelRectangle.bottom = center_y + radius - 20;
        mColorWheelRectangle.left = center_x - radius + 20;
        mColorWheelRectangle.right = center_x + radius - 20;
        // -90 degrees is twelve o'clock, and a positive sweep goes clockwise.
        canvas.drawArc(mColorWheelRectangle, -90, mProgressAni, false, mColorWheelPaint);


        Rect bounds = new Rect();
        // upText and downText must be set through setProgress before the first draw, because their
        // lengths are read here. The text is centred by subtracting half its width, since the
        // paints align LEFT. The upper line is lifted mDistance above the centre and the lower
        // line drops mDistance below it.
        textPaint1.getTextBounds(upText, 0, upText.length(), bounds);
        canvas.drawText(upText, mColorWheelRectangle.centerX() - textPaint1.measureText(upText) / 2,
                mColorWheelRectangle.centerY() + bounds.height() / 2 - mDistance, textPaint1);

        textPaint.getTextBounds(downText, 0, downText.length(), bounds);
        canvas.drawText(downText, mColorWheelRectangle.centerX() - textPaint.measureText(downText) / 2,
                mColorWheelRectangle.centerY() + bounds.height() / 2 + mDistance, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // x is derived from the height and y from the width; the smaller one becomes both sides.
        // For example, exact specs of 400 wide by 300 tall measure as 300x300.
        int x = getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        int y = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int imageSize = Math.min(y, x);
        setMeasuredDimension(imageSize, imageSize);
        // Each side of the rectangle's far edge is the size minus both stroke widths, and its near
        // edge is inset by the same amount.
        mColorWheelRadius = (float) (imageSize - circleStrokeWidth
                - pressExtraStrokeWidth);
        mColorWheelRectangle.set(pressExtraStrokeWidth+circleStrokeWidth, pressExtraStrokeWidth+circleStrokeWidth,
                mColorWheelRadius, mColorWheelRadius);
    }

    public void startCustomAnimation() {
        startAnimation(anim);
    }

    /**
     * Only stores the target; the shown count follows it through the next animation run.
     */
    public void setText(int text) {
        mText = text;
        postInvalidate();
    }

    public void setProgress(float progress, String up, String dw, int color) {
        mProgress = progress;
        upText = up;
        downText = dw;
        this.mWheelPaintColor = color;
        postInvalidate();
    }

    /**
     * interpolatedTime runs from 0 to 1, and both values scale linearly with it. With mProgress
     * 270 the sweep is 135 at 0.5. At 1 or more, the exact targets are assigned so that float
     * rounding cannot leave the arc short.
     */
    public class BarAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            if (interpolatedTime < 1.0f) {
                mProgressAni = mProgress * interpolatedTime;
                mCount = (int) (mText * interpolatedTime);
            } else {
                mProgressAni = mProgress;
                mCount = mText;
            }
            postInvalidate();
        }
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel; 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5 px.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
