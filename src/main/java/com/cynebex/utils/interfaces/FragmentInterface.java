/*
 * Callbacks a tool fragment provides: menu animation by offset, pause, resume and preference
 * changes.
 */
package com.cynebex.utils.interfaces;

import android.content.SharedPreferences;

public interface FragmentInterface
{
    void animateMenu(float offset);

    void fragmentPause();

    void fragmentResume();

    void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key);
}
