/*
 * Lays out one view per adapter item in a fixed-column grid. setAdapter creates, tags and adds the
 * children and sets the row count. onMeasure derives the cell width from the available width and
 * the row height from the tallest child. Layout then places each child by its index using those
 * two values from the latest measure pass.
 */
package com.tallenix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tallenix.tools.R;

public class FixGridView extends ViewGroup {
    int mMaxChildWidth = 0;
    /**
     * Tallest measured child height, reused in layout as the height of every row.
     */
    int mMaxChildHeight = 0;

    private int mColumnCount;
    private int mRowCount;
    /**
     * Cell width set in onMeasure and used in layout as each child's width.
     */
    private int mGridSize;
    private int mGap;

    private OnItemClickListener mOnItemClickListener;
    private BaseAdapter         mAdapter;

    public FixGridView(Context context) {
        this(context, null);
    }

    public FixGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.FixGridView);
        mGap = (int) t.getDimension(R.styleable.FixGridView_imgGap, 0);
        // The column count is a divisor in the row and cell math, so the attribute must be
        // positive; it defaults to 4 and the gap to 0.
        mColumnCount = t.getInt(R.styleable.FixGridView_column, 4);
        t.recycle();
    }

    protected int calculateGridRows(int count) {
        // Ceiling division: 9 items in 4 columns give 2 + 1 = 3 rows.
        return count / mColumnCount + (count % mColumnCount == 0 ? 0 : 1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildrenView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mAdapter == null) {
            return;
        }

        //
        // 设置宽高
        //
        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int w = specWidthSize - getPaddingLeft() - getPaddingRight();
        if (null != mAdapter && mAdapter.getCount() > 0) {
            // Splits the inner width, less the gaps between columns, evenly: 400 px, gap 10 and 4
            // columns give (400 - 30) / 4 = 92, with the remainder dropped.
            mGridSize = (w - mGap * (mColumnCount - 1)) / mColumnCount;

            specHeightSize = mGridSize * mRowCount + mGap * (mRowCount - 1) + getPaddingTop() + getPaddingBottom();

        }

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int childWidthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpecMode = MeasureSpec.UNSPECIFIED;

        int childHeightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int childHeightSpecMode = MeasureSpec.UNSPECIFIED;

        // Measure Child
        mMaxChildWidth = 0;
        mMaxChildHeight = 0;
        final int totalCount = getChildCount();
        for (int i = 0; i < totalCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // With UNSPECIFIED mode each child reports its natural size, so the size passed
                // along is no limit.
                child.measure(MeasureSpec.makeMeasureSpec(childWidthSpecSize, childWidthSpecMode),
                        MeasureSpec.makeMeasureSpec(childHeightSpecSize, childHeightSpecMode));

                mMaxChildWidth = Math.max(mMaxChildWidth, child.getMeasuredWidth());
                mMaxChildHeight = Math.max(mMaxChildHeight, child.getMeasuredHeight());
            }
        }

        // Height comes from the tallest child: 2 rows of 100 px with a gap of 10 give 210 plus
        // vertical padding.
        setMeasuredDimension(specWidthSize, mMaxChildHeight * mRowCount + mGap * (mRowCount - 1) + getPaddingTop() + getPaddingBottom());
    }

    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        if (mAdapter == null || mAdapter.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        mRowCount = calculateGridRows(mAdapter.getCount());
        removeAllViews();

        for (int i = 0; i < mAdapter.getCount(); i++) {
            View view = mAdapter.getView(i, null, this);
            if (view == null) {
                // A null view ends the loop, so the items after it get no child.
                return;
            }
            // The Integer tag carries the item index that the shared click listener reports.
            view.setTag(i);
            view.setOnClickListener(mOnClickListener);
            addView(view);
        }
    }

    public void setGap(int gap) {
        // No relayout is requested here; the new gap applies at the next measure and layout pass.
        mGap = gap;
    }

    private void layoutChildrenView() {
        if (mAdapter == null) {
            return;
        }
        final int totalCount = getChildCount();
        if (totalCount <= 0) {
            return;
        }

        //
        // 放置
        //
        for (int i = 0; i < totalCount; i++) {
            View child = getChildAt(i);

            // Position follows the child index, GONE children included. With 4 columns, child 5
            // lands in row 1, column 1. With cell 92, gap 10 and row height 100, its box is (102,
            // 110, 194, 210).
            final int row = i / mColumnCount;
            final int column = i % mColumnCount;

            final int paddingL = getPaddingLeft();
            final int paddingT = getPaddingTop();


            // x坐标, 即为左边距
            int x = paddingL + (mGridSize + mGap) * column;
            int y = paddingT + (mMaxChildHeight + mGap) * row;
            int r = mGridSize + x;
            int b = y + mMaxChildHeight;
            child.layout(x, y, r, b);

            String format = String.format("Child View : %d (%d, %d,%d,%d)", i, x,y,r,b);
            Log.w("demo", format);

            if (null != mAdapter) {
                // Hands the existing child back to the adapter as its convert view and ignores the
                // return value, so a rebind shows only if the adapter updates that view in place.
                mAdapter.getView(i, child, this);
                Log.w("demo", "LinearLayout child count:"+(child instanceof ViewGroup ? ((ViewGroup) child).getChildCount() : 0));
            }
        }
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                if (v.getTag() instanceof Integer){
                    int index = (int) v.getTag();
                    mOnItemClickListener.onItemClick(FixGridView.this, v, index, index);
                }
            }
        }
    };

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(FixGridView parent, View view, int index, long position);
    }
}
