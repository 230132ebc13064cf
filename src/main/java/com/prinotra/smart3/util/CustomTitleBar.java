/*
 * Installs a custom window title layout on an activity and gives access to its title label and two
 * menu labels; it also toggles a side navigation menu on a MENU key press.
 */
package com.prinotra.smart3.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinotra.sideNavigation.SideNavigationView;
import com.prinotra.smart3.HomeActivity;
import com.prinotra.smart3.R;
import com.prinotra.smart3.SmartActivity;

public class CustomTitleBar implements View.OnKeyListener {
	Activity mActivity;
	SideNavigationView sideNavigationView;

	public CustomTitleBar(Activity activity, int viewId) {
		mActivity = activity;

		// The theme is set before init() calls setContentView(), because a theme applied
		// afterwards does not style the views already inflated.
		if (SmartActivity.class.equals(mActivity.getClass())) {
            mActivity.setTheme(R.style.Theme_smart_whiteLine);
        }
		init(viewId);
    }

	private void init(int viewId) {
		// FEATURE_CUSTOM_TITLE must be requested before setContentView(), and setFeatureInt() must
		// come after it, or the custom title layout is not applied.
		mActivity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        mActivity.setContentView(viewId);
		mActivity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		TextView title = (TextView)mActivity.findViewById(R.id.titleLabel);
		ImageView logo = (ImageView)mActivity.findViewById(R.id.logo);

		try {
			// HomeActivity shows the logo; every other activity class shows the text title
			// instead.
			if(HomeActivity.class.equals(mActivity.getClass())) {
				logo.setVisibility(View.VISIBLE);
			} else if(SmartActivity.class.equals(mActivity.getClass())) {
				title.setVisibility(View.VISIBLE);
			} else {
				title.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// -1 selects the app name as the default title.
		setTitle(-1);
	}

	public void setTitle(int t) {
		try {
			TextView title = (TextView)mActivity.findViewById(R.id.titleLabel);
			// A negative t means the app name; otherwise t is used as a string resource id.
			title.setText(t < 0? R.string.app_name : t);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTitle(String t) {
		try {
			TextView title = (TextView)mActivity.findViewById(R.id.titleLabel);
			title.setText(t);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTitleIcon() {
		Drawable d = mActivity.getResources().getDrawable(R.drawable.ic_rename);
		TextView title = (TextView)mActivity.findViewById(R.id.titleLabel);
		// Puts the rename icon to the left of the title text at its own size.
		title.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
	}

	public TextView getTitle() {
		return (TextView)mActivity.findViewById(R.id.titleLabel);
	}

	/**
	 * Getting a menu label also makes it visible, so callers only fetch the menus they want to
	 * show.
	 */
	public TextView getMenu() {
		TextView menu = (TextView)mActivity.findViewById(R.id.titleMenu);
		menu.setVisibility(View.VISIBLE);
		return menu;
	}

	public TextView getMenu2() {
		TextView menu2 = (TextView)mActivity.findViewById(R.id.titleMenu2);
		menu2.setVisibility(View.VISIBLE);
		return menu2;
	}

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	// Only a MENU key-down is consumed; key-up and every other key return false and pass on.
    	if(event.getAction() == KeyEvent.ACTION_DOWN) {
			if(keyCode == KeyEvent.KEYCODE_MENU) {
				sideNavigationView.toggleMenu();
				return true;
			}
		}
		return false;
    }
}
