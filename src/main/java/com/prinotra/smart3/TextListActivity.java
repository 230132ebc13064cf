/*
 * Lists the "text" table through ItemListActivity and opens PreViewActivity to show a tapped
 * sentence.
 */
package com.prinotra.smart3;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

/**
 * The project's sentences; a tap shows the sentence full screen.
 */
public class TextListActivity extends ItemListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mTable = "text";
		super.onCreate(savedInstanceState);
		mTitleBar.setTitle(R.string.text);
	}

	@Override
	void useItem(ContentValues item) {
		Intent intent = new Intent(getApplicationContext(), PreViewActivity.class);
		// This matches PreViewActivity.TYPE_TEXT, which reads the "text" extra below.
		intent.putExtra("type", "text");
		intent.putExtra("text", item.getAsString("text"));
		startActivity(intent);
	}
}
