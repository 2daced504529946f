/*
 * Places the item views of a cell grid, using the cell size and gaps that setCellDimensions gives
 * it. Each child's CellLayout.LayoutParams is set up from those values at measure time, and layout
 * then uses the x, y, width and height that setup left in it. setCellDimensions must therefore run
 * before the next measure for new sizes to apply.
 */
package com.melrolia.foxlauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the item views of a CellLayout and places each at its cells.
 */
class ShortcutAndWidgetContainer extends ViewGroup {
    private int mCellWidth;
    private int mCellHeight;
    private int mWidthGap;
    private int mHeightGap;

    ShortcutAndWidgetContainer(Context context) {
        super(context);
    }

    void setCellDimensions(int cellWidth, int cellHeight, int widthGap, int heightGap) {
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
        mWidthGap = widthGap;
        mHeightGap = heightGap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            // Until setCellDimensions is called, all four values are 0.
            lp.setup(mCellWidth, mCellHeight, mWidthGap, mHeightGap);
            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }
        // Takes the size the parent offers, whatever the children need.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
        }
    }

    /** Draws the items alone, as the edit screen's page thumbnails show them. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
