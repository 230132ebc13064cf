package com.prinotra.smart3;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

/**
 * The project's status bar messages; a tap posts the message as a notification under its item
 * number.
 */
public class StatusbarListActivity extends ItemListActivity {
	static final String CHANNEL_ID = "statusbar";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mTable = "statusbar";
		super.onCreate(savedInstanceState);
		mTitleBar.setTitle(R.string.statusbar);
	}

	@Override
	void useItem(ContentValues item) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android 8 and later show a notification only in a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating the same channel again keeps a single channel, so this can run on every
			// tap.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.statusbar), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// Android rejects a notification that has no small icon.
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText(item.getAsString("text"));
		// The item number is the notification id, so a second tap on the same item replaces its
		// notification instead of adding one.
		manager.notify(item.getAsInteger("item_no"), builder.build());
	}
}
