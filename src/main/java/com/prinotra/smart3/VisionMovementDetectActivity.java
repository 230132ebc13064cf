package com.prinotra.smart3;

import android.app.Activity;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.prinotra.smart3.db.ControlTable;
import com.prinotra.smart3.util.CustomTitleBar;

/**
 * Camera preview with a movement-detect overlay, a zoom seekbar, and a front/back camera toggle.
 * VisionLineFollowertActivity is the same screen with its own title and overlay function.
 */
public class VisionMovementDetectActivity extends Activity
{
	int mTitle = R.string.movement_detect;
	int mFunction = CameraDataView.FUNCTION_MOVEMENT_DETECT;

	CustomTitleBar mTitleBar;

	LinearLayout mLayout;
	CameraView mCameraView;
	
	/**
	 * 0 selects the back camera and 1 the front; no other value is ever stored.
	 */
	int mCameraId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState != null){
			mCameraId = savedInstanceState.getInt("cameraId", 0);
		}
		
		mTitleBar = new CustomTitleBar(this, R.layout.preview_empty);
		mTitleBar.setTitle(mTitle);
		
		mLayout = (LinearLayout)findViewById(R.id.root);
		
		mCameraView = new CameraView(this, ControlTable.COLORS.RGB.index, false);
		// If the camera cannot be opened the activity closes; onResume opens it again, and onPause
		// releases it.
		if(!mCameraView.openCamera((mCameraId == 1)? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK)){
			finish();
		}

		// View drawn over the camera preview.
		final CameraDataView cameraDataView = new CameraDataView(getApplicationContext(), true);
		cameraDataView.setFunction(mFunction);
		
		// TextView for zoom value.
		final TextView curValue = new TextView(getApplicationContext());
		curValue.setText(String.format(getString(R.string.zoom_description), 0));
		curValue.setGravity(Gravity.CENTER);

		// Seekbar.
		final SeekBar seekbar = new SeekBar(getApplicationContext());
		seekbar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress));
		// The zoom range depends on the open camera, so it is read only after openCamera.
		seekbar.setMax(mCameraView.getMaxZoom());
		seekbar.setPadding(20, 0, 20, 0);
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				curValue.setText(String.format(getString(R.string.zoom_description), progress));
				// Each seekbar step is passed straight to the camera as a zoom level from 0 to
				// getMaxZoom().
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
		
		// Layout.
		LinearLayout layoutControl = new LinearLayout(getApplicationContext());
		layoutControl.setOrientation(LinearLayout.VERTICAL);
		layoutControl.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		layoutControl.addView(layoutSeekbar);

		// ImageView for camera mode change.
		ImageView iv = new ImageView(getApplicationContext());
		iv.setImageResource(R.drawable.camera_mode);
		iv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		iv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Zoom resets to 0 before switching, because the old level may be beyond the new
				// camera's range.
				seekbar.setProgress(0);
				
				if(mCameraId != 0){
					mCameraView.openCamera(CameraInfo.CAMERA_FACING_BACK);
					mCameraId = 0;
				}
				else{
					mCameraView.openCamera(CameraInfo.CAMERA_FACING_FRONT);
					mCameraId = 1;
				}
				// The new camera can have a different maximum zoom, so the label and seekbar limit
				// are refreshed.
				maxValue.setText(""+mCameraView.getMaxZoom());
				seekbar.setMax(mCameraView.getMaxZoom());
			}
		});

		// Layout for the button.
		LinearLayout layoutButton = new LinearLayout(getApplicationContext());
		layoutButton.setGravity(Gravity.CENTER_HORIZONTAL);
		layoutButton.addView(iv);
		
		// Layout for camera view.
		FrameLayout layout = new FrameLayout(getApplicationContext());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// FrameLayout stacks children in this order: preview at the bottom, overlay above it, then
		// the controls on top.
		layout.addView(mCameraView);
		layout.addView(cameraDataView);
		layout.addView(layoutButton);
		layout.addView(layoutControl);
		
		mLayout.addView(layout);
	}

	@Override
	protected void onResume()
	{
		if(!mCameraView.openCamera((mCameraId == 1)? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK)){
			finish();
		}
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		// Frees the camera so other apps can use it while this activity is in the background.
		mCameraView.releaseCamera();
		
		super.onPause();
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("cameraId", mCameraId);
		
		super.onSaveInstanceState(outState);
	}
}
