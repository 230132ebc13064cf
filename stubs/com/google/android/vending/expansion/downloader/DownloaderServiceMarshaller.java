/*
 * Stand-in for the Play expansion-file download library: lets the code that listens to a
 * download run; no download service exists here, so its callbacks never fire.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public class DownloaderServiceMarshaller {
	public interface Proxy {
		void onClientUpdated(Messenger clientMessenger);
	}

	/**
	 * The proxy ignores the messenger here; the library's proxy sends it to the download service.
	 */
	public static Proxy CreateProxy(Messenger msg) {
		return new Proxy() {
			@Override
			public void onClientUpdated(Messenger clientMessenger) {
			}
		};
	}
}
