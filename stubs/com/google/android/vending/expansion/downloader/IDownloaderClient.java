/*
 * Stand-in for the Play expansion-file download library: lets the code that listens to a
 * download run; no download service exists here, so its callbacks never fire.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
	int STATE_DOWNLOADING = 4;
	int STATE_COMPLETED = 5;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
