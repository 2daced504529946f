/*
 * Contract for an all-apps view: setup receives the launcher and drag controller, list methods
 * take ItemInfo lists, and Watcher receives zoom values.
 */
package com.melrolia.foxlauncher;

import java.util.ArrayList;

public interface AllAppsView {

    public interface Watcher {
        public void zoomed(float zoom);
    }

    void setup(Launcher launcher, DragController dragController);
    void surrender();
    void reset();
    boolean isVisible();
    boolean isAnimating();
    void setApps(ArrayList<ItemInfo> list);
    void addApps(ArrayList<ItemInfo> list);
    void removeApps(ArrayList<ItemInfo> list);
    void updateApps(ArrayList<ItemInfo> list);
    void zoom(float zoom, boolean animate);
    void dumpState();
}
