/*
 * Adds a label and a seekbar to the root layout. The seekbar's range and starting point are read
 * from STREAM_MUSIC, and each change of progress is written straight back to that stream.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.prinotra.smart3.util.CustomTitleBar;

/**
 * Sets the media volume with a seekbar from 0 to the stream's maximum.
 */
public class VolumeActivity extends Activity
{
	CustomTitleBar mTitleBar;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mTitleBar = new CustomTitleBar(this, R.layout.preview_empty);
		mTitleBar.setTitle(R.string.volume);

		final LinearLayout layout = (LinearLayout)findViewById(R.id.root);
		// Final so the listener below can use it.
		final AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		final TextView curValue = new TextView(getApplicationContext());
		curValue.setGravity(Gravity.CENTER);
		curValue.setTextColor(Color.LTGRAY);

		// Seekbar, starting at the present volume.
		final SeekBar seekbar = new SeekBar(getApplicationContext());
		seekbar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress));
		seekbar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		// Set before the listener is attached, so the present volume is not written back; the
		// label is filled by hand further down.
		seekbar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		seekbar.setPadding(20, 0, 20, 0);
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Flag 0 shows no volume panel and plays no sound. Every progress change is
				// applied, whether or not the user made it.
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				curValue.setText(String.format(getString(R.string.label_current_value), progress));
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
		// For example, a volume of 7 out of 15 shows 7 before any touch.
		curValue.setText(String.format(getString(R.string.label_current_value), seekbar.getProgress()));

		// The label is added before the seekbar.
		layout.addView(curValue);
		layout.addView(seekbar);
	}
}
