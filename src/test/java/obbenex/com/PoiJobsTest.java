/*
 * Each test drives the POI screens as a user would: it starts the map activity, creates or opens a
 * POI, clicks through POIActivity and the activities or dialogs it launches, and then checks the
 * MyPoi object. Where storage matters, a test first calls MyOverlayItem.init and then
 * TrackyDatabase.retrievePOIsAndTracks, so the checks also cover what a reload from the database
 * gives back. bigBen is the shared start for the tests that begin on an existing POI opened from
 * its list row.
 */
package obbenex.com;

import static obbenex.com.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.GeoPoint;
import org.mapsforge.android.maps.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import obbenex.overlay.MyOverlayItem;
import obbenex.overlay.MyPoi;
import obbenex.utils.Language;

/** J4 a/b, J5, J6 and J7: POIs created, edited, shown and stored through the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class PoiJobsTest
{
	/** A stored POI, opened from the list. */
	private static POIActivity bigBen()
	{
		Tracky t = startTracky().get();
		// GeoPoint takes microdegrees, so 51500729 is 51.500729°; the POI is shown before the list
		// opens, as every test here does before finding it in a list.
		MyPoi poi = MyPoi.createNew(new GeoPoint(51500729, -124625), 5, "Big Ben", "", R.drawable.xpinblue);
		poi.show();
		return fromList(pois(t), poi);
	}

	@Test public void createFromMap() throws Exception
	{
		Tracky t = startTracky().get();
		MapView map = find(t.getWindow().getDecorView(), MapView.class);
		// A tap at the map's centre gives the point that the context button then turns into a POI.
		tap(map, map.getWidth() / 2, map.getHeight() / 2);
		GeoPoint tapped = t.getLastTappedGeoPoint();
		((View) get(t, "m_contextPOIButton")).performClick();
		POIActivity p = open(t, POIActivity.class);
		MyPoi poi = get(p, "m_poi");
		// A positive id shows the new POI was stored as soon as it was created, before any edit.
		assertTrue(0 < poi.getId());
		assertSame(poi, t.getLastTappedPoi());
		assertEquals(tapped, poi.getPoint());
		assertEquals(poi.getTitle(), text(p, R.id.poi_title));
		// The zoom buttons turn visible only after the map picture has loaded, so waitFor polls
		// instead of asserting at once.
		waitFor(() -> View.VISIBLE == p.findViewById(R.id.btnzoomin).getVisibility());
		// Robolectric reports -1 when a drawable was not built from a resource id, so the image
		// shown cannot be one of the app's packaged drawables.
		assertEquals("the stand-in's static map picture", -1, shadowOf(((android.widget.ImageView) p.findViewById(R.id.map)).getDrawable()).getCreatedFromResId());
	}

	@Test public void createFromCompassAsksWithoutFix() throws Exception
	{
		Tracky t = startTracky().get();
		menu(t, R.id.compass);
		CompassActivity c = open(t, CompassActivity.class);
		View add = c.findViewById(R.id.poicreate);
		add.performClick();
		// Without a position the add button asks first, and its message joins the two texts with a
		// blank line.
		assertEquals(Language.S_GPSFixLost() + "\n\n" + Language.S_POIAddSure(), message());
		confirm();
		// Confirming still creates a POI, and its id travels as the "id" extra of the activity
		// that the compass starts.
		assertNotNull(MyPoi.getPoi(shadowOf(c).getNextStartedActivity().getLongExtra("id", 0)));

		// Once there is a fix, the second click starts the POI screen without asking, and the
		// point is the fix in microdegrees (55.95° becomes 55950000).
		fix(55.95, -3.19);
		add.performClick();
		MyPoi poi = MyPoi.getPoi(shadowOf(c).getNextStartedActivity().getLongExtra("id", 0));
		assertEquals(new GeoPoint(55950000, -3190000), poi.getPoint());
		// 100 m is the altitude that fix(lat, lon) gives the position, and the delta of 0 demands
		// exactly that value.
		assertEquals(100, poi.getAltitude(), 0);
	}

	@Test public void editPoi() throws Exception
	{
		POIActivity p = bigBen();
		MyPoi poi = get(p, "m_poi");

		p.findViewById(R.id.editTitle).performClick();
		enter("Elizabeth Tower");
		p.findViewById(R.id.editDescription).performClick();
		enter("Clock tower");
		p.findViewById(R.id.editUrl).performClick();
		enter("example.org");
		p.findViewById(R.id.poi_url).performClick();
		assertEquals("http://example.org", shadowOf(p).getNextStartedActivity().getDataString());
		p.findViewById(R.id.editPhone).performClick();
		enter("+44 20 7219 3000");
		p.findViewById(R.id.poi_phone).performClick();
		// The phone number is passed after "tel:" exactly as typed, spaces included.
		assertEquals("tel:+44 20 7219 3000", shadowOf(p).getNextStartedActivity().getDataString());

		p.findViewById(R.id.editIcon).performClick();
		IconGridActivity grid = open(p, IconGridActivity.class);
		GridView g = grid.findViewById(R.id.iconGrid);
		// Grid cell 2 is the pin that the final assertion expects as R.drawable.xpinred.
		g.getAdapter().getView(2, null, g).performClick();
		back(grid, p);

		p.findViewById(R.id.selectImage).performClick();
		// List item 1 of the image-source dialog is the choice that starts a camera intent with
		// EXTRA_OUTPUT.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent camera = shadowOf(p).getNextStartedActivity();
		File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A real 8×8 PNG is written to the requested path, as a camera would, before RESULT_OK is
		// delivered, so the POI stores an image file that exists.
		try (FileOutputStream o = new FileOutputStream(photo)) { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, new Intent());

		MyOverlayItem.init(p);
		TrackyDatabase.retrievePOIsAndTracks();
		MyPoi stored = MyPoi.getPoi(poi.getId());
		// All six stored fields are joined with "|", so one assertion covers them and a failure
		// shows which field differs.
		assertEquals("Elizabeth Tower|Clock tower|example.org|+44 20 7219 3000|" + R.drawable.xpinred + "|" + photo.getPath(),
			stored.getTitle() + "|" + stored.getSnippet() + "|" + stored.getUrl() + "|" + stored.getPhone() + "|" + stored.getResourceID() + "|" + stored.getImage());
	}

	@Test public void copyAndDelete() throws Exception
	{
		POIActivity p = bigBen();
		MyPoi poi = get(p, "m_poi");
		menu(p, Language.S_Copy());
		// The clipboard holds the two coordinate texts as shown on screen, joined by ", ".
		assertEquals(text(p, R.id.lat) + ", " + text(p, R.id.lon), ((ClipboardManager) p.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals(Language.S_CopiedToClipboard(), ShadowToast.getTextOfLatestToast());

		menu(p, Language.S_Delete());
		assertEquals(Language.S_POIDeleteSure(), message());
		confirm();
		// The result action "Delete" tells the opening screen that the POI is gone.
		assertEquals("Delete", shadowOf(p).getResultIntent().getAction());
		assertNull(MyPoi.getPoi(poi.getId()));
		MyOverlayItem.init(p);
		TrackyDatabase.retrievePOIsAndTracks();
		// The POI is still missing after a reload, so it was removed from storage as well as from
		// memory.
		assertNull(MyPoi.getPoi(poi.getId()));
	}

	@Test public void exportFileNameCleaning() throws Exception
	{
		POIActivity p = bigBen();
		assertEquals("Big Ben.gpx", text(p, R.id.poi_file));
		p.findViewById(R.id.editFile).performClick();
		enter(" my:trip..2011?.GPX ");
		// Traced through: " my:trip..2011?.GPX " is trimmed, its ".GPX" ending is dropped, and
		// each run of ":", "." or "?" becomes one "_", which gives "my_trip_2011_" and then ".gpx"
		// in lower case.
		assertEquals("my_trip_2011_.gpx", text(p, R.id.poi_file));
		p.findViewById(R.id.editFile).performClick();
		enter("big ben");
		p.findViewById(R.id.editTitle).performClick();
		enter("Tower/Clock");
		// Even after the file was named "big ben", a later title change renames it, with "/"
		// replaced: "Tower/Clock" becomes "Tower_Clock.gpx".
		assertEquals("Tower_Clock.gpx", text(p, R.id.poi_file));
		p.findViewById(R.id.editTitle).performClick();
		enter("");
		// An empty title leaves only the extension.
		assertEquals(".gpx", text(p, R.id.poi_file));
	}

	@Test public void showOnMap() throws Exception
	{
		Tracky t = startTracky().get();
		MyPoi poi = MyPoi.createNew(new GeoPoint(55950000, -3190000), 5, "Castle", "", R.drawable.xpinblue);
		poi.show();
		POIListActivity list = pois(t);
		POIActivity p = fromList(list, poi);
		p.findViewById(R.id.view).performClick();
		// The View button finishes the POI screen and, through its result, the list as well, so
		// Back leads all the way to the map.
		back(p, list);
		assertTrue(list.isFinishing());
		back(list, t);
		MapView map = find(t.getWindow().getDecorView(), MapView.class);
		// Back on the map, the map is centred on the POI and the POI is selected.
		assertEquals(poi.getPoint(), map.getMapCenter());
		assertSame(poi, t.getLastTappedPoi());
	}

	@Test public void storeSearchResult() throws Exception
	{
		startTracky();
		MyPoi result = MyPoi.createFromQuery(new GeoPoint(52520000, 13405000), 0, "Alexanderplatz", "Berlin", System.currentTimeMillis(), R.drawable.googlebusinesstmp, "http://example.org", "", "030 1234");
		SearchActivity.getPoisSortedNew().add(result);
		Intent i = new Intent().putExtra("id", result.getId()).putExtra("search", true);
		// The POI screen is built straight from an intent carrying "search" = true, which opens it
		// in search mode with editing hidden.
		POIActivity p = Robolectric.buildActivity(POIActivity.class, i.setClassName("obbenex.com", POIActivity.class.getName())).setup().get();
		View store = p.findViewById(R.id.store);
		assertEquals(View.GONE, p.findViewById(R.id.editTitle).getVisibility());
		store.performClick();
		assertTrue(0 < result.getId());
		assertSame(result, MyPoi.getPoi(result.getId()));
		// Storing swaps the temporary result icon for its lasting drawable.
		assertEquals(R.drawable.googlebusiness, result.getResourceID());
		assertEquals(View.GONE, store.getVisibility());
		// After storing, the store button hides and the edit controls appear, as for any stored
		// POI.
		assertEquals(View.VISIBLE, p.findViewById(R.id.editTitle).getVisibility());
	}
}
