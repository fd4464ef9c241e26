/*
 * Robolectric tests for the Hat tool. Items are entered on its settings screen, a preference list
 * in the fragment tagged "fragment_107", and then drawn one at a time on the main screen. The
 * helpers chain: startSettings launches and opens settings, add clicks "Add an item" and confirms
 * each dialog, click finds and taps a preference row by title, ok fills and confirms the latest
 * AlertDialog, and shown joins the item text with the floating button label. Each helper idles the
 * main looper after acting, so dialogs and fragment changes have settled before the next lookup.
 */
package com.cynebex.hat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynebex.toolbox.Launch;
import com.cynebex.toolbox.R;
import com.cynebex.toolbox.ToolBoxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HatTest {
    /**
     * Set by startSettings or directly by a test; the other helpers read it.
     */
    private ToolBoxActivity a;

    private ListView startSettings() {
        a = Launch.start().get();
        Launch.pick(a, "Hat");
        // Calls the activity's onOptionsItemSelected with the settings menu id rather than
        // clicking a menu view.
        a.onOptionsItemSelected(R.id.menu_item_settings);
        Launch.idle();
        return list();
    }

    private ListView list() {
        // android.R.id.list is the ListView of the preference fragment.
        return a.getFragmentManager().findFragmentByTag("fragment_107").getView().findViewById(android.R.id.list);
    }

    /**
     * A null text leaves the dialog's fields untouched and field is then ignored, which is why
     * callers pass 0; the positive button is then clicked.
     */
    private static void ok(String text, int field) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (text != null)
            ((EditText) d.findViewById(field)).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launch.idle();
    }

    /**
     * Each item needs its own add dialog, so one click and one confirm per item.
     */
    private static void add(ListView list, String... items) {
        for (String item : items) {
            click(list, "Add an item");
            ok(item, R.id.hat);
        }
    }

    /**
     * Returns the position of the first preference whose title matches, or -1 if none; a found row
     * is also clicked, so this lookup has a side effect.
     */
    private static int click(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(String.valueOf(((Preference) list.getItemAtPosition(i)).getTitle()))) {
                list.performItemClick(null, i, i);
                Launch.idle();
                return i;
            }
        }
        return -1;
    }

    /**
     * Formats as "item text / button label", e.g. "a / Put back (2 left)".
     */
    private String shown() {
        return ((TextView) a.findViewById(R.id.itemText)).getText() + " / "
                + ((TextView) a.findViewById(R.id.fabHatLabel)).getText();
    }

    private void tap(int id) {
        a.findViewById(id).performClick();
        Launch.idle();
    }

    @Test
    public void hatDrawsPutsBackDiscardsAndRestarts() {
        a = Launch.start().get();
        Launch.pick(a, "Hat");
        // An empty hat shows the no_items_value text.
        assertEquals(a.getString(R.string.no_items_value), ((TextView) a.findViewById(R.id.itemText)).getText().toString());
        tap(R.id.menu_item_settings);
        add(list(), "a", "b", "c");
        a.onBackPressed();
        Launch.idle();
        List<String> items = Arrays.asList("a", "b", "c");
        // After returning, one item is already drawn and not counted, so three items give "(2
        // left)"; the first character is the drawn item's letter.
        assertTrue(shown(), shown().endsWith(" / Put back (2 left)") && items.contains(shown().substring(0, 1)));
        tap(R.id.fabHat);
        // fabHat puts the item back and draws again, so the count stays at 2.
        assertTrue(shown(), shown().endsWith("(2 left)") && items.contains(shown().substring(0, 1)));
        String discarded = shown();
        // Discarding removes the drawn item for good and draws another: 2 left becomes 1 left, and
        // the discarded letter does not return.
        tap(R.id.fabDelete);
        assertTrue(shown(), shown().endsWith("(1 left)"));
        assertNotEquals(discarded.charAt(0), shown().charAt(0));
        // With 1 left, this discard draws the last item and the next empties the hat, which shows
        // finished_value.
        tap(R.id.fabDelete);
        tap(R.id.fabDelete);
        assertTrue(shown(), shown().startsWith(a.getString(R.string.finished_value)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.fabRestart).getVisibility());
        // Restart brings back all three items, so one is drawn with 2 left, and the restart button
        // hides again.
        tap(R.id.fabRestart);
        assertTrue(shown(), shown().endsWith("(2 left)"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.fabRestart).getVisibility());
        tap(R.id.fabDelete);
        // The refresh menu item asks for confirmation and then restores the discarded item, giving
        // 2 left again.
        tap(R.id.menu_item_refresh);
        ok(null, 0);
        assertTrue(shown(), shown().endsWith("(2 left)"));
    }

    @Test
    public void settingsEditRemoveDeleteBackUpAndRestore() {
        ListView list = startSettings();
        add(list, "one", "two");
        // Builds the row's view at the found position and clicks its hat_pref_entry part, which
        // opens an edit dialog prefilled with the item.
        list.getAdapter().getView(click(list, "one"), null, list).findViewById(R.id.hat_pref_entry).performClick();
        Launch.idle();
        assertEquals("one", ((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.hat)).getText().toString());
        ok("uno", R.id.hat);
        // The remove_hat part of a row deletes that entry without a dialog.
        list.getAdapter().getView(click(list, "two"), null, list).findViewById(R.id.remove_hat).performClick();
        Launch.idle();
        assertEquals(-1, click(list, "two"));
        click(list, "Back up items");
        // The backup name goes into the backup_title field of the dialog.
        ok("mine", R.id.backup_title);
        assertEquals("Backed up as mine", ShadowToast.getTextOfLatestToast());
        click(list, "Delete all items");
        ok(null, 0);
        assertEquals(-1, click(list, "uno"));
        click(list, "Restore a backup");
        // The restore dialog lists backups by name.
        ListView backups = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        assertEquals("mine", backups.getItemAtPosition(0));
        // Choosing a backup and then confirming restores it.
        backups.performItemClick(null, 0, 0);
        ok(null, 0);
        assertEquals("Restored mine", ShadowToast.getTextOfLatestToast());
        assertTrue(click(list, "uno") > 0);
        click(list, "Restore a backup");
        backups = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // Long-pressing a backup and confirming deletes it; with none left, the restore row is
        // disabled.
        backups.getOnItemLongClickListener().onItemLongClick(backups, null, 0, 0);
        ok(null, 0);
        assertFalse(((Preference) list.getItemAtPosition(click(list, "Restore a backup"))).isEnabled());
    }

    @Test
    public void missingTextIsSkippedAndDiscardsStayOutUntilRestart() {
        // Writes the stored form directly: ids "1", "2" and "3" in the entry set, text only for 1
        // and 2, and 2 flagged under "item_chucked__2".
        RuntimeEnvironment.getApplication().getSharedPreferences("toolbox_preferences", 0).edit()
                .putStringSet("hat_items_entries", new HashSet<>(Arrays.asList("1", "2", "3")))
                .putString("item__1", "a").putString("item__2", "b").putBoolean("item_chucked__2", true).commit();
        startSettings();
        a.onBackPressed();
        Launch.idle();
        // Id 3 has no text and is skipped, and the flagged id 2 stays out, so only "a" is drawn
        // with 0 left.
        assertEquals("a / Put back (0 left)", shown());
        // Refresh brings back "b", giving 1 left, while id 3 is still skipped.
        tap(R.id.menu_item_refresh);
        ok(null, 0);
        assertTrue(shown(), shown().endsWith("(1 left)"));
    }
}
