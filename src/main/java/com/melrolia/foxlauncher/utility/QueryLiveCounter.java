/*
 * Starts one background looper thread when the class loads and exposes sQueryHandler, so callers
 * can post work that runs on that thread in sequence.
 */
package com.melrolia.foxlauncher.utility;

import android.os.Handler;
import android.os.HandlerThread;

public class QueryLiveCounter {

    private static HandlerThread sQueryThread = new HandlerThread("query");
    public static Handler sQueryHandler;
    static {
        sQueryThread.start();
        sQueryThread.setPriority(Thread.MAX_PRIORITY);
        sQueryHandler = new Handler(sQueryThread.getLooper());

    }

}
