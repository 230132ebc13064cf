/*
 * Stand-in for the quick action popup library: a popup of actions shown at a view; a tap on one
 * reports its position and id.
 */
package com.prinotra.quickaction;

import android.content.Context;
import android.view.View;

public class QuickAction {
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public QuickAction(Context context, int orientation) {
	}

	public void addActionItem(ActionItem action) {
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
	}

	public void show(View anchor) {
	}
}
