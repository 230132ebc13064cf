/*
 * Keeps text messages in the "sms" table through ItemListActivity. It supplies the row text, an
 * add dialog asking for a number and a text, and the send action taken on a tap.
 */
package com.prinotra.smart3;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The project's text messages, each a phone number and a text; a tap sends the message.
 */
public class SmsListActivity extends ItemListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set first so the table name is already in place when the base onCreate runs.
		mTable = "sms";
		super.onCreate(savedInstanceState);
		mTitleBar.setTitle(R.string.sms);
	}

	@Override
	String getText(ContentValues item) {
		// A row reads as the number, " : ", then the text.
		return item.getAsString("phone_number") + " : " + item.getAsString("text");
	}

	/** Asks for a phone number and a text; an empty number is refused, an empty text not stored. */
	@Override
	void addItem(final int itemNo) {
		View layout = getLayoutInflater().inflate(R.layout.dialog_sms, null);
		final EditText number = (EditText) layout.findViewById(R.id.phoneNumber);
		final EditText text = (EditText) layout.findViewById(R.id.text);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.add_item));
		builder.setView(layout);
		builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both fields are trimmed, so a number of only spaces counts as empty. An empty
				// text closes the dialog with nothing stored and no message.
				if (number.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), getString(R.string.sms_no_number), Toast.LENGTH_SHORT).show();
				} else if (text.getText().toString().trim().length() > 0) {
					ContentValues values = new ContentValues();
					// The itemNo handed in by the base class is stored with the row, and the
					// trimmed values are what get saved.
					values.put("item_no", itemNo);
					values.put("phone_number", number.getText().toString().trim());
					values.put("text", text.getText().toString().trim());
					insertItem(values);
				}
			}
		});
		builder.setNegativeButton(R.string.label_cancel, null);
		builder.show();
	}

	@Override
	void useItem(ContentValues item) {
		// The sent and delivery intents are null, so nothing reports back. The toast below is
		// shown as soon as the call returns, whether or not the message arrives. Sending needs the
		// SEND_SMS permission.
		SmsManager.getDefault().sendTextMessage(item.getAsString("phone_number"), null, item.getAsString("text"), null, null);
		Toast.makeText(getApplicationContext(), getString(R.string.sms_sent), Toast.LENGTH_SHORT).show();
	}
}
