package com.prinotra.smart3;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;

/**
 * Counts the shakes of the phone: a shake is the accelerometer going over THRESHOLD g after
 * having been under it.
 */
public class SensorShakeActivity extends SensorBaseActivity
{
	/** The acceleration, in multiples of gravity, above which the phone counts as shaken. */
	private static final float THRESHOLD = 2.0f;

	/**
	 * Not saved with the instance state, so the count starts again at 0 whenever the activity is
	 * created.
	 */
	int mCount = 0;
	boolean mShaking = false;

	@Override
	int getTitleId()
	{
		return R.string.sensor_shake;
	}

	@Override
	int getSensorType()
	{
		return Sensor.TYPE_ACCELEROMETER;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// mValue exists once super.onCreate has run; this shows 0 before the first event.
		mValue.setText(String.format(getString(R.string.sensor_shake_count), mCount));
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// At rest the length is 1 g; for example (0, 0, 29.4) is 3 g.
		double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;

		// One shake is counted when the force rises over the threshold, not on every event above it.
		if (force > THRESHOLD && !mShaking)
			mValue.setText(String.format(getString(R.string.sensor_shake_count), ++mCount));
		// Set on every event, so another shake counts only after the force has fallen to or below
		// THRESHOLD. Exactly 2 g does not count.
		mShaking = force > THRESHOLD;
	}
}
