package com.cynebex.calculator;

import android.content.SharedPreferences;

import com.cynebex.utils.fragments.BaseFragment;

public class Calculator extends BaseFragment
{
    public void onButtonClick(android.view.View view) { }

    public boolean onBackPressed() { return false; }

    @Override
    public void animateMenu(float offset) { }

    @Override
    public void fragmentPause() { }

    @Override
    public void fragmentResume() { }

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) { }
}
