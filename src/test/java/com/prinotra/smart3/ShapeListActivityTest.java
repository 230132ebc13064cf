/*
 * Checks the built-in shapes list: each row opens a preview, and the preview's window is drawn
 * into a bitmap and sampled at three points to get a pattern for each shape. Tapping a row's item
 * number only shows a can't-edit toast. Native graphics mode makes the drawing produce real pixels
 * to sample.
 */
package com.prinotra.smart3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeListActivityTest {

	/** White (shape) or black at the centre, the square's top left corner and its bottom left. */
	static String drawn(PreViewActivity preview) {
		View decor = preview.getWindow().getDecorView();
		// Measuring and laying out the decor at exactly 200 × 200 fixes where the sampled points
		// fall.
		decor.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 200, 200);
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		String s = "";
		for (int[] p : new int[][] { { 100, 100 }, { 25, 25 }, { 25, 175 } })
			s += bitmap.getPixel(p[0], p[1]) == Color.WHITE ? "#" : ".";
		return s;
	}

	@Test
	public void threeShapesPreviewDrawnAndCantBeEdited() {
		ShapeListActivity shapes = Robolectric.buildActivity(ShapeListActivity.class).setup().get();
		ListView list = shapes.getListView();
		List<String> seen = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh with no recycled view. Its tag holds the wrapper whose
			// number and name fields are read.
			MediaRowWrapper row = (MediaRowWrapper) list.getAdapter().getView(i, null, list).getTag();
			list.performItemClick(null, i, i);
			Intent intent = shadowOf(shapes).getNextStartedActivity();
			seen.add(row.getItemNo().getText() + " " + row.getFileName().getText() + " "
					+ drawn(Robolectric.buildActivity(PreViewActivity.class, intent).setup().get()));
		}
		// Circle fills only the centre, Rectangle fills all three points, and Triangle fills the
		// centre and bottom left but not the top left.
		assertEquals("[1 Circle #.., 2 Rectangle ###, 3 Triangle #.#]", seen.toString());

		((MediaRowWrapper) list.getAdapter().getView(0, null, list).getTag()).getItemNo().performClick();
		assertEquals(shapes.getString(R.string.can_not_edit_item), ShadowToast.getTextOfLatestToast());
	}
}
