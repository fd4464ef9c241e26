/*
 * Looks up application resources and the app icon, and resolves resource ids by name through
 * reflection. Most accessors delegate to the Resources of AwesomeApplication.get(), so that
 * application must be available before they are called. getResourceId turns a package:type/name
 * string into a field lookup on the matching R class, with a system Resources fallback for
 * framework packages.
 */
package com.cynebex.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.ViewConfiguration;

import com.cynebex.utils.helpers.BuildConfigHelper;
import com.cynebex.utils.helpers.PackageHelper;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ResourceUtils {

    /**
     * The soft reference lets the icon be reclaimed under memory pressure; getApplicationIcon
     * reloads it once cleared.
     */
    @Nullable
    private static SoftReference<Drawable> sApplicationIcon;

    /**
     * Framework package names that getResourceId maps to and from their com.<name>.internal form.
     */
    private static final Set<String> FRAMEWORK_PACKAGES = new HashSet<>(Arrays.asList(
            "android",
            "miui"));

    @Nullable
    public static Drawable getApplicationIcon() {
        // A failed load stores a reference to null, and because get() then returns null, the next
        // call tries the lookup again.
        if (sApplicationIcon == null || sApplicationIcon.get() == null) {
            try {
                Drawable icon = PackageHelper.get().getApplicationIcon(BuildConfigHelper.PACKAGE_NAME);
                sApplicationIcon = new SoftReference<>(icon);
            } catch (Exception e) {
                sApplicationIcon = new SoftReference<>(null);
            }
        }
        return sApplicationIcon.get();
    }

    /**
     * qualifiedName must look like package:type/name, or indexing the split arrays throws. For
     * example android:string/ok reads field ok of com.android.internal.R$string; if that gives -1,
     * system resources are asked for ok of type string in android. com.android.internal:string/ok
     * is mapped back to android for that fallback.
     */
    public static int getResourceId(String qualifiedName) {
        String[] split = qualifiedName.split(":");
        String[] resourceSplit = split[1].split("/");

        // R class is stored in com.<package>.internal for these packages
        String resourcePackageName = split[0];
        String resourceInternalPackageName = resourcePackageName;
        for (String packageName : FRAMEWORK_PACKAGES) {
            if (resourcePackageName.equals(packageName)) {
                resourceInternalPackageName = "com." + packageName + ".internal";
                // Skips the reverse check for this entry once the short name has matched.
                continue;
            }

            if (resourcePackageName.equals("com." + packageName + ".internal")) {
                resourcePackageName = packageName;
            }
        }

        String resourceType = resourceSplit[0];
        String resourceName = resourceSplit[1];

        int id = getResourceId(resourceName, resourceInternalPackageName + ".R$" + resourceType);
        // The system fallback is tried only for framework packages, so an app package whose
        // reflection fails returns -1.
        if (id == -1 && FRAMEWORK_PACKAGES.contains(resourcePackageName)) {
            // Try getting the identifier from the system resources for the raw package
            id = Resources.getSystem().getIdentifier(resourceName, resourceType, resourcePackageName);
        }

        return id;
    }

    /**
     * Reads a static int field named resource from the class named className. Returns -1 when the
     * class or the field is missing. For a static field, getInt ignores its argument.
     */
    public static int getResourceId(String resource, String className) {
        try {
            Class<?> clazz = Class.forName(className);
            Field field = clazz.getDeclaredField(resource);
            return field.getInt(field);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Sets sHasPermanentMenuKey to false on this ViewConfiguration through reflection so it
     * reports no permanent menu key; returns false when the field cannot be found or written.
     */
    public static boolean forceOverflowMenu(Context context) {
        try {
            final ViewConfiguration config = ViewConfiguration.get(context);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                // Needed to write a field that is not accessible from this class.
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
                return true;
            }else{
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * R here is the resource class of this package.
     */
    public static int getAccentColorId()
    {
        return R.color.accent_color;
    }

    public static int getAccentColor()
    {
        return getColor(getAccentColorId());
    }

    public static int getDarkPrimaryTextColor() {
        return getColor(R.color.text_color_dark_primary);
    }

    public static int getDarkSecondaryTextColor() {
        return getColor(R.color.text_color_dark_secondary);
    }


    /**
     * Resources of the application from AwesomeApplication.get(), fetched again on every call by
     * each accessor below.
     */
    public static Resources get() {
        return AwesomeApplication.get().getResources();
    }

    public static AssetManager getAssets() {
        return get().getAssets();
    }

    /**
     * Returns the packed ARGB int for colorId.
     */
    public static int getColor(@ColorRes int colorId) {
        return get().getColor(colorId);
    }

    /**
     * From API 21 loads through the application Context's getDrawable; earlier versions use
     * Resources.getDrawable without a theme.
     */
    public static Drawable getDrawable(@DrawableRes int drawableId) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? AwesomeApplication.get().getDrawable(drawableId)
                : get().getDrawable(drawableId);
    }

    public static int getInteger(@IntegerRes int integerId) {
        return get().getInteger(integerId);
    }

    public static int getDimensionPixelSize(@DimenRes int dimenId) {
        return get().getDimensionPixelSize(dimenId);
    }

    public static String getString(@StringRes int stringId) {
        return get().getString(stringId);
    }

}
