/*
 * Checks what the launcher decides at start and at app launch. The tips dialog appears on first
 * start, stays away on the next start, and shows again when the settings flag asks for it. An app
 * from one operator package needs a confirmation while the active network is mobile on another
 * APN. The tip pictures are made once for the whole class and removed after it; each test runs in
 * a fresh process with the default apps.
 */
package com.melrolia.foxlauncher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchChecksTest {
    /** The pictures are on the device before the launcher first starts. */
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
        DeviceApps.installStandIns();
    }

    @Test
    public void tipsShowOnTheFirstStartAndAgainWhenTheSettingsAskForThem() {
        // The controller is kept so the same activity can be paused and resumed once the flag is
        // set.
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        LauncherTest.settle();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        ViewGroup pager = tips.findViewById(R.id.vizio_oob_pager);
        assertEquals(2, pager.getChildCount());
        // The start button closes the tips.
        tips.findViewById(R.id.oob_start_bt).performClick();
        assertTrue(!tips.isShowing());

        // reset clears Robolectric's record of dialogs, so a null result after the second start
        // shows that start opened none.
        ShadowDialog.reset();
        Robolectric.buildActivity(Launcher.class).setup();
        LauncherTest.settle();
        assertNull(ShadowDialog.getLatestDialog());

        // commit writes synchronously, so the flag is already stored when the resume reads the
        // preferences.
        controller.get().getSharedPreferences("setting_to_oob", Context.MODE_PRIVATE).edit()
                .putBoolean("show_again_home", true).commit();
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anOperatorAppOnAnotherNetworkAsksBeforeItStarts() {
        DeviceApps.install("com.sinovatech.unicom.ui", "com.sinovatech.unicom.ui.Welcome", "Operator");
        // The device's mobile network, connected through an APN that is not the operator's.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // NetworkInfo has no public setter for its type name, so it is written by reflection; the
        // extra info set next is the APN name.
        ReflectionHelpers.setField(mobile, "mTypeName", "mobile");
        shadowOf(mobile).setExtraInfo("cmnet");
        Launcher launcher = LauncherTest.start();
        // On a first start the tips dialog is on top. Dismissing it first means the next latest
        // dialog is the launcher's question.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf((ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(mobile);
        Intent operator = new Intent(Intent.ACTION_MAIN);
        operator.setClassName("com.sinovatech.unicom.ui", "com.sinovatech.unicom.ui.Welcome");

        // On this network, the launch shows the question instead of starting the app.
        launcher.startActivitySafely(operator, null);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The main looper runs anything the negative button posted, so a null result means no
        // start happened at all.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(launcher).getNextStartedActivity());
        launcher.startActivitySafely(operator, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.sinovatech.unicom.ui.Welcome",
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
