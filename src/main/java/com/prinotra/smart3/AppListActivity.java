/*
 * Shows a user-managed list of launchable apps stored in the "app" SQLite table, each with an item
 * number from 1 to 199, and lets the user launch, add, renumber, replace or delete entries.
 * initList loads the rows sorted by item_no into mAppList, which backs AppViewAdapter. Each write
 * method (insertItem, changeItemNo, replaceItem, deleteItem) changes mAppList only when the
 * database reports success, then re-sorts it and notifies the adapter. The installed launcher apps
 * are gathered once on a background thread, and mHandler then opens the picker dialog on the main
 * thread in add or replace mode. Tapping a row's number cell stores its position in mClickedLineNo
 * and opens the quick-action menu, whose actions all work on that position.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinotra.quickaction.ActionItem;
import com.prinotra.quickaction.QuickAction;
import com.prinotra.smart3.db.DBHelper;
import com.prinotra.smart3.util.CustomTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppListActivity extends ListActivity implements AbsListView.OnScrollListener {
	/**
	 * Message codes sent through mHandler and passed to dialogAppList; they decide whether a
	 * picked app is inserted as a new row or overwrites the row at mClickedLineNo.
	 */
	private final int TYPE_ADD = 1;
	private final int TYPE_REPLACE = 2;
	/**
	 * Installed launcher apps shown in the picker. It stays null until the first add or replace
	 * request, which creates it and starts the background load, so later requests reuse it without
	 * reloading.
	 */
	private ArrayList<InstalledAppRowModel> mInstalledAppList;
	/**
	 * Rows of the app table in item-number order. List positions, not database ids, are the
	 * indexes used by adapter views, mClickedLineNo and the edit methods.
	 */
	private ArrayList<AppRowModel> mAppList;
	Activity mActivity;
	CustomTitleBar mTitleBar;
	/**
	 * True while the background thread fills mInstalledAppList. It is volatile because that thread
	 * clears it and the UI thread reads it.
	 */
	volatile boolean mIsLoading;
	/**
	 * True while the list is being touched or flung. getView then shows a placeholder instead of
	 * fetching icons, and the idle scroll state fills them in.
	 */
	private boolean mBusy = false;
	private QuickAction mEditItem;
	/**
	 * Position in mAppList of the row whose number cell was tapped last; -1 until the first tap.
	 */
	private int mClickedLineNo = -1;
	AlertDialog mAppListDialog;
	InstalledAppListAdapter mInstalledAppListAdapter;
	int oldPlayposition = -1;

	/**
	 * Bound to the thread that builds the activity, so the background loader can post here to
	 * build and show the picker on the UI thread; msg.what carries TYPE_ADD or TYPE_REPLACE.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			mAppListDialog = dialogAppList(msg.what);
			if (!mAppListDialog.isShowing()) {
				mAppListDialog.show();
			}
			return false;
		}
	});

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTitleBar = new CustomTitleBar(this, R.layout.list_view);
		mTitleBar.setTitle(R.string.installed_app);
		mTitleBar.getMenu().setText(getString(R.string.add_item));
		mTitleBar.getMenu().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while the installed-app list is still loading.
				if (mIsLoading)
					return;
				// For example, 199 rows numbered 1 to 199 make getItemNo return 200, and the add
				// is refused.
				if (getItemNo() > 199) {
					Toast.makeText(getApplicationContext(), getString(R.string.item_cant_add), Toast.LENGTH_SHORT).show();
				} else {
					// On the first request the list is created and loaded in the background, and
					// the loader's message opens the picker. Later requests open it at once.
					if (mInstalledAppList == null) {
						Toast.makeText(getApplicationContext(), getString(R.string.loading_list), Toast.LENGTH_SHORT).show();
						mInstalledAppList = new ArrayList<InstalledAppRowModel>();
						getInstalledAppList(mInstalledAppList, TYPE_ADD);
					} else {
						mHandler.sendEmptyMessage(TYPE_ADD);
					}
				}
			}
		});

		mAppList = new ArrayList<AppRowModel>();

		// initList fills mAppList before the adapter is set, since nothing here notifies the
		// adapter after this first load.
		initList();
		setListAdapter(new AppViewAdapter(this));

		getListView().setOnScrollListener(this);

		// Dialogs built later use mActivity as their context.
		mActivity = this;

		// Menu shown over a tapped number cell; setQuickAction adds its actions.
		mEditItem = new QuickAction(this, 2);
		setQuickAction();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		try {
			// The position indexes mAppList directly, because the adapter has one row per entry.
			// getLaunchIntentForPackage returns null for a package with no launcher activity or
			// one that is no longer installed. The resulting exception, like a failed start, ends
			// in the can't-run toast.
			String packageStr = mAppList.get(position).packageName;
			Intent intent = getPackageManager().getLaunchIntentForPackage(packageStr);
			// Starts the app in its own task rather than in this activity's task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.activity_can_not_be_run), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Registers action ids 2 (change number), 3 (replace) and 4 (delete) and sends each to its
	 * handler. Every handler acts on mClickedLineNo, which the adapter's onClick sets before the
	 * menu can be used.
	 */
	private void setQuickAction() {
		ActionItem actionItem = null;

		actionItem = new ActionItem(2, getString(R.string.change_item_no), this.getResources().getDrawable(R.drawable.ic_edit));
		mEditItem.addActionItem(actionItem);

		actionItem = new ActionItem(3, getString(R.string.replace_item), this.getResources().getDrawable(R.drawable.ic_replace));
		mEditItem.addActionItem(actionItem);

		actionItem = new ActionItem(4, getString(R.string.delete_item), this.getResources().getDrawable(R.drawable.ic_delete));
		mEditItem.addActionItem(actionItem);

		mEditItem.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
					case 2:
						// Builds the choices as the strings "1" to "199" minus the numbers held by
						// other rows. The tapped row's own number stays so it can be preselected.
						// For example, with rows 1, 2 and 5 and the first row tapped, "2" and "5"
						// are removed and "1" remains.
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 1; i <= 199; i++)
							list.add(Integer.toString(i));
						for (int i = 0; i < mAppList.size(); i++) {
							if (i == mClickedLineNo)
								continue;
							int index = list.indexOf(Integer.toString(mAppList.get(i).itemNo));
							if (index >= 0)
								list.remove(index);
						}

						// The array keeps list order, so a dialog index and a list index name the
						// same number.
						String[] arr = new String[list.size()];
						list.toArray(arr);

						dialogItemNo(list, arr).show();
						break;

					case 3:
						//Replace row data
						if (mInstalledAppList == null) {
							// Creates the list and starts the load; the loader's message then
							// opens the picker in replace mode.
							mInstalledAppList = new ArrayList<InstalledAppRowModel>();
							getInstalledAppList(mInstalledAppList, TYPE_REPLACE);
						} else if (!mIsLoading) {
							// Reuses the loaded list; the request is dropped while a load is still
							// running.
							mHandler.sendEmptyMessage(TYPE_REPLACE);
						}

						break;

					case 4:
						deleteItem(mClickedLineNo);
						break;
				}
			}
		});
	}

	@Override
	public void onScroll(AbsListView v, int first, int vCount, int tCount) {
	}

	/**
	 * When scrolling stops, icons are fetched for the visible rows that lack one and cached on
	 * their models for getView to reuse. The touch and fling states set mBusy so that getView
	 * skips icon lookups.
	 */
	@Override
	public void onScrollStateChanged(AbsListView v, int s) {
		switch (s) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				mBusy = false;
				// Child i of the list view shows mAppList position first + i. For example, with
				// first 10 and 6 children, positions 10 to 15 are checked.
				int first = v.getFirstVisiblePosition();
				int count = v.getChildCount();
				for (int i = 0; i < count; i++) {
					LinearLayout itemLayout = (LinearLayout)v.getChildAt(i);
					if (mAppList.get(first + i).icon == null) {
						try {
							PackageManager pm = getPackageManager();
							Drawable appicon = pm.getApplicationIcon(pm.getApplicationInfo(mAppList.get(first + i).packageName, 0));
							if (appicon != null) {
			        			((ImageView)itemLayout.findViewById(R.id.thumbnailImage)).setImageDrawable(appicon);
			        			mAppList.get(first + i).icon = appicon;
			        		}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}					
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mBusy = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				mBusy = true;
				break;
		}
	}

	/**
	 * Reads every row of the app table into mAppList. Any exception shows the database error and
	 * closes the activity.
	 */
	public void initList() {
		Cursor cursor = null;
		try {
			DBHelper dbHelper = new DBHelper(getApplicationContext());
			SQLiteDatabase db = dbHelper.getReadableDB();
			SQLiteQueryBuilder sqlQueryBuilder = new SQLiteQueryBuilder();
			sqlQueryBuilder.setTables("app");
			// An empty column array makes the builder select all columns, which the getColumnIndex
			// lookups below rely on; the rows arrive in item_no order.
			cursor = sqlQueryBuilder.query(db, new String[] {}, null, null, null, null, "item_no ASC");

			if (cursor != null) {
				AppRowModel sublineModel;
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					int itemNo = cursor.getInt(cursor.getColumnIndex("item_no"));
					String title = cursor.getString(cursor.getColumnIndex("title"));
					String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
					String etc = cursor.getString(cursor.getColumnIndex("etc"));
					sublineModel = new AppRowModel(id, itemNo, title, packageName, etc);

					mAppList.add(sublineModel);
				}

				cursor.close();
			}
			db.close();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_db), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Inserts a row built from item_no, title and package_name. A model is added only when a row
	 * id comes back, and it carries that id so later updates and deletes can target the row by
	 * _id.
	 */
	public void insertItem(ContentValues values) {
		try {
			// A missing item_no unboxes null and throws, which the catch turns into the database
			// error and finish.
			int itemNo = values.getAsInteger("item_no");
			String title = values.getAsString("title");
			String packageName = values.getAsString("package_name");

			DBHelper dbHelper = new DBHelper(getApplicationContext());
			SQLiteDatabase db = dbHelper.getWritableDB();
			// The single statement is committed when endTransaction runs, because the transaction
			// is marked successful first.
			db.beginTransaction();
	    	long ret = db.insert("app", null, values);
			db.setTransactionSuccessful();
			db.endTransaction();

			// insert returns -1 on failure, so any value from 0 up is the new row id.
			if (ret >= 0) {
				mAppList.add(new AppRowModel((int)ret, itemNo, title, packageName, null));
				// Re-sorting puts the new model at its item-number position.
				Collections.sort(mAppList);
				((AppViewAdapter)getListAdapter()).notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), getString(R.string.item_added), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.item_isnt_added), Toast.LENGTH_SHORT).show();
			}
			db.close();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_db), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Updates the row's item_no by its _id. If a row changed, the model gets the new number and is
	 * re-sorted into its new place. index is a position in mAppList, taken from mClickedLineNo.
	 */
	public void changeItemNo(int index, ContentValues values) {
		try {
			DBHelper dbHelper = new DBHelper(getApplicationContext());
			SQLiteDatabase db = dbHelper.getWritableDB();
			db.beginTransaction();
			long ret = db.update("app", values, "_id=" + mAppList.get(index).id, null);
			db.setTransactionSuccessful();
			db.endTransaction();

			if (ret > 0) {
				// The dialog stores item_no as a string, so it is read back with toString and
				// parsed; for example "12" becomes 12.
				mAppList.get(index).itemNo = Integer.parseInt(values.get("item_no").toString());
				Collections.sort(mAppList);
				((AppViewAdapter)getListAdapter()).notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), getString(R.string.item_added), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.item_isnt_added), Toast.LENGTH_SHORT).show();
			}
			db.close();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_db), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Points the row at index to another app by updating title and package_name by _id, leaving
	 * item_no as it is.
	 */
	public void replaceItem(int index, ContentValues values) {
		
		try {
			DBHelper dbHelper = new DBHelper(getApplicationContext());
			SQLiteDatabase db = dbHelper.getWritableDB();
			db.beginTransaction();
			long ret = db.update("app", values, "_id=" + mAppList.get(index).id, null);
			db.setTransactionSuccessful();
			db.endTransaction();

			if (ret > 0) {
				// Clearing the cached icon makes the next draw load the new package's icon.
				mAppList.get(index).icon = null;
				mAppList.get(index).title = values.get("title").toString();
				mAppList.get(index).packageName = values.get("package_name").toString();
				Collections.sort(mAppList);
				((AppViewAdapter)getListAdapter()).notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), getString(R.string.item_added), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.item_isnt_added), Toast.LENGTH_SHORT).show();
			}
			db.close();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_db), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Deletes the row by _id. delete returns the number of rows removed, so the model at index is
	 * dropped only when that count is positive.
	 */
	public void deleteItem(int index) {
		try {
			DBHelper dbHelper = new DBHelper(getApplicationContext());
			SQLiteDatabase db = dbHelper.getWritableDB();
			db.beginTransaction();
			long delID = db.delete("app", "_id=" + mAppList.get(index).id, null);
			db.setTransactionSuccessful();
			db.endTransaction();

			if (delID > 0) {
				mAppList.remove(index);
				Collections.sort(mAppList);
				((AppViewAdapter)getListAdapter()).notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), getString(R.string.item_deleted), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.item_isnt_deleted), Toast.LENGTH_SHORT).show();
			}
			db.close();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_db), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Proposes the number for a new row: one past the last number, or 1 for an empty list. This
	 * relies on mAppList staying sorted. For example, rows 1, 2, 3 and 199 give 200, which is over
	 * the limit, so the search below returns 4.
	 */
	public int getItemNo() {
		int newItemNo;

		if (mAppList.size() > 0) {
			newItemNo = mAppList.get(mAppList.size() - 1).itemNo + 1;	
		} else {
			newItemNo = 1;
		}

		if (newItemNo > 199) {
			// With fewer than 199 rows some number is free, so the search starts from 1. Otherwise
			// the over-limit value stays unless the loop below replaces it. For example, rows 1 to
			// 199 give 200.
			if (mAppList.size() < 199)
				newItemNo = 1;
			// take the number after the leading run of consecutive item numbers
			for (int i = 0; i < mAppList.size(); i++) {
				if (mAppList.get(i).itemNo == i + 1)
					newItemNo = mAppList.get(i).itemNo + 1;
			}
		}

		return newItemNo;
	}

	/**
	 * Single-choice dialog over the free numbers that preselects the tapped row's current number;
	 * indexOf gives -1, meaning nothing checked, if that number is absent. Choosing a number saves
	 * it through changeItemNo and closes the dialog.
	 */
	public AlertDialog dialogItemNo(ArrayList<String> list, final String[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(getString(R.string.select_new_item_no));
		builder.setSingleChoiceItems(items, list.indexOf(Integer.toString(mAppList.get(mClickedLineNo).itemNo)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ContentValues values = new ContentValues();
				values.put("item_no", items[which]);
				changeItemNo(mClickedLineNo, values);
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/**
	 * Builds the picker over mInstalledAppList. In TYPE_ADD mode a tap inserts a new row numbered
	 * by getItemNo; in TYPE_REPLACE mode it overwrites the title and package of the row at
	 * mClickedLineNo. The dialog closes after either.
	 */
	public AlertDialog dialogAppList(final int type) {
		View layout = mActivity.getLayoutInflater().inflate(R.layout.list_view_installed_app, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(getString(R.string.add_app_item));
		builder.setView(layout);
		// The dialog is created before the click listener so the listener can dismiss it.
		final AlertDialog dialog = builder.create();

		ListView installedAppList = (ListView)layout.findViewById(R.id.installedAppList);
		installedAppList.setClickable(true);
		installedAppList.setFocusable(true);
		InstalledAppListAdapter installedAppListAdapter = new InstalledAppListAdapter(mActivity, mInstalledAppList);
		installedAppList.setAdapter(installedAppListAdapter);
		installedAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (type == TYPE_ADD) {
					int itemNo = getItemNo();
					ContentValues values = new ContentValues();
					values.put("item_no", itemNo);
					values.put("title", mInstalledAppList.get(position).title);
					values.put("package_name", mInstalledAppList.get(position).packageName);
					insertItem(values);
				} else if (type == TYPE_REPLACE) {
					ContentValues values = new ContentValues();
					values.put("title", mInstalledAppList.get(position).title);
					values.put("package_name", mInstalledAppList.get(position).packageName);
					replaceItem(mClickedLineNo, values);
				}
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Adapter over mAppList. Each row reuses its views through an AppRowWrapper kept in the row's
	 * tag, and the number cell carries its position so onClick knows which row to edit.
	 */
	private class AppViewAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater mInflater;
		public AppViewAdapter(Context context) {
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mAppList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {			
			LinearLayout row;
			AppRowWrapper wrapper;
			if (convertView == null) {
				row = (LinearLayout)mInflater.inflate(R.layout.list_view_app_item, parent, false);
				wrapper = new AppRowWrapper(row);
				row.setTag(wrapper);
			} else {
				row = (LinearLayout)convertView;
				wrapper = (AppRowWrapper)row.getTag();
			}

			AppRowModel model = mAppList.get(position);
			wrapper.getItemNo().setText(Integer.toString(model.itemNo));
			// The position tag is reset on every bind because recycled rows move between
			// positions.
			wrapper.getItemNo().setTag(position);
			wrapper.getItemNo().setOnClickListener(this);
			wrapper.getTitle().setText(model.title);

			// When idle, the cached icon is shown or loaded now. While scrolling, the cached icon
			// or a placeholder is shown, and loading is left to onScrollStateChanged.
			if (!mBusy) {
	        	if (model.icon == null)
	        		setImageThumbnail(wrapper, model);
	        	else
	        		wrapper.getThumnailImage().setImageDrawable(model.icon);
	        } else {
	        	if (model.icon == null) {
	        		wrapper.getThumnailImage().setImageResource(R.drawable.ic_no_image);
	        	} else {
	        		wrapper.getThumnailImage().setImageDrawable(model.icon);
	        	}
	        }
			
			return row;
		}

		@Override
		public void onClick(View v) {
			mEditItem.show(v);
			mClickedLineNo = Integer.parseInt(v.getTag().toString());
		}
	}

	/**
	 * Loads the app icon through PackageManager, shows it and caches it on the model. For an
	 * unknown package the image view is left as it was and model.icon stays null, so a later bind
	 * or idle scroll tries again.
	 */
	public void setImageThumbnail(AppRowWrapper wrapper, AppRowModel model) {
		try {
			PackageManager pm = getPackageManager();
			Drawable appicon = pm.getApplicationIcon(pm.getApplicationInfo(model.packageName, 0));
			if (appicon != null) {
				wrapper.getThumnailImage().setImageDrawable(appicon);
				model.icon = appicon;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
	}

	/** row views */
	class InstalledAppWrapper {
		/**
		 * Root of one picker row; each getter finds its child view on first call and caches it.
		 */
		View base;
		ImageView icon;
		TextView title;
		TextView pacakgeName;
		InstalledAppWrapper(View base) {
			this.base = base;
		}

		ImageView getIcon() {
			if (icon == null)
				icon = (ImageView)base.findViewById(R.id.icon);
			return icon;
		}

		TextView getTitle() {
			if (title == null)
				title = (TextView)base.findViewById(R.id.appName);
			return title;
		}
		
		TextView getPackageName() {
			if (pacakgeName == null)
				pacakgeName = (TextView)base.findViewById(R.id.packageName);
			return pacakgeName;
		}
	}

	/** row model */
	class InstalledAppRowModel implements Comparable<Object> {
		/**
		 * Icon, label and package of one launcher app, filled in by the background loader.
		 */
		Drawable icon;
		String title;
		String packageName;

		public InstalledAppRowModel(Drawable icon, String title, String packageName) {
			this.icon = icon;
			this.title = title;
			this.packageName = packageName;
		}

		/**
		 * Orders by title ignoring case, treating a null title as empty; for example "alpha" sorts
		 * before "Beta".
		 */
		public int compareTo(Object obj) {
			String lhsTitle = title == null ? "" : title;
			String rhsTitle = ((InstalledAppRowModel)obj).title;
			rhsTitle = rhsTitle == null ? "" : rhsTitle;
			return lhsTitle.compareToIgnoreCase(rhsTitle);
		}
	}

	/**
	 * Array adapter for the picker; getView reads from mInstalledAppList, the same list
	 * dialogAppList passes to the constructor.
	 */
	public class InstalledAppListAdapter extends ArrayAdapter<InstalledAppRowModel> {
		private Activity _activity;

		public InstalledAppListAdapter(Activity _activity, ArrayList<InstalledAppRowModel> InstalledAppList) {
			super(_activity, R.layout.list_view_installed_app_item, InstalledAppList);
			this._activity = _activity;
		}

		@Override
		public View getView(final int position, View row, ViewGroup parent) {
			InstalledAppWrapper wrapper = null;
			InstalledAppRowModel model = mInstalledAppList.get(position);

			if (row == null) {
				LayoutInflater inflater = _activity.getLayoutInflater();
				row = inflater.inflate(R.layout.list_view_installed_app_item, null);
				wrapper = new InstalledAppWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (InstalledAppWrapper)row.getTag();
			}

			// An OutOfMemoryError while setting the icon is swallowed, so the row still shows its
			// title and package.
			if (model.icon != null) {
				try {
					wrapper.getIcon().setImageDrawable(model.icon);
				} catch (OutOfMemoryError e) {
				}
			}

			wrapper.getTitle().setText(model.title);
			wrapper.getPackageName().setText(model.packageName);
			return row;
		}
	}

	/**
	 * On a new thread, queries the activities that match MAIN with the LAUNCHER category and adds
	 * one model per activity with its app's icon, label and package. It then sorts the models by
	 * title and posts type to mHandler so the picker opens on the UI thread. An app with several
	 * launcher activities gives one entry for each.
	 */
	private void getInstalledAppList(final ArrayList<InstalledAppRowModel> installedAppList, final int type) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				PackageManager packageManager = getPackageManager();
				Intent intent = new Intent(Intent.ACTION_MAIN, null); 
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(intent, 0);
				Collections.sort(availableActivities, new ResolveInfo.DisplayNameComparator(packageManager));  

				for (ResolveInfo ri : availableActivities) {
					ApplicationInfo applicationInfo = ri.activityInfo.applicationInfo;
					mInstalledAppList.add(new InstalledAppRowModel(packageManager.getApplicationIcon(applicationInfo),
							String.valueOf(packageManager.getApplicationLabel(applicationInfo)),
							applicationInfo.packageName));
				}

				// Uses the models' compareTo, so the final order is by title ignoring case.
				Collections.sort(installedAppList);
				mHandler.sendEmptyMessage(type);
				mIsLoading = false;
			}
		});
		// Set before the load starts, so the add and replace actions ignore taps while it runs.
		mIsLoading = true;
		thread.start();
	}
}
