/*
 * Walks each job of the map screen through a freshly started Tracky: start-up controls and
 * prompts, zoom and follow, taps for coordinates and address, geo links, targets, navigation
 * hand-off, quitting, rate and promotion prompts, and the trial licence gate. Private instance
 * fields are reached by reflection through get and view, and static fields through set.
 * clearTarget clears the navigator's target after every test, because that singleton state
 * outlives the activity.
 */
package obbenex.com;

import static obbenex.com.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.GeoPoint;
import org.mapsforge.android.maps.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import de.androidpit.licensing.AndroidPitLicenseChecker;
import de.androidpit.licensing.IAndroidPitLicenseCheckerCallback;

import obbenex.overlay.Target;
import obbenex.utils.Language;
import obbenex.utils.MySettings;
import obbenex.view.ClickInfoAddressView;

/** The jobs of the map screen, each through Tracky as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class TrackyJobsTest
{
	/**
	 * The point used by the tap, geo-link and navigation tests; the navigation test expects it
	 * printed to six decimals.
	 */
	static final GeoPoint TRAFALGAR = new GeoPoint(51.508039, -0.128069);

	@After public void clearTarget()
	{
		Navigator.getInstance().clearTarget();
	}

	@Test public void j1_startShowsMapControlsTrialIntroGpsPromptAndMenu() throws Exception
	{
		set(Tracky.class, "m_dialogTrialIntroShown", false);
		// With GPS switched off, start-up must ask for location settings, which the test confirms
		// after the trial intro.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Tracky t = startTracky().get();
		for (String v : new String[] { "m_compassView", "m_followUserButton", "m_followTargetButton", "m_zoomInButton", "m_zoomOutButton", "m_scaleView", "m_menuButton" })
			assertEquals(v, View.VISIBLE, view(t, v).getVisibility());
		assertEquals("Powered by Mapsforge (LGPL3)\nMaps © Microsoft Corporation", ((TextView) view(t, "m_copyrightLabel")).getText().toString());
		// The recording service must be started, and the activity must keep the same service
		// object that Host exposes.
		assertEquals(TrackyRecordingService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertSame(service, get(t, "m_recordingService"));
		AlertActivity alert = open(t, AlertActivity.class);
		assertEquals(Language.S_TrialIntro() + "\n\n" + Language.S_UpgradeTrackyTry2TrackyPro(), ((TextView) alert.findViewById(R.id.message)).getText().toString());
		alert.findViewById(R.id.buttonOk).performClick();
		// OK on the trial intro must open the store page of the paid edition.
		assertEquals("market://details?id=obbenex.com.pro", shadowOf(alert).getNextStartedActivity().getDataString());

		// The GPS prompt comes after the intro, and confirming it opens the location source
		// settings.
		assertEquals(Language.S_EnableGPS(), message());
		confirm();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(t).getNextStartedActivity().getAction());

		view(t, "m_menuButton").performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		assertEquals(Language.S_POIs() + ", " + Language.S_Tracks(), ((Button) menu.findViewById(R.id.pois)).getText().toString());
		assertTrue(menu.findViewById(R.id.record).isEnabled());
		assertFalse(menu.findViewById(R.id.deltarget).isEnabled());
		menu.findViewById(R.id.compass).performClick();
		// Choosing a menu entry closes the menu before the compass screen starts.
		assertFalse(menu.isShowing());
		assertNotNull(started(t, CompassActivity.class));
	}

	@Test public void j2_zoomPanAndFollowUser() throws Exception
	{
		Tracky t = startTracky().get();
		MapView mv = get(t, "m_mapView");
		int zoom = mv.getZoomLevel();
		view(t, "m_zoomInButton").performClick();
		assertEquals(zoom + 1, mv.getZoomLevel());
		view(t, "m_zoomOutButton").performClick();
		assertEquals(zoom, mv.getZoomLevel());

		fix(51.5, -0.12);
		// Following the user centres the map on the fix and disables the button; a new fix then
		// moves the centre with it.
		view(t, "m_followUserButton").performClick();
		assertEquals(new GeoPoint(51.5, -0.12), mv.getMapCenter());
		assertFalse(view(t, "m_followUserButton").isEnabled());
		fix(51.51, -0.13);
		assertEquals(new GeoPoint(51.51, -0.13), mv.getMapCenter());

		// A drag hides the follow button while it lasts and ends following. On release the button
		// returns enabled, and later fixes no longer move the centre.
		touch(mv, MotionEvent.ACTION_DOWN, 100, 100);
		touch(mv, MotionEvent.ACTION_MOVE, 150, 180);
		assertEquals(View.GONE, view(t, "m_followUserButton").getVisibility());
		touch(mv, MotionEvent.ACTION_UP, 150, 180);
		assertEquals(View.VISIBLE, view(t, "m_followUserButton").getVisibility());
		assertTrue(view(t, "m_followUserButton").isEnabled());
		assertNotEquals(new GeoPoint(51.51, -0.13), mv.getMapCenter());
		fix(51.52, -0.14);
		assertNotEquals(new GeoPoint(51.52, -0.14), mv.getMapCenter());
	}

	@Test public void j3_tapShowsCoordinatesThenAddressWithStreetView() throws Exception
	{
		Tracky t = startTracky().get();
		// The map is centred on the point before the tap, so the tapped point equals TRAFALGAR
		// exactly.
		tapAt(t, TRAFALGAR);
		assertEquals(TRAFALGAR, t.getLastTappedGeoPoint());
		View coordinates = view(t, "m_clickInfoCoordinatesView");
		assertEquals(View.VISIBLE, coordinates.getVisibility());
		// The coordinates view takes the compass's place while it is shown.
		assertEquals(View.GONE, view(t, "m_compassView").getVisibility());

		coordinates.performClick();
		ClickInfoAddressView address = get(t, "m_clickInfoAddressView");
		assertEquals(View.VISIBLE, address.getVisibility());
		ImageView thumb = address.findViewById(R.id.streetviewthumb);
		// The address reads "..." until the lookup answers, so the wait needs both a real address
		// and street view availability.
		waitFor(() -> address.isStreetViewAvailable() && !"...".equals(address.getAddress()));
		assertEquals("London WC2N 5DN\nUnited Kingdom", address.getAddress());
		// The thumbnail must hold a loaded image of a fixed width, not be left empty.
		assertEquals(416, thumb.getDrawable().getIntrinsicWidth());
	}

	@Test public void j8_geoLinkCreatesTemporaryPoiAndCentresOnIt() throws Exception
	{
		ActivityController<Tracky> c = startTracky();
		// newIntent delivers the link to the running activity, as a second launch would.
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:51.508039,-0.128069")));
		Tracky t = c.get();
		assertEquals(TRAFALGAR, t.getLastTappedPoi().getPoint());
		assertEquals(R.drawable.xpinbluetmp, t.getLastTappedPoi().getResourceID());
		assertSame(t.getLastTappedPoi(), SearchActivity.getPoi(t.getLastTappedPoi().getId()));
		assertEquals(TRAFALGAR, ((MapView) get(t, "m_mapView")).getMapCenter());
		// Once the link is handled, the activity must no longer hold that intent.
		assertNull(t.getIntent());
	}

	@Test public void j22_setAndClearTarget() throws Exception
	{
		Tracky t = startTracky().get();
		tapAt(t, TRAFALGAR);
		// The context target button toggles: the first press makes the tapped point the target,
		// and the second removes it.
		view(t, "m_contextTargetButton").performClick();
		assertEquals(TRAFALGAR, Target.getInstance().getPoint());
		view(t, "m_contextTargetButton").performClick();
		assertNull(Target.getInstance());

		view(t, "m_contextTargetButton").performClick();
		// After the click info is hidden, the follow-target button stays enabled while a target
		// exists. Deleting the target from the menu clears it, and pressing follow then leaves
		// m_follow at NONE.
		view(t, "m_contextHide").performClick();
		assertTrue(view(t, "m_followTargetButton").isEnabled());
		menu(t, R.id.deltarget);
		assertNull(Target.getInstance());
		view(t, "m_followTargetButton").performClick();
		assertEquals("NONE", get(t, "m_follow").toString());
	}

	@Test public void j23_navigateHandsOffToNavigationApp() throws Exception
	{
		ResolveInfo nav = new ResolveInfo();
		nav.activityInfo = new android.content.pm.ActivityInfo();
		nav.activityInfo.packageName = "com.google.android.apps.maps";
		nav.activityInfo.name = "Navigation";
		// Registering a navigation activity gives the navigate dialog an entry, which
		// clickOnItem(0) then picks.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=0.000000,0.000000&mode=d")), nav);
		Tracky t = startTracky().get();
		tapAt(t, TRAFALGAR);
		view(t, "m_contextNavigateButton").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("google.navigation:q=51.508039,-0.128069&mode=d", shadowOf(t).getNextStartedActivity().getDataString());
		// Handing off to navigation leaves the map screen running.
		assertFalse(t.isFinishing());
	}

	@Test public void j24_quitThroughExitScreen() throws Exception
	{
		Tracky t = startTracky().get();
		// Activities started during start-up are cleared, so open finds the exit screen.
		shadowOf(t).clearNextStartedActivities();
		menu(t, R.id.quit);
		AlertActivity alert = open(t, AlertActivity.class);
		// The intro extra must be false; its default of true would make a missing extra fail the
		// check.
		assertFalse(alert.getIntent().getBooleanExtra("intro", true));
		alert.findViewById(R.id.buttonOk).performClick();
		// Going back returns to the map screen, which must then be finishing and have stopped the
		// recording service.
		back(alert, t);
		assertTrue(t.isFinishing());
		assertEquals(TrackyRecordingService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test public void j25_ratePromptOnTenthStartOnlyOnce() throws Exception
	{
		// A stored UsageCount of 9 makes this start the tenth, which shows the rate prompt;
		// confirming it turns the prompt off for good.
		app().getSharedPreferences("MySettings", Context.MODE_PRIVATE).edit().putInt("UsageCount", 9).commit();
		Tracky t = startTracky().get();
		assertEquals(Language.S_PleaseRate(), message());
		confirm();
		assertEquals("market://details?id=obbenex.com", shadowOf(t).getNextStartedActivity().getDataString());
		assertFalse(MySettings.GetShowRate());
	}

	@Test public void j26_kidSoundToysPromotionOnceEver() throws Exception
	{
		Tracky t = startTracky().get();
		AlertKidSoundToysActivity a = open(t, AlertKidSoundToysActivity.class);
		a.findViewById(R.id.buttonOk).performClick();
		assertEquals("market://details?id=obbenex.promo", shadowOf(a).getNextStartedActivity().getDataString());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		// After the promotion is shown once, a second start must not open it again.
		t.finish();
		assertNull(started(startTracky().get(), AlertKidSoundToysActivity.class));
	}

	/** The TRY gate: a refused licence check shows the trial intro and keeps TRY, so a .gpx link ends at the trial dialog. */
	@Test public void refusedLicenceKeepsTryAndGpxImportEndsAtTrialDialog() throws Exception
	{
		ActivityController<Tracky> c = startTracky();
		shadowOf(c.get()).clearNextStartedActivities();
		set(Tracky.class, "m_dialogTrialIntroShown", false);
		// The callback class is a private inner class, so it is built by reflection with its outer
		// Tracky as the constructor argument.
		Constructor<?> callback = Class.forName("obbenex.com.Tracky$MyAndroidPitLicenseCheckerCallback").getDeclaredConstructor(Tracky.class);
		callback.setAccessible(true);
		new AndroidPitLicenseChecker(c.get(), "obbenex.com", "", null, "").checkAccess((IAndroidPitLicenseCheckerCallback) callback.newInstance(c.get()));
		idle();
		// A true intro extra marks the trial intro rather than the exit screen.
		assertTrue(started(c.get(), AlertActivity.class).getBooleanExtra("intro", false));
		assertEquals(MySettings.LicenseType.TRY, MySettings.GetLicenseType());
		// A .gpx file link sends the import to POIListActivity, where the trial licence blocks it.
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/walk.gpx")));
		POIListActivity imp = open(c.get(), POIListActivity.class);
		assertEquals("import", imp.getIntent().getAction());
		PoiListTest.assertTrial(imp, Language.S_TrialNoImport());
		set(MySettings.class, "m_licenseOk", null);
	}

	private static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** A tap on the map at the point, which the map first centres. */
	private static void tapAt(Tracky t, GeoPoint p)
	{
		MapView mv = get(t, "m_mapView");
		mv.getController().setCenter(p);
		// Centring first means the middle pixel is the point, whatever the zoom level.
		tap(mv, mv.getWidth() / 2, mv.getHeight() / 2);
	}

	private static View view(Tracky t, String name)
	{
		return get(t, name);
	}

	private static void set(Class<?> c, String name, Object value) throws Exception
	{
		// Passing null as the target object works only for static fields, so set cannot change
		// instance fields.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
