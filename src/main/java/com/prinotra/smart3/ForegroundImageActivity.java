/*
 * A media list screen fixed to foreground images, with its own title.
 */
package com.prinotra.smart3;

import android.os.Bundle;

public class ForegroundImageActivity extends MediaListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//슈퍼 클래스로부터 MediaType값 parents에 셋팅
		super.setMediaType(MEDIA_TYPE_FG_IMAGE);
		super.onCreate(savedInstanceState);
		mTitleBar.setTitle(R.string.foreground_image);
	}
}
