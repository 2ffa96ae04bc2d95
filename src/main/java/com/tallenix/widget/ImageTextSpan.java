/*
 * Image span that sits its drawable vertically centered on the text line. When text is given, the
 * span also draws that text centered over the image in its own color and size. The span's width is
 * the drawable's right bound.
 */
package com.tallenix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.tallenix.tools.Logger;

/**
 * 在图片上居中绘制文字的ImageSpan
*/
public class ImageTextSpan extends ImageSpan {
    private static Logger log = Logger.forTag(ImageTextSpan.class.getSimpleName());

    private String mText;
    private int mTextColor;
    private int mTextSize;
    private Context mContext;

    public ImageTextSpan(Drawable b) {
        super(b);
    }

    public ImageTextSpan(Drawable b, String source) {
        super(b, source);
    }

    public ImageTextSpan(Context context, String text, int textColor, int textSize, Drawable drawable) {
        super(drawable);
        this.mText = text;
        this.mContext = context;
        this.mTextColor = textColor;
        this.mTextSize = textSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
                     int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Rect rect = getDrawable().getBounds();
        canvas.save();

        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        int fontHeight = fmPaint.descent - fmPaint.ascent;

        // Midpoint between ascent and descent around baseline y: ascent -40 and descent 10 give
        // height 50 and center y - 15, so a 30 px drawable starts at y - 30.
        int textCenterY = y + fmPaint.descent - fontHeight / 2;

        int tranY = textCenterY - rect.height() / 2;
        canvas.translate(x, tranY);
        drawable.draw(canvas);

        // These setters change the Paint passed in by the caller; restore() below resets only the
        // canvas.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(mTextColor);
        paint.setTextSize(mTextSize);

        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Puts the text's middle at the rect's middle: rect 0..30 with font top -28 and bottom 8
        // gives baseline (30 + 28 - 8) / 2 = 25, in translated coordinates.
        int baselineY = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        if (mText != null) {
            canvas.drawText(mText, rect.centerX(), baselineY, paint);
        }

        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // Font metrics are left untouched, so line height is unchanged; the drawable needs bounds
        // set first, since empty bounds give width 0.
        return getDrawable().getBounds().right;
    }
}
