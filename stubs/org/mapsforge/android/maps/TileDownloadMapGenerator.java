// Stand-in for the (modified) mapsforge TileDownloadMapGenerator: base of online tile sources.
package org.mapsforge.android.maps;

/**
 * Downloads nothing here, whereas mapsforge's class fetches each tile from the path its subclass
 * builds.
 */
public abstract class TileDownloadMapGenerator extends MapGenerator
{
	private final String m_copyright;

	public TileDownloadMapGenerator(String copyright)
	{
		m_copyright = copyright;
	}

	@Override
	public String getCopyright()
	{
		return m_copyright;
	}

	public abstract void getTilePath(Tile tile, StringBuilder pathBuilder);
}
