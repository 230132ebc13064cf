/*
 * Keeps a clock in one large centred text. mUpdate writes the time and posts itself again on
 * mHandler; onResume starts that loop and onPause cancels the pending post.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.prinotra.smart3.util.CustomTitleBar;

/**
 * Shows the current time as hour:minute:second, updated each second while the screen is shown.
 */
@SuppressWarnings("deprecation")
public class TimeActivity extends Activity
{
	CustomTitleBar mTitleBar;
	TextView mTime;
	/**
	 * Created while the activity is constructed on the main thread, so every post runs on the UI
	 * thread.
	 */
	Handler mHandler = new Handler();

	Runnable mUpdate = new Runnable() {
		@Override
		public void run()
		{
			Time now = new Time();
			now.setToNow();
			// %02d pads each field, so 9:05:07 shows as "09:05:07". The hour runs from 0 to 23.
			mTime.setText(String.format("%02d:%02d:%02d", now.hour, now.minute, now.second));
			// Each wait starts after the update, so ticks can drift a little later than whole
			// seconds.
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mTitleBar = new CustomTitleBar(this, R.layout.preview_empty);
		mTitleBar.setTitle(R.string.time);

		mTime = new TextView(getApplicationContext());
		mTime.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTime.setGravity(Gravity.CENTER);
		mTime.setTextColor(Color.LTGRAY);
		mTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
		((LinearLayout)findViewById(R.id.root)).addView(mTime);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs at once, so the time shows without a one-second wait.
		mUpdate.run();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops the loop; without this, each resume would start one more chain of updates.
		mHandler.removeCallbacks(mUpdate);
	}
}
