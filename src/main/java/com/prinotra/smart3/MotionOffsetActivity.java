/*
 * Builds one label and one seekbar per joint in code; each shows that joint's offset and saves it
 * to the preferences under a key made from the project and the joint number. The download menu
 * starts connectToAccessory. Once the base class calls onConnected, download sends mOffsets as
 * they stand then over the application's connection on a background thread. The result is shown as
 * a toast on the UI thread.
 */
package com.prinotra.smart3;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.sdk.connection.Dynamixel;
import com.prinotra.smart3.util.CustomTitleBar;
import com.prinotra.smart3.util.Offset;

/**
 * Sets an offset for each joint of the robot and downloads them to the controller as the offset
 * page util/Offset builds. The offsets are kept per project (extra "project").
 */
public class MotionOffsetActivity extends ConnectionBaseActivity {
	// 오프셋 범위: -MAX_OFFSET ~ MAX_OFFSET, seekbar 0 ~ 2 * MAX_OFFSET
	static final int MAX_OFFSET = 255;

	CustomTitleBar mTitleBar;
	Dynamixel mDxl;
	String mProject;
	/**
	 * One offset per joint, index = joint number - 1, each in -MAX_OFFSET..MAX_OFFSET; loaded in
	 * onCreate and updated by the seekbars.
	 */
	int[] mOffsets = new int[Offset.MAX_JOINT_NUM];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDxl = new Dynamixel();
		mProject = getIntent().getStringExtra("project");

		mTitleBar = new CustomTitleBar(this, R.layout.motion_offset);
		mTitleBar.setTitle(R.string.motion_offset);
		mTitleBar.getMenu().setText(R.string.motion_offset_download);
		mTitleBar.getMenu().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				connectToAccessory();
			}
		});

		LinearLayout layout = (LinearLayout) findViewById(R.id.root);
		for (int i = 0; i < Offset.MAX_JOINT_NUM; i++) {
			// A final copy so each listener and key refers to its own joint.
			final int joint = i;
			// A joint that was never saved starts at 0.
			mOffsets[joint] = mPref.getInt(getOffsetKey(joint), 0);

			final TextView label = new TextView(getApplicationContext());
			label.setText(String.format(getString(R.string.motion_offset_joint), joint + 1, mOffsets[joint]));
			label.setTextColor(Color.LTGRAY);

			SeekBar seekbar = new SeekBar(getApplicationContext());
			seekbar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress));
			seekbar.setMax(MAX_OFFSET * 2);
			// The seekbar runs 0..510, so a saved -40 shows as progress 215.
			seekbar.setProgress(mOffsets[joint] + MAX_OFFSET);
			seekbar.setPadding(20, 0, 20, 0);
			// The listener is set after the saved value, so restoring it writes nothing.
			seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Progress 0 gives -255 and 510 gives 255; each change is committed to the
					// preferences at once.
					mOffsets[joint] = progress - MAX_OFFSET;
					label.setText(String.format(getString(R.string.motion_offset_joint), joint + 1, mOffsets[joint]));
					mPref.edit().putInt(getOffsetKey(joint), mOffsets[joint]).commit();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});

			layout.addView(label);
			layout.addView(seekbar);
		}
	}

	private String getOffsetKey(int joint) {
		// For project "robot" and index 0 the key is "motion_offset_robot_1".
		return "motion_offset_" + mProject + "_" + (joint + 1);
	}

	/** Once connected the offsets are downloaded. */
	@Override
	void onConnected() {
		download();
	}

	/**
	 * Writes the offset page; a link that fails on the way shows the broken pipe message.
	 */
	private void download() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The connection is fetched from the application on each download and set on
					// mDxl before writing.
					mDxl.setConnection(((ApplicationROBOTIS) getApplication()).mConnection);
					mDxl.getConnection().write(Offset.makeOffsetStram(mOffsets));
					// Toasts are posted to the UI thread because this runs on the background
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), R.string.motion_offset_download_done,
									Toast.LENGTH_SHORT).show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), R.string.motion_offset_download_error_broken_pipe,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
}
