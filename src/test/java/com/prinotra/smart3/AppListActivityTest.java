/*
 * Drives the app-list screen end to end under Robolectric. Two fake launcher packages are
 * installed, and one is added through the title menu and its picker dialog. That app is then
 * launched, renumbered, replaced and deleted, and the rows are read back from the list adapter
 * after each step. Finally 199 rows are written straight into the app table, and a fresh screen
 * must refuse a new item.
 */
package com.prinotra.smart3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart3.db.DBHelper;
import com.prinotra.smart3.util.Dir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

	/**
	 * Renders each adapter row and reads the AppRowWrapper kept in its tag, giving "itemNo title",
	 * e.g. "1 Alpha".
	 */
	static List<String> rows(AppListActivity a) {
		List<String> rows = new ArrayList<String>();
		ListView list = a.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			AppRowWrapper row = (AppRowWrapper) list.getAdapter().getView(i, null, list).getTag();
			rows.add(row.getItemNo().getText() + " " + row.getTitle().getText());
		}
		return rows;
	}

	/** Waits for the installed apps dialog the background load opens, and picks the app. */
	static void pickApp(AppListActivity a, AlertDialog before, String title) throws InterruptedException {
		// Polls up to 250 × 20 ms (5 s), idling the main looper so the background load can post
		// its dialog. Passing the previous dialog as before makes the loop wait for a new dialog
		// instead of reusing the old one.
		for (int i = 0; i < 250 && (a.mAppListDialog == before || !a.mAppListDialog.isShowing()); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		ListView apps = a.mAppListDialog.findViewById(R.id.installedAppList);
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			// Clicks every row whose title matches, so a duplicated title would be clicked more
			// than once.
			if (title.equals(((AppListActivity.InstalledAppRowModel) apps.getAdapter().getItem(i)).title))
				apps.performItemClick(null, i, i);
		}
	}

	/**
	 * Opens the action dialog from the first row's item number and clicks the option at that
	 * index. The test uses 0 to renumber, 1 to replace and 2 to delete.
	 */
	static void action(AppListActivity a, int action) {
		ListView list = a.getListView();
		((AppRowWrapper) list.getAdapter().getView(0, null, list).getTag()).getItemNo().performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
	}

	@Test
	public void addLaunchRenumberReplaceDeleteAndFullAt199() throws Exception {
		ApplicationROBOTIS app = (ApplicationROBOTIS) RuntimeEnvironment.getApplication();
		Dir.makeDir(app, "apps");
		PackageManager pm = app.getPackageManager();
		// Each package gets an activity with a MAIN/LAUNCHER filter, so it counts as a launchable
		// app.
		for (String name : new String[] { "Alpha", "Beta" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = "org.example." + name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = info.packageName;
			info.applicationInfo.nonLocalizedLabel = name;
			shadowOf(pm).installPackage(info);
			ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
			shadowOf(pm).addActivityIfNotPresent(main);
			IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(pm).addIntentFilterForActivity(main, launcher);
		}

		AppListActivity a = Robolectric.buildActivity(AppListActivity.class).setup().get();
		a.findViewById(R.id.titleMenu).performClick();
		pickApp(a, null, "Alpha");
		assertEquals("[1 Alpha]", rows(a).toString());

		// Tapping the row must start the stored package.
		a.getListView().performItemClick(null, 0, 0);
		assertEquals("org.example.Alpha", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());

		action(a, 0);
		// Index 6 in the number list gives item number 7, so the offered numbers start at 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		assertEquals("[7 Alpha]", rows(a).toString());

		action(a, 1);
		// Replace keeps item number 7 and swaps the app for Beta.
		pickApp(a, a.mAppListDialog, "Beta");
		assertEquals("[7 Beta]", rows(a).toString());

		action(a, 2);
		assertEquals("[]", rows(a).toString());

		SQLiteDatabase db = new DBHelper(app).getWritableDB();
		// Fills item numbers 1 to 199. With these rows present, the title menu shows item_cant_add
		// instead of the picker.
		for (int i = 1; i <= 199; i++) {
			ContentValues values = new ContentValues();
			values.put("item_no", i);
			values.put("title", "Beta");
			values.put("package_name", "org.example.Beta");
			db.insert("app", null, values);
		}
		db.close();
		AppListActivity full = Robolectric.buildActivity(AppListActivity.class).setup().get();
		full.findViewById(R.id.titleMenu).performClick();
		assertEquals(app.getString(R.string.item_cant_add), ShadowToast.getTextOfLatestToast());
	}
}
