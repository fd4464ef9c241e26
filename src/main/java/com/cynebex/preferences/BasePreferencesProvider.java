/*
 * Keeps an in-memory copy of selected settings from one named preferences file. Each getDefault
 * call reads the stored value, falls back to a resource default, and records the result in
 * mValues. The plain getters read only that map, and the setters update the map and the file
 * together. A separate volatile flag marks that a sync is pending, and the cling flag is read
 * straight from the file.
 */
package com.cynebex.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.cynebex.utils.AwesomeApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads every registered setting of one preferences file into memory. Subclasses register their
 * keys in loadDefaults, which runs on creation and again on each reload.
 */
public abstract class BasePreferencesProvider
{
    /**
     * Kept only in the file, never in mValues.
     */
    private static final String HAS_SHOWN_CLING = "has_shown_cling";

    private final String mName;
    private final Map<String, Object> mValues = new HashMap<String, Object>();
    /**
     * Volatile, so a flag set on one thread is seen by another.
     */
    private volatile boolean mNeedsSync = false;

    public BasePreferencesProvider(String name)
    {
        mName = name;
        loadDefaults();
    }

    public abstract void loadDefaults();

    public SharedPreferences getPrefs()
    {
        return AwesomeApplication.get().getSharedPreferences(mName, Context.MODE_MULTI_PROCESS);
    }

    public void reload()
    {
        // Clearing first drops keys that loadDefaults no longer registers, so they read as false,
        // 0 or null.
        mValues.clear();
        loadDefaults();
    }

    private Resources getResources()
    {
        return AwesomeApplication.get().getResources();
    }

    public boolean getDefaultBoolean(String key, int resId)
    {
        // The stored value wins, and the resource default is used only when the key is absent.
        boolean value = getPrefs().getBoolean(key, getResources().getBoolean(resId));
        mValues.put(key, value);
        return value;
    }

    public int getDefaultInt(String key, int resId)
    {
        int value = getPrefs().getInt(key, getResources().getInteger(resId));
        mValues.put(key, value);
        return value;
    }

    public String getDefaultString(String key, int resId)
    {
        String value = getPrefs().getString(key, getResources().getString(resId));
        mValues.put(key, value);
        return value;
    }

    public boolean getBoolean(String key)
    {
        Object value = mValues.get(key);
        // A key that was never loaded, or that holds a non-Boolean, reads as false.
        return value instanceof Boolean && (Boolean)value;
    }

    public int getInt(String key)
    {
        Object value = mValues.get(key);
        return value instanceof Integer ? (Integer)value : 0;
    }

    public String getString(String key)
    {
        // Null for a key that was never loaded.
        return (String)mValues.get(key);
    }

    public void setBoolean(String key, boolean value)
    {
        // The map is updated before the asynchronous apply, so getBoolean sees the new value at
        // once.
        mValues.put(key, value);
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public void setString(String key, String value)
    {
        mValues.put(key, value);
        getPrefs().edit().putString(key, value).apply();
    }

    /** A settings change asks the watch grid to rebuild once. */
    public void needsSync()
    {
        mNeedsSync = true;
    }

    public boolean shouldSync()
    {
        return mNeedsSync;
    }

    public void doneSync()
    {
        mNeedsSync = false;
    }

    public boolean hasShownCling()
    {
        return getPrefs().getBoolean(HAS_SHOWN_CLING, false);
    }

    public void setHasShownCling()
    {
        getPrefs().edit().putBoolean(HAS_SHOWN_CLING, true).apply();
    }
}
