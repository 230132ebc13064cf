/*
 * Shows a camera preview with a face-detection overlay, a zoom seek bar, a button that toggles
 * auto display on face detection, and an icon that switches cameras. Only mCameraId (0 back, 1
 * front) is saved across recreation. The camera is opened in onCreate so the zoom range is known,
 * reopened in onResume, and released in onPause. The auto-display toggle flips mAutoDisplayFg and
 * passes it to CameraDataView through a class-level call. onDestroy sets it back to false, so each
 * new creation starts with it off, matching the field.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.prinotra.smart3.db.ControlTable;
import com.prinotra.smart3.util.CustomTitleBar;

public class VisionFaceDetectActivity extends Activity
{
	CustomTitleBar mTitleBar;

	LinearLayout mLayout;
	CameraView mCameraView;
	
	int mCameraId = 0;
	/**
	 * Mirrors the value last passed to CameraDataView.autoDisplayFg. It is not saved, so after
	 * recreation it starts false, matching the reset done in onDestroy.
	 */
	boolean mAutoDisplayFg = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(savedInstanceState != null){
			mCameraId = savedInstanceState.getInt("cameraId", 0);
		}
		
		mTitleBar = new CustomTitleBar(this, R.layout.preview_empty);
		mTitleBar.setTitle(R.string.face_detect);
		
		mLayout = (LinearLayout)findViewById(R.id.root);
		
		// Face detection always uses the RGB color index; no other index is chosen or saved here.
		mCameraView = new CameraView(this, ControlTable.COLORS.RGB.index, false);
		// finish() only schedules closing, so the rest of onCreate still runs against mCameraView
		// even when opening fails.
		if(!mCameraView.openCamera((mCameraId == 1)? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK)){
			finish();
		}

		// View drawn over the camera preview.
		final CameraDataView cameraDataView = new CameraDataView(getApplicationContext(), true);
		cameraDataView.setFunction(CameraDataView.FUNCTION_FACE_DETECT);

		// TextView for zoom value.
		final TextView curValue = new TextView(getApplicationContext());
		curValue.setText(String.format(getString(R.string.zoom_description), 0));
		curValue.setGravity(Gravity.CENTER);

		// Seekbar.
		final SeekBar seekbar = new SeekBar(getApplicationContext());
		seekbar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress));
		// The range comes from the opened camera, so each progress step is passed straight to
		// setZoom as a zoom level.
		seekbar.setMax(mCameraView.getMaxZoom());
		seekbar.setPadding(20, 0, 20, 0);
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				curValue.setText(String.format(getString(R.string.zoom_description), progress));
				mCameraView.setZoom(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});

		// Texts for seekbar.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f;
		
		final TextView minValue = new TextView(getApplicationContext());
		minValue.setLayoutParams(params);
		minValue.setText("0");
		minValue.setGravity(Gravity.LEFT);

		final TextView maxValue = new TextView(getApplicationContext());
		maxValue.setLayoutParams(params);
		maxValue.setText(""+mCameraView.getMaxZoom());
		maxValue.setGravity(Gravity.RIGHT);
		
		// Layout for seekbar.
		LinearLayout seekbarLayout = new LinearLayout(getApplicationContext());
		seekbarLayout.setPadding(20, 0, 20, 0);
		seekbarLayout.addView(minValue);
		seekbarLayout.addView(maxValue);

		// Layout for the seekbar and its related components.
		LinearLayout layoutSeekbar = new LinearLayout(getApplicationContext());
		layoutSeekbar.setOrientation(LinearLayout.VERTICAL);
		layoutSeekbar.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		layoutSeekbar.addView(curValue);
		layoutSeekbar.addView(seekbar);
		layoutSeekbar.addView(seekbarLayout);

		// Button toggling auto display on face detection.
		Button autoDisplay = new Button(getApplicationContext());
		autoDisplay.setBackgroundResource(R.drawable.gradient_white);
		autoDisplay.setText(R.string.auto_display_fg_on_face_detection);
		autoDisplay.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Flips the local flag, then hands the new value to CameraDataView through a call
				// on the class, not on the cameraDataView instance.
				mAutoDisplayFg = !mAutoDisplayFg;
				
				CameraDataView.autoDisplayFg(mAutoDisplayFg);
			}
		});
		
		// ImageView for camera mode change.
		ImageView iv = new ImageView(getApplicationContext());
		iv.setImageResource(R.drawable.camera_mode);
		iv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		iv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Resetting progress first sends setZoom(0) and leaves the bar at 0, so its value
				// can never exceed the new camera's maximum once setMax runs below.
				seekbar.setProgress(0);
				
				// Any non-zero id is treated as front, so the toggle always lands on 0 or 1; only
				// 1 opens the front camera in onCreate and onResume.
				if(mCameraId != 0){
					mCameraView.openCamera(CameraInfo.CAMERA_FACING_BACK);
					mCameraId = 0;
				}
				else{
					mCameraView.openCamera(CameraInfo.CAMERA_FACING_FRONT);
					mCameraId = 1;
				}
				
				maxValue.setText(""+mCameraView.getMaxZoom());
				seekbar.setMax(mCameraView.getMaxZoom());
			}
		});
		
		// Layout for button.
		LinearLayout layoutButton = new LinearLayout(getApplicationContext());
		// Stacks the auto-display button above the camera-switch icon, centred horizontally.
		layoutButton.setOrientation(LinearLayout.VERTICAL);
		layoutButton.setGravity(Gravity.CENTER_HORIZONTAL);
		layoutButton.addView(autoDisplay);
		layoutButton.addView(iv);
		
		// Layout.
		FrameLayout layout = new FrameLayout(getApplicationContext());
		// FrameLayout draws children in the order they are added: the preview at the bottom, the
		// overlay over it, then the buttons and the zoom controls on top.
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.addView(mCameraView);
		layout.addView(cameraDataView);
		layout.addView(layoutButton);
		layout.addView(layoutSeekbar);
		
		mLayout.addView(layout);
	}

	@Override
	protected void onResume()
	{
		// The camera must be reopened on every resume because onPause releases it.
		if(!mCameraView.openCamera((mCameraId == 1)? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK)){
			finish();
		}
		
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		// Frees the camera while the screen is paused; onResume reopens the one named by
		// mCameraId.
		mCameraView.releaseCamera();
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		// Turns auto display off through the class-level call when the activity goes away, so the
		// next creation, where mAutoDisplayFg starts false, begins in the same state.
		CameraDataView.autoDisplayFg(false);
		
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Only the camera id is saved, so auto display starts off again after recreation.
		outState.putInt("cameraId", mCameraId);
		
		super.onSaveInstanceState(outState);
	}
}
