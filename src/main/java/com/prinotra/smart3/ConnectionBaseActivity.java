/*
 * Connects to the robot controller whose address and Bluetooth type are saved in the default
 * preferences, then hands over to the subclass. For BLE, connectToAccessory binds the UartService
 * and registers a local receiver before it runs AsysncTaskConnect on the thread pool. The task
 * shows the dialog, closes any earlier connection held by the application and creates a
 * BTConnection. The shared mConnected flag then decides in onPostExecute whether the dialog
 * reports failure and enables Retry and Select device, or is dismissed before onConnected runs.
 * Select device opens DeviceListActivity, and an OK result starts the connection again.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.sdk.connection.BTConnection;
import com.prinotra.sdk.connection.UartService;
import com.prinotra.ui.connection.DeviceListActivity;

/**
 * Base of the screens that talk to the saved robot controller: connectToAccessory() connects to it
 * behind BTConnectionDialog (Retry, Select device) and calls onConnected() once the link is up.
 */
public abstract class ConnectionBaseActivity extends Activity {
	Activity mActivity;
	SharedPreferences mPref;
	String mAddress = null;
	private String mTypeBT = null;
	/**
	 * Written by the task thread on the classic path and by the receiver on the main thread, and
	 * read in sleep's loop; volatile lets the spinning loop see the receiver's write.
	 */
	private volatile boolean mConnected = false;

	/** Runs on the main thread once ApplicationROBOTIS.mConnection is connected. */
	abstract void onConnected();

	/** The connecting dialog was cancelled; the screen stays open unless this is overridden. */
	void onConnectCanceled() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
		// These preferences are read on each connectToAccessory, so a device just chosen in the
		// device list is used.
		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the device list opened from the dialog's Select device; the newly
		// saved device is connected.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			connectToAccessory();
		}
	}

	@Override
	protected void onDestroy() {
		if ("type_bt_ble".equals(mTypeBT)) {
			cleanBLEService();
		}
		super.onDestroy();
	}

	/**
	 * Connects to the saved device: "type_bt_ble" over the UartService, any other type over
	 * classic Bluetooth.
	 */
	void connectToAccessory() {
		mAddress = mPref.getString("extra_device_address", null);
		// With no saved type, "type_bt_20" is used; any value other than "type_bt_ble" takes the
		// classic path.
		mTypeBT = mPref.getString("bluetooth_type", "type_bt_20");
		if ("type_bt_ble".equals(mTypeBT)) {
			initBLEService();
		}
		// The thread pool keeps the connection wait from queueing behind other AsyncTasks;
		// doInBackground ignores the arguments.
		new AsysncTaskConnect().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", null, null);
	}

	/**
	 * Busy-waits until ms have passed or mConnected turns true, so the BLE wait ends as soon as
	 * the connected broadcast arrives, after at most 5000 ms.
	 */
	private void sleep(int ms) {
		long currtime = System.currentTimeMillis();
		while (true) {
			if ((System.currentTimeMillis() - currtime) >= ms)
				break;
			if (mConnected)
				break;
		}
	}

	private class AsysncTaskConnect extends AsyncTask<String, Void, Void> {
		private BTConnectionDialog dialog;

		@Override
		protected void onPreExecute() {
			// Cleared before every attempt so a connection from an earlier attempt does not count.
			mConnected = false;
			dialog = new BTConnectionDialog(mActivity);

			dialog.setMessage(getString(R.string.connecting));
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnClickListener(new BTConnectionDialog.OClickListener() {

				@Override
				public void onRetryClick(View v) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Retry starts a new task with a new dialog and reuses mAddress and mTypeBT
					// from the last connectToAccessory without reading the preferences again.
					new AsysncTaskConnect().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", null, null);
				}

				@Override
				public void onDeviceClick(View v) {
					Intent intent = new Intent(getApplicationContext(), DeviceListActivity.class);
					startActivityForResult(intent, 1);
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					onConnectCanceled();
				}
			});

			try {
				dialog.show();
				// Buttons stay disabled while connecting; onPostExecute enables them only on
				// failure.
				dialog.setButtonsEnable(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			// Only one connection exists at a time, so an earlier one is closed first.
			if (((ApplicationROBOTIS) mActivity.getApplication()).mConnection != null) {
				try {
					((ApplicationROBOTIS) mActivity.getApplication()).onTerminate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			((ApplicationROBOTIS) mActivity.getApplication()).mConnection = null;

			if ("type_bt_ble".equals(mTypeBT)) {
				((ApplicationROBOTIS) mActivity.getApplication()).mConnection = new BTConnection();
				// For BLE, the result comes from the broadcast receiver.
				sleep(5000);
			} else {
				try {
					((ApplicationROBOTIS) mActivity.getApplication()).mConnection = new BTConnection(mAddress);
					// On the classic path, a constructor that returns without throwing counts as
					// connected; an exception leaves mConnected false.
					mConnected = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// If the dialog was cancelled or dismissed meanwhile, neither the failure message nor
			// onConnected follows.
			if (dialog.isShowing()) {
				if (!mConnected) {
					dialog.setMessage(getString(R.string.cant_connect));
					dialog.setButtonsEnable(true);
					dialog.stopSpin();
				} else {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

					Toast.makeText(getApplicationContext(), getString(R.string.connected), Toast.LENGTH_SHORT)
							.show();

					onConnected();
				}
			}
		}
	}

	private void initBLEService() {
		// Cleaning first keeps a repeated connect from binding the service or registering the
		// receiver twice.
		cleanBLEService();

		((ApplicationROBOTIS) getApplication()).mServiceConnection = mServiceConnection;
		((ApplicationROBOTIS) getApplication()).bindService();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.prinotra.ble.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.prinotra.ble.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.prinotra.ble.ACTION_GATT_SERVICES_DISCOVERED");
		LocalBroadcastManager.getInstance(this).registerReceiver(mUARTStatusChangeReceiver, intentFilter);
	}

	private void cleanBLEService() {
		if (((ApplicationROBOTIS) getApplication()).mUartService != null) {
			((ApplicationROBOTIS) getApplication()).mUartService.disconnect();
			((ApplicationROBOTIS) getApplication()).mUartService.close();
		}
		try {
			((ApplicationROBOTIS) getApplication()).unbindService();
			// Unregistering a receiver that was never registered throws; the first call lands here.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mUARTStatusChangeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			((ApplicationROBOTIS) getApplication()).mUartService = ((UartService.LocalBinder) service).getService();
			// When initialize fails, connect is never called, so the task's five-second wait runs
			// out and the dialog shows the failure.
			if (!((ApplicationROBOTIS) getApplication()).mUartService.initialize()) {
				return;
			}
			((ApplicationROBOTIS) getApplication()).mUartService.setAddress(mAddress);
			((ApplicationROBOTIS) getApplication()).initService();
			((ApplicationROBOTIS) getApplication()).mUartService.connect(mAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			((ApplicationROBOTIS) getApplication()).mUartService = null;
		}
	};

	private final BroadcastReceiver mUARTStatusChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("com.prinotra.ble.ACTION_GATT_CONNECTED")) {
				mConnected = true;
			}
			if (action.equals("com.prinotra.ble.ACTION_GATT_DISCONNECTED")) {
				// A disconnect clears the flag, so a drop during the wait reads as not connected.
				mConnected = false;
				((ApplicationROBOTIS) getApplication()).mUartService.close();
			}
			if (action.equals("com.prinotra.ble.ACTION_GATT_SERVICES_DISCOVERED")) {
				((ApplicationROBOTIS) getApplication()).mUartService.enableTXNotification(
						intent.getStringExtra("com.prinotra.ble.EXTRA_ADDRESS"));
			}
		}
	};
}
