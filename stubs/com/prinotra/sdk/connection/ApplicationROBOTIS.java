/*
 * Stand-in for the maker's connection SDK (com.prinotra.sdk.connection), which no registry serves:
 * the application object that holds the app's folders, the current project's folders and the
 * robot link.
 */
package com.prinotra.sdk.connection;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;

public class ApplicationROBOTIS extends Application {
	public static Context appContext;

	public String ROBOPLUS_DIR, SMART_DIR, TEMP_DIR, SYSTEM_DIR, CUSTOM_DIR;
	public String PROJECT_NAME, PROJECT_TYPE_DIR, PROJET_DIR, DB, IMAGE, IMAGE_BG, IMAGE_FG, AUDIO,
			VIDEO, CAPTURED, RECORDED, TASK, MOTION;

	public BTConnection mConnection;
	public ServiceConnection mServiceConnection;
	public UartService mUartService;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		ROBOPLUS_DIR = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/RoboPlus";
		SMART_DIR = ROBOPLUS_DIR + "/Smart3";
		TEMP_DIR = SMART_DIR + "/Temp";
		SYSTEM_DIR = SMART_DIR + "/System";
		CUSTOM_DIR = SMART_DIR + "/Custom";
	}

	public void bindService() {
		bindService(new Intent(this, UartService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void unbindService() {
		if (mServiceConnection != null) {
			unbindService(mServiceConnection);
		}
	}

	/** Makes the link over the bound UartService the current connection. */
	public void initService() {
		mConnection = new BTConnection();
	}

	@Override
	public void onTerminate() {
		if (mConnection != null) {
			mConnection.close();
			mConnection = null;
		}
		super.onTerminate();
	}
}
