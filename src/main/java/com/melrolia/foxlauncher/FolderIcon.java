/*
 * A folder's home-screen icon, showing its title and holding a Folder bound to the same
 * FolderInfo, whose taps and long presses the Launcher handles.
 */
package com.melrolia.foxlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * The home-screen icon of a folder: the folder picture and its title. It holds the Folder that a
 * tap opens.
 */
class FolderIcon extends FihTextView {
    FolderInfo mInfo;
    Folder mFolder;

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    static FolderIcon fromXml(int resId, Launcher launcher, ViewGroup group, FolderInfo folderInfo) {
        FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(resId, group, false);
        icon.mInfo = folderInfo;
        icon.setText(folderInfo.title);
        icon.setTag(folderInfo);
        icon.setOnClickListener(launcher);
        icon.setOnLongClickListener(launcher);
        // The folder view is inflated and bound as soon as the icon is made, so its contents are
        // already sorted before the first tap opens it.
        icon.mFolder = Folder.fromXml(launcher);
        icon.mFolder.bind(folderInfo, icon);
        return icon;
    }
}
