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
import com.prinotra.sdk.connection.CRC16;
import com.prinotra.sdk.connection.Dynamixel;
import com.prinotra.sdk.connection.UartService;
import com.prinotra.smart3.db.ControlTable;
import com.prinotra.smart3.util.CustomTitleBar;
import com.prinotra.smart3.util.DynamixelSmart;
import com.prinotra.ui.connection.DeviceListActivity;

import java.util.Arrays;

/**
 * Runs the current project: connects to the saved robot controller and serves it as a Dynamixel
 * protocol 2.0 device whose control table the controller reads and writes.
 */
public class SmartActivity extends Activity {
	static final int INST_READ = 0x02;
	static final int INST_WRITE = 0x03;

	Activity mActivity;
	CustomTitleBar mTitleBar;
	SharedPreferences mPref;
	Dynamixel mDxl;
	ControlTable mControlTable;
	String mAddress = null;
	private String mTypeBT = null;
	private volatile boolean mConnected = false;
	// 화면을 떠나면 false가 되어 수신 스레드가 끝난다
	private volatile boolean mRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		mTitleBar = new CustomTitleBar(this, R.layout.preview_empty);
		mTitleBar.setTitle(mPref.getString("pref_project_name", getString(R.string.app_name)));

		mDxl = new Dynamixel();
		mControlTable = new ControlTable();

		connectToAccessory();
	}

	@Override
	protected void onDestroy() {
		mRunning = false;
		if ("type_bt_ble".equals(mTypeBT)) {
			cleanBLEService();
		}
		((ApplicationROBOTIS) getApplication()).onTerminate();
		super.onDestroy();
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

	/**
	 * Connects to the saved device: "type_bt_ble" over the UartService, any other type over
	 * classic Bluetooth.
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

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					finish();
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

					startRunning();

					Toast.makeText(getApplicationContext(), getString(R.string.connected), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * Reads the link until the screen is left. Bytes may arrive in pieces, so they are gathered
	 * until a whole packet is there.
	 */
	private void startRunning() {
		mDxl.setConnection(((ApplicationROBOTIS) getApplication()).mConnection);
		mRunning = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] rx = new byte[0];
				while (mRunning) {
					int[] data = mDxl.readInputStream();
					if (data == null) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							break;
						}
						continue;
					}
					byte[] buff = Arrays.copyOf(rx, rx.length + data.length);
					for (int i = 0; i < data.length; i++) {
						buff[rx.length + i] = (byte) data[i];
					}
					rx = receivePackets(buff);
				}
			}
		}).start();
	}

	/**
	 * Handles every whole instruction packet in buff and returns the bytes left for the next read.
	 * Bytes before a header (FF FF FD 00) are dropped, and so is a packet whose CRC is wrong.
	 */
	private byte[] receivePackets(byte[] buff) {
		int start = 0;
		while (true) {
			while (start + 3 < buff.length && !(buff[start] == (byte) 0xFF && buff[start + 1] == (byte) 0xFF
					&& buff[start + 2] == (byte) 0xFD && buff[start + 3] == 0x00)) {
				start++;
			}
			// The header, ID and LENGTH come first; LENGTH counts instruction, parameters and CRC.
			if (buff.length - start < Dynamixel.PKT.INSTRUCTION.idx) {
				break;
			}
			int size = Dynamixel.PKT.INSTRUCTION.idx + Dynamixel.makeWord(
					buff[start + Dynamixel.PKT.LENGTH_L.idx], buff[start + Dynamixel.PKT.LENGTH_H.idx]);
			if (buff.length - start < size) {
				break;
			}
			byte[] packet = Arrays.copyOfRange(buff, start, start + size);
			if (CRC16.update_crc(0, packet, size - 2) == Dynamixel.makeWord(packet[size - 2], packet[size - 1])) {
				processPacket(packet);
			}
			start += size;
		}
		return Arrays.copyOfRange(buff, start, buff.length);
	}

	/**
	 * READ answers with the status packet of the asked address and length; WRITE stores its data
	 * one byte per address from the asked one. Other instructions get no answer.
	 */
	private void processPacket(byte[] packet) {
		int id = packet[Dynamixel.PKT.ID.idx] & 0xFF;
		int address = Dynamixel.makeWord(packet[Dynamixel.PKT.PARAMETER.idx], packet[Dynamixel.PKT.PARAMETER.idx + 1]);
		switch (packet[Dynamixel.PKT.INSTRUCTION.idx]) {
		case INST_READ:
			int length = Dynamixel.makeWord(packet[Dynamixel.PKT.PARAMETER.idx + 2], packet[Dynamixel.PKT.PARAMETER.idx + 3]);
			mDxl.write(DynamixelSmart.readStatusPacket(id, address, mControlTable, length, 0));
			break;
		case INST_WRITE:
			for (int i = Dynamixel.PKT.PARAMETER.idx + 2; i < packet.length - 2; i++) {
				mControlTable.setData(address++, packet[i]);
			}
			break;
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
