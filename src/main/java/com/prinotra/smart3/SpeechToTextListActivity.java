package com.prinotra.smart3;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The project's phrases to hear; the title-bar menu listens and shows the number of the phrase
 * heard.
 */
public class SpeechToTextListActivity extends ItemListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mTable = "stt";
		super.onCreate(savedInstanceState);
		mTitleBar.setTitle(R.string.stt);
		// The second title-bar menu serves as the listen button.
		mTitleBar.getMenu2().setText(getString(R.string.listen));
		mTitleBar.getMenu2().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomRecognizerDialog dialog = new CustomRecognizerDialog(SpeechToTextListActivity.this);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						// Runs on every dismiss of the dialog.
						int itemNo = matchItem(dialog.getResultList());
						// Item numbers are taken to be positive; a matching item numbered 0 would
						// be reported as no match.
						if (itemNo > 0)
							Toast.makeText(getApplicationContext(), String.format(getString(R.string.stt_heard), itemNo), Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(getApplicationContext(), getString(R.string.stt_no_match), Toast.LENGTH_SHORT).show();
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * The number of the phrase equal, case aside, to a heard result, results taken best first;
	 * -1 when none is.
	 */
	int matchItem(ArrayList<String> results) {
		for (String result : results) {
			for (ContentValues item : mItemList) {
				// Only the heard result is trimmed, not the stored text. For one result, the first
				// matching item in list order wins.
				if (result.trim().equalsIgnoreCase(item.getAsString("text")))
					return item.getAsInteger("item_no");
			}
		}
		return -1;
	}
}
