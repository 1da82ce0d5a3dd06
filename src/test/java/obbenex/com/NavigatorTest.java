/*
 * Robolectric tests of the Navigator singleton, fed through Host.fix so fixes reach it as they do
 * on a running device. Each fix moves the clock on by 10 s, with speed 1.5 m/s and bearing 0.
 * Targets to the north, west, east and south therefore map to Forward, Left, Right and Back. The
 * @After hook clears the target because the singleton outlives each test.
 */
package obbenex.com;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import android.location.LocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.GeoPoint;
import org.robolectric.RobolectricTestRunner;

import obbenex.com.Navigator.Advice;
import obbenex.com.Navigator.NavigateState;
import obbenex.overlay.Target;
import obbenex.overlay.Track;
import obbenex.overlay.TrackPoint;

/** The navigator as the recording service drives it on each GPS fix (heading north). */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest
{
	/**
	 * Advanced by 10 s before every fix, so each fix is strictly newer than the last.
	 */
	private long m_time = 1700000000000L;
	private final Navigator n = Navigator.getInstance();

	private void fix(double lat, double lon)
	{
		Host.fix(LocationManager.GPS_PROVIDER, lat, lon, m_time += 10000, 1.5f, 0);
	}

	private Advice adviceTo(double lat, double lon)
	{
		// Degrees become microdegrees for GeoPoint, truncated by the int cast.
		n.setTarget(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)), null);
		// Every call reads the advice after a fix from the same spot, so only the target position
		// varies.
		fix(52.5, 13.4);
		return n.getVisibleAdvice();
	}

	@After public void clear()
	{
		n.clearTarget();
	}

	@Test public void advisesTowardsAPointAndNoticesArrival()
	{
		Host.startTracky();
		assertEquals(Advice.Forward, adviceTo(52.51, 13.4));
		assertEquals(Advice.Left, adviceTo(52.5, 13.3));
		assertEquals(Advice.Right, adviceTo(52.5, 13.5));
		assertEquals(Advice.Back, adviceTo(52.49, 13.4));
		// The state stays on point navigation through every change of target.
		assertEquals(NavigateState.NavigatingToPoint, n.getNavigateState());
		fix(52.4901, 13.4); // 11 m short of the target
		assertEquals(Advice.Arrive, n.getVisibleAdvice());
		n.clearTarget();
		assertNull(Target.getInstance());
		assertEquals(Advice.None, n.getVisibleAdvice());
	}

	@Test public void followsATrackNoticesLeavingItAndItsEnd()
	{
		Host.startTracky();
		List<TrackPoint> points = new ArrayList<TrackPoint>(); // 11 points 11 m apart, northwards
		for (int i = 0; i <= 10; i++)
			points.add(new TrackPoint(new GeoPoint(52500000 + 100 * i, 13400000), 0, 1, m_time + 1000 * i));
		Track track = Track.createFromImport(points.get(0).getPoint(), 0, "t", "", m_time, R.drawable.xflaggreen, "", "", "", "");
		track.setTrackPoints(points);
		fix(52.5, 13.4);
		n.setTarget(track.getPoint(), track);
		assertEquals(NavigateState.NavigatingOnTrack, n.getNavigateState());
		assertEquals(points.get(3).getPoint(), Target.getInstance().getPoint()); // 25 m ahead
		// The remaining distance is the track length minus the distance already covered at the
		// chosen point, within 0.1 m.
		assertEquals(track.getDistance() - points.get(3).getDistance(), n.getRemainingTrackDistance(), 0.1);
		fix(52.5, 13.402); // 135 m east
		assertEquals(NavigateState.NavigatingOffTrack, n.getNavigateState());
		// 52.501° is the last point: 52500000 + 100 × 10 microdegrees.
		fix(52.501, 13.4); // the end of the track
		assertEquals(NavigateState.NavigatingOnTrack, n.getNavigateState());
		assertEquals(Advice.Arrive, n.getVisibleAdvice());
	}
}
