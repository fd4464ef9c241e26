/*
 * Exposes the build's version code and app package name as constants for other code.
 */
package com.cynebex.utils.helpers;

import com.cynebex.utils.BuildConfig;

public class BuildConfigHelper
{
    public static final int VERSION_CODE = BuildConfig.VERSION_CODE;
    public static final String PACKAGE_NAME = BuildConfig.APP_PACKAGE_NAME;
}
