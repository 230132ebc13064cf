/*
 * Exercises the Bluetooth side under Robolectric: choosing a bonded device, a full firmware update
 * over a classic serial socket and over a BLE UART service, the recovery dialog for an unreachable
 * device, and the CRC16 helper. The firmware tests share a Controller that plays the far end of
 * the link. It collects every byte the app writes and replies to commands as they appear. waitFor
 * and confirm poll the main looper until the update screen asks for confirmation, and then accept
 * it.
 */
package com.prinotra.smart3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prinotra.sdk.connection.CRC16;
import com.prinotra.sdk.connection.UartService;
import com.prinotra.ui.connection.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
	/**
	 * Every test uses this address, so getRemoteDevice returns the same shadow device in bonded
	 * and unreachable.
	 */
	static final String ADDRESS = "00:11:22:33:44:55";

	/**
	 * Makes the enabled adapter report exactly one bonded device of the given type, so list row 0
	 * is always that device.
	 */
	BluetoothDevice bonded(int type) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName("CM-200");
		shadowOf(device).setType(type);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		shadowOf(adapter).setEnabled(true);
		return device;
	}

	@Test
	public void deviceListAsksForBluetoothThenSavesTappedDevice() {
		bonded(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		// Disabled first, so the list screen must ask for Bluetooth. It is re-enabled below,
		// before the pause and resume that rebuild the list.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ActivityController<DeviceListActivity> controller = Robolectric.buildActivity(DeviceListActivity.class).setup();
		DeviceListActivity list = controller.get();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(list).getNextStartedActivity().getAction());

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Pausing and resuming re-runs the fragment's onResume, which reloads the bonded devices
		// now that the adapter is on.
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		ListView view = list.findViewById(android.R.id.list);
		assertEquals("[CM-200, " + ADDRESS + "]", HomeActivityTest.texts(view, new ArrayList<String>()).toString());
		shadowOf(view).performItemClick(0);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(list);
		assertEquals("CM-200", pref.getString(DeviceListActivity.PREF_EXTRA_DEVICE_NAME, null));
		assertEquals(ADDRESS, pref.getString(DeviceListActivity.PREF_EXTRA_DEVICE_ADDRESS, null));
		// A classic device is saved as TYPE_BT_20.
		assertEquals(DeviceListActivity.TYPE_BT_20, pref.getString(DeviceListActivity.PREF_BLUETOOTH_TYPE, null));
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
	}

	/** Plays the controller on the far side of the link until the update screen closes. */
	static abstract class Controller {
		/**
		 * Every byte the app wrote to the link, in order.
		 */
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		/**
		 * Distinct percent texts in first-seen order; repeats are dropped, so the checks below
		 * compare changes only.
		 */
		final List<String> progress = new ArrayList<String>();
		/**
		 * Number of v commands answered so far.
		 */
		int okSent = 0;
		/**
		 * Set only by the BLE test; the serial controller leaves both null.
		 */
		BluetoothGatt gatt;
		BluetoothGattCharacteristic tx;
		boolean readySent = false;

		abstract void pull() throws Exception;

		abstract void answer(String reply) throws Exception;

		/**
		 * Each round idles the main looper, drains new bytes, sends replies and samples the
		 * percentage, for at most 20 s.
		 */
		void play(FwUpdateActivity fw) throws Exception {
			TextView percent = fw.findViewById(R.id.progressPercent);
			long end = System.currentTimeMillis() + 20000;
			while (!fw.isFinishing() && System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				pull();
				// ISO-8859-1 maps every byte to one char, so image bytes survive the conversion
				// and indexOf works on the raw stream.
				String text = new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
				int l = text.indexOf("L\r");
				// Only text before the first L command is scanned for v commands, so "v\r" bytes
				// inside the image can't trigger extra replies.
				String head = l < 0 ? text : text.substring(0, l);
				// split with limit -1 keeps trailing empty parts, so the part count minus one is
				// the command count. For example, "\rv\r\rv\r" gives three parts, which is two
				// commands, and each is answered once with O.K.
				while (head.split("v\r", -1).length - 1 > okSent) {
					answer("O.K.");
					okSent++;
				}
				// Ready.. is sent once, after the L command that precedes the image.
				if (l >= 0 && !readySent) {
					answer("Ready..");
					readySent = true;
				}
				String shown = percent.getText().toString();
				if (!progress.contains(shown)) progress.add(shown);
				Thread.sleep(5);
			}
			// A last drain picks up bytes written just before the screen finished.
			pull();
			assertTrue(fw.isFinishing());
		}

		/** What the controller must have received: the commands, the image in 20-byte frames followed by its one-byte sum, then r and exit. */
		void assertFirmwareSent(FwUpdateActivity fw) throws Exception {
			InputStream in = fw.getAssets().open("CM-200_Firmware_79_3.bin");
			byte[] image = new byte[in.available()];
			in.read(image);
			// Byte addition wraps, so the sum is the image's byte total modulo 256.
			byte sum = 0;
			for (byte b : image) sum += b;
			ByteArrayOutputStream expected = new ByteArrayOutputStream();
			expected.write("\rv\r\rv\rL\r".getBytes());
			expected.write(image);
			expected.write(sum);
			expected.write("r\rexit\r".getBytes());
			assertArrayEquals(expected.toByteArray(), received.toByteArray());

			// The bar must end at 100%, show more than three distinct values and rise strictly
			// between them.
			assertEquals("100%", progress.get(progress.size() - 1));
			assertTrue(progress.toString(), progress.size() > 3);
			for (int i = 1; i < progress.size(); i++) {
				assertTrue(progress.toString(), Integer.parseInt(progress.get(i).replace("%", "")) > Integer.parseInt(progress.get(i - 1).replace("%", "")));
			}
		}
	}

	/**
	 * Polls up to 10 s, idling the main looper; the final assert fails the test on timeout.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
		assertTrue(condition.call());
	}

	/**
	 * Waits for the dialog carrying confirm_fw_update and presses its positive button, which
	 * starts the transfer.
	 */
	static void confirm(FwUpdateActivity fw) throws Exception {
		final String question = fw.getString(R.string.confirm_fw_update);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& question.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void settingsFirmwareUpdateSendsTheImageOverTheSerialLink() throws Exception {
		BluetoothDevice device = bonded(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Choosing the firmware setting first opens the device list. Once the list finishes, the
		// settings screen's onResume starts FwUpdateActivity.
		settings.onPreferenceClick(settings.findPreference(settings.getString(R.string.setting_update_firmware)));
		Intent toList = shadowOf(settings).getNextStartedActivity();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, toList).setup().get();
		ShadowLooper.idleMainLooper();
		shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0);
		assertTrue(list.isFinishing());
		settings.onResume();
		Intent toUpdate = shadowOf(settings).getNextStartedActivity();
		assertEquals(FwUpdateActivity.class.getName(), toUpdate.getComponent().getClassName());

		// Robolectric hands out one socket per device, so this is the socket the update screen
		// connects through. Its output sink holds what the app sent, and its input feeder delivers
		// replies.
		final BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		final FwUpdateActivity fw = Robolectric.buildActivity(FwUpdateActivity.class, toUpdate).setup().get();
		confirm(fw);
		Controller robot = new Controller() {
			void pull() throws Exception {
				// Drains every byte available so far without blocking.
				InputStream sink = shadowOf(socket).getOutputStreamSink();
				while (sink.available() > 0) received.write(sink.read());
			}

			void answer(String reply) throws Exception {
				shadowOf(socket).getInputStreamFeeder().write(reply.getBytes());
			}
		};
		robot.play(fw);
		robot.assertFirmwareSent(fw);
	}

	@Test
	public void firmwareUpdateOverBleUart() throws Exception {
		BluetoothDevice device = bonded(BluetoothDevice.DEVICE_TYPE_LE);
		// On the BLE path, the tapped LE device must be saved as TYPE_BT_BLE.
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0);
		assertEquals(DeviceListActivity.TYPE_BT_BLE, PreferenceManager.getDefaultSharedPreferences(list).getString(DeviceListActivity.PREF_BLUETOOTH_TYPE, null));
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

		Application app = RuntimeEnvironment.getApplication();
		// From here on, binding to UartService returns the binder of a service set up by
		// Robolectric.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class),
				Robolectric.setupService(UartService.class).onBind(null));
		final Controller robot = new Controller() {
			// Nothing to poll: the RX characteristic below records writes as they happen.
			void pull() {
			}

			void answer(String reply) throws Exception {
				// Setting TX and calling onCharacteristicChanged delivers the reply as a
				// notification.
				tx.setValue(reply.getBytes());
				shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
			}
		};
		BluetoothGattService uart = new BluetoothGattService(UartService.RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		// The RX characteristic records each value the app writes before storing it.
		uart.addCharacteristic(new BluetoothGattCharacteristic(UartService.RX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
			@Override
			public boolean setValue(byte[] value) {
				robot.received.write(value, 0, value.length);
				return super.setValue(value);
			}
		});
		robot.tx = new BluetoothGattCharacteristic(UartService.TX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		// The CCCD descriptor lets the app enable notifications on TX.
		robot.tx.addDescriptor(new BluetoothGattDescriptor(UartService.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		uart.addCharacteristic(robot.tx);

		FwUpdateActivity fw = Robolectric.buildActivity(FwUpdateActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// Takes the first GATT client opened on the device and adds the UART service to it. A
		// successful connection is then reported so discovery can find the service.
		robot.gatt = shadowOf(device).getBluetoothGatts().get(0);
		shadowOf(robot.gatt).addDiscoverableService(uart);
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		confirm(fw);
		robot.play(fw);
		robot.assertFirmwareSent(fw);
	}

	/** Makes the saved device unreachable; unreachable(null) returns the device list started from the failed dialog's Select device. */
	static Intent unreachable(Activity screen) throws Exception {
		// The null branch prepares the failure before any screen exists; the other branch walks
		// the failure dialog on the given screen.
		if (screen == null) {
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString(DeviceListActivity.PREF_EXTRA_DEVICE_ADDRESS, ADDRESS).commit();
			// Robolectric's socket fails to connect once closed, with the exception set.
			BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			// Connecting with this socket throws the IOException set here.
			shadowOf(socket).setConnectException(new IOException("out of reach"));
			socket.close();
			return null;
		}
		final String cantConnect = screen.getString(R.string.cant_connect);
		// Waits until the newest dialog's views contain the cant_connect text.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && HomeActivityTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>()).contains(cantConnect));

		List<Button> buttons = new ArrayList<Button>();
		// Every touchable view is cast to Button, so the dialog holds only buttons, with Retry
		// first and Select device second.
		for (View v : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables()) buttons.add((Button) v);
		assertEquals(screen.getString(R.string.retry), buttons.get(0).getText().toString());
		assertEquals(screen.getString(R.string.select_device), buttons.get(1).getText().toString());
		assertTrue(buttons.get(0).isEnabled() && buttons.get(1).isEnabled());
		buttons.get(1).performClick();
		Intent list = shadowOf(screen).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), list.getComponent().getClassName());
		// The device list saves another device, in reach (Robolectric shares one socket: a fresh one), and answers OK.
		ShadowBluetoothDevice.reset();
		PreferenceManager.getDefaultSharedPreferences(screen).edit()
				.putString(DeviceListActivity.PREF_EXTRA_DEVICE_ADDRESS, "66:77:88:99:AA:BB").commit();
		return list;
	}

	@Test
	public void unreachableDeviceLeavesRetryAndSelectDevice() throws Exception {
		bonded(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		unreachable(null);
		FwUpdateActivity fw = Robolectric.buildActivity(FwUpdateActivity.class).setup().get();
		Intent list = unreachable(fw);
		// No alert dialog has appeared yet, since the failure dialog is a plain dialog. The
		// confirmation found next is therefore the first alert.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// An OK result from the device list makes the screen connect to the newly saved device,
		// which succeeds and asks for confirmation.
		shadowOf(fw).receiveResult(list, Activity.RESULT_OK, null);
		confirm(fw);
	}

	@Test
	public void crc16MatchesTheProtocolDocumentsPackets() {
		// Ping to ID 1 and its status reply, as the Dynamixel protocol 2.0 document gives them.
		byte[] ping = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFD, 0x00, 0x01, 0x03, 0x00, 0x01 };
		// update_crc starts from 0 and runs over the whole array, which stops before each packet's
		// CRC field.
		assertEquals(0x4E19, CRC16.update_crc(0, ping, ping.length));
		byte[] status = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFD, 0x00, 0x01, 0x07, 0x00, 0x55, 0x00, 0x06, 0x04, 0x26 };
		assertEquals(0x5D65, CRC16.update_crc(0, status, status.length));
	}
}
