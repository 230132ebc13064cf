package com.prinotra.smart3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.prinotra.smart3.util.CustomTitleBar;

/**
 * Base of the sensor screens: the title, one large value text in the root, and the listener
 * registered on the screen's sensor from onResume to onPause. A device without the sensor gets a
 * toast instead.
 */
public abstract class SensorBaseActivity extends Activity implements SensorEventListener
{
	CustomTitleBar mTitleBar;
	TextView mValue;
	SensorManager mSensorManager;
	Sensor mSensor;

	/** The string id of the screen's title. */
	abstract int getTitleId();

	/** The Sensor.TYPE_* the screen listens to. */
	abstract int getSensorType();

	/**
	 * Subclasses that call super.onCreate first can use mValue afterwards.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before the R.id.root lookup below, which needs this layout in place.
		mTitleBar = new CustomTitleBar(this, R.layout.preview_empty);
		mTitleBar.setTitle(getTitleId());

		mValue = new TextView(getApplicationContext());
		mValue.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mValue.setGravity(Gravity.CENTER);
		mValue.setTextColor(Color.LTGRAY);
		mValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		((LinearLayout)findViewById(R.id.root)).addView(mValue);

		mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		// Null when the device has no such sensor.
		mSensor = mSensorManager.getDefaultSensor(getSensorType());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The toast repeats on every resume while the sensor is missing.
		if (mSensor != null)
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
		else
			Toast.makeText(getApplicationContext(), getString(R.string.not_support_the_device), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Removes this listener from all sensors, and is also called when nothing was registered.
		mSensorManager.unregisterListener(this);
	}

	/**
	 * Accuracy changes are ignored; only values are shown.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
