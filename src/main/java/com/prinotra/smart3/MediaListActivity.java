package com.prinotra.smart3;

import android.app.ListActivity;

import com.prinotra.smart3.util.CustomTitleBar;

public class MediaListActivity extends ListActivity {
	public static final int MEDIA_TYPE_AUDIO = 0;
	public static final int MEDIA_TYPE_VIDEO = 1;
	public static final int MEDIA_TYPE_BG_IMAGE = 2;
	public static final int MEDIA_TYPE_FG_IMAGE = 3;

	int mMediaType;
	CustomTitleBar mTitleBar;

	public void setMediaType(int type) {
		mMediaType = type;
	}
}
