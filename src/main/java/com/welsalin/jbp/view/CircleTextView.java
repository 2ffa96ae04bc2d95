/*
 * Text view drawn as a round countdown badge: a filled circle with an outline, the seconds value
 * centered inside and a progress arc along the edge. onMeasure makes the view square and adds room
 * for the strokes, and onDraw derives every radius and bound from the drawing rect. The setters
 * store a value and request a redraw; setSeconds only stores its value, which appears on the next
 * draw.
 */
package com.welsalin.jbp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.welsalin.jbp.R;

public class CircleTextView extends TextView {

    private int outlineColor = 0xFFFF5132;
    private int outlineWidth = 4;

    /**
     * Read once from the solidColor attribute for the drawable state at construction; later state
     * changes do not update it.
     */
    private int fillColor = 0;

    private int progressColor = Color.RED;
    private int progressLineWidth = 4;


    private Paint circlePaint = new Paint();
    private RectF arcBounds = new RectF();

    /**
     * Percent of a full circle covered by the arc, kept in 0..100 by setProgress.
     */
    private int progress = 100;

    final Rect drawingRect = new Rect();
    int seconds = 0;

    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        circlePaint.setAntiAlias(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView);
        if (a.hasValue(R.styleable.CircleTextView_solidColor)) {
            fillColor = a.getColorStateList(R.styleable.CircleTextView_solidColor).getColorForState(getDrawableState(), 0);
        }
        a.recycle();
    }

    public int getProgress() {
        return progress;
    }


    @Override
    protected void onDraw(Canvas canvas) {

        getDrawingRect(drawingRect);
        // The smaller side is halved into the radius. A 200x160 rect gives 80,
        // and with outlineWidth 4 both circles are drawn at radius 76.
        int radius = drawingRect.height() > drawingRect.width() ? drawingRect.width() : drawingRect.height();

        radius = radius / 2;
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(this.fillColor);
        // Fill and outline share one radius, and the stroke is centered on it, so half the outline
        // width lies over the fill.
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), radius - outlineWidth, circlePaint);


        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(outlineWidth);
        circlePaint.setColor(this.outlineColor);
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), radius - outlineWidth, circlePaint);

        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so this moves the baseline below the center: ascent -30 and descent
        // 8 give an offset of 22/3, about 7.3 pixels.
        float y = drawingRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 3;
        canvas.drawText("" + seconds, drawingRect.centerX(), y, textPaint);

        circlePaint.setColor(this.progressColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(progressLineWidth);
        circlePaint.setAntiAlias(true);

        int padding = progressLineWidth + outlineWidth;
        // Inset by half the two stroke widths combined; the defaults of 4 and 4 give an inset of 4
        // pixels per side.
        arcBounds.set(drawingRect.left + padding / 2, drawingRect.top + padding / 2, drawingRect.right - padding / 2, drawingRect.bottom - padding / 2);

        // Starts at 12 o'clock and sweeps counter-clockwise, using integer math: progress 25 gives
        // -9000/100 = -90 degrees, a quarter circle.
        canvas.drawArc(arcBounds, -90, progress * -360 / 100, false, circlePaint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        // With the default widths this adds (4 + 4) * 4 = 32 pixels.
        int padding = (outlineWidth + progressLineWidth) * 4;

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // The larger side wins, so a 100 by 60 text measure becomes a 132 by 132 view.
        int measure = measuredWidth > measuredHeight ? measuredWidth : measuredHeight;
        measure = measure + padding;
        setMeasuredDimension(measure,
                measure);
    }


    public void setOutLineColor(@ColorInt int color) {
        this.outlineColor = color;
        invalidate();
    }

    public void setOutLineWidth(int width) {
        this.outlineWidth = width;
        invalidate();
    }


    public void setProgress(int progress) {
        this.progress = clampProgress(progress);
        invalidate();
    }

    public void setProgressColor(@ColorInt int color) {
        this.progressColor = color;
        invalidate();
    }

    public void setProgressLineWidth(int lineWidth) {
        this.progressLineWidth = lineWidth;
        invalidate();
    }


    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    private int clampProgress(int percent) {
        // Values above 100 become 100 and values below 0 become 0, e.g. 150 gives 100.
        return percent > 100 ? 100 : percent < 0 ? 0 : percent;
    }


}
