/*
 * Holds the dock: a FrameLayout around one CellLayout whose grid size comes from XML attributes or
 * else from LauncherModel. A rank maps to a cell along x in portrait, and in landscape along a
 * column counted from the bottom up. resetLayout empties the grid and, only when ConfigureManager
 * reports two layers, builds an all-apps button at the rank set in resources. The view can be
 * hidden or shown by sliding translationY across its measured height, and each translation is
 * copied to the workspace's scrolling indicator.
 */
package com.melrolia.foxlauncher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.melrolia.foxlauncher.configure.ConfigureManager;

public class Hotseat extends FrameLayout {
	private static final String TAG = "FoxLauncher.Hotseat";

	/**
	 * Found in onFinishInflate and null until then.
	 */
	private CellLayout mContent;

	/**
	 * -1 means the attribute was not set; onFinishInflate then takes the model's counts.
	 */
	private int mCellCountX;
	private int mCellCountY;

	private BubbleTextView mAllAppButton;

	/**
	 * Store the target hotseat rank for the all apps button.
	 */
	private int mAllAppsButtonRank;

	/**
	 * Read once at construction and not updated later by this view.
	 */
	private boolean mIsLandscape;

	private Launcher mLauncher;

	public Hotseat(Context context) {
		this(context, null);
	}

	public Hotseat(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Hotseat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Hotseat, defStyle, 0);

		mCellCountX = a.getInt(R.styleable.Hotseat_cellCountX, -1);
		mCellCountY = a.getInt(R.styleable.Hotseat_cellCountY, -1);
		a.recycle();

		mAllAppsButtonRank = context.getResources().getInteger(R.integer.hotseat_all_apps_index);

		mIsLandscape = context.getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_LANDSCAPE;

		// Length in ms of the slide used by the animated setVisibility.
		mVisibleDuration = getResources().getInteger(R.integer.config_appsCustomizeFadeInTime);
		// Taken from the context when it is a Launcher; setup replaces it.
		if (context instanceof Launcher) {
			mLauncher = (Launcher) context;
		}
	}

	public void setup(Launcher launcher) {
		mLauncher = launcher;

		setOnKeyListener(new HotseatIconKeyEventListener());
	}

	CellLayout getLayout() {
		return mContent;
	}

	int getOrderInHotseat(int x, int y) {
		// In landscape the bottom cell is rank 0: with 5 rows, y = 4 gives 5 - 4 - 1 = 0.
		return mIsLandscape ? (mContent.getCountY() - y - 1) : x;
	}

	int getCellXFromOrder(int rank) {
		return mIsLandscape ? 0 : rank;
	}

	int getCellYFromOrder(int rank) {
		// Inverse of getOrderInHotseat in landscape: rank 0 with 5 rows gives y = 5 - 1 = 4.
		return mIsLandscape ? (mContent.getCountY() - (rank + 1)) : 0;
	}

	public boolean isAllAppsButtonRank(int rank) {
		return rank == mAllAppsButtonRank;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (mCellCountX < 0) {
			mCellCountX = LauncherModel.getCellCountX();
		}
		if (mCellCountY < 0) {
			mCellCountY = LauncherModel.getCellCountY();
		}

		mContent = (CellLayout) findViewById(R.id.layout);

		// The grid size has to be set before resetLayout places the button by rank.
		mContent.setGridSize(mCellCountX, mCellCountY);
		mContent.setIsHotseat(true);

		resetLayout();
	}

	void resetLayout() {
		// Removes the children without requesting a layout pass.
		mContent.removeAllViewsInLayout();

		// With any other layer count no button is added to the grid.
		if (ConfigureManager.getLayerCount() == 2) {
			// Add the Apps button
			Context context = getContext();
			LayoutInflater inflater = LayoutInflater.from(context);

			mAllAppButton =
					(BubbleTextView) inflater.inflate(R.layout.application,
							mContent, false);
			int padding = this.getResources().getDimensionPixelSize(R.dimen.hotseat_app_icon_padding_top);
			Utilities.adjustPadding(mAllAppButton,-1,padding,-1,-1);
			// Draws the drawable into a square bitmap of the app icon size, then puts back its old
			// bounds and detaches the bitmap from the canvas.
			int iconsize = (int) getResources().getDimension(R.dimen.app_icon_size);
			Bitmap defaultAllappsBmap = Bitmap.createBitmap(iconsize, iconsize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(defaultAllappsBmap);
			Drawable defaulticon = getResources().getDrawable(R.drawable.all_apps_button_icon);
			Rect oldBounds = defaulticon.getBounds();
			defaulticon.setBounds(0, 0, iconsize, iconsize);
			defaulticon.draw(canvas);
			defaulticon.setBounds(oldBounds);
			canvas.setBitmap(null);
			Drawable drawable = new BitmapDrawable(getResources(), defaultAllappsBmap);
			mAllAppButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			mAllAppButton.setContentDescription(context.getString(R.string.all_apps_button_label));
			// Returns false so the touch still reaches the click listener.
			mAllAppButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// mLauncher may not be set
					if (mLauncher != null
							&& (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
						mLauncher.onTouchDownAllAppsButton(v);
					}
					return false;
				}
			});
			mAllAppButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// mLauncher may not be set
					if (mLauncher != null) {
						mLauncher.onClickAllAppsButton(v);
					}

				}
			});

			// The configured rank is turned into a cell the same way as other hotseat ranks.
			int x = getCellXFromOrder(mAllAppsButtonRank);
			int y = getCellYFromOrder(mAllAppsButtonRank);

			CellLayout.LayoutParams lp = new CellLayout.LayoutParams(x, y, 1, 1);
			lp.canReorder = false;
			mContent.addViewToCellLayout(mAllAppButton, -1, 0, lp, true);
		}
	}

	/**
	 * Target visibility, stored so the end listener can apply it once the slide finishes.
	 */
	private int mVisibility = View.VISIBLE;
	private int mVisibleDuration;

	/**
	 * Animated calls only start a slide when a move is needed: showing needs a non-zero
	 * translation, and hiding needs translation 0. Calls without animation go through the
	 * overridden setVisibility.
	 */
	public void setVisibility(int visibility, boolean animated) {
		mVisibility = visibility;
		if (animated) {
			if (visibility == View.VISIBLE) {
				if (this.getTranslationY() != 0) {
					animateVisibility(visibility);
				}
			} else {
				if (this.getTranslationY() == 0) {
					animateVisibility(visibility);
				}
			}
		} else {
			setVisibility(visibility);
		}

	}

	private void animateVisibility(int visibility) {
		// Translation as a fraction of the height: showing slides from 1 to 0 and hiding from 0 to
		// 1. setFloatValues replaces the 0 to 1 range the animator was built with.
		float fromY = visibility == View.VISIBLE ? 1 : 0;
		float toY = visibility == View.VISIBLE ? 0 : 1;

		final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);

		animator.addUpdateListener(mUpdateListener);
		animator.setFloatValues(fromY, toY);
		animator.setDuration(mVisibleDuration);
		animator.addListener(mAnimatorListenerAdapter);
		// Started by a posted message rather than directly.
		Hotseat.this.post(new Runnable() {
			@Override
			public void run() {
				animator.start();
			}
		});
	}

	@Override
	public void setVisibility(int visibility) {
		// Making the view visible also clears any slide offset, so it shows in place.
		if (this.getTranslationY() != 0 && visibility == View.VISIBLE) {
			this.setTranslationY(0);
		}
		super.setVisibility(visibility);
	}

	private AnimatorListenerAdapter mAnimatorListenerAdapter = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animator) {
			super.onAnimationEnd(animator);
			// Applies the stored visibility after the slide, for example hiding the view once it
			// sits fully below.
			setVisibility(mVisibility);
		}
	};
	private ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float state = (Float) animation.getAnimatedValue();

			// A view slid a full height down is made visible first; that call resets the offset,
			// and the computed toY then replaces it.
			float toY = state * Hotseat.this.getMeasuredHeight();
			if (Hotseat.this.getTranslationY() == Hotseat.this.getMeasuredHeight()) {
				Hotseat.this.setVisibility(View.VISIBLE);
			}
			Hotseat.this.setTranslationY(toY);
		}
	};

	/**
	 * Over 600 ms after a 50 ms delay, the button grows to 1.35 times its size and back, wobbles
	 * with a shrinking rotation, and fades from 1 to 0, so it is left at alpha 0.
	 */
	protected void animAllappButton() {
		if (mAllAppButton != null) {
			PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f * 1.125f, 1f);
			PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f * 1.125f, 1f);
			PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
			PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofFloat("rotation", 0f, 50f, -22f, 28f, -14f, 16f, -9f, 9f,
					-6f, 3f, -1f, 0f);
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mAllAppButton, pvhScaleX, pvhScaleY, pvhAlpha, pvhRotate);
			animator.setDuration(600);
			animator.setInterpolator(new AccelerateInterpolator());
			animator.setStartDelay(50);
			animator.start();
		}
	}

	@Override
	public void setTranslationY(float translationY) {
		// Every translation is copied to the workspace's scrolling indicator when there is one, so
		// both move together.
		if (mLauncher != null && mLauncher.getWorkspace() != null && mLauncher.getWorkspace().getScrollingIndicator() != null) {
			mLauncher.getWorkspace().getScrollingIndicator().setTranslationY(translationY);
		}
		super.setTranslationY(translationY);
	}

	/**
	 * INVISIBLE keeps the button's cell in the layout.
	 */
	public void hideMiddleIcon() {
		if (mAllAppButton != null)
			mAllAppButton.setVisibility(INVISIBLE);
	}

	public void showMiddleIcon() {
		if (mAllAppButton != null)
			mAllAppButton.setVisibility(VISIBLE);
	}
}
