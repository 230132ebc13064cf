/*
 * Builds its screen in code: a signed-number edit box above a large centered text view that
 * repeats the box's text after every change.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.prinotra.smart3.util.CustomTitleBar;

/**
 * Shows the number typed in the edit box in large digits below it.
 */
public class NumberActivity extends Activity
{
	CustomTitleBar mTitleBar;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mTitleBar = new CustomTitleBar(this, R.layout.preview_empty);
		mTitleBar.setTitle(R.string.number);

		final LinearLayout layout = (LinearLayout)findViewById(R.id.root);

		final TextView show = new TextView(getApplicationContext());
		show.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		show.setGravity(Gravity.CENTER);
		show.setTextColor(Color.LTGRAY);
		show.setTextSize(TypedValue.COMPLEX_UNIT_SP, 100);

		EditText input = new EditText(getApplicationContext());
		// The signed flag allows a leading minus, as in "-42".
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		input.setTextColor(Color.LTGRAY);
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The text is copied as typed, without parsing, so an empty box shows nothing.
				show.setText(s.toString());
			}
		});

		// The input is added before show, so it comes first in the root layout.
		layout.addView(input);
		layout.addView(show);
	}
}
