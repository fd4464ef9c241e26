/*
 * Exposes one custom permission name as a nested string constant.
 */
package com.cynebex.utils;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.cynebex.toolbox.permission.C2D_MESSAGE";
    }
}
