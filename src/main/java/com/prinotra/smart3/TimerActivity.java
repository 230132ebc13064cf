package com.prinotra.smart3;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prinotra.smart3.util.CustomTitleBar;

/**
 * Counts down from the seconds chosen on a seekbar; the toggle button starts and stops it.
 */
public class TimerActivity extends Activity
{
	/** The seekbar's top value in seconds. */
	private static final int MAX_SECOND = 60;

	CustomTitleBar mTitleBar;
	TextView mRemainText;
	SeekBar mSeekbar;
	ToggleButton mButton;
	Handler mHandler = new Handler();
	int mRemain = 0;

	/** Takes one second off each second until none is left, then stops the timer. */
	Runnable mTick = new Runnable() {
		@Override
		public void run()
		{
			// The check keeps the count from going below 0 when the timer starts at 0.
			if (mRemain > 0)
				showRemain(--mRemain);
			// Unchecking at 0 lets the button's listener unlock the seekbar and drop pending
			// ticks. A start at 0 therefore stops itself after one second.
			if (mRemain > 0)
				mHandler.postDelayed(this, 1000);
			else
				mButton.setChecked(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mTitleBar = new CustomTitleBar(this, R.layout.preview_empty);
		mTitleBar.setTitle(R.string.timer);

		final LinearLayout layout = (LinearLayout)findViewById(R.id.root);

		mRemainText = new TextView(getApplicationContext());
		mRemainText.setGravity(Gravity.CENTER);
		mRemainText.setTextColor(Color.LTGRAY);
		mRemainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		// The text is set before any views are added to the layout.
		showRemain(0);

		// Seekbar for the seconds to count down from.
		mSeekbar = new SeekBar(getApplicationContext());
		mSeekbar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress));
		// With this top value, the seekbar chooses from 0 to 60 seconds.
		mSeekbar.setMax(MAX_SECOND);
		mSeekbar.setPadding(20, 0, 20, 0);
		mSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				showRemain(progress);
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

		// Start and stop button.
		mButton = new ToggleButton(getApplicationContext());
		mButton.setBackgroundResource(R.drawable.gradient_white);
		mButton.setTextOff(getString(R.string.timer_start));
		mButton.setTextOn(getString(R.string.timer_stop));
		mButton.setChecked(false);
		mButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The seekbar is locked while the timer runs; stopping keeps the time left shown.
				mSeekbar.setEnabled(!isChecked);
				// Clearing first means a start never leaves two ticks queued.
				mHandler.removeCallbacks(mTick);
				if (isChecked) {
					// Each start counts from the seekbar, not from the time left at the last stop.
					mRemain = mSeekbar.getProgress();
					showRemain(mRemain);
					// The first tick comes a full second after the start, so 5 shows 5 and reaches
					// 0 after five seconds.
					mHandler.postDelayed(mTick, 1000);
				}
			}
		});

		layout.addView(mRemainText);
		layout.addView(mSeekbar);
		layout.addView(mButton);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Unchecking runs the listener, so leaving the screen stops the timer.
		mButton.setChecked(false);
	}

	void showRemain(int second)
	{
		// Joins the two strings around the number, with no formatting of its own.
		mRemainText.setText(getString(R.string.remain) + second + getString(R.string.second));
	}
}
