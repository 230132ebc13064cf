/*
 * Builds the list by scanning this media type's folder rather than a database, so the file name is
 * the only stored form of an item. Each file becomes an ImageRowModel whose number comes from its
 * name. Adding copies a picked stream into the folder under getItemNo's number, renumbering
 * renames the file and deleting removes it. Each change updates mMediaList and notifies
 * MediaViewAdapter, and adding or renumbering also sorts the list again. The number button on a
 * row records its position in mClickedLineNo before showing the quick action, whose renumber and
 * delete entries act on that position. Tapping the row itself opens PreViewActivity with that
 * row's type and path.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.prinotra.quickaction.ActionItem;
import com.prinotra.quickaction.QuickAction;
import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart3.util.CustomTitleBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the current project's files of one media type, set by the subclass before onCreate, ordered
 * by item number. A file is named "<item no>_<file name>", with "_hidden" appended while the
 * project's media are kept out of the gallery (HomeActivity.unZip, SettingActivity). Items are
 * added from the gallery (audio through ActionPickAudioActivity), renumbered, deleted and
 * previewed.
 */
public class MediaListActivity extends ListActivity {
	/**
	 * getMediaDir and getPreviewType map these values, and any value outside 0..2 is handled like
	 * MEDIA_TYPE_FG_IMAGE.
	 */
	public static final int MEDIA_TYPE_AUDIO = 0;
	public static final int MEDIA_TYPE_VIDEO = 1;
	public static final int MEDIA_TYPE_BG_IMAGE = 2;
	public static final int MEDIA_TYPE_FG_IMAGE = 3;

	/**
	 * Stripped from names when reading the folder and kept when a file is renamed.
	 */
	static final String HIDDEN = "_hidden";
	/**
	 * Matched in onActivityResult so that other results are ignored.
	 */
	private final int REQUEST_PICK = 1;

	/**
	 * initList reads it through getMediaDir during onCreate, so it has to be set first; left unset
	 * it is 0, which is audio.
	 */
	int mMediaType;
	CustomTitleBar mTitleBar;
	/**
	 * Context for the renumber dialog built in dialogItemNo.
	 */
	Activity mActivity;
	private ArrayList<ImageRowModel> mMediaList;
	private QuickAction mEditItem;
	/**
	 * Position of the row whose number was last tapped; both quick action entries act on it.
	 */
	private int mClickedLineNo = -1;

	public void setMediaType(int type) {
		mMediaType = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTitleBar = new CustomTitleBar(this, R.layout.list_view);
		mTitleBar.getMenu().setText(getString(R.string.add_item));
		mTitleBar.getMenu().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Item numbers run from 1 to 199, as in AppListActivity.
				if (getItemNo() > 199) {
					Toast.makeText(getApplicationContext(), getString(R.string.item_cant_add), Toast.LENGTH_SHORT).show();
				} else {
					// The pick result comes back to onActivityResult under REQUEST_PICK.
					startActivityForResult(getPickIntent(), REQUEST_PICK);
				}
			}
		});

		// The list has to exist before initList adds to it.
		mMediaList = new ArrayList<ImageRowModel>();

		initList();
		setListAdapter(new MediaViewAdapter(this));

		mActivity = this;

		mEditItem = new QuickAction(this, 2);
		// Adds the renumber (id 2) and delete (id 4) entries and their handler.
		setQuickAction();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent intent = new Intent(getApplicationContext(), PreViewActivity.class);
		// PreViewActivity receives the row's type and absolute file path.
		intent.putExtra("type", mMediaList.get(position).type);
		intent.putExtra("path", mMediaList.get(position).path);
		startActivity(intent);
	}

	/** The project folder of this media type. */
	String getMediaDir() {
		ApplicationROBOTIS app = (ApplicationROBOTIS) getApplicationContext();
		switch (mMediaType) {
			case MEDIA_TYPE_AUDIO:
				return app.AUDIO;
			case MEDIA_TYPE_VIDEO:
				return app.VIDEO;
			case MEDIA_TYPE_BG_IMAGE:
				return app.IMAGE_BG;
			default:
				return app.IMAGE_FG;
		}
	}

	/** The "type" PreViewActivity shows this media type as. */
	String getPreviewType() {
		switch (mMediaType) {
			case MEDIA_TYPE_AUDIO:
				return PreViewActivity.TYPE_AUDIO;
			case MEDIA_TYPE_VIDEO:
				return PreViewActivity.TYPE_VIDEO;
			default:
				return PreViewActivity.TYPE_IMAGE;
		}
	}

	Intent getPickIntent() {
		if (mMediaType == MEDIA_TYPE_AUDIO) {
			Intent intent = new Intent(getApplicationContext(), ActionPickAudioActivity.class);
			// Audio is picked through ActionPickAudioActivity, which gets the audio content uri as
			// a string extra instead of an ACTION_PICK intent.
			intent.putExtra("uri", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString());
			return intent;
		} else if (mMediaType == MEDIA_TYPE_VIDEO) {
			return new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		}
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	private void setQuickAction() {
		ActionItem actionItem = null;

		actionItem = new ActionItem(2, getString(R.string.change_item_no), this.getResources().getDrawable(R.drawable.ic_edit));
		mEditItem.addActionItem(actionItem);

		actionItem = new ActionItem(4, getString(R.string.delete_item), this.getResources().getDrawable(R.drawable.ic_delete));
		mEditItem.addActionItem(actionItem);

		mEditItem.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
					case 2:
						// The free numbers 1..199, keeping the clicked row's own number.
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 1; i <= 199; i++)
							list.add(Integer.toString(i));
						for (int i = 0; i < mMediaList.size(); i++) {
							// The clicked row's own number is kept, so choosing it again is
							// allowed.
							if (i == mClickedLineNo)
								continue;
							// The list holds strings, so the number is looked up as text and then
							// removed by index.
							int index = list.indexOf(Integer.toString(mMediaList.get(i).itemNo));
							if (index >= 0)
								list.remove(index);
						}

						String[] arr = new String[list.size()];
						list.toArray(arr);

						dialogItemNo(list, arr).show();
						break;

					case 4:
						deleteItem(mClickedLineNo);
						break;
				}
			}
		});
	}

	/**
	 * Reads the media folder; a file whose name (without "_hidden") does not start with
	 * "<item no>_" is not an item and is left out.
	 */
	public void initList() {
		// listFiles gives null when the folder cannot be listed, and the list then stays empty.
		File[] files = new File(getMediaDir()).listFiles();
		if (files == null)
			return;

		for (File file : files) {
			String name = file.getName();
			// For "12_song.mp3_hidden" the name becomes "12_song.mp3", giving item 12 and file
			// name "song.mp3".
			if (name.endsWith(HIDDEN))
				name = name.substring(0, name.length() - HIDDEN.length());
			try {
				// A name without "_" makes substring throw, and a non-numeric prefix makes
				// parseInt throw; either way the catch skips the file.
				int index = name.indexOf("_");
				int itemNo = Integer.parseInt(name.substring(0, index));
				mMediaList.add(new ImageRowModel(mMediaList.size(), itemNo, Uri.fromFile(file).toString(), file.getAbsolutePath(), name.substring(index + 1), getPreviewType(), null));
			} catch (Exception e) {
			}
		}
		// getItemNo treats the last element as the highest number, so it relies on this sort
		// putting the list in item-number order.
		Collections.sort(mMediaList);
	}

	/**
	 * Images and video come back from the gallery as a uri; audio comes back from
	 * ActionPickAudioActivity as the picked file's path ("_data").
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and empty results add nothing.
		if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null)
			return;

		try {
			if (mMediaType == MEDIA_TYPE_AUDIO) {
				// Audio comes back as a file path and is opened directly as a file.
				String path = data.getStringExtra("_data");
				insertItem(new FileInputStream(path), new File(path).getName());
			} else {
				Uri uri = data.getData();
				// The uri's last segment is the fallback name when the query gives no
				// DISPLAY_NAME.
				String fileName = uri.getLastPathSegment();
				Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DISPLAY_NAME }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst() && cursor.getString(0) != null)
						fileName = cursor.getString(0);
					cursor.close();
				}
				// Any failure while querying, opening or copying ends in the "not added" toast.
				insertItem(getContentResolver().openInputStream(uri), fileName);
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.item_isnt_added), Toast.LENGTH_SHORT).show();
		}
	}

	/** Copies the picked file into the media folder under the next item number. */
	public void insertItem(InputStream in, String fileName) throws Exception {
		// The number is chosen when the copy starts; the add button only checked it against 199
		// before the pick.
		int itemNo = getItemNo();
		// The preference defaults to false, so by default new files get the "_hidden" suffix.
		boolean display = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(getString(R.string.setting_image_display_in_gallery), false);
		// For item 4, "cat.jpg" and the preference off, the file is "4_cat.jpg_hidden".
		File file = new File(getMediaDir(), itemNo + "_" + fileName + (display ? "" : HIDDEN));

		OutputStream out = new FileOutputStream(file);
		// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();

		// Appended and then sorted, because the number can be lower than the last one.
		mMediaList.add(new ImageRowModel(mMediaList.size(), itemNo, Uri.fromFile(file).toString(), file.getAbsolutePath(), fileName, getPreviewType(), null));
		Collections.sort(mMediaList);
		((MediaViewAdapter) getListAdapter()).notifyDataSetChanged();
		Toast.makeText(getApplicationContext(), getString(R.string.item_added), Toast.LENGTH_SHORT).show();
	}

	/** Renames the file to the new number, keeping its "_hidden" suffix. */
	public void changeItemNo(int index, int itemNo) {
		ImageRowModel model = mMediaList.get(index);
		File file = new File(model.path);
		// model.fileName has neither number nor suffix, so renaming "4_cat.jpg_hidden" to 9 gives
		// "9_cat.jpg_hidden".
		File target = new File(file.getParent(), itemNo + "_" + model.fileName + (file.getName().endsWith(HIDDEN) ? HIDDEN : ""));

		// The model changes only when the rename succeeds, so the list matches the folder.
		if (file.renameTo(target)) {
			model.itemNo = itemNo;
			model.path = target.getAbsolutePath();
			model.uri = Uri.fromFile(target).toString();
			Collections.sort(mMediaList);
			((MediaViewAdapter) getListAdapter()).notifyDataSetChanged();
			Toast.makeText(getApplicationContext(), getString(R.string.item_added), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.item_isnt_added), Toast.LENGTH_SHORT).show();
		}
	}

	public void deleteItem(int index) {
		// The row is removed only when the file was deleted.
		if (new File(mMediaList.get(index).path).delete()) {
			mMediaList.remove(index);
			((MediaViewAdapter) getListAdapter()).notifyDataSetChanged();
			Toast.makeText(getApplicationContext(), getString(R.string.item_deleted), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.item_isnt_deleted), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Proposes the next item number as AppListActivity.getItemNo does: one more than the largest,
	 * or past 199 the number after the leading run of consecutive numbers; above 199 means full.
	 */
	public int getItemNo() {
		int newItemNo;

		if (mMediaList.size() > 0) {
			// The list is sorted, so the last element has the highest number; rows 1, 2, 5 propose
			// 6.
			newItemNo = mMediaList.get(mMediaList.size() - 1).itemNo + 1;
		} else {
			newItemNo = 1;
		}

		// With fewer than 199 rows the search restarts at 1. Each row in the leading run 1, 2,
		// 3... then moves it one past that row; for rows 1, 2, 4 this proposes 3. With all of
		// 1..199 taken the result is 200, which the add button refuses.
		if (newItemNo > 199) {
			if (mMediaList.size() < 199)
				newItemNo = 1;
			for (int i = 0; i < mMediaList.size(); i++) {
				if (mMediaList.get(i).itemNo == i + 1)
					newItemNo = mMediaList.get(i).itemNo + 1;
			}
		}

		return newItemNo;
	}

	public AlertDialog dialogItemNo(ArrayList<String> list, final String[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(getString(R.string.select_new_item_no));
		// Preselects the clicked row's current number, which is in the list because setQuickAction
		// kept it.
		builder.setSingleChoiceItems(items, list.indexOf(Integer.toString(mMediaList.get(mClickedLineNo).itemNo)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen label is parsed back to the new number for the clicked row.
				changeItemNo(mClickedLineNo, Integer.parseInt(items[which]));
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	private class MediaViewAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater mInflater;

		public MediaViewAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mMediaList.size();
		}

		public Object getItem(int position) {
			// getItem and getItemId return the position; the adapter reads mMediaList directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row;
			MediaRowWrapper wrapper;
			// A row is inflated and given its wrapper once; recycled rows reuse the wrapper from
			// the tag.
			if (convertView == null) {
				row = (LinearLayout) mInflater.inflate(R.layout.list_view_media_item, parent, false);
				wrapper = new MediaRowWrapper(row);
				row.setTag(wrapper);
			} else {
				row = (LinearLayout) convertView;
				wrapper = (MediaRowWrapper) row.getTag();
			}

			ImageRowModel model = mMediaList.get(position);
			wrapper.getItemNo().setText(Integer.toString(model.itemNo));
			// The position is set again on each bind because a recycled row can show a different
			// position.
			wrapper.getItemNo().setTag(position);
			wrapper.getItemNo().setOnClickListener(this);
			wrapper.getFileName().setText(model.fileName);

			// Images show a thumbnail, decoded once and kept on the model; audio and video an icon.
			if (PreViewActivity.TYPE_IMAGE.equals(model.type)) {
				if (model.bitmap == null) {
					BitmapFactory.Options option = new BitmapFactory.Options();
					// The first decode reads only the width and height, so the full image is not
					// loaded just to size it.
					option.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(model.path, option);
					// Aims at about 96 px on the longer side: 1920x1080 gives 1920 / 96 = 20, and
					// an image under 96 px gives 0, which becomes 1 (full size).
					option.inSampleSize = Math.max(1, Math.max(option.outWidth, option.outHeight) / 96);
					option.inJustDecodeBounds = false;
					model.bitmap = BitmapFactory.decodeFile(model.path, option);
				}
				// decodeFile returns null for a file it cannot decode, and the placeholder icon is
				// shown instead.
				if (model.bitmap != null)
					wrapper.getThumnailImage().setImageBitmap(model.bitmap);
				else
					wrapper.getThumnailImage().setImageResource(R.drawable.ic_no_image);
			} else {
				wrapper.getThumnailImage().setImageResource(R.drawable.ic_media_play);
			}

			return row;
		}

		@Override
		public void onClick(View v) {
			// The position is stored before the quick action opens, so both of its entries see
			// this row.
			mClickedLineNo = Integer.parseInt(v.getTag().toString());
			mEditItem.show(v);
		}
	}
}
