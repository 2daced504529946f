/*
 * Collects the keys and the read and write helpers for the launcher's preferences, kept in one
 * private SharedPreferences file. Several settings have a separate "_layerone" key that is used
 * when ConfigureManager reports exactly one layer, so each layout stores its own value. Screen
 * count and default screen go through ConfigureManager, while app ordering, transition effects and
 * the home grid are read from the preferences file.
 */
package com.melrolia.foxlauncher.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrolia.foxlauncher.FihEffectTranstion;
import com.melrolia.foxlauncher.configure.ConfigureManager;

public final class PreferencesProvider {

    private static final String TAG = "FoxLauncher.PreferencesProvider";

    /**
     * Name of the SharedPreferences file that every helper here opens with MODE_PRIVATE.
     */
    public static final String PREFERENCES_KEY = "com.melrolia.foxlauncher_preferences";
    public static final String PREFERENCES_CHANGED = "preferences_launcher";

    public static final String PRE_EFFECT_WORKSPACE_KEY = "fih_desktop_ui_transition_effect";
    public static final String PRE_EFFECT_WORKSPACE_KEY_LAYERONE = "fih_desktop_ui_transition_effect_layerone";
	public static final String PRE_EFFECT_ALLAPP_KEY = "fih_app_ui_transition_effect";

    public static final String PRE_SCROLL_WALLPAPER_KEY = "scroll_wallpaper";
    public static final String PRE_SCROLL_WALLPAPER_KEY_LAYERONE = "scroll_wallpaper_layerone";
    public static final String PRE_CYCLE_SCROLL_KEY = "scroll_screen";
    public static final String PRE_CYCLE_SCROLL_KEY_LAYERONE = "scroll_screen_layerone";

    /**
     * Static helpers grouped by area. None keeps state, so each call looks up the preferences by
     * name again.
     */
    public static class Interface {

        /**
         * Returns the single-layer variant when getLayerCount() is exactly 1, otherwise the
         * default key. The wallpaper and effect keys follow the same rule.
         */
        public static String getCycleScrollKey(){
            String key = PRE_CYCLE_SCROLL_KEY;
            if(ConfigureManager.getLayerCount() == 1){
                key = PRE_CYCLE_SCROLL_KEY_LAYERONE;
            }
            return key;
        }

        public static String getWallpaperScrollKey(){
            String key = PRE_SCROLL_WALLPAPER_KEY;
            if(ConfigureManager.getLayerCount() == 1){
                key = PRE_SCROLL_WALLPAPER_KEY_LAYERONE;
            }
            return key;
        }

        public static class Setting {
            /**
             * The stored value of "app_order"; false while it was never written.
             */
            public static boolean isAppOrdered(Context context) {
                SharedPreferences preferences = context.getSharedPreferences(
                        PreferencesProvider.PREFERENCES_KEY,
                        Context.MODE_PRIVATE);

                return preferences
                        .getBoolean("app_order", false);
            }

            public static void updateAppOrdered(Context context, boolean ordered) {
                SharedPreferences preferences = context.getSharedPreferences(
                        PreferencesProvider.PREFERENCES_KEY,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("app_order", ordered);
                // commit stores the change synchronously on the calling thread.
                editor.commit();
            }
        }

        public static class EffectTranstion {
           public static final int DESKTOP = 1;
		   public static final int ALLAPP = 0;
            /**
             * which selects the stored setting: ALLAPP reads the all-apps key, and every other
             * value, including DESKTOP, reads the workspace key chosen by layer count. The stored
             * or default string must exactly match a TransitionEffect constant name, otherwise
             * valueOf throws IllegalArgumentException.
             */
            public static FihEffectTranstion.TransitionEffect getTransitionEffect(Context context,
                    final String defTransitionEffect,final int which) {
                SharedPreferences preferences = context.getSharedPreferences(
                        PreferencesProvider.PREFERENCES_KEY,
                        Context.MODE_PRIVATE);
                String key = PreferencesProvider.PRE_EFFECT_WORKSPACE_KEY;
                if(ConfigureManager.getLayerCount() == 1){
                    key = PreferencesProvider.PRE_EFFECT_WORKSPACE_KEY_LAYERONE;
                }
                switch (which) {
                    case ALLAPP: {
                        return FihEffectTranstion.TransitionEffect.valueOf(preferences
                                .getString(
                                        PreferencesProvider.PRE_EFFECT_ALLAPP_KEY,
                                        defTransitionEffect));
                    }
                    default: {
                        return FihEffectTranstion.TransitionEffect.valueOf(preferences.getString(
                            key,
                            defTransitionEffect));

                    }
                }
            }

        }

        public static class Homescreen {
            private static final String UI_HOMESCREEN_GRID = "ui_homescreen_grid";

            public static int getNumberHomescreens(Context context) {
                return ConfigureManager.getScreenCount();
            }

            /**
             * screenCount is a change added to the current count; for example, 5 existing screens
             * with -1 saves and returns 4.
             */
            public static int updateNumberHomescreens(Context context, int screenCount) {
                int count = getNumberHomescreens(context) + screenCount;
                ConfigureManager.saveScreenCount(count);
                return count;
            }

            public static int getDefaultHomescreen(Context context,
                    final int defaultScreen) {
                return ConfigureManager.getMainScreen();
            }

            /**
             * Saves the given index as the main screen and returns that same index.
             */
            public static int updateDefaultHomescreen(Context context,
                    final int defaultScreen) {

                ConfigureManager.saveMainScreen(defaultScreen);
                return defaultScreen;
            }

            /**
             * The grid is stored as "Y|X"; for example, "4|5" gives 5 here and 4 from
             * getCellCountY. When nothing is stored, the fallback "0|defaultCountX" yields
             * defaultCountX.
             */
            public static int getCellCountX(Context context, final int defaultCountX) {
                SharedPreferences preferences = context.getSharedPreferences(
                        PreferencesProvider.PREFERENCES_KEY,
                        Context.MODE_PRIVATE);

                String currentGrid;
                String[] currentGrids;
                int cellCountX = defaultCountX;
                int cellCountY = 0;

                currentGrid = preferences.getString(UI_HOMESCREEN_GRID, cellCountY + "|" + cellCountX);
                // The pipe is escaped because split takes a regular expression, where a bare "|"
                // would match the empty string between characters.
                currentGrids = currentGrid.split("\\|");

                try {
                    // A non-numeric X part leaves cellCountX at defaultCountX.
                    cellCountX = Integer.parseInt(currentGrids[1]);
                } catch (NumberFormatException n) {
                    // Default grid size
                }
                return cellCountX;
            }

            /**
             * Mirror of getCellCountX that reads the first field; the fallback "defaultCountY|0"
             * makes a missing setting return defaultCountY.
             */
            public static int getCellCountY(Context context, final int defaultCountY) {
                SharedPreferences preferences = context.getSharedPreferences(
                        PreferencesProvider.PREFERENCES_KEY,
                        Context.MODE_PRIVATE);

                String currentGrid;
                String[] currentGrids;
                int cellCountX = 0;
                int cellCountY = defaultCountY;

                currentGrid = preferences.getString(UI_HOMESCREEN_GRID, cellCountY + "|" + cellCountX);
                currentGrids = currentGrid.split("\\|");

                try {
                    // A non-numeric Y part leaves cellCountY at defaultCountY.
                    cellCountY = Integer.parseInt(currentGrids[0]);
                } catch (NumberFormatException n) {
                    // Default grid size
                }
                return cellCountY;
            }

        }

    }

}
