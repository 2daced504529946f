/*
 * Tests the launcher's settings screen by opening it with Robolectric, changing a preference and
 * checking where the choice lands. A preference is changed through its change listener, a click or
 * a tree click. The choice may land in shared preferences, in Settings.System, in a killed process
 * or in the running launcher. ProcessStart.run() in setUp, and again partway through a test, plays
 * a new start of the app, so a test can check that a stored choice is read back. The launcher
 * tests keep one Launcher running while tapSwitch opens and finishes a separate settings activity,
 * then gesture on the same workspace to see the switch take effect without a restart.
 */
package com.melrolia.foxlauncher.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.melrolia.foxlauncher.DeviceApps;
import com.melrolia.foxlauncher.DeviceWallpaperManager;
import com.melrolia.foxlauncher.Launcher;
import com.melrolia.foxlauncher.LauncherTest;
import com.melrolia.foxlauncher.OobPictures;
import com.melrolia.foxlauncher.ProcessStart;
import com.melrolia.foxlauncher.R;
import com.melrolia.foxlauncher.Workspace;
import com.melrolia.foxlauncher.configure.ConfigureManager;
import com.melrolia.foxlauncher.seniorlauncher.SeniorConfigure.SeniorConfigureManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoxLauncherSettingsTest {
    private Context context;

    @BeforeClass
    public static void createOobPictures() throws IOException {
        OobPictures.create();
    }

    @AfterClass
    public static void removeOobPictures() {
        OobPictures.remove();
    }

    @Before
    public void setUp() {
        ProcessStart.run();
        // ShadowProcess keeps killed pids across tests; clearing them stops wasKilled from seeing
        // an earlier test's kill.
        ShadowProcess.clearKilledProcesses();
        context = RuntimeEnvironment.getApplication();
    }

    private FoxLauncherSettings open() {
        // Each call builds a new settings activity, so it shows the preferences as they are stored
        // at that moment.
        return Robolectric.buildActivity(FoxLauncherSettings.class).setup().get();
    }

    private static void choose(ListPreference list, String value) {
        // Does what the framework does when a user picks an entry: the listener is asked first,
        // and the value is saved only when it returns true, so a refusing listener leaves the
        // stored value as it was.
        if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) {
            list.setValue(value);
        }
    }

    @Test
    public void choosingAnEffectShowsAndStoresIt() {
        FoxLauncherSettings settings = open();
        ListPreference effect = (ListPreference) settings.findPreference("fih_desktop_ui_transition_effect_layerone");
        // With nothing stored, the summary shows the default entry.
        assertEquals("Standard", effect.getSummary().toString());
        choose(effect, "CubeIn");
        assertEquals("Cube in", effect.getSummary().toString());
        // The value lands in the default shared preferences file, which is named after the package
        // followed by _preferences.
        assertEquals("CubeIn", context.getSharedPreferences("com.melrolia.foxlauncher_preferences", Context.MODE_PRIVATE)
                .getString("fih_desktop_ui_transition_effect_layerone", null));
        // One layer shows the layer-one variants only.
        assertNull(settings.findPreference("fih_app_ui_transition_effect"));
    }

    @Test
    public void switchingLayerModeIsReadByTheNextStart() {
        FoxLauncherSettings settings = open();
        ListPreference layers = (ListPreference) settings.findPreference("layer_mode");
        assertEquals("One layer", layers.getSummary().toString());
        // The launcher tip is present only with two layers.
        assertNull(settings.findPreference("oob_launcher_tip"));
        choose(layers, "2");
        // Choosing a layer count kills the app's own process, so the new count is expected on the
        // next start, not in this process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Plays the next start, which reads the stored layer count back.
        ProcessStart.run();
        assertEquals(2, ConfigureManager.getLayerCount());
        settings = open();
        assertEquals("Two layers", settings.findPreference("layer_mode").getSummary().toString());
        assertNotNull(settings.findPreference("fih_app_ui_transition_effect"));
        Preference launcherTip = settings.findPreference("oob_launcher_tip");
        // A tree click, unlike performClick, reaches the activity's own handling of this
        // preference.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), launcherTip);
        assertTrue(context.getSharedPreferences("setting_to_oob", Context.MODE_PRIVATE)
                .getBoolean("show_again_launcher", false));
        // After setting the flag that asks for the launcher tips again, the activity finishes
        // itself.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void seniorSwitchStoresTheMode() {
        FoxLauncherSettings settings = open();
        SwitchPreference senior = (SwitchPreference) settings.findPreference("senior_mode");
        // Calls the switch's listener directly with true, without toggling the switch itself.
        senior.getOnPreferenceChangeListener().onPreferenceChange(senior, true);
        assertTrue(SeniorConfigureManager.isSenior());
        // The mode is also written to Settings.System; the default of -1 comes back only when the
        // key is missing.
        assertEquals(1, Settings.System.getInt(context.getContentResolver(), "senior_mode_enabled", -1));
        // The mode is still on after the next start, so it is read back from storage.
        ProcessStart.run();
        assertTrue(SeniorConfigureManager.isSenior());
    }

    @Test
    public void homeTipAsksForTheTipsAgain() {
        FoxLauncherSettings settings = open();
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("oob_home_screen_tip"));
        assertTrue(context.getSharedPreferences("setting_to_oob", Context.MODE_PRIVATE)
                .getBoolean("show_again_home", false));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void createShortcutReturnsTheSettingsShortcut() {
        Activity activity = Robolectric.buildActivity(FoxLauncherSettings.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Launcher settings", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut's intent opens this same settings activity.
        assertEquals(FoxLauncherSettings.class.getName(), shortcut.getComponent().getClassName());
    }

    /** Taps a switch on the settings screen, as a user does, and goes back to the home screen. */
    private void tapSwitch(String key) {
        FoxLauncherSettings settings = open();
        // performClick takes the path of a user's tap: the switch toggles, asks its listener and
        // stores the new state.
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        // Only this settings activity finishes; the launcher that the test started earlier keeps
        // running.
        settings.finish();
    }

    private static int shownPage(Workspace workspace) {
        // This is integer division: with a width of 480, a scrollX of 960 is page 2, and a page
        // that is half scrolled rounds down.
        return workspace.getScrollX() / workspace.getWidth();
    }

    @Test
    public void cycleScreensTurnsFromTheLastPageToTheFirstAndBack() {
        DeviceApps.installStandIns();
        Workspace workspace = LauncherTest.start().getWorkspace();
        int width = workspace.getWidth();
        // The finger moves right, which asks for the page before the first; by default the
        // workspace stays on page 0.
        LauncherTest.swipe(workspace, width * 0.1f, width * 0.9f);
        assertEquals(0, shownPage(workspace));

        tapSwitch("scroll_screen_layerone");
        LauncherTest.swipe(workspace, width * 0.1f, width * 0.9f);
        // With cycling on, the same swipe wraps round to page 2, the last of three.
        assertEquals(2, shownPage(workspace));
        // Swiping left from the last page wraps forward to page 0.
        LauncherTest.swipe(workspace, width * 0.9f, width * 0.1f);
        assertEquals(0, shownPage(workspace));
    }

    @Test
    public void scrollWallpaperMovesTheWallpaperWithThePagesUntilSwitchedOff() {
        DeviceApps.installStandIns();
        Workspace workspace = LauncherTest.start().getWorkspace();
        int width = workspace.getWidth();
        // Across the three pages the offset goes 0, 0.5 and 1, which is the page number divided by
        // 2.
        assertEquals(0f, DeviceWallpaperManager.getXOffset(context), 0.001f);
        LauncherTest.swipe(workspace, width * 0.9f, width * 0.1f);
        assertEquals(0.5f, DeviceWallpaperManager.getXOffset(context), 0.001f);
        LauncherTest.swipe(workspace, width * 0.9f, width * 0.1f);
        assertEquals(1f, DeviceWallpaperManager.getXOffset(context), 0.001f);

        tapSwitch("scroll_wallpaper_layerone");
        // This swipe goes back to page 1, where the offset reads 0.5.
        LauncherTest.swipe(workspace, width * 0.1f, width * 0.9f);
        assertEquals(1, shownPage(workspace));
        assertEquals(0.5f, DeviceWallpaperManager.getXOffset(context), 0.001f);
        LauncherTest.swipe(workspace, width * 0.1f, width * 0.9f);
        // On page 0 a wallpaper that followed the pages would read 0; it stays at 0.5, so
        // switching off stopped the movement.
        assertEquals(0.5f, DeviceWallpaperManager.getXOffset(context), 0.001f);
    }

    /** Two fingers, one above the other, apart by the given distance. */
    private static MotionEvent fingers(long down, long time, int action, float x, float y, float apart) {
        // Pointer 0 sits apart / 2 above y and pointer 1 apart / 2 below it, so y 400 with apart
        // 100 puts them at 350 and 450; both are fingers, with ids 0 and 1.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x;
            coords[i].y = y + (i == 0 ? -apart : apart) / 2;
        }
        // After the coordinates come meta state, button state, x and y precision, device id, edge
        // flags, source and flags.
        return MotionEvent.obtain(down, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static void pinchIn(View view) {
        // All events share this down time and carry later event times, so the view sees a single
        // gesture lasting 60 ms.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // The fingers start half the view's height apart, which is 400 on a view 800 high.
        float apart = view.getHeight() / 2f;
        // Puts pointer index 1 into the action's index bits, which marks the second finger as the
        // one going down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first finger goes down at y - apart / 2, where pointer 0 of fingers() sits, so it
        // does not jump when the second finger joins.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y - apart / 2, 0));
        view.dispatchTouchEvent(fingers(down, down + 5, MotionEvent.ACTION_POINTER_DOWN | second, x, y, apart));
        for (int i = 1; i <= 4; i++) {
            // The gap shrinks to 4/5, 3/5, 2/5 and 1/5 of apart, 10 ms apart; for an apart of 400
            // that is 320, 240, 160 and 80.
            view.dispatchTouchEvent(fingers(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, apart * (5 - i) / 5));
        }
        view.dispatchTouchEvent(fingers(down, down + 50, MotionEvent.ACTION_POINTER_UP | second, x, y, apart / 5));
        // The last finger lifts at y - apart / 10, which is where pointer 0 sat at a gap of apart
        // / 5.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x, y - apart / 10, 0));
    }

    @Test
    public void pinchOpensTheEditScreenUntilSwitchedOff() {
        DeviceApps.installStandIns();
        Launcher launcher = LauncherTest.start();
        View editScreen = launcher.findViewById(R.id.edit_screen_container);
        pinchIn(launcher.getWorkspace());
        // A pinch-in opens the edit screen, and back closes it again.
        assertEquals(View.VISIBLE, editScreen.getVisibility());
        launcher.onBackPressed();
        assertEquals(View.GONE, editScreen.getVisibility());

        tapSwitch("gesture_pinch_layerone");
        // With the switch off, the same pinch leaves the edit screen closed.
        pinchIn(launcher.getWorkspace());
        assertEquals(View.GONE, editScreen.getVisibility());
    }
}
