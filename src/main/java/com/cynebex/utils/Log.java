package com.cynebex.utils;

import android.os.SystemClock;

/**
 * Logging under one tag, with the calling method named in each line.
 */
public class Log
{
    private static final String TAG = "ToolBox";
    private static long sStart = -1;

    private static String caller()
    {
        StackTraceElement e = new Throwable().getStackTrace()[2];
        return e.getClassName().substring(e.getClassName().lastIndexOf('.') + 1) + "." + e.getMethodName();
    }

    public static void debug(String message)
    {
        android.util.Log.d(TAG, caller() + ": " + message);
    }

    public static void trace(Object object)
    {
        android.util.Log.v(TAG, caller() + " (" + object.getClass().getSimpleName() + ")");
    }

    public static void error(Object object, Throwable e)
    {
        android.util.Log.e(TAG, object.getClass().getSimpleName() + ": " + e.getMessage(), e);
    }

    /** Logs the milliseconds since the first call. */
    public static void time(Object object, String message)
    {
        long now = SystemClock.elapsedRealtime();
        if (sStart < 0)
            sStart = now;
        android.util.Log.d(TAG, object.getClass().getSimpleName() + " " + message + ": " + (now - sStart) + " ms");
    }

    /** As time, indented, for a step of work that runs inside another timed one. */
    public static void timeInner(int level, Object object, String message)
    {
        time(object, "  " + message);
    }
}
