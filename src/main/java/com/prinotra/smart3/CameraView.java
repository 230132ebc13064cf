package com.prinotra.smart3;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.prinotra.sdk.connection.ApplicationROBOTIS;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shows the preview of an android.hardware.Camera. Each preview frame is converted by CameraData
 * for the color index and handed to the CameraDataView beside this view in its parent.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
	Activity mActivity;
	SurfaceHolder mHolder;
	Camera mCamera;
	CameraData mCameraData;
	int mColorIndex;
	boolean mSurfaceCreated = false;
	public String mSavedfilePath;

	public CameraView(Activity activity, boolean b) {
		this(activity, 0, b);
	}

	// The boolean is kept as the callers pass it; these screens all pass false.
	public CameraView(Activity activity, int colorIndex, boolean b) {
		super(activity);
		mActivity = activity;
		mColorIndex = colorIndex;
		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	/**
	 * (Re)opens the first camera of the given facing and starts its preview; false when the
	 * device has no such camera or it cannot be opened.
	 */
	public boolean openCamera(int facing) {
		// A camera is held by one client at a time, so the old one is released before opening.
		releaseCamera();

		CameraInfo info = new CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				try {
					mCamera = Camera.open(i);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				// CameraData gets the facing, which CameraDataView compares with
				// CAMERA_FACING_FRONT to mirror its marks.
				mCameraData = new CameraData(facing);
				mCamera.setPreviewCallback(this);
				// Before the surface exists, surfaceCreated starts the preview.
				if (mSurfaceCreated)
					startPreview();
				return true;
			}
		}
		return false;
	}

	public void releaseCamera() {
		if (mCamera != null) {
			// The callback is cleared first so no frame arrives for a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Together with the check in openCamera, the preview starts once, whichever of the camera
		// and the surface comes first.
		mSurfaceCreated = true;
		if (mCamera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceCreated = false;
		// surfaceCreated starts the preview again when a new surface arrives.
		if (mCamera != null)
			mCamera.stopPreview();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The frame bytes are laid out by the current preview size, so it is read on every frame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		mCameraData.setBitmap(data, size.width, size.height, mColorIndex);

		// The overlay is a sibling in the same FrameLayout.
		if (getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) getParent();
			for (int i = 0; i < parent.getChildCount(); i++) {
				View v = parent.getChildAt(i);
				if (v instanceof CameraDataView)
					((CameraDataView) v).setCameraData(mCameraData);
			}
		}
	}

	public int getMaxZoom() {
		// Zoom runs from 0 to getMaxZoom(). Without a camera or zoom support the result is 0 and
		// setZoom does nothing.
		if (mCamera == null || !mCamera.getParameters().isZoomSupported())
			return 0;
		return mCamera.getParameters().getMaxZoom();
	}

	public void setZoom(int zoom) {
		if (mCamera == null || !mCamera.getParameters().isZoomSupported())
			return;
		Camera.Parameters params = mCamera.getParameters();
		params.setZoom(zoom);
		mCamera.setParameters(params);
	}

	public void setColorIndex(int colorIndex) {
		mColorIndex = colorIndex;
	}

	public boolean hasFlash() {
		if (mCamera == null)
			return false;
		List<String> modes = mCamera.getParameters().getSupportedFlashModes();
		// Only torch mode counts, since setFlash turns the light on with FLASH_MODE_TORCH.
		return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void setFlash(boolean on) {
		if (mCamera == null)
			return;
		Camera.Parameters params = mCamera.getParameters();
		params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		mCamera.setParameters(params);
	}

	public void capture(boolean notify) {
		capture(notify, false);
	}

	/**
	 * Takes a picture and saves it as a JPEG in the project's Captured folder. mSavedfilePath is
	 * null until the file is written. With forResult the preview stays stopped, because the
	 * screen closes with the path.
	 */
	public void capture(final boolean notify, final boolean forResult) {
		if (mCamera == null)
			return;
		// Callers polling the path see null until the file is written, and still null if writing
		// fails.
		mSavedfilePath = null;
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				String path = ((ApplicationROBOTIS) ApplicationROBOTIS.appContext).CAPTURED + "/"
						+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
				try {
					FileOutputStream out = new FileOutputStream(path);
					out.write(data);
					out.close();
					mSavedfilePath = path;
					if (notify)
						Toast.makeText(mActivity.getApplicationContext(), String.format(mActivity.getString(R.string.captured_file_saved), path), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// takePicture stops the preview, so it is restarted unless the screen is about to
				// close.
				if (!forResult)
					camera.startPreview();
			}
		});
	}
}
