/*
 * Draws ArcProgressView and RoundRectProgressView onto a canvas that records their arcs and
 * rounded rectangles as text. Each test then compares that text with the expected bounds, angles
 * and colours.
 */
package com.bramelio.plugin.view.progress;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProgressViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Writes down the shapes drawn on it: bounds, angles or radius, and paint colour. */
    static class RecordingCanvas extends Canvas {
        final List<String> drawn = new ArrayList<>();

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            drawn.add("arc " + oval.toShortString() + " " + startAngle + " " + sweepAngle + " " + Integer.toHexString(paint.getColor()));
        }

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            drawn.add("roundRect " + rect.toShortString() + " " + rx + " " + paint.getStyle() + " " + Integer.toHexString(paint.getColor()));
        }
    }

    private static List<String> render(View view) {
        // Measure specs of 0 are UNSPECIFIED with size 0, so each view measures to its own default
        // size and is then laid out at exactly that size.
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        RecordingCanvas canvas = new RecordingCanvas();
        // Only drawArc and drawRoundRect are recorded; every other drawing call goes to Canvas
        // unchanged.
        view.draw(canvas);
        return canvas.drawn;
    }

    @Test
    public void arcShowsProgressClockwiseFromTwelveOnATrack() {
        ArcProgressView view = new ArcProgressView(activity);
        view.setProgress(25);

        // A 40px square, inset 4: a white quarter from twelve o'clock, a translucent grey track after it.
        List<String> drawn = render(view);
        // With a maximum of 100, progress 25 sweeps 25 / 100 * 360 = 90 degrees, starting from
        // 270, the twelve o'clock angle.
        assertEquals("arc [4.0,4.0][36.0,36.0] 270.0 90.0 ffffffff", drawn.get(0));
        // The track starts where the progress ends, at 270 + 90 = 360, and sweeps the remaining
        // 270 degrees.
        assertEquals("arc [4.0,4.0][36.0,36.0] 360.0 270.0 449e9e9e", drawn.get(1));

        view.setMax(50);
        view.setProgress(50);
        // A progress of 50 out of a maximum of 50 sweeps the full 360 degrees.
        assertEquals("arc [4.0,4.0][36.0,36.0] 270.0 360.0 ffffffff", render(view).get(0));
    }

    @Test
    public void barFillsItsShareOfTheWidth() {
        RoundRectProgressView view = new RoundRectProgressView(activity);
        // The first render measures and lays out the bar before its progress is set; only the
        // shapes from the second render are checked.
        render(view);
        view.setProgress(50);

        // 100 x 20: the outline inset 2, then the fill with 5px padding up to 5 + (100 - 10) / 2.
        List<String> drawn = render(view);
        // The outline is stroked and the fill is filled, both with a corner radius of 10.
        assertEquals("roundRect [2.0,2.0][98.0,18.0] 10.0 STROKE ffffffff", drawn.get(0));
        assertEquals("roundRect [5.0,5.0][50.0,15.0] 10.0 FILL ffffffff", drawn.get(1));
    }
}
