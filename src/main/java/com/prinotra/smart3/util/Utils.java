/*
 * Holds static helpers: conversion between long and BitSet in both directions, stripping a file
 * extension, and probing whether the microphone can be opened for recording.
 */
package com.prinotra.smart3.util;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.util.BitSet;

public class Utils {
	
    /**
     * Works like the int version but over 64 bits; e.g. -1L yields bits 0 to 63, and the BitSet
     * version rebuilds it with 1L << i, so bit 63 sets the sign.
     */
    public static BitSet convert(long value) {
        BitSet bits = new BitSet();
        int index = 0;
        while (value != 0) {
            if (value % 2 != 0) {
                bits.set(index);
            }
            ++index;
            value = value>>>1;
        }
        return bits;
    }

    public static long convert(BitSet bits) {
        long value = 0;
        for (int i = 0; i < bits.length(); ++i) {
            value += bits.get(i) ? (1L << i) : 0L;
        }
        return value;
    }
	
	public static String stripExtension (String str){
		if (str == null) return null;
		// Cuts at the last dot, e.g. "a.b.txt" gives "a.b"; a string with no dot comes back
		// unchanged, and null returns null.
		int pos = str.lastIndexOf(".");
		if (pos == -1) return str;
		return str.substring(0, pos);
	}
	
	/**
	 * Uses the microphone to test whether or not the microphone is blocked by another app.
	 * @param context context.
	 * @return true if it is available, false if microphone is not available.
	 */
	public static boolean getMicrophoneAvailable(Context context) {
		boolean available = true;

		// Any exception from configuring, preparing or starting marks the microphone unavailable.
		// The recorder is released in both outcomes, and the probe writes only to a fixed file in
		// the app cache directory.
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);  
			recorder.setOutputFile(new File(context.getCacheDir(), "MediaUtil#micAvailTestFile").getAbsolutePath());
			recorder.prepare();	
			recorder.start();
		} catch (Exception exception) {
			available = false;
		}

		recorder.release();
		return available;
	}

}
