/*
 * Plain mutable record for one menu entry: either a resource icon id with a title, or a loaded
 * icon drawable, label and the package and activity names behind it. Callers read and write the
 * public fields directly.
 */
package com.melrolia.foxlauncher.utility;

import android.graphics.drawable.Drawable;

public class MenuItemHolder {
    public int icon;
    public CharSequence title;
    public Drawable iconDrawable;
    public String packageName;
    public CharSequence activityName;
    public String effect;
    public int index;

    public MenuItemHolder(){}
    public MenuItemHolder(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public MenuItemHolder(Drawable iconDrawable, CharSequence title, String packageName, CharSequence activityName) {
        this.iconDrawable = iconDrawable;
        this.title = title;
        this.packageName = packageName;
        this.activityName = activityName;
    }
}
