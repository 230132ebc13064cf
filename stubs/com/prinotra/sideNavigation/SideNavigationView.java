/*
 * Stand-in for the side navigation menu library: the menu CustomTitleBar toggles.
 */
package com.prinotra.sideNavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SideNavigationView extends LinearLayout {
	public SideNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void toggleMenu() {
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
