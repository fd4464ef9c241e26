/*
 * Shows short toasts through the application context, from a string resource id or from plain
 * text, so callers need no activity.
 */
package com.cynebex.utils.helpers;

import android.widget.Toast;

import com.cynebex.utils.AwesomeApplication;

public class ToastHelper
{
    public static void shortToast(int resId)
    {
        Toast.makeText(AwesomeApplication.get(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void shortToast(String text)
    {
        Toast.makeText(AwesomeApplication.get(), text, Toast.LENGTH_SHORT).show();
    }
}
