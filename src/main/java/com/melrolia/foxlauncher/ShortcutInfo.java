package com.melrolia.foxlauncher;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An application or shortcut on the home screen, in the hotseat or in a folder.
 */
class ShortcutInfo extends ItemInfo {
    /** The intent that starts the item. */
    Intent intent;

    private Bitmap mIcon;

    ShortcutInfo() {
        itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT;
    }

    ShortcutInfo(ShortcutInfo info) {
        super(info);
        intent = new Intent(info.intent);
        mIcon = info.mIcon;
    }

    void setIcon(Bitmap b) {
        mIcon = b;
    }

    /** The stored icon, else the activity's icon from the cache. */
    Bitmap getIcon(IconCache iconCache) {
        if (mIcon == null && iconCache != null) {
            mIcon = iconCache.getIcon(intent);
        }
        return mIcon;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(LauncherSettings.BaseLauncherColumns.INTENT, intent != null ? intent.toUri(0) : null);
        if (itemType == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT) {
            values.put(LauncherSettings.BaseLauncherColumns.ICON_TYPE,
                    LauncherSettings.BaseLauncherColumns.ICON_TYPE_BITMAP);
            writeBitmap(values, mIcon);
        }
    }
}
