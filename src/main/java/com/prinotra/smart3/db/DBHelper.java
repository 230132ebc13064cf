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

	public SQLiteDatabase getReadableDB() {
		return getWritableDB();
	}

	public SQLiteDatabase getWritableDB() {
		mDB = SQLiteDatabase.openOrCreateDatabase(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).DB + "/" + DB_NAME, null);
		mDB.execSQL("CREATE TABLE IF NOT EXISTS app (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_no INTEGER, title TEXT, package_name TEXT, etc TEXT)");
		return mDB;
	}

	public void close() {
		if (mDB != null && mDB.isOpen()) {
			mDB.close();
		}
	}
}
