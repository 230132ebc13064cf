/*
 * Shows a speech-recognition dialog: a microphone with a spinner over it, three dots on each side
 * that track input loudness, and a status label. show() posts a task that creates a fresh
 * SpeechRecognizer, mutes the music stream and starts listening. Listener callbacks drive the
 * views through mHandler messages READY, END and FINISH. About 3 s after speech ends the dialog
 * closes itself, and dismiss() destroys the recognizer, unmutes and drops pending messages.
 * Callers read the words once through getResultList().
 */
package com.prinotra.smart3;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomRecognizerDialog extends Dialog {
	/**
	 * Three dots per side, index 0 nearest the microphone; setVolumeImg sets their visibility.
	 */
	private ImageView[] mLeftVolume;
	private ImageView[] mRightVolume;
	/**
	 * Padding in pixels on every side of the microphone image, spinner and label.
	 */
	private int MARGIN = 10;
	private SpeechRecognizer mRecognizer;
	private ProgressBar mProgress;
	private TextView mProgressText;
	/**
	 * The listener clears this list or replaces it with the recognizer's list; getResultList hands
	 * out a copy.
	 */
	private ArrayList<String> resultList;
	/**
	 * Set by any level callback after show(); onError uses it to tell a session that heard sound
	 * from one that heard nothing.
	 */
	private boolean mRmsChanged = false;

	private final int READY = 0;
	private final int END = 1;
	private final int FINISH = 2;

	/**
	 * Runs on the looper of the thread that builds the dialog, so listener callbacks reach the
	 * views through these messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case READY:
				mProgress.setVisibility(View.GONE);
				mProgressText.setText(getContext().getString(R.string.label_input_order));
				break;
			case END:
				mProgress.setVisibility(View.VISIBLE);
				mProgressText.setText(getContext().getString(R.string.label_recognizing));
				// The dialog closes 3000 ms after speech ends whether or not results came;
				// dismiss() removes this pending FINISH.
				sendEmptyMessageDelayed(FINISH, 3000);
				break;
			case FINISH:
				dismiss();
				break;
			}
		}
	};

	public CustomRecognizerDialog(Context context) {
		super(context);
	}
//처음 생성되는 함수
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		resultList = new ArrayList<String>();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		LinearLayout rootParent = new LinearLayout(getContext());
		rootParent.setGravity(Gravity.CENTER);
		//dialog를 보이게 해주는 setContentView 부분
		setContentView(rootParent);

		LinearLayout root = new LinearLayout(getContext());
		root.setLayoutParams(params);
		root.setGravity(Gravity.CENTER);
		root.setOrientation(LinearLayout.VERTICAL);

		mLeftVolume = new ImageView[3];
		mRightVolume = new ImageView[3];

		LinearLayout indicatorLayout = new LinearLayout(getContext());
		indicatorLayout.setLayoutParams(params);
		indicatorLayout.setGravity(Gravity.CENTER);

		for (int i = 0; i < 3; i++) {
			ImageView leftImg = new ImageView(getContext());
			leftImg.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_dot));
			leftImg.setVisibility(View.INVISIBLE);

			ImageView rightImg = new ImageView(getContext());
			rightImg.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_dot));
			rightImg.setVisibility(View.INVISIBLE);

			mLeftVolume[i] = leftImg;
			mRightVolume[i] = rightImg;
		}

		// Left dots are added in reverse and right dots in order, so the row reads L2 L1 L0 mic R0
		// R1 R2 and a rising level spreads outward.
		for (int i = mLeftVolume.length - 1; i >= 0; i--) {
			indicatorLayout.addView(mLeftVolume[i]);
		}

		FrameLayout progressView = new FrameLayout(getContext());
		progressView.setLayoutParams(params);

		ImageView micImg = new ImageView(getContext());
		micImg.setImageDrawable(getContext().getResources().getDrawable(R.drawable.img_microphone));
		micImg.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
		progressView.addView(micImg);
		//진행 화살표 생성
		FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fparams.gravity = Gravity.CENTER;

		// The spinner sits over the microphone in the same FrameLayout; READY hides it and END
		// shows it.
		mProgress = new ProgressBar(getContext());
		mProgress.setIndeterminateDrawable(getContext().getResources().getDrawable(
				R.drawable.custom_progress_indeterminate));
		mProgress.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
		mProgress.setLayoutParams(fparams);
		progressView.addView(mProgress);

		indicatorLayout.addView(progressView);

		for (int i = 0; i < mRightVolume.length; i++) {
			indicatorLayout.addView(mRightVolume[i]);
		}

		mProgressText = new TextView(getContext());
		mProgressText.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
		mProgressText.setText(getContext().getString(R.string.label_input_order));
		mProgressText.setGravity(Gravity.CENTER);

		root.addView(mProgressText);
		root.addView(indicatorLayout);

		rootParent.addView(root);
	}
	//다이얼로그를 띄우고 음성 인식을 시작하는 부분
	@Override
	public void show() {
		// Reset so the no-match handling judges only this session.
		mRmsChanged = false;
		// The zero-delay post runs recognizer setup on the handler's looper after this call, once
		// super.show() has been reached.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				mHandler.sendEmptyMessage(READY);
				final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getContext().getPackageName());
				// 제시하고자 하는 최대 항목 수를 지정합니다.
				intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 100);
				//free_form-일반적인 언어 음성의 일반적인 모델 지정
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

				// Asks the recognizer to treat 3000 ms of silence as the end of input.
				intent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS",3000);
				// A new recognizer for each session; reShow and dismiss destroy the old one.
				mRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
				mRecognizer.setRecognitionListener(listener);

				// When recognition is unavailable, listening is not started and the music stream
				// is not muted.
				if (SpeechRecognizer.isRecognitionAvailable(getContext())) {
					AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
					//true일때->음악 스트림 mute, false->mute 해제
					audio.setStreamMute(AudioManager.STREAM_MUSIC, true);
					mRecognizer.startListening(intent);
				}
			}
		}, 0);
		super.show();
	}
	
	/**
	 * Tears down the current recognizer and unmutes, then show() builds a new one and starts
	 * listening again.
	 */
	private void reShow() {
		if (mRecognizer != null) {
			try {
				mRecognizer.destroy();
				AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
				audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		show();
	}

	@Override
	public void dismiss() {
		mRmsChanged = false;
		if (mRecognizer != null) {
			try {
				mRecognizer.destroy();
				AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
				audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Clearing all three codes keeps a queued FINISH from calling dismiss again later and a
		// stale READY or END from changing the label.
		mHandler.removeMessages(READY);
		mHandler.removeMessages(END);
		mHandler.removeMessages(FINISH);
		// An error from closing the window is printed and swallowed, after the recognizer and
		// audio cleanup above has already run.
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows value dots per side: value 2 shows indexes 0 and 1 and hides 2; 0 or less hides all; 3
	 * or more shows all.
	 */
	private void setVolumeImg(int value) {
		for (int i = 0; i < 3; i++) {
			if (i < value) {
				mLeftVolume[i].setVisibility(View.VISIBLE);
				mRightVolume[i].setVisibility(View.VISIBLE);
			} else {
				mLeftVolume[i].setVisibility(View.INVISIBLE);
				mRightVolume[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	//인식 결과의 복사본을 돌려주고 내부 목록은 비운다.
	public ArrayList<String> getResultList() {
		// Copy, then clear, so a second call returns an empty list until new results arrive.
		ArrayList<String> tmp = (ArrayList<String>)resultList.clone();
		resultList.clear();
		return tmp;
	}

	private RecognitionListener listener = new RecognitionListener() {
		long speechTime = -1;

		@Override
		public void onRmsChanged(float rmsdB) {
			mRmsChanged = true;
			// Integer division maps the level to dots: 12.4 dB gives 2, 4.9 gives 0, and negative
			// levels give none.
			setVolumeImg((int)(rmsdB/5));
		}

		@Override
		public void onResults(Bundle results) {
			// The old list is emptied first, so a null bundle leaves no stale words.
			resultList.clear();
			if (results != null)
				resultList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
			speechTime = 0;
			resultList.clear();
			mHandler.sendEmptyMessage(READY); // 이미지 변경 (리스닝 중).
		}

		@Override
		public void onEndOfSpeech() {
			// Listening stops and music is unmuted as soon as speech ends, not only on dismiss.
			mRecognizer.stopListening();
			AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
			speechTime = -1;
			mHandler.sendEmptyMessage(END); // 이미지 변경 (결과값 도출 중).
		}

		@Override
		public void onError(int error) {
			// A no-match with no level reported restarts listening; a no-match after sound, or any
			// other error, closes the dialog.
			switch (error) {
			case SpeechRecognizer.ERROR_NO_MATCH:
				if (!mRmsChanged) {
					reShow();
				} else {
					dismiss();
				}
				break;
			default:
				dismiss();
				break;
			}
		}

		@Override public void onBeginningOfSpeech() {}
		@Override public void onBufferReceived(byte[] buffer) {}
		@Override public void onEvent(int eventType, Bundle params) {}
		@Override public void onPartialResults(Bundle partialResults) {}
	};

}
