package com.melrolia.foxlauncher;

import android.app.Application;

import com.melrolia.foxlauncher.configure.ConfigureManager;
import com.melrolia.foxlauncher.seniorlauncher.SeniorConfigure.SeniorConfigureManager;

/**
 * The launcher's application. It reads the configuration before any activity or provider of the
 * process needs it.
 */
public class LauncherApplication extends Application {
    private static final String SHARED_PREFERENCES_KEY = "com.melrolia.foxlauncher.prefs";

    /**
     * The preference file that holds the configuration of ConfigureManager and
     * SeniorConfigureManager.
     */
    public static String getSharedPreferencesKey() {
        return SHARED_PREFERENCES_KEY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The senior configuration reads the configure folder, so it comes second.
        ConfigureManager.init(this);
        SeniorConfigureManager.init(this);
    }
}
