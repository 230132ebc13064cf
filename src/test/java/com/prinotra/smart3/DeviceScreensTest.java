/*
 * Robolectric tests that drive six small device screens (volume, timer, clock, number, touch grid
 * and vibration) through their views, then check the text shown or the state of a system service.
 * Each screen's views are reached by their position under the R.id.root LinearLayout through child
 * and text, so the tests depend on the order in which a screen adds its views. Screens that change
 * over time are moved forward with seconds, which advances the paused main looper's clock.
 */
package com.prinotra.smart3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

	/** The n-th view the screen added to its root. */
	@SuppressWarnings("unchecked")
	static <T extends View> T child(Activity activity, int n) {
		// The cast is unchecked, so a wrong T only fails, with a ClassCastException, where the
		// caller assigns the result; an n past the last child gives null.
		return (T) ((LinearLayout) activity.findViewById(R.id.root)).getChildAt(n);
	}

	static String text(Activity activity, int n) {
		return ((TextView) child(activity, n)).getText().toString();
	}

	static void seconds(int n) {
		// idleFor moves the main looper's clock forward by n seconds and runs every task that
		// falls due in that span, so delayed callbacks fire in a fixed, repeatable order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
	}

	@Test
	public void volumeSeekbarSetsMediaVolume() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// The volume is set before the screen is built, so the check below shows that the seekbar
		// starts at the current stream volume and not at zero.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		Activity activity = Robolectric.buildActivity(VolumeActivity.class).setup().get();
		SeekBar seekbar = child(activity, 1);
		assertEquals(4, seekbar.getProgress());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), seekbar.getMax());

		// setProgress fires the seekbar's change listener; the asserts show that this listener
		// writes the music stream volume and rewrites the label at index 0.
		seekbar.setProgress(9);
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Current value: 9", text(activity, 0));
	}

	@Test
	public void timerCountsDownStopsAndEndsAtZero() {
		Activity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
		SeekBar seekbar = child(activity, 1);
		ToggleButton button = child(activity, 2);
		seekbar.setProgress(3);
		assertEquals("Time left: 3 s", text(activity, 0));

		// The toggle starts the countdown, and one second takes it from 3 to 2.
		button.performClick();
		seconds(1);
		assertEquals("Time left: 2 s", text(activity, 0));
		// A second click pauses the countdown; five idle seconds leave the label at 2, so pausing
		// must drop any pending tick.
		button.performClick();
		seconds(5);
		assertEquals("Time left: 2 s", text(activity, 0));

		// After resuming, two idle seconds take the label only from 2 to 1, which pins down when
		// the first tick after a restart falls due.
		button.performClick();
		seconds(2);
		assertEquals("Time left: 1 s", text(activity, 0));
		seconds(5);
		// Five more seconds end at 0 and go no lower; reaching zero unchecks the toggle and leaves
		// the seekbar enabled.
		assertEquals("Time left: 0 s", text(activity, 0));
		assertFalse(button.isChecked());
		assertTrue(seekbar.isEnabled());
	}

	/** The time on Robolectric's clock, which the app reads. */
	static String now() {
		// Uses the default time zone and 24-hour fields, each zero padded: 9:05:07 formats as
		// "09:05:07".
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(ShadowSystem.currentTimeMillis());
		return String.format("%02d:%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
	}

	@Test
	public void timeFollowsTheClockEachSecond() {
		Activity activity = Robolectric.buildActivity(TimeActivity.class).setup().get();
		String first = text(activity, 0);
		assertEquals(now(), first);
		seconds(1);
		assertEquals(now(), text(activity, 0));
		// The clock moved by one second, so a label that changes proves the screen really
		// refreshed and did not just match by chance.
		assertNotEquals(first, text(activity, 0));
	}

	@Test
	public void numberEnteredIsShownLarge() {
		Activity activity = Robolectric.buildActivity(NumberActivity.class).setup().get();
		EditText input = child(activity, 0);
		input.setText("-42");
		TextView show = child(activity, 1);
		assertEquals("-42", show.getText().toString());
		// The shown copy must be drawn more than three times larger than the input field's text.
		assertTrue(show.getTextSize() > 3 * input.getTextSize());
	}

	static int background(View cell) {
		// getCreatedFromResId gives the drawable resource the background came from, so a
		// comparison with R.drawable ids tells the outline colour.
		return shadowOf(cell.getBackground()).getCreatedFromResId();
	}

	@Test
	public void touchedCellIsOutlinedUntilTheFingerLiftsOrAnotherIsTouched() {
		Activity activity = Robolectric.buildActivity(TouchActivity.class).setup().get();
		LinearLayout row2 = child(activity, 1);
		// The cell at row index 1, column index 2 is expected to show "8".
		TextView cell8 = (TextView) row2.getChildAt(2);
		assertEquals("8", cell8.getText().toString());
		int[] at = new int[2];
		cell8.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Each event goes through the decor view at a point one pixel inside the cell, so the
			// screen's own hit-testing routes it: down gives a yellow border and up a white one.
			activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 1, at[1] + 1, 0));
			assertEquals(action == MotionEvent.ACTION_UP ? R.drawable.border_white : R.drawable.border_yellow, background(cell8));
		}
		// Dispatching straight to the cell skips hit-testing, so the coordinates 0,0 are local to
		// the cell.
		cell8.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(R.drawable.border_yellow, background(cell8));

		View cell1 = ((LinearLayout) child(activity, 0)).getChildAt(0);
		// Touching a different cell outlines it and clears cell 8 without any up event for cell 8.
		cell1.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(R.drawable.border_yellow, background(cell1));
		assertEquals(R.drawable.border_white, background(cell8));
	}

	@Test
	public void vibrationPreviewLastsTenTimesTheValueInMs() {
		Activity activity = Robolectric.buildActivity(VibrationActivity.class).setup().get();
		SeekBar seekbar = child(activity, 1);
		seekbar.setProgress(100);
		// Progress 100 is labelled in units of 10 ms, so the preview below must vibrate for 100 ×
		// 10 = 1000 ms.
		assertEquals("Vibration: 100 (x 10 ms)", text(activity, 0));
		// Child 3 is the preview control; the vibrator shadow records the length of the last
		// vibration.
		child(activity, 3).performClick();
		assertEquals(1000, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}
}
