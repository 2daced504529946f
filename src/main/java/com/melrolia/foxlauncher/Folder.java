/*
 * Runs an open folder. bind sorts the folder's items into reading order and hands them to the
 * FolderPagedView. A long press lifts an item: its cell is saved as both the free cell and the
 * target, its view is taken off the page, and the DragController drags it with this folder as both
 * source and target. While it hovers, onDragOver turns the finger position into a target cell and
 * an Alarm waits REORDER_DELAY ms before realTimeReorder shifts the other items. On drop or
 * failure the view is put back at the free cell and every item's position is saved. Name editing
 * and the bulk-add button are handled by the listeners.
 */
package com.melrolia.foxlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * An open folder over the workspace: its name, which can be edited, an add button, and its items
 * on the pages of a FolderPagedView. A tap starts an item; dragging one reorders the folder.
 */
public class Folder extends LinearLayout implements DragSource, DropTarget, View.OnClickListener,
        View.OnLongClickListener, TextView.OnEditorActionListener {
    /**
     * Milliseconds the finger must rest over a cell before the items shift, so that passing over
     * cells does not reshuffle them.
     */
    private static final int REORDER_DELAY = 150;

    private Launcher mLauncher;
    FolderInfo mInfo;
    FolderEditText mFolderName;
    private FolderIcon mFolderIcon;
    private FolderPagedView mContent;

    private final Alarm mReorderAlarm = new Alarm();
    /** The free cell and the cell under the finger while an item is dragged, as {x, y, page}. */
    private final int[] mEmptyCell = new int[3];
    private final int[] mTargetCell = new int[3];
    private View mCurrentDragView;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = (Launcher) context;
        mReorderAlarm.setOnAlarmListener(new OnAlarmListener() {
            public void onAlarm(Alarm alarm) {
                // Receives the same arrays the drag updates, so the reorder uses the latest free
                // and target cells.
                mContent.realTimeReorder(mEmptyCell, mTargetCell);
            }
        });
    }

    static Folder fromXml(Context context) {
        return (Folder) LayoutInflater.from(context).inflate(R.layout.user_folder, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFolderName = (FolderEditText) findViewById(R.id.folder_name);
        mFolderName.setFolder(this);
        mFolderName.setOnEditorActionListener(this);
        mContent = (FolderPagedView) findViewById(R.id.folder_container);
        mContent.setOnClickListener(this);
        mContent.setOnLongClickListener(this);
        findViewById(R.id.folder_bulk_add).setOnClickListener(this);
    }

    void bind(FolderInfo info, FolderIcon icon) {
        mInfo = info;
        mFolderIcon = icon;
        mFolderName.setText(info.title);
        ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>(info.contents);
        java.util.Collections.sort(contents, new java.util.Comparator<ShortcutInfo>() {
            public int compare(ShortcutInfo a, ShortcutInfo b) {
                // Sorts by page, then row, then column: page 1, row 2, column 3 gives 10203. Equal
                // keys are ordered by id, so the order is stable. The key orders correctly only
                // while cells stay below 100.
                int ia = (a.screen * 100 + a.cellY) * 100 + a.cellX;
                int ib = (b.screen * 100 + b.cellY) * 100 + b.cellX;
                return ia != ib ? Integer.compare(ia, ib) : Long.compare(a.id, b.id);
            }
        });
        mContent.updateContents(contents);
    }

    ArrayList<ShortcutInfo> getContentsInReadingOrder() {
        return mContent.getContents();
    }

    /** Shows the given items in this order and stores them as the folder's contents. */
    void updateContents(ArrayList<ShortcutInfo> contents) {
        // A fresh list, so later changes to the caller's list do not reach the folder.
        mInfo.contents = new ArrayList<ShortcutInfo>(contents);
        mContent.updateContents(mInfo.contents);
        saveContents();
    }

    private void saveContents() {
        for (ShortcutInfo item : mInfo.contents) {
            // Each item is written with the folder's id as its container and its current page and
            // cell.
            LauncherModel.addOrMoveItemInDatabase(mLauncher, item, mInfo.id, item.screen, item.cellX, item.cellY);
        }
    }

    /** Takes out the items of a removed package; their rows are gone already. */
    void removePackage(String packageName) {
        // Iterates a copy because matching items are removed from mInfo.contents inside the loop.
        for (ShortcutInfo info : new ArrayList<ShortcutInfo>(mInfo.contents)) {
            if (Launcher.belongsTo(info, packageName)) {
                mInfo.contents.remove(info);
                mContent.removeItem(info);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.folder_bulk_add) {
            FolderPreview preview = FolderPreview.fromXml(mLauncher, this);
            // The bulk state is read before closeFolder, so the preview sees it as it was while
            // this folder was open.
            preview.rememberBulkState(mLauncher.getBulkState());
            mLauncher.closeFolder();
            mLauncher.showFolderPreview(preview);
        } else if (v.getTag() instanceof ShortcutInfo) {
            mLauncher.startActivitySafely(((ShortcutInfo) v.getTag()).intent, v.getTag());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doneEditingFolderName(true);
            return true;
        }
        return false;
    }

    /** Takes the edited name as the folder's title and stores it. */
    void doneEditingFolderName(boolean commit) {
        String title = mFolderName.getText().toString();
        // Nothing is written when the name did not change or commit is false; focus is cleared in
        // every case.
        if (commit && !title.equals(String.valueOf(mInfo.title))) {
            mInfo.setTitle(title);
            mFolderIcon.setText(title);
            LauncherModel.updateItemInDatabase(mLauncher, mInfo);
        }
        mFolderName.clearFocus();
    }

    @Override
    public boolean onLongClick(View v) {
        if (!(v.getTag() instanceof ShortcutInfo)) {
            return false;
        }
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
        mEmptyCell[0] = lp.cellX;
        mEmptyCell[1] = lp.cellY;
        mEmptyCell[2] = mContent.getCurrentPage();
        mTargetCell[0] = mEmptyCell[0];
        mTargetCell[1] = mEmptyCell[1];
        mTargetCell[2] = mEmptyCell[2];
        mCurrentDragView = v;
        // At least 1 by 1, because Bitmap.createBitmap rejects zero sizes, for example for a view
        // that has not been laid out.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The view leaves the page but is kept in mCurrentDragView, so placeDraggedView can add
        // the same view back later.
        mContent.removeItemView((ShortcutInfo) v.getTag());
        // Edge scrolling turns the folder's pages during this drag; onDropCompleted hands it back
        // to the workspace.
        mLauncher.getDragController().setDragScroller(mContent);
        mLauncher.getDragController().startDrag(v, b, this, v.getTag());
        return true;
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void onDragEnter(DragObject d) {
    }

    @Override
    public void onDragOver(DragObject d) {
        // Items from other sources are not reordered here; acceptDrop refuses them as well.
        if (d.dragSource != this) {
            return;
        }
        CellLayout page = (CellLayout) mContent.getCurrentCellLayout();
        int[] loc = new int[2];
        mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(page, loc);
        // Cell column from the finger's x within the page's padded area; Math.max(1, ...) avoids
        // dividing by zero before layout.
        int x = (d.x - loc[0] - page.getPaddingLeft()) / Math.max(1, page.getCellWidth() + page.getWidthGap());
        int y = (d.y - loc[1] - page.getPaddingTop()) / Math.max(1, page.getCellHeight() + page.getHeightGap());
        x = Math.max(0, Math.min(x, mContent.getCountX() - 1));
        y = Math.max(0, Math.min(y, mContent.getCountY() - 1));
        int pageIndex = mContent.getCurrentPage();
        // Past the last item the drop goes to the end of the packed items.
        int count = page.getShortcutsAndWidgets().getChildCount() + (pageIndex == mEmptyCell[2] ? 1 : 0);
        // With 4 columns, a finger at column 2, row 1 gives index 6. If the source page has 5
        // views, count is 6 and the index is held to 5, which is cell (1, 1).
        int index = Math.min(y * mContent.getCountX() + x, count - 1);
        int[] target = {index % mContent.getCountX(), index / mContent.getCountX(), pageIndex};
        if (target[0] != mTargetCell[0] || target[1] != mTargetCell[1] || target[2] != mTargetCell[2]) {
            System.arraycopy(target, 0, mTargetCell, 0, 3);
            // Only a change of cell restarts the alarm, so staying over one cell lets it fire.
            mReorderAlarm.setAlarm(REORDER_DELAY);
        }
    }

    @Override
    public void onDragExit(DragObject d) {
        // A pending reorder is applied at once, since DragController calls onDragExit just before
        // onDrop; this way the drop lands on a settled layout.
        if (mReorderAlarm.alarmPending()) {
            mReorderAlarm.cancelAlarm();
            mContent.realTimeReorder(mEmptyCell, mTargetCell);
        }
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        return d.dragSource == this;
    }

    @Override
    public void onDrop(DragObject d) {
        placeDraggedView();
        // The contents are read back from the pages, so the stored order matches what the reorder
        // left on screen.
        mInfo.contents = mContent.getContents();
        saveContents();
    }

    /** Puts the dragged item's view back at the free cell. */
    private void placeDraggedView() {
        if (mCurrentDragView == null) {
            return;
        }
        ShortcutInfo item = (ShortcutInfo) mCurrentDragView.getTag();
        CellLayout page = (CellLayout) mContent.getPageAt(mEmptyCell[2]);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) mCurrentDragView.getLayoutParams();
        item.cellX = lp.cellX = mEmptyCell[0];
        item.cellY = lp.cellY = mEmptyCell[1];
        item.screen = mEmptyCell[2];
        // The view goes back on the page that held the free cell, with the item's id as its view
        // id.
        page.addViewToCellLayout(mCurrentDragView, -1, (int) item.id, lp, true);
        mCurrentDragView.setVisibility(View.VISIBLE);
        mCurrentDragView = null;
    }

    @Override
    public void onDropCompleted(View target, DragObject d, boolean isFlingToDelete, boolean success) {
        if (!success) {
            // After a failed or cancelled drop, the item returns to the free cell; it is not saved
            // here.
            placeDraggedView();
        }
        mLauncher.getDragController().setDragScroller(mLauncher.getWorkspace());
    }

    @Override
    public void onFlingToDeleteCompleted() {
    }

    @Override
    public boolean supportsFlingToDelete() {
        return false;
    }

    @Override
    public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
    }

    @Override
    public DropTarget getDropTargetDelegate(DragObject d) {
        return null;
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }
}
