package com.bramelio.plugin.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Horizontal bar: a white rounded outline with a white fill whose width follows progress.
 */
final class RoundRectProgressView extends View implements ProgressIndicator {

    private RectF fillRect;

    private RectF borderRect;

    private int maxValue = 100;

    private int mProgress = 0;

    private float padding;

    private float cornerRadius;

    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint;

    public RoundRectProgressView(Context context) {
        super(context);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtils.dip2px(2, getContext()));
        borderPaint.setColor(Color.WHITE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        padding = DensityUtils.dip2px(5, getContext());

        // getWidth() is 0 before layout, so this first fill has no real width. Each size change
        // runs setProgress again, which gives it its proper size.
        fillRect = new RectF();
        setProgress(mProgress);

        cornerRadius = DensityUtils.dip2px(10, getContext());

        borderRect = new RectF();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The outline is drawn first so the fill paints over it.
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
        canvas.drawRoundRect(fillRect, cornerRadius, cornerRadius, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are overridden: the size is always 100dp by 20dp.
        int desiredWidth = DensityUtils.dip2px(100, getContext());
        int desiredHeight = DensityUtils.dip2px(20, getContext());
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The inset equals the 2dp stroke width, so the stroke stays inside the view.
        int border = DensityUtils.dip2px(2, getContext());

        // The outline follows size changes, and the fill is sized again for the new width.
        borderRect.set(border, border, w - border, h - border);
        setProgress(mProgress);

    }

    @Override
    public void setMax(int max) {
        this.maxValue = max;
    }

    @Override
    public void setProgress(int progress) {
        this.mProgress = progress;
        // The right edge scales the width between the paddings. A 300px width with 15px padding at
        // 50 of 100 gives a right edge of 150. maxValue must be nonzero.
        fillRect.set(padding, padding,
                padding + (getWidth() - 2 * padding) * mProgress / maxValue,
                getHeight() - padding);
        invalidate();
    }
}
