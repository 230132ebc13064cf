package com.prinotra.smart3;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Shows the tilt of the phone, pitch and roll in degrees, from the direction of gravity.
 */
public class SensorSlopeActivity extends SensorBaseActivity
{
	@Override
	int getTitleId()
	{
		return R.string.sensor_slope;
	}

	@Override
	int getSensorType()
	{
		return Sensor.TYPE_ACCELEROMETER;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Lying flat gives (0, 0, 9.8): pitch and roll 0. Pitch is the angle of the y axis above the
		// horizontal, roll that of the x axis, each from -90 to 90.
		long pitch = Math.round(Math.toDegrees(Math.atan2(y, Math.sqrt(x * x + z * z))));
		// The second argument of atan2 is never negative, so both angles stay within -90 to 90.
		// Standing upright, (0, 9.8, 0) gives pitch 90 and roll 0.
		long roll = Math.round(Math.toDegrees(Math.atan2(x, Math.sqrt(y * y + z * z))));
		mValue.setText(String.format(getString(R.string.sensor_slope_value), pitch, roll));
	}
}
