/*
 * Checks the motion offset screen of the bundled example_01 project: reaching it from
 * FunctionActivity's grid, sending the offsets to a fake controller and reloading them.
 * SmartActivityTest.controller(true) supplies the socket whose output sink is read back,
 * controller(false) leads to the no-connection-history path, and waitForToast waits for the given
 * result message. The other cases cover the device list shown first, a retry after a failed
 * connection, and a link whose output is already closed.
 */
package com.prinotra.smart3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinotra.smart3.util.Dir;
import com.prinotra.smart3.util.Offset;
import com.prinotra.ui.connection.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MotionOffsetActivityTest {

	/** FunctionActivity of example_01 (not drawn: the grid adapter stand-in has no item views); taps its motion offset row. */
	static FunctionActivity tapMotionOffset() throws Exception {
		// Selects example_01 under the examples label, so the function grid and the screen it
		// opens work on that project.
		Dir.changeDir(RuntimeEnvironment.getApplication(), "example_01",
				RuntimeEnvironment.getApplication().getString(R.string.label_smart_project_example));
		FunctionActivity function = Robolectric.buildActivity(FunctionActivity.class).create().start().resume().get();
		GridView grid = function.findViewById(R.id.asset_grid);
		// The grid entry is found by its functionName rather than by position, and every match is
		// clicked.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (function.getString(R.string.motion_offset).equals(((FunctionRowModel) grid.getAdapter().getItem(i)).functionName)) {
				grid.performItemClick(null, i, i);
			}
		}
		return function;
	}

	static SeekBar seekbar(MotionOffsetActivity screen, int id) {
		// Seek bar n sits at child index 2n-1 of the root layout: id 1 at 1, id 26 at 51.
		return (SeekBar) ((LinearLayout) screen.findViewById(R.id.root)).getChildAt(id * 2 - 1);
	}

	@Test
	public void downloadSendsTheOffsetPageAndKeepsTheOffsets() throws Exception {
		BluetoothSocket socket = SmartActivityTest.controller(true);
		Intent open = shadowOf(tapMotionOffset()).getNextStartedActivity();
		assertEquals("example_01", open.getStringExtra("project"));
		MotionOffsetActivity screen = Robolectric.buildActivity(MotionOffsetActivity.class, open).setup().get();
		assertEquals(screen.getString(R.string.motion_offset), ((TextView) screen.findViewById(R.id.titleLabel)).getText().toString());

		// Progress 255 means a zero offset, so 295 and 238 become +40 for id 3 and -17 for id 26,
		// which land at indexes 2 and 25 of the expected array.
		seekbar(screen, 3).setProgress(255 + 40);
		seekbar(screen, 26).setProgress(255 - 17);
		screen.findViewById(R.id.titleMenu).performClick();
		SmartActivityTest.waitForToast(R.string.motion_offset_download_done);
		int[] offsets = new int[26];
		offsets[2] = 40;
		offsets[25] = -17;
		// The first 512 bytes written must equal the stream Offset.makeOffsetStram builds from
		// those 26 values.
		assertArrayEquals(Offset.makeOffsetStram(offsets), SmartActivityTest.read(shadowOf(socket).getOutputStreamSink(), 512));

		// A fresh screen on the same intent restores both offsets, while the untouched bar for id
		// 1 stays at 255.
		screen = Robolectric.buildActivity(MotionOffsetActivity.class, open).setup().get();
		assertEquals(255 + 40, seekbar(screen, 3).getProgress());
		assertEquals(255 - 17, seekbar(screen, 26).getProgress());
		assertEquals(255, seekbar(screen, 1).getProgress());
	}

	@Test
	public void withoutSavedDeviceTheListComesFirst() throws Exception {
		// Without a saved device, the tap shows no_connection_history and opens
		// DeviceListActivity; answering it with OK then opens the offset screen for example_01.
		SmartActivityTest.controller(false);
		FunctionActivity function = tapMotionOffset();
		assertEquals(function.getString(R.string.no_connection_history), ShadowToast.getTextOfLatestToast());
		Intent list = shadowOf(function).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), list.getComponent().getClassName());
		SmartActivityTest.controller(true);
		shadowOf(function).receiveResult(list, Activity.RESULT_OK, null);
		Intent open = shadowOf(function).getNextStartedActivity();
		assertEquals(MotionOffsetActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("example_01", open.getStringExtra("project"));
	}

	@Test
	public void selectDeviceAfterAFailedConnectionConnectsTheNewDevice() throws Exception {
		SmartActivityTest.controller(true);
		// BluetoothTest.unreachable makes the first attempt fail; the intent it returns for the
		// screen is answered with OK, and the download must still complete.
		BluetoothTest.unreachable(null);
		MotionOffsetActivity screen = Robolectric.buildActivity(MotionOffsetActivity.class,
				new Intent().putExtra("project", "example_01")).setup().get();
		screen.findViewById(R.id.titleMenu).performClick();
		shadowOf(screen).receiveResult(BluetoothTest.unreachable(screen), Activity.RESULT_OK, null);
		SmartActivityTest.waitForToast(R.string.motion_offset_download_done);
	}

	@Test
	public void brokenLinkShowsTheMessage() throws Exception {
		BluetoothSocket socket = SmartActivityTest.controller(true);
		MotionOffsetActivity screen = Robolectric.buildActivity(MotionOffsetActivity.class,
				new Intent().putExtra("project", "example_01")).setup().get();
		// Closing the output sink before the download makes the write fail, which must show the
		// broken pipe message.
		shadowOf(socket).getOutputStreamSink().close();
		screen.findViewById(R.id.titleMenu).performClick();
		SmartActivityTest.waitForToast(R.string.motion_offset_download_error_broken_pipe);
	}
}
