package com.cynebex.reflection;

import com.cynebex.utils.ResourceUtils;

/**
 * Reads the platform's status bar height, which is not public API.
 */
public class StatusBar
{
    public static int getStatusBarHeight()
    {
        int id = ResourceUtils.getResourceId("android:dimen/status_bar_height");
        return id > 0 ? ResourceUtils.get().getDimensionPixelSize(id) : 0;
    }
}
