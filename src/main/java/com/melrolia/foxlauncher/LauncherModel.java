/*
 * Keeps the stored home-screen layout and the installed apps in step, and hands the result to the
 * Launcher through Callbacks. startLoader runs on one shared worker thread: it lists the
 * launchable activities and reads the favorites rows of the current layer count. It then either
 * places every unplaced app on the desktop (one layer) or loads the all-apps pane from the
 * applications table (two layers), and posts the binds to the main thread. Package broadcasts,
 * launch counts and sorting are posted to the same worker, so they run one at a time in post
 * order. initialize must be called first, or every bind is skipped.
 */
package com.melrolia.foxlauncher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.melrolia.foxlauncher.configure.ConfigureManager;
import com.melrolia.foxlauncher.utility.LogTool;
import com.melrolia.foxlauncher.utility.OtaMap;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Loads the home-screen items of the current layer count from the favorites table and binds them
 * to the Launcher, and follows package changes. In one-layer mode there is no app drawer, so every
 * launchable app gets a place on the home screen.
 */
public class LauncherModel extends BroadcastReceiver {
    private static final String TAG = "FoxLauncher.LauncherModel";

    /**
     * The one worker thread of the model. Every task posted through sWorker runs on it in post
     * order, so a load never overlaps a package update or a sort.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");
    static {
        sWorkerThread.start();
    }
    /**
     * Static initializers run in order, so the thread is already started here, and getLooper waits
     * until its looper exists.
     */
    private static final Handler sWorker = new Handler(sWorkerThread.getLooper());

    /**
     * The grid defaults to 4 by 4 until updateWorkspaceLayoutCells changes it. findVacantCell
     * sizes its occupancy grid from these values at each call.
     */
    private static int sCellCountX = 4;
    private static int sCellCountY = 4;

    private final LauncherApplication mApp;
    private final IconCache mIconCache;
    /**
     * Posts every Callbacks call to the main thread, because the loads run on the worker.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The launchable components. loadShortcut, findSimilar and loadApplication test stored intents
     * against it, so initData must fill it before any row is read.
     */
    private final AllAppsList2 mAllAppsList = new AllAppsList2();
    /**
     * A weak reference, so the model does not keep a closed Launcher alive. Each bind reads it
     * again and skips when it is null.
     */
    private WeakReference<Callbacks> mCallbacks;

    /** What the Launcher shows of the model. */
    interface Callbacks {
        void startBinding();

        void bindItems(ArrayList<ItemInfo> items);

        void finishBindingItems();

        /** Removes the items that start an activity of the package. */
        void bindPackageRemoved(String packageName);

        /** The items of the all-apps pane, in their order: applications and folders. */
        void bindAllApplications(ArrayList<ItemInfo> apps);
    }

    LauncherModel(LauncherApplication app, IconCache iconCache) {
        mApp = app;
        mIconCache = iconCache;
    }

    static int getCellCountX() {
        return sCellCountX;
    }

    static int getCellCountY() {
        return sCellCountY;
    }

    static void updateWorkspaceLayoutCells(int x, int y) {
        // Placements made after this call use the new grid. Spans of existing items that reach
        // past it are clipped when the cells are counted.
        sCellCountX = x;
        sCellCountY = y;
    }

    /** Loads the order of the main menus (main_menu_order.xml), which is kept from then on. */
    public static ArrayList<String> loadfixedmenu(Context context) {
        // The context is not used; the order comes from ConfigureManager.
        return ConfigureManager.getMainMenus();
    }

    /** The loader's thread, on which every database write of the model runs. */
    static Looper getWorkerLooper() {
        return sWorkerThread.getLooper();
    }

    void initialize(Callbacks callbacks) {
        // Replaces any earlier Callbacks, so binds go only to the latest Launcher.
        mCallbacks = new WeakReference<Callbacks>(callbacks);
    }

    /** Loads the items on the loader's thread, then binds them on the main thread. */
    void startLoader() {
        sWorker.post(new Runnable() {
            public void run() {
                // The default favorites are written before the query below, so a fresh database
                // loads them in the same pass.
                mApp.getLauncherProvider().loadDefaultFavoritesIfNecessary();
                List<ResolveInfo> launchables = queryLaunchables(null);
                // Must come before loadWorkspace, whose checks against the installed apps read
                // this list.
                mAllAppsList.initData(launchables);
                final ArrayList<ItemInfo> items = loadWorkspace();
                if (ConfigureManager.getLayerCount() == 1) {
                    // One layer has no pane, so apps with no item yet are placed from page 0 on
                    // and bound with the stored items in one pass.
                    items.addAll(addMissingApps(items, launchables, 0));
                } else {
                    // Two layers: this fills the pane's list and writes rows for new apps, and
                    // bindApplications below shows it.
                    loadApplications(launchables);
                }
                // The items list is not touched on the worker after this post, so the main thread
                // reads it alone.
                mHandler.post(new Runnable() {
                    public void run() {
                        Callbacks callbacks = mCallbacks != null ? mCallbacks.get() : null;
                        if (callbacks != null) {
                            callbacks.startBinding();
                            callbacks.bindItems(items);
                            callbacks.finishBindingItems();
                        }
                    }
                });
                // Posted after the workspace bind, so the main thread shows the desktop before the
                // pane.
                if (ConfigureManager.getLayerCount() != 1) {
                    bindApplications();
                }
            }
        });
    }

    private List<ResolveInfo> queryLaunchables(String packageName) {
        // A null packageName queries every package; otherwise only the activities of that package
        // are listed.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        return mApp.getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * Reads the favorites of the current layer count: applications and shortcuts, and folders with
     * their contents. An application whose activity is gone is moved to a similar component when
     * the OTA map names one, and dropped otherwise.
     */
    private ArrayList<ItemInfo> loadWorkspace() {
        final ContentResolver cr = mApp.getContentResolver();
        final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        final HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
        final ArrayList<ShortcutInfo> folderItems = new ArrayList<ShortcutInfo>();
        final ArrayList<Long> stale = new ArrayList<Long>();
        // Filtered by layer mode, because one-layer and two-layer layouts keep separate rows in
        // the same table.
        Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, null,
                LauncherSettings.Favorites.LAYER_MODE + "=?",
                new String[] {String.valueOf(ConfigureManager.getLayerCount())}, null);
        try {
            while (c.moveToNext()) {
                int itemType = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.ITEM_TYPE));
                ItemInfo item;
                if (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                        || itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
                    ShortcutInfo info = loadShortcut(c, itemType);
                    if (info == null) {
                        // The row's id is kept, and the row is deleted after the cursor is closed.
                        stale.add(c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID)));
                        continue;
                    }
                    item = info;
                } else if (itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {
                    FolderInfo folder = new FolderInfo();
                    folder.title = c.getString(c.getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE));
                    item = folder;
                } else if (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET) {
                    String provider = c.getString(c.getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_PROVIDER));
                    item = new LauncherAppWidgetInfo(
                            c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_ID)),
                            provider == null ? null : ComponentName.unflattenFromString(provider));
                } else if (itemType == LauncherSettings.Favorites.ITEM_TYPE_WIDGET_CLOCK
                        || itemType == LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SEARCH) {
                    item = new ItemInfo();
                    item.itemType = itemType;
                } else {
                    // Unknown item types are skipped but not deleted.
                    continue;
                }
                item.id = c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID));
                item.container = c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER));
                item.screen = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN));
                item.cellX = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX));
                item.cellY = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY));
                item.spanX = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANX));
                item.spanY = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANY));
                // Folders are kept by id, so their contents can be matched after every row is
                // read, whatever the row order.
                if (item instanceof FolderInfo) {
                    folders.put(item.id, (FolderInfo) item);
                }
                // Only desktop and hotseat items are top level. Any other container is taken to be
                // a folder id, and the item is cast to ShortcutInfo.
                if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                        || item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                    items.add(item);
                } else {
                    folderItems.add((ShortcutInfo) item);
                }
            }
        } finally {
            c.close();
        }
        // Done after the loop, since a folder's row may come after its contents. For example, a
        // shortcut with container 7 joins the folder whose id is 7.
        addToFolders(folderItems, folders);
        // Stale rows are deleted only now, once the cursor over the same table is closed.
        for (long id : stale) {
            cr.delete(LauncherSettings.Favorites.getContentUri(id, false), null, null);
        }
        return items;
    }

    /** Puts each item in the folder whose id is its container; items of no folder are dropped. */
    private static void addToFolders(ArrayList<ShortcutInfo> items, HashMap<Long, FolderInfo> folders) {
        // An item whose container matches no folder is left out: it is neither returned nor
        // deleted.
        for (ShortcutInfo info : items) {
            FolderInfo folder = folders.get(info.container);
            if (folder != null) {
                folder.add(info);
            }
        }
    }

    private ShortcutInfo loadShortcut(Cursor c, int itemType) {
        // Returns null when the row cannot be used, and loadWorkspace then deletes it. Otherwise
        // the shortcut's title, intent and icon come from the row, or from the package manager for
        // applications.
        final PackageManager pm = mApp.getPackageManager();
        ShortcutInfo info = new ShortcutInfo();
        info.itemType = itemType;
        info.title = c.getString(c.getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE));
        try {
            // Any parse failure, including a NullPointerException, returns null and so marks the
            // row stale.
            info.intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow(LauncherSettings.Favorites.INTENT)), 0);
        } catch (URISyntaxException | NullPointerException e) {
            return null;
        }
        ComponentName cn = info.intent.getComponent();
        // Only application items are checked against the installed list. Shortcuts keep whatever
        // intent they store.
        if (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && cn != null
                && !mAllAppsList.contain(cn)) {
            ComponentName similar = findSimilar(cn);
            if (similar == null) {
                return null;
            }
            // The new component is written back to the row, so the next load finds the app without
            // the map.
            info.intent.setComponent(similar);
            ContentValues values = new ContentValues();
            values.put(LauncherSettings.Favorites.INTENT, info.intent.toUri(0));
            mApp.getContentResolver().update(LauncherSettings.Favorites.getContentUri(
                    c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID)), false), values, null, null);
        }
        if (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
            // The label comes from the icon cache when the activity resolves; otherwise the title
            // stored in the row is kept.
            ResolveInfo ri = pm.resolveActivity(info.intent, 0);
            if (ri != null) {
                info.title = mIconCache.getTitle(ri);
            }
        }
        // The stored bitmap may be null, for example for a resource icon that no longer resolves.
        info.setIcon(loadIcon(c, pm));
        info.getIcon(mIconCache);
        return info;
    }

    private ComponentName findSimilar(ComponentName cn) {
        // Iteration over a HashSet has no fixed order, so when several similar components are
        // installed, which one is chosen is not set.
        HashSet<ComponentName> similar = new OtaMap().getSimilarComponent(cn);
        if (similar != null) {
            for (ComponentName other : similar) {
                if (mAllAppsList.contain(other)) {
                    return other;
                }
            }
        }
        return null;
    }

    private Bitmap loadIcon(Cursor c, PackageManager pm) {
        // Resource icons are looked up by package and name, and any other type is decoded from the
        // stored blob; a null blob gives a null bitmap.
        int iconType = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON_TYPE));
        if (iconType == LauncherSettings.Favorites.ICON_TYPE_RESOURCE) {
            Intent.ShortcutIconResource resource = new Intent.ShortcutIconResource();
            resource.packageName = c.getString(c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON_PACKAGE));
            resource.resourceName = c.getString(c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON_RESOURCE));
            return loadIconResource(mApp, resource);
        }
        byte[] data = c.getBlob(c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON));
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** The bitmap of an icon that another app names as one of its resources, or null. */
    static Bitmap loadIconResource(Context context, Intent.ShortcutIconResource resource) {
        if (resource == null || resource.packageName == null || resource.resourceName == null) {
            return null;
        }
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(resource.packageName);
            // With null type and package, getIdentifier needs a fully qualified name such as
            // package:type/name. An unknown name gives 0 and so null.
            int id = resources.getIdentifier(resource.resourceName, null, null);
            return id == 0 ? null : BitmapFactory.decodeResource(resources, id);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Places every launchable app that has no item yet in the first vacant cell of the desktop,
     * adding pages when the desktop is full, and writes their rows.
     */
    private ArrayList<ItemInfo> addMissingApps(ArrayList<ItemInfo> items, List<ResolveInfo> apps, int startScreen) {
        // Components are gathered from top-level shortcuts and from folder contents, so an app
        // already in a folder is not placed again.
        HashSet<ComponentName> present = new HashSet<ComponentName>();
        int screenCount = ConfigureManager.getScreenCount();
        for (ItemInfo item : items) {
            if (item instanceof ShortcutInfo && ((ShortcutInfo) item).intent.getComponent() != null) {
                present.add(((ShortcutInfo) item).intent.getComponent());
            } else if (item instanceof FolderInfo) {
                for (ShortcutInfo info : ((FolderInfo) item).contents) {
                    if (info.intent.getComponent() != null) {
                        present.add(info.intent.getComponent());
                    }
                }
            }
        }
        ArrayList<ItemInfo> added = new ArrayList<ItemInfo>();
        for (ResolveInfo ri : apps) {
            ApplicationInfo app = new ApplicationInfo(ri, mIconCache);
            // The launcher's own activities are never placed.
            if (present.contains(app.componentName)
                    || app.componentName.getPackageName().equals(mApp.getPackageName())) {
                continue;
            }
            // Each placement sees the stored items plus the apps added so far, so two new apps
            // never get the same cell.
            ArrayList<ItemInfo> placed = new ArrayList<ItemInfo>(items);
            placed.addAll(added);
            ShortcutInfo info = app.makeShortcut();
            // The page count is carried from one app to the next, so a page added for one app is
            // filled before another is added.
            screenCount = placeOnDesktop(info, placed, startScreen, screenCount);
            added.add(info);
            // Marks the component as placed, so a component listed twice by the query gets one
            // item.
            present.add(app.componentName);
        }
        return added;
    }

    /**
     * Writes the item's row at the first free cell of the desktop from startScreen on, adding a
     * page when all are full. Returns the page count.
     */
    private int placeOnDesktop(ItemInfo info, ArrayList<ItemInfo> placed, int startScreen, int screenCount) {
        // For example, with screenCount 3 and all three pages full, the item goes to {3, 0, 0} and
        // a page count of 4 is saved.
        int[] cell = findVacantCell(placed, startScreen, screenCount);
        if (cell == null) {
            cell = new int[] {screenCount, 0, 0};
            screenCount++;
            ConfigureManager.saveScreenCount(screenCount);
        }
        // A new shortcut gets a row here; an item that already has one is moved.
        addOrMoveItemInDatabase(mApp, info, LauncherSettings.Favorites.CONTAINER_DESKTOP, cell[0], cell[1], cell[2]);
        return screenCount;
    }

    /** The first free cell of the desktop from startScreen on, as {screen, x, y}, or null. */
    private static int[] findVacantCell(ArrayList<ItemInfo> items, int startScreen, int screenCount) {
        // One flag per cell of each page. Items outside the desktop or outside the page range are
        // ignored, spans are clipped at the grid edge, and negative cells are skipped.
        boolean[][][] occupied = new boolean[screenCount][sCellCountX][sCellCountY];
        for (ItemInfo item : items) {
            if (item.container != LauncherSettings.Favorites.CONTAINER_DESKTOP || item.screen < 0
                    || item.screen >= screenCount) {
                continue;
            }
            for (int x = item.cellX; x < item.cellX + item.spanX && x < sCellCountX; x++) {
                for (int y = item.cellY; y < item.cellY + item.spanY && y < sCellCountY; y++) {
                    if (x >= 0 && y >= 0) {
                        occupied[item.screen][x][y] = true;
                    }
                }
            }
        }
        // Pages are scanned from startScreen on, row by row, left to right. On a 4 by 4 grid with
        // (0,0) and (1,0) taken on page 0, the result is {0, 2, 0}. A startScreen at or past
        // screenCount, or a screenCount of 0, gives null.
        for (int screen = startScreen; screen < screenCount; screen++) {
            for (int y = 0; y < sCellCountY; y++) {
                for (int x = 0; x < sCellCountX; x++) {
                    if (!occupied[screen][x][y]) {
                        return new int[] {screen, x, y};
                    }
                }
            }
        }
        return null;
    }

    /** Writes a new row for the item at the given place, in the current layer count. */
    static void addItemToDatabase(Context context, ItemInfo item, long container, int screen, int cellX, int cellY) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        // The id comes from the provider, so the provider must already be set on the application.
        item.id = ((LauncherApplication) context.getApplicationContext()).getLauncherProvider().generateNewId();
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        // _ID and layer mode are put after onAddToDatabase, so the new row has this id and belongs
        // to the current layer count.
        values.put(LauncherSettings.Favorites._ID, item.id);
        values.put(LauncherSettings.Favorites.LAYER_MODE, ConfigureManager.getLayerCount());
        context.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, values);
    }

    /** Writes the item's place and title to its row. */
    static void updateItemInDatabase(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        // Every column that onAddToDatabase fills is rewritten in the row with the item's id.
        item.onAddToDatabase(values);
        context.getContentResolver().update(LauncherSettings.Favorites.getContentUri(item.id, false),
                values, null, null);
    }

    /**
     * Moves the item's row to the given place, or writes a new row when it has none, as for an
     * item copied into a folder.
     */
    static void addOrMoveItemInDatabase(Context context, ItemInfo item, long container, int screen, int cellX, int cellY) {
        // An item with no id skips the update. An update that matches no row, because the row is
        // gone, falls through to an insert with a new id.
        if (item.id != ItemInfo.NO_ID) {
            item.container = container;
            item.screen = screen;
            item.cellX = cellX;
            item.cellY = cellY;
            ContentValues values = new ContentValues();
            item.onAddToDatabase(values);
            if (context.getContentResolver().update(LauncherSettings.Favorites.getContentUri(item.id, false),
                    values, null, null) > 0) {
                return;
            }
        }
        addItemToDatabase(context, item, container, screen, cellX, cellY);
    }

    /** Writes a folder's title and place to its row in the applications table. */
    static void updateItemInAppDatabase(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        // A null title leaves the title column out, so the stored title stays.
        if (item.title != null) {
            values.put(LauncherSettings.BaseLauncherColumns.TITLE, item.title.toString());
        }
        values.put(LauncherSettings.Applications.CONTAINER, item.container);
        context.getContentResolver().update(LauncherSettings.Applications.getContentUri(item.id, false),
                values, null, null);
    }

    /**
     * Puts shortcuts that left a folder back on the desktop, in the free cells from the given page
     * on, and shows them.
     */
    void addShortcutsFromFolder(ArrayList<ShortcutInfo> shortcuts, int screen) {
        // Starts from the stored layout of the current layer count, so the new cells avoid
        // existing items.
        ArrayList<ItemInfo> placed = loadWorkspace();
        int screenCount = ConfigureManager.getScreenCount();
        final ArrayList<ItemInfo> added = new ArrayList<ItemInfo>();
        for (ShortcutInfo info : shortcuts) {
            screenCount = placeOnDesktop(info, placed, screen, screenCount);
            // Added to the placed list, so the next shortcut gets a different cell.
            placed.add(info);
            added.add(info);
        }
        // Nothing is posted when the list is empty.
        bind(added);
    }

    /** Deletes the item's row, and the rows of a folder's contents. */
    static void deleteItemFromDatabase(Context context, ItemInfo item) {
        ContentResolver cr = context.getContentResolver();
        cr.delete(LauncherSettings.Favorites.getContentUri(item.id, false), null, null);
        if (item instanceof FolderInfo) {
            // The contents are found by their container, which is the folder's id.
            cr.delete(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION,
                    LauncherSettings.Favorites.CONTAINER + "=?", new String[] {String.valueOf(item.id)});
        }
    }

    /** Follows installs, removals and changes of packages. */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final Uri data = intent.getData();
        // Without data there is no package name, so the broadcast is ignored.
        if (data == null) {
            return;
        }
        // For a package: URI, the scheme-specific part is the package name.
        final String packageName = data.getSchemeSpecificPart();
        final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // A change, or an install that replaces an existing package, updates that package's apps
        // and drops its cached icons. Both tasks run on the worker before the reload that
        // startLoader posts after them.
        if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                || (Intent.ACTION_PACKAGE_ADDED.equals(action) && replacing)) {
            sWorker.post(new Runnable() {
                public void run() {
                    mAllAppsList.updatePackage(mApp, packageName);
                    mIconCache.remove(packageName);
                }
            });
            startLoader();
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            sWorker.post(new Runnable() {
                public void run() {
                    packageAdded(packageName);
                }
            });
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
            sWorker.post(new Runnable() {
                public void run() {
                    packageRemoved(packageName);
                }
            });
        }
    }

    /**
     * In one-layer mode the new package's activities go to free desktop cells from page 0 and are
     * bound. In two-layer mode they are appended to the pane, which is bound again.
     */
    private void packageAdded(String packageName) {
        mAllAppsList.addPackage(mApp, packageName);
        if (ConfigureManager.getLayerCount() == 1) {
            // The layout is read again, so placement sees every item that was written since the
            // last load.
            bind(addMissingApps(loadWorkspace(), queryLaunchables(packageName), 0));
        } else {
            addMissingApplications(queryLaunchables(packageName));
            bindApplications();
        }
    }

    /** Deletes the rows of the items that start an activity of the package, and their views. */
    private void packageRemoved(final String packageName) {
        // Looks at every favorites row, of both layer counts, and deletes those whose intent names
        // the package. The Launcher then drops the views and the pane loses the package's apps.
        mAllAppsList.removePackage(packageName);
        mIconCache.remove(packageName);
        ContentResolver cr = mApp.getContentResolver();
        Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, new String[] {
                LauncherSettings.Favorites._ID, LauncherSettings.Favorites.INTENT}, null, null, null);
        ArrayList<Long> removed = new ArrayList<Long>();
        try {
            while (c.moveToNext()) {
                // The columns follow the projection: 0 is _ID and 1 is INTENT.
                String uri = c.getString(1);
                try {
                    ComponentName cn = uri == null ? null : Intent.parseUri(uri, 0).getComponent();
                    if (cn != null && cn.getPackageName().equals(packageName)) {
                        removed.add(c.getLong(0));
                    }
                } catch (URISyntaxException e) {
                    // Not an intent of this package.
                }
            }
        } finally {
            c.close();
        }
        // Deleted after the cursor is closed.
        for (long id : removed) {
            cr.delete(LauncherSettings.Favorites.getContentUri(id, false), null, null);
        }
        LogTool.logI(TAG, "Removed " + removed.size() + " items of " + packageName);
        mHandler.post(new Runnable() {
            public void run() {
                Callbacks callbacks = mCallbacks != null ? mCallbacks.get() : null;
                if (callbacks != null) {
                    callbacks.bindPackageRemoved(packageName);
                }
            }
        });
        // The pane is bound again only when it lost an item.
        if (removeApplications(packageName)) {
            bindApplications();
        }
    }

    /**
     * Posts bindItems alone, without startBinding or finishBindingItems. An empty list posts
     * nothing.
     */
    private void bind(final ArrayList<ItemInfo> items) {
        if (items.isEmpty()) {
            return;
        }
        mHandler.post(new Runnable() {
            public void run() {
                Callbacks callbacks = mCallbacks != null ? mCallbacks.get() : null;
                if (callbacks != null) {
                    callbacks.bindItems(items);
                }
            }
        });
    }

    // The all-apps pane of two-layer mode, which the applications table holds.

    /** The sort modes of the pane, in the order of the sort menu. */
    static final int SORT_BY_FREQUENCY = 0;
    /**
     * Each mode picks a comparator in sortOrder; any value other than SORT_BY_TITLE and
     * SORT_BY_FREQUENCY sorts by install time.
     */
    static final int SORT_BY_TITLE = 1;
    static final int SORT_BY_EARLIEST = 2;
    static final int SORT_BY_LATEST = 3;

    /** The applications and folders of the pane in their order, as last loaded. */
    private final ArrayList<ItemInfo> mApps = new ArrayList<ItemInfo>();
    /** The _index that the next row of the pane gets. */
    private int mNextAppIndex;

    /**
     * Reads the pane from the applications table in _index order: the applications and folders
     * of the pane, and the applications in those folders. Rows of apps that are gone are deleted,
     * and each launchable app without a row gets one at the end.
     */
    private void loadApplications(List<ResolveInfo> launchables) {
        // The applications table is read in _index order, so the pane keeps the order stored by
        // the last sort or add.
        final ContentResolver cr = mApp.getContentResolver();
        final ArrayList<ItemInfo> apps = new ArrayList<ItemInfo>();
        final HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
        final ArrayList<ShortcutInfo> folderItems = new ArrayList<ShortcutInfo>();
        final ArrayList<Long> stale = new ArrayList<Long>();
        int nextIndex = 0;
        Cursor c = cr.query(LauncherSettings.Applications.CONTENT_URI, null, null, null,
                LauncherSettings.Applications.INDEX);
        try {
            while (c.moveToNext()) {
                long id = c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Applications._ID));
                long container = c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Applications.CONTAINER));
                ItemInfo item;
                if (c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Applications.ITEM_TYPE))
                        == LauncherSettings.Applications.ITEM_TYPE_FOLDER) {
                    FolderInfo folder = new FolderInfo();
                    folder.title = c.getString(c.getColumnIndexOrThrow(LauncherSettings.Applications.TITLE));
                    folders.put(id, folder);
                    item = folder;
                } else {
                    ApplicationInfo app = loadApplication(
                            c.getString(c.getColumnIndexOrThrow(LauncherSettings.Applications.INTENT)));
                    if (app == null) {
                        stale.add(id);
                        continue;
                    }
                    // Top-level rows become ApplicationInfo. Rows inside a folder become
                    // shortcuts, because folder contents are ShortcutInfo.
                    item = container == LauncherSettings.Applications.CONTAINER_APPLICATION ? app
                            : app.makeShortcut();
                }
                item.id = id;
                item.container = container;
                if (container == LauncherSettings.Applications.CONTAINER_APPLICATION) {
                    apps.add(item);
                    // Because rows come in ascending _index, this ends one past the last top-level
                    // row. For indexes 0, 1 and 5 it is 6. Folder contents do not change it.
                    nextIndex = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Applications.INDEX)) + 1;
                } else if (item instanceof ShortcutInfo) {
                    folderItems.add((ShortcutInfo) item);
                }
            }
        } finally {
            c.close();
        }
        addToFolders(folderItems, folders);
        for (long id : stale) {
            cr.delete(LauncherSettings.Applications.getContentUri(id, false), null, null);
        }
        // Every access to mApps in this class locks on it, so no other task sees the list half
        // replaced.
        synchronized (mApps) {
            mApps.clear();
            mApps.addAll(apps);
            mNextAppIndex = nextIndex;
        }
        // Runs after the swap, so the apps already present are counted from the fresh list.
        addMissingApplications(launchables);
    }

    /** The launchable app that a stored intent starts, or null when it is not installed. */
    private ApplicationInfo loadApplication(String uri) {
        try {
            Intent intent = Intent.parseUri(uri, 0);
            // Only components in the installed list are resolved; any other gives null and so a
            // stale row.
            ResolveInfo ri = mAllAppsList.contain(intent.getComponent())
                    ? mApp.getPackageManager().resolveActivity(intent, 0) : null;
            return ri == null ? null : new ApplicationInfo(ri, mIconCache);
        } catch (URISyntaxException | NullPointerException e) {
            return null;
        }
    }

    /** Gives each of the launchable apps that the pane lacks a row at its end. */
    private void addMissingApplications(List<ResolveInfo> launchables) {
        synchronized (mApps) {
            // Top-level apps and folder contents both count as present. Any item of the pane that
            // is not an application is cast to FolderInfo.
            HashSet<ComponentName> present = new HashSet<ComponentName>();
            for (ItemInfo item : mApps) {
                if (item instanceof ApplicationInfo) {
                    present.add(((ApplicationInfo) item).componentName);
                } else {
                    for (ShortcutInfo info : ((FolderInfo) item).contents) {
                        present.add(info.intent.getComponent());
                    }
                }
            }
            for (ResolveInfo ri : launchables) {
                ApplicationInfo app = new ApplicationInfo(ri, mIconCache);
                // present.add is false for a component already seen, so each gets one row. The
                // launcher's own package is skipped.
                if (!app.componentName.getPackageName().equals(mApp.getPackageName())
                        && present.add(app.componentName)) {
                    // For example, with mNextAppIndex 6, two new apps get indexes 6 and 7, and the
                    // field ends at 8.
                    addApplicationToDatabase(app, mNextAppIndex++);
                    mApps.add(app);
                }
            }
        }
    }

    private void addApplicationToDatabase(ApplicationInfo app, int index) {
        // The row holds the pane's container, the index, the type, the title and the intent URI,
        // under a new id from the provider.
        app.container = LauncherSettings.Applications.CONTAINER_APPLICATION;
        app.id = mApp.getLauncherProvider().generateNewId();
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.Applications._ID, app.id);
        values.put(LauncherSettings.Applications.INDEX, index);
        values.put(LauncherSettings.Applications.CONTAINER, app.container);
        values.put(LauncherSettings.Applications.ITEM_TYPE, app.itemType);
        values.put(LauncherSettings.Applications.TITLE, app.title.toString());
        values.put(LauncherSettings.Applications.INTENT, app.intent.toUri(0));
        mApp.getContentResolver().insert(LauncherSettings.Applications.CONTENT_URI_NO_NOTIFICATION, values);
    }

    /** Takes the apps of a package out of the pane and its folders, with their rows. */
    private boolean removeApplications(String packageName) {
        // Matching top-level apps and matching folder contents are collected under the lock.
        // Contents are also removed from their folders in place, and a folder left empty stays in
        // the pane.
        final ArrayList<ItemInfo> removed = new ArrayList<ItemInfo>();
        synchronized (mApps) {
            for (ItemInfo item : mApps) {
                if (item instanceof ApplicationInfo) {
                    if (((ApplicationInfo) item).componentName.getPackageName().equals(packageName)) {
                        removed.add(item);
                    }
                } else {
                    for (ShortcutInfo info : ((FolderInfo) item).contents) {
                        if (info.intent.getComponent().getPackageName().equals(packageName)) {
                            removed.add(info);
                        }
                    }
                    ((FolderInfo) item).contents.removeAll(removed);
                }
            }
            mApps.removeAll(removed);
        }
        // Rows are deleted after the lock is released.
        for (ItemInfo item : removed) {
            mApp.getContentResolver().delete(
                    LauncherSettings.Applications.getContentUri(item.id, false), null, null);
        }
        // True tells packageRemoved to bind the pane again.
        return !removed.isEmpty();
    }

    private void bindApplications() {
        final ArrayList<ItemInfo> apps;
        synchronized (mApps) {
            // The copy is taken under the lock, so the main thread reads a list that later changes
            // to mApps do not touch.
            apps = new ArrayList<ItemInfo>(mApps);
        }
        mHandler.post(new Runnable() {
            public void run() {
                Callbacks callbacks = mCallbacks != null ? mCallbacks.get() : null;
                if (callbacks != null) {
                    callbacks.bindAllApplications(apps);
                }
            }
        });
    }

    /** Counts a launch of an item of the pane in its row's frequency. */
    void increaseFrequency(final ItemInfo item) {
        // The read and the write run in one worker task, so two launches in a row both count. A
        // missing row reads as 0, and the update then matches nothing.
        sWorker.post(new Runnable() {
            public void run() {
                ContentResolver cr = mApp.getContentResolver();
                Uri uri = LauncherSettings.Applications.getContentUri(item.id, false);
                Cursor c = cr.query(uri, new String[] {LauncherSettings.Applications.FREQUENCY},
                        null, null, null);
                int frequency;
                try {
                    frequency = c.moveToNext() ? c.getInt(0) : 0;
                } finally {
                    c.close();
                }
                ContentValues values = new ContentValues();
                values.put(LauncherSettings.Applications.FREQUENCY, frequency + 1);
                cr.update(uri, values, null, null);
            }
        });
    }

    /**
     * Puts the items of the pane in the order of a sort mode, stores that order in their _index
     * and binds them again. Most used comes first by frequency, by title goes A to Z, and the
     * install sorts go by the first install time of the app, folders counting as oldest.
     */
    void sortApplications(final int mode) {
        sWorker.post(new Runnable() {
            public void run() {
                synchronized (mApps) {
                    // Sorted under the lock. The _index values are rewritten as 0 to n-1, so the
                    // next new app gets n.
                    Collections.sort(mApps, sortOrder(mode));
                    for (int i = 0; i < mApps.size(); i++) {
                        ContentValues values = new ContentValues();
                        values.put(LauncherSettings.Applications.INDEX, i);
                        mApp.getContentResolver().update(LauncherSettings.Applications.getContentUri(
                                mApps.get(i).id, false), values, null, null);
                    }
                    mNextAppIndex = mApps.size();
                }
                bindApplications();
            }
        });
    }

    private Comparator<ItemInfo> sortOrder(int mode) {
        if (mode == SORT_BY_TITLE) {
            // Collator compares titles by the rules of the default locale rather than by character
            // codes.
            final Collator collator = Collator.getInstance();
            return new Comparator<ItemInfo>() {
                public int compare(ItemInfo a, ItemInfo b) {
                    return collator.compare(a.title.toString(), b.title.toString());
                }
            };
        }
        // Maps each item's id to its sort key. The comparator below puts smaller keys first.
        final HashMap<Long, Long> keys = new HashMap<Long, Long>();
        if (mode == SORT_BY_FREQUENCY) {
            Cursor c = mApp.getContentResolver().query(LauncherSettings.Applications.CONTENT_URI,
                    new String[] {LauncherSettings.Applications._ID, LauncherSettings.Applications.FREQUENCY},
                    null, null, null);
            try {
                while (c.moveToNext()) {
                    // Negated so that a higher count sorts first: 12 becomes -12 and comes before
                    // 3, which becomes -3.
                    keys.put(c.getLong(0), -c.getLong(1));
                }
            } finally {
                c.close();
            }
        } else {
            for (ItemInfo item : mApps) {
                long installed = 0;
                if (item instanceof ApplicationInfo) {
                    try {
                        installed = mApp.getPackageManager().getPackageInfo(
                                ((ApplicationInfo) item).componentName.getPackageName(), 0).firstInstallTime;
                    } catch (PackageManager.NameNotFoundException e) {
                        // An app removed meanwhile goes with the folders.
                    }
                }
                // Folders keep 0. By earliest, apps have positive times and folders come first; by
                // latest, the times are negated and folders come last.
                keys.put(item.id, mode == SORT_BY_LATEST ? -installed : installed);
            }
        }
        return new Comparator<ItemInfo>() {
            public int compare(ItemInfo a, ItemInfo b) {
                // Each key is looked up by id and compared as a long.
                return Long.compare(keys.get(a.id), keys.get(b.id));
            }
        };
    }
}
