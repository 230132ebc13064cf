/*
 * Robolectric tests for Dir, which creates, selects and deletes project folders under the
 * application's CUSTOM_DIR and SYSTEM_DIR and records the chosen project in the default
 * SharedPreferences. Every test shares one ApplicationROBOTIS instance and its preferences. The
 * tests check the folder layout on disk, the stored project name and group, and which per-language
 * SQLite database is copied into an example project.
 */
package com.prinotra.smart3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart3.db.DBHelper;
import com.prinotra.smart3.util.Dir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DirTest {
	final ApplicationROBOTIS app = (ApplicationROBOTIS) RuntimeEnvironment.getApplication();
	final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

	@Test
	public void makeDirBuildsTheProjectFoldersAndItsDatabase() throws Exception {
		Dir.makeDefaultDir();
		Dir.makeDir(app, "robot");
		// Lists the nine subfolders that each new project must have; the folder name is the
		// assertion message, so a failure names the missing one.
		for (String dir : new String[] { "Db", "Image/Bg", "Image/Fg", "Audio", "Video", "Captured", "Recorded", "Task", "Motion" }) {
			assertTrue(dir, new File(app.CUSTOM_DIR + "/robot/" + dir).isDirectory());
		}
		assertEquals("robot", pref.getString("pref_project_name", null));
		assertEquals(app.getString(R.string.label_smart_project_custom), pref.getString("pref_project_group", null));
		// The new database must already hold an empty app table; the query throws if the table or
		// any of the five columns is missing.
		SQLiteDatabase db = new DBHelper(app).getReadableDB();
		Cursor c = db.rawQuery("SELECT _id, item_no, title, package_name, etc FROM app", null);
		assertEquals(0, c.getCount());
		c.close();
		db.close();

		try {
			// A null name must throw and leave the project chosen before it, "robot", still
			// stored.
			Dir.makeDir(app, null);
			fail();
		} catch (Exception expected) {
			assertEquals("robot", pref.getString("pref_project_name", null));
		}
	}

	/**
	 * Writes a one-row SQLite file holding lang, so a test can tell which source file was copied;
	 * the DELETE keeps a single row when a file is rewritten.
	 */
	static void makeDb(File file, String lang) {
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS lang (v TEXT)");
		db.execSQL("DELETE FROM lang");
		db.execSQL("INSERT INTO lang VALUES ('" + lang + "')");
		db.close();
	}

	/**
	 * Reads the one row's value; the result of moveToFirst is not checked, so an empty table makes
	 * getString throw.
	 */
	static String lang(File file) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		Cursor c = db.rawQuery("SELECT v FROM lang", null);
		c.moveToFirst();
		String lang = c.getString(0);
		c.close();
		db.close();
		return lang;
	}

	@Test
	public void anExampleGetsItsLanguagesDatabaseOnceFallingBackToKorean() throws Exception {
		String example = app.getString(R.string.label_smart_project_example);
		File db1 = new File(app.SYSTEM_DIR, "example_01/Db/Smart.db");
		// Only the "-en" and "-ko" variants exist beside Smart.db; with the test locale, changeDir
		// copies the "-en" one into place.
		makeDb(new File(db1 + "-en"), "en");
		makeDb(new File(db1 + "-ko"), "ko");
		Dir.changeDir(app, "example_01", example);
		assertEquals("en", lang(db1));
		// The source is changed to "changed", yet a second changeDir still finds "en", so an
		// existing Smart.db is kept and not copied again.
		makeDb(new File(db1 + "-en"), "changed");
		Dir.changeDir(app, "example_01", example);
		assertEquals("en", lang(db1));

		File db2 = new File(app.SYSTEM_DIR, "example_02/Db/Smart.db");
		// example_02 has no "-en" variant, so the "-ko" file is used; changeDir also points
		// app.TASK at the project's Task folder.
		makeDb(new File(db2 + "-ko"), "ko");
		Dir.changeDir(app, "example_02", example);
		assertEquals("ko", lang(db2));
		assertEquals(app.SYSTEM_DIR + "/example_02/Task", app.TASK);
	}

	@Test
	public void deleteDirClearsTheProjectButAMissingOneFailsAndStaysChosen() throws Exception {
		Dir.makeDefaultDir();
		Dir.makeDir(app, "robot");
		// Deleting the current project removes its folder and clears the stored project name.
		Dir.deleteDir(app, "robot");
		assertFalse(new File(app.CUSTOM_DIR, "robot").exists());
		assertNull(pref.getString("pref_project_name", null));

		Dir.makeDir(app, "walker");
		try {
			// "robot" is already gone, so this delete throws and "walker" stays the chosen
			// project.
			Dir.deleteDir(app, "robot");
			fail();
		} catch (Exception expected) {
			assertEquals("walker", pref.getString("pref_project_name", null));
		}
	}
}
