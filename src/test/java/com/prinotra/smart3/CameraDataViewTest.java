/*
 * Tests CameraDataView's three detectors directly, without a camera screen. Each frame from
 * CameraTest's helpers is wrapped in a CameraData with a facing and a kept-colour index, then
 * handed to the overlay. The test then reads the areas, their colours or the line column the
 * overlay computed. One test also draws the overlay to check front-camera mirroring.
 */
package com.prinotra.smart3;

import static com.prinotra.smart3.CameraTest.H;
import static com.prinotra.smart3.CameraTest.W;
import static com.prinotra.smart3.CameraTest.grey;
import static com.prinotra.smart3.CameraTest.paint;
import static com.prinotra.smart3.CameraTest.red;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera.CameraInfo;

import com.prinotra.smart3.db.ControlTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The overlay's detection rules on frames made here (W x H, halved by CameraData). */
@RunWith(RobolectricTestRunner.class)
public class CameraDataViewTest {
	/**
	 * Each test gets one overlay, and movement detection relies on it keeping the previous frame
	 * between show calls.
	 */
	CameraDataView overlay = new CameraDataView(RuntimeEnvironment.getApplication(), true);

	void show(byte[] frame, ControlTable.COLORS color, int facing) {
		CameraData data = new CameraData(facing);
		// color.index selects the colour detection keeps; RGB (index 0) keeps all of them.
		data.setBitmap(frame, W, H, color.index);
		overlay.setCameraData(data);
	}

	void show(byte[] frame) {
		show(frame, ControlTable.COLORS.RGB, CameraInfo.CAMERA_FACING_BACK);
	}

	ArrayList<Integer> colors(byte[] frame, ControlTable.COLORS color) {
		show(frame, color, CameraInfo.CAMERA_FACING_BACK);
		// Returns the overlay's own list, read straight after the frame is shown.
		return overlay.mAreaColors;
	}

	@Test
	public void colorDetectMarksEachColorOrOnlyTheKeptOne() {
		overlay.setFunction(CameraDataView.FUNCTION_COLOR_DETECT);
		byte[] frame = red(grey(), new Rect(0, 0, 8, 8));
		paint(frame, new Rect(16, 0, 24, 8), 41, 240, 110); // blue
		paint(frame, new Rect(32, 0, 40, 8), 145, 54, 34); // green
		paint(frame, new Rect(48, 0, 56, 8), 16, 128, 128); // black

		// Areas are expected in COLORS index order, black to blue, not in the left-to-right order
		// they were painted. The blue square at x 16–24, y 0–8 halves to (8, 0, 12, 4).
		assertEquals(Arrays.asList(Color.BLACK, Color.RED, Color.GREEN, Color.BLUE), colors(frame, ControlTable.COLORS.RGB));
		assertEquals(new Rect(8, 0, 12, 4), overlay.mAreas.get(3));
		assertEquals(Arrays.asList(Color.RED), colors(frame, ControlTable.COLORS.RED));
		assertEquals(Arrays.asList(Color.BLACK), colors(frame, ControlTable.COLORS.BLACK));
		assertEquals(Arrays.asList(), colors(grey(), ControlTable.COLORS.RGB));
	}

	@Test
	public void movementNeedsAPreviousFrameAndAChangeBeyondTheThreshold() {
		overlay.setFunction(CameraDataView.FUNCTION_MOVEMENT_DETECT);
		show(paint(grey(), new Rect(0, 0, 16, 16), 235, 128, 128));
		assertEquals(0, overlay.mAreas.size());
		// An identical frame leaves nothing to mark.
		show(paint(grey(), new Rect(0, 0, 16, 16), 235, 128, 128));
		assertEquals(0, overlay.mAreas.size());
		// a brightness change of about 23 stays below MOVEMENT_THRESHOLD
		show(paint(grey(), new Rect(0, 0, 16, 16), 215, 128, 128));
		assertEquals(0, overlay.mAreas.size());
		show(grey());
		// Going from 215 back to grey is a large change. The 16 × 16 square halves to 8 × 8, and
		// the marked area is expected one row taller, with bottom 9.
		assertEquals(new Rect(0, 0, 8, 9), overlay.mAreas.get(0));
	}

	@Test
	public void lineIsADarkColumnInTheLowerHalf() {
		overlay.setFunction(CameraDataView.FUNCTION_LINE_DETECT);
		show(grey());
		assertEquals(-1, overlay.mLineX);
		// A dark column only in the upper half is ignored.
		show(paint(grey(), new Rect(40, 0, 44, H / 2), 16, 128, 128));
		assertEquals(-1, overlay.mLineX);
		show(paint(paint(grey(), new Rect(8, H / 2, 12, H), 60, 128, 128), new Rect(40, H / 2, 44, H), 16, 128, 128));
		// Of the two lower-half columns, the darker one (luma 16 at x 40–44) wins. Halved, it
		// spans 20–22, so the expected value is 20 ± 1.
		assertEquals(20, overlay.mLineX, 1);
	}

	@Test
	public void frontCameraMarksAreMirrored() {
		overlay.setFunction(CameraDataView.FUNCTION_COLOR_DETECT);
		show(red(grey(), new Rect(0, 0, 8, 8)), ControlTable.COLORS.RED, CameraInfo.CAMERA_FACING_FRONT);
		overlay.layout(0, 0, W, H);
		Canvas canvas = new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));
		overlay.draw(canvas);
		// the red area is (0, 0, 4, 4) of the 32 x 24 frame, drawn twice as large at the right
		assertEquals(new RectF(56, 0, 64, 8), shadowOf(canvas).getLastDrawnRect().rect);
		assertEquals(Color.RED, shadowOf(canvas).getLastDrawnRect().paint.getColor());
	}
}
