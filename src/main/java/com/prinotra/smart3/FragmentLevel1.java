/*
 * Shows a grid of project tiles and routes taps on them to run or edit a project. The tiles are
 * either the example lessons found in the system directory or the folders in the custom directory.
 * setLayout rebuilds the whole grid from disk when the view is created and on each resume, first
 * freeing the old tiles' bitmaps through recycleImages. Each tile and edit button carries a Tag
 * holding a project name and a mode. onClick reads that Tag, makes the project current through
 * changeDir, then opens the robot screen (after Bluetooth and device checks) or the function
 * editor. A "new project" entry opens a dialog that creates a folder and rebuilds the grid.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.sdk.connection.BTConnection;
import com.prinotra.smart3.util.Dir;
import com.prinotra.ui.connection.DeviceListActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Fragment whose only click listener is itself, so every clickable view it builds must carry a Tag
 * or onClick fails on the cast.
 */
public class FragmentLevel1 extends Fragment implements View.OnClickListener {
	private Context mContext;
	SharedPreferences mPref;
	View mRootView;
	/**
	 * Chooses the example branch in setLayout and changeDir when it equals the example label,
	 * ignoring case; onAttach sets it to that label.
	 */
	String mGroupName;
	/**
	 * Parallel to mExampleImages: index i in one list must match index i in the other, so removals
	 * are applied to both.
	 */
	ArrayList<String> mExampleFolders = new ArrayList<String>();
	ArrayList<String> mExampleImages = new ArrayList<String>();

	/**
	 * Refills both lists from scratch, so repeated setLayout calls start from the full twelve
	 * entries before filtering.
	 */
	public void initProjectList() {
		mExampleFolders.clear();
		mExampleFolders.add("example_01");
		mExampleFolders.add("example_02");
		mExampleFolders.add("example_03");
		mExampleFolders.add("example_04");
		mExampleFolders.add("example_05");
		mExampleFolders.add("example_06");
		mExampleFolders.add("example_07");
		mExampleFolders.add("example_08");
		mExampleFolders.add("example_09");
		mExampleFolders.add("example_10");
		mExampleFolders.add("example_11");
		mExampleFolders.add("example_12");

		mExampleImages.clear();
		mExampleImages.add("img_lesson_01.png");
		mExampleImages.add("img_lesson_02.png");
		mExampleImages.add("img_lesson_03.png");
		mExampleImages.add("img_lesson_04.png");
		mExampleImages.add("img_lesson_05.png");
		mExampleImages.add("img_lesson_06.png");
		mExampleImages.add("img_lesson_07.png");
		mExampleImages.add("img_lesson_08.png");
		mExampleImages.add("img_lesson_09.png");
		mExampleImages.add("img_lesson_10.png");
		mExampleImages.add("img_lesson_11.png");
		mExampleImages.add("img_lesson_12.png");
	}

	@Override
	public void onAttach(Activity activity) {
		mContext = activity.getApplicationContext();
		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Read before super.onAttach, and later compared against the example label to pick the
		// tile source.
		mGroupName = getString(R.string.label_smart_project_example);
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the grid on every resume so projects added or removed elsewhere show up, and
		// the highlight follows the saved current project.
		setLayout();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied to the root.
		mRootView = inflater.inflate(R.layout.list_view_level, null);
		setLayout();
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		// Frees tile bitmaps before the views are dropped; setLayout does the same before
		// rebuilding.
		recycleImages();
		super.onDestroyView();
	}

	/**
	 * Walks root rows, then FrameLayout cells, then each cell's LinearLayout children (the label
	 * and the edit box), recycling every ImageView bitmap. Any cast or null failure is caught and
	 * printed, which stops the walk early.
	 */
	public void recycleImages() {
		LinearLayout root = (LinearLayout) mRootView.findViewById(R.id.root);
		try {
			for (int i = 0; i < root.getChildCount(); i++) {
				LinearLayout row = (LinearLayout) root.getChildAt(i);
				for (int j = 0; j < row.getChildCount(); j++) {
					FrameLayout cell = (FrameLayout) row.getChildAt(j);
					for(int k=0; k<cell.getChildCount(); k++) {
						
						LinearLayout label = (LinearLayout) cell.getChildAt(k);
						for(int l=0; l<label.getChildCount(); l++) {
							if(label.getChildAt(l) instanceof ImageView) {
								ImageView imageView = (ImageView) label.getChildAt(l);
								
								Drawable d = imageView.getDrawable();
								if(d instanceof BitmapDrawable) {
									Bitmap b = ((BitmapDrawable) d).getBitmap();
									if(b!=null) b.recycle();
								}
								if(d!=null) {
									// Detaching the callback stops the drawable from holding a
									// reference to its old view.
									d.setCallback(null);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 1 is the device picker started from onClick when no device address is saved;
		// only a successful pick goes on to SmartActivity.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				Intent i = new Intent(mContext, SmartActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			}
			break;
		}
	}

	public void setLayout() {
		// Old bitmaps are recycled before removeAllViews, since the rebuilt grid holds only new
		// drawables.
		recycleImages();
		initProjectList();
		ArrayList<String> mProjects = new ArrayList<String>();
		if (getString(R.string.label_smart_project_example)
				.equalsIgnoreCase(mGroupName)) {
			// The system directory listing decides which examples exist; its leading "new project"
			// entry is discarded at the clear below.
			mProjects = getProjectList(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SYSTEM_DIR);
			// Iterates backwards so removing index i does not shift the entries still to be
			// checked, keeping folders and images aligned.
			for (int i = mExampleFolders.size() - 1; i >= 0; i--)
				if (mProjects.indexOf(mExampleFolders.get(i)) < 0) {
					mExampleFolders.remove(i);
					mExampleImages.remove(i);
				}
			mProjects.clear();
			mProjects.addAll(mExampleFolders);
		} else {
			mProjects = getProjectList(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).CUSTOM_DIR);
		}

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int pxcell = 0;
		// A cell is half the shorter screen side, e.g. 1080x1920 portrait gives 540 px cells.
		if (width > height)
			pxcell = height / 2;
		else
			pxcell = width / 2;
		// Landscape uses 3 columns and portrait 2.
		int column = 0;
		if (width > height)
			column = 3;
		else
			column = 2;
		float size = mProjects.size();
		// Float division before ceil rounds up partial rows: 13 projects in 3 columns gives
		// ceil(4.33) = 5 rows, the last with two empty cells.
		int row = (int) Math.ceil(size / column);
		LinearLayout root = (LinearLayout) mRootView.findViewById(R.id.root);
		root.removeAllViews();
		for (int i = 0; i < row; i++) {
			LinearLayout linear = new LinearLayout(mContext);
			linear.setOrientation(LinearLayout.HORIZONTAL);
			LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			param.weight = 1;
			param.width = pxcell;
			param.height = pxcell;
			param.setMargins(10, 10, 10, 10);
			for (int j = 0; j < column; j++) {
				FrameLayout content = new FrameLayout(mContext);
				content.setLayoutParams(param);

				LinearLayout label = new LinearLayout(mContext);
				label.setOrientation(LinearLayout.VERTICAL);
				LayoutParams labelParam = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				label.setLayoutParams(labelParam);

				TextView textView = new TextView(mContext);
				textView.setTextColor(Color.WHITE);

				ImageView imageView = new ImageView(mContext);
				LayoutParams imageViewParam = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(imageViewParam);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

				// Cells past the end of the list keep an empty title, get no Tag or listener, and
				// are never highlighted.
				String title = "";
				// Row-major index: in 2 columns, row 1 column 1 is entry 3.
				int order = i * column + j;
				if (size > order) {
					if (getString(R.string.label_smart_project_example)
							.equalsIgnoreCase(mGroupName)) {
						title = getString(R.string.label_smart_project_example)
								+ "/"
								+ getString(getResources().getIdentifier(
										mExampleFolders.get(order), "string",
										mContext.getPackageName()));
						// Keeps the segment after the first "/", which is the string resource
						// named by the folder, e.g. example_01's display name.
						title = title.split("/")[1];
						textView.setText(title);

						InputStream in = null;
						try {
							in = mContext.getAssets().open(
									mExampleImages.get(order));
							Drawable d = Drawable.createFromStream(in, null);
							imageView.setImageDrawable(d);
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Semi-transparent white backing (alpha 215 of 255) behind the lesson
						// image.
						imageView.setBackgroundColor(Color.WHITE);
						imageView.getBackground().setAlpha(215);

						// The tag holds the folder name, not the display title, because changeDir
						// resolves the display name itself.
						label.setTag(new Tag(Tag.MODE_RUN, mExampleFolders
								.get(order)));
					} else {
						title = mProjects.get(order);
						textView.setText(title);

						InputStream in = null;
						try {
							in = mContext.getAssets().open(
									"img_lesson_custom.png");
							Drawable d = Drawable.createFromStream(in, null);
							imageView.setImageDrawable(d);
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Custom tiles use the folder name as both title and tag; the first tile
						// here is the "new project" entry.
						label.setTag(new Tag(Tag.MODE_RUN, title));
					}
					label.setOnClickListener(this);
				}
				label.addView(textView);
				label.addView(imageView);
				content.addView(label);

				// edit project
				if (!getString(R.string.project_new)
						.equalsIgnoreCase(title)) {
					// The "new project" tile gets no edit box; empty cells get an empty box with
					// no button.
					LinearLayout editLL = new LinearLayout(mContext);
					editLL.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
					editLL.setPadding(10, 10, 10, 10);
					if (size > order) {
						LayoutParams editBtnParam = new LinearLayout.LayoutParams(
								pxcell / 2, pxcell / 4);
						Button editBtn = new Button(mContext);
						editBtn.setLayoutParams(editBtnParam);
						editBtn.setText(R.string.label_edit);
						editBtn.setBackgroundColor(Color.BLACK);
						editBtn.getBackground().setAlpha(150);
						editBtn.setTextColor(Color.LTGRAY);
						// Same split as the label tag: folder name for examples, title for custom
						// projects.
						if (getString(R.string.label_smart_project_example)
								.equalsIgnoreCase(mGroupName))
							editBtn.setTag(new Tag(
									FragmentLevel1.Tag.MODE_EDIT,
									mExampleFolders.get(order)));
						else
							editBtn.setTag(new Tag(
									FragmentLevel1.Tag.MODE_EDIT, title));
						editBtn.setOnClickListener(this);
						editLL.addView(editBtn);
					}
					content.addView(editLL);
				}

				linear.addView(content);

				// Highlights the tile whose title and group match the saved current project. A
				// missing preference becomes the text "null" through String.valueOf and so matches
				// no tile.
				if (title
						.equalsIgnoreCase(String.valueOf(mPref
								.getString("pref_project_name", null)))
						&& mGroupName
								.equalsIgnoreCase(String.valueOf(mPref
										.getString("pref_project_group", null))))
					label.setBackgroundResource(R.drawable.border_yellow_bold);
				else
					label.setBackgroundResource(R.drawable.border_none_bold);
			}
			((LinearLayout) mRootView.findViewById(R.id.root)).addView(linear);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible();
	}

	/*
	 * onClick listener about views
	 */
	@Override
	public void onClick(View v) {
		// Both tile labels and edit buttons carry a Tag, so this cast holds for every view that
		// has this listener.
		int tagMode = ((Tag) v.getTag()).mode;
		String project = ((Tag) v.getTag()).projectName;
		if (tagMode == Tag.MODE_RUN) {
			if (getString(R.string.project_new).equalsIgnoreCase(project))
				showAddProjectDialog();
			else {
				changeDir(project);
				// Order of checks: Bluetooth must be on, then a device address must be saved;
				// otherwise the device picker is shown and onActivityResult continues the launch.
				if (BTConnection.isEnableBluetooth()) {
					if (PreferenceManager.getDefaultSharedPreferences(mContext)
							.getString("extra_device_address", null) == null) {
						Toast.makeText(mContext,
								getString(R.string.no_connection_history),
								Toast.LENGTH_SHORT).show();
						startActivityForResult(new Intent(mContext,
								DeviceListActivity.class), 1);
						return;
					}
					Intent i = new Intent(mContext, SmartActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
				} else {
					// The run is not resumed after Bluetooth is enabled; the toast asks the user
					// to tap again.
					startActivity(new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE));
					Toast.makeText(
							mContext,
							getString(R.string.enable_bluetooth_then_run_again),
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			// Edit mode: makes the project current, then opens the function editor without any
			// Bluetooth checks.
			if (getString(R.string.project_new).equalsIgnoreCase(project))
				showAddProjectDialog();
			else {
				changeDir(project);
				startActivity(new Intent(mContext, FunctionActivity.class));
			}
		}
	}

	/**
	 * Makes the given project current for the active group and saves its display name as
	 * pref_project_name, the same value setLayout compares for highlighting. Failures are only
	 * printed, so the caller continues anyway.
	 */
	public void changeDir(String title) {
		try {
			String custom = getString(R.string.label_smart_project_custom);
			if (getString(R.string.label_smart_project_example).equalsIgnoreCase(mGroupName)) {
				String ex = getString(R.string.label_smart_project_example);                
				Dir.changeDir(mContext, title, ex);
				
				String fullPath = getString(R.string.label_smart_project_example)
				+ "/"
				+ getString(getResources().getIdentifier(title,"string", mContext.getPackageName()));
				// For examples the saved name is the resource string looked up from the folder
				// name, matching the tile title built in setLayout.
				mPref.edit().putString("pref_project_name", fullPath.split("/")[1]).commit();
			}
			else {
				Dir.changeDir(mContext, title, custom);
				mPref.edit().putString("pref_project_name", title).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * class for tag
	 */
	class Tag {

		/**
		 * Tile labels use MODE_RUN; edit buttons use MODE_EDIT.
		 */
		public static final int MODE_RUN = 0;
		public static final int MODE_EDIT = 1;
		int mode;
		String projectName;

		public Tag(int m, String p) {
			mode = m;
			projectName = p;
		}
	}

	/*
	 * add project action
	 */
	private void showAddProjectDialog() {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_single_edittext, null);
		final EditText editText = (EditText) view.findViewById(R.id.text);
		editText.setWidth(getActivity().getWindowManager().getDefaultDisplay()
				.getWidth());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.project_new));
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		// Creation runs on any dismissal, whether from Enter, back, or touching outside, so there
		// is no separate confirm button.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Blank or whitespace-only names do nothing.
				String name = editText.getText().toString().trim();
				if (name.length() > 0) {
					try {
						ArrayList<String> projectList = new ArrayList<String>();
						// Rereads the custom directory at dismissal; if it cannot be listed, the
						// resulting exception shows the error toast.
						for (File item : new File(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).CUSTOM_DIR)
								.listFiles())
							if (item.isDirectory())
								projectList.add(item.getName());

						// The duplicate check is exact and case-sensitive against existing
						// subfolder names.
						if (projectList.contains(name))
							Toast.makeText(mContext,
									getString(R.string.project_exist),
									Toast.LENGTH_SHORT).show();
						else {
							Dir.makeDir(mContext, name);
							Toast.makeText(mContext,
									getString(R.string.project_added),
									Toast.LENGTH_SHORT).show();
							// Rebuilds the grid so the new folder appears as a tile.
							setLayout();
						}
					} catch (Exception e) {
						Toast.makeText(mContext,
								getString(R.string.error_project_new),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Enter on key-up dismisses the dialog, which triggers the creation in the dismiss
		// listener.
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& KeyEvent.ACTION_UP == event.getAction()) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});

		dialog.show();
	}

	/*
	 * get project list
	 */
	private ArrayList<String> getProjectList(String directory) {
		// Returns sorted subfolder names with the "new project" label inserted first.
		ArrayList<String> projectList = new ArrayList<String>();
		try {
			// If the directory is missing, listFiles returns null and the caught exception leaves
			// an empty list without the "new project" entry.
			for (File item : new File(directory).listFiles())
				if (item.isDirectory())
					projectList.add(item.getName());
			Collections.sort(projectList);
			projectList.add(0, getString(R.string.project_new));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return projectList;
	}
}
