package com.melrolia.foxlauncher;

import android.view.View;

/**
 * Interface that a view can implement to customize the way it enters and exits
 * the All Apps view.
 */
interface LauncherTransitionable {
    /**
     * Returns the content area of the view, can be the view itself
     */
    View getContent();

    /**
     * Called before launcher transition start
     * 
     * @param launcher
     *            the launcher
     * @param animated
     *            true if the changes should be animated, false if they should
     *            happen immediately
     * @param toDrawer
     *            true if the transition is to the drawer.
     */
    void onLauncherTransitionPrepare(Launcher launcher, boolean animated,
            boolean toDrawer);

    /**
     * Called when the transition has started. It will be followed
     * by {@link #onLauncherTransitionEnd(Launcher, boolean, boolean)}.
     * 
     * @param launcher
     *            the launcher
     * @param animated
     *            true if the changes should be animated, false if they should
     *            happen immediately
     * @param toDrawer
     *            true if the transition is to the drawer.
     */
    void onLauncherTransitionStart(Launcher launcher, boolean animated,
            boolean toDrawer);

    /**
     * Called when the transition has ended.
     * 
     * @param launcher
     *            the launcher
     * @param animated
     *            true if the changes should be animated, false if they should
     *            happen immediately
     * @param toDrawer
     *            true if the transition is to the drawer.
     */
    void onLauncherTransitionEnd(Launcher launcher, boolean animated,
            boolean toDrawer);

    /**
     * This will be called during transition, as the progress changes.
     * 
     * @param launcher
     *            the launcher
     * @param t
     *            value between 0 and 1 representing the progress, 0 means the
     *            view is hidden, 1 means the view is shown.
     */
    void onLauncherTransitionStep(Launcher launcher, float t);
}
