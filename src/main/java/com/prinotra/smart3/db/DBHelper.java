/*
 * Opens the database file in the application object's DB folder and runs every CREATE TABLE IF NOT
 * EXISTS statement on each open, before the handle is returned. close() shuts whichever handle the
 * most recent get call stored.
 */
package com.prinotra.smart3.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.prinotra.sdk.connection.ApplicationROBOTIS;

/**
 * Opens the current project's database, Db/Smart.db, and creates its tables when the file is
 * new.
 */
public class DBHelper {
	static final String DB_NAME = "Smart.db";

	Context mContext;
	SQLiteDatabase mDB;

	public DBHelper(Context context) {
		mContext = context;
	}

	/**
	 * Returns the same writable handle; no separate read-only open happens.
	 */
	public SQLiteDatabase getReadableDB() {
		return getWritableDB();
	}

	public SQLiteDatabase getWritableDB() {
		// Each call opens a new handle and replaces mDB, so close() reaches only the latest one.
		// IF NOT EXISTS keeps repeated calls from touching existing tables or rows.
		mDB = SQLiteDatabase.openOrCreateDatabase(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).DB + "/" + DB_NAME, null);
		mDB.execSQL("CREATE TABLE IF NOT EXISTS app (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_no INTEGER, title TEXT, package_name TEXT, etc TEXT)");
		for (String table : new String[] {"text", "tts", "stt", "statusbar"})
			mDB.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_no INTEGER, text TEXT)");
		mDB.execSQL("CREATE TABLE IF NOT EXISTS sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_no INTEGER, phone_number TEXT, text TEXT)");
		mDB.execSQL("CREATE TABLE IF NOT EXISTS instrument (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_no INTEGER, instrument INTEGER, octave INTEGER, pitch INTEGER)");
		mDB.execSQL("CREATE TABLE IF NOT EXISTS gmail (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, subject TEXT, text TEXT)");
		return mDB;
	}

	public void close() {
		if (mDB != null && mDB.isOpen()) {
			mDB.close();
		}
	}
}
