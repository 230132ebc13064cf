package com.prinotra.smart3.util;

/**
 * Receives audio frames from MicrophoneInput.
 */
public interface MicrophoneInputListener {
	/**
	 * Process a frame of audio. This method is executed by a thread other than
	 * the UI thread.
	 * 
	 * @param buffer
	 *            a buffer of audio samples
	 */
	public void processAudioFrame(short[] buffer);
}
