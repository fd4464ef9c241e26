/*
 * Lets the user edit the dice settings and enables each dependent option only when it applies. The
 * max-value picker is usable only when the alphabet is off, and always-use-text is usable only
 * when the alphabet is off and the top number is at most DieDrawable.MAX_NUMBER. While resumed,
 * the screen listens to the shared settings file and marks each change as needing sync, so the
 * dice screen rebuilds on its next resume. Pausing stops the listening and reloads the
 * application's copy of the settings.
 */
package com.cynebex.dice;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.cynebex.toolbox.R;
import com.cynebex.toolbox.ToolBoxApplication;
import com.cynebex.toolbox.ToolBoxSettingsProvider;
import com.cynebex.widgets.NumberPickerPreference;

public class DiceSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
                                                                SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences mSettings;
    private CheckBoxPreference mAlphabet;
    private NumberPickerPreference mMaxValue;
    private Preference mAlwaysUseText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.dice_settings);

        // Add up button to causes going up in the app hierarchy rather than back
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        mAlphabet = (CheckBoxPreference) findPreference(ToolBoxSettingsProvider.USE_ALPHABET);
        mAlphabet.setOnPreferenceChangeListener(this);
        mMaxValue = (NumberPickerPreference) findPreference(ToolBoxSettingsProvider.TOP_NUMBER);
        mMaxValue.setOnPreferenceChangeListener(this);
        mAlwaysUseText = findPreference(ToolBoxSettingsProvider.ALWAYS_USE_TEXT);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Every name is redirected to the shared settings file in multi-process mode, so values
        // saved through this activity go where the rest of the app reads them.
        return super.getSharedPreferences(ToolBoxSettingsProvider.SETTINGS_KEY, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Caches the settings object on first use, so onResume registers and onPause unregisters the
     * listener on the same object.
     */
    private SharedPreferences getPrefs() {
        if(mSettings == null) {
            mSettings = getSharedPreferences(ToolBoxSettingsProvider.SETTINGS_KEY, Context.MODE_MULTI_PROCESS);
        }
        return mSettings;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Going up simply finishes this activity
                finish();
                consumed = true;

                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onBackPressed() {
        // Just finish the activity
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Remove listener
        getPrefs().unregisterOnSharedPreferenceChangeListener(this);

        // Force Reload of the Preferences
        ToolBoxApplication.reloadPrefs();
    }

    @Override
    public void onResume() {
        super.onResume();

        mMaxValue.setEnabled(!mAlphabet.isChecked());
        // Restores the enabled states from stored values, since onPreferenceChange runs only when
        // the user edits a value.
        if (!mAlphabet.isChecked() && mMaxValue.getCurrentValue(6) <= DieDrawable.MAX_NUMBER) {
            mAlwaysUseText.setEnabled(true);
        }
        else {
            mAlwaysUseText.setEnabled(false);
        }

        // Add listener
        getPrefs().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
       super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Only flags the change; DiceActivity.onResume picks it up through shouldSync and
        // recreates itself.
        ToolBoxApplication.getPrefs().needsSync();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the new value be saved; keys other than the two handled here return
        // false, which rejects the change.
        boolean consumed = true;
        String key = preference.getKey();

        if (key.equals(ToolBoxSettingsProvider.USE_ALPHABET)) {
            boolean usingAlphabet = (Boolean) newValue;
            mMaxValue.setEnabled(!usingAlphabet);
            mAlwaysUseText.setEnabled(usingAlphabet?false:true);
        }
        else if (key.equals(ToolBoxSettingsProvider.TOP_NUMBER)) {
            int maxValue = (Integer) newValue;
            // Checks the new number against the stored alphabet state, since only the number is
            // changing here.
            if (!mAlphabet.isChecked() && maxValue <= DieDrawable.MAX_NUMBER) {
                mAlwaysUseText.setEnabled(true);
            }
            else {
                mAlwaysUseText.setEnabled(false);
            }
        }
        else consumed = false;

        return consumed;
    }
}
