/*
 * Hosts a five-tab pager of level fragments and, on start-up and on each resume, prepares storage
 * folders and unpacks bundled example files. onCreate restores the last tab from preferences,
 * shows the one-time help text and notice dialog, and sets mUpdated when the installed version
 * code is newer than the stored one. onResume calls checkExample, which starts unZipXAPKZipFiles
 * when the system folder is empty or mUpdated is set. That task runs unZip off the UI thread, then
 * refreshes the first four level fragments and records the version. Default shared preferences
 * carry the state between these steps.
 */
package com.prinotra.smart3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart3.util.CustomTitleBar;
import com.prinotra.smart3.util.Dir;
import com.prinotra.smart3.util.ZipResourceFileCustom;
import com.prinotra.viewpagerindicator.TabPageIndicator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HomeActivity extends FragmentActivity {

	/**
	 * One instance per tab, created once in onCreate and returned by FragmentAdapter for positions
	 * 0 to 4; the first four are refreshed after extraction.
	 */
	FragmentLevel1 mFragmentLevel1;
	FragmentLevel2 mFragmentLevel2;
	FragmentLevel3 mFragmentLevel3;
	FragmentLevel4 mFragmentLevel4;
	FragmentLevelCustom mFragmentLevelCustom;
	private FragmentAdapter mAdapter;
	ViewPager mViewPager;
	SharedPreferences mPref;
	TabPageIndicator mIndicator;

	/**
	 * Fallback version code, used only when the package lookup in onCreate fails.
	 */
	final int APP_VERSION = 967;
	/**
	 * The notice dialog keeps appearing at each start until the stored pref_notice_version reaches
	 * this value.
	 */
	final int NOTICE_VERSION = 967;

	/**
	 * True for two seconds after a first back press; a second press inside that window leaves the
	 * activity.
	 */
	private boolean mIsBackKeyPressed = false;

	private int mVersionCode = 0;
	/**
	 * Set when the installed version code is newer than pref_version; it forces extraction in
	 * checkExample and is cleared only after a successful run.
	 */
	private boolean mUpdated = false;
	/**
	 * Any message clears the back-press flag; onBackPressed posts one delayed by 2000 ms.
	 */
	private Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mIsBackKeyPressed = false;
		}
	};

	/**
	 * Static reference to the most recently created instance, assigned before anything else in
	 * onCreate.
	 */
	public static Context homeContext;

	public static String TITLEBAR_HEIGHT_PREF = "titlebarHeight";
	public static int TITLEBAR_HEIGHT_VALUE = 35;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		homeContext = this;

		super.onCreate(savedInstanceState);

		// Smart Device 용 action bar layout 설정
		new CustomTitleBar(this, R.layout.list_view_fragment);

		// UI 설정
		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mFragmentLevel1 = new FragmentLevel1();
		mFragmentLevel2 = new FragmentLevel2();
		mFragmentLevel3 = new FragmentLevel3();
		mFragmentLevel4 = new FragmentLevel4();
		mFragmentLevelCustom = new FragmentLevelCustom();

		mAdapter = new FragmentAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAdapter);

		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// ViewPager has stopped scrolling
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// Stored as a string, for example "3" for the fourth tab, and parsed back when
					// the activity is next created.
					mPref.edit().putString("pref_project_level", "" + mViewPager.getCurrentItem()).commit();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}
		});

		String projectLevel = mPref.getString("pref_project_level", "0");

		// A non-numeric stored value makes parseInt throw, so the pager falls back to the first
		// tab.
		try {
			mViewPager.setCurrentItem(Integer.parseInt(projectLevel));
		} catch (Exception e) {
			mViewPager.setCurrentItem(0); // 기본은 레벨1 설정
		}

		// SDCARD에 디폴트 폴더 만들기
		try {
			// If the default folders cannot be made, the activity shows the storage error and
			// finishes, although the rest of onCreate still runs.
			Dir.makeDefaultDir();
		} catch (Exception e1) {
			Toast.makeText(this.getApplicationContext(), getString(R.string.error_sdcard), Toast.LENGTH_SHORT).show();
			finish();
		}

		// 나만의 교육용 로봇 일 경우 폴더를 만든다
		if (this.getString(R.string.label_smart_project_custom).equalsIgnoreCase(mPref.getString("pref_project_group", null))) {
			// The group preference may be null, in which case equalsIgnoreCase returns false and
			// no project folder is made.
			makeDirectory();
		}

		// 설정버튼
		TextView setting = (TextView) findViewById(R.id.setting);
		setting.setVisibility(View.VISIBLE);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
				startActivity(intent);
			}
		});

		// 홈화면 설명 표시
		if (mPref.getBoolean("label_project_help", true)){

			// The help text stays visible until it is tapped once; the tap stores false, so later
			// starts skip it.
			final TextView help = (TextView)findViewById(R.id.help);
			if (help != null){
				help.setText(getString(R.string.label_project_description));
				help.setVisibility(View.VISIBLE);
				help.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						help.setVisibility(View.GONE);
						mPref.edit().putBoolean("label_project_help", false).commit();
					}
				});
			}
		}

		// 버전 비교
		// 버전이 다르면 zip 파일을 다시 풀어준다
		try {
			mVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			mVersionCode = APP_VERSION;
		}

		// For example, an installed code of 5 against a stored 4, or a fresh install with no
		// stored value (default 0), sets mUpdated.
		if (mVersionCode > mPref.getInt("pref_version", 0))
			mUpdated = true;

		// With no stored notice version, the default 0 is below NOTICE_VERSION, so the notice is
		// flagged for display; the flag is recomputed on every create.
		if (NOTICE_VERSION > mPref.getInt("pref_notice_version",0)){
			mPref.edit().putBoolean("pref_display_notice", true).commit();
		}else{
			mPref.edit().putBoolean("pref_display_notice", false).commit();
		}


		if (mPref.getBoolean("pref_display_notice", false)){

			final LayoutInflater inflater = getLayoutInflater();
			final View view = inflater.inflate(R.layout.notice_popup, null);

			CheckBox displayAgain = (CheckBox) view
					.findViewById(R.id.displayAgain);
			// Ticking the box stores NOTICE_VERSION, which makes the comparison above false from
			// the next start; unticking does not undo it.
			displayAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					if (isChecked) {
						mPref.edit().putInt("pref_notice_version", NOTICE_VERSION).commit();
					}
				}
			});

			// 다이얼로그 실행
			AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
			builder.setTitle(R.string.notice);
			builder.setView(view);
			final AlertDialog dialog = builder.show();
			// Taps outside the dialog do not dismiss it; the close button wired below does.
			dialog.setCanceledOnTouchOutside(false);
			Button close = (Button)view.findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int dpi = metrics.densityDpi;
		mPref.edit().putInt("pref_dpi", dpi).commit();

	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Repeated so the folders exist again when the activity returns to the foreground,
			// before checkExample inspects the system folder.
			Dir.makeDefaultDir();
		} catch (Exception e1) {
			Toast.makeText(this.getApplicationContext(), getString(R.string.error_sdcard), Toast.LENGTH_SHORT).show();
			finish();
		}

		checkExample();
	}

	private void checkExample() {
		// 예제가 풀렸는지 아닌지 여부를 체크함.
		File systemFile = new File(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SYSTEM_DIR);
		// list() returns null when the folder is missing or unreadable, so that case alone does
		// not start extraction; an existing empty folder or a set mUpdated does.
		if ((systemFile.list() != null && systemFile.list().length <= 0) || mUpdated){
			unZipXAPKZipFiles();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// titlebar height
		try {
			Rect rectgle = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
			int statusBarHeight = rectgle.top;
			int contentViewTop = window.findViewById(
					Window.ID_ANDROID_CONTENT).getTop();
			// The visible frame top is where the status bar ends; for example, a frame top of 48
			// and a content top of 160 store a title bar height of 112 pixels.
			int titleBarHeight = contentViewTop - statusBarHeight;
			mPref.edit().putInt(TITLEBAR_HEIGHT_PREF, titleBarHeight)
					.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 지원되는 레벨
	class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Hands back the same fragment instances each time; positions above 4 give null, but
			// getCount keeps the pager from requesting them.
			switch (position) {
				case 0 :return mFragmentLevel1;
				case 1 :return mFragmentLevel2;
				case 2 :return mFragmentLevel3;
				case 3 :return mFragmentLevel4;
				case 4 :return mFragmentLevelCustom;
				default :return null;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0 :return getString(R.string.level_1);
				case 1 :return getString(R.string.level_2);
				case 2 :return getString(R.string.level_3);
				case 3 :return getString(R.string.level_4);
				case 4 :return getString(R.string.level_custom);
				default :return null;
			}
		}

		@Override
		public int getCount() {
			// Must match the number of cases in getItem and getPageTitle.
			return 5;
		}

	}

	@Override
	public void onBackPressed() {
		// A first press only warns and arms the two-second timer that resets the flag.
		if (!mIsBackKeyPressed) {
			mIsBackKeyPressed = true;
			Toast.makeText(getApplicationContext(), getString(R.string.back_button_message), Toast.LENGTH_SHORT).show();
			mTimerHandler.sendEmptyMessageDelayed(0, 2000); // 2초 이내에 두번 클릭 여부 확인
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 상태를 저장하지 않는다
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * 나만의 교육용 로봇에서 사용될 프로젝트를 만든다
	 */
	private void makeDirectory() {
		try {
			// The project name comes back null if it was never set; any exception from Dir.makeDir
			// ends the activity with the storage error toast.
			Dir.makeDir(this.getApplicationContext(), mPref.getString("pref_project_name", null));
		} catch (Exception e) {
			Toast.makeText(this.getApplicationContext(), getString(R.string.error_sdcard), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * 리소스에 포함된 예제 zip 파일을 압축해제 한다.
	 */
	void unZipXAPKZipFiles() {
		// on a worker thread
		AsyncTask<Object, DownloadProgressInfo, Boolean> task = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
			@Override
			protected void onPreExecute() {
				Toast.makeText(getApplicationContext(), getString(R.string.project_example_loading_start), Toast.LENGTH_SHORT).show();
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Object... arg0) {
				// Runs on the worker thread; the Boolean result decides in onPostExecute whether
				// the version is recorded.
				return unZip(getApplicationContext(), null, false);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Runs on the UI thread, so the fragments can rebuild their layouts from the new
				// files; the custom-level fragment is not refreshed here.
				Toast.makeText(getApplicationContext(), getString(R.string.project_example_loading_done), Toast.LENGTH_SHORT).show();

				try {
					if (mFragmentLevel1 != null) mFragmentLevel1.setLayout();
					if (mFragmentLevel2 != null) mFragmentLevel2.setLayout();
					if (mFragmentLevel3 != null) mFragmentLevel3.setLayout();
					if (mFragmentLevel4 != null) mFragmentLevel4.setLayout();
				} catch (Exception e){
					// ignore exception
					e.printStackTrace();
				}

				if (mUpdated && result){
					// The version is recorded only here, after a successful extraction, so it
					// marks the examples as current.
					mPref.edit().putInt("pref_version", mVersionCode).commit();
					mUpdated = false;
				}

				super.onPostExecute(result);
			}
		};

		// The argument is not read by doInBackground.
		task.execute(new Object());
	}

	/**
	 * zip xapk 압축 해제
	 */
	public boolean unZip(Context context, String[] ignoreDir, boolean isSystem) {

		// Raw resource stream, closed in the finally block, where a null stream or a failing close
		// is swallowed.
		InputStream file = null;

		// Folder that the second pass opens as a zip resource and deletes at the end.
		File destination = new File(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SMART_DIR);

		// make folder (only first)
		if (!destination.exists()) {
			destination.mkdirs();
		}

		try {
				Log.d("file", destination.getPath());

			// 파일 읽어오기
			file = context.getResources().openRawResource(R.raw.smart3);

			// 압축 풀기
			ZipInputStream zis = new ZipInputStream(file);

			ZipEntry ze;
			// First pass: copies every entry of the bundled raw zip into a fixed subfolder of the
			// app's external downloads folder, overwriting files that already exist.
			while ((ze = zis.getNextEntry()) != null) {

				// Two fixed leading folder names are removed, so entries land directly under the
				// target folder.
				String fileName = ze.getName().replace("__MACOSX/Smart3 2", "").replace("Smart3 2", "");
				Log.d("file", "파일 존재? : "+((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SMART_DIR+"/"+fileName+" : "+new File(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SMART_DIR+"/"+fileName).exists());

				// Names ending in a slash create their whole folder chain; other names pre-create
				// an empty file, which needs its parent folder to exist already.
				if (fileName.endsWith("/")) {
					new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/RoboPlus/Smart3/"+fileName).mkdirs();
				}else
					Log.d("file","파일 생성 성공? "+new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/RoboPlus/Smart3/"+fileName).createNewFile());

				// Directory entries stop here; file entries go on to the copy below.
				if (ze.isDirectory()) continue;
					Log.d("file", "파일 이름 : "+fileName);

					File file1 = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/RoboPlus/Smart3/"+fileName);

					if (file1.exists())
						Log.d("file", "파일 있음.");
					else{
						Log.d("file", "파일 없음.");
						try{
							file1.createNewFile();
							Log.d("file", "파일 만듬.");
						}catch (Exception e)
						{
							Log.e("file", "파일 만들기 실패 : "+e.toString());
						}
					}

				FileOutputStream fout = new FileOutputStream(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/RoboPlus/Smart3/"+fileName);
					// Reads through the zip stream end at the current entry's end, so the loop
					// copies exactly one entry; closing the buffered output also closes fout.
					BufferedInputStream bufInputStream = new BufferedInputStream(zis);
					BufferedOutputStream bufOutputStream = new BufferedOutputStream(fout);
					byte[] bytes = new byte[1024];
					try {
						for(int count; (count = bufInputStream.read(bytes)) > 0;) bufOutputStream.write(bytes, 0, count);
					} finally {
						bufOutputStream.close();
					}

				zis.closeEntry();
			}
			zis.close();
			// Success returns here, so the code after this try runs only when one of the caught
			// exceptions ends the first pass.
			return true;
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				file.close();
			} catch (Exception e){
				// ignore
			}
		}

		// Second pass: reads entries from destination through ZipResourceFileCustom and writes the
		// selected ones under a folder on external storage.
		ZipResourceFileCustom mResourceFile = null;
		try {
			Log.d("file","리소스 : "+destination.getAbsolutePath());
			mResourceFile = new ZipResourceFileCustom(destination.getAbsolutePath());


			try{
				Dir.makeDefaultDir();
			}catch (Exception e){

			}

			String folderRoboPlus = Environment.getExternalStorageDirectory()+File.separator+"RoboPlus"+File.separator;
			File roboplusFolder = new File(folderRoboPlus);
			if (!roboplusFolder.exists()){
				new File(roboplusFolder.getAbsolutePath()).mkdirs();
			}

			List<ZipResourceFileCustom.ZipEntryRO> entries = Arrays.asList(mResourceFile.getAllEntries());
			// The order comes from ZipEntryRO's own comparison.
			Collections.sort(entries);

			// 처리 전 디렉터리 삭제
			if (ignoreDir != null){
				// Each named folder under the system directory is deleted first, so its files are
				// written fresh; delete failures are ignored.
				for (String dir : ignoreDir){
					File file1 = new File(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).SYSTEM_DIR + File.separator + dir);

					try{
						Dir.deleteRecursive(file1);
					} catch (Exception e){
						// ignore exception
					}
				}

			}
			
			// xapk 파일 내 파일목록
			for (ZipResourceFileCustom.ZipEntryRO entry : entries) {

				String fileName = entry.mFileName;
				// A name stored with the suffix loses it here; the suffix is added again below
				// only when the gallery setting calls for it.
				if (fileName.endsWith("_hidden")){
					fileName = fileName.replace("_hidden", "");
				}
				String prefix = "";

				if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.setting_image_display_in_gallery), false)){
					prefix = "";
				} else {
					// Media under the foreground and background image, audio and video folders
					// gets the suffix unless the gallery display setting is on, so a.png is
					// written as a.png_hidden.
					if (entry.mFileName.indexOf("/Image/Fg/") >= 0 || entry.mFileName.indexOf("/Image/Bg/")>=0 || entry.mFileName.indexOf("/Audio/")>=0 || entry.mFileName.indexOf("/Video/")>=0){
						prefix = "_hidden";
					}
 				}

				// 파일 생성 여부
				boolean willMake = false;

				// System mode writes every entry or, when ignoreDir is given, only entries whose
				// names start with the system folder followed by a listed name.
				if (isSystem) {
					// system 인 경우
					if (ignoreDir != null) {
						// 특정 디렉토리만 풀기
						for (String s : ignoreDir) {
							// 현재 파일의 접두어가 풀기 원하는 디렉토리와 일치하는지 확인
							if (entry.mFileName.indexOf("Smart3/System/" + s) == 0) {
								willMake = true;
								break;
							}
						}
					} else {
						// 전체 풀기
						willMake = true;
					}
				} else {

					// default, project sd 에 같은 파일명이 있는지 확인
					File projectFile = new File(
							((ApplicationROBOTIS) ApplicationROBOTIS.appContext).ROBOPLUS_DIR + File.separator + fileName+prefix);

					// Non-system mode writes an entry only when neither its visible nor its
					// suffixed copy exists, so files already on storage are kept.
					boolean exist = projectFile.exists();
					
					if (projectFile.getName().endsWith("_hidden")){
						exist = projectFile.exists();
						if (!exist){
							String absolutePath = projectFile.getAbsolutePath();
							// Seven is the length of the suffix; for example, a missing
							// a.png_hidden leads to a check for a.png.
							absolutePath = absolutePath.substring(0, absolutePath.length() - 7);

							File projectFile2 = new File(absolutePath);
							exist = projectFile2.exists();
							
						}
					}else if (!exist){
						// For a name without the suffix, a suffixed copy on storage also counts as
						// present.
						projectFile = new File(projectFile.getAbsolutePath()+"_hidden");
						exist = projectFile.exists();
					}

					if (exist == false) {

						willMake = true;
					}
				}

				// language setting
				if (entry.mFileName.toLowerCase().endsWith(".tsk") || entry.mFileName.toLowerCase().endsWith(".tskx")){
					// Task files are kept only for the device language: _cn for zh, _kr for ko,
					// _en for en, and _kr for any other, so under ja x_kr.tsk is kept and x_en.tsk
					// skipped; this step can only clear willMake, never set it.
					String lang = context.getResources().getConfiguration().locale.getLanguage();

					if ("zh".equalsIgnoreCase(lang)){
						if (!entry.mFileName.toLowerCase().endsWith("_cn.tsk") && !entry.mFileName.toLowerCase().endsWith("_cn.tskx")){
							willMake = false;
						}
					} else if ("ko".equalsIgnoreCase(lang)){
						if (!entry.mFileName.toLowerCase().endsWith("_kr.tsk") && !entry.mFileName.toLowerCase().endsWith("_kr.tskx")){
							willMake = false;
						}
					} else if ("en".equalsIgnoreCase(lang)){
						if (!entry.mFileName.toLowerCase().endsWith("_en.tsk") && !entry.mFileName.toLowerCase().endsWith("_en.tskx")){
							willMake = false;
						}
					} else {
						if (!entry.mFileName.toLowerCase().endsWith("_kr.tsk") && !entry.mFileName.toLowerCase().endsWith("_kr.tskx")){
							willMake = false;
						}
					}
				}

				if (willMake) {
					DataInputStream inStream = new DataInputStream(mResourceFile.getInputStream(entry.mFileName));

					Log.v("assetfilediscripter", ""+entry.mCompressedLength);

					// Entry names ending in the separator become one folder level made with mkdir;
					// other entries are copied in 1 KB chunks.
					if (!entry.mFileName.endsWith(File.separator)) {
						// SD카드에 파일 카피
						OutputStream outStream = new BufferedOutputStream(
								new FileOutputStream(folderRoboPlus + fileName+prefix));
						byte[] daten = new byte[1024];
						int len;
						try {
							while ((len = inStream.read(daten)) != -1) {
								outStream.write(daten, 0, len);
							}
						} finally {
							outStream.close();
						}
					} else {
						// 폴더 생성
						new File(folderRoboPlus + entry.mFileName).mkdir();
					}
					inStream.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();

			// On failure the destination is deleted and false is returned, which leaves
			// pref_version unchanged in the caller.
			destination.delete();// 에러 발생한 zip 파일 삭제

			return false;
		}

		destination.delete();// 원본파일 삭제

		return true;
	}

}
