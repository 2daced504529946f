/*
 * Drags a launcher item across the screen and drops it on a target. A touch-down is recorded by
 * onInterceptTouchEvent, and startDrag then builds a DragObject and an ImageView of the item in
 * the DragLayer. Each later move goes through onTouchEvent to handleMoveEvent, which moves the
 * view, sends enter, over and exit calls to the target under the finger, and arms the edge scroll.
 * On release, drop asks the target to accept and reports the outcome to the DragSource, and
 * endDrag clears all drag state. The Handler, the touch arrays and the scroll direction are shared
 * by every step, all on the main thread.
 */
package com.melrolia.foxlauncher;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Moves a picture of the dragged item with the finger over the DragLayer, tells the drop targets
 * under it, turns one page when the finger rests at an edge, and hands the item to the target
 * where it is let go.
 */
class DragController {
    /**
     * Milliseconds the finger must stay in an edge zone before the page turns.
     */
    static final int SCROLL_DELAY = 500;
    private static final int SCROLL_LEFT = 0;
    private static final int SCROLL_RIGHT = 1;

    private final Launcher mLauncher;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
    /**
     * Width in pixels of the strip along the left and right edges that starts a page scroll.
     */
    private final int mScrollZone;
    /**
     * Where the last ACTION_DOWN landed; startDrag takes the finger's start point from here, so a
     * touch-down must come before the drag starts.
     */
    private final int[] mLastTouch = new int[2];
    /**
     * Scratch array reused by findDropTarget, so it allocates nothing on each move.
     */
    private final int[] mCoordinates = new int[2];

    /**
     * Non-null exactly while a drag runs; isDragging and the touch routing depend on this.
     */
    private DropTarget.DragObject mDragObject;
    private DropTarget mLastDropTarget;
    private DragScroller mDragScroller;
    /**
     * SCROLL_LEFT, SCROLL_RIGHT, or -1 when the finger is outside both edge zones.
     */
    private int mScrollDirection = -1;

    /**
     * Runs once per entry into an edge zone. handleMoveEvent reposts it only when the direction
     * changes, so the finger must leave the zone and come back to turn another page.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        public void run() {
            // The drag may have ended, or the scroller been cleared, while this was waiting.
            if (mDragScroller == null || mDragObject == null) {
                return;
            }
            if (mScrollDirection == SCROLL_LEFT) {
                mDragScroller.scrollLeft();
            } else {
                mDragScroller.scrollRight();
            }
        }
    };

    DragController(Launcher launcher) {
        mLauncher = launcher;
        mScrollZone = launcher.getResources().getDimensionPixelSize(R.dimen.scroll_zone);
    }

    void addDropTarget(DropTarget target) {
        mDropTargets.add(target);
    }

    void removeDropTarget(DropTarget target) {
        mDropTargets.remove(target);
    }

    /** The pages that scroll while the dragged item rests at an edge. */
    void setDragScroller(DragScroller scroller) {
        mDragScroller = scroller;
    }

    boolean isDragging() {
        return mDragObject != null;
    }

    /**
     * Starts dragging the view's item: its picture appears where the view is and follows the
     * finger from the point where the finger last touched down.
     */
    void startDrag(View v, Bitmap bitmap, DragSource source, Object dragInfo) {
        DragLayer dragLayer = mLauncher.getDragLayer();
        int[] loc = new int[2];
        // The picture starts exactly over the source view, so it seems to lift off in place.
        dragLayer.getLocationInDragLayer(v, loc);
        ImageView dragView = new ImageView(mLauncher);
        dragView.setImageBitmap(bitmap);
        // The DragLayer lays this child out at lp.x and lp.y with these pixel sizes, so the bitmap
        // size becomes the drag view's size.
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        lp.customPosition = true;
        lp.x = loc[0];
        lp.y = loc[1];
        dragLayer.addView(dragView, lp);

        mDragObject = new DropTarget.DragObject();
        mDragObject.dragView = dragView;
        mDragObject.dragInfo = dragInfo;
        mDragObject.dragSource = source;
        mDragObject.x = mLastTouch[0];
        mDragObject.y = mLastTouch[1];
        // Keeps the grip point. A touch at (130, 420) on a view at (100, 380) gives an offset of
        // (30, 40), so when the finger reaches (200, 500) the picture is placed at (170, 460).
        mDragObject.xOffset = mLastTouch[0] - loc[0];
        mDragObject.yOffset = mLastTouch[1] - loc[1];
        // No target has seen onDragEnter yet, so the first move calls onDragEnter on whatever
        // target lies under the finger.
        mLastDropTarget = null;
    }

    /** Called by the DragLayer for every touch; while dragging it keeps the touches. */
    boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastTouch[0] = (int) ev.getX();
            mLastTouch[1] = (int) ev.getY();
        }
        // Returning true makes the DragLayer send the rest of the gesture to its own onTouchEvent,
        // which forwards it here.
        return isDragging();
    }

    boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return false;
        }
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                handleMoveEvent(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // The last move runs first so targets and the picture see the release point before
                // drop.
                handleMoveEvent(x, y);
                drop(x, y);
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                // On cancel no target accepts the item, and the source hears that the drop failed
                // so it can put the item back.
                if (mLastDropTarget != null) {
                    mLastDropTarget.onDragExit(mDragObject);
                }
                mDragObject.dragSource.onDropCompleted(null, mDragObject, false, false);
                endDrag();
                break;
        }
        // Every event is consumed while dragging, even unhandled actions.
        return true;
    }

    private void handleMoveEvent(int x, int y) {
        mDragObject.x = x;
        mDragObject.y = y;
        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) mDragObject.dragView.getLayoutParams();
        lp.x = x - mDragObject.xOffset;
        lp.y = y - mDragObject.yOffset;
        // Only the layout params change here; requestLayout makes DragLayer.onLayout place the
        // view at the new x and y.
        mDragObject.dragView.requestLayout();

        DropTarget target = findDropTarget(x, y);
        // Exit and enter are sent only when the target under the finger changes, and they always
        // come before this move's onDragOver.
        if (target != mLastDropTarget) {
            if (mLastDropTarget != null) {
                mLastDropTarget.onDragExit(mDragObject);
            }
            if (target != null) {
                target.onDragEnter(mDragObject);
            }
            mLastDropTarget = target;
        }
        if (target != null) {
            target.onDragOver(mDragObject);
        }

        int direction = -1;
        if (x < mScrollZone) {
            direction = SCROLL_LEFT;
        } else if (x > mLauncher.getDragLayer().getWidth() - mScrollZone) {
            direction = SCROLL_RIGHT;
        }
        if (direction != mScrollDirection) {
            // A pending scroll for the old direction is dropped, so crossing from one edge to the
            // other never fires the stale direction.
            mHandler.removeCallbacks(mScrollRunnable);
            mScrollDirection = direction;
            if (direction != -1) {
                mHandler.postDelayed(mScrollRunnable, SCROLL_DELAY);
            }
        }
    }

    private DropTarget findDropTarget(int x, int y) {
        // Searches from the most recently added target backwards, so where targets overlap, the
        // one added last wins.
        for (int i = mDropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = mDropTargets.get(i);
            View view = (View) target;
            // Hidden or disabled targets are skipped even when the point is inside their bounds.
            if (!target.isDropEnabled() || !view.isShown()) {
                continue;
            }
            target.getLocationInDragLayer(mCoordinates);
            // The left and top edges count as inside and the right and bottom edges do not, so
            // adjoining targets never both match.
            if (x >= mCoordinates[0] && x < mCoordinates[0] + view.getWidth()
                    && y >= mCoordinates[1] && y < mCoordinates[1] + view.getHeight()) {
                DropTarget delegate = target.getDropTargetDelegate(mDragObject);
                // A target can pass the drop to an inner target, which is then the one that gets
                // the drag calls.
                return delegate != null ? delegate : target;
            }
        }
        return null;
    }

    private void drop(int x, int y) {
        DropTarget target = findDropTarget(x, y);
        boolean accepted = false;
        if (target != null) {
            // The target gets onDragExit before acceptDrop and onDrop, so any hover state is
            // settled before the item lands.
            target.onDragExit(mDragObject);
            if (target.acceptDrop(mDragObject)) {
                target.onDrop(mDragObject);
                accepted = true;
            }
        }
        // The source is always told the outcome, with a null view when the release was over no
        // target.
        mDragObject.dragSource.onDropCompleted((View) target, mDragObject, false, accepted);
    }

    private void endDrag() {
        mHandler.removeCallbacks(mScrollRunnable);
        mScrollDirection = -1;
        // The drag view is removed here, after the target and source have handled the drop.
        mLauncher.getDragLayer().removeView(mDragObject.dragView);
        mDragObject = null;
        mLastDropTarget = null;
    }
}
