/*
 * One saved launcher entry: table id, item number, label, package and a lazily cached icon, sorted
 * by item number.
 */
package com.prinotra.smart3;

import android.graphics.drawable.Drawable;

public class AppRowModel implements Comparable<Object> {
	int id;
	int itemNo;
	Drawable icon;
	String title;
	String packageName;
	String etc;

	AppRowModel(int id, int itemNo, String title, String packageName, String etc) {
		this.id = id;
		this.itemNo = itemNo;
		this.title = title;
		this.packageName = packageName;
		this.etc = etc;
	}

	/**
	 * Both numbers are zero-padded to three digits and compared as text, so 9 ("009") sorts before
	 * 10 ("010").
	 */
	public int compareTo(Object obj) {
		return String.format("%03d", this.itemNo).compareToIgnoreCase(String.format("%03d", ((AppRowModel)obj).itemNo));
	}
}
