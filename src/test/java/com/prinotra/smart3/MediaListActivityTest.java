/*
 * Exercises the media item lists (background and foreground images, video and audio) by answering
 * their pick requests with local files, reading rows through each row's MediaRowWrapper tag,
 * renumbering and deleting through the row popup, and opening the preview each row asks for.
 * Picked files are written under TEMP_DIR, and the activities store them in their own folders as
 * "number_name", with a _hidden suffix unless the gallery display setting is on; the tests check
 * those files directly. Audio is picked through ActionPickAudioActivity, fed by a stub content
 * provider registered under the media authority.
 */
package com.prinotra.smart3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart3.util.Dir;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MediaListActivityTest {
	ApplicationROBOTIS app;
	File picked;

	@Before
	public void makeProject() throws Exception {
		app = (ApplicationROBOTIS) RuntimeEnvironment.getApplication();
		Dir.makeDir(app, "items");
		// TEMP_DIR is the folder the fake gallery hands files from.
		picked = new File(app.TEMP_DIR);
	}

	File png(File dir, String name) throws Exception {
		File f = new File(dir, name);
		// A black 200 by 100 RGB PNG written by desktop ImageIO; its width of 200 is what the
		// previews are later checked against.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	File file(File dir, String name) throws Exception {
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The content is just the name's bytes, so each file exists and is distinct but is not
			// real media.
			out.write(name.getBytes());
		}
		return f;
	}

	/** Taps "add item" and answers the gallery with the uri. */
	void pick(MediaListActivity a, Uri gallery, Uri uri) {
		a.findViewById(R.id.titleMenu).performClick();
		// The pick must be an ACTION_PICK on the given gallery URI; the answer comes back as
		// RESULT_OK with the file URI as data, as onActivityResult would get it from a gallery.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(gallery, pick.intent.getData());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** The rows as "number name", each image row checked for its thumbnail. */
	static List<String> rows(MediaListActivity a) {
		List<String> rows = new ArrayList<String>();
		ListView list = a.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view's tag is its MediaRowWrapper; video and audio rows are not checked for
			// a bitmap thumbnail.
			MediaRowWrapper row = (MediaRowWrapper) list.getAdapter().getView(i, null, list).getTag();
			rows.add(row.getItemNo().getText() + " " + row.getFileName().getText());
			if (!(a instanceof AudioActivity || a instanceof VideoActivity))
				assertTrue(((ImageView) row.getThumnailImage()).getDrawable() instanceof BitmapDrawable);
		}
		return rows;
	}

	/** Taps the number of a row and picks an action of its popup. */
	static void action(MediaListActivity a, int position, int action) {
		ListView list = a.getListView();
		((MediaRowWrapper) list.getAdapter().getView(position, null, list).getTag()).getItemNo().performClick();
		// Popup item 0 changes the number and item 1 deletes, as the callers use them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
	}

	/** Moves the first row (1) to number 5, deletes the row numbered 2, returns what is left. */
	static List<String> changeAndDelete(MediaListActivity a) {
		// Row 1's number list starts with its own number and then the free ones, skipping the
		// taken 2, so it reads 1, 3, 4, 5 and index 3 picks 5; the rows then order as 2 and 5, so
		// deleting row 0 removes number 2.
		action(a, 0, 0);
		ShadowAlertDialog numbers = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("1", numbers.getItems()[0]);
		assertEquals("3", numbers.getItems()[1]);
		numbers.clickOnItem(3);
		action(a, 0, 1);
		assertEquals(a.getString(R.string.item_deleted), ShadowToast.getTextOfLatestToast());
		return rows(a);
	}

	/** Taps the first row, starts the preview it asks for and returns what that shows. */
	static PreViewActivity preview(MediaListActivity a) {
		a.getListView().performItemClick(null, 0, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(PreViewActivity.class.getName(), intent.getComponent().getClassName());
		// The preview is built from the very intent the list started, as the system would start
		// it.
		return Robolectric.buildActivity(PreViewActivity.class, intent).setup().get();
	}

	static View shown(PreViewActivity preview) {
		// The preview's content view is the first child of android.R.id.content.
		return ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void backgroundAndForegroundImages() throws Exception {
		Uri sun = Uri.fromFile(png(picked, "sun.png")), moon = Uri.fromFile(png(picked, "moon.png"));
		for (Class<? extends MediaListActivity> c : List.of(BackgroundImageActivity.class, ForegroundImageActivity.class)) {
			MediaListActivity a = Robolectric.buildActivity(c).setup().get();
			pick(a, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sun);
			pick(a, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, moon);
			assertEquals("[1 sun.png, 2 moon.png]", rows(a).toString());

			// After renumbering and deleting, the folder holds only 5_sun.png_hidden: the picked
			// name prefixed by its new number, with the _hidden suffix the setting gives when it
			// is not turned on.
			assertEquals("[5 sun.png]", changeAndDelete(a).toString());
			String dir = c == BackgroundImageActivity.class ? app.IMAGE_BG : app.IMAGE_FG;
			assertEquals("[5_sun.png_hidden]", List.of(new File(dir).list()).toString());

			assertEquals(200, ((BitmapDrawable) ((ImageView) shown(preview(a))).getDrawable()).getBitmap().getWidth());
		}
	}

	public static class MediaProvider extends ContentProvider {
		/**
		 * Stub provider that answers every query with the same two audio rows, whatever the URI,
		 * projection or selection; songs must be set before a query arrives, and the write methods
		 * do nothing.
		 */
		static String[] songs;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor audio = new MatrixCursor(new String[] { "_data", "title", "_display_name", "mime_type" });
			audio.addRow(new Object[] { songs[0], "Bell", "bell.mp3", "audio/mpeg" });
			audio.addRow(new Object[] { songs[1], "Drum", "drum.mp3", "audio/mpeg" });
			return audio;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void videoAndAudio() throws Exception {
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
		pick(video, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Uri.fromFile(file(picked, "walk.mp4")));
		pick(video, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Uri.fromFile(file(picked, "run.mp4")));
		assertEquals("[1 walk.mp4, 2 run.mp4]", rows(video).toString());
		assertEquals("[5 walk.mp4]", changeAndDelete(video).toString());
		VideoView playing = (VideoView) shown(preview(video));
		// The video plays from the stored copy in VIDEO, named with its new number 5 and the
		// _hidden suffix.
		assertEquals(app.VIDEO + "/5_walk.mp4_hidden", shadowOf(playing).getVideoPath());
		assertTrue(playing.isPlaying());

		// the device's audio, as the media store lists it
		String[] songs = { file(picked, "bell.mp3").getPath(), file(picked, "drum.mp3").getPath() };
		MediaProvider.songs = songs;
		// Registering under the authority media, the authority of MediaStore URIs, sends the audio
		// chooser's query to this stub.
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		// ShadowMediaPlayer needs media info for each source it plays: both picked songs and the
		// stored copy 5_bell.mp3_hidden that the final preview plays.
		for (String path : new String[] { songs[0], songs[1], app.AUDIO + "/5_bell.mp3_hidden" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));

		AudioActivity audio = Robolectric.buildActivity(AudioActivity.class).setup().get();
		for (int n = 0; n < 2; n++) {
			// Each round: add starts a pick whose uri extra is the audio store URI, the chooser is
			// built from that intent, tapping row n's thumbnail plays it, tapping the row returns
			// its _data path, and that result is passed back to the audio list.
			audio.findViewById(R.id.titleMenu).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(audio).getNextStartedActivityForResult();
			assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString(), pick.intent.getStringExtra("uri"));
			ActionPickAudioActivity chooser = Robolectric.buildActivity(ActionPickAudioActivity.class, pick.intent).setup().get();
			ListView list = chooser.getListView();
			((AudioRowWrapper) list.getAdapter().getView(n, null, list).getTag()).getThumnailImage().performClick();
			assertTrue(chooser.mPlayer.isPlaying());
			list.performItemClick(null, n, n);
			assertEquals(songs[n], shadowOf(chooser).getResultIntent().getStringExtra("_data"));
			shadowOf(audio).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		}
		assertEquals("[1 bell.mp3, 2 drum.mp3]", rows(audio).toString());
		assertEquals("[5 bell.mp3]", changeAndDelete(audio).toString());
		assertTrue(preview(audio).mPlayer.isPlaying());
	}

	@Test
	public void numbersRefillAGapAfter199AndHiddenFilesListOpenAndKeepTheirSuffix() throws Exception {
		File bg = new File(app.IMAGE_BG);
		// Only the first underscore separates the number, so 2_b_c.png lists as b_c.png; a _hidden
		// suffix is left out of the shown name, and notes.txt has no number and is not listed.
		png(bg, "1_a.png_hidden");
		png(bg, "2_b_c.png");
		png(bg, "199_d.png");
		file(bg, "notes.txt");
		MediaListActivity a = Robolectric.buildActivity(BackgroundImageActivity.class).setup().get();
		assertEquals("[1 a.png, 2 b_c.png, 199 d.png]", rows(a).toString());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.setting_image_display_in_gallery), true).commit();
		// With gallery display on, the new file gets the lowest free number 3 and no suffix.
		pick(a, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Uri.fromFile(png(picked, "e.png")));
		assertTrue(new File(bg, "3_e.png").exists());

		action(a, 0, 0);
		// Row 1's number list reads 1, 4, 5 and on, since 2 and 3 are taken, so item 1 moves it to
		// 4; it keeps its _hidden suffix although the setting is now on.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(new File(bg, "4_a.png_hidden").exists());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.setting_image_display_in_gallery), false).commit();
		// With the setting off, the next pick takes number 1, freed by the move, and gets the
		// suffix, while 199 stays last.
		pick(a, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Uri.fromFile(png(picked, "f.png")));
		assertTrue(new File(bg, "1_f.png_hidden").exists());
		assertEquals("[1 f.png, 2 b_c.png, 3 e.png, 4 a.png, 199 d.png]", rows(a).toString());
		assertEquals(200, ((BitmapDrawable) ((ImageView) shown(preview(a))).getDrawable()).getBitmap().getWidth());
	}
}
