package com.melrolia.foxlauncher.taskmanager;

import android.graphics.drawable.Drawable;

/**
 * One row of the task list. The memory text is already formatted, like "20.00MB".
 */
public class RunningAppInfo {
    // label
    private String mLabel;
    // package name
    private String mPackageName;
    // icon
    private Drawable mIcon;
    // memory
    private String mMem;
    // process id
    private int mPid;
    // process name
    private String mProcessName;

    // constructor
    public RunningAppInfo(String lable, String pkgName, Drawable icon) {
        mLabel = lable;
        mPackageName = pkgName;
        mIcon = icon;
    }

    // set the process id
    public void setPid(int pid) {
        mPid = pid;
    }

    // set the process name
    public void setProcessName(String pname) {
        mProcessName = pname;
    }

    // set memory
    public void setMemory(String memory) {
        mMem = memory;
    }

    // get the label
    public String getAppLabel() {
        return mLabel;
    }

    // get the icon
    public Drawable getAppIcon() {
        return mIcon;
    }

    // get the package name
    public String getPkgName() {
        return mPackageName;
    }

    // get the process id
    public int getPid() {
        return mPid;
    }

    // get the process name
    public String getProcessName() {
        return mProcessName;
    }

    // get the memory
    public String getMemory() {
        return mMem;
    }

}
