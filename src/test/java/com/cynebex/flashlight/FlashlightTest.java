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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {
    private ToolBoxActivity activity;

    /** A device without a back camera: open gives null. */
    @Implements(Camera.class)
    public static class NoBackCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            return null;
        }
    }

    @Before
    public void device() {
        for (String f : new String[]{PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FRONT, PackageManager.FEATURE_CAMERA_FLASH}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(f, true);
        }
        ToolBoxActivity.setWaitForCamera(false);
        activity = Launch.start().get();
    }

    private Camera camera() {
        return ReflectionHelpers.getField(activity.getFragmentManager().findFragmentByTag("fragment_5"), "mCamera");
    }

    private String flash() {
        return camera().getParameters().getFlashMode();
    }

    @Test
    public void torchOnByDefaultAndButtonToggles() throws Exception {
        Launch.pick(activity, "Flashlight");
        Launch.await(() -> camera() != null);
        View button = activity.findViewById(R.id.btnPower);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash());
        assertTrue(button.isSelected());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(ToolBoxActivity.getWaitForCamera());
        button.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash());
        assertFalse(button.isSelected());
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
        Launch.await(() -> !ToolBoxActivity.getWaitForCamera());
        assertTrue(shadowOf(first).isReleased());
        Launch.pick(activity, "Flashlight");
        Launch.await(() -> camera() != null);
        assertNotSame(first, camera());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash());
    }

    @Test
    @Config(shadows = NoBackCamera.class)
    public void noCameraToasts() throws Exception {
        Launch.pick(activity, "Flashlight");
        Launch.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.failed_to_connect), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnPower).getVisibility());
    }
}
