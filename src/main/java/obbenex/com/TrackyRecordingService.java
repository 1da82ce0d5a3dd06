/*
 * Runs as a foreground service that observes location updates, feeds every GPS fix into a per-trip
 * and a running-total Analyzer, and, while recording is on, appends each fix to a Track that it
 * creates on the first fix. onCreate sets everything up and then publishes the instance in a
 * static field that isRunning and getInstance read. update ignores callbacks until that field is
 * set and after onDestroy clears it. The ongoing notification icon shows the four combinations of
 * fix and recording state, and it is rebuilt, announced by speech and pushed to the foreground
 * only when that icon changes. startRecording, stopRecording and update share m_record and m_me
 * under the instance lock.
 */
package obbenex.com;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

import org.mapsforge.android.maps.GeoPoint;

import obbenex.overlay.Track;
import obbenex.overlay.TrackPoint;
import obbenex.utils.Analyzer;
import obbenex.utils.Language;
import obbenex.utils.MyPosition;
import obbenex.utils.MyPosition.MyLocation;
import obbenex.utils.MySettings;
import obbenex.utils.OnlineServices;
import obbenex.utils.SpeechEngine;
import obbenex.utils.Unit;

/*****************************************************************************
 * service that listens to the location updates when running in the background
 * 
 * ***************************************************************************
 */
public class TrackyRecordingService extends Service implements Observer
{

	/**
	 * Static so that activities can read them through getTripAnalyzer and getTotalAnalyzer without
	 * binding; both stay null until onCreate succeeds, and each time the service is created they
	 * are replaced with new objects.
	 */
	private static Analyzer m_tripAnalyzer;
	private static Analyzer m_totalAnalyzer;
	/**
	 * Notification id shared by startForeground and notify, so both calls refer to the same
	 * ongoing notification.
	 */
	private final int ONGOING_NOTIFICATION = 1;
	private NotificationManager m_notificationManager;
	private MyPosition m_myPosition;
	/**
	 * Set as the last step of a successful onCreate and cleared first in onDestroy; isRunning
	 * reports whether it is non-null, and update checks that before doing any work.
	 */
	private static TrackyRecordingService m_instance = null;
	/**
	 * Reusable buffer for the notification text; showNotification clears it at the start of every
	 * call.
	 */
	private StringBuffer m_scratch = new StringBuffer(128);
	private MySettings.LicenseType m_licenseType;

	private boolean m_record = false;  // true while recording
	/**
	 * Stays null between recordings and is created by update on the first GPS fix after
	 * startRecording, so a recording started without a fix has no track yet.
	 */
	private Track m_me = null;         // active recording track

	/*************************************************************************************************
	* constructor
	* ***********************************************************************************************
	*/
	public TrackyRecordingService()
	{
	}

	/*************************************************************************************************
	* implemented by service
	* ***********************************************************************************************
	*/
	@Override
	public IBinder onBind(Intent intent)
	{
		// Each bind gets a new LocalBinder holding this service, which is how bound clients reach
		// the instance.
		return new LocalBinder<TrackyRecordingService>(this);
	}

	/*************************************************************************************************
	* called when all clients have unbound; returns true so that onRebind is called later
	* ***********************************************************************************************
	*/
	@Override
	public boolean onUnbind(Intent intent)
	{
		return true;
	}

	/*************************************************************************************************
	* returns whether service is running
	* ***********************************************************************************************
	*/
	public static boolean isRunning()
	{
		return m_instance != null;
	}

	/*************************************************************************************************
	* returns instance
	* ***********************************************************************************************
	*/
	public synchronized static TrackyRecordingService getInstance()
	{
		return m_instance;
	}

	/*************************************************************************************************
	* called when service is created
	* - create notification manager
	* - add observer to location manager
	* - show icon
	* ***********************************************************************************************
	*/
	public void onCreate()
	{


		Log.d("TrackyRecordingService", "onCreate");
		super.onCreate();
		
		// Without loaded settings the service stops itself at once and m_instance stays null, so
		// isRunning stays false and update does nothing.
		if (!MySettings.initialized())
		{
			stopSelf();
		}
		else
		{

			SpeechEngine.init(this);
			OnlineServices.init(this);
			m_tripAnalyzer = new Analyzer(false);
			m_totalAnalyzer = new Analyzer(true);
			m_notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The channel id must match the one passed to Notification.Builder in
			// showNotification; low importance keeps the ongoing notification silent.
			m_notificationManager.createNotificationChannel(new NotificationChannel("tracky", getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));

			m_myPosition = MyPosition.getInstance();
			// Registers for location updates only; each one arrives in update.
			m_myPosition.addObserverLocationOnly(this);

			m_licenseType = MySettings.GetLicenseType();
			// The initial call posts the icon and enters the foreground, with empty text and no
			// speech.
			showNotification(true);

			// Published last, so update, which checks isRunning, only runs once the analyzers and
			// the notification manager exist.
			m_instance = this;

		}

	}

	/*************************************************************************************************
	* called when service is stopped
	* - store total analyzer
	* ***********************************************************************************************
	*/
	public void onDestroy()
	{
		Log.d("TrackyRecordingService", "onDestroy");

		// Cleared before the observer is removed, so an update that is still in progress sees
		// isRunning false and returns.
		m_instance = null;

		if (m_myPosition != null)
		{
			m_myPosition.deleteObserver(this);
			m_myPosition.deinit();
		}

		// Only the total analyzer is persisted; the trip analyzer is replaced by a new one on the
		// next create.
		if (m_totalAnalyzer != null) m_totalAnalyzer.store();

		if (m_notificationManager != null) m_notificationManager.cancelAll();
		
		SpeechEngine.deinit();
		OnlineServices.deinit();
	}

	/*************************************************************************************************
	* called when service is started via startService
	* ***********************************************************************************************
	*/
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY: the system restarts the service after killing it, passing a
		// null intent.
		return START_STICKY;
	}

	/*************************************************************************************************
	* returns trip analyzer
	* ***********************************************************************************************
	*/
	public static Analyzer getTripAnalyzer() { return m_tripAnalyzer; }

	/*************************************************************************************************
	* returns total analyzer
	* ***********************************************************************************************
	*/
	public static Analyzer getTotalAnalyzer() { return m_totalAnalyzer; }

	/*************************************************************************************************
	* starts recording
	* ***********************************************************************************************
	*/
	public synchronized void startRecording()
	{
		// The icon change to a recording state is announced by showNotification, and the track
		// itself is created by update on the next GPS fix.
		m_record = true;
		showNotification(false);
	}

	/*************************************************************************************************
	* stops recording
	* ***********************************************************************************************
	*/
	public synchronized void stopRecording(boolean invisible)
	{
		m_record = false;
		if (m_me != null)
		{
			// The null point marks the end of this recording in the track, and clearing m_me makes
			// the next recording start a new track.
			m_me.add(null);  // flag end of recording
			m_me = null;
		}
		// With invisible set, the caller stops without changing the notification or triggering
		// speech; the icon catches up on the next location update, which calls
		// showNotification(false).
		if (!invisible) showNotification(false);
	}

	/*************************************************************************************************
	* returns whether recording
	* ***********************************************************************************************
	*/
	public synchronized boolean getRecording() { return m_record; }

	/*************************************************************************************************
	* returns the recording track
	* ***********************************************************************************************
	*/
	public synchronized Track getRecordingTrack() { return m_me; }

	/**
	 * Id of the last icon posted, 0 before the first notification, so the first call always posts
	 * one.
	 */
	private int m_shownDrawableId = 0;
	/*************************************************************************************************
	* shows the notification icon for the current fix/recording state and speaks state changes
	* ***********************************************************************************************
	*/
	@SuppressWarnings("deprecation")
	private synchronized void showNotification(boolean initial)
	{

		//
		// display notification icon
		//
		m_scratch.setLength(0);
		MyPosition.MyLocation location = m_myPosition.getLocation();
		int drawableId;
		// Picks one of four icons from the fix and recording state, and fills the text only on
		// non-initial calls; for example, no fix while recording gives the fix-lost line, a
		// newline and the paused line.
		if (location.getFix())
		{
			if (m_record)
			{
				drawableId = R.drawable.icon_fix_rec;
				if (!initial) m_scratch.append(Language.S_RecordingTrack());
			}
			else
			{
				drawableId = R.drawable.icon_fix_norec;
			}
		}
		else
		{
			if (m_record)
			{
				drawableId = R.drawable.icon_nofix_rec;
				if (!initial)
				{
					m_scratch.append(Language.S_GPSFixLost());
					m_scratch.append("\n");
					m_scratch.append(Language.S_RecordingTrackPaused());
				}
			}
			else
			{
				drawableId = R.drawable.icon_nofix_norec;
				if (!initial)
				{
					m_scratch.append(Language.S_GPSFixLost());
				}
			}
		}

		//
		// do only if icon really changed
		//
		if (m_shownDrawableId != drawableId)
		{
			// Reached only when the icon changed, so repeated updates in the same state neither
			// rebuild the notification nor repeat speech. The tap target depends on the license
			// type: COMPASS and FIND open CompassActivity, and every other type opens Tracky.
			Class<?> myClass;

			if ((MySettings.LicenseType.COMPASS == m_licenseType) || (MySettings.LicenseType.FIND == m_licenseType)) myClass = CompassActivity.class;
			else myClass = Tracky.class;

			// The PendingIntent to launch our activity if the user selects this notification
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,  new Intent(this, myClass),  Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | PendingIntent.FLAG_IMMUTABLE);
			Notification notification = new Notification.Builder(this, "tracky").setSmallIcon(drawableId).setTicker(m_scratch.toString()).setWhen(System.currentTimeMillis())
					.setContentTitle(getResources().getString(R.string.app_name)).setContentText(m_scratch.toString()).setContentIntent(contentIntent).build();
			// This direct assignment replaces all flags set by the builder with the ongoing flag
			// alone, so the notification is not dismissible by the user.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			// startForeground ties the foreground state of the service to this notification, and
			// notify then posts the same id.
			startForeground(ONGOING_NOTIFICATION, notification);
			m_notificationManager.notify(ONGOING_NOTIFICATION, notification);

			// Speech compares the new state with the previous icon. After a recording stops with a
			// fix, icon_fix_rec changes to icon_fix_norec and nothing is said, while a change from
			// icon_nofix_norec to icon_fix_norec announces that the fix is OK. The no-fix branch
			// works the same way with the paused and fix-lost messages.
			if (!initial)
			{
				if (location.getFix())
				{
					if (m_record)
					{
						SpeechEngine.speakRecordingTrack();
					}
					else if (R.drawable.icon_fix_rec != m_shownDrawableId)
					{
						SpeechEngine.speakGPSFixOk();
					}
				}
				else
				{
					if (m_record)
					{
						SpeechEngine.speakRecordingTrackPaused();
					}
					else if (R.drawable.icon_nofix_rec != m_shownDrawableId)
					{
						SpeechEngine.speakGPSFixLost();
					}
				}
			}
			m_shownDrawableId = drawableId;
		}

	}

	/*************************************************************************************************
	* position update
	* ***********************************************************************************************
	*/
	@Override
	public synchronized void update(Observable observable, Object data)
	{
		// Callbacks that arrive before onCreate finishes or after onDestroy starts are ignored.
		if (isRunning())
		{
			if (MySettings.LogBackgroundProcesses) Log.v("TrackyRecordingService", "update");

			if (data instanceof MyLocation)
			{
				// Called on every update, but it only acts when the fix or recording icon changes.
				showNotification(false);

				MyLocation loc = (MyLocation) data;
				if (loc.getFix())
				{
					Location location = loc.getLocation();
					// Only fixes from the GPS provider reach the analyzers and the track; a fix
					// from any other provider is counted as no fix.
					if (location.getProvider().equals(LocationManager.GPS_PROVIDER))
					{
						m_tripAnalyzer.add(location);
						m_totalAnalyzer.add(location);
						Navigator.getInstance().TargetAdvance();

						//
						// add to track
						//
						if (m_record)
						{
							// GeoPoint takes integer microdegrees, and the cast truncates; for
							// example, a latitude of 48.1234567 becomes 48123456.
							GeoPoint p = new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6));
							// The first point of a recording creates and shows the track, labeled
							// with the current date-time text and the fix time; the same point is
							// then added below as its first TrackPoint.
							if (null == m_me)
							{
								m_me = Track.createNew(p, (float) location.getAltitude(), Unit.GetDateTimeNowText(), location.getTime(), R.drawable.xflaggreen, Color.RED, Color.RED, Color.GRAY, Color.BLUE);
								m_me.show();
							}
							TrackPoint tp = new TrackPoint(p, location);
							m_me.add(tp);
						}
					}
					else
					{
						m_tripAnalyzer.noFix();
						m_totalAnalyzer.noFix();
					}
				}
				else
				{
					m_tripAnalyzer.noFix();
					m_totalAnalyzer.noFix();
				}
				// Runs on every MyLocation update, with or without a fix, after the analyzers are
				// updated.
				Navigator.getInstance().updateAdvice();
			}
		}
	}
}
