/*
 * Shows a shortcut's icon above its title and keeps the shortcut as the view's tag. While the view
 * is attached, a shortcut whose intent belongs to a live-counter app gets a LiveCounterHandle that
 * draws its counter, and the handle's data is cleared on detach.
 */
package com.melrolia.foxlauncher;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The icon and label of an application or shortcut on the home screen.
 */
class BubbleTextView extends FihTextView {
    BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    LiveCounterHandle mLiveCounter;

    void applyFromShortcutInfo(ShortcutInfo info, IconCache iconCache) {
        // The icon is wrapped with the view's current mMode, so the mode must be set before this
        // call for the badge to show.
        setCompoundDrawablesWithIntrinsicBounds(null,
                new FastBitmapDrawable(info.getIcon(iconCache), mMode, getContext()), null, null);
        setText(info.title);
        // The tag is what onAttachedToWindow reads back to decide whether to draw a live counter.
        setTag(info);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getTag() instanceof ShortcutInfo && isLiveCounterApplication(((ShortcutInfo) getTag()).intent)) {
            // One handle per view, kept across detach and reattach.
            if (mLiveCounter == null) {
                mLiveCounter = new LiveCounterHandle(getContext(), ((ShortcutInfo) getTag()).intent);
            }
            mLiveCounter.drawLiveCounter();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mLiveCounter != null) {
            mLiveCounter.clearData();
        }
    }
}
