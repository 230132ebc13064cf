/*
 * Robolectric tests for ExplorerActivity, a file list that starts in app.SMART_DIR. The list shows
 * ".." first as the way up, then folders with a leading slash, then files, each group sorted
 * without regard to case. Clicking position 0 moves to the parent folder, but never above
 * app.ROBOPLUS_DIR, whose path then shows in the title.
 */
package com.prinotra.smart3;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prinotra.sdk.connection.ApplicationROBOTIS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExplorerActivityTest {

	/**
	 * Collects the adapter's items in display order; the tests compare their list's toString.
	 */
	static List<Object> items(ExplorerActivity e) {
		ListAdapter adapter = e.getListView().getAdapter();
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) out.add(adapter.getItem(i));
		return out;
	}

	@Test
	public void listsFoldersFirstIgnoringCaseAndGoesUpNoFurtherThanRoboPlus() throws Exception {
		ApplicationROBOTIS app = (ApplicationROBOTIS) RuntimeEnvironment.getApplication();
		File smart = new File(app.SMART_DIR);
		smart.mkdirs();
		for (String f : new String[] { "b.png", "A.mp3", "C.txt" }) new File(smart, f).createNewFile();
		for (String d : new String[] { "zoo", "Beta", "alpha" }) new File(smart, d).mkdir();

		ExplorerActivity e = Robolectric.buildActivity(ExplorerActivity.class).setup().get();
		// With case ignored, alpha < Beta < zoo and A.mp3 < b.png < C.txt; a plain string order
		// would put Beta and C.txt first.
		assertEquals("[.., /alpha, /Beta, /zoo, A.mp3, b.png, C.txt]", items(e).toString());

		ListView list = e.getListView();
		list.performItemClick(null, 0, 0);
		assertEquals(app.ROBOPLUS_DIR, ((TextView) e.findViewById(R.id.title)).getText().toString());
		// One step up lists only the Smart3 folder, so SMART_DIR here is ROBOPLUS_DIR/Smart3.
		assertEquals("[.., /Smart3]", items(e).toString());
		// Clicking ".." again at ROBOPLUS_DIR leaves the view where it is.
		list.performItemClick(null, 0, 0);
		assertEquals(app.ROBOPLUS_DIR, ((TextView) e.findViewById(R.id.title)).getText().toString());
		assertEquals("Scan RoboPlus", ((Button) e.findViewById(R.id.scan_button)).getText().toString());
	}

	@Test
	public void aFolderThatCantBeListedShowsOnlyTheWayUp() {
		ApplicationROBOTIS app = (ApplicationROBOTIS) RuntimeEnvironment.getApplication();
		ExplorerActivity e = Robolectric.buildActivity(ExplorerActivity.class).setup().get();
		// This test creates nothing under SMART_DIR, so the listing gives only ".."; going up from
		// there still reaches ROBOPLUS_DIR.
		assertEquals("[..]", items(e).toString());
		e.getListView().performItemClick(null, 0, 0);
		assertEquals(app.ROBOPLUS_DIR, ((TextView) e.findViewById(R.id.title)).getText().toString());
	}
}
