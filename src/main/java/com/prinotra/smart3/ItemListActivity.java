/*
 * Keeps an in-memory copy of one table's rows in mItemList and shows it through ItemViewAdapter.
 * insertItem and deleteItem write the database first and change mItemList only when that write
 * succeeds, then notify the adapter. Subclasses may override getText, setRow, addItem and useItem
 * to change how a row is shown, created and used. The number button on each row records its
 * position in mClickedLineNo, then shows a quick action whose delete entry removes the row at that
 * position.
 */
package com.prinotra.smart3;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.prinotra.quickaction.ActionItem;
import com.prinotra.quickaction.QuickAction;
import com.prinotra.smart3.db.DBHelper;
import com.prinotra.smart3.util.CustomTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Base of the item lists of a project (text, text to speech, speech to text, status bar, SMS,
 * musical instrument, gesture): rows numbered 1..199 in item_no order, "add item" in the title
 * bar, the number tapped to delete. Rows are kept in the project database table mTable, which a
 * subclass sets before super.onCreate; a tapped row is handed to useItem.
 */
public abstract class ItemListActivity extends ListActivity implements QuickAction.OnActionItemClickListener {
	/**
	 * Read by every query here, and loadItems already runs in onCreate, so it has to hold the
	 * table name before super.onCreate.
	 */
	String mTable;
	/**
	 * Passed to CustomTitleBar in onCreate, so a subclass that changes the layout must do so
	 * before super.onCreate.
	 */
	int mLayout = R.layout.list_view;
	CustomTitleBar mTitleBar;
	/**
	 * Rows in ascending item_no; a list index is also the adapter position, and it is the index
	 * that useItem, deleteItem and mClickedLineNo refer to.
	 */
	ArrayList<ContentValues> mItemList = new ArrayList<ContentValues>();
	private QuickAction mEditItem;
	/**
	 * Position of the row whose number was last tapped; -1 until a number is tapped.
	 */
	private int mClickedLineNo = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTitleBar = new CustomTitleBar(this, mLayout);
		mTitleBar.getMenu().setText(getString(R.string.add_item));
		mTitleBar.getMenu().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A proposed number above 199 means every slot is taken.
				int itemNo = getItemNo();
				if (itemNo > 199)
					Toast.makeText(getApplicationContext(), getString(R.string.item_cant_add), Toast.LENGTH_SHORT).show();
				else
					addItem(itemNo);
			}
		});

		// Sorting after the load keeps ascending item_no, which getItemNo needs because it reads
		// the last element as the highest number.
		try {
			loadItems();
			sortItems();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_db), Toast.LENGTH_SHORT).show();
			finish();
		}
		setListAdapter(new ItemViewAdapter(this));

		// Id 4 is the value onItemClick matches to delete the clicked row.
		mEditItem = new QuickAction(this, 2);
		mEditItem.addActionItem(new ActionItem(4, getString(R.string.delete_item), getResources().getDrawable(R.drawable.ic_delete)));
		mEditItem.setOnActionItemClickListener(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes mItemList directly because the adapter shows mItemList in the same
		// order.
		useItem(mItemList.get(position));
	}

	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		if (actionId == 4)
			deleteItem(mClickedLineNo);
	}

	/** What a tap on a row does. */
	void useItem(ContentValues item) {
	}

	/** The text shown on a row. */
	String getText(ContentValues item) {
		return item.getAsString("text");
	}

	/**
	 * Default row hides the thumbnail and shows getText; a subclass can override it to fill the
	 * row another way.
	 */
	void setRow(MediaRowWrapper wrapper, ContentValues item) {
		wrapper.getThumnailImage().setVisibility(View.GONE);
		wrapper.getFileName().setText(getText(item));
	}

	/** Asks for a sentence and stores it under itemNo; blank input is not stored. */
	void addItem(final int itemNo) {
		View layout = getLayoutInflater().inflate(R.layout.dialog_single_edittext, null);
		final EditText text = (EditText) layout.findViewById(R.id.text);
		text.setHint(R.string.input_sentence);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.add_item));
		builder.setView(layout);
		builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The text is trimmed for both the check and the stored value, so "  hi " is
				// stored as "hi" and "   " stores nothing.
				if (text.getText().toString().trim().length() > 0) {
					ContentValues values = new ContentValues();
					values.put("item_no", itemNo);
					values.put("text", text.getText().toString().trim());
					insertItem(values);
				}
			}
		});
		builder.setNegativeButton(R.string.label_cancel, null);
		builder.show();
	}

	void loadItems() throws Exception {
		SQLiteDatabase db = new DBHelper(getApplicationContext()).getReadableDB();
		// Null columns selects every column, so each item carries _id, which deleteRow needs.
		Cursor cursor = db.query(mTable, null, null, null, null, null, "item_no ASC");
		while (cursor.moveToNext()) {
			ContentValues item = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(cursor, item);
			mItemList.add(item);
		}
		cursor.close();
		db.close();
	}

	/** Stores a new row; returns its id, or -1 when it is not stored. */
	long insertRow(ContentValues values) throws Exception {
		SQLiteDatabase db = new DBHelper(getApplicationContext()).getWritableDB();
		// SQLiteDatabase.insert returns -1 when the row is not stored, which insertItem tests.
		long ret = db.insert(mTable, null, values);
		db.close();
		return ret;
	}

	boolean deleteRow(ContentValues item) throws Exception {
		SQLiteDatabase db = new DBHelper(getApplicationContext()).getWritableDB();
		// Deletes by _id, so the item must carry the _id from loadItems or the one insertItem puts
		// after inserting.
		int ret = db.delete(mTable, "_id=" + item.getAsString("_id"), null);
		db.close();
		return ret > 0;
	}

	public void insertItem(ContentValues values) {
		try {
			long ret = insertRow(values);
			// Putting the new row id as _id lets this item be deleted later without reloading the
			// table.
			if (ret >= 0) {
				values.put("_id", ret);
				mItemList.add(values);
				// The item is appended and then sorted into place, because getItemNo can hand out
				// a number below the last one.
				sortItems();
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), getString(R.string.item_added), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.item_isnt_added), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_db), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	public void deleteItem(int index) {
		try {
			// The list item is removed only when a row was deleted, so the list and the table stay
			// in step.
			if (deleteRow(mItemList.get(index))) {
				mItemList.remove(index);
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), getString(R.string.item_deleted), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.item_isnt_deleted), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_db), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void sortItems() {
		Collections.sort(mItemList, new Comparator<ContentValues>() {
			@Override
			public int compare(ContentValues lhs, ContentValues rhs) {
				// Negative when lhs has the smaller number, which gives ascending item_no.
				return lhs.getAsInteger("item_no") - rhs.getAsInteger("item_no");
			}
		});
	}

	/**
	 * Proposes the next item number as AppListActivity does: one more than the last number, or 1
	 * when the list is empty; past 199, the number after the leading run of 1, 2, 3...; above 199
	 * when all 199 are taken.
	 */
	public int getItemNo() {
		int newItemNo;

		if (mItemList.size() > 0) {
			// The list is sorted, so the last element holds the highest number; for [1, 2, 5] this
			// proposes 6.
			newItemNo = mItemList.get(mItemList.size() - 1).getAsInteger("item_no") + 1;
		} else {
			newItemNo = 1;
		}

		// With fewer than 199 rows the search restarts at 1. With 199 or more rows it starts from
		// the value above 199 that was just computed.
		if (newItemNo > 199) {
			if (mItemList.size() < 199)
				newItemNo = 1;
			// Each row that matches its place in the run 1, 2, 3... moves the proposal one past
			// it. For [1, 2, 4, ..., 199] (198 rows) the proposal goes 1, 2, 3 and stays 3 at the
			// row 4. With all of 1..199 taken it ends at 200, which the add button refuses.
			for (int i = 0; i < mItemList.size(); i++) {
				if (mItemList.get(i).getAsInteger("item_no") == i + 1)
					newItemNo = i + 2;
			}
		}

		return newItemNo;
	}

	private class ItemViewAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater mInflater;

		public ItemViewAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mItemList.size();
		}

		public Object getItem(int position) {
			// getItem and getItemId both return the position; callers read mItemList themselves.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A row is inflated and given its wrapper only once; recycled rows reuse the wrapper
			// from the tag.
			if (row == null) {
				row = mInflater.inflate(R.layout.list_view_media_item, parent, false);
				row.setTag(new MediaRowWrapper(row));
			}
			MediaRowWrapper wrapper = (MediaRowWrapper) row.getTag();

			ContentValues item = mItemList.get(position);
			wrapper.getItemNo().setText(item.getAsString("item_no"));
			// The position is set again on each bind because a recycled row can show a different
			// position.
			wrapper.getItemNo().setTag(position);
			wrapper.getItemNo().setOnClickListener(this);
			setRow(wrapper, item);
			return row;
		}

		@Override
		public void onClick(View v) {
			mEditItem.show(v);
			// Turns the tag set in getView back into the row position that onItemClick deletes.
			mClickedLineNo = Integer.parseInt(v.getTag().toString());
		}
	}
}
