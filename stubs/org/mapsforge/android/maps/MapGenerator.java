// Stand-in for the (modified) mapsforge MapGenerator; a plain instance stands for the offline map-file renderer.
package org.mapsforge.android.maps;

public class MapGenerator
{
	public String getCopyright()
	{
		return null;
	}

	public byte getMaxZoomLevel()
	{
		return 18;
	}

	public boolean requiresInternetConnection()
	{
		return false;
	}
}
