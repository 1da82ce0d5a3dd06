/*
 * Runs the client of a buddy-tracking web service. A background loop started by init wakes every
 * second, decides which of three jobs are due, logs in first when needed, and issues GET requests.
 * Each request's JSON answer carries a numeric result that code() maps onto ResponseCode. Calls
 * made from the UI block on a helper thread until their answer arrives. Map and notification
 * changes are posted to the main thread through a Handler. Login state, due times and status texts
 * are static fields shared by the worker, helper threads and UI. init must run first, because
 * request uses m_user and the posts use m_handler.
 */
package obbenex.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mapsforge.android.maps.GeoPoint;

import obbenex.com.ChatActivity;
import obbenex.com.R;
import obbenex.overlay.Buddy;
import obbenex.overlay.MyPoi;

/**
 * TrackMe: shares the own position with buddies, shows theirs on the map and carries the chat,
 * through the TrackMe service. While TrackMe is enabled, a worker thread started by init logs in,
 * uploads the position, downloads the buddies' positions and polls the mailbox, each on its
 * interval (seconds) from MySettings. The account is this installation's random id, kept in the
 * preferences. Buddy items are changed on the main thread only.
 */
public class OnlineServices
{
	/**
	 * Serves as the log tag and also as the name of the preferences file that holds the account
	 * id.
	 */
	private static final String TAG = "OnlineServices";
	private static final String URL_SERVICE = "http://www.tracker.example/trackme/";

	/**
	 * Answer of the service. The ordinal is the result number on the wire; noInternet stands for
	 * no answer at all.
	 */
	public enum ResponseCode
	{
		/**
		 * The order of the constants matters: code() turns result n into values()[n]. So ok must
		 * stay first and any new result must go before noInternet.
		 */
		ok, unknownUser, invalidNickname, nicknameTaken, invalidPincode, unknownBuddy, wrongPincode, buddyExists, buddyIsSelf, notBuddy, noInternet
	}

	/**
	 * Holds only the service id of a buddy; the map item for it is reached through Buddy by that
	 * id.
	 */
	public static class BuddyObject
	{
		private long m_id;

		BuddyObject(long id)
		{
			m_id = id;
		}

		public long GetId()
		{
			return m_id;
		}
	}

	private static Context m_context;
	private static String m_user;
	private static Handler m_handler;
	/**
	 * The worker loops only while it is the thread stored here. deinit clears the field, and a new
	 * init replaces it; either way the old worker stops at its next turn.
	 */
	private static volatile Thread m_thread;
	private static volatile boolean m_loggedIn;
	/**
	 * These due times are in ms since the epoch, and 0 means due at once. Only the worker touches
	 * these two fields, so they are not volatile.
	 */
	private static long m_nextUpload;
	private static long m_nextDownload;
	/**
	 * This one is volatile because RetrieveMailbox writes it from another thread.
	 */
	private static volatile long m_nextMailbox;
	/**
	 * Written by the worker and read by the UI; each shows "-" until TrackMe is enabled.
	 */
	private static volatile String m_uploadStatus = "-";
	private static volatile String m_downloadStatus = "-";
	private static volatile String m_mailboxStatus = "-";
	/** Replaced as a whole, never changed in place, so callers may iterate it freely. */
	private static volatile List<BuddyObject> m_buddies = new ArrayList<BuddyObject>();

	public static void init(Context context)
	{
		// Keeping the application context stops a static field from holding an activity beyond its
		// life.
		m_context = context.getApplicationContext();
		SharedPreferences prefs = m_context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		m_user = prefs.getString("user", null);
		// On the first run a random id is made. commit writes it synchronously, so the id is
		// stored before any request uses it.
		if (null == m_user)
		{
			m_user = UUID.randomUUID().toString();
			prefs.edit().putString("user", m_user).commit();
		}
		m_handler = new Handler(Looper.getMainLooper());
		m_thread = new Thread(new Runnable()
		{
			public void run()
			{
				// Ends once deinit or a later init has replaced m_thread.
				while (Thread.currentThread() == m_thread)
				{
					poll();
					// The one-second tick means intervals are in effect rounded up to the next
					// tick. An interrupt from deinit only cuts the sleep short.
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						// deinit
					}
				}
			}
		});
		m_thread.start();
	}

	public static void deinit()
	{
		// The thread is read into a local before the field is cleared, so the interrupt still
		// reaches the old worker.
		Thread thread = m_thread;
		m_thread = null;
		if (null != thread)
		{
			thread.interrupt();
		}
		// Forces a fresh login after the next init.
		m_loggedIn = false;
	}

	/** Switches TrackMe on or off and keeps the choice in MySettings; the worker follows it. */
	public static void EnableTrackMe(Context context, boolean enable)
	{
		MySettings.SetOnlineServicesTrackMeEnabled(enable);
		if (enable)
		{
			// The UI shows "initializing" until the worker's next turn reads the setting and
			// writes real results.
			m_uploadStatus = m_downloadStatus = m_mailboxStatus = Language.S_Initializing();
		}
		else
		{
			// Clearing the flag here only updates LoggedIn at once. poll also clears it and resets
			// the due times when it sees the setting off.
			m_loggedIn = false;
		}
	}

	public static void DisableTrackMe(Context context)
	{
		EnableTrackMe(context, false);
	}

	public static boolean LoggedIn()
	{
		return m_loggedIn;
	}

	/** Sets the own nickname and PIN ("0000" = none) on the service; waits for the answer. */
	public static ResponseCode ConfigureUser(String nickname, String pincode)
	{
		// Returns noInternet when no answer arrives.
		return code(requestAndWait("configure", "nickname", nickname, "pin", pincode));
	}

	/** Adds the user with this nickname and PIN as buddy; waits for the answer. */
	public static ResponseCode AddBuddy(String nickname, String pincode)
	{
		// On ok the answer holds the new buddy, with its id and, if it has one, its position.
		JSONObject answer = requestAndWait("buddy/add", "nickname", nickname, "pin", pincode);
		ResponseCode rc = code(answer);
		if (ResponseCode.ok == rc)
		{
			try
			{
				JSONObject buddy = answer.getJSONObject("buddy");
				// Copy, change, then publish. Readers of GetBuddies therefore never see a list
				// that is being changed.
				List<BuddyObject> buddies = new ArrayList<BuddyObject>(m_buddies);
				buddies.add(new BuddyObject(buddy.getLong("id")));
				m_buddies = buddies;
				// Runs on the caller's thread, which by the requestAndWait contract is the main
				// thread where Buddy items are changed.
				update(buddy);
			}
			catch (JSONException e)
			{
				Log.e(TAG, "AddBuddy: " + e);
			}
		}
		return rc;
	}

	/** Removes the buddy on the service and, when it agrees, locally; waits for the answer. */
	public static void DeleteBuddy(BuddyObject buddy)
	{
		// The local list and map item change only when the service answers ok.
		if (ResponseCode.ok == code(requestAndWait("buddy/delete", "buddy", Long.toString(buddy.GetId()))))
		{
			List<BuddyObject> buddies = new ArrayList<BuddyObject>(m_buddies);
			buddies.remove(buddy);
			m_buddies = buddies;
			Buddy.remove(buddy.GetId());
		}
	}

	public static List<BuddyObject> GetBuddies()
	{
		return m_buddies;
	}

	/** Sends a chat message to the buddy in the background. */
	public static void SendChat(final long trackMeId, final String message)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				// The check runs on the background thread. When logged out, the message is dropped
				// silently, and the result is ignored except that code() may clear the login.
				if (m_loggedIn)
				{
					code(request("send", "to", Long.toString(trackMeId), "text", message));
				}
			}
		}).start();
	}

	/** Polls the mailbox at the worker's next turn. */
	public static void RetrieveMailbox()
	{
		// 0 is never later than now, so the next poll, within about a second, runs the mailbox job
		// and logs in first if needed.
		m_nextMailbox = 0;
	}

	public static String GetUploadStatus()
	{
		return m_uploadStatus;
	}

	public static String GetDownloadStatus()
	{
		return m_downloadStatus;
	}

	public static String GetMailboxStatus()
	{
		return m_mailboxStatus;
	}

	public static void ResponseText(ResponseCode rc, StringBuffer text)
	{
		// Replaces any earlier content of the buffer.
		text.setLength(0);
		text.append(text(rc));
	}

	private static String text(ResponseCode rc)
	{
		switch (rc)
		{
		case ok:				return Language.S_Ok();
		case unknownUser:		return Language.S_tmResult1();
		case invalidNickname:	return Language.S_tmResult2();
		case nicknameTaken:		return Language.S_tmResult3();
		case invalidPincode:	return Language.S_tmResult4();
		case unknownBuddy:		return Language.S_tmResult5();
		case wrongPincode:		return Language.S_tmResult6();
		case buddyExists:		return Language.S_tmResult7();
		case buddyIsSelf:		return Language.S_tmResult8();
		case notBuddy:			return Language.S_tmResult9();
		// Reached only by noInternet, since every other constant has its own case.
		default:				return Language.S_NoInternet();
		}
	}

	/** One turn of the worker: logs in when needed and runs what is due. */
	private static void poll()
	{
		long now = System.currentTimeMillis();
		// With TrackMe off, all due times go to 0, so once it is switched back on every job runs
		// on the first turn.
		if (!MySettings.GetOnlineServicesTrackMeEnabled())
		{
			m_loggedIn = false;
			m_nextUpload = m_nextDownload = m_nextMailbox = 0;
			return;
		}
		// The due flags are taken before rescheduling. For example, with a 30 s upload interval
		// and now = 100000, upload is due and the next one becomes 130000.
		boolean upload = now >= m_nextUpload;
		boolean download = now >= m_nextDownload;
		boolean mailbox = now >= m_nextMailbox;
		if (upload)
		{
			// Rescheduling happens even if login or the call later fails. A failing service is
			// therefore retried only after a full interval, not every second.
			m_nextUpload = now + 1000L * MySettings.GetOnlineServicesTrackMeUploadInterval();
		}
		if (download)
		{
			m_nextDownload = now + 1000L * MySettings.GetOnlineServicesTrackMeDownloadInterval();
		}
		if (mailbox)
		{
			m_nextMailbox = now + 1000L * MySettings.GetOnlineServicesTrackMeMailboxInterval();
		}
		// A login is tried only when some job is due. Its failure reason replaces all three
		// statuses.
		if ((upload || download || mailbox) && !m_loggedIn)
		{
			ResponseCode rc = code(request("login", "nickname", MySettings.GetOnlineServicesTrackMeNickname(),
					"pin", MySettings.GetOnlineServicesTrackMePincode()));
			m_loggedIn = (ResponseCode.ok == rc);
			if (!m_loggedIn)
			{
				m_uploadStatus = m_downloadStatus = m_mailboxStatus = text(rc);
			}
		}
		// The jobs run in a fixed order. If one answer is unknownUser, code() clears m_loggedIn
		// and the rest of this turn is skipped; login comes again when something is next due.
		if (m_loggedIn && upload)
		{
			upload();
		}
		if (m_loggedIn && download)
		{
			download();
		}
		if (m_loggedIn && mailbox)
		{
			mailbox();
		}
	}

	/** Uploads the own position, if there is a fix. */
	private static void upload()
	{
		// Without a fix nothing is sent and the upload status keeps its old text.
		MyPosition.MyLocation location = MyPosition.getInstance().getLocation();
		if (location.getFix())
		{
			Location l = location.getLocation();
			// Locale.US keeps the decimal point a '.'. %f gives six decimals, so 52.5 is sent as
			// 52.500000. The time is that of the fix, in ms.
			ResponseCode rc = code(request("position",
					"lat", String.format(Locale.US, "%f", l.getLatitude()),
					"lon", String.format(Locale.US, "%f", l.getLongitude()),
					"alt", String.format(Locale.US, "%f", l.getAltitude()),
					"time", Long.toString(l.getTime())));
			m_uploadStatus = status(rc, Language.S_PreviousUpload());
		}
	}

	/** Downloads the buddies and their positions; the map follows on the main thread. */
	private static void download()
	{
		JSONObject answer = request("buddies");
		ResponseCode rc = code(answer);
		m_downloadStatus = status(rc, Language.S_PreviousDownload());
		if (ResponseCode.ok == rc)
		{
			try
			{
				// ids is built here and read later by the posted runnable, which also reads the
				// same JSONArray.
				final JSONArray list = answer.getJSONArray("buddies");
				final List<Long> ids = new ArrayList<Long>();
				List<BuddyObject> buddies = new ArrayList<BuddyObject>();
				for (int i = 0; i < list.length(); i++)
				{
					ids.add(list.getJSONObject(i).getLong("id"));
					// ids and buddies grow together, one entry per index, so ids.get(i) is this
					// entry's id.
					buddies.add(new BuddyObject(ids.get(i)));
				}
				// Assigned only after the whole array parsed. A malformed entry therefore leaves
				// the previous list, and the map, untouched, although the status already reads ok.
				m_buddies = buddies;
				// Buddies missing from the answer leave GetBuddies at once, but leave the map only
				// when this runnable runs on the main thread.
				m_handler.post(new Runnable()
				{
					public void run()
					{
						try
						{
							for (int i = 0; i < list.length(); i++)
							{
								update(list.getJSONObject(i));
							}
							// Walks a copy, so removing items inside the loop does not touch the
							// collection being iterated.
							for (MyPoi poi : new ArrayList<MyPoi>(Buddy.getPois()))
							{
								if (!ids.contains(((Buddy)poi).getTrackMeId()))
								{
									Buddy.remove(((Buddy)poi).getTrackMeId());
								}
							}
						}
						catch (JSONException e)
						{
							Log.e(TAG, "buddies: " + e);
						}
					}
				});
			}
			catch (JSONException e)
			{
				Log.e(TAG, "buddies: " + e);
			}
		}
	}

	/** Fetches new messages; each goes to its buddy's chat and shows the chat notification. */
	private static void mailbox()
	{
		JSONObject answer = request("mailbox");
		ResponseCode rc = code(answer);
		m_mailboxStatus = status(rc, Language.S_PollChat());
		// A missing "messages" key yields null rather than an exception, and then nothing is
		// posted.
		final JSONArray messages = (ResponseCode.ok == rc) ? answer.optJSONArray("messages") : null;
		if (null != messages && 0 < messages.length())
		{
			m_handler.post(new Runnable()
			{
				public void run()
				{
					try
					{
						for (int i = 0; i < messages.length(); i++)
						{
							JSONObject message = messages.getJSONObject(i);
							// Messages from an id with no map item are dropped without a
							// notification.
							Buddy buddy = Buddy.getBuddy(message.getLong("from"));
							if (null != buddy)
							{
								buddy.addChat(message.getString("text"), message.getLong("time"));
								notifyChat(buddy, message.getString("text"));
							}
						}
					}
					catch (JSONException e)
					{
						Log.e(TAG, "mailbox: " + e);
					}
				}
			});
		}
	}

	private static void notifyChat(Buddy buddy, String message)
	{
		Intent intent = new Intent(m_context, ChatActivity.class);
		intent.putExtra("id", buddy.getId());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras. Tapping therefore opens the chat of the latest sender.
		PendingIntent contentIntent = PendingIntent.getActivity(m_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// One fixed NOTIFICATION_ID means each message replaces the shown notification instead of
		// adding another.
		Notification notification = new Notification.Builder(m_context)
			.setSmallIcon(R.drawable.emailnew)
			.setContentTitle(buddy.getTitle())
			.setContentText(message)
			.setContentIntent(contentIntent)
			.setAutoCancel(true)
			.build();
		((NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(ChatActivity.NOTIFICATION_ID, notification);
	}

	/** Shows or moves a buddy that has a position. */
	private static void update(JSONObject buddy) throws JSONException
	{
		// Entries without "lat" are skipped and keep any existing map item. If "lat" is present
		// but lon, alt or time is missing, a JSONException goes to the caller.
		if (buddy.has("lat"))
		{
			Buddy.update(buddy.getLong("id"), buddy.getString("nickname"),
					new GeoPoint(buddy.getDouble("lat"), buddy.getDouble("lon")),
					(float)buddy.getDouble("alt"), buddy.getLong("time"));
		}
	}

	/** "label: now" when ok, otherwise the response text. */
	private static String status(ResponseCode rc, String label)
	{
		// Gives, for example, "<label>: <short date and time>", or the error text on failure.
		return (ResponseCode.ok == rc) ? (label + ": " + Unit.GetDateTimeText(System.currentTimeMillis())) : text(rc);
	}

	/** The answer to a call of the service; null when there is none. */
	private static JSONObject request(String command, String... parameters)
	{
		try
		{
			// Builds URL_SERVICE + command + "?id=" + the encoded account id, then "&name=value"
			// for each pair. Only values are encoded, so request("send", "to", "42", "text", "hi
			// there") adds "&to=42&text=hi+there".
			StringBuilder url = new StringBuilder(URL_SERVICE).append(command).append("?id=").append(URLEncoder.encode(m_user, "UTF-8"));
			// Parameters come in name/value pairs, and an odd trailing name is ignored.
			for (int i = 0; i + 1 < parameters.length; i += 2)
			{
				url.append('&').append(parameters[i]).append('=').append(URLEncoder.encode(parameters[i + 1], "UTF-8"));
			}
			String response = XmlUtils.fetchString(new URL(url.toString()));
			// A reply that is not JSON throws JSONException, which the catch below turns into
			// null.
			return (null == response) ? null : new JSONObject(response);
		}
		catch (Exception e)
		{
			// Every failure ends here as null, which code() reads as noInternet.
			Log.e(TAG, command + ": " + e);
			return null;
		}
	}

	/** request on a worker thread, waiting for it: the callers are on the UI thread. */
	private static JSONObject requestAndWait(final String command, final String... parameters)
	{
		// A one-element array lets the helper thread hand back its result. join makes the write
		// visible to this thread.
		final JSONObject[] answer = new JSONObject[1];
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				answer[0] = request(command, parameters);
			}
		});
		thread.start();
		try
		{
			// Blocks the caller for as long as the request takes.
			thread.join();
		}
		catch (InterruptedException e)
		{
			// If interrupted, this returns whatever answer[0] holds so far, usually null, while
			// the helper thread keeps running.
			Log.e(TAG, command + ": " + e);
		}
		return answer[0];
	}

	/** The code of an answer; an unknown user (e.g. after a restart of the service) logs in again. */
	private static ResponseCode code(JSONObject answer)
	{
		// No answer, or one without "result", becomes -1.
		int result = (null == answer) ? -1 : answer.optInt("result", -1);
		// Any call answering unknownUser clears the login, so the worker's next due job logs in
		// again.
		if (ResponseCode.unknownUser.ordinal() == result)
		{
			m_loggedIn = false;
		}
		// Out-of-range results fall back to noInternet. For example, 3 gives nicknameTaken, while
		// -1 or 10 gives noInternet.
		return (0 <= result && result < ResponseCode.noInternet.ordinal()) ? ResponseCode.values()[result] : ResponseCode.noInternet;
	}
}
