/*
 * Stand-in for the maker's connection SDK: the serial link to the robot controller, over a
 * classic Bluetooth RFCOMM (serial port profile) socket or over the BLE UartService.
 */
package com.prinotra.sdk.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BTConnection {
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothSocket mSocket;
	private InputStream mIn;
	private OutputStream mOut;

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

	/** The link over the bound UartService (BLE). */
	public BTConnection() {
	}

	public static boolean isEnableBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public int available() throws IOException {
		return mIn == null ? 0 : mIn.available();
	}

	public int read(byte[] buffer) throws IOException {
		return mIn.read(buffer);
	}

	public void write(byte[] data) throws IOException {
		mOut.write(data);
		mOut.flush();
	}

	public void close() {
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
