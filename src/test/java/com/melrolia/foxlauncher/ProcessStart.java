package com.melrolia.foxlauncher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melrolia.foxlauncher.configure.CDAUtils2;
import com.melrolia.foxlauncher.configure.ConfigureManager;
import com.melrolia.foxlauncher.seniorlauncher.SeniorConfigure.SeniorConfigureManager;
import com.melrolia.foxlauncher.utility.OtaMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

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
        ReflectionHelpers.setStaticField(ConfigureManager.class, "sOOBAllapps", null);
        ReflectionHelpers.setStaticField(SeniorConfigureManager.class, "sInited", false);
        ReflectionHelpers.setStaticField(OtaMap.class, "mHasInited", false);
        ReflectionHelpers.setStaticField(OtaMap.class, "sMaps", null);
        // The device's network: a device names its type, which Robolectric's default leaves out.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        ConfigureManager.init(app);
        SeniorConfigureManager.init(app);
    }
}
