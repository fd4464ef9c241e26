/*
 * Robolectric tests for the Sound Recorder tool. Each test launches the app with that tool picked
 * and taps the record button. It then inspects the MediaRecorder behind the fragment tagged
 * "fragment_6", through its shadow, together with what the tool wrote to the media library through
 * the content resolver. Other tests open the settings list ("fragment_106") to change the next
 * recording, or the recordings list ("fragment_206"). The recordings list shows files from the
 * Recordings folder newest first and plays a tapped one with MediaPlayer. A shadow that refuses
 * the microphone checks that a failed start leaves the app usable.
 */
package com.cynebex.soundrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.cynebex.toolbox.Launch;
import com.cynebex.toolbox.R;
import com.cynebex.toolbox.ToolBoxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundRecorderTest {
    private ToolBoxActivity activity;
    /**
     * The folder under external storage where recordings are expected and where the list reads
     * files.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Recordings");

    @Before
    public void open() {
        activity = Launch.start().get();
        Launch.pick(activity, "Sound Recorder");
    }

    /**
     * Opens a screen through the options menu id, idles, and returns the fragment found under tag.
     */
    private Fragment screen(int menuItem, String tag) {
        activity.onOptionsItemSelected(menuItem);
        Launch.idle();
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private void click(ListView list, int row) {
        list.performItemClick(null, row, row);
        Launch.idle();
    }

    /** Taps Record and returns the recorder it started. */
    private ShadowMediaRecorder record() throws Exception {
        activity.findViewById(R.id.btnRecord).performClick();
        // mRecorder is a private field of SoundRecorder, so it is read by reflection after the
        // tap.
        Field field = SoundRecorder.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        return shadowOf((MediaRecorder) field.get(activity.getFragmentManager().findFragmentByTag("fragment_6")));
    }

    private ShadowContentResolver resolver() {
        return shadowOf(activity.getContentResolver());
    }

    /** The one media library row whose column "where" holds this value. */
    private ContentValues row(Uri table, String where, String value, String... columns) {
        // Selects rows where the named column equals value; exactly one row is required, and
        // try-with-resources closes the cursor.
        try (Cursor cursor = activity.getContentResolver().query(table, columns, where + "=?", new String[]{value}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            ContentValues values = new ContentValues();
            // Non-blob columns are copied as strings, which is why IS_PENDING is compared with "0"
            // below.
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        }
    }

    @Test
    public void recordThenStopSavesIntoFolderAndMediaLibrary() throws Exception {
        ShadowMediaRecorder recorder = record();
        // With default settings, a recording uses the microphone, the 3GPP format and AMR
        // narrowband.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
        File out = new File(recorder.getOutputPath());
        // The output file sits in the Recordings folder, and that folder exists once recording
        // starts.
        assertEquals(dir, out.getParentFile());
        assertTrue(dir.isDirectory());

        // A second tap on the same button stops recording and releases the recorder.
        activity.findViewById(R.id.btnRecord).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // The library entry is found by its file path in the DATA column.
        ContentValues audio = row(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA, out.getPath(),
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.IS_PENDING);
        assertEquals("Your recordings", audio.get(MediaStore.Audio.Media.ARTIST));
        assertEquals("Audio recordings", audio.get(MediaStore.Audio.Media.ALBUM));
        // IS_PENDING 0 means the entry is marked finished.
        assertEquals("0", audio.get(MediaStore.Audio.Media.IS_PENDING));
        ContentValues playlist = row(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists.NAME, "My recordings", MediaStore.Audio.Playlists._ID);
        List<ShadowContentResolver.InsertStatement> inserts = resolver().getInsertStatements();
        // The last insert adds the recording to the members of the "My recordings" playlist, built
        // from that playlist's id.
        assertEquals(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getAsLong(MediaStore.Audio.Playlists._ID)),
                inserts.get(inserts.size() - 1).getUri());
        // The list shows the file (which the shadow recorder does not write) with one extension.
        out.createNewFile();
        ListView list = ((android.app.ListFragment) screen(R.id.menu_item_list, "fragment_206")).getListView();
        assertEquals(out.getName(), list.getItemAtPosition(0));
        // The name is digits, underscores and hyphens followed by a single extension, e.g.
        // "2024-01-02_10-20-30.3gp" would pass.
        assertTrue(out.getName(), out.getName().matches("[0-9_-]+\\.\\w+"));
    }

    /** A microphone that the user refused: the platform throws from setAudioSource. */
    @Implements(MediaRecorder.class)
    public static class RefusedMicrophone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void setAudioSource(int source) {
            // Throws from setAudioSource, the step where recording setup fails here.
            throw new RuntimeException("setAudioSource failed.");
        }
    }

    @Test
    @Config(shadows = RefusedMicrophone.class)
    public void refusedMicrophoneShowsCouldNotRecordAndTheAppGoesOn() {
        activity.findViewById(R.id.btnRecord).performClick();
        assertEquals("Could not record", ((TextView) activity.findViewById(R.id.recordStatus)).getText().toString());
        // After the failure the tool deletes exactly one URI through the resolver.
        assertEquals(1, resolver().getDeletedUris().size());
        // Switching to Dice and seeing its title shows the app goes on after the failure.
        Launch.pick(activity, "Dice");
        assertEquals("Dice", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void settingsChangeTheNextRecording() throws Exception {
        ListView prefs = screen(R.id.menu_item_settings, "fragment_106").getView().findViewById(android.R.id.list);
        // The settings list has seven rows.
        assertEquals(7, prefs.getCount());
        // Row 0 opens a choice dialog in which item 1 is picked; rows 1 and 2 are then clicked
        // once each. Together the three changes yield the source, format, encoder, rate and bit
        // rate asserted below.
        click(prefs, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(prefs, 1);
        click(prefs, 2);
        activity.onBackPressed();
        Launch.idle();

        ShadowMediaRecorder recorder = record();
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(44100, recorder.getAudioSamplingRate());
        assertEquals(128000, recorder.getAudioEncodingBitRate());
        // The first library insert carries the MIME type that matches the MPEG-4 choice.
        assertEquals("audio/mp4", resolver().getInsertStatements().get(0).getContentValues().get(MediaStore.Audio.Media.MIME_TYPE));
    }

    @Test
    public void highQualityDoesNotApplyTo3gpp() throws Exception {
        // The preference is written directly; the format stays at its 3GPP default.
        activity.getPrefs().edit().putBoolean("pref_key_enable_high_quality", true).commit();
        Launch.idle();
        ShadowMediaRecorder recorder = record();
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
        // With 3GPP no sampling rate is set, so the shadow keeps 0.
        assertEquals(0, recorder.getAudioSamplingRate());
    }

    @Test
    public void nextRecordingJoinsTheSamePlaylist() throws Exception {
        // Two full record and stop cycles.
        for (int i = 0; i < 2; i++) {
            record();
            activity.findViewById(R.id.btnRecord).performClick();
        }
        // row() demands exactly one "My recordings" playlist, so the second recording did not
        // create another.
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external",
                row(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists.NAME, "My recordings",
                        MediaStore.Audio.Playlists._ID).getAsLong(MediaStore.Audio.Playlists._ID));
        int joined = 0;
        for (ShadowContentResolver.InsertStatement insert : resolver().getInsertStatements()) {
            // Counts inserts into that playlist's members; 2 means each recording joined it.
            joined += members.equals(insert.getUri()) ? 1 : 0;
        }
        assertEquals(2, joined);
    }

    @Test
    public void listShowsNewestFirstAndPlaysTheTappedOne() throws Exception {
        dir.mkdirs();
        File older = new File(dir, "a.3gp");
        File newer = new File(dir, "b.3gp");
        older.createNewFile();
        newer.createNewFile();
        // The files are empty and dated 1,000,000 and 2,000,000 ms, so b.3gp is the newer one.
        older.setLastModified(1000000);
        newer.setLastModified(2000000);
        for (File f : new File[]{older, newer}) {
            // Gives each path a 5000 ms duration with no preparation delay, so the shadow player
            // can open it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        final List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer the app creates, in creation order, so players.get(n) is the
        // n-th one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        ListView list = ((android.app.ListFragment) screen(R.id.menu_item_list, "fragment_206")).getListView();
        assertEquals("b.3gp", list.getItemAtPosition(0));
        assertEquals(2, list.getCount());
        // Tapping row 0 plays the newer file in the first player.
        click(list, 0);
        assertTrue(players.get(0).isPlaying());
        assertEquals(DataSource.toDataSource(newer.getPath()), shadowOf(players.get(0)).getDataSource());
        // Tapping the playing row again stops it, and its player ends.
        click(list, 0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // Another row stops the playing one and plays its own.
        click(list, 0);
        // Row 0 starts a second player; tapping row 1 ends it, and a third player opens the older
        // file.
        click(list, 1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        assertEquals(DataSource.toDataSource(older.getPath()), shadowOf(players.get(2)).getDataSource());
    }

    @Test
    public void emptyFolderSaysThereAreNone() {
        Fragment list = screen(R.id.menu_item_list, "fragment_206");
        TextView empty = (TextView) ((ListView) list.getView().findViewById(android.R.id.list)).getEmptyView();
        // With no recordings, the list's empty view shows this text.
        assertEquals("There are no recordings yet.", empty.getText().toString());
        assertEquals(0, ((android.app.ListFragment) list).getListAdapter().getCount());
    }
}
