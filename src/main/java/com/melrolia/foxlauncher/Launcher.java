package com.melrolia.foxlauncher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.melrolia.foxlauncher.configure.ConfigureManager;
import com.melrolia.foxlauncher.utility.LogTool;

import java.util.ArrayList;

/**
 * The home screen: the workspace with its pages, the hotseat and the search bar. The model loads
 * the items and binds them here; a tap on an item starts it.
 */
public class Launcher extends Activity implements LauncherModel.Callbacks, View.OnClickListener {
    private static final String TAG = "FoxLauncher.Launcher";

    private LauncherModel mModel;
    private IconCache mIconCache;
    private LayoutInflater mInflater;

    private DragLayer mDragLayer;
    private Workspace mWorkspace;
    private Hotseat mHotseat;
    private SearchBar mSearchBar;
    private View mAppsCustomizePane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherApplication app = (LauncherApplication) getApplication();
        mModel = app.getModel();
        mIconCache = app.getIconCache();
        mInflater = getLayoutInflater();

        setContentView(R.layout.launcher);
        setupViews();

        mModel.initialize(this);
        mModel.startLoader();
    }

    private void setupViews() {
        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mWorkspace = (Workspace) mDragLayer.findViewById(R.id.workspace);
        mWorkspace.setup(this);
        mWorkspace.createScreens(ConfigureManager.getScreenCount());
        mWorkspace.setCurrentPage(ConfigureManager.getMainScreen());
        mHotseat = (Hotseat) findViewById(R.id.hotseat);
        mHotseat.setup(this);
        mSearchBar = (SearchBar) findViewById(R.id.qsb_bar);
        mSearchBar.setVisibility(ConfigureManager.getQsbHide() ? View.GONE : View.VISIBLE);
        mAppsCustomizePane = findViewById(R.id.apps_customize_pane);
        setupAppsCustomize();
    }

    Workspace getWorkspace() {
        return mWorkspace;
    }

    Hotseat getHotseat() {
        return mHotseat;
    }

    DragLayer getDragLayer() {
        return mDragLayer;
    }

    SearchBar getSearchBar() {
        return mSearchBar;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // HOME while the launcher is in front goes back to the main page.
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && hasWindowFocus()) {
            showWorkspace();
            mWorkspace.snapToPage(ConfigureManager.getMainScreen());
        }
    }

    @Override
    public void onBackPressed() {
        if (isAllAppsVisible()) {
            showWorkspace();
        }
    }

    @Override
    public void startBinding() {
        mWorkspace.createScreens(ConfigureManager.getScreenCount());
        mWorkspace.setCurrentPage(ConfigureManager.getMainScreen());
        mHotseat.resetLayout();
    }

    @Override
    public void bindItems(ArrayList<ItemInfo> items) {
        for (ItemInfo item : items) {
            View view;
            if (item instanceof FolderInfo) {
                view = FolderIcon.fromXml(R.layout.folder_icon, this, null, (FolderInfo) item);
            } else {
                view = createShortcut((ShortcutInfo) item);
            }
            if (item.screen >= mWorkspace.getChildCount()
                    && item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                mWorkspace.createScreens(item.screen + 1);
            }
            if (!mWorkspace.addInScreen(view, item.container, item.screen, item.cellX, item.cellY,
                    item.spanX, item.spanY)) {
                LogTool.logW(TAG, "No place for " + item);
            }
        }
    }

    @Override
    public void finishBindingItems() {
        mWorkspace.requestLayout();
    }

    @Override
    public void bindItemsRemoved(ArrayList<ItemInfo> items) {
        mWorkspace.removeItems(items);
    }

    View createShortcut(ShortcutInfo info) {
        BubbleTextView favorite = (BubbleTextView) mInflater.inflate(R.layout.application,
                (CellLayout) mWorkspace.getChildAt(mWorkspace.getCurrentPage()), false);
        favorite.applyFromShortcutInfo(info, mIconCache);
        favorite.setOnClickListener(this);
        return favorite;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof ShortcutInfo) {
            startActivitySafely(((ShortcutInfo) tag).intent, tag);
        }
    }

    boolean startActivitySafely(Intent intent, Object tag) {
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

    void onTouchDownAllAppsButton(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    void onClickAllAppsButton(View v) {
        showAllApps(true);
    }

    /** Shows the all-apps pane over the workspace. */
    public void showAllApps(boolean animated) {
        mAppsCustomizePane.setVisibility(View.VISIBLE);
        mWorkspace.setVisibility(View.INVISIBLE);
        mHotseat.setVisibility(View.INVISIBLE, animated);
    }

    public boolean isAllAppsVisible() {
        return mAppsCustomizePane.getVisibility() == View.VISIBLE;
    }

    void showWorkspace() {
        mAppsCustomizePane.setVisibility(View.GONE);
        mWorkspace.setVisibility(View.VISIBLE);
        mHotseat.setVisibility(View.VISIBLE);
    }

    // The all-apps pane of two-layer mode, and the members that its menus call.

    /** The codes that the all-apps sort menu and the running menu pass in. */
    private static final int MENU_SORT_FREQUENCY = 14;
    private static final int MENU_SORT_LATELY = 17;
    private static final int MENU_RUNNING_REFRESH = 20;
    private static final int MENU_RUNNING_WHITELIST = 21;
    private static final int MENU_RUNNING_EDIT = 22;

    private AppsCustomizePagedView mAppsCustomizeContent;

    private void setupAppsCustomize() {
        mAppsCustomizeContent = (AppsCustomizePagedView) findViewById(R.id.apps_customize_pane_content);
        mAppsCustomizeContent.setup(this);
    }

    @Override
    public void bindAllApplications(ArrayList<ItemInfo> apps) {
        mAppsCustomizeContent.setApps(apps);
    }

    /**
     * Sorts the apps (14 most used, 15 by name, 16 installed first, 17 installed last), or, for
     * the running apps, refreshes them (20), edits the whitelist (21) or toggles the kill badges
     * (22).
     */
    public void onClickAppAndRunningMenu(int item) {
        if (item >= MENU_SORT_FREQUENCY && item <= MENU_SORT_LATELY) {
            mModel.sortApplications(item - MENU_SORT_FREQUENCY);
        } else if (item == MENU_RUNNING_REFRESH) {
            mAppsCustomizeContent.loadRunningApps();
        } else if (item == MENU_RUNNING_WHITELIST) {
            mAppsCustomizeContent.showWhiteList();
        } else if (item == MENU_RUNNING_EDIT) {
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

    /** Opens the system's list of installed applications. */
    public void startDefaultAppManage(int[] pos, View v) {
        startActivitySafely(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), null);
    }

    /** The all-apps pane shows no cling, so there is none to dismiss. */
    public void dismissAllAppsCling(View v) {
    }

    /** The launcher shows its menus through WorkSpaceMenu and never a FihPathMenu pop menu. */
    public boolean isPopMenuShowing() {
        return false;
    }

    public void releasePopMenu() {
    }
}
