/*
 * Lays out a page as a grid of equal cells, 4 by 4 until setGridSize changes it, in which each
 * child fills exactly the one cell named by its LayoutParams. onMeasure splits the padded size
 * into cells and stores each child's pixel position in its params. onLayout then places the
 * children from those positions, so it relies on a measure having run. The Page methods pass
 * straight to the ViewGroup's own child calls.
 */
package com.melrolia.foxlauncher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of a paged view: a grid of equal cells, one child per cell.
 */
public class PagedViewCellLayout extends ViewGroup implements Page {
    private int mCellCountX = 4;
    private int mCellCountY = 4;
    private int mCellWidth;
    private int mCellHeight;

    public PagedViewCellLayout(Context context) {
        super(context);
    }

    void setGridSize(int x, int y) {
        mCellCountX = x;
        mCellCountY = y;
        // The new size takes effect at the next measure, which requestLayout schedules.
        requestLayout();
    }

    int getCellCountX() {
        return mCellCountX;
    }

    int getCellCountY() {
        return mCellCountY;
    }

    int getSingleCellW() {
        return mCellWidth;
    }

    int getSingleCellH() {
        return mCellHeight;
    }

    /** Adds a child at the cell its params name; returns false when the cell is outside the grid. */
    boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params) {
        // No span is checked because every child takes one cell; cellX must be below mCellCountX
        // and cellY below mCellCountY.
        if (params.cellX < 0 || params.cellX >= mCellCountX || params.cellY < 0 || params.cellY >= mCellCountY) {
            return false;
        }
        child.setId(childId);
        addView(child, index, params);
        return true;
    }

    @Override
    public View getChildOnPageAt(int i) {
        return getChildAt(i);
    }

    @Override
    public int getPageChildCount() {
        return getChildCount();
    }

    @Override
    public int indexOfChildOnPage(View v) {
        return indexOfChild(v);
    }

    @Override
    public void removeAllViewsOnPage() {
        removeAllViews();
    }

    @Override
    public void removeViewOnPageAt(int i) {
        removeViewAt(i);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Integer division: a width of 1000 with 20 px padding on each side over 4 columns gives
        // cells of 240 px, and leftover pixels stay empty at the right and bottom. Math.max keeps
        // a zero count from dividing by zero.
        mCellWidth = (width - getPaddingLeft() - getPaddingRight()) / Math.max(1, mCellCountX);
        mCellHeight = (height - getPaddingTop() - getPaddingBottom()) / Math.max(1, mCellCountY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Positions are computed here and read back in onLayout.
            lp.x = getPaddingLeft() + lp.cellX * mCellWidth;
            lp.y = getPaddingTop() + lp.cellY * mCellHeight;
            child.measure(MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(lp.x, lp.y, lp.x + mCellWidth, lp.y + mCellHeight);
        }
    }

    /** The cell of a child, its pixel position, and its index in the page's data. */
    static class LayoutParams extends ViewGroup.MarginLayoutParams {
        int cellX;
        int cellY;
        int x;
        int y;
        int index;

        LayoutParams(int cellX, int cellY, int index) {
            // The superclass size fields are set to MATCH_PARENT; onMeasure sizes children by cell
            // and ignores them.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.index = index;
        }
    }
}
