// Stand-in for the mapsforge Tile: a 256 px map tile in XYZ numbering (y counted from the top).
package org.mapsforge.android.maps;

/**
 * Keeps only the tile numbers and zoom; mapsforge's Tile also holds pixel coordinates.
 */
public class Tile
{
	public final long x;
	public final long y;
	public final byte zoomLevel;

	public Tile(long x, long y, byte zoomLevel)
	{
		this.x = x;
		this.y = y;
		this.zoomLevel = zoomLevel;
	}
}
