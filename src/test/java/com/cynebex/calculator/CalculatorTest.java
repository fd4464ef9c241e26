/*
 * Exercises the calculator tool under Robolectric. Each test launches the toolbox, picks
 * Calculator from the drawer and presses on-screen buttons by their labels through press(). It
 * then checks the display text after each sequence.
 */
package com.cynebex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynebex.toolbox.Launch;
import com.cynebex.toolbox.R;
import com.cynebex.toolbox.ToolBoxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    private ToolBoxActivity activity;
    private TextView display;

    @Before
    public void pickCalculator() {
        activity = Launch.start().get();
        Launch.pick(activity, "Calculator");
        display = activity.findViewById(R.id.calcDisplay);
    }

    /** Clicks the buttons that show these keys (D is delete) and returns the display. */
    private String press(String keys) {
        for (char c : keys.toCharArray()) {
            String key = c == 'D' ? "DEL" : String.valueOf(c);
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches substrings regardless of case, so the exact comparison
            // below filters out buttons whose label merely contains the key.
            display.getRootView().findViewsWithText(found, key, View.FIND_VIEWS_WITH_TEXT);
            int clicked = 0;
            for (View view : found) {
                if (view instanceof Button && key.contentEquals(((Button) view).getText())) {
                    clicked++;
                    view.performClick();
                }
            }
            // Each key must hit exactly one button; a missing or duplicated label fails with the
            // key as the message.
            assertEquals(key, 1, clicked);
        }
        return display.getText().toString();
    }

    @Test
    public void calculatesDeletesClearsAndBackClearsThenLeaves() {
        assertEquals("24", press("12+3×4="));
        assertEquals("Error", press("C7÷0="));
        // Typing 5 then 6 gives 56, and DEL removes the last digit.
        assertEquals("5", press("C56D"));
        assertEquals("", press("C"));
        press("9");
        // With text shown, back only clears the display and keeps the activity. A second back on
        // an empty display finishes it.
        activity.onBackPressed();
        assertEquals("", display.getText().toString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timesAndDivideFirstThenLeftToRightInExactDecimals() {
        // Trace: 3×4=12 and 10÷4=2.5 are done first, then 2−12+2.5=−7.5, shown with the minus sign
        // character.
        assertEquals("−7.5", press("2−3×4+10÷4="));
        // Left to right: 8÷4=2, then 2÷2=1; grouping the other way would give 4.
        assertEquals("1", press("C8÷4÷2="));
        assertEquals("5", press("C8−2−1="));
        // Exact decimals give 0.3 rather than a binary rounding tail.
        assertEquals("0.3", press("C0.1+0.2="));
        // a negative result is typed on with
        assertEquals("−6", press("C1−3=×3="));
    }

    @Test
    public void badExpressionsShowTheErrorAndTypingStartsAfresh() {
        for (String bad : new String[]{"=", "5+=", "×2=", "1..2="}) {
            assertEquals(bad, "Error", press("C" + bad));
        }
        // After an error, the next digit replaces the display instead of being appended to Error.
        assertEquals("4", press("4"));
    }
}
