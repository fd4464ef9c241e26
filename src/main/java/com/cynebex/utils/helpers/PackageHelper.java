/*
 * Gives the application context's package manager, so callers need no context of their own.
 */
package com.cynebex.utils.helpers;

import android.content.pm.PackageManager;

import com.cynebex.utils.AwesomeApplication;

public class PackageHelper
{
    public static PackageManager get()
    {
        return AwesomeApplication.get().getPackageManager();
    }
}
