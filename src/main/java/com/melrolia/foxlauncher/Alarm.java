/*
 * Runs a listener once on the main thread after a delay: setAlarm replaces any pending run with a
 * new one, cancelAlarm drops it, and the pending flag stays true from setAlarm until the run
 * starts or the alarm is cancelled.
 */
package com.melrolia.foxlauncher;

import android.os.Handler;
import android.os.Looper;

/**
 * A single alarm on the main thread: setting it again moves it, and cancelling stops it.
 */
class Alarm implements Runnable {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnAlarmListener mAlarmListener;
    private boolean mAlarmPending;

    void setOnAlarmListener(OnAlarmListener listener) {
        mAlarmListener = listener;
    }

    void setAlarm(long millisecondsInFuture) {
        // Removing this runnable first means only the latest delay counts: setAlarm(500) followed
        // by setAlarm(200) fires once, 200 ms after the second call.
        mHandler.removeCallbacks(this);
        mAlarmPending = true;
        mHandler.postDelayed(this, millisecondsInFuture);
    }

    void cancelAlarm() {
        mHandler.removeCallbacks(this);
        mAlarmPending = false;
    }

    boolean alarmPending() {
        return mAlarmPending;
    }

    @Override
    public void run() {
        // The flag is cleared before the listener runs, so a listener that calls setAlarm again
        // sees the new alarm as pending.
        mAlarmPending = false;
        if (mAlarmListener != null) {
            mAlarmListener.onAlarm(this);
        }
    }
}
