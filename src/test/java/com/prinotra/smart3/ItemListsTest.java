/*
 * Drives each item-list screen (text, text-to-speech, speech-to-text, status bar, SMS, instrument,
 * gesture) and the mail screen under Robolectric, adding items through the add dialog, reading
 * rows back through the adapter and then using or deleting them. The static helpers follow one
 * sequence: open builds a resumed activity, add taps the title menu and takes the newest dialog,
 * ok presses its positive button and runs the main looper, and rows, use and delete act on the
 * list. Opening a fresh activity after a delete shows what was kept, including that surviving
 * items keep their numbers. The last tests call item matching, number allocation and MIDI byte
 * building directly.
 */
package com.prinotra.smart3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart3.util.Dir;
import com.prinotra.smart3.util.MidiMaker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ItemListsTest {
	ApplicationROBOTIS app;

	@Before
	public void makeProject() throws Exception {
		app = (ApplicationROBOTIS) RuntimeEnvironment.getApplication();
		// Runs Dir.makeDir with the name lists before every test, ahead of any activity being
		// built.
		Dir.makeDir(app, "lists");
	}

	/**
	 * setup() takes the activity through create, start, resume and visible; building a second
	 * instance of the same class is how the tests see what the first one saved.
	 */
	static <T extends ItemListActivity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/** Taps "add item"; returns the dialog it opens. */
	static AlertDialog add(ItemListActivity a) {
		// getLatestAlertDialog returns the most recently shown dialog, so if the tap shows none
		// the caller gets an older dialog or null.
		a.findViewById(R.id.titleMenu).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void addText(ItemListActivity a, String text) {
		AlertDialog d = add(a);
		((EditText) d.findViewById(R.id.text)).setText(text);
		ok(d);
	}

	/**
	 * Idling the main looper after the click runs whatever the dialog's handler posted, such as
	 * the list refresh or a toast, before the caller asserts.
	 */
	static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The rows as shown: "number text". */
	static List<String> rows(ItemListActivity a) {
		List<String> out = new ArrayList<String>();
		ListView list = a.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row for each position, so rows
			// are read without the ListView laying anything out; number 1 with text hello robot
			// yields "1 hello robot".
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.itemNo)).getText() + " " + ((TextView) row.findViewById(R.id.fileName)).getText());
		}
		return out;
	}

	static void use(ItemListActivity a, int position) {
		// The view argument is null and the id equals the position, so only the position and id
		// reach the item click listener.
		a.getListView().performItemClick(null, position, position);
	}

	/** Taps the row's number and picks delete in the QuickAction popup. */
	static void delete(ItemListActivity a, int position) {
		ListView list = a.getListView();
		list.getAdapter().getView(position, null, list).findViewById(R.id.itemNo).performClick();
		// Item 0 of the popup is the delete entry; idling afterwards lets the removal and its
		// toast complete before the caller reads the rows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void textShowsTheSentenceFullScreen() {
		TextListActivity a = open(TextListActivity.class);
		addText(a, "hello robot");
		addText(a, "   ");
		addText(a, "good bye");
		assertEquals("[1 hello robot, 2 good bye]", rows(a).toString());
		use(a, 1);
		Intent preview = shadowOf(a).getNextStartedActivity();
		assertEquals(PreViewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("text", preview.getStringExtra("type"));
		assertEquals("good bye", preview.getStringExtra("text"));
		delete(a, 0);
		assertEquals(app.getString(R.string.item_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals("[2 good bye]", rows(open(TextListActivity.class)).toString());
	}

	@Test
	public void textToSpeechSpeaksTheSentence() {
		TextToSpeechListActivity a = open(TextToSpeechListActivity.class);
		addText(a, "forward");
		addText(a, "stop");
		assertEquals("[1 forward, 2 stop]", rows(a).toString());
		use(a, 0);
		// Using row 0 must hand exactly its text to the activity's TextToSpeech instance, read
		// back through the shadow's last spoken text.
		assertEquals("forward", shadowOf(a.mTts).getLastSpokenText());
		delete(a, 1);
		assertEquals("[1 forward]", rows(open(TextToSpeechListActivity.class)).toString());
	}

	@Test
	public void speechToTextNamesThePhraseHeard() {
		// Registering a resolve entry for RecognitionService.SERVICE_INTERFACE makes the package
		// manager report an installed speech recognition service.
		ResolveInfo service = new ResolveInfo();
		service.serviceInfo = new ServiceInfo();
		service.serviceInfo.packageName = "recognizer";
		service.serviceInfo.name = "Recognizer";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
		SpeechToTextListActivity a = open(SpeechToTextListActivity.class);
		addText(a, "Go");
		addText(a, "turn left");
		assertEquals("[1 Go, 2 turn left]", rows(a).toString());
		// The first alternative "turn lift" matches nothing and the second, "Turn Left", matches
		// item 2 ignoring case, so a later alternative is still used; "gone" matches nothing and
		// gives the no-match toast.
		listen(a, "turn lift", "Turn Left");
		assertEquals("Heard item 2", ShadowToast.getTextOfLatestToast());
		listen(a, "gone");
		assertEquals(app.getString(R.string.stt_no_match), ShadowToast.getTextOfLatestToast());
		delete(a, 0);
		assertEquals("[2 turn left]", rows(open(SpeechToTextListActivity.class)).toString());
	}

	static void listen(ItemListActivity a, String... heard) {
		// Taps the listen button, then feeds the newest recognizer an end of speech followed by
		// the given alternatives in order under RESULTS_RECOGNITION.
		a.findViewById(R.id.titleMenu2).performClick();
		ShadowLooper.idleMainLooper();
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		recognizer.triggerOnEndOfSpeech();
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(heard)));
		recognizer.triggerOnResults(results);
		// Advances the paused main looper by four seconds of simulated time, so callbacks posted
		// with a delay inside that span also run before the toast is checked.
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
	}

	@Test
	public void statusbarPostsTheMessage() {
		StatusbarListActivity a = open(StatusbarListActivity.class);
		addText(a, "battery low");
		addText(a, "arrived");
		assertEquals("[1 battery low, 2 arrived]", rows(a).toString());
		use(a, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is expected under id 2, the number of the row used, and its EXTRA_TEXT
		// (the "android.text" key) must be the item text.
		assertEquals("arrived", shadowOf(manager).getNotification(2).extras.getString("android.text"));
		delete(a, 0);
		assertEquals("[2 arrived]", rows(open(StatusbarListActivity.class)).toString());
	}

	static void addSms(ItemListActivity a, String number, String text) {
		AlertDialog d = add(a);
		((EditText) d.findViewById(R.id.phoneNumber)).setText(number);
		((EditText) d.findViewById(R.id.text)).setText(text);
		ok(d);
	}

	@Test
	public void smsSendsTheMessageAndRefusesAnEmptyNumber() {
		SmsListActivity a = open(SmsListActivity.class);
		// A blank number is refused with the sms_no_number toast and adds no row, so the next
		// entries take numbers 1 and 2; SMS rows read "number : text".
		addSms(a, " ", "no one");
		assertEquals(app.getString(R.string.sms_no_number), ShadowToast.getTextOfLatestToast());
		addSms(a, "5551234", "hi");
		addSms(a, "5559876", "come home");
		assertEquals("[1 5551234 : hi, 2 5559876 : come home]", rows(a).toString());
		use(a, 1);
		// Using row 1 must send through the default SmsManager to that row's number with that
		// row's text.
		assertEquals("5559876", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("come home", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		delete(a, 1);
		assertEquals("[1 5551234 : hi]", rows(open(SmsListActivity.class)).toString());
	}

	static void addNote(ItemListActivity a, int pitch, int octave, int instrument) {
		// Sets the three seek bars to raw progress values; the row then shows the pitch as a note
		// name, the octave unchanged and the instrument as progress plus one.
		AlertDialog d = add(a);
		((SeekBar) d.findViewById(R.id.pitch)).setProgress(pitch);
		((SeekBar) d.findViewById(R.id.octave)).setProgress(octave);
		((SeekBar) d.findViewById(R.id.instrument)).setProgress(instrument);
		ok(d);
	}

	@Test
	public void instrumentPlaysTheNote() throws Exception {
		MusicalInstrumentListActivity a = open(MusicalInstrumentListActivity.class);
		// Pitch 0 shows as c (do) and 11 as b (si); instrument progress 0 and 127 show as 1 and
		// 128.
		addNote(a, 0, 4, 0);
		addNote(a, 11, 9, 127);
		assertEquals("[1 c\t(do), octave 4, instrument 1, 2 b\t(si), octave 9, instrument 128]", rows(a).toString());
		File midi = new File(app.TEMP_DIR, MusicalInstrumentListActivity.MIDI_FILE);
		// ShadowMediaPlayer needs media info for a data source before it will play it, so the MIDI
		// path the activity writes is registered with a 500 ms duration before use.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(midi.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
		use(a, 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mMediaPlayer).getState());
		// The written file must equal createMidiByte(128, 9, 12): instrument 128, octave 9, and
		// pitch progress 11 passed on as 12.
		assertArrayEquals(MidiMaker.createMidiByte(128, 9, 12), Files.readAllBytes(midi.toPath()));
		delete(a, 0);
		assertEquals(1, rows(open(MusicalInstrumentListActivity.class)).size());
	}

	/** Draws a stroke through the points on the overlay and lets it fade out. */
	static void draw(View overlay, int... xy) {
		// t starts at the current uptime and each event afterwards is 10 ms later, so the events
		// carry increasing timestamps.
		long t = SystemClock.uptimeMillis();
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		// Each pair after the first ends a segment reached in ten MOVE events by integer
		// interpolation; from (20,20) to (20,200), step 5 gives (20, 20 + 180*5/10) = (20,110).
		for (int i = 2; i < xy.length; i += 2) {
			for (int s = 1; s <= 10; s++) {
				overlay.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE,
						xy[i - 2] + (xy[i] - xy[i - 2]) * s / 10, xy[i - 1] + (xy[i + 1] - xy[i - 1]) * s / 10, 0));
			}
		}
		// UP comes 10 ms after the last MOVE at the final point; an array of a single point sends
		// only DOWN and UP.
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
	}

	/**
	 * Coordinate pairs: L runs from (20,20) down to (20,200) then right to (150,200); Z runs from
	 * (20,20) right to (200,20), diagonally to (20,200), then right to (200,200).
	 */
	static final int[] L = { 20, 20, 20, 200, 150, 200 }, Z = { 20, 20, 200, 20, 20, 200, 200, 200 };

	@Test
	public void gestureRecognisesTheNumberDrawn() throws Exception {
		GestureListActivity a = open(GestureListActivity.class);
		// Each shape is drawn on the gesture overlay found inside the add dialog and then saved;
		// gesture rows carry no text, so they read "1 " and "2 ".
		for (int[] shape : new int[][] { L, Z }) {
			AlertDialog d = add(a);
			draw(overlay(d.getWindow().getDecorView()), shape);
			ok(d);
		}
		assertEquals("[1 , 2 ]", rows(a).toString());
		// An uneven Z through four points on the pad must be recognised as item 2.
		draw(a.findViewById(R.id.gesturePad), 24, 30, 190, 20, 30, 190, 200, 210);
		assertEquals("Gesture 2", ShadowToast.getTextOfLatestToast());
		delete(a, 1);
		assertEquals("[1 ]", rows(open(GestureListActivity.class)).toString());
	}

	static View overlay(View v) {
		// Depth-first search returning the first GestureOverlayView in v or its descendants, or
		// null when there is none.
		if (v instanceof GestureOverlayView) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = overlay(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void gmailKeepsTheMailAndHandsItToTheMailApp() {
		GmailActivity a = Robolectric.buildActivity(GmailActivity.class).setup().get();
		((EditText) a.findViewById(R.id.address)).setText("kid@example.com");
		((EditText) a.findViewById(R.id.subject)).setText("Robot");
		((EditText) a.findViewById(R.id.text)).setText("I arrived");
		// The first screen's title menu stores the typed mail: a second, fresh GmailActivity shows
		// the same text, and its second title menu starts ACTION_SEND with address, subject and
		// text as extras.
		a.findViewById(R.id.titleMenu).performClick();
		GmailActivity b = Robolectric.buildActivity(GmailActivity.class).setup().get();
		assertEquals("I arrived", ((EditText) b.findViewById(R.id.text)).getText().toString());
		b.findViewById(R.id.titleMenu2).performClick();
		Intent mail = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "kid@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Robot", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I arrived", mail.getStringExtra(Intent.EXTRA_TEXT));
		// With checkActivities on, Robolectric rejects starting an intent that no registered
		// activity resolves, so the same send now ends in the activity_can_not_be_run toast.
		shadowOf(app).checkActivities(true);
		b.findViewById(R.id.titleMenu2).performClick();
		assertEquals(app.getString(R.string.activity_can_not_be_run), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aHeardPhraseMatchesCaseAsideBestResultFirst() {
		SpeechToTextListActivity a = open(SpeechToTextListActivity.class);
		addText(a, "Go");
		addText(a, "turn left");
		// matchItem takes the alternatives in order and returns the number of the item the first
		// matching one names: "TURN LEFT" wins over the later "go" and gives 2, " go " matches Go
		// despite case and spaces while "going" does not, and no match gives -1.
		assertEquals(2, a.matchItem(new ArrayList<String>(Arrays.asList("TURN LEFT", "go"))));
		assertEquals(1, a.matchItem(new ArrayList<String>(Arrays.asList("going", " go "))));
		assertEquals(-1, a.matchItem(new ArrayList<String>(Arrays.asList("go left"))));
	}

	@Test
	public void theNextFreeNumberFillsTheFirstGapPast199AndStopsWhenFull() {
		android.database.sqlite.SQLiteDatabase db = new com.prinotra.smart3.db.DBHelper(app).getWritableDB();
		// Items 1 to 199 except 3 go straight into the text table, so getItemNo must give the gap
		// 3; once 1 to 199 are all taken, tapping add shows item_cant_add.
		for (int n = 1; n <= 199; n++) {
			if (n != 3) db.execSQL("INSERT INTO text (item_no, text) VALUES (" + n + ", 't')");
		}
		db.close();
		TextListActivity a = open(TextListActivity.class);
		assertEquals(3, a.getItemNo());
		addText(a, "third");
		// Rows are ordered by number, so the new item 3 sits at index 2, after 1 and 2.
		assertEquals("3 third", rows(a).get(2));
		a.findViewById(R.id.titleMenu).performClick();
		assertEquals(app.getString(R.string.item_cant_add), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void midiBytesCarryTheNoteAndTheInstrument() throws Exception {
		// Offsets 57, 68 and 72 hold the program and the note: program is instrument minus one (1
		// to 0, 128 to 127) and the note is octave*12 + pitch - 1, so (9, 12) gives 108 + 11 = 119
		// and (4, 5) gives 48 + 4 = 52.
		byte[] low = MidiMaker.createMidiByte(1, 0, 1), high = MidiMaker.createMidiByte(128, 9, 12);
		assertEquals("MThd", new String(low, 0, 4, "US-ASCII"));
		assertArrayEquals(new byte[] { 0, 0, 0 }, new byte[] { low[57], low[68], low[72] });
		assertArrayEquals(new byte[] { 127, 119, 119 }, new byte[] { high[57], high[68], high[72] });
		assertEquals(52, MidiMaker.createMidiByte(3, 4, 5)[68]);
	}
}
