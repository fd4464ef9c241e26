package com.cynebex.toolbox;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: starts the app from its launcher entry and drives the drawer. */
public final class Launch {
    private Launch() {
    }

    /** Starts the activity that the manifest names as launcher, as Android does. */
    public static ActivityController<ToolBoxActivity> start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<ToolBoxActivity> controller =
                Robolectric.buildActivity(ToolBoxActivity.class, launch).setup();
        idle();
        return controller;
    }

    /** Clicks the drawer row with this title (the header is row 0). */
    public static void pick(ToolBoxActivity activity, String title) {
        ListView list = activity.findViewById(R.id.list_slidermenu);
        for (int i = 1; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item != null && title.equals(((ToolBoxActivity.Item) item).getTitle())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("No drawer row " + title);
    }

    /** Waits for background work (camera tasks) while running the main looper, until done holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("Timed out");
        }
    }

    /** Runs the main looper past animations. */
    public static void idle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
