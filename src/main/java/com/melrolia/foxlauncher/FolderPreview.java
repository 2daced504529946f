/*
 * Shows a full-screen editor for a folder: a name field, a paged view of the folder's current
 * items and a bulk selector listing apps to add or remove. Checking an app in the selector adds it
 * to the content view with a short fly-in animation, and tapping a content item removes it and
 * unchecks it in the selector, so the two views stay in step. fromXml builds the editor, loads the
 * folder and registers it as a drop target; onBack unregisters it and calls saveContent, which
 * writes the edited item list and name back to the folder, the workspace and the database, or
 * creates a new desktop folder when none was given. Attaching and detaching hide and restore the
 * workspace, hotseat and indicators, choosing which views by the bulk state stored through
 * rememberBulkState.
 */
package com.melrolia.foxlauncher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolia.foxlauncher.configure.ConfigureManager;
import com.melrolia.foxlauncher.utility.LauncherLayout;

import java.util.ArrayList;

public class FolderPreview extends LinearLayout implements View.OnClickListener,
        FihBulkSelector.OnSelectListener, TextView.OnEditorActionListener, View.OnFocusChangeListener,
        View.OnLongClickListener, DropTarget, DragSource {
    private static final String TAG = "FoxLauncher.FolderPreview";

    private FolderPreviewPagedView mContent;

    private FolderEditText mFolderName;
    /**
     * Shared by all instances and loaded from resources by the first instance constructed.
     */
    private static String sDefaultFolderName;
    /**
     * Hint shown in the name field while it is not being edited; startEditingFolderName clears it
     * and doneEditingFolderName puts it back.
     */
    private String mHintText;

    /**
     * Folder being edited; null means saveContent creates a new folder on the current workspace
     * page instead of updating one.
     */
    public Folder mOriFolder = null;

    private boolean mIsEditingName = false;

    private InputMethodManager mInputMethodManager;

    protected Launcher mLauncher;

    /**
     * Drag state set in onLongClick and cleared in onDropCompleted.
     */
    private View mCurrentDragView;
    private ItemInfo mCurrentDragInfo;
    private int[] mTargetCell = new int[2];
    private int[] mPreviousTargetCell = new int[2];
    /**
     * Cell of the item picked up by a long press, recorded from its CellLayout parameters before
     * the drag starts.
     */
    private int[] mEmptyCell = new int[2];
    private Alarm mReorderAlarm = new Alarm();

    /**
     * Fires realTimeReorder with the empty and target cell arrays as they hold when the alarm
     * runs; onDragExit cancels any pending alarm.
     */
    OnAlarmListener mReorderAlarmListener = new OnAlarmListener() {
        @Override
        public void onAlarm(Alarm alarm) {
            realTimeReorder(mEmptyCell, mTargetCell);
        }
    };

    protected FihBulkSelector mBulkSelector;

    /**
     * Launcher bulk state saved by rememberBulkState; it decides which launcher views are hidden
     * on attach and shown on detach, and onBack hands it back to the launcher only when an
     * existing folder was edited.
     */
    private Launcher.BulkState mBulkState = Launcher.BulkState.NONE;

    /**
     * The context is cast to Launcher, so inflating this view from any other context throws a
     * ClassCastException.
     */
    public FolderPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlwaysDrawnWithCacheEnabled(false);
        final Resources res = getResources();
        mInputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        if (sDefaultFolderName == null) {
            sDefaultFolderName = res.getString(R.string.folder_name);
        }

        if (mHintText == null) {
            mHintText = res.getString(R.string.folder_hint_text);
        }

        mLauncher = (Launcher) context;

        // Lets doneEditingFolderName pull focus away from the name field onto this view even in
        // touch mode.
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Measuring with unspecified specs gives the name field a measured size before the first
        // layout pass.
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mFolderName = (FolderEditText) findViewById(R.id.folder_preview_name);
        mFolderName.setFolder(this);
        mFolderName.setOnFocusChangeListener(this);

        int cellWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mFolderName.measure(cellWidthSpec, cellHeightSpec);
        // The callback returns false from onCreateActionMode, which cancels the text-selection
        // action mode so no cut/copy/paste bar appears.
        mFolderName.setCustomSelectionActionModeCallback(mActionModeCallback);
        mFolderName.setOnEditorActionListener(this);
        // With select-all on focus, the first key typed replaces the whole current name.
        mFolderName.setSelectAllOnFocus(true);
        // Adds flags with a bitwise OR so the input type bits already set by the layout are kept.
        mFolderName.setInputType(mFolderName.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        mContent = (FolderPreviewPagedView) findViewById(R.id.folder_preview_content);

        // The layout's own height is kept unless the shared layout metrics have been initialised.
        if (LauncherLayout.inited()) {
            ViewGroup.LayoutParams lp = mContent.getLayoutParams();
            lp.height = LauncherLayout.getFolderPreviewHeight();
            mContent.setLayoutParams(lp);
        }

        // Routes taps on content items to onClick, which removes them.
        mContent.setViewClickListener(this);

        mBulkSelector = (FihBulkSelector) findViewById(R.id.apps_preview_content);

        mBulkSelector.registerListener(this);
        mBulkSelector.setBulkMode(0);
        mBulkSelector.setBackgroundResource(R.drawable.bg_page);
    }

    /**
     * Inflates with a null parent, so the caller sets the layout parameters when it adds the view.
     * setFolder must run before setOptionContents because the latter reads mOriFolder. The drop
     * target registered here is removed again in onBack.
     */
    public static FolderPreview fromXml(Context context, Folder folder) {
        FolderPreview folderPreview = (FolderPreview) LayoutInflater.from(context).inflate(
                R.layout.folderpreview, null);

        folderPreview.setFolder(folder);
        folderPreview.setOptionContents();

        ((Launcher) context).getDragController().addDropTarget(folderPreview);
        ((Launcher) context).getSearchBar().hideSearchBar(false);

        // Extends the top padding by the status bar height so the name field is not drawn under
        // the status bar.
        folderPreview.setPadding(folderPreview.getPaddingLeft(), folderPreview.getPaddingTop()
                + LauncherLayout.getStatusBarHeight(context), folderPreview.getPaddingRight(), folderPreview.getPaddingBottom());

        return folderPreview;
    }

    /**
     * Copies the name text from the folder's own name field and loads its items in reading order;
     * a null folder leaves the name as inflated and the content empty.
     */
    private void setFolder(Folder folder) {
        mOriFolder = folder;
        if (mOriFolder != null) {
            ArrayList<ShortcutInfo> items = folder.getContentsInReadingOrder();
            mFolderName.setText(folder.mFolderName.getEditableText().toString());
            mContent.setContents(items);
        }
    }

    private void setOptionContents() {
        // The selector lists the workspace apps with one layer and all apps otherwise. Contents
        // stay null when there is no original folder.
        int layout = FihBulkSelector.LIST_ALL_APPS;
        ArrayList<ShortcutInfo> contents = null;
        if (mOriFolder != null) {
            contents = mOriFolder.getContentsInReadingOrder();
        }
        // A layer count of one overrides the all-apps default set above.
        if (ConfigureManager.getLayerCount() == 1) {
            layout = FihBulkSelector.LIST_WORKSPACE;
        }
        mBulkSelector.setList(mLauncher, layout, contents);
    }

    public boolean isEditingName() {
        return mIsEditingName;
    }

    /**
     * Runs when the name field gains focus; the cleared hint keeps an empty field blank while
     * typing.
     */
    public void startEditingFolderName() {
        mFolderName.setHint("");
        mIsEditingName = true;
    }

    /**
     * Hides the soft keyboard before committing so it does not stay on screen after the edit ends.
     */
    private void dismissEditingName() {
        mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        doneEditingFolderName(true);
    }

    /**
     * The title is written here only for folders in the application container; with commit false
     * that folder's row is still written, but with its old title. Names of other folders are saved
     * in saveContent. requestFocus moves focus to this view, which takes it off the name field.
     */
    public void doneEditingFolderName(boolean commit) {
        mFolderName.setHint(mHintText);
        String folderName = mFolderName.getText().toString();
        if (mOriFolder != null) {
            if (mOriFolder.mInfo.container == LauncherSettings.Applications.CONTAINER_APPLICATION) {
                if (commit) mOriFolder.mInfo.setTitle(folderName);
                LauncherModel.updateItemInAppDatabase(mLauncher, mOriFolder.mInfo);
            }
        }

        requestFocus();
        mIsEditingName = false;
    }

    private String getFolderName() {
        return mFolderName.getText().toString();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Clear focus from the text view
            dismissEditingName();
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        ShortcutInfo info = (ShortcutInfo) v.getTag();
        mContent.removeItem(v);
        mBulkSelector.unSelect(info);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == mFolderName) {
            if (hasFocus) {
                startEditingFolderName();
            }
        }
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };

    @Override
    public void onSelect(ShortcutInfo info, boolean isSelect) {
        if (isSelect) {
            View view;
            if (ConfigureManager.getLayerCount() == 1) {
                view = mContent.addItem(info);
            } else {
                view = mContent.addItem(new ShortcutInfo(info));
            }

            animFromSelectToContent(info, view);
        } else {
            mContent.removeItem(info);
        }
    }

    @Override
    public boolean canSelectMore() {
        return true;
    }

    /**
     * Hides the new content view, draws its top compound drawable into a bitmap and places that
     * copy in the drag layer at the view's final spot. It then animates the translation from the
     * selector item's offset down to zero over 250 ms; the end listener removes the copy, recycles
     * the bitmap and shows the real view. Drawable bounds of zero width or height make
     * createBitmap throw.
     */
    private void animFromSelectToContent(ShortcutInfo info, final View v) {
        v.setVisibility(View.INVISIBLE);
        final ImageView animView = new ImageView(mLauncher);
        Drawable d = ((TextView) v).getCompoundDrawables()[1];
        Rect r = d.getBounds();
        final Bitmap b = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.draw(c);
        animView.setImageBitmap(b);
        TextView newView = (TextView) mBulkSelector.getViewForTag(info);
        
        //from position in mBulkSelector, x,y is delta value to DragLayer
        int[] from = new int[2];
        mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(newView, from);
        
        //to position in mContent, x,y is delta value to DragLayer
        int[] to = new int[2];
        mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(mContent, to);
        
        // Adds the icon's offset inside the content view so the copy lands exactly over the icon.
        int[] deltTo = mContent.getBitmapLocation(v);
        
        to[0] += deltTo[0];
        to[1] += deltTo[1];

        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
        lp.customPosition = true;
        lp.x = to[0];
        lp.y = to[1];
        lp.width = r.width();
        lp.height = r.height();
        mLauncher.getDragLayer().addView(animView, lp);

        // Example: from (100, 900) and to (40, 200) start the copy at translation (60, 700), which
        // is drawn at the selector item, and end at (0, 0), which is the content icon.
        PropertyValuesHolder tranX = PropertyValuesHolder.ofFloat("translationX", from[0]
                - to[0], 0);
        PropertyValuesHolder tranY = PropertyValuesHolder.ofFloat("translationY", from[1]
                - to[1], 0);
        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(animView, tranX, tranY);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLauncher.getDragLayer().removeView(animView);
                b.recycle();
                v.setVisibility(View.VISIBLE);
            }
        });
        oa.setDuration(250);
        oa.start();
    }

    /**
     * Does nothing when there is no original folder and no items. An existing folder is renamed
     * only while it still has items. The rest runs only when the item list differs from the
     * folder's by size or by reference at some index; for example, original [A, B] against edited
     * [B, A] fails at index 0, so the list is rewritten.
     */
    private void saveContent() {
        final Workspace workspace = mLauncher.getWorkspace();
        final ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>(mContent.getContents());
        if (mOriFolder != null || contents.size() != 0) {

            if (mOriFolder != null) {
                if (contents.size() != 0) {
                    if (!mFolderName.getText().toString().equals(mOriFolder.mInfo.title)) {
                        mOriFolder.mInfo.setTitle(mFolderName.getText().toString());
                        LauncherModel.updateItemInDatabase(mLauncher, mOriFolder.mInfo);
                    }
                }
            }

            boolean doNothing = true;
            if (mOriFolder == null || contents.size() != mOriFolder.mInfo.contents.size()) {
                doNothing = false;
            } else {
                for (int i = 0; i < contents.size(); i++) {
                    boolean match = contents.get(i) == mOriFolder.mInfo.contents.get(i);
                    if (!match) {
                        doNothing = false;
                        break;
                    }
                }
            }

            if (!doNothing) {
                // With one layer the items are real workspace shortcuts. Those moved into the
                // folder lose their workspace views; those left out (the original list minus the
                // edited one) go back to the workspace through addShortcutsFromFolder. Example:
                // original [A, B, C] and edited [A, D] remove D's workspace view and return B and
                // C. An empty edit deletes the folder and returns every original item.
                if (ConfigureManager.getLayerCount() == 1) {
                    if (mOriFolder != null) {
                        ArrayList<ShortcutInfo> listFromFolder = new ArrayList<ShortcutInfo>(mOriFolder.mInfo.contents);
                        if (contents.size() != 0) {
                            listFromFolder.removeAll(contents);
                            workspace.removeViewsForTag(contents);
                            mOriFolder.updateContents(contents);
                        } else {
                            workspace.removeViewForTag(mOriFolder.mInfo);
                            LauncherModel.deleteItemFromDatabase(mLauncher, mOriFolder.mInfo);
                        }
                        int screen = mOriFolder.mInfo.screen;
                        // For a hotseat folder the returned shortcuts go to the current workspace
                        // screen rather than the folder's stored screen.
                        if (mOriFolder.mInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                            screen = mLauncher.getCurrentWorkspaceScreen();
                        }
                        ((LauncherApplication) mLauncher.getApplication()).getModel()
                                .addShortcutsFromFolder(listFromFolder, screen);
                    } else {
                        // A new folder takes the first vacant cell on the current page; if there
                        // is none, a toast is shown and nothing is saved.
                        CellLayout currentCellLayout = (CellLayout) workspace.getPageAt(workspace
                                .getCurrentPage());
                        int[] cell = currentCellLayout.getFirstVacantCell();
                        if (cell == null) {
                            Toast.makeText(mLauncher, R.string.no_room_in_screen,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            int container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
                            workspace.removeViewsForTag(contents);
                            mLauncher.addFolder(currentCellLayout,
                                    container, workspace.mCurrentPage, cell[0], cell[1],
                                    getFolderName()).mFolder.updateContents(contents);
                        }
                    }
                } else {
                    // With more than one layer the items are copies, so every old row is deleted
                    // before the new list is set. An empty list also removes the folder's view and
                    // its own row.
                    if (mOriFolder != null) {
                        ArrayList<ShortcutInfo> copyContents = new ArrayList<ShortcutInfo>(mOriFolder.mInfo.contents);
                        for (ShortcutInfo info : copyContents) {
                            LauncherModel.deleteItemFromDatabase(mLauncher, info);
                        }
                        mOriFolder.updateContents(contents);
                        if (contents.size() == 0) {
                            workspace.removeViewForTag(mOriFolder.mInfo);
                            LauncherModel.deleteItemFromDatabase(mLauncher, mOriFolder.mInfo);
                        }
                    } else {
                        CellLayout currentCellLayout = (CellLayout) workspace.getPageAt(workspace
                                .getCurrentPage());
                        int[] cell = currentCellLayout.getFirstVacantCell();
                        if (cell == null) {
                            Toast.makeText(mLauncher, R.string.no_room_in_screen,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            int container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
                            mLauncher.addFolder(currentCellLayout,
                                    container, workspace.mCurrentPage, cell[0], cell[1],
                                    getFolderName()).mFolder.updateContents(contents);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Unregisters as a drop target, shows the search bar again unless the workspace is in the
     * bulk-loaded state, and then saves. The remembered bulk state goes back to the launcher only
     * for an existing folder.
     */
    public void onBack() {
        mLauncher.getDragController().removeDropTarget(this);
        if (mLauncher.getWorkspace().getState() != Workspace.State.BULK_LOADED) {
            mLauncher.getSearchBar().showSearchBar(false);
        }
        saveContent();
        if (mOriFolder != null) {
            mLauncher.setBulkState(mBulkState);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        ShortcutInfo item = (ShortcutInfo) v.getTag();
        mCurrentDragInfo = item;
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
        mEmptyCell[0] = lp.cellX;
        mEmptyCell[1] = lp.cellY;
        mCurrentDragView = v;
        mCurrentDragView.setVisibility(View.INVISIBLE);
        mLauncher.getWorkspace().onDragStartedWithItem(v);
        mLauncher.getWorkspace().beginDragShared(v, this);
        return true;
    }
    
    @Override
    public void onDragEnter(DragObject d) {
        // Minus one marks that no target cell has been seen yet in this drag.
        mPreviousTargetCell[0] = -1;
        mPreviousTargetCell[1] = -1;
    }

    @Override
    public void onDragOver(DragObject d) {
    }

    @Override
    public void onDragExit(DropTarget.DragObject d) {
        // Stops a pending reorder from firing once the drag leaves this target.
        mReorderAlarm.cancelAlarm();
    }

    /**
     * Compares [x, y] cells row first, then column. Example: (0, 2) against (3, 1) is true because
     * row 2 > 1, and (2, 1) against (3, 1) is false because 2 < 3 in the same row.
     */
    boolean readingOrderGreaterThan(int[] v1, int[] v2) {
        if (v1[1] > v2[1] || (v1[1] == v2[1] && v1[0] > v2[0])) {
            return true;
        } else {
            return false;
        }
    }

    private void realTimeReorder(int[] empty, int[] target) {
    }

    @Override
    public void onFlingToDeleteCompleted() {
    }

    @Override
    public void onDropCompleted(View target, DragObject d, boolean isFlingToDelete, boolean success) {
        mCurrentDragInfo = null;
        mCurrentDragView = null;
    }

    @Override
    public boolean isDropEnabled() {
        // Accepts every drag, as acceptDrop does below.
        return true;
    }

    // Drop target implementation
    @Override
    public void onDrop(DragObject dragObject) {
    }

    @Override
    public void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec) {
    }

    @Override
    public DropTarget getDropTargetDelegate(DragObject dragObject) {
        // Null means no other target stands in for this one.
        return null;
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        return true;
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        // Reports this view's position in drag-layer coordinates for the drag controller.
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }


    @Override
    public boolean supportsFlingToDelete() {
        return false;
    }
    
    public FihBulkSelector getBulkSelector() {
        return mBulkSelector;
    }

    /**
     * With two layers, each content item whose component matches an entry in viewList is removed
     * unless that exact item is in the check list copy; i is stepped back after each removal so
     * the item that slides into index i is not skipped. Then the selector gets the copy. With one
     * layer, the original folder's items are added both to the caller's checkList, which changes
     * the caller's list, and to the copy passed to the selector.
     */
    public void updateBulkSelector(ArrayList<ShortcutInfo> checkList, ArrayList<ShortcutInfo> viewList) {
        ArrayList<ShortcutInfo> l = new ArrayList<ShortcutInfo>(checkList);
        if (ConfigureManager.getLayerCount() == 2) {
            for (ShortcutInfo s : viewList) {
                ComponentName componentName = s.intent.getComponent();
                for (int i = 0; i < mContent.getContents().size(); i++) {
                    ShortcutInfo info = mContent.getContents().get(i);
                    if (info.intent.getComponent().equals(componentName)) {
                        if (!l.contains(info)) {
                            mContent.removeItem(info);
                            i--;
                        }
                    }
                }

            }
            mBulkSelector.updateBulkSelector(l);
        } else {
            if (mOriFolder != null) {
                checkList.addAll(mOriFolder.mInfo.contents);
                l.addAll(mOriFolder.mInfo.contents);
            }
            mBulkSelector.updateBulkSelector(l);
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLauncher.getWorkspace().setVisibility(View.INVISIBLE);
        mLauncher.getWorkspace().getScrollingIndicator().setVisibility(View.INVISIBLE);
        mLauncher.getHotseat().setVisibility(View.INVISIBLE);
        if (mBulkState == Launcher.BulkState.Widget || mBulkState == Launcher.BulkState.Application) {
            if (ConfigureManager.getLayerCount() == 2) {
                mLauncher.getBulkTabHost().setVisibility(View.INVISIBLE);
                mLauncher.getWorkspace().getGunnerIndicator().setVisibility(View.INVISIBLE);
            }
            
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mLauncher.getWorkspace().setVisibility(View.VISIBLE);
        if (mBulkState == Launcher.BulkState.Widget || mBulkState == Launcher.BulkState.Application) {
            if (ConfigureManager.getLayerCount() == 2) {
                mLauncher.getBulkTabHost().setVisibility(View.VISIBLE);
                mLauncher.getWorkspace().getGunnerIndicator().setVisibility(View.VISIBLE);
            } else {
                mLauncher.getWorkspace().getScrollingIndicator().setVisibility(View.VISIBLE);
                mLauncher.getHotseat().setVisibility(View.VISIBLE);
            }
        } else {
            mLauncher.getWorkspace().getScrollingIndicator().setVisibility(View.VISIBLE);
            mLauncher.getHotseat().setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Attach, detach and onBack read this value, so it takes effect only if set before the view is
     * attached.
     */
    public void rememberBulkState(Launcher.BulkState state) {
        mBulkState = state;
    }
    
    public Launcher.BulkState getRememberBulkState() {
        return mBulkState;
    }
}
