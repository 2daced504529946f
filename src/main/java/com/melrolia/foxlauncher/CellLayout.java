/*
 * Splits its padded area into a grid of equal cells with fixed gaps, and keeps a per-cell occupied
 * map that item views mark as they are added or removed. Child views live in one
 * ShortcutAndWidgetContainer, which gets the cell and gap sizes in onMeasure and is laid out over
 * the padded area. Lookups such as pointToCell, isVacant and findVacantArea read the grid size and
 * the occupied map, so callers that add, move or remove views must keep the map in step with the
 * children.
 */
package com.melrolia.foxlauncher;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of cells that holds the item views of one page or of the hotseat. The views live in a
 * ShortcutAndWidgetContainer; the layout keeps which cells they occupy.
 */
public class CellLayout extends ViewGroup {
    private int mCountX;
    private int mCountY;
    private int mCellWidth;
    private int mCellHeight;
    private final int mWidthGap;
    private final int mHeightGap;
    /**
     * Indexed [x][y]; it is replaced, not resized, whenever the grid size changes, so all marks
     * are lost then.
     */
    private boolean[][] mOccupied;
    private boolean mIsHotseat;
    private final ShortcutAndWidgetContainer mShortcutsAndWidgets;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellLayout, defStyle, 0);
        mWidthGap = a.getDimensionPixelSize(R.styleable.CellLayout_widthGap, 0);
        mHeightGap = a.getDimensionPixelSize(R.styleable.CellLayout_heightGap, 0);
        a.recycle();
        // Starts with the model's grid size; setGridSize can change it later.
        setGridSize(LauncherModel.getCellCountX(), LauncherModel.getCellCountY());
        mShortcutsAndWidgets = new ShortcutAndWidgetContainer(context);
        // The container is the only direct child; item views go into it, not into this layout.
        addView(mShortcutsAndWidgets);
    }

    ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return mShortcutsAndWidgets;
    }

    void setGridSize(int x, int y) {
        mCountX = x;
        mCountY = y;
        // A new grid clears every mark, so views already added no longer count as occupying cells.
        mOccupied = new boolean[x][y];
        requestLayout();
    }

    void setIsHotseat(boolean isHotseat) {
        mIsHotseat = isHotseat;
    }

    int getCountX() {
        return mCountX;
    }

    int getCountY() {
        return mCountY;
    }

    /**
     * Adds an item view at the cell its params name. Returns false when the cell lies outside the
     * grid.
     */
    boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params, boolean markCells) {
        // An area that runs past an edge is refused: in a 4-column grid, cellX 3 with span 2 fails
        // because 3 + 2 > 4.
        if (params.cellX < 0 || params.cellX + params.cellHSpan > mCountX || params.cellY < 0
                || params.cellY + params.cellVSpan > mCountY) {
            return false;
        }
        child.setId(childId);
        // An index of -1 appends the view after the container's existing children.
        mShortcutsAndWidgets.addView(child, index, params);
        // With markCells false the view is shown, but its cells stay free for isVacant and
        // findVacantArea.
        if (markCells) {
            markCells(params, true);
        }
        return true;
    }

    /** The view whose area covers the cell, or null. */
    View getChildAt(int x, int y) {
        // Scans in child order and returns the first match, so where views overlap the one with
        // the lowest index wins.
        for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (x >= lp.cellX && x < lp.cellX + lp.cellHSpan && y >= lp.cellY && y < lp.cellY + lp.cellVSpan) {
                return child;
            }
        }
        return null;
    }

    int getCellWidth() {
        return mCellWidth;
    }

    int getCellHeight() {
        return mCellHeight;
    }

    int getWidthGap() {
        return mWidthGap;
    }

    int getHeightGap() {
        return mHeightGap;
    }

    int getSingleCellH() {
        return mCellHeight;
    }

    int getCellChildCount() {
        return mShortcutsAndWidgets.getChildCount();
    }

    View getCellViewAt(int index) {
        return mShortcutsAndWidgets.getChildAt(index);
    }

    void markCellsAsOccupiedForView(View view) {
        markCells((LayoutParams) view.getLayoutParams(), true);
    }

    void markCellsAsUnoccupiedForView(View view) {
        markCells((LayoutParams) view.getLayoutParams(), false);
    }

    /** Whether the cells of the given area are all inside the grid and free. */
    boolean isVacant(int x, int y, int spanX, int spanY) {
        // An area partly outside the grid is never vacant, which also keeps the loop inside the
        // array.
        if (x < 0 || y < 0 || x + spanX > mCountX || y + spanY > mCountY) {
            return false;
        }
        for (int i = x; i < x + spanX; i++) {
            for (int j = y; j < y + spanY; j++) {
                if (mOccupied[i][j]) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The cell under a point of this layout, clamped to the grid. */
    int[] pointToCell(int x, int y) {
        // Math.max(1, ...) avoids division by zero before the first measure, when the cell sizes
        // are 0. With padding 10, cells of 100 and a gap of 8, x = 230 gives (230 - 10) / 108 = 2.
        int cellX = (x - getPaddingLeft()) / Math.max(1, mCellWidth + mWidthGap);
        int cellY = (y - getPaddingTop()) / Math.max(1, mCellHeight + mHeightGap);
        // Points in the padding or past the last cell clamp to the edge cells.
        return new int[] {Math.max(0, Math.min(cellX, mCountX - 1)), Math.max(0, Math.min(cellY, mCountY - 1))};
    }

    /** The first free area of the given size in reading order, or null when none is left. */
    int[] findVacantArea(int spanX, int spanY) {
        // Scans rows top to bottom and each row left to right, so the topmost, then leftmost, fit
        // wins.
        for (int y = 0; y < mCountY; y++) {
            for (int x = 0; x < mCountX; x++) {
                if (isVacant(x, y, spanX, spanY)) {
                    return new int[] {x, y};
                }
            }
        }
        return null;
    }

    /** The first free cell in reading order, or null when the grid is full. */
    public int[] getFirstVacantCell() {
        for (int y = 0; y < mCountY; y++) {
            for (int x = 0; x < mCountX; x++) {
                if (!mOccupied[x][y]) {
                    return new int[] {x, y};
                }
            }
        }
        return null;
    }

    private void markCells(LayoutParams lp, boolean value) {
        // Stops at the grid edge, so an area that runs past it marks only the cells inside.
        for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan && x < mCountX; x++) {
            for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan && y < mCountY; y++) {
                mOccupied[x][y] = value;
            }
        }
    }

    @Override
    public void removeView(View view) {
        // Views without cell params mark nothing.
        if (view.getLayoutParams() instanceof LayoutParams) {
            markCells((LayoutParams) view.getLayoutParams(), false);
        }
        // Only the item view leaves the container; the container itself stays in place.
        mShortcutsAndWidgets.removeView(view);
    }

    @Override
    public void removeAllViews() {
        // Clears all marks at once, together with every item view.
        mOccupied = new boolean[mCountX][mCountY];
        mShortcutsAndWidgets.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        mOccupied = new boolean[mCountX][mCountY];
        mShortcutsAndWidgets.removeAllViewsInLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        // Gaps come out first and the rest is split evenly: an inner width of 420 with 4 columns
        // and a gap of 8 gives (420 - 24) / 4 = 99. Math.max(1, mCountX) avoids division by zero
        // for an empty grid.
        mCellWidth = Math.max(0, (innerWidth - mWidthGap * (mCountX - 1)) / Math.max(1, mCountX));
        mCellHeight = Math.max(0, (innerHeight - mHeightGap * (mCountY - 1)) / Math.max(1, mCountY));
        // The sizes reach the container before it measures, so it can size each child from its
        // span.
        mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mWidthGap, mHeightGap);
        mShortcutsAndWidgets.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The container gets exactly the padded area; its children are placed within it.
        mShortcutsAndWidgets.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(),
                b - t - getPaddingBottom());
    }

    /** The place of an item view in the grid. */
    static class LayoutParams extends ViewGroup.MarginLayoutParams {
        int cellX;
        int cellY;
        int cellHSpan;
        int cellVSpan;
        /** The left and top of the view in its container, in pixels. */
        int x;
        int y;
        boolean canReorder = true;

        /**
         * Starts as MATCH_PARENT; setup replaces width and height with the pixel size of the span.
         */
        LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }

        void setup(int cellWidth, int cellHeight, int widthGap, int heightGap) {
            // A span covers its cells and the gaps between them: span 2 with 99 px cells and 8 px
            // gaps gives 2 * 99 + 8 = 206.
            width = cellHSpan * cellWidth + (cellHSpan - 1) * widthGap;
            height = cellVSpan * cellHeight + (cellVSpan - 1) * heightGap;
            // Offsets grow in cell steps: cellX 2 gives 2 * (99 + 8) = 214.
            x = cellX * (cellWidth + widthGap);
            y = cellY * (cellHeight + heightGap);
        }
    }
}
