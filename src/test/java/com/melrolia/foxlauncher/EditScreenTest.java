/*
 * Opens the launcher's page editor and adds, deletes, reorders and stars pages through its tiles.
 * It then checks the workspace right away and again after a restart. The system would normally
 * deliver drag events, so drag builds DragEvents by hand and feeds them to
 * EditScreenPagedView.onDrag. settle runs after each step, because the editor changes its tiles
 * and the workspace over time.
 */
package com.melrolia.foxlauncher;

import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melrolia.foxlauncher.configure.ConfigureManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditScreenTest {
    private Launcher launcher;
    private EditScreenPagedView editScreen;

    @Before
    public void setUp() {
        ProcessStart.run();
        DeviceApps.installStandIns();
        launcher = LauncherTest.start();
        launcher.showEditDesktop(true);
        editScreen = launcher.findViewById(R.id.edit_screen_paged_view);
        settle();
    }

    private static void settle() {
        // Two seconds of main-looper time let the editor's animations and rebinding finish before
        // a tile is looked up again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The thumbnail of a page, or the add button after the last one. */
    private View tile(int index) {
        // All tiles are children of the editor's first page. With three workspace pages, index 3
        // is the add button.
        ViewGroup page = (ViewGroup) editScreen.getPageAt(0);
        return page.getChildAt(index);
    }

    /** The system's part of a drag: it hands each view its drag events. */
    private void drag(View v, int action) {
        // DragEvent has no public constructor or setter for its action. The event is obtained and
        // its mAction set by reflection, so it carries no coordinates, only the action.
        DragEvent event = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain");
        ReflectionHelpers.setField(event, "mAction", action);
        editScreen.onDrag(v, event);
    }

    private static String firstTitle(Workspace workspace, int page) {
        CellLayout layout = (CellLayout) workspace.getPageAt(page);
        return ((ItemInfo) layout.getChildAt(0, 0).getTag()).title.toString();
    }

    @Test
    public void pagesAreAddedDeletedMovedAndStarredAndStayAsLeft() {
        Workspace workspace = launcher.getWorkspace();
        // Clicking the add button after three pages adds a fourth; its own delete button then
        // takes it away.
        tile(3).performClick();
        settle();
        assertEquals(4, workspace.getPageCount());
        tile(3).findViewById(R.id.screen_delete).performClick();
        settle();
        assertEquals(3, workspace.getPageCount());

        View first = tile(0);
        // The long click, the drag start on tile 0 and the entry into tile 1 move the first page
        // to second place. After the settle the drag ends there, so Settings, the first item of
        // old page 1, now heads page 0.
        first.performLongClick();
        drag(first, DragEvent.ACTION_DRAG_STARTED);
        drag(tile(1), DragEvent.ACTION_DRAG_ENTERED);
        settle();
        drag(first, DragEvent.ACTION_DRAG_ENDED);
        // The home star on the tile now at index 1 makes that page the main screen. The restart
        // checks this through getMainScreen and the page it opens on.
        tile(1).findViewById(R.id.screen_home_default).performClick();
        assertEquals("Settings", firstTitle(workspace, 0));
        assertEquals("Browser", firstTitle(workspace, 1));

        launcher.showWorkspace(true);
        ProcessStart.run();
        Workspace restarted = LauncherTest.start().getWorkspace();
        assertEquals(3, restarted.getPageCount());
        assertEquals(1, ConfigureManager.getMainScreen());
        assertEquals(1, restarted.getCurrentPage());
        assertEquals("Settings", firstTitle(restarted, 0));
        assertEquals("Browser", firstTitle(restarted, 1));
        // The default folder came along in cell (2, 0), which shows the whole moved page kept its
        // contents.
        assertNotNull(((CellLayout) restarted.getPageAt(1)).getChildAt(2, 0));
    }
}
