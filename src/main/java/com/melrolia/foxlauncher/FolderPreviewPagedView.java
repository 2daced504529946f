/*
 * Shows shortcuts as a paged grid of icons, 4 columns by 3 rows per page, where each page is a
 * CellLayout inflated from one layout. Items are kept packed in reading order, so a slot index is
 * cellY * 4 + cellX and the lookups and moves depend on that. New items go to the first free cell
 * of the last page, or to a new page if it is full. setContents rebuilds every page at once.
 * Removing an item shifts every later item back one slot, across page borders, with a slide
 * animation on the current page, and then drops a trailing empty page. Cell sizes are read on the
 * first layout and feed both the slide offsets and getBitmapLocation.
 */
package com.melrolia.foxlauncher;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class FolderPreviewPagedView extends PagedView {

    /**
     * Grid size per page: 4 x 3 gives 12 slots, so slot index 13 is on page 1 at cell (1, 0).
     */
    private static final int CONTENT_COLUMN = 4;
    private static final int CONTENT_ROW = 3;

    private LayoutInflater mInflater = null;
    private IconCache mIconCache = null;
    /**
     * Cell size and gap, copied from page 0 on the first layout that has a page; until then they
     * stay 0, so animation offsets and bitmap positions computed earlier are wrong.
     */
    int mCellW = 0;
    int mCellH = 0;
    int mGapW = 0;
    int mGapH = 0;
    /**
     * Set on each icon when it is created, so icons that already exist keep whatever listener they
     * had.
     */
    private OnClickListener mViewClickListener = null;

    public void setViewClickListener(OnClickListener l){
        mViewClickListener = l;
    }

    public FolderPreviewPagedView(Context context) {
        this(context, null);
    }

    public FolderPreviewPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderPreviewPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContentIsRefreshable = false;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mIconCache = ((LauncherApplication) context.getApplicationContext()).getIconCache();
        // One empty page is added at once, so addItem always finds a last page to fill.
        this.addNewPage();
        setDataIsReady();
    }

    /**
     * Pages are built directly by addItem and setContents, so both sync hooks do nothing.
     */
    @Override
    public void syncPages() {
    }

    @Override
    public void syncPageItems(int page, boolean immediateAndOnly) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // A zero width means the metrics are not read yet. Page 0 stands for every page because
        // all pages come from the same layout with the same grid size.
        if (mCellW == 0 && getChildCount() != 0) {
            CellLayout page = (CellLayout) getChildAt(0);
            mCellW = page.getCellWidth();
            mCellH = page.getCellHeight();
            mGapW = page.getWidthGap();
            mGapH = page.getHeightGap();
        }
    }

    private CellLayout addNewPage() {
        // Inflated without a parent and then added as a child, so each new page becomes the last
        // page.
        CellLayout page = (CellLayout) mInflater.inflate(R.layout.folder_preview_content_page, null);
        page.setGridSize(CONTENT_COLUMN, CONTENT_ROW);
        this.addView(page);

        page.requestLayout();

        return page;
    }

    /**
     * Posts a snap that runs 200 ms later and scrolls with a duration of 50.
     */
    private void snapToPageDelay(final int page) {
        Runnable r = new Runnable() {
            public void run() {
                snapToPage(page, 50);
            }
        };
        this.postDelayed(r, 200);
    }

    /**
     * add one view on FolderPreviewPaged 
     */
    public View addItem(ShortcutInfo item) {
        if (item == null) {
            return null;
        }

        // Items fill in order, so only the last page can have a free cell. A null vacant cell
        // means that page is full, and the item then goes to cell (0, 0) of a new page.
        CellLayout page = (CellLayout) getChildAt(getChildCount() - 1);
        int[] cellXY = page.getFirstVacantCell();
        if (cellXY == null) {
            page = addNewPage();
            cellXY = new int[] { 0, 0 };
        }
        // Brings the page that gets the new item into view when it is not the current page.
        if (mCurrentPage != this.indexOfChild(page)) {
            snapToPageDelay(indexOfChild(page));
        }

        BubbleTextView view = getShortcutView(item, page);

        CellLayout.LayoutParams params = new CellLayout.LayoutParams(cellXY[0], cellXY[1], 1, 1);

        // The item's id, cut down to int, becomes the child id; index -1 appends the view.
        page.addViewToCellLayout(view, -1, (int) item.id, params, true);

        return view;
    }

    /**
     * Replaces all shown items with the given contents.
     */
    public void setContents(ArrayList<ShortcutInfo> contents) {
        // Page count is the item count divided by 12 and rounded up, so 13 items need 2 pages;
        // null or empty contents still keep one page.
        int contentCountPerPage = CONTENT_COLUMN * CONTENT_ROW;
        int newPageCount = 1;
        if (contents == null || contents.size() == 0) {
            newPageCount = 1;
        } else {
            newPageCount = (int) Math.ceil(contents.size() * 1.0 / contentCountPerPage);
        }
        int oldPageCount = getChildCount();
        int addPageCount = 0;

        // Existing pages are emptied and reused rather than replaced.
        for (int i = 0; i < oldPageCount; i++) {
            CellLayout page = (CellLayout) getPageAt(i);
            page.removeAllViews();
        }
        addPageCount = newPageCount - oldPageCount;
        if (addPageCount > 0) {
            for (int i = 0; i < addPageCount; i++) {
                addNewPage();
            }
        } else {
            // Also taken when the counts are equal; the loop then runs zero times. Surplus pages
            // are cut from the end and the current page is clamped.
            for (int i = 0; i < -addPageCount; i++) {
                removeViewAt(this.getPageCount() - 1);
            }
            if (mCurrentPage >= getChildCount()) {
                setCurrentPage(getChildCount() - 1);
            }
        }

        // Places item i in reading order: i = 13 gives page 13 / 12 = 1, cellX 13 % 4 = 1, cellY
        // (13 - 12) / 4 = 0.
        for (int i = 0; contents != null && i < contents.size(); i++) {
            int pageIndex = i / contentCountPerPage;
            int cellX = i % CONTENT_COLUMN;
            int cellY = (i - pageIndex * contentCountPerPage) / CONTENT_COLUMN;
            CellLayout page = (CellLayout) getPageAt(pageIndex);

            BubbleTextView view = getShortcutView(contents.get(i), page);

            CellLayout.LayoutParams params = new CellLayout.LayoutParams(cellX, cellY, 1, 1);
            page.addViewToCellLayout(view, -1, (int) contents.get(i).id, params, true);
        }
    }

    private BubbleTextView getShortcutView(ShortcutInfo item, ViewGroup root) {
        // The parent is passed only to get layout params; the view is not attached until the
        // caller adds it.
        BubbleTextView view = (BubbleTextView) mInflater.inflate(R.layout.application, root, false);

        view.applyFromShortcutInfo(item, mIconCache);
        if (mViewClickListener != null) {
            view.setOnClickListener(mViewClickListener);
        }
        // Text is cleared so only the icon shows.
        view.setText(null);

        return view;
    }

    public void removeItem(ShortcutInfo item) {
        // find out the item
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout page = (CellLayout) getChildAt(i);

            int itemCount = page.getShortcutsAndWidgets().getChildCount();

            for (int j = 0; j < itemCount; j++) {
                View v = page.getChildAt(j % CONTENT_COLUMN, j / CONTENT_COLUMN);

                if (v.getTag() == item) {
                    this.removeItem(v);

                    return;
                }
            }
        }
    }

    public void removeItem(View v) {
        if (v != null && v.getTag() instanceof ShortcutInfo) {
            // The view's parent is the page's shortcut container, so the page is one level higher.
            CellLayout page = (CellLayout) v.getParent().getParent();
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
            int cellX = lp.cellX;
            int cellY = lp.cellY;
            // Slot just after the removed one. Removing (1, 2) from a full page gives index 2 * 4
            // + 1 + 1 = 10 and maxIndex 12, so the items in slots 10 and 11 move to 9 and 10.
            int index = cellY * CONTENT_COLUMN + cellX + 1;
            int maxIndex = page.getShortcutsAndWidgets().getChildCount();

            page.removeView(v);

            // move the other shortcuts forward
            while (index < maxIndex) {
                moveToPreCell(page, index);

                index++;
            }
            // Each later page gives its first item to the end of the page before it, so the whole
            // chain moves back one slot. page then moves on, so the next pass fills the page that
            // just gave up an item.
            for (int i = indexOfChild(page) + 1; i < this.getChildCount(); i++) {
                CellLayout nextPage = (CellLayout) getChildAt(i);

                // remove the first shortcut from the next page
                View removeV = removeFirstItem(nextPage);
                CellLayout.LayoutParams lp1 = (CellLayout.LayoutParams) removeV.getLayoutParams();
                // The moved view still holds cell (0, 0) from its old page and is set to the last
                // cell (3, 2) here.
                lp1.cellX = CONTENT_COLUMN - 1;
                lp1.cellY = CONTENT_ROW - 1;
                // add the shortcut to the end of the prev page
                page.addViewToCellLayout(removeV, 0, (int) ((ShortcutInfo) removeV.getTag()).id, lp1, true);
                // if current page is this page, move with animation
                if (this.indexOfChild(page) == this.mCurrentPage) {
                    // Slides only when the page that receives the view is on screen.
                    animToPreCell(removeV);
                }
                page = nextPage;
            }

            // if the last page is empty since the other shortcuts move forward
            int pageCount = this.getChildCount();
            // The last page can only have become empty if its single item moved forward; the only
            // page is never removed.
            if (pageCount > 1) {
                CellLayout lastPage = (CellLayout) getChildAt(pageCount - 1);
                if (lastPage.getShortcutsAndWidgets().getChildCount() == 0) {
                    if (mCurrentPage == pageCount - 1) {
                        // If the user is on the page about to go, the view scrolls left first, and
                        // the index is then clamped to the new count.
                        this.scrollLeft();
                    }

                    removeView(lastPage);

                    if (mCurrentPage >= this.getChildCount()) {
                        mCurrentPage = getChildCount() - 1;
                    }
                }
            }
        }
    }

    private View removeFirstItem(CellLayout page) {
        // Takes the view at (0, 0), then moves every following slot back by one. The returned view
        // keeps its old layout params for the caller to change.
        View v = page.getChildAt(0, 0);
        int maxIndex = page.getShortcutsAndWidgets().getChildCount();

        // remove the first item
        page.removeView(v);

        // move the other shortcuts forward
        int index = 1;
        while (index < maxIndex) {
            moveToPreCell(page, index);

            index++;
        }

        return v;
    }

    private void moveToPreCell(CellLayout page, int index) {
        // Moves the view in slot index to slot index - 1: the old cells are freed, the params are
        // changed, and the new cells are marked. Index 4 moves from (0, 1) to (3, 0).
        int x = index % CONTENT_COLUMN;
        int y = index / CONTENT_COLUMN;
        View moveV = page.getChildAt(x, y);
        page.markCellsAsUnoccupiedForView(moveV);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) moveV.getLayoutParams();
        lp.cellX = (index - 1) % CONTENT_COLUMN;
        lp.cellY = (index - 1) / CONTENT_COLUMN;
        page.markCellsAsOccupiedForView(moveV);

        if (this.indexOfChild(page) == this.mCurrentPage) {
            animToPreCell(moveV);
        }
    }

    private void animToPreCell(View v) {
        // The view already holds its new cell; it starts at its old offset and slides to zero
        // translation.
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
        float[] transData = getAnimToPreTransData(lp.cellX, lp.cellY);
        animToPosition(v, transData[0], 0, transData[1], 0);
    }

    /**
     * Returns the offset of the previous position of a view now at cell (x, y).
     * A view in the last column (except on the last row) came from the first
     * column of the next row; any other view came from the cell to its right.
     */
    private float[] getAnimToPreTransData(int x, int y) {
        float deltX = 0;
        float deltY = 0;

        // For (3, 0) the view came from (0, 1), so it starts 3 cells plus gaps to the left and one
        // row down; any other view starts one cell to the right.
        if (x == (CONTENT_COLUMN - 1) && y != (CONTENT_ROW - 1)) {
            deltX = -x * (mCellW + mGapW);
            deltY = mCellH + mGapH;
        } else {
            deltX = (mCellW + mGapW);
            deltY = 0;
        }

        float[] result = { deltX, deltY };
        return result;
    }

    /**
     * Arguments are the start and end X, then the start and end Y; the move lasts 250 ms.
     */
    private void animToPosition(View v, float x1, float x2, float y1, float y2) {
        PropertyValuesHolder tranX = PropertyValuesHolder.ofFloat("translationX", x1, x2);
        PropertyValuesHolder tranY = PropertyValuesHolder.ofFloat("translationY", y1, y2);
        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(v, tranX, tranY);
        animation.setDuration(250);
        animation.start();
    }

    public ArrayList<ShortcutInfo> getContents() {
        // Lists the tags page by page in slot order, the same walk removeItem uses.
        ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();

        for (int i = 0; i < getChildCount(); i++) {
            CellLayout page = (CellLayout) getChildAt(i);

            int itemCount = page.getShortcutsAndWidgets().getChildCount();

            for (int j = 0; j < itemCount; j++) {
                View v = page.getChildAt(j % CONTENT_COLUMN, j / CONTENT_COLUMN);
                contents.add((ShortcutInfo) v.getTag());
            }
        }

        return contents;
    }

    /**
     * Gives the icon's pixel position inside a page: the cell origin plus page 0's padding,
     * centred by half of the width left beside the top drawable, plus the view's top padding. With
     * cellX 2, width 100, gap 10, padding 8 and a 72-wide icon, x = 2 * 110 + 8 + 14 = 242.
     */
    public int[] getBitmapLocation(View v) {
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
        CellLayout page = (CellLayout) getChildAt(0);

        int x = lp.cellX * (mCellW + mGapW) + page.getPaddingLeft();
        int y = lp.cellY * (mCellH + mGapH) + page.getPaddingTop();

        int del = (mCellW - ((TextView) v).getCompoundDrawables()[1].getIntrinsicWidth()) / 2;

        x += del;
        y += v.getPaddingTop();

        return new int[] { x, y };
    }
}
