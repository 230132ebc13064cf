package com.prinotra.smart3.util;

import android.content.Context;

public class CustomContentResolver {
	public void start(Context context, String folder) {
	}
}
