package com.melrolia.foxlauncher;

/**
 * Callbacks run in the order started, then value changes with v from 0 to 1, then finished.
 */
interface TweenCallback {
    /**
     * Fires each time the tween value changes
     * @param v The current tween value, between 0 and 1
     * @param rounded The rounded value between 0 and 1
     */
    void onTweenValueChanged(float v, float rounded);

    /**
     * Fired when a tween begins
     */
	void onTweenStarted();

    /**
     * Fired when a tween ends
     */
	void onTweenFinished();
}
