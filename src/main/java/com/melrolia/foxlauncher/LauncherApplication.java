/*
 * Sets up the launcher process once, at start. onCreate loads the two configuration managers and
 * carries the layer count over when old preferences remain. It then records whether the screen is
 * large and builds the icon cache and the model, which the rest of the app reaches through the
 * getters. The model is registered for package broadcasts only outside senior mode. The provider
 * is stored later through setLauncherProvider, and getLauncherProvider returns null until that
 * call.
 */
package com.melrolia.foxlauncher;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.melrolia.foxlauncher.configure.ConfigureManager;
import com.melrolia.foxlauncher.seniorlauncher.SeniorConfigure.SeniorConfigureManager;
import com.melrolia.foxlauncher.seniorlauncher.SeniorLauncherModel;

/**
 * The launcher's application. It reads the configuration before any activity or provider of the
 * process needs it, and holds the model, the icon cache and the provider.
 */
public class LauncherApplication extends Application {
    private static final String SHARED_PREFERENCES_KEY = "com.melrolia.foxlauncher.prefs";
    private static final String OLD_PREFERENCES = "com.melrolia.foxlauncher_preferences";
    /**
     * Read from the new preferences file, not the old one, when the old file shows an upgrade.
     */
    private static final String OLD_LAYER_COUNT = "com.melrolia.foxlauncher.layercount";
    /**
     * Set from a resource in onCreate, and false before that runs.
     */
    private static boolean sIsScreenLarge;

    private LauncherModel mModel;
    private IconCache mIconCache;
    private LauncherProvider mLauncherProvider;
    private SeniorLauncherModel mSeniorModel;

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
        SharedPreferences old = getSharedPreferences(OLD_PREFERENCES, MODE_PRIVATE);
        // Either key in the old preferences file marks an upgrade. The saved layer count, or the
        // current one when none was saved, is then handed to updateForUpgrade.
        if (old.contains("home_screens") || old.contains("default_home")) {
            ConfigureManager.updateForUpgrade(getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE)
                    .getInt(OLD_LAYER_COUNT, ConfigureManager.getLayerCount()));
        }
        // Kept static, so code without the application instance can read it through isScreenLarge.
        sIsScreenLarge = getResources().getBoolean(R.bool.is_large_screen);

        // The model takes the icon cache, so the cache must exist first.
        mIconCache = new IconCache(this);
        mModel = new LauncherModel(this, mIconCache);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry the package as a package: URI, and without this scheme the
        // filter would match none of them.
        filter.addDataScheme("package");
        if (!SeniorConfigureManager.isSenior()) {
            // In senior mode the senior model follows the packages; the home screen loads anew.
            registerReceiver(mModel, filter);
        }
    }

    LauncherModel getModel() {
        return mModel;
    }

    /**
     * The model of the senior home screen, made on first use: it follows package changes from
     * then on, and only senior mode needs it.
     */
    public synchronized SeniorLauncherModel getSeniorLauncherModel() {
        // The method is synchronized, so first calls from two threads still share one instance.
        if (mSeniorModel == null) {
            mSeniorModel = new SeniorLauncherModel(this);
        }
        return mSeniorModel;
    }

    IconCache getIconCache() {
        return mIconCache;
    }

    void setLauncherProvider(LauncherProvider provider) {
        mLauncherProvider = provider;
    }

    public LauncherProvider getLauncherProvider() {
        return mLauncherProvider;
    }

    static boolean isScreenLarge() {
        return sIsScreenLarge;
    }
}
