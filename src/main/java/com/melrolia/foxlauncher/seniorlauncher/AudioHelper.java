/*
 * Keeps one senior-launcher item's title and icon in step with the phone's ringer mode, and lets
 * the user cycle that mode. setUpdateView reads the current mode, draws the item and registers a
 * receiver for ringer-mode-change broadcasts. Each broadcast stores the new mode in mRingMode and
 * redraws the item; releaseUpdateView detaches the item and unregisters the receiver.
 * changeAudioMode sets the next mode in the cycle normal, vibrate, silent on a background task.
 * The item changes only when the resulting broadcast arrives.
 */
package com.melrolia.foxlauncher.seniorlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Vibrator;

import com.melrolia.foxlauncher.R;

public class AudioHelper {
    private Context mContext;
    private SeniorItemView mAudioItem;
    /**
     * Last known ringer mode, read by changeAudioMode and by both lookups. Before setUpdateView it
     * is 0, which is AudioManager.RINGER_MODE_SILENT, and a broadcast without the extra also reads
     * as 0.
     */
    private int mRingMode;

    private static final String AUDIO_CHANGE_ACTION = "android.media.RINGER_MODE_CHANGED";
    private IntentFilter mIntentFilter;
    /**
     * Lets releaseUpdateView be called when no receiver is registered without unregisterReceiver
     * throwing.
     */
    private boolean mRegistered = false;

    public AudioHelper(Context context) {
        mContext = context;
        mIntentFilter = new IntentFilter(AUDIO_CHANGE_ACTION);
    }

    private BroadcastReceiver mAudioChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(AUDIO_CHANGE_ACTION)) {
                mRingMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, 0);
                readAudioState();
            }
        }
    };

    /**
     * Does not check mRegistered, so each setUpdateView should be paired with a releaseUpdateView
     * before it is called again.
     */
    private void registerAudioChange() {
        mContext.registerReceiver(mAudioChangeReceiver, mIntentFilter);
        mRegistered = true;
    }

    private void unregistAudioChange() {
        if (mRegistered) {
            mContext.unregisterReceiver(mAudioChangeReceiver);
            mRegistered = false;
        }
    }

    public void changeAudioMode() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                // Starts at NORMAL so an unknown mode falls back to normal ringing. Example:
                // NORMAL gives VIBRATE plus a 200 ms vibration as feedback, VIBRATE gives SILENT,
                // and SILENT gives NORMAL.
                int nextRingMode = AudioManager.RINGER_MODE_NORMAL;
                if (AudioManager.RINGER_MODE_NORMAL == mRingMode) {
                    nextRingMode = AudioManager.RINGER_MODE_VIBRATE;
                    Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(200);
                } else if (AudioManager.RINGER_MODE_VIBRATE == mRingMode) {
                    nextRingMode = AudioManager.RINGER_MODE_SILENT;
                } else if (AudioManager.RINGER_MODE_SILENT == mRingMode) {
                    nextRingMode = AudioManager.RINGER_MODE_NORMAL;
                }
                AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                // Neither mRingMode nor the item is touched here; the RINGER_MODE_CHANGED
                // broadcast that follows updates both.
                audioManager.setRingerMode(nextRingMode);
                return null;
            }
        };
        task.execute();

    }

    public void setUpdateView(SeniorItemView audioItem) {
        mAudioItem = audioItem;
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Read directly so the item is drawn correctly before any broadcast arrives.
        mRingMode = audioManager.getRingerMode();
        readAudioState();
        registerAudioChange();
    }

    public void releaseUpdateView() {
        mAudioItem = null;
        unregistAudioChange();
    }

    public void readAudioState() {
        // Does nothing after releaseUpdateView or when the view's tag is not a SeniorItemInfo.
        // Otherwise it updates both the info and the view so they agree.
        if (mAudioItem != null) {
            Object tag = mAudioItem.getTag();
            if (tag instanceof SeniorItemInfo) {
                SeniorItemInfo audioInfo = (SeniorItemInfo) tag;
                audioInfo.title = getAudioModeTitle();
                audioInfo.icon = getAudioModeDrawable();
                mAudioItem.setIconTitle(audioInfo.title);
                mAudioItem.setIconImage(audioInfo.icon);
            }
        }
    }

    private String getAudioModeTitle() {
        // An unknown mode keeps the ring title; getAudioModeDrawable falls back on the bell icon
        // the same way.
        int nRes = R.string.senior_item_sound_ring;
        switch (mRingMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                nRes = R.string.senior_item_sound_ring;
                break;
            case AudioManager.RINGER_MODE_SILENT:
                nRes = R.string.senior_item_sound_silent;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                nRes = R.string.senior_item_sound_vibrate;
                break;
            default:
                break;
        }
        return mContext.getResources().getString(nRes);
    }

    private Drawable getAudioModeDrawable() {
        int nRes = R.drawable.ic_launcher_bell;
        switch (mRingMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                nRes = R.drawable.ic_launcher_bell;
                break;
            case AudioManager.RINGER_MODE_SILENT:
                nRes = R.drawable.ic_launcher_nobell;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                nRes = R.drawable.ic_launcher_shock;
                break;
            default:
                break;
        }
        return mContext.getResources().getDrawable(nRes);
    }

}
