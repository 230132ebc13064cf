/*
 * Gives the base screen its title and the light sensor, and writes each reading into the value
 * text.
 */
package com.prinotra.smart3;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Shows the ambient light in lux.
 */
public class SensorLightActivity extends SensorBaseActivity
{
	@Override
	int getTitleId()
	{
		return R.string.sensor_light;
	}

	@Override
	int getSensorType()
	{
		return Sensor.TYPE_LIGHT;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Rounded to whole lux, so 123.6 shows 124.
		mValue.setText(String.format(getString(R.string.sensor_light_value), Math.round(event.values[0])));
	}
}
