/*
 * Tests POIListActivity opened from the map. It checks how the check boxes, the text filter and
 * the three sort orders decide which rows show, bulk delete of what the filter leaves, adding a
 * POI by typing coordinates in each of the six coordinate formats, and that the trial edition
 * stops import, export and share at a dialog. The helpers at the end drive the add dialog (addPoi,
 * enter, ok) and the sort chooser. They read the rows as one "|"-joined string, so a wrong order
 * or filter shows in a single message.
 */
package obbenex.com;

import static obbenex.com.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import obbenex.overlay.Buddy;
import obbenex.overlay.MyOverlayItem;
import obbenex.overlay.MyPoi;
import obbenex.overlay.Track;
import obbenex.overlay.TrackPoint;
import obbenex.utils.Language;
import obbenex.utils.Unit;

/** J12 the POI and track list, J4c POIs from typed coordinates, and the TRY gate on GPX import and export. */
@RunWith(RobolectricTestRunner.class)
public class PoiListTest
{
	@Test public void filterBoxesSortAndDelete() throws Exception
	{
		Tracky t = startTracky().get();
		// The fix near Big Ben is the origin that the distance sort measures from.
		fix(51.5, -0.12);
		MyPoi.createNew(new GeoPoint(51500729, -124625), 0, "Big Ben", "", R.drawable.xpinblue).show();
		// The 5 ms sleeps give the three items distinct creation times, which sort order 2 depends
		// on.
		Thread.sleep(5);
		Track walk = Track.createFromImport(new GeoPoint(52520000, 13405000), 0, "Alexanderplatz walk", "", System.currentTimeMillis(), R.drawable.xflaggreen, "", "", "", "");
		walk.setTrackPoints(Arrays.asList(new TrackPoint(new GeoPoint(52520000, 13405000), 0, 1, System.currentTimeMillis()), new TrackPoint(new GeoPoint(52521000, 13406000), 0, 1, System.currentTimeMillis() + 60000)));
		walk.store();
		walk.show();
		Thread.sleep(5);
		MyPoi.createNew(new GeoPoint(55948600, -3199900), 0, "Castle", "", R.drawable.xpinblue).show();
		POIListActivity list = pois(t);

		sort(list, 0);
		// Order 0 sorts by title.
		assertEquals("Alexanderplatz walk|Big Ben|Castle", rows(list));
		sort(list, 1);
		// Order 1 sorts by distance from the fix: Big Ben lies beside the fix, Castle at 55.9° N,
		// and the walk in Berlin is farthest.
		assertEquals("Big Ben|Castle|Alexanderplatz walk", rows(list));
		sort(list, 2);
		// Order 2 puts the newest first, the reverse of the creation order Big Ben, walk, Castle.
		assertEquals("Castle|Alexanderplatz walk|Big Ben", rows(list));
		((CheckBox) list.findViewById(R.id.showPOIs)).performClick();
		assertEquals("Alexanderplatz walk", rows(list));
		((CheckBox) list.findViewById(R.id.showPOIs)).performClick();
		((CheckBox) list.findViewById(R.id.showTracks)).performClick();
		// Unticking a box removes only that kind, and the remaining rows keep the newest-first
		// order.
		assertEquals("Castle|Big Ben", rows(list));
		((CheckBox) list.findViewById(R.id.showTracks)).performClick();

		EditText filter = (EditText) list.findViewById(R.id.filter);
		filter.setText("A");
		// "A" keeps "Castle" and "Alexanderplatz walk" but not "Big Ben", so the filter matches
		// anywhere in the title and ignores case.
		assertEquals("Castle|Alexanderplatz walk", rows(list));
		menu(list, Language.S_Delete());
		// Delete acts only on the rows that the filter leaves, and its question counts them by
		// kind: 1 POI and 1 track.
		assertEquals(Language.S_Delete() + "?\n\n1 " + Language.S_POIs() + "\n1 " + Language.S_Tracks(), message());
		confirm();
		// The deletion finishes off the main thread, so the test polls until the filtered list is
		// empty.
		waitFor(() -> 0 == list.getListAdapter().getCount());
		filter.setText("");
		assertEquals("Big Ben", rows(list));
		Buddy.update(1, "dora", new GeoPoint(51500000, -120000), 0, System.currentTimeMillis());
		View row = list.getListAdapter().getView(0, null, list.getListView());
		// The view made for row 0 is passed back as convertView for row 1, the buddy's row; a
		// click on that reused view must start no activity.
		list.getListAdapter().getView(1, row, list.getListView());
		row.performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		// Removing the buddy again leaves only stored items for the reload count below.
		Buddy.remove(1);
		MyOverlayItem.init(t);
		TrackyDatabase.retrievePOIsAndTracks();
		MyPoi.updateShownPOIsAndTracks();
		// After a full reload only Big Ben is left, so the delete reached storage.
		assertEquals(1, MyPoi.getPoisSorted().size());
	}

	@Test public void typedCoordinatesRoundTrip() throws Exception
	{
		Tracky t = startTracky().get();
		POIListActivity list = pois(t);
		double lat = 51.500729, lon = -0.124625;
		StringBuffer latText = new StringBuffer(), lonText = new StringBuffer();
		for (int i = 0; i < 6; i++)
		{
			// Indices 0–2 are grid formats entered as grid, northing and easting; indices 3–5 are
			// degrees, degrees and minutes, and degrees, minutes and seconds.
			Unit.SetUnitCoordinateIndex(i);
			Unit.GetCoordinatesText(lat, lon, latText, lonText);
			Dialog d = addPoi(list);
			// Splitting on the degree, minute and second signs and on spaces gives the bare
			// numbers. For the grid formats only latText is split, and its first three parts are
			// expected to be grid, northing and easting.
			String[] la = (i < 3 ? latText + " " : latText + " " + lonText).split("[\u00b0'\" ]+");
			if (i < 3)
				enter(d, la, R.id.grid, R.id.northing, R.id.easting);
			else
				enter(d, la, new int[][] { null, null, null, { R.id.lat_deg, R.id.lon_deg }, { R.id.lat_deg, R.id.lat_min, R.id.lon_deg, R.id.lon_min },
					{ R.id.lat_deg, R.id.lat_min, R.id.lat_sec, R.id.lon_deg, R.id.lon_min, R.id.lon_sec } }[i]);
			MyPoi poi = ok(list, d);
			// Grid formats get the looser tolerance, since a whole-metre grid value does not
			// round-trip to the sixth decimal of a degree.
			double tolerance = i < 3 ? 3e-5 : 5e-6;
			assertEquals(latText + " " + lonText, lat, poi.getPoint().getLatitude(), tolerance);
			assertEquals(latText + " " + lonText, lon, poi.getPoint().getLongitude(), tolerance);
		}
	}

	@Test public void typedCoordinatesUnparseable() throws Exception
	{
		Tracky t = startTracky().get();
		POIListActivity list = pois(t);
		Unit.SetUnitCoordinateIndex(3);
		Dialog d = addPoi(list);
		enter(d, new String[] { "51.5", "-0.12", "high" }, R.id.lat_deg, R.id.lon_deg, R.id.altitude);
		// "5l.5" has a letter l in place of a digit; it overwrites the latitude typed just before
		// it.
		enter(d, new String[] { "5l.5" }, R.id.lat_deg);
		MyPoi poi = ok(list, d);
		// Each field that does not parse becomes zero while the others keep their values: the
		// latitude is 0.0, the longitude -0.12 and the altitude 0.
		assertEquals(Arrays.asList(0.0, -0.12, 0f), Arrays.asList(poi.getPoint().getLatitude(), poi.getPoint().getLongitude(), poi.getAltitude()));

		Unit.SetUnitCoordinateIndex(0);
		d = addPoi(list);
		enter(d, new String[] { "II", "10000", "20000" }, R.id.grid, R.id.northing, R.id.easting);
		// An unknown grid updates the degree field at once, with six decimals.
		assertEquals("0.000000", ((TextView) d.findViewById(R.id.lat_deg)).getText().toString());
		poi = ok(list, d);
		assertEquals(new GeoPoint(0, 0), poi.getPoint());
	}

	@Test public void tryEditionEndsImportAndExportAtTheTrialDialog() throws Exception
	{
		Tracky t = startTracky().get();
		MyPoi poi = MyPoi.createNew(new GeoPoint(51500729, -124625), 0, "Big Ben", "", R.drawable.xpinblue);
		poi.show();
		POIListActivity list = pois(t);
		menu(list, Language.S_Import());
		assertTrial(list, Language.S_TrialNoImport());
		menu(list, Language.S_Export());
		assertTrial(list, Language.S_TrialNoExport());
		POIActivity p = fromList(list, poi);
		menu(p, Language.S_Export());
		assertTrial(p, Language.S_TrialNoExport());
		menu(p, Language.S_Share());
		assertTrial(p, Language.S_TrialNoExport());
	}

	static void assertTrial(android.app.Activity a, String message)
	{
		assertEquals(message, message());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Every queued intent is taken from the queue until null, so no chooser or file-browser
		// start can hide behind an earlier one.
		for (Intent i; null != (i = shadowOf(a).getNextStartedActivity()); )
			assertFalse(i.toString(), Intent.ACTION_CHOOSER.equals(i.getAction()) || FileExplorerActivity.class.getName().equals(i.getComponent().getClassName()));
		// No progress dialog means the import or export never began.
		assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
	}

	private static Dialog addPoi(POIListActivity list)
	{
		menu(list, Language.S_POIAdd());
		return ShadowDialog.getLatestDialog();
	}

	private static void enter(Dialog d, String[] values, int... ids)
	{
		// Values are paired with ids by position: extra values are ignored, and fewer values than
		// ids would throw.
		for (int i = 0; i < ids.length; i++)
			((EditText) d.findViewById(ids[i])).setText(values[i]);
	}

	private static MyPoi ok(POIListActivity list, Dialog d)
	{
		d.findViewById(R.id.buttonOk).performClick();
		// OK is expected to open the new POI's screen, and the POI is looked up through its "id"
		// extra.
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(POIActivity.class.getName(), i.getComponent().getClassName());
		return MyPoi.getPoi(i.getLongExtra("id", 0));
	}

	private static void sort(POIListActivity list, int order)
	{
		list.findViewById(R.id.sort).performClick();
		// The chooser's list position is the sort order; idle lets the list refresh before it is
		// read.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, order, order);
		idle();
	}

	private static String rows(POIListActivity list)
	{
		ListAdapter a = list.getListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++)
			sb.append(0 < i ? "|" : "").append(((TextView) a.getView(i, null, list.getListView()).findViewById(R.id.title)).getText());
		return sb.toString();
	}
}
