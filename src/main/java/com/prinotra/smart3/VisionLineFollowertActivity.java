package com.prinotra.smart3;

/**
 * Camera preview with a line-detect overlay, a zoom seekbar, and a front/back camera toggle.
 */
public class VisionLineFollowertActivity extends VisionMovementDetectActivity
{
	public VisionLineFollowertActivity() {
		// These run after the superclass's field initialisers and before onCreate, so onCreate
		// reads the line-detect values.
		mTitle = R.string.line_detect;
		mFunction = CameraDataView.FUNCTION_LINE_DETECT;
	}
}
