/*
 * Stand-in for the sticky grid headers library: a GridView showing its adapter's items under
 * their group headers.
 */
package com.prinotra.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Headers scroll away with their items here; the library keeps the current group's header pinned
 * at the top.
 */
public class StickyGridHeadersGridView extends GridView {
	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
