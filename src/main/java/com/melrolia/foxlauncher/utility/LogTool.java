/*
 * Wraps android.util.Log with constant switches per level, so each logX method forwards to the
 * matching Log call only while its flag is true; verbose and debug output is dropped with the
 * current values. logWTrack and getCallTrack add a listing of the calling stack built by track().
 * timeTrackStart and timeTrack share two static timestamps to print elapsed milliseconds between
 * checkpoints, so timeTrackStart must run first in each measured sequence. A lazily opened file
 * stream on external storage backs logToFile.
 */
package com.melrolia.foxlauncher.utility;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogTool {
    /**
     * With a false flag the guarded Log call is never reached, but the caller still builds the
     * message string before the call.
     */
    private static final boolean LOG_VERBOSE = false;
    private static final boolean LOG_DEBUG = false;
    private static final boolean LOG_INFO = true;
    private static final boolean LOG_WARN = true;
    private static final boolean LOG_ERROR = true;

    private static final boolean LOG_TO_FILE = false;
    private static final String LOG_FILE = "LauncherLogFile.txt";
    private static final String TIME_TRACK_LOG = "TIME-TRACK";

    /**
     * Epoch-millisecond timestamps shared by every caller: trackBegin marks the start of the
     * current measurement and trackLast the previous checkpoint.
     */
    private static long trackBegin = 0, trackLast = 0;

    public static void logV(String tag, String log) {
        if (LOG_VERBOSE)
            Log.v(tag, log);
    }

    public static void logV(String tag, String log, Throwable tr) {
        if (LOG_VERBOSE)
            Log.v(tag, log, tr);
    }

    public static void logD(String tag, String log) {
        if (LOG_DEBUG)
            Log.d(tag, log);
    }

    public static void logD(String tag, String log, Throwable tr) {
        if (LOG_DEBUG)
            Log.d(tag, log, tr);
    }

    public static void logI(String tag, String log) {
        if (LOG_INFO)
            Log.i(tag, log);
    }

    public static void logI(String tag, String log, Throwable tr) {
        if (LOG_INFO)
            Log.i(tag, log, tr);
    }

    public static void logW(String tag, String log) {
        if (LOG_WARN)
            Log.w(tag, log);
    }

    public static void logW(String tag, String log, Throwable tr) {
        if (LOG_WARN)
            Log.w(tag, log, tr);
    }

    public static void logWTrack(String tag, String log) {
        if (LOG_WARN)
            Log.w(tag, log + " " + track());
    }

    public static void logE(String tag, String log) {
        if (LOG_ERROR)
            Log.e(tag, log);
    }

    public static void logE(String tag, String log, Throwable tr) {
        if (LOG_ERROR)
            Log.e(tag, log, tr);
    }

    public static String getCallTrack() {
        return track();
    }

    /**
     * Starts at index 4 so the lowest frames, taken by the stack capture and the logging wrappers,
     * are not listed; the rest are listed innermost first. For example, two remaining frames give
     * "TRACKALL{[A.java:foo(12)]<-[B.java:bar(30)]<-}".
     */
    private static String track() {
        StackTraceElement[] stackTraceElements = Thread.currentThread()
                .getStackTrace();
        int length = stackTraceElements.length;
        String track = "";
        for (int i = 4; i < length; i++) {
            String file = stackTraceElements[i].getFileName();
            int line = stackTraceElements[i].getLineNumber();
            String method = stackTraceElements[i].getMethodName();

            track += "[" + file + ":" + method + "(" + line + ")" + "]<-";
        }
        return "TRACKALL{" + track + "}";
    }

    /**
     * Both timestamps are set to now, so the first timeTrack after this reports equal total and
     * step durations.
     */
    public static void timeTrackStart(String tag) {
        if (LOG_INFO) {
            trackBegin = System.currentTimeMillis();
            trackLast = trackBegin;

            Log.i(TIME_TRACK_LOG, "Time track start. [" + tag
                    + "] \n(Start time = " + trackBegin + ") ********************");
        }
    }

    /**
     * Total is measured from the last timeTrackStart and step from the previous checkpoint. For
     * example, a start at 1000 followed by calls at 1250 and 1400 prints total 250 and step 250,
     * then total 400 and step 150. Without a prior start, total is measured from 0.
     */
    public static void timeTrack(String info) {
        if (LOG_INFO) {
            long now = System.currentTimeMillis();

            Log.i(TIME_TRACK_LOG, "Time track step . [" + info
                    + "] \n, (total duration = " + (now - trackBegin)
                    + "), (step duration  = " + (now - trackLast)
                    + ") ----------------");

            // The checkpoint moves only after logging, so the next step duration is measured from
            // this call.
            trackLast = now;
        }
    }

    /**
     * Opened once and kept open for the life of the process; it stays null for as long as opening
     * fails.
     */
    private static FileOutputStream sFout = null;

    /**
     * FileOutputStream opens the file truncated, so the first open in a process starts it empty. A
     * failed open is printed and tried again on the next call.
     */
    private static FileOutputStream getLogFile() {
        if (sFout == null) {
            File f = new File(Environment.getExternalStorageDirectory(), LOG_FILE);
            try {
                f.createNewFile();
                sFout = new FileOutputStream(f);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sFout;
    }

    /**
     * Writes "tag: log", a newline and the throwable's stack trace text, encoded in the platform
     * default charset. Nothing is written when no stream could be opened.
     */
    private static void logToFile(String tag, String log, Throwable tr) {
        FileOutputStream fout = getLogFile();
        if (fout != null) {
            StringBuilder sb = new StringBuilder(tag);
            sb.append(": ");
            sb.append(log);
            sb.append('\n');
            sb.append(Log.getStackTraceString(tr));

            byte[] b = sb.toString().getBytes();
            try {
                fout.write(b);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
