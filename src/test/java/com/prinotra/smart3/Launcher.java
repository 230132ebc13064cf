/*
 * Runs HomeActivity inside Robolectric from a plain main method: JUnitCore executes the single
 * test so the runner can build the Android environment. The test waits for the examples, prints
 * visible text, then measures, lays out and draws the decor view into a 720 by 1280 bitmap, which
 * native graphics mode renders as real pixels.
 */
package com.prinotra.smart3;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its launcher entry does: HomeActivity in Robolectric, lets the bundled
 * examples unpack, prints the texts on the screen and writes target/home.png.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=com.prinotra.smart3.Launcher -Dexec.classpathScope=test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	public static void main(String[] args) {
		// Exit status 0 means the test passed and 1 means it failed.
		System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		waitForExamples(controller.get());
		View decor = controller.get().getWindow().getDecorView();
		print(decor);
		// EXACTLY specs force a 720 by 1280 layout whatever screen size Robolectric emulates,
		// matching the bitmap drawn into next.
		decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/home.png");
	}

	/** Runs the main looper until the examples' unpacking task has posted its result. */
	static void waitForExamples(HomeActivity home) throws InterruptedException {
		String done = home.getString(R.string.project_example_loading_done);
		// Polls at most 600 times 50 ms, about 30 seconds of real time; sleeping lets the
		// background task progress and idling runs what it posted, and if the toast never appears
		// the screen is captured as it is.
		for (int i = 0; i < 600 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	static void print(View v) {
		// A view that is not VISIBLE is skipped along with all its children, so output is visible
		// text in depth-first order.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
