/*
 * Stand-in for the Play expansion-file download library: lets the code that listens to a
 * download run; no download service exists here, so its callbacks never fire.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
}
