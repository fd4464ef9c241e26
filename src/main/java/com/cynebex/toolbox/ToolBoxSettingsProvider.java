/*
 * Holds the settings for dice, recording, media and the hat in one preferences store named by
 * SETTINGS_KEY, and reads them through the base provider's typed getters. loadDefaults calls the
 * base default helpers for each key with a resource value, then loads the hat item keys and the
 * backup names into two static sets. The hat methods keep those sets in step with stored
 * preferences: each item's text and chucked flag sit under prefixed keys, and the key set sits
 * under HAT_ITEMS_ENTRIES. A backup stores items as "key|text" strings under a dated key and lists
 * that key in HAT_ITEMS_BACKUPS.
 */
package com.cynebex.toolbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.cynebex.dice.DieDrawable;
import com.cynebex.preferences.BasePreferencesProvider;

import java.util.Set;
import java.util.TreeSet;

public final class ToolBoxSettingsProvider extends BasePreferencesProvider {

	public static final String SETTINGS_KEY = "toolbox_preferences";

	public static final String SHAKE_TO_ROLL  = "shake_to_roll";
	public static final String PLAY_SOUND     = "play_sound";
	public static final String ALWAYS_USE_TEXT= "always_use_text";
	public static final String USE_ALPHABET   = "use_alphabet";
	public static final String TOP_NUMBER     = "top_number";
	public static final String HOW_MANY_DICE  = "how_many_dice";
	public static final String NUM_ROWS       = "num_rows";
	public static final String NUM_COLS       = "num_cols";
	public static final String SCALE_ANIM     = "scale_anim";
	public static final String ROTATE_ANIM    = "rotate_anim";
	public static final String FADE_ANIM      = "fade_anim";
	public static final String DOT_COLOUR     = "dot_colour_value";
	public static final String BACK_COLOUR    = "back_colour_value";
	public static final String BORDER_COLOUR  = "border_colour_value";

	private static final String RECORD_TYPE = "pref_key_record_type";
	private static final String MEDIA_ARTIST = "pref_key_media_artist";
	private static final String MEDIA_ALBUM = "pref_key_media_album";
	private static final String MEDIA_PLAYLIST = "pref_key_media_playlist";
	private static final String ENABLE_HIGH_QUALITY = "pref_key_enable_high_quality";
	private static final String ENABLE_ECHO_CANCEL = "pref_key_enable_echo_cancel";
	private static final String RECORDINGS_FOLDER = "pref_key_record_dir";

	public static final String HAT_ITEMS_ENTRIES = "hat_items_entries";
	public static final String HAT_ITEMS_BACKUPS = "hat_items_backups";

	/**
	 * Each prefix is joined to an item key, so item "a" keeps its text under "item__a" and its
	 * chucked flag under "item_chucked__a".
	 */
	public static final String HAT_PREFIX_ITEM = "item__";
	public static final String HAT_PREFIX_ITEM_CHUCKED = "item_chucked__";
	/**
	 * A backup for date "d" is stored under "hat_backup_d", and that full key, not the bare date,
	 * is what sHatBackups holds.
	 */
	public static final String HAT_PREFIX_BACKUP = "hat_backup_";

	public ToolBoxSettingsProvider() {
		super(SETTINGS_KEY);
	}

	@Override
	public void loadDefaults() {
		getDefaultBoolean(SHAKE_TO_ROLL, R.bool.preferences_shake_to_roll_default);
		getDefaultBoolean(PLAY_SOUND, R.bool.preferences_play_sound_default);
		getDefaultBoolean(ALWAYS_USE_TEXT, R.bool.preferences_always_use_text_default);
		getDefaultBoolean(USE_ALPHABET, R.bool.preferences_use_alphabet_default);
		getDefaultBoolean(SCALE_ANIM, R.bool.preferences_scale_anim_default);
		getDefaultBoolean(ROTATE_ANIM, R.bool.preferences_rotate_anim_default);
		getDefaultBoolean(FADE_ANIM, R.bool.preferences_fade_anim_default);
		getDefaultInt(TOP_NUMBER, R.integer.preferences_top_number_default);
		getDefaultInt(HOW_MANY_DICE, R.integer.preferences_how_many_dice_default);
		getDefaultInt(NUM_ROWS, R.integer.preferences_num_rows_default);
		getDefaultInt(NUM_COLS, R.integer.preferences_num_cols_default);
		getDefaultInt(DOT_COLOUR, R.integer.preferences_dot_colour_default);
		getDefaultInt(BACK_COLOUR, R.integer.preferences_back_colour_default);
		getDefaultInt(BORDER_COLOUR, R.integer.preferences_border_colour_default);

		getDefaultString(RECORD_TYPE, R.string.prefDefault_recordType);
		getDefaultBoolean(ENABLE_HIGH_QUALITY, R.bool.prefDefault_highQuality);
		getDefaultBoolean(ENABLE_ECHO_CANCEL, R.bool.prefDefault_echoCancel);
		getDefaultString(RECORDINGS_FOLDER, R.string.prefDefault_recordDir);

		getDefaultString(MEDIA_ARTIST, R.string.audio_db_artist_name_default);
		getDefaultString(MEDIA_ALBUM, R.string.audio_db_album_name_default);
		getDefaultString(MEDIA_PLAYLIST, R.string.audio_db_playlist_name_default);

		// handle hat items and backups separately
		getDefaultHatItems();
		getDefaultHatBackups();
	}

	public String getMediaArtist() { return getString(MEDIA_ARTIST); }
	public String getMediaAlbum() { return getString(MEDIA_ALBUM); }
	public String getMediaPlaylist() { return getString(MEDIA_PLAYLIST); }

	public String getRecordType() { return getString(RECORD_TYPE); }
	public boolean isHighQuality() { return getBoolean(ENABLE_HIGH_QUALITY); }
	public boolean echoCancellation() { return getBoolean(ENABLE_ECHO_CANCEL); }
	public String getRecordDir() { return getString(RECORDINGS_FOLDER); }

	/**
	 * Static, so every instance of this provider shares one set; it is null until
	 * getDefaultHatItems runs, and getHatItems hands out this same live set.
	 */
	private static Set<String> sHatItems = null;
	public void getDefaultHatItems() {
		sHatItems = getPrefs().getStringSet(HAT_ITEMS_ENTRIES, null);
		if (sHatItems != null) {
			// A copy, as the set that SharedPreferences returns must not be changed in place.
			sHatItems = new TreeSet<String>(sHatItems);
			for (String key : sHatItems) {
				// Sets up defaults for the text and the chucked flag of each listed key, so
				// per-item reads have a resource fallback.
				getDefaultString(String.format("%s%s", HAT_PREFIX_ITEM, key), R.string.pref_hat_default_item);
				getDefaultBoolean(String.format("%s%s", HAT_PREFIX_ITEM_CHUCKED, key), R.bool.pref_hat_default_chucked);
			}
		}
		else
			sHatItems = new TreeSet<String>();
	}
	public Set<String> getHatItems() { return sHatItems; }

	private static Set<String> sHatBackups = null;
	public void getDefaultHatBackups() {
		sHatBackups = getPrefs().getStringSet(HAT_ITEMS_BACKUPS, null);
		if (sHatBackups == null)
			sHatBackups = new TreeSet<String>();
	}
	public Set<String> getHatBackups() { return sHatBackups; }

	public void restoreHatItems(Context context, String date) {
		SharedPreferences pref = context.getSharedPreferences(SETTINGS_KEY, Context.MODE_MULTI_PROCESS);
		// Reads the entries that backupHatItems wrote for this date, each in the form "key|text".
		Set<String> backups = pref.getStringSet(String.format("%s%s", HAT_PREFIX_BACKUP, date), null);
		Set<String> hatItems = new TreeSet<String>();
		if (backups != null) {
			for (String s : backups) {
				// Example: "3|Alice" splits into key "3" and text "Alice". "3|a|b" gives three
				// pieces and "3|" gives one, because split drops trailing empty strings, so both
				// are skipped.
				String[] pieces = s.split("\\|");
				if (pieces.length == 2) {
					setHatItem(pieces[0], pieces[1]);
					// A restored item always comes back as not chucked, whatever its flag was when
					// it was backed up.
					setHatItemChucked(pieces[0], false);
					hatItems.add(pieces[0]);
				}
			}
		}
		// Only the key set is replaced: items missing from the backup keep their stored text and
		// flags. A missing backup leaves the set empty.
		setHatItems(context, hatItems);
	}

	public void removeBackup(Context context, String date) {
		SharedPreferences pref = context.getSharedPreferences(SETTINGS_KEY, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		// If the backup set has not been loaded, only the dated entry is removed and the stored
		// list is left as it is.
		if (sHatBackups != null) {
			sHatBackups.remove(HAT_PREFIX_BACKUP + date);
			editor.putStringSet(HAT_ITEMS_BACKUPS, sHatBackups);
		}
		editor.remove(HAT_PREFIX_BACKUP + date);
		editor.apply();
	}

	public void backupHatItems(Context context, String date) {
		SharedPreferences pref = context.getSharedPreferences(SETTINGS_KEY, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		// Needs both static sets loaded, which loadDefaults does, because it dereferences them.
		// Reusing a date overwrites that backup and does not add a duplicate name.
		sHatBackups.add(HAT_PREFIX_BACKUP + date);
		editor.putStringSet(HAT_ITEMS_BACKUPS, sHatBackups);
		Set<String> toBackUp = new TreeSet<String>();
		for (String hatItem : sHatItems) {
			// The text comes from getHatItem, so the backup holds current values. Chucked flags
			// are not saved, and restoreHatItems clears them.
			toBackUp.add(String.format("%s|%s", hatItem, getHatItem(hatItem)));
		}
		editor.putStringSet(HAT_PREFIX_BACKUP + date, toBackUp);
		editor.apply();
	}

	public void setHatItems(Context context, Set<String> hatItems) {
		// The caller's set becomes the shared static set, so later changes to it by the caller
		// show up in getHatItems.
		sHatItems = hatItems;
		SharedPreferences pref = context.getSharedPreferences(SETTINGS_KEY, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putStringSet(HAT_ITEMS_ENTRIES, sHatItems);
		editor.apply();
	}

	public void deleteAllHatItems(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SETTINGS_KEY, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
        // Needs sHatItems loaded. Each item's text and flag keys are removed before the key list,
        // and all of these go into one editor commit.
        for (String key : sHatItems) {
			editor.remove(HAT_PREFIX_ITEM + key);
			editor.remove(HAT_PREFIX_ITEM_CHUCKED + key);
		}
		editor.remove(HAT_ITEMS_ENTRIES);
		editor.apply();
		// The static set is reset only after the removals are queued, because the loop above needs
		// the old keys.
		sHatItems = new TreeSet<String>();
	}

	public String getHatItem(String key) {
		return getString(HAT_PREFIX_ITEM + key);
	}
	public void setHatItem(String key, String value) {
		setString(HAT_PREFIX_ITEM + key, value);
	}
	public void removeHatItem(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(SETTINGS_KEY, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		// Without a loaded set, only the item's own text and flag keys are removed.
		if (sHatItems != null) {
			sHatItems.remove(key);
			editor.putStringSet(HAT_ITEMS_ENTRIES, sHatItems);
		}
		editor.remove(HAT_PREFIX_ITEM + key);
		editor.remove(HAT_PREFIX_ITEM_CHUCKED + key);
		editor.apply();
	}

	public boolean getHatItemChucked(String key) {
		return getBoolean(HAT_PREFIX_ITEM_CHUCKED + key);
	}
	public void setHatItemChucked(String key, boolean chucked) {
		setBoolean(HAT_PREFIX_ITEM_CHUCKED + key, chucked);
	}

	/**
	 * Returns columns first in landscape and rows first otherwise. For example, with 4 rows and 3
	 * columns, landscape gives {3, 4} and portrait gives {4, 3}.
	 */
	public int[] gridDimensions(boolean isLand) {
		int[] dims = new int[2];
		if (isLand) {
			dims[0] = getInt(NUM_COLS);
			dims[1] = getInt(NUM_ROWS);
		}
		else {
			dims[0] = getInt(NUM_ROWS);
			dims[1] = getInt(NUM_COLS);
		}
		return dims;
	}
	public boolean scaleAnim() { return getBoolean(SCALE_ANIM); }
	public boolean rotateAnim() { return getBoolean(ROTATE_ANIM); }
	public boolean fadeAnim() { return getBoolean(FADE_ANIM); }

	private int getForeColor() { return getInt(DOT_COLOUR); }
	private int getBackColor() { return getInt(BACK_COLOUR); }
	private int getBorderColor() { return getInt(BORDER_COLOUR); }
	/**
	 * The colours are read on each call, so each new drawable uses the current colour settings.
	 */
	public Drawable getDieDrawable(int sides, int size, int number, String text) {
		return new DieDrawable(sides, size, number, getBackColor(), getForeColor(), getBorderColor(), text);
	}

	public boolean shakeToRoll() { return getBoolean(SHAKE_TO_ROLL); }
	public boolean playSound() { return getBoolean(PLAY_SOUND); }
	public boolean alwaysUseText() { return getBoolean(ALWAYS_USE_TEXT); }
	public boolean useAlphabet() { return getBoolean(USE_ALPHABET); }
	public int topNumber() { return getInt(TOP_NUMBER); }
	public int howManyDice() { return getInt(HOW_MANY_DICE); }
	
}
