/*
 * Feeds the recording service three GPS fixes (10 s moving north, then 30 s standing still) and
 * checks the trip computer screen against the trip and total analyzers. It covers the distance and
 * time shown, the time once stops are excluded, a reset that clears the trip only, and which
 * analyzer survives a service restart. Both tests start the service and feed the fixes before they
 * read anything.
 */
package obbenex.com;

import static obbenex.com.Host.*;
import static obbenex.com.RecordingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obbenex.utils.Unit;

/** J18 trip computer over the service's trip and total analyzers. */
@RunWith(RobolectricTestRunner.class)
public class TripComputerTest
{
	private static String row(TripComputerActivity a, int row)
	{
		// Each row is a container whose value sits in its content0 child, so the lookup goes
		// through the row view first.
		return ((TextView) a.findViewById(row).findViewById(R.id.content0)).getText().toString();
	}

	private static String distance(float m)
	{
		// Expected texts come from the same Unit.GetDistanceText formatter, so the assertions do
		// not hard-code a unit or number format.
		StringBuffer sb = new StringBuffer();
		Unit.GetDistanceText(m, sb);
		return sb.toString();
	}

	/** Moving 10 s (111 m north), then standing 30 s. */
	private static Tracky startAndFeedTrip()
	{
		Tracky t = startTracky().get();
		feed(LocationManager.GPS_PROVIDER, 52.5, T0);
		// Moving 0.001° north of the first fix covers about 111.2 m (6,371 km × π / 180 × 0.001),
		// which the first test expects within 0.5 m.
		feed(LocationManager.GPS_PROVIDER, 52.501, T0 + 10000);
		// This is the same position 30 s later, so it adds time but no distance.
		feed(LocationManager.GPS_PROVIDER, 52.501, T0 + 40000);
		return t;
	}

	@Test public void showsFedFixesExcludesStopsAndResets()
	{
		Tracky t = startAndFeedTrip();
		float meters = TrackyRecordingService.getTripAnalyzer().getDistance();
		assertEquals(111.2, meters, 0.5);
		menu(t, R.id.tripcomputer);
		TripComputerActivity a = open(t, TripComputerActivity.class);
		assertEquals(distance(meters), row(a, R.id.rowDistance));
		// The fixes span T0 to T0 + 40 s, so the unfiltered trip time is 40 s.
		assertEquals("0:40", row(a, R.id.rowTime));
		a.findViewById(R.id.excludeStops).performClick();
		idle();
		// With the 30 s standstill left out, only the 10 s of movement remains.
		assertEquals("0:10", row(a, R.id.rowTime));
		a.findViewById(R.id.reset).performClick();
		confirm();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));  // next refresh tick
		assertEquals(distance(0), row(a, R.id.rowDistance));
		// Reset cleared only the trip, so the total analyzer still holds the distance that was
		// fed.
		a.findViewById(R.id.radioTotal).performClick();
		idle();
		assertEquals(distance(meters), row(a, R.id.rowDistance));
	}

	@Test public void totalSurvivesServiceRestartTripStartsFresh()
	{
		startAndFeedTrip();
		float total = TrackyRecordingService.getTotalAnalyzer().getDistance();
		// Destroying and recreating the service counts as the restart: the total comes back
		// unchanged and the trip comes back at zero.
		serviceController.destroy();
		Robolectric.buildService(TrackyRecordingService.class).create();
		assertEquals(total, TrackyRecordingService.getTotalAnalyzer().getDistance(), 0.01);
		assertEquals(0, TrackyRecordingService.getTripAnalyzer().getDistance(), 0);
	}
}
