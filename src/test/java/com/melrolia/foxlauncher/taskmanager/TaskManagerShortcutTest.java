/*
 * Checks the task manager shortcut activity against a shadowed activity manager that reports
 * running apps, Game using 120 and News using 80. Started with ACTION_CREATE_SHORTCUT, the
 * activity returns a shortcut description and finishes. Started with ACTION_MAIN, it kills the
 * listed apps and shows the sum they used, 120 + 80 = 200, as "Cleared 200MB". It then finishes
 * only after a further delay.
 */
package com.melrolia.foxlauncher.taskmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.SpannedString;
import android.widget.TextView;

import com.melrolia.foxlauncher.DeviceActivityManager;
import com.melrolia.foxlauncher.ProcessStart;
import com.melrolia.foxlauncher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceActivityManager.class)
public class TaskManagerShortcutTest {
    @Before
    public void setUp() {
        ProcessStart.run();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The shadow's killed list is static and read as DeviceActivityManager.killed, so reset
        // runs before every test to keep earlier kills from carrying over.
        DeviceActivityManager.reset(2048, 512);
        DeviceActivityManager.run("com.example.game", "Game", 3001, 120);
        DeviceActivityManager.run("com.example.news", "News", 3002, 80);
    }

    @After
    public void tearDown() {
        // Drops the inline executor override so that later tests get the default AsyncTask
        // behaviour.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void createShortcutReturnsTheCleaningShortcut() {
        Activity activity = Robolectric.buildActivity(TaskManagerShortcut.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        // RESULT_OK and finishing happen inside setup(), with no looper idling needed.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Memory clean", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(TaskManagerShortcut.class.getName(), shortcut.getComponent().getClassName());
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals("com.melrolia.foxlauncher:drawable/ic_launcher_taskmanager", icon.resourceName);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingTheShortcutKillsBackgroundAppsShowsTheFreedMemoryAndCloses() {
        Activity activity = Robolectric.buildActivity(TaskManagerShortcut.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // After one second the kills have run and the text is set, but the activity is still open.
        // Two more seconds finish it, so the close comes later than the report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("com.example.game", "com.example.news"), DeviceActivityManager.killed);
        assertEquals("Cleared 200MB",
                ((TextView) activity.findViewById(R.id.tm_clear_tv)).getText().toString());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAppWithAStyledLabelIsKilledToo() {
        // A label given as a SpannedString rather than a String must not stop the kill, so Notes
        // joins the list after the other two.
        DeviceActivityManager.run("com.example.notes", new SpannedString("Notes"), 3003, 40);
        Robolectric.buildActivity(TaskManagerShortcut.class, new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("com.example.game", "com.example.news", "com.example.notes"), DeviceActivityManager.killed);
    }
}
