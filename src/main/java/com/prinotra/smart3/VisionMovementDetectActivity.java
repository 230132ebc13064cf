package com.prinotra.smart3;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * The colour-detect screen (camera preview, zoom seekbar, front/back camera toggle) with its own
 * title and a movement-detect overlay. VisionLineFollowertActivity is the same with the line
 * overlay.
 */
public class VisionMovementDetectActivity extends VisionColorDetectActivity
{
	/**
	 * Defaults for movement detect; a subclass constructor may replace them.
	 */
	int mTitle = R.string.movement_detect;
	int mFunction = CameraDataView.FUNCTION_MOVEMENT_DETECT;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate, so it replaces the colour-detect title.
		mTitleBar.setTitle(mTitle);

		// The overlay stands beside the preview in the same frame.
		ViewGroup frame = (ViewGroup) mCameraView.getParent();
		// Every CameraDataView in the frame gets the function; with none, the screen looks as the
		// colour-detect screen does.
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof CameraDataView) {
				((CameraDataView) frame.getChildAt(i)).setFunction(mFunction);
			}
		}
	}
}
