/*
 * Captures 16-bit mono PCM from an AudioRecord on a separate thread and hands each block of
 * sampleRate / 50 samples (20 ms) to a MicrophoneInputListener. start sizes the buffers and
 * creates the recorder before launching the thread. run starts recording, then reads in a loop
 * while mRunning is set. stop clears that flag and joins the thread, and only then stops and
 * releases the recorder. The count of samples read is kept in mTotalSamples, and callers can read
 * or reset it.
 */
package com.prinotra.smart3.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class MicrophoneInput implements Runnable {

	int mSampleRate = 8000;
	int mAudioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
	final int mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
	final int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
	int mTotalSamples = 0;
	AudioRecord mRecorder;
	int buffer1000msSize;
	short[] buffer20ms;
	private boolean mRecording;
	private volatile boolean mRunning;
	private Thread mThread;
	private long mLastTime;

	private final MicrophoneInputListener mListener;

	public MicrophoneInput(MicrophoneInputListener listener) {
		mListener = listener;
	}

	/**
	 * The sample rate and audio source take effect only when start or run next builds a recorder.
	 */
	public void setSampleRate(int rate) {
		mSampleRate = rate;
	}

	public void setAudioSource(int source) {
		mAudioSource = source;
	}

	/**
	 * Does nothing while already running. At the default 8000 Hz the frame buffer holds 8000 / 50
	 * = 160 samples and the recorder buffer is at least 8000 bytes.
	 */
	public void start() {
		if (!mRunning) {
			buffer20ms = new short[mSampleRate / 50];
			buffer1000msSize = computeBufferSize(mSampleRate, mChannelConfig,
					mAudioFormat);
			mRecorder = new AudioRecord(mAudioSource, mSampleRate,
					mChannelConfig, mAudioFormat, buffer1000msSize);

			mRunning = true;
			mThread = new Thread(this);
			try {
				mThread.start();
			} catch (IllegalThreadStateException e) {
				e.toString();
			}
		}
	}

	public void stop() {
		try {
			if (mRunning) {
				// Clearing mRunning ends the read loop; the recorder is released only after the
				// thread has left it.
				mRunning = false;
				mThread.interrupt();
				mThread.join();
				if (mRecorder.getState() == AudioRecord.STATE_INITIALIZED)
					mRecorder.stop();
				mRecorder.release();
				// Reset so that a later start begins again with startRecording.
				mRecording = false;
			}
		} catch (Exception e) {

		}
	}

	public boolean isRunning() {
		return mRunning;
	}

	@Override
	public void run() {
		// The first initialized pass only starts recording; reading begins on the next pass. Every
		// read reuses buffer20ms, so a listener must copy any samples it keeps before the next
		// frame overwrites them, and a short read still passes the whole array.
		while (mRunning) {
			// in case the audio input times out
			long lCurrent = System.currentTimeMillis();
			// mLastTime starts at 0, so this check runs on the first pass and afterwards at most
			// once every 500 ms; a recorder that is not initialized is released and rebuilt with
			// the current settings.
			if (lCurrent - mLastTime > 500) {
				mLastTime = lCurrent;
				if (mRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
					mRecorder.release();
					mRecorder = new AudioRecord(mAudioSource, mSampleRate,
							mChannelConfig, mAudioFormat, buffer1000msSize);
				}
			}
			if (mRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
				try {
					if (!mRecording) {
						mRecorder.startRecording();
						mRecording = true;
					} else {
						int numberOfShort = mRecorder.read(buffer20ms, 0,
								buffer20ms.length);
						// A negative count is an error code, not samples, so no frame is passed on.
						if (numberOfShort < 0)
							continue;
						// Counts the samples actually read, which can be fewer than the frame
						// length.
						mTotalSamples += numberOfShort;
						mListener.processAudioFrame(buffer20ms);

					}
				} catch (Exception e) {
					Log.e("ROBOTIS", e.toString());
				}
			}
		}
	}

	public int totalSamples() {
		return mTotalSamples;
	}

	public void setTotalSamples(int total) {
		mTotalSamples = total;
	}

	/** Returns the minimum size of the audio buffer, but no less than sampleRate. */
	private int computeBufferSize(int sampleRate, int channelConfig,
			int audioFormat) {
		int size = AudioRecord.getMinBufferSize(sampleRate, channelConfig,
				audioFormat);
		// E.g. a platform minimum of 640 bytes at 8000 Hz is raised to 8000.
		return size < sampleRate ? sampleRate : size;
	}

}
