/*
 * Runs SearchActivity from the map, with the user and the map at Trafalgar Square, and compares
 * results as "icon title" strings. Searches run off the main thread. await advances the main
 * looper until the activity's static query matches the typed text on two ticks in a row and its
 * progress bar is gone. Every test must start with search(), because reset() in @After uses the
 * fields it sets, and SearchActivity.deinit clears the static result lists between tests.
 * NoGeocoderBackend makes name lookups fail at once, so searches do not stall on the geocoder.
 */
package obbenex.com;

import static obbenex.com.Host.*;
import static obbenex.com.TrackyJobsTest.TRAFALGAR;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ecs.android.oauth.PrepareRequestTokenActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.GeoPoint;
import org.mapsforge.android.maps.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import obbenex.overlay.ItemsOverlay;
import obbenex.overlay.MyPoi;
import obbenex.overlay.Track;
import obbenex.utils.Language;
import obbenex.utils.MySettings;
import standin.StandInServer;

/** J16 online search from the map menu, its filter and geocaching login, and J7's GPSies download; answers come from stubs/standin/places.csv. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.NoGeocoderBackend.class)
public class SearchTest
{
	/**
	 * These are the "Museum" results after the chooser's first sort item orders them by title; one
	 * title under two different icons appears twice.
	 */
	static final List<String> MUSEUM = Arrays.asList(r(R.drawable.googletmp, "Am Kupfergraben 6"), r(R.drawable.googlebusinesstmp, "British Museum"),
		r(R.drawable.yahoobusinesstmp, "British Museum"), r(R.drawable.googletmp, "Great Russell Street"),
		r(R.drawable.googlebusinesstmp, "Museum Island Books"), r(R.drawable.yahoobusinesstmp, "Museum Island Books"));
	private Tracky m_tracky;
	private ActivityController<SearchActivity> m_controller;
	private SearchActivity m_search;

	/** As on a device without a geocoder backend, the location service answers a name lookup with an error at once (Robolectric's would wait 15 s). */
	@Implements(Geocoder.class)
	public static class NoGeocoderBackend
	{
		@Implementation
		protected void getFromLocationName(String name, int max, double a, double b, double c, double d, Geocoder.GeocodeListener listener)
		{
			// The overload with a GeocodeListener is Android's asynchronous name lookup, and an
			// error reply ends it at once.
			listener.onError("Service not Available");
		}
	}

	@After public void reset()
	{
		// Finishing before tearing down the controller lets the activity go through its normal
		// finish; deinit then clears the static results for the next test.
		m_search.finish();
		m_controller.pause().stop().destroy();
		SearchActivity.deinit();
	}

	@Test public void textAndAreaSearchesMergeSortOpenAndGoBackToMap() throws Exception
	{
		search();
		// Before any sort is chosen, the area search keeps this mixed order rather than
		// alphabetical order.
		assertEquals(Arrays.asList(r(R.drawable.panoramiotmp, "Thames from Waterloo Bridge"), r(R.drawable.panoramiotmp, "Big Ben at dusk"),
			r(R.drawable.gpsiestmp, "Thames Path Westminster to Greenwich"), r(R.drawable.wikipediatmp, "St Paul's Cathedral"),
			r(R.drawable.wikipediatmp, "Hyde Park")), results());
		type("Museum");
		m_search.findViewById(R.id.sort).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals(MUSEUM, results());

		MyPoi museum = SearchActivity.getPoisSortedNew().get(1);
		// The row position and the POI id are both passed, as a real list click would pass them.
		m_search.getListView().performItemClick(null, 1, museum.getId());
		POIActivity p = open(m_search, POIActivity.class);
		assertTrue(p.getIntent().getBooleanExtra("search", false));
		p.findViewById(R.id.view).performClick();
		back(p, m_search);
		assertTrue(m_search.isFinishing());
		back(m_search, m_tracky);
		assertEquals(museum.getPoint(), ((MapView) get(m_tracky, "m_mapView")).getMapCenter());
		assertSame(museum, m_tracky.getLastTappedPoi());
		// Going back to the map makes the new results the current ones, and each is then on the
		// map's overlay.
		assertEquals(SearchActivity.getPoisSortedNew(), SearchActivity.getPoisSorted());
		for (MyPoi poi : SearchActivity.getPoisSorted())
			assertTrue(ItemsOverlay.exists(poi));
	}

	@Test public void switchedOffSourceAddsNothing() throws Exception
	{
		search();
		// Alphabetical order is set in the settings directly, so the list can be compared with
		// MUSEUM minus one source.
		MySettings.SetSortOrderSearch(MySettings.SortOrderType.ALPHABETIC);
		type("Museum");
		menu(m_search, Language.S_Filter());
		Dialog filter = ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.chk_google_business).performClick();
		// Closing the filter dialog saves the change and restarts the search, which await waits
		// out.
		filter.dismiss();
		await();
		assertFalse(MySettings.GetSearchGoogleBusiness());
		List<String> rest = new ArrayList<String>(MUSEUM);
		// The space after the icon id keeps the prefix from also matching a longer id that starts
		// with the same digits.
		rest.removeIf(s -> s.startsWith(R.drawable.googlebusinesstmp + " "));
		assertEquals(rest, results());
	}

	@Test public void geocachingLoginAddsCachesAndClearRemovesThem() throws Exception
	{
		search();
		menu(m_search, Language.S_Geocaching());
		confirm();
		Activity login = open(m_search, PrepareRequestTokenActivity.class);
		// The login activity finishes by itself once the token is obtained.
		waitFor(login::isFinishing);
		// Reset runs the search again, so the caches join the results.
		m_search.findViewById(R.id.reset).performClick();
		await();
		assertTrue(results().contains(r(R.drawable.cachetype2tmp, "Trafalgar Cache (GC1A2B3)")));

		menu(m_search, Language.S_Geocaching());
		// The neutral button logs out; the token is cleared and the results drop back to the first
		// search's five.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		await();
		assertEquals("", MySettings.GetOAuthToken());
		assertEquals(5, results().size());
	}

	@Test public void gpsiesResultDownloadsIntoTrackWithPoints() throws Exception
	{
		search();
		// results() is built from getPoisSortedNew in the same order, so an index into one is an
		// index into the other.
		int pos = results().indexOf(r(R.drawable.gpsiestmp, "Thames Path Westminster to Greenwich"));
		Track track = (Track) SearchActivity.getPoisSortedNew().get(pos);
		m_search.getListView().performItemClick(null, pos, track.getId());
		POIActivity p = open(m_search, POIActivity.class);
		TextView download = p.findViewById(R.id.store);
		assertEquals(Language.S_Download(), download.getText().toString());
		download.performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The download shows a progress dialog, and the test waits until it closes.
		waitFor(() -> !progress.isShowing());
		assertEquals(4, track.getTrackPoints().size());
		assertEquals(new GeoPoint(51.4826, -0.0077), track.getTrackPoints().get(3).getPoint());
		assertEquals(R.drawable.gpsies, track.getResourceID());
		assertTrue(0 < track.getId());
		assertEquals(View.GONE, download.getVisibility());
	}

	@Test public void noNetworkAnswerShowsNoInternet() throws Exception
	{
		search();
		// The port is bound on loopback and closed at once, so nothing listens there when
		// http.proxyPort points to it and requests fail to connect.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		}
		try
		{
			m_search.findViewById(R.id.reset).performClick();
			await();
		}
		finally
		{
			// StandInServer.start runs even when the search throws, so the later tests still get
			// answers.
			StandInServer.start();
		}
		assertEquals(0, results().size());
		assertEquals(Language.S_NoInternet(), ((TextView) m_search.findViewById(R.id.empty)).getText().toString());
	}

	@Test public void clearWhilePendingLetsTheNextSearchStart() throws Exception
	{
		search();
		// The filter change, the update and Delete all happen while the test holds the results
		// list's monitor; after that, a fresh search for the same text must still deliver all six
		// Museum results.
		synchronized (SearchActivity.getPoisSortedNew())
		{
			((EditText) m_search.findViewById(R.id.filter)).setText("Museum");
			m_search.update(null, null);
			menu(m_search, Language.S_Delete());
		}
		type("Museum");
		assertEquals(MUSEUM.size(), results().size());
	}

	@Test public void rotationEndsTheOldHintThread() throws Exception
	{
		search();
		SearchActivity old = m_search;
		// Recreating the activity stands in for a rotation, and the old instance stays reachable
		// through old.
		m_controller.recreate();
		m_search = m_controller.get();
		idle();
		CharSequence hint = ((EditText) old.findViewById(R.id.filter)).getHint();
		// The sleep runs past two seconds, and the idle that follows runs anything posted; the old
		// screen's hint must not change, so its hint thread has stopped.
		Thread.sleep(2100);
		idle();
		assertEquals(hint, ((EditText) old.findViewById(R.id.filter)).getHint());
	}

	/** Opens search from the map menu with the user and the map on Trafalgar Square, and waits for the first (area) search. */
	private void search() throws Exception
	{
		m_tracky = startTracky().get();
		fix(TRAFALGAR.getLatitude(), TRAFALGAR.getLongitude());
		MapView mv = get(m_tracky, "m_mapView");
		mv.getController().setCenter(TRAFALGAR);
		mv.getController().setZoom(13);
		menu(m_tracky, R.id.search);
		// The activity is built from the intent that the map menu started, so it sees the same
		// extras as on a device.
		m_controller = Robolectric.buildActivity(SearchActivity.class, started(m_tracky, SearchActivity.class)).setup();
		m_search = m_controller.get();
		await();
	}

	private void type(String text) throws Exception
	{
		((EditText) m_search.findViewById(R.id.filter)).setText(text);
		await();
	}

	/** Lets the position ticks call update() until the search for the shown text has all eight answers. */
	private void await() throws Exception
	{
		String text = ((EditText) m_search.findViewById(R.id.filter)).getText().toString().trim();
		// The loop is capped at 300 rounds of 20 ms sleep plus 100 ms of looper time; if the cap
		// is reached it ends without failing, and the result assertions report the problem.
		for (int i = 0, ticks = 0; i < 300 && (ticks < 2 || View.GONE != m_search.findViewById(R.id.progressBar).getVisibility()); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// A tick counts only while the query field already holds the typed text and no forced
			// update is pending; any other tick resets the count to zero.
			ticks = text.equals(get(SearchActivity.class, "m_query")) && !(Boolean) get(SearchActivity.class, "m_forceUpdate") ? ticks + 1 : 0;
		}
		idle();
	}

	/** The results shown, as "icon title". */
	private static List<String> results()
	{
		List<String> r = new ArrayList<String>();
		for (MyPoi poi : SearchActivity.getPoisSortedNew())
			r.add(r(poi.getResourceID(), poi.getTitle()));
		return r;
	}

	private static String r(int icon, String title)
	{
		// For example, an icon id of 5 and the title "X" give "5 X".
		return icon + " " + title;
	}
}
