package com.prinotra.smart3.db;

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

	public Data getData(int address) {
		return null;
	}
}
