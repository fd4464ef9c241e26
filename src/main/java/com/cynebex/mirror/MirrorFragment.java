package com.cynebex.mirror;

import android.content.SharedPreferences;

import com.cynebex.utils.fragments.BaseFragment;

public class MirrorFragment extends BaseFragment
{
    public void setFrontCamera(boolean front) { }

    public void setZoom(boolean in) { }

    @Override
    public void animateMenu(float offset) { }

    @Override
    public void fragmentPause() { }

    @Override
    public void fragmentResume() { }

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) { }
}
