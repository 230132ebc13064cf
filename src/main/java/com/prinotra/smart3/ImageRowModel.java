/*
 * Holds one image row's ids, path strings and bitmap, and orders rows by item number.
 */
package com.prinotra.smart3;

import android.graphics.Bitmap;

public class ImageRowModel implements Comparable<Object> {
	
    int id;
    int itemNo;
    String path;
    String uri;
    String fileName;
    String type;
    String etc;
    Bitmap bitmap;

    ImageRowModel(int inId, int ino, String inUri, String inPath, String inFileName, String in_type, String inEtc){
        id = inId;
        itemNo = ino;
        uri = inUri;
        path = inPath;
        fileName = inFileName;
        type = in_type;
        etc = inEtc;
    }

	/**
	 * Both item numbers are padded to three digits, so 7 against 12 compares "007" with "012"; the
	 * argument must be an ImageRowModel.
	 */
	@Override
	public int compareTo(Object another) {
		
		String i = String.format("%03d", this.itemNo);
		String j = String.format("%03d", ((ImageRowModel)another).itemNo);

		return i.compareToIgnoreCase(j);
	}

}
