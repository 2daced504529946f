/*
 * Wraps a ResolveInfo with the ComponentName built from its activity's package and class names,
 * and compares entries only by that component. The constructor throws a RuntimeException on a null
 * ResolveInfo, activityInfo, package name or class name, so every instance has a non-null
 * component. The same overloads return false for a null argument instead of throwing.
 */
package com.melrolia.foxlauncher;

import android.content.ComponentName;
import android.content.pm.ResolveInfo;

public class ApplicationInfo2 {
    private final ResolveInfo mResolveInfo;
    private final ComponentName mComponentName;
    
    public ApplicationInfo2(ResolveInfo ri) {
        if (ri == null || ri.activityInfo == null || ri.activityInfo.packageName == null
                || ri.activityInfo.name == null) {
            throw new RuntimeException("Create ApplicationInfo2 with wrong parameter.");
        }
        
        mResolveInfo = ri;
        mComponentName = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
    }

    public boolean same(ComponentName cn) {
        // A null cn gives false through the equals contract.
        return mComponentName.equals(cn);
    }
    
    public boolean same(ResolveInfo ri) {
        if (ri == null || ri.activityInfo == null)
            return false;

        ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        if (mComponentName.equals(cn))
            return true;

        return false;
    }

    public boolean same(ApplicationInfo2 info) {
        if (info != null)
            return same(info.mComponentName);
        else
            return false;
    }
    
    public ResolveInfo resolveInfo() {
        return mResolveInfo;
    }
    
    public ComponentName component() {
        return mComponentName;
    }
}
