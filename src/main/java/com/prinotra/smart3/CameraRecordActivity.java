/*
 * Records video with sound from the back camera, toggled by one button laid over the live preview.
 * onCreate stacks the CameraView and a bottom-aligned button column in a FrameLayout; a non-null
 * mRecorder is the recording state, so the button starts when it is null and stops otherwise.
 * startRecord unlocks the camera and hands it to a MediaRecorder that writes through mOutput's
 * file descriptor. releaseRecorder undoes every step and relocks the camera. onPause stops a
 * running recording before the camera is released, and onResume opens it again.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.hardware.Camera.CameraInfo;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart3.util.CustomTitleBar;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Back camera preview with a record/stop button that records video into the project's Recorded
 * folder.
 */
public class CameraRecordActivity extends Activity {
	CustomTitleBar mTitleBar;

	LinearLayout mLayout;
	CameraView mCameraView;
	Button mButton;
	MediaRecorder mRecorder;
	FileOutputStream mOutput;
	String mPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTitleBar = new CustomTitleBar(this, R.layout.preview_empty);
		mTitleBar.setTitle(R.string.camera_record);

		mLayout = (LinearLayout) findViewById(R.id.root);

		mCameraView = new CameraView(this, false);
		// False means the device has no back camera or it could not be opened, so the screen
		// closes.
		if (!mCameraView.openCamera(CameraInfo.CAMERA_FACING_BACK)) {
			finish();
		}

		mButton = new Button(getApplicationContext());
		mButton.setBackgroundResource(R.drawable.gradient_white);
		mButton.setText("REC");
		mButton.getBackground().setAlpha(200);
		mButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecorder == null)
					startRecord();
				else
					stopRecord();
			}
		});

		LinearLayout layoutButton = new LinearLayout(getApplicationContext());
		layoutButton.setOrientation(LinearLayout.VERTICAL);
		layoutButton.setGravity(Gravity.BOTTOM);
		layoutButton.addView(mButton);

		FrameLayout layout = new FrameLayout(getApplicationContext());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.addView(mCameraView);
		layout.addView(layoutButton);

		mLayout.addView(layout);
	}

	void startRecord() {
		mPath = ((ApplicationROBOTIS) ApplicationROBOTIS.appContext).RECORDED + "/"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
		try {
			// The camera is handed to the recorder while recording and taken back in stopRecord.
			mCameraView.mCamera.unlock();
			mOutput = new FileOutputStream(mPath);
			mRecorder = new MediaRecorder();
			// MediaRecorder needs its setters in this order: camera and sources, then output
			// format, then encoders and output file, then prepare and start; a change in order
			// fails.
			mRecorder.setCamera(mCameraView.mCamera);
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// The recorder writes through this descriptor, so mOutput stays open until
			// releaseRecorder has released the recorder and only then closes it.
			mRecorder.setOutputFile(mOutput.getFD());
			mRecorder.setPreviewDisplay(mCameraView.getHolder().getSurface());
			mRecorder.prepare();
			mRecorder.start();
			mButton.setText("STOP");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during setup, such as an unsupported encoder, releases what was built
			// and relocks the camera.
			releaseRecorder();
			Toast.makeText(getApplicationContext(), getString(R.string.not_support_the_device), Toast.LENGTH_LONG).show();
		}
	}

	void stopRecord() {
		try {
			// stop can throw, for example when it comes right after start; the recorder is
			// released either way.
			mRecorder.stop();
			Toast.makeText(getApplicationContext(), getString(R.string.camera_record_description), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		releaseRecorder();
	}

	void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		try {
			if (mOutput != null)
				mOutput.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mOutput = null;
		if (mCameraView.mCamera != null)
			mCameraView.mCamera.lock();
		mButton.setText("REC");
	}

	@Override
	protected void onResume() {
		// openCamera releases any open camera first, so reopening here after onCreate's open does
		// not hold two.
		if (!mCameraView.openCamera(CameraInfo.CAMERA_FACING_BACK)) {
			finish();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The recorder holds the unlocked camera, so it is stopped and the camera relocked before
		// the camera is released.
		if (mRecorder != null)
			stopRecord();
		mCameraView.releaseCamera();
		super.onPause();
	}
}
