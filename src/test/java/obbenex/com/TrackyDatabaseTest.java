/*
 * Stores a POI and a five-entry track whose third entry is a null segment break. It then points
 * the database and the overlay layer at a new context and reloads everything. Read-back objects
 * must be new instances that match field by field. Track points load through Load, so a latch
 * waits up to five seconds for onLoaded before the points are compared.
 */
package obbenex.com;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obbenex.overlay.MyOverlayItem;
import obbenex.overlay.MyPoi;
import obbenex.overlay.Track;
import obbenex.overlay.TrackPoint;

/** A POI and a track (with a segment break) stored, then read back after the database is opened afresh. */
@RunWith(RobolectricTestRunner.class)
public class TrackyDatabaseTest
{
	@Test public void poiAndTrackComeBackEqualAfterReopening() throws Exception
	{
		Host.startTracky();
		MyPoi poi = MyPoi.createNew(new GeoPoint(52500000, 13400000), 34.5f, "Hut", "a hut", R.drawable.xflaggreen);
		poi.setUrl("http://example.com/hut");
		List<TrackPoint> points = new ArrayList<TrackPoint>();
		for (int i = 0; i < 4; i++)
			points.add(new TrackPoint(new GeoPoint(52500000 + 1000 * i, 13400000), 100 + i, 2, 1700000000000L + 10000 * i));
		// Inserting null at index 2 shifts the last two points to indexes 3 and 4, which is why
		// the loop below skips index 2.
		points.add(2, null);
		Track track = Track.createFromImport(points.get(0).getPoint(), 100, "Walk", "by the river", 1700000000000L, R.drawable.xflaggreen, "", "", "", "river.gpx");
		track.setTrackPoints(points);
		track.store();
		// The colour is changed after store(), so the read-back check covers a change made to an
		// already stored track.
		track.setColorPlus(Color.GREEN);

		// getApplicationContext returns the wrapper itself, so init and MyOverlayItem see a
		// context object different from the one used when storing.
		Context fresh = new ContextWrapper(RuntimeEnvironment.getApplication()) { public Context getApplicationContext() { return this; } };
		TrackyDatabase.init(fresh);
		MyOverlayItem.init(fresh);
		TrackyDatabase.retrievePOIsAndTracks();

		MyPoi p = MyPoi.getPoi(poi.getId());
		assertNotSame(poi, p);
		assertEquals(poi.getPoint(), p.getPoint());
		assertEquals(34.5f, p.getAltitude(), 0);
		assertEquals("Hut|a hut|http://example.com/hut", p.getTitle() + "|" + p.getSnippet() + "|" + p.getUrl());
		assertEquals(poi.getTime(), p.getTime());
		assertEquals(R.drawable.xflaggreen, p.getResourceID());

		Track t = (Track) MyPoi.getPoi(track.getId());
		assertEquals("Walk|by the river|river.gpx", t.getTitle() + "|" + t.getSnippet() + "|" + t.getExportFile());
		assertEquals(Color.GREEN, t.getColorPlus());
		// The track's total distance must come back unchanged before its points are loaded.
		assertEquals(track.getDistance(), t.getDistance(), 0);
		final CountDownLatch loaded = new CountDownLatch(1);
		t.Load(t.new OnReadyListener() { public void onLoaded(Track track) { loaded.countDown(); } });
		assertTrue(loaded.await(5, TimeUnit.SECONDS));
		List<TrackPoint> back = t.getTrackPoints();
		assertEquals(5, back.size());
		assertNull(back.get(2));
		for (int i : new int[] { 0, 1, 3, 4 })
		{
			assertEquals(points.get(i).getPoint(), back.get(i).getPoint());
			assertEquals(points.get(i).getAltitude(), back.get(i).getAltitude(), 0);
			assertEquals(points.get(i).getSpeed(), back.get(i).getSpeed(), 0);
			assertEquals(points.get(i).getTime(), back.get(i).getTime());
			// Distance gets a 0.01 tolerance, while position, altitude, speed and time must match
			// exactly.
			assertEquals(points.get(i).getDistance(), back.get(i).getDistance(), 0.01);
		}
	}
}
