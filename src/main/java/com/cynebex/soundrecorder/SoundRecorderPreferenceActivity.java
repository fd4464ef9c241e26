package com.cynebex.soundrecorder;

import android.content.SharedPreferences;

import com.cynebex.utils.fragments.BasePreferenceFragment;

public class SoundRecorderPreferenceActivity extends BasePreferenceFragment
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
