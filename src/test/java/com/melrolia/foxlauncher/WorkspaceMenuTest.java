package com.melrolia.foxlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.melrolia.foxlauncher.taskmanager.TaskManager;
import com.melrolia.foxlauncher.ui.FoxLauncherSettings;
import com.melrolia.foxlauncher.utility.MenuItemHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkspaceMenuTest {
    private Launcher launcher;

    @Before
    public void setUp() {
        ProcessStart.run();
        DeviceApps.installStandIns();
        launcher = LauncherTest.start();
    }

    private void pressMenu() {
        launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickItem(int position) {
        GridView grid = launcher.findViewById(R.id.menu_container);
        View item = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(item, position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private ViewGroup scrollItems() {
        return launcher.findViewById(R.id.menu_scroll_child_container);
    }

    @Test
    public void menuKeyShowsTheMenuAndItsItemsStartTheirScreens() {
        pressMenu();
        assertTrue(launcher.isMenuShowing());
        clickItem(1);
        assertEquals(TaskManager.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertFalse(launcher.isMenuShowing());
        pressMenu();
        clickItem(2);
        assertEquals(FoxLauncherSettings.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        pressMenu();
        clickItem(4);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
        pressMenu();
        pressMenu();
        assertFalse(launcher.isMenuShowing());
    }

    @Test
    public void wallpaperEntryListsThePickersAndStartsTheOneTapped() {
        ComponentName picker = new ComponentName("com.example.walls", "com.example.walls.Picker");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(picker, filter);
        pressMenu();
        clickItem(0);
        clickItem(2);
        ViewGroup pickers = scrollItems();
        assertEquals(2, pickers.getChildCount());
        for (int i = 0; i < pickers.getChildCount(); i++) {
            if (((MenuItemHolder) pickers.getChildAt(i).getTag()).packageName.equals("com.example.walls")) {
                pickers.getChildAt(i).performClick();
            }
        }
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(picker, started.getComponent());
    }

    @Test
    public void chosenEffectIsStoredAndTurnsThePagesWhileTheyScroll() {
        pressMenu();
        clickItem(0);
        clickItem(3);
        scrollItems().getChildAt(3).performClick();
        assertEquals("CubeIn", launcher.getSharedPreferences("com.melrolia.foxlauncher_preferences",
                Context.MODE_PRIVATE).getString("fih_desktop_ui_transition_effect_layerone", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Workspace workspace = launcher.getWorkspace();
        View second = workspace.getPageAt(1);
        long down = SystemClock.uptimeMillis();
        int width = workspace.getWidth();
        float y = workspace.getHeight() / 2f;
        workspace.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
        for (int i = 1; i <= 3; i++) {
            workspace.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    width * (0.9f - 0.15f * i), y, 0));
        }
        assertNotEquals(0f, second.getRotationY(), 0.01f);
        workspace.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, width * 0.45f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, workspace.getCurrentPage());
        assertEquals(0f, second.getRotationY(), 0.01f);
    }

    @Test
    public void withTheThemeChooserOneLayerAddListsEachEntryWithItsIconAndThemeStartsIt() {
        ComponentName chooser = new ComponentName("com.melrolia.themechooser", "com.melrolia.themechooser.ui.ThemeChooserActivity");
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(chooser);
        pressMenu();
        clickItem(0);
        GridView grid = launcher.findViewById(R.id.menu_container);
        String[] titles = {"Widget", "Folder", "Wallpaper", "Theme", "Effect"};
        int[] icons = {R.drawable.menuitem_widget, R.drawable.menuitem_folder, R.drawable.menuitem_wallpaper,
                R.drawable.menuitem_theme, R.drawable.menuitem_effect};
        assertEquals(titles.length, grid.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            MenuItemHolder item = (MenuItemHolder) grid.getAdapter().getItem(i);
            assertEquals(titles[i], item.title);
            assertEquals(icons[i], item.icon);
        }
        clickItem(3);
        assertEquals(chooser, shadowOf(launcher).getNextStartedActivity().getComponent());
        pressMenu();
        clickItem(0);
        clickItem(4);
        assertNotNull(((MenuItemHolder) scrollItems().getChildAt(0).getTag()).effect);
    }
}
