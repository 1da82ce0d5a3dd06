// Stand-in for the mapsforge Overlay: something drawn over the MapView that may take taps.
package org.mapsforge.android.maps;

import android.graphics.Canvas;

public abstract class Overlay
{
	volatile MapView m_mapView;

	public abstract void draw(Canvas canvas, MapView mapView);

	public boolean onTap(GeoPoint p, MapView mapView)
	{
		return false;
	}

	/**
	 * Only invalidates the view here; mapsforge's Overlay redraws itself on its own thread.
	 */
	public final void requestRedraw()
	{
		MapView mapView = m_mapView;
		if (mapView != null)
			mapView.postInvalidate();
	}
}
