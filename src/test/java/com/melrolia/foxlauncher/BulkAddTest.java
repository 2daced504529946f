/*
 * Robolectric tests of bulk-add mode, which is reached through menu item 0 and then an add entry.
 * Picked apps, a widget and the memory-clean shortcut must land on workspace page 0, and picked
 * apps must still be there after a process restart. Each test sets the launcher field through
 * LauncherTest.start, and chooseAddItem and the lookups then use that field. idle advances the
 * main looper by a second so posted work runs between steps.
 */
package com.melrolia.foxlauncher;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.melrolia.foxlauncher.configure.ConfigureManager;
import com.melrolia.foxlauncher.taskmanager.TaskManagerShortcut;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BulkAddTest {
    private Launcher launcher;

    @Before
    public void setUp() {
        ProcessStart.run();
        DeviceApps.installStandIns();
    }

    private static void idle() {
        // Runs everything posted to the main looper within the next second, including delayed
        // steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void chooseAddItem(int position) {
        launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        idle();
        GridView grid = launcher.findViewById(R.id.menu_container);
        // Item 0 opens the add choices, and the second tap picks within them: 1 gives the app
        // selector grid, and 0 gives the widget and shortcut list.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
        assertTrue(launcher.isBulkModeVisible());
    }

    private static View entry(ViewGroup list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            TextView name = v.findViewById(R.id.widget_name);
            // Widget rows carry their label in widget_name; app entries have no such view and are
            // matched by the ItemInfo title in their tag.
            CharSequence text = name != null ? name.getText() : ((ItemInfo) v.getTag()).title;
            if (label.contentEquals(text)) {
                return v;
            }
        }
        // An unknown label fails the test, with the label as the message.
        throw new AssertionError(label);
    }

    private static String title(CellLayout layout, int x, int y) {
        return ((ItemInfo) layout.getChildAt(x, y).getTag()).title.toString();
    }

    @Test
    public void chosenAppsStandOnTheCurrentPageAfterARestart() {
        // The layer count is saved and the process restarted, so the launcher starts with two
        // layers.
        ConfigureManager.saveLayerCount(2);
        ProcessStart.run();
        launcher = LauncherTest.start();
        chooseAddItem(1);
        FihBulkSelector selector = launcher.findViewById(R.id.fih_bulk_apcontainer);
        ViewGroup grid = (ViewGroup) selector.getChildAt(0);
        entry(grid, "Notes").performClick();
        entry(grid, "Clock").performClick();
        // Back closes bulk mode, and the picks must already be stored by then, because the next
        // start runs in a fresh process.
        launcher.onBackPressed();
        assertFalse(launcher.isBulkModeVisible());

        ProcessStart.run();
        CellLayout first = (CellLayout) LauncherTest.start().getWorkspace().getPageAt(0);
        // Read back from storage, Notes stands at (3, 0) and Clock, picked second, at (0, 1) on
        // the first page.
        assertEquals("Notes", title(first, 3, 0));
        assertEquals("Clock", title(first, 0, 1));
    }

    @Test
    public void aWidgetAndTheMemoryCleanShortcutAreAddedToThePage() {
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName("com.example.weather", "com.example.weather.Widget");
        provider.providerInfo = new ActivityInfo();
        provider.providerInfo.packageName = provider.provider.getPackageName();
        provider.providerInfo.name = provider.provider.getClassName();
        provider.providerInfo.nonLocalizedLabel = "Weather";
        provider.providerInfo.applicationInfo = new ApplicationInfo();
        provider.providerInfo.applicationInfo.packageName = provider.provider.getPackageName();
        provider.minWidth = 1;
        provider.minHeight = 1;
        shadowOf(AppWidgetManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()))
                .addInstalledProvider(provider);
        launcher = LauncherTest.start();
        chooseAddItem(0);
        ViewGroup list = launcher.findViewById(R.id.tabs_container);
        entry(list, "Weather").performClick();
        // The device asks the user to allow the binding, and the user allows it.
        ShadowActivity.IntentForResult bind = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.intent.getAction());
        int appWidgetId = bind.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // The test binds the id itself and then delivers RESULT_OK as the system's dialog would,
        // and that result is what makes the launcher place the widget.
        shadowOf(AppWidgetManager.getInstance(launcher)).bindAppWidgetId(appWidgetId, provider.provider);
        shadowOf(launcher).receiveResult(bind.intent, Activity.RESULT_OK, new Intent());
        CellLayout first = (CellLayout) launcher.getWorkspace().getPageAt(0);
        assertTrue(first.getChildAt(0, 1) instanceof AppWidgetHostView);
        try (Cursor c = launcher.getContentResolver().query(Uri.parse(
                "content://com.melrolia.foxlauncher.settings/favorites"), null, "itemType=4", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(appWidgetId, c.getInt(c.getColumnIndexOrThrow("appWidgetId")));
            assertEquals(provider.provider.flattenToString(), c.getString(c.getColumnIndexOrThrow("appWidgetProvider")));
        }

        entry(list, "Memory clean").performClick();
        ShadowActivity.IntentForResult create = shadowOf(launcher).getNextStartedActivityForResult();
        // The launcher asks for the shortcut with a create intent. Building TaskManagerShortcut
        // with that intent and passing its result code and intent back plays the system's part in
        // returning the shortcut.
        Activity shortcut = Robolectric.buildActivity(TaskManagerShortcut.class, create.intent).setup().get();
        shadowOf(launcher).receiveResult(create.intent, shadowOf(shortcut).getResultCode(),
                shadowOf(shortcut).getResultIntent());
        launcher.onBackPressed();
        idle();
        // The shortcut takes (1, 1), next to the widget at (0, 1), and a tap on it starts
        // TaskManagerShortcut.
        assertEquals("Memory clean", title(first, 1, 1));
        first.getChildAt(1, 1).performClick();
        assertEquals(TaskManagerShortcut.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
