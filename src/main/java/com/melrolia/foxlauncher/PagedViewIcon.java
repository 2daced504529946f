/*
 * Shows an application or shortcut as a title with its bitmap drawn above it, and dims itself
 * while pressed. An apply method stores the bitmap, wraps it in a drawable and sets the item as
 * the view's tag. That tag later decides whether a live counter is drawn when the view is
 * attached, and the counter's data is cleared on detach. lockDrawableState keeps the dimmed alpha
 * after a press ends until resetDrawableState is called.
 */
package com.melrolia.foxlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

public class PagedViewIcon extends FihTextView {
	private static final String TAG = "FoxLauncher.PagedViewIcon";
	
    /**
     * Alpha set while pressed; it stays in place after release while the state is locked.
     */
    private static final float PRESS_ALPHA = 0.4f;

    public boolean mLockDrawableState = false;

    private Bitmap mIcon;
    private PressedCallback mPressedCallback;
    private FastBitmapDrawable mIconDrawable;
    
    private LiveCounterHandle mLiveCounter;

    public PagedViewIcon(Context context) {
        this(context, null);
    }

    public PagedViewIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void applyFromApplicationInfo(ApplicationInfo info, boolean scaleUp,
            PressedCallback cb) {
        mIcon = info.iconBitmap;
        mPressedCallback = cb;
        
        // The drawable is rebuilt on each apply, using the mode inherited from the parent text
        // view; the top slot puts the icon above the title.
        mIconDrawable = new FastBitmapDrawable(mIcon, mMode, getContext());
        setCompoundDrawablesWithIntrinsicBounds(null, mIconDrawable,
                null, null);
        setText(info.title);
        setTag(info);
    }

    public void applyFromShortcutInfo(ShortcutInfo info, boolean scaleUp,
            PressedCallback cb) {
        mIcon = info.getIcon(null);
        mPressedCallback = cb;
        
        mIconDrawable = new FastBitmapDrawable(mIcon, mMode, getContext());
        setCompoundDrawablesWithIntrinsicBounds(null, mIconDrawable,
                null, null);
        setText(info.title);
        setTag(info);
    }

    public void lockDrawableState() {
        mLockDrawableState = true;
    }

    public void resetDrawableState() {
        mLockDrawableState = false;
        // Posting defers the refresh to the view's message queue, so drawableStateChanged runs
        // again after the unlock and restores alpha 1 if the view is no longer pressed.
        post(new Runnable() {
            @Override
            public void run() {
                refreshDrawableState();
            }
        });
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        
        // The callback fires on each drawable state change seen while pressed, so it can run more
        // than once per press.
        if (isPressed()) {
            setAlpha(PRESS_ALPHA);
            if (mPressedCallback != null) {
                mPressedCallback.iconPressed(this);
            }
        } else if (!mLockDrawableState) {
            setAlpha(1.0f);
        }
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(getTag()!=null  && getTag() instanceof ShortcutInfo){
			ShortcutInfo shortcutInfo=(ShortcutInfo)getTag();
			if(shortcutInfo!=null && shortcutInfo.intent!=null && isLiveCounterApplication(shortcutInfo.intent)){
				// The handle is created once and reused on later attachments; each attach redraws
				// the counter.
				if(mLiveCounter ==null){
					mLiveCounter = new LiveCounterHandle(getContext(), shortcutInfo.intent);
				}
				mLiveCounter.drawLiveCounter();
			}
		}
		if(getTag()!=null  && getTag() instanceof ApplicationInfo){
			ApplicationInfo appInfo=(ApplicationInfo)getTag();
			if(appInfo!=null && appInfo.intent!=null && isLiveCounterApplication(appInfo.intent)){
				if(mLiveCounter ==null){
					mLiveCounter = new LiveCounterHandle(getContext(), appInfo.intent);
				}
				mLiveCounter.drawLiveCounter();
			}
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only the handle's data is cleared; the handle itself is kept for the next attach.
		if (mLiveCounter != null) {
			mLiveCounter.clearData();
		}
	}

    public interface PressedCallback {
        void iconPressed(PagedViewIcon icon);
    }
}
