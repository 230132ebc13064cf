/*
 * Keeps the platform media database's image, video and audio entries for the app's SMART_DIR tree
 * in step with the files on disk, through a MediaScannerConnection whose client is this object. A
 * caller first calls scan() with a root file, which stores the root and a fresh list and then
 * connects. When the connection comes up, a background thread renames and then deletes every media
 * row whose path lies under SMART_DIR. If the gallery display setting is on, it walks the tree
 * from the root and inserts one row per file found under Bg, Fg, Video or Audio folders. An
 * optional countdown then disconnects the connection once it runs out.
 */
package com.prinotra.smart3.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart3.R;

import java.io.File;
import java.util.ArrayList;

public class CustomMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	/**
	 * Stays null unless the three-argument constructor is called with fromActivity true.
	 */
	Activity mActivity;
	Context mContext;
	/**
	 * Created with this object as client, so connect() leads to onMediaScannerConnected() and scan
	 * results come to onScanCompleted().
	 */
	private MediaScannerConnection mMs;
	/**
	 * Root of the tree to walk. It is set by scan() and read by the worker thread.
	 */
	private File mFile;
	/**
	 * Rebuilt by each scan() call and filled by recurse(). It may hold a directory twice, because
	 * recurse() adds each subdirectory once as a child and again on entry.
	 */
	private ArrayList<File> mFileList;
	/**
	 * Null when the constructor gets t <= 0. The connection then closes only through stop().
	 */
	CountDownTimer mTimer;

	int mCompletedNo = 1;

	/** Milliseconds the connection stays open after the last scan callback. */
	public static final int WAITING_LIMIT_TIME = 10000;

	/**
	 * When fromActivity is true, c must really be an Activity, or the cast throws
	 * ClassCastException.
	 */
	public CustomMediaScanner(Context c, boolean fromActivity, int t) {
		this(c, t);
		if (fromActivity) {
			mActivity = (Activity) c;
		}
	}

	public CustomMediaScanner(Context c, int t) {
		mContext = c;
		mMs = new MediaScannerConnection(c, this);

		if (t > 0) {
			// Only onFinish matters; the 1000 ms ticks do nothing. With t = 10000, disconnect
			// happens 10 s after the last start() unless it is restarted first.
			mTimer = new CountDownTimer(t, 1000) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					mMs.disconnect();
				}
			};
		}
	}

	@Override
	public void onMediaScannerConnected() {

		// The content resolver queries, updates and inserts below block, so they run on their own
		// thread instead of in the connection callback.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Read from default shared preferences under a string-resource key, defaulting to
				// false, so entries are only re-added when the user has turned the setting on.
				boolean display = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
						mContext.getString(R.string.setting_image_display_in_gallery), false);
				Log.i("ROBOTIS", "------------ display : " + display);
				/**
				 * delete(rename) all images in smart directory in Gallery
				 * uri : content://media/external/images/media
				 */
				Uri imageUri = Images.Media.EXTERNAL_CONTENT_URI;
				// LIKE with a trailing % matches every path that starts with SMART_DIR, subfolders
				// included.
				String imageSelection = (ImageColumns.DATA + " LIKE '" + ((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SMART_DIR + "%'");
				Cursor dataCursor = mContext.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { Media._ID, Media.DATA, MediaColumns.MIME_TYPE }, imageSelection, null, null);
				// Each matching row's DATA is rewritten to its old path plus "_delete", matched by
				// the old path; for example ".../Bg/a.jpg" becomes ".../Bg/a.jpg_delete". The new
				// path still starts with SMART_DIR, so the delete below removes it too.
				while (dataCursor != null && dataCursor.moveToNext()) {
					String where = Media.DATA + " = ?";
					ContentValues values = new ContentValues(1);
					values.put(Media.DATA, dataCursor.getString(1) + "_delete");
					mContext.getContentResolver().update(imageUri, values, where, new String[] { dataCursor.getString(1) });
				}
				if (dataCursor != null)
					dataCursor.close();

				/**
				 * delete(rename) all videos in smart directory in Gallery
				 * uri : content://media/external/video/media
				 */
				Uri videoUri = Video.Media.EXTERNAL_CONTENT_URI;
				// The video and audio tables share the same data column name, so Media.DATA works
				// as the selection column here too.
				String videoSelection = (Media.DATA + " LIKE '" + ((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SMART_DIR + "%'");
				Cursor vdataCursor = mContext.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI,
						new String[] { Media._ID, Media.DATA, MediaColumns.MIME_TYPE }, videoSelection, null, null);
				while (vdataCursor != null && vdataCursor.moveToNext()) {
					String where = MediaStore.Video.Media.DATA + " = ?";
					ContentValues values = new ContentValues(1);
					values.put(MediaStore.Video.Media.DATA, vdataCursor.getString(1) + "_delete");
					mContext.getContentResolver().update(videoUri, values, where, new String[] { vdataCursor.getString(1) });
				}
				if (vdataCursor != null)
					vdataCursor.close();

				/**
				 * uri : content://media/external/audio/media
				 */
				Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				String audioSelection = (Media.DATA + " LIKE '" + ((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SMART_DIR + "%'");
				Cursor adataCursor = mContext.getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { Media._ID, Media.DATA, MediaColumns.MIME_TYPE }, audioSelection, null, null);
				while (adataCursor != null && adataCursor.moveToNext()) {
					String where = MediaStore.Audio.Media.DATA + " = ?";
					ContentValues values = new ContentValues(1);
					values.put(MediaStore.Audio.Media.DATA, adataCursor.getString(1) + "_delete");
					mContext.getContentResolver().update(audioUri, values, where, new String[] { adataCursor.getString(1) });
				}
				if (adataCursor != null)
					adataCursor.close();

				/**
				 * image delete all image
				 */
				Uri deleteUri = Images.Media.EXTERNAL_CONTENT_URI;
				// Removes every row under SMART_DIR from each of the three tables, the renamed
				// ones included, so the insert pass starts from an empty set.
				String deleteSelection = (Media.DATA + " LIKE '" + ((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SMART_DIR + "%'");
				mContext.getContentResolver().delete(deleteUri, deleteSelection, null);
				/**
				 * video delete
				 */
				deleteUri = Video.Media.EXTERNAL_CONTENT_URI;
				deleteSelection = (Media.DATA + " LIKE '" + ((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SMART_DIR + "%'");
				mContext.getContentResolver().delete(deleteUri, deleteSelection, null);
				/**
				 * audio delete
				 */
				deleteUri = Audio.Media.EXTERNAL_CONTENT_URI;
				deleteSelection = (Media.DATA + " LIKE '" + ((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SMART_DIR + "%'");
				mContext.getContentResolver().delete(deleteUri, deleteSelection, null);
				// When the setting is off, nothing is reinserted.
				if (display) {
					// Needs scan() to have set mFile and mFileList first. A plain-file root yields
					// a one-element list, because File.list() returns null for it.
					recurse(mFile, 0);
					for (File f : mFileList) {
						// Directories and anything outside SMART_DIR are skipped, so duplicate
						// directory entries in the list have no effect.
						if (!f.getAbsolutePath().startsWith(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SMART_DIR) || f.isDirectory())
							continue;
						// The folder tests are checked in order, so a path containing both /Bg/
						// and /Video/ is stored as an image. Files matching none of them get no
						// row, and every image is tagged "image/jpeg" whatever its extension.
						if (f.getAbsolutePath().indexOf("/Bg/") >= 0 || f.getAbsolutePath().indexOf("/Fg/") >= 0) {
							// insert image file
							ContentValues valuesImages = new ContentValues(4);
							valuesImages.put(Images.Media.TITLE, f.getName());
							valuesImages.put(Images.Media.DISPLAY_NAME, f.getName());
							valuesImages.put(Images.Media.MIME_TYPE, "image/jpeg");
							valuesImages.put(Images.ImageColumns.DATA, f.getAbsolutePath());
							// 스캔된 파일이 등록될 URI리턴
							mContext.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, valuesImages);
						} else if (f.getAbsolutePath().indexOf("/Video/") >= 0) {
							// insert video file
							ContentValues values = new ContentValues(3);
							values.put(Video.Media.TITLE, f.getName());
							values.put(Video.Media.MIME_TYPE, "video/3gp");
							values.put(MediaColumns.DATA, f.getAbsolutePath());
							mContext.getContentResolver().insert(Video.Media.EXTERNAL_CONTENT_URI, values);
						} else if (f.getAbsolutePath().indexOf("/Audio/") >= 0) {
							// insert audio file
							ContentValues values = new ContentValues(3);
							values.put(Audio.Media.TITLE, f.getName());
							values.put(Audio.Media.MIME_TYPE, "audio");
							values.put(MediaColumns.DATA, f.getAbsolutePath());
							mContext.getContentResolver().insert(Audio.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
				}
				// The disconnect countdown starts only after the whole remove-and-insert pass has
				// finished.
				if(mTimer != null) mTimer.start();
			}
		}).start();


	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Each scan result cancels the countdown and starts it again in full, so the disconnect
		// comes t ms after the last callback.
		if(mTimer != null) {
			mTimer.cancel();
			mTimer.start();
		}
	}

	/**
	 * If the connection is already up, connect() is not called again, so no new
	 * onMediaScannerConnected() and no new cleanup pass follow from this call.
	 */
	public void scan(File file) {

		this.mFile = file;
		this.mFileList = new ArrayList<File>();
		if (!mMs.isConnected())
			mMs.connect();
	}

	public void stop() {
		mMs.disconnect();
	}

	/**
	 * Depth-first walk that appends the given file, then each child, entering each subdirectory as
	 * it is found.
	 */
	void recurse(File file, int depth) {
		mFileList.add(file);

		String sub_files[] = file.list();

		if (null != sub_files) {
			for (int i = 0; i < sub_files.length; i++) {
				File f = new File(file, sub_files[i]);
				mFileList.add(f);

				if (f.isDirectory())
					recurse(f, depth + 1);
			}
		}
	}

	/**
	 * Reports true only when the scanner URI returns a first row with a non-null "volume" value. A
	 * null cursor or empty result gives false.
	 */
	public boolean isMediaScannerRunning() {
		Cursor cursor = mContext.getContentResolver().query(MediaStore.getMediaScannerUri(), new String[] { "volume" },
				null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String scan = cursor.getString(cursor.getColumnIndex("volume"));
				if (scan != null) {
					cursor.close();
					return true;
				}
			}
			cursor.close();
		}
		return false;
	}

}
