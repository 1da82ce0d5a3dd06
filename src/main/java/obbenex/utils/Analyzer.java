/*
 * add() takes locations one at a time and accumulates distance, moving time, elevation gain and
 * loss, slope over 50 m windows, and altitude and speed extremes; the getters derive averages from
 * these sums. m_last links consecutive calls, so Reset() or a new instance starts a new chain,
 * while noFix() only zeroes the current speed. The total instance reloads its sums from
 * SharedPreferences when constructed and writes them back in store(); other instances never touch
 * preferences.
 */
package obbenex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

/**
 * Statistics of a trip, of all trips (total, persisted by store()) or of a track. Distances and
 * altitudes are in meters, speeds in m/s, slopes in percent, times in ms.
 */
public class Analyzer
{
	private static final float STOP_SPEED = 0.5f;    // m/s, slower counts as a stop
	private static final float ELEVATION_STEP = 5;   // m, smaller altitude changes are noise
	private static final float SLOPE_DISTANCE = 50;  // m, distance the current slope is measured over
	private static final String PREFERENCES = "AnalyzerTotal";

	/**
	 * Only a total analyzer reads or writes preferences.
	 */
	private final boolean m_total;
	private boolean m_complete = false;
	private boolean m_running = false;
	private Location m_last = null;
	/**
	 * m_altitudeRef is the altitude at the last counted elevation step. The slope references hold
	 * the altitude and distance where the current slope window began.
	 */
	private float m_altitudeRef, m_slopeRefAltitude, m_slopeRefDistance;

	private float m_distance, m_elevation, m_decline;
	private float m_altitude, m_altitudeMin, m_altitudeMax;
	private double m_altitudeSum;
	private long m_count;
	private float m_slope, m_slopeMin, m_slopeMax;
	private float m_speed, m_speedMin, m_speedMax;
	private long m_timeMoving, m_dateStart, m_dateEnd;

	/**
	 * The total analyzer starts with the state its last store() saved.
	 */
	public Analyzer(boolean total)
	{
		m_total = total;
		if (total)
		{
			SharedPreferences p = preferences();
			m_distance = p.getFloat("distance", 0);
			m_elevation = p.getFloat("elevation", 0);
			m_decline = p.getFloat("decline", 0);
			m_altitude = p.getFloat("altitude", 0);
			m_altitudeMin = p.getFloat("altitudeMin", 0);
			m_altitudeMax = p.getFloat("altitudeMax", 0);
			m_altitudeSum = p.getFloat("altitudeSum", 0);
			m_count = p.getLong("count", 0);
			m_slopeMin = p.getFloat("slopeMin", 0);
			m_slopeMax = p.getFloat("slopeMax", 0);
			m_speedMin = p.getFloat("speedMin", 0);
			m_speedMax = p.getFloat("speedMax", 0);
			m_timeMoving = p.getLong("timeMoving", 0);
			m_dateStart = p.getLong("dateStart", 0);
			m_dateEnd = p.getLong("dateEnd", 0);
		}
	}

	private static SharedPreferences preferences()
	{
		// Needs MyPosition.getInstance() and its context, so a total analyzer can be built or
		// stored only after that exists.
		return MyPosition.getInstance().m_context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public synchronized void store()
	{
		if (m_total)
		{
			preferences().edit()
				.putFloat("distance", m_distance).putFloat("elevation", m_elevation).putFloat("decline", m_decline)
				.putFloat("altitude", m_altitude).putFloat("altitudeMin", m_altitudeMin).putFloat("altitudeMax", m_altitudeMax)
				.putFloat("altitudeSum", (float)m_altitudeSum).putLong("count", m_count)
				.putFloat("slopeMin", m_slopeMin).putFloat("slopeMax", m_slopeMax)
				.putFloat("speedMin", m_speedMin).putFloat("speedMax", m_speedMax)
				.putLong("timeMoving", m_timeMoving).putLong("dateStart", m_dateStart).putLong("dateEnd", m_dateEnd)
				.commit();
		}
	}

	/**
	 * m_complete and m_total are not touched, and the next add() starts a fresh chain.
	 */
	public synchronized void Reset()
	{
		m_running = false;
		m_last = null;
		m_distance = m_elevation = m_decline = 0;
		m_altitude = m_altitudeMin = m_altitudeMax = 0;
		m_altitudeSum = 0;
		m_count = 0;
		m_slope = m_slopeMin = m_slopeMax = 0;
		m_speed = m_speedMin = m_speedMax = 0;
		m_timeMoving = m_dateStart = m_dateEnd = 0;
	}

	public synchronized void add(Location location)
	{
		float altitude = (float)location.getAltitude();
		long time = location.getTime();
		float speed = location.getSpeed();
		if (null == m_last)
		{
			// first location, or first one after a restart: nothing to measure against yet
			m_altitudeRef = m_slopeRefAltitude = altitude;
			// The slope window starts at the current distance, which for a total analyzer includes
			// the restored total.
			m_slopeRefDistance = m_distance;
			// dateStart is set only for the very first location counted, so a later chain keeps
			// the original start.
			if (0 == m_count)
				m_dateStart = time;
		}
		else
		{
			float d = m_last.distanceTo(location);
			long dt = time - m_last.getTime();
			m_distance += d;
			// Example: 30 m in 10000 ms gives 3 m/s and counts as moving. 4 m in 10000 ms gives
			// 0.4 m/s, which is a stop. A dt of 0 or less gives speed 0.
			float segmentSpeed = 0 < dt ? 1000 * d / dt : 0;
			m_running = STOP_SPEED <= segmentSpeed;
			if (m_running)
				m_timeMoving += dt;
			// A missing or zero reported speed is replaced by the measured segment speed.
			if (!location.hasSpeed() || 0 == speed)
				speed = segmentSpeed;

			// Changes under 5 m are ignored. Example: from a reference of 100 m, readings of 103
			// and 104 add nothing, then 106 adds 6 and moves the reference to 106.
			if (ELEVATION_STEP <= altitude - m_altitudeRef)
			{
				m_elevation += altitude - m_altitudeRef;
				m_altitudeRef = altitude;
			}
			else if (ELEVATION_STEP <= m_altitudeRef - altitude)
			{
				m_decline += m_altitudeRef - altitude;
				m_altitudeRef = altitude;
			}

			// Example: a window starting at 1000 m and altitude 200 m reaches 1060 m at altitude
			// 203 m, so the slope is 100*3/60 = 5%.
			if (SLOPE_DISTANCE <= m_distance - m_slopeRefDistance)
			{
				m_slope = 100 * (altitude - m_slopeRefAltitude) / (m_distance - m_slopeRefDistance);
				// Min and max start from 0 rather than from the first slope, so their range always
				// includes 0.
				m_slopeMin = Math.min(m_slopeMin, m_slope);
				m_slopeMax = Math.max(m_slopeMax, m_slope);
				m_slopeRefAltitude = altitude;
				m_slopeRefDistance = m_distance;
			}
		}

		// The first location seeds the extremes, so they are not compared against the initial
		// zeros.
		if (0 == m_count)
		{
			m_altitudeMin = m_altitudeMax = altitude;
			m_speedMin = m_speedMax = speed;
		}
		m_altitude = altitude;
		m_altitudeMin = Math.min(m_altitudeMin, altitude);
		m_altitudeMax = Math.max(m_altitudeMax, altitude);
		m_altitudeSum += altitude;
		m_speed = speed;
		m_speedMin = Math.min(m_speedMin, speed);
		m_speedMax = Math.max(m_speedMax, speed);
		m_dateEnd = time;
		m_count++;
		m_last = location;
	}

	/**
	 * No fix, or a fix that is not from GPS: standing, not moving.
	 */
	public synchronized void noFix()
	{
		m_running = false;
		m_speed = 0;
	}

	/**
	 * Marks the analysis of a finished track as done.
	 */
	public void setComplete()
	{
		m_complete = true;
	}

	public boolean isComplete() { return m_complete; }
	public boolean isRunning() { return m_running; }

	public float getDistance() { return m_distance; }
	public float getElevation() { return m_elevation; }
	public float getDecline() { return m_decline; }

	public float getAltitude() { return m_altitude; }
	public float getAltitudeMin() { return m_altitudeMin; }
	public float getAltitudeMax() { return m_altitudeMax; }
	/**
	 * Mean of every altitude added, including those from earlier chains.
	 */
	public float getAltitudeAvg() { return 0 < m_count ? (float)(m_altitudeSum / m_count) : 0; }

	public float getSlope() { return m_slope; }
	public float getSlopeMin() { return m_slopeMin; }
	public float getSlopeMax() { return m_slopeMax; }
	/**
	 * Net climb over distance. Example: 120 m up and 20 m down over 5000 m gives 2%.
	 */
	public float getSlopeAvg() { return 0 < m_distance ? 100 * (m_elevation - m_decline) / m_distance : 0; }

	public float getSpeed() { return m_speed; }
	public float getSpeedMin() { return m_speedMin; }
	public float getSpeedMax() { return m_speedMax; }
	public float getSpeedAvg(boolean excludeStops)
	{
		long time = getTimeTotal(excludeStops);
		// Example: 10000 m in 2000000 ms gives 5 m/s. With no time, the result is 0.
		return 0 < time ? 1000 * m_distance / time : 0;
	}

	/**
	 * Time from the first to the last location, or only the time spent moving.
	 */
	public long getTimeTotal(boolean excludeStops) { return excludeStops ? m_timeMoving : m_dateEnd - m_dateStart; }
	public long getDateStart() { return m_dateStart; }
	public long getDateEnd() { return m_dateEnd; }
}
