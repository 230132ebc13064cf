package com.prinotra.smart3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinotra.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	@Test
	public void startShowsLevelTabsAndUnpackedExamples() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Launcher.waitForExamples(home);

		TabPageIndicator tabs = home.findViewById(R.id.indicator);
		assertEquals("[Level 1, Level 2, Level 3, Level 4, My projects]", texts(tabs, new ArrayList<String>()).toString());

		List<String> shown = texts(home.mFragmentLevel1.getView(), new ArrayList<String>());
		for (int n = 1; n <= 12; n++) {
			assertTrue(shown.toString(), shown.contains(home.getString(R.string.class.getField(String.format("example_%02d", n)).getInt(null))));
		}
		assertTrue(new java.io.File(((com.prinotra.sdk.connection.ApplicationROBOTIS) home.getApplication()).SYSTEM_DIR, "example_45").isDirectory());
	}
}
