/*
 * Builds a 5x5 grid of numbered cells and highlights the cell being touched. Each row is a
 * horizontal layout added to the root. Every cell uses this activity as its touch listener. On
 * press, all 25 cells are reset to the white border before the touched one turns yellow. On
 * release, that cell goes back to white.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinotra.smart3.util.CustomTitleBar;

public class TouchActivity extends Activity implements OnTouchListener
{
	CustomTitleBar mTitleBar;

	LinearLayout mLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mTitleBar = new CustomTitleBar(this, R.layout.preview_empty);
		mTitleBar.setTitle(R.string.touch);
		
		mLayout = (LinearLayout)findViewById(R.id.root);

		TextView button;
		LinearLayout layout;
		LinearLayout.LayoutParams params;
		
		// buttonNo keeps counting across rows, running 1 to 25, so the cell at zero-based row i=2,
		// column j=3 shows 2*5+3+1 = 14.
		int buttonNo = 1;
		
		for(int i=0; i<5; ++i){
			layout = new LinearLayout(getApplicationContext());
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// One params object is shared by every row and every cell; equal weight 1 makes
			// siblings split the available space evenly.
			params.weight = 1;
			
			layout.setLayoutParams(params);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			
			for(int j=0; j<5; ++j, ++buttonNo){
				button = new TextView(getApplicationContext());
				button.setTextColor(Color.LTGRAY);
				button.setLayoutParams(params);
				button.setGravity(Gravity.CENTER);
				
				button.setText(""+buttonNo);
				button.setBackgroundResource(R.drawable.border_white);

				// Tags each cell with its 1-based row and column, so cell 14 gets Point(3, 4).
				button.setTag(new Point(i+1, j+1));
				
				button.setOnTouchListener(this);

				layout.addView(button);
			}
			
			mLayout.addView(layout);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		LinearLayout layout;

		TextView show = (TextView)v;
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Walks the grid by index, so mLayout's first five children must be the rows built in
			// onCreate, each holding five TextView cells. Clearing them all first keeps at most
			// one yellow cell even if an earlier press never got ACTION_UP. Other actions, such as
			// ACTION_MOVE, leave backgrounds unchanged.
			for(int i=0; i<5; ++i){
				layout = (LinearLayout)mLayout.getChildAt(i);
				
				for(int j=0; j<5; ++j){
					((TextView)layout.getChildAt(j)).setBackgroundResource(R.drawable.border_white);
				}
			}
			
			show.setBackgroundResource(R.drawable.border_yellow);
			break;
			
		case MotionEvent.ACTION_UP:
			show.setBackgroundResource(R.drawable.border_white);
			break;
		}
		
		// Returning true consumes ACTION_DOWN, so the same view keeps getting the rest of the
		// gesture, including the ACTION_UP that clears it.
		return true;
	}
}
