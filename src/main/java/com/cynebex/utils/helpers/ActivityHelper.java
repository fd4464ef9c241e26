/*
 * Holds the resumed activity in one static volatile field, so every thread reads the latest value.
 * init() registers application lifecycle callbacks that set it on resume and clear it on pause. If
 * no activity is recorded after that, init() searches the framework's activity records by
 * reflection. Until init() has run, get() returns null and startActivity() goes through the
 * application.
 */
package com.cynebex.utils.helpers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cynebex.utils.AwesomeApplication;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Knows the resumed activity, so that code without a context can start activities from it.
 */
public class ActivityHelper
{
    @Nullable
    private static volatile Activity sActivity;

    /**
     * Tracks the resumed activity through lifecycle callbacks. It runs on the start-up thread, so
     * an activity that resumed before it is looked up in the process's activity records.
     */
    public static void init()
    {
        // Drops any activity kept from an earlier init() before the search below runs.
        sActivity = null;
        AwesomeApplication.get().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

            @Override
            public void onActivityStarted(Activity activity) { }

            @Override
            public void onActivityResumed(Activity activity)
            {
                sActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
                // Only the held activity is cleared. A pause that arrives for an older activity
                // after a newer one resumed leaves the newer one in place.
                if (sActivity == activity)
                    sActivity = null;
            }

            @Override
            public void onActivityStopped(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity activity) { }
        });
        // Registering reports no resumes that happened earlier, so an activity already on screen
        // has to be found here instead.
        if (sActivity == null)
            sActivity = findResumedActivity();
    }

    @Nullable
    private static Activity findResumedActivity()
    {
        try
        {
            // Reads private framework members by name. If any class, method or field is absent or
            // has another type, the exception is swallowed and null is returned.
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            for (Object record : ((Map<?, ?>)activitiesField.get(thread)).values())
            {
                Field pausedField = record.getClass().getDeclaredField("paused");
                pausedField.setAccessible(true);
                Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity)activityField.get(record);
                // Returns the first record that holds an activity and is not paused; if several
                // qualify, the map's iteration order decides.
                if (activity != null && !pausedField.getBoolean(record))
                    return activity;
            }
        }
        catch (Exception ignored)
        {
        }
        return null;
    }

    @Nullable
    public static Activity get()
    {
        return sActivity;
    }

    /** Starts the intent from the resumed activity, else from the application as a new task. */
    public static void startActivity(Intent intent)
    {
        // Reads the volatile field once into a local, so the null check and the call use the same
        // activity.
        Activity activity = sActivity;
        if (activity != null)
        {
            activity.startActivity(intent);
        }
        else
        {
            // Starting from a non-activity context needs this flag. It is added to the caller's
            // own intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AwesomeApplication.get().startActivity(intent);
        }
    }
}
