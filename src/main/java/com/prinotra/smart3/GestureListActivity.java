/*
 * Keeps the gestures in a GestureLibrary backed by a file and shows them through ItemListActivity,
 * with each entry's name being its item number as text. mLayout and mLibrary are set before
 * super.onCreate so they exist when the base class's onCreate runs. loadItems, insertRow and
 * deleteRow are the base class's hooks; the two that change the library rewrite the whole file
 * with save().
 */
package com.prinotra.smart3;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import com.prinotra.sdk.connection.ApplicationROBOTIS;

import java.util.ArrayList;

/**
 * The gestures of the project's Db/Smart.gst, each named by its item number; a new one is drawn
 * in a dialog, and drawing on the pad below the list names the number recognised.
 */
public class GestureListActivity extends ItemListActivity implements GestureOverlayView.OnGesturePerformedListener {
	GestureLibrary mLibrary;
	Gesture mNewGesture;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mLayout = R.layout.gesture_list;
		mLibrary = GestureLibraries.fromFile(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).DB + "/Smart.gst");
		super.onCreate(savedInstanceState);
		mTitleBar.setTitle(R.string.gesture);
		((GestureOverlayView) findViewById(R.id.gesturePad)).addOnGesturePerformedListener(this);
	}

	/** Names the number of the best prediction scoring above 1.0. */
	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		// recognize returns predictions ordered best first, so only the first is checked; a best
		// score of 0.8, for example, gives the not-recognised message.
		ArrayList<Prediction> predictions = mLibrary.recognize(gesture);
		if (predictions.size() > 0 && predictions.get(0).score > 1.0)
			Toast.makeText(getApplicationContext(), String.format(getString(R.string.gesture_recognized), predictions.get(0).name), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getApplicationContext(), getString(R.string.gesture_not_recognized), Toast.LENGTH_SHORT).show();
	}

	@Override
	void setRow(MediaRowWrapper wrapper, ContentValues item) {
		// get(0) takes the first gesture stored under the name; the entry must exist, or the
		// lookup has no list to read.
		Gesture gesture = mLibrary.getGestures(item.getAsString("item_no")).get(0);
		wrapper.getThumnailImage().setImageBitmap(gesture.toBitmap(64, 64, 8, Color.YELLOW));
		wrapper.getFileName().setText("");
	}

	/** Asks for a gesture drawn on a pad and stores it under itemNo; nothing drawn, nothing stored. */
	@Override
	void addItem(final int itemNo) {
		// Cleared so confirming without drawing stores nothing; the listener keeps only the last
		// gesture drawn.
		mNewGesture = null;
		GestureOverlayView overlay = new GestureOverlayView(this);
		overlay.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 400));
		overlay.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
			@Override
			public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
				mNewGesture = gesture;
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.add_item));
		builder.setView(overlay);
		builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mNewGesture != null) {
					// addGesture changes only the library in memory; the file is written by save()
					// in insertRow.
					mLibrary.addGesture(Integer.toString(itemNo), mNewGesture);
					ContentValues values = new ContentValues();
					values.put("item_no", itemNo);
					insertItem(values);
				}
			}
		});
		builder.setNegativeButton(R.string.label_cancel, null);
		builder.show();
	}

	@Override
	void loadItems() throws Exception {
		mLibrary.load();
		for (String name : mLibrary.getGestureEntries()) {
			ContentValues item = new ContentValues();
			// Entry names are parsed as integers, so a name that is not a number throws out of
			// loadItems.
			item.put("item_no", Integer.parseInt(name));
			mItemList.add(item);
		}
	}

	@Override
	long insertRow(ContentValues values) throws Exception {
		// On success the item number serves as the row id; -1 means the file could not be written.
		return mLibrary.save() ? values.getAsInteger("item_no") : -1;
	}

	@Override
	boolean deleteRow(ContentValues item) throws Exception {
		// removeEntry drops every gesture stored under the name before the file is rewritten.
		mLibrary.removeEntry(item.getAsString("item_no"));
		return mLibrary.save();
	}
}
