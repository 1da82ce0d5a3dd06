/*
 * Extends an Android Location with the mapsforge GeoPoint it came from, in integer microdegrees,
 * and a cumulative distance along a track. createInBetween places a new point a given number of
 * meters from tp0 toward tp1, interpolating latitude, longitude, time, altitude and speed
 * linearly, and sets its distance to tp0's plus those meters.
 */
package obbenex.overlay;

import android.location.Location;

import org.mapsforge.android.maps.GeoPoint;

public class TrackPoint extends Location {

	private GeoPoint m_point;
	private float m_distance;

	public TrackPoint(GeoPoint point, Location location) {
		super(location);
		m_point = point;
	}

	public TrackPoint(GeoPoint point, long time) {
		super((String)null);
		m_point = point;
		// Microdegrees to degrees through float. Example: 52520000 becomes 52.52.
		setLatitude((float)point.latitudeE6 / 1000000);
		setLongitude((float)point.longitudeE6 / 1000000);
		setTime(time);
	}
	
	public TrackPoint(MyPoi poi) {
		super(poi.getLocation());
		m_point = poi.getPoint();
	}
		
	private TrackPoint(float latitude, float longitude, long time) {
		super((String)null);
		setLatitude(latitude);
		setLongitude(longitude);
		setTime(time);

		// Truncates back to integer microdegrees so the GeoPoint matches the stored coordinates.
		m_point = new GeoPoint((int)(latitude * 1E6f), (int)(longitude * 1E6f));
	}

	public TrackPoint(GeoPoint point, double elevation, float speed, long time) {
		this(point, time);
		setAltitude(elevation);
		setSpeed(speed);
	}
	
	// converts meters to degrees
	private static float M2DEG(float m) {
		return m * 57.295776f / 6366692.0f;
	}

	public static TrackPoint createInBetween(TrackPoint tp0, TrackPoint tp1, float meters) {
		// Example: 100 meters between points 400 meters apart gives frac 0.25, so every
		// interpolated value moves a quarter of the way from tp0.
		float frac = meters / tp0.distanceTo(tp1);
		float deltaLat = (float)(frac * (tp1.getLatitude() - tp0.getLatitude()));
		float deltaLon = (float)(frac * (tp1.getLongitude() - tp0.getLongitude()));
		
		long deltaTime = (long)((tp1.getTime() - tp0.getTime()) * frac);
		TrackPoint tpNew = new TrackPoint((float)tp0.getLatitude() + deltaLat, (float)tp0.getLongitude() + deltaLon, tp0.getTime() + deltaTime);
		
		// Cumulative distance continues from tp0, not from the start of tp1's segment.
		tpNew.m_distance = tp0.getDistance() + meters;

		float deltaAlt = (float)(frac * (tp1.getAltitude() - tp0.getAltitude()));
		tpNew.setAltitude(tp0.getAltitude() + deltaAlt);
		float deltaSpeed = (float)(frac * (tp1.getSpeed() - tp0.getSpeed()));
		tpNew.setSpeed(tp0.getSpeed() + deltaSpeed);
		
		return tpNew;
	}

	public GeoPoint getPoint() {
		return m_point;
	}

	public boolean visible(int minLatitudePE6, int maxLatitudePE6, int minLongitudePE6, int maxLongitudePE6) {
		// All bounds are inclusive and in microdegrees, so a point exactly on an edge counts as
		// visible.
		return ( m_point.longitudeE6 <= maxLongitudePE6 && minLongitudePE6 <= m_point.longitudeE6 &&  
				 m_point.latitudeE6 <= maxLatitudePE6 && minLatitudePE6 <= m_point.latitudeE6);
	}

	public void setDistance(float meters) {
		m_distance = meters;
	}
	public float getDistance() {
		return m_distance;
	}
}
