/*
 * Robolectric tests for the Flashlight tool of ToolBoxActivity. Each test starts the launcher
 * activity through Launch and picks the tool from the drawer. It then polls with Launch.await
 * until the fragment tagged "fragment_5" holds an open Camera in its mCamera field. The tests
 * check that the torch lights on arrival, that the power button toggles the flash mode, that
 * leaving or pausing releases the camera while coming back opens a new one, and that a failed open
 * shows a toast. Shadow classes chosen per test through @Config replace Camera.open and release to
 * simulate an absent camera or a busy, slow one.
 */
package com.cynebex.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.content.pm.PackageManager;
import android.view.View;

import com.cynebex.toolbox.Launch;
import com.cynebex.toolbox.R;
import com.cynebex.toolbox.ToolBoxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {
    /**
     * Kept beside the activity so tests can drive lifecycle steps such as pause and resume.
     */
    private ActivityController<ToolBoxActivity> controller;
    private ToolBoxActivity activity;

    /** A device without a back camera: open gives null. */
    @Implements(Camera.class)
    public static class NoBackCamera extends ShadowCamera {
        /**
         * Replaces the no-argument Camera.open; noCameraToasts expects the tool to answer a null
         * camera with the failed_to_connect toast and a hidden power button.
         */
        @Implementation
        protected static Camera open() {
            return null;
        }
    }

    /** A camera that is busy at the first attempt to open it, and slow to release. */
    @Implements(Camera.class)
    public static class SlowCamera extends ShadowCamera {
        /**
         * When true, the next open throws once and clears the flag, so a retry succeeds; tests
         * poll for it turning false to know the failing attempt has happened.
         */
        static boolean busy;
        /**
         * The last camera this shadow handed out, so a test can reach it even after the fragment
         * has let go of it.
         */
        static Camera opened;

        @Implementation
        protected static Camera open() {
            if (busy) {
                busy = false;
                throw new RuntimeException("Fail to connect to camera service");
            }
            // Delegates to ShadowCamera.open for a normal shadow camera and records it in opened.
            return opened = ShadowCamera.open();
        }

        @Implementation
        protected void release() {
            try {
                // The 300 ms delay lets a resume arrive while the previous camera is still being
                // released; an interrupt becomes an AssertionError so the test fails instead of
                // continuing.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // isReleased turns true only here, after the delay.
            super.release();
        }
    }

    @Before
    public void device() {
        // Declares back camera, front camera and flash, so the device offers what the camera tools
        // need.
        for (String f : new String[]{PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FRONT, PackageManager.FEATURE_CAMERA_FLASH}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(f, true);
        }
        // The flag is static, so it is reset here in case an earlier test left it set.
        ToolBoxActivity.setWaitForCamera(false);
        controller = Launch.start();
        activity = controller.get();
    }

    private Camera camera() {
        // Reads the fragment's private mCamera by reflection; it stays null until the tool has
        // opened the camera on its background work.
        return ReflectionHelpers.getField(activity.getFragmentManager().findFragmentByTag("fragment_5"), "mCamera");
    }

    private String flash() {
        return camera().getParameters().getFlashMode();
    }

    @Test
    public void torchOnByDefaultAndButtonToggles() throws Exception {
        Launch.pick(activity, "Flashlight");
        // The camera opens asynchronously, so the test waits before reading parameters.
        Launch.await(() -> camera() != null);
        View button = activity.findViewById(R.id.btnPower);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash());
        assertTrue(button.isSelected());
        assertEquals(View.VISIBLE, button.getVisibility());
        // While the flashlight holds the camera, the shared wait flag is set.
        assertTrue(ToolBoxActivity.getWaitForCamera());
        button.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash());
        assertFalse(button.isSelected());
        // Runs the main looper so work posted by the first click completes before the second
        // click.
        Launch.idle();
        button.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash());
    }

    @Test
    public void leavingReleasesAndComingBackLightsAgain() throws Exception {
        Launch.pick(activity, "Flashlight");
        Launch.await(() -> camera() != null);
        Camera first = camera();
        Launch.pick(activity, "Dice");
        // The flag clears once the flashlight has released the camera after switching to Dice.
        Launch.await(() -> !ToolBoxActivity.getWaitForCamera());
        assertTrue(shadowOf(first).isReleased());
        Launch.pick(activity, "Flashlight");
        Launch.await(() -> camera() != null);
        // Returning opens a new Camera instead of reusing the released one.
        assertNotSame(first, camera());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash());
    }

    /**
     * Resumes and waits for a camera other than before, with the button selected; then it checks
     * the torch and a hidden spinner.
     */
    private void lightsAgainOnResume(Camera before) throws Exception {
        controller.resume();
        Launch.await(() -> camera() != null && camera() != before && activity.findViewById(R.id.btnPower).isSelected());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash());
        // The progress view's id comes from the separate com.cynebex.utils R class.
        assertEquals(View.INVISIBLE, activity.findViewById(com.cynebex.utils.R.id.loadingProgress).getVisibility());
    }

    @Test
    @Config(shadows = SlowCamera.class)
    public void pausedWhileTheCameraOpensReleasesIt() throws Exception {
        // Makes the first open fail so the tool must retry; opened is cleared because static
        // fields can keep a camera from an earlier test.
        SlowCamera.busy = true;
        SlowCamera.opened = null;
        Launch.pick(activity, "Flashlight");
        // The failing attempt has happened, so the pause lands while the retry may still be
        // opening the camera.
        Launch.await(() -> !SlowCamera.busy);
        controller.pause();
        // The camera the retry opened must end up released, though the pause came before it was
        // open.
        Launch.await(() -> SlowCamera.opened != null && shadowOf(SlowCamera.opened).isReleased());
        assertFalse(ToolBoxActivity.getWaitForCamera());
        lightsAgainOnResume(SlowCamera.opened);
    }

    @Test
    @Config(shadows = SlowCamera.class)
    public void resumedWhileTheCameraIsReleasedOpensItAgain() throws Exception {
        Launch.pick(activity, "Flashlight");
        // Waiting for the selected button as well ensures the torch is fully on before pausing.
        Launch.await(() -> camera() != null && activity.findViewById(R.id.btnPower).isSelected());
        Camera first = camera();
        controller.pause();
        // The resume follows the pause at once, while SlowCamera.release is still sleeping, so
        // reopening overlaps the release.
        lightsAgainOnResume(first);
        assertTrue(shadowOf(first).isReleased());
    }

    @Test
    @Config(shadows = NoBackCamera.class)
    public void noCameraToasts() throws Exception {
        Launch.pick(activity, "Flashlight");
        // The toast is posted asynchronously, so the test polls for it.
        Launch.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.failed_to_connect), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnPower).getVisibility());
    }
}
