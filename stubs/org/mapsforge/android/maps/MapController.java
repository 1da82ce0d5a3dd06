// Stand-in for the (modified) mapsforge MapController: moves and zooms its MapView.
package org.mapsforge.android.maps;

import android.graphics.Point;

public class MapController
{
	private final MapView m_mapView;

	MapController(MapView mapView)
	{
		m_mapView = mapView;
	}

	public void setCenter(GeoPoint point)
	{
		m_mapView.moveTo(point, m_mapView.getZoomLevel());
	}

	public void setZoom(int zoomLevel)
	{
		m_mapView.moveTo(m_mapView.getMapCenter(), zoomLevel);
	}

	public void zoomIn()
	{
		setZoom(m_mapView.getZoomLevel() + 1);
	}

	public void zoomOut()
	{
		setZoom(m_mapView.getZoomLevel() - 1);
	}

	public void zoomInFixing(int x, int y)
	{
		zoomFixing(1, x, y);
	}

	public void zoomOutFixing(int x, int y)
	{
		zoomFixing(-1, x, y);
	}

	/** zooms by delta, then shifts the map so that the point under (x,y) is there again */
	private void zoomFixing(int delta, int x, int y)
	{
		Projection projection = m_mapView.getProjection();
		GeoPoint fixed = projection.fromPixels(x, y);
		setZoom(m_mapView.getZoomLevel() + delta);
		Point p = projection.toPixels(fixed, null);
		m_mapView.moveTo(projection.fromPixels(m_mapView.getWidth() / 2.0 + p.x - x, m_mapView.getHeight() / 2.0 + p.y - y), m_mapView.getZoomLevel());
	}
}
