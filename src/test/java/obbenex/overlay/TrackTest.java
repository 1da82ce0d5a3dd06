package obbenex.overlay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import obbenex.com.Host;
import obbenex.com.R;
import obbenex.com.TrackyRecordingService;
import obbenex.utils.Analyzer;

/** A track recorded by the service from GPS fixes, with the GPS lost for two minutes (a network fix meanwhile). */
@RunWith(RobolectricTestRunner.class)
public class TrackTest
{
	private static final long T0 = 1700000000000L;
	private LocationManager m_lm;
	private ServiceController<TrackyRecordingService> m_service;

	@After public void stopService()
	{
		m_service.destroy();
	}

	private void fix(String provider, double lat, long time)
	{
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(13.4);
		l.setAltitude(100);
		l.setAccuracy(5);
		l.setTime(time);
		shadowOf(m_lm).simulateLocation(l);
		Host.idle();
	}

	@Test public void recordedTrackGivesDistanceAndTimesAcrossAPause()
	{
		m_lm = (LocationManager) Host.startTracky().get().getSystemService(Context.LOCATION_SERVICE);
		TrackyRecordingService s = (m_service = Robolectric.buildService(TrackyRecordingService.class).create()).get(); // after Tracky set up the settings
		s.startRecording();
		fix(LocationManager.GPS_PROVIDER, 52.500, T0);
		fix(LocationManager.GPS_PROVIDER, 52.501, T0 + 10000);
		fix(LocationManager.GPS_PROVIDER, 52.502, T0 + 20000);
		shadowOf(m_lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		fix(LocationManager.NETWORK_PROVIDER, 52.6, T0 + 60000);
		shadowOf(m_lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		fix(LocationManager.GPS_PROVIDER, 52.502, T0 + 140000); // back where it was lost
		fix(LocationManager.GPS_PROVIDER, 52.503, T0 + 150000);
		Track track = s.getRecordingTrack();
		s.stopRecording(false);

		List<TrackPoint> points = track.getTrackPoints();
		assertEquals(6, points.size());
		assertNull(points.get(3));
		float[] d = new float[1];
		Location.distanceBetween(52.500, 13.4, 52.503, 13.4, d);
		assertEquals(d[0], track.getDistance(), 1);
		Analyzer a = track.getAnalyzer();
		assertTrue(track.isComplete() && a.isComplete());
		assertEquals(d[0], a.getDistance(), 1);
		assertEquals(150000, a.getTimeTotal(false));
		assertEquals(30000, a.getTimeTotal(true));
		FeaturePoint pause = track.getFeaturePoints().get(0);
		assertEquals(R.drawable.flagpaused, pause.getResourceID());
		assertEquals(T0 + 20000, pause.getTime());
	}
}
