package com.melrolia.foxlauncher;

import org.robolectric.RuntimeEnvironment;

import com.melrolia.foxlauncher.configure.ConfigureManager;
import com.melrolia.foxlauncher.seniorlauncher.SeniorConfigure.SeniorConfigureManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric keeps static fields from one test to the next, while a device starts each process
 * anew. This clears the configuration that a process start reads and runs the application's start.
 */
public final class ProcessStart {
    private ProcessStart() {
    }

    public static void run() {
        ReflectionHelpers.setStaticField(ConfigureManager.class, "sInited", false);
        ReflectionHelpers.setStaticField(ConfigureManager.class, "sMenuOrderList", null);
        ReflectionHelpers.setStaticField(SeniorConfigureManager.class, "sInited", false);
        ((LauncherApplication) RuntimeEnvironment.getApplication()).onCreate();
    }
}
