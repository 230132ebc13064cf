/*
 * Runs the project screen against Robolectric's Bluetooth shadows. A bonded device is set up,
 * optionally saved as the last connection, and the screen connects while the test plays the robot.
 * Over classic Bluetooth the socket's input feeder carries packets to the app and its output sink
 * collects the replies. Over BLE, UartService is bound through the shadow application and a GATT
 * characteristic captures what the app writes. Other tests cover launching from the home tile, the
 * device list when nothing is saved, the enable request when Bluetooth is off, and the launch
 * broadcast.
 */
package com.prinotra.smart3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.sdk.connection.UartService;
import com.prinotra.ui.connection.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SmartActivityTest {
	static final String ADDRESS = "00:11:22:33:44:55";

	/** Bluetooth on, a bonded controller (saved as the device when save), its socket. */
	static BluetoothSocket controller(boolean save) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted so that Bluetooth calls guarded by it are allowed on SDKs that
		// check it.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		if (save) {
			// commit() writes synchronously, so the preferences are in place before any screen
			// reads them.
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putString(DeviceListActivity.PREF_EXTRA_DEVICE_ADDRESS, ADDRESS)
					.putString(DeviceListActivity.PREF_EXTRA_DEVICE_NAME, "CM-200")
					.putString(DeviceListActivity.PREF_BLUETOOTH_TYPE, DeviceListActivity.TYPE_BT_20).commit();
		}
		// The tests use this socket's shadow streams to act as the robot.
		return device.createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 250 times at 20 ms, about 5 s, idling the main looper between checks. It
		// then fails the test if the condition still does not hold.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	static void waitForToast(int res) throws InterruptedException {
		final String text = RuntimeEnvironment.getApplication().getString(res);
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static byte[] read(InputStream in, int n) throws Exception {
		// An exception from available() counts as not ready yet.
		waitFor(() -> { try { return in.available() >= n; } catch (Exception e) { return false; } });
		byte[] b = new byte[n];
		// Exactly n bytes must come back in a single read.
		assertEquals(n, in.read(b));
		return b;
	}

	static byte[] hex(String s) {
		// Parses space-separated hex pairs; after the narrowing cast, "FF 01" gives the bytes -1
		// and 1.
		String[] p = s.split(" ");
		byte[] b = new byte[p.length];
		for (int i = 0; i < p.length; i++) b[i] = (byte) Integer.parseInt(p[i], 16);
		return b;
	}

	static View find(View v, String text) {
		// Depth-first search that returns the first TextView whose text matches exactly, or null.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	/** Home with the examples unpacked; taps the Level 1 tile of example_01. */
	static HomeActivity tapExample(HomeActivity home) throws Exception {
		// A home that is passed in is reused as it is, without waiting for the examples again. The
		// click then goes to the parent of the title text, which is the tile itself.
		if (home == null) {
			home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			Launcher.waitForExamples(home);
		}
		((View) find(home.mFragmentLevel1.getView(), home.getString(R.string.example_01)).getParent()).performClick();
		return home;
	}

	static ActivityController<SmartActivity> connect(Intent intent) throws Exception {
		// Blocks until the connected toast appears, and fails after about 5 s.
		ActivityController<SmartActivity> smart = Robolectric.buildActivity(SmartActivity.class, intent).setup();
		waitForToast(R.string.connected);
		return smart;
	}

	@Test
	public void levelTileRunsTheProjectConnected() throws Exception {
		// The device is saved first, so the tile goes straight to the project screen.
		controller(true);
		HomeActivity home = tapExample(null);
		Intent run = shadowOf(home).getNextStartedActivity();
		assertEquals(SmartActivity.class.getName(), run.getComponent().getClassName());

		ActivityController<SmartActivity> smart = connect(run);
		assertEquals(home.getString(R.string.example_01), ((TextView) smart.get().findViewById(R.id.titleLabel)).getText().toString());
		ApplicationROBOTIS app = (ApplicationROBOTIS) smart.get().getApplication();
		// The application holds a connection while the screen runs, and it is cleared once the
		// screen is destroyed.
		assertNotNull(app.mConnection);
		smart.pause().stop().destroy();
		assertNull(app.mConnection);
	}

	@Test
	public void withoutSavedDeviceTheListComesFirstAndBluetoothOffAsks() throws Exception {
		controller(false);
		HomeActivity home = tapExample(null);
		// With no saved device, the tile toasts and opens the device list instead of the project.
		assertEquals(home.getString(R.string.no_connection_history), ShadowToast.getTextOfLatestToast());
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), list.getComponent().getClassName());
		// The device is saved before the list's OK result arrives, and the home screen then starts
		// the project screen.
		controller(true);
		shadowOf(home).receiveResult(list, Activity.RESULT_OK, null);
		assertEquals(SmartActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// With Bluetooth off, tapping the tile asks to enable it, toasts, and starts nothing else.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		tapExample(home);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home).getNextStartedActivity().getAction());
		assertEquals(home.getString(R.string.enable_bluetooth_then_run_again), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void controllerWritesAndReadsTheControlTable() throws Exception {
		BluetoothSocket socket = controller(true);
		ActivityController<SmartActivity> smart = connect(new Intent());
		// Bytes written to the feeder arrive on the app's socket input, and the sink yields what
		// the app writes back.
		java.io.OutputStream robot = shadowOf(socket).getInputStreamFeeder();
		InputStream replies = shadowOf(socket).getOutputStreamSink();

		robot.write(hex("FF FF FD 00 01 07 00 03 64 00 34 12 24 B5")); // WRITE 0x64: 34 12
		// Neither the write nor this packet gets a reply: the first bytes read back answer the
		// READ that follows.
		robot.write(hex("FF FF FD 00 01 07 00 02 64 00 02 00 33 80")); // broken CRC
		robot.write(hex("FF FF FD 00 01 07 00 02 64 00 02 00 33 81")); // READ 0x64, 2 bytes
		assertArrayEquals(hex("FF FF FD 00 01 06 00 55 00 34 12 A9 E3"), read(replies, 13));
		robot.write(hex("FF FF FD 00 01 07 00 02 64 00 01 00 33 8B")); // READ 0x64, 1 byte
		assertArrayEquals(hex("FF FF FD 00 01 05 00 55 00 34 E8 A1"), read(replies, 12));
		robot.write(hex("FF FF FD 00 01 07 00 02 C8 00 04 00 00 65")); // READ 0xC8, 4 bytes
		assertArrayEquals(hex("FF FF FD 00 01 08 00 55 00 00 00 00 00 BF B8"), read(replies, 15));
		// Two one-byte writes at addresses two apart are followed by one read spanning both.
		robot.write(hex("FF FF FD 00 01 06 00 03 00 04 77 EC FA")); // WRITE 0x400: 77
		robot.write(hex("FF FF FD 00 01 06 00 03 02 04 88 C5 78")); // WRITE 0x402: 88
		robot.write(hex("FF FF FD 00 01 07 00 02 00 04 04 00 72 C5")); // READ 0x400, 4 bytes
		assertArrayEquals(hex("FF FF FD 00 01 08 00 55 00 77 00 88 00 A1 24"), read(replies, 15));
		robot.write(hex("FF FF FD 00 01 06 00 03 01 05 99 9C FE")); // WRITE 0x501: 99
		robot.write(hex("FF FF FD 00 01 07 00 02 00 05 02 00 65 51")); // READ 0x500, 2 bytes
		assertArrayEquals(hex("FF FF FD 00 01 06 00 55 00 00 99 90 D8"), read(replies, 13));
		// After a pause nothing more may be pending, so no reply beyond the asserted ones was
		// sent.
		Thread.sleep(100);
		assertEquals(0, replies.available());
		smart.pause().stop().destroy();
	}

	@Test
	public void controllerReadsOverBleUart() throws Exception {
		controller(true);
		Application app = RuntimeEnvironment.getApplication();
		// Switching the saved type to BLE makes the screen connect through the UART service.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(DeviceListActivity.PREF_BLUETOOTH_TYPE, DeviceListActivity.TYPE_BT_BLE).commit();
		// Binding UartService hands back the binder of a service set up here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class),
				Robolectric.setupService(UartService.class).onBind(null));
		ByteArrayOutputStream replies = new ByteArrayOutputStream();
		BluetoothGattService uart = new BluetoothGattService(UartService.RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		// The app's writes to the RX characteristic are its replies, so setValue is overridden to
		// collect them.
		uart.addCharacteristic(new BluetoothGattCharacteristic(UartService.RX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
			@Override
			public boolean setValue(byte[] value) {
				replies.write(value, 0, value.length);
				return super.setValue(value);
			}
		});
		BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UartService.TX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		// TX is the notifying characteristic that the robot's packets arrive on, and it has a CCCD
		// descriptor attached.
		tx.addDescriptor(new BluetoothGattDescriptor(UartService.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		uart.addCharacteristic(tx);

		ActivityController<SmartActivity> smart = Robolectric.buildActivity(SmartActivity.class).setup();
		// Idling lets the bind complete so that the GATT client fetched below exists.
		ShadowLooper.idleMainLooper();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		shadowOf(gatt).addDiscoverableService(uart);
		// With the service discoverable, reporting the connection lets the app find the UART
		// service and finish connecting.
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		waitForToast(R.string.connected);
		tx.setValue(hex("FF FF FD 00 01 07 00 02 C8 00 04 00 00 65")); // READ 0xC8, 4 bytes
		// Calling the app's GATT callback directly delivers the packet as a notification from the
		// robot.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
		waitFor(() -> replies.size() >= 15);
		assertArrayEquals(hex("FF FF FD 00 01 08 00 55 00 00 00 00 00 BF B8"), replies.toByteArray());
		smart.pause().stop().destroy();
	}
	@Test
	public void broadcastStartsTheRun() {
		Application app = RuntimeEnvironment.getApplication();
		// The action string alone is enough to start the project screen.
		app.sendBroadcast(new Intent("com.prinotra.smart3.SmartActivity"));
		ShadowLooper.idleMainLooper();
		assertEquals(SmartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void packetsInPiecesAndUnknownInstructions() throws Exception {
		BluetoothSocket socket = controller(true);
		ActivityController<SmartActivity> smart = connect(new Intent());
		java.io.OutputStream robot = shadowOf(socket).getInputStreamFeeder();
		InputStream replies = shadowOf(socket).getOutputStreamSink();

		robot.write(hex("00 FF FF FD 00 01 03 00 01 19 4E FF FF")); // noise, PING (no answer), a piece
		// The pauses make each piece arrive on its own, so the reader has to keep the partial
		// packet between reads.
		Thread.sleep(100);
		robot.write(hex("FD 00 01 07 00 02"));
		Thread.sleep(100);
		robot.write(hex("C8 00 02 00 00 71")); // READ 0xC8, 2 bytes, never written
		// Only the READ gets an answer.
		assertArrayEquals(hex("FF FF FD 00 01 06 00 55 00 00 00 C6 DB"), read(replies, 13));
		Thread.sleep(100);
		// Nothing else, such as an answer to the PING, was sent.
		assertEquals(0, replies.available());
		smart.pause().stop().destroy();
	}
}
