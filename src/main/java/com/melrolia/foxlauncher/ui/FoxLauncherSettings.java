/*
 * Launcher settings screen built from an XML preference tree and then pruned to match the current
 * configuration. onCreate either answers a create-shortcut request with a result intent and
 * closes, or it inflates the tree and reads layer count, senior mode and tip availability from the
 * configure managers. It then swaps between paired one-layer and two-layer entries and adds an
 * extra category only for feedback actions that some installed app can handle. onPreferenceChange
 * keeps list summaries in step with the choice and, for layer mode or senior mode, saves the new
 * value and ends the app's own process. onPreferenceTreeClick handles tip resets and the feedback
 * and rating entries.
 */
package com.melrolia.foxlauncher.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Process;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.melrolia.foxlauncher.R;
import com.melrolia.foxlauncher.configure.ConfigureManager;
import com.melrolia.foxlauncher.seniorlauncher.SeniorConfigure.SeniorConfigureManager;
import com.melrolia.foxlauncher.utility.LogTool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Registers itself as the change listener of its own entries. The fields keep the entries that
 * onCreate moves in or out of their categories, so the callbacks below can match the tapped or
 * changed preference by identity.
 */
public class FoxLauncherSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private static final String TAG = "FoxLauncher.FoxLauncherSettings";
    /**
     * These keys belong to entries created in code rather than in the XML; onPreferenceTreeClick
     * tells them apart by key because no field refers to them.
     */
    private static final String KEY_LAUNCHER_RATE_APP = "action_rate";
    private static final String KEY_LAUNCHER_FEEDBACK = "action_feedback";
    private static final String KEY_SENIOR_MODE = "senior_mode";

    /**
     * Base context, used to build the added preferences and to start the feedback and rating
     * activities.
     */
    private Context mContext;
    private ListPreference mDeskEffectPreference;
    private ListPreference mAppEffectsPreference;
    private ListPreference mDeskEffectPreferenceLayer1;
    private SwitchPreference mCycleScrollPre;
    private SwitchPreference mCycleScrollPreLayer1;
    private SwitchPreference mCycleWallPaperPre;
    private SwitchPreference mCycleWallPaperPreLayer1;
    private SwitchPreference mSeniorMode;

    private ListPreference mLayerModePreference;
   
    private SwitchPreference mGestureDownPre;
    private SwitchPreference mGestureUpPre;
    private SwitchPreference mGesturePinchPre;
    private SwitchPreference mGestureDownLayer1;
    private SwitchPreference mGesturePinchPreLayer1;
    private Preference mHomeTipPres;
    private Preference mLauncherTipPres;

    private String cacheFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String action = intent.getAction();
        // A create-shortcut request only needs a result intent, so the preference tree is never
        // inflated on this path.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            setupShortcut();
            finish();
        } else {
            addPreferencesFromResource(R.xml.foxlauncher_settings);
            mContext = getBaseContext();
            mAppEffectsPreference = (ListPreference) findPreference("fih_app_ui_transition_effect");
            mAppEffectsPreference.setOnPreferenceChangeListener(this);
            // The summary starts as the label of the stored choice; onPreferenceChange refreshes
            // it afterwards.
            mAppEffectsPreference.setSummary(mAppEffectsPreference.getEntry());

            mDeskEffectPreference = (ListPreference) findPreference("fih_desktop_ui_transition_effect");
            mDeskEffectPreference.setOnPreferenceChangeListener(this);
            mDeskEffectPreference.setSummary(mDeskEffectPreference.getEntry());

            mDeskEffectPreferenceLayer1 = (ListPreference) findPreference("fih_desktop_ui_transition_effect_layerone");
            mDeskEffectPreferenceLayer1.setOnPreferenceChangeListener(this);
            mDeskEffectPreferenceLayer1.setSummary(mDeskEffectPreferenceLayer1.getEntry());

            mGestureDownLayer1 = (SwitchPreference) findPreference("gesture_down_layerone");
            mGesturePinchPreLayer1 = (SwitchPreference) findPreference("gesture_pinch_layerone");

			mCycleScrollPre = (SwitchPreference) findPreference("scroll_screen");
            mCycleScrollPreLayer1 = (SwitchPreference) findPreference("scroll_screen_layerone");
            mCycleWallPaperPre = (SwitchPreference) findPreference("scroll_wallpaper");
            mCycleWallPaperPreLayer1 = (SwitchPreference) findPreference("scroll_wallpaper_layerone");

            mSeniorMode = (SwitchPreference)findPreference(KEY_SENIOR_MODE);
            // The switch mirrors SeniorConfigureManager rather than a stored preference value, so
            // it reflects the actual mode on every open.
            mSeniorMode.setChecked(SeniorConfigureManager.isSenior());
            mSeniorMode.setOnPreferenceChangeListener(this);

            mLayerModePreference = (ListPreference)findPreference("layer_mode");
            mLayerModePreference.setOnPreferenceChangeListener(this);
            // The layer count is turned into an entry value, e.g. 2 becomes "2". It must be one of
            // the list's entry values, because findIndexOfValue returns -1 for an unknown value
            // and indexing the entries with -1 throws. setValue then aligns the stored choice with
            // the real count.
            String value = Integer.toString(ConfigureManager.getLayerCount());
            CharSequence summary = mLayerModePreference.getEntries()[mLayerModePreference.findIndexOfValue(value)];
            mLayerModePreference.setValue(value);
            mLayerModePreference.setSummary(summary);

            mGestureDownPre = (SwitchPreference) findPreference("gesture_down");
            mGestureUpPre = (SwitchPreference) findPreference("gesture_up");
            mGesturePinchPre = (SwitchPreference) findPreference("gesture_pinch");
            mHomeTipPres =  findPreference("oob_home_screen_tip");
            mLauncherTipPres = findPreference("oob_launcher_tip");
            PreferenceCategory gestureCategory = (PreferenceCategory) findPreference("gesture_category");
            // The upward gesture switch is taken out on every open, whatever the layer count.
            gestureCategory.removePreference(mGestureUpPre);
            PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("launcher_setting_screen");
            PreferenceCategory scrollingCategory = (PreferenceCategory) findPreference("scrolling_category");
            PreferenceCategory tipsCategory = (PreferenceCategory) findPreference("tips_category");
            PreferenceCategory appearanceCategory = (PreferenceCategory) findPreference("appearance_category");

            // The whole tips category is dropped only when both tips are unavailable. The launcher
            // tip counts as unavailable with a single layer even when its OOB data is valid.
            if (!ConfigureManager.isOOBWorkspaceValid()) tipsCategory.removePreference(mHomeTipPres);
	        if (!ConfigureManager.isOOBAllappsValid() || (ConfigureManager.getLayerCount() == 1))  tipsCategory.removePreference(mLauncherTipPres);
            if (!ConfigureManager.isOOBWorkspaceValid() && (!ConfigureManager.isOOBAllappsValid() || (ConfigureManager.getLayerCount() == 1)))  preferenceScreen.removePreference(tipsCategory);

            // The senior switch is shown only when SeniorConfigureManager allows the mode to
            // change.
            if (!SeniorConfigureManager.canChangeSenior())
            	getPreferenceScreen().removePreference(mSeniorMode);

            // Layer mode is hidden while senior mode is on, so the layer count can only be changed
            // outside senior mode.
            if (!ConfigureManager.canChangeStyle() || SeniorConfigureManager.isSenior())
            {
            	appearanceCategory.removePreference(mLayerModePreference);
            }
            else
            {
            	if (!mLayerModePreference.isPersistent())
            	{
            		appearanceCategory.addItemFromInflater(mLayerModePreference);
            	}

            }

            // With one layer, the two-layer entries are swapped out for their "_layerone"
            // variants. The desktop effect, down and pinch gestures and cyclic screen and
            // wallpaper scrolling each become the layer-one version, and the app drawer effect is
            // removed with no replacement.
            if (ConfigureManager.getLayerCount() == 1)
            {
            	if (mAppEffectsPreference.isPersistent()) scrollingCategory.removePreference(mAppEffectsPreference);
            	if (mDeskEffectPreference.isPersistent()) scrollingCategory.removePreference(mDeskEffectPreference);
            	if (!mDeskEffectPreferenceLayer1.isPersistent()) scrollingCategory.addItemFromInflater(mDeskEffectPreferenceLayer1);

            	if (mGestureDownPre.isPersistent()) gestureCategory.removePreference(mGestureDownPre);
            	if (!mGestureDownLayer1.isPersistent()) gestureCategory.addItemFromInflater(mGestureDownLayer1);
            	if (mGesturePinchPre.isPersistent()) gestureCategory.removePreference(mGesturePinchPre);
            	if (!mGesturePinchPreLayer1.isPersistent()) gestureCategory.addItemFromInflater(mGesturePinchPreLayer1);
                if (mCycleScrollPre.isPersistent()) appearanceCategory.removePreference(mCycleScrollPre);
                if (!mCycleScrollPreLayer1.isPersistent()) appearanceCategory.addItemFromInflater(mCycleScrollPreLayer1);
                if (mCycleWallPaperPre.isPersistent()) appearanceCategory.removePreference(mCycleWallPaperPre);
                if (!mCycleWallPaperPreLayer1.isPersistent()) appearanceCategory.addItemFromInflater(mCycleWallPaperPreLayer1);

            }
            else if (ConfigureManager.getLayerCount() == 2)
            {
            	// With two layers, this mirrors the branch above, so the base entries and the app
            	// drawer effect are used instead of the "_layerone" variants. Any other layer
            	// count leaves the tree as it was inflated.
            	if (!mAppEffectsPreference.isPersistent()) scrollingCategory.addItemFromInflater(mAppEffectsPreference);
            	if (!mDeskEffectPreference.isPersistent()) scrollingCategory.addItemFromInflater(mDeskEffectPreference);
            	if (mDeskEffectPreferenceLayer1.isPersistent()) scrollingCategory.removePreference(mDeskEffectPreferenceLayer1);

            	if (mGestureDownLayer1.isPersistent()) gestureCategory.removePreference(mGestureDownLayer1);
            	if (!mGestureDownPre.isPersistent() ) gestureCategory.addItemFromInflater(mGestureDownPre);
            	if (mGesturePinchPreLayer1.isPersistent()) gestureCategory.removePreference(mGesturePinchPreLayer1);
            	if (!mGesturePinchPre.isPersistent()) gestureCategory.addItemFromInflater(mGesturePinchPre);
                if (mCycleScrollPreLayer1.isPersistent()) appearanceCategory.removePreference(mCycleScrollPreLayer1);
                if (!mCycleScrollPre.isPersistent()) appearanceCategory.addItemFromInflater(mCycleScrollPre);
                if (mCycleWallPaperPreLayer1.isPersistent()) appearanceCategory.removePreference(mCycleWallPaperPreLayer1);
                if (!mCycleWallPaperPre.isPersistent()) appearanceCategory.addItemFromInflater(mCycleWallPaperPre);

            }
            
            // resolveActivity returns null when no installed activity handles the action, so each
            // entry below is offered only if tapping it can start something.
            PackageManager packageManager = mContext.getPackageManager();
            Intent feedBackIntent = new Intent("com.melrolia.customerfeedback.appFeedback");
            Intent commentIntent = new Intent("com.melrolia.customerfeedback.appComment");
            boolean bFeedback = false, bComment = false;

            if (feedBackIntent.resolveActivity(packageManager) != null) {
                bFeedback = true;
            }
            if (commentIntent.resolveActivity(packageManager) != null) {
                bComment = true;
            }

            // Three outcomes: both actions resolve, giving a category with rate then feedback;
            // only feedback resolves, giving feedback alone; only comment resolves, giving rate
            // alone. With neither, no category is added.
            if (bFeedback) {
                if (bComment) {
                    PreferenceCategory prefcat = new PreferenceCategory(mContext);
                    prefcat.setTitle(R.string.other_category);
                    preferenceScreen.addPreference(prefcat);
                    Preference rateAppPref = new Preference(mContext);
                    rateAppPref.setKey(KEY_LAUNCHER_RATE_APP);
                    rateAppPref.setTitle(R.string.launcher_rateApp);
                    prefcat.addPreference(rateAppPref);

                    Preference feedbackPref = new Preference(mContext);
                    feedbackPref.setKey(KEY_LAUNCHER_FEEDBACK);
                    feedbackPref.setTitle(R.string.launcher_feedback);
                    prefcat.addPreference(feedbackPref);
                } else {
                    PreferenceCategory prefcat = new PreferenceCategory(mContext);
                    prefcat.setTitle(R.string.other_category);
                    preferenceScreen.addPreference(prefcat);
                    Preference feedbackPref = new Preference(mContext);
                    feedbackPref.setKey(KEY_LAUNCHER_FEEDBACK);
                    feedbackPref.setTitle(R.string.launcher_feedback);
                    prefcat.addPreference(feedbackPref);
                }
            } else if (bComment) {
                PreferenceCategory prefcat = new PreferenceCategory(mContext);
                prefcat.setTitle(R.string.other_category);
                preferenceScreen.addPreference(prefcat);
                Preference rateAppPref = new Preference(mContext);
                rateAppPref.setKey(KEY_LAUNCHER_RATE_APP);
                rateAppPref.setTitle(R.string.launcher_rateApp);
                prefcat.addPreference(rateAppPref);
            }
        }
    }

    /**
     * Refreshes summaries for list entries. It returns true in every case so the framework also
     * stores the new value.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mAppEffectsPreference) {
            CharSequence summary = mAppEffectsPreference.getEntries()[mAppEffectsPreference.findIndexOfValue(newValue.toString())];
            preference.setSummary(summary);
        } else if (preference == mDeskEffectPreference || preference == mDeskEffectPreferenceLayer1) {
            // Both desktop effect lists share this branch; the cast is safe because only those two
            // ListPreference fields reach it.
            CharSequence summary = ((ListPreference)preference).getEntries()[((ListPreference)preference).findIndexOfValue(newValue.toString())];
            ((ListPreference)preference).setSummary(summary);
        } else if (preference == mLayerModePreference) {
            CharSequence summary = mLayerModePreference.getEntries()[mLayerModePreference.findIndexOfValue(newValue.toString())];
            preference.setSummary(summary);
            // Selecting the count already in use only updates the summary and does not restart
            // anything.
            if (ConfigureManager.getLayerCount() != Integer.valueOf(newValue.toString())) {
                ConfigureManager.saveLayerCount(Integer.valueOf(newValue.toString()));
                // The new count is written under the same key as the list, and before the process
                // ends, so the stored value matches the saved layer count.
                SharedPreferences.Editor  editor  = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.putString("layer_mode", newValue.toString());
                // commit writes synchronously. That matters here because the next line kills the
                // process, and a pending write could otherwise be lost.
                editor.commit();
                // Ends the app's own process immediately after saving, so nothing after this line
                // in the handler runs for this change.
                Process.killProcess(Process.myPid()); 
            }
        } else if (preference == mSeniorMode) {
            // newValue is the switch's Boolean state. It is saved before the process is killed,
            // for the same reason as the layer count above.
            SeniorConfigureManager.setSenior((Boolean) newValue);
            Process.killProcess(Process.myPid()); 
        }
        return true;
    }

    /**
     * Tips set a flag and close the screen. The feedback and rating entries launch the matching
     * external action. It returns true in every case, marking the click as handled.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == mHomeTipPres) {
            // The flag goes into the separate "setting_to_oob" file, not the default preferences,
            // and is committed before finish() closes the screen.
            getSharedPreferences("setting_to_oob",Context.MODE_PRIVATE).edit().putBoolean("show_again_home", true).commit();
            finish();
        } else if (preference == mLauncherTipPres) {
            getSharedPreferences("setting_to_oob",Context.MODE_PRIVATE).edit().putBoolean("show_again_launcher", true).commit();
            finish();
        } else  if (preference.getKey().equals(KEY_LAUNCHER_FEEDBACK)) {

            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the base
            // context rather than from this activity.
            Intent feedbackIntent = new Intent();
            feedbackIntent.setAction("com.melrolia.customerfeedback.appFeedback");
            feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
					| Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle feedbackSet = new Bundle();
            // The feedback handler receives the package name and the resource id of the issue-type
            // array wrapped in a single Bundle extra, "FeedbackSet".
            feedbackSet.putString("PKG_NAME", "com.melrolia.foxlauncher");
            feedbackSet.putInt("CATEGORY_ARRAY", R.array.issueTypes);
            feedbackIntent.putExtra("FeedbackSet", feedbackSet);
            mContext.startActivity(feedbackIntent);
        } else if (preference.getKey().equals(KEY_LAUNCHER_RATE_APP)) {

            Intent rateIntent = new Intent();
            rateIntent.setAction("com.melrolia.customerfeedback.appComment");
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
					| Intent.FLAG_ACTIVITY_NEW_TASK);
            // Unlike feedback, the rating action takes the package name as a plain extra, with no
            // wrapping bundle.
            rateIntent.putExtra("PKG_NAME", "com.melrolia.foxlauncher");
            mContext.startActivity(rateIntent);
        }
        return true;
    }

    private void cacheFeedBackFile() {
        try {
            File cacheDir = mContext.getCacheDir();
            cacheFilePath = cacheDir.getPath() + "/temp.txt";
            File file = new File(cacheFilePath);

            BufferedWriter bw = new BufferedWriter(new FileWriter(cacheFilePath, true));
            bw.write("test 123\n");
            bw.close();
            file.setReadable(true, false);
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.logE(TAG, "Write cache error~");
        }
    }

    /**
     * Builds the create-shortcut result: a launch intent aimed at this activity plus a name and an
     * icon resource. onCreate finishes right after this, returning the result to the caller.
     */
    private void setupShortcut() {
        LogTool.logD(TAG, "setupShortcut...");
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setClassName(
                this, FoxLauncherSettings.class.getName());

        final Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.fih_menu_preferences));

        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this,
                R.drawable.ic_launcher_home);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        // "duplicate" set to false asks the receiving launcher not to add a second copy of an
        // existing shortcut.
        intent.putExtra("duplicate", false);

        setResult(RESULT_OK, intent);
    }
}
