/*
 * Shows the app's settings screen from R.xml.setting and handles clicks on its entries, matching
 * each one by its preference key. Values are kept in the default shared preferences: the gesture
 * distance as an int and the gallery display flag as a boolean. The firmware entry sets the static
 * updateFw flag before opening the device list, and the next onResume reads it to start
 * FwUpdateActivity. The example entry fills mProjectsToInit from a checklist and unzips the chosen
 * examples on a background task. A finished expansion download also starts that task. The gallery
 * entry renames media files with a "_hidden" suffix, removes media store rows and rescans.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;
import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart3.util.CustomContentResolver;
import com.prinotra.smart3.util.CustomMediaScanner;
import com.prinotra.ui.connection.DeviceListActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the click listener for every preference screen looked up in onCreate, and as the client
 * that receives expansion downloader callbacks.
 */
public class SettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener, IDownloaderClient {

	/**
	 * Intent extra key read once in onCreate. Its value is compared with the accessibility,
	 * gesture distance and Bluetooth keys, so a caller can open one of those actions directly.
	 */
	public static final String SETTING = "Setting";

	/**
	 * Seek bar position used when no gesture distance has been saved yet. The value lies inside
	 * the bar's 0..30 range.
	 */
	static final int DEFAULT_GESTURE_DISTANCE = 15;
	/**
	 * Request code for ExplorerActivity. onActivityResult acts only on this code when the result
	 * is RESULT_OK.
	 */
	final int REQ_EXPLORER = 0;
	
	/**
	 * Refers to this activity from inside anonymous dialog listeners, where `this` means the
	 * listener instead.
	 */
	Activity mActivity;
	
	PreferenceScreen mInitExamplePreference;
	PreferenceScreen mGestureDistancePreference;
	PreferenceScreen mBluetoothPreference;
	PreferenceScreen mImageDisplayPreference;
	PreferenceScreen mMediaScanPreference;
	PreferenceScreen mFirmwareUpdatePreference;
	
	/**
	 * 1 means the next onResume starts FwUpdateActivity. It is set to 1 by the firmware entry and
	 * to 0 by the Bluetooth entry, and reset to 0 after the launch. Because it is static, the
	 * value is kept across instances of this activity in the same process.
	 */
	public static int updateFw = 0;
	
	/**
	 * Created on the first gallery display choice and reused for later choices.
	 */
	CustomMediaScanner mCustomMediaScanner;
	/**
	 * Resource names of the examples to restore. The positive dialog button refills it, and the
	 * background task reads it when it runs.
	 */
	ArrayList<String> mProjectsToInit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate adds content, or Android throws.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, 
				R.layout.custom_title);
		mActivity = this;
			
		TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
		titleLabel.setVisibility(View.VISIBLE);
		titleLabel.setText(R.string.setting);
		
		addPreferencesFromResource(R.xml.setting);
		
		// Each of these keys must exist in R.xml.setting as a PreferenceScreen. Otherwise the cast
		// or the listener call fails.
		mInitExamplePreference = (PreferenceScreen) findPreference(
				getString(R.string.setting_init_example));
		mInitExamplePreference.setOnPreferenceClickListener(this);;
		
		mGestureDistancePreference = (PreferenceScreen) findPreference(
				getString(R.string.setting_gesture_distance));
		mGestureDistancePreference.setOnPreferenceClickListener(this);
		
		mBluetoothPreference = (PreferenceScreen) findPreference(
				getString(R.string.setting_bluetooth));
		mBluetoothPreference.setOnPreferenceClickListener(this);
		
		mImageDisplayPreference = (PreferenceScreen) findPreference(
				getString(R.string.setting_image_display_in_gallery));
		mImageDisplayPreference.setOnPreferenceClickListener(this);
		
		mMediaScanPreference = (PreferenceScreen) findPreference(
				getString(R.string.setting_media_scan));
		mMediaScanPreference.setOnPreferenceClickListener(this);
		
		mFirmwareUpdatePreference = (PreferenceScreen) findPreference(
				getString(R.string.setting_update_firmware));
		mFirmwareUpdatePreference.setOnPreferenceClickListener(this);

		// getStringExtra gives null when the extra is absent, and a string's equals(null) returns
		// false, so in that case no branch runs.
		if (this.getIntent() != null) {
			if (getString(R.string.setting_accessibility_service)
					.equals(this.getIntent().getStringExtra(SETTING))) {
				openAccessibilityService();
			} else if (getString(R.string.setting_gesture_distance)
					.equals(this.getIntent().getStringExtra(SETTING))) {
				showGestureDistanceSettingDialog();
			} else if (getString(R.string.setting_bluetooth)
					.equals(this.getIntent().getStringExtra(SETTING))) {
				openBTDeviceList();
			}
		}
		
		// Created after the intent dispatch above, which never touches this list.
		mProjectsToInit = new ArrayList<String>();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Reread on each resume, so the version preference's summary always shows the
			// installed versionName.
			String version = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
			((PreferenceScreen) findPreference(
					getString(R.string.setting_version))).setSummary(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Runs on resume, so the firmware update screen opens when the user returns from
		// DeviceListActivity with updateFw still at 1.
		fwUpdateActivity();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(mDownloaderClientStub!=null){
			try {
				// Any failure while disconnecting is ignored, so pausing still completes.
				mDownloaderClientStub.disconnect(this);
			} catch (Exception e) {}
		}
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQ_EXPLORER && resultCode == Activity.RESULT_OK) {
			// With RESULT_OK, the explorer is expected to return the chosen path under
			// ExplorerActivity.RET_STRING_PATH.
			String path = data.getStringExtra(ExplorerActivity.RET_STRING_PATH);
			
			CustomContentResolver cr = new CustomContentResolver();
			cr.start(this, path);
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals(
				getString(R.string.setting_accessibility_service))) {
			openAccessibilityService();
		} else if (preference.getKey().equals(
				getString(R.string.setting_gesture_distance))) {
			showGestureDistanceSettingDialog();
		} else if (preference.getKey().equals(
				getString(R.string.setting_bluetooth))){
			// Clears the flag, so returning from a plain Bluetooth connection does not open the
			// firmware update.
			updateFw=0;
			openBTDeviceList();
		} else if (preference.getKey().equals(
				getString(R.string.setting_update_firmware))){
			// Sets the flag before the device list opens. When that list closes, onResume launches
			// FwUpdateActivity and resets the flag.
			updateFw=1;
			openBTDeviceList();	
		} else if (preference.getKey().equals(
				getString(R.string.setting_init_example))) {

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
	        // Labels shown in the checklist, 45 in all (12+12+12+9). Index i must name the same
	        // example as filelist[i], because the positive button maps checked indexes onto
	        // filelist.
	        final String[] items = new String[] {
	        		
	        		"[1] " + getString(R.string.example_01),
	        		"[1] " + getString(R.string.example_02),
	        		"[1] " + getString(R.string.example_03),
	        		"[1] " + getString(R.string.example_04),
	        		"[1] " + getString(R.string.example_05),
	        		"[1] " + getString(R.string.example_06),
	        		"[1] " + getString(R.string.example_07),
	        		"[1] " + getString(R.string.example_08),
	        		"[1] " + getString(R.string.example_09),
	        		"[1] " + getString(R.string.example_10),
	        		"[1] " + getString(R.string.example_11),
	        		"[1] " + getString(R.string.example_12),
	        		
	        		"[2] " + getString(R.string.example_13),
	        		"[2] " + getString(R.string.example_14),
	        		"[2] " + getString(R.string.example_15),
	        		"[2] " + getString(R.string.example_16),
	        		"[2] " + getString(R.string.example_17),
	        		"[2] " + getString(R.string.example_18),
	        		"[2] " + getString(R.string.example_19),
	        		"[2] " + getString(R.string.example_20),
	        		"[2] " + getString(R.string.example_21),
	        		"[2] " + getString(R.string.example_22),
	        		"[2] " + getString(R.string.example_23),
	        		"[2] " + getString(R.string.example_24),
	        		
	        		"[3] " + getString(R.string.example_25),
	        		"[3] " + getString(R.string.example_26),
	        		"[3] " + getString(R.string.example_27),
	        		"[3] " + getString(R.string.example_28),
	        		"[3] " + getString(R.string.example_29),
	        		"[3] " + getString(R.string.example_30),
	        		"[3] " + getString(R.string.example_31),
	        		"[3] " + getString(R.string.example_32),
	        		"[3] " + getString(R.string.example_33),
	        		"[3] " + getString(R.string.example_34),
	        		"[3] " + getString(R.string.example_35),
	        		"[3] " + getString(R.string.example_36),
	        		
	        		"[4] " + getString(R.string.example_37),
	        		"[4] " + getString(R.string.example_38),
	        		"[4] " + getString(R.string.example_39),
	        		"[4] " + getString(R.string.example_40),
	        		"[4] " + getString(R.string.example_41),
	        		"[4] " + getString(R.string.example_42),
	        		"[4] " + getString(R.string.example_43),
	        		"[4] " + getString(R.string.example_44),
	        		"[4] " + getString(R.string.example_45),
        		
    		};
	        
	        // Resource names handed to unZip, in the same order as items and with the same count
	        // of 45.
	        final String[] filelist = new String[] {
	        		
	        		"example_01",
	        		"example_02",
	        		"example_03",
	        		"example_04",
	        		"example_05",
	        		"example_06",
	        		"example_07",
	        		"example_08",
	        		"example_09",
	        		"example_10",
	        		"example_11",
	        		"example_12",
	        		
	        		"example_13",
	        		"example_14",
	        		"example_15",
	        		"example_16",
	        		"example_17",
	        		"example_18",
	        		"example_19",
	        		"example_20",
	        		"example_21",
	        		"example_22",
	        		"example_23",
	        		"example_24",
	        		
	        		"example_25",
	        		"example_26",
	        		"example_27",
	        		"example_28",
	        		"example_29",
	        		"example_30",
	        		"example_31",
	        		"example_32",
	        		"example_33",
	        		"example_34",
	        		"example_35",
	        		"example_36",
	        		
	        		"example_37",
	        		"example_38",
	        		"example_39",
	        		"example_40",
	        		"example_41",
	        		"example_42",
	        		"example_43",
	        		"example_44",
	        		"example_45",
	        		
    		};
	        
	        // Every box starts unchecked, and the listener below keeps this array in step with the
	        // dialog.
	        final boolean[] checkedItems = new boolean[items.length];
	        builder.setMultiChoiceItems(items, checkedItems,
	                new DialogInterface.OnMultiChoiceClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which,
	                            boolean isChecked) {
	                        checkedItems[which] = isChecked;
	                    }
	                });
	        
	        builder.setPositiveButton(R.string.label_init, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Rebuilt from the checks on each confirm. For example, checking rows 0 and 14
					// gives ["example_01", "example_15"].
					mProjectsToInit.clear();
					for(int i=0;i<checkedItems.length;i++){
						if(checkedItems[i]){
							mProjectsToInit.add(filelist[i]);
						}
					}
					
					// If nothing is checked, no task is started and no progress dialog appears.
					if(mProjectsToInit.size() <= 0)
						return;
					
					unZipXAPKZipFiles();
				}
			});
	        builder.setNegativeButton(R.string.label_cancel, null);
	        
	        builder.show();
		} else if (preference.getKey().equals(
				getString(R.string.setting_image_display_in_gallery))) {

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
	        final String[] items = new String[] {
	        		
	        		getString(R.string.setting_image_display_in_gallery_off),
	        		getString(R.string.setting_image_display_in_gallery_on)
        		
    		};
	        
	        // Defaults to off. Choice index 0 is "off" and 1 is "on", so the stored flag
	        // preselects the matching row.
	        boolean useGallery = PreferenceManager
	    			.getDefaultSharedPreferences(getApplicationContext())
	    			.getBoolean(getString(
	    					R.string.setting_image_display_in_gallery), false);
	        
	        int check = useGallery ? 1 : 0;

	        builder.setSingleChoiceItems(items, check, 
	        		new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, 
	                            int which) {
	                        // Dismisses the dialog first, so the renaming and scanning below run
	                        // with the chooser already closed.
	                        dialog.dismiss();
	                        
	        				// Uses mActivity because `this` here is the click listener.
	        				if (mCustomMediaScanner == null) {
	        					mCustomMediaScanner = new CustomMediaScanner(
	        							mActivity, true, 
	    								CustomMediaScanner.WAITING_LIMIT_TIME);
	        				}
	        				// Stops any scan in progress before files are renamed under it.
	        				mCustomMediaScanner.stop();
	                        
	        				boolean on = false;
	                        // Any index other than 0, that is the "on" row, turns display on.
	                        if (which == 0) {
	                        	on = false;
	                        } else {
	                        	on = true;
	                        }
	                        
	                        // commit writes synchronously, so the new flag is stored before the
	                        // files are renamed.
	                        PreferenceManager
	    	        			.getDefaultSharedPreferences(
	    	        					getApplicationContext())
	    	        			.edit()
	    	        			.putBoolean(getString(
	    		        					R.string.setting_image_display_in_gallery),
	    		        					on)
	    	        			.commit();
	                        
	                        // Walks SMART_DIR and adds or strips the "_hidden" suffix on media
	                        // files.
	                        doImageDisplayInGallery(
	                        		new File(
	                        				((ApplicationROBOTIS) 
			        								ApplicationROBOTIS.appContext)
			        								.SMART_DIR),
			        								on);
	                        
	                        if (!on) {
	                        	// remove hidden media from the media store, except recorded and captured files
	                        	String where = MediaStore.Images.Media.DATA + 
	                        			" LIKE '%" + 
	                        			((ApplicationROBOTIS) 
			        								ApplicationROBOTIS.
			        								appContext).SMART_DIR +
			        			"/%'" + 
			        			" AND " + 
			        			MediaStore.Images.Media.DATA + 
			        			" NOT LIKE '%/Recorded/%'" + 
			        			" AND " + 
			        			MediaStore.Images.Media.DATA + 
			        			" NOT LIKE '%/Captured/%'";
	                        	// Same filter as the image query, applied to audio rows.
	                        	String whereAudio = MediaStore.Audio.Media.DATA + 
	                        			" LIKE '%" + 
	                        			((ApplicationROBOTIS) 
			        								ApplicationROBOTIS.
			        								appContext).SMART_DIR +
			        			"/%'" + 
			        			" AND " + 
			        			MediaStore.Audio.Media.DATA + 
			        			" NOT LIKE '%/Recorded/%'" + 
			        			" AND " + 
			        			MediaStore.Audio.Media.DATA + 
			        			" NOT LIKE '%/Captured/%'";
	                        	
	                        	// Same filter again, applied to video rows.
	                        	String whereVideo = MediaStore.Video.Media.DATA + 
	                        			" LIKE '%" + 
	                        			((ApplicationROBOTIS) 
			        								ApplicationROBOTIS.
			        								appContext).SMART_DIR +
			        			"/%'" + 
			        			" AND " + 
			        			MediaStore.Video.Media.DATA + 
			        			" NOT LIKE '%/Recorded/%'" + 
			        			" AND " + 
			        			MediaStore.Video.Media.DATA + 
			        			" NOT LIKE '%/Captured/%'";
	                        	
	                        	// Removes matching rows from all three media tables. For example,
	                        	// a row for SMART_DIR/x/Bg/a.png is removed, but one for
	                        	// SMART_DIR/Recorded/b.png is kept.
	                        	getContentResolver().delete(
	                        			MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
	                        			where,
	                        			null);
	                        	getContentResolver().delete(
	                        			MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
	                        			whereAudio,
	                        			null);
	                        	getContentResolver().delete(
	                        			MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
	                        			whereVideo,
	                        			null);
	                        }
	                        
	                        // Rescans after the renames and deletions, so the media store sees the
	                        // current file names.
	                        mCustomMediaScanner.scan(
	                        		new File(
	                        				((ApplicationROBOTIS) 
			        								ApplicationROBOTIS.appContext).
			        								SMART_DIR));
	                    }
	                });
	        
	        AlertDialog dlg = builder.show();
	        // Tapping outside closes the chooser without changing anything.
	        dlg.setCanceledOnTouchOutside(true);
		} else if (preference.getKey().equals(
				getString(R.string.setting_media_scan))) {
			
			// The path picked in the explorer comes back through onActivityResult.
			Intent intent = new Intent(this, ExplorerActivity.class);
			startActivityForResult(intent, REQ_EXPLORER);
		}
		// Returning false leaves the click unconsumed, so the preference's default handling still
		// runs.
		return false;
	}

	private void showGestureDistanceSettingDialog() {
		
		TextView desc = new TextView(getApplicationContext());
		final SeekBar seekbar = new SeekBar(getApplicationContext());
		// The gesture distance range is 0..30.
		seekbar.setMax(30);
		seekbar.setPadding(0, 10, 0, 10);
		// Starts at the saved value, or DEFAULT_GESTURE_DISTANCE when nothing is saved.
		seekbar.setProgress(PreferenceManager
			.getDefaultSharedPreferences(getApplicationContext())
			.getInt(getString(R.string.setting_gesture_distance), 
					DEFAULT_GESTURE_DISTANCE));
		
		final TextView currentValue = new TextView(getApplicationContext());
		desc.setText(getString(R.string.setting_gesture_distance_description));
		desc.setTextColor(Color.LTGRAY);
		
		// Only the label follows the bar while it moves. The value is saved when the dialog is
		// dismissed.
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {			
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				currentValue
						.setText(String.format(getString(R.string.label_current_value), progress));
			}
		});
		
		currentValue.setTextColor(Color.LTGRAY);
		currentValue.setText(String.format(getString(R.string.label_current_value), 
				seekbar.getProgress()));

		LinearLayout layout = new LinearLayout(getApplicationContext());
		layout.setPadding(10, 10, 10, 10);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(desc);
		layout.addView(seekbar);
		layout.addView(currentValue);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.setting_gesture_distance));
		builder.setView(layout);

		AlertDialog dialog = builder.create();
		// Saves on every dismissal, including back, so there is no way to cancel the change.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
				.putInt(getString(R.string.setting_gesture_distance), 
						seekbar.getProgress()).commit();
			}
		});
		dialog.show();
	}

	// start FwUpdateActivity automatically after the firmware update setting was chosen
	public void fwUpdateActivity(){
		if( updateFw==1 ){
			startActivity(new Intent(this, FwUpdateActivity.class));
			updateFw=0;
		}
	}
		
	private void openAccessibilityService() {
		// Opens the system accessibility settings through the platform action string.
		Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
		this.startActivity(intent);
	}
	
	// show bluetooth device connection pop-up window
	private void openBTDeviceList() {
		Intent intent = new Intent(getApplicationContext(), DeviceListActivity.class);
		this.startActivity(intent);
	}
	
	void unZipXAPKZipFiles(){

		// onPreExecute shows the progress dialog on the UI thread, doInBackground unzips off it,
		// and onPostExecute dismisses the dialog and shows a toast.
		new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
			ProgressDialog mDlg;
			
			@Override
			protected void onPreExecute() {
				mDlg = new ProgressDialog(SettingActivity.this);
				mDlg.setMessage(getString(R.string.project_example_loading_start));
				mDlg.show();
				super.onPreExecute();
			}

	        @Override
	        protected Boolean doInBackground(Object... params) {
	        	// Casts HomeActivity.homeContext to HomeActivity, so that activity must have set
	        	// it. The list is copied to an array when the task runs.
	        	return ((HomeActivity)HomeActivity.homeContext).
	        			unZip(getApplicationContext(), 
	        					mProjectsToInit.toArray(
	        							new String[mProjectsToInit.size()]), true);
	        }

			@Override
			protected void onPostExecute(Boolean result) {
				// The Boolean result is not checked, so the "done" toast appears whatever unZip
				// returned.
				mDlg.dismiss();
				Toast.makeText(
						getApplicationContext(), 
						getString(R.string.project_example_loading_done), 
						Toast.LENGTH_SHORT).show();
				super.onPostExecute(result);
			}
	    }.execute(new Object());
	}

	
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
	}
	
	/**
	 * Stub whose messenger is handed to the downloader service in onServiceConnected. onPause
	 * disconnects it when it is non-null.
	 */
	IStub mDownloaderClientStub;
	
	@Override
	public void onServiceConnected(Messenger m) {
		// Registers this client's messenger with the service proxy, so progress and state
		// callbacks reach this activity.
		DownloaderServiceMarshaller.CreateProxy(m)
		.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState) {
	    // Only downloading and completed are handled. Completion unzips whatever mProjectsToInit
	    // holds at that moment.
	    switch (newState) {
        case IDownloaderClient.STATE_DOWNLOADING:
        	Toast.makeText(
        			getApplicationContext(), 
        			getString(R.string.project_example_download_start), 
					Toast.LENGTH_SHORT).show();
        	break;
        case IDownloaderClient.STATE_COMPLETED:
        	unZipXAPKZipFiles();
        	break;
	    }
	}
	
	/**
	 * Recurses into directories first, then renames the entry itself when its parent folder name
	 * ends with Bg, Fg, Audio or Video.
	 */
	public void doImageDisplayInGallery(File in, boolean display) {
		
		if (in.isDirectory()) {
			
			// listFiles returns null when a directory cannot be read; such a folder is passed over.
			File[] files = in.listFiles();
			
			if (files != null) {
				for (File file : files) {
					doImageDisplayInGallery(file, display);
				}
			}
		}
		
		// Example: SMART_DIR/x/Bg/pic.png becomes pic.png_hidden when hidden, and pic.png_hidden
		// is cut back by 7 characters to pic.png when shown.
		if (in.getParent().endsWith("Bg") || in.getParent().endsWith("Fg") || in.getParent().endsWith("Audio") || in.getParent().endsWith("Video")) {
			if (display) {
				// show
				
				if (in.getName().endsWith("_hidden")) {
					String path = in.getAbsolutePath();
					
					String newPath = path.substring(0, 
							path.length() -
							"_hidden".length());
					
					// The boolean result of renameTo is not checked, so a failed rename leaves the
					// file as it was.
					in.renameTo(new File(newPath));		
				}
				
				
			} else {
				// hide
				
				if (!in.getName().endsWith("_hidden")) {
					// Files already ending in "_hidden" are skipped, so hiding twice does not add
					// a second suffix.
					in.renameTo(
							new File(
									in.getAbsolutePath() +
									"_hidden"));
				}
			}
		}
	}
}
