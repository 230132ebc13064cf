/*
 * Shows the shared media list in background-image mode: the media type is set before
 * super.onCreate runs, and the title is set after.
 */
package com.prinotra.smart3;

import android.os.Bundle;

public class BackgroundImageActivity extends MediaListActivity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setMediaType(MEDIA_TYPE_BG_IMAGE);

        super.onCreate(savedInstanceState);

        mTitleBar.setTitle(R.string.background_image);
    }
}
