package com.cynebex.dice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.cynebex.toolbox.Launch;
import com.cynebex.toolbox.ToolBoxApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

/** What the dice tests share: reading faces off the grid and working the settings list. */
final class Dice {
    private Dice() {
    }

    /** Stores a dice setting before the app reads it. */
    static void set(String key, int value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("toolbox_preferences", 0).edit()
                .putInt(key, value).commit();
        ToolBoxApplication.reloadPrefs();
    }

    /** The text of die i (top number 100 and letters draw text), checking it is drawn in its bounds. */
    static String face(GridView grid, int i) {
        Drawable die = ((ImageView) grid.getChildAt(i)).getDrawable();
        Canvas canvas = new Canvas();
        die.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals(die.getBounds().centerX(), drawn.getDrawnRoundRect(0).rect.centerX(), 1);
        return drawn.getDrawnTextEvent(0).text;
    }

    static String faces(GridView grid) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            all.append(face(grid, i)).append(',');
        }
        return all.toString();
    }

    /** Clicks the row of the preference with this key. */
    static void click(ListView list, String key) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        Launch.idle();
    }

    /** Clicks a number preference, sets its picker and presses OK. */
    static void pick(ListView list, String key, int value) {
        click(list, key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.idle();
    }
}
