/*
 * Caches the number, thumbnail and title views of one app-list row, looking each up in the row's
 * root view on first request so recycled rows skip repeated findViewById calls.
 */
package com.prinotra.smart3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class AppRowWrapper {
	View base;
	ImageView thumbnailImage;
	TextView itemNo;
	TextView title;
	
	AppRowWrapper(View base) {
		this.base = base;
	}

	public TextView getItemNo() {
		if (itemNo == null)
			itemNo = (TextView)base.findViewById(R.id.itemNo);
		return itemNo;
	}

	public ImageView getThumnailImage() {
		if (thumbnailImage == null)
			thumbnailImage = (ImageView)base.findViewById(R.id.thumbnailImage);
		return thumbnailImage;
	}
	
	public TextView getTitle() {
		if (title == null)
			title = (TextView)base.findViewById(R.id.title);
		return title;
	}	
}
