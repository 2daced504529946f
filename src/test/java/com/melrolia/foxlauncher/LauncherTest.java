/*
 * Tests the launcher's main flows: the first-start layout of the default apps and of apps without
 * a default place, what is stored and read back, taps, swipes, package add and remove, and
 * two-layer mode. It also holds helpers the other test classes use. start builds a Launcher
 * through its whole lifecycle and then settles it, settle drains the model's worker looper and the
 * main looper, and swipe sends a horizontal fling.
 */
package com.melrolia.foxlauncher;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melrolia.foxlauncher.configure.ConfigureManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * The provider's favorites table, counted directly by rows.
     */
    private static final String FAVORITES = "content://com.melrolia.foxlauncher.settings/favorites";

    @Before
    public void setUp() {
        ProcessStart.run();
        DeviceApps.installStandIns();
    }

    static void settle() {
        // Three rounds are needed because work on each looper posts more work to the other:
        // loading on the worker posts binding to the main thread, which may ask the worker again.
        // idleFor also moves the clock a second so delayed tasks run.
        for (int i = 0; i < 3; i++) {
            shadowOf(LauncherModel.getWorkerLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    public static Launcher start() {
        // setup runs the activity through create, start, resume and becoming visible.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        settle();
        return launcher;
    }

    private static String title(CellLayout layout, int x, int y) {
        View view = layout.getChildAt(x, y);
        // An empty cell gives null, so tests can assert a cell is vacant.
        return view == null ? null : ((ItemInfo) view.getTag()).title.toString();
    }

    /**
     * where is a raw SQL selection on favorites; null counts every row.
     */
    private static int rows(String where) {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor c = cr.query(android.net.Uri.parse(FAVORITES), null, where, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void firstStartPlacesTheDefaultsAndEveryOtherAppAndASecondStartReadsThem() {
        Launcher launcher = start();
        Workspace workspace = launcher.getWorkspace();
        assertEquals(3, workspace.getPageCount());
        assertEquals(0, workspace.getCurrentPage());
        CellLayout first = (CellLayout) workspace.getPageAt(0);
        assertEquals("Browser", title(first, 0, 0));
        assertEquals("Camera", title(first, 1, 0));
        FolderIcon folder = (FolderIcon) first.getChildAt(2, 0);
        assertEquals("Tools", folder.getText().toString());
        assertEquals(2, folder.mInfo.contents.size());
        // Notes has no default place, so one layer puts it in the first vacant cell.
        assertEquals("Notes", title(first, 3, 0));
        assertEquals("Settings", title((CellLayout) workspace.getPageAt(1), 0, 0));
        CellLayout hotseat = launcher.getHotseat().getLayout();
        assertEquals("Phone", title(hotseat, 0, 0));
        assertEquals("Messaging", title(hotseat, 3, 0));
        // Counting layerMode=1 rows is what the second start must leave unchanged.
        int stored = rows("layerMode=1");
        assertEquals(10, stored);

        // A second launcher in the same process must read the stored layout rather than add to it,
        // so the total stays at the first count.
        Robolectric.buildActivity(Launcher.class).setup();
        settle();
        assertEquals(stored, rows(null));
    }

    @Test
    public void tappingAnIconStartsItsApp() {
        Launcher launcher = start();
        ((CellLayout) launcher.getWorkspace().getPageAt(0)).getChildAt(1, 0).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.android.camera.Camera", started.getComponent().getClassName());
        // Cell (0, 0) of the hotseat is Phone.
        launcher.getHotseat().getLayout().getChildAt(0, 0).performClick();
        started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.android.dialer.DialtactsActivity", started.getComponent().getClassName());
    }

    public static void swipe(View view, float fromX, float toX) {
        // The down, move and up events share one down time, and their event times are made up 10
        // ms apart. This makes the speed the same on every run.
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five even steps; for example, from 900 to 100 the moves land at 740, 580, 420, 260
            // and 100.
            float x = fromX + (toX - fromX) * i / 5;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, toX, y, 0));
        // One second lets the page snap finish before the checks read the current page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void swipingMovesToTheNextAndPreviousPage() {
        Workspace workspace = start().getWorkspace();
        int width = workspace.getWidth();
        swipe(workspace, width * 0.9f, width * 0.1f);
        assertEquals(1, workspace.getCurrentPage());
        // After the snap, the scroll is exactly one page width.
        assertEquals(width, workspace.getScrollX());
        swipe(workspace, width * 0.1f, width * 0.9f);
        assertEquals(0, workspace.getCurrentPage());
    }

    @Test
    public void anInstalledAppAppearsAndARemovedOneGoes() {
        Launcher launcher = start();
        CellLayout first = (CellLayout) launcher.getWorkspace().getPageAt(0);
        DeviceApps.install("com.example.maps", "com.example.maps.MapsActivity", "Maps");
        // install sends no broadcast, so the test sends ACTION_PACKAGE_ADDED itself.
        DeviceApps.broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
        settle();
        // The first row of the first page is full, so the new app takes the first vacant cell, (0,
        // 1).
        assertEquals("Maps", title(first, 0, 1));

        // uninstall sends ACTION_PACKAGE_REMOVED itself.
        DeviceApps.uninstall("com.android.camera");
        settle();
        assertNull(first.getChildAt(1, 0));
        // The removal deletes the app's stored rows as well as its icon.
        assertEquals(0, rows("intent LIKE '%com.android.camera%'"));
    }

    @Test
    public void twoLayersLoadTheirOwnDefaultsAndLeaveLayerOneAlone() {
        start();
        int layerOne = rows("layerMode=1");
        // The saved count is read on the next start, after the fresh process.
        ConfigureManager.saveLayerCount(2);
        ProcessStart.run();
        Launcher launcher = start();
        // The second layer loads its own defaults, and the layer-one rows stay as they were.
        assertEquals(9, rows("layerMode=2"));
        assertEquals(layerOne, rows("layerMode=1"));
        // Two layers keep the apps in the app pane, so Notes gets no home-screen place.
        assertNull(((CellLayout) launcher.getWorkspace().getPageAt(0)).getChildAt(3, 0));
        // In two-layer mode the hotseat's cell (2, 0) holds an item.
        assertTrue(launcher.getHotseat().getLayout().getChildAt(2, 0) != null);
    }
}
