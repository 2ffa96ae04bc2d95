/*
 * Builds a grid from nested LinearLayouts. setAdapter adds one horizontal row layout per row, each
 * holding column-count cells of equal weight, and fills short rows with empty placeholders. Rows
 * stack vertically only if this layout's own orientation is vertical, which is not set here. Item
 * views are tagged with their index, and one shared listener forwards clicks to the item listener.
 */
package com.tallenix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.tallenix.tools.R;

public class LinearGridView extends LinearLayout {

    private int mColumnCount;
    private int mRowCount;
    private int mRowGap;
    private int mColGap;

    private OnItemClickListener mOnItemClickListener;
    private BaseAdapter         mAdapter;

    public LinearGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.LinearGridView);
        mRowGap = (int) t.getDimension(R.styleable.LinearGridView_rowGap, 0);
        mColGap = (int) t.getDimension(R.styleable.LinearGridView_colGap, 0);
        // columnNum divides in the row count and bounds the inner loop, so it must be positive; it
        // defaults to 4 and both gaps to 0.
        mColumnCount = t.getInt(R.styleable.LinearGridView_columnNum, 4);
        t.recycle();
    }

    public LinearGridView(Context context) {
        this(context, null);
    }

    public LinearGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected int calculateGridRows(int count) {
        // Ceiling division: 7 items in 4 columns give 1 + 1 = 2 rows.
        return count / mColumnCount + (count % mColumnCount == 0 ? 0 : 1);
    }

    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        if (mAdapter == null || mAdapter.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        mRowCount = calculateGridRows(mAdapter.getCount());
        // Every call rebuilds all rows, asking the adapter for fresh views with a null convert
        // view.
        removeAllViews();

        for (int j = 0; j < mRowCount; j++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(HORIZONTAL);

            for (int i = 0; i < mColumnCount; i++) {
                int index = j * mColumnCount + i;
                // Indexes run up to rows × columns, which can exceed getCount() in the last row; there,
                // as for a null view, an empty placeholder keeps column widths equal.
                View view = index < mAdapter.getCount() ? mAdapter.getView(index, null, this) : null;
                if (view != null){
                    view.setTag(index);
                    view.setOnClickListener(mOnClickListener);
                }else{
                    view = new View(getContext());
                }
                // Zero width with weight 1 splits each row evenly; the left margin on each cell
                // after the first adds the column gap.
                LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                if (i != 0){
                    layoutParams.setMargins(mColGap, 0, 0, 0);
                }
                rowLayout.addView(view, layoutParams);
            }

            // A newly created row has no layout params yet, so this builds MATCH_PARENT by
            // WRAP_CONTENT params each time.
            LayoutParams layoutParams = (LayoutParams) rowLayout.getLayoutParams();
            if (null == layoutParams){
                layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            if (j != 0){
                // Only rows after the first get the row gap as a top margin.
                layoutParams.setMargins(0, mRowGap, 0, 0);
            }

            addView(rowLayout, layoutParams);
        }
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                if (v.getTag() instanceof Integer){
                    int index = (int) v.getTag();
                    mOnItemClickListener.onItemClick(LinearGridView.this, v, index, index);
                }
            }
        }
    };

    public interface OnItemClickListener {
        void onItemClick(LinearGridView parent, View view, int index, long position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
