/*
 * Lets the user choose a strength from 0 to MAX_VALUE on a seek bar and feel it as a vibration.
 * The label above the bar is rewritten on every progress change through the vibration_description
 * format string. The preview button reads the progress only when pressed and asks the system
 * vibrator to run for ten times that many milliseconds. Views go into the root in a fixed order:
 * label, seek bar, the row of min/max captions, then the button.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.prinotra.smart3.util.CustomTitleBar;

public class VibrationActivity extends Activity
{
	/**
	 * Serves as both the seek bar's upper bound and its right-hand caption; since preview
	 * multiplies by 10, the longest vibration is 2550 ms.
	 */
	private static final int MAX_VALUE = 255;
	
	CustomTitleBar mTitleBar;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mTitleBar = new CustomTitleBar(this, R.layout.preview_empty);
		mTitleBar.setTitle(R.string.vibration);
		
		final LinearLayout layout = (LinearLayout)findViewById(R.id.root);
		
		final TextView curValue = new TextView(getApplicationContext());
		// Starts at 0 to match the seek bar's initial progress, because no change callback fires
		// before the user moves it.
		curValue.setText(String.format(getString(R.string.vibration_description), 0));
		curValue.setGravity(Gravity.CENTER);
		curValue.setTextColor(Color.LTGRAY);

		// Seekbar.
		final SeekBar seekbar = new SeekBar(getApplicationContext());
		seekbar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress));
		seekbar.setMax(MAX_VALUE);
		seekbar.setPadding(20, 0, 20, 0);
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Runs for user drags and programmatic changes alike, since fromUser is not
				// checked.
				curValue.setText(String.format(getString(R.string.vibration_description), progress));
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
		// Equal weights give the two captions half the row each, so LEFT and RIGHT gravity pin "0"
		// and "255" under the ends of the bar.
		params.weight = 1.0f;
		
		final TextView minValue = new TextView(getApplicationContext());
		minValue.setLayoutParams(params);
		minValue.setText("0");
		minValue.setGravity(Gravity.LEFT);
		minValue.setTextColor(Color.LTGRAY);
		
		final TextView maxValue = new TextView(getApplicationContext());
		maxValue.setLayoutParams(params);
		maxValue.setText(""+MAX_VALUE);
		maxValue.setGravity(Gravity.RIGHT);
		maxValue.setTextColor(Color.LTGRAY);
		
		// Layout for seekbar.
		LinearLayout seekbarLayout = new LinearLayout(getApplicationContext());
		seekbarLayout.setPadding(20, 0, 20, 0);
		seekbarLayout.addView(minValue);
		seekbarLayout.addView(maxValue);

		// Preview button.
		Button previewButton = new Button(getApplicationContext());
		previewButton.setBackgroundResource(R.drawable.gradient_white);
		previewButton.setText(R.string.preview);
		previewButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				try {
					int val = seekbar.getProgress();

					Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					// vibrate takes milliseconds, so progress 100 gives a 1000 ms pulse and
					// progress 0 asks for a zero-length one.
					vib.vibrate(val * 10);
				}
				catch(NumberFormatException e){ }
			}
		});
		
		layout.addView(curValue);
		layout.addView(seekbar);
		layout.addView(seekbarLayout);
		layout.addView(previewButton);
	}
}
