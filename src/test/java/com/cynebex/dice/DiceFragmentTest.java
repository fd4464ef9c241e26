/*
 * Tests the dice tool inside the toolbox activity under Robolectric, with top number 100 stored
 * before launch and Dice picked from the drawer. Helpers find the grid, roll with the roll button,
 * read the drawer lock mode and open the settings fragment tagged fragment_102. The tests cover
 * holding and releasing dice, and shake detection from accelerometer readings across a recreate.
 * They also check how settings change the grid and which other settings are enabled.
 */
package com.cynebex.dice;

import static com.cynebex.dice.Dice.click;
import static com.cynebex.dice.Dice.face;
import static com.cynebex.dice.Dice.faces;
import static com.cynebex.dice.Dice.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.preference.PreferenceFragment;
import android.support.v4.widget.DrawerLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.cynebex.toolbox.Launch;
import com.cynebex.toolbox.R;
import com.cynebex.toolbox.ToolBoxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DiceFragmentTest {
    private ActivityController<ToolBoxActivity> controller;
    private ToolBoxActivity activity;

    @Before
    public void openDice() {
        // 100 faces make a roll that changes no die practically impossible.
        Dice.set("top_number", 100);
        controller = Launch.start();
        activity = controller.get();
        Launch.pick(activity, "Dice");
    }

    private GridView grid() {
        return activity.findViewById(R.id.diceGrid);
    }

    private void roll() {
        activity.findViewById(R.id.rollDice).performClick();
        Launch.idle();
    }

    private int lockMode() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        return drawer.getDrawerLockMode(activity.findViewById(R.id.list_slidermenu));
    }

    private ListView openSettings() {
        activity.findViewById(R.id.menu_item_settings).performClick();
        Launch.idle();
        // The settings screen is the fragment tagged fragment_102. Its ListView holds the
        // preference rows that Dice.click and Dice.pick work on.
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentByTag("fragment_102"))
                .getView().findViewById(android.R.id.list);
    }

    @Test
    public void rollKeepsHeldDiceAndRestartReleasesThem() {
        assertEquals(6, grid().getChildCount());
        grid().getChildAt(0).performClick();
        String held = face(grid(), 0);
        // faces() joins each face with a comma, so skipping the held face and its comma leaves the
        // faces of the five free dice.
        String free = faces(grid()).substring(held.length() + 1);
        roll();
        // The dice fragment, tagged fragment_2, keeps its SoundPool in a private field. The test
        // reads it by reflection to check that the roll sound played.
        SoundPool sound = ReflectionHelpers.getField(activity.getFragmentManager().findFragmentByTag("fragment_2"), "mSoundPool");
        assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.roll_dice));
        assertEquals(held, face(grid(), 0));
        assertNotEquals(free, faces(grid()).substring(face(grid(), 0).length() + 1));

        // Holding the other five leaves no die free, so a roll only shows a toast and changes no
        // face.
        for (int i = 1; i < 6; i++) {
            grid().getChildAt(i).performClick();
        }
        String all = faces(grid());
        roll();
        assertEquals("No dice available to roll", ShadowToast.getTextOfLatestToast());
        assertEquals(all, faces(grid()));

        activity.findViewById(R.id.restartDice).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.idle();
        // Alpha 1 marks a free die, against 0.4 for a held one, so the restart released die 0.
        assertEquals(1f, grid().getChildAt(0).getAlpha(), 0);
        roll();
        assertNotEquals(all, faces(grid()));
    }

    /** Feeds one accelerometer reading, as the phone gives one every 60 ms. */
    private void read(float x, float y, float z) throws InterruptedException {
        // The code measures the time between readings with the wall clock.
        Thread.sleep(60);
        // The event timestamp is held at 1; only the sleep above spaces the readings.
        shadowOf(activity.getSystemService(SensorManager.class)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, z})
                .setTimestamp(1).build());
        Launch.idle();
    }

    @Test
    public void stillReadingsNeverRollAndAShakeDoes() throws Exception {
        // Holds die 1, so later readings can check both that free dice roll and that this one
        // stays put.
        grid().getChildAt(1).performClick();
        String shown = faces(grid());
        for (int turn = 0; turn < 2; turn++) {
            if (turn > 0) {
                // Turning the phone recreates the activity; the dice open again on the same faces.
                controller.recreate();
                Launch.idle();
                // The recreated activity replaces the old one, so views are looked up from the new
                // one.
                activity = controller.get();
            }
            read(0f, 0f, 9.81f);
            // A change of 0.01 from the first reading does not count as a shake.
            read(0f, 0.01f, 9.81f);
            assertEquals(shown, faces(grid()));
            // Die 1 is still held after the recreate, shown at alpha 0.4.
            assertEquals(0.4f, grid().getChildAt(1).getAlpha(), 0);
        }

        // A jump to 12 and 15 on x and y is a shake. Free dice roll while held die 1 keeps its
        // face, the second entry of the shown list.
        read(12f, 15f, 9.81f);
        assertEquals(shown.split(",")[1], face(grid(), 1));
        assertNotEquals(shown, faces(grid()));
    }

    @Test
    public void settingsIconOpensSettingsAndBackRedrawsTheDice() {
        ListView list = openSettings();
        // The drawer is locked closed while settings are shown and unlocked again after back.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode());
        pick(list, "how_many_dice", 4);
        click(list, "use_alphabet");

        activity.onBackPressed();
        Launch.idle();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lockMode());
        assertEquals(4, grid().getChildCount());
        // With the alphabet on, each of the four dice shows one capital letter.
        assertTrue(faces(grid()).matches("([A-Z],){4}"));
    }

    @Test
    public void alphabetAndTopNumberDecideWhatCanBeSet() {
        ListView list = openSettings();
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("fragment_102");
        // Opened with top number 100: numbers above 9 are always text.
        assertTrue(settings.findPreference("top_number").isEnabled());
        assertFalse(settings.findPreference("always_use_text").isEnabled());
        // Dropping to 9 enables always_use_text; raising to 10 below disables it again.
        pick(list, "top_number", 9);
        assertTrue(settings.findPreference("always_use_text").isEnabled());
        // Turning the alphabet on disables both number settings; turning it off enables top number
        // again.
        click(list, "use_alphabet");
        assertFalse(settings.findPreference("top_number").isEnabled());
        assertFalse(settings.findPreference("always_use_text").isEnabled());
        click(list, "use_alphabet");
        assertTrue(settings.findPreference("top_number").isEnabled());
        pick(list, "top_number", 10);
        assertFalse(settings.findPreference("always_use_text").isEnabled());
    }
}
