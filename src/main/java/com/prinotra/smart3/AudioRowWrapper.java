/*
 * Caches the child views of one audio list row. Each getter runs findViewById on the row's base
 * view the first time it is called, then returns the stored view on later calls, so repeated
 * binding skips the lookup.
 */
package com.prinotra.smart3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class AudioRowWrapper {
    View base;
    TextView fileName, title;
    ImageView thumbnailImage;

    AudioRowWrapper(View base) {
        this.base = base;
    }

    public ImageView getThumnailImage() {
        if (thumbnailImage == null) {
            thumbnailImage = (ImageView) base.findViewById(R.id.thumbnailImage);
        }
        return thumbnailImage;
    }

    public TextView getTitle() {
        if (title == null) {
            title = (TextView) base.findViewById(R.id.title);
        }
        return title;
    }

    public TextView getFileName() {
        if (fileName == null) {
            fileName = (TextView) base.findViewById(R.id.fileName);
        }
        return fileName;
    }
}
