package com.cynebex.utils.helpers;

import android.app.Application;
import android.os.Build;

public class ProcessHelper
{
    /** True in a secondary process of the app, whose name carries a ':' suffix. */
    public static boolean isAltProcess()
    {
        if (Build.VERSION.SDK_INT < 28)
            return false;
        String name = Application.getProcessName();
        return name != null && name.contains(":");
    }
}
