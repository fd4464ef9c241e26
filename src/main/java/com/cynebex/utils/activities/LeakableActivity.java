package com.cynebex.utils.activities;

/**
 * Stand-in: activity leak tracking belongs to leak detection tooling that this build does not
 * include, so init() does nothing.
 */
public class LeakableActivity
{
    public static void init()
    {
    }
}
