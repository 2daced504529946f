/*
 * Keeps a list of launchable activities, one entry per component, plus separate lists recording
 * the entries that package changes added, removed or modified. initData rebuilds the list from a
 * query result; addPackage, removePackage and updatePackage query the package manager for one
 * package's MAIN/LAUNCHER activities and compare them with data. Every public method is
 * synchronized on the instance, so the four lists change together, and the private helpers are
 * called only from inside those methods.
 */
package com.melrolia.foxlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AllAppsList2 {
    private static final String TAG = "AllAppList2";

    private final ArrayList<ApplicationInfo2> data = new ArrayList<ApplicationInfo2>();
    /**
     * The change lists only grow on package updates; only clear empties them, and initData calls
     * clear.
     */
    private final ArrayList<ApplicationInfo2> added = new ArrayList<ApplicationInfo2>();
    private final ArrayList<ApplicationInfo2> removed = new ArrayList<ApplicationInfo2>();
    private final ArrayList<ApplicationInfo2> modified = new ArrayList<ApplicationInfo2>();

    public AllAppsList2() {
    }

    public synchronized void clear() {
        data.clear();
        added.clear();
        removed.clear();
        modified.clear();
    }

    /**
     * Earlier change lists are discarded too, and duplicates in ris are not filtered; an
     * incomplete ResolveInfo makes the ApplicationInfo2 constructor throw.
     */
    public synchronized void initData(List<ResolveInfo> ris) {
        clear();
        for (ResolveInfo ri : ris) {
            data.add(new ApplicationInfo2(ri));
        }
    }

    /**
     * A null component returns false without scanning.
     */
    public synchronized boolean contain(ComponentName cn) {
        if (cn != null) {
            for (ApplicationInfo2 c : data) {
                if (c.same(cn)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public synchronized boolean contain(ResolveInfo ri) {
        for (ApplicationInfo2 ai : data) {
            if (ai.same(ri)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Only activities not already in data are added, so a second call for the same package adds
     * nothing; a null or empty query result leaves all lists unchanged.
     */
    public synchronized void addPackage(Context context, String packageName) {
        if (context == null || packageName == null) {
            return;
        }
        
        List<ResolveInfo> matches = findActivitiesForPackage(context, packageName);
        if (matches == null || matches.size() <= 0) {
            return;
        }

        for (ResolveInfo ri: matches) {
            if (!contain(ri)) {
                ApplicationInfo2 ai = new ApplicationInfo2(ri);
                data.add(ai);
                added.add(ai);
            }
        }
    }
    
    public synchronized void removePackage(String packageName) {
        if (packageName == null)
            return;

        // Walking backward lets remove(i) run without shifting entries not yet visited.
        for (int i = data.size() - 1; i >= 0; --i) {
            ApplicationInfo2 ai = data.get(i);
            if (packageName.equals(ai.component().getPackageName())) {
                removed.add(ai);
                data.remove(i);
            }
        }
    }

    public synchronized void updatePackage(Context context, String packageName) {
        if (context == null || packageName == null) {
            return;
        }

        List<ResolveInfo> matches = findActivitiesForPackage(context, packageName);
        // A package with no launcher activities left is handled as a full removal.
        if (matches == null || matches.size() <= 0) {
            removePackage(packageName);
            return;
        }
        
        // 1. Remove unavailable application
        for (int i = data.size() - 1; i >= 0; --i) {
            ApplicationInfo2 ai = data.get(i);
            if (packageName.equals(ai.component().getPackageName())) {
                // Entries of this package that the new query no longer returns move to removed.
                if (!findActivity(matches, ai)) {
                    removed.add(ai);
                    data.remove(i);
                } 
            }
        }

        // 2. Find modify activity
        for (ResolveInfo ri : matches) {
            // Every match already present is recorded as modified even if nothing changed, and the
            // entry keeps its old ResolveInfo.
            ApplicationInfo2 ai = findApplicationInfoLocked(ri);
            if (ai != null) {
                // modify
                modified.add(ai);
            } else {
                // added
                ApplicationInfo2 ai2 = new ApplicationInfo2(ri);
                data.add(ai2);
                added.add(ai2);
            }
        }
    }
    
    /**
     * Asks for activities handling ACTION_MAIN with CATEGORY_LAUNCHER, limited to one package,
     * with flags 0.
     */
    private List<ResolveInfo> findActivitiesForPackage(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);
        
        return packageManager.queryIntentActivities(mainIntent, 0);
    }
    
    private boolean findActivity(List<ResolveInfo> ris, ApplicationInfo2 ai) {
        if (ai == null)
            return false;
        Iterator<ResolveInfo> iterator = ris.iterator();
        while (iterator.hasNext()) {
            ResolveInfo ri = iterator.next();
            if (ai.same(ri))
                return true;
        }

        return false;
    }
    
    /**
     * Returns the first entry with the same component, or null.
     */
    private ApplicationInfo2 findApplicationInfoLocked(ResolveInfo info) {
        Iterator<ApplicationInfo2> iterator = data.iterator();
        while (iterator.hasNext()) {
            ApplicationInfo2 ai = iterator.next();
            if (ai.same(info))
                return ai;
        }

        return null;
    }
}
