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
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.sdk.connection.BTConnection;
import com.prinotra.sdk.connection.Dynamixel;
import com.prinotra.sdk.connection.UartService;
import com.prinotra.smart3.util.CustomTitleBar;
import com.prinotra.smart3.util.Offset;
import com.prinotra.ui.connection.DeviceListActivity;

/**
 * Sets an offset for each joint of the robot and downloads them to the controller as the offset
 * page util/Offset builds. The offsets are kept per project (extra "project").
 */
public class MotionOffsetActivity extends Activity {
	// Offset.MAX_JOINT_NUM: the page holds one offset per joint ID 1..26
	static final int MAX_JOINT_NUM = 26;
	// 오프셋 범위: -MAX_OFFSET ~ MAX_OFFSET, seekbar 0 ~ 2 * MAX_OFFSET
	static final int MAX_OFFSET = 255;

	Activity mActivity;
	CustomTitleBar mTitleBar;
	SharedPreferences mPref;
	Dynamixel mDxl;
	String mProject;
	int[] mOffsets = new int[MAX_JOINT_NUM];
	String mAddress = null;
	private String mTypeBT = null;
	private volatile boolean mConnected = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
		mDxl = new Dynamixel();
		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProject = getIntent().getStringExtra("project");

		mTitleBar = new CustomTitleBar(this, R.layout.motion_offset);
		mTitleBar.setTitle(R.string.motion_offset);
		mTitleBar.getMenu().setText(R.string.motion_offset_download);
		mTitleBar.getMenu().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				connectToAccessory();
			}
		});

		LinearLayout layout = (LinearLayout) findViewById(R.id.root);
		for (int i = 0; i < MAX_JOINT_NUM; i++) {
			final int joint = i;
			mOffsets[joint] = mPref.getInt(getOffsetKey(joint), 0);

			final TextView label = new TextView(getApplicationContext());
			label.setText(String.format(getString(R.string.motion_offset_joint), joint + 1, mOffsets[joint]));
			label.setTextColor(Color.LTGRAY);

			SeekBar seekbar = new SeekBar(getApplicationContext());
			seekbar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress));
			seekbar.setMax(MAX_OFFSET * 2);
			seekbar.setProgress(mOffsets[joint] + MAX_OFFSET);
			seekbar.setPadding(20, 0, 20, 0);
			// The listener is set after the saved value, so restoring it writes nothing.
			seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					mOffsets[joint] = progress - MAX_OFFSET;
					label.setText(String.format(getString(R.string.motion_offset_joint), joint + 1, mOffsets[joint]));
					mPref.edit().putInt(getOffsetKey(joint), mOffsets[joint]).commit();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});

			layout.addView(label);
			layout.addView(seekbar);
		}
	}

	@Override
	protected void onDestroy() {
		if ("type_bt_ble".equals(mTypeBT)) {
			cleanBLEService();
		}
		super.onDestroy();
	}

	private String getOffsetKey(int joint) {
		return "motion_offset_" + mProject + "_" + (joint + 1);
	}

	/**
	 * Connects to the saved device: "type_bt_ble" over the UartService, any other type over
	 * classic Bluetooth. Once connected the offsets are downloaded.
	 */
	private void connectToAccessory() {
		mAddress = mPref.getString("extra_device_address", null);
		mTypeBT = mPref.getString("bluetooth_type", "type_bt_20");
		if ("type_bt_ble".equals(mTypeBT)) {
			initBLEService();
		}
		new AsysncTaskConnect().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", null, null);
	}

	/**
	 * Writes the offset page; a link that fails on the way shows the broken pipe message.
	 */
	private void download() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mDxl.setConnection(((ApplicationROBOTIS) getApplication()).mConnection);
					mDxl.getConnection().write(Offset.makeOffsetStram(mOffsets));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), R.string.motion_offset_download_done,
									Toast.LENGTH_SHORT).show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), R.string.motion_offset_download_error_broken_pipe,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * This spins for up to ms milliseconds, ending early once a GATT broadcast sets mConnected.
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

			try {
				dialog.show();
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
					mConnected = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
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

					download();
				}
			}
		}
	}

	private void initBLEService() {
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
