package com.prinotra.smart3;

import android.app.Activity;
import android.view.SurfaceView;

public class CameraView extends SurfaceView {
	public String mSavedfilePath;

	public CameraView(Activity activity, boolean b) {
		this(activity, 0, b);
	}

	public CameraView(Activity activity, int colorIndex, boolean b) {
		super(activity);
	}

	public boolean openCamera(int facing) {
		return false;
	}

	public void releaseCamera() {
	}

	public int getMaxZoom() {
		return 0;
	}

	public void setZoom(int zoom) {
	}

	public void setColorIndex(int colorIndex) {
	}

	public boolean hasFlash() {
		return false;
	}

	public void setFlash(boolean on) {
	}

	public void capture(boolean notify) {
		capture(notify, false);
	}

	public void capture(boolean notify, boolean forResult) {
	}
}
