/*
 * Drives the TrackMe screen and its chat end to end under Robolectric, while direct HTTP requests
 * act as a second device on the same service the app talks to. Each test starts from trackMe,
 * which opens the screen from the map menu and switches the service on. The tests then act through
 * addBuddy for the dialog path and through call for the other device's side. OnlineServices and
 * the static Buddy list outlive a single test, so tearDown logs out and removes every buddy;
 * otherwise a later test could find a buddy at index 0 that it never added.
 */
package obbenex.com;

import static obbenex.com.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import obbenex.overlay.Buddy;
import obbenex.overlay.ItemsOverlay;
import obbenex.overlay.MyPoi;
import obbenex.utils.Language;
import obbenex.utils.MySettings;
import obbenex.utils.OnlineServices;

/** TrackMe (J19) and chat (J20) against the stand-in TrackMe service; the buddy is a second account driven over plain HTTP. */
@RunWith(RobolectricTestRunner.class)
public class TrackMeTest
{
	@After public void tearDown()
	{
		OnlineServices.deinit();
		// The list is copied into an array first, so removing buddies cannot disturb the
		// iteration, whatever Buddy.remove does to the list that getPois returns.
		for (MyPoi poi : Buddy.getPois().toArray(new MyPoi[0]))
			Buddy.remove(((Buddy) poi).getTrackMeId());
	}

	@Test public void j19_enableUploadsPositionAndAddedBuddyAppearsOnListAndMap() throws Exception
	{
		TrackMeActivity a = trackMe("anna");
		assertTrue(MySettings.GetOnlineServicesTrackMeEnabled());
		// The public page for this nickname and PIN must show the fix set in trackMe, printed to
		// six decimals, which proves the first upload reached the server.
		assertTrue(call("tm.html?nickname=anna&pin=0000").contains("anna: 51.500000, -0.120000"));

		a.findViewById(R.id.share).performClick();
		// Sharing goes through a chooser, so the shared text sits in the chooser's EXTRA_INTENT
		// and not on the started intent itself.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.tracker.example/tm.html?nickname=anna&pin=0000"));

		// bob logs in as another device with PIN 1234 and uploads one position, so the buddy
		// lookup below has a point to return.
		call("trackme/login?id=bob-device&nickname=bob&pin=1234");
		call("trackme/position?id=bob-device&lat=51.51&lon=-0.13&alt=20&time=1000");
		// A wrong PIN must give the tmResult6 text and leave the buddy list empty; only the
		// matching PIN adds bob.
		assertEquals(Language.S_tmResult6(), addBuddy(a, "bob", "4321"));
		assertEquals(0, Buddy.getPois().size());
		assertEquals(Language.S_Ok(), addBuddy(a, "bob", "1234"));
		Buddy bob = (Buddy) Buddy.getPois().get(0);
		assertEquals("bob", bob.getTitle());
		// The buddy's latitude is the 51.51 that bob uploaded, not anna's own 51.5 fix.
		assertEquals(51.51, bob.getLocation().getLatitude(), 1e-6);
		assertTrue(ItemsOverlay.exists(bob));
		idle();
		// The row count is read after idle(), once the queued main-thread work has run.
		assertEquals(1, ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount());

		// A second press switches TrackMe off; the test waits for the logout before it checks the
		// stored setting.
		a.findViewById(R.id.btnOnoff).performClick();
		waitFor(() -> !OnlineServices.LoggedIn());
		assertFalse(MySettings.GetOnlineServicesTrackMeEnabled());
	}

	@Test public void j20_chatReachesTheBuddysMailboxAndTheReplyArrivesUnread() throws Exception
	{
		TrackMeActivity a = trackMe("carl");
		call("trackme/login?id=dora-device&nickname=dora&pin=0000");
		call("trackme/position?id=dora-device&lat=51.52&lon=-0.1&alt=5&time=1000");
		assertEquals(Language.S_Ok(), addBuddy(a, "dora", null));
		// The regex keeps only the digits of the id inside the reply's buddy object; for example,
		// a reply containing "buddy":{"id":17, gives 17. dora must address carl by this id when
		// she sends.
		String carlId = call("trackme/buddy/add?id=dora-device&nickname=carl&pin=0000").replaceAll(".*\"buddy\":\\{\"id\":(\\d+).*", "$1");
		Buddy dora = (Buddy) Buddy.getPois().get(0);

		ListView list = a.findViewById(android.R.id.list);
		// The chat button is taken from a freshly built row view for position 0, not from a view
		// attached to the list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.chat).performClick();
		ChatActivity chat = open(a, ChatActivity.class);
		EditText message = chat.findViewById(R.id.message);
		// Send stays disabled while the message is empty, is enabled by text, and is disabled
		// again right after sending.
		assertFalse(chat.findViewById(R.id.send).isEnabled());
		message.setText("hello dora");
		assertTrue(chat.findViewById(R.id.send).isEnabled());
		chat.findViewById(R.id.send).performClick();
		assertFalse(chat.findViewById(R.id.send).isEnabled());
		// Success is judged on dora's side: her mailbox must hold the text.
		waitFor(() -> call("trackme/mailbox?id=dora-device").contains("\"text\":\"hello dora\""));

		// %20 is a URL-encoded space, so dora's reply arrives as "hi carl".
		call("trackme/send?id=dora-device&to=" + carlId + "&text=hi%20carl");
		chat.findViewById(R.id.refresh).performClick();
		// Two chats are expected: carl's own message and dora's reply.
		waitFor(() -> 2 == dora.getChatCount());
		assertTrue(dora.hasUnreadChats());
		assertEquals("hi carl", dora.getSnippet());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(ChatActivity.NOTIFICATION_ID));
		Button icon = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.chat);
		// Index 3 of getCompoundDrawables is the bottom drawable, which must be the new-mail icon
		// while a chat is unread.
		assertEquals(R.drawable.emailnew, shadowOf(icon.getCompoundDrawables()[3]).getCreatedFromResId());
		// Letting 100 ms of main-looper time pass with the chat screen open must mark the chats as
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(dora.hasUnreadChats());
		assertEquals(2, ((ListView) chat.findViewById(android.R.id.list)).getAdapter().getCount());

		chat.findViewById(R.id.delete).performClick();
		idle();
		// This confirms the delete dialog. runOneTask then runs one queued main-thread task, after
		// which the chat list is empty, and the buddy's count is checked after a further idle.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(0, ((ListView) chat.findViewById(android.R.id.list)).getCount());
		idle();
		assertEquals(0, dora.getChatCount());
		// The buddy list holds one row, so the test requires position 1 to report INVALID_ROW_ID.
		assertEquals(AdapterView.INVALID_ROW_ID, list.getAdapter().getItemId(1));
	}

	@Test public void settingsDialogRefusesBadInputAndKeepsSettingsOnServerRefusal() throws Exception
	{
		// An empty nickname keeps the settings dialog's OK disabled until a nickname is typed.
		TrackMeActivity a = trackMe("");
		// Another device takes the nickname emil first, so the server refuses it when the dialog
		// submits it below.
		call("trackme/login?id=emil-device&nickname=emil&pin=0000");
		a.findViewById(R.id.settings).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText nickname = d.findViewById(R.id.nickname), pincode = d.findViewById(R.id.pincode), upload = d.findViewById(R.id.uploadinterval);
		View ok = d.findViewById(R.id.buttonOk);
		assertFalse(ok.isEnabled());
		nickname.setText("emil");
		assertTrue(ok.isEnabled());
		((CheckBox) d.findViewById(R.id.enablepincode)).setChecked(true);
		// With the PIN box ticked, three digits are refused and four are accepted; an empty upload
		// interval also disables OK.
		pincode.setText("123");
		assertFalse(ok.isEnabled());
		pincode.setText("1234");
		upload.setText("");
		assertFalse(ok.isEnabled());
		upload.setText("5");
		assertTrue(ok.isEnabled());

		ok.performClick();
		assertEquals(Language.S_tmResult3(), message());
		confirm();
		// After a refusal, the dialog stays open and the stored nickname keeps its old empty
		// value.
		assertTrue(d.isShowing());
		assertEquals("", MySettings.GetOnlineServicesTrackMeNickname());

		nickname.setText("fritz");
		ok.performClick();
		assertEquals(Language.S_Ok(), message());
		confirm();
		assertFalse(d.isShowing());
		assertEquals("fritz", MySettings.GetOnlineServicesTrackMeNickname());
		assertEquals("1234", MySettings.GetOnlineServicesTrackMePincode());
		assertEquals(5, MySettings.GetOnlineServicesTrackMeUploadInterval());
		// The public page now answers to the new nickname and PIN, so the change reached the
		// server as well as the local settings.
		assertTrue(call("tm.html?nickname=fritz&pin=1234").contains("fritz: 51.500000"));
	}

	/** Tracky with a GPS fix, its menu's TrackMe screen and the On toggle switched on, after the first upload, download and mailbox poll. */
	private static TrackMeActivity trackMe(String nickname) throws Exception
	{
		Tracky t = startTracky().get();
		fix(51.5, -0.12);
		MySettings.SetOnlineServicesTrackMeNickname(nickname);
		menu(t, R.id.trackme);
		TrackMeActivity a = open(t, TrackMeActivity.class);
		// The settings button stays hidden until the service is on and the first round trip is
		// done; it is checked before and after.
		assertEquals(View.GONE, a.findViewById(R.id.settings).getVisibility());
		a.findViewById(R.id.btnOnoff).performClick();
		// The mailbox status that starts with the poll text marks the first mailbox poll; the
		// upload status is checked only after that.
		waitFor(() -> OnlineServices.GetMailboxStatus().startsWith(Language.S_PollChat()));
		assertTrue(OnlineServices.GetUploadStatus().startsWith(Language.S_PreviousUpload()));
		// A further second of main-looper time lets the screen refresh, so the settings button
		// shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.settings).getVisibility());
		return a;
	}

	/** Fills and confirms the add-buddy dialog (pin null: no PIN); the response text shown. */
	private static String addBuddy(TrackMeActivity a, String nickname, String pin)
	{
		a.findViewById(R.id.addbuddy).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.nickname)).setText(nickname);
		((CheckBox) d.findViewById(R.id.enablepincode)).setChecked(null != pin);
		if (null != pin)
			((EditText) d.findViewById(R.id.pincode)).setText(pin);
		d.findViewById(R.id.buttonOk).performClick();
		// The result text is read before confirm() dismisses its dialog.
		String text = message();
		confirm();
		return text;
	}

	/** A call of another device to the TrackMe service (through the stand-in server, the JVM's HTTP proxy). */
	private static String call(String path)
	{
		// Requests go to the same host the app uses, so the app and the simulated device see one
		// server state.
		try (InputStream in = new URL("http://www.tracker.example/" + path).openStream())
		{
			return new String(in.readAllBytes(), "UTF-8");
		}
		catch (Exception e)
		{
			// Any failure becomes an AssertionError, which needs no throws clause; this lets call
			// run inside the lambdas given to waitFor.
			throw new AssertionError(e);
		}
	}
}
