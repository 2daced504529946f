/*
 * Keeps two shared in-memory lists for a simplified launcher: the workspace items read from the
 * Senior content provider table, and the full list of launchable activities. Both lists are static
 * and guarded by sBgLock. startLoad runs DataProcessTask, which fills both lists in the background
 * and then, on the main thread, hands the workspace list to the registered Callbacks and posts
 * MSG_UPDATE_LIST to the handler set by setHandler. The object registers itself for package and
 * external-storage broadcasts, and each relevant broadcast starts a PackageUpdateTask that edits
 * the app list and then notifies the callbacks and the handler. Database writes requested by
 * callers are queued on one worker thread, and bulkOperationDB sends inserts, index updates and
 * deletes as a single batch.
 */
package com.melrolia.foxlauncher.seniorlauncher;

import android.R;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import com.melrolia.foxlauncher.LauncherApplication;
import com.melrolia.foxlauncher.LauncherModel;
import com.melrolia.foxlauncher.LauncherSettings;
import com.melrolia.foxlauncher.seniorlauncher.SeniorConfigure.SeniorConfigureManager;
import com.melrolia.foxlauncher.utility.LogTool;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SeniorLauncherModel extends BroadcastReceiver {
    private static final String TAG = "FoxLauncher.SeniorLauncherModel";
    /**
     * Every launchable activity offered in the app list, plus the sound and call-history
     * shortcuts. The list is static, so all model instances share it. It is rebuilt by
     * loadAllAppList and edited by PackageUpdateTask, in both cases while holding sBgLock.
     */
    static final ArrayList<SeniorItemInfo> sSeniorAllappItems = new ArrayList<SeniorItemInfo>();
    /**
     * Items placed on the senior workspace, ordered by index once loadInfoFromDB has sorted and
     * renumbered them. After a load, the last two entries are the setting item followed by the
     * "more" item.
     */
    static final ArrayList<SeniorItemInfo> sSeniorWorkSpaceItems = new ArrayList<SeniorItemInfo>();
    private final LauncherApplication mApp;
    /**
     * Operation codes are chosen in onReceive and dispatched in PackageUpdateTask.doInBackground.
     * OP_UNAVAILABLE takes the same removal path as OP_REMOVE, and OP_NONE means no task is
     * started.
     */
    public static final int OP_NONE = 0;
    public static final int OP_ADD = 1;
    public static final int OP_UPDATE = 2;
    public static final int OP_REMOVE = 3;
    public static final int OP_UNAVAILABLE = 4;
    /**
     * Holds activity class names in main-menu order, taken from
     * SeniorConfigureManager.getMainMenus. A name's position in this list is the sort key that
     * findAppOrder returns to ALLAPP_COMPARATOR_AND_ORDER. loadfixedmenu replaces the whole list
     * reference rather than editing it.
     */
    private static ArrayList<String> mMenuOrderList = new ArrayList<String>();
    /**
     * Guards both static item lists. Background tasks and loaders take it before reading or
     * changing either list.
     */
    static final Object sBgLock = new Object();
    private static final HandlerThread sSeniorWorkerThread = new HandlerThread(
            "seniorlauncher-loader");
    static {
        // Static initializers run in textual order, so the thread is started before sSeniorWorker
        // is built. HandlerThread.getLooper returns null for a thread that has not been started,
        // so moving this block below the handler would break it.
        sSeniorWorkerThread.start();
    }
    /**
     * Work posted to this handler runs one item at a time on the single worker thread, so database
     * writes apply in the order they were submitted.
     */
    private static final Handler sSeniorWorker = new Handler(sSeniorWorkerThread.getLooper());
    /**
     * Sorts two workspace members by ascending index and places a non-member after a member. In
     * loadInfoFromDB every element being sorted is a member, so the result is a plain index sort:
     * stored indices 3, 0, 2 become the order 0, 2, 3. Each comparison scans the list twice with
     * contains.
     */
    private static final Comparator<SeniorItemInfo> sSeniorWorkspaceComparator = new Comparator<SeniorItemInfo>() {
        public final int compare(SeniorItemInfo a, SeniorItemInfo b) {
            boolean aInWorkspace = sSeniorWorkSpaceItems.contains(a);
            boolean bInWorkspace = sSeniorWorkSpaceItems.contains(b);
            if (aInWorkspace && bInWorkspace) {
                return a.index - b.index;
            } else if (aInWorkspace) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    /**
     * Orders items by the position of their activity class name in mMenuOrderList. Named items
     * come first, in menu order, and unnamed items compare equal to each other and come after.
     * Collections.sort is stable, so unnamed items keep their earlier order. Example: with menu
     * [A, B], the items X, B, A sort to A (0), B (1), X (-1). Every item needs an intent with a
     * component, or getComponent() returns null and the comparison throws.
     */
    public static final Comparator<SeniorItemInfo> ALLAPP_COMPARATOR_AND_ORDER = new Comparator<SeniorItemInfo>() {
        public final int compare(SeniorItemInfo a, SeniorItemInfo b) {
            int aIndex = findAppOrder(a.intent.getComponent().getClassName());
            int bIndex = findAppOrder(b.intent.getComponent().getClassName());
            return (aIndex == -1 && bIndex == -1) ? 0 : (aIndex != -1 && bIndex == -1) ? -1
                    : (aIndex == -1 && bIndex != -1) ? 1 : Integer.compare(aIndex, bIndex);
        }
    };

    /**
     * Held weakly so the model does not keep the callback owner alive. Every use calls get() again
     * and skips the notification when the result is null.
     */
    private WeakReference<Callbacks> mCallbacks;
    private final Object mLock = new Object();
    /**
     * Receives MSG_UPDATE_LIST after each load and each package update. Any copy of the message
     * already queued is removed before a new one is sent, so at most one is pending.
     */
    private Handler mHandler = null;
    public static final int MSG_UPDATE_LIST = 100;
    /**
     * Set to true on the main thread when a DataProcessTask finishes, even if that task skipped
     * loading. Nothing in this class sets it back to false.
     */
    private boolean mSeniorLauncherModelLoaded = false;

    /**
     * The receiver is registered here, so broadcasts can arrive before initialize or startLoad has
     * run. A PackageUpdateTask started that early works on whatever the lists hold and sends no
     * callbacks while mCallbacks is null.
     */
    public SeniorLauncherModel(LauncherApplication app) {
        mApp = app;
        registerReceiver();
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Turns a package or external-storage broadcast into an op code and starts one
     * PackageUpdateTask for the packages it names. The receiver is registered without a handler,
     * so this runs on the main thread.
     */
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int op = OP_NONE;
        LogTool.logD(TAG, "onReceive " + action);
        if (Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // Package broadcasts carry a "package:" URI, so the scheme-specific part is the
            // package name.
            final String packageName = intent.getData().getSchemeSpecificPart();
            final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (packageName == null || packageName.length() == 0) {
                // they sent us a bad intent
                return;
            }

            // An app being replaced first sends PACKAGE_REMOVED with EXTRA_REPLACING set, which
            // leaves op as OP_NONE, and then PACKAGE_ADDED with the flag set, which becomes
            // OP_UPDATE. The item is therefore refreshed in place rather than removed and added
            // again.
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                op = OP_UPDATE;
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                if (!replacing) {
                    op = OP_REMOVE;
                } // else, we are replacing the package, so a PACKAGE_ADDED will be sent
                  // later, we will update the package at this time
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                if (!replacing) {
                    op = OP_ADD;
                } else {
                    op = OP_UPDATE;
                }
            }

            // No task is started for a PACKAGE_REMOVED sent during replacement.
            if (op != OP_NONE) {
                new PackageUpdateTask(op, new String[] {
                    packageName
                }).execute(new Void[0]);
            }
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
            // One broadcast can name several packages. They are all handled by a single OP_ADD
            // task, and addPackage skips any activity that is already listed.
            String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            op = OP_ADD;
            new PackageUpdateTask(op, packages).execute(new Void[0]);
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            // Apps on storage that has become unavailable go through removePackage, so their items
            // leave the app list and are taken off the screen through the callbacks.
            op = OP_UNAVAILABLE;
            new PackageUpdateTask(op, packages).execute(new Void[0]);
        }
    }

    /**
     * doInBackground edits sSeniorAllappItems while holding sBgLock and records the changes in
     * three lists. onPostExecute then runs on the main thread and passes removed and updated items
     * to the callbacks. Added items are not passed to the callbacks; the UI learns of them through
     * MSG_UPDATE_LIST.
     */
    class PackageUpdateTask extends AsyncTask<Void, R.integer, Boolean> {
        int mOp;
        String[] packages;
        ArrayList<SeniorItemInfo> updatedList = new ArrayList<SeniorItemInfo>();
        ArrayList<SeniorItemInfo> removedList = new ArrayList<SeniorItemInfo>();
        ArrayList<SeniorItemInfo> addedList = new ArrayList<SeniorItemInfo>();

        public PackageUpdateTask(int opt, String[] packages) {
            mOp = opt;
            this.packages = packages;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            addedList.clear();
            removedList.clear();
            updatedList.clear();
            final int N = packages.length;
            LogTool.logI(TAG, "PackageUpdateTask mOP=" + mOp);
            // OP_UNAVAILABLE falls through to the OP_REMOVE branch.
            switch (mOp) {
                case OP_ADD:
                    for (int i = 0; i < N; i++) {
                        addPackage(packages[i]);
                    }
                    break;
                case OP_UPDATE:
                    for (int i = 0; i < N; i++) {
                        updatePackage(packages[i]);
                    }
                    break;
                case OP_REMOVE:
                case OP_UNAVAILABLE:
                    for (int i = 0; i < N; i++) {
                        removePackage(packages[i]);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Removals are forwarded first, then updates, and only then is the list-refresh
            // message sent. The handler therefore sees the list after all edits.
            if (removedList.size() > 0) {
                for (SeniorItemInfo item : removedList) {
                    LogTool.logI(TAG, "removed item =" + item.title);
                    // Passing false asks the callbacks to take the item off the senior screen.
                    // Nothing happens if no callbacks are registered.
                    addOrRemoveTOWorkspace(item, false);
                }
                removedList.clear();
            }
            if (updatedList.size() > 0) {
                Callbacks cb = null;
                if (mCallbacks != null) {
                    cb = mCallbacks.get();
                }
                if (cb != null) {
                    for (SeniorItemInfo changeInfo : updatedList) {
                        LogTool.logI(TAG, "update item =" + changeInfo.title);
                        cb.updateItems(changeInfo);
                    }
                }
                updatedList.clear();
            }
            if (mHandler != null) {
                LogTool.logI(TAG, "MSG_UPDATE_LIST");
                // Coalesces refresh requests: a refresh still queued from an earlier task is
                // dropped and replaced by this one.
                mHandler.removeMessages(MSG_UPDATE_LIST);
                mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
            }
            super.onPostExecute(result);
        }

        /**
         * Adds one item for each launcher activity of the package unless an item with the same
         * component already exists or the activity is the setting class. This makes repeated ADD
         * broadcasts for the same package harmless. The lock is taken once per activity, not for
         * the whole package.
         */
        private void addPackage(String packageName) {

            LogTool.logD(TAG, "addPackage name=" + packageName);
            PackageManager pm = mApp.getPackageManager();
            if (packageName != null) {
                List<ResolveInfo> matches = findActivitiesForPackage(mApp, packageName);
                if (matches != null && matches.size() > 0) {
                    for (ResolveInfo ri : matches) {
                        synchronized (sBgLock) {
                            SeniorItemInfo item = findInfoLocked(sSeniorAllappItems, ri);
                            if (item == null && !SeniorUtility.SETTING_CLASS_NAME.equals(ri.activityInfo.name)) {
                                LogTool.logD(TAG, "Activity name =" + ri.activityInfo.name);
                                SeniorItemInfo siInfo = createAppSeniorItemInfo(pm, ri);
                                addedList.add(siInfo);
                                sSeniorAllappItems.add(siInfo);
                            }
                        }

                    }
                }
            }
        }

        /**
         * Moves every app-list item whose component belongs to the package into removedList. A
         * package with no listed items changes nothing.
         */
        private void removePackage(String packageName) {

            LogTool.logD(TAG, "removePackage name=" + packageName);
            synchronized (sBgLock) {
                ArrayList<SeniorItemInfo> lockedArrayList = getLockedItems(packageName);
                removedList.addAll(lockedArrayList);
                sSeniorAllappItems.removeAll(lockedArrayList);
            }
        }

        /**
         * Reconciles the package's listed items with its current launcher activities. Example:
         * listed A and B, query now returns A and C. B is not found and no longer resolves, so it
         * is removed. A gets a fresh title and icon and is marked updated. C is created and added.
         * If the query returns nothing, all of the package's items are removed.
         */
        private void updatePackage(String packageName) {

            if (packageName != null) {
                synchronized (sBgLock) {
                    LogTool.logD(TAG, "updatePackage name=" + packageName);
                    final PackageManager pm = mApp.getPackageManager();
                    List<ResolveInfo> matches = findActivitiesForPackage(mApp, packageName);
                    ArrayList<SeniorItemInfo> lockedArrayList = getLockedItems(packageName);

                    if (matches != null && matches.size() > 0) {

                        for (SeniorItemInfo item : lockedArrayList) {
                            // An item whose explicit component still resolves is kept even if it
                            // is no longer a launcher activity.
                            if (!findActivity(matches, item) && pm.resolveActivity(item.intent, 0) == null) {
                                removedList.add(item);
                                sSeniorAllappItems.remove(item);
                            }
                        }

                        for (ResolveInfo ri : matches) {
                            // Searches only this package's items. That snapshot still holds items
                            // removed just above, but none of them can match, because removal
                            // required that no current ResolveInfo matched.
                            SeniorItemInfo item = findInfoLocked(lockedArrayList, ri);
                            if (item != null) {

                                // Changes the item in place, so the same object inside
                                // sSeniorAllappItems shows the new label and icon.
                                item.title = ri.loadLabel(pm).toString();
                                item.icon = ri.loadIcon(pm);
                                updatedList.add(item);
                            } else if (!SeniorUtility.SETTING_CLASS_NAME.equals(ri.activityInfo.name)) {
                                SeniorItemInfo newItem = createAppSeniorItemInfo(pm, ri);
                                addedList.add(newItem);
                                sSeniorAllappItems.add(newItem);
                            }
                        }
                    } else {
                        ArrayList<SeniorItemInfo> locked = getLockedItems(packageName);
                        removedList.addAll(locked);
                        sSeniorAllappItems.removeAll(locked);
                    }
                }
            }
        }

        /**
         * Returns the app-list items whose intent component belongs to the package, in list order.
         * It returns an empty list for a null name or when nothing matches. Callers hold sBgLock
         * while it scans the shared list.
         */
        private ArrayList<SeniorItemInfo> getLockedItems(String packageName) {

            ArrayList<SeniorItemInfo> retArrayList = new ArrayList<SeniorItemInfo>();
            if (packageName != null) {
                for (SeniorItemInfo si : sSeniorAllappItems) {
                    if (si.intent != null
                            && si.intent.getComponent() != null) {
                        if (packageName.equals(si.intent.getComponent().getPackageName())) {
                            retArrayList.add(si);
                        }
                    }
                }
            }

            return retArrayList;
        }

        /**
         * Returns true when any ResolveInfo's package and class name equal the item's component.
         * It returns false for a null item or an item without an intent.
         */
        private boolean findActivity(List<ResolveInfo> ris, SeniorItemInfo item) {
            if (item != null && item.intent != null) {
                ComponentName cn = item.intent.getComponent();
                for (ResolveInfo ri : ris) {
                    ComponentName cnToRI = new ComponentName(ri.activityInfo.packageName,
                            ri.activityInfo.name);
                    if (cnToRI.equals(cn)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Returns the first item whose component equals the ResolveInfo's package and activity
         * name, or null when none matches or either argument is null.
         */
        private SeniorItemInfo findInfoLocked(ArrayList<SeniorItemInfo> items, ResolveInfo ri) {
            if (ri != null && items != null) {
                ComponentName cn = new ComponentName(ri.activityInfo.packageName,
                        ri.activityInfo.name);
                for (SeniorItemInfo item : items) {
                    if (item.intent != null
                            && item.intent.getComponent() != null
                            && cn.equals(item.intent.getComponent())) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Captures the callbacks when the task is created. The load runs only if the same callbacks
     * are still registered when the background step starts, and binding happens only if they are
     * still the same afterwards. The comparison is by identity, so if callbacks were never set
     * both values are null and the load still runs.
     */
    class DataProcessTask extends AsyncTask<Void, Void, Boolean> {

        Callbacks mOldCallback = null;

        public DataProcessTask() {
            mOldCallback = (mCallbacks != null) ? mCallbacks.get() : null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            LogTool.logD(TAG, "startload");
            Callbacks cb = (mCallbacks != null) ? mCallbacks.get() : null;
            if (mOldCallback == cb) {
                loadData();
            }
            return true;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            LogTool.logD(TAG, "startBind ");
            // Set even when the load was skipped because the callbacks changed.
            mSeniorLauncherModelLoaded = true;
            Callbacks cb = null;
            if (mCallbacks != null) {
                cb = mCallbacks.get();
            }
            if (cb != null && cb == mOldCallback) {
                // Passes the live static list, not a copy.
                cb.startBindingSenior(sSeniorWorkSpaceItems);
            }

            if (mHandler != null) {
                LogTool.logI(TAG, "MSG_UPDATE_LIST");
                mHandler.removeMessages(MSG_UPDATE_LIST);
                mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
            }

        }

    }

    /**
     * AsyncTask.execute must be called from the main thread. Calling initialize beforehand is what
     * allows the finished load to reach startBindingSenior.
     */
    public void startLoad() {
        new DataProcessTask().execute(new Void[0]);
    }

    /**
     * Uses two filters because package broadcasts only match a filter that declares the "package"
     * data scheme. External-storage broadcasts carry no data URI, so they need a filter without a
     * scheme.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        mApp.registerReceiver(this, filter);
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        mApp.registerReceiver(this, filter);
    }

    public void loadfixedmenu(Context context) {
        LauncherModel.loadfixedmenu(context);
        // Replaces the menu order that ALLAPP_COMPARATOR_AND_ORDER reads. It runs before
        // loadAllAppList so that the final sort uses the fresh order.
        mMenuOrderList = SeniorConfigureManager.getMainMenus();
    }

    /**
     * If the caller is already on the worker thread, the runnable runs at once instead of being
     * queued behind the current task. From any other thread it is posted, so writes keep their
     * submission order.
     */
    private static void runOnSeniorWorkerThread(Runnable r) {
        if (sSeniorWorkerThread.getThreadId() == android.os.Process.myTid()) {
            // If we are on the worker thread, run the runnable right away.
            r.run();
        } else {
            // Otherwise, just post it to the worker thread.
            sSeniorWorker.post(r);
        }
    }

    /**
     * The order of steps matters. Default favorites are loaded first so the Senior table has rows.
     * The menu order comes before the app list, whose sort depends on it. The workspace is read
     * before the app list because each app's selected flag is taken from workspace membership.
     */
    public void loadData() {
        LogTool.logD(TAG, "data_loader");
        mApp.getLauncherProvider().loadDefaultFavoritesIfNecessary();
        loadfixedmenu(mApp);
        loadInfoFromDB(mApp);
        loadAllAppList(mApp);
    }

    /**
     * Replaces the callbacks reference. A DataProcessTask created before this call will skip
     * loading and binding, because its captured callbacks no longer match.
     */
    public void initialize(Callbacks callbacks) {
        LogTool.logD(TAG, "initialize callbacks" + callbacks);
        synchronized (mLock) {
            mCallbacks = new WeakReference<Callbacks>(callbacks);
        }
    }

    /**
     * Returns true when cn's class is one of the launcher activities of its package. Each call
     * runs a fresh PackageManager query.
     */
    public boolean isMainLauncherActivity(Context context, ComponentName cn) {
        if (context != null && cn != null && cn.getPackageName() != null) {
            List<ResolveInfo> ris = findActivitiesForPackage(context, cn.getPackageName());
            for (ResolveInfo ri : ris) {
                if (ri.activityInfo.name.equals(cn.getClassName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Scans the app list for an item with the same package and activity name as the ResolveInfo.
     * The scan stops at the first match and does not take sBgLock.
     */
    public boolean allAppcontainsInfo(ResolveInfo ri) {

        if (ri != null && ri.activityInfo != null) {
            ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            boolean isContain = false;
            for (SeniorItemInfo si : sSeniorAllappItems) {
                ComponentName appname = si.intent.getComponent();
                if (appname != null && cn != null) {
                    isContain = appname.equals(cn);
                    if (isContain) {
                        break;
                    }
                }
            }
            return isContain;
        } else
            return false;

    }

    /**
     * Queries MAIN/LAUNCHER activities limited to one package. Passing null to setPackage removes
     * the package limit, so the query would return launcher activities from every package.
     */
    public List<ResolveInfo> findActivitiesForPackage(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();

        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);

        final List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);

        return apps;
    }

    /**
     * Rebuilds the workspace from the Senior table. It parses and resolves each row, drops rows
     * that cannot be used and deletes them from the table, sorts and renumbers the rest, appends
     * the setting and "more" items, and writes the new indices back.
     */
    private void loadInfoFromDB(Context context) {

        synchronized (sBgLock) {
            sSeniorWorkSpaceItems.clear();
            ArrayList<Integer> itemsToRemove = new ArrayList<Integer>();
            final PackageManager manager = context.getPackageManager();
            final ContentResolver contentResolver = context.getContentResolver();
            final Cursor c = contentResolver.query(LauncherSettings.Senior.CONTENT_URI, null, null, null, null);
            final int idIndex = c.getColumnIndexOrThrow("_id");
            final int indexIndex = c.getColumnIndexOrThrow("_index");
            final int intentIndex = c.getColumnIndexOrThrow("intent");
            final int titleIndex = c.getColumnIndexOrThrow("title");
            final int iconTypeIndex = c.getColumnIndexOrThrow("iconType");
            final int iconIndex = c.getColumnIndexOrThrow("icon");
            final int iconPackageIndex = c.getColumnIndexOrThrow("iconPackage");
            final int iconResourceIndex = c.getColumnIndexOrThrow("iconResource");
            final int itemTypeIndex = c.getColumnIndexOrThrow("itemType");
            final int screenIndex = c.getColumnIndexOrThrow("screen");
            final int cellXIndex = c.getColumnIndexOrThrow("cellX");
            final int cellYIndex = c.getColumnIndexOrThrow("cellY");
            final int spanXIndex = c.getColumnIndexOrThrow("spanX");
            final int spanYIndex = c.getColumnIndexOrThrow("spanY");
            while (c.moveToNext()) {
                ResolveInfo resolveInfo = null;
                String title = c.getString(titleIndex);
                // The default style stays in place for rows whose intent has no explicit
                // component.
                String iconStyleName = SeniorConfigureManager.getDefaultStyle();
                int id = c.getInt(idIndex);
                String intentDescription = c.getString(intentIndex);
                Intent intent;

                try {
                    // A row whose stored intent cannot be parsed is marked for deletion and
                    // skipped.
                    intent = Intent.parseUri(intentDescription, 0);
                } catch (URISyntaxException e) {
                    LogTool.logW(TAG, "intent error id=" + id);
                    itemsToRemove.add(id);
                    continue;
                }

                // A row with an explicit component must still resolve, or it is deleted. A row
                // without a component keeps its stored title and leaves resolveInfo null for the
                // icon fallback and the system-app check below.
                if (manager != null && intent.getComponent() != null) {
                    resolveInfo = manager.resolveActivity(intent, 0);
                    if (resolveInfo != null) {
                        iconStyleName = SeniorUtility.getAppIconStyle(resolveInfo);
                        // The package manager's current label replaces the stored title.
                        title = resolveInfo.loadLabel(manager).toString();
                    } else {
                        itemsToRemove.add(id);
                        continue;
                    }
                }

                SeniorItemInfo info = new SeniorItemInfo();
                info.id = id;
                info.intent = intent;
                final Drawable icon = getItemIcon(c, iconTypeIndex, iconIndex, iconResourceIndex,
                        iconPackageIndex);
                // An icon stored in the row takes priority over the app's own icon.
                if (icon != null) {
                    info.icon = icon;
                    info.customIcon = true;
                } else {
                    info.icon = SeniorUtility.getAppIcon(resolveInfo, context);
                    info.customIcon = false;
                }

                info.index = c.getInt(indexIndex);
                info.title = title;
                info.cellX = c.getInt(cellXIndex);
                info.cellY = c.getInt(cellYIndex);
                info.screen = c.getInt(screenIndex);
                info.spanX = c.getInt(spanXIndex);
                info.spanY = c.getInt(spanYIndex);
                info.itemType = c.getInt(itemTypeIndex);
                info.iconType = c.getInt(iconTypeIndex);
                info.iconPackage = c.getString(iconPackageIndex);
                info.iconResource = c.getString(iconResourceIndex);
                info.iconStyleName = iconStyleName;
                info.isSystemAp = SeniorUtility.isSystemApp(resolveInfo);
                // Every row loaded here is on the workspace, so it is marked selected.
                info.selected = true;
                // add info

                sSeniorWorkSpaceItems.add(info);
            }
            c.close();

            if (itemsToRemove.size() > 0) {
                // Deletes run after the cursor is closed, each through its own URI on one provider
                // client. A failed delete is logged and the remaining deletes still run.
                ContentProviderClient client = contentResolver
                        .acquireContentProviderClient(LauncherSettings.Senior.CONTENT_URI);
                for (int removeid : itemsToRemove) {
                    LogTool.logI(TAG, "Removed id = " + removeid);
                    try {
                        client.delete(LauncherSettings.Senior.getContentUri(removeid, false), null, null);
                    } catch (RemoteException e) {
                        LogTool.logW(TAG, "Could not remove id = " + removeid);
                    }
                }
                client.release();
            }
            // Sorts by the stored _index, then renumbers to consecutive positions. With span 1,
            // stored indices 0, 3, 7 become 0, 1, 2.
            Collections.sort(sSeniorWorkSpaceItems, sSeniorWorkspaceComparator);
            fixedIndex();

            // add senior setting item
            SeniorItemInfo seniorSettingInfo = SeniorUtility.getSettingItemInfo(mApp);
            // The setting item takes the icon and label of the first activity its intent resolves
            // to, if there is one.
            updateSettingInfo(seniorSettingInfo);
            // The setting item takes the next position after the last app item, as fixedIndex
            // counts it below; with four app items of span 1 it gets index 4 and "more" gets 5.
            sSeniorWorkSpaceItems.add(seniorSettingInfo);

            // add "more" shortcut
            SeniorItemInfo moreItemInfo = SeniorUtility.getMoreItemInfo(mApp);
            sSeniorWorkSpaceItems.add(moreItemInfo);
            // Renumbers again so the two appended items get positions after the last app item.
            fixedIndex();

            // The copy without its last element (the "more" item) is written back synchronously on
            // this loading thread. bulkOperationDB also skips the setting and "more" items, so
            // only app rows get their _index rewritten.
            ArrayList<SeniorItemInfo> updates = (ArrayList<SeniorItemInfo>) sSeniorWorkSpaceItems
                    .clone();
            updates.remove(updates.size() - 1);
            bulkOperationDB(null, updates, null);
        }
    }

    /**
     * Takes the icon and label from the first activity that the item's intent resolves to. If
     * nothing resolves, the item is left unchanged.
     */
    private void updateSettingInfo(SeniorItemInfo info) {
        PackageManager manager = mApp.getPackageManager();
        List<ResolveInfo> settingList = manager.queryIntentActivities(info.intent, 0);
        if (settingList != null && settingList.size() > 0) {
            ResolveInfo ri = settingList.get(0);
            info.icon = ri.loadIcon(manager);
            info.title = ri.loadLabel(manager).toString();
        }
    }

    /**
     * ICON_TYPE_RESOURCE loads a named resource from another package, and ICON_TYPE_BITMAP decodes
     * a stored bitmap blob. Any other type, or an exception such as a missing package or a null
     * blob, gives null, and the caller falls back to the app icon.
     */
    private Drawable getItemIcon(Cursor c, int iconTypeIndex, int iconIndex, int iconResourceIndex,
            int iconPackageIndex) {
        // A null cursor gives no custom icon.
        if (c == null) {
            return null;
        }
        int iconType = c.getInt(iconTypeIndex);
        switch (iconType) {
            case LauncherSettings.Senior.ICON_TYPE_RESOURCE:
                // icon given as a resource of another package
                String packageName = c.getString(iconPackageIndex);
                String resourceName = c.getString(iconResourceIndex);
                PackageManager packageManager = mApp.getPackageManager();
                try {
                    // getResourcesForApplication throws for an unknown package. The catch below
                    // turns that into a null result.
                    Resources resources = packageManager.getResourcesForApplication(packageName);
                    if (resources != null) {
                        // Looks up the identifier by the stored resource name alone, passing no
                        // separate type or package.
                        final int id = resources.getIdentifier(resourceName, null, null);
                        return SeniorUtility.getCustomIcon(mApp, resources, id);
                    }
                } catch (Exception e) {
                    // Icon not found in the resource bundle.
                    LogTool.logI(TAG, "getItemIcon resource: " + e);
                }
                break;

            case LauncherSettings.Senior.ICON_TYPE_BITMAP:
                // icon stored as a bitmap blob
                final byte[] data = c.getBlob(iconIndex);
                try {
                    Bitmap iconBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    return new BitmapDrawable(mApp.getResources(), iconBitmap);
                } catch (Exception e) {
                    // Only log; the caller falls back to the app icon.
                    LogTool.logI(TAG, "getItemIcon bitmap: " + e);
                }
                break;
        }
        return null;
    }

    /**
     * Reports whether a DataProcessTask has finished at least once.
     */
    public boolean checkSeniorModelLoaded() {
        return mSeniorLauncherModelLoaded;
    }

    /**
     * Assigns each workspace item an index equal to the previous item's index plus the previous
     * item's spanX, starting from 0. Example: spans 1, 2, 1 give indices 0, 1, 3. fixCellXY is
     * called after each index is set.
     */
    private void fixedIndex() {

        synchronized (sBgLock) {
            if (sSeniorWorkSpaceItems.size() > 0) {
                sSeniorWorkSpaceItems.get(0).index = 0;
                sSeniorWorkSpaceItems.get(0).fixCellXY();
                for (int i = 1; i < sSeniorWorkSpaceItems.size(); i++) {
                    SeniorItemInfo preInfo = sSeniorWorkSpaceItems.get(i - 1);
                    SeniorItemInfo currentInfo = sSeniorWorkSpaceItems.get(i);
                    currentInfo.index = preInfo.index + preInfo.spanX;
                    currentInfo.fixCellXY();
                }
            }
        }
    }

    /**
     * Rebuilds the app list. The slow PackageManager query runs before the lock is taken; the list
     * is then cleared and refilled while holding sBgLock. The system Settings main activity is
     * left out.
     */
    private void loadAllAppList(Context context) {
        LogTool.logD(TAG, "loadAllAppList");
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> applist = pm.queryIntentActivities(mainIntent, 0);
        synchronized (sBgLock) {
            sSeniorAllappItems.clear();
            for (ResolveInfo ri : applist) {
                if (ri.activityInfo.packageName.equals("com.android.settings")
                        && ri.activityInfo.name.equals("com.android.settings.Settings")) {
                    continue;
                }
                SeniorItemInfo itemInfo = createAppSeniorItemInfo(pm, ri);
                LogTool.logD(TAG,
                        "[item]title:" + itemInfo.title + " intent=" + itemInfo.intent
                                + " cellx:" + itemInfo.cellX + " celly:"
                                + itemInfo.cellY);
                // selected becomes true if any workspace item is the same item, and false
                // otherwise. With an empty workspace the loop does not run, and the false value
                // from createAppSeniorItemInfo remains.
                int sizewks = sSeniorWorkSpaceItems.size();
                for (int j = 0; j < sizewks; j++) {
                    SeniorItemInfo tempInfo = sSeniorWorkSpaceItems.get(j);
                    if (itemInfo.isSameItem(tempInfo)) {
                        itemInfo.selected = true;
                        break;
                    } else {
                        itemInfo.selected = false;
                    }
                }
                sSeniorAllappItems.add(itemInfo);
            }

            // add sound setting shortcut
            SeniorItemInfo sound = SeniorUtility.getSoundSettingItemInfo(mApp);
            if (sound != null) {
                int sizewks = sSeniorWorkSpaceItems.size();
                for (int j = 0; j < sizewks; j++) {
                    SeniorItemInfo tempInfo = sSeniorWorkSpaceItems.get(j);
                    if (sound.isSameItem(tempInfo)) {
                        sound.selected = true;
                        break;
                    } else {
                        sound.selected = false;
                    }
                }
                // Records the shortcut's position at the moment it is appended. The sort below can
                // move the item without changing this value.
                sound.index = sSeniorAllappItems.size();
                sSeniorAllappItems.add(sound);
            }

            // add call history shortcut
            SeniorItemInfo callHistory = SeniorUtility.getCallHistoryItemInfo(mApp);
            if (callHistory != null) {
                int sizewks = sSeniorWorkSpaceItems.size();
                for (int j = 0; j < sizewks; j++) {
                    SeniorItemInfo tempInfo = sSeniorWorkSpaceItems.get(j);
                    if (callHistory.isSameItem(tempInfo)) {
                        callHistory.selected = true;
                        break;
                    } else {
                        callHistory.selected = false;
                    }
                }
                callHistory.index = sSeniorAllappItems.size();
                sSeniorAllappItems.add(callHistory);
            }

            // Final ordering follows the main-menu list, with unnamed items keeping their query
            // order.
            Collections.sort(sSeniorAllappItems, ALLAPP_COMPARATOR_AND_ORDER);
        }
    }

    /**
     * Returns the live static list. Background tasks change it while holding sBgLock.
     */
    public ArrayList<SeniorItemInfo> getAllApplist() {
        return sSeniorAllappItems;
    }

    /**
     * Builds the name from activityInfo when present, otherwise from serviceInfo.
     */
    static ComponentName getComponentNameFromResolveInfo(ResolveInfo info) {
        if (info.activityInfo != null) {
            return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        } else {
            return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
    }

    /**
     * Builds an unsaved item for a launcher activity: id -1, span 1x1, not selected. The intent
     * launches the exact component with NEW_TASK and RESET_TASK_IF_NEEDED. Returns null for a null
     * ResolveInfo.
     */
    SeniorItemInfo createAppSeniorItemInfo(PackageManager pm, ResolveInfo ri) {
        if (ri == null) {
            return null;
        } else {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            SeniorItemInfo itemInfo = new SeniorItemInfo();
            itemInfo.id = -1;
            itemInfo.setIconStyleName(SeniorUtility.getAppIconStyle(ri));
            itemInfo.title = ri.loadLabel(pm).toString();
            itemInfo.icon = ri.loadIcon(pm);
            itemInfo.intent = new Intent(mainIntent);
            itemInfo.intent.setComponent(getComponentNameFromResolveInfo(ri));
            itemInfo.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            itemInfo.isSystemAp = SeniorUtility.isSystemApp(ri);
            itemInfo.spanX = 1;
            itemInfo.spanY = 1;
            itemInfo.selected = false;
            return itemInfo;
        }
    }

    /**
     * Returns the live static workspace list.
     */
    public ArrayList<SeniorItemInfo> getSeniorWorkspaceItems() {
        return sSeniorWorkSpaceItems;
    }

    public void addItemToDB(SeniorItemInfo additem) {
        if (additem != null) {
            // The id is assigned on the caller's thread, and the values are captured before
            // posting. The item has its id at once, and later changes to the item do not alter the
            // row being inserted.
            additem.id = (int) mApp.getLauncherProvider().generateNewId();
            final ContentValues values = new ContentValues();
            additem.addToContentValue(values);
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    mApp.getContentResolver().insert(
                            LauncherSettings.Senior.CONTENT_URI_NO_NOTIFICATION, values);
                }
            };
            runOnSeniorWorkerThread(r);
        }
    }

    public void removeItemFromDB(SeniorItemInfo removeitem) {
        if (removeitem != null) {
            // The URI is built from the id as it is now, before the delete is queued.
            final Uri uri = LauncherSettings.Senior.getContentUri(removeitem.id, false);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    mApp.getContentResolver().delete(uri, null, null);
                }
            };
            runOnSeniorWorkerThread(r);
        }
    }

    /**
     * The list is captured by reference and read only when the worker runs, so changes made to it
     * before then are included.
     */
    public void bulkAddItemsOnDB(final ArrayList<SeniorItemInfo> adds) {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                bulkOperationDB(adds, null, null);
            }

        };
        runOnSeniorWorkerThread(r);
    }

    public void bulkUpdateItemsOnDB(final ArrayList<SeniorItemInfo> updates) {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                bulkOperationDB(null, updates, null);
            }
        };
        runOnSeniorWorkerThread(r);
    }

    public void bulkRemoveItemsOnDB(final ArrayList<SeniorItemInfo> removes) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                bulkOperationDB(null, null, removes);
            }
        };
        runOnSeniorWorkerThread(r);
    }

    /**
     * Builds one operation list: inserts with freshly generated ids, updates that rewrite only
     * _index, and deletes by _id. It then applies all of them in a single applyBatch. On any
     * exception it logs and returns null.
     */
    private ContentProviderResult[] bulkOperationDB(ArrayList<SeniorItemInfo> adds,
            ArrayList<SeniorItemInfo> updates, ArrayList<SeniorItemInfo> removes) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if (adds != null && adds.size() > 0) {
            int addCnt = adds.size();
            for (int i = 0; i < addCnt; i++) {
                SeniorItemInfo info = adds.get(i);
                info.id = (int) mApp.getLauncherProvider().generateNewId();
                ContentValues values = new ContentValues();
                info.addToContentValue(values);
                ContentProviderOperation op = ContentProviderOperation
                        .newInsert(LauncherSettings.Senior.CONTENT_URI_NO_NOTIFICATION)
                        .withValues(values).build();
                operations.add(op);

            }
        }
        if (updates != null && updates.size() > 0) {
            int updateCnt = updates.size();
            for (int i = 0; i < updateCnt; i++) {
                SeniorItemInfo info = updates.get(i);
                // The setting and "more" items are skipped, so their rows keep their stored
                // values. Both reference items are built anew for every entry being checked.
                if (info.isSameItem(SeniorUtility.getMoreItemInfo(mApp))
                        || info.isSameItem(SeniorUtility.getSettingItemInfo(mApp))) {
                    continue;
                }
                ContentProviderOperation op = ContentProviderOperation.newUpdate(
                        LauncherSettings.Senior.CONTENT_URI_NO_NOTIFICATION)
                        .withSelection("_id='" + info.id + "'", null)
                        .withValue("_index", info.index).build();
                operations.add(op);

            }
        }

        if (removes != null && removes.size() > 0) {
            int removeCnt = removes.size();
            for (int i = 0; i < removeCnt; i++) {
                SeniorItemInfo info = removes.get(i);
                ContentProviderOperation op = ContentProviderOperation.newDelete(
                        LauncherSettings.Senior.CONTENT_URI_NO_NOTIFICATION)
                        .withSelection("_id='" + info.id + "'", null).build();
                operations.add(op);
            }
        }
        ContentProviderResult[] results = null;
        try {
            results = mApp.getContentResolver().applyBatch(
                    "com.melrolia.foxlauncher.settings", operations);
        } catch (Exception e) {
            LogTool.logI(TAG, "exception = " + e);
        }
        return results;

    }

    /**
     * Returns the zero-based position of className in the menu order, or -1 if it is absent.
     * Example: with [A, B, C], B gives 1 and D gives -1.
     */
    public static int findAppOrder(String className) {
        int idx = 0;
        for (String app : mMenuOrderList) {
            if (app.equals(className)) {
                return idx;
            }
            ++idx;
        }
        return (-1);
    }

    /**
     * Forwards the item to the callbacks' add or remove method. Nothing happens when no callbacks
     * are registered or the reference has been cleared.
     */
    public void addOrRemoveTOWorkspace(SeniorItemInfo info, boolean add) {
        Callbacks cb = null;
        if (mCallbacks != null) {
            cb = mCallbacks.get();
        }
        LogTool.logD(TAG, "addOrRemoveTOWorkspace item =" + info.title);
        if (cb != null) {
            if (add) {
                cb.addToSeniorScreen(info);
            } else {
                cb.removeFromSeniorScreen(info);
            }
        }
    }

    /**
     * Logs each workspace item's title and index, in list order.
     */
    public static void printSeniorWorkspace() {
        for (int i = 0; i < sSeniorWorkSpaceItems.size(); i++) {
            SeniorItemInfo info = sSeniorWorkSpaceItems.get(i);
            LogTool.logI("SeniorLauncherModel", info.title + " : " + info.index);
        }
    }

    /**
     * Copies the selected flag onto the first app-list item that isSameItem reports equal, keeping
     * the app list in step with a workspace change. Nothing changes if no item matches.
     */
    public void updateAllAppList(SeniorItemInfo changedInfo) {
        synchronized (sBgLock) {
            int sizePms = sSeniorAllappItems.size();
            for (int i = 0; i < sizePms; i++) {
                SeniorItemInfo tempInfo = sSeniorAllappItems.get(i);
                if (tempInfo.isSameItem(changedInfo)) {
                    tempInfo.selected = changedInfo.selected;
                    break;
                }
            }
        }
    }

    /**
     * Implemented by the screen that shows senior items. The tasks in this class call these
     * methods from onPostExecute, on the main thread, and startBindingSenior receives the live
     * workspace list.
     */
    public interface Callbacks {
        public abstract void startBindingSenior(ArrayList<SeniorItemInfo> workspace);

        public abstract void addToSeniorScreen(SeniorItemInfo info);

        public abstract void removeFromSeniorScreen(SeniorItemInfo info);

        public abstract void updateItems(SeniorItemInfo info);
    }
};
