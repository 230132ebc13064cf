package com.prinotra.smart3.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Registers the image, video and audio files under a folder (SettingActivity's media scan) in
 * the media store; the type comes from the file extension, so "_hidden" files are left out.
 */
public class CustomContentResolver {
	public void start(Context context, String folder) {
		// listFiles() returns null when the path is not a readable folder, and then nothing is
		// registered.
		File[] files = new File(folder).listFiles();
		if (files == null)
			return;

		for (File f : files) {
			if (f.isDirectory()) {
				start(context, f.getAbsolutePath());
				continue;
			}
			String name = f.getName();
			// The extension is taken after the last dot and lowercased, e.g. "a.JPG" looks up
			// "jpg". A name with no dot looks up the whole name.
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					name.substring(name.lastIndexOf('.') + 1).toLowerCase());
			// Unknown extensions are skipped, as are known types other than image, video and
			// audio.
			if (mimeType == null)
				continue;

			Uri uri;
			if (mimeType.startsWith("image/")) {
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			} else if (mimeType.startsWith("video/")) {
				uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			} else if (mimeType.startsWith("audio/")) {
				uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			} else {
				continue;
			}

			ContentValues values = new ContentValues(4);
			values.put(MediaStore.MediaColumns.TITLE, name);
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
			values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
			context.getContentResolver().insert(uri, values);
		}
	}
}
