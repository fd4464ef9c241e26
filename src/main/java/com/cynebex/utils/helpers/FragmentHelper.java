/*
 * Lifecycle hooks that the base fragments call with themselves as the first argument. Most are
 * empty; only onCreate, onHiddenChanged, onPause and onResume act. The last three cast the
 * fragment to FragmentInterface without a check, so every caller must implement it. Together they
 * keep fragmentPause and fragmentResume paired, so a fragment already paused by hiding gets no
 * second pause from the activity.
 */
package com.cynebex.utils.helpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynebex.utils.Log;
import com.cynebex.utils.interfaces.FragmentInterface;

/**
 * Shared lifecycle steps of the base fragments. It turns the lifecycle into fragmentResume and
 * fragmentPause: a fragment is active while it is resumed and not hidden, as the drawer switches
 * tools by hiding and showing them.
 */
public class FragmentHelper
{
    public static void onActivityCreated(Fragment fragment, Bundle savedInstanceState) { }

    public static void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) { }

    public static void onAttach(Fragment fragment, Activity activity) { }

    public static void onConfigurationChanged(Fragment fragment, Configuration newConfig) { }

    public static void onCreate(Fragment fragment, Bundle savedInstanceState)
    {
        // Logs the concrete fragment class name on each creation.
        Log.debug(fragment.getClass().getSimpleName());
    }

    public static View onCreateView(Fragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    public static void onDestroy(Fragment fragment) { }

    public static void onDestroyView(Fragment fragment) { }

    public static void onDetach(Fragment fragment) { }

    public static void onHiddenChanged(Fragment fragment, boolean hidden)
    {
        // Hiding or showing while not resumed sends nothing; the later onResume starts a visible
        // fragment instead.
        if (fragment.isResumed())
        {
            if (hidden)
                ((FragmentInterface)fragment).fragmentPause();
            else
                ((FragmentInterface)fragment).fragmentResume();
        }
    }

    public static void onInflate(Fragment fragment, Activity activity, AttributeSet attrs, Bundle savedInstanceState) { }

    public static void onLowMemory(Fragment fragment) { }

    public static void onPause(Fragment fragment)
    {
        // Example: a fragment hidden while resumed has already received fragmentPause. When the
        // activity then pauses, this check skips a second call.
        if (!fragment.isHidden())
            ((FragmentInterface)fragment).fragmentPause();
    }

    public static void onResume(Fragment fragment)
    {
        // Likewise, a hidden fragment stays inactive when the activity resumes, until
        // onHiddenChanged shows it.
        if (!fragment.isHidden())
            ((FragmentInterface)fragment).fragmentResume();
    }

    public static void onSaveInstanceState(Fragment fragment, Bundle outState) { }

    public static void onStart(Fragment fragment) { }

    public static void onStop(Fragment fragment) { }

    public static void onViewCreated(Fragment fragment, View view, Bundle savedInstanceState) { }

    public static void onViewStateRestored(Fragment fragment, Bundle savedInstanceState) { }
}
