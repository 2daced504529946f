package com.melrolia.foxlauncher;

import android.content.ContentValues;
import android.os.Looper;
import android.provider.Telephony;

import com.melrolia.foxlauncher.stubs.SmsInboxStandIn;
import com.melrolia.foxlauncher.utility.QueryLiveCounter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveCounterTest {
    @Before
    public void setUp() {
        ProcessStart.run();
        DeviceApps.installStandIns();
        Robolectric.setupContentProvider(SmsInboxStandIn.class, SmsInboxStandIn.AUTHORITY);
        for (int i = 0; i < 3; i++) {
            ContentValues message = new ContentValues();
            message.put("address", "555-010" + i);
            message.put("read", 0);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, message);
        }
    }

    private static void countAndDraw() {
        for (int i = 0; i < 2; i++) {
            shadowOf(QueryLiveCounter.sQueryHandler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Object badge(BubbleTextView icon) {
        return ReflectionHelpers.getField(icon.getCompoundDrawables()[1], "mLiveCounterBitmap");
    }

    @Test
    public void theMessagingIconCountsUnreadMessagesAndOtherIconsShowNone() {
        Launcher launcher = LauncherTest.start();
        countAndDraw();
        BubbleTextView messaging = (BubbleTextView) launcher.getHotseat().getLayout().getChildAt(3, 0);
        assertEquals(3, messaging.mLiveCounter.mCount);
        assertNotNull(badge(messaging));

        ContentValues read = new ContentValues();
        read.put("read", 1);
        launcher.getContentResolver().update(Telephony.Sms.Inbox.CONTENT_URI, read, "_id = 1", null);
        countAndDraw();
        assertEquals(2, messaging.mLiveCounter.mCount);

        BubbleTextView browser = (BubbleTextView) ((CellLayout) launcher.getWorkspace().getPageAt(0)).getChildAt(0, 0);
        assertNull(browser.mLiveCounter);
        assertNull(badge(browser));
    }
}
