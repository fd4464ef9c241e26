/*
 * Opens Play Store listings and support or licenses web pages by building VIEW intents and
 * starting them through ActivityHelper. The launch methods start an intent at once, while the
 * get...Intent methods only build one for the caller to start. Listings target the Play Store app
 * with a market URI, and only the launchPlayStore path falls back to a web listing when no
 * activity accepts it.
 */
package com.cynebex.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.cynebex.utils.helpers.ActivityHelper;

public class PlayStoreUtils {

    public static final String PLAY_STORE = "com.android.vending";
    public static final String UNLOCKER = "com.cynebex.pollfish.unlock";
    private static final String LICENSES_PHP = "http://ota.example/licenses.php?package=";
    private static final String SUPPORT_PHP = "http://ota.example/support.php?package=";


    public static void launchPlayStoreUnlocker() {
        launchPlayStore(UNLOCKER);
    }

    /**
     * Both URIs are built from the same package name, so the web fallback shows the same listing.
     */
    public static void launchPlayStore(String name) {
        String marketUri = "market://details?id=" + name;
        String websiteUri = "http://play.google.com/store/apps/details?id=" + name;
        playStoreIntent(marketUri, websiteUri);
    }


    /**
     * Restricted to the Play Store package and without a web fallback, so starting it can fail on
     * devices lacking that app.
     */
    public static Intent getPlayStoreIntent(String name) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + name));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage(PLAY_STORE);
        return i;
    }

    private static void playStoreIntent(String marketUri, String websiteUri) {

        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setPackage(PLAY_STORE);
            ActivityHelper.startActivity(i);
        } catch (final ActivityNotFoundException ignored) {
            ActivityHelper.startActivity(WebUtils.getWebIntent(websiteUri));
        }
    }

    public static void aboutIntent() {
        ActivityHelper.startActivity(getAboutIntent());
    }

    public static Intent getAboutIntent() {
        // Always builds the page URL for com.cynebex.toolbox, whichever app calls this.
        String url = SUPPORT_PHP + BuildConfig.APP_PACKAGE_NAME;
        return WebUtils.getWebIntent(url);
    }

    public static void unlockIntent() {
        ActivityHelper.startActivity(getUnlockIntent());
    }

    public static Intent getUnlockIntent() {
        return getPlayStoreIntent(UNLOCKER);
    }

    public static void licensesIntent() {
        ActivityHelper.startActivity(getLicensesIntent());
    }

    public static Intent getLicensesIntent() {
        // Appends the app package name as the package query parameter.
        String url = LICENSES_PHP + BuildConfig.APP_PACKAGE_NAME;
        return WebUtils.getWebIntent(url);
    }
}
