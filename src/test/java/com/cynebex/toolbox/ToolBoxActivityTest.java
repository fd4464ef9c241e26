/*
 * Robolectric tests for ToolBoxActivity that start it through Launch, drive its navigation drawer
 * as a user would, and check the rows, title, toolbar colour, shown fragment and started intents.
 * The rows depend on the faked hardware features and installed packages. Rows are read by rows,
 * and pickFromDrawer uses slide to advance frames around each click. nextStarted takes intents
 * from the application shadow, so each intent is consumed once. Other tests cover permission
 * requests across recreation and settings reloads.
 */
package com.cynebex.toolbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.cynebex.calculator.Calculator;
import com.cynebex.dice.DiceFragment;
import com.cynebex.utils.helpers.ActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolBoxActivityTest {
    /**
     * All features, permissions, installed packages and started intents are set or read through
     * this application's shadow, which the activity under test shares.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Skips position 0, the header whose buttons the header test finds inside the list; every
     * later position is cast to ToolBoxActivity.Item, so the titles come back in drawer order.
     */
    private static List<String> rows(ToolBoxActivity activity) {
        ListView list = activity.findViewById(R.id.list_slidermenu);
        List<String> titles = new ArrayList<>();
        for (int i = 1; i < list.getCount(); i++) {
            titles.add(((ToolBoxActivity.Item) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /**
     * Assumes the toolbar background is a ColorDrawable; any other background would fail the cast
     * and the test with it.
     */
    private static int barColour(ToolBoxActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return ((ColorDrawable) toolbar.getBackground()).getColor();
    }

    /**
     * Lets the drawer slide through its frames: Robolectric draws none by itself. Frames come
     * every 3 ms, so the drawer passes through nearly every offset, as drags and uneven frames do.
     */
    private static void slide(ToolBoxActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so each draw runs the whole view tree, drawer
        // included, for that frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        // 200 steps of 3 ms give 600 ms of simulated time, enough for the drawer to finish opening
        // or closing.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3));
            decor.draw(canvas);
        }
    }

    /** Opens the drawer, picks a row from it, as a person does, and lets the drawer close. */
    private static void pickFromDrawer(ToolBoxActivity activity, String title) {
        ListView list = activity.findViewById(R.id.list_slidermenu);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(list);
        slide(activity);
        // Adds 1 to map a title index back to a list position past the header. An unknown title
        // gives -1 + 1 = 0, so the click would land on the header.
        int row = rows(activity).indexOf(title) + 1;
        // No row view is passed; the position doubles as the id.
        list.performItemClick(null, row, row);
        slide(activity);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startListsTheToolsThatTheHardwareAllows() {
        for (String feature : new String[]{PackageManager.FEATURE_SENSOR_COMPASS, PackageManager.FEATURE_CAMERA,
                PackageManager.FEATURE_CAMERA_FRONT, PackageManager.FEATURE_CAMERA_FLASH}) {
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        ToolBoxActivity activity = Launch.start().get();
        assertEquals(List.of("Compass", "Calculator", "Dice", "Mirror", "Magnifier", "Flashlight",
                "Sound Recorder", "Hat", "Unlock", "Licenses"), rows(activity));
        assertEquals("Compass", activity.getSupportActionBar().getTitle());
        // With the compass feature on, Compass is the first row, so it is also the tool shown at
        // start and sets the title and bar colour.
        assertEquals(0xFF0097A7, barColour(activity));
    }

    @Test
    public void startAsksOnceForTheCameraAndMicrophoneNotYetGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ToolBoxActivity> controller = Launch.start();
        // CAMERA was granted beforehand, so only RECORD_AUDIO remains to be asked for.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
        // The recreated activity requests nothing, which shows the request is made only once.
        assertNull(shadowOf(controller.recreate().get()).getLastRequestedPermission());
    }

    @Test
    public void drawerSwitchesToolsAndRecreationKeepsTheShowingOne() {
        ActivityController<ToolBoxActivity> controller = Launch.start();
        ToolBoxActivity activity = controller.get();
        // No hardware features are faked here, so Compass, Mirror, Magnifier and Flashlight are
        // left out.
        assertEquals(List.of("Calculator", "Dice", "Sound Recorder", "Hat", "Unlock", "Licenses"), rows(activity));
        assertEquals("Calculator", activity.getSupportActionBar().getTitle());
        // Fragments are tagged by tool id: Calculator is fragment_1 and Dice is fragment_2.
        Fragment calculator = activity.getFragmentManager().findFragmentByTag("fragment_1");
        assertTrue(calculator instanceof Calculator);

        pickFromDrawer(activity, "Dice");
        Fragment dice = activity.getFragmentManager().findFragmentByTag("fragment_2");
        assertTrue(dice instanceof DiceFragment);
        assertTrue(calculator.isHidden());
        assertFalse(dice.isHidden());
        assertEquals("Dice", activity.getSupportActionBar().getTitle());
        // Counting the header at 0, Calculator is at position 1 and Dice at position 2.
        assertEquals(2, ((ListView) activity.findViewById(R.id.list_slidermenu)).getCheckedItemPosition());
        assertEquals(0xFF0D5302, barColour(activity));

        pickFromDrawer(activity, "Calculator");
        // The same instance comes back, so switching tools hides and shows fragments rather than
        // replacing them.
        assertSame(calculator, activity.getFragmentManager().findFragmentByTag("fragment_1"));
        assertTrue(dice.isHidden());
        assertEquals(0xFF2D7BB7, barColour(activity));
        pickFromDrawer(activity, "Hat");
        assertEquals(0xFFE00032, barColour(activity));
        pickFromDrawer(activity, "Dice");

        // Rotation: dice sits at row 1 without a compass, though its id is 2.
        activity = controller.recreate().get();
        // Lets pending main-thread work from the recreation run before the restored state is
        // checked.
        Launch.idle();
        assertEquals("Dice", activity.getSupportActionBar().getTitle());
        assertFalse(activity.getFragmentManager().findFragmentByTag("fragment_2").isHidden());
        assertTrue(activity.getFragmentManager().findFragmentByTag("fragment_1").isHidden());
        assertEquals(0xFF0D5302, barColour(activity));
    }

    @Test
    public void headerAndBuiltInEntriesOpenTheirPages() {
        ToolBoxActivity activity = Launch.start().get();
        // The start-up thread may register its callbacks after the first activity resumed.
        ActivityHelper.init();
        assertSame(activity, ActivityHelper.get());

        ListView list = activity.findViewById(R.id.list_slidermenu);
        String[][] header = {{"kane", "support.php?package=com.cynebex.toolbox"},
                {"copyrightText", "support.php?package=com.cynebex.toolbox"},
                {"facebook", "facebook.com"}, {"googlePlus", "plus.google.com"}, {"twitter", "twitter.com"}};
        for (String[] button : header) {
            // Header buttons are found by their resource name, so each pair gives an id name and a
            // fragment of the URL it should open.
            list.findViewById(activity.getResources().getIdentifier(button[0], "id", activity.getPackageName())).performClick();
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // The button name is the failure message, so a failing assertion names the button that
            // opened the wrong page.
            assertTrue(button[0], intent.getDataString().contains(button[1]));
        }

        Launch.pick(activity, "Licenses");
        assertEquals("http://ota.example/licenses.php?package=com.cynebex.toolbox", nextStarted().getDataString());
        Launch.pick(activity, "Unlock");
        Intent unlock = nextStarted();
        assertEquals("market://details?id=com.cynebex.pollfish.unlock", unlock.getDataString());
        // The Unlock intent is pinned to the Play Store app package rather than any handler of its
        // market URI.
        assertEquals("com.android.vending", unlock.getPackage());
        // Opening Licenses or Unlock starts an outside page and leaves the current tool, and its
        // title, unchanged.
        assertEquals("Calculator", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void unlockEntryLeavesOnceTheUnlockerIsInstalled() {
        ActivityController<ToolBoxActivity> controller = Launch.start();
        PackageInfo unlocker = new PackageInfo();
        unlocker.packageName = "com.cynebex.pollfish.unlock";
        shadowOf(app.getPackageManager()).installPackage(unlocker);
        // Only a pause and resume follow the install, yet the Unlock row is gone afterwards, so
        // the rows must be rebuilt on resume.
        controller.pause().resume();
        assertEquals(List.of("Calculator", "Dice", "Sound Recorder", "Hat", "Licenses"), rows(controller.get()));
    }

    @Test
    public void settingsChangesReloadTheProvider() {
        Launch.start();
        // Three rows is the grid default before any setting is written.
        assertEquals(3, ToolBoxApplication.getPrefs().gridDimensions(false)[0]);
        // commit writes synchronously, so by the next line the provider has already seen NUM_ROWS
        // set to 4 without the activity restarting.
        app.getSharedPreferences(ToolBoxSettingsProvider.SETTINGS_KEY, Context.MODE_MULTI_PROCESS)
                .edit().putInt(ToolBoxSettingsProvider.NUM_ROWS, 4).commit();
        assertEquals(4, ToolBoxApplication.getPrefs().gridDimensions(false)[0]);
    }
}
