/*
 * Drives drags through the launcher's DragLayer with synthetic touch events, then checks that the
 * moved items stay where they were dropped. Each test starts a fresh process with the default apps
 * and a settled Launcher. drag sends a down event, forces a long click, and then moves and rests
 * at each point before lifting. A second ProcessStart and launcher start then read back the stored
 * layout.
 */
package com.melrolia.foxlauncher;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DragTest {
    private Launcher launcher;
    private DragLayer dragLayer;
    /**
     * Every event in one gesture carries the same down time, as MotionEvent requires.
     */
    private long downTime;

    @Before
    public void setUp() {
        ProcessStart.run();
        DeviceApps.installStandIns();
        launcher = LauncherTest.start();
        dragLayer = launcher.getDragLayer();
    }

    private int[] centre(View v) {
        int[] loc = new int[2];
        // Coordinates are taken relative to the drag layer because that is the view the events are
        // dispatched to.
        dragLayer.getDescendantCoordRelativeToSelf(v, loc);
        // A view at (100, 200) that is 80 by 90 gives the centre (140, 245).
        return new int[] {loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    private void touch(int action, int[] at) {
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0], at[1], 0));
    }

    /** Long-presses the view, then moves the finger through the points, resting at each. */
    private void drag(View v, int[]... points) {
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, centre(v));
        // performLongClick starts the drag at once rather than waiting out the long-press timeout.
        // The down event before it gives the gesture a start point.
        v.performLongClick();
        for (int[] point : points) {
            touch(MotionEvent.ACTION_MOVE, point);
            touch(MotionEvent.ACTION_MOVE, point);
            // Resting 1200 ms at each point lets timed reactions there, such as the page turn at
            // the screen edge, finish before the next move.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        }
        touch(MotionEvent.ACTION_UP, points[points.length - 1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String title(View v) {
        return ((ItemInfo) v.getTag()).title.toString();
    }

    @Test
    public void anIconDraggedToTheNextPageStaysThere() {
        Workspace workspace = launcher.getWorkspace();
        CellLayout first = (CellLayout) workspace.getPageAt(0);
        View camera = first.getChildAt(1, 0);
        // Two pixels in from the right edge, level with the camera icon. Resting there turns the
        // workspace to page 1, as the assertion after the drag confirms.
        int[] edge = {dragLayer.getWidth() - 2, centre(camera)[1]};
        int[] target = centre(first.getChildAt(0, 0));
        // Adding one cell height plus the gap to the centre of (0, 0) gives the centre of cell (0,
        // 1). That is where the restarted workspace expects Camera on page 1.
        target[1] += first.getCellHeight() + first.getHeightGap();
        drag(camera, edge, target);
        assertEquals(1, workspace.getCurrentPage());

        // A new process and a new launcher read the layout back from storage, so these checks
        // prove the drop was saved, not just drawn.
        ProcessStart.run();
        Workspace restarted = LauncherTest.start().getWorkspace();
        assertNull(((CellLayout) restarted.getPageAt(0)).getChildAt(1, 0));
        assertEquals("Camera", title(((CellLayout) restarted.getPageAt(1)).getChildAt(0, 1)));
    }

    @Test
    public void anItemDraggedToTheFrontOfAFolderKeepsItsPlace() {
        // Cell (2, 0) of the first page holds the default folder.
        FolderIcon icon = (FolderIcon) ((CellLayout) launcher.getWorkspace().getPageAt(0)).getChildAt(2, 0);
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CellLayout content = (CellLayout) ((FolderPagedView) icon.mFolder.findViewById(R.id.folder_container)).getPageAt(0);
        assertEquals("Calculator", title(content.getChildAt(0, 0)));
        int[] front = centre(content.getChildAt(0, 0));
        // Dropping the item from cell (1, 0) on the centre of (0, 0) moves Clock to the front and
        // Calculator one place back.
        drag(content.getChildAt(1, 0), front);
        assertEquals("Clock", title(content.getChildAt(0, 0)));

        ProcessStart.run();
        Launcher restarted = LauncherTest.start();
        FolderIcon again = (FolderIcon) ((CellLayout) restarted.getWorkspace().getPageAt(0)).getChildAt(2, 0);
        // The order after the restart shows the reordering was stored.
        assertEquals("Clock", again.mFolder.getContentsInReadingOrder().get(0).title.toString());
        assertEquals("Calculator", again.mFolder.getContentsInReadingOrder().get(1).title.toString());
    }
}
