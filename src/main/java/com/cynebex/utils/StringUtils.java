package com.cynebex.utils;

public class StringUtils
{
    /** Replaces each character that a file name may not hold with '_'. */
    public static String sanitiseFilename(String name)
    {
        return name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
    }
}
