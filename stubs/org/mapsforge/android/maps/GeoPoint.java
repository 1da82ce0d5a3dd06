// Stand-in for the (modified) mapsforge GeoPoint: a position in E6 degrees.
package org.mapsforge.android.maps;

public class GeoPoint
{
	public final int latitudeE6;
	public final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6)
	{
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public GeoPoint(double latitude, double longitude)
	{
		this((int)Math.round(latitude * 1E6), (int)Math.round(longitude * 1E6));
	}

	public double getLatitude()
	{
		return latitudeE6 / 1E6;
	}

	public double getLongitude()
	{
		return longitudeE6 / 1E6;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof GeoPoint && ((GeoPoint)o).latitudeE6 == latitudeE6 && ((GeoPoint)o).longitudeE6 == longitudeE6;
	}

	@Override
	public int hashCode()
	{
		return 31 * latitudeE6 + longitudeE6;
	}

	@Override
	public String toString()
	{
		return getLatitude() + "," + getLongitude();
	}
}
