/*
 * Builds a grid of project tiles from the folder names in a project directory, lets a tap run or
 * edit a project, and creates new project folders through a dialog. setLayout runs from
 * onCreateView and again from onResume. It frees the old tile bitmaps, lists the folders, lays
 * tiles out in rows, and tags each tile and edit button with a Tag holding a mode and a folder
 * name. onClick reads that Tag, records the project through changeDir, and then opens the run
 * screen, the device picker, the Bluetooth enable request or the function editor. mGroupName,
 * fixed in onAttach, picks between the example and custom branches everywhere.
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
import android.graphics.BitmapFactory;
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

public class FragmentLevelCustom extends Fragment implements View.OnClickListener
{
	/**
	 * Application context, taken in onAttach and used to build views, read preferences and show
	 * toasts.
	 */
	private Context mContext;
	String mGroupName;
	/**
	 * Parallel to mExampleImages: index i of one pairs with index i of the other, so both must
	 * always be changed at the same index.
	 */
	ArrayList<String> mExampleFolders = new ArrayList<String>();
	ArrayList<Integer> mExampleImages = new ArrayList<Integer>();
	/**
	 * Holds pref_project_name and pref_project_group, which setLayout compares against each tile
	 * to pick the highlighted one.
	 */
	SharedPreferences mPref;

	/**
	 * Set in onCreateView; recycleImages and setLayout look up R.id.root in it, so they must not
	 * run before onCreateView.
	 */
	View mRootView;

	@Override
	public void onAttach(Activity activity)
	{
		mContext = activity.getApplicationContext();
        mPref = PreferenceManager.getDefaultSharedPreferences(mContext);

		// Every later example/custom branch compares this value against the example label.
		mGroupName = getString(R.string.label_smart_project_custom);
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Rebuilds the grid so that a project selected or added elsewhere shows on return; on
		// first display the grid is therefore built twice.
		setLayout();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.list_view_level, null);
		setLayout();
		return mRootView;
	}

	@Override
	public void onDestroyView()
	{
		// Frees tile bitmaps before the views are dropped.
		recycleImages();
		super.onDestroyView();
	}

	/**
	 * Walks root, then row, then tile FrameLayout, then inner LinearLayout, then ImageView, which
	 * is the nesting setLayout builds. Any cast that fails on a differently shaped child is caught
	 * and printed.
	 */
	public void recycleImages()
	{
		//Unbind all the image resources to prevent memory leaks
		LinearLayout linear = (LinearLayout) mRootView.findViewById(R.id.root);
		try {
			for (int j = 0; j < linear.getChildCount(); j++)
			{
				LinearLayout row = (LinearLayout) linear.getChildAt(j);
				for (int i = 0; i < row.getChildCount(); i++)
				{
					FrameLayout rootLayout = (FrameLayout) row.getChildAt(i);
					for (int k = 0; k < rootLayout.getChildCount(); k++)
					{
						LinearLayout itemListLayout = (LinearLayout) rootLayout.getChildAt(k);
						for (int l = 0; l < itemListLayout.getChildCount(); l++)
						{
							if (itemListLayout.getChildAt(l) instanceof ImageView)
							{
								Drawable bmp= ((ImageView) itemListLayout.getChildAt(l)).getDrawable();
								if (bmp instanceof BitmapDrawable)
								{
									BitmapDrawable bitmapDrawable = (BitmapDrawable)bmp;
									Bitmap bitmap = bitmapDrawable.getBitmap();
									if(bitmap!=null)
										bitmap.recycle();
								}
								// Clearing the callback detaches the drawable from its view.
								if(bmp!=null)
									bmp.setCallback(null);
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
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		// Request code 1 comes from onClick launching DeviceListActivity; a successful pick goes
		// straight on to the run screen.
		case 1:
			if(resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(mContext, SmartActivity.class);
				// SINGLE_TOP reuses a SmartActivity already at the top instead of stacking a new
				// one.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			break;
		}
	}

	public void setLayout()
	{
		recycleImages();
		initProjectList();
		ArrayList<String> projectList = new ArrayList<String>();
		if(getString(R.string.label_smart_project_example).equalsIgnoreCase(mGroupName)) {
			//Get example projects list from the system directory
			projectList = getProjectList(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SYSTEM_DIR);

			//Arrange the order of project list showed on the screen
			for(int i = mExampleFolders.size()-1; i >= 0; i--) {
				// Walking backward keeps the unvisited indices valid after a removal, and removing
				// at i from both lists keeps folders and images paired.
				if(projectList.indexOf(mExampleFolders.get(i)) < 0 ) {
					mExampleFolders.remove(i);
					mExampleImages.remove(i);
				}
			}
			// The displayed order becomes mExampleFolders' order, restricted to folders present on
			// disk.
			projectList.clear();
			projectList.addAll(mExampleFolders);
		} else {
			//Get custom projects list from the custom directory
			projectList = getProjectList(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).CUSTOM_DIR);
		}

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Tile side is half the shorter screen edge, e.g. 1080x1920 gives 540.
		int size = 0;
		if(width>height)
			size = height / 2;
		else
			size = width / 2;

		// Three tiles per row in landscape, two in portrait.
		int rowItemCount = 1;
		if(width>height)
			rowItemCount = 3;
		else
			rowItemCount = 2;

		// Rounds up so a partial last row still appears, e.g. 5 projects in portrait gives 3 rows,
		// with one empty slot.
		int rowCount = (int) Math.ceil(((float)projectList.size())/rowItemCount);


		LinearLayout linear = (LinearLayout) mRootView.findViewById(R.id.root);
		linear.removeAllViews();

		for (int j = 0; j < rowCount; j++)
		{
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);

			// One LayoutParams instance is shared by every tile in the row, so a change to it
			// affects them all.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.weight = 1;
			layoutParams.width = size;
			layoutParams.height = size;
			layoutParams.setMargins(10, 10, 10, 10);

			for (int i = 0; i < rowItemCount; i++)
			{
				FrameLayout rootLayout = new FrameLayout(mContext);
				rootLayout.setLayoutParams(layoutParams);

				LinearLayout itemListLayout = new LinearLayout(mContext);
				itemListLayout.setOrientation(LinearLayout.VERTICAL);
				itemListLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

				TextView titleTxtView = new TextView(mContext);
				titleTxtView.setTextColor(Color.WHITE);
				ImageView img = new ImageView(mContext);
				img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);

				// Stays empty for slots past the end of the list; those slots get no tag and no
				// click listener.
				String name = "";
				if ((j * rowItemCount + i) < projectList.size())
				{
					if(getString(R.string.label_smart_project_example).equalsIgnoreCase(mGroupName)) {
						// Looks up a string resource named after the folder, prefixes the example
						// label and a slash, and keeps the part after the first slash, e.g.
						// "Example/Line Tracer" gives "Line Tracer". A folder with no such
						// resource makes getString(0) throw.
						name = getString(R.string.label_smart_project_example) + "/" + getString(getResources().getIdentifier(mExampleFolders.get(j*rowItemCount+i), "string", mContext.getPackageName()));
						name = name.split("/")[1];
						titleTxtView.setText(name);

						// Decodes the full resource bitmap, which recycleImages later recycles.
						BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), mExampleImages.get(j*rowItemCount+i)));
						img.setImageDrawable(drawable);
						img.setBackgroundColor(Color.WHITE);
						// Alpha 215 of 255 keeps the white backing slightly translucent.
						img.getBackground().setAlpha(215);
						// The tag carries the folder name, not the display name, because changeDir
						// resolves the folder from it.
						itemListLayout.setTag(new Tag(Tag.MODE_RUN, mExampleFolders.get(j*rowItemCount+i)));
					} else {
						name = projectList.get(j*rowItemCount+i);

						titleTxtView.setText(name);
						InputStream is;
						try {
							is = mContext.getAssets().open("img_lesson_custom.png");
							Drawable drawable = Drawable.createFromStream(is, null);
							img.setImageDrawable(drawable);
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						itemListLayout.setTag(new Tag(Tag.MODE_RUN, name));
					}
					itemListLayout.setOnClickListener(this);
				}

				itemListLayout.addView(titleTxtView);
				itemListLayout.addView(img);
				rootLayout.addView(itemListLayout);

				// The new-project tile gets no edit button. An empty slot still gets the button
				// container, but the index check below leaves it without a button.
				if(!getString(R.string.project_new).equalsIgnoreCase(name)) {
					//Draw edit button for each project
					LinearLayout btnLayout = new LinearLayout(mContext);
					btnLayout.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
					btnLayout.setPadding(10,10,10,10);
					if(projectList.size()>(j*rowItemCount+i)) {
						LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(size/2,size/4);
						Button editBtn = new Button(mContext);
						editBtn.setLayoutParams(btnParam);
						editBtn.setText(R.string.label_edit);
						editBtn.setBackgroundColor(Color.BLACK);
						editBtn.getBackground().setAlpha(150);
						editBtn.setTextColor(Color.LTGRAY);
						// Edit tags carry the same folder or name as the run tags, so onClick can
						// treat both modes alike.
						editBtn.setTag(getString(R.string.label_smart_project_example).equalsIgnoreCase(mGroupName)?
								new Tag(Tag.MODE_EDIT, mExampleFolders.get(j*rowItemCount+i)):
									new Tag(Tag.MODE_EDIT, name));
						editBtn.setOnClickListener(this);
						btnLayout.addView(editBtn);
					}
					rootLayout.addView(btnLayout);
				}

				row.addView(rootLayout);

				// Set background border by selected project
				if(name.equalsIgnoreCase(String.valueOf(mPref.getString("pref_project_name", null)))
						&& mGroupName.equalsIgnoreCase(String.valueOf(mPref.getString("pref_project_group", null)))) {
					itemListLayout.setBackgroundResource(R.drawable.border_yellow_bold);
				} else {
					itemListLayout.setBackgroundResource(R.drawable.border_none_bold);
				}
			}
			((LinearLayout) mRootView.findViewById(R.id.root)).addView(row);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible();
	}

	@Override
	public void onClick(View v)
	{
		// Only tagged views get this listener, so the cast has a Tag to read.
		int mode = ((Tag)v.getTag()).mode;
		String projectName = ((Tag)v.getTag()).projectName;

		if(mode == Tag.MODE_RUN) {
			//Run the project
			if(getString(R.string.project_new).equalsIgnoreCase(projectName)) {
				showAddProjectDialog();
			} else {
				// The directory is switched before any launch so that the next screen opens the
				// chosen project.
				changeDir(projectName);
				Intent intent;
				// With Bluetooth on and a saved device address, the run screen opens. With
				// Bluetooth on but no address, the device picker opens for result 1. With
				// Bluetooth off, the system enable request opens and the user must tap again.
				if(BTConnection.isEnableBluetooth()) {
					if(PreferenceManager.getDefaultSharedPreferences(mContext).getString("extra_device_address", null) != null) {
						intent = new Intent(mContext, SmartActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					} else {
						Toast.makeText(mContext, getString(R.string.no_connection_history), Toast.LENGTH_SHORT).show();
						intent = new Intent(mContext, DeviceListActivity.class);
						startActivityForResult(intent, 1);
						return;
					}
				} else {
					intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					Toast.makeText(mContext, getString(R.string.enable_bluetooth_then_run_again), Toast.LENGTH_LONG).show();
				}
				startActivity(intent);
			}
		} else {
			//Edit the project
			if(getString(R.string.project_new).equalsIgnoreCase(projectName)) {
				showAddProjectDialog();
			} else {
				//Launch function activity of the selected project
				changeDir(projectName);
				// Opens the function editor after the directory switch.
				startActivity(new Intent(mContext, FunctionActivity.class));
			}
		}
	}

	/**
	 * Switches to the project's directory under its group and stores the name that setLayout
	 * highlights. Examples store the resource display name and custom projects store the folder
	 * name. If the resource lookup throws, the directory has already changed but the preference is
	 * left unchanged.
	 */
	public void changeDir(String projectName)
	{
		try {
			String customGroupName = getString(R.string.label_smart_project_custom);
			if(getString(R.string.label_smart_project_example).equalsIgnoreCase(mGroupName)) {
				String currentGroupName = getString(R.string.label_smart_project_example);
				Dir.changeDir(mContext, projectName, currentGroupName);
				String project_name = getString(R.string.label_smart_project_example) + "/" + getString(getResources().getIdentifier(projectName, "string", mContext.getPackageName()));
				// commit writes the preference before the next screen reads it.
				mPref.edit().putString("pref_project_name", project_name.split("/")[1]).commit();
			} else {
				Dir.changeDir(mContext, projectName, customGroupName);
				mPref.edit().putString("pref_project_name", projectName).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAddProjectDialog()
	{
		// The dialog has no buttons; any dismissal (Enter, a tap outside, Back) runs the create
		// step, and blank text creates nothing.
		final View addProjectView = getActivity().getLayoutInflater().inflate(R.layout.dialog_single_edittext, null);
		final EditText txt = (EditText) addProjectView.findViewById(R.id.text);
		txt.setWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.project_new));
		builder.setView(addProjectView);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				String text = txt.getText().toString().trim();
				if (text.length()>0)
				{
					try
					{
						//Have to make directory name unique
						ArrayList<String> list = new ArrayList<String>();
						// A null from listFiles throws here and shows the error toast. The
						// duplicate check is case-sensitive.
						for(File file : new File(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).CUSTOM_DIR).listFiles()) {
							if(file.isDirectory()) {
								list.add(file.getName());
							}
						}
						if(list.contains(text)) {
							Toast.makeText(mContext, getString(R.string.project_exist), Toast.LENGTH_SHORT).show();
							return;
						}

						Dir.makeDir(mContext, text);
						Toast.makeText(mContext, getString(R.string.project_added), Toast.LENGTH_SHORT).show();
						// Rebuilds the grid so the new folder appears as a tile.
						setLayout();
					}
					catch (Exception e)
					{
						Toast.makeText(mContext, getString(R.string.error_project_new), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		View.OnKeyListener keyListener = new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// If the event is a key-up event on the "enter" button
				if ( (KeyEvent.KEYCODE_ENTER == keyCode) && (KeyEvent.ACTION_UP == event.getAction()) )
				{
					// Dismissing triggers onDismiss, which creates the project; returning true
					// consumes the key.
					dialog.dismiss();
		            return true;
				}
				return false;
			}
		};
		txt.setOnKeyListener(keyListener);
		dialog.show();
	}

	/**
	 * Returns the directory names sorted in case-sensitive order, uppercase before lowercase, with
	 * the new-project label placed first. If listing fails, it returns an empty list without that
	 * label.
	 */
	private ArrayList<String> getProjectList(String strDir)
	{
		ArrayList<String> list = new ArrayList<String>();
		try
		{
			for(File file : new File(strDir).listFiles()) {
				if(file.isDirectory()) {
					list.add(file.getName());
				}
			}
			Collections.sort(list);
			list.add(0, getString(R.string.project_new));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	public void initProjectList()
	{
	}
	
	/**
	 * Pairs a click mode with a folder name for onClick to read.
	 */
	class Tag {
		final public static int MODE_RUN = 0;
		final public static int MODE_EDIT = 1;
		int mode;
		String projectName;
		
		public Tag(int mode, String projectName) {
			this.mode = mode;
			this.projectName = projectName;
		}
	}
}
