/*
 * Workspace menu actions: opening a theme chooser activity through an explicit component, and
 * filling a caller's list with one MenuItemHolder for each activity that can set a wallpaper.
 */
package com.melrolia.foxlauncher.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class WorkspaceMenuUtil {

    private static final String TAG = "FoxLauncher.WorkspaceMenuUtil";

    public static void startThemeSettings(Context context) {
        // Any failure to start the activity, such as the target not being installed, is caught and
        // logged as a warning.
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.melrolia.themechooser",
                    "com.melrolia.themechooser.ui.ThemeChooserActivity"));
            intent.setAction("com.melrolia.themechooser.preview_launcher");
            context.startActivity(intent);
        } catch (Exception e) {
            LogTool.logW(TAG, "Fih theme manager doesn't exsited.");
        }
    }

    /**
     * menuItems is cleared first and then refilled in the order PackageManager returns matches, so
     * the caller's list holds only this query's results. With no matches the list ends up empty.
     */
    public static void queryWallPaperPicker(Context context,
            ArrayList<MenuItemHolder> menuItems) {
        Intent mainIntent = new Intent(Intent.ACTION_SET_WALLPAPER, null);
        mainIntent.addCategory(Intent.CATEGORY_DEFAULT);

        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> launchables = packageManager.queryIntentActivities(
                mainIntent, 0);
        menuItems.clear();

        for (ResolveInfo item : launchables) {
            LogTool.logD(TAG, "name= "
                    + item.loadLabel(packageManager));

            // Each entry keeps the label, the icon, and the package and class names of the
            // resolved activity.
            MenuItemHolder menuitem = new MenuItemHolder();
            menuitem.title = item.loadLabel(packageManager);
            menuitem.iconDrawable = item.loadIcon(packageManager);
            menuitem.packageName = item.activityInfo.packageName;
            menuitem.activityName = item.activityInfo.name;

            menuItems.add(menuitem);
        }
    }

}
