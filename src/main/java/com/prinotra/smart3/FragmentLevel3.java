/*
 * Shows a grid of project tiles and launches the chosen project. setLayout runs on view creation
 * and on every resume. It fills the grid from the example lessons found in SYSTEM_DIR or, for any
 * other group name, from the folders in CUSTOM_DIR. Each tile carries a Tag, so onClick knows
 * whether to run or edit and which folder to pass to changeDir. Running goes through a Bluetooth
 * and saved-device check before SmartActivity opens, and editing opens FunctionActivity.
 * recycleImages walks the same row, frame and tile nesting that setLayout builds, so the two must
 * change together.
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

public class FragmentLevel3 extends Fragment implements View.OnClickListener {

	SharedPreferences mPref;
	private Context mContext;
	View mRootView;
	String mGroupName;
	/**
	 * Parallel lists kept index-aligned: position i of mExampleFolders is the asset folder whose
	 * thumbnail is position i of mExampleImages, so any removal must happen in both at the same
	 * index.
	 */
	ArrayList< String > mExampleFolders = new ArrayList< String >();
	ArrayList< String > mExampleImages = new ArrayList< String >();

	public FragmentLevel3() {

	}

	/**
	 * implement example project
	 */
	public void initProjectList () {
		// project directory array list
		mExampleFolders.clear();
		// Resets both lists to all twelve lessons on every call, because setLayout prunes them
		// destructively and would otherwise shrink them for good across rebuilds.
		mExampleFolders.add( "example_25" );
		mExampleFolders.add( "example_26" );
		mExampleFolders.add( "example_27" );
		mExampleFolders.add( "example_28" );
		mExampleFolders.add( "example_29" );
		mExampleFolders.add( "example_30" );
		mExampleFolders.add( "example_31" );
		mExampleFolders.add( "example_32" );
		mExampleFolders.add( "example_33" );
		mExampleFolders.add( "example_34" );
		mExampleFolders.add( "example_35" );
		mExampleFolders.add( "example_36" );
		// project image array list
		mExampleImages.clear();
		mExampleImages.add( "img_lesson_25.png" );
		mExampleImages.add( "img_lesson_26.png" );
		mExampleImages.add( "img_lesson_27.png" );
		mExampleImages.add( "img_lesson_28.png" );
		mExampleImages.add( "img_lesson_29.png" );
		mExampleImages.add( "img_lesson_30.png" );
		mExampleImages.add( "img_lesson_31.png" );
		mExampleImages.add( "img_lesson_32.png" );
		mExampleImages.add( "img_lesson_33.png" );
		mExampleImages.add( "img_lesson_34.png" );
		mExampleImages.add( "img_lesson_35.png" );
		mExampleImages.add( "img_lesson_36.png" );
	}

	@Override
	public void onAttach( Activity activity ) {
		// The application context, not the activity, is kept for building views and reading
		// preferences. mGroupName starts as the example label, so setLayout takes its example
		// branch unless that field is changed.
		mContext = activity.getApplicationContext();
		mPref = PreferenceManager.getDefaultSharedPreferences( mContext );
		mGroupName = this.getString( R.string.label_smart_project_example );
		super.onAttach( activity );
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
	}

	@Override
	public void onResume() {
		super.onResume();
		this.setLayout();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// Inflated without a parent, so the layout's root params are ignored. setLayout needs
		// mRootView set before it can look up R.id.root.
		mRootView = inflater.inflate( R.layout.list_view_level, null );
		this.setLayout();
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		// Frees the tile bitmaps before the view hierarchy is dropped, while mRootView still
		// points at the old tree.
		this.recycleImages();
		super.onDestroyView();
	}
	
	public void recycleImages() {
		LinearLayout root = ( LinearLayout ) mRootView.findViewById( R.id.root );
		try {
			// The casts mirror setLayout's nesting: root holds row LinearLayouts, each cell is a
			// FrameLayout, and its children (the tile and the button group) are both
			// LinearLayouts. Only ImageView children are touched, and any cast or null failure
			// stops the walk and is logged.
			for ( int rows = 0; rows < root.getChildCount(); rows++ ) {
				LinearLayout rowView = ( LinearLayout ) root.getChildAt( rows );
				for ( int columns = 0; columns < rowView.getChildCount(); columns++ ) {
					FrameLayout columnView = ( FrameLayout ) rowView.getChildAt( columns );
					for ( int childItems = 0; childItems < columnView.getChildCount(); childItems++ ) {
						LinearLayout project = ( LinearLayout ) columnView.getChildAt( childItems );
						for ( int subViews = 0; subViews < project.getChildCount(); subViews++ ) {
							if ( project.getChildAt( subViews ) instanceof ImageView ) {
								Drawable drawable = ( ( ImageView ) project.getChildAt( subViews ) ).getDrawable();
								if ( drawable instanceof BitmapDrawable ) {
									Bitmap bitmap = ( ( BitmapDrawable ) drawable ).getBitmap();
									if ( bitmap != null ) {
										bitmap.recycle();
									}
								}
								// Clearing the callback detaches the drawable from its ImageView
								// so the view can be collected.
								if ( drawable != null ) {
									drawable.setCallback( null );
								}
							}
						}
					}
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * request BT address
	 */
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		// Request code 1 is the device-list launch in onClick. After a device is picked, the run
		// continues straight into SmartActivity.
		if ( requestCode == 1 && resultCode == Activity.RESULT_OK ) {
			Intent intent = new Intent( mContext, SmartActivity.class );
			intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
			startActivity( intent );
		}
	}
	
	/**
	 * Set Layout
	 */
	public void setLayout() {
		// recycle image memory
		this.recycleImages();
		
		ArrayList< String > projects;
		
		// implement example project
		this.initProjectList();
		
		projects = new ArrayList< String >();
		if ( this.getString( R.string.label_smart_project_example ).equalsIgnoreCase( mGroupName ) ) {
			// The directory list from getProjectList starts with the "new project" entry, but the
			// list is cleared below, so the example grid never shows a new-project tile.
			projects = this.getProjectList( ( ( ApplicationROBOTIS ) ApplicationROBOTIS.appContext ).SYSTEM_DIR );
			
			// Walks backwards so that removing position i does not shift the positions still to be
			// checked. Any lesson whose folder is missing from SYSTEM_DIR is dropped from both
			// parallel lists.
			for ( int i = mExampleFolders.size() - 1; i >= 0; i-- ) {
				if ( projects.indexOf( mExampleFolders.get( i ) ) < 0 ) {
					mExampleFolders.remove( i );
					mExampleImages.remove( i );
				}
			}
			
			projects.clear();
			projects.addAll( mExampleFolders );
		} else {
			projects = this.getProjectList( ( ( ApplicationROBOTIS ) ApplicationROBOTIS.appContext ).CUSTOM_DIR );
		}
		
		//----- get screen size
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics( metrics );
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		
		//----- initialize project list
		int size;
		// Tiles are half the shorter screen side. For example, 1080x1920 portrait gives size 540
		// with 2 columns, and 1920x1080 landscape gives size 540 with 3 columns.
		if ( width > height ) {
			size = height / 2;
		} else {
			size = width / 2;
		}
		
		int column;
		if ( width > height ) {
			column = 3;
		} else {
			column = 2;
		}
		
		int totalByColumn = projects.size();
		// Rounds up so a partial last row still gets built. For example, 12 lessons in 2 columns
		// give 6 rows and in 3 columns give 4 rows, while 4 custom folders plus the new entry (5
		// items) in 2 columns give 3 rows with one empty cell.
		int size_row = (int) Math.ceil( (float) totalByColumn / column );
		
		//----- set layout
		int index;
		LinearLayout row;
		LinearLayout.LayoutParams columnParams;
		FrameLayout column_frame;
		LinearLayout.LayoutParams projectParams;
		LinearLayout project;
		LinearLayout.LayoutParams itemParams;
		LinearLayout buttonGroup;
		LinearLayout.LayoutParams buttonPositionParams;
		ImageView thumbnail;
		TextView label;
		
		String projectName;
		
		LinearLayout root = ( LinearLayout ) mRootView.findViewById( R.id.root ); 
		
		// Clears the previous grid so resume and project creation rebuild it rather than append to
		// it.
		root.removeAllViews();
		
		for ( int rows = 0; rows < size_row; rows++ ) {
			row = new LinearLayout( mContext );
			row.setOrientation( LinearLayout.HORIZONTAL );
			// shared by every cell of this row
			columnParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
			columnParams.weight = 1.0f;
			columnParams.width = size;
			columnParams.height = size;
			columnParams.setMargins( 10, 10, 10, 10 );
			
			for ( int columns = 0; columns < column; columns++ ) {
				column_frame = new FrameLayout( mContext );
				column_frame.setLayoutParams( columnParams );
				
				projectParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
				project = new LinearLayout( mContext );
				project.setOrientation( LinearLayout.VERTICAL );
				project.setLayoutParams( projectParams );
				
				label = new TextView( mContext );
				label.setTextColor( Color.WHITE );
				
				itemParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
				thumbnail = new ImageView( mContext );
				thumbnail.setLayoutParams( itemParams );
				thumbnail.setScaleType( ImageView.ScaleType.FIT_CENTER );
				
				// Row-major position. Cells with index at or beyond the item count get an empty
				// label, no Tag and no click listener.
				index = rows * column + columns;
				if ( totalByColumn > index ) {
					if ( this.getString( R.string.label_smart_project_example ).equalsIgnoreCase( mGroupName ) ) {
						// The label comes from the string resource named after the folder.
						// Prefixing the group label plus "/" and taking split index 1 keeps the
						// text between the first and second slash. If the resource text is
						// "Lesson/Intro", the result is "Lesson". A missing resource makes
						// getIdentifier return 0, and getString then throws out of setLayout.
						projectName = ( this.getString( R.string.label_smart_project_example ) + "/" + this.getString( this.getResources().getIdentifier( mExampleFolders.get( index ), "string", mContext.getPackageName() ) ) ).split( "/" )[ 1 ];
						label.setText( projectName );
						// The stream is closed after the drawable is decoded. On IOException the
						// tile keeps no image, but its tag and label are still set.
						try {InputStream is = mContext.getAssets().open( mExampleImages.get( index ) );
						thumbnail.setImageDrawable( Drawable.createFromStream( is, null ));
						is.close();}
						catch(IOException e){e.printStackTrace();}
						thumbnail.setBackgroundColor( Color.WHITE );
						thumbnail.getBackground().setAlpha( 215 );
						// The Tag holds the folder name, not the display label, because changeDir
						// resolves the label itself.
						project.setTag( new Tag( Tag.MODE_RUN, mExampleFolders.get( index ) ) );
					} else {
						projectName = projects.get( index );
						label.setText( projectName );
						try {InputStream is = mContext.getAssets().open("img_lesson_custom.png");
						Drawable drawable = Drawable.createFromStream(is, null);
						thumbnail.setImageDrawable(drawable);
						is.close();}
						catch(IOException e){e.printStackTrace();}
						project.setTag( new Tag( Tag.MODE_RUN, projectName ) );
					}
					
					project.setOnClickListener( this );
				} else {
					projectName = "";
				}
				
				project.addView( label );
				project.addView( thumbnail );
				column_frame.addView( project );
				
				// The new-project tile gets no button group, so it has no edit button. Empty cells
				// get an empty group, because their projectName "" does not match.
				if ( !this.getString( R.string.project_new ).equalsIgnoreCase( projectName ) ) {
					buttonGroup = new LinearLayout( mContext );
					buttonGroup.setGravity( Gravity.RIGHT | Gravity.BOTTOM );
					buttonGroup.setPadding( 10, 10, 10, 10 );
					
					if ( totalByColumn > index ) {
						// The edit button is half the tile wide and a quarter of it high, pinned
						// to the bottom-right corner by the group's gravity.
						buttonPositionParams = new LinearLayout.LayoutParams( ( size / 2 ), ( size / 4 ) );
						Button btnEdit = new Button( mContext );
						btnEdit.setLayoutParams( buttonPositionParams );
						btnEdit.setText( R.string.label_edit );
						btnEdit.setBackgroundColor( Color.BLACK );
						btnEdit.getBackground().setAlpha( 150 );
						btnEdit.setTextColor( Color.LTGRAY );
						if ( this.getString( R.string.label_smart_project_example ).equalsIgnoreCase( mGroupName ) ) {
							btnEdit.setTag( new Tag( Tag.MODE_EDIT, mExampleFolders.get( index ) ) );
						} else {
							btnEdit.setTag( new Tag( Tag.MODE_EDIT, projectName ) );
						}
						btnEdit.setOnClickListener( this );
						buttonGroup.addView( btnEdit );
					}
					
					column_frame.addView( buttonGroup );
				}
				
				row.addView( column_frame );
				
				// String.valueOf turns a missing preference into the text "null", so a tile named
				// "null" would match it. The name comparison uses the display label, which is what
				// changeDir stores for examples, so the last opened project gets the yellow
				// border.
				if ( projectName.equalsIgnoreCase( String.valueOf( mPref.getString( "pref_project_name", null ) ) ) && mGroupName.equalsIgnoreCase( String.valueOf( mPref.getString( "pref_project_group", null ) ) ) ) {
					project.setBackgroundResource( R.drawable.border_yellow_bold );
				} else {
					project.setBackgroundResource( R.drawable.border_none_bold );
				}
			}
			
			( ( LinearLayout ) mRootView.findViewById( R.id.root ) ).addView( row );
		}
	}

	@Override
	public void setUserVisibleHint( boolean isVisibleToUser ) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible();
	}

	@Override
	public void onClick( View v ) {
		String projectName;
		// Every clickable view here was given a Tag in setLayout, and that is what this cast
		// relies on.
		int mode = ( ( Tag ) v.getTag() ).mode;
		projectName = ( ( Tag ) v.getTag() ).projectName;
		Intent intent = null;
		
		if ( mode == Tag.MODE_RUN ) {
			if ( this.getString( R.string.project_new ).equalsIgnoreCase( projectName ) ) {
				this.showAddProjectDialog();
			} else {
				// The working directory and saved project name change before any Bluetooth checks,
				// even if the run then stops to pick a device or enable Bluetooth.
				this.changeDir( projectName );
				
				if ( BTConnection.isEnableBluetooth() == true ) {
					// With no saved device address, the user picks one first, and onActivityResult
					// finishes the launch when request 1 returns RESULT_OK.
					if ( PreferenceManager.getDefaultSharedPreferences( mContext ).getString( "extra_device_address", null ) == null ) {
						Toast.makeText( mContext, this.getString( R.string.no_connection_history ), Toast.LENGTH_SHORT ).show();
						
						// open device list
						intent = new Intent( mContext, DeviceListActivity.class );
						this.startActivityForResult( intent, 1 );
						return;
					} else {
						intent = new Intent( mContext, SmartActivity.class );
						intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
						startActivity( intent );
					}
				} else {
					// Started without a result code, so enabling Bluetooth does not resume the
					// run. The toast asks the user to tap again.
					intent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );
					Toast.makeText( mContext, this.getString( R.string.enable_bluetooth_then_run_again ), Toast.LENGTH_LONG ).show();
					startActivity( intent );
				}
			}
		} else {
			if ( this.getString( R.string.project_new ).equalsIgnoreCase( projectName ) ) {
				this.showAddProjectDialog();
			} else {
				this.changeDir( projectName );
				
				intent = new Intent( mContext, FunctionActivity.class );
				startActivity( intent );
			}
		}
	}

	public void changeDir(String name) {
		try {
			String groupName = this.getString(R.string.label_smart_project_custom);
			// change working directory
			if (this.getString(R.string.label_smart_project_example).equalsIgnoreCase(mGroupName)) {
				groupName = this.getString(R.string.label_smart_project_example);
				Dir.changeDir(mContext, name, groupName);
				// For examples, the stored name is the same first-segment label that setLayout
				// displays, so the highlight comparison matches. Custom projects store the folder
				// name as is.
				name = this.getString(R.string.label_smart_project_example) + "/" + this.getString(this.getResources().getIdentifier(name, "string", mContext.getPackageName()));
				mPref.edit().putString("pref_project_name", name.split("/")[1]).commit();
			} else {
				Dir.changeDir(mContext, name, groupName);
				mPref.edit().putString("pref_project_name", name).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAddProjectDialog(){
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_single_edittext, null);
		final EditText editText = (EditText)view.findViewById(R.id.text);
		
		editText.setWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.project_new));
		builder.setView(view);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		// The project is created on any dismissal (the Enter key, touching outside, or back), as
		// long as the trimmed text is not empty.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				String projectName = editText.getText().toString().trim();
				if (projectName.length() > 0) {
					try {
						ArrayList<String> array = new ArrayList<String>();
						// Only directory names count as existing projects, and the comparison is
						// case-sensitive. If listFiles returns null because the directory cannot
						// be read, the exception reaches the catch and the error toast shows.
						for (File f : new File(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).CUSTOM_DIR).listFiles()) {
							if (f.isDirectory()) array.add(f.getName());
						}
						if (array.contains(projectName)) {
							Toast.makeText(mContext, getString(R.string.project_exist), Toast.LENGTH_SHORT).show();
						} else {
							Dir.makeDir(mContext, projectName);
							Toast.makeText(mContext, getString(R.string.project_added), Toast.LENGTH_SHORT).show();
							// Rebuilds the grid so the new folder appears in sorted position.
							setLayout();
						}
					} catch (Exception e) {
						Toast.makeText(mContext, getString(R.string.error_project_new), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		editText.setOnKeyListener(new View.OnKeyListener() {
			// check whether the user input enter or not?
			@Override public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key release dismisses, so one Enter press closes the dialog once. The
				// down event is returned as not handled.
				if (((KeyEvent.KEYCODE_ENTER == keyCode) && (KeyEvent.ACTION_UP == event.getAction()))) {
					alertDialog.dismiss();
					return true;
				}
				return false;
			}
		});
		alertDialog.show();
	}
	
	private ArrayList< String > getProjectList( String dirPath ) {
		ArrayList< String > projectList = new ArrayList< String >();
		
		try {
			File f = new File( dirPath );
			File[] files = f.listFiles();
			// A null array from an unreadable path throws here. The result then comes back empty
			// and without the new-project entry.
			for (File inFile : files) {
				if (inFile.isDirectory()) {
					projectList.add(inFile.getName());
				}
			}
			Collections.sort( projectList );
			// The new-project entry is inserted after sorting so it always sits first, at grid
			// position 0.
			projectList.add(0, getString(R.string.project_new));
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		return projectList;
	}

	/**
	 * Attached to tiles and edit buttons. mode selects run (0) or edit (1), and projectName holds
	 * the folder name onClick passes to changeDir.
	 */
	class Tag {
		
		public final static int MODE_RUN = 0;
		public final static int MODE_EDIT = 1;
		
		String projectName;
		int mode;
		
		public Tag( int mode, String projectName ) {
			this.mode = mode;
			this.projectName = projectName;
		}
	}
}
