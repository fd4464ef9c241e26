package com.cynebex.utils;

import android.content.Intent;
import android.net.Uri;

public class WebUtils
{
    /** A browser intent for the url, startable from a non-activity context. */
    public static Intent getWebIntent(String url)
    {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }
}
