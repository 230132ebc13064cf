package com.prinotra.smart3;

import android.content.Context;
import android.view.View;

public class CameraDataView extends View {
	public static final int FUNCTION_COLOR_DETECT = 0;
	public static final int FUNCTION_FACE_DETECT = 1;

	public CameraDataView(Context context, boolean b) {
		super(context);
	}

	public void setFunction(int function) {
	}

	public static void autoDisplayFg(boolean on) {
	}
}
