/*
 * Turns activities into a label and a square bitmap icon sized by app_icon_size, loading each one
 * once and keeping it by component until its package is removed. Every non-private method is
 * synchronized on the cache, so callers on several threads share one map safely. getPackageIcon
 * draws its icon afresh on each call and never stores it.
 */
package com.melrolia.foxlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Labels and icons of activities, kept per component once loaded.
 */
class IconCache {
    private static class Entry {
        CharSequence title;
        Bitmap icon;
    }

    private final PackageManager mPackageManager;
    private final int mIconSize;
    private final CDAUtils mCDA;
    private final HashMap<ComponentName, Entry> mCache = new HashMap<ComponentName, Entry>();

    IconCache(Context context) {
        mPackageManager = context.getPackageManager();
        mIconSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        // The device's customisation may replace apps' icons; without it the list is empty.
        mCDA = new CDAUtils(context);
        mCDA.loadAppIconList(context.getResources().getDisplayMetrics().densityDpi);
    }

    synchronized CharSequence getTitle(ResolveInfo info) {
        return entry(info).title;
    }

    synchronized Bitmap getIcon(ResolveInfo info) {
        return entry(info).icon;
    }

    /** The icon of the activity that the intent resolves to, or null when none does. */
    synchronized Bitmap getIcon(Intent intent) {
        ResolveInfo info = mPackageManager.resolveActivity(intent, 0);
        return info == null ? null : entry(info).icon;
    }

    /** The icon of an installed package, for an app that may have no launchable activity. */
    synchronized Bitmap getPackageIcon(String packageName) {
        try {
            return createIconBitmap(mPackageManager.getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            return createIconBitmap(mPackageManager.getDefaultActivityIcon());
        }
    }

    /** Forgets the entries of a package, so that a changed app is loaded again. */
    synchronized void remove(String packageName) {
        mCache.keySet().removeIf(cn -> cn.getPackageName().equals(packageName));
    }

    /**
     * The key is built from the activity's package and class, so two ResolveInfo objects for the
     * same activity share one entry. The label and icon load only on the first miss, and a
     * customised icon from mCDA is used over the app's own whenever it is not null.
     */
    private Entry entry(ResolveInfo info) {
        ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        Entry entry = mCache.get(cn);
        if (entry == null) {
            entry = new Entry();
            entry.title = info.loadLabel(mPackageManager);
            Drawable icon = mCDA.loadIconFromCDA(info.activityInfo.packageName);
            entry.icon = createIconBitmap(icon != null ? icon : info.loadIcon(mPackageManager));
            mCache.put(cn, entry);
        }
        return entry;
    }

    /**
     * Draws the drawable stretched to a mIconSize square in ARGB_8888; with app_icon_size at 72
     * pixels, any icon becomes a 72 by 72 bitmap. The canvas is detached afterwards so it no
     * longer holds the returned bitmap.
     */
    private Bitmap createIconBitmap(Drawable icon) {
        Bitmap bitmap = Bitmap.createBitmap(mIconSize, mIconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, mIconSize, mIconSize);
        icon.draw(canvas);
        canvas.setBitmap(null);
        return bitmap;
    }
}
