/*
 * Three static methods, each building a web intent for one fixed address held in a constant and
 * starting it through ActivityHelper.
 */
package com.cynebex.preferences;

import com.cynebex.utils.WebUtils;
import com.cynebex.utils.helpers.ActivityHelper;

/**
 * Opens the maker's follow pages in the browser.
 */
public class FollowDialog
{
    private static final String FACEBOOK = "https://www.facebook.com/cynebex";
    private static final String GOOGLE = "https://plus.google.com/+cynebex";
    private static final String TWITTER = "https://twitter.com/cynebex";

    public static void openFacebook()
    {
        ActivityHelper.startActivity(WebUtils.getWebIntent(FACEBOOK));
    }

    public static void openGoogle()
    {
        ActivityHelper.startActivity(WebUtils.getWebIntent(GOOGLE));
    }

    public static void openTwitter()
    {
        ActivityHelper.startActivity(WebUtils.getWebIntent(TWITTER));
    }
}
