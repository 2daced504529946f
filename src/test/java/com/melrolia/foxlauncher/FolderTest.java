/*
 * Tests folders: the default folder on the first page, folders made from the launcher's menu
 * through the bulk selector, and the message shown when the first page has no free cell. Each test
 * starts a fresh process with the default apps and a settled Launcher. The menu path leaves a
 * FolderPreview in the drag layer, which findPreview locates. Changes that must last are checked
 * again after a second start.
 */
package com.melrolia.foxlauncher;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    private Launcher launcher;

    @Before
    public void setUp() {
        ProcessStart.run();
        DeviceApps.installStandIns();
        launcher = LauncherTest.start();
    }

    private static void idle() {
        // One second of main-looper time lets folder open and close animations and the rebinding
        // after them finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private CellLayout page(int index) {
        return (CellLayout) launcher.getWorkspace().getPageAt(index);
    }

    private static String title(View v) {
        return ((ItemInfo) v.getTag()).title.toString();
    }

    /** The selector's view of the app with the given label. */
    private static View choice(FihBulkSelector selector, String label) {
        // The selector's first child is the grid of app views, each tagged with its ItemInfo. An
        // unknown label fails the test with that label as the message.
        ViewGroup grid = (ViewGroup) selector.getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (title(grid.getChildAt(i)).equals(label)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(label);
    }

    private void newFolderFromMenu() {
        // The key-up of the menu key opens the launcher's menu grid. Clicking item 0 and then item
        // 1, in that order, is the menu path that ends in a FolderPreview.
        launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        idle();
        GridView grid = launcher.findViewById(R.id.menu_container);
        // getView with no view to reuse builds a fresh item view. performItemClick needs only that
        // view and its position.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        idle();
    }

    @Test
    public void theDefaultFolderOpensStartsItsAppsAndKeepsANewName() {
        FolderIcon icon = (FolderIcon) page(0).getChildAt(2, 0);
        icon.performClick();
        Folder folder = icon.mFolder;
        assertTrue(folder.isShown());
        CellLayout content = (CellLayout) ((FolderPagedView) folder.findViewById(R.id.folder_container)).getPageAt(0);
        // The first cell of the folder's first page is Calculator. Clicking it starts its
        // activity, which the shadow records instead of launching.
        content.getChildAt(0, 0).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.android.calculator2.Calculator", started.getComponent().getClassName());

        // The name reads as dark text on the theme's light edit box.
        assertEquals("edit_text", launcher.getResources().getResourceEntryName(
                shadowOf(folder.mFolderName.getBackground()).getCreatedFromResId()));
        // Luminance runs from 0 for black to 1 for white, so anything below 0.5 counts as dark.
        assertTrue(Color.luminance(folder.mFolderName.getCurrentTextColor()) < 0.5f);
        folder.mFolderName.setText("Maths");
        // Back closes the folder, and only then does the new name appear on the icon.
        launcher.onBackPressed();
        assertEquals("Maths", icon.getText().toString());

        ProcessStart.run();
        Launcher restarted = LauncherTest.start();
        CellLayout first = (CellLayout) restarted.getWorkspace().getPageAt(0);
        assertEquals("Maths", ((FolderIcon) first.getChildAt(2, 0)).getText().toString());
    }

    @Test
    public void aNewFolderTakesTheChosenAppsAndGivesBackTheOnesTakenOut() {
        newFolderFromMenu();
        FolderPreview preview = findPreview();
        FihBulkSelector selector = preview.getBulkSelector();
        // A click toggles a choice: here it adds Browser and Camera, while in the bulk-add
        // selector below the same click takes Camera out.
        choice(selector, "Browser").performClick();
        choice(selector, "Camera").performClick();
        idle();
        ((android.widget.TextView) preview.findViewById(R.id.folder_preview_name)).setText("Work");
        // Back closes the preview and creates the folder under the name typed into it.
        launcher.onBackPressed();
        idle();

        // The apps left their cells for the folder, which stands in the first vacant cell.
        assertNull(page(0).getChildAt(0, 0));
        assertNull(page(0).getChildAt(1, 0));
        // Browser and Camera left (0, 0) and (1, 0). The default folder and Notes still fill (2,
        // 0) and (3, 0), so the first cell the preview saw as vacant is (0, 1).
        FolderIcon work = (FolderIcon) page(0).getChildAt(0, 1);
        assertEquals("Work", work.getText().toString());
        assertEquals(2, work.mInfo.contents.size());

        work.performClick();
        // Bulk add opens a preview for the existing folder, with its current apps chosen.
        work.mFolder.findViewById(R.id.folder_bulk_add).performClick();
        preview = findPreview();
        choice(preview.getBulkSelector(), "Camera").performClick();
        launcher.onBackPressed();
        idle();
        assertEquals(1, work.mInfo.contents.size());
        // Camera, taken back out, goes to the first vacant cell, (0, 0), and the folder keeps only
        // Browser.
        assertEquals("Camera", title(page(0).getChildAt(0, 0)));
    }

    private FolderPreview findPreview() {
        ViewGroup dragLayer = launcher.getDragLayer();
        for (int i = 0; i < dragLayer.getChildCount(); i++) {
            if (dragLayer.getChildAt(i) instanceof FolderPreview) {
                return (FolderPreview) dragLayer.getChildAt(i);
            }
        }
        throw new AssertionError("no folder preview");
    }

    @Test
    public void aFullPageHasNoRoomForANewFolder() {
        CellLayout first = page(0);
        // i walks a four-by-four grid in reading order; for example, i = 5 is column 1, row 1.
        for (int i = 0; i < 16; i++) {
            if (first.getChildAt(i % 4, i / 4) == null) {
                ShortcutInfo info = new ShortcutInfo();
                info.title = "Filler";
                info.intent = new Intent(Intent.ACTION_MAIN);
                // Each filler is written to the database at screen 0 and cell (i % 4, i / 4), then
                // bound, so both the store and the page see the cell taken.
                LauncherModel.addItemToDatabase(launcher, info, -100, 0, i % 4, i / 4);
                java.util.ArrayList<ItemInfo> items = new java.util.ArrayList<ItemInfo>();
                items.add(info);
                launcher.bindItems(items);
            }
        }
        newFolderFromMenu();
        // With every cell taken, the menu path only shows this toast.
        assertEquals(launcher.getString(R.string.no_room_in_screen), ShadowToast.getTextOfLatestToast());
    }
}
