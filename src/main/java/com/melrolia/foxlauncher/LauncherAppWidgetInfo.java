/*
 * Carries one home-screen widget's host id and provider, and writes both into its favorites row
 * after the base item fields. The constructor fixes the item type to app widget.
 */
package com.melrolia.foxlauncher;

import android.content.ComponentName;
import android.content.ContentValues;

/**
 * An app widget on the home screen: its id at the launcher's AppWidgetHost and its provider.
 */
class LauncherAppWidgetInfo extends ItemInfo {
    int appWidgetId;
    ComponentName providerName;

    LauncherAppWidgetInfo(int appWidgetId, ComponentName providerName) {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
        this.appWidgetId = appWidgetId;
        this.providerName = providerName;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(LauncherSettings.Favorites.APPWIDGET_ID, appWidgetId);
        // A null provider leaves the provider column out of the values, so an update keeps the
        // stored one.
        if (providerName != null) {
            values.put(LauncherSettings.Favorites.APPWIDGET_PROVIDER, providerName.flattenToString());
        }
    }
}
