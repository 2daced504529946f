/*
 * Tests the task manager screen under Robolectric against three processes and a memory total held
 * by the DeviceActivityManager shadow. It checks the memory figures, the listed apps, killing one
 * app or all of them, the round gauge's drawing and the details intent of a row. setUp fills the
 * shadow before the activity is built, so the first load already sees those processes, and then
 * idles the main looper. AsyncTask background work runs on the calling thread, so a reload
 * finishes within the settle() that follows a click or a resume.
 */
package com.melrolia.foxlauncher.taskmanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.SpannedString;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceActivityManager.class)
public class TaskManagerTest {
    private ActivityController<TaskManager> controller;
    private TaskManager activity;

    @Before
    public void setUp() {
        ProcessStart.run();
        // Background work runs on the calling thread instead of a pool, so only the main looper
        // needs idling before results show.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A total of 3072 shows as 3.00GB (3072 / 1024), and half of it counts as used, which
        // gives the asserted Used: 50%.
        DeviceActivityManager.reset(3072, 1536);
        DeviceActivityManager.run("com.example.mail", "Mail", 2001, 20);
        DeviceActivityManager.run("com.example.maps", "Maps", 2002, 30);
        // Uid 1000 is Android's system uid, and this process is left out of the list, so Running
        // apps counts 2.
        DeviceActivityManager.run("system", "System", 1000, 50);
        controller = Robolectric.buildActivity(TaskManager.class).setup();
        activity = controller.get();
        settle();
    }

    @After
    public void tearDown() {
        // Resetting the shadow drops the inline executor, so the next test starts from
        // Robolectric's default.
        controller.pause().stop().destroy();
        ShadowPausedAsyncTask.reset();
    }

    private void settle() {
        // Runs every task posted to the main looper, including those delayed by up to a second,
        // while the clock moves on by that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ListView list() {
        return activity.findViewById(R.id.all_application_list);
    }

    private View row(int position) {
        // Builds a fresh row from the adapter with no recycled view, so a test can read or click a
        // row without the list being laid out.
        return list().getAdapter().getView(position, null, list());
    }

    @Test
    public void showsMemoryAndTheRunningAppsWithoutSystemProcesses() {
        assertEquals("3.00GB", text(R.id.total_memory));
        assertEquals("Used: 50%", text(R.id.rate));
        assertEquals("Running apps: 2", text(R.id.run_number));
        View first = row(0);
        assertEquals("Mail", ((TextView) first.findViewById(R.id.task_name)).getText().toString());
        // The memory of 20 passed to run() shows as 20.00MB.
        assertEquals("20.00MB", ((TextView) first.findViewById(R.id.task_memory_num)).getText().toString());
    }

    @Test
    public void killIconKillsThatAppAndReloads() {
        // Row 1 is Maps, because the rows follow the order the processes were run in, as the
        // killed list confirms.
        row(1).findViewById(R.id.task_killer).performClick();
        settle();
        assertEquals(Arrays.asList("com.example.maps"), DeviceActivityManager.killed);
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Running apps: 1", text(R.id.run_number));
    }

    @Test
    public void clearAllKillsEveryListedApp() {
        activity.findViewById(R.id.bt_clear_all).performClick();
        settle();
        assertEquals(Arrays.asList("com.example.mail", "com.example.maps"), DeviceActivityManager.killed);
        assertEquals(0, list().getAdapter().getCount());
        // Killing both apps frees 20 + 30, so 1536 - 50 = 1486 of 3072 is in use, which is 48.4%
        // and shows as 48%.
        assertEquals("Used: 48%", text(R.id.rate));
    }

    @Test
    public void clearAllDuringTheRefreshOfAResumeKillsEveryListedApp() {
        // Pause and resume start a reload that is not settled, so the click lands while that
        // refresh is pending; each listed app must still be killed exactly once.
        controller.pause().resume();
        activity.findViewById(R.id.bt_clear_all).performClick();
        settle();
        assertEquals(Arrays.asList("com.example.mail", "com.example.maps"), DeviceActivityManager.killed);
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void anAppWithAStyledLabelIsListed() {
        // The label is a SpannedString, not a String, and it must still be read as text.
        DeviceActivityManager.run("com.example.notes", new SpannedString("Notes"), 2003, 10);
        controller.pause().resume();
        settle();
        assertEquals("Running apps: 3", text(R.id.run_number));
        assertEquals("Notes", ((TextView) row(2).findViewById(R.id.task_name)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGaugeDrawsItsArcInTheProgressColourAndDrawsWithAMaxOfZero() {
        RoundProgressBar gauge = activity.findViewById(R.id.round_progress_bar);
        // Native graphics mode makes drawing into this bitmap real, so its pixels can be read
        // back.
        Bitmap screen = Bitmap.createBitmap(gauge.getWidth(), gauge.getHeight(), Bitmap.Config.ARGB_8888);
        gauge.draw(new Canvas(screen));
        // The left of the ring, on the used half of the arc: the layout's green, not the ring's grey.
        int ring = screen.getPixel(gauge.getResources().getDimensionPixelSize(R.dimen.round_max_width) / 2,
                screen.getHeight() / 2);
        // On failure the message shows the pixel in hex.
        assertTrue(Integer.toHexString(ring), Color.green(ring) > 150);
        // Nothing is asserted for a max of zero; the test fails only if this second draw throws.
        gauge.setMax(0);
        gauge.draw(new Canvas(screen));
    }

    @Test
    public void tappingARowOpensItsAppDetails() {
        // Clicks position 0 with id 0 through the list's item click listener, passing the freshly
        // built row as the view.
        list().performItemClick(row(0), 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        assertEquals("package:com.example.mail", started.getDataString());
    }
}
