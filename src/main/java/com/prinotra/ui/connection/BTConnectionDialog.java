/*
 * Shows a title-less dialog over an 80% dimmed background, holding a row with a progress spinner
 * on the left and a message on the right. The message can be set before or after the dialog is
 * built in onCreate, because it is kept in a field and applied once the text view exists.
 * startSpin and stopSpin swap the spinner at child index 0 for a new one with a different
 * indeterminate drawable. Both need onCreate to have run first, since that is where the row layout
 * is made.
 */
package com.prinotra.ui.connection;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinotra.smart3.R;

public class BTConnectionDialog extends Dialog implements OnClickListener{
	
	private ProgressBar mProgress;
	private TextView mText;
	/**
	 * Message kept here so that a value set before onCreate is applied once the text view exists.
	 */
	private String MESSAGE;
	/**
	 * Padding and side margin, in pixels.
	 */
	private int MARGIN = 20;
	/**
	 * Row holding the spinner at index 0 and the text after it; null until onCreate runs.
	 */
	private LinearLayout progressLayout;

	public BTConnectionDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// A fresh attribute set replaces the window's current one, leaving only the dim flag and
		// its amount.
		WindowManager.LayoutParams layoutParam = new WindowManager.LayoutParams();
		layoutParam.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParam.dimAmount = 0.80f;
		getWindow().setAttributes(layoutParam);

		LinearLayout bg = new LinearLayout(getContext());
		bg.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		bg.setGravity(Gravity.CENTER);
		bg.setOrientation(LinearLayout.VERTICAL);
		
		setContentView(bg);

		// Row width is the display width less a margin on each side, so a 720 px wide display
		// gives 720 - 2 * 20 = 680 px.
		LayoutParams lp = new LinearLayout.LayoutParams(getWindow().getWindowManager().getDefaultDisplay().getWidth() - MARGIN * 2, LayoutParams.WRAP_CONTENT);
		progressLayout = new LinearLayout(getContext());
		progressLayout.setLayoutParams(lp);
		progressLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		mProgress = new ProgressBar(getContext());
		mProgress.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.custom_progress_indeterminate));
		mProgress.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
		mText = new TextView(getContext()); 
		mText.setPadding(0, 0, MARGIN, 0);
		mText.setText(MESSAGE);
		
		// Inserted at index 0 so that startSpin and stopSpin can always replace the spinner by
		// position.
		progressLayout.addView(mProgress, 0);
		progressLayout.addView(mText);
		new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT).weight = 1;
		
		bg.addView(progressLayout);
	}
	
	/**
	 * Before onCreate only the field is updated; afterwards the visible text changes at once.
	 */
	public void setMessage(String message) {
		MESSAGE = message;
		if (mText != null) {
			mText.setText(message);
		}
	}
	
	public void startSpin() {
		// Removes the current spinner at index 0 and puts a fresh one there, so the text stays in
		// second place.
		progressLayout.removeViewAt(0);
		mProgress = new ProgressBar(getContext());
		mProgress.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.custom_progress_indeterminate));
		mProgress.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
		progressLayout.addView(mProgress, 0);
	}
	
	public void stopSpin() {
		progressLayout.removeViewAt(0);
		mProgress = new ProgressBar(getContext());
		// Same as startSpin except for the drawable, which is the only thing marking the stopped
		// state.
		mProgress.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.ic_progress));
		mProgress.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
		progressLayout.addView(mProgress, 0);
    }

	@Override
	public void onClick(View v) {
	}

}
