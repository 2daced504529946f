/*
 * Holds an item's launch intent and its icon, which is either a bitmap or an icon resource of
 * another app. A shortcut is built from an ACTION_CREATE_SHORTCUT result, and its icon is filled
 * from the IconCache on first demand. onAddToDatabase writes the intent as a URI along with how
 * the icon is stored.
 */
package com.melrolia.foxlauncher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An application or shortcut on the home screen, in the hotseat or in a folder.
 */
class ShortcutInfo extends ItemInfo {
    /** The intent that starts the item. */
    Intent intent;

    private Bitmap mIcon;

    /** The icon as a resource of another app, for shortcuts that name one. */
    Intent.ShortcutIconResource iconResource;

    ShortcutInfo() {
        itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT;
    }

    ShortcutInfo(ShortcutInfo info) {
        super(info);
        // The intent is copied, so changing the copy's intent leaves the original's alone; the
        // icon bitmap and the icon resource are shared.
        intent = new Intent(info.intent);
        mIcon = info.mIcon;
        iconResource = info.iconResource;
    }

    /**
     * The shortcut that an ACTION_CREATE_SHORTCUT activity returned: its intent, name, and icon
     * resource or bitmap. Null when the result holds no intent.
     */
    static ShortcutInfo fromShortcutIntent(Context context, Intent data) {
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (intent == null) {
            return null;
        }
        ShortcutInfo info = new ShortcutInfo();
        info.intent = intent;
        info.title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Bitmap bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        // A bitmap in the result wins over an icon resource; the resource is read and loaded only
        // when there is no bitmap.
        if (bitmap != null) {
            info.setIcon(bitmap);
        } else {
            info.iconResource = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            info.setIcon(LauncherModel.loadIconResource(context, info.iconResource));
        }
        return info;
    }

    void setIcon(Bitmap b) {
        mIcon = b;
    }

    /** The stored icon, else the activity's icon from the cache. */
    Bitmap getIcon(IconCache iconCache) {
        if (mIcon == null && iconCache != null) {
            // The cache is asked only while no icon is held; its answer is kept, so later calls
            // return it without asking again, even with a null cache.
            mIcon = iconCache.getIcon(intent);
        }
        return mIcon;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // toUri(0) turns the intent into a string that can be parsed back; a missing intent stores
        // null.
        values.put(LauncherSettings.BaseLauncherColumns.INTENT, intent != null ? intent.toUri(0) : null);
        // Only items of the shortcut type store an icon: a named resource as its package and
        // resource name, otherwise the bitmap. Other item types write no icon columns here.
        if (itemType == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT && iconResource != null) {
            values.put(LauncherSettings.BaseLauncherColumns.ICON_TYPE,
                    LauncherSettings.BaseLauncherColumns.ICON_TYPE_RESOURCE);
            values.put(LauncherSettings.BaseLauncherColumns.ICON_PACKAGE, iconResource.packageName);
            values.put(LauncherSettings.BaseLauncherColumns.ICON_RESOURCE, iconResource.resourceName);
        } else if (itemType == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT) {
            values.put(LauncherSettings.BaseLauncherColumns.ICON_TYPE,
                    LauncherSettings.BaseLauncherColumns.ICON_TYPE_BITMAP);
            writeBitmap(values, mIcon);
        }
    }
}
