// Stand-in for the mapsforge MapDatabase: reads the bounding box from the headers of the opened .map files.
package org.mapsforge.android.maps;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import android.graphics.Rect;

/**
 * Only the header's bounding box is read here; mapsforge's MapDatabase also reads the ways and
 * points that its renderer draws.
 */
public class MapDatabase
{
	private static final String MAGIC = "mapsforge binary OSM";

	private Rect m_boundary;

	/** Opens the '#'-joined .map files; unreadable ones add nothing to the boundary. */
	void open(String files)
	{
		m_boundary = null;
		for (String file : files.split("#"))
		{
			Rect r = readBoundary(file);
			if (m_boundary == null)
				m_boundary = r;
			else if (r != null)
				m_boundary.union(r);
		}
	}

	private static Rect readBoundary(String file)
	{
		try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
		{
			byte[] magic = new byte[MAGIC.length()];
			in.readFully(magic);
			if (!MAGIC.equals(new String(magic, "US-ASCII")))
				return null;
			in.readInt();  // header size
			in.readInt();  // file version
			in.readLong(); // file size
			in.readLong(); // date
			int minLat = in.readInt();
			int minLon = in.readInt();
			int maxLat = in.readInt();
			int maxLon = in.readInt();
			return new Rect(minLon, minLat, maxLon, maxLat);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public Rect getMapBoundary()
	{
		return m_boundary;
	}
}
