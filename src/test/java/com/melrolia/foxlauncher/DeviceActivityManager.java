/*
 * Robolectric shadow of ActivityManager backed by static fields: tests set up processes through
 * reset and run, then read killed to see what the launcher ended. The launcher's reads of running
 * processes, total and free memory, and per-process memory all come from these fields. Each kill
 * removes the package's processes and adds their memory back to the free total.
 */
package com.melrolia.foxlauncher;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part of ActivityManager: running processes with their private memory, free
 * memory, and kills that end a package's processes and free their memory.
 */
@Implements(ActivityManager.class)
public class DeviceActivityManager extends ShadowActivityManager {
    public static final long MB = 1024 * 1024;
    public static final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
    /**
     * Keyed by pid, in kilobytes: run(…, 300) stores 307200.
     */
    public static final Map<Integer, Integer> privateDirtyKb = new HashMap<>();
    public static final List<String> killed = new ArrayList<>();
    static long totalMem;
    static long availMem;

    public static void reset(long totalMb, long availMb) {
        processes.clear();
        privateDirtyKb.clear();
        killed.clear();
        // Stored in bytes, so reset(3000, 1500) gives 3000 × 1048576 total.
        totalMem = totalMb * MB;
        availMem = availMb * MB;
    }

    /** Installs an app and runs it in its own process. */
    public static void run(String pkg, CharSequence label, int pid, int privateDirtyMb) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // The process name is the package name, and that is what killBackgroundProcesses matches
        // on.
        processes.add(new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] {pkg}));
        privateDirtyKb.put(pid, privateDirtyMb * 1024);
    }

    @Implementation
    protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        // Returns a copy, so a kill during the caller's loop does not change the list it walks.
        return new ArrayList<>(processes);
    }

    @Implementation
    protected void getMemoryInfo(ActivityManager.MemoryInfo info) {
        info.totalMem = totalMem;
        info.availMem = availMem;
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            result[i] = new Debug.MemoryInfo();
            // A pid that run never added reports 0.
            result[i].dalvikPrivateDirty = privateDirtyKb.getOrDefault(pids[i], 0);
        }
        return result;
    }

    @Implementation
    protected void killBackgroundProcesses(String pkg) {
        // Recorded even when no process matches, in call order.
        killed.add(pkg);
        processes.removeIf(p -> {
            if (!p.processName.equals(pkg)) {
                return false;
            }
            // Converts kilobytes to bytes: 307200 × 1024 = 314572800 bytes, the 300 MB the process
            // held.
            availMem += privateDirtyKb.remove(p.pid) * 1024L;
            return true;
        });
    }
}
