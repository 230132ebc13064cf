/*
 * Stand-in for the Play expansion-file download library: lets the code that listens to a
 * download run; no download service exists here, so its callbacks never fire.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
	Messenger getMessenger();

	void disconnect(Context c);
}
