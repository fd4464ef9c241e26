/*
 * Defines the app's own permission name as a constant string for code to reference.
 */
package com.cynebex.toolbox;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cynebex.toolbox.permission.C2D_MESSAGE";
    }
}
