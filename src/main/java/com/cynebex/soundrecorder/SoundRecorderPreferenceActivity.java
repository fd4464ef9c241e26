package com.cynebex.soundrecorder;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynebex.toolbox.R;
import com.cynebex.utils.fragments.BasePreferenceFragment;

/** The recorder's settings; despite its name a fragment, shown as a sub-screen of the recorder. */
public class SoundRecorderPreferenceActivity extends BasePreferenceFragment
{
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Same layout as the other settings screens, so the list shows under the toolbar.
        return inflater.inflate(R.layout.slideable_preference_screen, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.recorder_settings);
    }

    @Override
    public void animateMenu(float offset) { }

    @Override
    public void fragmentPause() { }

    @Override
    public void fragmentResume() { }

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) { }
}
