/*
 * Robolectric tests of the device customisation, the OTA map and the fixed device files they read.
 * Tests under ShadowCdaResources expect the customised home layout, icons and wallpapers, and the
 * last test expects the plain layout without them. deviceFile creates files at real paths and
 * tearDown removes them. Pictures are checked by reading pixels, which needs native graphics.
 */
package com.melrolia.foxlauncher;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Gallery;

import com.melrolia.foxlauncher.stubs.ShadowCdaResources;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The device customisation (CDA): with the stand-in of stubs/ registered, and without it; the OTA map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CdaTest {
    // Colours of the pictures in stubs/cda.
    private static final int CDA_DEFAULT_WALLPAPER = 0xFF8E24AA;
    private static final int CDA_SECOND_WALLPAPER = 0xFF2E7D32;
    private static final int CDA_CAMERA_ICON = 0xFFD32F2F;
    private static final int CDA_NEWS_ICON = 0xFFF57C00;
    private static final String MARKER = "/data/DefaultWallpaper.txt";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ArrayList<File> mCreated = new ArrayList<File>();
    private boolean mHadMarker;

    @Before
    public void setUp() {
        // Recorded first, so tearDown deletes the marker only when this test run made it.
        mHadMarker = new File(MARKER).exists();
        ProcessStart.run();
        DeviceApps.installStandIns();
    }

    @After
    public void tearDown() {
        // The launcher writes its marker where it can; a machine with a /data folder gets it.
        if (!mHadMarker) {
            new File(MARKER).delete();
        }
        // Reversed so that entries created later are deleted first. For example, if /system is
        // absent, the profile test's first file records /system and its second records the fox
        // folder inside it, which is then deleted first.
        Collections.reverse(mCreated);
        for (File file : mCreated) {
            FileUtils.deleteQuietly(file);
        }
    }

    /** Stands in for a file of the device's fixed paths: creates it here, and tearDown removes it with the folders it needed. */
    private void deviceFile(String path, String text) throws IOException {
        File file = new File(path);
        // A file already there belongs to the machine, and the test must neither overwrite it nor
        // delete it later.
        assertFalse(path + " is this machine's own", file.exists());
        File top = file;
        // Climbs to the highest missing folder: for /system/etc/launcher/otamap.xml on a machine
        // without /system, top ends at /system, so one deletion removes everything that was made.
        while (!top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        mCreated.add(top);
        FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
    }

    private static CellLayout page(Launcher launcher, int index) {
        return (CellLayout) launcher.getWorkspace().getPageAt(index);
    }

    private static String title(View view) {
        return ((ItemInfo) view.getTag()).title.toString();
    }

    private static int iconColour(View view) {
        // The centre pixel tells which picture an icon was drawn from.
        Bitmap icon = ((ShortcutInfo) view.getTag()).getIcon(null);
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    private int systemWallpaperColour() {
        Bitmap wallpaper = DeviceWallpaperManager.getSystemWallpaper(mApp);
        // Returns 0 when no system wallpaper exists, and the tests read 0 as none set.
        return wallpaper == null ? 0 : wallpaper.getPixel(0, 0);
    }

    @Test
    @Config(shadows = ShadowCdaResources.class)
    public void firstStartShowsTheCdaHomeAndWallpaperAndTheChooserListsTheCdaWallpapers() {
        Launcher launcher = LauncherTest.start();
        CellLayout first = page(launcher, 0);
        assertEquals("Camera", title(first.getChildAt(0, 0)));
        FolderIcon folder = (FolderIcon) first.getChildAt(2, 0);
        assertEquals("Fox", folder.getText().toString());
        assertEquals(2, folder.mInfo.contents.size());
        assertEquals("Fox News", title(first.getChildAt(3, 0)));
        assertEquals(CDA_NEWS_ICON, iconColour(first.getChildAt(3, 0)));
        assertEquals("Browser", title(page(launcher, 1).getChildAt(0, 0)));
        assertEquals("Phone", title(launcher.getHotseat().getLayout().getChildAt(0, 0)));
        assertEquals(CDA_DEFAULT_WALLPAPER, systemWallpaperColour());

        WallpaperChooser chooser = Robolectric.buildActivity(WallpaperChooser.class).setup().get();
        Gallery gallery = (Gallery) chooser.findViewById(R.id.gallery);
        // The gallery lists 3 + 2 pictures. Selecting index 4, the last, and pressing set makes it
        // the system wallpaper, which must be the second customised one.
        assertEquals(3 + 2, gallery.getCount());
        gallery.setSelection(4);
        chooser.findViewById(R.id.set).performClick();
        assertEquals(CDA_SECOND_WALLPAPER, systemWallpaperColour());
    }

    @Test
    @Config(shadows = ShadowCdaResources.class)
    public void anAppInTheCdaIconListShowsTheCdaPictureAndTheOthersTheirOwn() {
        CellLayout first = page(LauncherTest.start(), 0);
        assertEquals(CDA_CAMERA_ICON, iconColour(first.getChildAt(0, 0)));
        // (1, 0) holds an app outside the icon list, so its centre pixel must differ.
        assertNotEquals(CDA_CAMERA_ICON, iconColour(first.getChildAt(1, 0)));
    }

    @Test
    @Config(shadows = ShadowCdaResources.class)
    public void theProfileFolderOfProfileDataGivesItsConfigure() throws IOException {
        // profile_data maps a Brand, Carrier and Locale to a folder name. The test expects the fox
        // entry's folder to be used, and its configure.xml asks for five screens with the main one
        // at 2.
        deviceFile("/system/etc/launcher/configure/profile_data.xml", "<profiles>"
                + "<Profile Brand=\"Other\" Carrier=\"Melrolia\" Locale=\"en_US\">other</Profile>"
                + "<Profile Brand=\"Fox\" Carrier=\"Melrolia\" Locale=\"en_US\">fox</Profile></profiles>");
        deviceFile("/system/etc/launcher/configure/fox/configure.xml",
                "<configure><one_layer screenCount=\"5\" mainScreen=\"2\" /></configure>");
        // As on a new device, the configuration is read on the first start.
        mApp.getSharedPreferences(LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE)
                .edit().clear().commit();
        // The configure is read at process start, so the files and the cleared preferences must be
        // in place before this call.
        ProcessStart.run();
        assertEquals(5, LauncherTest.start().getWorkspace().getPageCount());
    }

    @Test
    @Config(shadows = ShadowCdaResources.class)
    public void aDeviceThatHasSetItsDefaultWallpaperKeepsItsOwn() throws IOException {
        // An empty marker file is enough, because its presence alone keeps the launcher from
        // setting a wallpaper, so the colour stays 0.
        deviceFile(MARKER, "");
        LauncherTest.start();
        assertEquals(0, systemWallpaperColour());
    }

    @Test
    public void anIconWhoseAppAnUpdateReplacedStartsTheSimilarAppOfTheOtaMap() throws IOException {
        // Started before the map is written and the app is swapped, so the stored icon at page 1,
        // (0, 0) still names the old settings component.
        LauncherTest.start();
        deviceFile("/system/etc/launcher/otamap.xml", "<ota_maps><similar>"
                + "<component package=\"com.android.settings\" class=\"com.android.settings.Settings\"/>"
                + "<component package=\"com.example.settings\" class=\"com.example.settings.Settings\"/>"
                + "</similar></ota_maps>");
        // The update swaps the settings app while the launcher's process is down.
        ComponentName old = new ComponentName("com.android.settings", "com.android.settings.Settings");
        shadowOf(mApp.getPackageManager()).clearIntentFilterForActivity(old);
        shadowOf(mApp.getPackageManager()).removePackage(old.getPackageName());
        DeviceApps.install("com.example.settings", "com.example.settings.Settings", "Settings");
        // The new process start reads otamap.xml and resolves the missing component to the similar
        // one listed beside it.
        ProcessStart.run();
        Launcher launcher = LauncherTest.start();
        page(launcher, 1).getChildAt(0, 0).performClick();
        assertEquals("com.example.settings", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void withoutTheStandInCdaIsInvalidAndTheStartIsAsBefore() {
        // Without the shadow the device has no customisation, so the launcher uses its default
        // home: Browser first, a Tools folder, and no wallpaper.
        assertFalse(new CDAUtils(mApp).isCDAValid());
        Launcher launcher = LauncherTest.start();
        assertEquals("Browser", title(page(launcher, 0).getChildAt(0, 0)));
        assertEquals("Tools", ((FolderIcon) page(launcher, 0).getChildAt(2, 0)).getText().toString());
        assertEquals(0, systemWallpaperColour());
    }
}
