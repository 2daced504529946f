/*
 * Builds, from a resolved launcher activity, an item that holds its component, a main launcher
 * intent aimed at that component, and the title and icon that the icon cache gives for it;
 * makeShortcut then turns these into a home-screen item.
 */
package com.melrolia.foxlauncher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

/**
 * A launchable activity of an installed app.
 */
class ApplicationInfo extends ItemInfo {
    Intent intent;
    Bitmap iconBitmap;
    ComponentName componentName;

    ApplicationInfo(ResolveInfo info, IconCache iconCache) {
        componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        // Starts the app in a new task, or brings its existing task forward and resets it when
        // needed, as a launch from outside an activity requires.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION;
        title = iconCache.getTitle(info);
        iconBitmap = iconCache.getIcon(info);
    }

    /** A home-screen item that starts this app. */
    ShortcutInfo makeShortcut() {
        ShortcutInfo shortcut = new ShortcutInfo();
        shortcut.itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION;
        shortcut.title = title;
        // The intent is copied, so a later change to the shortcut's intent leaves this app's
        // intent as it is.
        shortcut.intent = new Intent(intent);
        shortcut.setIcon(iconBitmap);
        return shortcut;
    }
}
