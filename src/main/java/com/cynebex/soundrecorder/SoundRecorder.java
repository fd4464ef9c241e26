/*
 * Records audio into the media library with the settings chosen in the preferences. The record
 * button starts recording when mRecorder is null and stops it otherwise. startRecording inserts a
 * pending audio item, reads back its file path and records into it, keeping the item's uri in
 * mUri. stopRecording stops the recorder, publishes that item and adds it to the configured
 * playlist. fragmentPause stops a recording that is still running, and the options menu adds the
 * recordings list and settings entries.
 */
package com.cynebex.soundrecorder;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cynebex.toolbox.R;
import com.cynebex.toolbox.ToolBoxApplication;
import com.cynebex.toolbox.ToolBoxSettingsProvider;
import com.cynebex.utils.Log;
import com.cynebex.utils.fragments.BaseFragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SoundRecorder extends BaseFragment
{
    /**
     * Any other record type gives 3GPP with AMR narrowband.
     */
    private static final String TYPE_MPEG4 = "mpeg4";

    /**
     * Non-null exactly while a recording runs.
     */
    private MediaRecorder mRecorder;
    /**
     * Set by startRecording and read by the following stopRecording.
     */
    private Uri mUri;
    private Button mRecordButton;
    private TextView mStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.sound_recorder, container, false);
        mStatus = (TextView) view.findViewById(R.id.recordStatus);
        mRecordButton = (Button) view.findViewById(R.id.btnRecord);
        mRecordButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mRecorder == null)
                    startRecording();
                else
                    stopRecording();
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Both items are handled by ToolBoxActivity.onOptionsItemSelected.
        menu.add(Menu.NONE, R.id.menu_item_list, Menu.NONE, R.string.recordings_title).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Settings always shows in the action bar, while the list item shows only if there is
        // room.
        menu.add(Menu.NONE, R.id.menu_item_settings, Menu.NONE, R.string.menu_setting).setIcon(R.drawable.ic_menu_settings).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The recording starts as a pending media library item with a date-time name in the
     * recordings folder (a relative path on external storage); the recorder writes the item's
     * file, and stopRecording publishes it.
     */
    private void startRecording()
    {
        ToolBoxSettingsProvider prefs = ToolBoxApplication.getPrefs();
        ContentResolver resolver = getActivity().getContentResolver();
        boolean mpeg4 = TYPE_MPEG4.equals(prefs.getRecordType());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()));
        values.put(MediaStore.Audio.Media.MIME_TYPE, mpeg4 ? "audio/mp4" : "audio/3gpp");
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, prefs.getRecordDir());
        values.put(MediaStore.Audio.Media.ARTIST, prefs.getMediaArtist());
        values.put(MediaStore.Audio.Media.ALBUM, prefs.getMediaAlbum());
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // Pending keeps the item hidden from other apps until stopRecording sets the flag back to
        // 0.
        values.put(MediaStore.Audio.Media.IS_PENDING, 1);

        mRecorder = new MediaRecorder();
        try
        {
            // The row is inserted first, so that its DATA path can name the recorder's output
            // file.
            mUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            File file = getFile(resolver, mUri);
            // The folder is created because the recorder writes to the path directly.
            file.getParentFile().mkdirs();
            // A refused or busy microphone throws here.
            mRecorder.setAudioSource(prefs.echoCancellation() ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.MIC);
            // The recorder needs this order: source, then output format, then encoder, then output
            // file, prepare and start. Calling them out of order throws IllegalStateException,
            // which the catch below handles.
            if (mpeg4)
            {
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                if (prefs.isHighQuality())
                {
                    // 44.1 kHz at 128 kbit/s; without high quality the encoder's own defaults
                    // apply.
                    mRecorder.setAudioSamplingRate(44100);
                    mRecorder.setAudioEncodingBitRate(128000);
                }
            }
            else
            {
                // AMR narrowband is fixed at 8 kHz, so high quality does not apply.
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            mRecorder.setOutputFile(file.getPath());
            mRecorder.prepare();
            mRecorder.start();
        }
        catch (IOException | RuntimeException e)
        {
            // The recorder is released and nulled so the next click starts afresh, and the pending
            // row is deleted so no empty entry is left behind.
            Log.error(this, e);
            mRecorder.release();
            mRecorder = null;
            if (mUri != null)
                resolver.delete(mUri, null, null);
            mStatus.setText(R.string.record_failed);
            return;
        }
        // Reached only after start succeeded.
        mRecordButton.setText(R.string.record_stop);
        mStatus.setText(getString(R.string.record_recording, values.getAsString(MediaStore.Audio.Media.DISPLAY_NAME)));
    }

    private void stopRecording()
    {
        try
        {
            mRecorder.stop();
        }
        catch (RuntimeException e)
        {
            // Stopping right after starting leaves no valid file.
            Log.error(this, e);
        }
        // The recorder is released and reset whether or not stop succeeded.
        mRecorder.release();
        mRecorder = null;
        mRecordButton.setText(R.string.record_start);

        ContentResolver resolver = getActivity().getContentResolver();
        ContentValues values = new ContentValues();
        // Clearing the pending flag publishes the item, which happens even when stop failed.
        values.put(MediaStore.Audio.Media.IS_PENDING, 0);
        resolver.update(mUri, values, null, null);
        long playlist = getPlaylistId(resolver, ToolBoxApplication.getPrefs().getMediaPlaylist());
        if (playlist >= 0)
        {
            long audioId = ContentUris.parseId(mUri);
            values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
            // The audio id doubles as the play order, so members sort by id.
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, audioId);
            // Uses the "external" volume, the same one the item was inserted into.
            resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist), values);
        }
        mStatus.setText(R.string.record_saved);
    }

    /** Where the media library keeps the item's file. */
    private File getFile(ContentResolver resolver, Uri uri)
    {
        // DATA holds the item's absolute file path.
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        try
        {
            cursor.moveToFirst();
            return new File(cursor.getString(0));
        }
        finally
        {
            // The cursor is closed even if reading the row throws.
            cursor.close();
        }
    }

    /** The id of the playlist with this name, created if missing; -1 if it cannot be made. */
    private long getPlaylistId(ContentResolver resolver, String name)
    {
        Uri playlists = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(playlists, new String[]{MediaStore.Audio.Playlists._ID},
                MediaStore.Audio.Playlists.NAME + "=?", new String[]{name}, null);
        // A null cursor falls through to creating the playlist.
        if (cursor != null)
        {
            try
            {
                // When several playlists share the name, the first row is used.
                if (cursor.moveToFirst())
                    return cursor.getLong(0);
            }
            finally
            {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = resolver.insert(playlists, values);
        // A failed insert returns null, which gives −1, and stopRecording then skips adding the
        // recording to a playlist.
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    @Override
    public void animateMenu(float offset) { }

    /**
     * Leaving the tool ends a recording in progress and publishes what was recorded so far.
     */
    @Override
    public void fragmentPause()
    {
        // A recording does not go on behind another tool.
        if (mRecorder != null)
            stopRecording();
    }

    /**
     * A recording restarts only from the button.
     */
    @Override
    public void fragmentResume() { }

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) { }
}
