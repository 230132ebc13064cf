package com.prinotra.smart3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one media list row's views and looks each one up only on first request.
 */
class MediaRowWrapper {
	View base;
	TextView itemNo, fileName;
	ImageView thumbnailImage;

	MediaRowWrapper(View base) {
		// Belongs to one row view and travels in its tag. All lookups search within base.
		this.base = base;
	}

	public TextView getItemNo() {
		if (itemNo == null) {
			itemNo = (TextView) base.findViewById(R.id.itemNo);
		}
		return itemNo;
	}

	public ImageView getThumnailImage() {
		if (thumbnailImage == null) {
			thumbnailImage = (ImageView) base.findViewById(R.id.thumbnailImage);
		}
		return thumbnailImage;
	}

	public TextView getFileName() {
		if (fileName == null) {
			fileName = (TextView) base.findViewById(R.id.fileName);
		}
		return fileName;
	}
}
