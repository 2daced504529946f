/*
 * Uses the launcher's content provider through the application's ContentResolver, without starting
 * a Launcher. It checks a full insert, update, query and delete cycle on each table, shows that an
 * inserted _id moves the id counter, and tests the notify query parameter against a registered
 * observer. Each test begins in a fresh process.
 */
package com.melrolia.foxlauncher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {
    /**
     * The provider's authority; a table name is added after the slash.
     */
    private static final String BASE = "content://com.melrolia.foxlauncher.settings/";
    private ContentResolver cr;

    @Before
    public void setUp() {
        ProcessStart.run();
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void everyTableTakesInsertUpdateQueryAndDelete() {
        // Each entry pairs a table with a text column it accepts.
        String[][] tables = {
            {"favorites", "title"}, {"applications", "title"}, {"senior", "title"},
            {"themes", "theme_name"}, {"whitelist", "white_name"},
        };
        for (String[] table : tables) {
            Uri uri = Uri.parse(BASE + table[0]);
            ContentValues values = new ContentValues();
            values.put(table[1], "first");
            // insert returns the row's own URI, which ends in its id. The update and the query
            // then act on that one row.
            Uri row = cr.insert(uri, values);
            values.put(table[1], "second");
            // The table name is the failure message, so a failure says which table broke.
            assertEquals(table[0], 1, cr.update(row, values, null, null));
            try (Cursor c = cr.query(row, new String[] {table[1]}, null, null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals("second", c.getString(0));
            }
            // Deleting on the table URI with no selection removes every row. A count of 1 shows
            // that each table held only the row just inserted.
            assertEquals(1, cr.delete(uri, null, null));
            try (Cursor c = cr.query(uri, null, null, null, null)) {
                assertEquals(0, c.getCount());
            }
        }
    }

    @Test
    public void rowsKeepTheirOwnIdsAndNewIdsFollowThem() {
        ContentValues values = new ContentValues();
        values.put("_id", 500);
        cr.insert(Uri.parse(BASE + "favorites"), values);
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        // The provider keeps its next id past the highest it has stored: after an explicit _id of
        // 500, the next one is 501.
        assertEquals(501, app.getLauncherProvider().generateNewId());
    }

    @Test
    public void notifyFalseTellsNoObserver() {
        final List<Uri> changes = new ArrayList<Uri>();
        // notifyForDescendants is true, so a change on a row URI under favorites also reaches the
        // observer.
        cr.registerContentObserver(Uri.parse(BASE + "favorites"), true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        changes.add(uri);
                    }
                });
        ContentValues values = new ContentValues();
        values.put("title", "quiet");
        cr.insert(Uri.parse(BASE + "favorites?notify=false"), values);
        // The observer's handler runs on the main looper, so it must be drained before counting
        // changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, changes.size());
        cr.insert(Uri.parse(BASE + "favorites?notify=true"), values);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes.size());
    }
}
