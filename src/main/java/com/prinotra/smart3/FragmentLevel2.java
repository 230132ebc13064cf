/*
 * Builds a grid of project tiles for the example group or the custom group, picked by mGroupName,
 * and turns taps on those tiles into running or editing a project. setLayout reads project folder
 * names from a storage directory, keeps only the example folders found there, and creates one tile
 * per project, each carrying a Tag with its mode and folder name that onClick reads back. Before
 * running or editing, changeDir switches the working project through Dir and stores its name in
 * the default SharedPreferences, which setLayout reads to outline the current project's tile.
 * mExampleFolders and mExampleImages are parallel lists and must stay aligned by index. Running
 * needs Bluetooth on and a saved device address; without the address a device picker opens, and
 * its result under request code 1 leads to the same run screen.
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

public class FragmentLevel2 extends Fragment implements View.OnClickListener {

	/**
	 * Compared case-insensitively with the example label to choose the group; it also takes part
	 * in the current-project highlight check.
	 */
	String mGroupName; // current selected group of project ( Custom | Example )
	/**
	 * Index i here matches index i in mExampleImages; setLayout removes entries from both lists
	 * together.
	 */
	ArrayList<String> mExampleFolders = new ArrayList<String>(); // store example folder names
	ArrayList<String> mExampleImages = new ArrayList<String>(); // store example image names
	View mRootView;
	/**
	 * Application context, taken in onAttach; the tiles, toasts and intents are all built from it.
	 */
	private Context mContext;
	
	SharedPreferences mPref;

	/**
	 * Refills both lists from scratch, so each setLayout call starts from all twelve examples
	 * before the missing ones are dropped.
	 */
	public void initProjectList() {
		// example folders
		mExampleFolders.clear();
		mExampleFolders.add(LESSON_13);
		mExampleFolders.add(LESSON_14);
		mExampleFolders.add(LESSON_15);
		mExampleFolders.add(LESSON_16);
		mExampleFolders.add(LESSON_17);
		mExampleFolders.add(LESSON_18);
		mExampleFolders.add(LESSON_19);
		mExampleFolders.add(LESSON_20);
		mExampleFolders.add(LESSON_21);
		mExampleFolders.add(LESSON_22);
		mExampleFolders.add(LESSON_23);
		mExampleFolders.add(LESSON_24);
		// example images
		mExampleImages.clear();
		mExampleImages.add("img_lesson_13.png");
		mExampleImages.add("img_lesson_14.png");
		mExampleImages.add("img_lesson_15.png");
		mExampleImages.add("img_lesson_16.png");
		mExampleImages.add("img_lesson_17.png");
		mExampleImages.add("img_lesson_18.png");
		mExampleImages.add("img_lesson_19.png");
		mExampleImages.add("img_lesson_20.png");
		mExampleImages.add("img_lesson_21.png");
		mExampleImages.add("img_lesson_22.png");
		mExampleImages.add("img_lesson_23.png");
		mExampleImages.add("img_lesson_24.png");
	}

	@Override
	public void onAttach(Activity activity) {
		mContext = activity.getApplicationContext();
		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);

		// The group starts as the example label, so the first layout lists examples.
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
		// setLayout also runs from onCreateView, so the grid can be built twice in a row;
		// recycleImages at the start of setLayout frees the first set of thumbnails.
		setLayout();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.list_view_level, null);

		setLayout();
		return mRootView;
	}
	
	@Override
	public void onDestroyView() {
		// Frees thumbnail bitmaps before the views go away.
		recycleImages();
		
		super.onDestroyView();
	}

	/**
	 * Walks root, then rows, then FrameLayout cells, then each cell's LinearLayout children (the
	 * detail pane and the edit-button holder), recycling every BitmapDrawable found in an
	 * ImageView and detaching its callback. Any cast or lookup failure ends the walk and is only
	 * printed.
	 */
	public void recycleImages()
	{
		LinearLayout root = (LinearLayout) mRootView.findViewById(R.id.root);

		try {
			for (int i = 0; i < root.getChildCount(); i++) {
				LinearLayout row = (LinearLayout) root.getChildAt(i);
				for (int j = 0; j < row.getChildCount(); j++) {
					FrameLayout cell = (FrameLayout) row.getChildAt(j);

					for (int k = 0; k < cell.getChildCount(); k++) {
						LinearLayout detailPane = (LinearLayout) cell.getChildAt(k);

						for (int l = 0; l < detailPane.getChildCount(); l++) {
							if (detailPane.getChildAt(l) instanceof ImageView) {
								Drawable d = ((ImageView) detailPane.getChildAt(l)).getDrawable();
								if(d instanceof BitmapDrawable)
								{
									Bitmap b = ((BitmapDrawable) d).getBitmap();
									if(b!=null)
										b.recycle();
								}
								
								// Detaching the callback stops the drawable from holding a
								// reference back to its view.
								if(d!=null)
									d.setCallback(null);
							}
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// a device was chosen: start running the project
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one onClick uses to open DeviceListActivity; changeDir has already
		// run by then, so only the run screen is left to start.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK ) {
			Intent intent = new Intent(mContext, SmartActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Rebuilds the whole grid: frees old images, works out the project list for the current group,
	 * sizes cells from the screen, then adds one horizontal row per col projects.
	 */
	public void setLayout() {
		recycleImages();
		
		initProjectList();
		
		ArrayList<String> mProjectFolders = new ArrayList<String>();
		if (getString(R.string.label_smart_project_example).equalsIgnoreCase(mGroupName)) {
			mProjectFolders = getProjectList(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SYSTEM_DIR);

			// Walks backwards so a removal does not shift entries not yet checked, and removes
			// from both lists so folder and image stay paired.
			for (int i = mExampleFolders.size() - 1; i >= 0; i--) { // remove not-existing example 
				int index = mProjectFolders.indexOf(mExampleFolders.get(i));
				if (index < 0) {
					mExampleFolders.remove(i);
					mExampleImages.remove(i);
				}
			}

			// The example group shows only surviving examples, so the new-project entry that
			// getProjectList puts first is dropped here.
			mProjectFolders.clear();
			mProjectFolders.addAll(mExampleFolders);
		} else
			mProjectFolders = getProjectList(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).CUSTOM_DIR);

		// calculate column / row / width / height
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		int cell_width, cell_height;
		// Cells are square, half the shorter screen side: on a 1080x1920 portrait screen each cell
		// is 540x540.
		if(width>height)
			cell_width = cell_height = height/2;
		else
			cell_width = cell_height = width/2;


		// Example: seven projects in portrait give col 2 and row ceil(3.5) = 4, so eight cells,
		// the last one left empty.
		int col = (width>height) ? 3 : 2;
		int row = (int)Math.ceil(mProjectFolders.size()/(float)col);

		LinearLayout root = (LinearLayout) mRootView.findViewById(R.id.root);
		root.removeAllViews();

		LinearLayout linearRow;
		FrameLayout frameCol;
		LinearLayout detailPane;

		// layout parameters ( initial values )
		LinearLayout.LayoutParams lpCol; // column (cell)
		LinearLayout.LayoutParams lpButton;

		float weight = 1.0f;
		float padding = 10f; // cell margin in pixels

		for (int i = 0; i < row; i++) {

			linearRow = new LinearLayout(mContext);
			linearRow.setOrientation(LinearLayout.HORIZONTAL);
			// One params object is shared by every cell in the row, each with weight 1, the fixed
			// cell size and a 10-pixel margin.
			lpCol = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			lpCol.weight = weight;
			lpCol.width = cell_width;
			lpCol.height = cell_height;

			lpCol.setMargins((int) padding, (int) padding, (int) padding, (int) padding);

			for (int j = 0; j < col; j++) {

				frameCol = new FrameLayout(mContext);
				frameCol.setLayoutParams(lpCol);

				detailPane = new LinearLayout(mContext);
				detailPane.setOrientation(LinearLayout.VERTICAL);
				detailPane.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

				TextView tvFileName = new TextView(mContext);
				tvFileName.setTextColor(Color.WHITE);

				ImageView image = new ImageView(mContext);
				image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);

				Drawable thumb;
				String filepath = "";

				// Row-major position of this cell in the project list; cells past the end stay
				// empty, with no tag or click listener.
				int index = i * col + j;
				if (mProjectFolders.size() > index) {
					filepath = mProjectFolders.get(index);

					if (getString(R.string.label_smart_project_example).equalsIgnoreCase(mGroupName)) {
						// set project name
						filepath = (getString(R.string.label_smart_project_example)
							+ "/" + getString(getResources().getIdentifier(mExampleFolders.get(index), "string", mContext.getPackageName()))).split("/")[1];
						// filepath now holds the display name: the example folder name is looked
						// up as a string resource name, joined after the group label with '/', and
						// the second '/'-separated piece is kept. changeDir stores the same piece,
						// so the highlight check below can match.
						tvFileName.setText(filepath);

						// set project thumbnail
						InputStream ims;
						try {
							// Thumbnails come from the app assets, by the image name at the same
							// index as the folder.
							ims = mContext.getAssets().open(mExampleImages.get(index));
							thumb = Drawable.createFromStream(ims, null);
							image.setImageDrawable(thumb);
							ims.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// A white background at alpha 215 of 255 sits behind the thumbnail.
						image.setBackgroundColor(Color.WHITE);
						image.getBackground().setAlpha(215);

						// Example tiles carry the folder name, not the display name, because
						// changeDir turns it into a resource lookup again.
						detailPane.setTag(new Tag(Tag.MODE_RUN,mExampleFolders.get(index)));
					} else { 
						// set project name
						tvFileName.setText(mProjectFolders.get(index));

						// set project thumbnail
						InputStream ims;
						try {
							// Every custom project shares one asset thumbnail.
							ims = mContext.getAssets().open("img_lesson_custom.png");
							thumb = Drawable.createFromStream(ims, null);
							image.setImageDrawable(thumb);
							ims.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						detailPane.setTag(new Tag(Tag.MODE_RUN,filepath));
					}

					// Only filled cells get the listener, so onClick can always read a Tag from
					// them.
					detailPane.setOnClickListener(this);
				}

				detailPane.addView(tvFileName);
				detailPane.addView(image);
				frameCol.addView(detailPane);

				// create edit button for project
				if(!getString(R.string.project_new).equalsIgnoreCase(filepath)) {
					// An empty cell has filepath "", so it still gets this holder, just without a
					// button.
					LinearLayout layoutEditable = new LinearLayout(mContext);
					layoutEditable.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
					layoutEditable.setPadding(10, 10, 10, 10);

					Button btEdit;
					if (mProjectFolders.size() > index) {
						// The button is half a cell wide and a quarter high: a 540-pixel cell
						// gives 270x135.
						float wb = cell_width * 0.5f;
						float hb = cell_height * 0.25f;
						lpButton = new LinearLayout.LayoutParams((int) wb, (int) hb);

						btEdit = new Button(mContext);
						btEdit.setLayoutParams(lpButton);

						btEdit.setText(R.string.label_edit);
						btEdit.setBackgroundColor(Color.BLACK);
						btEdit.getBackground().setAlpha(150);
						btEdit.setTextColor(Color.LTGRAY);
						if(getString(R.string.label_smart_project_example).equalsIgnoreCase(mGroupName))
							btEdit.setTag(new Tag(Tag.MODE_EDIT, mExampleFolders.get(index)));
						else
							btEdit.setTag(new Tag(Tag.MODE_EDIT, filepath));
						btEdit.setOnClickListener(this);

						layoutEditable.addView(btEdit);
					}

					frameCol.addView(layoutEditable);
				}

				// add project to root and mark current project
				linearRow.addView(frameCol);
				
				// String.valueOf turns a missing preference into the text "null"; both the name
				// and the group have to match for the yellow outline.
				if(filepath.equalsIgnoreCase(String.valueOf(mPref.getString("pref_project_name", null))) 
						&& mGroupName.equalsIgnoreCase(String.valueOf(mPref.getString("pref_project_group", null))))
					detailPane.setBackgroundResource(R.drawable.border_yellow_bold);
				else
					detailPane.setBackgroundResource(R.drawable.border_none_bold);
			}

			((LinearLayout) mRootView.findViewById(R.id.root)).addView(linearRow);
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible(); 
	}

	@Override
	public void onClick(View v) {
		// Both the tiles and the edit buttons carry a Tag, so the cast holds for every view
		// registered here.
		int get_mode			= ((Tag)v.getTag()).mode;
		String projectName	= ((Tag)v.getTag()).projectName;
		
		if(Tag.MODE_RUN == get_mode) {
			// The new-project entry opens the name dialog instead of running anything.
			if(getString(R.string.project_new).equalsIgnoreCase(projectName)) {
				showAddProjectDialog();
				return;
			}
			
			// The project directory is switched before any screen starts, so the run or edit
			// screen sees the chosen project.
			changeDir(projectName);

			if (BTConnection.isEnableBluetooth()) {
				// mac address history does not exist
				String device_address = PreferenceManager.getDefaultSharedPreferences(mContext).getString("extra_device_address", null);
				// With no device address saved, the picker opens; a device pick comes back through
				// onActivityResult.
				if (null == device_address) {
					Toast.makeText(mContext, getString(R.string.no_connection_history), Toast.LENGTH_SHORT).show();

					Intent serverIntent = new Intent(mContext, DeviceListActivity.class);
					startActivityForResult(serverIntent, 1);

					return;
				}

				// mac address history exists
				Intent intent = new Intent(mContext, SmartActivity.class);
				// SINGLE_TOP reuses a run screen already on top of the stack instead of stacking a
				// second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				// enable bluetooth
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// The project is not started here; the user has to tap again after Bluetooth is
				// on.
				Toast.makeText(mContext, getString(R.string.enable_bluetooth_then_run_again), Toast.LENGTH_LONG).show();
				startActivity(intent);
			}
		} else if(Tag.MODE_EDIT == get_mode) {
			if(getString(R.string.project_new).equalsIgnoreCase(projectName)) {
				showAddProjectDialog();
				return;
			}
			// For examples the folder name goes to changeDir; for custom projects, the folder's
			// own name.
			changeDir(projectName);
			startActivity(new Intent(mContext, FunctionActivity.class)); // edit
		}
	}

	/**
	 * For the example group the stored name is built the same way as the tile label in setLayout,
	 * so the highlight matches after a refresh. Any failure, such as an unknown resource name, is
	 * printed and the stored name is left unchanged.
	 */
	public void changeDir(String projectName) {
		try {
			String projectCustom	= getString(R.string.label_smart_project_custom);
			String projectExample	= getString(R.string.label_smart_project_example);
			
			if (projectExample.equalsIgnoreCase(mGroupName)) {
				Dir.changeDir(mContext, projectName, projectExample);
				// The folder name is used as a string resource name to get the readable project
				// name.
				projectName = projectExample + "/"
					+ getString(getResources().getIdentifier(projectName, "string", mContext.getPackageName()));
				mPref.edit().putString("pref_project_name", projectName.split("/")[1]).commit();
			} else {
				Dir.changeDir(mContext, projectName, projectCustom);
				mPref.edit().putString("pref_project_name", projectName).commit();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void showAddProjectDialog() {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialog = inflater.inflate(R.layout.dialog_single_edittext, null);
		final EditText editText = (EditText) dialog.findViewById(R.id.text);
		editText.setWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.project_new));
		builder.setView(dialog);
		// Tapping outside dismisses the dialog, which also goes through the dismiss listener
		// below.
		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);

		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Creation happens on dismiss, so any way of closing the dialog with non-empty
				// text adds the project.
				String text = editText.getText().toString().trim();
				// check empty String
				if (text.length() > 0) {
					try {
						ArrayList<String> names = new ArrayList<String>();
						// The duplicate check looks only at directory names in the custom
						// directory and is case-sensitive.
						for(File file : new File(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).CUSTOM_DIR).listFiles())
							if(file.isDirectory())
								names.add(file.getName());
						
						if(names.contains(text)) {
							Toast.makeText(mContext, getString(R.string.project_exist), Toast.LENGTH_SHORT).show();
							return;
						}
						
						// After the folder is made, the grid is rebuilt so the new project shows
						// up.
						Dir.makeDir(mContext, text);
						Toast.makeText(mContext, getString(R.string.project_added), Toast.LENGTH_SHORT).show();
						FragmentLevel2.this.setLayout();
					} catch (Exception e) {
						// Errors in listing or folder creation, such as listFiles returning null,
						// end up here.
						Toast.makeText(mContext, getString(R.string.error_project_new), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		editText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Enter is handled on key up, so one key press dismisses once.
				if ((KeyEvent.KEYCODE_ENTER == keyCode) && (KeyEvent.ACTION_UP == event.getAction())) {
					alertDialog.dismiss();
					return true;
				}
				return false;
			}
		});

		alertDialog.show();
	}

	/**
	 * Returns the sorted directory names with the new-project label inserted at index 0. If the
	 * directory can't be listed, listFiles returns null, the loop throws, and the list comes back
	 * empty without that label.
	 */
	private ArrayList<String> getProjectList(String dir_path) {
		ArrayList<String> projectList = new ArrayList<String>();
		try {
			File source = new File(dir_path);

			for (File file : source.listFiles()) {
				if (file.isDirectory())
					projectList.add(file.getName());
			}

			Collections.sort(projectList);
			projectList.add(0, getString(R.string.project_new));
		} catch (Exception e){
			e.printStackTrace();
		}

		return projectList;
	}

	/**
	 * Attached as a view tag to tiles and edit buttons; onClick chooses run or edit by mode and
	 * passes projectName to changeDir.
	 */
	class Tag {
		public final static int MODE_RUN	= 0;
		public final static int MODE_EDIT	= 1;
		
		int mode;
		String projectName;
		
		public Tag (int mode, String projectName) {
			this.mode = mode;
			this.projectName = projectName;
		}
	}
	

	// example folder names
	static final String LESSON_13 = "example_13";
	static final String LESSON_14 = "example_14";
	static final String LESSON_15 = "example_15";
	static final String LESSON_16 = "example_16";
	static final String LESSON_17 = "example_17";
	static final String LESSON_18 = "example_18";
	static final String LESSON_19 = "example_19";
	static final String LESSON_20 = "example_20";
	static final String LESSON_21 = "example_21";
	static final String LESSON_22 = "example_22";
	static final String LESSON_23 = "example_23";
	static final String LESSON_24 = "example_24";

}
