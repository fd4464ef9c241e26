/*
 * Tests the standalone dice activity under Robolectric. start() stores top number 100 and a 2×3
 * grid before building the activity, so the grid starts with six dice. The first test goes from
 * tapping a die to roll, to long-pressing into DiceSettings and changing rows there, and back to a
 * rebuilt grid.
 */
package com.cynebex.dice;

import static com.cynebex.dice.Dice.faces;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import com.cynebex.toolbox.Launch;
import com.cynebex.toolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DiceActivityTest {
    private static ActivityController<DiceActivity> start() {
        Dice.set("top_number", 100);
        Dice.set("num_rows", 2);
        Dice.set("num_cols", 3);
        ActivityController<DiceActivity> controller = Robolectric.buildActivity(DiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiceActivity.class)).setup();
        Launch.idle();
        return controller;
    }

    @Test
    public void tapRollsLongPressOpensSettingsAndAChangeRebuildsTheGrid() {
        // The first start shows a dialog; its neutral button closes it before the grid is read.
        ActivityController<DiceActivity> controller = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        GridView grid = controller.get().findViewById(R.id.diceGridRectangle);
        assertEquals(6, grid.getChildCount());
        assertEquals(3, grid.getNumColumns());

        String before = faces(grid);
        // Tapping any die rolls the dice; with 100 faces, a grid that comes out unchanged is
        // practically impossible.
        grid.getChildAt(4).performClick();
        Launch.idle();
        assertNotEquals(before, faces(grid));

        grid.getChildAt(0).performLongClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DiceSettings.class.getName(), intent.getComponent().getClassName());
        // Pausing mirrors the dice screen going behind the settings screen it just started.
        controller.pause();
        ActivityController<DiceSettings> settings = Robolectric.buildActivity(DiceSettings.class, intent).setup();
        Launch.idle();
        // One row of three columns leaves 1×3=3 dice once the dice screen resumes.
        Dice.pick(settings.get().getListView(), "num_rows", 1);
        settings.pause();
        controller.resume();
        Launch.idle();

        grid = controller.get().findViewById(R.id.diceGridRectangle);
        assertEquals(3, grid.getChildCount());
        // OK stored the first run: the recreated screen opens no dialog over the closed picker.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "round")
    public void roundScreenUsesTheRoundLayout() {
        // The round qualifier makes the activity inflate the layout that holds diceGridRound.
        assertNotNull(start().get().findViewById(R.id.diceGridRound));
    }
}
