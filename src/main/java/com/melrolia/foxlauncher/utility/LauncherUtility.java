/*
 * Tells whether the theme chooser's activity is installed by asking the package manager for it and
 * treating a failed lookup as its absence.
 */
package com.melrolia.foxlauncher.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks of what the device offers to the launcher.
 */
public class LauncherUtility {
    /**
     * True when the theme chooser is missing, so the theme function is switched off and the menu
     * offers no theme entry.
     */
    public static boolean isThemeChooserMissing(Context context) {
        try {
            // Flags 0 asks for no extra details, because only whether the lookup succeeds matters.
            context.getPackageManager().getActivityInfo(new ComponentName("com.melrolia.themechooser",
                    "com.melrolia.themechooser.ui.ThemeChooserActivity"), 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
