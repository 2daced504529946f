/*
 * Base record for everything placed on the home screen: what kind it is, where it sits, how many
 * cells it covers and its title. onAddToDatabase turns those fields into favorites columns, and
 * writeBitmap adds a PNG-encoded icon beside them. Subclasses such as FolderInfo extend it with
 * their own contents.
 */
package com.melrolia.foxlauncher;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An item of the home screen: an application, a shortcut or a folder, with its place.
 */
public class ItemInfo {
    static final int NO_ID = -1;

    /** The id in the database, or NO_ID before the item is stored. */
    long id = NO_ID;

    /** One of the ITEM_TYPE values of LauncherSettings.Favorites. */
    int itemType;

    /** CONTAINER_DESKTOP, CONTAINER_HOTSEAT, or the id of the folder that holds the item. */
    long container = NO_ID;

    /**
     * Page and cell start at -1 until a place is given; a new item covers one cell each way.
     */
    int screen = -1;
    int cellX = -1;
    int cellY = -1;
    int spanX = 1;
    int spanY = 1;

    CharSequence title;

    ItemInfo() {
    }

    /**
     * Copies the id along with the placement, so the copy still names the same database row unless
     * its id is reset; the title object is shared, not duplicated.
     */
    ItemInfo(ItemInfo info) {
        id = info.id;
        itemType = info.itemType;
        container = info.container;
        screen = info.screen;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        title = info.title;
    }

    /** Writes the fields that the favorites table holds for every kind of item. */
    void onAddToDatabase(ContentValues values) {
        values.put(LauncherSettings.BaseLauncherColumns.ITEM_TYPE, itemType);
        values.put(LauncherSettings.Favorites.CONTAINER, container);
        values.put(LauncherSettings.Favorites.SCREEN, screen);
        values.put(LauncherSettings.Favorites.CELLX, cellX);
        values.put(LauncherSettings.Favorites.CELLY, cellY);
        values.put(LauncherSettings.Favorites.SPANX, spanX);
        values.put(LauncherSettings.Favorites.SPANY, spanY);
        // A null title leaves the column out of the values rather than writing null into it.
        if (title != null) {
            values.put(LauncherSettings.BaseLauncherColumns.TITLE, title.toString());
        }
    }

    public static byte[] flattenBitmap(Bitmap bitmap) {
        // Estimate how much space the icon will take when serialized
        // to avoid unnecessary allocations/copies during the write.
        int size = bitmap.getWidth() * bitmap.getHeight() * 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.w("FoxLauncher.ItemInfo", "Could not write icon");
            return null;
        }
    }

    /** Stores the bitmap as the item's icon; no bitmap stores nothing. */
    static void writeBitmap(ContentValues values, Bitmap bitmap) {
        if (bitmap != null) {
            values.put(LauncherSettings.BaseLauncherColumns.ICON, flattenBitmap(bitmap));
            values.put(LauncherSettings.BaseLauncherColumns.ICON_TYPE, LauncherSettings.BaseLauncherColumns.ICON_TYPE_BITMAP);
        }
    }

    @Override
    public String toString() {
        return "Item(id=" + id + " type=" + itemType + " container=" + container + " screen="
                + screen + " cellX=" + cellX + " cellY=" + cellY + ")";
    }
}
