// Local stand-in: the places behind the outside web services (geocoding, search, street view), read from places.csv.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Place
{
	public final String name;
	public final double lat;
	public final double lon;
	public final String type;
	public final String address;
	public final String phone;
	public final String url;
	public final String description;

	private static List<Place> m_all;

	private Place(String[] f)
	{
		name = f[0];
		lat = Double.parseDouble(f[1]);
		lon = Double.parseDouble(f[2]);
		type = f[3];
		address = f[4];
		phone = f[5];
		url = f[6];
		description = f[7];
	}

	public static synchronized List<Place> all()
	{
		if (null == m_all)
		{
			List<Place> places = new ArrayList<Place>();
			try
			{
				List<String> lines = Files.readAllLines(Paths.get("stubs/standin/places.csv"), StandardCharsets.UTF_8);
				for (String line : lines.subList(2, lines.size())) // after the comment and the header
				{
					if (0 < line.trim().length())
						places.add(new Place(line.split(";", -1)));
				}
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
			m_all = Collections.unmodifiableList(places);
		}
		return m_all;
	}

	/** Great-circle distance in metres. */
	public static double distance(double lat1, double lon1, double lat2, double lon2)
	{
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The place of the given types (all types when none given) nearest to the point, or null. */
	public static Place nearest(double lat, double lon, String... types)
	{
		Place best = null;
		for (Place p : all())
		{
			if ((0 == types.length || Arrays.asList(types).contains(p.type))
					&& (null == best || distance(lat, lon, p.lat, p.lon) < distance(lat, lon, best.lat, best.lon)))
				best = p;
		}
		return best;
	}
}
