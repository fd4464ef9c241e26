/*
 * Each check asks the application's package manager, through PackageHelper, whether the device
 * declares one system feature. Results follow what the system reports rather than any probe of the
 * hardware.
 */
package com.cynebex.utils.helpers;

import android.content.pm.PackageManager;

/**
 * Hardware checks, from the system features that the package manager reports.
 */
public class DeviceHelper
{
    public static boolean isWatch()
    {
        return PackageHelper.get().hasSystemFeature(PackageManager.FEATURE_WATCH);
    }

    public static boolean hasCompass()
    {
        return PackageHelper.get().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
    }

    public static boolean hasFrontCamera()
    {
        return PackageHelper.get().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public static boolean hasRearCamera()
    {
        // FEATURE_CAMERA is the rear-facing camera; the front one has its own check above.
        return PackageHelper.get().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean hasFlashlight()
    {
        return PackageHelper.get().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
