/*
 * Supplies the settings provider to the shared application base and gives typed static access to
 * the running application and its preferences.
 */
package com.cynebex.toolbox;

import android.support.annotation.NonNull;

import com.cynebex.preferences.BasePreferencesProvider;
import com.cynebex.utils.AwesomeApplication;

import java.util.ArrayList;

public final class ToolBoxApplication extends AwesomeApplication {
    @Override
    public BasePreferencesProvider getSettingsProvider(){
        return new ToolBoxSettingsProvider();
    }
    @NonNull
    public static ToolBoxApplication get(){
        return (ToolBoxApplication)AwesomeApplication.get();
    }
    @NonNull
    public static ToolBoxSettingsProvider getPrefs(){
        return (ToolBoxSettingsProvider)get().getBasePrefs();
    }

    @Override
    public ArrayList<Class> getServices(){
        return new ArrayList<Class>();
    }
}
