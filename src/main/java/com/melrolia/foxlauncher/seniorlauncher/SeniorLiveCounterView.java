package com.melrolia.foxlauncher.seniorlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melrolia.foxlauncher.LiveCounterHandle;

/**
 * The count of new items (missed calls, unread messages) on a tile. Only the apps that keep such
 * a count get one; the tiles of all other apps drop this view. It shows the count while it is
 * attached, and no text when the count is 0.
 */
public class SeniorLiveCounterView extends TextView {
    private Intent mIntent;
    private LiveCounterHandle mLiveCounter;

    public SeniorLiveCounterView(Context context) {
        super(context);
    }

    public SeniorLiveCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeniorLiveCounterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether the tile of this intent has a count to show; the view then counts for it. */
    boolean needShow(Intent intent) {
        mIntent = intent;
        return LiveCounterHandle.getCounterUri(intent) != null;
    }

    /** The activity whose app's count this view shows. */
    public ComponentName getComponent() {
        return mIntent == null ? null : mIntent.getComponent();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (LiveCounterHandle.getCounterUri(mIntent) != null) {
            if (mLiveCounter == null) {
                mLiveCounter = new LiveCounterHandle(getContext(), mIntent);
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
