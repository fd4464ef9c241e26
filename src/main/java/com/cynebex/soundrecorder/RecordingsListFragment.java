/*
 * Lists the recordings folder and plays one file at a time. fragmentResume reads the folder, sorts
 * it and shows the file names, so list positions index mFiles. A tap makes a new MediaPlayer for
 * that file, and mPlaying remembers its position. stopPlaying releases the player and resets that
 * position, and it is the single path used on a second tap, on completion, on error and on pause.
 */
package com.cynebex.soundrecorder;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cynebex.toolbox.R;
import com.cynebex.toolbox.ToolBoxApplication;
import com.cynebex.utils.Log;
import com.cynebex.utils.fragments.BaseListFragment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/** The recordings of the recorder's folder, newest first; a tap plays one, a second tap stops it. */
public class RecordingsListFragment extends BaseListFragment implements MediaPlayer.OnCompletionListener
{
    /**
     * Empty rather than null before the first resume.
     */
    private File[] mFiles = new File[0];
    private MediaPlayer mPlayer;
    /**
     * −1 means nothing is playing.
     */
    private int mPlaying = -1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.recordings_none));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // Read before stopPlaying resets mPlaying. If position 2 is playing, tapping 2 only stops
        // it, while tapping 3 stops 2 and starts 3.
        boolean again = position == mPlaying;
        stopPlaying();
        if (again)
            return;
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        try
        {
            mPlayer.setDataSource(mFiles[position].getAbsolutePath());
            // prepare works synchronously on the calling thread.
            mPlayer.prepare();
            mPlayer.start();
            // Set only once start has succeeded.
            mPlaying = position;
        }
        catch (IOException e)
        {
            Log.error(this, e);
            stopPlaying();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        stopPlaying();
    }

    private void stopPlaying()
    {
        if (mPlayer != null)
        {
            mPlayer.release();
            mPlayer = null;
        }
        mPlaying = -1;
    }

    @Override
    public void animateMenu(float offset) { }

    @Override
    public void fragmentPause()
    {
        stopPlaying();
    }

    @Override
    public void fragmentResume()
    {
        // Read again each time, so recordings made since the last visit show. The recorder's
        // media library entries live in this folder of external storage.
        File[] files = new File(Environment.getExternalStorageDirectory(), ToolBoxApplication.getPrefs().getRecordDir()).listFiles();
        // listFiles returns null when the folder is missing or cannot be read.
        mFiles = files == null ? new File[0] : files;
        Arrays.sort(mFiles, new Comparator<File>()
        {
            @Override
            public int compare(File a, File b)
            {
                // Compares b before a, which sorts by descending modification time.
                return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
            }
        });
        String[] names = new String[mFiles.length];
        for (int i = 0; i < mFiles.length; i++)
            names[i] = mFiles[i].getName();
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) { }
}
