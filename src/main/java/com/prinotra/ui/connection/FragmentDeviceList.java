/*
 * Lists the phone's bonded Bluetooth devices as name and address rows. On a tap it records the
 * chosen device in the default shared preferences and asks the host DeviceListActivity to connect.
 * onResume fills the display rows and mDevices in one loop, so a row's position is also its index
 * in mDevices, which onListItemClick depends on.
 */
package com.prinotra.ui.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * DeviceListActivity's page: the bonded Bluetooth devices (name, address). A tap saves the device
 * under DeviceListActivity's PREF_* keys and connects to it.
 */
public class FragmentDeviceList extends ListFragment {
	/**
	 * Kept parallel to the adapter rows; it is cleared and refilled on every resume.
	 */
	ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

	@Override
	public void onResume() {
		super.onResume();

		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		mDevices.clear();
		// With no Bluetooth adapter, both lists stay empty.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("name", device.getName());
				row.put("address", device.getAddress());
				rows.add(row);
				mDevices.add(device);
			}
		}
		setListAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "address" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		BluetoothDevice device = mDevices.get(position);
		// Only DEVICE_TYPE_LE counts as BLE; classic, dual-mode and unknown types take the classic
		// path.
		boolean ble = device.getType() == BluetoothDevice.DEVICE_TYPE_LE;

		// commit() writes synchronously, so the saved device is in place before connect() runs.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		pref.edit().putString(DeviceListActivity.PREF_EXTRA_DEVICE_NAME, device.getName())
				.putString(DeviceListActivity.PREF_EXTRA_DEVICE_ADDRESS, device.getAddress())
				.putString(DeviceListActivity.PREF_BLUETOOTH_TYPE,
						ble ? DeviceListActivity.TYPE_BT_BLE : DeviceListActivity.TYPE_BT_20)
				.commit();

		// BLE devices go through the array overload of connect, and classic ones through the
		// string overload.
		if (ble) {
			((DeviceListActivity) getActivity()).connect(new String[] { device.getAddress() });
		} else {
			((DeviceListActivity) getActivity()).connect(device.getAddress());
		}
	}
}
