package obbenex.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Dialog;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import obbenex.utils.Unit;

/** J18 trip computer over the service's trip and total analyzers. */
@RunWith(RobolectricTestRunner.class)
public class TripComputerTest
{
	@After public void destroyService()
	{
		RecordingTest.sc.destroy();
	}

	private static String text(TripComputerActivity a, int row)
	{
		return ((TextView) a.findViewById(row).findViewById(R.id.content0)).getText().toString();
	}

	private static String distance(float m)
	{
		StringBuffer sb = new StringBuffer();
		Unit.GetDistanceText(m, sb);
		return sb.toString();
	}

	/** Moving 10 s (111 m north), then standing 30 s. */
	private static void feedTrip(Tracky t)
	{
		RecordingTest.feed(t, LocationManager.GPS_PROVIDER, 52.5, 13.4, RecordingTest.T0);
		RecordingTest.feed(t, LocationManager.GPS_PROVIDER, 52.501, 13.4, RecordingTest.T0 + 10000);
		RecordingTest.feed(t, LocationManager.GPS_PROVIDER, 52.501, 13.4, RecordingTest.T0 + 40000);
	}

	@Test public void showsFedFixesExcludesStopsAndResets()
	{
		Tracky t = RecordingTest.start();
		feedTrip(t);
		float meters = TrackyRecordingService.getTripAnalyzer().getDistance();
		assertEquals(111.2, meters, 0.5);
		RecordingTest.menu(t, R.id.tripcomputer);
		TripComputerActivity a = Robolectric.buildActivity(TripComputerActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
		Host.idle();
		assertEquals(distance(meters), text(a, R.id.rowDistance));
		assertEquals("0:40", text(a, R.id.rowTime));
		a.findViewById(R.id.excludeStops).performClick();
		Host.idle();
		assertEquals("0:10", text(a, R.id.rowTime));
		a.findViewById(R.id.reset).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));  // next refresh tick
		assertEquals(distance(0), text(a, R.id.rowDistance));
		a.findViewById(R.id.radioTotal).performClick();
		Host.idle();
		assertEquals(distance(meters), text(a, R.id.rowDistance));
	}

	@Test public void totalSurvivesServiceRestartTripStartsFresh()
	{
		Tracky t = RecordingTest.start();
		feedTrip(t);
		float total = TrackyRecordingService.getTotalAnalyzer().getDistance();
		RecordingTest.sc.destroy();
		RecordingTest.sc = Robolectric.buildService(TrackyRecordingService.class).create();
		assertEquals(total, TrackyRecordingService.getTotalAnalyzer().getDistance(), 0.01);
		assertEquals(0, TrackyRecordingService.getTripAnalyzer().getDistance(), 0);
	}
}
