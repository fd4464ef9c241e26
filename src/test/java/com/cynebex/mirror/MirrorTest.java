/*
 * Robolectric tests for the Mirror tool and for how camera tools hand the camera on. Picking
 * Mirror, Magnifier or Flashlight fills mCamera in the fragment tagged "fragment_3", "fragment_4"
 * or "fragment_5", which camera(id) reads. Setup declares the camera features and clears
 * ShadowCamera's camera list. Tests that need cameras call cameras(), which registers a back
 * camera as id 0 and a front one at 270 degrees as id 1. The tests check the front-camera preview,
 * zoom by volume keys, release before the next tool opens, the static wait flag and the toast when
 * no camera is listed.
 */
package com.cynebex.mirror;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.KeyEvent;

import com.cynebex.toolbox.Launch;
import com.cynebex.toolbox.R;
import com.cynebex.toolbox.ToolBoxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class MirrorTest {
    private ToolBoxActivity activity;

    @Before
    public void device() {
        for (String f : new String[]{PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FRONT, PackageManager.FEATURE_CAMERA_FLASH}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(f, true);
        }
        // Camera info is static in ShadowCamera, so it is cleared to keep one test's cameras out
        // of the next.
        ShadowCamera.clearCameraInfo();
        ToolBoxActivity.setWaitForCamera(false);
        activity = Launch.start().get();
    }

    private void cameras() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // A default CameraInfo has facing 0, which is CAMERA_FACING_BACK, so id 0 is the back
        // camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
    }

    private Camera camera(int id) {
        return ReflectionHelpers.getField(activity.getFragmentManager().findFragmentByTag("fragment_" + id), "mCamera");
    }

    /**
     * Each press is a key down followed by a key up; the mirror's zoom is returned after all
     * presses.
     */
    private int volume(int key, int times) {
        for (int i = 0; i < times; i++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        return camera(3).getParameters().getZoom();
    }

    @Test
    public void mirrorShowsFrontCameraAndVolumeKeysZoom() throws Exception {
        cameras();
        Launch.pick(activity, "Mirror");
        Launch.await(() -> camera(3) != null);
        // The mirror opened id 1, the front camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(3)).isPreviewing());
        assertNotNull(shadowOf(camera(3)).getPreviewDisplay());
        // Front sensor at 270 degrees on a portrait display: upright and mirrored is 90.
        assertEquals(90, shadowOf(camera(3)).getDisplayOrientation());
        // Caps zoom at 2: one press up gives 1, two more stop at 2, and three presses down stop at
        // 0.
        camera(3).getParameters().set("max-zoom", 2);
        assertEquals(1, volume(KeyEvent.KEYCODE_VOLUME_UP, 1));
        assertEquals(2, volume(KeyEvent.KEYCODE_VOLUME_UP, 2));
        assertEquals(0, volume(KeyEvent.KEYCODE_VOLUME_DOWN, 3));
    }

    @Test
    public void eachToolReleasesTheCameraBeforeTheNextOpens() throws Exception {
        cameras();
        Launch.pick(activity, "Flashlight");
        Launch.await(() -> camera(5) != null);
        Camera light = camera(5);
        Launch.pick(activity, "Magnifier");
        Launch.await(() -> camera(4) != null);
        assertTrue(shadowOf(light).isReleased());
        // The magnifier opened id 0, the back camera.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera magnifier = camera(4);
        Launch.pick(activity, "Mirror");
        // The magnifier's camera is already released when the pick returns, before the mirror's
        // camera opens.
        assertTrue(shadowOf(magnifier).isReleased());
        Launch.await(() -> camera(3) != null);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // another tool holding the camera keeps the mirror waiting
        Launch.pick(activity, "Dice");
        // Setting the flag stands for another tool still holding the camera.
        ToolBoxActivity.setWaitForCamera(true);
        Launch.pick(activity, "Mirror");
        // Gives background work time to run; the mirror must still have no camera.
        Thread.sleep(300);
        Launch.idle();
        assertNull(camera(3));
        ToolBoxActivity.setWaitForCamera(false);
        Launch.await(() -> camera(3) != null);
    }

    @Test
    public void cameraThatCannotBeOpenedToasts() throws Exception {
        Launch.pick(activity, "Mirror");
        Launch.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.failed_to_connect), ShadowToast.getTextOfLatestToast());
    }
}
