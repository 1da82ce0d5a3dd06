/*
 * Runs track recording through the running service from the map's Record menu. Fixes are fed with
 * set timestamps, and the main looper is advanced so the GPS fix can time out. The checks then
 * cover the in-memory and stored track points, the Analyzer totals, the pause flag, the spoken
 * phrases and the foreground notification's icon. service names the running service and is shared
 * by every test.
 */
package obbenex.com;

import static obbenex.com.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import obbenex.overlay.Track;
import obbenex.overlay.TrackPoint;
import obbenex.utils.Analyzer;
import obbenex.utils.MySettings;

/** J10 record a track from Menu → Record to Stop; J11 the service's notification. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest
{
	/**
	 * A fixed base time turns every feed into an exact millisecond offset, so time totals can be
	 * asserted exactly.
	 */
	static final long T0 = 1700000000000L;

	static void feed(String provider, double lat, long time)
	{
		// The longitude stays at 13.4, so each step runs due north and its length depends on
		// latitude alone.
		fix(provider, lat, 13.4, time, 0, 0);
	}

	/** The GPS is lost after 10 s (a network fix meanwhile) and found again where it was lost. */
	@Test public void recordsGpsFixesIntoStoredTrack()
	{
		Tracky t = startTracky().get();
		menu(t, R.id.record);
		assertTrue(service.getRecording());
		assertNull(service.getRecordingTrack());
		feed(LocationManager.GPS_PROVIDER, 52.5, T0);
		feed(LocationManager.GPS_PROVIDER, 52.501, T0 + 10000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));  // GPS fix times out
		// The network fix does not become a track point: 52.6 never appears in the lists below.
		feed(LocationManager.NETWORK_PROVIDER, 52.6, T0 + 50000);
		feed(LocationManager.GPS_PROVIDER, 52.501, T0 + 90000);
		feed(LocationManager.GPS_PROVIDER, 52.502, T0 + 100000);
		Track track = service.getRecordingTrack();
		assertSame(track, t.getLastTappedPoi());  // the map selects the new track
		// The null at index 2 is the gap left where the fix was lost, between two segments.
		assertEquals(Arrays.asList(52500000, 52501000, null, 52501000, 52502000), latitudes(track.getTrackPoints()));
		menu(t, R.id.record);
		confirm();
		assertFalse(service.getRecording());
		assertNull(service.getRecordingTrack());
		assertTrue(track.isComplete());
		assertSame(track, t.getLastTappedPoi());
		// The stored points drop the gap entry.
		assertEquals(Arrays.asList(52500000, 52501000, 52501000, 52502000), latitudes(TrackyDatabase.getTrackPoints(track.getId())));
		float[] d = new float[1];
		// The expected length is 52.5° to 52.502°: the first segment adds 0.001°, the resumed
		// segment starts where the last one ended and adds the other 0.001°, and the gap adds
		// nothing.
		Location.distanceBetween(52.5, 13.4, 52.502, 13.4, d);
		assertEquals(d[0], track.getDistance(), 1);
		Analyzer a = track.getAnalyzer();
		assertTrue(a.isComplete());
		assertEquals(d[0], a.getDistance(), 1);
		// The whole time runs from T0 to T0 + 100000, which is 100 s.
		assertEquals(100000, a.getTimeTotal(false));
		// The time without the gap is 10 s for each segment (0–10 s and 90–100 s), 20 s in all.
		assertEquals(20000, a.getTimeTotal(true));
		assertEquals(R.drawable.flagpaused, track.getFeaturePoints().get(0).getResourceID());
		// The pause flag sits at the last GPS fix before the loss.
		assertEquals(T0 + 10000, track.getFeaturePoints().get(0).getTime());
	}

	private static List<Integer> latitudes(List<TrackPoint> points)
	{
		List<Integer> l = new ArrayList<Integer>();
		// A null entry is kept as null, so gaps stay visible in the compared list.
		for (TrackPoint tp : points) l.add(null == tp ? null : tp.getPoint().latitudeE6);
		return l;
	}

	@Test public void notificationFollowsFixAndRecording()
	{
		Tracky t = startTracky().get();
		assertIcon(R.drawable.icon_nofix_norec);
		// Tapping the notification opens the map activity.
		assertEquals(Tracky.class.getName(), shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent().getComponent().getClassName());
		feed(LocationManager.GPS_PROVIDER, 52.5, T0);
		assertIcon(R.drawable.icon_fix_norec);
		menu(t, R.id.record);
		assertIcon(R.drawable.icon_fix_rec);
		assertEquals(MySettings.GetLanguageSpeechRecordingTrackText(), spoken());
		// Switching off the GPS provider drops the fix, and idle lets the service update the icon
		// and speak.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle();
		assertIcon(R.drawable.icon_nofix_rec);
		assertEquals(MySettings.GetLanguageSpeechRecordingTrackPausedText(), spoken());
		menu(t, R.id.record);  // no fix since Record, so no track: stops without asking
		assertFalse(service.getRecording());
		assertIcon(R.drawable.icon_nofix_norec);
	}

	private void assertIcon(int id)
	{
		// The icon is read from the last notification passed to startForeground.
		assertEquals(id, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
	}

	private static String spoken()
	{
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}
}
