package com.prinotra.smart3.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Checks the 512-byte page that Offset.makeOffsetStram builds from per-joint offsets. The page
 * starts with the text tag, has a few fixed bytes, and fills two steps with 512. From byte 192 it
 * holds the signed offsets as 16-bit words, and its bytes sum to 0xFF.
 */
public class OffsetTest {

	@Test
	public void pageLayoutForNegativeAndPositiveOffsets() throws Exception {
		int[] offsets = new int[Offset.MAX_JOINT_NUM];
		offsets[0] = -45;
		offsets[25] = 300;
		byte[] page = Offset.makeOffsetStram(offsets);

		assertEquals(512, page.length);
		assertEquals("Offset", new String(page, 0, 6, "UTF-8"));
		assertEquals(0x01, page[15]);
		assertEquals(0x0A, page[16]);
		assertEquals(0x55, page[32 + 25]);
		// steps 1 and 2 hold 512 (00 02) for every joint
		assertEquals(0x00, page[64]);
		assertEquals(0x02, page[64 + 64 + 51]);
		// step 3: little-endian 16-bit offsets from 192, two bytes a joint
		assertEquals((byte) 0xD3, page[192]);
		assertEquals((byte) 0xFF, page[193]);
		assertEquals(0x00, page[194]);
		// Joint 25 starts at 192 + 2 * 25 = 242, and 300 is 0x012C, stored as 2C then 01.
		assertEquals(0x2C, page[192 + 50]);
		assertEquals(0x01, page[192 + 51]);
		assertEquals(0x00, page[192 + 62]);
		int sum = 0;
		for (byte b : page) sum += b;
		// The sum uses the signed byte values, and only its low eight bits must equal 0xFF.
		assertEquals(0xFF, sum & 0xFF);
	}
}
