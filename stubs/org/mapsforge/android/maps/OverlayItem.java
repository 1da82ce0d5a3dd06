// Stand-in for the (modified) mapsforge OverlayItem: a positioned, titled map item with a marker.
package org.mapsforge.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem
{
	protected GeoPoint point;
	protected String title;
	protected String snippet;
	protected Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet)
	{
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() { return point; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getSnippet() { return snippet; }
	public void setSnippet(String snippet) { this.snippet = snippet; }
	/**
	 * Stays null unless a subclass sets it, since this stub lacks mapsforge's marker constructor
	 * and setter.
	 */
	public Drawable getMarker() { return marker; }
}
