package com.melrolia.foxlauncher;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label with an icon above it, drawn by a FastBitmapDrawable in the view's style.
 */
class FihTextView extends TextView {
    /** The FastBitmapDrawable style of the icon. */
    int mMode = FastBitmapDrawable.STYLE_NORMAL;

    FihTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Whether the icon of the app that the intent starts carries a live counter. The counters
     * come with their own work; until then no app has one.
     */
    boolean isLiveCounterApplication(Intent intent) {
        return false;
    }
}
