package com.prinotra.smart3;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.prinotra.smart3.util.CustomTitleBar;
import com.prinotra.smart3.util.MicrophoneInput;
import com.prinotra.smart3.util.MicrophoneInputListener;

/**
 * Shows the sound level at the microphone in dB, worked out from each 20 ms frame.
 */
public class SensorDecibelActivity extends Activity implements MicrophoneInputListener
{
	CustomTitleBar mTitleBar;
	TextView mValue;
	MicrophoneInput mMicInput;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mTitleBar = new CustomTitleBar(this, R.layout.preview_empty);
		mTitleBar.setTitle(R.string.sensor_decibel);

		mValue = new TextView(getApplicationContext());
		mValue.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mValue.setGravity(Gravity.CENTER);
		mValue.setTextColor(Color.LTGRAY);
		mValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		((LinearLayout)findViewById(R.id.root)).addView(mValue);

		// Created here but started only in onResume and stopped in onPause, so the microphone is
		// used only while the screen is visible.
		mMicInput = new MicrophoneInput(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mMicInput.start();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mMicInput.stop();
	}

	@Override
	public void processAudioFrame(short[] buffer)
	{
		// Root mean square of the samples, in dB above one step of the 16-bit scale: 1000 gives
		// 60 dB, 32767 about 90 dB; silence shows 0.
		double sum = 0;
		// s * s stays in int: the largest, 32768 * 32768 = 1073741824, is under 2147483647.
		for (short s : buffer)
			sum += s * s;
		// An empty frame also shows 0: 0.0 / 0 is NaN, Math.max passes NaN on, and Math.round(NaN)
		// is 0.
		final long db = Math.round(Math.max(0, 20 * Math.log10(Math.sqrt(sum / buffer.length))));

		// Frames arrive on the microphone's thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				mValue.setText(String.format(getString(R.string.sensor_decibel_value), db));
			}
		});
	}
}
