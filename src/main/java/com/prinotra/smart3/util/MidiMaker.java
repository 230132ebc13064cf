/*
 * Produces a small byte sequence by patching three positions of the fixed DUMMY_BYTES table from
 * the port, octave and key arguments, then narrowing every value to a byte. From PITCHES,
 * createMidiByte uses only the length of 12.
 */
package com.prinotra.smart3.util;

import java.io.IOException;

public class MidiMaker {
	public static final int OCTAVE_COUNT = 10;
	public final static String PITCHES[] = new String[] { "c", "c#", "d", "d#",
			"e", "f", "f#", "g", "g#", "a", "a#", "b", };
	
	public final static String PITCHES_DES[] = new String[] { "c\t(do)", "c#\t(do#)", "d\t(re)",
		"d#\t(re#)", "e\t(mi)", "f\t(pa)", "f#\t(pa#)", "g\t(sol)", "g#\t(sol#)",
		"a\t(ra)", "a#\t(ra#)", "b\t(si)" };

	public final static int DUMMY_BYTES[] = new int[] {
    	0x4d,0x54,0x68,0x64,0x00,0x00,0x00,0x06,
    	0x00,0x01,0x00,0x02,0x00,0xc0,0x4d,0x54,
    	0x72,0x6b,0x00,0x00,0x00,0x0e,0x00,0xff,
    	0x03,0x02,0x61,0x31,0x00,0xff,0x01,0x00,
    	0x00,0xff,0x2f,0x00,0x4d,0x54,0x72,0x6b,
    	0x00,0x00,0x00,0x22,0x00,0xff,0x21,0x01,
    	0x00,0x00,0xff,0x03,0x02,0x61,0x31,0x00,
    	0xc4,0x00,0x00,0xb4,0x07,0x7f,0x00,0xb4,
    	0x0a,0x40,0x00,0x94,0x39,0x7f,0x5e,0x94,
    	0x39,0x00,0x00,0xff,0x2f,0x00
    };

	
	public static byte[] createMidiByte(int port, int octave, int keyIdx) throws IOException {
		// dummySmf is the shared static table itself, not a copy, so the patched values remain in
		// DUMMY_BYTES after the call.
		int[] dummySmf = MidiMaker.DUMMY_BYTES;
		byte[] byteSmf = new byte[dummySmf.length];
		
		// keyIdx is 1-based; e.g. octave 4 and keyIdx 1 give 12 * 4 + 0 = 48, written to positions
		// 68 and 72, while port 1 writes 0 to position 57.
		int melodyIdx = 0 + PITCHES.length * octave + (keyIdx - 1);
		dummySmf[68] = melodyIdx;
		dummySmf[72] = melodyIdx;
		dummySmf[57] = port - 1;
		
		for(int i=0; i < dummySmf.length; i++) {
			// Narrowing to byte makes values above 127 negative bytes.
			byteSmf[i] = (byte)dummySmf[i];
		}
		
		return byteSmf;
		
	}
	

}
