package com.melrolia.foxlauncher;

import android.app.StatusBarManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melrolia.foxlauncher.ui.PagedViewIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorkspaceGestureTest.DeviceStatusBar.class)
public class WorkspaceGestureTest {
    /** The device's status bar: it counts the requests to expand its panel. */
    @Implements(StatusBarManager.class)
    public static class DeviceStatusBar {
        static int expanded;

        @Implementation
        protected void expandNotificationsPanel() {
            expanded++;
        }
    }

    private Launcher launcher;
    private Workspace workspace;

    @Before
    public void setUp() {
        ProcessStart.run();
        DeviceApps.installStandIns();
        DeviceStatusBar.expanded = 0;
        launcher = LauncherTest.start();
        workspace = launcher.getWorkspace();
    }

    private void swipeVertically(float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        float x = workspace.getWidth() / 2f;
        workspace.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            workspace.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 4, 0));
        }
        workspace.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void indicatorShowsThePagesFollowsASwipeAndATappedDotOpensItsPage() {
        PagedViewIndicator indicator = launcher.findViewById(R.id.paged_view_indicator);
        ViewGroup dots = indicator.findViewById(R.id.indicator_container);
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        int width = workspace.getWidth();
        LauncherTest.swipe(workspace, width * 0.9f, width * 0.1f);
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        dots.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, workspace.getCurrentPage());
    }

    @Test
    public void swipeDownExpandsTheStatusBarUnlessSwitchedOff() {
        int height = workspace.getHeight();
        swipeVertically(height * 0.2f, height * 0.8f);
        assertEquals(1, DeviceStatusBar.expanded);
        PreferenceManager.getDefaultSharedPreferences(launcher).edit()
                .putBoolean("gesture_down_layerone", false).commit();
        swipeVertically(height * 0.2f, height * 0.8f);
        assertEquals(1, DeviceStatusBar.expanded);
    }

    @Test
    public void swipeUpTogglesTheMenuInOneLayer() {
        int height = workspace.getHeight();
        swipeVertically(height * 0.8f, height * 0.2f);
        assertTrue(launcher.isMenuShowing());
        swipeVertically(height * 0.8f, height * 0.2f);
        assertFalse(launcher.isMenuShowing());
    }
}
