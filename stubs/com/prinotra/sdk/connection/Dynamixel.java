/*
 * Stand-in for the maker's connection SDK: reads and writes bytes and Dynamixel protocol 2.0
 * packets over a BTConnection.
 */
package com.prinotra.sdk.connection;

import java.io.IOException;

public class Dynamixel {
	/** Offsets of the fields of a protocol 2.0 packet. */
	public enum PKT {
		HEADER0(0), HEADER1(1), HEADER2(2), RESERVED(3), ID(4), LENGTH_L(5), LENGTH_H(6), INSTRUCTION(7), PARAMETER(8);

		public final int idx;

		PKT(int idx) {
			this.idx = idx;
		}
	}

	private BTConnection mConnection;

	public BTConnection getConnection() {
		return mConnection;
	}

	public void setConnection(BTConnection connection) {
		mConnection = connection;
	}

	/** Drops the bytes waiting on the link. */
	public void clearInputStream() {
		try {
			while (mConnection.available() > 0) {
				mConnection.read(new byte[mConnection.available()]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void write(byte[] data) {
		try {
			mConnection.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The bytes waiting on the link, unsigned; null when none. */
	public int[] readInputStream() {
		try {
			int count = mConnection.available();
			if (count <= 0) return null;
			byte[] buffer = new byte[count];
			count = mConnection.read(buffer);
			if (count <= 0) return null;
			int[] data = new int[count];
			for (int i = 0; i < count; i++) data[i] = buffer[i] & 0xFF;
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes, then gives the controller ms milliseconds. */
	public void writeForFirm(byte[] data, int ms) {
		write(data);
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static byte getLowByte(int word) {
		return (byte) (word & 0xFF);
	}

	public static byte getHighByte(int word) {
		return (byte) ((word >> 8) & 0xFF);
	}

	public static int makeWord(byte low, byte high) {
		return (low & 0xFF) | ((high & 0xFF) << 8);
	}
}
