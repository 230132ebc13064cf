/*
 * Robolectric tests for FunctionActivity, the project screen whose grid of functions opens dialogs
 * and other apps, and for its rename, copy and delete actions. The helpers drive the most recent
 * AlertDialog: answer types into its first EditText and presses OK, ok presses the positive
 * button, and pick clicks a list item. Each helper idles the main looper so queued dialog work and
 * toasts run before the next check. Project state lives in the shared application object (TASK,
 * MOTION, CUSTOM_DIR, PROJET_DIR) and in the default preferences, which Dir calls set before each
 * activity is built.
 */
package com.prinotra.smart3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart3.util.Dir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FunctionActivityTest {
	final ApplicationROBOTIS app = (ApplicationROBOTIS) RuntimeEnvironment.getApplication();

	/**
	 * Collects depth-first, parent before children and in child order, every view of the given
	 * type, v itself included, into out and returns that same list.
	 */
	static <V extends View> List<V> find(View v, Class<V> type, List<V> out) {
		if (type.isInstance(v)) out.add(type.cast(v));
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
		return out;
	}

	/** Types the text into the latest dialog's field and presses OK. */
	static void answer(String text) {
		// Idling first makes sure a dialog shown by a posted callback exists before the latest one
		// is read; get(0) throws if that dialog has no EditText.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		find(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText(text);
		ok();
	}

	static void ok() {
		// Idles before the click so the dialog is showing, and after it so the click's results,
		// such as toasts or file work, are processed.
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void pick(int item) {
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void clickFunction(FunctionActivity f, String name) {
		GridView grid = f.findViewById(R.id.asset_grid);
		for (int i = 0; i < grid.getCount(); i++) {
			// Clicks every item whose name matches, not only the first, passing the position as
			// both position and id.
			if (((FunctionRowModel) grid.getItemAtPosition(i)).functionName.equals(name)) grid.performItemClick(null, i, i);
		}
		ShadowLooper.idleMainLooper();
	}

	static void write(String dir, String name, String text) throws Exception {
		// getBytes uses the platform's default charset.
		Files.write(new File(dir, name).toPath(), text.getBytes());
	}

	@Test
	public void editOpensTheProjectsFunctionGridUnderGroupHeaders() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Waits until the examples are unpacked; the first Button on the Level 1 page must start
		// the edit screen, and that started intent is then fed to FunctionActivity.
		Launcher.waitForExamples(home);
		find(home.mFragmentLevel1.getView(), Button.class, new ArrayList<Button>()).get(0).performClick();
		Intent edit = shadowOf(home).getNextStartedActivity();

		FunctionActivity f = Robolectric.buildActivity(FunctionActivity.class, edit).setup().get();
		assertEquals(f.getString(R.string.example_01), ((TextView) f.findViewById(R.id.titleLabel)).getText().toString());
		List<String> shown = HomeActivityTest.texts(f.findViewById(R.id.asset_grid), new ArrayList<String>());
		// Only shown TextViews are counted: the "Vision" header and its five functions, then the
		// "Display" header and its first entry.
		assertEquals(Arrays.asList("Vision", "Face detection", "Color detection", "Movement detection", "Line detection", "Display", "Background image"), shown.subList(0, 7));

		((CheckBox) f.findViewById(R.id.filter)).performClick();
		GridView grid = f.findViewById(R.id.asset_grid);
		// With the filter on, the grid holds 14 items, among them the musical instrument.
		assertEquals(14, grid.getCount());
		List<String> canAdd = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) canAdd.add(String.valueOf(grid.getItemAtPosition(i)));
		assertTrue(canAdd.toString(), canAdd.toString().contains(f.getString(R.string.musical_instrument)));
		// A fresh instance, built without the intent, still has the filter checked, so the choice
		// is stored; the Vision group is gone and "Display" comes first.
		FunctionActivity again = Robolectric.buildActivity(FunctionActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.filter)).isChecked());
		assertEquals("Display", HomeActivityTest.texts(again.findViewById(R.id.asset_grid), new ArrayList<String>()).get(0));

		clickFunction(again, "Text");
		assertEquals(TextListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	void waitForToast(int id) throws InterruptedException {
		// Polls up to 600 times at 50 ms, about 30 s, so work that finishes in real time can post
		// its toast; on timeout it returns silently and the next asserts fail.
		for (int i = 0; i < 600 && !app.getString(id).equals(toast()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void copyAnExampleThenRenameAndDeleteTheCopy() throws Exception {
		Dir.changeDir(app, "example_01", app.getString(R.string.label_smart_project_example));
		write(app.TASK, "walk.tsk3", "walk");
		FunctionActivity f = Robolectric.buildActivity(FunctionActivity.class).setup().get();
		// For an example project the delete menu is hidden.
		assertEquals(View.GONE, f.findViewById(R.id.titleMenu).getVisibility());

		// The copy goes to CUSTOM_DIR/mine with its task file, and the copy becomes the current
		// project.
		f.findViewById(R.id.titleMenu2).performClick();
		answer("mine");
		waitForToast(R.string.project_changed);
		assertTrue(new File(app.CUSTOM_DIR, "mine/Task/walk.tsk3").isFile());
		assertEquals(app.CUSTOM_DIR + "/mine", app.PROJET_DIR);

		// Clicking the title renames the current copy; CUSTOM_DIR then holds only "robot", so the
		// folder was moved and not duplicated.
		f.findViewById(R.id.titleLabel).performClick();
		answer("robot");
		assertEquals(app.getString(R.string.project_changed), toast());
		assertEquals("robot", ((TextView) f.findViewById(R.id.titleLabel)).getText().toString());
		assertEquals("[robot]", Arrays.toString(new File(app.CUSTOM_DIR).list()));

		f.findViewById(R.id.titleMenu).performClick();
		// Confirming the delete removes the last custom project and closes the screen.
		ok();
		assertEquals(app.getString(R.string.project_deleted), toast());
		assertEquals(0, new File(app.CUSTOM_DIR).list().length);
		assertTrue(f.isFinishing());
	}

	@Test
	public void renameAndCopyRefuseEmptySameOrTakenNames() throws Exception {
		Dir.makeDir(app, "taken");
		Dir.makeDir(app, "robot");
		FunctionActivity f = Robolectric.buildActivity(FunctionActivity.class).setup().get();
		// Each row holds a name and the R.string field names of the expected rename and copy
		// errors: a blank name, the current name in other case (so the names are compared without
		// case) and a name already in use.
		String[][] cases = { { " ", "error_project_rename", "error_project_copy" },
				{ "ROBOT", "error_project_rename", "error_project_copy" },
				{ "taken", "error_project_rename_exist", "error_project_copy_exist" } };
		for (String[] c : cases) {
			f.findViewById(R.id.titleLabel).performClick();
			answer(c[0]);
			// The string id is read from R.string by reflection, and the field name is the
			// assertion message.
			assertEquals(c[1], app.getString(R.string.class.getField(c[1]).getInt(null)), toast());
			f.findViewById(R.id.titleMenu2).performClick();
			answer(c[0]);
			assertEquals(c[2], app.getString(R.string.class.getField(c[2]).getInt(null)), toast());
		}
		// After all six refusals, both folders and the chosen project are unchanged.
		assertEquals("[robot, taken]", Arrays.toString(new File(app.CUSTOM_DIR).list()));
		assertEquals("robot", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_project_name", null));
	}

	@Test
	public void taskListRefusesNewOnAndroid11AndOpensAFileInTheTaskApp() throws Exception {
		Dir.makeDir(app, "robot");
		// As on a device, the public Download folder lies in external storage (FileProvider's root).
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
		write(app.TASK, "b.tskx", "bee");
		write(app.TASK, "a.tsk3", "line 1\nline 2");
		write(app.TASK, "notes.txt", "");
		FunctionActivity f = Robolectric.buildActivity(FunctionActivity.class).setup().get();

		clickFunction(f, "Task");
		ShadowAlertDialog list = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		// "New task" comes first, then only .tsk3 and .tskx files, sorted; notes.txt is left out.
		assertEquals("[New task, a.tsk3, b.tskx]", Arrays.toString(list.getItems()));
		pick(0);
		assertEquals(app.getString(R.string.cannot_use_upper_android_11), toast());
		// A refused new task creates no file: the three written files remain.
		assertEquals(3, new File(app.TASK).list().length);

		clickFunction(f, "Task");
		pick(1);
		Intent open = shadowOf(app).getNextStartedActivity();
		// Picking a.tsk3 opens the task app's loader with the file's text in an extra; each line
		// gets a trailing newline, so a file without a final newline gains one.
		assertEquals(new ComponentName("com.prinotra.task2", "com.prinotra.task2.DirectlyLoadActivity"), open.getComponent());
		assertEquals("line 1\nline 2\n", open.getStringExtra("taskFileText"));
	}

	@Test
	public void longClickDeletesAMotionAndAMissingMotionAppLeadsToTheStore() throws Exception {
		Dir.makeDir(app, "robot");
		write(app.MOTION, "a.mtn3", "a");
		write(app.MOTION, "b.mtnx", "b");
		FunctionActivity f = Robolectric.buildActivity(FunctionActivity.class).setup().get();

		clickFunction(f, "Motion");
		ListView list = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		// Position 0 is not a deletable motion; position 2 is b.mtnx, since after the confirmed
		// delete only a.mtn3 remains.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(app.getString(R.string.motion_cant_be_deleted), toast());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		ok();
		assertEquals(app.getString(R.string.motion_deleted), toast());
		assertEquals("[a.mtn3]", Arrays.toString(new File(app.MOTION).list()));

		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.prinotra.task3"));
		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		// Registers an activity for the store link and turns on checkActivities, so starting any
		// intent that nothing resolves throws; the motion app's intent then fails and the screen
		// falls back to the store link and a toast.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, market);
		shadowOf(app).checkActivities(true);
		clickFunction(f, "Motion");
		pick(1);
		assertEquals(store.getData(), shadowOf(app).getNextStartedActivity().getData());
		assertEquals(app.getString(R.string.m_motion_link_message), toast());
	}
}
