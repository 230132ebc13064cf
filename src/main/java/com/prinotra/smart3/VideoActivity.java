/*
 * Shows the media list limited to videos. The type is set before the parent's onCreate runs, and
 * the title is set after it.
 */
package com.prinotra.smart3;

import android.os.Bundle;

public class VideoActivity extends MediaListActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.setMediaType(MEDIA_TYPE_VIDEO);
		
		super.onCreate(savedInstanceState);
		
		mTitleBar.setTitle(R.string.play_video);
	}
}
