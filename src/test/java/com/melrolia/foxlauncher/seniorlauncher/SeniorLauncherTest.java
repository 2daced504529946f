package com.melrolia.foxlauncher.seniorlauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.melrolia.foxlauncher.DeviceApps;
import com.melrolia.foxlauncher.Launcher;
import com.melrolia.foxlauncher.LauncherModel;
import com.melrolia.foxlauncher.ProcessStart;
import com.melrolia.foxlauncher.R;
import com.melrolia.foxlauncher.seniorlauncher.SeniorConfigure.SeniorConfigureManager;
import com.melrolia.foxlauncher.ui.FoxLauncherSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The senior home screen, started as the settings switch and a restart start it. */
@RunWith(RobolectricTestRunner.class)
public class SeniorLauncherTest {
    /**
     * Content URI of the senior table. rows() queries it, and one test writes spanX through it
     * directly, bypassing the UI.
     */
    private static final Uri SENIOR = Uri.parse("content://com.melrolia.foxlauncher.settings/senior");
    private static final List<String> HOME = Arrays.asList("Phone", "Messaging", "Contacts", "Camera", "Settings", "More");

    /**
     * Holds the Launcher last built by start(), and each start overwrites it. Tests use it to
     * pause, resume or destroy that instance before starting a new one.
     */
    private ActivityController<Launcher> controller;

    @Before
    public void setUp() {
        // AsyncTasks run their background part at once; the model's writes wait on its worker.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Runs before senior mode is switched on, so the application begins in normal mode.
        // startSenior() sets the flag and runs the start again.
        ProcessStart.run();
        DeviceApps.installStandIns();
        DeviceApps.installAll(DeviceApps.SENIOR_STAND_INS);
    }

    private Launcher startSenior() {
        // The flag must be set before ProcessStart runs again, so that the start which follows
        // sees senior mode. Calling start() alone keeps whatever mode the configuration already
        // holds.
        SeniorConfigureManager.setSenior(true);
        ProcessStart.run();
        return start();
    }

    private Launcher start() {
        // setup() runs create, start, postCreate, resume and visible. The first load's work is
        // therefore already queued when settle() runs.
        controller = Robolectric.buildActivity(Launcher.class).setup();
        settle();
        return controller.get();
    }

    private static void settle() {
        // Fetched by reflection from the model's private static field; ReflectionHelpers throws if
        // the field is absent.
        HandlerThread worker = ReflectionHelpers.getStaticField(SeniorLauncherModel.class, "sSeniorWorkerThread");
        // The application began in normal mode here, so the normal model follows packages too.
        HandlerThread loader = ReflectionHelpers.getStaticField(LauncherModel.class, "sWorkerThread");
        // Three rounds let work that one looper posts to another run in a later round; a single
        // pass would miss anything posted after its looper was idled. The main looper also moves a
        // second forward each round, so posts delayed by up to that long run too.
        for (int i = 0; i < 3; i++) {
            shadowOf(worker.getLooper()).idle();
            shadowOf(loader.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The tiles as the user sees them: page by page, row by row, left to right. */
    private static List<SeniorItemView> tiles(Activity launcher) {
        // Assumes every child of the paged view is a page and every child of a page is a
        // SeniorItemView; any other child type makes a cast throw.
        SeniorPagedView pages = launcher.findViewById(R.id.senior_page_view);
        List<SeniorItemView> tiles = new ArrayList<>();
        for (int p = 0; p < pages.getChildCount(); p++) {
            ViewGroup page = (ViewGroup) pages.getChildAt(p);
            List<SeniorItemView> onPage = new ArrayList<>();
            for (int i = 0; i < page.getChildCount(); i++) {
                onPage.add((SeniorItemView) page.getChildAt(i));
            }
            // Child order need not match layout position, so each page is sorted by top, then
            // left. Example: tiles at (top 0, left 200), (0, 0) and (150, 0) come out as (0, 0),
            // (0, 200), (150, 0). Pages themselves stay in child order.
            onPage.sort(Comparator.comparingInt((View v) -> v.getTop()).thenComparingInt(View::getLeft));
            tiles.addAll(onPage);
        }
        return tiles;
    }

    private static String title(View tile) {
        // Reads the shown label, not the item info, so assertions follow what the user sees, such
        // as a renamed app or the ringer tile's changing label.
        return ((TextView) tile.findViewById(R.id.senior_item_title)).getText().toString();
    }

    private static List<String> titles(Activity launcher) {
        List<String> titles = new ArrayList<>();
        for (View tile : tiles(launcher)) {
            titles.add(title(tile));
        }
        return titles;
    }

    /**
     * Returns the first tile whose label matches, or null. Tests assert null to show a tile is
     * gone.
     */
    private static SeniorItemView tile(Activity launcher, String title) {
        for (SeniorItemView tile : tiles(launcher)) {
            if (title(tile).equals(title)) {
                return tile;
            }
        }
        return null;
    }

    /** The rows of the senior table as "title:_index", in _index order. */
    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Sorting by _index in the query gives the stored order whatever the insertion order. The
        // assertions show that the fixed Settings and More tiles are not stored here.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(SENIOR, null, null, null, "_index")) {
            while (c.moveToNext()) {
                // getColumnIndexOrThrow fails at once if the table's column names change.
                rows.add(c.getString(c.getColumnIndexOrThrow("title")) + ":" + c.getInt(c.getColumnIndexOrThrow("_index")));
            }
        }
        return rows;
    }

    /**
     * Taps the tile and takes the next activity the launcher started for a result. It checks that
     * activity's class and request code, then builds it from the same intent. The launcher
     * receives no result unless the caller passes it on, as enterEditMode does.
     */
    private static <T extends Activity> T tapTileAndOpen(Launcher launcher, String title, Class<T> activity, int request) {
        tile(launcher, title).performClick();
        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(activity.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        return Robolectric.buildActivity(activity, started.intent).setup().get();
    }

    /**
     * Only the latest dialog is checked, so the expected dialog must be the last one shown.
     * Clicking the positive button runs its listener at once, and settle() lets the writes it
     * starts reach the table and the tiles before the caller asserts.
     */
    private static AlertDialog confirm(String title, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return dialog;
    }

    /**
     * Matches on SeniorItemInfo.title in adapter order and returns -1 when the title is not
     * listed, which tests use to show an item is absent.
     */
    private static int position(SeniorAppSelector selector, String title) {
        ListView list = selector.findViewById(R.id.app_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((SeniorItemInfo) list.getAdapter().getItem(i)).title)) {
                return i;
            }
        }
        return -1;
    }

    private static void chooseRow(SeniorAppSelector selector, String title) {
        // Calls onItemClick directly with a null view, so the selector's handler has to find the
        // row from the position alone.
        selector.onItemClick(selector.findViewById(R.id.app_list), null, position(selector, title), 0);
    }

    private void enterEditMode(Launcher launcher) {
        // Opens senior settings from its tile and clicks the edit preference, which finishes the
        // settings activity. Its result code and intent are then handed to the launcher by hand
        // with receiveResult, and settle() lets edit mode come up.
        SeniorLauncherSettings settings = tapTileAndOpen(launcher, "Settings", SeniorLauncherSettings.class, 0x101);
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("senior_edit"));
        assertTrue(settings.isFinishing());
        shadowOf(launcher).receiveResult(new Intent(launcher, SeniorLauncherSettings.class),
                shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        settle();
    }

    @Test
    public void firstStartShowsTheInstalledFavoritesThenSettingsAndMoreOnTwoByFiveTiles() {
        // Camera is removed before the first start, so the defaults skip a favorite that is not
        // installed and Settings moves up into the freed cell.
        DeviceApps.uninstall("com.android.camera");
        Launcher launcher = startSenior();
        // No workspace view exists: the senior layout replaces the normal one.
        assertNull(launcher.findViewById(R.id.workspace));
        assertEquals(Arrays.asList("Phone", "Messaging", "Contacts", "Settings", "More"), titles(launcher));
        // Only installed favorites get rows, and their _index values run from 0 without a gap
        // where Camera was skipped.
        assertEquals(Arrays.asList("Phone:0", "Messaging:1", "Contacts:2"), rows());
        List<SeniorItemView> tiles = tiles(launcher);
        // Two columns: the second tile is beside the first, the third under it.
        assertEquals(tiles.get(0).getTop(), tiles.get(1).getTop());
        assertTrue(tiles.get(1).getLeft() > tiles.get(0).getLeft());
        assertEquals(tiles.get(0).getLeft(), tiles.get(2).getLeft());
        assertTrue(tiles.get(2).getTop() > tiles.get(0).getTop());
        // Only the apps that keep a count (calls, messages) have a counter.
        assertNotNull(tiles.get(0).findViewById(R.id.senior_item_livecnt));
        assertNull(tiles.get(2).findViewById(R.id.senior_item_livecnt));
        // The style of third-party apps: white text on the blue plate.
        assertEquals(0xFFFFFFFF, ((TextView) tiles.get(2).findViewById(R.id.senior_item_title)).getCurrentTextColor());
        // A background is set on third-party tiles, which is where the blue plate comes from.
        assertNotNull(tiles.get(2).getBackground());
        // A long press of MENU is the senior screen's; other keys go on as usual.
        assertTrue(launcher.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent.changeFlags(
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU), KeyEvent.FLAG_LONG_PRESS)));
    }

    @Test
    public void tappingATileStartsItsAppOrItsBigVariant() {
        // Before the big variants are registered, each tap opens the ordinary component; Phone
        // already opens the contacts dialer class.
        Launcher launcher = startSenior();
        // With checkActivities(true), startActivity throws for a component the package manager
        // cannot resolve, so every tap must land on a registered activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tile(launcher, "Phone").performClick();
        assertEquals(SeniorUtility.CONTACT_DIALER_CLASS_NAME, shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        tile(launcher, "Messaging").performClick();
        assertEquals("com.android.mms.ui.BootActivity", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        tile(launcher, "Contacts").performClick();
        assertEquals("com.android.contacts.activities.PeopleActivity", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // The big variants are registered after the tiles exist, yet the same tiles now open them,
        // so the choice is made at tap time.
        ShadowPackageManager pm = shadowOf(launcher.getPackageManager());
        pm.addActivityIfNotPresent(new ComponentName("com.android.contacts", SeniorUtility.CONTACT_BIGPEOPLE_CLASS_NAME));
        pm.addActivityIfNotPresent(new ComponentName("com.android.contacts", SeniorUtility.CONTACT_BIGDIALER_CLASS_NAME));
        ComponentName bigMessaging = new ComponentName("com.android.mms", "com.android.mms.oldman.OldManConversationList");
        pm.addActivityIfNotPresent(bigMessaging);
        IntentFilter oldMan = new IntentFilter("com.android.mms.oldman.OldManConversationList");
        oldMan.addCategory(Intent.CATEGORY_DEFAULT);
        // The big messaging screen is reached through an intent filter on its action rather than
        // by class, so the test checks the started intent's action.
        pm.addIntentFilterForActivity(bigMessaging, oldMan);
        tile(launcher, "Contacts").performClick();
        assertEquals(SeniorUtility.CONTACT_BIGPEOPLE_CLASS_NAME, shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        tile(launcher, "Phone").performClick();
        assertEquals(SeniorUtility.CONTACT_BIGDIALER_CLASS_NAME, shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        tile(launcher, "Messaging").performClick();
        assertEquals("com.android.mms.oldman.OldManConversationList", shadowOf(launcher).getNextStartedActivity().getAction());
    }

    @Test
    public void moreAddsRemovesOpensAndUninstallsApps() {
        Launcher launcher = startSenior();
        SeniorAppSelector selector = tapTileAndOpen(launcher, "More", SeniorAppSelector.class, 0x100);
        ListView list = selector.findViewById(R.id.app_list);
        // The order of senior_apps_order.xml first; Settings is a fixed tile and is not listed.
        assertEquals(0, position(selector, "Phone"));
        assertEquals(3, position(selector, "Camera"));
        assertEquals(-1, position(selector, "Settings"));
        // Rows already on the home screen are marked selected, and Phone is the first of them.
        assertTrue(((SeniorItemInfo) list.getAdapter().getItem(0)).isSelected());

        // Choosing an unselected row asks to add it. After confirming, Notes takes the next free
        // _index, 4, and its tile sits after Camera and before the fixed tiles.
        chooseRow(selector, "Notes");
        confirm("Add", "Add Notes to the home screen?");
        assertEquals(Arrays.asList("Phone", "Messaging", "Contacts", "Camera", "Notes", "Settings", "More"), titles(launcher));
        assertEquals(Arrays.asList("Phone:0", "Messaging:1", "Contacts:2", "Camera:3", "Notes:4"), rows());
        // Once a change is confirmed, the selector records RESULT_OK for the launcher.
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());

        // Choosing the same row again toggles it. The question becomes Remove, and afterwards the
        // table is back to the four favorites.
        chooseRow(selector, "Notes");
        confirm("Remove", "Remove Notes from the home screen?");
        assertEquals(HOME, titles(launcher));
        assertEquals(4, rows().size());

        // The menu is built directly, with a hand-made AdapterContextMenuInfo whose position names
        // the Notes row.
        ContextMenuBuilder menu = new ContextMenuBuilder(selector);
        selector.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, position(selector, "Notes"), 0));
        assertEquals("Open, Add, Uninstall", menu.getItem(0).getTitle() + ", " + menu.getItem(1).getTitle() + ", " + menu.getItem(2).getTitle());
        selector.onContextItemSelected(menu.getItem(0));
        assertEquals("com.example.notes.NotesActivity", shadowOf(selector).getNextStartedActivity().getComponent().getClassName());
        // Uninstall starts ACTION_DELETE with a data URI whose scheme-specific part is the package
        // name.
        selector.onContextItemSelected(menu.getItem(2));
        Intent uninstall = shadowOf(selector).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("com.example.notes", uninstall.getData().getSchemeSpecificPart());
    }

    @Test
    public void editModeMovesAndRemovesTilesAndTheOrderHoldsAfterARestart() {
        Launcher launcher = startSenior();
        enterEditMode(launcher);
        View bar = launcher.findViewById(R.id.senior_edit_container);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The first tile starts selected: Phone moves down past Messaging.
        launcher.findViewById(R.id.senior_edit_move_down).performClick();
        settle();
        assertEquals(Arrays.asList("Messaging", "Phone", "Contacts", "Camera", "Settings", "More"), titles(launcher));
        // A move rewrites both rows' _index values, so Phone and Messaging trade 0 and 1.
        assertEquals(Arrays.asList("Messaging:0", "Phone:1", "Contacts:2", "Camera:3"), rows());

        // In edit mode a tap selects a tile instead of launching it. Contacts moves up past Phone,
        // Camera is removed, and the remaining rows are renumbered 0 to 2 without a gap.
        tile(launcher, "Contacts").performClick();
        launcher.findViewById(R.id.senior_edit_move_up).performClick();
        tile(launcher, "Camera").performClick();
        launcher.findViewById(R.id.senior_edit_remove).performClick();
        settle();
        assertEquals(Arrays.asList("Messaging", "Contacts", "Phone", "Settings", "More"), titles(launcher));
        assertEquals(Arrays.asList("Messaging:0", "Contacts:1", "Phone:2"), rows());
        launcher.findViewById(R.id.senior_edit_close).performClick();
        // Closing edit mode hides the edit bar.
        assertEquals(View.GONE, bar.getVisibility());

        // Again in edit mode, the tile in the first cell is the selected one; Back leaves.
        enterEditMode(launcher);
        // The edit mask marks the tiles that are not selected: it is hidden on Messaging, which is
        // selected, and shown on Phone.
        assertEquals(View.GONE, tile(launcher, "Messaging").findViewById(R.id.senior_item_edit_mask).getVisibility());
        assertEquals(View.VISIBLE, tile(launcher, "Phone").findViewById(R.id.senior_item_edit_mask).getVisibility());
        launcher.onBackPressed();
        assertEquals(View.GONE, bar.getVisibility());

        // The controller is torn down and the process start runs again, so the order seen after
        // start() comes from the table, not from views kept in memory.
        controller.pause().stop().destroy();
        ProcessStart.run();
        assertEquals(Arrays.asList("Messaging", "Contacts", "Phone", "Settings", "More"), titles(start()));
    }

    @Test
    public void aTileTwoCellsWideLeavesSettingsAndMoreTheCellsAfterTheLastTile() {
        startSenior();
        // spanX 2 is written straight to the table and is only read on a start, which is why
        // Launcher is destroyed and started again.
        ContentValues wide = new ContentValues();
        wide.put("spanX", 2);
        RuntimeEnvironment.getApplication().getContentResolver().update(SENIOR, wide, "title=?", new String[] {"Phone"});
        controller.pause().stop().destroy();
        ProcessStart.run();
        Launcher launcher = start();
        // Phone, a free cell, Messaging and Contacts, then Camera and Settings side by side.
        assertEquals(tile(launcher, "Camera").getTop(), tile(launcher, "Settings").getTop());
        assertTrue(tile(launcher, "Settings").getLeft() > tile(launcher, "Camera").getLeft());
    }

    @Test
    public void aTallIconIsAdjustedWithoutLosingItsLowerPart() {
        Context context = RuntimeEnvironment.getApplication();
        // The test bitmap is twice the icon size wide and three times high. The adjusted bitmap is
        // the icon size high and keeps the 2:3 ratio, so its width is size*2/3 in integer division
        // (size 48 gives 32 by 48). This shows the whole bitmap was scaled down rather than cut to
        // the icon height.
        int size = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        BitmapDrawable tall = new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(size * 2, size * 3, Bitmap.Config.ARGB_8888));
        Bitmap adjusted = ((BitmapDrawable) SeniorUtility.adjustIconDrawable(tall, context)).getBitmap();
        assertEquals(size, adjusted.getHeight());
        assertEquals(size * 2 / 3, adjusted.getWidth());
    }

    @Test
    public void theSoundTileCyclesTheRingerAndSurvivesAnUpdateOfSettings() {
        // Registers the system sound settings activity under the label Sound so that the selector
        // can list it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.android.settings", SeniorUtility.SOUND_CLASS_NAME)).nonLocalizedLabel = "Sound";
        Launcher launcher = startSenior();
        SeniorAppSelector selector = tapTileAndOpen(launcher, "More", SeniorAppSelector.class, 0x100);
        chooseRow(selector, "Sound");
        confirm("Add", "Add Sound to the home screen?");
        AudioManager audio = launcher.getSystemService(AudioManager.class);
        // Once added, the tile is labelled from the current ringer mode, Ring, not from the
        // activity label.
        assertEquals(Arrays.asList("Phone", "Messaging", "Contacts", "Camera", "Ring", "Settings", "More"), titles(launcher));
        // Parallel arrays: the i-th tap sets modes[i], after which the tile shows titles[i] and
        // icons[i]. The cycle goes from normal to vibrate, to silent, and back to normal.
        int[] modes = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
        String[] titles = {"Vibrate", "Silent", "Ring"};
        int[] icons = {R.drawable.ic_launcher_shock, R.drawable.ic_launcher_nobell, R.drawable.ic_launcher_bell};
        // Each pass finds the tile under the label it had before the tap.
        String title = "Ring";
        for (int i = 0; i < modes.length; i++) {
            tile(launcher, title).performClick();
            settle();
            assertEquals(modes[i], audio.getRingerMode());
            // The system tells of the new mode, and the tile follows.
            launcher.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                    .putExtra(AudioManager.EXTRA_RINGER_MODE, modes[i]));
            settle();
            title = titles[i];
            SeniorItemView tile = tile(launcher, title);
            // The current titles are the failure message, so a missing tile reports what the
            // screen holds instead.
            assertNotNull(titles(launcher).toString(), tile);
            // Icons are compared by the resource id they were created from.
            assertEquals(icons[i], shadowOf(((ImageView) tile.findViewById(R.id.senior_item_icon))
                    .getDrawable()).getCreatedFromResId());
        }

        // A package change of the settings app must neither drop nor duplicate the tile: it is
        // still found, and the table keeps five rows.
        DeviceApps.broadcast(Intent.ACTION_PACKAGE_CHANGED, "com.android.settings");
        settle();
        assertNotNull(tile(launcher, "Ring"));
        assertEquals(5, rows().size());
    }

    @Test
    public void packageChangesRemoveTilesRenameThemAndListNewApps() {
        Launcher launcher = startSenior();
        // The selector stays open so that the later install can be seen reaching its list.
        SeniorAppSelector selector = tapTileAndOpen(launcher, "More", SeniorAppSelector.class, 0x100);
        // Uninstalling a favorite removes both its tile and its row, and the remaining rows keep
        // _index 0 to 2.
        DeviceApps.uninstall("com.android.camera");
        settle();
        assertNull(tile(launcher, "Camera"));
        assertEquals(Arrays.asList("Phone:0", "Messaging:1", "Contacts:2"), rows());

        DeviceApps.install("com.example.maps", "com.example.maps.MapsActivity", "Maps");
        // ACTION_PACKAGE_ADDED adds the new app to the already open selector's list without
        // reopening it.
        DeviceApps.broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
        settle();
        assertTrue(position(selector, "Maps") >= 0);

        // An update that renames an app renames its tile.
        DeviceApps.install("com.android.mms", "com.android.mms.ui.BootActivity", "Messages");
        DeviceApps.broadcast(Intent.ACTION_PACKAGE_CHANGED, "com.android.mms");
        settle();
        assertNotNull(tile(launcher, "Messages"));
    }

    @Test
    public void anInstalledShortcutGetsItsTileOnTheNextResume() {
        Launcher launcher = startSenior();
        // The shortcut's intent has both a data URI and an explicit component, and the tap must
        // start it with that data intact.
        Intent news = new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example"))
                .setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        launcher.sendBroadcast(new Intent(SeniorInstallShortcutReceiver.ACTION_INSTALL_SHORTCUT)
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, news)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "News")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        settle();
        // The receiver takes the shortcut, but no tile appears before the launcher resumes.
        assertNull(tile(launcher, "News"));
        controller.pause().resume();
        settle();
        assertEquals(Arrays.asList("Phone", "Messaging", "Contacts", "Camera", "News", "Settings", "More"), titles(launcher));
        // The shortcut gets the next _index, 4, after the four favorites.
        assertEquals("News:4", rows().get(4));
        tile(launcher, "News").performClick();
        assertEquals(Uri.parse("https://news.example"), shadowOf(launcher).getNextStartedActivity().getData());
    }

    @Test
    public void leavingSeniorModeAfterConfirmingStartsTheNormalLauncherAgain() {
        Launcher launcher = startSenior();
        SeniorLauncherSettings settings = tapTileAndOpen(launcher, "Settings", SeniorLauncherSettings.class, 0x101);
        SwitchPreference lockscreen = (SwitchPreference) settings.findPreference("senior_lockscreen");
        // The lockscreen switch accepts the change and writes both the configuration flag and the
        // system setting, as 1.
        assertTrue(lockscreen.getOnPreferenceChangeListener().onPreferenceChange(lockscreen, true));
        assertTrue(SeniorConfigureManager.isDisableKeyguard());
        assertEquals(1, Settings.System.getInt(launcher.getContentResolver(), "senior_lockscreen_disabled", -1));

        SwitchPreference senior = (SwitchPreference) settings.findPreference("senior_mode");
        // Turning senior mode off is refused at first: the listener returns false, so the switch
        // keeps its state, and a confirmation dialog is shown. Only the dialog's positive button
        // clears the flag and kills the process.
        assertFalse(senior.getOnPreferenceChangeListener().onPreferenceChange(senior, false));
        assertTrue(SeniorConfigureManager.isSenior());
        confirm("Senior mode", "Leave senior mode? The launcher starts again with the normal home screen.");
        assertFalse(SeniorConfigureManager.isSenior());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        ProcessStart.run();
        launcher = start();
        // After the new start the normal workspace is back and no senior page view exists.
        assertNotNull(launcher.findViewById(R.id.workspace));
        assertNull(launcher.findViewById(R.id.senior_page_view));
    }

    @Test
    public void aPhoneThatMayNotChangeTheModeKeepsSeniorMode() {
        startSenior();
        // commit() writes synchronously, so the start that follows reads can_change_senior as
        // false.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.melrolia.foxlauncher.prefs", 0)
                .edit().putBoolean("can_change_senior", false).commit();
        ProcessStart.run();
        SeniorLauncherSettings settings = tapTileAndOpen(start(), "Settings", SeniorLauncherSettings.class, 0x101);
        SwitchPreference senior = (SwitchPreference) settings.findPreference("senior_mode");
        assertFalse(senior.getOnPreferenceChangeListener().onPreferenceChange(senior, false));
        // With the change refused and no dialog shown, there is no path by which senior mode could
        // be cleared.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(SeniorConfigureManager.isSenior());
    }

    @Test
    public void theSwitchOfTheLauncherSettingsTurnsSeniorModeOnForTheNextStart() {
        FoxLauncherSettings settings = Robolectric.buildActivity(FoxLauncherSettings.class).setup().get();
        SwitchPreference senior = (SwitchPreference) settings.findPreference("senior_mode");
        // Turning senior mode on from the normal settings kills the process directly. The next
        // start then shows the senior home screen with every default favorite.
        senior.getOnPreferenceChangeListener().onPreferenceChange(senior, true);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ProcessStart.run();
        assertEquals(HOME, titles(start()));
    }
}
