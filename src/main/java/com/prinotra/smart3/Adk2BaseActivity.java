/*
 * Base activity that loads the app's default shared preferences in onCreate and offers empty hooks
 * for messages, preference changes and clicks, which subclasses may override.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

public class Adk2BaseActivity extends Activity {

	protected SharedPreferences mPreferences;
	/**
	 * This flag is never read or written.
	 */
	private boolean mWasPolling = false;

	/**
	 * Always returns false here, so no message counts as handled unless a subclass overrides this.
	 */
	public boolean handleMessage(Message msg) {
		return false;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so a subclass can use mPreferences once its own onCreate has
		// called super.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this); 
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

	public void onClick(View v) {
	}

}
