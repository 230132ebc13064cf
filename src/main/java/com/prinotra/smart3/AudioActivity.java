/*
 * Audio screen of the media list: the media type is set before the parent onCreate runs, then the
 * title is set.
 */
package com.prinotra.smart3;

import android.os.Bundle;

public class AudioActivity extends MediaListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setMediaType(MEDIA_TYPE_AUDIO);
		super.onCreate(savedInstanceState);
		mTitleBar.setTitle(R.string.play_audio);
	}
}
