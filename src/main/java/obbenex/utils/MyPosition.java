/*
 * A single instance that merges the location providers, GNSS satellite status, accelerometer,
 * magnetometer and orientation sensor into the small state objects MyLocation, MyOrientation,
 * MyAcceleration, MyMagneticField and MySatellites. init registers every listener, and deinit
 * unregisters them. The sensor callbacks only store raw values. A handler on the main looper runs
 * animate every tick, which eases the shown angles toward those raw values, drops a fix that has
 * gone stale, and notifies observers. Location observers are notified through Observable.
 * Observers added with addObserverLocationOnly are kept in a separate list and receive only
 * MyLocation notifications.
 */
package obbenex.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Position and sensor source. Observers are notified on the main thread: with the MyLocation on
 * each location or fix change, and with the MyOrientation on every animation tick.
 */
public class MyPosition extends Observable implements LocationListener, SensorEventListener
{
	/**
	 * Period of the animation loop. With a factor of 0.3 per tick, 0.7^10, about 3 %, of a turn is
	 * still left after one second.
	 */
	private static final long ANIMATION_TICK = 100;     // ms
	private static final long FIX_TIMEOUT = 10000;      // ms without location before the fix counts as lost
	private static final float ANIMATION_FACTOR = 0.3f; // share of the remaining angle covered per tick
	/**
	 * Used while moving, if the setting asks for it. After one second about 0.95^10, or 60 %, of
	 * the turn is still left.
	 */
	private static final float ANIMATION_FACTOR_DESTRESSED = 0.05f;

	/**
	 * Created eagerly, so getInstance never returns null. The listeners stay idle until init.
	 */
	private static MyPosition m_instance = new MyPosition();

	/**
	 * Held as the application context, whose identity tells start whether a restart is needed.
	 */
	Context m_context;
	private LocationManager m_locationManager;
	private SensorManager m_sensorManager;
	private boolean m_started = false;
	/**
	 * The minimum update interval requested from the providers. animate adds it to the timeout, so
	 * power save does not drop the fix between sparse updates.
	 */
	private long m_minTime = 0;
	/**
	 * Uptime in ms of the last accepted location, taken from elapsedRealtime so clock changes do
	 * not affect the timeout.
	 */
	private long m_lastFix = 0;
	private Handler m_handler;
	private final List<Observer> m_observersLocationOnly = new ArrayList<Observer>();

	private final MyLocation m_location = new MyLocation();
	private final MyOrientation m_orientation = new MyOrientation();
	private final MyAcceleration m_acceleration = new MyAcceleration();
	private final MyMagneticField m_magneticField = new MyMagneticField();
	private final MySatellites m_satellites = new MySatellites();

	/**
	 * Low-passed accelerometer values. They are both the gravity estimate for the g-forces and the
	 * input to the rotation matrix.
	 */
	private final float[] m_gravity = new float[3];
	private final float[] m_geomagnetic = new float[3];
	private final float[] m_rotation = new float[9];
	private final float[] m_values = new float[3];

	public static class MyLocation
	{
		/**
		 * Starts as an empty GPS location, so bearingTo and getters work before the first update.
		 */
		private Location m_location = new Location(LocationManager.GPS_PROVIDER);
		private boolean m_fix = false;
		private float m_animatedBearing = 0;

		public Location getLocation() { return m_location; }
		public boolean getFix() { return m_fix; }
		public float getAnimatedBearing() { return m_animatedBearing; }
	}

	public static class MyOrientation
	{
		private float m_azimuth, m_pitch, m_roll;
		private float m_animatedAzimuth, m_animatedPitch, m_animatedRoll;

		// The azimuth includes the north offset of the settings.
		public float getAnimatedAzimuth() { return MyMath.AngleFix(m_animatedAzimuth + MySettings.GetUnitAzimuthOffset()); }
		public float getAnimatedPitch() { return m_animatedPitch; }
		public float getAnimatedRoll() { return m_animatedRoll; }
	}

	public static class MyAcceleration
	{
		private float m_gforceSideward, m_gforceForward, m_gforceUp;

		public float getGforce() { return (float)Math.sqrt(m_gforceSideward * m_gforceSideward + m_gforceForward * m_gforceForward + m_gforceUp * m_gforceUp); }
		public float getGforceSideward() { return m_gforceSideward; }
		public float getGforceForward() { return m_gforceForward; }
	}

	public static class MyMagneticField
	{
		private float m_azimuth;
		private float m_animatedAzimuth;

		public float getAnimatedAzimuth() { return m_animatedAzimuth; }
	}

	public static class MySatellite
	{
		/**
		 * Set to true for every entry the GNSS callback builds.
		 */
		public boolean m_valid;
		public float m_azimuth;    // degrees
		/**
		 * Stored in radians, unlike the azimuth, because the callback converts it.
		 */
		public float m_elevation;  // radians
		public int m_prn;
		public boolean m_usedInFix;
	}

	/**
	 * Callers iterate the list while holding the lock of this object.
	 */
	public static class MySatellites
	{
		private final List<MySatellite> m_satellites = new ArrayList<MySatellite>();

		public List<MySatellite> getSatellites() { return m_satellites; }
	}

	private final GnssStatus.Callback m_gnssCallback = new GnssStatus.Callback()
	{
		@Override
		public void onSatelliteStatusChanged(GnssStatus status)
		{
			// The list is cleared and refilled under the MySatellites lock, so readers holding
			// that lock never see a half-built list.
			synchronized (m_satellites)
			{
				m_satellites.m_satellites.clear();
				for (int i = 0; i < status.getSatelliteCount(); i++)
				{
					MySatellite satellite = new MySatellite();
					satellite.m_valid = true;
					satellite.m_azimuth = status.getAzimuthDegrees(i);
					satellite.m_elevation = (float)Math.toRadians(status.getElevationDegrees(i));
					satellite.m_prn = status.getSvid(i);
					satellite.m_usedInFix = status.usedInFix(i);
					m_satellites.m_satellites.add(satellite);
				}
			}
		}
	};

	private final Runnable m_animation = new Runnable()
	{
		public void run()
		{
			animate();
			// Reposts itself, so the loop runs on the main thread until deinit removes the
			// callback.
			m_handler.postDelayed(this, ANIMATION_TICK);
		}
	};

	private MyPosition()
	{
	}

	public static MyPosition getInstance()
	{
		return m_instance;
	}

	/**
	 * Registers the listeners; further calls for the same application do nothing until deinit.
	 */
	public static void init(Context context)
	{
		// The application context makes calls from different activities compare equal in start.
		m_instance.start(context.getApplicationContext());
	}

	private void start(Context context)
	{
		if (m_started)
		{
			// Another context: everything registered for the old one is released before starting
			// again.
			if (m_context == context)
				return;
			deinit();
		}
		m_started = true;
		m_context = context;
		m_handler = new Handler(Looper.getMainLooper());
		m_locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		m_sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

		float minDistance = 0;
		m_minTime = 0;
		// Without power save, both limits are 0, asking for every update the providers give.
		if (MySettings.GetGPSconfigPowerSave())
		{
			m_minTime = MySettings.GetGPSconfigMaxTime();
			minDistance = MySettings.GetGPSconfigMaxDistance();
		}
		Location last = m_locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (null == last)
			last = m_locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (null != last)
			m_location.m_location = new Location(last);
		// These calls give no looper, so the updates are delivered on the calling thread's looper.
		// start must run on a looper thread, such as the main thread.
		m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, m_minTime, minDistance, this);
		m_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, m_minTime, minDistance, this);
		// Satellite callbacks are posted to the main-looper handler.
		m_locationManager.registerGnssStatusCallback(m_gnssCallback, m_handler);

		m_sensorManager.registerListener(this, m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		m_sensorManager.registerListener(this, m_sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
		m_sensorManager.registerListener(this, m_sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);

		m_handler.postDelayed(m_animation, ANIMATION_TICK);
	}

	public void deinit()
	{
		if (!m_started)
			return;
		m_started = false;
		m_handler.removeCallbacks(m_animation);
		m_locationManager.removeUpdates(this);
		m_locationManager.unregisterGnssStatusCallback(m_gnssCallback);
		m_sensorManager.unregisterListener(this);
		// The fix is cleared without a notification, since the loop that would report it is
		// already stopped.
		m_location.m_fix = false;
	}

	/**
	 * The observer gets MyLocation notifications only.
	 */
	public synchronized void addObserverLocationOnly(Observer observer)
	{
		if (!m_observersLocationOnly.contains(observer))
			m_observersLocationOnly.add(observer);
	}

	@Override
	public synchronized void deleteObserver(Observer observer)
	{
		super.deleteObserver(observer);
		m_observersLocationOnly.remove(observer);
	}

	private void notify(Object data)
	{
		// notifyObservers does nothing unless setChanged is called first.
		setChanged();
		notifyObservers(data);
		if (data instanceof MyLocation)
		{
			Observer[] observers;
			synchronized (this)
			{
				// A snapshot is taken under the lock, so observers can add or delete observers
				// during update without disturbing the loop.
				observers = m_observersLocationOnly.toArray(new Observer[0]);
			}
			for (Observer observer : observers)
				observer.update(this, data);
		}
	}

	public MyLocation getLocation() { return m_location; }
	public MyOrientation getOrientation() { return m_orientation; }
	public MyAcceleration getAcceleration() { return m_acceleration; }
	public MyMagneticField getMagneticField() { return m_magneticField; }
	public MySatellites getSatellites() { return m_satellites; }

	public boolean isGpsProviderEnabled()
	{
		return m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Mock-up run mode: a GPS fix at the given position, heading away from the previous one.
	 */
	public void setLocation(double latitude, double longitude)
	{
		Location previous = m_location.m_location;
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Keeps the previous altitude, and the bearing points from the previous position to the
		// new one, so the animated bearing follows the simulated movement.
		location.setAltitude(previous.getAltitude());
		location.setBearing(previous.bearingTo(location));
		location.setTime(System.currentTimeMillis());
		update(location);
	}

	private void update(Location location)
	{
		m_location.m_location = location;
		m_location.m_fix = true;
		m_lastFix = SystemClock.elapsedRealtime();
		notify(m_location);
	}

	//
	// LocationListener
	//
	public void onLocationChanged(Location location)
	{
		boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
		// A network location is taken only while no GPS fix is held.
		if (!gps && m_location.m_fix && LocationManager.GPS_PROVIDER.equals(m_location.m_location.getProvider()))
			return;
		// The copy keeps the provider's object unchanged when the altitude offset is added.
		Location copy = new Location(location);
		if (copy.hasAltitude())
			copy.setAltitude(copy.getAltitude() + MySettings.GetUnitAltitudeOffset());
		update(copy);
	}

	public void onProviderDisabled(String provider)
	{
		// Only a fix that came from the disabled provider is dropped. A GPS fix survives the
		// network provider being turned off.
		if (m_location.m_fix && provider.equals(m_location.m_location.getProvider()))
		{
			m_location.m_fix = false;
			notify(m_location);
		}
	}

	public void onProviderEnabled(String provider)
	{
	}

	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	//
	// SensorEventListener
	//
	public void onSensorChanged(SensorEvent event)
	{
		switch (event.sensor.getType())
		{
			case Sensor.TYPE_ACCELEROMETER:
			{
				// low pass for the gravity, the rest is the acceleration of the device
				for (int i = 0; i < 3; i++)
					m_gravity[i] = 0.8f * m_gravity[i] + 0.2f * event.values[i];
				m_acceleration.m_gforceSideward = (event.values[0] - m_gravity[0]) / SensorManager.GRAVITY_EARTH;
				m_acceleration.m_gforceForward = (event.values[1] - m_gravity[1]) / SensorManager.GRAVITY_EARTH;
				m_acceleration.m_gforceUp = (event.values[2] - m_gravity[2]) / SensorManager.GRAVITY_EARTH;
			} break;

			case Sensor.TYPE_MAGNETIC_FIELD:
			{
				System.arraycopy(event.values, 0, m_geomagnetic, 0, 3);
				// Uses the filtered gravity with the latest field. When getRotationMatrix returns
				// false, the azimuths keep their old values.
				if (SensorManager.getRotationMatrix(m_rotation, null, m_gravity, m_geomagnetic))
				{
					SensorManager.getOrientation(m_rotation, m_values);
					// getOrientation gives the azimuth in radians from -π to π. After conversion,
					// -90 degrees becomes 270.
					m_magneticField.m_azimuth = MyMath.AngleFix((float)Math.toDegrees(m_values[0]));
					if (MySettings.GetCompassMagneticSensorLeading())
						m_orientation.m_azimuth = m_magneticField.m_azimuth;
				}
			} break;

			case Sensor.TYPE_ORIENTATION:
			{
				// With the magnetic sensor leading, this sensor still supplies pitch and roll but
				// not the azimuth.
				if (!MySettings.GetCompassMagneticSensorLeading())
					m_orientation.m_azimuth = event.values[0];
				// Negative pitch and roll wrap into [0,360), so a pitch of -20 is stored as 340.
				m_orientation.m_pitch = MyMath.AngleFix(event.values[1]);
				m_orientation.m_roll = MyMath.AngleFix(event.values[2]);
			} break;
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	private static float animate(float animated, float value, float factor)
	{
		// Moves a share of the shortest arc and wraps across north. With animated 350, value 10
		// and factor 0.3, the result is 356.
		return MyMath.AngleFix(animated + factor * MyMath.AngleDelta(value, animated));
	}

	/**
	 * One animation tick: the shown angles move toward the measured ones, and a fix without new
	 * locations for a while is dropped.
	 */
	private void animate()
	{
		// Example: power save with m_minTime 5000 drops the fix after 15 s without a location.
		// Without power save it drops after 10 s.
		if (m_location.m_fix && SystemClock.elapsedRealtime() - m_lastFix > FIX_TIMEOUT + m_minTime)
		{
			m_location.m_fix = false;
			notify(m_location);
		}

		// Speed is 0 when the location has none, so only a fix with a positive speed counts as
		// moving.
		boolean moving = m_location.m_fix && 0 < m_location.m_location.getSpeed();
		float factor = (moving && MySettings.GetCompassDestressOrienationOnMove()) ? ANIMATION_FACTOR_DESTRESSED : ANIMATION_FACTOR;
		m_orientation.m_animatedAzimuth = animate(m_orientation.m_animatedAzimuth, m_orientation.m_azimuth, factor);
		m_orientation.m_animatedPitch = animate(m_orientation.m_animatedPitch, m_orientation.m_pitch, factor);
		m_orientation.m_animatedRoll = animate(m_orientation.m_animatedRoll, m_orientation.m_roll, factor);
		// The magnetic and bearing animations always use the normal factor, whatever the destress
		// setting.
		m_magneticField.m_animatedAzimuth = animate(m_magneticField.m_animatedAzimuth, m_magneticField.m_azimuth, ANIMATION_FACTOR);
		m_location.m_animatedBearing = animate(m_location.m_animatedBearing, m_location.m_location.getBearing(), ANIMATION_FACTOR);

		// Sent on every tick from the main thread, even when no angle changed.
		notify(m_orientation);
	}
}
