/*
 * Puts launchable activities into Robolectric's package manager and sends the package broadcasts a
 * launcher listens for, so a test can shape the device's app list before and after the launcher
 * starts. install only writes to the package manager; a running launcher learns of an added app
 * only when the test then calls broadcast. uninstall removes a package and sends the removal
 * broadcast itself. Every method acts on the single application that RuntimeEnvironment returns.
 */
package com.melrolia.foxlauncher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part: launchable apps installed in its package manager, and the broadcasts that
 * the system sends when a package comes or goes.
 */
public final class DeviceApps {
    /**
     * Each row is package name, activity class name and label, the order in which installAll reads
     * them.
     */
    public static final String[][] STAND_INS = {
        {"com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone"},
        {"com.android.contacts", "com.android.contacts.activities.PeopleActivity", "Contacts"},
        {"com.android.mms", "com.android.mms.ui.ConversationList", "Messaging"},
        {"com.android.browser", "com.android.browser.BrowserActivity", "Browser"},
        {"com.android.camera", "com.android.camera.Camera", "Camera"},
        {"com.android.settings", "com.android.settings.Settings", "Settings"},
        {"com.android.calculator2", "com.android.calculator2.Calculator", "Calculator"},
        {"com.android.deskclock", "com.android.deskclock.DeskClock", "Clock"},
        {"com.example.notes", "com.example.notes.NotesActivity", "Notes"},
    };

    /** The phone and messaging components of a device that has the senior variants. */
    public static final String[][] SENIOR_STAND_INS = {
        {"com.android.contacts", "com.android.contacts.activities.DialtactsActivity", "Phone"},
        {"com.android.mms", "com.android.mms.ui.BootActivity", "Messaging"},
    };

    private DeviceApps() {
    }

    public static void installStandIns() {
        installAll(STAND_INS);
    }

    /**
     * A row with fewer than three entries throws ArrayIndexOutOfBoundsException. No broadcast is
     * sent, so a launcher that has already started does not see these apps.
     */
    public static void installAll(String[][] apps) {
        for (String[] app : apps) {
            install(app[0], app[1], app[2]);
        }
    }

    /**
     * addActivityIfNotPresent reuses an existing ActivityInfo, so a second call for the same
     * component only relabels it. The label is set on both the activity and its application
     * because either may be read for the title.
     */
    public static void install(String packageName, String className, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, className);
        ActivityInfo info = pm.addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        info.applicationInfo.nonLocalizedLabel = label;
        // The MAIN action with the LAUNCHER category is what makes a query for launchable
        // activities return this component.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    public static void uninstall(String packageName) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Robolectric keeps the intent filters of a removed package, and later queries then fail.
        try {
            // The activities must be read before removePackage, because once the package is gone
            // this lookup fails and its filters could no longer be reached.
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activity : info.activities) {
                shadowOf(pm).clearIntentFilterForActivity(new ComponentName(packageName, activity.name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is a no-op: nothing is removed and no broadcast is sent.
            return;
        }
        shadowOf(pm).removePackage(packageName);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, packageName);
    }

    public static void broadcast(String action, String packageName) {
        // Uri.fromParts builds data such as package:com.example.maps, with no fragment, which is
        // where the receiver reads the package name from.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(action, Uri.fromParts("package", packageName, null)));
    }
}
