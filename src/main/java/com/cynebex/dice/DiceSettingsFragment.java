/*
 * Shows the dice preferences and enables or disables dependent entries as the user edits them.
 * fragmentResume sets both dependent entries from the stored values. onPreferenceChange reacts to
 * the value about to be saved, because the checkbox or picker still holds the old value at that
 * point. fragmentPause reloads the application prefs so that later readers see the edits.
 */
package com.cynebex.dice;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynebex.toolbox.ToolBoxApplication;
import com.cynebex.toolbox.ToolBoxSettingsProvider;
import com.cynebex.utils.R;
import com.cynebex.utils.fragments.BasePreferenceFragment;
import com.cynebex.widgets.NumberPickerPreference;

public class DiceSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener
{
	private CheckBoxPreference mAlphabet;
	private NumberPickerPreference mMaxValue;
	private Preference mAlwaysUseText;

	@Override
	public View onCreateView( @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		super.onCreateView( inflater, container, savedInstanceState );
		// Use custom layout here to allow us to display the layout under the Actionbar
		return inflater.inflate( R.layout.slideable_preference_screen, container, false );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// The XML must be added before findPreference can return these entries, and the casts rely
		// on the XML declaring each key with a matching preference type.
		addPreferencesFromResource( com.cynebex.toolbox.R.xml.dice_settings );

		mAlphabet = ( CheckBoxPreference )findPreference( ToolBoxSettingsProvider.USE_ALPHABET );
		mAlphabet.setOnPreferenceChangeListener( this );

		mMaxValue = ( NumberPickerPreference )findPreference( ToolBoxSettingsProvider.TOP_NUMBER );
		mMaxValue.setOnPreferenceChangeListener( this );

		// Only the alphabet and top-number entries get this listener; always-use-text has no
		// listener and is only enabled or disabled by them.
		mAlwaysUseText = findPreference( ToolBoxSettingsProvider.ALWAYS_USE_TEXT );
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void animateMenu( float value )
	{
	}

	@Override
	public void fragmentPause()
	{
		// Reloads the cached prefs when leaving this screen, so later getPrefs() readers such as
		// the dice grid get the new values.
		ToolBoxApplication.reloadPrefs();
	}

	@Override
	public void fragmentResume()
	{
		mMaxValue.setEnabled( !mAlphabet.isChecked() );
		if ( !mAlphabet.isChecked() && mMaxValue.getCurrentValue( 6 ) <= DieDrawable.MAX_NUMBER )
			mAlwaysUseText.setEnabled( true );
		else
			mAlwaysUseText.setEnabled( false );
	}

	@Override
	public void sharedPreferencesChanged( SharedPreferences sharedPreferences, String key )
	{

	}

	@Override
	public boolean onPreferenceChange( Preference preference, Object newValue )
	{
		// Returning true lets the framework save the new value; false, for any other key, leaves
		// it unsaved.
		boolean handled = true;
		String key = preference.getKey();
		if ( key.equals( ToolBoxSettingsProvider.USE_ALPHABET ) )
		{
			boolean usingAlphabet = ( Boolean )newValue;
			mMaxValue.setEnabled( !usingAlphabet );
			mAlwaysUseText.setEnabled( usingAlphabet ? false : true );
		}
		else if ( key.equals( ToolBoxSettingsProvider.TOP_NUMBER ) )
		{
			int value = ( Integer )newValue;
			if ( !mAlphabet.isChecked() && value <= DieDrawable.MAX_NUMBER )
				mAlwaysUseText.setEnabled( true );
			else
				mAlwaysUseText.setEnabled( false );
		}
		else
			handled = false;
		return handled;
	}
}
