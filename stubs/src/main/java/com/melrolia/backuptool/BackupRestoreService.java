// A stand-in for the maker's backup library (com.melrolia.backuptool), which no registry serves.
// Written from what LauncherBackupService needs of it.
package com.melrolia.backuptool;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The bound client sends a Message whose what is one of the MSG_ codes, whose data is the Bundle
 * of arguments and whose replyTo is its Messenger. The result comes back to replyTo with the same
 * what and the result Bundle as data. While a backup or restore runs, its client is sent
 * MSG_PROGRESS messages with the percentage in arg1.
 * Backup and restore run one at a time on a worker thread; cancel and isBackedUp are answered at
 * once, so a cancel reaches a running backup or restore.
 */
public abstract class BackupRestoreService extends Service {
    public static final int MSG_BACKUP = 1;
    public static final int MSG_RESTORE = 2;
    public static final int MSG_CANCEL = 3;
    public static final int MSG_IS_BACKED_UP = 4;
    public static final int MSG_PROGRESS = 5;

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private volatile Messenger mProgressClient;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            final Bundle args = msg.getData();
            final Messenger client = msg.replyTo;
            if (what == MSG_CANCEL) {
                reply(client, what, cancel(args));
            } else if (what == MSG_IS_BACKED_UP) {
                reply(client, what, isBackedUp(args));
            } else if (what == MSG_BACKUP || what == MSG_RESTORE) {
                mWorker.execute(new Runnable() {
                    @Override
                    public void run() {
                        mProgressClient = client;
                        reply(client, what, what == MSG_BACKUP ? backup(args) : restore(args));
                    }
                });
            }
        }
    });

    public abstract Bundle backup(Bundle args);

    public abstract Bundle restore(Bundle args);

    public abstract Bundle cancel(Bundle args);

    public abstract Bundle isBackedUp(Bundle args);

    /** Sends percent (0 to 100) to the client of the running backup or restore. */
    protected void updateProgress(int percent) {
        send(mProgressClient, Message.obtain(null, MSG_PROGRESS, percent, 0));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        mWorker.shutdown();
        super.onDestroy();
    }

    private static void reply(Messenger client, int what, Bundle result) {
        Message msg = Message.obtain(null, what);
        msg.setData(result);
        send(client, msg);
    }

    private static void send(Messenger client, Message msg) {
        if (client == null) {
            return;
        }
        try {
            client.send(msg);
        } catch (RemoteException e) {
            // The client has gone; there is no one left to tell.
        }
    }
}
