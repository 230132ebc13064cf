/*
 * One audio file entry with path, title, file name, MIME type and a playing flag that starts
 * false; entries sort by file name ignoring case, and a null name counts as empty.
 */
package com.prinotra.smart3;

public class AudioRowModel implements Comparable<Object> {
	String title;
	String path;
	String fileName;
	String mimeType;
	boolean isPlaying;

	AudioRowModel(String path, String title, String fileName, String mimeType) {
		this.path = path;
		this.title = title;
		this.fileName = fileName;
		this.mimeType = mimeType;
		this.isPlaying = false;
	}

	public int compareTo(Object obj) {
		String lhsFileName = fileName == null ? "" : fileName;
		String rhsFileName = ((AudioRowModel)obj).fileName;
		rhsFileName = rhsFileName == null ? "" : rhsFileName;
		return lhsFileName.compareToIgnoreCase(rhsFileName);
	}
}
