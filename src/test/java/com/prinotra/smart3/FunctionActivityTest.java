package com.prinotra.smart3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart3.util.Dir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FunctionActivityTest {
	final ApplicationROBOTIS app = (ApplicationROBOTIS) RuntimeEnvironment.getApplication();

	static <V extends View> List<V> find(View v, Class<V> type, List<V> out) {
		if (type.isInstance(v)) out.add(type.cast(v));
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
		return out;
	}

	/** Types the text into the latest dialog's field and presses OK. */
	static void answer(String text) {
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		find(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void clickFunction(FunctionActivity f, String name) {
		GridView grid = f.findViewById(R.id.asset_grid);
		for (int i = 0; i < grid.getCount(); i++) {
			if (((FunctionRowModel) grid.getItemAtPosition(i)).functionName.equals(name)) grid.performItemClick(null, i, i);
		}
		ShadowLooper.idleMainLooper();
	}

	File write(String dir, String name, String text) throws Exception {
		try (FileWriter w = new FileWriter(new File(dir, name))) {
			w.write(text);
		}
		return new File(dir, name);
	}

	@Test
	public void editOpensTheProjectsFunctionGridUnderGroupHeaders() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Launcher.waitForExamples(home);
		find(home.mFragmentLevel1.getView(), Button.class, new ArrayList<Button>()).get(0).performClick();
		Intent edit = shadowOf(home).getNextStartedActivity();

		FunctionActivity f = Robolectric.buildActivity(FunctionActivity.class, edit).setup().get();
		assertEquals(f.getString(R.string.example_01), ((TextView) f.findViewById(R.id.titleLabel)).getText().toString());
		List<String> shown = HomeActivityTest.texts(f.findViewById(R.id.asset_grid), new ArrayList<String>());
		assertEquals(Arrays.asList("Vision", "Face detection", "Color detection", "Movement detection", "Line detection", "Display", "Background image"), shown.subList(0, 7));

		((CheckBox) f.findViewById(R.id.filter)).performClick();
		GridView grid = f.findViewById(R.id.asset_grid);
		assertEquals(13, grid.getCount());
		FunctionActivity again = Robolectric.buildActivity(FunctionActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.filter)).isChecked());
		assertEquals("Display", HomeActivityTest.texts(again.findViewById(R.id.asset_grid), new ArrayList<String>()).get(0));

		clickFunction(again, "Text");
		assertEquals(TextListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
