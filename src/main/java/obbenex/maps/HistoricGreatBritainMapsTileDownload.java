/*
 * Builds tile image addresses for a historic map layer that serves JPEG files in a zoom/x/y
 * layout, capped at zoom level 14 and labeled with the attribution text passed to the base
 * generator.
 */
package obbenex.maps;

import org.mapsforge.android.maps.Tile;
import org.mapsforge.android.maps.TileDownloadMapGenerator;

/*****************************************************************************
 * historic Great Britain tile download map generator
 * 
 * ***************************************************************************
 */

public class HistoricGreatBritainMapsTileDownload extends TileDownloadMapGenerator
{
	private static final String  URL_FIRST_PART = "http://t2.cz.tileserver.com/nls/";
	/**
	 * Zoom levels above this are not offered for this source; getMaxZoomLevel reports it.
	 */
	private static final byte    ZOOM_MAX    = 14;

	public HistoricGreatBritainMapsTileDownload()
	{
		// The text passed to the base generator is the map's attribution, split over two lines.
		super("Maps from www.nls.uk\nNational Library of Scotland");
	}

	/**********************************************************************************************
	 * @return the maximum zoom level for this map generator
	 * ************************************************************************************************
	 */
	@Override
	public byte getMaxZoomLevel()
	{
		return ZOOM_MAX;
	}

	/**********************************************************************************************
	 * get path to tile image
	 * ************************************************************************************************
	 */
	@Override
	public void getTilePath(Tile tile, StringBuilder pathBuilder)
	{
		// Builds base plus zoom/x/y.jpg; for example, zoom 10, x 507, y 340 appends 10/507/340.jpg
		// after the base. The builder is appended to, not cleared, so it should arrive empty.
		pathBuilder.append(URL_FIRST_PART);
		pathBuilder.append(tile.zoomLevel);
		pathBuilder.append("/");
		pathBuilder.append(tile.x);
		pathBuilder.append("/");
		pathBuilder.append(tile.y);
		pathBuilder.append(".jpg");
	}

}
