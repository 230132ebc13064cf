/*
 * Stores each note as pitch, octave and instrument columns of the instrument table through
 * ItemListActivity, replacing the text dialog with three seekbars and the row text with a
 * formatted note. A tap writes a one-note MIDI file from MidiMaker to the temp folder and plays
 * it. One MediaPlayer is kept, released before each new note and in onDestroy.
 */
package com.prinotra.smart3;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart3.util.MidiMaker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The project's notes, each a note of MidiMaker.PITCHES_DES (pitch 1..12), an octave and an
 * instrument number (1..128); a tap plays the note as a one-note MIDI file.
 */
public class MusicalInstrumentListActivity extends ItemListActivity {
	static final String MIDI_FILE = "note.mid";
	MediaPlayer mMediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate because loadItems reads the table there.
		mTable = "instrument";
		super.onCreate(savedInstanceState);
		mTitleBar.setTitle(R.string.musical_instrument);
	}

	@Override
	protected void onDestroy() {
		if (mMediaPlayer != null)
			mMediaPlayer.release();
		super.onDestroy();
	}

	@Override
	String getText(ContentValues item) {
		// Pitch is stored 1-based, so pitch 1 is PITCHES_DES[0].
		return String.format(getString(R.string.instrument_item), MidiMaker.PITCHES_DES[item.getAsInteger("pitch") - 1],
				item.getAsInteger("octave"), item.getAsInteger("instrument"));
	}

	/** Asks for the note, the octave and the instrument on seekbars. */
	@Override
	void addItem(final int itemNo) {
		View layout = getLayoutInflater().inflate(R.layout.dialog_instrument, null);
		// Progress runs 0..length - 1 and is stored plus 1, giving pitch 1..length.
		final SeekBar pitch = setSeekBar(layout, R.id.pitch, R.id.pitchLabel, MidiMaker.PITCHES_DES.length - 1);
		// The octave is stored as the progress itself, 0..OCTAVE_COUNT - 1.
		final SeekBar octave = setSeekBar(layout, R.id.octave, R.id.octaveLabel, MidiMaker.OCTAVE_COUNT - 1);
		// Progress 0..127 is stored plus 1, so instruments run 1..128.
		final SeekBar instrument = setSeekBar(layout, R.id.instrument, R.id.instrumentLabel, 127);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.add_item));
		builder.setView(layout);
		builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ContentValues values = new ContentValues();
				values.put("item_no", itemNo);
				values.put("pitch", pitch.getProgress() + 1);
				values.put("octave", octave.getProgress());
				values.put("instrument", instrument.getProgress() + 1);
				insertItem(values);
			}
		});
		builder.setNegativeButton(R.string.label_cancel, null);
		builder.show();
	}

	private SeekBar setSeekBar(View layout, final int seekBarId, int labelId, int max) {
		final TextView label = (TextView) layout.findViewById(labelId);
		SeekBar seekBar = (SeekBar) layout.findViewById(seekBarId);
		SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label uses the same offsets as the stored value: the pitch name for the
				// progress, the octave as is, and the instrument as progress + 1.
				if (seekBarId == R.id.pitch)
					label.setText(MidiMaker.PITCHES_DES[progress]);
				else if (seekBarId == R.id.octave)
					label.setText(String.format(getString(R.string.instrument_octave), progress));
				else
					label.setText(String.format(getString(R.string.instrument_number), progress + 1));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		seekBar.setOnSeekBarChangeListener(listener);
		seekBar.setMax(max);
		// Labels the starting value 0.
		listener.onProgressChanged(seekBar, 0, false);
		return seekBar;
	}

	/** Writes the note's MIDI bytes to TEMP_DIR and plays them. */
	@Override
	void useItem(ContentValues item) {
		try {
			// Every tap overwrites the same file in TEMP_DIR.
			File file = new File(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).TEMP_DIR, MIDI_FILE);
			FileOutputStream out = new FileOutputStream(file);
			// MidiMaker.createMidiByte takes instrument, octave and pitch in that order, with the
			// values as stored.
			out.write(MidiMaker.createMidiByte(item.getAsInteger("instrument"), item.getAsInteger("octave"), item.getAsInteger("pitch")));
			out.close();

			// Releasing the previous player first keeps only one note playing and frees its
			// resources.
			if (mMediaPlayer != null)
				mMediaPlayer.release();
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(file.getPath());
			// prepare runs synchronously on the local file, so start can follow at once.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
