/*
 * Sets up the shared map tile downloader for road imagery, using the road metadata endpoint and
 * the culture string from Language.
 */
package obbenex.maps;

import obbenex.utils.Language;

/*****************************************************************************
 * microsoft road tile download map generator
 * 
 * ***************************************************************************
 */
public class BingRoadMapsTileDownload extends BingMapsTileDownload
{
	public BingRoadMapsTileDownload()
	{
		super("http://dev.virtualearth.net/REST/V1/Imagery/Metadata/Road", Language.S_CultureBingMaps(), ""); 
	}
}
