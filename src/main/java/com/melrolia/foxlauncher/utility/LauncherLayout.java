/*
 * Holds launcher screen sizes in static state: init halves the screen height into the folder
 * preview height that views read later, and the status bar height comes from the platform's
 * dimension resource.
 */
package com.melrolia.foxlauncher.utility;

import android.content.Context;

/**
 * Sizes of the launcher's screen parts that several views share.
 */
public class LauncherLayout {
    /**
     * -1 until init runs, and getFolderPreviewHeight returns it unchanged if it is read first.
     */
    private static int sFolderPreviewHeight = -1;

    /** The height of the status bar, or 0 when the system defines none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Whether the screen sizes have been worked out. */
    public static boolean inited() {
        return sFolderPreviewHeight > 0;
    }

    /** Works out the sizes from the height that the launcher's screen has. */
    public static void init(int screenHeight) {
        // The folder preview's content takes the upper half, above the app selector.
        sFolderPreviewHeight = screenHeight / 2;
    }

    public static int getFolderPreviewHeight() {
        return sFolderPreviewHeight;
    }
}
