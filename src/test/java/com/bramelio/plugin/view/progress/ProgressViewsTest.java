package com.bramelio.plugin.view.progress;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static Bitmap render(View view) {
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void arcShowsProgressClockwiseFromTwelveOnATrack() {
        ArcProgressView view = new ArcProgressView(activity);
        view.setProgress(25);
        Bitmap bitmap = render(view);

        // A 40px ring of radius 16 round (20, 20): a quarter of it, up to three o'clock, is white.
        assertEquals(40, bitmap.getWidth());
        assertEquals(Color.WHITE, bitmap.getPixel(31, 9));
        assertEquals(0x44, Color.alpha(bitmap.getPixel(9, 31)));
        assertEquals(0, bitmap.getPixel(20, 20));

        view.setMax(50);
        view.setProgress(50);
        assertEquals(Color.WHITE, render(view).getPixel(9, 31));
    }

    @Test
    public void barFillsItsShareOfTheWidth() {
        RoundRectProgressView view = new RoundRectProgressView(activity);
        render(view);
        view.setProgress(50);
        Bitmap bitmap = render(view);

        // 100 x 20 with 5px padding: 50% fills up to (100 - 5) / 2 = 47.5.
        assertEquals(Color.WHITE, bitmap.getPixel(30, 10));
        assertEquals(0, bitmap.getPixel(70, 10));
        assertEquals(Color.WHITE, bitmap.getPixel(70, 2));
    }
}
