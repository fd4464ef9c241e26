/*
 * Builds a layout inflater from the application context, for code that holds no activity.
 */
package com.cynebex.utils.helpers;

import android.view.LayoutInflater;

import com.cynebex.utils.AwesomeApplication;

public class ServiceHelper
{
    public static LayoutInflater getGlobalLayoutInflater()
    {
        return LayoutInflater.from(AwesomeApplication.get());
    }
}
