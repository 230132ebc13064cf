/*
 * Stand-in for the maker's connection SDK: a bound Service speaking to a BLE serial (UART)
 * peripheral through BluetoothGatt.
 */
package com.prinotra.sdk.connection;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class UartService extends Service {
	public class LocalBinder extends Binder {
		public UartService getService() {
			return UartService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public boolean initialize() {
		return false;
	}

	public void setAddress(String address) {
	}

	public boolean connect(String address) {
		return false;
	}

	public void disconnect() {
	}

	public void close() {
	}

	public void close(String address) {
	}

	public void enableTXNotification(String address) {
	}
}
