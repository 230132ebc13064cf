/*
 * Drives the sensor screens under Robolectric. Fake sensors are added to the shadow sensor
 * manager, events are pushed to the registered listeners, and the text each screen shows is
 * checked. The decibel screen reads a scripted microphone source while the test thread waits, so
 * those tests poll its label and idle the main looper between checks. Sensors, the audio source
 * and toasts are shadow state that Robolectric resets for each test, so every test adds what it
 * needs.
 */
package com.prinotra.smart3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SensorScreensTest {

	/**
	 * Sensors added through this shadow, and events sent through it, reach the screen under test;
	 * the tests rely on that.
	 */
	static ShadowSensorManager sensors() {
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	/** Starts the screen on a phone with the sensor, sends it each set of values and returns the text shown. */
	static String show(Class<? extends SensorBaseActivity> screen, int type, float[]... events) {
		// The sensor is added before the activity is built, because setup runs the screen through
		// resume, where the lifecycle test shows its listener is registered.
		Sensor sensor = ShadowSensor.newInstance(type);
		sensors().addSensor(sensor);
		SensorBaseActivity activity = Robolectric.buildActivity(screen).setup().get();
		// Each event is handed to the listeners synchronously, so when the loop ends the label
		// holds the result of the last event.
		for (float[] values : events)
			sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
		return activity.mValue.getText().toString();
	}

	@Test
	public void shakeCountsEachRiseOverTwoG() {
		// 19 is 1.94 g (under), 29.4 and 30 are 3 g (one shake), (20, 20, 0) is 2.88 g (the second).
		assertEquals("Shakes: 2", show(SensorShakeActivity.class, Sensor.TYPE_ACCELEROMETER,
				new float[] {0, 0, 19}, new float[] {0, 0, 29.4f}, new float[] {0, 0, 30},
				new float[] {0, 0, 9.8f}, new float[] {20, 20, 0}));
	}

	@Test
	public void lightMagneticFieldAndOrientationShowTheirValues() {
		// 320.4 lx is shown as 320 because the fraction is dropped. The magnetic field shows the
		// vector length, sqrt(30² + 40²) = 50, and the orientation screen shows the first value.
		assertEquals("320 lx", show(SensorLightActivity.class, Sensor.TYPE_LIGHT, new float[] {320.4f, 0, 0}));
		assertEquals("50 µT", show(SensorMagneticFieldActivity.class, Sensor.TYPE_MAGNETIC_FIELD, new float[] {30, 40, 0}));
		assertEquals("90°", show(SensorOrientationActivity.class, Sensor.TYPE_ORIENTATION, new float[] {90, 0, 0}));
	}

	@Test
	public void slopeIsPitchAndRollOfGravity() {
		// atan2(1, sqrt(1 + 2)) = 30 degrees, atan2(-1, sqrt(1 + 2)) = -30 degrees.
		assertEquals("Pitch: 30°\nRoll: -30°", show(SensorSlopeActivity.class, Sensor.TYPE_ACCELEROMETER,
				new float[] {-1, 1, (float) Math.sqrt(2)}));
		// Standing upright: gravity along y.
		assertEquals("Pitch: 90°\nRoll: 0°", show(SensorSlopeActivity.class, Sensor.TYPE_ACCELEROMETER,
				new float[] {0, 9.8f, 0}));
	}

	@Test
	public void listenerLivesFromResumeToPauseAndMissingSensorIsSaid() {
		// Only the light sensor is added, so the magnetic field screen later finds no sensor and
		// has to toast.
		sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		ActivityController<SensorLightActivity> light = Robolectric.buildActivity(SensorLightActivity.class).setup();
		assertTrue(sensors().hasListener(light.get()));
		// pause must unregister the listener that setup registered.
		light.pause();
		assertFalse(sensors().hasListener(light.get()));

		Robolectric.buildActivity(SensorMagneticFieldActivity.class).setup();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_support_the_device), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void decibelIsRootMeanSquareOfEachFrame() throws Exception {
		// A one-element array lets the anonymous source read a value that the test changes between
		// frames.
		final int[] amplitude = {1000};
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
				// Alternating +a and -a: the mean is 0, the root mean square a.
				for (int i = 0; i < size; i++)
					buffer[offset + i] = (short) (i % 2 == 0 ? amplitude[0] : -amplitude[0]);
				try {
					// The sleep paces frames like a live microphone, so the screen keeps reading
					// while the test polls.
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		ActivityController<SensorDecibelActivity> decibel = Robolectric.buildActivity(SensorDecibelActivity.class).setup();
		// 20 log10(1000) = 60; silence is shown as 0.
		assertEquals("60 dB", waitForText(decibel.get(), "60 dB"));
		// This checks the silent case, where log10 of a zero root mean square has no finite value.
		amplitude[0] = 0;
		assertEquals("0 dB", waitForText(decibel.get(), "0 dB"));
		decibel.pause();
		// Once the screen is paused, mMicInput must report that it is not running.
		assertFalse(decibel.get().mMicInput.isRunning());
	}

	@Test
	public void pauseLetsTheFrameBeingReadFinishBeforeTheRecorderIsReleased() throws Exception {
		final boolean[] paused = {false}, readAfterPause = {false};
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
				// A frame takes 20 ms to arrive, whether or not the thread is interrupted.
				for (long end = System.currentTimeMillis() + 20; System.currentTimeMillis() < end;)
					Thread.yield();
				// Marks any frame that finishes after the test has seen pause() return.
				readAfterPause[0] |= paused[0];
				return size;
			}
		});
		ActivityController<SensorDecibelActivity> decibel = Robolectric.buildActivity(SensorDecibelActivity.class).setup();
		assertEquals("0 dB", waitForText(decibel.get(), "0 dB"));
		decibel.pause();
		// The flag is set only after pause() returns, so a frame that later raises readAfterPause
		// was still being read when pause finished.
		paused[0] = true;
		// Gives a reader that kept going time for several 20 ms frames.
		Thread.sleep(100);
		assertFalse(readAfterPause[0]);
	}

	/** Another app holds the microphone, so no recorder can be set up. */
	@Implements(AudioRecord.class)
	public static class ShadowBusyMicrophone {
		@Implementation
		protected int native_setup(Object recorder, Object attributes, int[] sampleRate, int channelMask,
				int channelIndexMask, int audioFormat, int bufferSize, int[] session, Parcel source,
				long nativeRecord, int historyMs, int halInputFlags) {
			return -1;
		}
	}

	@Test
	@Config(shadows = ShadowBusyMicrophone.class)
	public void pauseStopsTheMicrophoneEvenWhenItNeverStarted() {
		// With setup failing, the microphone never starts, and pause must still leave it stopped
		// without throwing.
		ActivityController<SensorDecibelActivity> decibel = Robolectric.buildActivity(SensorDecibelActivity.class).setup();
		decibel.pause();
		assertFalse(decibel.get().mMicInput.isRunning());
	}

	static String waitForText(SensorDecibelActivity activity, String text) throws InterruptedException {
		// Polls up to 250 times at 20 ms, about 5 s, idling the main looper so that work posted to
		// it runs. It returns the last text instead of failing, which leaves the assertion to the
		// caller.
		for (int i = 0; i < 250 && !text.equals(activity.mValue.getText().toString()); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return activity.mValue.getText().toString();
	}
}
