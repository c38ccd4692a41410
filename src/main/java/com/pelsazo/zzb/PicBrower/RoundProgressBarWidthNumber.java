package com.pelsazo.zzb.PicBrower;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A round progress bar: a grey ring, an arc for the progress (0 to getMax(), 100 by default)
 * and the percentage in the middle.
 */
public class RoundProgressBarWidthNumber extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float ring;

    public RoundProgressBarWidthNumber(Context context) {
        this(context, null);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        ring = 3 * context.getResources().getDisplayMetrics().density;
        setIndeterminate(false);
        setMax(100);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        int w = resolveSize(size, widthMeasureSpec);
        int h = resolveSize(size, heightMeasureSpec);
        int side = Math.min(w, h);
        setMeasuredDimension(side, side);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float side = Math.min(getWidth(), getHeight());
        oval.set(ring / 2, ring / 2, side - ring / 2, side - ring / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#2eb3e8"));
        float sweep = getMax() > 0 ? 360f * getProgress() / getMax() : 0;
        canvas.drawArc(oval, -90, sweep, false, paint);
        String text = (getMax() > 0 ? getProgress() * 100 / getMax() : 0) + "%";
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(side / 4);
        paint.setColor(Color.parseColor("#2eb3e8"));
        float tw = paint.measureText(text);
        canvas.drawText(text, (side - tw) / 2, (side - paint.ascent() - paint.descent()) / 2, paint);
    }
}
