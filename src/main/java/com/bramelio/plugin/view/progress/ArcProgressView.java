/*
 * Draws a circular progress ring inside a fixed 40dp square: a white arc for the completed share
 * and a faint gray arc for the rest. onSizeChanged sets the ring's bounds, setProgress stores the
 * value and invalidates, and onDraw turns the value into angles.
 */
package com.bramelio.plugin.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

final class ArcProgressView extends View implements ProgressIndicator {

    /**
     * Inset 4dp from each edge in onSizeChanged; until the first size change it is an empty
     * rectangle.
     */
    private RectF arcBounds;

    private int maxValue = 100;

    private int mProgress = 0;

    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint trackPaint;

    public ArcProgressView(Context context) {
        super(context);

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(DensityUtils.dip2px(3, getContext()));
        arcPaint.setColor(Color.WHITE);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(DensityUtils.dip2px(3, getContext()));
        trackPaint.setColor(Color.parseColor("#449E9E9E"));

        arcBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int arcStart = 270;
        // With 25 of 100 the sweep is 90 degrees; 270 starts the arc at the top and it runs
        // clockwise. maxValue must be nonzero.
        float sweepAngle = mProgress * 360.f / maxValue;
        canvas.drawArc(arcBounds, arcStart, sweepAngle, false, arcPaint);
        // The track starts where the progress arc ends and covers the remaining angle, so together
        // they always close the circle.
        canvas.drawArc(arcBounds, arcStart + sweepAngle, 360 - sweepAngle, false, trackPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = DensityUtils.dip2px(40, getContext());
        // The measure specs are ignored.
        setMeasuredDimension(desiredWidth, desiredWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int border = DensityUtils.dip2px(4, getContext());

        arcBounds.set(border, border, w - border, h - border);
    }

    @Override
    public void setMax(int max) {
        // No invalidate here, so a new maximum shows only on the next setProgress or redraw.
        this.maxValue = max;
    }

    @Override
    public void setProgress(int progress) {
        this.mProgress = progress;
        invalidate();
    }
}
