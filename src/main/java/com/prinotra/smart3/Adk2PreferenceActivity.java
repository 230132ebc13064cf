/*
 * Abstract preference screen that, on creation, caches its preference manager and the default
 * shared preferences and registers itself as their change listener; the change callback is empty
 * here, so a subclass supplies the reaction.
 */
package com.prinotra.smart3;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public abstract class Adk2PreferenceActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    protected SharedPreferences mPreferences;
    protected PreferenceManager mPreferenceManager;
   
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        mPreferenceManager = getPreferenceManager();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // From here on, each change to the default preferences calls onSharedPreferenceChanged
        // below.
        mPreferences.registerOnSharedPreferenceChangeListener(this);
    }
    
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

}
