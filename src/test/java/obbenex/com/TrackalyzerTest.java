/*
 * Builds a six-entry track with one segment break, shows it in POIActivity, and reads the chart's
 * selection text for two axis choices. Then it picks four distinct colours and checks that they
 * survive a fresh database read. The trip time is checked with and without stops. Finally, the
 * chart is drawn with no points, to show that drawing an empty track does not throw. The helpers
 * point, axes and select turn the test's indexes and fractions into track points, spinner choices
 * and touches on the chart.
 */
package obbenex.com;

import static obbenex.com.Host.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import obbenex.overlay.MyOverlayItem;
import obbenex.overlay.MyPoi;
import obbenex.overlay.Track;
import obbenex.overlay.TrackPoint;
import obbenex.utils.MySettings;
import obbenex.view.Trackalyzer;

/** J15: the chart of a track in POIActivity, its selection, the four colours and the trip info without stops. */
@RunWith(RobolectricTestRunner.class)
public class TrackalyzerTest
{
	@Test public void chartSelectionColoursAndStops() throws Exception
	{
		Tracky t = startTracky().get();
		long t0 = 1300000000000L;
		Track track = Track.createFromImport(new GeoPoint(51500000, -120000), 0, "Hill", "", t0, R.drawable.xflaggreen, "", "", "", "");
		// The null entry splits the track into two segments. The gap from 120000 to 720000 ms is
		// the stop: 780000 ms gives 13:00 in all, while the moving parts, 2 min plus 1 min, give
		// 3:00.
		track.setTrackPoints(Arrays.asList(point(0, 100, 1, t0), point(1, 120, 1.5f, t0 + 60000), point(2, 150, 2.5f, t0 + 120000), null,
			point(3, 130, 1, t0 + 720000), point(4, 110, 1, t0 + 780000)));
		track.store();
		track.show();
		POIActivity p = fromList(pois(t), track);
		Trackalyzer chart = (Trackalyzer) p.findViewById(R.id.trackalyzer);
		waitFor(() -> track == chart.getTrack());

		axes(p, 1, 0);
		// The points lie about 100 m apart, so 150 m falls halfway between points 1 and 2, and
		// their altitudes 120 and 150 give 135.
		assertEquals("150 m (37%) / 135 m", select(p, 150 / track.getDistance()));
		assertEquals(135, track.getSelectedTrackPoint().getAltitude(), 0.5);
		axes(p, 0, 3);
		assertEquals(MySettings.TrackStyleType.SPEED_AVG, MySettings.GetTrackalyzerStyle());
		// With time on the x axis, 90.5 of the 780 seconds puts the touch just past 1:30, shown
		// with its 11% share.
		assertEquals("1:30 (11%) / 7.2 km/h", select(p, 90.5f / 780));

		int[] buttons = { R.id.button_default, R.id.button_plus, R.id.button_zero, R.id.button_min };
		java.util.List<Integer> chosen = new java.util.ArrayList<Integer>();
		for (int i = 0; i < 4; i++)
		{
			p.findViewById(buttons[i]).performClick();
			idle();
			ColorPickerDialog d = (ColorPickerDialog) ShadowDialog.getLatestDialog();
			View picker = d.findViewById(R.id.color_picker_view);
			// Each tap hits a different quarter of the picker's width, so the four colours differ,
			// which the HashSet size check relies on.
			tap(picker, picker.getWidth() * (i + 0.5f) / 4, picker.getHeight() / 4f);
			chosen.add(d.getColor());
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		// Re-initialising and reading back from the database shows that the colours were stored,
		// not just held in memory.
		MyOverlayItem.init(t);
		TrackyDatabase.retrievePOIsAndTracks();
		MyPoi stored = MyPoi.getPoi(track.getId());
		assertEquals(4, new java.util.HashSet<Integer>(chosen).size());
		assertEquals(chosen,
			Arrays.asList(stored.getColor(), stored.getColorPlus(), stored.getColorZero(), stored.getColorMin()));

		View trip = p.findViewById(R.id.tripinfoview);
		TextView time = (TextView) trip.findViewById(R.id.rowTime).findViewById(R.id.content0);
		assertEquals("13:00", time.getText().toString());
		trip.findViewById(R.id.excludeStops).performClick();
		idle();
		assertEquals("3:00", time.getText().toString());
		assertTrue(MySettings.GetTrackalyzerExcludeStops());

		assertEquals(Color.BLACK, ((Paint) get(p.findViewById(R.id.trackalyzerOverlay), "m_paintTextLeft")).getColor());
		// The track is emptied after the checks; the test passes if drawing the chart with no
		// points returns normally.
		track.setTrackPoints(new java.util.ArrayList<TrackPoint>());
		View content = p.findViewById(R.id.trackalyzerContent);
		content.draw(new Canvas(Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static TrackPoint point(int i, double altitude, float speed, long time)
	{
		// Each index steps 900 microdegrees north along one meridian, which is about 100 m per
		// point.
		return new TrackPoint(new GeoPoint(51500000 + 900 * i, -120000), altitude, speed, time);
	}

	private static void axes(POIActivity p, int x, int y)
	{
		((Spinner) p.findViewById(R.id.xaxisSpinner)).setSelection(x);
		((Spinner) p.findViewById(R.id.yaxisSpinner)).setSelection(y);
		idle();
	}

	/** Touches the chart at that part of its width and returns the selection line. */
	private static String select(POIActivity p, float fraction)
	{
		View content = p.findViewById(R.id.trackalyzerContent);
		// free matches a 12 dp margin at each side, rounded with +0.5, so fraction maps onto the
		// width between margins. For example, at density 1.0 and a width of 500, fraction 0.5 taps
		// x = 12.5 + 475 * 0.5 = 250.
		float free = 12 * p.getResources().getDisplayMetrics().density + 0.5f;
		tap(content, free + (content.getWidth() - 2 * free) * fraction, content.getHeight() / 2f);
		// After the touch, the chart is drawn into a throwaway bitmap and the looper is idled
		// before the selection text is read.
		content.draw(new Canvas(Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888)));
		idle();
		return ((TextView) p.findViewById(R.id.selection_info)).getText().toString();
	}
}
