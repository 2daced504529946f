package com.melrolia.foxlauncher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrolia.foxlauncher.seniorlauncher.SeniorLiveCounterView;
import com.melrolia.foxlauncher.seniorlauncher.SeniorUtility;
import com.melrolia.foxlauncher.utility.QueryLiveCounter;

import java.util.Arrays;
import java.util.List;

/**
 * The live counter of an app: unread messages for the messaging app, missed calls for the phone.
 * It counts on the "query" thread, draws the count as a badge on the app's icons and on its
 * senior tiles, and counts again when the data changes.
 */
public class LiveCounterHandle {
    private static final List<String> MESSAGING = Arrays.asList(
            "com.android.mms.ui.ConversationList",
            "com.android.mms.ui.BootActivity",
            "com.android.mms.ui.traditional.MessageLaunchActivity");
    private static final List<String> PHONE = Arrays.asList(
            "com.android.dialer.DialtactsActivity",
            SeniorUtility.CONTACT_DIALER_CLASS_NAME);

    private final Context mContext;
    private final ComponentName mComponent;
    private final Uri mUri;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mObserving;
    /** The last count that was drawn. */
    int mCount;

    private final ContentObserver mObserver = new ContentObserver(mMainHandler) {
        @Override
        public void onChange(boolean selfChange) {
            drawLiveCounter();
        }
    };

    public LiveCounterHandle(Context context, Intent intent) {
        mContext = context;
        mComponent = intent.getComponent();
        mUri = getCounterUri(intent);
    }

    /** The data whose rows the app's counter counts, or null when the app has no counter. */
    public static Uri getCounterUri(Intent intent) {
        ComponentName cn = intent == null ? null : intent.getComponent();
        if (cn != null && MESSAGING.contains(cn.getClassName())) {
            return Telephony.Sms.Inbox.CONTENT_URI;
        } else if (cn != null && PHONE.contains(cn.getClassName())) {
            return CallLog.Calls.CONTENT_URI;
        }
        return null;
    }

    /** Counts on the query thread, then draws the count; from now on each change is counted. */
    public void drawLiveCounter() {
        if (mUri == null) {
            return;
        }
        if (!mObserving) {
            mContext.getContentResolver().registerContentObserver(mUri, true, mObserver);
            mObserving = true;
        }
        QueryLiveCounter.sQueryHandler.post(new Runnable() {
            public void run() {
                final int count = queryCount();
                mMainHandler.post(new Runnable() {
                    public void run() {
                        show(count);
                    }
                });
            }
        });
    }

    /** Stops following the data. */
    public void clearData() {
        if (mObserving) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserving = false;
        }
    }

    private int queryCount() {
        String selection = mUri.equals(Telephony.Sms.Inbox.CONTENT_URI) ? "read = 0"
                : CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE + " AND " + CallLog.Calls.NEW + " = 1";
        try (Cursor c = mContext.getContentResolver().query(mUri, new String[] {"_id"}, selection, null, null)) {
            return c == null ? 0 : c.getCount();
        } catch (RuntimeException e) {
            // No such data on this device, or no right to read it.
            return 0;
        }
    }

    private void show(int count) {
        mCount = count;
        if (!(mContext instanceof Activity)) {
            return;
        }
        Bitmap badge = count > 0 ? createBadge(count) : null;
        show(((Activity) mContext).getWindow().getDecorView(), count, badge);
    }

    /** Puts the count on every icon and tile of the app under the view. */
    private void show(View view, int count, Bitmap badge) {
        if (view instanceof FihTextView && startsThisApp(view.getTag())) {
            Drawable icon = ((TextView) view).getCompoundDrawables()[1];
            if (icon instanceof FastBitmapDrawable) {
                ((FastBitmapDrawable) icon).setLiveBitmap(badge);
                view.invalidate();
            }
        } else if (view instanceof SeniorLiveCounterView
                && mComponent.equals(((SeniorLiveCounterView) view).getComponent())) {
            ((TextView) view).setText(count > 0 ? String.valueOf(count) : "");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                show(group.getChildAt(i), count, badge);
            }
        }
    }

    private boolean startsThisApp(Object tag) {
        Intent intent = tag instanceof ShortcutInfo ? ((ShortcutInfo) tag).intent
                : tag instanceof ApplicationInfo ? ((ApplicationInfo) tag).intent : null;
        return intent != null && mComponent.equals(intent.getComponent());
    }

    private Bitmap createBadge(int count) {
        TextView badge = (TextView) LayoutInflater.from(mContext).inflate(R.layout.live_data_for_application, null);
        badge.setText(String.valueOf(count));
        badge.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        badge.layout(0, 0, badge.getMeasuredWidth(), badge.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(Math.max(1, badge.getMeasuredWidth()), Math.max(1, badge.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        badge.draw(new Canvas(b));
        return b;
    }
}
