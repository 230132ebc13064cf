/*
 * A flashlight screen: a toggle switches the back camera's flash through a CameraView kept 1×1
 * pixel in the layout. The camera opens in onResume and is released in onPause, after the toggle
 * is unchecked. If the camera can't open or has no flash, the toggle is unchecked and disabled,
 * and a toast says the device is unsupported.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.prinotra.smart3.util.CustomTitleBar;

public class FlashActivity extends Activity {
	LinearLayout mLayout;
	CameraView mCameraView;
	ToggleButton mButton;
	Camera mCamera;
	CustomTitleBar mTitleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleBar = new CustomTitleBar(this, R.layout.preview_empty);
		mTitleBar.setTitle(R.string.flash);
		mLayout = (LinearLayout) findViewById(R.id.root);

		mButton = new ToggleButton(getApplicationContext());
		mButton.setBackgroundResource(R.drawable.gradient_white);
		mButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (mCameraView != null && mCameraView.hasFlash()) {
					if (isChecked)
						mCameraView.setFlash(true);
					else
						mCameraView.setFlash(false);
				} else {
					// A disabled toggle stays off until a later onResume opens the camera and
					// enables it again.
					mButton.setChecked(false);
					mButton.setEnabled(false);
					Toast.makeText(getApplicationContext(), getString(R.string.not_support_the_device), Toast.LENGTH_LONG).show();
				}
			}
		});
		mLayout.addView(mButton);

		mCameraView = new CameraView(this, false);
		// Index 0 puts the preview ahead of the toggle; the 1×1 size keeps it out of sight while
		// the camera is in use.
		mLayout.addView(mCameraView, 0);
		mCameraView.setLayoutParams(new LayoutParams(1, 1));
	}

	@Override
	protected void onResume() {
		try {
			// Opened in onResume and released in onPause so other apps can use the camera while
			// this one is in the background.
			// A button disabled while the camera could not be had is enabled again once it opens.
			if (mCameraView.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK))
				mButton.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
			mButton.setEnabled(false);
			Toast.makeText(getApplicationContext(), getString(R.string.not_support_the_device), Toast.LENGTH_LONG).show();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unchecking first turns the flash off through the listener before the camera is released.
		mButton.setChecked(false);
		mCameraView.releaseCamera();
	}
}
