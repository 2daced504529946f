/*
 * Shows the launcher's workspace screens as a paged grid of thumbnails, three by three per page,
 * where screens can be added, deleted, reordered by drag and made the home screen. mScreens
 * mirrors the workspace's CellLayout children in order, and each grid child's tag holds its global
 * index (page * 9 + slot), which refreshTagInfo rewrites after every structural change. While
 * dragging, only the grid is reordered, one step per hover alarm; the workspace itself is
 * reordered once, on drag end. New screens arrive through the workspace's screen-change callback
 * and are handled on mHandler after a delay. Returning to the workspace tears the grid down and
 * recycles the thumbnail bitmaps.
 */
package com.melrolia.foxlauncher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrolia.foxlauncher.configure.ConfigureManager;
import com.melrolia.foxlauncher.utility.LauncherLayout;
import com.melrolia.foxlauncher.utility.LogTool;
import com.melrolia.foxlauncher.utility.PreferencesProvider;

import java.util.ArrayList;

/**
 * Serves as the click, touch, long-click and drag listener for every item view, and as the
 * workspace's screen-change callback once setLauncher registers it.
 */
public class EditScreenPagedView extends PagedView implements View.OnClickListener,
        View.OnTouchListener, View.OnLongClickListener, View.OnDragListener, DragScroller, LauncherTransitionable,
        Workspace.ScreenChangeCallback {
    private static final String TAG = "FoxLauncher.EditScreenPagedView";

    private LayoutInflater mInflater;
    private int mItemWidth;
    private int mItemHeight;
    private int mGapW;
    private int mGapH;

    /**
     * Base divisor for thumbnails; createItemView draws each screen at 1 / (mScale + 0.2), so at
     * 1/3.5 of its size.
     */
    private float mScale = 3.3f;

    /**
     * Touch point inside the item from the last ACTION_DOWN, used as the drag shadow's anchor.
     */
    private float mItemTouchX;
    private float mItemTouchY;
    private Launcher mLauncher;
    /**
     * Live workspace CellLayouts in display order; position i in this list is grid index i and
     * item tag i.
     */
    private ArrayList<CellLayout> mScreens;

    /**
     * View id of the add button, which lets onClick and doAnimation tell it apart from item views.
     */
    private static final int ID_ADD_BUTTON = 101010;

    /**
     * Thumbnails created by createItemView, kept so that cleanBitmaps can recycle them on exit.
     */
    private ArrayList<Bitmap> mSnapBitmaps;

    /**
     * Computed from screen 0 the first time an item is built while these are still 0, then reused
     * for every thumbnail.
     */
    private int mThumbWidth;
    private int mThumbHeight;
    private View mDraggedView;
    /**
     * mDragFrom is the grid index the dragged item currently occupies and moves with each reorder
     * step; mDragTo is the index of the last hovered item.
     */
    private int mDragFrom;
    private int mDragTo;
    /**
     * Item under the drag when the reorder alarm was armed; its tag supplies the target index.
     */
    private View mDraggedOverView;

    private View mScrollLeftArea;
    private View mScrollRightArea;
    private ScrollRunnable mScrollRunnable;

    private View mAddNewScreenBt;
    private AlertDialog mDeleteDialog = null;

    private static final int COMMAND_DELETE_SCREEN = 100;
    private static final int COMMAND_REFRESH_SCREEN = 101;
    private static final int DRAG_ANIM_DURATION = 120;
    /**
     * Upper limit on screens; at this count the add button is not shown.
     */
    private static final int MAX_SCREEN_COUNT = 18;

    private int mCountCellX = 3;
    private int mCountCellY = 3;
    private int mPageCount = 0;

    /**
     * Items per grid page, 9 for the 3 by 3 grid; every index-to-page mapping divides by it.
     */
    private int mPageItemsNum = mCountCellX * mCountCellY;

    /**
     * Home screen index, read from preferences with 2 as the default and written back by
     * setHomeScreen.
     */
    private Integer mHomeScreenIndex;

    /**
     * Runs deferred work on the UI thread: deletions confirmed in the dialog, grid refreshes after
     * a new screen, and the edge-scroll runnable.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMMAND_DELETE_SCREEN:
                    delScreen(msg.arg1);
                    break;
                case COMMAND_REFRESH_SCREEN:
                    addScreenByChanged();
                    break;
            }
        }

    };

    // The alarm is the timer for reorder.
    private Alarm mReorderAlarm = new Alarm();

    /**
     * Fires 150 ms after a drag enters another item, moves the dragged item to that item's index,
     * and makes that index the start of the next step.
     */
    private OnAlarmListener mReorderAlarmListener = new OnAlarmListener() {

        @Override
        public void onAlarm(Alarm alarm) {
            mDragTo = (Integer) mDraggedOverView.getTag();
            dragToOrder(mDragFrom, mDragTo);
            mDragFrom = mDragTo;
        }
    };

    /**
     * Delay before the grid is refreshed after the workspace reports a new screen.
     */
    private int mRefreshDelay = 650;

    /**
     * Index of the dragged screen when the drag started.
     */
    private int mDragStartIndex = mDragFrom;

    public EditScreenPagedView(Context context) {
        super(context);
        init(context);
    }

    public EditScreenPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditScreenPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Registering lets the workspace call onScreenChanged when a screen appears; nothing is
     * registered while the workspace does not exist.
     */
    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
        if (mLauncher != null && mLauncher.getWorkspace() != null) {
            mLauncher.getWorkspace().setScreenChangeCallback(this);
        }
    }

    /**
     * Sizes come from the display. With a 1080 px width an item is 337 px wide and the gap is
     * (1080 - 3 * 337) / 4 = 17 px, four gaps around three columns. With an 1848 px usable height
     * an item is 528 px and the top gap is (1848 - 1584) / 6 = 44 px.
     */
    private void init(Context context) {
        mScreens = new ArrayList<CellLayout>();
        mSnapBitmaps = new ArrayList<Bitmap>();
        mInflater = LayoutInflater.from(context);

        int screenW = getResources().getDisplayMetrics().widthPixels;
        int screenH = getResources().getDisplayMetrics().heightPixels
                - LauncherLayout.getStatusBarHeight(context);

        mItemWidth = (int) (screenW / 3.2f);
        mItemHeight = (int) (screenH / 3.5f);

        mGapW = (screenW - (mItemWidth * 3)) / 4;
        mGapH = (screenH - (mItemHeight * 3)) / 6;

        // The add button reuses the item layout with only its add icon shown; its id routes clicks
        // to the ID_ADD_BUTTON case.
        mAddNewScreenBt = mInflater.inflate(R.layout.fih_destop_edit_item, null);
        mAddNewScreenBt.findViewById(R.id.screen_add).setVisibility(View.VISIBLE);
        mAddNewScreenBt.setId(ID_ADD_BUTTON);
        mAddNewScreenBt.setOnClickListener(this);

        mHomeScreenIndex = PreferencesProvider.Interface.Homescreen.getDefaultHomescreen(context, 2);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The scroll areas are looked up in the parent and dereferenced at once, so the parent
        // must contain both; they only listen for drags.
        mScrollLeftArea = ((View) getParent()).findViewById(R.id.edit_screen_scrollArea_left);
        mScrollRightArea = ((View) getParent()).findViewById(R.id.edit_screen_scrollArea_right);
        mScrollLeftArea.setOnDragListener(this);
        mScrollRightArea.setOnDragListener(this);
    }

    /**
     * Entry into edit mode: snapshot the workspace screens, size the page count, then invalidate
     * page data and request a layout pass.
     */
    public void showEditScreen() {
        loadScreenFromWorkspace();
        updatePageCount();
        invalidateOnDataChange();
    }

    private void invalidateOnDataChange() {
        invalidatePageData(mCurrentPage, false);
        requestLayout();
    }

    /**
     * One extra slot is reserved for the add button while below the maximum: 8 screens give
     * ceil(9/9) = 1 page, 9 give ceil(10/9) = 2, and 18 give ceil(18/9) = 2. The current page is
     * then clamped to the last page.
     */
    private void updatePageCount() {
        if (mScreens.size() < MAX_SCREEN_COUNT) {
            mPageCount = (int) Math.ceil((mScreens.size() + 1) / (float) mPageItemsNum);
        } else {
            mPageCount = (int) Math.ceil(mScreens.size() / (float) mPageItemsNum);
        }
        mCurrentPage = mCurrentPage < mPageCount ? mCurrentPage : mPageCount - 1;
    }

    /**
     * Rebuilds every page as an empty grid sized to this view and returns to page 0; syncPageItems
     * fills the items in.
     */
    @Override
    public void syncPages() {
        removeAllViews();
        for (int i = 0; i < mPageCount; i++) {
            PagedViewGridLayout layout = new PagedViewGridLayout(getContext(), mCountCellX,
                    mCountCellY);
            setupPage(layout);
            addView(layout);
        }
        snapToFirstPage();
    }

    /**
     * Fills one page with the screens at indexes page * 9 up to page * 9 + 8, capped at the screen
     * count; page 1 with 11 screens gets indexes 9 and 10. The add button follows them only on the
     * last page while below the maximum.
     */
    @Override
    public void syncPageItems(int page, boolean immediate) {
        PagedViewGridLayout layout = (PagedViewGridLayout) getChildAt(page);
        ArrayList<CellLayout> items = new ArrayList<CellLayout>();
        int offset = page * mPageItemsNum;
        for (int j = offset; j < Math.min(mScreens.size(), (mPageItemsNum + offset)); j++) {
            items.add(mScreens.get(j));
        }

        // Each view is built from mScreens at offset + index; the items list only decides how
        // many.
        for (int index = 0; index < items.size(); index++) {
            addScreenItem(index, offset, layout);
        }
        if ((page == (mPageCount - 1)) && !isScreenMax()) {
            putAddNewButton();
        }
    }

    /**
     * Puts the add button in the slot after the last screen, global index mScreens.size(). With 12
     * screens that is page 1, slot 3; with 9 screens it is page 1, slot 0, and that page is
     * created here when only one page exists.
     */
    private void putAddNewButton() {
        // A view can have only one parent, so the button is detached from its old page first.
        removeAddNewButton();
        GridLayout.LayoutParams params = createGridParams(mScreens.size() % mPageItemsNum);
        int page = mScreens.size() / mPageItemsNum;
        PagedViewGridLayout layout = null;
        if (page < mPageCount) {
            layout = (PagedViewGridLayout) getChildAt(page);
        } else {
            layout = new PagedViewGridLayout(getContext(), mCountCellX, mCountCellY);
            setupPage(layout);
            addView(layout);
            updatePageCount();
            // Pads mDirtyPageContent with false so it stays as long as the new page count.
            if (mDirtyPageContent.size() < mPageCount) {
                int dirtySize = mDirtyPageContent.size();
                for (int i = (mPageCount - dirtySize); i < mPageCount; i++) {
                    mDirtyPageContent.add(i, false);
                }
            }
        }
        layout.addView(mAddNewScreenBt, params);
        // The tag is the index a new screen would receive, matching refreshTagInfo's numbering.
        mAddNewScreenBt.setTag(mScreens.size());
    }

    private void addScreenItem(int index, int offset, PagedViewGridLayout layout) {
        View child = createItemView(offset + index);
        layout.addView(child);
    }

    /**
     * Every item gets the same size and the same left and top gaps; ix is never negative, so the
     * left margin is always set.
     */
    private GridLayout.LayoutParams createGridParams(int indexInLayout) {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = mItemWidth;
        params.height = mItemHeight;
        int ix = indexInLayout % mCountCellX;
        if ((ix + 0) >= 0) {
            params.leftMargin = mGapW;
        }
        params.topMargin = mGapH;
        return params;
    }

    /**
     * Holds the workspace's own CellLayout objects in order, which lets onDrag later remove and
     * re-add these same objects in the workspace.
     */
    private void loadScreenFromWorkspace() {
        mScreens.clear();
        Workspace workspace = mLauncher.getWorkspace();
        int cellCount = workspace.getChildCount();
        for (int index = 0; index < cellCount; index++) {
            CellLayout cellLayout = (CellLayout) workspace.getChildAt(index);
            mScreens.add(cellLayout);
        }
    }

    /**
     * Measures the page using this view's measured size as both upper bound and minimum; a page
     * set up before this view is measured gets zero bounds.
     */
    private void setupPage(PagedViewGridLayout layout) {
        layout.setPadding(0, 0, 0, 0);
        layout.setColumnCount(3);
        layout.setOrientation(GridLayout.HORIZONTAL);

        final int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                MeasureSpec.AT_MOST);
        final int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                MeasureSpec.AT_MOST);
        layout.setMinimumWidth(getMeasuredWidth());
        layout.setMinimumHeight(getMeasuredHeight());
        layout.measure(widthSpec, heightSpec);
    }

    /**
     * Returns null for an index outside mScreens. Otherwise it inflates an item with a home marker
     * (selected for the home index), a delete button, and a thumbnail of the screen's shortcuts
     * and widgets when it has any; the tag and grid params come from the global index.
     */
    private View createItemView(int index) {
        View itemView = null;
        if (index >= 0 && index < mScreens.size()) {
            CellLayout layout = mScreens.get(index);
            RelativeLayout editItemView = (RelativeLayout) mInflater.inflate(
                    R.layout.fih_destop_edit_item, null);

            itemView = editItemView;
            ImageView homeButton = (ImageView) editItemView.findViewById(R.id.screen_home_default);
            homeButton.setVisibility(View.VISIBLE);
            homeButton.setOnClickListener(this);
            if (mHomeScreenIndex.intValue() == index) {
                homeButton.setSelected(true);
            } else {
                homeButton.setSelected(false);
            }
            ImageView delView = (ImageView) editItemView.findViewById(R.id.screen_delete);
            // The delete button stays hidden only with a single layer and a screen for which
            // screenHasItems is true; onClick offers no path to delete that screen either.
            if (!(ConfigureManager.getLayerCount() == 1 && mLauncher.getWorkspace()
                    .screenHasItems(index))) {
                delView.setVisibility(View.VISIBLE);
            }
            delView.setOnClickListener(this);

            // With mScale 3.3 the factor is 3.5, so a 1080 by 1540 container yields a 308 by 440
            // thumbnail.
            float scale = mScale + 0.2f;
            if (mThumbWidth == 0) {
                ShortcutAndWidgetContainer tempCell = mScreens.get(0)
                        .getShortcutsAndWidgets();
                mThumbWidth = (int) ((tempCell.getWidth()) / scale);
                mThumbHeight = (int) ((tempCell.getHeight() ) / scale);
            }
            ShortcutAndWidgetContainer cell = layout.getShortcutsAndWidgets();
            // Screens with no shortcuts or widgets get no bitmap at all.
            if (cell != null && cell.getChildCount() != 0) {
                LogTool.logD(TAG, "This can avoid auto test oom :" + index);
                ImageView imageView = (ImageView) editItemView.findViewById(R.id.screen_thumb);
                imageView.setVisibility(View.VISIBLE);

                Bitmap bitmap = Bitmap.createBitmap(mThumbWidth, mThumbHeight,
                        Bitmap.Config.ARGB_8888);
                cell.setDrawingCacheEnabled(false);
                // The container's children are drawn straight into a scaled canvas, so the
                // thumbnail needs no drawing cache.
                Canvas c = new Canvas(bitmap);
                c.scale((1.0f / scale), 1.0f / scale);
                cell.dispatchDraw(c);
                if(bitmap!=null){
                    imageView.setImageBitmap(bitmap);
                    mSnapBitmaps.add(bitmap);
                }
            }

            // Touch records the grab point, long click starts the drag, and the drag listener
            // makes the item a drop target for reordering.
            editItemView.setOnTouchListener(this);
            editItemView.setOnClickListener(this);
            editItemView.setOnLongClickListener(this);
            editItemView.setOnDragListener(this);
            editItemView.setTag(index);

            GridLayout.LayoutParams params = createGridParams(index % mPageItemsNum);
            itemView.setLayoutParams(params);
        }
        return itemView;
    }

    /**
     * Does nothing while the button is not attached to a page.
     */
    private void removeAddNewButton() {
        if (mAddNewScreenBt.getParent() != null) {
            ((ViewGroup) mAddNewScreenBt.getParent()).removeView(mAddNewScreenBt);
        }
    }

    /**
     * Item views, their home and delete buttons, and the add button all land here. The index comes
     * from the parent's tag when the parent has one, and otherwise from the clicked view's own
     * tag, so a button whose parent carries the item tag resolves to that item's index.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        int page = -1;

        View parentView = (View) v.getParent();
        Object ob = parentView.getTag();
        if (ob != null)
            page = (Integer) ob;
        else if (v.getTag() != null)
            page = (Integer) v.getTag();

        switch (id) {
            case ID_ADD_BUTTON:
                // The limit is checked against the workspace. The grid catches up when
                // onScreenChanged reports the new screen, and the zero delay makes that refresh
                // run at once.
                if (mLauncher.getWorkspace().getChildCount() < MAX_SCREEN_COUNT) {
                    mRefreshDelay = 0;
                    addNewScreen();
                }
                break;
            case R.id.screen_item:
                mLauncher.showWorkspace(true);
                mLauncher.getWorkspace().snapToPage(page);
                break;
            case R.id.screen_delete:
                // A screen without items is deleted at once; one with items needs confirmation,
                // which is offered only with two or more layers.
                if (!mLauncher.getWorkspace().screenHasItems(page)) {
                    delScreen(page);
                } else {
                    if (ConfigureManager.getLayerCount() >= 2) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mLauncher);
                        final  int pageToDelete=page;
                        builder.setTitle(R.string.fih_screen_edit_delete_title).setMessage(
                                R.string.fih_screen_edit_delete_content);
                        builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Message msg = mHandler.obtainMessage();
                                        msg.what = COMMAND_DELETE_SCREEN;
                                        msg.arg1=pageToDelete;
                                        // The deletion is posted through the handler 80 ms later
                                        // instead of running inside the dialog callback.
                                        mHandler.sendMessageDelayed( msg,80);
                                    }
                                });
                        builder.setNegativeButton(R.string.cancel, null);
                        mDeleteDialog = builder.create();
                        mDeleteDialog.setCanceledOnTouchOutside(false);
                        mDeleteDialog.show();
                    }
                }
                break;
            case R.id.screen_home_default:
                setHomeScreen(page);
                break;
            default:
                break;
        }

    }

    /**
     * Only a real change is persisted and redrawn; passing the current index does nothing.
     */
    private void setHomeScreen(int index) {
        if (mHomeScreenIndex.intValue() != index) {
            mHomeScreenIndex = index;
            PreferencesProvider.Interface.Homescreen.updateDefaultHomescreen(mLauncher, index);
            refreshHomeScreen(index);
        }
    }

    /**
     * Visits every child on every page, selecting the home marker whose item tag equals index and
     * clearing any other marker that is selected.
     */
    private void refreshHomeScreen(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            PagedViewGridLayout layout = (PagedViewGridLayout) getChildAt(i);
            for (int j = 0; j < layout.getChildCount(); j++) {
                View child = layout.getChildAt(j);
                View homeView = child.findViewById(R.id.screen_home_default);
                if (Integer.valueOf(index).equals(child.getTag())) {
                    homeView.setSelected(true);
                } else if (homeView.isSelected()) {
                    homeView.setSelected(false);
                }
            }
        }
    }

    /**
     * Only asks the workspace for a new screen; the grid catches up through onScreenChanged.
     */
    private void addNewScreen() {
        mLauncher.getWorkspace().addScreen();
    }

    /**
     * Each pass appends the workspace screen at index mScreens.size(), so mScreens grows by one
     * per pass and the loop ends when both counts match.
     */
    private void addScreenByChanged() {
        int pageCount = mLauncher.getWorkspace().getPageCount();
        while (pageCount > mScreens.size()) {
            int newPageIndex = mScreens.size();
            loadSingleViewFromWorkspace(newPageIndex);
            addItemToGridLayout(newPageIndex);
        }
        if (mScreens.size() == MAX_SCREEN_COUNT) {
            mLauncher.showToast(R.string.fih_edit_screen_full);
        }
    }

    /**
     * Refuses to remove the last remaining screen. Otherwise it removes the screen from the
     * workspace, the list and the grid, renumbers tags, slides every later item and the add button
     * in from the right, and lowers the home index when it was at or after the deleted one: home 3
     * with screen 1 deleted becomes 2, while home 0 with screen 0 deleted stays 0.
     */
    private void delScreen(int page) {
        if (mScreens.size() > 1) {
            Workspace workspace = mLauncher.getWorkspace();
            workspace.removeScreen(page);
            // mScreens shrinks before delItemFromGridlayout runs, because that method relies on
            // the new size for the page count and the add button.
            mScreens.remove(page);
            delItemFromGridlayout(page);
            refreshTagInfo();
            for (int i = page; i < mScreens.size(); i++) {
                View child = getChildByIndex(i);
                if (child != null) {
                    animToTrans(child, true);
                }

            }
            animToTrans(mAddNewScreenBt, true);
            if (mHomeScreenIndex.intValue() >= page) {
                int newHomeIndex = mHomeScreenIndex.intValue() - 1;
                if (newHomeIndex < 0) {
                    newHomeIndex = 0;
                }
                setHomeScreen(newHomeIndex);
                refreshHomeScreen(mHomeScreenIndex);
            }
        } else {
            mLauncher.showToast(R.string.fih_edit_screen_info);
        }
    }

    /**
     * Renumbers every child, the add button included, as page * 9 + position; the second view on
     * page 1 gets tag 10.
     */
    private void refreshTagInfo() {
        int pageCount = getChildCount();
        for (int page = 0; page < pageCount; page++) {
            PagedViewGridLayout layout = (PagedViewGridLayout) getChildAt(page);
            int childCount = layout.getChildCount();
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                int tag = mPageItemsNum * page + childIndex;
                View child = layout.getChildAt(childIndex);
                child.setTag(tag);
            }
        }
    }

    /**
     * Removes the item at a global index, then pulls one view back from each later page so every
     * page but the last stays full, drops pages that are no longer needed, and reattaches the add
     * button when it has no page.
     */
    private void delItemFromGridlayout(int index) {
        // preparation
        int page = index / mPageItemsNum;
        // remove the deleted cell layout from the original page
        PagedViewGridLayout layout = (PagedViewGridLayout) getChildAt(page);
        View removedView = layout.getChildAt(index % mPageItemsNum);
        animSingleChild(removedView, false);
        layout.removeView(removedView);
        // move the first view of each following page to the end of the page before it
        // if the page which include the deleted cell layout is not the last
        // one, so we need to exchange cell for all following pages.
        if (page < mPageCount - 1) {
            for (int i = page; i < (mPageCount - 1); i++) {
                int currentPage = i;
                int nextPage = i + 1;

                PagedViewGridLayout currentLayout = (PagedViewGridLayout) getChildAt(currentPage);
                PagedViewGridLayout nextLayout = (PagedViewGridLayout) getChildAt(nextPage);

                // An empty following page contributes nothing to the page before it.
                if (nextLayout.getChildCount() > 0) {
                    View transferView = nextLayout.getChildAt(0);
                    nextLayout.removeView(transferView);
                    currentLayout.addView(transferView, currentLayout.getChildCount());
                }

            }
        }
        updatePageCount();
        // remove unnecessary pages
        if (getChildCount() > mPageCount) {
            ArrayList<View> removedViews = new ArrayList<View>();
            int childCount = getChildCount();
            for (int i = mPageCount; i < childCount; i++) {
                removedViews.add(getChildAt(i));
            }
            for (int j = 0; j < removedViews.size(); j++) {
                removeView(removedViews.get(j));
            }
            removedViews.clear();
            snapToPage(mCurrentPage < mPageCount ? mCurrentPage : mPageCount - 1);
        }
        // put add new cell button if current cell layout not max
        if (mScreens.size() < MAX_SCREEN_COUNT && mAddNewScreenBt.getParent() == null) {
            putAddNewButton();
        }
    }

    /**
     * Appends the workspace child at index to mScreens; callers pass mScreens.size(), so the index
     * and the list position match.
     */
    void loadSingleViewFromWorkspace(int index) {
        Workspace workspace = mLauncher.getWorkspace();
        CellLayout cellLayout = (CellLayout) workspace.getChildAt(index);
        mScreens.add(cellLayout);
    }

    /**
     * Example: adding the 9th screen (index 8) keeps one page and inserts it at slot 8 of page 0;
     * since 9 % 9 == 0, putAddNewButton then opens page 1 for the button. Adding a 10th goes to
     * page 1, slot 0, pushing the button to slot 1.
     */
    private void addItemToGridLayout(int index) {
        int totalPageCount = (int) Math.ceil(mScreens.size() / (float) mPageItemsNum);
        if (totalPageCount >= mDirtyPageContent.size()) {
            int from = mDirtyPageContent.size();
            for (int i = from; i < totalPageCount; i++) {
                mDirtyPageContent.add(i, false);
            }
        }
        if (totalPageCount > mPageCount) {
            PagedViewGridLayout layout = new PagedViewGridLayout(getContext(), mCountCellX,
                    mCountCellY);
            setupPage(layout);
            addView(layout);
            updatePageCount();
        }
        // The new screen always goes to the last page at slot index % 9, which is where an
        // appended screen lands.
        PagedViewGridLayout layout = (PagedViewGridLayout) getChildAt(getChildCount() - 1);
        View itemView = createItemView(index);
        layout.addView(itemView, index % mPageItemsNum);
        animSingleChild(itemView, true);
        // At the maximum the button is removed. When a page has just filled up, the button moves
        // to a new page; otherwise the insert has already pushed it one slot along.
        if (isScreenMax()) {
            removeAddNewButton();
        } else if ((mScreens.size() % mPageItemsNum) == 0) {
            putAddNewButton();
        }
        mAddNewScreenBt.setTag(mScreens.size());
        // The button slides into its new slot from the slot before it.
        animToTrans(mAddNewScreenBt, false);
    }

    /**
     * Every item view and both scroll areas report here. Only the dragged view acts on start and
     * end; other items arm the reorder alarm when entered, and the scroll areas page the grid
     * while hovered. Returning true keeps this listener receiving the rest of the drag's events.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        final int action = event.getAction();

        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                if (v == mDraggedView) {
                    // The original stays in the grid, transparent, as the placeholder that
                    // dragToOrder moves around.
                    v.setAlpha(0);
                    mDragStartIndex = mDragFrom = (Integer) v.getTag();
                    mDragTo = mDragFrom;
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                if (v == mDraggedView) {
                    v.setAlpha(1);
                    Workspace workspace = mLauncher.getWorkspace();
                    // Only here is the workspace reordered. mDragStartIndex still holds the
                    // index from drag start, while mDragFrom and mDragTo tracked the intermediate
                    // moves in the grid.
                    CellLayout draggedCellLayout = mScreens.get(mDragStartIndex);
                    workspace.removeView(draggedCellLayout);
                    workspace.addView(draggedCellLayout, mDragTo);
                    workspace.updateWorkspaceScreens(mDragStartIndex, true);
                    mScreens.remove(draggedCellLayout);
                    mScreens.add(mDragTo, draggedCellLayout);
                    // The home index follows the moved screen or the shift the move caused:
                    // dragging 1 to 4 moves screens 2 to 4 left, so home 3 becomes 2; dragging 4
                    // to 1 moves screens 1 to 3 right, so home 2 becomes 3.
                    if (mHomeScreenIndex.intValue() == mDragStartIndex) {
                        setHomeScreen(mDragTo);
                    } else if (mDragStartIndex < mDragTo
                            && mHomeScreenIndex.intValue() <= mDragTo
                            && mHomeScreenIndex.intValue() > mDragStartIndex) {
                        setHomeScreen(mHomeScreenIndex.intValue() - 1);
                    } else if (mDragStartIndex > mDragTo
                            && mHomeScreenIndex.intValue() < mDragStartIndex
                            && mHomeScreenIndex.intValue() >= mDragTo) {
                        setHomeScreen(mHomeScreenIndex.intValue() + 1);
                    }

                    mReorderAlarm.cancelAlarm();
                }
                // Runs for every listening view on drag end, so any pending edge scroll stops.
                onExitScrollArea();
                break;
            case DragEvent.ACTION_DRAG_ENTERED: {
                // A tagged view other than the dragged one restarts the 150 ms reorder alarm;
                // otherwise the scroll areas start edge paging, with direction 0 for left and 1
                // for right.
                if (v.getTag() != null && v != mDraggedView) {
                    mDraggedOverView = v;
                    mReorderAlarm.cancelAlarm();
                    mReorderAlarm.setOnAlarmListener(mReorderAlarmListener);
                    mReorderAlarm.setAlarm(150);
                } else {
                    if (v == mScrollLeftArea) {
                        onEnterScrollArea(0, 0, 0);
                    } else if (v == mScrollRightArea) {
                        onEnterScrollArea(0, 0, 1);
                    }
                }
            }
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                if ((v == mScrollLeftArea) || (v == mScrollRightArea)) {
                    onExitScrollArea();
                }
                // Leaving a view before 150 ms have passed cancels the pending reorder.
                mReorderAlarm.cancelAlarm();
                break;
        }
        return true;
    }

    /**
     * Moves the view at from to index to and shifts the views in between by one. Across pages,
     * each page boundary passes one view along: going forward, each page from fromPage receives
     * the next page's first view at its end; going backward, each page receives the previous
     * page's last view at its start. Tags are then renumbered and the shifted views slide from
     * their old slots.
     */
    private void dragToOrder(int from, int to) {
        View fromView = getChildByIndex(from);
        int fromPage = from / mPageItemsNum;
        int toPage = to / mPageItemsNum;

        PagedViewGridLayout gridLayout = (PagedViewGridLayout) fromView.getParent();

        if (fromPage == toPage) {
            gridLayout.removeView(fromView);
            gridLayout.addView(fromView, to % mPageItemsNum);
        } else {
            PagedViewGridLayout nextGridLayout = null;
            gridLayout.removeView(fromView);
            if (fromPage < toPage) {
                for (int i = fromPage; i < toPage; i++) {
                    PagedViewGridLayout beforeLayout = (PagedViewGridLayout) getChildAt(i);
                    nextGridLayout = (PagedViewGridLayout) getChildAt(i + 1);
                    View child = nextGridLayout.getChildAt(0);
                    nextGridLayout.removeView(child);
                    beforeLayout.addView(child, beforeLayout.getChildCount());
                }
            } else {
                for (int i = fromPage; i > toPage; i--) {
                    PagedViewGridLayout afterLayout = (PagedViewGridLayout) getChildAt(i);
                    nextGridLayout = (PagedViewGridLayout) getChildAt(i - 1);
                    View child = nextGridLayout.getChildAt(nextGridLayout.getChildCount() - 1);
                    nextGridLayout.removeView(child);
                    afterLayout.addView(child, 0);
                }
            }
            nextGridLayout.addView(fromView, to % mPageItemsNum);
        }
        refreshTagInfo();

        // Example: from 2 to 5 leaves the former items 3, 4 and 5 at 2, 3 and 4, and each slides
        // left from the slot to its right.
        if (from <= to) {
            for (int i = from; i < to; i++) {
                View animChild = getChildByIndex(i);
                animToTrans(animChild, true);
            }
        } else {
            for (int i = from; i > to; i--) {
                View animChild = getChildByIndex(i);
                animToTrans(animChild, false);
            }
        }
    }

    /**
     * Maps a global index to page index / 9 and slot index % 9; it returns null when that page
     * does not exist or that slot is empty.
     */
    private View getChildByIndex(int index) {
        View childView = null;
        int page = index / mPageItemsNum;
        int indexInLayout = index % mPageItemsNum;
        PagedViewGridLayout layout = (PagedViewGridLayout) getChildAt(page);
        if (layout != null) {
            childView = layout.getChildAt(indexInLayout);
        }
        return childView;
    }

    /**
     * Starts a platform drag with the item itself as the shadow, anchored where the finger touched
     * down; the drag listeners do the reordering.
     */
    @Override
    public boolean onLongClick(View v) {
        mDraggedView = v;
        v.startDrag(null, new EditDragShadow(mDraggedView, mItemTouchX, mItemTouchY), null, 0);
        return false;
    }

    /**
     * Records the ACTION_DOWN point for the shadow anchor and returns false, so click and
     * long-click handling still run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        final int actionMask = ((action) & MotionEvent.ACTION_MASK);
        switch (actionMask) {
            case MotionEvent.ACTION_DOWN:
                mItemTouchX = event.getX();
                mItemTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

    /**
     * Shadow the size of the item, with its touch point at the recorded grab offset so the item
     * does not jump under the finger.
     */
    public static class EditDragShadow extends DragShadowBuilder {
        View v;
        float x;
        float y;

        public EditDragShadow(View v, float x, float y) {
            super(v);
            this.v = v;
            this.x = x;
            this.y = y;
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            shadowSize.set(getView().getWidth(), getView().getHeight());
            shadowTouchPoint.set((int) (x), (int) (y));
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            super.onDrawShadow(canvas);
        }
    }

    /**
     * Dismisses the delete confirmation if one is showing, and forgets it.
     */
    public void dismissDialog() {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }
    }

    /**
     * The first measure after screens are loaded sets the data-ready flag and calls onDataReady
     * with the spec sizes; until screens exist, only the normal measure runs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (!isDataReady()) {
            if (mScreens.size() > 0) {
                setDataIsReady();
                setMeasuredDimension(width, height);
                onDataReady(width, height);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Recomputes the page count, remeasures at the current measured size with exact specs, then
     * calls invalidatePageData.
     */
    protected void onDataReady(int width, int height) {
        updatePageCount();
        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        measure(widthSpec, heightSpec);
        invalidatePageData();
    }

    private boolean isScreenMax() {
        return mScreens.size() >= MAX_SCREEN_COUNT;
    }

    /**
     * Scales a view from 0 to 1 when it is added, or from 1 to 0 when it is removed, over 120 ms.
     */
    private void animSingleChild(View v, boolean add) {
        float from = add ? 0f : 1f;
        float to = add ? 1f : 0f;
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", from, to);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", from, to);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v, scaleX, scaleY);
        animator.setDuration(DRAG_ANIM_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * Starts edge paging after DragController.SCROLL_DELAY; removing any pending run first keeps
     * at most one runnable queued.
     */
    @Override
    public boolean onEnterScrollArea(int x, int y, int direction) {
        if (mScrollRunnable == null) {
            mScrollRunnable = new ScrollRunnable();
        }
        mScrollRunnable.setDirection(direction);
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.postDelayed(mScrollRunnable, DragController.SCROLL_DELAY);
        return false;
    }

    @Override
    public boolean onExitScrollArea() {
        mHandler.removeCallbacks(mScrollRunnable);
        return false;
    }

    /**
     * Slides a view into its slot from a neighbouring slot: the next one when rightToleft,
     * otherwise the previous one. Slot 8 moving left has no next slot in the 3 by 3 grid, so it
     * starts one column to its right, going from (3, 2) to (2, 2). Slot 0 moving right starts at
     * (-1, 0), because Java's % and / give -1 and 0 for -1.
     */
    private void animToTrans(View view, boolean rightToleft) {
        Object tag = view.getTag();
        if (tag instanceof Integer) {
            int toIndex = ((Integer) tag) % mPageItemsNum;
            int fromIndex = 0;

            if (rightToleft) {
                fromIndex = toIndex + 1;
            } else {
                fromIndex = toIndex - 1;
            }

            int fromCellX = fromIndex % mCountCellX;
            int fromCellY = fromIndex / mCountCellX;
            int toCellX = toIndex % mCountCellX;
            int toCellY = toIndex / mCountCellX;

            if (fromCellY >= mCountCellY) {
                fromCellX = toCellX + 1;
                fromCellY = toCellY;
            }

            LogTool.logD(TAG, "( " + fromCellX + ", " + fromCellY + " ) => ( " + toCellX + ", "
                    + toCellY + " )" + " deltaX : " + (fromCellX - toCellX) + " deltaY : "
                    + (fromCellY - toCellY));

            doAnimation(view, fromCellX - toCellX, fromCellY - toCellY);
        }
    }

    /**
     * The view starts offset by whole cells plus gaps and animates to 0; with 337 px items and 17
     * px gaps, a one-column delta starts 354 px away. Its drag listener is removed while it moves,
     * so it cannot arm a reorder mid-slide, and is restored afterwards for every view except the
     * add button, which never had one.
     */
    private void doAnimation(final View v, int deltaX, int deltaY) {
        int fromX = deltaX * (mItemWidth + mGapW);
        int fromY = deltaY * (mItemHeight + mGapH);

        PropertyValuesHolder tranX = PropertyValuesHolder.ofFloat("translationX", fromX, 0);
        PropertyValuesHolder tranY = PropertyValuesHolder.ofFloat("translationY", fromY, 0);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v, tranX, tranY);

        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(DRAG_ANIM_DURATION);
        animator.removeAllListeners();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setOnDragListener(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (v.getId() != ID_ADD_BUTTON) {
                    v.setOnDragListener(EditScreenPagedView.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (v.getId() != ID_ADD_BUTTON) {
                    v.setOnDragListener(EditScreenPagedView.this);
                }
            }
        });
        animator.start();
    }

    /**
     * Pages once in its direction (0 for left, otherwise right), stopping at the ends, and reposts
     * itself every 750 ms until onExitScrollArea removes it.
     */
    private class ScrollRunnable implements Runnable {
        private int mDirection = -1;

        public void setDirection(int direction) {
            mDirection = direction;
        }

        @Override
        public void run() {
            if (mDirection == 0) {
                if (mCurrentPage - 1 >= 0) {
                    snapToPage(mCurrentPage - 1);
                }

            } else {
                if (mCurrentPage + 1 < mPageCount) {
                    snapToPage(mCurrentPage + 1);
                }
            }
            mScrollRunnable.setDirection(mDirection);
            mHandler.postDelayed(mScrollRunnable, 750);
        }
    }

    /**
     * Recycles every thumbnail; onLauncherTransitionEnd calls it after the pages are removed, so
     * the recycled bitmaps are no longer drawn.
     */
    private void cleanBitmaps() {
        if(mSnapBitmaps!=null){
          for(Bitmap b :mSnapBitmaps){
            b.recycle();
            }
            mSnapBitmaps.clear();  
        }
    }

    @Override
    public View getContent() {
        return this;
    }

    /**
     * Screen-change callbacks count only while entering or in edit mode; entering also loads the
     * screens.
     */
    @Override
    public void onLauncherTransitionPrepare(Launcher l, boolean animated, boolean toWorkspace) {
        if (!toWorkspace) {
            mEnableScreenChanged = true;
            showEditScreen();
        } else {
            mEnableScreenChanged = false;
        }
    }

    @Override
    public void onLauncherTransitionStart(Launcher l, boolean animated, boolean toWorkspace) {
        View indicator = getScrollingIndicator();
        if (toWorkspace && indicator != null) {
            if (indicator.getVisibility() != View.GONE) {
                indicator.setVisibility(View.GONE);
            }
        }
        if (animated) {
            enableAndBuildHardwareLayer();
        }
    }

    @Override
    public void onLauncherTransitionStep(Launcher l, float t) {
        // Do nothing
    }

    /**
     * Returning to the workspace tears the grid down: item views, pages, the screen list and the
     * thumbnails are released, and clearing mIsDataReady makes the next onMeasure rebuild from
     * scratch. Entering edit mode shows the scrolling indicator again.
     */
    @Override
    public void onLauncherTransitionEnd(Launcher l, boolean animated, boolean toWorkspace) {
        if (toWorkspace) {
            for (int i = 0; i < mPageCount; i++) {
                View pageView = getChildAt(i);
                if (pageView instanceof PagedViewGridLayout) {
                    PagedViewGridLayout layout = (PagedViewGridLayout) getChildAt(i);
                    layout.removeAllViews();
                }
            }
            removeAllViews();
            mScreens.clear();
            cleanBitmaps();
            mIsDataReady = false;
            mDraggedView = null;
            mDraggedOverView = null;
        } else {
            getScrollingIndicator().setVisibility(View.VISIBLE);
        }
    }

    private void enableAndBuildHardwareLayer() {
        if (isHardwareAccelerated()) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
            buildLayer();
            System.gc();
        }
    }

    /**
     * Visibility and z-order are passed to the parent, which also holds the scroll areas, so they
     * show, hide and rise together.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ((View) getParent()).setVisibility(visibility);
    }

    @Override
    public void bringToFront() {
        ((View) getParent()).bringToFront();
    }

    /**
     * Keeps a window of up to seven pages around page, shifted to stay within 0 to count - 1: with
     * 10 pages and page 5 the bounds are 2 and 8, and with 2 pages the window covers both.
     */
    @Override
    protected int getAssociatedLowerPageBound(int page) {
        final int count = getChildCount();
        final int windowSize = Math.min(count, sLookAheadPageCount + sLookBehindPageCount + 1);
        final int windowMinIndex = Math.max(Math.min(page - sLookBehindPageCount, count - windowSize), 0);
        return windowMinIndex;
    }

    @Override
    protected int getAssociatedUpperPageBound(int page) {
        final int count = getChildCount();
        final int windowSize = Math.min(count, sLookAheadPageCount + sLookBehindPageCount + 1);
        final int windowMaxIndex = Math.min(Math.max(page + sLookAheadPageCount, windowSize - 1), count - 1);
        return windowMaxIndex;
    }

    /**
     * Jumps back to page 0 whenever any page exists.
     */
    private void snapToFirstPage() {
        if (getChildCount() > 0) {
            snapToPage(0, 10);
        }
    }

    static final int sLookAheadPageCount = 3;
    static final int sLookBehindPageCount = 3;
    private boolean mEnableScreenChanged = false;

    /**
     * Reacts only in edit mode and only for a layout not yet listed, posting a refresh after
     * mRefreshDelay. The delay then returns to 650 ms, so the 0 set by the add button applies to
     * one callback at most.
     */
    @Override
    public void onScreenChanged(CellLayout layouts) {
        if (mEnableScreenChanged && mScreens != null && !mScreens.contains(layouts)) {
            mHandler.sendEmptyMessageDelayed(COMMAND_REFRESH_SCREEN, mRefreshDelay);
        }
        mRefreshDelay = 650;
    }
}
