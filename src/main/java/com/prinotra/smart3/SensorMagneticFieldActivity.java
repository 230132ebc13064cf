package com.prinotra.smart3;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Shows the strength of the magnetic field in microtesla.
 */
public class SensorMagneticFieldActivity extends SensorBaseActivity
{
	@Override
	int getTitleId()
	{
		return R.string.sensor_magnetic_field;
	}

	@Override
	int getSensorType()
	{
		return Sensor.TYPE_MAGNETIC_FIELD;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// The three values are the field along the device's x, y and z axes, in microtesla.
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// The length of the field vector, for example (30, 40, 0) gives 50 uT.
		mValue.setText(String.format(getString(R.string.sensor_magnetic_field_value), Math.round(Math.sqrt(x * x + y * y + z * z))));
	}
}
