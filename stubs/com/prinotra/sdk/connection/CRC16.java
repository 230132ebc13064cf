/*
 * Stand-in for the maker's connection SDK: the CRC-16 of Dynamixel protocol 2.0 (polynomial
 * 0x8005, no reflection, computed bit by bit).
 */
package com.prinotra.sdk.connection;

public class CRC16 {
	public static int update_crc(int crc, byte[] data, int size) {
		for (int i = 0; i < size; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x8005 : crc << 1;
			}
			crc &= 0xFFFF;
		}
		return crc;
	}
}
