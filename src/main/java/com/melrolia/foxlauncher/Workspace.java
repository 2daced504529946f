/*
 * Holds the home screen's pages, each a CellLayout whose ShortcutAndWidgetContainer carries the
 * item views, and uses the hotseat's CellLayout for items stored there. Pages are created by
 * createScreens and addScreen and never rebuilt from data. Adding, removing and reordering pages
 * rewrites the page index of every moved item through LauncherModel and stores the page count.
 * Every touch passes first through trackGesture, which claims vertical swipes and pinches, before
 * PagedView's paging sees it. An item dragged from a page is hidden in place, and a drop moves it
 * to the cell under the finger on the current page and stores its new place.
 */
package com.melrolia.foxlauncher;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.melrolia.foxlauncher.configure.ConfigureManager;
import com.melrolia.foxlauncher.gesture.GestureRespond;
import com.melrolia.foxlauncher.ui.PagedViewIndicator;
import com.melrolia.foxlauncher.utility.PreferencesProvider;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The home screen: pages of CellLayouts that hold the items of the desktop. Items of the hotseat
 * go to the hotseat's layout. The pages move with the stored transition effect, a vertical swipe
 * is a gesture, and items are dragged between cells and pages.
 */
public class Workspace extends PagedView implements DropTarget, DragSource, DragScroller {
    /**
     * The preview lasts 1200 ms: half a page out and back.
     */
    private static final int PREVIEW_EFFECT_DURATION = 1200;

    private Launcher mLauncher;
    private GestureRespond mGesture;
    private ScreenChangeCallback mScreenChangeCallback;
    /**
     * Set and read through setState and getState; nothing else here acts on it.
     */
    private State mState = State.NORMAL;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mGestureDone;
    /**
     * Time and action of the last event tracked, so the same event reaching both touch handlers is
     * counted once.
     */
    private long mLastTrackedTime = -1;
    private int mLastTrackedAction = -1;
    /**
     * Distance between the first two fingers when the second came down; a pinch is measured
     * against it.
     */
    private float mPinchDistance;
    private VelocityTracker mVelocityTracker;

    /** The view being dragged from the workspace, and its cell before the drag. */
    private View mDragView;
    private CellLayout mDragSourceLayout;

    enum State {
        NORMAL, BULK_LOADED
    }

    /** Told when a page is added. */
    interface ScreenChangeCallback {
        void onScreenChanged(CellLayout layout);
    }

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // False keeps invalidatePageData from running, so pages come only from createScreens and
        // addScreen.
        mContentIsRefreshable = false;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Workspace, defStyle, 0);
        // The grid size in the layout's attributes, falling back to the model's current counts, is
        // handed to LauncherModel; recycle returns the TypedArray to the framework's pool.
        LauncherModel.updateWorkspaceLayoutCells(
                a.getInt(R.styleable.Workspace_cellCountX, LauncherModel.getCellCountX()),
                a.getInt(R.styleable.Workspace_cellCountY, LauncherModel.getCellCountY()));
        a.recycle();
    }

    /**
     * Must run before touches and drags arrive: trackGesture calls mGesture on every down, and the
     * item and drag code calls mLauncher.
     */
    void setup(Launcher launcher) {
        mLauncher = launcher;
        setupEffect(launcher, PreferencesProvider.Interface.EffectTranstion.DESKTOP);
        mGesture = new GestureRespond(launcher);
        PagedViewIndicator indicator = (PagedViewIndicator) launcher.findViewById(R.id.paged_view_indicator);
        setScrollingIndicator(indicator);
        // Tapping a dot of the indicator snaps to that page.
        indicator.setOnSelectListener(new PagedViewIndicator.OnIndicatorSelect() {
            public void onSelect(int id) {
                snapToPage(id);
            }
        });
    }

    /** The workspace's pages are filled by the Launcher's bind calls, not synced from data. */
    @Override
    public void syncPages() {
    }

    @Override
    public void syncPageItems(int page, boolean immediate) {
    }

    /** A launcher setting's switch, as FoxLauncherSettings stores it, or its R.bool default. */
    private boolean isSettingOn(String key, int defaultResId) {
        // Read on every call, so a changed setting applies at the next snap or scroll; an unset
        // key falls back to the R.bool value.
        return getContext().getSharedPreferences(PreferencesProvider.PREFERENCES_KEY, Context.MODE_PRIVATE)
                .getBoolean(key, getResources().getBoolean(defaultResId));
    }

    /** With cycle screens on, a swipe past the last page goes to the first, and back. */
    @Override
    protected void snapToPage(int whichPage, int duration) {
        int count = getPageCount();
        if (count > 0 && isSettingOn(PreferencesProvider.Interface.getCycleScrollKey(), R.bool.fih_cycle_screen_enable)) {
            // Wraps the target before the base class clamps it: with 5 pages, -1 becomes 4 and 5
            // becomes 0, and the snap then animates straight across the pages between. scrollLeft
            // and scrollRight stop at the ends before calling here, so they never wrap.
            whichPage = (whichPage + count) % count;
        }
        super.snapToPage(whichPage, duration);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The wallpaper follows every scroll frame, not only the end of a snap.
        updateWallpaperOffset();
    }

    @Override
    protected void onPageEndMoving() {
        super.onPageEndMoving();
        updateWallpaperOffset();
    }

    /**
     * With scroll wallpaper on, the wallpaper follows the pages: x goes from 0 on the first page
     * to 1 on the last. Off, it stays centred.
     */
    private void updateWallpaperOffset() {
        // With 5 pages 1080 wide the range is 4320, and a scroll of 2160 gives x 0.5.
        int range = (getPageCount() - 1) * getWidth();
        float x = 0.5f;
        if (range > 0 && isSettingOn(PreferencesProvider.Interface.getWallpaperScrollKey(), R.bool.fih_scroll_wallpaper_enable)) {
            x = Math.max(0f, Math.min(1f, getScrollX() / (float) range));
        }
        // Without a window token, before attach or after detach, no offset is sent.
        if (getWindowToken() != null) {
            WallpaperManager.getInstance(getContext()).setWallpaperOffsets(getWindowToken(), x, 0.5f);
        }
    }

    State getState() {
        return mState;
    }

    void setState(State state) {
        mState = state;
    }

    View getGunnerIndicator() {
        return mLauncher.findViewById(R.id.workspace_gunner_indicator);
    }

    void setScreenChangeCallback(ScreenChangeCallback callback) {
        mScreenChangeCallback = callback;
    }

    /** Gives the workspace count empty pages. */
    void createScreens(int count) {
        // Drops every existing page and its views; unlike addScreen, it neither stores the count
        // nor calls the callback.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            addView(inflateScreen());
        }
    }

    private CellLayout inflateScreen() {
        // Inflating against this view without attaching gives the page layout params of this view
        // group; addView then adds it.
        return (CellLayout) LayoutInflater.from(getContext()).inflate(R.layout.workspace_screen, this, false);
    }

    /** Adds an empty page at the end and stores the new page count. */
    void addScreen() {
        CellLayout layout = inflateScreen();
        addView(layout);
        // The count is stored after the add, so it includes the new page.
        ConfigureManager.saveScreenCount(getChildCount());
        if (mScreenChangeCallback != null) {
            mScreenChangeCallback.onScreenChanged(layout);
        }
    }

    /** Removes a page with its items; the pages after it move up one place. */
    void removeScreen(int index) {
        CellLayout layout = (CellLayout) getChildAt(index);
        ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
        // Every item on the page is deleted from the database before the page goes, since its
        // views are removed with it.
        for (int i = 0; i < container.getChildCount(); i++) {
            LauncherModel.deleteItemFromDatabase(mLauncher, (ItemInfo) container.getChildAt(i).getTag());
        }
        removeViewAt(index);
        // Items on later pages have moved down one index and are rewritten: removing page 1 of 4
        // makes the items of page 2 belong to page 1.
        updateWorkspaceScreens(index, false);
        // If the last page was showing and was removed, the view moves to the new last page.
        if (mCurrentPage >= getChildCount()) {
            setCurrentPage(getChildCount() - 1);
        }
    }

    /** Puts the pages in a new order: order holds, for each new place, the page's old index. */
    void swapScreens(ArrayList<Integer> order) {
        ArrayList<View> pages = new ArrayList<View>();
        // order must name each old page once: [2, 0, 1] puts old page 2 first. Views are collected
        // before removeAllViews because indices change after it. A repeated index would add one
        // view twice, which ViewGroup refuses with an IllegalStateException.
        for (int i = 0; i < order.size(); i++) {
            pages.add(getChildAt(order.get(i)));
        }
        removeAllViews();
        for (View page : pages) {
            addView(page);
        }
        updateWorkspaceScreens(0, true);
    }

    /**
     * After pages were added, removed or moved, writes each item's page to its row and stores
     * the page count.
     */
    void updateWorkspaceScreens(int index, boolean moved) {
        for (int screen = 0; screen < getChildCount(); screen++) {
            ShortcutAndWidgetContainer container = ((CellLayout) getChildAt(screen)).getShortcutsAndWidgets();
            for (int i = 0; i < container.getChildCount(); i++) {
                ItemInfo info = (ItemInfo) container.getChildAt(i).getTag();
                // Only items whose stored page differs are written, so an unchanged order causes
                // no database writes; hotseat items are not touched.
                if (info.screen != screen) {
                    info.screen = screen;
                    LauncherModel.updateItemInDatabase(mLauncher, info);
                }
            }
        }
        ConfigureManager.saveScreenCount(getChildCount());
        requestLayout();
    }

    /** Whether the page holds items. */
    boolean screenHasItems(int index) {
        return ((CellLayout) getChildAt(index)).getCellChildCount() > 0;
    }

    /**
     * Adds an item view to a page, or to the hotseat, at the given cells. Returns false when the
     * place does not exist.
     */
    boolean addInScreen(View child, long container, int screen, int x, int y, int spanX, int spanY) {
        CellLayout layout = getLayout(container, screen);
        if (layout == null) {
            return false;
        }
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
        ItemInfo info = (ItemInfo) child.getTag();
        // Long-clicks on the item go to the Launcher.
        child.setOnLongClickListener(mLauncher);
        // The item's id, cast to int, becomes the view id.
        return layout.addViewToCellLayout(child, -1, (int) info.id, lp, true);
    }

    private CellLayout getLayout(long container, int screen) {
        // A hotseat item ignores screen; a page index outside the pages gives null, and
        // addInScreen then returns false.
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            return mLauncher.getHotseat().getLayout();
        } else if (screen >= 0 && screen < getChildCount()) {
            return (CellLayout) getChildAt(screen);
        }
        return null;
    }

    /** The pages' layouts, then the hotseat's. */
    ArrayList<CellLayout> getAllLayouts() {
        ArrayList<CellLayout> layouts = new ArrayList<CellLayout>();
        for (int i = 0; i < getChildCount(); i++) {
            layouts.add((CellLayout) getChildAt(i));
        }
        // The hotseat comes last, so workspace page i is also index i here.
        layouts.add(mLauncher.getHotseat().getLayout());
        return layouts;
    }

    /** Removes the views of the given items from the pages and the hotseat. */
    void removeItems(Collection<? extends ItemInfo> items) {
        for (CellLayout layout : getAllLayouts()) {
            ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
            // Walks backwards so that removing a child does not shift the ones still to be
            // checked.
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                View child = container.getChildAt(i);
                // The collection's contains decides whether each view's tag matches.
                if (items.contains(child.getTag())) {
                    layout.removeView(child);
                }
            }
        }
    }

    void removeViewsForTag(ArrayList<ShortcutInfo> tags) {
        removeItems(tags);
    }

    void removeViewForTag(ItemInfo tag) {
        ArrayList<ItemInfo> tags = new ArrayList<ItemInfo>();
        tags.add(tag);
        removeItems(tags);
    }

    /** The applications and shortcuts on the pages, page by page in reading order. */
    ArrayList<ShortcutInfo> getShortcuts() {
        ArrayList<ShortcutInfo> shortcuts = new ArrayList<ShortcutInfo>();
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout layout = (CellLayout) getChildAt(i);
            for (int y = 0; y < layout.getCountY(); y++) {
                for (int x = 0; x < layout.getCountX(); x++) {
                    View v = layout.getChildAt(x, y);
                    if (v != null && v.getTag() instanceof ShortcutInfo
                            && !shortcuts.contains(v.getTag())) {
                        shortcuts.add((ShortcutInfo) v.getTag());
                    }
                }
            }
        }
        return shortcuts;
    }

    /** Plays the stored effect once: the pages move half a page and back. */
    public void previewEffect() {
        final int start = getScrollX();
        // The effect is fixed at the start, so a Random setting plays one effect throughout.
        final FihEffectTranstion.TransitionEffect effect = getEffect();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 0.5f, 0f);
        animator.setDuration(PREVIEW_EFFECT_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (Float) animation.getAnimatedValue();
                // The centre moves by up to half the width: with a width of 1080 from scroll 0 it
                // goes from 540 to 1080 and back, while the scroll itself never changes.
                mEffect.screenScrolledByEffect(effect, start + getWidth() / 2 + (int) (offset * getWidth()));
                // At the end the effect is reset so the pages return to normal.
                if (animation.getAnimatedFraction() >= 1f) {
                    mEffect.resetEffect();
                }
            }
        });
        animator.start();
    }

    /** Moves x so that a page turned by the given degrees keeps its edge where it was. */
    float getOffsetXForRotation(float degrees, int width, int height) {
        Matrix matrix = new Matrix();
        Camera camera = new Camera();
        // The rotation turns about the page centre, set up by the translations around the camera
        // matrix. The bottom-right corner is mapped, and its x shift is returned, signed by
        // degrees. At 0 degrees the corner stays at width and the result is 0.
        camera.rotateY(Math.abs(degrees));
        camera.getMatrix(matrix);
        matrix.preTranslate(-width * 0.5f, -height * 0.5f);
        matrix.postTranslate(width * 0.5f, height * 0.5f);
        float[] corner = {width, height};
        matrix.mapPoints(corner);
        return (width - corner[0]) * (degrees > 0.0f ? 1.0f : -1.0f);
    }

    /** Interpolates along the depth of a camera with the given focal length. */
    static class ZInterpolator implements TimeInterpolator {
        private final float focalLength;

        ZInterpolator(float foc) {
            focalLength = foc;
        }

        public float getInterpolation(float input) {
            // Normalised so that input 0 gives 0 and input 1 gives 1; with a focal length of 0.5,
            // input 0.5 gives 0.5 / 0.667 = 0.75.
            return (1.0f - focalLength / (focalLength + input)) / (1.0f - focalLength / (focalLength + 1.0f));
        }
    }

    private static float getPinchDistance(MotionEvent ev) {
        // Uses the first two pointers only; the event must have at least two.
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }

    /**
     * Watches a touch for a vertical swipe, which is a gesture: up shows the menu (one layer) or
     * all apps (two layers), down pulls the status bar. Two fingers that pinch in open the edit
     * screen when the pinch setting is on. Returns true once the touch is one.
     */
    private boolean trackGesture(MotionEvent ev) {
        // A touch that no child takes reaches both onInterceptTouchEvent and onTouchEvent.
        if (ev.getEventTime() == mLastTrackedTime && ev.getActionMasked() == mLastTrackedAction) {
            // A repeat returns the earlier answer, without adding the event to the velocity
            // tracker again or firing a gesture twice.
            return mGestureDone;
        }
        mLastTrackedTime = ev.getEventTime();
        mLastTrackedAction = ev.getActionMasked();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Each down starts a new touch, so a gesture fires at most once per touch.
                mGestureDone = false;
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mGesture.onActionDown();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger also lands here and restarts the pinch measure from the first two
                // fingers.
                mPinchDistance = getPinchDistance(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (!mGestureDone && ev.getPointerCount() > 1) {
                    // A pinch-in means the first two fingers came more than twice the touch slop
                    // closer than when the second came down; the setting key depends on the layer
                    // count.
                    if (mPinchDistance - getPinchDistance(ev) > mTouchSlop * 2 && isSettingOn(
                            ConfigureManager.getLayerCount() == 1 ? "gesture_pinch_layerone" : "gesture_pinch",
                            R.bool.fih_gesture_pinch_enable)) {
                        mGestureDone = true;
                        // Settles the pages on the current page, since the paging code no longer
                        // receives this touch.
                        snapToPage(mCurrentPage);
                        mLauncher.showEditDesktop(true);
                    }
                } else if (!mGestureDone && Math.abs(dy) > mTouchSlop * 2 && Math.abs(dy) > Math.abs(dx) * 2) {
                    mGestureDone = true;
                    if (dy < 0) {
                        mGesture.onSwipeUpAction(ConfigureManager.getLayerCount() == 1
                                ? GestureRespond.TOUCH_SHOW_MENU : GestureRespond.TOUCH_SHOW_ALLAPPS);
                    } else {
                        // Velocity in pixels per second, passed with the pull-down request.
                        mVelocityTracker.computeCurrentVelocity(1000);
                        mGesture.onSwipeDownAction(GestureRespond.TOUCH_PULL_DOWN_STATUSBAR,
                                mVelocityTracker.getYVelocity());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mGesture.onActionUp();
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }
        // Stays true until the next down, so every later event of the touch is claimed.
        return mGestureDone;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // trackGesture runs first so it sees every event; once it returns true, the base class is
        // skipped and the touch is taken from the children.
        return trackGesture(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A tracked gesture also keeps the event from the paging code.
        return trackGesture(ev) || super.onTouchEvent(ev);
    }

    /** Remembers where the dragged view was, so a drop that fails puts it back. */
    void onDragStartedWithItem(View v) {
        mDragView = v;
        // The view sits in a page's ShortcutAndWidgetContainer, whose parent is the CellLayout.
        mDragSourceLayout = (CellLayout) v.getParent().getParent();
    }

    /** Starts dragging the view, with a picture of it following the finger. */
    void beginDragShared(View child, DragSource source) {
        // At least 1 × 1, because Bitmap.createBitmap rejects a zero width or height, as a view
        // not yet laid out would give.
        Bitmap b = Bitmap.createBitmap(Math.max(1, child.getWidth()), Math.max(1, child.getHeight()),
                Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(b));
        // The picture is taken before hiding. The hidden view keeps its cells until the drop moves
        // it, and onDropCompleted shows it again.
        child.setVisibility(View.INVISIBLE);
        mLauncher.getDragController().setDragScroller(this);
        mLauncher.getDragController().startDrag(child, b, source, child.getTag());
    }

    @Override
    public boolean onEnterScrollArea(int x, int y, int direction) {
        return true;
    }

    @Override
    public boolean onExitScrollArea() {
        return true;
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    /** The current page, and in cell the cell of it under the finger. */
    private CellLayout getDropLayout(DragObject d, int[] cell) {
        int[] loc = new int[2];
        // Drops always go to the current page; the drag layer point is made relative to the page
        // before pointToCell.
        CellLayout layout = (CellLayout) getChildAt(mCurrentPage);
        mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(layout, loc);
        int[] c = layout.pointToCell(d.x - loc[0], d.y - loc[1]);
        cell[0] = c[0];
        cell[1] = c[1];
        return layout;
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        // Only the item this workspace started dragging is accepted, matched by the identity of
        // its tag.
        if (mDragView == null || d.dragInfo != mDragView.getTag()) {
            return false;
        }
        ItemInfo info = (ItemInfo) d.dragInfo;
        int[] cell = new int[2];
        CellLayout layout = getDropLayout(d, cell);
        if (layout == mDragSourceLayout) {
            // The item's own cells are freed for the check and marked again afterwards. Moving a 2
            // × 1 item one cell over its old place therefore counts as vacant, and a refused drop
            // leaves the occupancy unchanged.
            layout.markCellsAsUnoccupiedForView(mDragView);
        }
        boolean vacant = layout.isVacant(cell[0], cell[1], info.spanX, info.spanY);
        if (layout == mDragSourceLayout) {
            layout.markCellsAsOccupiedForView(mDragView);
        }
        return vacant;
    }

    /** Moves the dragged item to the cell under the finger and stores its new place. */
    @Override
    public void onDrop(DragObject d) {
        ItemInfo info = (ItemInfo) d.dragInfo;
        int[] cell = new int[2];
        CellLayout layout = getDropLayout(d, cell);
        mDragSourceLayout.removeView(mDragView);
        // The item becomes a desktop item whatever container it came from, and takes the current
        // page's index.
        info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        info.screen = indexOfChild(layout);
        info.cellX = cell[0];
        info.cellY = cell[1];
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(cell[0], cell[1], info.spanX, info.spanY);
        layout.addViewToCellLayout(mDragView, -1, (int) info.id, lp, true);
        // The new place is written after the view has moved.
        LauncherModel.updateItemInDatabase(mLauncher, info);
    }

    @Override
    public void onDropCompleted(View target, DragObject d, boolean isFlingToDelete, boolean success) {
        if (mDragView != null) {
            // The view is shown again whether the drop succeeded, landed elsewhere or failed;
            // clearing the fields makes acceptDrop refuse until the next drag.
            mDragView.setVisibility(View.VISIBLE);
        }
        mDragView = null;
        mDragSourceLayout = null;
    }

    @Override
    public void onDragEnter(DragObject d) {
    }

    @Override
    public void onDragOver(DragObject d) {
    }

    @Override
    public void onDragExit(DragObject d) {
    }

    @Override
    public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
    }

    @Override
    public DropTarget getDropTargetDelegate(DragObject d) {
        // No other target handles drops for this one.
        return null;
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        // The drag layer itself reports this view's position within it.
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }

    @Override
    public void onFlingToDeleteCompleted() {
    }

    @Override
    public boolean supportsFlingToDelete() {
        // Fling to delete is off, so the fling callbacks above do nothing.
        return false;
    }
}
