package com.melrolia.foxlauncher;

/**
 * Permission names used by the launcher.
 */
public final class Manifest {

    /**
     * The lowercase nested name mirrors android.Manifest.permission, so callers write
     * Manifest.permission.X. These strings are compared verbatim by the platform and must match
     * the declared permissions exactly.
     */
    public static final class permission {
        /**
         * Allows an application to install a shortcut in Launcher.
         */
        public static final String INSTALL_SHORTCUT
                = "com.android.launcher.permission.INSTALL_SHORTCUT";

        /**
         * Allows an application to uninstall a shortcut in Launcher.
         */
        public static final String UNINSTALL_SHORTCUT
                = "com.android.launcher.permission.UNINSTALL_SHORTCUT";
        
        /**
         * @hide
         * Allows an application to write favorites and applications settings.
         *
         */
        public static final String WRITE_SETTINGS
                = "com.android.launcher.permission.WRITE_SETTINGS";
        
        /**
         * @hide
         * Allows an application to read favorites and applications settings.
         *
         */
        public static final String READ_SETTINGS
                = "com.android.launcher.permission.READ_SETTINGS";
        
        /**
         * Allows an application to preload workspace when it's started.
         */
        public static final String PRELOAD_WORKSPACE
                = "com.android.launcher.permission.PRELOAD_WORKSPACE";
    }
}
