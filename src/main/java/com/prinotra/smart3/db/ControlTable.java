package com.prinotra.smart3.db;

import java.util.HashMap;

/**
 * The smart device's control table: one entry per address, each holding one byte. An address the
 * robot controller never wrote reads as an entry holding 0.
 */
public class ControlTable {
	public enum COLORS {
		RGB(0), BLACK(1), RED(2), GREEN(3), BLUE(4);

		public final int index;

		COLORS(int index) {
			this.index = index;
		}
	}

	public static class Data {
		public int currentValue;
	}

	private HashMap<Integer, Data> mTable = new HashMap<Integer, Data>();

	/**
	 * An unwritten address returns a fresh Data that is not put in the table, so changing its
	 * currentValue leaves the table unchanged.
	 */
	public Data getData(int address) {
		Data data = mTable.get(address);
		return data != null ? data : new Data();
	}

	/**
	 * Keeps the low byte of value, e.g. 0x1234 stores 0x34.
	 */
	public void setData(int address, int value) {
		Data data = mTable.get(address);
		if (data == null) {
			data = new Data();
			mTable.put(address, data);
		}
		data.currentValue = value & 0xFF;
	}
}
