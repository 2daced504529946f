package com.melrolia.foxlauncher;

import com.melrolia.foxlauncher.configure.CDAUtils2;
import com.melrolia.foxlauncher.configure.ConfigureManager;
import com.melrolia.foxlauncher.seniorlauncher.SeniorConfigure.SeniorConfigureManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric keeps static fields from one test to the next and creates providers only when they
 * are first asked for, while a device starts each process anew with its providers. This creates
 * the provider and reads the configuration again, as a process start does.
 */
public final class ProcessStart {
    private ProcessStart() {
    }

    public static void run() {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        if (app.getLauncherProvider() == null) {
            Robolectric.setupContentProvider(LauncherProvider.class, LauncherProvider.AUTHORITY);
        }
        ReflectionHelpers.setStaticField(CDAUtils2.class, "sInited", false);
        ReflectionHelpers.setStaticField(CDAUtils2.class, "sProfileInfo", null);
        ReflectionHelpers.setStaticField(ConfigureManager.class, "sInited", false);
        ReflectionHelpers.setStaticField(ConfigureManager.class, "sMenuOrderList", null);
        ReflectionHelpers.setStaticField(SeniorConfigureManager.class, "sInited", false);
        ConfigureManager.init(app);
        SeniorConfigureManager.init(app);
    }
}
