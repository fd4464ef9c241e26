package com.cynebex.utils.helpers;

/**
 * Stand-in: crash reporting is an outside service that this build does not include, so init()
 * does nothing.
 */
public class CrashlyticsHelper
{
    public static void init()
    {
    }
}
