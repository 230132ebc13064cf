/*
 * Robolectric tests for HomeActivity's start screen: level pages in a ViewPager under a
 * TabPageIndicator, example projects unpacked into SYSTEM_DIR, the notice dialog and help overlay,
 * pressing back twice to leave, and the new-project tile. texts and withText walk a view tree so
 * the tests can find views by their text; FunctionActivityTest also uses texts. Preferences
 * written by one activity instance are checked by building a second one.
 */
package com.prinotra.smart3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	static List<String> texts(View v, List<String> out) {
		// Adds text parent first and in child order, but only for shown TextViews; isShown needs
		// the view and every ancestor to be visible. Buttons and CheckBoxes count, since they are
		// TextViews.
		if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	static TextView withText(View v, String text) {
		// Returns the first match depth-first, hidden views included, or null when none matches.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** Draws the screen as the display would, so a pager's scroll runs to its end. */
	static void drawFrames(Activity activity) {
		// The bitmap's size does not matter, since only the draw pass is needed; each round first
		// runs a second of posted work, then draws.
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 2; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			activity.getWindow().getDecorView().draw(new Canvas(bitmap));
		}
	}

	@Test
	public void startShowsLevelTabsAndUnpackedExamples() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Waits until the examples are unpacked before reading the pages.
		Launcher.waitForExamples(home);

		TabPageIndicator tabs = home.findViewById(R.id.indicator);
		assertEquals("[Level 1, Level 2, Level 3, Level 4, My projects]", texts(tabs, new ArrayList<String>()).toString());

		List<String> shown = texts(home.mFragmentLevel1.getView(), new ArrayList<String>());
		for (int n = 1; n <= 12; n++) {
			// Each title example_01 to example_12 is looked up in R.string by reflection and must
			// be visible on the Level 1 page.
			assertTrue(shown.toString(), shown.contains(home.getString(R.string.class.getField(String.format("example_%02d", n)).getInt(null))));
		}
		// Unpacking must reach at least the example_45 folder.
		assertTrue(new java.io.File(((com.prinotra.sdk.connection.ApplicationROBOTIS) home.getApplication()).SYSTEM_DIR, "example_45").isDirectory());
	}

	@Test
	public void pageIsRememberedHelpAndNoticeHideAndBackTwiceLeaves() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		((CheckBox) notice.findViewById(R.id.displayAgain)).performClick();
		View help = home.findViewById(R.id.help);
		help.performClick();
		assertEquals(View.GONE, help.getVisibility());
		((TabPageIndicator) home.findViewById(R.id.indicator)).getChildAt(2).performClick();
		drawFrames(home);
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(home).getString("pref_project_level", null));

		home.onBackPressed();
		// The first back only shows a toast.
		assertEquals(home.getString(R.string.back_button_message), ShadowToast.getTextOfLatestToast());
		// After 2.1 s that window has passed, so the next back only shows the toast again, and a
		// third, right away, finishes the activity.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		home.onBackPressed();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());

		// The reset makes a null latest dialog prove that the new instance showed no notice.
		ShadowAlertDialog.reset();
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.GONE, again.findViewById(R.id.help).getVisibility());
		assertEquals(2, again.mViewPager.getCurrentItem());
	}

	@Test
	public void newProjectTileMakesTheProjectUnlessNameIsEmptyOrTaken() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((TabPageIndicator) home.findViewById(R.id.indicator)).getChildAt(4).performClick();
		File custom = new File(((ApplicationROBOTIS) home.getApplication()).CUSTOM_DIR);

		// A blank name is refused without a toast or folder, the first "robot" is created, and the
		// second hits project_exist.
		for (String name : new String[] { " ", "robot", "robot" }) {
			// Toasts are reset each round, so a null toast after the blank name proves that none
			// was shown.
			ShadowToast.reset();
			((View) withText(home.mFragmentLevelCustom.getView(), home.getString(R.string.project_new)).getParent()).performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.text)).setText(name);
			// The dialog is dismissed rather than confirmed, and the assertions show that
			// dismissing is what submits the name.
			dialog.dismiss();
			ShadowLooper.idleMainLooper();
			if (name.equals(" ")) {
				assertNull(ShadowToast.getLatestToast());
				assertEquals(0, custom.list().length);
			}
		}
		assertEquals(home.getString(R.string.project_exist), ShadowToast.getTextOfLatestToast());
		// The new project comes with its Db/Smart.db and shows up on the My projects page.
		assertTrue(new File(custom, "robot/Db/Smart.db").isFile());
		assertTrue(texts(home.mFragmentLevelCustom.getView(), new ArrayList<String>()).contains("robot"));
	}
}
