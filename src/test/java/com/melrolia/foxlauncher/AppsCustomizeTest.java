/*
 * Robolectric tests that drive the all-apps pane as a user would, opening it from the hotseat or
 * with a swipe and choosing entries from the MENU key's grid. They check the pane's icon order
 * against the settings provider's applications and whitelist tables. The helpers read the pane
 * page by page, and settle lets queued work finish before each check.
 */
package com.melrolia.foxlauncher;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.melrolia.foxlauncher.configure.ConfigureManager;
import com.melrolia.foxlauncher.utility.PreferencesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.melrolia.foxlauncher.LauncherTest.settle;
import static com.melrolia.foxlauncher.LauncherTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceActivityManager.class)
public class AppsCustomizeTest {
    private static final String APPLICATIONS = "content://com.melrolia.foxlauncher.settings/applications";

    @Before
    public void setUp() {
        // The layer count is saved between two process starts, so the second start begins with two
        // layers already stored.
        ProcessStart.run();
        ConfigureManager.saveLayerCount(2);
        ProcessStart.run();
        DeviceApps.installStandIns();
        // AsyncTasks run at once on the calling thread, so their work is done before the test
        // asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The shadow's state is static, so each test clears the processes and kills left by the
        // last one.
        DeviceActivityManager.reset(3000, 1500);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private static Launcher open() {
        Launcher launcher = start();
        // The hotseat cell at column 2, row 0 is the pane's button, and the first test checks that
        // this click makes all apps visible.
        launcher.getHotseat().getLayout().getChildAt(2, 0).performClick();
        settle();
        return launcher;
    }

    /** Opens the menu with the MENU key and taps an item at each position, menu after menu. */
    private static void menu(Launcher launcher, int... positions) {
        launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        settle();
        GridView items = launcher.findViewById(R.id.menu_container);
        for (int position : positions) {
            // getView builds a fresh view from the adapter at each step, so each position applies
            // to the menu the previous tap left: menu(launcher, 1, 1) taps item 1, then item 1 of
            // what followed it.
            items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        }
        settle();
    }

    private static void swipeUp(View view) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // For a view 1000 pixels high the finger goes down at 800, moves through 680, 560, 440 and
        // 320 in 10 ms steps, and lifts at 200 after 60 ms.
        float from = view.getHeight() * 0.8f;
        float to = view.getHeight() * 0.2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x,
                    from + (to - from) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x, to, 0));
        settle();
    }

    private static AppsCustomizePagedView pane(Launcher launcher) {
        return launcher.findViewById(R.id.apps_customize_pane_content);
    }

    private static List<View> icons(Launcher launcher) {
        AppsCustomizePagedView pane = pane(launcher);
        List<View> icons = new ArrayList<>();
        // Pages are read in order and children in order within each page, so index 0 is the first
        // child of page 0 and the later pages follow.
        for (int p = 0; p < pane.getPageCount(); p++) {
            PagedViewCellLayout page = (PagedViewCellLayout) pane.getPageAt(p);
            for (int i = 0; i < page.getPageChildCount(); i++) {
                icons.add(page.getChildOnPageAt(i));
            }
        }
        return icons;
    }

    private static List<String> titles(Launcher launcher) {
        List<String> titles = new ArrayList<>();
        for (View icon : icons(launcher)) {
            titles.add(((ItemInfo) icon.getTag()).title.toString());
        }
        return titles;
    }

    private static View icon(Launcher launcher, String title) {
        // Takes the first icon with that title; a missing title gives index -1, and get then
        // throws.
        return icons(launcher).get(titles(launcher).indexOf(title));
    }

    private static int badge(View icon) {
        // Index 1 of the compound drawables is the top one, the icon above the label, and its
        // style tells the normal look from the delete badge.
        return ((FastBitmapDrawable) ((PagedViewIcon) icon).getCompoundDrawables()[1]).getStyle();
    }

    private static Cursor query(String table, String where, String order) {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        return cr.query(android.net.Uri.parse("content://com.melrolia.foxlauncher.settings/" + table),
                null, where, null, order);
    }

    @Test
    public void theHotseatButtonOrASwipeUpOpensEveryLaunchableAppAndATapStartsItAndCountsIt() {
        Launcher launcher = open();
        assertTrue(launcher.isAllAppsVisible());
        View pageDots = launcher.findViewById(R.id.paged_view_indicator);
        assertEquals(View.INVISIBLE, pageDots.getVisibility());
        HashSet<String> installed = new HashSet<>();
        // Column 2 of each STAND_INS row is its title, and comparing sets ignores the pane's
        // order.
        for (String[] app : DeviceApps.STAND_INS) {
            installed.add(app[2]);
        }
        assertEquals(installed, new HashSet<>(titles(launcher)));

        icon(launcher, "Camera").performClick();
        settle();
        assertEquals("com.android.camera.Camera",
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // Launching from the pane writes the use to Camera's row: container -200 and a frequency
        // of 1 after this one tap.
        try (Cursor c = query("applications", "title='Camera'", null)) {
            c.moveToNext();
            assertEquals(-200, c.getInt(c.getColumnIndexOrThrow("container")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("frequency")));
        }
        launcher.onBackPressed();
        assertTrue(!launcher.isAllAppsVisible());
        assertEquals(View.VISIBLE, pageDots.getVisibility());
        swipeUp(launcher.getWorkspace());
        assertTrue(launcher.isAllAppsVisible());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void sortByNameAndByUseAndTheOrderHoldsAfterARestart() {
        Launcher launcher = open();
        // Item 1 opens the sort choices, and item 1 within them sorts by name.
        menu(launcher, 1, 1);
        List<String> byName = Arrays.asList("Browser", "Calculator", "Camera", "Clock", "Contacts",
                "Messaging", "Notes", "Phone", "Settings");
        assertEquals(byName, titles(launcher));

        icon(launcher, "Notes").performClick();
        // Two taps make Notes the most used, so sorting by use (item 0) must put it first.
        icon(launcher, "Notes").performClick();
        settle();
        menu(launcher, 1, 0);
        List<String> byUse = titles(launcher);
        assertEquals("Notes", byUse.get(0));

        // A second Launcher built without a process restart must show exactly the same order, so
        // the chosen sort outlasts the first activity.
        Launcher restarted = Robolectric.buildActivity(Launcher.class).setup().get();
        settle();
        assertEquals(byUse, titles(restarted));
    }

    @Test
    public void installSortsPutTheLatestAppFirstOrLast() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.example.notes").firstInstallTime = 1000;
        Launcher launcher = open();
        menu(launcher, 1, 3);
        assertEquals("Notes", titles(launcher).get(0));
        menu(launcher, 1, 2);
        assertEquals("Notes", titles(launcher).get(8));
    }

    @Test
    public void anInstalledAppGetsARowAtTheEndAndARemovedOneLosesItsRow() {
        Launcher launcher = open();
        DeviceApps.install("com.example.maps", "com.example.maps.MapsActivity", "Maps");
        DeviceApps.broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
        settle();
        assertEquals("Maps", titles(launcher).get(9));
        DeviceApps.uninstall("com.android.camera");
        settle();
        assertTrue(!titles(launcher).contains("Camera"));
        // 9 is the nine installed apps plus Maps minus Camera, and ordering by _index puts Maps
        // last, so a removal drops its row and an addition appends one.
        try (Cursor c = query("applications", "container=-200", "_index")) {
            assertEquals(9, c.getCount());
            c.moveToLast();
            assertEquals("Maps", c.getString(c.getColumnIndexOrThrow("title")));
        }
    }

    @Test
    public void thePaneScrollsWithTheAllAppsEffectAndTheWorkspaceKeepsItsOwn() {
        RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesProvider.PREFERENCES_KEY, 0)
                .edit().putString(PreferencesProvider.PRE_EFFECT_ALLAPP_KEY, "RotateUp").commit();
        for (int i = 0; i < 10; i++) {
            // Ten more apps give the pane a page 1 for the rotation check.
            DeviceApps.install("com.example.extra" + i, "com.example.extra" + i + ".Main", "Extra " + i);
        }
        Launcher launcher = open();
        AppsCustomizePagedView pane = pane(launcher);
        // Half a page width puts the pane midway between pages 0 and 1. There the RotateUp effect
        // turns page 1 by about -17.5 degrees, while the workspace uses its own effect setting and
        // leaves its page unturned.
        pane.scrollTo(pane.getWidth() / 2, 0);
        assertEquals(-17.5f, pane.getPageAt(1).getRotation(), 0.1f);
        Workspace workspace = launcher.getWorkspace();
        workspace.scrollTo(workspace.getWidth() / 2, 0);
        assertEquals(0f, workspace.getPageAt(1).getRotation(), 0f);
    }

    @Test
    public void editShowsTheDeleteBadgeOnUserAppsAndItsTapAsksToUninstall() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.android.settings").applicationInfo.flags
                |= android.content.pm.ApplicationInfo.FLAG_SYSTEM;
        Launcher launcher = open();
        menu(launcher, 0);
        assertEquals(FastBitmapDrawable.STYLE_NORMAL, badge(icon(launcher, "Settings")));
        assertEquals(FastBitmapDrawable.STYLE_DELETE, badge(icon(launcher, "Notes")));

        icon(launcher, "Notes").performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        assertEquals("package:com.example.notes", started.getDataString());
    }

    @Test
    public void runningTabClearsAllButTheWhitelistRefreshesAndKillsABadgedApp() {
        // Three processes of 300 MB each run under pids 2001 to 2003, and run also installs each
        // package so the pane can show its label.
        DeviceActivityManager.run("com.example.mail", "Mail", 2001, 300);
        DeviceActivityManager.run("com.example.maps", "Maps", 2002, 300);
        DeviceActivityManager.run("com.example.music", "Music", 2003, 300);
        Launcher launcher = open();
        AppsCustomizeTabHost tabs = launcher.findViewById(R.id.apps_customize_pane);
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        settle();
        assertEquals(Arrays.asList("Mail", "Maps", "Music"), titles(launcher));

        menu(launcher, 1);
        AlertDialog whiteList = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the whitelist dialog is Maps, the second running app, and OK stores it in the
        // whitelist table.
        shadowOf(whiteList).clickOnItem(1);
        whiteList.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        try (Cursor c = query("whitelist", null, null)) {
            c.moveToNext();
            assertEquals("Maps", c.getString(c.getColumnIndexOrThrow("white_name")));
        }
        launcher.findViewById(R.id.clear_memo_button).performClick();
        settle();
        // Clearing kills each package that is not whitelisted, in list order. Each kill frees 300
        // MB, so free memory goes from 1500 to 2100 MB of 3000, leaving 900 MB used: 900 / 3000
        // gives 30 on the bar.
        assertEquals(Arrays.asList("com.example.mail", "com.example.music"), DeviceActivityManager.killed);
        assertEquals(Arrays.asList("Maps"), titles(launcher));
        assertEquals(30, ((android.widget.ProgressBar) launcher.findViewById(R.id.memo_status)).getProgress());

        DeviceActivityManager.run("com.example.chat", "Chat", 2004, 100);
        menu(launcher, 0);
        assertEquals(Arrays.asList("Maps", "Chat"), titles(launcher));
        // Item 2 shows badges that make a tap kill the app, and Chat's kill is the third one
        // recorded, after Mail and Music.
        menu(launcher, 2);
        icon(launcher, "Chat").performClick();
        settle();
        assertEquals("com.example.chat", DeviceActivityManager.killed.get(2));
        assertEquals(Arrays.asList("Maps"), titles(launcher));
    }

    @Test
    public void manageOpensTheSystemApplicationSettings() {
        Launcher launcher = open();
        // On the apps tab, position 2 of the menu opens the system's app settings; on the running
        // tab the same position does something else.
        menu(launcher, 2);
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS,
                shadowOf(launcher).getNextStartedActivity().getAction());
    }

    @Test
    public void restoredRowsShowInTheirOrderWithTheirFolderAndOtherAppsFollow() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        android.net.Uri uri = android.net.Uri.parse(APPLICATIONS);
        // Clock's container 51 is the _id of the Tools row, so it is restored inside that folder;
        // Tools has itemType 2 and no intent.
        cr.insert(uri, row(50, 0, -200, 0, "Phone", "com.android.dialer/.DialtactsActivity"));
        cr.insert(uri, row(51, 1, -200, 2, "Tools", null));
        cr.insert(uri, row(52, 0, 51, 0, "Clock", "com.android.deskclock/.DeskClock"));
        // Gone, at index 2, must not show: the first three titles go straight from Tools to
        // Settings.
        cr.insert(uri, row(53, 2, -200, 0, "Gone", "com.example.gone/.Gone"));
        cr.insert(uri, row(54, 3, -200, 0, "Settings", "com.android.settings/.Settings"));
        Launcher launcher = open();
        List<String> titles = titles(launcher);
        assertEquals(Arrays.asList("Phone", "Tools", "Settings"), titles.subList(0, 3));
        // Nine icons: the nine installed apps, less Clock because it sits in the folder, plus the
        // Tools folder.
        assertEquals(9, titles.size());
        FolderIcon tools = (FolderIcon) icon(launcher, "Tools");
        assertEquals("Clock", tools.mInfo.contents.get(0).title.toString());
        tools.performClick();
        assertEquals(launcher.getDragLayer(), tools.mFolder.getParent());
        try (Cursor c = query("applications", "container=-200", "_index")) {
            assertEquals(9, c.getCount());
            c.moveToLast();
            // The rows keep indexes 0, 1 and 3, and the six other apps follow at 4 to 9, so the
            // nine rows end at index 9 and index 2 stays unused.
            assertEquals(9, c.getInt(c.getColumnIndexOrThrow("_index")));
        }
    }

    private static ContentValues row(long id, int index, int container, int itemType, String title,
            String component) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_index", index);
        values.put("container", container);
        values.put("itemType", itemType);
        values.put("title", title);
        if (component != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(android.content.ComponentName.unflattenFromString(component));
            // The intent is stored as its URI string; a null component leaves the intent column
            // out, as a folder row needs.
            values.put("intent", intent.toUri(0));
        }
        return values;
    }
}
