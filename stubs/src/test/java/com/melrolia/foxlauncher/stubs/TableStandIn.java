/*
 * Stand-in base for a device's content provider that Robolectric lacks: one table in an in-memory
 * database, holding only the rows that a test inserts. Queries, updates and deletes run as SQL on
 * it, and each change tells the observers of the provider's URIs.
 */
package com.melrolia.foxlauncher.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

abstract class TableStandIn extends ContentProvider {
    private SQLiteDatabase mDb;

    /** The table's name and its CREATE statement. */
    abstract String table();

    abstract String schema();

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL(schema());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored here and in update and delete, so a uri ending in a row id reaches
        // every selected row, unlike the device's providers, which keep to that row.
        return mDb.query(table(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, mDb.insert(table(), null, values));
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDb.update(table(), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDb.delete(table(), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
