package com.melrolia.foxlauncher.seniorlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * The count of new items (missed calls, unread messages) on a tile. Only the apps that keep such
 * a count get one; the tiles of all other apps drop this view. It shows no text until a count is
 * set.
 */
public class SeniorLiveCounterView extends TextView {
    /** The activities whose apps keep a count. */
    private static final List<String> COUNTED = Arrays.asList(
            "com.android.dialer.DialtactsActivity",
            SeniorUtility.CONTACT_DIALER_CLASS_NAME,
            "com.android.mms.ui.ConversationList",
            "com.android.mms.ui.BootActivity",
            "com.android.mms.ui.traditional.MessageLaunchActivity");

    public SeniorLiveCounterView(Context context) {
        super(context);
    }

    public SeniorLiveCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeniorLiveCounterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether the tile of this intent has a count to show. */
    boolean needShow(Intent intent) {
        ComponentName cn = intent == null ? null : intent.getComponent();
        return cn != null && COUNTED.contains(cn.getClassName());
    }
}
