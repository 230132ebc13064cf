package com.prinotra.smart3.util;

import java.io.IOException;
import java.io.InputStream;

public class ZipResourceFileCustom {
	public static final class ZipEntryRO implements Comparable<ZipEntryRO> {
		public String mFileName;
		public long mCompressedLength;

		@Override
		public int compareTo(ZipEntryRO o) {
			return mFileName.compareTo(o.mFileName);
		}
	}

	public ZipResourceFileCustom(String zipPath) throws IOException {
	}

	public ZipEntryRO[] getAllEntries() {
		return new ZipEntryRO[0];
	}

	public InputStream getInputStream(String fileName) throws IOException {
		return null;
	}
}
