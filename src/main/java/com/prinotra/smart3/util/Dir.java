/*
 * Creates, switches and deletes project folder trees and keeps the path fields on the
 * ApplicationROBOTIS object, plus the "pref_project_name" and "pref_project_group" preferences, in
 * step with them. initPath() derives every project path from a name and group, and checkDir() then
 * creates the folders and opens the project database helper once. For the example group,
 * initPath() also copies a language-specific Smart.db and Smart.gst into place if they are absent.
 * Every method that casts its Context requires the application object itself.
 */
package com.prinotra.smart3.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart3.R;
import com.prinotra.smart3.db.DBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Dir {
	/**
	 * make default directory for first execution
	 */
	public static void makeDefaultDir() throws Exception {
		// make directory
		String[] systemDir = { 
				((ApplicationROBOTIS) ApplicationROBOTIS.appContext).ROBOPLUS_DIR, 
				((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SMART_DIR, 
				((ApplicationROBOTIS) ApplicationROBOTIS.appContext).TEMP_DIR,
				((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SYSTEM_DIR,
				((ApplicationROBOTIS) ApplicationROBOTIS.appContext).CUSTOM_DIR
		};
		// mkdir() creates only the last path element, so each parent must already exist or come
		// earlier in the array. Folders that already exist are skipped, and a failed mkdir()
		// throws a plain Exception.
		for (String dir : systemDir) {
			File f = new File(dir);
			if (!f.exists()) {
				if (!f.mkdir())
					throw new Exception();
			}
		}
	}

	/**
	 * project make directory
	 * @param context	
	 * @param name	project name
	 */
	public static void makeDir(Context context, String name) throws Exception {
		// New projects are always placed in the custom group.
		String group = context.getString(R.string.label_smart_project_custom);
		
		ApplicationROBOTIS app = (ApplicationROBOTIS)context;
		if(name == null) {
			throw new Exception();
		}

		try {
			// initPath() also runs checkDir() but only prints its errors; this second call lets a
			// folder failure reach the caller before the preferences are saved.
			initPath(context, name, group);
			checkDir(context, app);
			
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_project_name", name).commit();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_project_group", group).commit();

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * check image/, image/Bg/, image/Fg/, video/, audio/ directory that project requires
	 * @param context
	 * @param app	ApplicationROBOTIS for use directory path, Should not be null
	 * @throws Exception	if failed make directory
	 */
	private static void checkDir(Context context, ApplicationROBOTIS app) throws Exception {
		// Order matters for the same single-level mkdir() reason: PROJECT_TYPE_DIR before
		// PROJET_DIR, and IMAGE before IMAGE_BG and IMAGE_FG.
		String[] dir = {
				((ApplicationROBOTIS) ApplicationROBOTIS.appContext).ROBOPLUS_DIR,
				((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SMART_DIR,
				((ApplicationROBOTIS) ApplicationROBOTIS.appContext).TEMP_DIR,
				((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SYSTEM_DIR,
				((ApplicationROBOTIS) ApplicationROBOTIS.appContext).CUSTOM_DIR,
				app.PROJECT_TYPE_DIR,
				app.PROJET_DIR, 
				app.DB,
				app.IMAGE, 
				app.IMAGE_BG, 
				app.IMAGE_FG, 
				app.AUDIO, 
				app.VIDEO, 
				app.CAPTURED, 
				app.RECORDED, 
				app.TASK,
				app.MOTION
				};
		

		// make directory
        for (String s : dir) {
            File f = new File(s);
            if (!f.exists()) {
                if (!f.mkdir())
                    throw new Exception();
            }
        }

		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getReadableDB();
		db.close();
		helper.close();
	}


	/**
	 * delete project directory
	 * @param context
	 * @param name	project name
	 */
	public static void deleteDir(Context context, String name) throws Exception {
		ApplicationROBOTIS app = (ApplicationROBOTIS)context;
		try {
			// The path uses the PROJECT_TYPE_DIR last set by initPath(), so the project is removed
			// from whichever group is current.
			deleteRecursive(new File(app.PROJECT_TYPE_DIR+"/"+name));
		} catch (Exception e) {
			throw e;
		}

		// The preferences are cleared only when the deletion did not throw.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_project_name", null).commit();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_project_group", null).commit();
	}

	/**
	 *	delete all directory and files in directory f
	 * @param f
	 * @throws Exception
	 */
	public static void deleteRecursive(File f) throws Exception {
		// Children are deleted first because File.delete() fails on a non-empty directory. A
		// failure stops the walk, leaving earlier children already removed.
		if (f.isDirectory()) {
            for (File child : f.listFiles())
                deleteRecursive(child);
        }

        if (!f.exists())
            throw new Exception();
        if (!f.delete())
            throw new Exception();
	}


	/**
	 * Change project
	 * @param context
	 * @param name	new project name
	 * @param type	new project group
	 */
	public static void changeDir(Context context, String name, String type) throws Exception {
		// The preferences are saved even when name or type is null, while initPath() then changes
		// nothing.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_project_name", name).commit();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_project_group", type).commit();
		initPath(context, name, type);
	}


	/**
	 *	project or template directory initialize global variables in ApplicationROBOTIS
	 * @param context
	 * @param name	
	 * @param type	The Content Classification of Project or template
	 */
	private static void initPath(Context context, String name, String type) {
		// If either argument is null, no path field is changed.
		if (name != null && type != null) {
			ApplicationROBOTIS app = (ApplicationROBOTIS) context;
			app.PROJECT_NAME = name;
			
			// Any type other than the example label, compared ignoring case, is treated as custom.
			if(context.getString(R.string.label_smart_project_example).equalsIgnoreCase(type))
				app.PROJECT_TYPE_DIR = ((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SYSTEM_DIR;
			else
				app.PROJECT_TYPE_DIR = ((ApplicationROBOTIS) ApplicationROBOTIS.appContext).CUSTOM_DIR;
			
			// For example, with CUSTOM_DIR "/x/Custom" and name "Robot", PROJET_DIR is
			// "/x/Custom/Robot" and IMAGE_BG is "/x/Custom/Robot/Image/Bg".
			app.PROJET_DIR = app.PROJECT_TYPE_DIR + "/" + app.PROJECT_NAME;
			app.DB = app.PROJET_DIR + "/Db";
			app.IMAGE = app.PROJET_DIR + "/Image";
			app.IMAGE_BG = app.IMAGE + "/Bg";
			app.IMAGE_FG = app.IMAGE + "/Fg";
			app.AUDIO = app.PROJET_DIR + "/Audio";
			app.VIDEO = app.PROJET_DIR + "/Video";
			app.CAPTURED = app.PROJET_DIR + "/Captured";
			app.RECORDED = app.PROJET_DIR + "/Recorded";
			app.TASK = app.PROJET_DIR + "/Task";
			app.MOTION = app.PROJET_DIR + "/Motion";
			
			// DB PATH, GST PATH 설정
			if(context.getString(R.string.label_smart_project_example).equalsIgnoreCase(type)) {
				File dbsource, dbtarget, gstsource, gsttarget;
				String locale = context.getResources().getConfiguration().locale.getLanguage();
				// en, ko, ja and zh pick their own files and any other language picks ko; a
				// missing file then falls back to en, then ko. For example, "ja" with no
				// Smart.db-ja tries Smart.db-en, then Smart.db-ko.
				if ("en".equalsIgnoreCase(locale) || "ko".equalsIgnoreCase(locale)
						|| "ja".equalsIgnoreCase(locale) || "zh".equalsIgnoreCase(locale)) {
					dbsource = new File(app.DB + "/Smart.db-" + locale);
					gstsource = new File(app.DB + "/Smart.gst-" + locale);
				} else {// ko.. as a default char of locale
					dbsource = new File(app.DB + "/Smart.db-ko");
					gstsource = new File(app.DB + "/Smart.gst-ko");
				}
				if (!dbsource.exists()) {
					dbsource = new File(app.DB + "/Smart.db-en");
					if(!dbsource.exists())
						dbsource = new File(app.DB + "/Smart.db-ko");
				}
				if (!gstsource.exists()) {
					gstsource = new File(app.DB + "/Smart.gst-en");
					if(!gstsource.exists())
						gstsource = new File(app.DB + "/Smart.gst-ko");
				}

				dbtarget = new File(app.DB + "/Smart.db");
				// The copy happens only when the target is absent, so an existing Smart.db or
				// Smart.gst is kept.
				if (!dbtarget.exists()) {
					copy(dbsource, dbtarget);
				}
				gsttarget = new File(app.DB + "/Smart.gst");
				if (!gsttarget.exists()) {
					copy(gstsource, gsttarget);
				}
			}

			// Errors here are only printed, so initPath() never fails for its callers.
			try {
				checkDir(context, app);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies in 1 KB chunks until read() returns -1; both streams close on every path, and errors
	 * are printed, not thrown.
	 */
	private static void copy(File source, File target) {
		try (InputStream in = new FileInputStream(source);
				OutputStream out = new FileOutputStream(target)) {
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
			    out.write(buf, 0, len);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
