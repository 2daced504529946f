/*
 * Home-screen activity that either hands every lifecycle, key and result call to
 * SeniorLauncherAdapter in senior mode, or builds the normal workspace itself. In normal mode
 * onCreate wires the drag controller, widget host and views, then starts the model loader, which
 * calls startBinding, bindItems and finishBindingItems in that order. Shown layers are tracked in
 * fields: mOpenFolder for an open folder, mBulkView and mBulkState for the bulk selector, a
 * FolderPreview child of the drag layer, and the visibility of the menu, edit screen and all-apps
 * pane. Back and MENU test these layers from the top down.
 */
package com.melrolia.foxlauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextClock;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolia.foxlauncher.configure.ConfigureManager;
import com.melrolia.foxlauncher.seniorlauncher.SeniorConfigure.SeniorConfigureManager;
import com.melrolia.foxlauncher.seniorlauncher.SeniorLauncherAdapter;
import com.melrolia.foxlauncher.taskmanager.TaskManager;
import com.melrolia.foxlauncher.ui.FoxLauncherSettings;
import com.melrolia.foxlauncher.ui.PagedViewIndicator;
import com.melrolia.foxlauncher.ui.WorkSpaceMenu;
import com.melrolia.foxlauncher.utility.LauncherLayout;
import com.melrolia.foxlauncher.utility.LogTool;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the workspace with its pages, the hotseat and the search bar. The model loads
 * the items and binds them here; a tap on an item starts it, a long press drags it. The MENU key
 * opens the workspace menu, from which pages are edited and items, folders and widgets are added.
 */
public class Launcher extends Activity implements LauncherModel.Callbacks, View.OnClickListener,
        View.OnLongClickListener {
    private static final String TAG = "FoxLauncher.Launcher";
    /**
     * Preferences file whose flags record which first-use tips were shown and which the settings
     * asked to show again.
     */
    private static final String OOB_PREFERENCES = "setting_to_oob";
    static final int APPWIDGET_HOST_ID = LauncherProvider.APPWIDGET_HOST_ID;
    /**
     * Request codes that onActivityResult tells apart: one for a shortcut made through
     * ACTION_CREATE_SHORTCUT, one for the system's widget bind prompt.
     */
    private static final int REQUEST_CREATE_SHORTCUT = 1;
    private static final int REQUEST_BIND_APPWIDGET = 2;

    /** What the bulk selector over the workspace adds. */
    public enum BulkState {
        /**
         * enterBulkLoadedSelectMode passes the ordinal to the selector, so reordering these
         * constants changes the mode it receives.
         */
        NONE, Widget, Application, NewFolder
    }

    private LauncherModel mModel;
    private IconCache mIconCache;
    private LayoutInflater mInflater;
    private DragController mDragController;
    private AppWidgetHost mAppWidgetHost;

    private DragLayer mDragLayer;
    private Workspace mWorkspace;
    private Hotseat mHotseat;
    private SearchBar mSearchBar;
    private View mAppsCustomizePane;
    private WorkSpaceMenu mWorkspaceMenu;
    private View mEditScreenContainer;
    private EditScreenPagedView mEditScreen;

    private Folder mOpenFolder;
    /**
     * Back resets it from NewFolder to NONE when it closes a folder preview, and exitBulkMode
     * always resets it.
     */
    private BulkState mBulkState = BulkState.NONE;
    /**
     * Non-null exactly while the bulk selector is attached to the drag layer; isBulkModeVisible
     * reads only this.
     */
    private View mBulkView;
    private FihBulkSelector mBulkSelector;
    /**
     * Holds the widget id between asking the system to allow the bind and its answer in
     * onActivityResult; -1 when nothing is waiting.
     */
    private int mPendingAppWidgetId = -1;
    /** In senior mode the adapter runs the activity instead of the normal home screen. */
    private SeniorLauncherAdapter mSenior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In senior mode none of the fields below are set, so each override that checks mSenior
        // returns or skips before touching them.
        if (SeniorConfigureManager.isSenior()) {
            mSenior = new SeniorLauncherAdapter(this);
            mSenior.onCreate(savedInstanceState);
            return;
        }
        LauncherApplication app = (LauncherApplication) getApplication();
        mModel = app.getModel();
        mIconCache = app.getIconCache();
        mInflater = getLayoutInflater();
        mDragController = new DragController(this);
        mAppWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID);
        // Listening starts here and stops in onDestroy, so hosted widgets get updates for the
        // activity's whole life.
        mAppWidgetHost.startListening();
        // Given the screen height in pixels before the layout is inflated.
        LauncherLayout.init(getResources().getDisplayMetrics().heightPixels);

        setContentView(R.layout.launcher);
        // setupViews finds views by id, so it must follow setContentView.
        setupViews();

        // On the first start the device's customisation may give the default wallpaper.
        CDAUtils cda = new CDAUtils(this);
        // The default wallpaper is set only when the customisation data is valid and no wallpaper
        // file was ever set, so this happens once.
        if (cda.isCDAValid() && !cda.hasEverSetFile()) cda.SetDefaultWallPaper(cda.GetWallpaperList());
        Intent oobe = cda.CreateOobeIntentIfNeed();
        if (oobe != null) {
            // The first-use intent goes straight to launch, without the prompt that
            // startActivitySafely may show.
            launch(oobe, null);
        }

        // This activity is the model's Callbacks, so it is handed over before the loader starts
        // and binds items into the workspace.
        mModel.initialize(this);
        mModel.startLoader();
    }

    private void setupViews() {
        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        // The drag layer gets the controller first; the workspace then becomes both a drop target
        // and the scroller the controller drives during a drag.
        mDragLayer.setup(mDragController);
        mWorkspace = (Workspace) mDragLayer.findViewById(R.id.workspace);
        mWorkspace.setup(this);
        mDragController.addDropTarget(mWorkspace);
        mDragController.setDragScroller(mWorkspace);
        mHotseat = (Hotseat) findViewById(R.id.hotseat);
        mHotseat.setup(this);
        mSearchBar = (SearchBar) findViewById(R.id.qsb_bar);
        // The search bar and the workspace menu start hidden; the menu appears only through
        // showMenu.
        mSearchBar.showSearchBar(false);
        mAppsCustomizePane = findViewById(R.id.apps_customize_pane);
        mWorkspaceMenu = (WorkSpaceMenu) findViewById(R.id.workspace_menu);
        mWorkspaceMenu.setLauncher(this);
        mWorkspaceMenu.setVisibility(View.GONE);
        mEditScreenContainer = findViewById(R.id.edit_screen_container);
        mEditScreen = (EditScreenPagedView) findViewById(R.id.edit_screen_paged_view);
        mEditScreen.setScrollingIndicator(findViewById(R.id.fih_page_indicator));
        mEditScreen.setLauncher(this);
        // The all-apps content is set up last, after the pane that holds it has been found.
        setupAppsCustomize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSenior != null) {
            mSenior.onResume();
        } else {
            // Runs on every resume, but showTipsIfNeeded returns at once once the workspace tips
            // were shown, unless they were asked for again.
            showTipsIfNeeded(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSenior != null) {
            mSenior.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSenior != null) {
            mSenior.onDestroy();
            // Returning here keeps the normal-mode teardown away from the widget host, which
            // senior mode never creates.
            return;
        }
        mAppWidgetHost.stopListening();
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    Hotseat getHotseat() {
        return mHotseat;
    }

    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    DragController getDragController() {
        return mDragController;
    }

    SearchBar getSearchBar() {
        return mSearchBar;
    }

    public int getCurrentWorkspaceScreen() {
        return mWorkspace.getCurrentPage();
    }

    void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mSenior != null) {
            mSenior.onNewIntent(intent);
            return;
        }
        // HOME while the launcher is in front goes back to the main page.
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && hasWindowFocus()) {
            // onBackPressed closes only the topmost layer, such as a folder or the menu;
            // showWorkspace then leaves the edit screen or all-apps pane, and the main page is
            // shown.
            onBackPressed();
            showWorkspace(false);
            mWorkspace.snapToPage(ConfigureManager.getMainScreen());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mSenior != null) {
            // SUPER means the adapter left the key to the Activity's default handling; any other
            // value is returned directly as true or false.
            SeniorLauncherAdapter.ReturnType senior = mSenior.onKeyDown(keyCode, event);
            if (senior != SeniorLauncherAdapter.ReturnType.SUPER) {
                return senior == SeniorLauncherAdapter.ReturnType.TRUE;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mSenior != null) {
            SeniorLauncherAdapter.ReturnType senior = mSenior.onKeyUp(keyCode, event);
            return senior == SeniorLauncherAdapter.ReturnType.SUPER ? super.onKeyUp(keyCode, event)
                    : senior == SeniorLauncherAdapter.ReturnType.TRUE;
        }
        // MENU is consumed even when the menu cannot open; it opens only when no bulk selector,
        // open folder or folder preview is on screen.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (isMenuShowing()) {
                hideMenu(true);
            } else if (!isBulkModeVisible() && mOpenFolder == null && findFolderPreview() == null) {
                showMenu(0);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (mSenior != null) {
            mSenior.onBackPressed();
            return;
        }
        // Each Back closes one layer, tested from the top: folder preview, open folder, menu, bulk
        // selector, then edit screen or all-apps pane. On the plain workspace it does nothing.
        FolderPreview preview = findFolderPreview();
        if (preview != null) {
            preview.onBack();
            mDragLayer.removeView(preview);
            // A preview opened for a new folder ends that bulk action, so the state returns to
            // NONE.
            if (mBulkState == BulkState.NewFolder) {
                mBulkState = BulkState.NONE;
            }
        } else if (mOpenFolder != null) {
            closeFolder();
        } else if (isMenuShowing()) {
            hideMenu(true);
        } else if (isBulkModeVisible()) {
            exitBulkMode();
        } else if (mEditScreenContainer.getVisibility() == View.VISIBLE || isAllAppsVisible()) {
            showWorkspace(true);
        }
    }

    @Override
    public void startBinding() {
        // Runs before bindItems: pages are recreated to the configured count and the current page
        // is set to the main page, so later items land on known pages.
        mWorkspace.createScreens(ConfigureManager.getScreenCount());
        mWorkspace.setCurrentPage(ConfigureManager.getMainScreen());
        mHotseat.resetLayout();
    }

    @Override
    public void bindItems(ArrayList<ItemInfo> items) {
        for (ItemInfo item : items) {
            View view = createItemView(item);
            // createItemView returns null for unknown types and for widgets with no provider info;
            // those items are skipped without touching their rows.
            if (view == null) {
                continue;
            }
            // Desktop items on a page past the end grow the workspace to hold them; for an item on
            // page 5 while pages 0 to 3 exist, createScreens(6) is called. Items in other
            // containers never grow it.
            if (item.screen >= mWorkspace.getChildCount()
                    && item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                mWorkspace.createScreens(item.screen + 1);
            }
            // When addInScreen refuses the cell, the item is only logged and not shown; its row is
            // left as it is.
            if (!mWorkspace.addInScreen(view, item.container, item.screen, item.cellX, item.cellY,
                    item.spanX, item.spanY)) {
                LogTool.logW(TAG, "No place for " + item);
            }
        }
    }

    private View createItemView(ItemInfo item) {
        // FolderInfo, ShortcutInfo and LauncherAppWidgetInfo are told apart by class first; the
        // clock and search widgets are plain items known only by itemType.
        if (item instanceof FolderInfo) {
            return FolderIcon.fromXml(R.layout.folder_icon, this, null, (FolderInfo) item);
        } else if (item instanceof ShortcutInfo) {
            return createShortcut((ShortcutInfo) item);
        } else if (item instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) item;
            AppWidgetProviderInfo provider = AppWidgetManager.getInstance(this).getAppWidgetInfo(info.appWidgetId);
            // A widget id with no provider info gets no view, so bindItems skips it.
            if (provider == null) {
                return null;
            }
            AppWidgetHostView view = mAppWidgetHost.createView(this, info.appWidgetId, provider);
            view.setAppWidget(info.appWidgetId, provider);
            // The tag lets onLongClick, which needs an ItemInfo tag, start a drag of the widget.
            view.setTag(info);
            return view;
        } else if (item.itemType == LauncherSettings.Favorites.ITEM_TYPE_WIDGET_CLOCK) {
            TextClock clock = new TextClock(this);
            clock.setTextAppearance(android.R.style.TextAppearance_Large);
            clock.setTag(item);
            return clock;
        } else if (item.itemType == LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SEARCH) {
            View search = mInflater.inflate(R.layout.search_bar, null);
            search.setTag(item);
            return search;
        }
        return null;
    }

    @Override
    public void finishBindingItems() {
        mWorkspace.requestLayout();
    }

    @Override
    public void bindPackageRemoved(String packageName) {
        ArrayList<ItemInfo> removed = new ArrayList<ItemInfo>();
        // Walks the cells of every page: shortcuts launching a component of the package are
        // gathered, and each folder drops that package's shortcuts itself. Removal waits until
        // after the loop so the children are not shifted while they are indexed.
        for (CellLayout layout : mWorkspace.getAllLayouts()) {
            ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
            for (int j = 0; j < container.getChildCount(); j++) {
                View v = container.getChildAt(j);
                if (v.getTag() instanceof ShortcutInfo && belongsTo((ShortcutInfo) v.getTag(), packageName)) {
                    removed.add((ItemInfo) v.getTag());
                } else if (v instanceof FolderIcon) {
                    ((FolderIcon) v).mFolder.removePackage(packageName);
                }
            }
        }
        mWorkspace.removeItems(removed);
    }

    static boolean belongsTo(ShortcutInfo info, String packageName) {
        // An intent with no explicit component, such as one resolved by action or data alone,
        // never matches.
        ComponentName cn = info.intent.getComponent();
        return cn != null && cn.getPackageName().equals(packageName);
    }

    View createShortcut(ShortcutInfo info) {
        // The current page is passed only so the inflated view gets fitting layout params; it is
        // not attached here, and the caller places it.
        BubbleTextView favorite = (BubbleTextView) mInflater.inflate(R.layout.application,
                (CellLayout) mWorkspace.getChildAt(mWorkspace.getCurrentPage()), false);
        favorite.applyFromShortcutInfo(info, mIconCache);
        // Taps on the shortcut come to onClick, which launches its intent.
        favorite.setOnClickListener(this);
        return favorite;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof ShortcutInfo) {
            startActivitySafely(((ShortcutInfo) tag).intent, tag);
        } else if (v instanceof FolderIcon) {
            openFolder((FolderIcon) v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // No drag starts for views without an item tag, while another drag is under way, or while
        // the bulk selector shows.
        if (!(v.getTag() instanceof ItemInfo) || mDragController.isDragging() || isBulkModeVisible()) {
            return false;
        }
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // The workspace is told which view is being dragged before the shared drag begins from it.
        mWorkspace.onDragStartedWithItem(v);
        mWorkspace.beginDragShared(v, mWorkspace);
        return true;
    }

    /** Starts an app; an operator's app asks first when the network is not that operator's. */
    boolean startActivitySafely(final Intent intent, final Object tag) {
        // When the prompt is needed the method returns false at once; a later OK launches the
        // intent, but that result reaches no caller.
        if (new CDAUtils(this).needPopupCuDialog(intent)) {
            new AlertDialog.Builder(this).setTitle(R.string.alertTitle).setMessage(R.string.setupCUMsg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            launch(intent, tag);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return false;
        }
        return launch(intent, tag);
    }

    private boolean launch(Intent intent, Object tag) {
        // The flag is added to the caller's own intent object, and it lets the activity start
        // outside the launcher's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            LogTool.logE(TAG, "Unable to launch. tag=" + tag + " intent=" + intent, e);
        }
        return false;
    }

    // First-use tips

    /**
     * Shows the tips once: the workspace tips on the first start, the all-apps tips the first time
     * the pane opens, and either set again after the settings asked for it.
     */
    void showTipsIfNeeded(boolean allApps) {
        SharedPreferences prefs = getSharedPreferences(OOB_PREFERENCES, MODE_PRIVATE);
        // Workspace and all-apps tips keep separate flags, so showing one set does not mark the
        // other as shown.
        String shown = allApps ? "launcher_shown" : "home_shown";
        String again = allApps ? "show_again_launcher" : "show_again_home";
        if (prefs.getBoolean(shown, false) && !prefs.getBoolean(again, false)) {
            return;
        }
        // Both flags are written before the pictures are read, so a tip set with no pictures still
        // counts as shown and no dialog appears.
        prefs.edit().putBoolean(shown, true).putBoolean(again, false).commit();
        ArrayList<Bitmap> pictures = allApps ? ConfigureManager.getOOBAllappsBitmaps()
                : ConfigureManager.getOOBWorkspaceBitmaps();
        if (pictures.isEmpty()) {
            return;
        }
        // There may be more pictures than summaries; with 5 workspace pictures and these 4
        // summaries, the fifth page shows only its image.
        int[] summaries = allApps
                ? new int[] {R.string.oob_launcher_summary_1, R.string.oob_launcher_summary_2, R.string.oob_launcher_summary_3}
                : new int[] {R.string.oob_homescreen_summary_1, R.string.oob_homescreen_summary_2,
                        R.string.oob_homescreen_summary_3, R.string.oob_homescreen_summary_4};
        final Dialog dialog = new Dialog(this, R.style.OOBDialog);
        View content = mInflater.inflate(R.layout.oob_content_view, null);
        ((TextView) content.findViewById(R.id.vizio_oob_dialog_title))
                .setText(allApps ? R.string.oob_title_launcher : R.string.oob_title_homescreen);
        final OOBPagedView pager = (OOBPagedView) content.findViewById(R.id.vizio_oob_pager);
        PagedViewIndicator indicator = (PagedViewIndicator) content.findViewById(R.id.oob_page_indicator);
        pager.setScrollingIndicator(indicator);
        // Tapping a dot of the indicator snaps the pager to that page.
        indicator.setOnSelectListener(new PagedViewIndicator.OnIndicatorSelect() {
            public void onSelect(int id) {
                pager.snapToPage(id);
            }
        });
        for (int i = 0; i < pictures.size(); i++) {
            View page = mInflater.inflate(R.layout.vizio_oob_page_item, pager, false);
            ((ImageView) page.findViewById(R.id.vizio_oob_item_image)).setImageBitmap(pictures.get(i));
            if (i < summaries.length) {
                ((TextView) page.findViewById(R.id.vizio_oob_item_summary)).setText(summaries[i]);
            }
            pager.addView(page);
        }
        // The start button dismisses the dialog; nothing else is recorded when it closes.
        content.findViewById(R.id.oob_start_bt).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(content);
        dialog.show();
    }

    // Folders

    private void openFolder(FolderIcon icon) {
        // Closing first keeps at most one folder open and at most one folder registered as a drop
        // target.
        closeFolder();
        mOpenFolder = icon.mFolder;
        mDragLayer.addView(mOpenFolder, new DragLayer.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // While open, the folder takes drops; closeFolder removes it as a target again.
        mDragController.addDropTarget(mOpenFolder);
    }

    public void closeFolder() {
        if (mOpenFolder != null) {
            // Name editing is finished before the folder is unregistered and removed; mOpenFolder
            // is cleared last, so a second call does nothing.
            mOpenFolder.doneEditingFolderName(true);
            mDragController.removeDropTarget(mOpenFolder);
            mDragLayer.removeView(mOpenFolder);
            mOpenFolder = null;
        }
    }

    /** Shows a folder preview over the workspace; Back hands it its onBack. */
    void showFolderPreview(FolderPreview preview) {
        // Back finds it again by scanning the drag layer's children in findFolderPreview.
        mDragLayer.addView(preview);
    }

    private FolderPreview findFolderPreview() {
        // Returns the first preview child, or null when none is attached.
        for (int i = 0; i < mDragLayer.getChildCount(); i++) {
            if (mDragLayer.getChildAt(i) instanceof FolderPreview) {
                return (FolderPreview) mDragLayer.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Adds a new folder at the given cell and writes its row. The returned icon holds the folder,
     * which then takes its contents.
     */
    FolderIcon addFolder(CellLayout layout, long container, int screen, int cellX, int cellY, String title) {
        FolderInfo info = new FolderInfo();
        info.title = title;
        // The info is stored with its place before the icon is built from it, and the icon is then
        // added to the page at a single cell.
        LauncherModel.addItemToDatabase(this, info, container, screen, cellX, cellY);
        FolderIcon icon = FolderIcon.fromXml(R.layout.folder_icon, this, layout, info);
        mWorkspace.addInScreen(icon, container, screen, cellX, cellY, 1, 1);
        return icon;
    }

    // The workspace menu

    public void showMenu(int delay) {
        // The style is chosen at the call, but the menu becomes visible only after delay
        // milliseconds; 0 shows it on the next pass of the menu view's message queue.
        mWorkspaceMenu.setMenuStyle(getMenuStyle());
        mWorkspaceMenu.postDelayed(new Runnable() {
            public void run() {
                mWorkspaceMenu.setVisibility(View.VISIBLE);
            }
        }, delay);
    }

    public void hideMenu(boolean animated) {
        hideMenuDirect(animated);
    }

    public void hideMenu(final boolean animated, int delay) {
        // Hides after delay milliseconds through the menu view's message queue.
        mWorkspaceMenu.postDelayed(new Runnable() {
            public void run() {
                hideMenuDirect(animated);
            }
        }, delay);
    }

    public void hideMenuDirect(boolean animated) {
        mWorkspaceMenu.setVisibility(View.GONE);
    }

    public boolean isMenuShowing() {
        // Visibility is the only menu state the launcher keeps.
        return mWorkspaceMenu.getVisibility() == View.VISIBLE;
    }

    public void startTaskManager(int[] pos, View v) {
        // These menu actions go through startActivitySafely, so they share its prompt and its
        // failure handling.
        startActivitySafely(new Intent(this, TaskManager.class), null);
    }

    public void startLauncherSettings(int[] pos, View v) {
        startActivitySafely(new Intent(this, FoxLauncherSettings.class), null);
    }

    public void startDefaultSettings(int[] pos, View v) {
        startActivitySafely(new Intent(Settings.ACTION_SETTINGS), null);
    }

    public void startDefaultAppManage(int[] pos, View v) {
        startActivitySafely(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), null);
    }

    /** Removes a first-use hint if one shows. */
    public void dismissAllAppsCling(View v) {
        dismissCling(R.id.all_apps_cling);
    }

    void dismissWorkspaceCling(View v) {
        dismissCling(R.id.workspace_cling);
    }

    private void dismissCling(int id) {
        View cling = findViewById(id);
        // A layout without that hint view returns null, and then nothing happens.
        if (cling != null) {
            cling.setVisibility(View.GONE);
        }
    }

    // The edit screen

    /** Opens the edit screen with a thumbnail of each page. */
    public void showEditDesktop(boolean animated) {
        // The container is made visible before the transition starts, and the workspace, its
        // indicator and the hotseat are hidden before it ends; false marks a move into the edit
        // screen.
        mEditScreenContainer.setVisibility(View.VISIBLE);
        mEditScreen.onLauncherTransitionPrepare(this, animated, false);
        mEditScreen.onLauncherTransitionStart(this, animated, false);
        mWorkspace.setVisibility(View.INVISIBLE);
        mWorkspace.getScrollingIndicator().setVisibility(View.INVISIBLE);
        mHotseat.setVisibility(View.INVISIBLE);
        mEditScreen.onLauncherTransitionEnd(this, animated, false);
    }

    void showWorkspace(boolean animated) {
        // The edit-screen transition runs only while that screen is showing, with true for leaving
        // it; the all-apps pane is hidden and the workspace restored either way.
        if (mEditScreenContainer.getVisibility() == View.VISIBLE) {
            mEditScreen.onLauncherTransitionPrepare(this, animated, true);
            mEditScreen.onLauncherTransitionStart(this, animated, true);
            mEditScreenContainer.setVisibility(View.GONE);
            mEditScreen.onLauncherTransitionEnd(this, animated, true);
        }
        mAppsCustomizePane.setVisibility(View.GONE);
        mWorkspace.setVisibility(View.VISIBLE);
        mWorkspace.getScrollingIndicator().setVisibility(View.VISIBLE);
        mHotseat.setVisibility(View.VISIBLE);
    }

    // All apps

    void onTouchDownAllAppsButton(View v) {
        // Touch down only gives haptic feedback; the pane opens on click.
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    void onClickAllAppsButton(View v) {
        showAllApps(true);
    }

    /** Shows the all-apps pane over the workspace. */
    public void showAllApps(boolean animated) {
        mAppsCustomizePane.setVisibility(View.VISIBLE);
        mWorkspace.setVisibility(View.INVISIBLE);
        mWorkspace.getScrollingIndicator().setVisibility(View.INVISIBLE);
        mHotseat.setVisibility(View.INVISIBLE, animated);
        // Each opening checks the all-apps tips, which appear on the first opening only unless
        // they were asked for again.
        showTipsIfNeeded(true);
    }

    public boolean isAllAppsVisible() {
        return mAppsCustomizePane.getVisibility() == View.VISIBLE;
    }

    // Bulk add

    BulkState getBulkState() {
        return mBulkState;
    }

    public void setBulkState(BulkState state) {
        mBulkState = state;
    }

    public boolean isBulkModeVisible() {
        return mBulkView != null;
    }

    View getBulkTabHost() {
        return mBulkView;
    }

    /**
     * Shows the bulk selector over the workspace: in Application mode the apps to put on the
     * current page, in Widget mode the app widgets and the shortcuts that apps offer.
     */
    public void enterBulkLoadedSelectMode(BulkState state) {
        // The menu hides without animation, and the state is stored before the selector is built,
        // so getBulkState already reports it while the selector fills.
        hideMenuDirect(false);
        mBulkState = state;
        mWorkspace.setState(Workspace.State.BULK_LOADED);
        mBulkView = mInflater.inflate(R.layout.bulk_select_layout, mDragLayer, false);
        mBulkSelector = (FihBulkSelector) mBulkView.findViewById(R.id.fih_bulk_apcontainer);
        ViewGroup widgets = (ViewGroup) mBulkView.findViewById(R.id.tabs_container);
        if (state == BulkState.Application) {
            // Application mode lists all apps in the selector and hides the widget list; any other
            // state hides the selector and lists widgets and shortcut makers.
            mBulkSelector.setBulkMode(state.ordinal());
            mBulkSelector.setList(this, FihBulkSelector.LIST_ALL_APPS, null);
            widgets.setVisibility(View.GONE);
        } else {
            mBulkSelector.setVisibility(View.GONE);
            fillWidgetList(widgets);
        }
        // The view was inflated with the drag layer's params but is attached only here, after it
        // is filled.
        mDragLayer.addView(mBulkView);
    }

    private void fillWidgetList(ViewGroup list) {
        // Each installed widget provider gets an entry that adds it to the current page through
        // addAppWidget.
        for (final AppWidgetProviderInfo provider : AppWidgetManager.getInstance(this).getInstalledProviders()) {
            addBulkWidgetEntry(list, provider.loadLabel(getPackageManager()), new View.OnClickListener() {
                public void onClick(View v) {
                    addAppWidget(provider);
                }
            });
        }
        // Activities answering ACTION_CREATE_SHORTCUT follow; tapping one starts it explicitly,
        // and the shortcut it returns is placed in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        List<ResolveInfo> shortcuts = getPackageManager().queryIntentActivities(intent, 0);
        for (final ResolveInfo ri : shortcuts) {
            addBulkWidgetEntry(list, ri.loadLabel(getPackageManager()), new View.OnClickListener() {
                public void onClick(View v) {
                    Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                    create.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                    startActivityForResult(create, REQUEST_CREATE_SHORTCUT);
                }
            });
        }
    }

    private void addBulkWidgetEntry(ViewGroup list, CharSequence name, View.OnClickListener listener) {
        View entry = mInflater.inflate(R.layout.bulk_customize_widget, list, false);
        ((TextView) entry.findViewById(R.id.widget_name)).setText(name);
        entry.setOnClickListener(listener);
        list.addView(entry);
    }

    /** Leaves bulk mode; in Application mode the chosen apps go to the current page. */
    void exitBulkMode() {
        if (mBulkState == BulkState.Application) {
            // Each chosen app is added through a new ShortcutInfo made from it; the loop stops at
            // the first app that finds no room, and the apps after it are not added.
            for (ShortcutInfo info : mBulkSelector.getSelected()) {
                if (!addToCurrentPage(new ShortcutInfo(info))) {
                    showToast(R.string.no_room_in_screen);
                    break;
                }
            }
        }
        // The selector is removed and every bulk field reset whatever the mode, returning the
        // workspace to its normal state.
        mDragLayer.removeView(mBulkView);
        mBulkView = null;
        mBulkSelector = null;
        mBulkState = BulkState.NONE;
        mWorkspace.setState(Workspace.State.NORMAL);
    }

    /** Puts a new item in the first vacant cell of the current page and writes its row. */
    private boolean addToCurrentPage(ItemInfo info) {
        CellLayout layout = (CellLayout) mWorkspace.getChildAt(mWorkspace.getCurrentPage());
        // findVacantArea returns null when no free span of the item's size exists on the page, and
        // then nothing is stored.
        int[] cell = layout.findVacantArea(info.spanX, info.spanY);
        if (cell == null) {
            return false;
        }
        // The row is written at the found cell before bindItems builds the view and places it, the
        // same path that loaded items take.
        LauncherModel.addItemToDatabase(this, info, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                mWorkspace.getCurrentPage(), cell[0], cell[1]);
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        items.add(info);
        bindItems(items);
        return true;
    }

    private void addAppWidget(AppWidgetProviderInfo provider) {
        int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
        // When binding is allowed without asking, the widget is placed at once; otherwise the id
        // is kept in mPendingAppWidgetId and the system's bind prompt answers through
        // onActivityResult.
        if (AppWidgetManager.getInstance(this).bindAppWidgetIdIfAllowed(appWidgetId, provider.provider)) {
            completeAddAppWidget(appWidgetId, provider);
        } else {
            mPendingAppWidgetId = appWidgetId;
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, provider.provider);
            startActivityForResult(intent, REQUEST_BIND_APPWIDGET);
        }
    }

    private void completeAddAppWidget(int appWidgetId, AppWidgetProviderInfo provider) {
        LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(appWidgetId, provider.provider);
        CellLayout layout = (CellLayout) mWorkspace.getChildAt(mWorkspace.getCurrentPage());
        // Spans are the widget's minimum size divided by the cell size, rounded up and clamped
        // between 1 and the page's cell count; a 150 pixel wide widget on 80 pixel cells takes
        // (150 + 79) / 80 = 2 columns. Math.max(1, ...) keeps a zero cell size from dividing by
        // zero.
        info.spanX = Math.max(1, Math.min(layout.getCountX(), (provider.minWidth + layout.getCellWidth() - 1)
                / Math.max(1, layout.getCellWidth())));
        info.spanY = Math.max(1, Math.min(layout.getCountY(), (provider.minHeight + layout.getCellHeight() - 1)
                / Math.max(1, layout.getCellHeight())));
        if (!addToCurrentPage(info)) {
            // With no room, the allocated id is deleted again.
            mAppWidgetHost.deleteAppWidgetId(appWidgetId);
            showToast(R.string.no_room_in_screen);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSenior != null) {
            mSenior.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_BIND_APPWIDGET) {
            // The provider is looked up again from the pending id; a cancelled prompt or a missing
            // provider frees the id. Either way the id is cleared to -1.
            AppWidgetProviderInfo provider = AppWidgetManager.getInstance(this).getAppWidgetInfo(mPendingAppWidgetId);
            if (resultCode == RESULT_OK && provider != null) {
                completeAddAppWidget(mPendingAppWidgetId, provider);
            } else {
                mAppWidgetHost.deleteAppWidgetId(mPendingAppWidgetId);
            }
            mPendingAppWidgetId = -1;
        } else if (requestCode == REQUEST_CREATE_SHORTCUT && resultCode == RESULT_OK && data != null) {
            // fromShortcutIntent may return null, and then nothing is added.
            ShortcutInfo info = ShortcutInfo.fromShortcutIntent(this, data);
            if (info != null && !addToCurrentPage(info)) {
                showToast(R.string.no_room_in_screen);
            }
        }
    }

    // The all-apps pane of two-layer mode, and the members that its menus call.

    private AppsCustomizePagedView mAppsCustomizeContent;

    private void setupAppsCustomize() {
        mAppsCustomizeContent = (AppsCustomizePagedView) findViewById(R.id.apps_customize_pane_content);
        mAppsCustomizeContent.setup(this);
    }

    /** The menu of the pane's tab while the pane shows, else the main menu. */
    private int getMenuStyle() {
        if (!isAllAppsVisible()) {
            return WorkSpaceMenu.MENU_MAIN_STYLE;
        }
        // While showing, the pane is the tab host; the running tab gets the running menu, and any
        // other tab gets the all-apps menu.
        return AppsCustomizeTabHost.RUNNING_TAB_TAG.equals(((AppsCustomizeTabHost) mAppsCustomizePane)
                .getCurrentTabTag()) ? WorkSpaceMenu.MENU_RUNNING_STYLE : WorkSpaceMenu.MENU_ALLAPP_STYLE;
    }

    @Override
    public void bindAllApplications(ArrayList<ItemInfo> apps) {
        mAppsCustomizeContent.setApps(apps);
    }

    /**
     * Sorts the apps (14 most used, 15 by name, 16 earliest installed first, 17 latest installed
     * first), or, for the running apps, refreshes them (20), edits the whitelist (21) or toggles
     * the kill badges (22).
     */
    public void onClickAppAndRunningMenu(int item) {
        if (item >= WorkSpaceMenu.ITEM_ALLAPP_SORT_FREQUENCY && item <= WorkSpaceMenu.ITEM_ALLAPP_SORT_LATELY) {
            // The sort item becomes an offset from the first sort item: with the values above, 15
            // gives 1 and 17 gives 3.
            mModel.sortApplications(item - WorkSpaceMenu.ITEM_ALLAPP_SORT_FREQUENCY);
        } else if (item == WorkSpaceMenu.ITEM_RUN_REFRESH) {
            mAppsCustomizeContent.loadRunningApps();
        } else if (item == WorkSpaceMenu.ITEM_RUN_WHITELIST) {
            mAppsCustomizeContent.showWhiteList();
        } else if (item == WorkSpaceMenu.ITEM_RUN_EDIT) {
            // The run edit item flips the pane's badges from their current state.
            changeEditState(!getEditState());
        }
    }

    /** Shows or hides the badges of the pane: delete on removable apps, kill on running apps. */
    public void changeEditState(boolean edit) {
        mAppsCustomizeContent.setEditState(edit);
    }

    public boolean getEditState() {
        return mAppsCustomizeContent.getEditState();
    }

    /** The launcher shows its menus through WorkSpaceMenu and never a FihPathMenu pop menu. */
    public boolean isPopMenuShowing() {
        return false;
    }

    public void releasePopMenu() {
    }
}
