/*
 * Stand-in for the maker's connection SDK: the serial link to the robot controller, over a
 * classic Bluetooth RFCOMM (serial port profile) socket or over the BLE UartService.
 */
package com.prinotra.sdk.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BTConnection {
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothSocket mSocket;
	private InputStream mIn;
	private OutputStream mOut;
	/** BLE: what UartService has received and not yet read. */
	private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();
	private BroadcastReceiver mReceiver;

	/** Connects to the device of that address over RFCOMM; throws when it can't. */
	public BTConnection(String address) throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			throw new IOException("Bluetooth is off");
		}
		mSocket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
		mSocket.connect();
		mIn = mSocket.getInputStream();
		mOut = mSocket.getOutputStream();
	}

	/** The link over the bound UartService (BLE): reads what it receives, writes through it. */
	public BTConnection() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				byte[] data = intent.getByteArrayExtra(UartService.EXTRA_DATA);
				synchronized (mReceived) {
					mReceived.write(data, 0, data.length);
				}
			}
		};
		LocalBroadcastManager.getInstance(ApplicationROBOTIS.appContext).registerReceiver(mReceiver,
				new IntentFilter(UartService.ACTION_DATA_AVAILABLE));
	}

	public static boolean isEnableBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public int available() throws IOException {
		if (mReceiver != null) {
			synchronized (mReceived) {
				return mReceived.size();
			}
		}
		return mIn == null ? 0 : mIn.available();
	}

	public int read(byte[] buffer) throws IOException {
		if (mReceiver != null) {
			synchronized (mReceived) {
				byte[] data = mReceived.toByteArray();
				int count = Math.min(buffer.length, data.length);
				System.arraycopy(data, 0, buffer, 0, count);
				mReceived.reset();
				mReceived.write(data, count, data.length - count);
				return count;
			}
		}
		return mIn.read(buffer);
	}

	public void write(byte[] data) throws IOException {
		if (mReceiver != null) {
			UartService service = ((ApplicationROBOTIS) ApplicationROBOTIS.appContext).mUartService;
			if (service == null || !service.writeRXCharacteristic(data)) {
				throw new IOException("BLE UART write failed");
			}
			return;
		}
		mOut.write(data);
		mOut.flush();
	}

	public void close() {
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(ApplicationROBOTIS.appContext).unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		try {
			if (mSocket != null) mSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mSocket = null;
		mIn = null;
		mOut = null;
	}
}
