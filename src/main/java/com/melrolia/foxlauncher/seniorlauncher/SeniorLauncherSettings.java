package com.melrolia.foxlauncher.seniorlauncher;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.widget.Toast;

import com.melrolia.foxlauncher.R;
import com.melrolia.foxlauncher.seniorlauncher.SeniorConfigure.SeniorConfigureManager;

/**
 * The settings that the Settings tile of the senior home screen opens: edit the home screen,
 * skip the lock screen, leave senior mode, and the phone's own settings.
 */
public class SeniorLauncherSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    static final String KEY_EDIT = "senior_edit";
    static final String KEY_LOCKSCREEN = "senior_lockscreen";
    static final String KEY_SENIOR_MODE = "senior_mode";
    /** The result extra that asks the home screen for its edit mode. */
    public static final String EXTRA_ENTER_EDIT = "enter_edit";

    private SwitchPreference mLockscreen;
    private SwitchPreference mSeniorMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            bar.setCustomView(R.layout.seniorlauncher_settings_actionbar);
        }
        addPreferencesFromResource(R.xml.seniorlauncher_settings);
        mLockscreen = (SwitchPreference) findPreference(KEY_LOCKSCREEN);
        mLockscreen.setChecked(SeniorConfigureManager.isDisableKeyguard());
        mLockscreen.setOnPreferenceChangeListener(this);
        mSeniorMode = (SwitchPreference) findPreference(KEY_SENIOR_MODE);
        mSeniorMode.setChecked(SeniorConfigureManager.isSenior());
        mSeniorMode.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        if (KEY_EDIT.equals(preference.getKey())) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ENTER_EDIT, true));
            finish();
            return true;
        }
        return super.onPreferenceTreeClick(screen, preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean on = (Boolean) newValue;
        if (preference == mLockscreen) {
            SeniorConfigureManager.disableKeyguard(on);
            return true;
        }
        if (on == SeniorConfigureManager.isSenior()) {
            return true;
        }
        if (!SeniorConfigureManager.canChangeSenior()) {
            Toast.makeText(this, R.string.senior_operation_not_allow, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The switch moves only once the user confirms; the launcher then starts again, in the
        // normal mode, as after the switch of the launcher settings.
        new AlertDialog.Builder(this)
                .setTitle(R.string.fih_setting_senior_mode)
                .setMessage(R.string.senior_mode_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SeniorConfigureManager.setSenior(false);
                        Process.killProcess(Process.myPid());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return false;
    }
}
