/*
 * Shows folder shortcuts as a paged grid of four columns by three rows, where the code expects
 * each page to be filled in reading order from cell (0,0). updateContents rebuilds every page from
 * a list. addItem appends at the first vacant cell of the last page. removeItem closes the gap by
 * shifting later items back one cell and pulling each following page's first item onto the end of
 * the page before it. realTimeReorder moves the empty slot during a drag. Every move writes the
 * new cell and page into both the view's layout params and its ShortcutInfo tag. Cell metrics are
 * cached from the first page for animation offsets and desired sizes.
 */
package com.melrolia.foxlauncher;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FolderPagedView extends PagedView implements DragScroller{
    private static final int CONTENT_ROW = 3;
    private static final int CONTENT_COLUMN = 4;
    private LayoutInflater mInflater = null;
    private IconCache mIconCache = null;
    /**
     * Cell size and gaps in pixels, copied from the first page after it has been measured. A cellW
     * of zero means they have not been read yet, which onLayout, getDesiredHeight and
     * getDesiredWidth all test before reading them.
     */
    private int cellW = 0;
    private int cellH = 0;
    private int gapH = 0;
    private int gapW = 0;

    /**
     * Rows in use, set by setGrid to between 1 and CONTENT_ROW; it drives getDesiredHeight and
     * limits the rows scanned by getContentsView.
     */
    private int mRows = CONTENT_ROW;
    /**
     * The click listeners are kept here instead of being set on the pager, and are attached to
     * each shortcut view as it is created; views made before a listener is set do not receive it.
     */
    private OnLongClickListener mLongClickListener = null;
    private OnClickListener mClickListener;

    public FolderPagedView(Context context) {
        this(context, null);
    }

    public FolderPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Adds the first page at once, so code that reads getChildAt(getChildCount() - 1) always finds
     * a page; clearAllViews and removeItem both keep at least this one page.
     */
    public FolderPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContentIsRefreshable = false;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mIconCache = ((LauncherApplication) context.getApplicationContext()).getIconCache();
        setDataIsReady();
        addNewPage();
    }

    /**
     * Pages are built directly by updateContents and addItem, so the PagedView sync hooks have
     * nothing to do.
     */
    @Override
    public void syncPages() {
    }

    @Override
    public void syncPageItems(int page, boolean immediate) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Metrics are valid only after the page has been laid out; the zero check stops re-reading
        // once cellW is set.
        if (cellW == 0 && getChildCount() != 0) {
            CellLayout page = (CellLayout) getChildAt(0);
            cellW = page.getCellWidth();
            cellH = page.getCellHeight();
            gapW = page.getWidthGap();
            gapH = page.getHeightGap();
        }
    }

    private CellLayout addNewPage() {
        CellLayout page = (CellLayout) mInflater.inflate(R.layout.fih_folder_container, null);
        page.setGridSize(CONTENT_COLUMN, CONTENT_ROW);
        addView(page);
        return page;
    }

    /**
     * Rebuilds all pages from contents and returns the created views in list order. Example: 13
     * items give ceil(13 / 12) = 2 pages; item 5 goes to page 0 at (5 % 4, 5 / 4) = (1,1), and
     * item 12 goes to page 1 at (0,0). A null list returns an empty list and leaves the pages
     * untouched. An empty list leaves one empty page and sets one row.
     */
    public ArrayList<View> updateContents(ArrayList<ShortcutInfo> contents) {
        ArrayList<View> viewsInorder = new ArrayList<View>();
        if (contents == null) {
            return viewsInorder;
        }
        int maxItemCountPerPage = CONTENT_ROW * CONTENT_COLUMN;
        int newPageCount = (int) Math.ceil(contents.size() * 1.0 / maxItemCountPerPage);
        clearAllViews();
        // Starts at 1 because clearAllViews keeps page 0.
        for (int i = 1; i < newPageCount; i++) {
            addNewPage();
        }
        for (int pageIndex = 0; pageIndex < newPageCount; pageIndex++) {
            CellLayout page = (CellLayout) getPageAt(pageIndex);
            int startIndex = pageIndex * maxItemCountPerPage;
            int endIndex = Math.min((pageIndex + 1) * maxItemCountPerPage, contents.size());
            for (int i = startIndex; i < endIndex; i++) {
                int cellX = (i - startIndex) % CONTENT_COLUMN;
                int cellY = (i - startIndex) / CONTENT_COLUMN;
                ShortcutInfo item = contents.get(i);
                BubbleTextView view = (BubbleTextView) getShortcutView(item, page);
                CellLayout.LayoutParams params = new CellLayout.LayoutParams(cellX, cellY, 1, 1);
                page.addViewToCellLayout(view, -1, (int) item.id, params, true);
                // Writes the placement back to the model so the item's screen and cell match its
                // view.
                item.screen = pageIndex;
                item.cellX = cellX;
                item.cellY = cellY;
                viewsInorder.add(view);
            }
        }
        setGrid(contents.size());
        return viewsInorder;
    }

    /**
     * The page is passed as root only so the inflated view gets layout params from it;
     * addViewToCellLayout attaches the view later.
     */
    private View getShortcutView(ShortcutInfo item, ViewGroup root) {
        BubbleTextView view = (BubbleTextView) mInflater.inflate(R.layout.application, root, false);
        view.applyFromShortcutInfo(item, mIconCache);
        if (mLongClickListener != null) {
            view.setOnLongClickListener(mLongClickListener);
        }
        if (mClickListener != null) {
            view.setOnClickListener(mClickListener);
        }
        return view;
    }

    /**
     * Appends an existing view, whose tag must be a ShortcutInfo, at the first vacant cell of the
     * last page. When that page is full, a new page is added and the zero-filled array places the
     * item at (0,0). The view's own CellLayout params are reused if it has any, and the new cell
     * is written into them.
     */
    public View addItem(View itemView) {
        if (itemView == null) {
            return null;
        }
        ShortcutInfo item = (ShortcutInfo) itemView.getTag();
        int screen = getChildCount() - 1;
        CellLayout page = (CellLayout) getChildAt(screen);
        int[] cellXY = page.getFirstVacantCell();
        if (cellXY == null) {
            page = addNewPage();
            cellXY = new int[2];
            screen++;
        }
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) itemView.getLayoutParams();
        if (lp == null) {
            lp = new CellLayout.LayoutParams(cellXY[0], cellXY[1], 1, 1);
        }
        lp.cellX = item.cellX = cellXY[0];
        lp.cellY = item.cellY = cellXY[1];
        item.screen = screen;
        page.addViewToCellLayout(itemView, -1, (int) item.id, lp, true);
        return itemView;
    }

    /**
     * Same placement rule as the other overload, but inflates a new shortcut view for item and
     * attaches the stored listeners to it.
     */
    public View addItem(ShortcutInfo item) {
        if (item == null) {
            return null;
        }
        int screen = getChildCount() - 1;
        CellLayout page = (CellLayout) getChildAt(screen);
        int[] cellXY = page.getFirstVacantCell();
        if (cellXY == null) {
            page = addNewPage();
            cellXY = new int[2];
            screen++;
        }
        BubbleTextView view = (BubbleTextView) mInflater.inflate(R.layout.application, page, false);
        // The guard only skips writing values that are already equal, so the item always ends up
        // holding the chosen cell and page.
        if (item.cellX != cellXY[0] || item.cellY != cellXY[1] || item.screen != screen) {
            item.cellX = cellXY[0];
            item.cellY = cellXY[1];
            item.screen = screen;
        }
        view.applyFromShortcutInfo(item, mIconCache);
        if (mLongClickListener != null) {
            view.setOnLongClickListener(mLongClickListener);
        }
        if (mClickListener != null) {
            view.setOnClickListener(mClickListener);
        }
        CellLayout.LayoutParams params = new CellLayout.LayoutParams(cellXY[0], cellXY[1], 1, 1);
        page.addViewToCellLayout(view, -1, (int) item.id, params, true);

        return view;

    }

    /**
     * Finds the first view whose tag is the same object as item and removes it alone. Unlike
     * removeItem, later items are not shifted, so that cell is left empty.
     */
    public void removeItemView(ShortcutInfo item){
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout page = (CellLayout) getChildAt(i);
            int itemCount = page.getShortcutsAndWidgets().getChildCount();
            for (int j = 0; j < itemCount; j++) {
                View v = page.getShortcutsAndWidgets().getChildAt(j);
                if (v != null && v.getTag() == item) {
                    if(v.getTag() instanceof ShortcutInfo){
                        page.removeView(v);
                    }
                    return;
                }
            }
        }
    }
    /**
     * Matches the tag by identity, then hands the view to the private removeItem, which repacks
     * the pages.
     */
    public void removeItem(ShortcutInfo item) {
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout page = (CellLayout) getChildAt(i);
            int itemCount = page.getShortcutsAndWidgets().getChildCount();
            for (int j = 0; j < itemCount; j++) {
                View v = page.getShortcutsAndWidgets().getChildAt(j);
                if (v != null && v.getTag() == item) {
                    removeItem(v);
                    return;
                }
            }
        }
    }

    /**
     * Removes v and keeps the pages packed. Example: removing (1,2) gives index 2*4 + 1 + 1 = 10.
     * With 12 views counted before removal, cells 10 and 11 move back to 9 and 10. Each later page
     * then gives its first item to the last cell (3,2) of the page before it. An emptied last page
     * is dropped.
     */
    private void removeItem(View v) {
        if (v == null || !(v.getTag() instanceof ShortcutInfo)) {
            return;
        }
        // Shortcut views sit inside the page's shortcuts container, so the page is the view's
        // grandparent.
        CellLayout page = (CellLayout) v.getParent().getParent();
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
        int cellX = lp.cellX;
        int cellY = lp.cellY;
        int index = cellY * CONTENT_COLUMN + cellX + 1;
        // Counted before removal, so this is one past the last occupied index on a packed page.
        int maxIndex = page.getShortcutsAndWidgets().getChildCount();
        page.removeView(v);
        for (; index < maxIndex; index++) {
            moveToPreCell(page, index);
        }
        int pageIndex = indexOfChild(page) + 1;
        while (pageIndex < getChildCount()) {
            CellLayout nextPage = (CellLayout) getChildAt(pageIndex);
            // Pages before the last one are full while packed, so nextPage has an item at (0,0) to
            // give up.
            View removeV = removeFirstItem(nextPage);
            ShortcutInfo item = (ShortcutInfo) removeV.getTag();
            CellLayout.LayoutParams lp1 = (CellLayout.LayoutParams) removeV.getLayoutParams();

            lp1.cellX = CONTENT_COLUMN - 1;
            item.cellX = CONTENT_COLUMN - 1;
            lp1.cellY = CONTENT_ROW - 1;
            item.cellY = CONTENT_ROW - 1;
            item.screen = pageIndex - 1;
            // Index 0 puts the carried view first in the container's child order, while its cell
            // is the last one on the page.
            page.addViewToCellLayout(removeV, 0, (int) item.id, lp1, true);
            if (indexOfChild(page) == mCurrentPage) {
                animToPreCell(removeV);
            }
            page = nextPage;
            pageIndex++;
        }
        int pageCount = getChildCount();
        // The last page is never removed when it is the only page. If it was showing, the pager
        // scrolls left first, and mCurrentPage is clamped in case it now points past the end.
        if (pageCount > 1) {
            CellLayout lastPage = (CellLayout) getChildAt(pageCount - 1);
            if (lastPage.getShortcutsAndWidgets().getChildCount() == 0) {
                if (mCurrentPage == pageCount - 1) {
                    scrollLeft();
                }
                removeView(lastPage);
                if (mCurrentPage >= getChildCount()) {
                    mCurrentPage = getChildCount() - 1;
                }
            }
        }
    }

    /**
     * Removes the item at (0,0) and shifts every remaining item back one cell. The returned view
     * still holds its old params, which the caller overwrites.
     */
    private View removeFirstItem(CellLayout page) {
        View v = page.getChildAt(0, 0);
        int maxIndex = page.getShortcutsAndWidgets().getChildCount();
        page.removeView(v);
        for (int index = 1; index < maxIndex; index++) {
            moveToPreCell(page, index);
        }
        return v;
    }

    /**
     * Removes the item at the last cell (3,2) and shifts the rest forward one cell, leaving (0,0)
     * free. On a full page of 12, index starts at 10, so 10 moves to 11, then 9 to 10, and so on
     * down to 0 moving to 1.
     */
    private View removeLastItem(CellLayout page) {
        View v = page.getChildAt(CONTENT_COLUMN - 1, CONTENT_ROW - 1);
        int index = page.getShortcutsAndWidgets().getChildCount() - 2;
        page.removeView(v);
        for (; index >= 0; index--) {
            moveToNextCell(page, index);
        }
        return v;
    }

    /**
     * Moves the view at reading index index to index - 1. For example, index 4 at (0,1) moves to
     * index 3 at (3,0). The occupancy is cleared before the params change and set after it, so the
     * page's grid follows the view. An empty cell is skipped, which lets callers loop past the
     * last item.
     */
    private void moveToPreCell(CellLayout page, int index) {
        int x = index % CONTENT_COLUMN;
        int y = index / CONTENT_COLUMN;
        View moveV = page.getChildAt(x, y);
        if (moveV != null) {
            ShortcutInfo item = (ShortcutInfo) moveV.getTag();
            page.markCellsAsUnoccupiedForView(moveV);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) moveV.getLayoutParams();
            item.cellX = lp.cellX = (index - 1) % CONTENT_COLUMN;
            item.cellY = lp.cellY = (index - 1) / CONTENT_COLUMN;
            item.screen = indexOfChild(page);
            page.markCellsAsOccupiedForView(moveV);
            moveV.requestLayout();
            if (indexOfChild(page) == mCurrentPage) {
                animToPreCell(moveV);
            }
        }
    }

    /**
     * Mirror of moveToPreCell: index 3 at (3,0) moves to index 4 at (0,1).
     */
    private void moveToNextCell(CellLayout page, int index) {
        int x = index % CONTENT_COLUMN;
        int y = index / CONTENT_COLUMN;
        View moveV = page.getChildAt(x, y);
        if (moveV != null) {
            ShortcutInfo item = (ShortcutInfo) moveV.getTag();
            page.markCellsAsUnoccupiedForView(moveV);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) moveV.getLayoutParams();
            item.cellX = lp.cellX = (index + 1) % CONTENT_COLUMN;
            item.cellY = lp.cellY = (index + 1) / CONTENT_COLUMN;
            item.screen = indexOfChild(page);
            page.markCellsAsOccupiedForView(moveV);
            moveV.requestLayout();
            if (indexOfChild(page) == mCurrentPage) {
                animToNextCell(moveV);
            }
        }
    }

    /**
     * The params already hold the new cell, so the offset is computed from where the view came
     * from relative to where it now sits.
     */
    private void animToPreCell(View v) {
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
        float[] transitionData = getAnimToPreTransitionData(lp.cellX, lp.cellY);
        animToPosition(v, transitionData[0], 0, transitionData[1], 0);
    }

    private void animToNextCell(View v) {
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
        float[] transitionData = getAnimToNextTransitionData(lp.cellX, lp.cellY);
        animToPosition(v, transitionData[0], 0, transitionData[1], 0);
    }

    /**
     * x and y are the new cell. A view now at column 0 below the first row came from the last
     * column of the row above, so it starts three strides right and one row up. Any other view
     * came from one column to the left. With cellW 100 and gapW 10, the wrap gives deltX 330 and
     * the plain case gives -110.
     */
    private float[] getAnimToNextTransitionData(int x, int y) {
        float deltX;
        float deltY;

        if (x == 0 && y != 0) {
            deltX = (cellW + gapW) * (CONTENT_COLUMN - 1);
            deltY = -(cellH + gapH);
        } else {
            deltX = -(cellW + gapW);
            deltY = 0;
        }
        float[] d = {deltX, deltY};
        return d;

    }

    /**
     * A view now in the last column, above the last row, came from column 0 of the next row, so it
     * starts three strides left and one row down. Any other view came from one column to the
     * right, including a view carried into (3,2) from the next page.
     */
    private float[] getAnimToPreTransitionData(int x, int y){
        float deltX;
        float deltY;

        if (x == CONTENT_COLUMN - 1 && y != CONTENT_ROW -1) {
            deltX = (cellW + gapW) * -(CONTENT_COLUMN - 1);
            deltY = (cellH + gapH);
        } else {
            deltX = (cellW + gapW);
            deltY = 0;
        }
        float[] d = {deltX, deltY};
        return d;
    }

    /**
     * Layout has already placed the view in its new cell, so animating translation from the offset
     * back to zero over 250 ms makes it slide from its old spot.
     */
    private void animToPosition(View v,float fromX, float toX, float fromY, float toY) {
        PropertyValuesHolder tranX = PropertyValuesHolder.ofFloat("translationX", fromX, toX);
        PropertyValuesHolder tranY = PropertyValuesHolder.ofFloat("translationY", fromY, toY);
        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(v, tranX, tranY);
        animation.setDuration(250);
        animation.start();
    }

    /**
     * Reads the first itemCount cells of each page in reading order, which relies on each page
     * being packed from (0,0).
     */
    public ArrayList<ShortcutInfo> getContents() {
        ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout page = (CellLayout) getChildAt(i);
            int itemCount = page.getShortcutsAndWidgets().getChildCount();
            for (int j = 0; j < itemCount; j++) {
                contents.add((ShortcutInfo) page.getChildAt(j % CONTENT_COLUMN, j / CONTENT_COLUMN)
                        .getTag());
            }
        }
        return contents;

    }

    /**
     * Collects views in page and reading order, skipping empty cells. Only rows below getRows()
     * are scanned on each page.
     */
    public ArrayList<View> getContentsView() {
        ArrayList<View> contents = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout page = (CellLayout) getChildAt(i);
            for (int y = 0; y < getRows(); y++) {
                for (int x = 0; x < CONTENT_COLUMN; x++) {
                    View itemView = page.getChildAt(x, y);
                    if (itemView != null) {
                        contents.add(itemView);
                    }
                }
            }
        }
        return contents;
    }

    /**
     * Example: mRows 2, cellH 100, gapH 10 and no padding give 2*100 + 1*10 = 210. Before the
     * metrics are read, only the padding is returned.
     */
    public int getDesiredHeight() {
        int row = Math.max(1, mRows);
        if (cellW == 0 && getChildCount() != 0) {
            CellLayout page = (CellLayout) getChildAt(0);
            cellW = page.getCellWidth();
            cellH = page.getCellHeight();
            gapW = page.getWidthGap();
            gapH = page.getHeightGap();
        }
        return getPaddingTop() + getPaddingBottom() + row * cellH
                + (row - 1) * gapH;
    }

    /**
     * Always sized for all four columns, whatever the row count: 4*cellW + 3*gapW plus padding.
     */
    public int getDesiredWidth() {
        if (cellW == 0 && getChildCount() != 0) {
            CellLayout page = (CellLayout) getChildAt(0);
            cellW = page.getCellWidth();
            cellH = page.getCellHeight();
            gapW = page.getWidthGap();
            gapH = page.getHeightGap();
        }
        return getPaddingLeft() + getPaddingRight() + CONTENT_COLUMN * cellW
                + (CONTENT_COLUMN - 1) * gapW;
    }

    /**
     * Example: 5 items give ceil(5 / 4) = 2 rows, 0 items give 1 row, and 12 or more give 3. A
     * negative count is ignored and leaves mRows unchanged.
     */
    public void setGrid(int count) {
        if (count < 0) {
            return;
        }
        int maxItemsPerPage = CONTENT_ROW * CONTENT_COLUMN;
        mRows = CONTENT_ROW;
        if (count < maxItemsPerPage) {
            mRows = Math.max(1, (int) Math.ceil(count * 1.0f / CONTENT_COLUMN));
        }
    }

    public int getCountX() {
        return CONTENT_COLUMN;
    }

    /**
     * Full page height in rows, unlike getRows, which returns the rows in use.
     */
    public int getCountY() {
        return CONTENT_ROW;
    }

    public int getRows() {
        return mRows;
    }

    /**
     * Overridden so the listener goes to each shortcut view instead of the pager; see
     * getShortcutView and addItem.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        mLongClickListener = l;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    public View getCurrentCellLayout() {
        return getPageAt(getCurrentPage());
    }

    /**
     * Empties every page and then deletes all pages but the first. Removing at index 1 each time
     * works because the later pages shift down after each removal.
     */
    public void clearAllViews() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewGroup childPage = (ViewGroup) getChildAt(i);
            childPage.removeAllViews();
        }
        for (int i = 1; i < childCount; i++) {
            removeViewAt(1);
        }
    }

    /**
     * Both DragScroller callbacks do no scrolling here and only return fixed values.
     */
    @Override
    public boolean onEnterScrollArea(int x, int y, int direction) {
        return true;
    }

    @Override
    public boolean onExitScrollArea() {
        return false;
    }

    /**
     * Positions are {cellX, cellY, page}, compared by page, then row, then column. For example,
     * {0,1,0} is greater than {3,0,0} because its row is greater.
     */
    boolean readingOrderGreaterThan(int[] v1, int[] v2) {
        return (v1[2] > v2[2] ||
               ((v1[2] == v2[2]) && (v1[1] > v2[1])) ||
               ((v1[2] == v2[2]) && (v1[1] == v2[1]) && (v1[0] > v2[0])));
    }

    /**
     * Moves the empty slot toward target while dragging, and updates empty in place so the caller
     * can follow it. When the two are on different pages, items are carried across every page
     * between them. The empty slot then sits at the near edge of the target page, and
     * reorderInOnePage finishes the move.
     */
    public void realTimeReorder(int[] empty, int[] target) {
        if (empty[2] != target[2]) {
            if (target[2] > empty[2]) {
                // Shifts every item after the empty slot back one cell, freeing the last cell
                // (3,2); moveToPreCell skips empty cells up to a full page.
                int index = empty[1] * CONTENT_COLUMN + empty[0] + 1;
                CellLayout currentPage = (CellLayout) getPageAt(empty[2]);

                int maxIndex = CONTENT_COLUMN * CONTENT_ROW;
                for (; index < maxIndex; index++) {
                    moveToPreCell(currentPage, index);
                }
                // Each page strictly between gives its first item to the last cell of the page
                // before it.
                int nextPageIndex = empty[2] + 1;
                while (nextPageIndex < target[2]) {
                    CellLayout nextPage = (CellLayout) getChildAt(nextPageIndex);
                    View removeV = removeFirstItem(nextPage);
                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) removeV.getLayoutParams();
                    ShortcutInfo item = (ShortcutInfo) removeV.getTag();
                    lp.cellX = CONTENT_COLUMN - 1;
                    item.cellX = CONTENT_COLUMN - 1;
                    lp.cellY = CONTENT_ROW - 1;
                    item.cellY = CONTENT_ROW - 1;
                    item.screen = nextPageIndex - 1;
                    currentPage.addViewToCellLayout(removeV, -1, (int) item.id, lp, true);
                    currentPage = nextPage;
                    nextPageIndex++;
                }
                // The target page's (0,0) item fills the last cell of the page before. It is
                // removed without shifting, so (0,0) becomes the new empty slot.
                CellLayout targetPage = (CellLayout) getPageAt(target[2]);
                View v = targetPage.getChildAt(0, 0);
                targetPage.removeView(v);
                ShortcutInfo item = (ShortcutInfo) v.getTag();
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                lp.cellX = CONTENT_COLUMN - 1;
                item.cellX = CONTENT_COLUMN - 1;
                lp.cellY = CONTENT_ROW - 1;
                item.cellY = CONTENT_ROW - 1;
                item.screen = target[2] - 1;
                currentPage.addViewToCellLayout(v, -1, (int) item.id, lp, true);
                empty[0] = 0;
                empty[1] = 0;
                empty[2] = target[2];
                reorderInOnePage(empty, target);
            } else {
                // Shifts every item before the empty slot forward one cell, freeing (0,0).
                // Example: with the empty slot at (2,1), index 5 moves first and index 0 moves
                // last.
                CellLayout currentPage = (CellLayout) getPageAt(empty[2]);
                CellLayout pageEnd = (CellLayout) getPageAt(target[2]);
                int index = empty[1] * CONTENT_COLUMN + empty[0] - 1;

                for (; index >= 0; index--) {
                    moveToNextCell(currentPage, index);
                }
                // Each page strictly between gives its last item to cell (0,0) of the page after
                // it, and its remaining items shift forward.
                int prePageIndex = empty[2] - 1;
                while (prePageIndex > target[2]) {
                    CellLayout prePage = (CellLayout) getChildAt(prePageIndex);
                    View removeV = removeLastItem(prePage);
                    ShortcutInfo item = (ShortcutInfo) removeV.getTag();
                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) removeV.getLayoutParams();
                    lp.cellX = 0;
                    item.cellX = 0;
                    lp.cellY = 0;
                    item.cellY = 0;
                    item.screen = prePageIndex + 1;
                    currentPage.addViewToCellLayout(removeV, 0, (int) item.id, lp, true);
                    currentPage = prePage;
                    prePageIndex--;
                }
                // The target page's last-cell item moves to (0,0) of the page after it, leaving
                // (3,2) as the empty slot on the target page.
                View v = pageEnd.getChildAt(CONTENT_COLUMN - 1, CONTENT_ROW - 1);
                pageEnd.removeView(v);
                ShortcutInfo item = (ShortcutInfo) v.getTag();
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                lp.cellX = 0;
                item.cellX = 0;
                lp.cellY = 0;
                item.cellY = 0;
                item.screen = target[2] + 1;
                currentPage.addViewToCellLayout(v, 0, (int) item.id, lp, true);

                empty[0] = CONTENT_COLUMN - 1;
                empty[1] = CONTENT_ROW - 1;
                empty[2] = target[2];
                reorderInOnePage(empty, target);
            }
        } else {
            reorderInOnePage(empty, target);
        }
    }

    /**
     * Does nothing unless both positions are on the same page. Forward example: empty (1,0) and
     * target (2,1) give index 2 and endIndex 6; with 5 views on the page, endIndex is clipped to
     * 5, cells 2 through 5 move back one, and empty becomes (1,1).
     */
    private void reorderInOnePage(int[] empty, int[] target) {
        if (empty[2] == target[2]) {
            CellLayout page = (CellLayout) getPageAt(empty[2]);

            if (readingOrderGreaterThan(target, empty)) {
                int index = empty[1] * CONTENT_COLUMN + empty[0] + 1;
                int endIndex = target[1] * CONTENT_COLUMN + target[0];
                int itemCount = page.getShortcutsAndWidgets().getChildCount();
                // The clip stops the empty slot from moving past the occupied run when the target
                // is beyond the last item.
                if (endIndex > itemCount) {
                    endIndex = itemCount;
                }
                while (index <= endIndex) {
                    moveToPreCell(page, index);
                    index++;
                }
                empty[0] = endIndex % CONTENT_COLUMN;
                empty[1] = endIndex / CONTENT_COLUMN;

            } else {
                // Backward example: empty (2,1) gives index 5, and target (1,0) gives endIndex 1;
                // indices 5 down to 1 move forward one cell, and the empty slot takes the target
                // cell.
                int index = empty[1] * CONTENT_COLUMN + empty[0] - 1;
                int endIndex = target[1] * CONTENT_COLUMN + target[0];
                while (index >= endIndex) {
                    moveToNextCell(page, index);
                    index--;
                }
                empty[0] = target[0];
                empty[1] = target[1];
            }
        }
    }
}
