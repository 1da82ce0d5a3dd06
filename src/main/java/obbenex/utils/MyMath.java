/*
 * Small static helpers: angle normalising and shortest signed difference in degrees, and
 * great-circle distance on a sphere of the mean Earth radius.
 */
package obbenex.utils;

import org.mapsforge.android.maps.GeoPoint;

/**
 * Angle helpers in degrees and the great-circle distance between two map points.
 */
public class MyMath
{
	private static final double EARTH_RADIUS = 6371000.0;

	/**
	 * Normalises an angle to [0,360).
	 */
	public static float AngleFix(float deg)
	{
		float a = deg % 360.0f;
		if (a < 0) a += 360.0f;
		// Example: -30 % 360 is -30, and adding 360 gives 330. A tiny negative such as -0.00001f
		// plus 360 rounds to 360.0f in float, so the result is mapped to 0.
		return (a >= 360.0f) ? 0.0f : a;
	}

	/**
	 * Signed smallest difference a - b, in [-180,180].
	 */
	public static float AngleDelta(float a, float b)
	{
		float d = AngleFix(a - b);
		// Example: a=10 and b=350 give AngleFix(-340) = 20. a=350 and b=10 give 340, which returns
		// -20. An exact half turn returns +180.
		return (d > 180.0f) ? d - 360.0f : d;
	}

	/**
	 * Great-circle (haversine) distance in meters.
	 */
	public static double distance(GeoPoint p1, GeoPoint p2)
	{
		double lat1 = Math.toRadians(p1.getLatitude());
		double lat2 = Math.toRadians(p2.getLatitude());
		double sinLat = Math.sin((lat2 - lat1) / 2);
		double sinLon = Math.sin(Math.toRadians(p2.getLongitude() - p1.getLongitude()) / 2);
		double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
		// Rounding can push sqrt(h) just above 1, and Math.min keeps asin from returning NaN. One
		// degree of latitude apart gives about 111195 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}
}
