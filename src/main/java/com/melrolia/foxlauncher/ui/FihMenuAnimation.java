package com.melrolia.foxlauncher.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class FihMenuAnimation {
	
	/**
	 * Rotates about the view's own centre. fillAfter keeps the end angle once the animation
	 * finishes.
	 */
	public static Animation getRotateAnimation(float fromDegrees,
			float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		return rotate;
	}

	/**
	 * Runs from the last child down to 0, so lower indices get longer start offsets. count is the
	 * divisor, so childNum must be at least 2. Each item starts at the container's bottom-left
	 * corner (its margins reversed) and overshoots into place.
	 */
	public static void startAnimationsOut(ViewGroup containerView,
			int childNum, int durationMillis) {
		int count = childNum - 1;
		for (int i = count; i >= 0; i--) {
			FihPathMenuItem item = (FihPathMenuItem) containerView
					.getChildAt(i);
			final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) item
					.getLayoutParams();
			TranslateAnimation appear = new TranslateAnimation(0
					- params.leftMargin, 0, 0 + params.bottomMargin, 0);
			appear.setFillAfter(true);
			appear.setDuration(durationMillis);
			// With 4 items (count 3): i=3 starts after 16 ms and i=0 after 66 ms.
			appear.setStartOffset(((childNum - i) * 50) / (count));
			appear.setInterpolator(new OvershootInterpolator(3.0f));
			item.startAnimation(appear);
		}
	}

	public static void startAnimationsIn(ViewGroup containerView,
			int durationMillis, final FihPathMenu pathMenu) {
		for (int i = 0; i < containerView.getChildCount(); i++) {
			final FihPathMenuItem item = (FihPathMenuItem) containerView
					.getChildAt(i);
			final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) item
					.getLayoutParams();
			TranslateAnimation goOut = new TranslateAnimation(0, 0
					- params.leftMargin, 0, 0 + params.bottomMargin);
			goOut.setFillAfter(true);
			goOut.setDuration(durationMillis);
			// With 4 children: i=0 waits 133 ms and i=3 waits 33 ms.
			goOut.setStartOffset((containerView.getChildCount() - i) * 100
					/ (containerView.getChildCount() - 1));
			goOut.setInterpolator(new AnticipateInterpolator(2.0f));
			// Only the first child's animation, which starts last, gets the listener. When it ends,
			// that item is hidden and the whole menu is released through dismiss().
			if (i == 0) {
				goOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationEnd(Animation arg0) {
						item.setVisibility(View.GONE);
						pathMenu.dismiss();
					}
				});
			}
			item.startAnimation(goOut);
		}
	}

}
