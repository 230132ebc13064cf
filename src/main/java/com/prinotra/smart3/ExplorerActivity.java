/*
 * Lists a folder for choosing a directory, returning the shown folder's path when the scan button
 * is pressed. mTitle holds the current path, mCurrentFiles its sorted listing, and mItems the
 * display names. mItems has ".." at index 0, so mItems[i+1] names mCurrentFiles[i]. Each move down
 * or up sets mTitle, lists the folder again, builds a new adapter and updates the button text.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinotra.sdk.connection.ApplicationROBOTIS;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class ExplorerActivity extends ListActivity implements AdapterView.OnItemClickListener {
	//Extra 정보 전달
	public static String EXTRA_PATH = "extra_path";
	public static String EXTRA_IS_SAVE_MODE = "extra_is_save_mode";
	/**
	 * Result extra key for the folder path that the scan button returns.
	 */
	public static String RET_STRING_PATH = "return01";

	private String mTitle;
	private String mPath;
	private File[] mCurrentFiles;
	private String[] mItems;
	private Button mBtnScan;
	private TextView mTitleView;
	private Comparator<File> mComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate; the title layout itself is set later by setFeatureInt,
		// after setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explorer);
		//디렉토리는 앞에 "/"를 붙여 대소문자 무시 정렬
		mComparator = new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				// The "/" prefix puts folders before names starting with a digit or letter:
				// "/music", "/Photos", then "a.txt".
				String l = lhs.isDirectory() ? "/" + lhs.getName() : lhs.getName();
				String r = rhs.isDirectory() ? "/" + rhs.getName() : rhs.getName();
				return l.compareToIgnoreCase(r);
			}
		};

		mTitle = ((ApplicationROBOTIS)ApplicationROBOTIS.appContext).SMART_DIR;
		if(mPath != null)
			mTitle = mPath;

		mBtnScan = (Button) findViewById(R.id.scan_button);
		setButtonText();
		mBtnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns the folder now displayed, not a selected file.
				intent.putExtra(RET_STRING_PATH, mTitle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.explorer_title);

		mTitleView = (TextView) findViewById(R.id.title);
		mTitleView.setText(mTitle);
		mTitleView.setSelected(true);

		// listFiles returns null for a missing or unreadable folder; getFilesList then shows it
		// empty.
		mCurrentFiles = new File(mTitle).listFiles();
		getFilesList();

		getListView().setOnItemClickListener(this);
	}

	private void getFilesList() {
		if(mCurrentFiles == null)
			mCurrentFiles = new File[0];
		// After the null guard, mCurrentFiles is never null here; sorting in place keeps file
		// positions aligned with mItems.
		if(mCurrentFiles != null && mComparator != null) {
			Arrays.sort(mCurrentFiles, mComparator);
			// One extra slot for "..": three entries give four items.
			mItems = new String[mCurrentFiles.length + 1];
			int index = 0;
			mItems[index++] = "..";

			for(File f : mCurrentFiles) {
				mItems[index++] = f.isDirectory() ? "/" + f.getName() : f.getName();
			}

			MyArrayAdapter adapter = new MyArrayAdapter(this);
			setListAdapter(adapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent intent = new Intent();
		// Climbing stops at ROBOPLUS_DIR, by exact string equality with mTitle.
		if(position == 0) { // "..":
			if(!mTitle.equals(((ApplicationROBOTIS)ApplicationROBOTIS.appContext).ROBOPLUS_DIR)) {
				//최상위 경로가 아니면 마지막 "/" 앞까지 잘라 상위 폴더로 이동
				mTitle = mTitle.substring(0, mTitle.lastIndexOf("/"));
				mTitleView.setText(mTitle);
				mCurrentFiles = new File(mTitle).listFiles();
				getFilesList();
				setButtonText();
			}
		}
		else if(mCurrentFiles[position - 1].isDirectory()) {
			//다음 디렉토리 가져오기
			mTitle = mCurrentFiles[position - 1].getAbsolutePath();
			mTitleView.setText(mTitle);
			mCurrentFiles = new File(mCurrentFiles[position - 1].getAbsolutePath()).listFiles();
			getFilesList();
			setButtonText();
		}
	}

	public void setButtonText() {
		String path = "";
		try {
			// Takes the last path segment: "/sdcard/smart/data" gives "data". For "/" the split is
			// empty, the lookup throws, and path stays "".
			path = mTitle.split("/")[mTitle.split("/").length-1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		mBtnScan.setText(String.format(getString(R.string.menu_scan), path));
	}

	class MyArrayAdapter extends ArrayAdapter {
		Context context;
		public MyArrayAdapter(Context context) {
			super(context, R.layout.list_item, mItems);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;

			// A new row is inflated and styled once and keeps its ViewHolder as a tag; recycled
			// rows reuse the holder.
			if(row == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(R.layout.list_item, null);
				holder.iv = (ImageView) row.findViewById(R.id.item_image);
				holder.tv = (TextView) row.findViewById(R.id.item_text);

				float size = 15;
				holder.tv.setTextSize(size);
				holder.tv.setTypeface(null, Typeface.BOLD);
				// setTextSize(15) is in sp and getTextSize returns pixels, so at density 2 this
				// gives 30 px left padding and 15 px on the other row sides.
				int paddingLeft = (int) holder.tv.getTextSize();
				holder.tv.setPadding(paddingLeft, 0, 0, 0);
				holder.tv.setSingleLine();
				row.setPadding(paddingLeft, paddingLeft / 2, paddingLeft / 2, paddingLeft / 2);
				holder.iv.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			//첫번째 항목( ".." ) 또는 항목이 /(슬래시)로 시작하면 폴더
			if(position == 0 || mItems[position].startsWith("/")) {
				//leading-slash : 문자열의 시작에 리터럴 문자가 있는지 여부를 테스트한다.
				//즉, 디렉토리는 앞에 / 붙여 분별됨
				holder.iv.setImageResource(R.drawable.icon_folder);
				// Only the leading "/" is removed; ".." has none and stays as is.
				holder.tv.setText(mItems[position].replaceFirst("/", ""));
				//다른경우는 파일
			} else {
				holder.iv.setImageResource(R.drawable.icon_file);
				holder.tv.setText(mItems[position]);
			}
			return row;
		}

	}

	class ViewHolder {
		ImageView iv;
		TextView tv;
	}
}
