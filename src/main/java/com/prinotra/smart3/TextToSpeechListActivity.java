/*
 * Lists the "tts" table through ItemListActivity and speaks a tapped row with a TextToSpeech
 * engine held for the screen's lifetime.
 */
package com.prinotra.smart3;

import android.content.ContentValues;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

/**
 * The project's sentences to speak; a tap speaks the sentence.
 */
public class TextToSpeechListActivity extends ItemListActivity {
	TextToSpeech mTts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mTable = "tts";
		super.onCreate(savedInstanceState);
		mTitleBar.setTitle(R.string.tts);
		mTts = new TextToSpeech(getApplicationContext(), null);
	}

	@Override
	protected void onDestroy() {
		// Frees the speech engine when the screen goes away.
		mTts.shutdown();
		super.onDestroy();
	}

	@Override
	void useItem(ContentValues item) {
		// QUEUE_FLUSH drops any sentence still being spoken.
		mTts.speak(item.getAsString("text"), TextToSpeech.QUEUE_FLUSH, null, null);
	}
}
