/*
 * Lets the user keep a list of hat text items stored through ToolBoxApplication.getPrefs(): add,
 * edit, delete one or all, back them up under a name, and restore or delete a backup.
 * buildItemsList rebuilds the on-screen rows and the mPrefs map from the stored keys; every change
 * to the store is followed by that rebuild (or getBackupList for backups) so the screen matches
 * storage. mEditKey carries the key being edited from showCustomDialog to recordEntry. Each row's
 * views are tagged with their key, so one shared pair of click listeners serves every row.
 */
package com.cynebex.hat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.cynebex.toolbox.ToolBoxApplication;
import com.cynebex.toolbox.ToolBoxSettingsProvider;
import com.cynebex.utils.R;
import com.cynebex.utils.StringUtils;
import com.cynebex.utils.fragments.BasePreferenceFragment;
import com.cynebex.utils.helpers.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class HatSettingsFragment
		extends BasePreferenceFragment
		implements Preference.OnPreferenceClickListener
{
	/**
	 * Container that buildItemsList clears and refills; it is looked up in onCreate, so the list
	 * can only be built after that.
	 */
	PreferenceGroup  mPrefGroup;
	/**
	 * Key of the item open in the edit dialog, or null when that dialog adds a new item; set each
	 * time showCustomDialog opens and read by recordEntry when OK is pressed.
	 */
	String           mEditKey;
	private Preference     mDeleteAllPref;
	/**
	 * Shared by every row; the key comes from the view tag set in HatEntryPreference.onBindView,
	 * so one instance serves all rows.
	 */
	View.OnClickListener mItemClickListener= new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			String key= (String) v.getTag();
			showCustomDialog( key );
		}
	};

	View.OnClickListener mDeleteClickListener= new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			String key= (String) v.getTag();
			// The stored item is removed first and the whole list is then rebuilt, since the row's
			// preference is not removed from the group on its own.
			ToolBoxApplication.getPrefs()
								.removeHatItem( getActivity(), key );
			buildItemsList();
		}
	};

	/**
	 * Maps each stored key to its row so showCustomDialog can read the current label when editing;
	 * valid only after buildItemsList has run.
	 */
	Map< String, HatEntryPreference > mPrefs= new HashMap< String, HatEntryPreference >();

	void buildItemsList()
	{
		// Clearing both the group and the map first keeps rows and map entries in step with the
		// stored keys and avoids duplicates on each rebuild.
		mPrefGroup.removeAll();
		mPrefs.clear();

		Set< String > entries= ToolBoxApplication.getPrefs().getHatItems();

		// Backup and delete-all are enabled only when at least one item exists; a null or empty
		// set disables both.
		if( entries != null && entries.size() > 0 )
		{
			mBackupPref.setEnabled( true );
			mDeleteAllPref.setEnabled( true );

			for( String entry : entries )
			{
				String item= ToolBoxApplication.getPrefs().getHatItem( entry );

				HatEntryPreference pref;
				pref= new HatEntryPreference( getActivity(), entry, item );
				mPrefs.put( entry, pref );
				mPrefGroup.addPreference( pref );
				pref.setEnabled( true );
			}
		}
		else
		{
			mBackupPref.setEnabled( false );
			mDeleteAllPref.setEnabled( false );
		}
	}

	/**
	 * Saves the text, then adds the key to the stored key set; because it is a set, re-adding the
	 * key of an edited item leaves one entry.
	 */
	void recordEntry( CharSequence item )
	{
		String key;

		// A new item gets the current time in milliseconds as a decimal string for its key; when
		// editing, the existing key is reused so the text is overwritten in place.
		if( mEditKey == null )
			key= Long.toString( System.currentTimeMillis() );
		else
			key= mEditKey;

		ToolBoxApplication.getPrefs()
							.setHatItem( key, item.toString() );

		Set< String > entries;
		entries= ToolBoxApplication.getPrefs().getHatItems();
		// With no stored set yet, a new TreeSet starts it.
		if( entries == null )
			entries= new TreeSet< String >();

		entries.add( key );
		ToolBoxApplication.getPrefs().setHatItems( getActivity(), entries );
	}

	@Override
	public View onCreateView( @NonNull LayoutInflater inflater,
							ViewGroup container, Bundle savedInstanceState )
	{
		super.onCreateView( inflater, container, savedInstanceState );

		// The super call's view is not returned; the fragment shows this slideable layout instead.
		return inflater.inflate( R.layout.slideable_preference_screen, container, false );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		addPreferencesFromResource( com.cynebex.toolbox.R.xml.hat_setup );

		mPrefGroup= (PreferenceGroup) findPreference( "hat_custom_container" );
		Preference addNew= findPreference( "hat_add" );
		addNew.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick( Preference preference )
			{
				showCustomDialog( null );
				return true;
			}
		} );

		// mDeleteAllPref and mBackupPref must be assigned here before buildItemsList runs, since
		// it enables or disables both.
		mDeleteAllPref= findPreference( PREFS_DELETE_ALL );
		mDeleteAllPref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick( Preference preference )
			{
				showDeleteAllDialog();
				return true;
			}
		} );
		mBackupPref= findPreference( PREFS_BACKUP );
		// mRestorePref is assigned before getBackupList, which fills and enables it.
		mRestorePref= (ListPreference) findPreference( PREFS_RESTORE );
		mRestorePref.setOnPreferenceClickListener( this );
		getBackupList();

	}

	@Override
	public boolean onPreferenceClick( Preference preference )
	{
		// Only the restore preference is handled; its list dialog is already built when this runs,
		// so listeners can be attached to that dialog's list.
		if( preference == mRestorePref )
		{
			// Listeners go on the list of this dialog, so they apply only while it is shown.
			final AlertDialog listDialog= (AlertDialog) mRestorePref.getDialog();
			listDialog.getListView()
						.setOnItemLongClickListener(
										new AdapterView.OnItemLongClickListener()
										{
											@Override
											public boolean onItemLongClick(
															AdapterView<?> parent,
															View view,
															int position,
															long id )
											{
												// A long press closes the list and asks whether to
												// delete the backup named by that row.
												listDialog.dismiss();
												deleteBackupDialog( parent
																		.getItemAtPosition( position )
																		.toString() );
												return true;
											}
										} );
			// Wait for the item to be clicked
			listDialog.getListView()
						.setOnItemClickListener(
										new AdapterView.OnItemClickListener()
										{
											@Override
											public void onItemClick(
															AdapterView<?> parent,
															View view,
															int position,
															long id )
											{
										//get the string
										final String restoreDir= parent.getItemAtPosition( position )
																		.toString();

										//Confirmation dialog
										AlertDialog.Builder builder= new AlertDialog.Builder( getActivity() );
										builder.setMessage( com.cynebex.toolbox.R.string.pref_hat_restore_dialog_message )
												.setTitle( String.format(
																	getString( com.cynebex.toolbox.R.string.pref_hat_restore_dialog_title ) ,
																	restoreDir ) )
												.setPositiveButton(
																android.R.string.ok ,
																new DialogInterface.OnClickListener()

																{
																	public void onClick(
																					DialogInterface dialog ,
																					int id )
																	{
																		// On confirm, all current items are deleted before
																		// the backup is restored, so the result holds only
																		// the backup's items.
																		listDialog.dismiss();
																		ToolBoxApplication.getPrefs()
																							.deleteAllHatItems(
																											getActivity() );
																		ToolBoxApplication.getPrefs()
																							.restoreHatItems(
																											getActivity() ,
																											restoreDir );
																		ToastHelper.shortToast(
																						String.format(
																										getString(
																														com.cynebex.toolbox.R.string.pref_hat_restore_dialog_complete ) ,
																										restoreDir ) );
																// Rebuilding the rows shows the restored items.
																buildItemsList();

																	}
																} )
										.setNegativeButton(
														android.R.string.cancel ,
														null );
																builder.show();
															}
														} );
		}

		// Returning false leaves the click to be handled by the rest of the preference machinery.
		return false;
	}

	@Override
	public boolean onPreferenceTreeClick( PreferenceScreen preferenceScreen, @NonNull Preference preference )
	{
		// Returns true for every preference, marking each tree click handled; only the backup
		// preference does more.
		if( preference == mBackupPref )
		{
			// Ask for a backup name, then back up the items under it
			SimpleDateFormat dateFormat= new SimpleDateFormat( "yyyy-MM-dd_HH-mm-ss" );
			// The suggested name is the current time in the pattern above, which has no spaces,
			// slashes or colons.
			String backupDir= dateFormat.format( new Date() );
			AlertDialog.Builder builder= new AlertDialog.Builder( getActivity() );

			LayoutInflater inflater= (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			View view= inflater.inflate( com.cynebex.toolbox.R.layout.hat_backup_confirm, null );
			final EditText backupName= (EditText) view.findViewById( com.cynebex.toolbox.R.id.backup_title );

			backupName.setText( backupDir );

			builder.setView( view )
					.setTitle( com.cynebex.toolbox.R.string.pref_hat_backup_dialog_title )
					.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick( DialogInterface dialog, int id )
						{
							// The name is read when OK is pressed, so any user edit of the
							// suggestion is used.
							final String backupDir= backupName.getText()
																.toString();

							// The name is passed through sanitiseFilename before the backup is
							// written, but the toast below shows the name as typed.
							ToolBoxApplication.getPrefs()
												.backupHatItems( getActivity(),
																StringUtils.sanitiseFilename( backupDir  ) );

							ToastHelper.shortToast( String.format(
																getString( com.cynebex.toolbox.R.string.pref_hat_backup_dialog_complete ) ,
																backupDir ) );
							// Refreshes the restore list so the new backup can be chosen at once.
							getBackupList();

						}
					} )
					.setNegativeButton( android.R.string.cancel, null );

			builder.show();

		}
		return true;
	}

	private void showDeleteAllDialog()
	{
		// Not cancelable, so the user must pick yes or no; yes deletes every item and rebuilds the
		// now empty list, which also disables backup and delete-all.
		AlertDialog dialog= new AlertDialog.Builder( getActivity() ).setMessage( com.cynebex.toolbox.R.string.delete_all_message )
																			.setCancelable( false )
																			.setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener()
																			{
																				public void onClick( DialogInterface dialog, int which )
																				{
																					ToolBoxApplication.getPrefs()
																										.deleteAllHatItems( getActivity() );
																					buildItemsList();
																					dialog.dismiss();
																				}
																			} )
																			.setNegativeButton( android.R.string.no, new DialogInterface.OnClickListener()
																			{
																				public void onClick( DialogInterface dialog, int which )
																				{
																					dialog.dismiss();
																				}
																			} )
																			.create();

		dialog.show();
	}

	private void deleteBackupDialog( final String filename )
	{
		// Same shape as the delete-all dialog; yes removes the named backup and refreshes the
		// restore list.
		AlertDialog dialog= new AlertDialog.Builder( getActivity() ).setTitle( com.cynebex.toolbox.R.string.delete_backup_title )
																			.setMessage( String.format( getString( com.cynebex.toolbox.R.string.delete_backup_message ), filename ) )
																			.setCancelable( false )
																			.setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener()
																			{
																				public void onClick( DialogInterface dialog, int which )
																				{
																					ToolBoxApplication.getPrefs()
																										.removeBackup( getActivity(), filename );
																					getBackupList();
																					dialog.dismiss();
																				}
																			} )
																			.setNegativeButton( android.R.string.no, new DialogInterface.OnClickListener()
																			{
																				public void onClick( DialogInterface dialog, int which )
																				{
																					dialog.dismiss();
																				}
																			} )
																			.create();
		dialog.show();
	}

	/**
	 * Fills the restore list from the stored backup names, using the same string for each label
	 * and value so the picked value matches what is shown.
	 */
	public void getBackupList()
	{
		Set< String > backups= ToolBoxApplication.getPrefs().getHatBackups();

		if( backups != null && backups.size() > 0 )
		{
			String[] backupsList= backups.toArray( new String[ backups.size() ] );

			for( int i= 0; i < backupsList.length; ++i )
				backupsList[i]= backupsList[i].replace( ToolBoxSettingsProvider.HAT_PREFIX_BACKUP, "" );


			mRestorePref.setEntryValues( backupsList );
			mRestorePref.setEntries( backupsList );
			mRestorePref.setEnabled( true );
		}
		else
			mRestorePref.setEnabled( false );
	}

	@Override
	public void animateMenu( float slideOffsetPercent )
	{
	}


	@Override
	public void fragmentPause()
	{
		// Reloads the stored settings when the fragment pauses.
		ToolBoxApplication.reloadPrefs();
	}

	@Override
	public void fragmentResume()
	{
		// Rebuilds the rows on each resume, after onCreate has found the preferences
		// buildItemsList needs.
		buildItemsList();
	}

	@Override
	public void sharedPreferencesChanged( SharedPreferences sharedPrefs, String key )
	{
		// Do nothing
	}

	public static final String PREFS_BACKUP= "hat_backup";
	public static final String PREFS_RESTORE= "hat_restore";
	public static final String PREFS_DELETE_ALL= "hat_delete";
	private Preference mBackupPref;
	private ListPreference mRestorePref;

	public void showCustomDialog( String editEntry )
	{
		LayoutInflater factory= (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View root= factory.inflate( com.cynebex.toolbox.R.layout.dialog_custom_hat, null );

		AlertDialog.Builder alertBuilder= new AlertDialog.Builder( getActivity() );
		alertBuilder.setView( root );
		alertBuilder.setTitle( com.cynebex.toolbox.R.string.dialog_hat_title );

		final EditText hatEdit= (EditText) root.findViewById( com.cynebex.toolbox.R.id.hat );

		alertBuilder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int whichButton )
			{
				recordEntry( hatEdit.getText().toString() );
				buildItemsList();
			}
		} );

		alertBuilder.setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int whichButton )
			{
				dialog.cancel();
			}
		} );

		// When editing, the key must be in mPrefs, which holds only keys from the last
		// buildItemsList; the field starts with the row's current title.
		if( editEntry != null )
		{
			HatEntryPreference entry;
			entry= mPrefs.get( editEntry );
			hatEdit.setText( entry.getTitle() );

			mEditKey= editEntry;
		}
		else
			mEditKey= null;

		// mEditKey is set before the dialog is shown, and opening another dialog overwrites it
		// before this one's OK is pressed.
		alertBuilder.create().show();

	}

	/**
	 * One row per stored item, holding its key and label; the title shown is the label.
	 */
	class HatEntryPreference
			extends Preference
	{
		String label;
		String key;

		public HatEntryPreference( Context context, String key, String label )
		{
			super( context );
			setLayoutResource( com.cynebex.toolbox.R.layout.preference_hat_custom );
			setTitle( label );

			this.key= key;
			this.label= label;
		}

		@Override
		protected void onBindView( @NonNull View view )
		{
			super.onBindView( view );

			// The remove icon may be missing from the layout, so it is wired only when found.
			ImageView remove= (ImageView) view.findViewById( com.cynebex.toolbox.R.id.remove_hat );
			if( remove != null )
			{
				remove.setOnClickListener( mDeleteClickListener );
				remove.setTag( key );
			}

			// Tags the main entry view with the key so mItemClickListener opens the edit dialog
			// for this row.
			View v= view.findViewById( com.cynebex.toolbox.R.id.hat_pref_entry );
			v.setOnClickListener( mItemClickListener );
			v.setTag( key );
		}
	}
}
