/*
 * Fixes the creation order for activities: the base onCreate runs, then preCreate, which must set
 * the content view, then the view with id toolbar becomes the support action bar and is cached in
 * mActionBar, and only then does postCreate run. onCreate is final, so subclasses hook into
 * creation through these two methods alone.
 */
package com.cynebex.utils.activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cynebex.utils.R;

public abstract class AwesomeActivity extends AppCompatActivity
{
    /*
     * Protected members
     */
    protected ActionBar mActionBar; 

    /*
     * Activity lifecycle
     */
    @SuppressLint("NewApi")
    @Override
    protected final void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        
        preCreate(icicle);
        
        if(Build.VERSION.SDK_INT >= 21)
        {
            getWindow().getDecorView().getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // Fails at creation if preCreate set no layout holding this toolbar, since mActionBar and
        // postCreate both rely on it.
        if(toolbar == null)
        {
            throw new RuntimeException("Your content must have a Toolbar whose id attribute is 'R.id.toolbar'");
        }
        setSupportActionBar(toolbar);
        
        mActionBar = getSupportActionBar();
        
        postCreate(icicle);
    }
    
    /*
     * Abstract methods
     */
    protected abstract void preCreate(Bundle icicle);
    
    protected abstract void postCreate(Bundle icicle);
}
