package com.melrolia.foxlauncher.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.melrolia.foxlauncher.OobPictures;
import com.melrolia.foxlauncher.ProcessStart;
import com.melrolia.foxlauncher.configure.ConfigureManager;
import com.melrolia.foxlauncher.seniorlauncher.SeniorConfigure.SeniorConfigureManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoxLauncherSettingsTest {
    private Context context;

    @BeforeClass
    public static void createOobPictures() throws IOException {
        OobPictures.create();
    }

    @AfterClass
    public static void removeOobPictures() {
        OobPictures.remove();
    }

    @Before
    public void setUp() {
        ProcessStart.run();
        ShadowProcess.clearKilledProcesses();
        context = RuntimeEnvironment.getApplication();
    }

    private FoxLauncherSettings open() {
        return Robolectric.buildActivity(FoxLauncherSettings.class).setup().get();
    }

    private static void choose(ListPreference list, String value) {
        if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) {
            list.setValue(value);
        }
    }

    @Test
    public void choosingAnEffectShowsAndStoresIt() {
        FoxLauncherSettings settings = open();
        ListPreference effect = (ListPreference) settings.findPreference("fih_desktop_ui_transition_effect_layerone");
        assertEquals("Standard", effect.getSummary().toString());
        choose(effect, "CubeIn");
        assertEquals("Cube in", effect.getSummary().toString());
        assertEquals("CubeIn", context.getSharedPreferences("com.melrolia.foxlauncher_preferences", Context.MODE_PRIVATE)
                .getString("fih_desktop_ui_transition_effect_layerone", null));
        // One layer shows the layer-one variants only.
        assertNull(settings.findPreference("fih_app_ui_transition_effect"));
    }

    @Test
    public void switchingLayerModeIsReadByTheNextStart() {
        FoxLauncherSettings settings = open();
        ListPreference layers = (ListPreference) settings.findPreference("layer_mode");
        assertEquals("One layer", layers.getSummary().toString());
        assertNull(settings.findPreference("oob_launcher_tip"));
        choose(layers, "2");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        ProcessStart.run();
        assertEquals(2, ConfigureManager.getLayerCount());
        settings = open();
        assertEquals("Two layers", settings.findPreference("layer_mode").getSummary().toString());
        assertNotNull(settings.findPreference("fih_app_ui_transition_effect"));
        Preference launcherTip = settings.findPreference("oob_launcher_tip");
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), launcherTip);
        assertTrue(context.getSharedPreferences("setting_to_oob", Context.MODE_PRIVATE)
                .getBoolean("show_again_launcher", false));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void seniorSwitchStoresTheMode() {
        FoxLauncherSettings settings = open();
        SwitchPreference senior = (SwitchPreference) settings.findPreference("senior_mode");
        senior.getOnPreferenceChangeListener().onPreferenceChange(senior, true);
        assertTrue(SeniorConfigureManager.isSenior());
        assertEquals(1, Settings.System.getInt(context.getContentResolver(), "senior_mode_enabled", -1));
        ProcessStart.run();
        assertTrue(SeniorConfigureManager.isSenior());
    }

    @Test
    public void homeTipAsksForTheTipsAgain() {
        FoxLauncherSettings settings = open();
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("oob_home_screen_tip"));
        assertTrue(context.getSharedPreferences("setting_to_oob", Context.MODE_PRIVATE)
                .getBoolean("show_again_home", false));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void createShortcutReturnsTheSettingsShortcut() {
        Activity activity = Robolectric.buildActivity(FoxLauncherSettings.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Launcher settings", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(FoxLauncherSettings.class.getName(), shortcut.getComponent().getClassName());
    }
}
