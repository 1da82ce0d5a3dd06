/*
 * Builds one POI and one track whose texts hold XML special characters, exports both to a single
 * GPX file and deletes them. It then imports the file and checks that every exported field and
 * every track point, including a null pause, comes back unchanged. The static init calls come
 * first, and the listeners fail the test on any skip or error. Both save and load must have
 * reported through their listeners by the time they return.
 */
package obbenex.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obbenex.com.Icons;
import obbenex.com.R;
import obbenex.com.TrackyDatabase;
import obbenex.overlay.MyOverlayItem;
import obbenex.overlay.MyPoi;
import obbenex.overlay.Track;
import obbenex.overlay.TrackPoint;

/** A GPX file written by GpxExporter and read back by GpxImporter gives the same POIs and track points. */
@RunWith(RobolectricTestRunner.class)
public class GpxTest
{
	@Test public void roundTrip() throws Exception
	{
		// The database, settings, icons and overlay-item statics are set up on the Robolectric
		// application before any POI or track is built.
		TrackyDatabase.init(RuntimeEnvironment.getApplication());
		MySettings.init(RuntimeEnvironment.getApplication());
		Icons.init();
		MyOverlayItem.init(RuntimeEnvironment.getApplication());

		// The E6 point is 51.500729°, -0.124625°; the ampersand, angle brackets and quotes in
		// title, snippet and URL prove that escaping survives the round trip.
		MyPoi poi = MyPoi.createNew(new GeoPoint(51500729, -124625), 12.5f, "Big Ben & <Co>", "Clock \"tower\"", R.drawable.xpingreen);
		poi.setUrl("http://example.org/?a=1&b=2");
		poi.setImage("http://mw2.google.com/1.jpg");
		poi.setPhone("+44 20 7219 3000");
		// Both objects carry the export file name "trip", so the exporter writes one file,
		// trip.gpx, and the import reports that name back as the export file.
		poi.setExportFile("trip");
		Track track = Track.createFromImport(new GeoPoint(51500000, -120000), 0, "Walk", "by the river", 0, R.drawable.xflagred, "", "", "", "trip");
		long t0 = 1300000000123L;
		// The null between the points is a pause, and it must come back at the same index; t0 ends
		// in 123 ms, so the millisecond part of each time must also survive.
		track.setTrackPoints(Arrays.asList(new TrackPoint(new GeoPoint(51500000, -120000), 10.5, 1.5f, t0),
			new TrackPoint(new GeoPoint(51501000, -121000), 12, 2f, t0 + 30000), null,
			new TrackPoint(new GeoPoint(51502000, -122000), 9.25, 0.5f, t0 + 600000)));
		track.store();
		List<MyPoi> written = Arrays.asList(poi, track);

		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gpx");
		folder.mkdirs();
		GpxExporter exporter = new GpxExporter();
		final List<String> exported = new ArrayList<String>();
		// onExport collects the written file names, which must be exactly ["trip.gpx"]; onSkip and
		// onError fail the test at once.
		exporter.setOnCompletedListener(exporter.new OnReadyListener() {
			public void onProgress(String message) {}
			public void onSkip(String filename) { fail(filename); }
			public void onOverwrite(String filename) {}
			public void onExport(String filename) { exported.add(filename); }
			public void onExported(MyPoi p) {}
			public void onCompleted() {}
			public void onCancelled() {}
			public void onError(String message) { fail(message); }
		});
		// The assertion straight after relies on save having called onExport before it returns.
		exporter.save(written, folder.getPath());
		assertEquals(Arrays.asList("trip.gpx"), exported);
		// With the originals deleted, the positive id checked after import comes from the importer
		// storing its own copy.
		poi.delete();
		track.delete();

		GpxImporter importer = new GpxImporter();
		final List<MyPoi> read = new ArrayList<MyPoi>();
		importer.setOnCompletedListener(importer.new OnReadyListener() {
			public void onProgress(String message) {}
			public void onSkip(String filename) { fail(filename); }
			public void onOverwrite(String filename) {}
			public void onImport(String filename) {}
			public void onImported(MyPoi p) { read.add(p); }
			public void onCompleted() {}
			public void onCancelled() {}
			public void onError(String message) { fail(message); }
		});
		importer.load(new File(folder, "trip.gpx").getPath());

		// The POI is read back first and the track second, the same order in which they were
		// written.
		assertEquals(2, read.size());
		MyPoi p = read.get(0);
		assertTrue(0 < p.getId());
		// Comparing two lists puts every mismatching field into one failure message.
		assertEquals(Arrays.asList(poi.getPoint(), poi.getAltitude(), poi.getTitle(), poi.getSnippet(), poi.getTime(), poi.getResourceID(), poi.getUrl(), poi.getImage(), poi.getPhone(), "trip.gpx"),
			Arrays.asList(p.getPoint(), p.getAltitude(), p.getTitle(), p.getSnippet(), p.getTime(), p.getResourceID(), p.getUrl(), p.getImage(), p.getPhone(), p.getExportFile()));
		Track t = (Track) read.get(1);
		assertEquals(Arrays.asList("Walk", "by the river", R.drawable.xflagred), Arrays.asList(t.getTitle(), t.getSnippet(), t.getResourceID()));
		assertEquals(text(track.getTrackPoints()), text(t.getTrackPoints()));
	}

	/**
	 * Points are compared as text, so altitude, speed and time must match exactly; a null pause
	 * becomes "pause".
	 */
	private static List<String> text(List<TrackPoint> points)
	{
		List<String> l = new ArrayList<String>();
		for (TrackPoint tp : points)
			l.add(null == tp ? "pause" : tp.getPoint() + " " + tp.getAltitude() + " " + tp.getSpeed() + " " + tp.getTime());
		return l;
	}
}
