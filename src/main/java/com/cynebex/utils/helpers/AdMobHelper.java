package com.cynebex.utils.helpers;

import android.content.pm.PackageManager;

import com.cynebex.utils.AwesomeApplication;
import com.cynebex.utils.PlayStoreUtils;

/**
 * Ads are not part of this build; the helper only answers whether the app is unlocked, which it
 * is while the unlocker app is installed.
 */
public class AdMobHelper
{
    public static AdMobHelper get()
    {
        return AwesomeApplication.get().adMobHelper();
    }

    public boolean isUnlocked()
    {
        try
        {
            PackageHelper.get().getPackageInfo(PlayStoreUtils.UNLOCKER, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
