package com.melrolia.foxlauncher.backup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;

import com.melrolia.backuptool.BackupRestoreService;
import com.melrolia.foxlauncher.LauncherApplication;
import com.melrolia.foxlauncher.ProcessStart;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Acts as the bound backup app: it sends the service Messages and reads what comes back. */
@RunWith(RobolectricTestRunner.class)
public class LauncherBackupServiceTest {
    // The launcher's data folder on a device, at the fixed paths the service reads and writes.
    private static final File DATA = new File("/data/data/com.melrolia.foxlauncher");
    private static final File DB = new File(DATA, "databases/launcher.db");
    private static final File PREFS = new File(DATA, "shared_prefs");
    private static final String[] TABLES = {"favorites", "applications", "senior"};
    private static final String PREF = LauncherApplication.getSharedPreferencesKey() + ".xml";
    private static final String PREF_XML = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
            + "<map>\n    <boolean name=\"restored\" value=\"true\" />\n</map>\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File created;
    private ServiceController<LauncherBackupService> controller;
    private Messenger service;
    private final Map<Integer, Bundle> results = new ConcurrentHashMap<>();
    private final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
    private volatile boolean cancelAtProgress;

    // Takes each message as it is sent, on the sender's thread, so it is seen while the work runs.
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            if (msg.what != BackupRestoreService.MSG_PROGRESS) {
                results.put(msg.what, new Bundle(msg.getData()));
            } else {
                progress.add(msg.arg1);
                if (cancelAtProgress) {
                    cancelAtProgress = false;
                    send(BackupRestoreService.MSG_CANCEL, new Bundle());
                    await(BackupRestoreService.MSG_CANCEL);
                }
            }
            return true;
        }
    });

    @Before
    public void setUp() throws IOException {
        ProcessStart.run();
        ShadowProcess.clearKilledProcesses();
        assertFalse(DATA + " is not this test's to fill and remove", DATA.exists());
        controller = Robolectric.buildService(LauncherBackupService.class).create();
        service = new Messenger(controller.get().onBind(new Intent()));
        created = DATA;
        while (!created.getParentFile().exists()) {
            created = created.getParentFile();
        }
        // The launcher's own files after its start stand in for the device's.
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        app.getLauncherProvider().loadDefaultFavoritesIfNecessary();
        FileUtils.copyDirectory(new File(app.getDataDir(), "shared_prefs"), PREFS);
        FileUtils.copyFile(app.getDatabasePath("launcher.db"), DB);
    }

    @After
    public void tearDown() throws IOException {
        if (created != null) {
            controller.destroy();
            FileUtils.deleteDirectory(created);
        }
    }

    private void send(int what, Bundle args) {
        Message msg = Message.obtain(null, what);
        msg.setData(args);
        msg.replyTo = client;
        try {
            service.send(msg);
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits up to 10 s for the result of what; on the main thread it runs the main looper meanwhile. */
    private Bundle await(int what) {
        for (int i = 0; i < 1000 && !results.containsKey(what); i++) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            LockSupport.parkNanos(10_000_000L);
        }
        return results.get(what);
    }

    private Bundle call(int what, String key, String value) {
        Bundle args = new Bundle();
        args.putString(key, value);
        send(what, args);
        return await(what);
    }

    private static TreeSet<String> prefNames() {
        return new TreeSet<>(List.of(PREFS.list()));
    }

    private static TreeSet<String> rows(Cursor cursor) {
        TreeSet<String> rows = new TreeSet<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getInt(cursor.getColumnIndex("_id")) + " " + cursor.getString(cursor.getColumnIndex("title")));
        }
        cursor.close();
        return rows;
    }

    private static Uri table(String name) {
        return Uri.parse("content://com.melrolia.foxlauncher.settings/" + name);
    }

    /**
     * Writes dir/foxlauncher as a backup of the launcher, with one more row in each table and one
     * preference file, then changes the launcher's rows. Returns the rows of the backup's tables.
     */
    private List<TreeSet<String>> backupThenChange(File dir) throws IOException {
        File backupDb = new File(dir, "foxlauncher/launcher.db");
        FileUtils.copyFile(DB, backupDb);
        FileUtils.writeStringToFile(new File(dir, "foxlauncher/shared_prefs/" + PREF), PREF_XML, StandardCharsets.UTF_8);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(backupDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<TreeSet<String>> rows = new ArrayList<>();
        for (String name : TABLES) {
            ContentValues values = new ContentValues();
            values.put("_id", 900);
            values.put("title", "in the backup");
            db.insert(name, null, values);
            rows.add(rows(db.query(name, null, null, null, null, null, null)));
            values.put("_id", 800);
            values.put("title", "after the backup");
            resolver.insert(table(name), values);
        }
        db.close();
        return rows;
    }

    private void assertRestored(Bundle result, List<TreeSet<String>> backupRows) throws IOException {
        assertEquals(2, result.getInt("restoreCount"));
        assertEquals(2, result.getInt("successCount"));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i < TABLES.length; i++) {
            assertEquals(backupRows.get(i), rows(resolver.query(table(TABLES[i]), null, null, null, null)));
        }
        assertEquals(PREF_XML, FileUtils.readFileToString(new File(PREFS, PREF), StandardCharsets.UTF_8));
        // The launcher goes down half a second later, to start again from the restored data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backupToFolderCopiesDatabaseAndPreferences() throws IOException {
        File dest = new File(tmp.getRoot(), "foxlauncher");
        Bundle result = call(BackupRestoreService.MSG_BACKUP, "backupPath", tmp.getRoot().getPath());
        assertEquals(1 + PREFS.list().length, result.getInt("backupCount"));
        assertEquals(result.getInt("backupCount"), result.getInt("successCount"));
        assertTrue(FileUtils.contentEquals(DB, new File(dest, "launcher.db")));
        assertEquals(prefNames(), new TreeSet<>(List.of(new File(dest, "shared_prefs").list())));
        for (String name : prefNames()) {
            assertTrue(FileUtils.contentEquals(new File(PREFS, name), new File(dest, "shared_prefs/" + name)));
        }
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void backupToZipHoldsDatabaseAndPreferences() throws IOException {
        File zip = new File(tmp.getRoot(), "backup.zip");
        Bundle result = call(BackupRestoreService.MSG_BACKUP, "backupZip", zip.getPath());
        assertEquals(result.getInt("backupCount"), result.getInt("successCount"));
        TreeSet<String> expected = new TreeSet<>();
        expected.add("foxlauncher/launcher.db");
        for (String name : prefNames()) {
            expected.add("foxlauncher/shared_prefs/" + name);
        }
        TreeSet<String> entries = new TreeSet<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (FileHeader header : zipFile.getFileHeaders()) {
                entries.add(header.getFileName());
            }
        }
        assertEquals(expected, entries);
    }

    @Test
    public void cancelDuringBackupStopsBetweenFiles() {
        // The first file done is the database; the cancel comes with its progress.
        cancelAtProgress = true;
        Bundle result = call(BackupRestoreService.MSG_BACKUP, "backupPath", tmp.getRoot().getPath());
        assertEquals(1 + PREFS.list().length, result.getInt("backupCount"));
        assertEquals(1, result.getInt("successCount"));
        assertEquals(List.of("launcher.db"), List.of(new File(tmp.getRoot(), "foxlauncher").list()));
    }

    @Test
    public void restoreFromFolderReplacesRowsAndPreferences() throws IOException {
        List<TreeSet<String>> backupRows = backupThenChange(tmp.getRoot());
        assertRestored(call(BackupRestoreService.MSG_RESTORE, "backupPath", tmp.getRoot().getPath()), backupRows);
    }

    @Test
    public void restoreFromFolderWithoutDatabaseKeepsTheRows() throws IOException {
        backupThenChange(tmp.getRoot());
        assertTrue(new File(tmp.getRoot(), "foxlauncher/launcher.db").delete());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<TreeSet<String>> kept = new ArrayList<>();
        for (String name : TABLES) {
            kept.add(rows(resolver.query(table(name), null, null, null, null)));
        }
        Bundle result = call(BackupRestoreService.MSG_RESTORE, "backupPath", tmp.getRoot().getPath());
        for (int i = 0; i < TABLES.length; i++) {
            assertEquals(kept.get(i), rows(resolver.query(table(TABLES[i]), null, null, null, null)));
        }
        // Only the preference file was there to restore.
        assertEquals(1, result.getInt("restoreCount"));
        assertEquals(1, result.getInt("successCount"));
    }

    @Test
    public void restoreFromZipReplacesRowsAndRemovesTheExtractedFolder() throws IOException {
        File source = tmp.newFolder("source");
        List<TreeSet<String>> backupRows = backupThenChange(source);
        File zip = new File(tmp.newFolder("zip"), "backup.zip");
        try (ZipFile zipFile = new ZipFile(zip)) {
            zipFile.addFolder(new File(source, "foxlauncher"));
        }
        assertRestored(call(BackupRestoreService.MSG_RESTORE, "backupZip", zip.getPath()), backupRows);
        assertEquals(List.of("backup.zip"), List.of(zip.getParentFile().list()));
    }
}
