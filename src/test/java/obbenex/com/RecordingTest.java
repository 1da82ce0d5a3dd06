package obbenex.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import standin.StandInServer;

import obbenex.overlay.Track;
import obbenex.overlay.TrackPoint;
import obbenex.utils.MySettings;

/** J10 record a track from Menu → Record to Stop; J11 the service's notification. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest
{
	static final long T0 = 1700000000000L;
	static TrackyRecordingService s;
	static ServiceController<TrackyRecordingService> sc;

	/** As the device does it: the service Tracky starts and binds is created after Tracky's onCreate set up settings and position. */
	static Tracky start()
	{
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, TrackyRecordingService.class);
		sc = Robolectric.buildService(TrackyRecordingService.class, intent);
		s = sc.get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackyRecordingService.class), s.onBind(intent));
		Tracky t = Robolectric.buildActivity(Tracky.class).setup().get();
		sc.create();
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);  // the TTS engine is ready
		Host.idle();
		return t;
	}

	@After public void destroyService()
	{
		sc.destroy();
	}

	static void feed(Tracky t, String provider, double lat, double lon, long time)
	{
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(100);
		l.setAccuracy(5);
		l.setTime(time);
		shadowOf((LocationManager) t.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		Host.idle();
	}

	static void menu(Tracky t, int button)
	{
		t.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		Host.idle();
	}

	@Test public void recordsGpsFixesIntoStoredTrack()
	{
		Tracky t = start();
		menu(t, R.id.record);
		assertTrue(s.getRecording());
		assertNull(s.getRecordingTrack());
		feed(t, LocationManager.GPS_PROVIDER, 52.5, 13.4, T0);
		feed(t, LocationManager.GPS_PROVIDER, 52.501, 13.4, T0 + 10000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));  // GPS fix times out
		feed(t, LocationManager.NETWORK_PROVIDER, 52.6, 13.4, T0 + 50000);
		feed(t, LocationManager.GPS_PROVIDER, 52.502, 13.4, T0 + 90000);
		Track track = s.getRecordingTrack();
		assertSame(track, t.getLastTappedPoi());  // the map selects the new track
		assertEquals(Arrays.asList(52500000, 52501000, null, 52502000), latitudes(track.getTrackPoints()));
		menu(t, R.id.record);
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertFalse(s.getRecording());
		assertNull(s.getRecordingTrack());
		assertTrue(track.isComplete());
		assertSame(track, t.getLastTappedPoi());
		assertEquals(Arrays.asList(52500000, 52501000, 52502000), latitudes(TrackyDatabase.getTrackPoints(track.getId())));
	}

	private static List<Integer> latitudes(List<TrackPoint> points)
	{
		List<Integer> l = new ArrayList<Integer>();
		for (TrackPoint tp : points) l.add(null == tp ? null : tp.getPoint().latitudeE6);
		return l;
	}

	@Test public void notificationFollowsFixAndRecording()
	{
		Tracky t = start();
		assertIcon(R.drawable.icon_nofix_norec);
		assertEquals(Tracky.class.getName(), shadowOf(shadowOf(s).getLastForegroundNotification().contentIntent).getSavedIntent().getComponent().getClassName());
		feed(t, LocationManager.GPS_PROVIDER, 52.5, 13.4, T0);
		assertIcon(R.drawable.icon_fix_norec);
		menu(t, R.id.record);
		assertIcon(R.drawable.icon_fix_rec);
		assertEquals(MySettings.GetLanguageSpeechRecordingTrackText(), spoken());
		shadowOf((LocationManager) t.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Host.idle();
		assertIcon(R.drawable.icon_nofix_rec);
		assertEquals(MySettings.GetLanguageSpeechRecordingTrackPausedText(), spoken());
		menu(t, R.id.record);  // no fix since Record, so no track: stops without asking
		assertFalse(s.getRecording());
		assertIcon(R.drawable.icon_nofix_norec);
	}

	private void assertIcon(int id)
	{
		assertEquals(id, shadowOf(s).getLastForegroundNotification().getSmallIcon().getResId());
	}

	private static String spoken()
	{
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}
}
