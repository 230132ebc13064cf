/*
 * Builds a scrollable grid of project tiles and starts either the robot program or the editor for
 * the tile chosen. setLayout lists project folders, which come from the system directory for the
 * example group or from the custom directory otherwise. It then rebuilds rows of FrameLayout
 * tiles, each tagged with a Tag, and onClick reads that Tag. Run mode switches the current project
 * directory and opens SmartActivity once Bluetooth is on and a device address is stored; edit mode
 * opens FunctionActivity. The "new project" entry opens a dialog that creates a folder and
 * rebuilds the grid, and recycleImages frees the tile bitmaps before views are dropped.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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

public class FragmentLevel4 extends Fragment implements OnClickListener{
	private Context         mContext;
	SharedPreferences       mPref;
	
	String                  mGroupName;
	View                    mRootView;

	/**
	 * Parallel lists: entry i of the folders matches entry i of the images, so any removal must
	 * hit both at the same index.
	 */
	ArrayList<String>       mExampleFolders = new ArrayList<String>();
	ArrayList<String>      mExampleImages = new ArrayList<String>();
	/**
	 * Refills both lists with nine entries each; setLayout calls this first because it prunes the
	 * lists in place on every pass.
	 */
	public void initProjectList()
	{
		//folders
		mExampleFolders.clear();
		mExampleFolders.add("example_37");
		mExampleFolders.add("example_38");
		mExampleFolders.add("example_39");
		mExampleFolders.add("example_40");
		mExampleFolders.add("example_41");
		mExampleFolders.add("example_42");
		mExampleFolders.add("example_43");
		mExampleFolders.add("example_44");
		mExampleFolders.add("example_45");

		//images
		mExampleImages.clear();
		mExampleImages.add("img_lesson_37.png");
		mExampleImages.add("img_lesson_38.png");
		mExampleImages.add("img_lesson_39.png");
		mExampleImages.add("img_lesson_40.png");
		mExampleImages.add("img_lesson_41.png");
		mExampleImages.add("img_lesson_42.png");
		mExampleImages.add("img_lesson_43.png");
		mExampleImages.add("img_lesson_44.png");
		mExampleImages.add("img_lesson_45.png");
	}
	
	@Override
	public void onAttach(Activity activity) {
		mContext = activity.getApplicationContext();
		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Sets the group to the example label, so setLayout and changeDir take their example
		// branch unless mGroupName is changed later.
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
		// Rebuilds the grid on every resume so new folders and the highlighted selected project
		// are current.
		setLayout();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
								Bundle savedInstanceState) 
	{
		mRootView = inflater.inflate(R.layout.list_view_level, null);
		setLayout();
		
		return mRootView;
	}
	@Override
	public void onDestroyView() {
		// Frees tile bitmaps while mRootView still holds the tiles.
		recycleImages();
		super.onDestroyView();
	}
	
	/**
	 * Walks the nesting setLayout builds: root, row LinearLayout, FrameLayout tile, LinearLayout
	 * children. The edit selector is also a LinearLayout inside the tile, so the casts hold; any
	 * exception from an unexpected view is caught and printed.
	 */
	public void recycleImages()
	{
		//recycle image
		LinearLayout root = (LinearLayout)(mRootView.findViewById(R.id.root));
		try {
			for (int i=0; i<root.getChildCount(); i++)
			{
				LinearLayout horizLayout = (LinearLayout)root.getChildAt(i);
				for (int j=0; j<horizLayout.getChildCount(); j++)
				{
					FrameLayout frameLayout = (FrameLayout)horizLayout.getChildAt(j);
					for (int k=0; k<frameLayout.getChildCount(); k++)
					{
						LinearLayout verticalLayout = (LinearLayout)frameLayout.getChildAt(k);
						for (int l=0; l<verticalLayout.getChildCount(); l++)
						{
							if (verticalLayout.getChildAt(l) instanceof ImageView)
							{
								Drawable dr = ((ImageView)verticalLayout.getChildAt(l)).getDrawable();
								if (dr instanceof BitmapDrawable) {
									BitmapDrawable bd = (BitmapDrawable)dr;
									Bitmap bitmap = bd.getBitmap();
									if(bitmap!=null)
										bitmap.recycle();
								}
								// Clears the callback so the drawable no longer references its
								// ImageView.
								if(dr!=null)
									dr.setCallback(null);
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
		// Request code 1 matches the DeviceListActivity launch in onClick; once a device is
		// picked, SmartActivity opens directly.
		switch (requestCode){
		case 1:
			if (resultCode == Activity.RESULT_OK) {  // when the device selected
				Intent i = new Intent(mContext, SmartActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			}
			break;
		}
	}

	public void setLayout()
	{
		// Old tile bitmaps are recycled before removeAllViews below discards their views.
		recycleImages();
		initProjectList();
		ArrayList<String> titles = new ArrayList<String>();
		if (getString(R.string.label_smart_project_example).equalsIgnoreCase(mGroupName) == true)
		{
			// getProjectList gives the sorted folder names with the "new project" label at index
			// 0. Walking backward keeps unvisited indices stable: if example_40 is absent, index 3
			// goes from both lists and later entries shift down. The titles are then replaced by
			// the surviving example folders, so the example grid has no "new project" tile.
			titles = getProjectList(((ApplicationROBOTIS)ApplicationROBOTIS.appContext).SYSTEM_DIR);
			for (int i=mExampleFolders.size()-1; i>=0; i--)
			{
				if (titles.indexOf(mExampleFolders.get(i)) < 0)
				{
					mExampleFolders.remove(i);
					mExampleImages.remove(i);
				}
			}
			titles.clear();
			titles.addAll(mExampleFolders);
		}
		else
			titles = getProjectList(((ApplicationROBOTIS)ApplicationROBOTIS.appContext).CUSTOM_DIR);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Tiles are half the shorter screen side, with three columns in landscape and two in
		// portrait. For a 1080x1920 portrait screen: size 540, two columns, and nine items give
		// ceil(9/2) = 5 rows. itemCount is a float so the division is not truncated.
		int size = (width > height) ? height/2 : width/2;
		int columnCount = (width > height) ? 3 : 2;
		float itemCount = titles.size();
		int rowCount = (int)Math.ceil(itemCount/columnCount);
		((LinearLayout)(mRootView.findViewById(R.id.root))).removeAllViews();
		for (int row = 0; row < rowCount; row++)
		{
			LinearLayout horizLayout = new LinearLayout(mContext);
			horizLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			// One params object is shared by every tile in the row; each tile is size by size with
			// 10-pixel margins.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			params.weight = 1;
			params.width = size;
			params.height = size;
			params.setMargins(10, 10, 10, 10);
			
			for (int col = 0; col < columnCount; col++)
			{
				FrameLayout item_outFrame = new FrameLayout(mContext);
				item_outFrame.setLayoutParams(params);
				
				LinearLayout item_verticalLayout = new LinearLayout(mContext);
				item_verticalLayout.setOrientation(LinearLayout.VERTICAL);
				item_verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				
				TextView item_title = new TextView(mContext);
				item_title.setTextColor(Color.WHITE);
				
				ImageView item_img = new ImageView(mContext);
				item_img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				item_img.setScaleType(ScaleType.FIT_CENTER);
				
				String title = "";
				// Positions past the last item still get an empty tile with title "" and no tag or
				// listener, which keeps the last row's columns aligned.
				int idx =  row*columnCount + col;
				if (itemCount > idx)
				{
					if (getString(R.string.label_smart_project_example).equalsIgnoreCase(mGroupName) == true)
					{
						// The label is the string resource named after the folder. Joining it to
						// the group label and taking split("/")[1] keeps that text up to its first
						// slash, as long as the group label has no slash; changeDir uses the same
						// rule, so the saved name matches this title.
						title = (getString(R.string.label_smart_project_example)+"/"+getString(getResources().getIdentifier(mExampleFolders.get(idx), "string", mContext.getPackageName()))).split("/")[1];
						item_title.setText(title);

						//imgView
						try {
							InputStream nin = mContext.getAssets().open(mExampleImages.get(idx));
							Drawable dr = Drawable.createFromStream(nin, null);
							item_img.setImageDrawable(dr);
							nin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// A mostly opaque white backing (alpha 215 of 255) sits behind the example
						// thumbnail.
						item_img.setBackgroundColor(Color.WHITE);
						item_img.getBackground().setAlpha(215);
						
						// The tag holds the folder name, not the displayed title, because
						// changeDir resolves the string resource from the folder name.
						item_verticalLayout.setTag(new Tag(Tag.MODE_RUN, mExampleFolders.get(idx)));
					}
					else
					{
						title = titles.get(idx);
						item_title.setText(title);
						
						//imgView
						try {
							InputStream nin = mContext.getAssets().open("img_lesson_custom.png");
							Drawable dr = Drawable.createFromStream(nin, null);
							item_img.setImageDrawable(dr);
							nin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// For custom projects the displayed title is the folder name, so it
						// doubles as the directory to switch to.
						item_verticalLayout.setTag(new Tag(Tag.MODE_RUN, title));
					}
					
					item_verticalLayout.setOnClickListener(this);
				}
				item_verticalLayout.addView(item_title);
				item_verticalLayout.addView(item_img);
				
				item_outFrame.addView(item_verticalLayout);
				
				// Padding tiles have title "" and still get an empty selector frame, because the
				// button is added only for real items.
				if (getString(R.string.project_new).equalsIgnoreCase(title) == false)	//no edit button for the new-project entry
				{
					LinearLayout editSelector = new LinearLayout(mContext);
					editSelector.setGravity(Gravity.RIGHT|Gravity.BOTTOM);
					editSelector.setPadding(10, 10, 10, 10);
					if (itemCount > idx)
					{
						LinearLayout.LayoutParams l_size = new LinearLayout.LayoutParams(size/2, size/4);
						Button btn = new Button(mContext);
						btn.setLayoutParams(l_size);
						btn.setText(R.string.label_edit);
						btn.setBackgroundColor(Color.BLACK);
						btn.getBackground().setAlpha(150);
						btn.setTextColor(Color.LTGRAY);
						if (getString(R.string.label_smart_project_example).equalsIgnoreCase(mGroupName) == true)
							btn.setTag(new Tag(Tag.MODE_EDIT, mExampleFolders.get(idx)));
						else
							btn.setTag(new Tag(Tag.MODE_EDIT, title));
						btn.setOnClickListener(this);
						editSelector.addView(btn);
					}
					item_outFrame.addView(editSelector);
				}
				
				horizLayout.addView(item_outFrame);
				
				// Highlights the tile whose title and group both match the stored preferences.
				// String.valueOf turns a missing preference into "null", so the comparison never
				// sees a null.
				if (title.equalsIgnoreCase(String.valueOf(mPref.getString("pref_project_name", null))) && mGroupName.equalsIgnoreCase(String.valueOf(mPref.getString("pref_project_group", null))))
					item_verticalLayout.setBackgroundResource(R.drawable.border_yellow_bold);	//selected project
				else
					item_verticalLayout.setBackgroundResource(R.drawable.border_none_bold);
				
			}
			((LinearLayout)(mRootView.findViewById(R.id.root))).addView(horizLayout);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible();
	}
	
	/**************************************************************************
	 *  Function Menu
	 **************************************************************************/
	@Override
	public void onClick(View v) 
	{
		// Only tiles and edit buttons that hold a Tag get this listener, so the cast applies to
		// every view that reaches here.
		int mode = ((Tag)(v.getTag())).mode;
		final String projectName = ((Tag)(v.getTag())).projectName;
		switch (mode)
		{
		case Tag.MODE_RUN:
			if (getString(R.string.project_new).equalsIgnoreCase(projectName) == true) {
				//add new project
				showAddProjectDialog();
			} else {
				// The project directory and saved name change before the Bluetooth checks, even
				// when the launch is then deferred.
				changeDir(projectName);
				Intent smartIntent;
				if (BTConnection.isEnableBluetooth() == true)
				{
					// With no remembered device address, the user picks one first;
					// onActivityResult then opens SmartActivity for request code 1.
					String address = PreferenceManager.getDefaultSharedPreferences(mContext).getString("extra_device_address", null);
					if (address == null) {
						Toast.makeText(mContext, getString(R.string.no_connection_history), Toast.LENGTH_SHORT).show();
						Intent connectIntent = new Intent(mContext, DeviceListActivity.class);
						startActivityForResult(connectIntent, 1);
						return;
					} else {
						smartIntent = new Intent(mContext, SmartActivity.class);
						smartIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					}
				}
				else
				{
					// When Bluetooth is off, only the system enable request is started, and the
					// user must tap the project again afterward.
					smartIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					Toast.makeText(mContext, getString(R.string.enable_bluetooth_then_run_again), Toast.LENGTH_LONG).show();
				}
				startActivity(smartIntent);
			}
			break;
		case Tag.MODE_EDIT:
			if (getString(R.string.project_new).equalsIgnoreCase(projectName) == true) {
				//add new project
				showAddProjectDialog();
			} else {
				changeDir(projectName);
				startActivity(new Intent(mContext, FunctionActivity.class));
			}
			break;
		}
	}
	
	/**
	 * Switches the working directory for the given folder within the current group, then stores
	 * its display name as pref_project_name. commit writes synchronously, so an activity started
	 * right after sees the new name. Any failure is printed and swallowed; for example, getString
	 * throws when no string resource matches the folder name.
	 */
	public void changeDir(String dir)
	{
		try {
			String groupName = getString(R.string.label_smart_project_custom);
			if (getString(R.string.label_smart_project_example).equalsIgnoreCase(mGroupName) == true)
			{
				//example
				groupName = getString(R.string.label_smart_project_example);
				Dir.changeDir(mContext, dir, groupName);
				
				//set project name
				String project = getString(R.string.label_smart_project_example)+"/"+getString(getResources().getIdentifier(dir, "string", mContext.getPackageName()));
				// Uses the same split rule as the tile title so the selected-project highlight
				// matches.
				mPref.edit().putString("pref_project_name", project.split("/")[1]).commit();
			}
			else
			{
				Dir.changeDir(mContext, dir, groupName);
				
				//set project name
				mPref.edit().putString("pref_project_name", dir).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any dismissal, whether by outside touch, back, or Enter, runs the creation logic when the
	 * trimmed text is non-empty; there is no separate confirm button.
	 */
	private void showAddProjectDialog() 
    {
    	final LayoutInflater inflater = getActivity().getLayoutInflater();
        View mLayout = inflater.inflate(R.layout.dialog_single_edittext, null);
		final EditText editText = (EditText)mLayout.findViewById(R.id.text);
		editText.setWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());
    	AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
    	dialog.setTitle(getString(R.string.project_new));
    	dialog.setView(mLayout);
    	final AlertDialog alertDialog = dialog.create();
    	alertDialog.setCanceledOnTouchOutside(true);
    	alertDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
                   String projectName = editText.getText().toString().trim();
                   if (projectName.length() > 0)
                   {
                	   try {
						   	//check same name
                		   	ArrayList<String> projects = new ArrayList<String>();
                		    // The duplicate check is exact and case-sensitive against existing
                		    // subdirectories of the custom directory. If that directory cannot be
                		    // listed, the resulting exception shows the error toast.
                		    File[] files = new File(((ApplicationROBOTIS)ApplicationROBOTIS.appContext).CUSTOM_DIR).listFiles();
                		    for (File file: files) {
                		    	if (file.isDirectory()) {
                		    		projects.add(file.getName());
                          		}
                		    }
                		    if (projects.contains(projectName))
                		    {
                		    	Toast.makeText(mContext, getString(R.string.project_exist), Toast.LENGTH_SHORT).show();
                		    	return;
                		    }
                		   //make new project directory
                		    Dir.makeDir(mContext, projectName);
                		    Toast.makeText(mContext, getString(R.string.project_added), Toast.LENGTH_SHORT).show();
							// Rebuilds the grid so the new folder appears as a tile.
							setLayout();
						} catch (Exception e) {
							Toast.makeText(mContext, getString(R.string.error_project_new), Toast.LENGTH_SHORT).show();
						}
                   }
				}
			});
    	editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				// Acting only on key-up lets the dismiss run once per press. Returning true
				// consumes Enter so no newline enters the field.
				if ( (KeyEvent.KEYCODE_ENTER==keyCode) && (KeyEvent.ACTION_UP==event.getAction()) )
				{
					alertDialog.dismiss();
					return true;
				}
				return false;
			}
		});
    	alertDialog.show();
    }
	
    /**
     * Collects only subdirectory names and sorts them in case-sensitive String order, then puts
     * the "new project" label first. If the listing fails, the exception is caught before that
     * label is added, so the list comes back empty.
     */
    private ArrayList<String> getProjectList(String path) 
	{
		ArrayList<String> project = new ArrayList<String>();
	    try {
	    	File[] files = new File(path).listFiles();  //example, custom
	    	File file;
	    	for(int i=0; i<files.length; i++) {
	    		file = files[i];
	    		if (file.isDirectory()) {
	    			project.add(file.getName());
	      		}
	    	}
	    	Collections.sort(project);
	    	project.add(0, getString(R.string.project_new));
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	    return project;
	}
    
    /**
     * Attached to each clickable tile and edit button: mode chooses run or edit in onClick, and
     * projectName is the folder to switch to.
     */
    class Tag
    {
		public static final int MODE_RUN = 0;
		public static final int MODE_EDIT = 1;
    	int mode;
    	String projectName;
    	public Tag(int mode, String projectName)
    	{
    		this.mode = mode;
    		this.projectName = projectName;
    	}
    }
}
