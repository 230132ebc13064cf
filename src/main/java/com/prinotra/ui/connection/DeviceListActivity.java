/*
 * Hosts a one-page tabbed pager that shows a single device-list fragment. On creation it asks the
 * system to turn Bluetooth on if it is off. It also shows a firmware notice popup while the static
 * SettingActivity.updateFw flag is 1, and leaving with Back resets that flag to 0. Each resume
 * calls the application's onTerminate, reads the stored Bluetooth type and moves the pager to page
 * 0. The connect methods end the activity with RESULT_OK, but the array variant does so only on
 * KitKat or newer.
 */
package com.prinotra.ui.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.sdk.connection.BTConnection;
import com.prinotra.smart3.R;
import com.prinotra.smart3.SettingActivity;
import com.prinotra.viewpagerindicator.TabPageIndicator;

public class DeviceListActivity extends FragmentActivity {
	/**
	 * Keys and values for default shared preferences; onResume reads PREF_BLUETOOTH_TYPE and falls
	 * back to TYPE_BT_20.
	 */
	public static final String PREF_EXTRA_DEVICE_NAME = "extra_device_name";
	public static final String PREF_EXTRA_DEVICE_ADDRESS = "extra_device_address";
	public static final String PREF_BLUETOOTH_TYPE = "bluetooth_type";
	public static final String PREF_FILTER = "filter";
	public static final String TYPE_BT_20 = "type_bt_20";
	public static final String TYPE_BT_BLE = "type_bt_ble";
	
	public static final int REQ_CODE = 1;

	/**
	 * Made once in onCreate and returned by the adapter for page 0, so the pager always shows this
	 * same instance.
	 */
	FragmentDeviceList mFragmentDeviceList;
	Activity mActivity;
	
	ViewPager mViewPager;
	FragmentAdapter mAdapter;
	TabPageIndicator mIndicator;
	
	SharedPreferences mPref;
	
	boolean mIsGoClicked = false;
	String addr[] = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;

		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		setContentView(R.layout.list_view_fragment);
		
		mFragmentDeviceList = new FragmentDeviceList();
		
		// Built after the fragment exists, because getItem returns that field directly.
		mAdapter = new FragmentAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAdapter);
		
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		// Tied to the pager only after the adapter is set, so the indicator can take its tab
		// titles from it.
		mIndicator.setViewPager(mViewPager);
		
		mIndicator.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// The current item is read but the result is discarded.
				if(state == ViewPager.SCROLL_STATE_IDLE) {
					mViewPager.getCurrentItem();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
			}
		});
		
		// Launched with startActivity, so whether the user agrees is never reported back to this
		// activity.
		if(!BTConnection.isEnableBluetooth()) {
			startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
		}

		
		// firmware notice popup view
	   	if(SettingActivity.updateFw == 1) {
	   		// Inflated without a parent, since the alert dialog supplies the container through
	   		// setView.
	   		View view = getLayoutInflater().inflate(R.layout.fw_notice_popup, null);
	   		
	   		AlertDialog.Builder alert = new AlertDialog.Builder(this);
	   		alert.setTitle(R.string.notice_update_firmware);
	   		alert.setView(view);
	   		// The shown dialog is kept in a final local so that the close button's listener can
	   		// dismiss it.
	   		final AlertDialog dialog = alert.show();
	   		// Touches outside do not close it, which leaves the close button or the Back key.
	   		dialog.setCanceledOnTouchOutside(false);
	   		
	   		Button button = (Button) view.findViewById(R.id.close);
	   		button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	   	}
	}

	/**
	 * Runs on every return to the foreground, so onTerminate is called each time and page 0 is
	 * reselected.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		((ApplicationROBOTIS)getApplication()).onTerminate();
				
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Defaults to classic Bluetooth when no type has been stored.
		String type = pref.getString(PREF_BLUETOOTH_TYPE, TYPE_BT_20);
		
		if(TYPE_BT_BLE.equalsIgnoreCase(type)) {
			mViewPager.setCurrentItem(0);
		} else {
			mViewPager.setCurrentItem(0);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Cleared before leaving, so the next onCreate shows no firmware popup unless something
		// sets the flag back to 1.
		SettingActivity.updateFw = 0;
		super.onBackPressed();
	}
	
	/**
	 * Finishes with RESULT_OK so that the caller's activity-result handler sees success.
	 */
	public void connect(String address) {
		setResult(RESULT_OK);
		finish();
	}
	
	public void connect(String[] address) {
		// Below API 19 only a toast is shown and the activity stays open, so the caller gets no
		// result.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Toast.makeText(getApplicationContext(), getString(R.string.not_supported_bt_410), Toast.LENGTH_SHORT).show();;
		} else {
			setResult(RESULT_OK);
			finish();	
		}
	}
	
	/**
	 * Serves the single device-list page and its tab title.
	 */
	class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager supportFragmentManager) {
			super(supportFragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			
			switch(position) {
				case 0:
					return mFragmentDeviceList;
				default:
					break;
			}
			
			// Any position other than 0 yields null, but getCount returning 1 means the pager only
			// asks for position 0.
			return null;
		}

		@Override
		public int getCount() {
			return 1;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					// Fixed label shown on the only tab of the indicator.
					return "Device";
				default:
					break;
			}
			
			return null;
		}
	}
}
