/*
 * Robolectric tests for the grid, image and span widgets. FixGridView and LinearGridView are built
 * from attribute sets and given adapters of 30-px-high cells. Each grid is measured at an exact
 * width, then checked for child placement, height, clicks and hiding when empty. SquareImageView
 * is measured once. ImageTextSpan is drawn onto a Canvas subclass that records its calls. The
 * cells helpers supply the adapters, and layout runs one measure and layout pass, so geometry is
 * only read after it.
 */
package com.tallenix.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qmsw.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own activity,
     * which serves as the context for all views and cells.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Shortcut in which every position yields a view.
     */
    private BaseAdapter cells(final int count) {
        return cells(count, count);
    }

    /** Items are fixed-size cells, each a ViewGroup; from position views on getView gives null. */
    private BaseAdapter cells(final int count, final int views) {
        // Every cell has the same minimum height, so row heights can be predicted. A convertView
        // passed in is returned unchanged.
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // This check comes before the convertView check, so a position at or past views
                // yields null even when a view is offered.
                if (position >= views) {
                    return null;
                }
                if (convertView != null) {
                    return convertView;
                }
                FrameLayout cell = new FrameLayout(activity);
                // All the row-height arithmetic in these tests rests on this height of 30.
                cell.setMinimumHeight(30);
                return cell;
            }
        };
    }

    /**
     * An exact width with an unspecified height lets the grid choose its own height, which the
     * tests read as getMeasuredHeight. Laying out at the origin gives children their final left
     * and top positions.
     */
    private static void layout(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Test
    public void fixGridViewPlacesCellsFromItsAttributesAndReportsClicks() {
        // Three columns with a 10 px gap between cells; px values do not depend on display
        // density.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.column, "3")
                .addAttribute(R.attr.imgGap, "10px")
                .build();
        FixGridView grid = new FixGridView(activity, attrs);
        grid.setAdapter(cells(5));
        final List<Integer> clicked = new ArrayList<>();
        grid.setOnItemClickListener((parent, view, index, position) -> clicked.add(index));

        layout(grid, 320);

        // (320 - 2 gaps of 10) / 3 columns = 100 wide cells; 5 items take 2 rows of 30.
        assertEquals(5, grid.getChildCount());
        // Two rows of 30 plus one 10 px gap gives 70, so the gap also applies between rows.
        assertEquals(30 * 2 + 10, grid.getMeasuredHeight());
        View fifth = grid.getChildAt(4);
        // Item 4 sits in row 1, column 1: its left is 1 × (100 + 10) = 110 and its top is 1 × (30
        // + 10) = 40.
        assertEquals(110, fifth.getLeft());
        assertEquals(40, fifth.getTop());
        assertEquals(100, fifth.getWidth());

        // The listener's index argument receives the adapter position, here 4.
        fifth.performClick();
        assertEquals(4, (int) clicked.get(0));

        // Plain text views as items, then shorter cells of which the fifth has no view.
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        // A layout pass with different item views runs between the two cell adapters.
        layout(grid, 320);
        grid.setAdapter(cells(5, 4));
        layout(grid, 320);
        // Position 4 returns null, so only four children are added. The height still counts two
        // rows, because 4 items in 3 columns fill rows 0 and 1.
        assertEquals(4, grid.getChildCount());
        assertEquals(30 * 2 + 10, grid.getMeasuredHeight());
    }

    @Test
    public void emptyAdapterHidesTheGrids() {
        FixGridView fix = new FixGridView(activity);
        fix.setAdapter(cells(0));
        // A count of zero hides FixGridView; for LinearGridView a null adapter does the same.
        assertEquals(View.GONE, fix.getVisibility());

        LinearGridView linear = new LinearGridView(activity);
        linear.setAdapter(null);
        assertEquals(View.GONE, linear.getVisibility());
    }

    @Test
    public void linearGridViewFillsRowsWithGapsAndPlaceholders() {
        // Two columns, with 8 px between rows and 6 px between columns.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.columnNum, "2")
                .addAttribute(R.attr.rowGap, "8px")
                .addAttribute(R.attr.colGap, "6px")
                .build();
        LinearGridView grid = new LinearGridView(activity, attrs);
        // With vertical orientation, the row layouts are stacked one under another.
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setAdapter(cells(3));
        final List<Integer> clicked = new ArrayList<>();
        grid.setOnItemClickListener((parent, view, index, position) -> clicked.add(index));
        // A width of 206 minus the single 6 px column gap leaves 200, which gives 100 per column.
        layout(grid, 206);

        // Three items in two columns give two row LinearLayouts.
        assertEquals(2, grid.getChildCount());
        LinearLayout second = (LinearLayout) grid.getChildAt(1);
        // The row gap appears as the second row's top margin.
        assertEquals(8, ((LinearLayout.LayoutParams) second.getLayoutParams()).topMargin);
        // (206 - 6) / 2 = 100 per column; the last cell is an untagged placeholder.
        assertEquals(100, second.getChildAt(0).getWidth());
        // The second cell starts after the first cell's 100 px plus the 6 px gap.
        assertEquals(106, second.getChildAt(1).getLeft());

        // Clicking the placeholder reports nothing, while clicking the real cell reports position
        // 2, so exactly one entry is recorded.
        second.getChildAt(1).performClick();
        second.getChildAt(0).performClick();
        assertEquals(1, clicked.size());
        assertEquals(2, (int) clicked.get(0));

        // A list-backed adapter is asked for its own positions only.
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        assertEquals(2, ((LinearLayout) grid.getChildAt(1)).getChildCount());

        LinearGridView plain = new LinearGridView(activity, null, 0);
        plain.setAdapter(cells(5));
        // Five items over the default four columns need two rows.
        assertEquals(2, plain.getChildCount()); // four columns by default
    }

    @Test
    public void squareImageViewTakesItsWidthAsHeight() {
        SquareImageView view = new SquareImageView(activity);
        // The exact height of 40 is overridden: the measured height copies the 120 width.
        view.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        assertEquals(120, view.getMeasuredHeight());
    }

    @Test
    public void imageTextSpanDrawsItsImageOnTheLineAndTheTextInItsMiddle() {
        ColorDrawable badge = new ColorDrawable(Color.BLUE);
        // These 40 × 20 bounds give the span its width and the badge its height.
        badge.setBounds(0, 0, 40, 20);
        ImageTextSpan span = new ImageTextSpan(activity, "8", Color.WHITE, 12, badge);
        Paint paint = new Paint();
        // getSize returns the drawable's width of 40, whatever the text range.
        assertEquals(40, span.getSize(paint, "x", 0, 1, null));

        final List<String> drawn = new ArrayList<>();
        // This Canvas subclass records calls instead of drawing. drawText logs the y of the text's
        // vertical middle by adding the midpoint of the top and bottom font metrics to the
        // baseline.
        Canvas canvas = new Canvas() {
            @Override
            public void translate(float dx, float dy) {
                drawn.add("translate " + dx + " " + dy);
            }

            @Override
            public void drawText(String text, float x, float y, Paint p) {
                Paint.FontMetricsInt fm = p.getFontMetricsInt();
                drawn.add("text " + text + " " + x + " " + (y + (fm.top + fm.bottom) / 2f));
            }
        };
        Paint.FontMetricsInt line = paint.getFontMetricsInt();
        // The call passes x = 10, top = 0, baseline y = 30 and bottom = 40.
        span.draw(canvas, "x", 0, 1, 10, 0, 30, 40, paint);

        // The badge's middle sits on the middle of the text line; the text is centred in the badge.
        int lineMiddle = 30 + line.descent - (line.descent - line.ascent) / 2;
        assertEquals("translate 10.0 " + (lineMiddle - 10) + ".0", drawn.get(0));
        String[] text = drawn.get(1).split(" ");
        assertEquals("8", text[1]);
        // The text x is 20, half of the badge's 40 width.
        assertEquals(20f, Float.parseFloat(text[2]), 0f);
        // The text's middle lies at about 10, half the badge height; 1 px of tolerance allows for
        // rounding.
        assertEquals(10f, Float.parseFloat(text[3]), 1f);
        // The span leaves its text colour and size set on the paint it was given.
        assertEquals(Color.WHITE, paint.getColor());
        assertEquals(12f, paint.getTextSize(), 0f);

        // A span without text draws its image only.
        new ImageTextSpan(badge).draw(canvas, "x", 0, 1, 10, 0, 30, 40, paint);
        // Only a translate is added, which brings the log to three entries.
        assertEquals(3, drawn.size());
    }
}
