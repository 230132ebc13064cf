/*
 * Wraps one ZipFile opened in the constructor and kept open for the object's life. getAllEntries
 * copies each entry's name and compressed size into a ZipEntryRO array in archive order.
 * getInputStream opens an entry's data by that same name.
 */
package com.prinotra.smart3.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the entries of a zip file (HomeActivity.unZip's fallback for the examples archive).
 */
public class ZipResourceFileCustom {
	/**
	 * Entries order by file name alone, using String's character comparison.
	 */
	public static final class ZipEntryRO implements Comparable<ZipEntryRO> {
		public String mFileName;
		public long mCompressedLength;

		@Override
		public int compareTo(ZipEntryRO o) {
			return mFileName.compareTo(o.mFileName);
		}
	}

	private ZipFile mZipFile;

	public ZipResourceFileCustom(String zipPath) throws IOException {
		mZipFile = new ZipFile(zipPath);
	}

	public ZipEntryRO[] getAllEntries() {
		ArrayList<ZipEntryRO> entries = new ArrayList<ZipEntryRO>();
		Enumeration<? extends ZipEntry> e = mZipFile.entries();
		while (e.hasMoreElements()) {
			ZipEntry ze = e.nextElement();
			ZipEntryRO entry = new ZipEntryRO();
			entry.mFileName = ze.getName();
			// ZipEntry.getCompressedSize gives -1 when the size is not known.
			entry.mCompressedLength = ze.getCompressedSize();
			entries.add(entry);
		}
		return entries.toArray(new ZipEntryRO[entries.size()]);
	}

	public InputStream getInputStream(String fileName) throws IOException {
		return mZipFile.getInputStream(mZipFile.getEntry(fileName));
	}
}
