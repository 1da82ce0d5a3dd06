// Local stand-in for the search web services: Google local search, Panoramio, GeoNames Wikipedia, Yahoo address and local search, GPSies and Geocaching Live.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchEndpoints
{
	/** Geocaching Live cache type names; the index is the type id. */
	private static final String[] CACHE_TYPES = { "", "", "Traditional", "Multi", "Virtual", "Letterbox", "Event", "", "Mystery", "Project APE" };
	private static final Pattern GC_CODE = Pattern.compile("\\(?(GC[0-9A-Z]+)\\)?", Pattern.CASE_INSENSITIVE);

	public static void install(Map<String, HttpHandler> hosts)
	{
		hosts.put("ajax.googleapis.com", new Endpoint("/ajax/services/search/local")
		{
			String answer(Map<String, String> q, String path)
			{
				String[] sll = q.get("sll").split(",");
				StringBuilder sb = new StringBuilder();
				for (Place p : nearest(matching("business", q.get("q")), Double.parseDouble(sll[0]), Double.parseDouble(sll[1]), count(q, "rsz", 4)))
				{
					String[] a = address(p);
					sb.append(0 < sb.length() ? "," : "").append("{\"titleNoFormatting\":").append(StandInServer.json(p.name))
							.append(",\"lat\":\"").append(p.lat).append("\",\"lng\":\"").append(p.lon)
							.append("\",\"streetAddress\":").append(StandInServer.json(a[0])).append(",\"city\":").append(StandInServer.json(a[1]))
							.append(",\"country\":").append(StandInServer.json(a[2])).append(",\"url\":").append(StandInServer.json(p.url))
							.append(",\"phoneNumbers\":[").append(0 < p.phone.length() ? "{\"number\":" + StandInServer.json(p.phone) + "}" : "")
							.append("]}");
				}
				return "{\"responseData\":{\"results\":[" + sb + "]}}";
			}
		});
		hosts.put("www.panoramio.com", new Endpoint("/map/get_panoramas.php")
		{
			String answer(Map<String, String> q, String path)
			{
				List<Place> photos = inBox("photo", number(q, "minx"), number(q, "miny"), number(q, "maxx"), number(q, "maxy"));
				int from = Math.min(photos.size(), count(q, "from", 0));
				StringBuilder sb = new StringBuilder();
				for (Place p : photos.subList(from, Math.max(from, Math.min(photos.size(), count(q, "to", 20)))))
				{
					String id = p.url.substring(p.url.lastIndexOf('/') + 1);
					sb.append(0 < sb.length() ? "," : "").append("{\"photo_title\":").append(StandInServer.json(p.name))
							.append(",\"photo_url\":").append(StandInServer.json(p.url))
							.append(",\"photo_file_url\":\"http://mw2.google.com/mw-panoramio/photos/medium/").append(id).append(".jpg\"")
							.append(",\"latitude\":").append(p.lat).append(",\"longitude\":").append(p.lon)
							.append(",\"owner_name\":").append(StandInServer.json(p.description)).append("}");
				}
				return "{\"photos\":[" + sb + "]}";
			}
		});
		hosts.put("api.geonames.org", new Endpoint("/findNearbyWikipedia")
		{
			String answer(Map<String, String> q, String path)
			{
				double lat = number(q, "lat");
				double lng = number(q, "lng");
				List<Place> near = new ArrayList<Place>();
				for (Place p : matching("wikipedia", ""))
				{
					if (Place.distance(lat, lng, p.lat, p.lon) <= 1000 * count(q, "radius", 10))
						near.add(p);
				}
				StringBuilder sb = new StringBuilder();
				for (Place p : nearest(near, lat, lng, count(q, "maxRows", 5)))
					sb.append(0 < sb.length() ? "," : "").append("{\"title\":").append(StandInServer.json(p.name))
							.append(",\"summary\":").append(StandInServer.json(p.description))
							.append(",\"wikipediaUrl\":").append(StandInServer.json(p.url))
							.append(",\"lat\":").append(p.lat).append(",\"lng\":").append(p.lon).append("}");
				return "{\"geonames\":[" + sb + "]}";
			}
		});
		hosts.put("gws2.maps.yahoo.com", new Endpoint("/findlocation")
		{
			String answer(Map<String, String> q, String path)
			{
				List<Place> found = matching("address", q.get("q"));
				int start = Math.min(found.size(), count(q, "start", 0));
				found = found.subList(start, Math.min(found.size(), start + count(q, "count", 10)));
				StringBuilder sb = new StringBuilder();
				for (Place p : found)
				{
					String[] a = address(p);
					sb.append(0 < sb.length() ? "," : "").append("{\"latitude\":\"").append(p.lat).append("\",\"longitude\":\"").append(p.lon)
							.append("\",\"line1\":").append(StandInServer.json(a[0]))
							.append(",\"line2\":").append(StandInServer.json(a[1])).append(",\"line3\":\"\",\"line4\":").append(StandInServer.json(a[2]))
							.append("}");
				}
				return "{\"ResultSet\":{\"Found\":" + found.size() + ",\"Results\":[" + sb + "]}}";
			}
		});
		hosts.put("local.yahooapis.com", new Endpoint("/LocalSearchService/V3/localSearch")
		{
			String answer(Map<String, String> q, String path)
			{
				List<Place> found = nearest(matching("business", q.get("query")), number(q, "latitude"), number(q, "longitude"), count(q, "results", 10));
				StringBuilder sb = new StringBuilder();
				for (Place p : found)
				{
					String[] a = address(p);
					sb.append(0 < sb.length() ? "," : "").append("{\"Title\":").append(StandInServer.json(p.name))
							.append(",\"Address\":").append(StandInServer.json(a[0])).append(",\"City\":").append(StandInServer.json(a[1]))
							.append(",\"Phone\":").append(StandInServer.json(p.phone))
							.append(",\"Latitude\":\"").append(p.lat).append("\",\"Longitude\":\"").append(p.lon)
							.append("\",\"BusinessUrl\":").append(StandInServer.json(p.url)).append("}");
				}
				return "{\"ResultSet\":{\"totalResultsReturned\":" + found.size() + ",\"Result\":[" + sb + "]}}";
			}
		});
		hosts.put("www.gpsies.com", new Endpoint("/api.do", "/download.do")
		{
			String answer(Map<String, String> q, String path)
			{
				List<List<Place>> tracks = tracks();
				if (path.equals("/download.do"))
					return gpx(tracks.get(Integer.parseInt(q.get("fileId"))));
				String[] box = q.get("BBOX").split(",");
				List<Place> inside = inBox("track", Double.parseDouble(box[0]), Double.parseDouble(box[1]), Double.parseDouble(box[2]), Double.parseDouble(box[3]));
				SimpleDateFormat created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.US);
				StringBuilder sb = new StringBuilder();
				int n = 0;
				for (int id = 0; id < tracks.size() && n < count(q, "limit", 100); id++)
				{
					List<Place> track = tracks.get(id);
					Place p = track.get(0);
					if (inside.contains(p))
					{
						n++;
						int comma = p.description.lastIndexOf(", ");
						sb.append("<track><fileId>").append(id).append("</fileId><title>").append(xml(p.name)).append("</title><createdDate>")
								.append(created.format(new Date())).append("</createdDate><description>")
								.append(xml(0 > comma ? p.description : p.description.substring(0, comma))).append("</description>");
						if (0 <= comma)
							sb.append("<trackTypes>\n<trackType>").append(xml(p.description.substring(comma + 2))).append("</trackType>\n</trackTypes>");
						sb.append("<trackLengthM>").append(length(track)).append("</trackLengthM><startPointLat>").append(p.lat)
								.append("</startPointLat><startPointLon>").append(p.lon).append("</startPointLon><downloadLink>http://www.gpsies.com/download.do?fileId=")
								.append(id).append("&amp;filetype=gpxTrk</downloadLink></track>\n");
					}
				}
				return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpsies><tracks>\n" + sb + "</tracks></gpsies>";
			}
		});
		hosts.put("api.geocaching.example", new Endpoint("/oauth/access_token", "/search")
		{
			String answer(Map<String, String> q, String path)
			{
				if (path.equals("/oauth/access_token"))
					return "oauth_token=" + UUID.randomUUID().toString().replace("-", "") + "&oauth_token_secret="
							+ UUID.randomUUID().toString().replace("-", "");
				return geocaches(q);
			}
		});
	}

	/** Answers the given paths of a host with answer(query, path); other paths get 404. */
	private abstract static class Endpoint implements HttpHandler
	{
		private final String[] m_paths;

		Endpoint(String... paths)
		{
			m_paths = paths;
		}

		abstract String answer(Map<String, String> q, String path);

		public void handle(HttpExchange ex) throws IOException
		{
			String path = ex.getRequestURI().getPath();
			for (String p : m_paths)
			{
				if (path.startsWith(p))
				{
					String body = answer(StandInServer.query(ex.getRequestURI()), p);
					String type = body.startsWith("<") ? "text/xml" : body.startsWith("{") ? "application/json" : "text/plain";
					StandInServer.reply(ex, 200, type + "; charset=UTF-8", body.getBytes("UTF-8"));
					return;
				}
			}
			StandInServer.reply(ex, 404, "text/plain", new byte[0]);
		}
	}

	/** Geocaching Live: a GC code, a part of the name, or else the area lat/lon +/- latspan/lonspan halves. */
	private static String geocaches(Map<String, String> q)
	{
		if (!q.containsKey("oauth_token") || 0 == q.get("oauth_token").length())
			return "{\"warning\":\"Please log in to Geocaching Live first.\",\"caches\":[]}";
		String text = q.containsKey("q") ? q.get("q").trim() : "";
		boolean code = text.matches("(?i)GC[0-9A-Z]+");
		List<Place> found = new ArrayList<Place>();
		for (Place p : Place.all())
		{
			if (p.type.equals("geocache") && (code ? text.equalsIgnoreCase(code(p)) : contains(p.name, text)))
				found.add(p);
		}
		if (0 == text.length() && q.containsKey("lat"))
		{
			double lat = number(q, "lat"), lon = number(q, "lon"), dLat = number(q, "latspan") / 2, dLon = number(q, "lonspan") / 2;
			found.retainAll(inBox("geocache", lon - dLon, lat - dLat, lon + dLon, lat + dLat));
		}
		if (q.containsKey("lat"))
			found = nearest(found, number(q, "lat"), number(q, "lon"), count(q, "max", 10));
		else
			found = found.subList(0, Math.min(found.size(), count(q, "max", 10)));
		StringBuilder sb = new StringBuilder();
		for (Place p : found)
		{
			int type = 2;
			for (int i = 2; i < CACHE_TYPES.length; i++)
			{
				if (0 < CACHE_TYPES[i].length() && contains(p.description, CACHE_TYPES[i]))
					type = i;
			}
			String description = GC_CODE.matcher(p.description).replaceAll("").trim();
			sb.append(0 < sb.length() ? "," : "").append("{\"code\":").append(StandInServer.json(code(p))).append(",\"name\":")
					.append(StandInServer.json(p.name)).append(",\"lat\":").append(p.lat).append(",\"lon\":").append(p.lon)
					.append(",\"type\":").append(type).append(",\"url\":\"http://coord.info/").append(code(p))
					.append("\",\"shortDescription\":").append(StandInServer.json(description));
			if (!"true".equals(q.get("lite")))
				sb.append(",\"longDescription\":").append(StandInServer.json("<h3>" + xml(p.name) + " (" + code(p) + ")</h3><p>"
						+ CACHE_TYPES[type] + " cache</p><p>" + xml(description) + "</p>"));
			sb.append("}");
		}
		String warning = code && 0 == found.size() ? "\"warning\":" + StandInServer.json("Geocache " + text.toUpperCase(Locale.ROOT) + " not found.") + "," : "";
		return "{" + warning + "\"caches\":[" + sb + "]}";
	}

	/** The GC code written in a geocache place's description. */
	private static String code(Place p)
	{
		Matcher m = GC_CODE.matcher(p.description);
		return m.find() ? m.group(1).toUpperCase(Locale.ROOT) : "";
	}

	/** GPX 1.1 of a drawn track, one untimed point per place row. */
	private static String gpx(List<Place> track)
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"GPSies\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk><name>")
				.append(xml(track.get(0).name)).append("</name><trkseg>\n");
		for (int i = 0; i < track.size(); i++)
		{
			Place p = track.get(i);
			sb.append("<trkpt lat=\"").append(p.lat).append("\" lon=\"").append(p.lon).append("\"/>\n");
		}
		return sb.append("</trkseg></trk>\n</gpx>").toString();
	}

	/** Track places grouped by name, in file order; the first row of each is its start. */
	private static List<List<Place>> tracks()
	{
		List<List<Place>> tracks = new ArrayList<List<Place>>();
		for (Place p : Place.all())
		{
			if (p.type.equals("track"))
			{
				List<Place> track = null;
				for (List<Place> t : tracks)
				{
					if (t.get(0).name.equals(p.name))
						track = t;
				}
				if (null == track)
					tracks.add(track = new ArrayList<Place>());
				track.add(p);
			}
		}
		return tracks;
	}

	/** Length in metres along the rows. */
	private static double length(List<Place> track)
	{
		double length = 0;
		for (int i = 1; i < track.size(); i++)
			length += Place.distance(track.get(i - 1).lat, track.get(i - 1).lon, track.get(i).lat, track.get(i).lon);
		return length;
	}

	/** Places of the type whose name, address or description holds the text (all of them for empty text). */
	private static List<Place> matching(String type, String text)
	{
		List<Place> found = new ArrayList<Place>();
		for (Place p : Place.all())
		{
			if (p.type.equals(type) && (contains(p.name, text) || contains(p.address, text) || contains(p.description, text)))
				found.add(p);
		}
		return found;
	}

	/** Places of the type inside the box (degrees). */
	private static List<Place> inBox(String type, double minLon, double minLat, double maxLon, double maxLat)
	{
		List<Place> found = new ArrayList<Place>();
		for (Place p : Place.all())
		{
			if (p.type.equals(type) && minLat <= p.lat && p.lat <= maxLat && minLon <= p.lon && p.lon <= maxLon)
				found.add(p);
		}
		return found;
	}

	/** At most max places, nearest to the point first. */
	private static List<Place> nearest(List<Place> places, final double lat, final double lon, int max)
	{
		List<Place> sorted = new ArrayList<Place>(places);
		Collections.sort(sorted, new Comparator<Place>()
		{
			public int compare(Place a, Place b)
			{
				return Double.compare(Place.distance(lat, lon, a.lat, a.lon), Place.distance(lat, lon, b.lat, b.lon));
			}
		});
		return sorted.subList(0, Math.min(max, sorted.size()));
	}

	/** Street, city and country from an address "street, city, ..., country". */
	private static String[] address(Place p)
	{
		String[] parts = p.address.split(",\\s*");
		int n = parts.length;
		String city = "";
		for (int i = 1; i < n - 1; i++)
			city += (1 < i ? ", " : "") + parts[i];
		return new String[] { parts[0], city, 1 < n ? parts[n - 1] : "" };
	}

	private static boolean contains(String s, String text)
	{
		return s.toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT));
	}

	/** The number parameter, or the default. */
	private static int count(Map<String, String> q, String name, int defaultCount)
	{
		return q.containsKey(name) && q.get(name).matches("\\d+") ? Integer.parseInt(q.get(name)) : defaultCount;
	}

	private static double number(Map<String, String> q, String name)
	{
		return Double.parseDouble(q.get(name));
	}

	static String xml(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
