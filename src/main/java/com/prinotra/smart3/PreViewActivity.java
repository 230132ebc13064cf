package com.prinotra.smart3;

import android.app.Activity;

public class PreViewActivity extends Activity {
}
