// Stand-in for the mapsforge Projection: Web-Mercator conversion (256 px tiles) between GeoPoints and MapView pixels.
package org.mapsforge.android.maps;

import android.graphics.Point;

/**
 * Converts only between GeoPoints and pixels; mapsforge's Projection also converts metres to
 * pixels.
 */
public class Projection
{
	private static final double LATITUDE_MAX = 85.05112877980659;

	private final MapView m_mapView;

	Projection(MapView mapView)
	{
		m_mapView = mapView;
	}

	static double worldSize(int zoom)
	{
		return 256.0 * (1L << zoom);
	}

	static double longitudeToPixelX(double longitude, int zoom)
	{
		return (longitude + 180) / 360 * worldSize(zoom);
	}

	static double latitudeToPixelY(double latitude, int zoom)
	{
		double sin = Math.sin(Math.toRadians(Math.max(-LATITUDE_MAX, Math.min(LATITUDE_MAX, latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
	}

	public Point toPixels(GeoPoint in, Point out)
	{
		if (out == null)
			out = new Point();
		GeoPoint center = m_mapView.getMapCenter();
		int zoom = m_mapView.getZoomLevel();
		out.x = (int)Math.round(longitudeToPixelX(in.getLongitude(), zoom) - longitudeToPixelX(center.getLongitude(), zoom) + m_mapView.getWidth() / 2.0);
		out.y = (int)Math.round(latitudeToPixelY(in.getLatitude(), zoom) - latitudeToPixelY(center.getLatitude(), zoom) + m_mapView.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y)
	{
		return fromPixels((double)x, (double)y);
	}

	GeoPoint fromPixels(double x, double y)
	{
		GeoPoint center = m_mapView.getMapCenter();
		int zoom = m_mapView.getZoomLevel();
		double size = worldSize(zoom);
		double px = longitudeToPixelX(center.getLongitude(), zoom) + x - m_mapView.getWidth() / 2.0;
		double py = latitudeToPixelY(center.getLatitude(), zoom) + y - m_mapView.getHeight() / 2.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * py / size)));
		return new GeoPoint(latitude, px / size * 360 - 180);
	}
}
