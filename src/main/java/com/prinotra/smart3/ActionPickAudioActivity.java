package com.prinotra.smart3;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prinotra.smart3.util.CustomTitleBar;

import java.util.ArrayList;
import java.util.Collections;

public class ActionPickAudioActivity extends ListActivity {

	private ArrayList<AudioRowModel> mAudioList;
	
	CustomTitleBar mTitleBar;
	
	// for audio player
	MediaPlayer mPlayer;
	int oldPlayposition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPlayer = new MediaPlayer();

		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mp) {
				// Fires only for a track started from onClick, so oldPlayposition is a valid row
				// here; clearing the flag and redrawing swaps the pause icon back to play.
				mAudioList.get(oldPlayposition).isPlaying = false;
				((AudioViewAdapter)getListAdapter()).notifyDataSetChanged();
				oldPlayposition = -1;		
			}
		});
		
		mAudioList = new ArrayList<AudioRowModel>(); //Dynamic arrays in Java
		
		Uri targetUri;
		// Without a "uri" extra, Uri.parse(null) throws and the catch falls back to internal
		// audio, just as a missing intent does.
		if (getIntent() == null)
			targetUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		else {
			try {
				targetUri = Uri.parse(getIntent().getStringExtra("uri"));
			}
			catch (Exception e) {
				targetUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
			}
		};
		
		initList(targetUri);

		setListAdapter(new AudioViewAdapter(this));
	}

	@Override
	protected void onDestroy() { 
		super.onDestroy();

		if (mPlayer != null)
			mPlayer.release();
	}

	private void initList(Uri targetUri) {

		final Cursor cursor = getContentResolver().query(targetUri, new String[] { "_data", "title",
				"_display_name", "mime_type" }, null, null,
				"_display_name, title DESC");
		
		if (cursor != null) {
			String tmpTitle = "";
			String tmpFileName = "";
			
			// Rows arrive sorted by display name, so identical entries sit next to each other and
			// only the immediately preceding row needs checking.
			while (cursor.moveToNext()) {

				// skip rows that repeat the previous title and file name
				if (!tmpTitle.equalsIgnoreCase(cursor.getString(1)) || !tmpFileName.equalsIgnoreCase(cursor.getString(2))) {
					mAudioList.add(new AudioRowModel(cursor.getString(0), cursor.getString(1), cursor
							.getString(2), cursor.getString(3)));
				}
				
				tmpTitle = cursor.getString(1);
				tmpFileName = cursor.getString(2);
				
			}
			
			cursor.close();
		}
        
		// Sorting uses AudioRowModel's own ordering, which replaces the query's order in the list
		// shown.
		Collections.sort(mAudioList);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, 
			long id) {
		super.onListItemClick(l, v, position, id);
		
		Intent target = new Intent();
		
		// The extra keys match the column names queried in initList, so the caller reads them as
		// it would read MediaStore columns.
		target.putExtra("_data", mAudioList.get(position).path);
		target.putExtra("title", mAudioList.get(position).title);
		target.putExtra("_display_name", mAudioList.get(position).fileName);
		target.putExtra("mime_type", mAudioList.get(position).mimeType);
		
		setResult(RESULT_OK, target);
		
		finish();
	}

	private class AudioViewAdapter extends BaseAdapter implements
			android.view.View.OnClickListener {
		private LayoutInflater mInflater;
		
		public long getItemId(int position) {
			return position;
		} 

		public AudioViewAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mAudioList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the model; onListItemClick reads mAudioList
			// directly instead.
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// A wrapper keeps references to children views to avoid
			// unneccessary
			// calls to findViewById() on each row.
			AudioRowWrapper wrapper;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the view
			// supplied by ListView is null.
			if (convertView == null) {
				convertView = (LinearLayout) mInflater.inflate(
						R.layout.list_view_audio_item, parent, false);

				// Creates a wrapper and stores it as the row's tag.
				wrapper = new AudioRowWrapper((LinearLayout) convertView);
				convertView.setTag(wrapper);
			} else {
				wrapper = (AudioRowWrapper) convertView.getTag();
			}

			final AudioRowModel audioRow = mAudioList.get(position);
			
			// Bind the data efficiently with the wrapper.
			wrapper.getThumnailImage().setOnClickListener(this);
			// The row index is stored on the icon so onClick can recover which row was tapped; it
			// must be reset on every bind because rows are recycled.
			wrapper.getThumnailImage().setTag(position);
			if (audioRow.isPlaying)
				wrapper.getThumnailImage().setImageResource(R.drawable.ic_media_pause);
			else
				wrapper.getThumnailImage().setImageResource(R.drawable.ic_media_play);
			
			wrapper.getTitle().setText(audioRow.title);
			wrapper.getFileName().setText(audioRow.fileName);

			return convertView;
		}

		@Override
		public void onClick(View clickedView) {

			// The tag is the row index set in getView, so the view must be bound before it can be
			// clicked.
			int position = Integer.parseInt(clickedView.getTag().toString());

            try {
		              // Tapping the row that is already playing stops it: reset() drops the data
		              // source and -1 means nothing is playing.
		              if(position==oldPlayposition){
		                  mAudioList.get(position).isPlaying=false;
		                  mPlayer.reset();
		                  oldPlayposition = -1;
		              }
		              else{

		                  if (oldPlayposition >= 0)
		                	  mAudioList.get(oldPlayposition).isPlaying=false;

		                  mAudioList.get(position).isPlaying=true;
		                  // reset() is needed before setDataSource, which only works on an idle
		                  // player, and it also stops any track still playing.
		                  mPlayer.reset();

		                  mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		                  mPlayer.setDataSource(mAudioList.get(position).path);
		                  // prepare() is synchronous, so a large or slow source blocks the UI
		                  // thread until it is ready.
		                  mPlayer.prepare();
		                  mPlayer.start();

		                  // Set only after start() succeeds; a failure clears it below.
		                  oldPlayposition = position;

		              }

		              ((AudioViewAdapter) getListAdapter()).notifyDataSetChanged();

		          } catch (Exception e) {;
		              // After a failure no row may show the pause icon; both the earlier row and
		              // the tapped row are cleared.
		              if(oldPlayposition>=0)
		                  mAudioList.get(oldPlayposition).isPlaying=false;

		              mAudioList.get(position).isPlaying=false;
		              // The earlier row was stopped by reset(), so nothing is playing now.
		              oldPlayposition = -1;
		              ((AudioViewAdapter) getListAdapter()).notifyDataSetChanged();
		              e.printStackTrace();
		          }

		}

	}
	
}
