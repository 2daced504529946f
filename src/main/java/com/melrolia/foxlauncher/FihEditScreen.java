/*
 * Shows the launcher's workspace screens as a three-column grid of scaled thumbnails, where the
 * user can reorder screens by dragging, delete them, pick the default home screen and add screens
 * up to a fixed limit. When the launcher enters this view, onLauncherTransitionPrepare calls
 * loadViewFromWorkspace, which maps each workspace child into mScreens and builds one tile per
 * screen with createItemView, plus a trailing add tile while below the limit. Each tile's tag
 * holds its workspace index, so fetchNewOrder can read the visible order back from the tags; after
 * a drag ends, that order is pushed to Workspace.swapScreens and the tags are renumbered. Clicks,
 * deletes and drags share mScreens, mTarget, mDraggedView and the last touch point, and returning
 * to the workspace tears down the tiles, the thumbnail bitmaps and the order lists.
 */
package com.melrolia.foxlauncher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melrolia.foxlauncher.utility.LauncherLayout;
import com.melrolia.foxlauncher.utility.LogTool;
import com.melrolia.foxlauncher.utility.PreferencesProvider;

import java.util.ArrayList;

public class FihEditScreen extends RelativeLayout implements LauncherTransitionable,
        View.OnClickListener, View.OnLongClickListener, View.OnDragListener, View.OnTouchListener {
    private static final String TAG = "FoxLauncher.FihEditScreen";
    /**
     * View id given to the add tile so it can be found and removed later with findViewById.
     */
    private static final int ADD_BUTTON_ID = 101010;
    /**
     * Largest number of screens the grid offers; while the count is below it an add tile is shown,
     * and at it the add tile is removed.
     */
    private static final int LIMIT_SCREEN_NUM = 9;
    /**
     * Duration in milliseconds of the slide played by tiles that shift during a drag, an insert or
     * a delete.
     */
    private static final int DRAG_ANIM_DURATION = 120;
    private final LayoutInflater mLayoutInflater;
    /**
     * Workspace CellLayouts keyed by their workspace child index, which is also the tag of the
     * matching tile.
     */
    private SparseArray<CellLayout> mScreens = new SparseArray<CellLayout>();
    private ArrayList<Integer> mNewOrder = new ArrayList<Integer>();
    /**
     * Tile order snapshot taken at drag start and compared with mNewOrder when the drag ends.
     */
    private ArrayList<Integer> mCurrentOrder = new ArrayList<Integer>();
    /**
     * Every thumbnail bitmap created for the tiles, kept so cleanBitmaps can recycle them once the
     * tiles are gone.
     */
    private ArrayList<Bitmap> mSnapBitmaps = new ArrayList<Bitmap>();
    private AlertDialog mDeleteDialog = null;
    private GridLayout mItemContentView;

    private Launcher mLauncher;
    private int mCurrentHomeScreen = 0;
    /**
     * Divisor from a screen's full size to its thumbnail size, also used to scale the drawing
     * canvas.
     */
    private float mScale = 3.3f;
    /**
     * Screen index of the last clicked tile; the delete animation reads it to know which page to
     * remove.
     */
    private int mTarget = -1;
    private int mItemWidth = 0;
    private int mItemHeight = 0;
    private int mGapW = 0;
    private int mGapH = 0;
    /**
     * Guards the delete confirmation so only one dialog is built at a time.
     */
    private boolean mIsConfirmingDelete = false;
    // STATE
    private boolean mInTransition;
    /**
     * Set by reset while a transition is running and cleared again in onLauncherTransitionPrepare.
     */
    private boolean mResetAfterTransition;
    private boolean mTransitioningToWorkspace;

    // DRAG AND DROP
    private View mDraggedView;
    /**
     * Last touch position inside a tile, recorded by onTouch and used as the drag shadow's anchor.
     */
    private float mTouchX;
    private float mTouchY;

    public FihEditScreen(Context context, AttributeSet attr) {
        super(context, attr);

        mLayoutInflater = LayoutInflater.from(context);
        // Item sizes come from the display: with a width of 1080 px, mItemWidth is (int)(1080 /
        // 3.2) = 337 and mGapW is (1080 - 1011) / 4 = 17 px.
        int width = getResources().getDisplayMetrics().widthPixels;
        // The status bar height is subtracted first; with 1848 px left, mItemHeight is 528 and
        // mGapH is (1848 - 1584) / 6 = 44 px.
        int height = getResources().getDisplayMetrics().heightPixels
                - LauncherLayout.getStatusBarHeight(context);
        mItemWidth = (int) (width / 3.2f);
        mItemHeight = (int) (height / 3.5f);
        mGapW = (width - mItemWidth * 3) / 4;
        mGapH = (height - mItemHeight * 3) / 6;
    }

    public void setup(Launcher launcher) {
        mLauncher = launcher;
    }

    @Override
    protected void onFinishInflate() {
        mIsConfirmingDelete = false;
        mItemContentView = (GridLayout) findViewById(R.id.screen_items);
        RelativeLayout.LayoutParams lparams =
                (RelativeLayout.LayoutParams) mItemContentView.getLayoutParams();
        // The grid's top margin adds to each tile's own topMargin of mGapH, pushing the first row
        // further down.
        lparams.topMargin = mGapH;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While animating back to the workspace, every touch is taken here so no tile can start a
        // click or drag during the transition.
        if (mInTransition && mTransitioningToWorkspace) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (mInTransition && mTransitioningToWorkspace) {
            return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public int getDescendantFocusability() {
        // Focus is kept out of the tiles while this view is not visible.
        return getVisibility() != View.VISIBLE ? ViewGroup.FOCUS_BLOCK_DESCENDANTS
                : super.getDescendantFocusability();
    }

    void reset() {
        if (mInTransition) {
            mResetAfterTransition = true;
        }
    }

    /**
     * The hardware layer is built before the transition animation and removed again in
     * onLauncherTransitionEnd.
     */
    private void enableAndBuildHardwareLayer() {
        if (isHardwareAccelerated()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            buildLayer();
            System.gc();
        }
    }

    public void onLauncherTransitionPrepare(Launcher l, boolean animated, boolean toWorkspace) {
        mInTransition = true;
        mTransitioningToWorkspace = toWorkspace;
        // Entering the edit view rebuilds every tile, so the thumbnails show the workspace as it
        // is now.
        if (!toWorkspace) {
            mItemContentView.setVisibility(View.VISIBLE);
            loadViewFromWorkspace();
        }
        if (mResetAfterTransition) {
            mResetAfterTransition = false;
        }
    }

    public void onLauncherTransitionStart(Launcher l, boolean animated, boolean toWorkspace) {
        if (animated) {
            enableAndBuildHardwareLayer();
        }
    }

    public void onLauncherTransitionStep(Launcher l, float t) {

    }

    public void dismissDialog(){
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }
    }

    /**
     * Leaving for the workspace drops the dialog, tiles, bitmaps and orders so the next entry
     * starts from a fresh load; entering hides the views drawn beneath this one.
     */
    public void onLauncherTransitionEnd(Launcher l, boolean animated, boolean toWorkspace) {
        mInTransition = false;
        if (animated) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
        if (toWorkspace) {
            if (mDeleteDialog != null) {
                mDeleteDialog.dismiss();
                mDeleteDialog = null;
            }
            // Tiles are removed before cleanBitmaps recycles their bitmaps, so no attached
            // ImageView is left showing a recycled bitmap.
            mItemContentView.removeAllViews();
            mItemContentView.setVisibility(View.GONE);
            cleanBitmaps();
            mScreens.clear();
            mCurrentOrder.clear();
            mNewOrder.clear();
            mIsConfirmingDelete = false;
            setVisibilityOfSiblingsWithLowerZOrder(VISIBLE);
        } else {
            setVisibilityOfSiblingsWithLowerZOrder(INVISIBLE);
            l.dismissWorkspaceCling(null);
        }
    }

    /**
     * Relies on child order matching draw order, so the children before this view in its parent
     * are the ones drawn under it; a custom drawing order makes that unknowable, hence the
     * exception.
     */
    private void setVisibilityOfSiblingsWithLowerZOrder(int visibility) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            final int count = parent.getChildCount();
            if (isChildrenDrawingOrderEnabled()) {
                throw new RuntimeException("Failed; can't get z-order of views");
            }
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                if (child == this) {
                    // We've reached ourselves; stop iterating
                    break;
                }
                // Gone children and the apps customize host are left untouched
                if (child.getVisibility() != GONE && !(child instanceof AppsCustomizeTabHost)) {
                    child.setVisibility(visibility);
                }
            }
        }
    }

    public void onWindowVisible() {
        if (getVisibility() == View.VISIBLE) {
            mItemContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the tile grid to save memory; onWindowVisible shows it again if this view is still
     * visible.
     */
    public void onTrimMemory() {
        mItemContentView.setVisibility(View.GONE);
    }

    boolean isTransitioning() {
        return mInTransition;
    }

    /**
     * Rebuilds all tiles: index i in mScreens is workspace child i, so the tiles come out in
     * workspace order with tags 0 to n-1.
     */
    public void loadViewFromWorkspace() {
        mItemContentView.removeAllViews();
        mScreens.clear();
        cleanBitmaps();
        Workspace workspace = mLauncher.getWorkspace();
        final int cellCount = workspace.getChildCount();
        for (int i = 0; i < cellCount; i++) {
            CellLayout layout = (CellLayout) workspace.getChildAt(i);
            mScreens.put(i, layout);
        }
        updateScreens(mScreens);
    }

    /**
     * Adds a single tile for a page that already exists in the workspace, leaving the others in
     * place; onClick passes the last page index right after Workspace.addScreen.
     */
    void loadSingleViewFromWorkspace(int cellLayoutIndex) {
        Workspace workspace = mLauncher.getWorkspace();
        CellLayout layout = (CellLayout) workspace.getChildAt(cellLayoutIndex);
        mScreens.put(cellLayoutIndex, layout);
        addNewScreen(cellLayoutIndex);
    }

    void addNewScreen(int index) {
        if (mItemContentView != null) {
            View screen= createItemView(index);
            // The new tile goes in at index, ahead of the add tile, which sat at that position
            // before the insert.
            mItemContentView.addView(screen,index);
            animAddNew(screen);
            // add new item,so resume drag anim effect
            View addButton = mItemContentView.findViewById(ADD_BUTTON_ID);
            if (addButton != null && mScreens.size() < LIMIT_SCREEN_NUM) {
                int where = mItemContentView.indexOfChild(addButton);
                // The add tile is pushed one cell along, so it slides in from its old cell; with
                // where = 4 and span 3 it starts one of its own widths to the left.
                dragAnimEffect(addButton, where-1, where, 3);
            }

            final int totalSize = mScreens.size();
            // At the limit the add tile is taken away; for example, adding the ninth screen
            // removes it, and onClick then shows the screens-full toast.
            if(totalSize < LIMIT_SCREEN_NUM) {
                if (mItemContentView.findViewById(R.id.screen_add)==null) {
                    RelativeLayout layout = (RelativeLayout)mLayoutInflater.inflate(R.layout.fih_destop_edit_item, null);
                    ImageView addImage = (ImageView) layout.findViewById(R.id.screen_add);
                    addImage.setVisibility(View.VISIBLE);
                    addImage.setOnClickListener(this);
                    layout.setTag(totalSize);
                    layout.setId(ADD_BUTTON_ID);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.width = mItemWidth;
                    params.height = mItemHeight;
                    params.leftMargin = mGapW;
                    params.topMargin = mGapH;
                    mItemContentView.addView(layout,totalSize, params);
                }
            }else{
                View addButton1 = mItemContentView.findViewById(ADD_BUTTON_ID);
                if (addButton1 != null) {
                    mItemContentView.removeView(addButton1);
                }
            }
        }
    }

    /**
     * The default home screen is read before any tile is built, because createItemView marks the
     * tile whose index matches it; 2 is passed as the fallback value.
     */
    private void updateScreens(SparseArray<CellLayout> screens) {
        mCurrentHomeScreen = PreferencesProvider.Interface.Homescreen.getDefaultHomescreen(
                mLauncher, 2);
        if (screens == null || screens.size()<= 0) {
            return;
        }
        for (int i = 0; i < screens.size(); i++) {
            View screen= createItemView(i);
            mItemContentView.addView(screen, i);
        }

        final int totalSize = screens.size();
        // The add tile is appended last with tag totalSize, one past the last screen tag, which is
        // why onDrag drops the final order entry while below the limit.
        if(totalSize < LIMIT_SCREEN_NUM) {
            RelativeLayout layout = (RelativeLayout)mLayoutInflater.inflate(R.layout.fih_destop_edit_item, null);
            ImageView addImage = (ImageView) layout.findViewById(R.id.screen_add);
            addImage.setVisibility(View.VISIBLE);
            addImage.setOnClickListener(this);
            layout.setTag(totalSize);
            layout.setId(ADD_BUTTON_ID);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = mItemWidth;
            params.height = mItemHeight;
            params.leftMargin = mGapW;
            params.topMargin = mGapH;
            mItemContentView.addView(layout,totalSize, params);
        }
    }

    private int mThumbWidth;
    private int mThumbHeight;

    /**
     * Builds one tile for screen index; mScreens must hold entries at 0 and at index, since both
     * are read without a null check.
     */
    private View createItemView(int index){
        RelativeLayout layout = (RelativeLayout) mLayoutInflater.inflate(
                R.layout.fih_destop_edit_item, null);
        ImageView homeButton = (ImageView) layout.findViewById(R.id.screen_home_default);
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(this);
        if (mCurrentHomeScreen == index) {
            homeButton.setSelected(true);
        } else {
            homeButton.setSelected(false);
        }
        ImageView deleteButton = (ImageView) layout.findViewById(R.id.screen_delete);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this);

        // Thumbnail size is computed once from screen 0 and then kept for this view: a 1080 x 1500
        // container gives (int)(1080 / 3.3) = 327 by (int)(1500 / 3.3) = 454.
        if(mThumbWidth==0){
            // cell[0] for mThumbWidth,mThumbHeight
            ShortcutAndWidgetContainer tempCell = mScreens.get(0).getShortcutsAndWidgets();
            mThumbWidth = (int) (tempCell.getWidth()/mScale);
            mThumbHeight= (int) (tempCell.getHeight() / mScale);
        }

        ShortcutAndWidgetContainer cell = mScreens.get(index).getShortcutsAndWidgets();
        // Only screens with at least one child get a drawn thumbnail; empty screens keep the
        // layout's default look and use no bitmap.
        if (cell != null && cell.getChildCount() != 0) {
            LogTool.logD(TAG, "This can avoid auto test oom :" + index);
            ImageView imageView = (ImageView) layout.findViewById(R.id.screen_thumb);
            imageView.setVisibility(View.VISIBLE);
            Bitmap bitmap = Bitmap.createBitmap(mThumbWidth, mThumbHeight, Bitmap.Config.ARGB_8888);
            cell.setDrawingCacheEnabled(false);
            Canvas aCanvas = new Canvas(bitmap);
            // Scaling the canvas by 1 / mScale lets the container draw at full size into the
            // smaller bitmap.
            aCanvas.scale(1.0f / mScale, 1.0f / mScale);
            cell.dispatchDraw(aCanvas);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                // Recorded so cleanBitmaps can recycle it once the tile is discarded.
                mSnapBitmaps.add(bitmap);
            }
        }
        layout.setOnTouchListener(this);
        layout.setOnClickListener(this);
        layout.setOnLongClickListener(this);
        layout.setOnDragListener(this);
        // The tag is the workspace index that fetchNewOrder, onClick and the home-screen methods
        // read back.
        layout.setTag(index);

        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = mItemWidth;
        params.height = mItemHeight;
        params.leftMargin = mGapW;
        params.topMargin = mGapH;
        layout.setLayoutParams(params);

        return layout;
    }

    /**
     * Reads the tags in child order, which includes the add tile's tag: with screens 0, 1, 2 and
     * the add tile 3, dragging screen 2 to the front yields [2, 0, 1, 3].
     */
    private ArrayList<Integer> fetchNewOrder() {
        ArrayList<Integer> newOrder = new ArrayList<Integer>();
        newOrder.clear();
        final int count = mItemContentView.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = mItemContentView.getChildAt(i);
            Object tag = itemView.getTag();
            if (tag != null) {
                newOrder.add((Integer) tag);
            }
        }
        return newOrder;
    }

    /**
     * Recycles every recorded thumbnail; callers remove the tiles first so nothing still draws
     * these bitmaps.
     */
    private void cleanBitmaps() {
        if (mSnapBitmaps != null) {
            for (Bitmap bitmap : mSnapBitmaps) {
                bitmap.recycle();
            }
            mSnapBitmaps.clear();
        }
    }

    /**
     * After the workspace has been reordered, each tagged tile is retagged with its child position
     * so tags again equal workspace indices; the add tile gets its position too.
     */
    private void setNewOrder() {
        final int count = mItemContentView.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = mItemContentView.getChildAt(i);
            Object tag = itemView.getTag();
            if (tag != null) {
                itemView.setTag(i);
            }
        }
    }

    public View getContent() {
        return mItemContentView;
    }

    /**
     * Saves the tag of the tile whose home button is selected; it runs after setNewOrder, so a
     * default screen dragged from position 2 to the front is saved as 0.
     */
    private void updateDefaultScreen() {
        final int count = mItemContentView.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = mItemContentView.getChildAt(i);
            Object tag = itemView.getTag();
            if (tag != null) {
                ImageView homeButton = (ImageView) itemView.findViewById(R.id.screen_home_default);
                if (homeButton != null && homeButton.isSelected()) {
                    LogTool.logD(TAG, "wow :" + tag);
                    PreferencesProvider.Interface.Homescreen.updateDefaultHomescreen(
                            mLauncher, (Integer) tag);
                }
            }
        }
    }

    /**
     * Sets each home button's selected state from the saved default, putting the selection back in
     * step with the preference.
     */
    private void setStatusDefaultScreen() {
        final int count = mItemContentView.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = mItemContentView.getChildAt(i);
            Object tag = itemView.getTag();
            if (tag != null) {
                ImageView homeButton = (ImageView) itemView.findViewById(R.id.screen_home_default);
                final int defaultScreen = PreferencesProvider.Interface.Homescreen
                        .getDefaultHomescreen(mLauncher, 2);
                if (homeButton != null && (Integer) tag == defaultScreen) {
                    homeButton.setSelected(true);
                }else if (homeButton != null) {
                    homeButton.setSelected(false);
                }
            }
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        int action = event.getAction();
        switch (action) {
        case DragEvent.ACTION_DRAG_STARTED:
            if (v == mDraggedView) {
                v.setVisibility(View.INVISIBLE);
            }
            // Snapshot of the tile order before any tile is moved.
            mCurrentOrder = fetchNewOrder();

            break;
        case DragEvent.ACTION_DRAG_ENDED:
            if (v == mDraggedView) {
                // show the dragged item again once the drag is over
                mDraggedView.setVisibility(View.VISIBLE);
            }

            mNewOrder = fetchNewOrder();
            // Only the first tile to get DRAG_ENDED finds a changed order; it resets mCurrentOrder
            // afterwards, so the other tiles see equal orders and skip the swap.
            if (mCurrentOrder.equals(mNewOrder)) {
            } else {
                ArrayList<Integer> tempOrder = fetchNewOrder();
                // need to remove "add +" button tag
                if (mScreens.size() < LIMIT_SCREEN_NUM && mScreens.size()!= mCurrentOrder.size()){
                    // With 3 screens and the add tile, [2, 0, 1, 3] loses index 3 and becomes [2,
                    // 0, 1], one entry per workspace screen.
                    tempOrder.remove(mCurrentOrder.size()-1);
                }
                mLauncher.getWorkspace().swapScreens(tempOrder);
                setNewOrder();
                mCurrentOrder = fetchNewOrder();
                updateDefaultScreen();
            }
            break;
        case DragEvent.ACTION_DRAG_ENTERED:
            // Entering another tile moves the dragged tile into that tile's slot at once, so the
            // grid shows the new order while dragging.
            if (v != mDraggedView) {
                changePosition(mDraggedView,v);
            }
            break;
        }
        return true;
    }

    @Override
    public boolean onLongClick(View v) {
        LogTool.logD(TAG,"onLongClick...");
        mDraggedView = v;
        LogTool.logD(TAG,"mTouchX = "+mTouchX+"; mTouchY = "+mTouchY);
        mTouchX= mTouchX < 0? mDraggedView.getWidth()/2 : mTouchX;
        mTouchY= mTouchY < 0? mDraggedView.getHeight()/2 : mTouchY;
        v.startDrag(null, new EditDragShadow(mDraggedView, mTouchX, mTouchY), null, 0);
        return true;
    }

    private ObjectAnimator mScaleAnimator;
    private ObjectAnimator mShakeAnimator;
    private ObjectAnimator mTranYAnimator;
    private ObjectAnimator mScaleDeleteAnim;

    /**
     * Shrinks the tile to nothing over 150 ms; the listener below removes the page as soon as this
     * animator starts.
     */
    private void animDelete(View view) {
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);
        mScaleDeleteAnim = ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY);
        mScaleDeleteAnim.addListener(mAnimatorListenerAdapter);
        mScaleDeleteAnim.setDuration(150);
        mScaleDeleteAnim.start();
    }

    private AnimatorListenerAdapter mAnimatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Only the delete animator triggers a page removal, using the index mTarget saved by
            // onClick.
            if (animation == mScaleDeleteAnim) {
                deletePage(mTarget);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }
    };

    @Override
    public void onClick(View v) {
        int target = 0;
        View parentView = (View) v.getParent();
        Object tag = parentView.getTag();
        if (tag != null) {
            target = (Integer) tag;
            mTarget = target;
        } else if (v.getTag() != null) {
            target = (Integer) v.getTag();
            mTarget = target;
        }

        switch (v.getId()) {
        case R.id.screen_item:
            LogTool.logD(TAG, "screen_thumb :" + target);
            mLauncher.showWorkspace(true);
            mLauncher.getWorkspace().snapToPage(target);
            break;
        case R.id.screen_delete:
            final int totalSize = mScreens.size();

            // The last remaining screen cannot be deleted; a toast is shown instead.
            if (totalSize > 1) {
                // A screen with items needs confirmation first, and mIsConfirmingDelete stops a
                // second dialog while one is already pending.
                if (mLauncher.getWorkspace().screenHasItems(target)) {
                    if (!mIsConfirmingDelete) {
                        mIsConfirmingDelete = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                mLauncher);
                        builder.setTitle(R.string.fih_screen_edit_delete_title).setMessage(
                                R.string.fih_screen_edit_delete_content);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int id) {
                                if (mIsConfirmingDelete) {
                                    if (mDeleteDialog != null) {
                                        // parentView is the tile holding the delete button, so the
                                        // whole tile shrinks away.
                                        animDelete(parentView);
                                    }
                                    mIsConfirmingDelete = false;
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int id) {
                                // Cancelling re-syncs the home buttons with the saved default
                                // screen.
                                setStatusDefaultScreen();
                                mIsConfirmingDelete = false;
                            }
                        });

                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mIsConfirmingDelete = false;
                            }
                        });
                        mDeleteDialog = builder.create();
                        // Touching outside does not close the dialog, so it ends only through a
                        // button or the back key, each of which clears mIsConfirmingDelete.
                        mDeleteDialog.setCanceledOnTouchOutside(false);
                        mDeleteDialog.show();
                    }
                }else{
                    // need to delete directly
                    animDelete(parentView);
                }
            } else {
                Toast.makeText(mLauncher,
                        getResources().getString(R.string.fih_edit_screen_info),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.screen_home_default:
            PreferencesProvider.Interface.Homescreen.updateDefaultHomescreen(mLauncher,
                    target);
            // The grid is rebuilt so the selected home button moves to the new default tile.
            loadViewFromWorkspace();
            break;
        case R.id.screen_add:
            mLauncher.getWorkspace().addScreen();
            // addScreen appends the page at the end, so the new page is at index getPageCount() -
            // 1.
            loadSingleViewFromWorkspace(mLauncher.getWorkspace().getPageCount() - 1);
            if (mScreens.size() == LIMIT_SCREEN_NUM) {
                Toast.makeText(mLauncher,
                        getResources().getString(R.string.fih_edit_screen_full),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Moves fromView into toView's slot and plays a slide on each tile it pushed aside: dragging A
     * from 0 to 2 in [A, B, C] gives [B, C, A], then B slides from cell 1 to 0 and C from 2 to 1.
     */
    private void changePosition(View fromView,View toView){
        int fromIndex= mItemContentView.indexOfChild(fromView);
        int toIndex = mItemContentView.indexOfChild(toView);
        mItemContentView.removeView(fromView);
        mItemContentView.addView(fromView, toIndex);
        // animate the items shifted between the two positions
        if(fromIndex < toIndex){
            for(int i=  fromIndex;i<=toIndex;i++){
                View v = mItemContentView.getChildAt(i);
                // The loop stops at the dragged tile, which is hidden during the drag and needs no
                // slide.
                if(v == mDraggedView){
                    break;
                }
                dragAnimEffect(v,i+1,i,3);
            }
        }else{
            // Going backwards, dragging C from 2 to 0 gives [C, A, B]; B slides from cell 1 to 2,
            // A from 0 to 1, and the loop stops at C.
            for(int i=  fromIndex;i>=toIndex;i--){
                View v = mItemContentView.getChildAt(i);
                if(v == mDraggedView){
                    break;
                }
                dragAnimEffect(v,i-1,i,3);
            }
        }
    }

    /**
     * Turns two cell indices into a column and row difference; from is divided as an int before
     * the float conversion, so it yields a whole row.
     */
    private void dragAnimEffect(View v, int from, int to, int spanCount) {
        float fromX = from % spanCount;
        float fromY = from / spanCount;
        float toX = to % spanCount;
        float toY = to / spanCount;
        // Moving from cell 3 to cell 2 with span 3 gives a start offset of (0 - 2, 1 - 0) = (-2,
        // 1) tile sizes, and the slide ends at offset 0; the gaps between tiles are not counted.
        dragAnimEffect(v, fromX - toX, 0, fromY - toY, 0, DRAG_ANIM_DURATION);
    }

    private void dragAnimEffect(View v, float fromXDelta, float toXDelta, float fromYDelta,
            float toYDelta, int duration) {

        // Offsets are multiples of the view's own width and height because RELATIVE_TO_SELF is
        // used.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                fromXDelta, Animation.RELATIVE_TO_SELF, toXDelta, Animation.RELATIVE_TO_SELF,
                fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);

        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        // setAnimation only attaches the animation; with no start time set, it begins on the next
        // frame drawn for the view after the layout change.
        v.setAnimation(animation);
    }

    /**
     * Three steps share one set and are staggered by their delays: drop in over 0 to 400 ms,
     * wobble over 400 to 700 ms, then grow from 0.7 to full size over 700 to 900 ms.
     */
    private void animAddNew(View view) {
        view.setScaleX(0.7f);
        view.setScaleY(0.7f);
        // The starting translation is the thumbnail height minus the grid height, so with 454 and
        // 1700 px the tile starts 1246 px above its slot.
        PropertyValuesHolder pvhTranY = PropertyValuesHolder.ofFloat("translationY",
                mThumbHeight-mItemContentView.getMeasuredHeight(), 0f);
        mTranYAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhTranY);
        mTranYAnimator.setDuration(400);

        PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofFloat("rotation", 0, -20, 19, -16,
                15, -10, 9, -7, 6, -5, 3, -2, -1, 0);
        mShakeAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhRotate);
        mShakeAnimator.setDuration(300);
        mShakeAnimator.setStartDelay(400);

        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.7f, 1f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.7f, 1f);
        mScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY);
        mScaleAnimator.setDuration(200);
        mScaleAnimator.setStartDelay(700);
        
        AnimatorSet bounceAnim = new AnimatorSet();
        
        bounceAnim.playTogether(mTranYAnimator, mShakeAnimator, mScaleAnimator);

        bounceAnim.start();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motion) {
        mTouchX = motion.getX();
        mTouchY = motion.getY();
        return false;
    }

    @SuppressWarnings("unused")
    private void pluginUpdated(String state) {
        Intent applyIntent = new Intent("com.melrolia.launcher.action.PLUGIN_ACTION");
        applyIntent.putExtra("plugin_status", state);
        mLauncher.sendBroadcast(applyIntent);
    }

    /**
     * Removes the workspace page and rebuilds every tile, then slides each tile from targetIndex
     * on in from the next cell; deleting screen 1 of 4 slides cells 2, 3 and 4 into 1, 2 and 3.
     */
    private void deletePage(int targetIndex) {
        mLauncher.getWorkspace().removeScreen(targetIndex);
        //reload
        loadViewFromWorkspace();        
        //animation..
        final int newCount = mItemContentView.getChildCount();
        for (int i = targetIndex; i < newCount; i++) {
            View viewToAnim=mItemContentView.getChildAt(i);
            if(i+1 < LIMIT_SCREEN_NUM){
                dragAnimEffect(viewToAnim, i + 1, i,3);
            }else{
                dragAnimEffect(viewToAnim, i + 1, i,4);
            }
        }
    }

    /**
     * Drag shadow the size of the dragged tile, held at the touch point so the tile keeps its
     * offset under the finger.
     */
    public static class EditDragShadow extends View.DragShadowBuilder {
        View v;
        float x;
        float y;

        public EditDragShadow(View v, float x, float y) {
            super(v);
            this.v = v;
            this.x = x;
            this.y = y;
        }

        public void onProvideShadowMetrics(Point size, Point touch) {
            size.set( getView().getWidth(),getView().getHeight());
            // The touch point is given in shadow coordinates, which match the tile's because the
            // shadow is the same size.
            touch.set( (int) x, (int) y);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            super.onDrawShadow(canvas);
        }
    }
}
