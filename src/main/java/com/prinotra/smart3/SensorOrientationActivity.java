package com.prinotra.smart3;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Shows the compass heading in degrees, 0 being north and 90 east.
 */
public class SensorOrientationActivity extends SensorBaseActivity
{
	@Override
	int getTitleId()
	{
		return R.string.sensor_orientation;
	}

	@SuppressWarnings("deprecation")
	@Override
	int getSensorType()
	{
		return Sensor.TYPE_ORIENTATION;
	}

	/**
	 * Rounding can show 360 for a heading just under it, for example 359.6.
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// values[0] is the azimuth, from 0 to 360.
		mValue.setText(String.format(getString(R.string.sensor_orientation_value), Math.round(event.values[0])));
	}
}
