/*
 * A map tile source whose URLs come from an imagery metadata service. The first getTilePath call
 * fetches the metadata with the key and stores the URL template, the subdomain list and the
 * maximum zoom. Every tile then gets its quadkey, a subdomain and the culture substituted into
 * that template. getTilePath is synchronized, so concurrent first calls fetch only once. After a
 * failed fetch, each later call tries again.
 */
package obbenex.maps;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mapsforge.android.maps.Tile;
import org.mapsforge.android.maps.TileDownloadMapGenerator;

import android.util.Log;

/*****************************************************************************
 * microsoft tile download map generator; the tile url template comes from
 * the imagery metadata service
 * 
 * ***************************************************************************
 */
public class BingMapsTileDownload extends TileDownloadMapGenerator
{
	/**
	 * Reported by getMaxZoomLevel until the metadata gives zoomMax.
	 */
	private static final byte ZOOM_MAX = 21;

	private final String m_metadataUrl;
	private final String m_culture;
	private final String m_key;
	private String       m_imageUrl = null;  // template with {subdomain}, {quadkey} and {culture}
	private String[]     m_subdomains;
	/**
	 * Starts at ZOOM_MAX and takes the metadata's zoomMax once that has loaded.
	 */
	private byte         m_zoomMax = ZOOM_MAX;

	public BingMapsTileDownload(String metadataUrl, String culture, String key)
	{
		super("Maps \u00a9 Microsoft Corporation");
		m_metadataUrl = metadataUrl;
		m_culture = culture;
		m_key = key;
	}

	/**********************************************************************************************
	 * @return the maximum zoom level for this map generator
	 * ************************************************************************************************
	 */
	@Override
	public byte getMaxZoomLevel()
	{
		return m_zoomMax;
	}

	/**********************************************************************************************
	 * get path to tile image; the metadata is fetched lazily on the first call, because the
	 * generator is built on the UI thread. Without metadata nothing is appended.
	 * ************************************************************************************************
	 */
	@Override
	public synchronized void getTilePath(Tile tile, StringBuilder pathBuilder)
	{
		if (m_imageUrl == null)
			loadMetadata();
		if (m_imageUrl == null)
			return;

		// The quadkey holds one digit per zoom level, from the coarsest level down: bit of x plus
		// twice the bit of y. For example, zoom 3, x 3, y 5 gives "213".
		StringBuilder quadKey = new StringBuilder();
		for (int i = tile.zoomLevel; i > 0; i--)
		{
			// Zoom level i uses bit i-1 of x and y, so the loop goes from the most significant bit
			// down. For example, zoom 1 with x 1 and y 0 gives "1".
			long mask = 1L << (i - 1);
			quadKey.append((char)('0' + ((tile.x & mask) != 0 ? 1 : 0) + ((tile.y & mask) != 0 ? 2 : 0)));
		}
		// Tiles are spread over the subdomains by (x + y) modulo their count. For example, x 3 and
		// y 5 with four subdomains uses index 0. An empty list substitutes an empty string.
		String subdomain = m_subdomains.length == 0 ? "" : m_subdomains[(int)((tile.x + tile.y) % m_subdomains.length)];
		pathBuilder.append(m_imageUrl.replace("{subdomain}", subdomain).replace("{quadkey}", quadKey).replace("{culture}", m_culture));
	}

	private void loadMetadata()
	{
		try
		{
			// The key is URL-encoded so that characters such as + or & can't break the query
			// string.
			HttpURLConnection connection = (HttpURLConnection)new URL(m_metadataUrl + "?key=" + URLEncoder.encode(m_key, "UTF-8")).openConnection();
			try
			{
				// With "\\A" as the delimiter, the Scanner returns the whole response as one
				// token.
				String response = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
				// Only the first resource of the first resource set is read.
				JSONObject resource = new JSONObject(response).getJSONArray("resourceSets").getJSONObject(0).getJSONArray("resources").getJSONObject(0);
				JSONArray subdomains = resource.getJSONArray("imageUrlSubdomains");
				m_subdomains = new String[subdomains.length()];
				for (int i = 0; i < m_subdomains.length; i++)
					m_subdomains[i] = subdomains.getString(i);
				// If zoomMax is missing, it falls back to 21, and the value is cast to a byte.
				m_zoomMax = (byte)resource.optInt("zoomMax", ZOOM_MAX);
				// The URL template is assigned last, so it is non-null only once the subdomains
				// and zoom have been read. A response that fails part way leaves it null, and the
				// next tile retries.
				m_imageUrl = resource.getString("imageUrl");
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch (Exception e)
		{
			// A failure is only logged. getTilePath then returns without appending anything.
			Log.e("BingMapsTileDownload", (null != e.getMessage()) ? e.getMessage() : "null");
		}
	}
}
