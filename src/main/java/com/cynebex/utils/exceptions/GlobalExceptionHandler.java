package com.cynebex.utils.exceptions;

import com.cynebex.utils.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was there before.
 */
public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private final Thread.UncaughtExceptionHandler mPrevious = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable e)
    {
        Log.error(this, e);
        if (mPrevious != null)
            mPrevious.uncaughtException(thread, e);
    }
}
