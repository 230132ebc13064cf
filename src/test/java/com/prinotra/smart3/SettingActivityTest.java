/*
 * Exercises the settings screen through the rows of its preference list. Each test taps a row,
 * drives the dialog or activity that opens, and then checks shared preferences, files on storage,
 * started intents and media store inserts. The helpers tap a row by key, search a view tree for a
 * widget, and poll a condition while idling the main looper for work that can finish after the
 * click returns. Before each test the media store authority is registered with no provider, so the
 * shadow content resolver records inserts.
 */
package com.prinotra.smart3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart3.util.Dir;
import com.prinotra.ui.connection.DeviceListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	static ApplicationROBOTIS app() {
		return (ApplicationROBOTIS) RuntimeEnvironment.getApplication();
	}

	/** Taps the settings row whose key is the given string, as a user taps it in the list. */
	static void tap(SettingActivity a, int key) {
		ListView list = a.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Items that are not Preference objects are skipped, and the first row whose key
			// equals the resource string is clicked.
			if (item instanceof Preference && a.getString(key).equals(((Preference) item).getKey())) {
				// performItemClick takes the adapter position and id, so the click reaches the
				// list's item listener just as a user tap would. Idling the looper afterwards runs
				// what the handler posted, such as showing a dialog.
				list.performItemClick(null, i, adapter.getItemId(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Fails the test with the key's text when no row has it, rather than returning silently.
		throw new AssertionError("no row " + a.getString(key));
	}

	/**
	 * Depth-first search that returns the first view of the type in pre-order, the root included,
	 * or null when there is none.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}

	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Polls up to 200 times at 50 ms, about 10 s. It does not fail by itself, so callers
		// assert afterwards.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * The app writes the media store the way Android did before 10 (_data paths, deletes by LIKE
	 * on the collections), which Robolectric's FakeMediaProvider refuses; without it the content
	 * resolver records the inserts and deletes the app asks for.
	 */
	@Before
	public void recordMediaStore() {
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
	}

	/** The media store rows the app inserted, as "collection path". */
	static List<String> inserted(Activity a) {
		// A row with no DATA value appears as the URI followed by "null".
		List<String> out = new ArrayList<String>();
		for (ShadowContentResolver.InsertStatement s : shadowOf(a.getContentResolver()).getInsertStatements()) {
			out.add(s.getUri() + " " + s.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
		}
		return out;
	}

	/**
	 * setup takes the activity through create, start and resume, so its preference list is ready
	 * to tap.
	 */
	static ActivityController<SettingActivity> setting() {
		return Robolectric.buildActivity(SettingActivity.class).setup();
	}

	@Test
	public void initExamplesUnpacksTheTickedExamplesAgain() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Launcher.waitForExamples(home);
		// Home unpacks the examples first, and the toasts are then reset so later toast checks see
		// only what follows.
		ShadowToast.reset();
		// example_03 is removed so that its folder coming back proves the re-unpack ran.
		File deleted = new File(app().SYSTEM_DIR, "example_03");
		Dir.deleteRecursive(deleted);
		SettingActivity a = setting().get();

		tap(a, R.string.setting_init_example);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The choice dialog has 45 rows. Confirming with none ticked must not open the progress
		// dialog.
		assertEquals(45, dialog.getListView().getAdapter().getCount());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		tap(a, R.string.setting_init_example);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Ticks the rows at positions 2 and 39. example_03 must be among what gets unpacked, as
		// the final check shows.
		dialog.getListView().performItemClick(null, 2, 2);
		dialog.getListView().performItemClick(null, 39, 39);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		final String done = a.getString(R.string.project_example_loading_done);
		// Unpacking outlives the click, so the test polls for the done toast.
		waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(done, ShadowToast.getTextOfLatestToast());
		assertTrue(deleted.isDirectory());
	}

	@Test
	public void gestureDistanceShowsStoredValueAndKeepsTheNewOne() {
		SettingActivity a = setting().get();
		tap(a, R.string.setting_gesture_distance);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Gesture distance", shadowOf(dialog).getTitle().toString());
		SeekBar seekbar = find(dialog.getWindow().getDecorView(), SeekBar.class);
		// Robolectric starts each test with empty preferences, so 15 is the value shown when
		// nothing is stored.
		assertEquals(15, seekbar.getProgress());
		seekbar.setProgress(22);
		// No button is pressed; the new value still survives the dismissal, as the second opening
		// and the preference check show.
		dialog.dismiss();
		ShadowLooper.idleMainLooper();

		tap(a, R.string.setting_gesture_distance);
		seekbar = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), SeekBar.class);
		assertEquals(22, seekbar.getProgress());
		// The value is stored as an int under the row's own key.
		assertEquals(22, PreferenceManager.getDefaultSharedPreferences(a)
				.getInt(a.getString(R.string.setting_gesture_distance), 0));
	}

	@Test
	public void bluetoothOpensTheDeviceList() {
		SettingActivity a = setting().get();
		tap(a, R.string.setting_bluetooth);
		assertEquals(DeviceListActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The Bluetooth row leaves the static updateFw at 0.
		assertEquals(0, SettingActivity.updateFw);
	}

	@Test
	public void galleryOffHidesProjectMediaAndOnShowsAndRescansIt() throws Exception {
		// This call must come first so that the media folders exist when createNewFile runs.
		Dir.makeDir(app(), "robot");
		File bg = new File(app().IMAGE_BG, "sky.png");
		File audio = new File(app().AUDIO, "beep.mp3");
		bg.createNewFile();
		audio.createNewFile();
		SettingActivity a = setting().get();
		String key = a.getString(R.string.setting_image_display_in_gallery);

		tap(a, R.string.setting_image_display_in_gallery);
		// Position 0 turns gallery display off: each media file gets a _hidden suffix and the
		// preference becomes false.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertTrue(new File(bg.getPath() + "_hidden").exists());
		assertTrue(new File(audio.getPath() + "_hidden").exists());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean(key, true));

		tap(a, R.string.setting_image_display_in_gallery);
		// Position 1 turns display back on, restoring the names and setting the preference to
		// true.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertTrue(bg.exists());
		assertTrue(audio.exists());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean(key, false));
		// The media store inserts for the restored files may arrive after the click returns, so
		// the test polls until there are two rows.
		waitFor(() -> inserted(a).size() >= 2);
		List<String> inserted = inserted(a);
		assertTrue(inserted.toString(), inserted.contains(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " " + bg));
		assertTrue(inserted.toString(), inserted.contains(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + " " + audio));
	}

	@Test
	public void mediaScanRegistersTheChosenFolderMedia() throws Exception {
		Dir.makeDir(app(), "robot");
		File sky = new File(app().IMAGE_BG, "sky.png");
		File beep = new File(app().AUDIO, "beep.mp3");
		// notes.txt is not media and run.3gp_hidden is hidden, so only sky.png and beep.mp3 may be
		// inserted.
		for (File f : new File[] { sky, beep, new File(app().TASK, "notes.txt"), new File(app().VIDEO, "run.3gp_hidden") })
			f.createNewFile();
		SettingActivity a = setting().get();
		tap(a, R.string.setting_media_scan);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(ExplorerActivity.class.getName(), started.getComponent().getClassName());

		ExplorerActivity explorer = Robolectric.buildActivity(ExplorerActivity.class, started).setup().get();
		ListView list = explorer.getListView();
		// Walks into /Custom and then /robot by clicking the matching list entries, which is
		// expected to land on PROJET_DIR.
		for (String dir : new String[] { "/Custom", "/robot" }) {
			int p = 0;
			while (!dir.equals(list.getAdapter().getItem(p))) p++;
			list.performItemClick(null, p, p);
		}
		// Scan finishes the explorer with RESULT_OK and the chosen folder in RET_STRING_PATH.
		explorer.findViewById(R.id.scan_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
		Intent result = shadowOf(explorer).getResultIntent();
		assertEquals(app().PROJET_DIR, result.getStringExtra(ExplorerActivity.RET_STRING_PATH));

		// The inserts are checked right after the result is delivered, so the scan must record
		// them before receiveResult returns.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, result);
		List<String> inserted = inserted(a);
		// Sorting makes the check independent of insert order; the audio URI sorts ahead of the
		// images one.
		Collections.sort(inserted);
		assertEquals(Arrays.asList(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + " " + beep,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " " + sky), inserted);
	}

	@Test
	public void updateFirmwareShowsTheNoticeThenTheUpdateScreen() {
		ActivityController<SettingActivity> controller = setting();
		SettingActivity a = controller.get();
		tap(a, R.string.setting_update_firmware);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), started.getComponent().getClassName());

		// The settings screen is paused while the device list is in front, as it would be when the
		// list covers it.
		controller.pause();
		// With Bluetooth on, the device list built from the started intent shows the firmware
		// notice.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Robolectric.buildActivity(DeviceListActivity.class, started).setup();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.notice_update_firmware), shadowOf(notice).getTitle().toString());
		notice.findViewById(R.id.close).performClick();
		assertFalse(notice.isShowing());

		// Resuming after the notice starts the update screen once. A second pause and resume
		// starts nothing, so the request is used up.
		controller.resume();
		assertEquals(FwUpdateActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		controller.pause().resume();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void versionRowShowsTheVersionName() {
		SettingActivity a = setting().get();
		// The row's summary is the app's version name.
		assertEquals("0.9.8.3", a.findPreference(a.getString(R.string.setting_version)).getSummary());
	}

	@Test
	public void hidingRenamesOnlyFilesInMediaFoldersAndOnce() throws Exception {
		Dir.makeDir(app(), "robot");
		File fg = new File(app().IMAGE_FG, "star.png");
		File video = new File(app().VIDEO, "run.3gp");
		File task = new File(app().TASK, "main.tsk3");
		for (File f : new File[] { fg, video, task }) f.createNewFile();
		SettingActivity a = setting().get();
		File smart = new File(app().SMART_DIR);

		// Calling twice checks that a file already ending in _hidden is not renamed again.
		a.doImageDisplayInGallery(smart, false);
		a.doImageDisplayInGallery(smart, false);
		assertTrue(new File(fg.getPath() + "_hidden").exists());
		assertTrue(new File(video.getPath() + "_hidden").exists());
		// The task file, outside the media folders, keeps its name in both directions.
		assertTrue(task.exists());

		a.doImageDisplayInGallery(smart, true);
		assertTrue(fg.exists());
		assertTrue(video.exists());
		assertFalse(new File(fg.getPath() + "_hidden").exists());
		assertTrue(task.exists());

		// a folder that can't be listed is passed over
		a.doImageDisplayInGallery(new File(app().IMAGE_FG) {
			@Override
			public File[] listFiles() {
				return null;
			}
		}, false);
		// Nothing was listed, so fg keeps the name restored above.
		assertTrue(fg.exists());
	}
}
