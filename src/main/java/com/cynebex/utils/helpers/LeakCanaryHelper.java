package com.cynebex.utils.helpers;

/**
 * Stand-in: leak detection is outside tooling that this build does not include, so init() does
 * nothing.
 */
public class LeakCanaryHelper
{
    public static void init()
    {
    }
}
