/*
 * Stand-in for the quick action popup library: one action of a QuickAction.
 */
package com.prinotra.quickaction;

import android.graphics.drawable.Drawable;

public class ActionItem {
	int actionId;
	String title;
	Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}
