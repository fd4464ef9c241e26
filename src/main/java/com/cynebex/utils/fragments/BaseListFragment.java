/*
 * Base for list fragments that passes each lifecycle callback it overrides on to the static
 * FragmentHelper with itself as the first argument, matching the plain and preference fragment
 * bases so one helper serves all three kinds. The ListFragment method always runs before the
 * helper, except in onCreateView, where the helper goes first. The menu-animation, pause, resume
 * and preference-change hooks from FragmentInterface stay abstract for subclasses.
 */
package com.cynebex.utils.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynebex.utils.helpers.FragmentHelper;
import com.cynebex.utils.interfaces.FragmentInterface;

public abstract class BaseListFragment extends ListFragment implements FragmentInterface
{
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        FragmentHelper.onActivityCreated(this, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        FragmentHelper.onAttach(this, activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        FragmentHelper.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FragmentHelper.onCreate(this, savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The helper sees the inflater before ListFragment builds its standard list layout, which
        // is returned unchanged.
        FragmentHelper.onCreateView(this, inflater, container, savedInstanceState);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        FragmentHelper.onDestroy(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        FragmentHelper.onDestroyView(this);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        FragmentHelper.onDetach(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        FragmentHelper.onHiddenChanged(this, hidden);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState)
    {
        super.onInflate(activity, attrs, savedInstanceState);
        FragmentHelper.onInflate(this, activity, attrs, savedInstanceState);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        FragmentHelper.onLowMemory(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        FragmentHelper.onPause(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        FragmentHelper.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The helper gets outState only after ListFragment has saved into it.
        FragmentHelper.onSaveInstanceState(this, outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        FragmentHelper.onStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FragmentHelper.onStop(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // ListFragment's own onViewCreated runs before the helper receives the view.
        FragmentHelper.onViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        FragmentHelper.onViewStateRestored(this, savedInstanceState);
    }

    /**
     * These repeat the FragmentInterface methods as abstract, so each concrete list fragment must
     * provide them.
     */
    @Override
    public abstract void animateMenu(float offset);

    @Override
    public abstract void fragmentPause();

    @Override
    public abstract void fragmentResume();

    @Override
    public abstract void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key);
}
