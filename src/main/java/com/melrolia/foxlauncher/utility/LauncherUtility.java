package com.melrolia.foxlauncher.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Checks of what the device offers to the launcher.
 */
public class LauncherUtility {
    /**
     * True when the theme chooser is missing, so the theme function is switched off and the menu
     * offers no theme entry.
     */
    public static boolean validateThemeFunction(Context context) {
        Intent intent = new Intent("com.melrolia.themechooser.preview_launcher");
        intent.setComponent(new ComponentName("com.melrolia.themechooser",
                "com.melrolia.themechooser.ui.ThemeChooserActivity"));
        return intent.resolveActivity(context.getPackageManager()) == null;
    }
}
