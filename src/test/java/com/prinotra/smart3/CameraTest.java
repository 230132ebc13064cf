/*
 * Runs each camera screen against shadow cameras registered by addCamera, using NV21 preview
 * frames built in memory by grey, paint and red. Tests press a screen's controls, found by type
 * through find. They then check camera parameters, files under app's CAPTURED and RECORDED
 * folders, toasts, or the overlay's marks after preview pushes a frame into the open camera's
 * callback. CameraDataViewTest reuses W, H and the frame helpers.
 */
package com.prinotra.smart3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart3.util.Dir;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The camera screens, each with cameras described here and preview frames made here. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	/**
	 * Preview size of every camera added here; the overlays work on half of it, 32 × 24.
	 */
	static final int W = 64, H = 48;
	ApplicationROBOTIS app;

	@Before
	public void project() throws Exception {
		app = (ApplicationROBOTIS) RuntimeEnvironment.getApplication();
		Dir.makeDir(app, "cam");
	}

	/** Adds a camera of that facing with a W x H preview and the given flash modes. */
	static void addCamera(int id, int facing, String... flashModes) {
		// ShadowCamera keys cameras by id. Opening, setting parameters and releasing stores them,
		// so a screen opening the same id sees these settings.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
		Camera camera = Camera.open(id);
		Camera.Parameters p = camera.getParameters();
		p.setPreviewSize(W, H);
		p.set("zoom-supported", "true");
		// max-zoom of 10 + id tells the cameras apart: back (id 0) gives a seekbar max of 10,
		// front (id 1) gives 11.
		p.set("max-zoom", 10 + id);
		ShadowCamera.ShadowParameters sp = Shadow.extract(p);
		sp.setSupportedFlashModes(flashModes);
		camera.setParameters(p);
		camera.release();
	}

	/** NV21 frame, all grey. */
	static byte[] grey() {
		// An NV21 frame is W × H luma bytes plus half that again for chroma: 64 × 48 × 3 / 2 =
		// 4608. A value of 128 everywhere is mid luma with neutral chroma.
		byte[] f = new byte[W * H * 3 / 2];
		Arrays.fill(f, (byte) 128);
		return f;
	}

	/** Paints rect r of an NV21 frame in luma y and chroma u, v (r on even coordinates). */
	static byte[] paint(byte[] f, Rect r, int y, int u, int v) {
		// Each pixel's luma goes to j × W + i. Chroma follows the luma plane as one V, U pair per
		// 2 × 2 block, V first. For pixel (17, 5), luma is at 5 × 64 + 17 = 337, V at 3072 + 2 ×
		// 64 + 8 × 2 = 3216 and U at 3217. Even edges keep every touched block wholly inside r.
		for (int j = r.top; j < r.bottom; j++) {
			for (int i = r.left; i < r.right; i++) {
				f[j * W + i] = (byte) y;
				f[W * H + (j / 2) * W + (i / 2) * 2] = (byte) v;
				f[W * H + (j / 2) * W + (i / 2) * 2 + 1] = (byte) u;
			}
		}
		return f;
	}

	static byte[] red(byte[] f, Rect r) {
		return paint(f, r, 81, 90, 240);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View v, Class<T> cls) {
		// Searches depth first, the view itself before its children, and returns the first match
		// in layout order, or null if none matches.
		if (cls.isInstance(v)) return (T) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) return t;
			}
		}
		return null;
	}

	static View root(Activity a) {
		return a.findViewById(R.id.root);
	}

	@Test
	public void flashOnAndOffReachTheCamera() {
		// With torch among the modes, each press switches the flash between torch and off.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "off", "torch");
		FlashActivity a = Robolectric.buildActivity(FlashActivity.class).setup().get();
		ToggleButton button = find(root(a), ToggleButton.class);
		button.performClick();
		assertEquals("torch", a.mCameraView.mCamera.getParameters().getFlashMode());
		button.performClick();
		assertEquals("off", a.mCameraView.mCamera.getParameters().getFlashMode());
	}

	@Test
	public void withoutFlashTheButtonDisablesWithTheMessage() {
		// These modes lack torch, so the first press disables the button, leaves it unchecked and
		// shows not_support_the_device.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "auto", "on", "off");
		FlashActivity a = Robolectric.buildActivity(FlashActivity.class).setup().get();
		ToggleButton button = find(root(a), ToggleButton.class);
		button.performClick();
		assertFalse(button.isEnabled());
		assertFalse(button.isChecked());
		assertEquals(a.getString(R.string.not_support_the_device), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void captureSavesThePictureInCaptured() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		CameraCaptureActivity a = Robolectric.buildActivity(CameraCaptureActivity.class).setup().get();
		find(root(a), Button.class).performClick();
		// The saved file must sit in CAPTURED, and the toast must quote its path.
		File saved = new File(a.mCameraView.mSavedfilePath);
		assertTrue(saved.isFile());
		assertEquals(new File(app.CAPTURED), saved.getParentFile());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(saved.getPath()));
	}

	@Test
	public void recreatedWithTheFrontCameraTheZoomRangeIsTheFrontCameras() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		Bundle saved = new Bundle();
		// CAMERA_FACING_FRONT equals 1, so the restored cameraId reopens camera 1, whose max-zoom
		// is 11.
		saved.putInt("cameraId", Camera.CameraInfo.CAMERA_FACING_FRONT);
		CameraCaptureActivity a = Robolectric.buildActivity(CameraCaptureActivity.class).setup(saved).get();
		assertEquals(11, find(root(a), SeekBar.class).getMax());
	}

	@Test
	public void captureForResultReturnsThePath() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		// the shadow camera hands over an empty JPEG; let it decode so the wait ends at once
		ShadowBitmapFactory.setAllowInvalidImageData(true);
		// With the startActivityForResult extra, the screen finishes with the saved path as its
		// result.
		Intent intent = new Intent(app, CameraCaptureActivity.class).putExtra("startActivityForResult", true);
		CameraCaptureActivity a = Robolectric.buildActivity(CameraCaptureActivity.class, intent).setup().get();
		find(root(a), Button.class).performClick();
		// Polls up to 100 × 100 ms, idling the main looper, until the screen finishes.
		for (int i = 0; i < 100 && !a.isFinishing(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		String path = shadowOf(a).getResultIntent().getStringExtra("savedFilePath");
		assertEquals(new File(app.CAPTURED), new File(path).getParentFile());
		assertTrue(new File(path).isFile());
	}

	@Test
	public void recordStartAndStopLeaveAFileInRecorded() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		CameraRecordActivity a = Robolectric.buildActivity(CameraRecordActivity.class).setup().get();
		Button button = find(root(a), Button.class);
		button.performClick();
		// The label reads STOP while recording and returns to REC afterwards; exactly one .mp4
		// must be left.
		assertEquals("STOP", button.getText().toString());
		button.performClick();
		assertEquals("REC", button.getText().toString());
		File[] files = new File(app.RECORDED).listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".mp4"));
		assertEquals(a.getString(R.string.camera_record_description), ShadowToast.getTextOfLatestToast());
	}

	static CameraDataView preview(Activity a, CameraView view, byte[] frame) {
		// Delivers the frame through the open camera's preview callback, as a running preview
		// would.
		shadowOf(view.mCamera).invokePreviewCallback(frame);
		return find(root(a), CameraDataView.class);
	}

	@Test
	public void colorOverlayMarksTheRedSquare() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		VisionColorDetectActivity a = Robolectric.buildActivity(VisionColorDetectActivity.class).setup().get();
		CameraDataView overlay = preview(a, a.mCameraView, red(grey(), new Rect(16, 16, 32, 32)));
		assertEquals(1, overlay.mAreas.size());
		// The 16 × 16 red square at (16, 16) halves to (8, 8, 16, 16).
		assertEquals(new Rect(8, 8, 16, 16), overlay.mAreas.get(0));
		assertEquals(Color.RED, (int) overlay.mAreaColors.get(0));
	}

	/** Robolectric's FaceDetector finds no face; this one finds one at (16, 10), eyes 4 apart. */
	@Implements(FaceDetector.class)
	public static class ShadowOneFace {
		/**
		 * Reports one face per detection call.
		 */
		@Implementation
		protected int fft_detect(Bitmap bitmap) {
			return 1;
		}

		@Implementation
		protected void fft_get_face(FaceDetector.Face face, int i) {
			ReflectionHelpers.setField(face, "mMidPointX", 16f);
			ReflectionHelpers.setField(face, "mMidPointY", 10f);
			ReflectionHelpers.setField(face, "mEyesDist", 4f);
		}
	}

	static void png(File f) throws Exception {
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	@Config(shadows = ShadowOneFace.class)
	public void faceOverlayMarksTheFaceAndShowsTheFirstForegroundImage() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		png(new File(app.IMAGE_FG, "1.png_hidden"));
		png(new File(app.IMAGE_FG, "2.png"));
		VisionFaceDetectActivity a = Robolectric.buildActivity(VisionFaceDetectActivity.class).setup().get();
		CameraDataView overlay = preview(a, a.mCameraView, grey());
		// The expected rect follows from the face: x is the midpoint ± the eye distance (12–20),
		// the top is the midpoint − the distance (6), and the bottom is the midpoint + 1.5 × the
		// distance (16).
		assertEquals(new Rect(12, 6, 20, 16), overlay.mAreas.get(0));

		find(root(a), Button.class).performClick();
		// Laid out at half the frame size, so overlay coordinates map 1:1 onto the canvas.
		overlay.layout(0, 0, W / 2, H / 2);
		Canvas canvas = new Canvas(Bitmap.createBitmap(W / 2, H / 2, Bitmap.Config.ARGB_8888));
		overlay.draw(canvas);
		String drawn = shadowOf(canvas).getDescription();
		// The first foreground file, 1.png_hidden, is drawn stretched over the face rect, 8 wide
		// and 10 high.
		assertTrue(drawn, drawn.endsWith("/Fg/1.png_hidden at (12.0,6.0) with height=10.0 and width=8.0"));
	}

	@Test
	public void movementOverlayMarksWhatChangedBetweenFrames() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		VisionMovementDetectActivity a = Robolectric.buildActivity(VisionMovementDetectActivity.class).setup().get();
		// The grey frame gives the detector its previous frame, and the bright square in the next
		// frame is the change.
		preview(a, a.mCameraView, grey());
		CameraDataView overlay = preview(a, a.mCameraView, paint(grey(), new Rect(0, 0, 16, 16), 235, 128, 128));
		assertEquals(1, overlay.mAreas.size());
		Rect area = overlay.mAreas.get(0);
		// The 16 × 16 square halves to 0–8; the area must cover it without reaching (12, 12).
		assertTrue(area.toString(), area.contains(0, 0, 8, 8) && !area.contains(12, 12));
	}

	@Test
	public void lineOverlayMarksTheDarkLine() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		VisionLineFollowertActivity a = Robolectric.buildActivity(VisionLineFollowertActivity.class).setup().get();
		CameraDataView overlay = preview(a, a.mCameraView, paint(grey(), new Rect(40, 0, 44, H), 16, 128, 128));
		// Column x 40–44 halves to 20–22, and either 20 or 21 is accepted.
		assertTrue("" + overlay.mLineX, overlay.mLineX == 20 || overlay.mLineX == 21);
	}

	@Test
	public void zoomAndFrontBackSwitchReachTheCameras() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		VisionLineFollowertActivity a = Robolectric.buildActivity(VisionLineFollowertActivity.class).setup().get();
		SeekBar seekbar = find(root(a), SeekBar.class);
		assertEquals(10, seekbar.getMax());
		// The seekbar's progress reaches the camera as its zoom value.
		seekbar.setProgress(4);
		assertEquals(4, a.mCameraView.mCamera.getParameters().getZoom());

		Camera back = a.mCameraView.mCamera;
		// The ImageView switches between front and back: the old camera is released, the other id
		// is opened, and the seekbar takes that camera's zoom range.
		find(root(a), ImageView.class).performClick();
		assertTrue(shadowOf(back).isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(11, seekbar.getMax());
		find(root(a), ImageView.class).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void withoutCameraTheScreensClose() {
		// No camera is added here, so each screen finishes itself.
		assertTrue(Robolectric.buildActivity(VisionMovementDetectActivity.class).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(VisionColorDetectActivity.class).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(CameraRecordActivity.class).setup().get().isFinishing());
	}
}
