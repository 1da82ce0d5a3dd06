/*
 * Robolectric tests that reach the compass screen the way a user does and check what it shows and
 * where its results go. compass() registers sensors, starts the map home screen, taps its compass
 * overlay and builds CompassActivity from the intent that tap started. It keeps that intent and
 * the home screen in fields for later result delivery. sensor() and fix() then feed readings, and
 * the assertions read the text views through Host.text. The last test instead starts a subclass
 * reporting another package name, so the app runs as the COMPASS edition with the compass as its
 * first screen.
 */
package obbenex.com;

import static obbenex.com.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Dialog;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.GeoPoint;
import org.mapsforge.android.maps.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import obbenex.utils.Language;
import obbenex.utils.MySettings;
import obbenex.view.CompassView;

/** J17 the compass screen, reached from the map's compass overlay; J27 the compass as home screen of the COMPASS edition. */
@RunWith(RobolectricTestRunner.class)
public class CompassTest
{
	/**
	 * Set in compass(); sensor() sends events through it, so compass() must run first.
	 */
	private ShadowSensorManager m_sensors;
	/**
	 * The home screen the compass was started from; the result test hands the compass's result
	 * back to it.
	 */
	private Tracky m_tracky;
	private Intent m_compassIntent;  // the compass consumes its intent

	private CompassActivity compass()
	{
		// The sensors are added before any activity is built, so they exist when the app registers
		// its listeners.
		m_sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION })
			m_sensors.addSensor(ShadowSensor.newInstance(type));
		m_tracky = startTracky().get();
		// Clicking the first CompassView in the map's view tree is what starts the compass.
		find(m_tracky.getWindow().getDecorView(), CompassView.class).performClick();
		m_compassIntent = started(m_tracky, CompassActivity.class);
		assertNotNull(m_compassIntent);
		// setup() takes the activity through create, start and resume, so it is already listening
		// for sensors and fixes on return.
		return Robolectric.buildActivity(CompassActivity.class, m_compassIntent).setup().get();
	}

	private void sensor(int type, float... values)
	{
		// A new ShadowSensor of the given type is attached to the event; every registered listener
		// receives it, so receivers tell readings apart by sensor type.
		m_sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(values).build());
	}

	/** A GPS fix heading east, then the compass's refresh. */
	private static void fix(double lat, float speed)
	{
		// Longitude is always 13.4 and bearing 90°, due east; only latitude and speed vary.
		Host.fix(LocationManager.GPS_PROVIDER, lat, 13.4, System.currentTimeMillis(), speed, 90);
		// Moving the main looper clock on by 3 s lets delayed refresh messages run before the
		// assertions read the views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** Values read "?" until a fix; then the fix, the sensors, the trip and the target show; standing still the course is the azimuth. */
	@Test public void showsFixAndSensorValues()
	{
		CompassActivity c = compass();
		// No fix has arrived yet.
		assertEquals("?", text(c, R.id.speed));
		assertEquals("?", text(c, R.id.altitude));
		sensor(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		sensor(Sensor.TYPE_ORIENTATION, 45, 10, 20);
		fix(52.5, 2.5f);
		fix(52.501, 2.5f);
		// 2.5 m/s × 3.6 gives 9.0 km/h; the pace is 1000 m / 2.5 m/s = 400 s per km, shown as
		// 6:40.
		assertEquals("9.0 km/h", text(c, R.id.speed));
		assertEquals("6:40", text(c, R.id.pace));
		// Altitude and accuracy come from Host.fix, which sets 100 m and 5 m on every fix; equal
		// altitudes give a 0.0 % slope.
		assertEquals("100 m", text(c, R.id.altitude));
		assertEquals("0.0 %", text(c, R.id.slope));
		assertEquals("0.80 g", text(c, R.id.gforce));
		assertEquals("±5 m", text(c, R.id.accuracy));
		// The 0.001° of latitude between the two fixes is about 111 m.
		assertEquals("111 m", text(c, R.id.distanceuser));
		// While moving, the course shown is the GPS bearing.
		assertEquals("90°", text(c, R.id.courseuser));
		assertEquals("-", text(c, R.id.eta));
		// 0.01° due north of the last fix, about 1.11 km. The target stays on the Navigator
		// singleton until it is cleared at the end.
		Navigator.getInstance().setTarget(new GeoPoint(52.511, 13.4), null);
		fix(52.501, 2.5f);
		// The target course is relative to the heading: due north (0°) minus a course of 90° gives
		// 270°. The ETA for about 1.11 km at 2.5 m/s is roughly 445 s, shown as 7:25.
		assertEquals("270°", text(c, R.id.coursetarget));
		assertEquals("1.11 km", text(c, R.id.distancetarget));
		assertEquals("7:25", text(c, R.id.eta));
		// With speed 0 the orientation azimuth of 45° becomes the course, so the target reads 0° −
		// 45° = 315° and no ETA can be given.
		fix(52.501, 0);
		assertEquals("45°", text(c, R.id.courseuser));
		assertEquals("315°", text(c, R.id.coursetarget));
		assertEquals("?", text(c, R.id.eta));
		// Clearing keeps the singleton's target from leaking into later tests.
		Navigator.getInstance().clearTarget();
	}

	/** Quick bar: Calibrate shows the how-to; Add POI opens the new POI, whose Show result goes back through the compass to the map. */
	@Test public void quickBarAndResultsBackToMap()
	{
		CompassActivity c = compass();
		// The fix gives the new POI its position, 52.5, 13.4.
		fix(52.5, 0);
		c.findViewById(R.id.calibrate).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(Language.S_CalibrateHowto(), ((TextView) d.findViewById(R.id.howto)).getText().toString());
		d.findViewById(R.id.ok).performClick();
		assertFalse(d.isShowing());
		c.findViewById(R.id.poicreate).performClick();
		// The POI screen's View button asks to show it on the map; that result travels POI →
		// compass → map.
		POIActivity p = open(c, POIActivity.class);
		p.findViewById(R.id.view).performClick();
		back(p, c);
		assertTrue(c.isFinishing());
		// The stored intent is reused because the compass consumed its own. The map then centres
		// on the POI, 52.5° and 13.4° in microdegrees.
		shadowOf(m_tracky).receiveResult(m_compassIntent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		GeoPoint center = find(m_tracky.getWindow().getDecorView(), MapView.class).getMapCenter();
		assertEquals(52500000, center.latitudeE6);
		assertEquals(13400000, center.longitudeE6);
	}

	/** The COMPASS edition as its package name would choose it. */
	public static class CompassEdition extends CompassActivity { @Override public String getPackageName() { return "obbenex.compass"; } }

	/** J27: in the COMPASS edition the compass is the home screen: it starts the app (service, intro), offers Menu, POIs and Search, reopens its menu on rotation, and Back quits through the exit alert. */
	@Test public void compassEditionIsHomeScreen()
	{
		// start() builds and binds the recording service the same way it does for the map home
		// screen.
		CompassActivity c = start(CompassEdition.class).get();
		assertEquals(MySettings.LicenseType.COMPASS, MySettings.GetLicenseType());
		assertEquals(TrackyRecordingService.class.getName(), shadowOf(c).getNextStartedService().getComponent().getClassName());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		assertEquals(AlertKidSoundToysActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		// The intro flag tells this first-run alert apart from the exit alert asserted below.
		assertTrue(shadowOf(c).getNextStartedActivity().getBooleanExtra("intro", false));
		assertEquals(View.GONE, c.findViewById(R.id.poicreate).getVisibility());
		assertEquals(View.VISIBLE, c.findViewById(R.id.search).getVisibility());
		c.findViewById(R.id.menu).performClick();
		View speed = c.findViewById(R.id.speed_label);
		// The configuration change rebuilds the layout, so the speed label is a new view whose
		// text is set again.
		c.onConfigurationChanged(new Configuration(c.getResources().getConfiguration()));
		assertNotSame(speed, c.findViewById(R.id.speed_label));
		assertEquals(Language.S_Speed(), ((TextView) c.findViewById(R.id.speed_label)).getText().toString());
		// Two dialogs: the menu opened by the click and the one reopened after the change.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		menu.findViewById(R.id.back).performClick();
		c.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		Intent exit = shadowOf(c).getNextStartedActivity();
		assertEquals(AlertActivity.class.getName(), exit.getComponent().getClassName());
		assertFalse(exit.getBooleanExtra("intro", true));
		shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
		// An OK result carrying a Quit intent is what the exit alert sends back to end the app.
		shadowOf(c).receiveResult(exit, Activity.RESULT_OK, new Intent("Quit"));
		assertTrue(c.isFinishing());
	}
}
