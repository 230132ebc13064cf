/*
 * Shows a grid of function names taken from a string-array resource and opens the activity that
 * matches the tapped name. The task and motion entries work differently: they list files and pass
 * create, open and delete requests to a Handler. A checkbox narrows the grid to entries whose
 * model reports canAdd, and the choice is saved in shared preferences as a string. Title-bar
 * actions rename, delete or copy the current project; a copy runs in a background AsyncTask that
 * mirrors the source folder into the custom directory and then makes the copy the current project.
 * The field mMsgCurrent carries the pending task or motion action from a list dialog to the
 * confirm callbacks that run later.
 */
package com.prinotra.smart3;

import static com.prinotra.sdk.connection.ApplicationROBOTIS.appContext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources.NotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart3.util.CustomMediaScanner;
import com.prinotra.smart3.util.CustomTitleBar;
import com.prinotra.smart3.util.Dir;
import com.prinotra.stickygridheaders.StickyGridHeadersGridView;
import com.prinotra.stickygridheaders.StickyGridHeadersSimpleArrayAdapter;
import com.prinotra.ui.connection.DeviceListActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the grid's item listener and as the click listener for the title text, which onClick
 * recognises by view id before starting a rename.
 */
public class FunctionActivity extends Activity implements OnItemClickListener, OnClickListener {
	private StickyGridHeadersGridView mGridView;
	private List<FunctionRowModel> mGridViewItemList;
	private StickyGridHeadersSimpleArrayAdapter<?> mGridViewAdapter;
	SharedPreferences mPref;
	CustomTitleBar mTitleBar;

    private Context functionContext;

	CustomMediaScanner mCustomMediaScanner;
	private CheckBox mFilter;

	/**
	 * Codes carried in Message.arg1 that choose a branch in mHandler. The task and motion codes
	 * differ, so the shared case blocks can tell them apart through msg.arg1 or mMsgCurrent.
	 */
	private final int MSG_SHOW_TASK = 0, MSG_NEW_TASK = 1, MSG_DELETE_TASK = 2, MSG_SHOW_MOTION = 10, MSG_NEW_MOTION = 11, MSG_DELETE_MOTION = 12;
	/**
	 * Key for the filter state, stored as the string form of a boolean and read back with
	 * Boolean.parseBoolean, which defaults to false.
	 */
	private final String PREF_SHOW_FUNCTION_CAN_ADD = "pref_show_function_can_add";

	@Override
	public void onCreate(Bundle savedInstanceState) {

	    // Kept so the anonymous dialog callbacks below can show toasts against this activity.
	    functionContext = this;
		super.onCreate(savedInstanceState);

		// All project state used here (name, group, device address, filter) lives in the default
		// shared preferences of the application.
		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		mTitleBar = new CustomTitleBar(this, R.layout.home_grid);
		mTitleBar.setTitle(mPref.getString("pref_project_name", getString(R.string.app_name)));
		// Only projects in the custom group get a tappable title for renaming and a red delete
		// menu. equalsIgnoreCase returns false for a null argument, so a missing group preference
		// counts as not custom.
		if(getString(R.string.label_smart_project_custom).equalsIgnoreCase(mPref.getString("pref_project_group", null))) {
			mTitleBar.setTitleIcon();
			mTitleBar.getTitle().setOnClickListener(this);
			mTitleBar.getMenu().setText(R.string.project_delete);
			mTitleBar.getMenu().setTextColor(Color.RED);
			mTitleBar.getMenu().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteProjectDialog(mPref.getString("pref_project_name", getString(R.string.app_name)));
				}
			});
		}
		// Copy is offered for every group; showCopyProjectDialog picks the source directory from
		// the stored group.
		mTitleBar.getMenu2().setText(R.string.project_copy);
		mTitleBar.getMenu2().setTextColor(Color.BLUE);
		mTitleBar.getMenu2().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCopyProjectDialog(mPref.getString("pref_project_name", getString(R.string.app_name)));
			}
		});

		mGridView = (StickyGridHeadersGridView) findViewById(R.id.asset_grid);
		// Set listener to the GridView
		mGridView.setOnItemClickListener(this);
		// Set data to the GridView
		mGridViewItemList = new ArrayList<FunctionRowModel>();

		// The filter state saved on the last visit decides how the list is filled the first time.
		final boolean canAdd = Boolean.parseBoolean(mPref.getString(PREF_SHOW_FUNCTION_CAN_ADD, "false"));
		for(String name : getResources().getStringArray(R.array.functions)) {
			FunctionRowModel model = new FunctionRowModel(-1, name);
			// When filtering, only entries whose model marks canAdd are kept; otherwise every name
			// is added in array order. Positions in mGridViewItemList are what getFunctionActivity
			// later uses to look up the tapped entry.
			if(canAdd) {
				if(model.canAdd) mGridViewItemList.add(model);
			} else {
				mGridViewItemList.add(model);
			}
			// Writes back the value it just read, so a missing key is stored as an explicit
			// "false" once the array has at least one entry.
			mPref.edit().putString(PREF_SHOW_FUNCTION_CAN_ADD, Boolean.toString(canAdd)).commit();
		}

		LinearLayout layout = (LinearLayout)findViewById(R.id.filterLayout);
		layout.setVisibility(View.VISIBLE);
		mFilter = (CheckBox)findViewById(R.id.filter);
		mFilter.setVisibility(View.VISIBLE);
		mFilter.setChecked(canAdd);
		mFilter.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Clears and refills the same list object the adapter was given, then notifies it,
				// so the grid redraws from the new contents.
				mGridViewItemList.clear();
				for(String name : getResources().getStringArray(R.array.functions)) {
					FunctionRowModel model = new FunctionRowModel(-1, name);
					if(isChecked) {
						if(model.canAdd) mGridViewItemList.add(model);
					} else {
						mGridViewItemList.add(model);
					}
					// Saves the new checkbox state so the next onCreate starts with the same
					// filter.
					mPref.edit().putString(PREF_SHOW_FUNCTION_CAN_ADD, Boolean.toString(isChecked)).commit();
				}
				mGridViewAdapter.notifyDataSetChanged();
			}
		});
		// The adapter is created after the checkbox listener is attached. This works because the
		// listener reads mGridViewAdapter only when the box is toggled, and by then the field is
		// set.
		mGridViewAdapter = new StickyGridHeadersSimpleArrayAdapter<FunctionRowModel>(getApplicationContext().getApplicationContext(), mGridViewItemList, R.layout.home_header, R.layout.home_item);
		// Set adapter to the GridView
		mGridView.setAdapter(mGridViewAdapter);

		// Used after a rename or copy to scan the project directory.
		mCustomMediaScanner = new CustomMediaScanner(getApplicationContext(), CustomMediaScanner.WAITING_LIMIT_TIME);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The column count follows the screen shape on every resume: 3 columns when the width is
		// less than the height, otherwise 6. For example, a 1080 by 1920 display gives 3 columns.
		if (mGridView != null) {
			@SuppressWarnings("deprecation")
			Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			if (disp.getWidth() < disp.getHeight())
				mGridView.setNumColumns(3);
			else
				mGridView.setNumColumns(6);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// getFunctionActivity returns null for the task, motion and motion-offset entries and for
		// unmatched names. Those entries handle themselves by showing dialogs or starting
		// activities, so nothing more is started here.
		Class<?> intentClass = getFunctionActivity(position);
		if (intentClass != null)
			startActivity(new Intent(getApplicationContext(), intentClass));
	}

	/**
	 * Maps the tapped entry's name to an activity class by comparing it, ignoring case, with each
	 * string resource in turn. The first match wins, so two resources with equal text would always
	 * resolve to the earlier branch.
	 */
	private Class<?> getFunctionActivity(int position) {
		Class<?> intentClass = null;
		String str = mGridViewItemList.get(position).functionName;
		if (getString(R.string.face_detect).equalsIgnoreCase(str))
			intentClass = VisionFaceDetectActivity.class;
		else if (getString(R.string.color_detect).equalsIgnoreCase(str))
			intentClass = VisionColorDetectActivity.class;
		else if (getString(R.string.movement_detect).equalsIgnoreCase(str))
			intentClass = VisionMovementDetectActivity.class;
		else if (getString(R.string.line_detect).equalsIgnoreCase(str))
			intentClass = VisionLineFollowertActivity.class;
		else  if (getString(R.string.background_image).equalsIgnoreCase(str))
			intentClass = BackgroundImageActivity.class;
		else  if (getString(R.string.foreground_image).equalsIgnoreCase(str))
			intentClass = ForegroundImageActivity.class;
		else if (getString(R.string.text).equalsIgnoreCase(str))
			intentClass = TextListActivity.class;
		else if (getString(R.string.number).equalsIgnoreCase(str))
			intentClass = NumberActivity.class;
		else if (getString(R.string.shape).equalsIgnoreCase(str))
			intentClass = ShapeListActivity.class;
		else if (getString(R.string.play_video).equalsIgnoreCase(str))
			intentClass = VideoActivity.class;
		else if (getString(R.string.play_audio).equalsIgnoreCase(str))
			intentClass = AudioActivity.class;
		else if (getString(R.string.camera_record).equalsIgnoreCase(str))
			intentClass = CameraRecordActivity.class;
		else if (getString(R.string.camera_capture).equalsIgnoreCase(str))
			intentClass = CameraCaptureActivity.class;
		else if (getString(R.string.tts).equalsIgnoreCase(str))
			intentClass = TextToSpeechListActivity.class;
		else if (getString(R.string.stt).equalsIgnoreCase(str))
			intentClass = SpeechToTextListActivity.class;
		else if (getString(R.string.musical_instrument).equalsIgnoreCase(str))
					intentClass = MusicalInstrumentListActivity.class;
		else if (getString(R.string.sensor_shake).equalsIgnoreCase(str))
			intentClass = SensorShakeActivity.class;
		else if (getString(R.string.sensor_light).equalsIgnoreCase(str))
			intentClass = SensorLightActivity.class;
		else if (getString(R.string.sensor_magnetic_field).equalsIgnoreCase(str))
			intentClass = SensorMagneticFieldActivity.class;
		else if (getString(R.string.sensor_slope).equalsIgnoreCase(str))
			intentClass = SensorSlopeActivity.class;
		else if (getString(R.string.sensor_orientation).equalsIgnoreCase(str))
			intentClass = SensorOrientationActivity.class;
		else if (getString(R.string.sensor_decibel).equalsIgnoreCase(str))
			intentClass = SensorDecibelActivity.class;
		else if (getString(R.string.touch).equalsIgnoreCase(str))
			intentClass = TouchActivity.class;
		else if (getString(R.string.gesture).equalsIgnoreCase(str))
			intentClass = GestureListActivity.class;
		else if (getString(R.string.volume).equalsIgnoreCase(str))
			intentClass = VolumeActivity.class;
		else if (getString(R.string.vibration).equalsIgnoreCase(str))
			intentClass = VibrationActivity.class;
		else if (getString(R.string.flash).equalsIgnoreCase(str))
			intentClass = FlashActivity.class;
		else if (getString(R.string.installed_app).equalsIgnoreCase(str))
			intentClass = AppListActivity.class;
		else if (getString(R.string.timer).equalsIgnoreCase(str))
			intentClass = TimerActivity.class;
		else if (getString(R.string.time).equalsIgnoreCase(str))
			intentClass = TimeActivity.class;
		else if (getString(R.string.statusbar).equalsIgnoreCase(str))
			intentClass = StatusbarListActivity.class;
		else if (getString(R.string.sms).equalsIgnoreCase(str))
			intentClass = SmsListActivity.class;
		else if (getString(R.string.gmail).equalsIgnoreCase(str))
			intentClass = GmailActivity.class;
		else if (getString(R.string.setting).equalsIgnoreCase(str))
			intentClass = SettingActivity.class;
		else if (getString(R.string.m_task).equalsIgnoreCase(str))  {
			// Lists task files in the application's task directory by extension. The check runs on
			// the lower-cased name, so upper-case extensions also match.
			final File files[] = new File(((ApplicationROBOTIS)getApplicationContext()).TASK).listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					return file.getName().toLowerCase().endsWith(".tskx") ||
							file.getName().toLowerCase().endsWith(".tsk3") ||
							file.getName().toLowerCase().endsWith(".tsk");
				}
			});
			// listFiles returns null when the directory is missing or unreadable. An empty
			// directory returns an empty array and still shows the dialog, with only the new-task
			// row.
			if (files == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.error_db), Toast.LENGTH_SHORT).show();
				return null;
			}
			// Sorting File objects compares their pathnames, and all of these share one parent, so
			// the rows come out in name order.
			Arrays.sort(files);
			// Row 0 is reserved for the new-task entry, so file i sits at row i+1. With two files
			// the rows are new, files[0], files[1], and tapping row 2 maps back to files[1].
			final String []strFiles = new String[files.length + 1];
			for (int i = 1; i <= files.length; i++)
				strFiles[i] = files[i - 1].getName();
			strFiles[0] = getApplicationContext().getString(R.string.new_task);

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getApplicationContext().getString(R.string.delete_with_long_click));
			dialog.setItems(strFiles, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The dialog does not act directly; it posts a Message whose arg1 tells
					// mHandler which step to take.
					Message msg = new Message();
					if (which == 0) {
					    // Creating a new task is refused from Android 11 (API level R) onward;
					    // opening an existing file is still allowed.
					    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
					    {
					        Toast.makeText(functionContext, R.string.cannot_use_upper_android_11, Toast.LENGTH_SHORT).show();
					        return;
                        }
						msg.arg1 = MSG_NEW_TASK;
					}
					else {
						msg.arg1 = MSG_SHOW_TASK;
						// The absolute path travels in msg.obj, and the handler turns it back into
						// a File or a Uri.
						msg.obj = files[which - 1].getAbsolutePath();
					}
					// mMsgCurrent records the chosen action so the later confirm-button callbacks,
					// which do not see this Message, know whether they act on a task or a motion.
					mMsgCurrent = msg.arg1;
					mHandler.sendMessage(msg);
				}
			});
			final AlertDialog alertDialog = dialog.create();
			// The long-click listener is attached in onShow, so the dialog's list view exists when
			// it is set.
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					alertDialog.getListView().setOnItemLongClickListener(new OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
							Message msg = new Message();
							final int realIdx = position;
							// Row 0 is the new-task entry, not a file, so it has nothing to
							// delete.
							if (realIdx == 0) {
								Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.task_cant_be_deleted), Toast.LENGTH_SHORT).show();
								return true;
							} else {
								msg.arg1 = MSG_DELETE_TASK;
								mMsgCurrent = msg.arg1;
								msg.obj = files[realIdx - 1].getAbsolutePath();
								mHandler.sendMessage(msg);
								// The list is closed because it was built from the file array
								// before the deletion.
								alertDialog.dismiss();
							}
							// Returning true consumes the long press, so the normal item click
							// does not fire as well.
							return true;
						}
					});
				}
			});
			alertDialog.show();
		} else if (getString(R.string.m_motion).equalsIgnoreCase(str))
		{
			// Same flow as the task entry, but for .mtnx and .mtn3 files in the motion directory,
			// using the motion message codes and toasts.
			final File files[] = new File(((ApplicationROBOTIS)getApplicationContext()).MOTION).listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					return file.getName().toLowerCase().endsWith(".mtnx") ||
							file.getName().toLowerCase().endsWith(".mtn3");
				}
			});
			if (files == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.error_db), Toast.LENGTH_SHORT).show();
				return null;
			}
			Arrays.sort(files);

			final String []strFiles = new String[files.length + 1];
			for (int i = 1; i <= files.length; i++)
				strFiles[i] = files[i - 1].getName();
			// As with tasks, row 0 is the new-motion entry and file rows are shifted by one.
			strFiles[0] = getApplicationContext().getString(R.string.new_motion);

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getApplicationContext().getString(R.string.delete_with_long_click));
			dialog.setItems(strFiles, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					Message msg = new Message();
					if (which == 0) {
                        // A new motion is refused from Android 11 onward, matching the task rule.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        {
                            Toast.makeText(functionContext, R.string.cannot_use_upper_android_11, Toast.LENGTH_SHORT).show();
                            return;
                        }
						msg.arg1 = MSG_NEW_MOTION;
					}
					else {
						msg.arg1 = MSG_SHOW_MOTION;
						msg.obj = files[which - 1].getAbsolutePath();
					}
					mMsgCurrent = msg.arg1;
					mHandler.sendMessage(msg);
				}
			});
			final AlertDialog alertDialog = dialog.create();
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					alertDialog.getListView().setOnItemLongClickListener(new OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {

							Message msg = new Message();
							final int realIdx = position;
							// Row 0 is the new-motion entry, so a long press on it only shows a
							// toast.
							if (realIdx == 0) {
								Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.motion_cant_be_deleted), Toast.LENGTH_SHORT).show();
								return true;
							} else {
								msg.arg1 = MSG_DELETE_MOTION;
								mMsgCurrent = msg.arg1;
								msg.obj = files[realIdx - 1].getAbsolutePath();
								mHandler.sendMessage(msg);
								alertDialog.dismiss();
							}
							return true;
						}
					});
				}
			});
			alertDialog.show();
		} else if (getString(R.string.motion_offset).equalsIgnoreCase(str)) {
			final String projectName;
			// Custom projects pass the custom group label as the project; other projects pass
			// their stored name, which may be null.
			if (getString(R.string.label_smart_project_custom).equalsIgnoreCase(mPref.getString("pref_project_group", null))) {
				projectName = getString(R.string.label_smart_project_custom);
			} else {
				projectName = mPref.getString("pref_project_name", null);
			}

			SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// A stored device address counts as a past connection. Without one, the user first
			// picks a device, and onActivityResult continues to the offset screen under request
			// code 1.
			String deviceAddress = myPref.getString("extra_device_address", null);

			if (deviceAddress == null) {
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.no_connection_history), Toast.LENGTH_SHORT).show();
				Intent serverIntent = new Intent(getApplicationContext(), DeviceListActivity.class);
				startActivityForResult(serverIntent, 1);
			} else {
				Intent intent = new Intent(getApplicationContext(), MotionOffsetActivity.class);
				// SINGLE_TOP reuses an offset screen already at the top of the stack instead of
				// stacking another.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("project", projectName);
				startActivity(intent);
			}
		}
		// Only the simple branches set intentClass; the task, motion and offset branches return
		// null after doing their own work.
		return intentClass;
	}

	/**
	 * Shared by the list dialogs and the handler's confirm callbacks. It starts at the show-task
	 * value and is overwritten before each message is sent.
	 */
	private int mMsgCurrent = MSG_SHOW_TASK;
	/**
	 * Built with a Callback on the thread that creates the activity, so messages sent from dialog
	 * callbacks run later on that same thread, after the sending click handler returns.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Branches on arg1. arg2 is 1 only for a show message sent right after a new file was
			// created.
			switch (msg.arg1) {
			case MSG_NEW_TASK:
			case MSG_NEW_MOTION: {
				final EditText name = new EditText(getApplicationContext());
				name.setBackgroundColor(Color.WHITE);
				name.setHintTextColor(Color.LTGRAY);
				name.setTextColor(Color.BLACK);
				AlertDialog.Builder builder = new AlertDialog.Builder(FunctionActivity.this);
				if (msg.arg1 == MSG_NEW_TASK)
					builder.setTitle(R.string.input_new_task_name);
				else
					builder.setTitle(R.string.input_new_motion_name);
				builder.setView(name);
				builder.setPositiveButton(getApplicationContext().getString(R.string.label_confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The name is accepted if anything other than plain spaces remains; an
						// empty or all-space name closes the dialog and does nothing.
						if(name.getText().toString().replaceAll(" ", "").length() > 0) {
							InputStream fileIn = null;
							File file = null;
							FileOutputStream fos = null;
							try {
								// The type comes from mMsgCurrent rather than msg.arg1 because
								// this runs later, from the button. The typed name is used as
								// given with the extension appended; for example, "walk" becomes
								// walk.tsk3 in the task directory.
								if (mMsgCurrent == MSG_NEW_TASK)
									file = new File(((ApplicationROBOTIS)getApplicationContext().getApplicationContext()).TASK + "/" + name.getText().toString() + ".tsk3");
								else
									file = new File(((ApplicationROBOTIS)getApplicationContext().getApplicationContext()).MOTION + "/" + name.getText().toString() + ".mtn3");

								// An existing file is never overwritten. The return also skips the
								// show step below, and the finally block still runs with both
								// streams null.
								if (file.exists()) {
									Toast.makeText(
											getApplicationContext(),
											getApplicationContext().getString(R.string.file_exist),
											Toast.LENGTH_LONG).show();
									return;
								}

								// The new file starts as a copy of the bundled sample
								if (mMsgCurrent == MSG_NEW_TASK)
									fileIn = getResources().openRawResource(R.raw.sample_task);
								else
									fileIn = getResources().openRawResource(R.raw.sample_motion);

								// Copies the raw resource 1024 bytes at a time until read reports
								// end of stream.
								byte[] buffer = new byte[1024];
								int read = 0;
								fos = new FileOutputStream(file);
								while ((read = fileIn.read(buffer)) > 0) {
									fos.write(buffer, 0, read);
								}
							} catch (NotFoundException e1) {
							} catch (FileNotFoundException e1) {
							} catch (IOException e) {
							} finally {
								// Each stream is closed in its own try, so a failure closing one
								// does not prevent closing the other.
								try {
									if (fileIn != null)
										fileIn.close();
								} catch (Exception e) {
								}
								try {
									if (fos != null)
										fos.close();
								} catch (Exception e) {
								}
							}

							// Success is judged by whether the file exists after the copy, not by
							// the caught exceptions. If FileOutputStream could not create the
							// file, the name error toast is shown instead.
							if (file.exists()) {
								Message msgshow = new Message();
								if (mMsgCurrent == MSG_NEW_TASK) {
									msgshow.arg1 = MSG_SHOW_TASK;
									// arg2 set to 1 tells the show branch to add the "new" extra
									// for the receiving app.
									msgshow.arg2 = 1;
								}
								else {
									msgshow.arg1 = MSG_SHOW_MOTION;
									msgshow.arg2 = 1;
								}
								// mMsgCurrent moves to the show code here, so it no longer holds
								// the new-file code after this point.
								mMsgCurrent = msgshow.arg1;
								// obj holds a File here rather than a path String; the show branch
								// only calls toString on it, which gives the path either way.
								msgshow.obj = file.getAbsoluteFile();
								mHandler.sendMessage(msgshow);
							}
							else {
								if (mMsgCurrent == MSG_NEW_TASK) {
									Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error_new_task_name), Toast.LENGTH_LONG).show();
								}
								else {
									Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error_new_motion_name), Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				});
				builder.setNegativeButton(getApplicationContext().getString(R.string.label_cancel), null);
				builder.create().show();
			}
			break;
			case MSG_DELETE_TASK:
			case MSG_DELETE_MOTION: {
				// Deletion asks for a second confirmation, with the file name as the dialog title.
				final File file = new File(msg.obj.toString());
				AlertDialog.Builder dialog = new AlertDialog.Builder(FunctionActivity.this);

				dialog.setTitle(file.getName());
				dialog.setPositiveButton(getApplicationContext().getString(R.string.label_delete), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// File.delete returns false instead of throwing when removal fails, which
						// leads to the can't-be-deleted toast. mMsgCurrent picks the task or
						// motion wording.
						if (file.delete()) {
							if (mMsgCurrent == MSG_DELETE_TASK) {
								Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.task_deleted), Toast.LENGTH_LONG).show();
							}
							else {
								Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.motion_deleted), Toast.LENGTH_LONG).show();
							}
						}
						else {
							if (mMsgCurrent == MSG_DELETE_TASK) {
								Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.task_cant_be_deleted), Toast.LENGTH_LONG).show();
							}
							else {
								Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.motion_cant_be_deleted), Toast.LENGTH_LONG).show();
							}
						}
					}
				});
				dialog.setNegativeButton(getApplicationContext().getString(R.string.label_cancel), null);
				dialog.create().show();

			}
			break;
			// Opens the task in an external app through an explicit component, sending the path as
			// data and the whole file text as an extra. Any exception thrown here, such as when
			// that component is not installed, sends the user to the store page instead.
			case MSG_SHOW_TASK: {
				String text="";
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setComponent(new ComponentName("com.prinotra.task2", "com.prinotra.task2.DirectlyLoadActivity"));
					// setAction replaces the ACTION_VIEW given to the constructor, so this intent
					// goes out as ACTION_SEND.
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra("packageName", getPackageName());
					if(msg.arg2 == 1) {
						intent.putExtra("new", true);
					}

					// The data is the plain file path parsed as a Uri, with no scheme.
					intent.setData(Uri.parse(msg.obj.toString()));

                    // FileProvider.getUriForFile throws IllegalArgumentException for a path
                    // outside the provider's configured roots, and that exception reaches the
                    // outer catch, which opens the store page.
                    Uri fileUri = FileProvider.getUriForFile(functionContext, "com.prinotra.smart3.fileprovider",
                            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/TEST/test.tskx" ));
                    Log.d("File_test", fileUri.toString());

					File file = new File(msg.obj.toString());
					BufferedReader br;

					try {
						br = new BufferedReader(new FileReader(file));
						String line;
						// A newline is appended after every line, so non-empty text always ends
						// with one. On a read error, the text gathered so far is still sent.
						while ((line = br.readLine()) != null) {
							text += line;
							text += "\n";
						}
						br.close();
					}
					catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
					intent.putExtra("taskFileText", text);
					intent.putExtra("fixOpenPath", true);
					// NEW_TASK is required because the intent is started from the application
					// context rather than from the activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getApplicationContext().startActivity(intent);
				}
				catch(Exception e) {
				    Log.e("File_test", e.toString());
					Uri uri = Uri.parse("market://details?id=com.prinotra.task2");

					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(intent);
					// msg.arg1 is MSG_SHOW_TASK throughout this branch, so the task link message
					// is the one shown.
					if (msg.arg1 == MSG_SHOW_TASK) {
						Toast.makeText(
								getApplicationContext(),
								getApplicationContext().getString(R.string.m_task_link_message),
								Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(
								getApplicationContext(),
								getApplicationContext().getString(R.string.m_motion_link_message),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
			// Same as the task branch but targets a different package, keeps ACTION_VIEW, and
			// sends the content under motionFileText.
			case MSG_SHOW_MOTION: {
				String text="";
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setComponent(new ComponentName("com.prinotra.task3", "com.prinotra.task3.DirectlyLoadActivity"));
					intent.putExtra("packageName", getPackageName());
					if(msg.arg2 == 1) {
						intent.putExtra("new", true);
					}

					intent.setData(Uri.parse(msg.obj.toString()));

					File file = new File(msg.obj.toString());
					BufferedReader br;

					try {
						br = new BufferedReader(new FileReader(file));
						String line;
						while ((line = br.readLine()) != null) {
							text += line;
							text += "\n";
						}
						br.close();
					}
					catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
					intent.putExtra("motionFileText", text);
					intent.putExtra("fixOpenPath", true);
					// NEW_TASK is needed here too, since the start goes through the application
					// context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getApplicationContext().startActivity(intent);
				}
				catch(Exception e) {
					Uri uri = Uri.parse("market://details?id=com.prinotra.task3");

					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(intent);
					// msg.arg1 is MSG_SHOW_MOTION in this branch, so the else picks the motion
					// link message.
					if (msg.arg1 == MSG_SHOW_TASK) {
						Toast.makeText(
								getApplicationContext(),
								getApplicationContext().getString(R.string.m_task_link_message),
								Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(
								getApplicationContext(),
								getApplicationContext().getString(R.string.m_motion_link_message),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
			}
			return true;
		}
	});

	/**
	 * Removes the project through Dir.deleteDir after an OK, then closes this screen. Any
	 * exception leaves the screen open and shows an error toast.
	 */
	private void showDeleteProjectDialog(String projectName) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.project_delete));
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					Dir.deleteDir(getApplicationContext(), projectName);
					Toast.makeText(getApplicationContext(), getString(R.string.project_deleted), Toast.LENGTH_SHORT).show();
					// finish leaves this screen once the project it was showing has been removed.
					finish();
				}
				catch(Exception e) {
					Toast.makeText(getApplicationContext(), getString(R.string.error_project_delete), Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.setNegativeButton("Cancel", null);
		AlertDialog alertDialog = dialog.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	/**
	 * Asks for a copy name, with the current name as the hint. The copy always lands under the
	 * custom directory, whichever group the source belongs to.
	 */
	private void showCopyProjectDialog(String projectName) {
		final EditText name = new EditText(getApplicationContext());
		name.setHint(projectName);
		name.setBackgroundColor(Color.WHITE);
		name.setHintTextColor(Color.LTGRAY);
		name.setTextColor(Color.BLACK);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.project_copy);
		dialog.setView(name);

		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String current = mPref.getString("pref_project_name", getString(R.string.app_name));
				String copy = name.getText().toString();
				// Rejects a blank name or one equal to the hint ignoring case; for example, a hint
				// of Robot with input robot is refused.
				if("".equalsIgnoreCase(copy.replaceAll(" ", "")) || copy.equalsIgnoreCase(name.getHint().toString())) {
					Toast.makeText(getApplicationContext(), R.string.error_project_copy, Toast.LENGTH_SHORT).show();
				}
				else {
					File temp = new File(((ApplicationROBOTIS) appContext).CUSTOM_DIR + "/" + copy);
					// An existing folder with that name blocks the copy, so the task never merges
					// into an existing project.
					if (temp.exists()) {
						Toast.makeText(getApplicationContext(), R.string.error_project_copy_exist, Toast.LENGTH_SHORT).show();
					}
					else {
						// Custom projects copy from their own folder under the custom directory,
						// and example projects copy from the system directory using the
						// application's PROJECT_NAME. Any other group is refused.
						if (getString(R.string.label_smart_project_custom).equalsIgnoreCase(mPref.getString("pref_project_group", null))) {
							CopyTask task = new CopyTask();
							// execute takes the source path first and the destination second;
							// doInBackground reads them in that order.
							task.execute(((ApplicationROBOTIS) appContext).CUSTOM_DIR + "/" + current, ((ApplicationROBOTIS) appContext).CUSTOM_DIR + "/" + copy);
						}
						else if (getString(R.string.label_smart_project_example).equalsIgnoreCase(mPref.getString("pref_project_group", null))) {
							try {
								String projectName = ((ApplicationROBOTIS)getApplication()).PROJECT_NAME;
								if(projectName != null) {
									CopyTask task = new CopyTask();
									task.execute(((ApplicationROBOTIS)appContext).SYSTEM_DIR + "/" + projectName, ((ApplicationROBOTIS)appContext).CUSTOM_DIR+"/"+copy);
								}
								else {
									Toast.makeText(getApplicationContext(), getString(R.string.error_project_copy_invalid_src_project), Toast.LENGTH_SHORT).show();
								}
							} catch (NotFoundException e) {
								Toast.makeText(getApplicationContext(), getString(R.string.error_project_copy_invalid_src_project), Toast.LENGTH_SHORT).show();
							}
						}
						else {
							Toast.makeText(getApplicationContext(), getString(R.string.error_project_copy_invalid_src_project), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		dialog.setNegativeButton("Cancel", null);
		AlertDialog alertDialog = dialog.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Only the title view starts a rename, and onCreate and onPostExecute attach this listener
		// to the title only for custom projects.
		if(v.getId() == mTitleBar.getTitle().getId()) {
			final EditText name = new EditText(getApplicationContext());
			name.setHint(mPref.getString("pref_project_name", getString(R.string.app_name)));
			name.setBackgroundColor(Color.WHITE);
			name.setHintTextColor(Color.LTGRAY);
			name.setTextColor(Color.BLACK);

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.project_rename);
			dialog.setView(name);

			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String before = mPref.getString("pref_project_name", getString(R.string.app_name));
					String newname = name.getText().toString();
					// Same checks as the copy dialog: blank names, and names equal to the current
					// one ignoring case, are refused.
					if("".equalsIgnoreCase(newname.replaceAll(" ", "")) || newname.equalsIgnoreCase(name.getHint().toString())) {
						Toast.makeText(getApplicationContext(), R.string.error_project_rename, Toast.LENGTH_SHORT).show();
					}
					else {
						File temp = new File(((ApplicationROBOTIS) appContext).CUSTOM_DIR + "/" + newname);
						if (temp.exists()) {
							Toast.makeText(getApplicationContext(), R.string.error_project_rename_exist, Toast.LENGTH_SHORT).show();
						}
						else {
							File dir = new File(((ApplicationROBOTIS)appContext).CUSTOM_DIR + "/" + before);
							// renameTo returns false instead of throwing, so a failed rename
							// leaves the stored name and the title unchanged.
							if ( dir.renameTo(new File(((ApplicationROBOTIS)appContext).CUSTOM_DIR + "/" + newname)) ) {
								try {
									// Dir.changeDir runs before the preference is written. If it
									// throws, the folder has been renamed but the stored name
									// keeps the old value, and the rename_ok_but_error toast is
									// shown.
									Dir.changeDir(getApplicationContext(), newname, getString(R.string.label_smart_project_custom));

									mPref.edit().putString("pref_project_name", newname).commit();
									mTitleBar.setTitle(mPref.getString("pref_project_name", getString(R.string.app_name)));
									mCustomMediaScanner.scan(new File(((ApplicationROBOTIS)getApplicationContext()).PROJET_DIR));
									Toast.makeText(getApplicationContext(), getString(R.string.project_changed), Toast.LENGTH_SHORT).show();
								}
								catch(Exception e) {
									Toast.makeText(getApplicationContext(), getString(R.string.project_rename_ok_but_error), Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.error_project_rename_invalid_src_project), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});
			dialog.setNegativeButton("Cancel", null);
			AlertDialog alertDialog = dialog.create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
		}
	}

	/**
	 * Copies a project folder tree in the background while a non-cancelable dialog shows a
	 * percentage. The screen orientation is locked in onPreExecute and released in onPostExecute.
	 */
	private class CopyTask extends AsyncTask<String, String, Void> {
		File mSrcFolder, mDestFolder;
		private AlertDialog dialog;
		/**
		 * Bytes copied so far and total bytes of the source tree, which together give the
		 * percentage.
		 */
		long mReadLenth = 0, mTotalLenth = 0;

		/**
		 * Maps each source path to its destination by replacing the base prefix, SYSTEM_DIR or
		 * CUSTOM_DIR plus the source name, with CUSTOM_DIR plus the destination name; for example,
		 * CUSTOM_DIR/A/sub/x becomes CUSTOM_DIR/B/sub/x. Each directory is made before its
		 * children are visited, so files find their parent folder.
		 */
		public void copyRecursive(File srcFolder) {
			if(srcFolder.isDirectory()) {
				// The base prefix is chosen by whether the path contains SYSTEM_DIR anywhere.
				if(srcFolder.getAbsolutePath().indexOf(((ApplicationROBOTIS)appContext).SYSTEM_DIR) >= 0)
					(new File( srcFolder.getAbsolutePath().replace(((ApplicationROBOTIS)appContext).SYSTEM_DIR + "/" + mSrcFolder.getName(), ((ApplicationROBOTIS)appContext).CUSTOM_DIR + "/" + mDestFolder.getName()) )).mkdir();
				else
					(new File( srcFolder.getAbsolutePath().replace(((ApplicationROBOTIS)appContext).CUSTOM_DIR + "/" + mSrcFolder.getName(), ((ApplicationROBOTIS)appContext).CUSTOM_DIR + "/" + mDestFolder.getName()) )).mkdir();
				// listFiles returns null for an unreadable directory, which is passed over.
				File[] files = srcFolder.listFiles();
				for(File temp: files != null ? files : new File[0])
				{
					copyRecursive(temp);
				}
			} else {
				File destFile = (srcFolder.getAbsolutePath().indexOf(((ApplicationROBOTIS)appContext).SYSTEM_DIR) >= 0) ?
						new File( srcFolder.getAbsolutePath().replace(((ApplicationROBOTIS)appContext).SYSTEM_DIR  + "/" + mSrcFolder.getName(), ((ApplicationROBOTIS)appContext).CUSTOM_DIR + "/" + mDestFolder.getName()) ) :
						new File( srcFolder.getAbsolutePath().replace(((ApplicationROBOTIS)appContext).CUSTOM_DIR + "/" + mSrcFolder.getName(), ((ApplicationROBOTIS)appContext).CUSTOM_DIR + "/" + mDestFolder.getName()) );
				// try-with-resources closes both streams even when copying fails. A failed file is
				// logged and the walk goes on to the next entry.
				try (FileInputStream fis = new FileInputStream(srcFolder);
						FileOutputStream fos = new FileOutputStream(destFile)) {
					int read = 0;
					byte[] buffer = new byte[1024];
					while((read = fis.read(buffer)) > 0)
					{
						fos.write(buffer, 0, read);
						mReadLenth += read;
						// Progress is published after every chunk, as strings. With 512 KB copied
						// of 2 MB, onProgressUpdate shows 25.
						publishProgress(Float.toString(mReadLenth), Float.toString(mTotalLenth));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// Releases the orientation lock taken in onPreExecute before anything else.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			dialog.setMessage(String.format(getString(R.string.completing_task_percent), 100));
			dialog.setCancelable(true);
			if (dialog.isShowing()) {
				try {
					dialog.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			String label = getString(R.string.label_smart_project_custom);
			try {
				// Makes the copy the current project in the custom group. The title bar then gets
				// the same rename and delete wiring that onCreate gives custom projects.
				Dir.changeDir(getApplicationContext(), mDestFolder.getName(), label);

				mPref.edit().putString("pref_project_name", mDestFolder.getName()).commit();
				mTitleBar.setTitle(mPref.getString("pref_project_name", getString(R.string.app_name)));
				mTitleBar.setTitleIcon();
				mTitleBar.getTitle().setOnClickListener(FunctionActivity.this);
				mTitleBar.getMenu().setText(R.string.project_delete);
				mTitleBar.getMenu().setTextColor(Color.RED);
				mTitleBar.getMenu().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDeleteProjectDialog(mPref.getString("pref_project_name", getString(R.string.app_name)));
					}
				});
				mCustomMediaScanner.scan(new File(((ApplicationROBOTIS)getApplicationContext()).PROJET_DIR));
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.project_changed), Toast.LENGTH_SHORT).show();
			} catch (Exception e1) {
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.project_copy_ok_but_error), Toast.LENGTH_SHORT).show();
				e1.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			// Locks the orientation to the current rotation, so turning the device during the copy
			// does not recreate the activity that the dialog and callbacks refer to.
			switch(getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
			case Surface.ROTATION_90: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
			case Surface.ROTATION_180: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); break;
			case Surface.ROTATION_270: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); break;
			}

			dialog = new AlertDialog.Builder(FunctionActivity.this).create();
			dialog.setMessage(String.format(getString(R.string.completing_task_percent), 0));
			// The dialog cannot be dismissed by the user while copying; onPostExecute makes it
			// cancelable again and dismisses it.
			dialog.setCancelable(false);

			try {
				dialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		@Override
		protected void onProgressUpdate(String... values) {
			// The cast truncates the ratio; for example, 0.999 of the total shows as 99.
			dialog.setMessage(String.format(getString(R.string.completing_task_percent), (int)((Float.parseFloat(values[0]) / Float.parseFloat(values[1])) * 100)));
		}

		@Override
		protected Void doInBackground(String... params) {
			// params[0] is the source folder and params[1] the destination, as passed to execute.
			mSrcFolder = new File(params[0]);
			mDestFolder = new File(params[1]);

			if(mSrcFolder != null) {
				// The total is measured before copying starts, so the percentage has a fixed
				// denominator.
				mTotalLenth = getFolderSize(mSrcFolder);
				copyRecursive(mSrcFolder);
			}
			return null;
		}

		/**
		 * Sums file lengths over the whole tree by recursion; directories count only through the
		 * files they contain.
		 */
		public long getFolderSize(File folder) {
			long size = 0;
			for (File file : folder.listFiles()) {
				size += (file.isFile()) ? file.length() : getFolderSize(file);
			}
			return size;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the device picker started by the motion-offset entry. On
		// success this builds the same offset intent that getFunctionActivity does when an address
		// is already stored.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				final String projectName;
				if (getString(R.string.label_smart_project_custom).equalsIgnoreCase(mPref.getString("pref_project_group", null))) {
					projectName = getString(R.string.label_smart_project_custom);
				} else {
					projectName = mPref.getString("pref_project_name", null);
				}

				Intent intent = new Intent(getApplicationContext(), MotionOffsetActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("project", projectName);
				startActivity(intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
