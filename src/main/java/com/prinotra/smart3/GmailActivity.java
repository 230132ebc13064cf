/*
 * Edits one stored mail and either saves it to SQLite or passes it to a mail app. onCreate fills
 * the three fields from the first row of the gmail table, and a database error closes the screen.
 * save empties the table and inserts the fields in one transaction, so the table holds at most one
 * row. Send uses the fields as they stand, saved or not.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prinotra.smart3.db.DBHelper;
import com.prinotra.smart3.util.CustomTitleBar;

/**
 * The project's mail: an address, a subject and a text kept in the gmail table; the title bar
 * saves them, or hands them to the mail app.
 */
public class GmailActivity extends Activity {
	CustomTitleBar mTitleBar;
	EditText mAddress, mSubject, mText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTitleBar = new CustomTitleBar(this, R.layout.gmail);
		mTitleBar.setTitle(R.string.gmail);
		mAddress = (EditText) findViewById(R.id.address);
		mSubject = (EditText) findViewById(R.id.subject);
		mText = (EditText) findViewById(R.id.text);

		mTitleBar.getMenu().setText(getString(R.string.save));
		// The first title-bar button saves and the second sends.
		mTitleBar.getMenu().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		mTitleBar.getMenu2().setText(getString(R.string.send));
		mTitleBar.getMenu2().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				// EXTRA_EMAIL takes an array of addresses; here it holds the single field's text.
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mAddress.getText().toString() });
				intent.putExtra(Intent.EXTRA_SUBJECT, mSubject.getText().toString());
				intent.putExtra(Intent.EXTRA_TEXT, mText.getText().toString());
				try {
					// With no app to handle the intent, startActivity throws and the message is
					// shown instead.
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), getString(R.string.activity_can_not_be_run), Toast.LENGTH_SHORT).show();
				}
			}
		});

		try {
			SQLiteDatabase db = new DBHelper(getApplicationContext()).getReadableDB();
			Cursor cursor = db.query("gmail", null, null, null, null, null, null);
			// Only the first row is read; an empty table leaves the fields blank.
			if (cursor.moveToFirst()) {
				mAddress.setText(cursor.getString(cursor.getColumnIndex("address")));
				mSubject.setText(cursor.getString(cursor.getColumnIndex("subject")));
				mText.setText(cursor.getString(cursor.getColumnIndex("text")));
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_db), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/** Keeps one row: the fields replace what was stored. */
	void save() {
		try {
			SQLiteDatabase db = new DBHelper(getApplicationContext()).getWritableDB();
			ContentValues values = new ContentValues();
			values.put("address", mAddress.getText().toString());
			values.put("subject", mSubject.getText().toString());
			values.put("text", mText.getText().toString());
			db.beginTransaction();
			db.delete("gmail", null, null);
			// insert returns -1 on failure rather than throwing, so the transaction still commits
			// the delete and the table is left empty.
			long ret = db.insert("gmail", null, values);
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			// A row id of zero or more means the row was stored.
			Toast.makeText(getApplicationContext(), getString(ret >= 0 ? R.string.item_added : R.string.item_isnt_added), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_db), Toast.LENGTH_SHORT).show();
		}
	}
}
