/*
 * Folder item whose constructor fixes its type as a folder; shortcuts passed to add are kept in
 * order in contents.
 */
package com.melrolia.foxlauncher;

import java.util.ArrayList;

/**
 * A folder on the home screen and the shortcuts in it.
 */
class FolderInfo extends ItemInfo {
    ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();

    FolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
    }

    void add(ShortcutInfo item) {
        contents.add(item);
    }

    void setTitle(CharSequence title) {
        this.title = title;
    }
}
