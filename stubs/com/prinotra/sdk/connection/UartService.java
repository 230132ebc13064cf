/*
 * Stand-in for the maker's connection SDK: a bound Service speaking to a BLE serial (UART)
 * peripheral through BluetoothGatt, on the Nordic UART service (RX written, TX notified). Its
 * GATT events go out on LocalBroadcastManager as the com.prinotra.ble.* actions, with the device's
 * address in EXTRA_ADDRESS and received bytes in EXTRA_DATA.
 */
package com.prinotra.sdk.connection;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.UUID;

public class UartService extends Service {
	public static final String ACTION_GATT_CONNECTED = "com.prinotra.ble.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.prinotra.ble.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.prinotra.ble.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.prinotra.ble.ACTION_DATA_AVAILABLE";
	public static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.prinotra.ble.DEVICE_DOES_NOT_SUPPORT_UART";
	public static final String EXTRA_ADDRESS = "com.prinotra.ble.EXTRA_ADDRESS";
	public static final String EXTRA_DATA = "com.prinotra.ble.EXTRA_DATA";

	public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public class LocalBinder extends Binder {
		public UartService getService() {
			return UartService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	private BluetoothAdapter mBluetoothAdapter;
	/** The device written to. */
	private String mAddress;
	private final HashMap<String, BluetoothGatt> mGatts = new HashMap<String, BluetoothGatt>();

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcast(ACTION_GATT_CONNECTED, gatt);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcast(ACTION_GATT_DISCONNECTED, gatt);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcast(ACTION_GATT_SERVICES_DISCOVERED, gatt);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
				Intent intent = new Intent(ACTION_DATA_AVAILABLE);
				intent.putExtra(EXTRA_ADDRESS, gatt.getDevice().getAddress());
				intent.putExtra(EXTRA_DATA, characteristic.getValue());
				LocalBroadcastManager.getInstance(UartService.this).sendBroadcast(intent);
			}
		}
	};

	private void broadcast(String action, BluetoothGatt gatt) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_ADDRESS, gatt.getDevice().getAddress());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager == null ? null : manager.getAdapter();
		return mBluetoothAdapter != null;
	}

	public void setAddress(String address) {
		mAddress = address;
	}

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		mGatts.put(address, mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback));
		return true;
	}

	public void disconnect() {
		for (BluetoothGatt gatt : mGatts.values()) {
			gatt.disconnect();
		}
	}

	public void close() {
		for (BluetoothGatt gatt : mGatts.values()) {
			gatt.close();
		}
		mGatts.clear();
	}

	public void close(String address) {
		BluetoothGatt gatt = mGatts.remove(address);
		if (gatt != null) {
			gatt.close();
		}
	}

	/** Turns on the TX notifications through which the device's bytes arrive. */
	public void enableTXNotification(String address) {
		BluetoothGattService service = mGatts.get(address).getService(RX_SERVICE_UUID);
		BluetoothGattCharacteristic tx = service == null ? null : service.getCharacteristic(TX_CHAR_UUID);
		if (tx == null) {
			Intent intent = new Intent(DEVICE_DOES_NOT_SUPPORT_UART);
			intent.putExtra(EXTRA_ADDRESS, address);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			return;
		}
		mGatts.get(address).setCharacteristicNotification(tx, true);
		BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mGatts.get(address).writeDescriptor(descriptor);
	}

	/** Writes to the RX characteristic of the device set by setAddress; false when it can't. */
	public boolean writeRXCharacteristic(byte[] value) {
		BluetoothGatt gatt = mGatts.get(mAddress);
		BluetoothGattService service = gatt == null ? null : gatt.getService(RX_SERVICE_UUID);
		BluetoothGattCharacteristic rx = service == null ? null : service.getCharacteristic(RX_CHAR_UUID);
		if (rx == null) {
			return false;
		}
		rx.setValue(value);
		return gatt.writeCharacteristic(rx);
	}
}
