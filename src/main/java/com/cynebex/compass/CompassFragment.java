package com.cynebex.compass;

import android.content.SharedPreferences;

import com.cynebex.utils.fragments.BaseFragment;

public class CompassFragment extends BaseFragment
{
    @Override
    public void animateMenu(float offset) { }

    @Override
    public void fragmentPause() { }

    @Override
    public void fragmentResume() { }

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) { }
}
