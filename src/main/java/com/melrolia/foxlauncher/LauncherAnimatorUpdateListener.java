/*
 * Turns a float animator value b into the pair (1 - b, b) for subclasses: 0.25 gives a = 0.75, b =
 * 0.25.
 */
package com.melrolia.foxlauncher;

import android.animation.ValueAnimator;

abstract class LauncherAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	public void onAnimationUpdate(ValueAnimator animation) {
		float b = (Float) animation.getAnimatedValue();
		float a = 1f - b;
		onAnimationUpdate(a, b);
	}

	abstract void onAnimationUpdate(float a, float b);
}
