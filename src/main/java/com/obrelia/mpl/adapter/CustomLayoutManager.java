/*
 * Sizes a RecyclerView to the total extent of all its items instead of the space it is offered.
 * onMeasure passes each adapter position to measureScrapChild, which writes that item's size into
 * a shared two-slot array. onMeasure then sums those sizes along the orientation and takes the
 * cross-axis size from the first item. A dimension the parent fixes exactly replaces the computed
 * one, and vertical scrolling stays off until setScrollEnabled(true).
 */
package com.obrelia.mpl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.mpl.utils.Logger2;

/**
 * Layout manager that sizes the recyclerview by measuring all of its items
 */
public class CustomLayoutManager extends LinearLayoutManager {

    /**
     * Scratch buffer reused for every item: slot 0 is width plus left and right margins, slot 1 is
     * height plus top and bottom margins. If a measurement throws or yields no view, the slots
     * keep the previous item's values.
     */
    private int[] mMeasuredDimension = new int[2];
    private boolean isScrollEnabled = false;

    public CustomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                   int heightSpec, int[] measuredDimension) {
        try {
            // Gets a bound view for the position from the recycler. Any exception here or in
            // measuring is logged, and measuredDimension is left unchanged.
            View view = recycler.getViewForPosition(position);

            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingEnd(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold: the flag set through setScrollEnabled, and a vertical
        // orientation as reported by the parent class.
        return isScrollEnabled && super.canScrollVertically();
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
                          int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;

        if (getItemCount() > 0) {
            // Vertical example: three items 40, 50 and 60 pixels tall including margins give a
            // height of 150, and the width is the first item's width. Horizontal orientation swaps
            // the axes.
            for (int i = 0; i < getItemCount(); i++) {
                measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i,
                        View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);

                if (getOrientation() == HORIZONTAL) {
                    width = width + mMeasuredDimension[0];
                    if (i == 0) {
                        height = mMeasuredDimension[1];
                    }
                } else {
                    height = height + mMeasuredDimension[1];
                    if (i == 0) {
                        width = mMeasuredDimension[0];
                    }
                }
            }
        }

        // An EXACTLY spec overrides the sum, so a height spec of EXACTLY 100 turns the 150 above
        // into 100. AT_MOST and UNSPECIFIED keep the sum even when it exceeds the given size.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

}
