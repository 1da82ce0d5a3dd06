// Stand-in for the (modified) mapsforge MapGenerator: the map source of a MapView (null there for the offline map-file renderer).
package org.mapsforge.android.maps;

public abstract class MapGenerator
{
	public abstract String getCopyright();

	public abstract byte getMaxZoomLevel();
}
