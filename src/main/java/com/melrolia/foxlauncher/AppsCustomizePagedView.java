/*
 * Lays out the all-apps pane as pages of cells that show either the app and folder list given
 * through setApps or the running processes read from the activity manager. syncPages cancels
 * pending page tasks and rebuilds empty pages sized to the item count. syncPageItems then fills
 * each page by pairing its items with two callbacks: one picks each icon's badge style in the
 * background, and one inflates the icons on the UI thread. The running list, the whitelist and the
 * memory panel are refreshed together by one async load, which also follows every kill. Edit state
 * and content type are read while the styles are worked out, so changing either rebuilds the page
 * data.
 */
package com.melrolia.foxlauncher;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melrolia.foxlauncher.ui.FihProgressBar;
import com.melrolia.foxlauncher.utility.PreferencesProvider;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The content of the all-apps pane: pages of icons, either the apps and folders of the pane or
 * the running apps, moved with the stored all-apps transition effect. Each page is filled through
 * an AppsCustomizeAsyncTask, the current one at once. In edit state the apps that can be
 * uninstalled show a delete badge and the running apps a kill badge, and a tap on a badged icon
 * uninstalls or kills its app.
 */
public class AppsCustomizePagedView extends PagedView implements View.OnClickListener {
    /** The processes that the running apps leave out, as TaskManager does. */
    private static final HashSet<String> SYSTEM_PROCESSES = new HashSet<String>(Arrays.asList(
            "system", "com.android.phone", "com.android.systemui", "android.process.acore",
            "android.process.media", "com.android.nfc", "com.mediatek.security",
            "com.mediatek.bluetooth", "com.mediatek.voicecommand", "com.melrolia.foxlauncher"));

    /**
     * Decides which list getItems returns, and so which list the pages show and how onClick treats
     * a tap.
     */
    enum ContentType {
        Applications, Running
    }

    private Launcher mLauncher;
    private IconCache mIconCache;
    private final LayoutInflater mInflater;
    private final int mCellCountX;
    private final int mCellCountY;

    private ContentType mContentType = ContentType.Applications;
    /**
     * When true, icons get delete or edit badges and taps uninstall or kill instead of launching;
     * setContentType always turns it off.
     */
    private boolean mEditState;
    private final ArrayList<ItemInfo> mApps = new ArrayList<ItemInfo>();
    /**
     * Holds one ShortcutInfo per package of each listed process, whose intent carries only the
     * package name; loadRunningApps replaces it as a whole.
     */
    private final ArrayList<ItemInfo> mRunningApps = new ArrayList<ItemInfo>();
    /** The packages of the whitelist, which the clear button leaves running. */
    private final HashSet<String> mWhiteList = new HashSet<String>();
    /**
     * Lists the page tasks still in flight; syncPages cancels them all, and mAddIcons drops each
     * one as it finishes.
     */
    private final ArrayList<AppsCustomizeAsyncTask> mRunningTasks = new ArrayList<AppsCustomizeAsyncTask>();

    /**
     * These views come from the launcher's layout, so setup must run before any running-app load
     * reaches showMemory.
     */
    private FihProgressBar mMemoryBar;
    private TextView mMemoryText;

    public AppsCustomizePagedView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mInflater = LayoutInflater.from(context);
        // The grid size fixes how many items each page takes: a 4 by 5 grid puts 20 items on a
        // page.
        mCellCountX = getResources().getInteger(R.integer.apps_customize_maxCellCountX);
        mCellCountY = getResources().getInteger(R.integer.apps_customize_maxCellCountY);
    }

    /** Joins the pane to the launcher and to the memory panel of the Running tab. */
    void setup(Launcher launcher) {
        mLauncher = launcher;
        mIconCache = ((LauncherApplication) launcher.getApplication()).getIconCache();
        setupEffect(launcher, PreferencesProvider.Interface.EffectTranstion.ALLAPP);
        mMemoryBar = (FihProgressBar) launcher.findViewById(R.id.memo_status);
        mMemoryText = (TextView) launcher.findViewById(R.id.memo_text);
        launcher.findViewById(R.id.clear_memo_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearRunningApps();
            }
        });
    }

    /** The apps and folders of the pane, in their order. */
    void setApps(ArrayList<ItemInfo> apps) {
        // The items are copied into the pane's own list, so later changes to the caller's list do
        // not reach the pages until setApps is called again.
        mApps.clear();
        mApps.addAll(apps);
        setDataIsReady();
        // While the running tab is shown its pages are kept; the new apps appear when
        // setContentType switches back and rebuilds the pages.
        if (mContentType == ContentType.Applications) {
            invalidatePageData();
        }
    }

    /** Shows the apps or the running apps, from the first page and out of edit state. */
    void setContentType(ContentType type) {
        mContentType = type;
        mEditState = false;
        if (type == ContentType.Running) {
            // The load finishes later and rebuilds the pages a second time; until then the pages
            // show the last running list that was loaded.
            loadRunningApps();
        }
        invalidatePageData(0, false);
    }

    boolean getEditState() {
        return mEditState;
    }

    void setEditState(boolean edit) {
        mEditState = edit;
        // Every page is rebuilt because the badges are chosen when a page is filled, not when it
        // is drawn.
        invalidatePageData();
    }

    private ArrayList<ItemInfo> getItems() {
        return mContentType == ContentType.Applications ? mApps : mRunningApps;
    }

    @Override
    public void syncPages() {
        // A cancelled task never runs mAddIcons, so a late task cannot fill a page of the old
        // layout.
        for (AppsCustomizeAsyncTask task : mRunningTasks) {
            task.cancel(false);
        }
        mRunningTasks.clear();
        removeAllViews();
        int perPage = mCellCountX * mCellCountY;
        // Ceiling division with at least one page: at 20 per page, 0 items give 1 page, 20 items
        // give 1, and 21 give 2.
        int pages = Math.max(1, (getItems().size() + perPage - 1) / perPage);
        for (int i = 0; i < pages; i++) {
            PagedViewCellLayout layout = new PagedViewCellLayout(getContext());
            layout.setGridSize(mCellCountX, mCellCountY);
            addView(layout);
        }
        // Keeps the current page inside the new page count when the list has shrunk.
        if (mCurrentPage >= pages) {
            setCurrentPage(pages - 1);
        }
    }

    /** Fills a page: the current one at once, the others through a task. */
    @Override
    public void syncPageItems(int page, boolean immediate) {
        int perPage = mCellCountX * mCellCountY;
        // Takes this page's slice of the list: at 20 per page, page 1 takes indices 20 up to 39,
        // or fewer on the last page.
        List<ItemInfo> items = getItems().subList(page * perPage,
                Math.min((page + 1) * perPage, getItems().size()));
        // The slice is copied on the UI thread, so the background callback works on a list that
        // later changes to mApps or mRunningApps cannot touch.
        AsyncTaskPageData data = new AsyncTaskPageData(page, new ArrayList<ItemInfo>(items),
                mLoadIconStyles, mAddIcons);
        // The visible page is filled synchronously so that it never shows empty; the other pages
        // fill on the thread pool.
        if (immediate || page == mCurrentPage) {
            AppsCustomizeAsyncTask.runNow(data);
        } else {
            AppsCustomizeAsyncTask task = new AppsCustomizeAsyncTask();
            mRunningTasks.add(task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        }
    }

    /** In the background: the badge of each icon, and the icons that running apps lack. */
    private final AsyncTaskCallback mLoadIconStyles = new AsyncTaskCallback() {
        public void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data) {
            for (ItemInfo item : data.items) {
                // Folders, and any item that is neither an app nor a shortcut, keep the normal
                // style.
                int style = FastBitmapDrawable.STYLE_NORMAL;
                if (item instanceof ApplicationInfo) {
                    // Only apps outside the system image get the delete badge, and only in edit
                    // state.
                    if (mEditState && isRemovable(((ApplicationInfo) item).componentName.getPackageName())) {
                        style = FastBitmapDrawable.STYLE_DELETE;
                    }
                } else if (item instanceof ShortcutInfo) {
                    ShortcutInfo info = (ShortcutInfo) item;
                    // Running apps are built with no icon set, so their package icon is loaded
                    // here, off the UI thread.
                    if (info.getIcon(null) == null) {
                        info.setIcon(mIconCache.getPackageIcon(info.intent.getPackage()));
                    }
                    if (mEditState) {
                        style = FastBitmapDrawable.STYLE_EDIT;
                    }
                }
                // Styles are added one per item in item order, so mAddIcons can read them by the
                // same index.
                data.styles.add(style);
            }
        }
    };

    /** On the UI thread: the icons of the page, with their badges. */
    private final AsyncTaskCallback mAddIcons = new AsyncTaskCallback() {
        public void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data) {
            // Forgets the finished task; for a page filled through runNow the task is null and
            // nothing is removed.
            mRunningTasks.remove(task);
            PagedViewCellLayout layout = (PagedViewCellLayout) getPageAt(data.page);
            // The page is cleared first, so a refill replaces its icons rather than adding to
            // them.
            layout.removeAllViewsOnPage();
            for (int i = 0; i < data.items.size(); i++) {
                ItemInfo item = data.items.get(i);
                View view;
                if (item instanceof FolderInfo) {
                    view = FolderIcon.fromXml(R.layout.folder_icon, mLauncher, layout, (FolderInfo) item);
                    // Items are not dragged out of the pane.
                    view.setLongClickable(false);
                } else {
                    PagedViewIcon icon = (PagedViewIcon) mInflater.inflate(
                            R.layout.apps_customize_application, layout, false);
                    // The style chosen in the background sets the badge and also decides how
                    // onClick handles a tap on this icon.
                    icon.mMode = data.styles.get(i);
                    if (item instanceof ApplicationInfo) {
                        icon.applyFromApplicationInfo((ApplicationInfo) item, true, null);
                    } else {
                        icon.applyFromShortcutInfo((ShortcutInfo) item, true, null);
                    }
                    icon.setOnClickListener(AppsCustomizePagedView.this);
                    view = icon;
                }
                // Cells fill row by row: with 4 columns, item 5 goes to column 1 of row 1.
                layout.addViewToCellLayout(view, -1, i,
                        new PagedViewCellLayout.LayoutParams(i % mCellCountX, i / mCellCountX, i));
            }
        }
    };

    /** Whether the user can uninstall the package: it is not part of the system. */
    private boolean isRemovable(String packageName) {
        try {
            return (getContext().getPackageManager().getApplicationInfo(packageName, 0).flags
                    & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found is treated as not removable, so it gets no delete
            // badge.
            return false;
        }
    }

    /**
     * Starts a tapped app and counts the launch. In edit state a badged app is uninstalled by the
     * system and a running app is killed.
     */
    @Override
    public void onClick(View v) {
        // On the running tab a tap does nothing outside edit state; in edit state it kills the
        // tapped package and reloads the list.
        if (mContentType == ContentType.Running) {
            if (mEditState) {
                killRunningApps(Arrays.asList(((ShortcutInfo) v.getTag()).intent.getPackage()));
            }
            return;
        }
        ApplicationInfo app = (ApplicationInfo) v.getTag();
        // The badge decides the uninstall rather than the edit state, so a system app tapped in
        // edit state is neither uninstalled nor launched.
        if (((PagedViewIcon) v).mMode == FastBitmapDrawable.STYLE_DELETE) {
            mLauncher.startActivitySafely(new Intent(Intent.ACTION_DELETE,
                    Uri.fromParts("package", app.componentName.getPackageName(), null)), app);
        } else if (!mEditState && mLauncher.startActivitySafely(app.intent, app)) {
            ((LauncherApplication) mLauncher.getApplication()).getModel().increaseFrequency(app);
        }
    }

    private ActivityManager getActivityManager() {
        return (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** Finds the running apps and the whitelist in the background, then shows them. */
    void loadRunningApps() {
        // Passing -1 makes showMemory set the bar directly, without animating.
        loadRunningApps(-1);
    }

    /**
     * As loadRunningApps; the memory bar then animates from usedBefore, the used percentage
     * before a kill, when that is not negative.
     */
    private void loadRunningApps(final int usedBefore) {
        // This set is filled on the pool thread and read only in the post callback, after the
        // background work has finished.
        final HashSet<String> whiteList = new HashSet<String>();
        AsyncTaskPageData data = new AsyncTaskPageData(0, new ArrayList<ItemInfo>(),
                new AsyncTaskCallback() {
                    public void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data) {
                        // Both the provider read and the process scan run off the UI thread.
                        whiteList.addAll(readWhiteList());
                        data.items.addAll(findRunningApps());
                    }
                }, new AsyncTaskCallback() {
                    public void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data) {
                        // The lists are swapped on the UI thread, so syncPageItems never sees them
                        // half filled.
                        mRunningApps.clear();
                        mRunningApps.addAll(data.items);
                        mWhiteList.clear();
                        mWhiteList.addAll(whiteList);
                        showMemory(usedBefore);
                        // The list is refreshed on either tab, but the pages are rebuilt only
                        // while they show running apps.
                        if (mContentType == ContentType.Running) {
                            invalidatePageData();
                        }
                    }
                });
        new AppsCustomizeAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
    }

    /** The running apps as TaskManager finds them, one item per package of each process. */
    private ArrayList<ItemInfo> findRunningApps() {
        PackageManager pm = getContext().getPackageManager();
        ArrayList<ItemInfo> apps = new ArrayList<ItemInfo>();
        for (ActivityManager.RunningAppProcessInfo process : getActivityManager().getRunningAppProcesses()) {
            // Skips processes that the system keeps for a known reason, such as serving a content
            // provider or a service, as well as the listed system processes; process names are
            // compared in lower case.
            if (process.importanceReasonCode != ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN
                    || SYSTEM_PROCESSES.contains(process.processName.toLowerCase(Locale.ROOT))) {
                continue;
            }
            // A process that hosts several packages yields one item per package, and a package
            // found in two processes yields two items.
            for (String packageName : process.pkgList) {
                try {
                    ShortcutInfo info = new ShortcutInfo();
                    info.title = pm.getApplicationInfo(packageName, 0).loadLabel(pm);
                    // The intent carries only the package, which the kill and whitelist code read
                    // back.
                    info.intent = new Intent().setPackage(packageName);
                    apps.add(info);
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that is gone is left out.
                }
            }
        }
        return apps;
    }

    private HashSet<String> readWhiteList() {
        HashSet<String> packages = new HashSet<String>();
        // Only the stored intent column is read, because its package is what gets matched against
        // the running apps.
        Cursor c = getContext().getContentResolver().query(LauncherSettings.WhiteList.WHITELIST_URI,
                new String[] {LauncherSettings.WhiteList.WHITE_AP_INTENT}, null, null, null);
        try {
            while (c.moveToNext()) {
                try {
                    // The stored strings are written by toUri in saveWhiteList, so parsing them
                    // gives the package back; a null column throws the caught exception and is
                    // skipped.
                    packages.add(Intent.parseUri(c.getString(0), 0).getPackage());
                } catch (URISyntaxException | NullPointerException e) {
                    // A row without an intent keeps nothing running.
                }
            }
        } finally {
            // The cursor is closed even when a row throws something other than the exceptions
            // caught.
            c.close();
        }
        return packages;
    }

    private int getUsedMemoryPercent() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        getActivityManager().getMemoryInfo(info);
        // Gives the used share of total memory, truncated: 3000 MB total with 1200 MB free gives
        // 1800 * 100 / 3000 = 60. The sum is worked out in long, so multiplying by 100 does not
        // overflow.
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }

    private void showMemory(int usedBefore) {
        int used = getUsedMemoryPercent();
        if (usedBefore < 0) {
            mMemoryBar.setProgress(used);
        } else {
            // Animates from the reading taken before the kill to the reading after it.
            mMemoryBar.setProgress(usedBefore, used);
        }
        mMemoryBar.setText(getContext().getString(R.string.device_memory_rate, used + "%"));
        // The count is of items, which are per package, not per process.
        mMemoryText.setText(getContext().getString(R.string.device_run_number, mRunningApps.size()));
    }

    /** Kills every running app that the whitelist does not keep. */
    private void clearRunningApps() {
        ArrayList<String> packages = new ArrayList<String>();
        for (ItemInfo item : mRunningApps) {
            // Every running item is a ShortcutInfo with a package intent, because findRunningApps
            // builds them that way.
            String packageName = ((ShortcutInfo) item).intent.getPackage();
            if (!mWhiteList.contains(packageName)) {
                packages.add(packageName);
            }
        }
        killRunningApps(packages);
    }

    /** Kills the apps of the packages and shows the running apps again. */
    private void killRunningApps(List<String> packages) {
        // Memory is read before the kills so that the bar can show the drop.
        int usedBefore = getUsedMemoryPercent();
        for (String packageName : packages) {
            // Only background processes of each package are ended, so an app in the foreground
            // stays in the reloaded list.
            getActivityManager().killBackgroundProcesses(packageName);
        }
        loadRunningApps(usedBefore);
    }

    /** Lets the user tick the running apps that the clear button keeps, and stores them. */
    void showWhiteList() {
        // The choices are built from the current running list, so a whitelisted app that is not
        // running does not appear and keeps its row.
        final int count = mRunningApps.size();
        final CharSequence[] titles = new CharSequence[count];
        final boolean[] checked = new boolean[count];
        for (int i = 0; i < count; i++) {
            ShortcutInfo info = (ShortcutInfo) mRunningApps.get(i);
            titles[i] = info.title;
            checked[i] = mWhiteList.contains(info.intent.getPackage());
        }
        new AlertDialog.Builder(mLauncher)
                .setTitle(R.string.fih_lock_white_list_title)
                .setMultiChoiceItems(titles, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Keeps checked in step with the ticks, so OK saves the final state and
                        // Cancel throws it away.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveWhiteList(checked);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Writes the whitelist rows of the running apps that were ticked or unticked. */
    private void saveWhiteList(boolean[] checked) {
        final ArrayList<ContentValues> added = new ArrayList<ContentValues>();
        final ArrayList<String> removed = new ArrayList<String>();
        for (int i = 0; i < checked.length; i++) {
            ShortcutInfo info = (ShortcutInfo) mRunningApps.get(i);
            String packageName = info.intent.getPackage();
            // HashSet.add returns false for a package already listed, so only new ticks are
            // inserted; remove works the same way for unticks. The set changes at once, before the
            // rows are written.
            if (checked[i] && mWhiteList.add(packageName)) {
                ContentValues values = new ContentValues();
                values.put(LauncherSettings.WhiteList.WHITE_AP_NAME, info.title.toString());
                values.put(LauncherSettings.WhiteList.WHITE_AP_INTENT, info.intent.toUri(0));
                added.add(values);
            } else if (!checked[i] && mWhiteList.remove(packageName)) {
                // Rows are matched by the intent string, which toUri builds the same way it did
                // when the row was inserted.
                removed.add(info.intent.toUri(0));
            }
        }
        final ContentResolver cr = getContext().getContentResolver();
        // The provider writes run in order on the model's worker looper, off the UI thread: first
        // the inserts, then the deletes.
        new Handler(LauncherModel.getWorkerLooper()).post(new Runnable() {
            public void run() {
                for (ContentValues values : added) {
                    cr.insert(LauncherSettings.WhiteList.WHITELIST_URI, values);
                }
                for (String intent : removed) {
                    cr.delete(LauncherSettings.WhiteList.WHITELIST_URI,
                            LauncherSettings.WhiteList.WHITE_AP_INTENT + "=?", new String[] {intent});
                }
            }
        });
    }
}
