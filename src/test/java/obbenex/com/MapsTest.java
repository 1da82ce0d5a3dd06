package obbenex.com;

import static obbenex.com.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.GeoPoint;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.Tile;
import org.mapsforge.android.maps.TileDownloadMapGenerator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import obbenex.maps.HistoricGreatBritainMapsTileDownload;
import obbenex.utils.Language;
import obbenex.utils.MySettings;

/** Choosing the map (J9) and a .map file opened from another app (J8). */
@RunWith(RobolectricTestRunner.class)
public class MapsTest
{
	@Test public void j9_choosingAnOnlineMapSetsGeneratorAndCopyright() throws Exception
	{
		Tracky t = startTracky().get();
		// The map starts with the default online generator, whose tile path is built with the
		// culture code from Language.
		StringBuilder bing = new StringBuilder();
		((TileDownloadMapGenerator) ((MapView) get(t, "m_mapView")).GetMapGenerator()).getTilePath(new Tile(3, 5, (byte) 3), bing);
		assertEquals("http://ecn.t0.tiles.virtualearth.net/tiles/r213.jpeg?g=1&mkt=" + Language.S_CultureBingMaps(), bing.toString());

		Intent maps = openMaps(t);
		ListActivity online = MapsTest.<MapsOnlineActivity>tab(maps, 0).get();
		ListView list = online.getListView();
		// Position 0 is checked: the map in use when the screen opens.
		assertEquals(0, list.getCheckedItemPosition());
		// Choosing row 1 finishes the online list at once.
		list.performItemClick(null, 1, 1);
		assertTrue(online.isFinishing());
		// The result handed back is canceled with no data, yet the generator changes, so the
		// choice does not travel in the result.
		shadowOf(t).receiveResult(maps, Activity.RESULT_CANCELED, null);

		assertTrue(((MapView) get(t, "m_mapView")).GetMapGenerator() instanceof HistoricGreatBritainMapsTileDownload);
		assertEquals("Powered by Mapsforge (LGPL3)\nMaps from www.nls.uk\nNational Library of Scotland", ((TextView) get(t, "m_copyrightLabel")).getText().toString());
	}

	@Test public void j9_importingAFolderListsItsMapFilesAndTheMapTakesTheirBoundary() throws Exception
	{
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "maps");
		// Two overlapping boxes: a covers 51–52° N, 1° W–0°; b covers 50–51.5° N, 2° W–0.5° W. The
		// upper-case name checks that the extension matches regardless of case.
		File a = mapFile(dir, "a.map", 51000000, -1000000, 52000000, 0);
		File b = mapFile(dir, "B.MAP", 50000000, -2000000, 51500000, -500000);
		// A file that is not a .map file must stay out of the list.
		new File(dir, "notes.txt").createNewFile();
		Tracky t = startTracky().get();
		Intent maps = openMaps(t);
		ActivityController<MapsOfflineActivity> c = tab(maps, 1);
		MapsOfflineActivity offline = c.get();
		offline.findViewById(R.id.btnimport).performClick();
		// Set before the explorer is built, so it opens in the maps folder.
		MySettings.SetFolderImportMap(dir.getPath());
		FileExplorerActivity explorer = open(offline, FileExplorerActivity.class);

		// a file that is not .map is refused
		ListView files = explorer.getListView();
		// Row 3 is the non-.map entry of this listing.
		files.performItemClick(null, 3, 3);
		assertEquals(Language.S_Error() + ":\n\n" + Language.S_SelectFileWithExtension() + " .map", message());
		confirm();
		assertFalse(explorer.isFinishing());

		// Select takes the folder shown; confirming the prompt finishes the explorer.
		explorer.findViewById(R.id.select).performClick();
		confirm();
		assertTrue(explorer.isFinishing());
		back(explorer, offline);
		// Pausing and resuming the offline tab makes it reload its list after the import.
		c.pause().resume();
		ListView list = offline.getListView();
		// Row 0 lists the Mapsforge entry and the imported files one per line; sets are compared
		// because the line order is not asserted.
		assertEquals(new HashSet<String>(Arrays.asList("Mapsforge", a.getPath(), b.getPath())), new HashSet<String>(Arrays.asList(((String) list.getAdapter().getItem(0)).split("\n"))));
		offline.findViewById(R.id.info).performClick();
		confirm();
		// Once its prompt is confirmed, the info button starts an activity whose data is the page
		// address.
		assertEquals(Uri.parse("http://www.mapsource.example/maps.html"), shadowOf(offline).getNextStartedActivity().getData());
		list.performItemClick(null, 0, 0);
		// Again the result is canceled; the selection has already been applied.
		shadowOf(t).receiveResult(maps, Activity.RESULT_CANCELED, null);

		// Rect(left, top, right, bottom) holds the union of both boxes: longitude −2000000 to 0
		// and latitude 50000000 to 52000000 microdegrees.
		assertEquals(new Rect(-2000000, 50000000, 0, 52000000), ((MapView) get(t, "m_mapView")).getMapDatabase().getMapBoundary());
	}

	@Test public void j8_aMapFileFromAnotherAppBecomesTheMap() throws Exception
	{
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "maps");
		File a = mapFile(dir, "alps.map", 45000000, 6000000, 47000000, 10000000);
		ActivityController<Tracky> c = startTracky();
		// newIntent delivers the view request to the running map, as when another app opens the
		// file.
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(a)));
		MapView mv = get(c.get(), "m_mapView");
		assertEquals(new Rect(6000000, 45000000, 10000000, 47000000), mv.getMapDatabase().getMapBoundary());
		// The map centres on the middle of the box: (45+47)/2 = 46° and (6+10)/2 = 8°.
		assertEquals(new GeoPoint(46000000, 8000000), mv.getMapCenter());
	}

	/** The tab the maps screen opens, or the other one the user taps; Robolectric starts no tab content, so the test does. */
	@SuppressWarnings("unchecked")
	private static <A extends Activity> ActivityController<A> tab(Intent maps, int tab) throws Exception
	{
		// Each call builds a fresh MapsActivity from the saved intent.
		TabHost tabs = (TabHost) Robolectric.buildActivity(MapsActivity.class, maps).setup().get().findViewById(android.R.id.tabhost);
		if (tab != tabs.getCurrentTab())
			tabs.setCurrentTab(tab);
		Intent content = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		// The class named in the tab's content intent is built and set up like a started activity;
		// the cast to A is unchecked.
		return Robolectric.buildActivity((Class<A>) Class.forName(content.getComponent().getClassName()), content).setup();
	}

	private static Intent openMaps(Tracky t)
	{
		menu(t, R.id.maps);
		// The intent is kept so its result can later be handed back to the map.
		return started(t, MapsActivity.class);
	}

	/** A .map file with only the header fields the map reads: its bounding box in microdegrees. */
	private static File mapFile(File dir, String name, int minLat, int minLon, int maxLat, int maxLon) throws Exception
	{
		// The folder may already exist from another file of the same test.
		dir.mkdirs();
		File f = new File(dir, name);
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(f)))
		{
			// DataOutputStream writes the header big-endian; writeBytes keeps only the low byte of
			// each character.
			o.writeBytes("mapsforge binary OSM");
			o.writeInt(60);
			o.writeInt(3);
			o.writeLong(84);
			o.writeLong(System.currentTimeMillis());
			// The bounding box follows in the order minimum latitude, minimum longitude, maximum
			// latitude, maximum longitude.
			o.writeInt(minLat);
			o.writeInt(minLon);
			o.writeInt(maxLat);
			o.writeInt(maxLon);
		}
		return f;
	}
}
