package com.prinotra.smart3.util;

import static org.junit.Assert.assertFalse;

import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Runs Utils.getMicrophoneAvailable under Robolectric with a shadow MediaRecorder whose
 * setAudioSource throws, and expects the microphone to be reported as unavailable.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/** A phone where the app may not record: setting the audio source fails, as Android does then. */
	@Implements(MediaRecorder.class)
	public static class ShadowNoRecordPermission extends ShadowMediaRecorder {
		/**
		 * Only setAudioSource is replaced here, and every other MediaRecorder call keeps the
		 * ShadowMediaRecorder behaviour, so the failure surfaces where the recorder picks its
		 * source.
		 */
		@Implementation
		@Override
		protected void setAudioSource(int source) {
			throw new RuntimeException("setAudioSource failed.");
		}
	}

	@Test
	@Config(shadows = ShadowNoRecordPermission.class)
	public void microphoneIsUnavailableWithoutTheRecordPermission() {
		assertFalse(Utils.getMicrophoneAvailable(RuntimeEnvironment.getApplication()));
	}
}
