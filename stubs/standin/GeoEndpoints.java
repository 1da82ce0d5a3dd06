// Local stand-in for the Google geocoding, Street View and static map APIs, POI images, map tiles and Bing imagery metadata.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class GeoEndpoints
{
	/** Reverse geocoding answers the nearest address within this many metres. */
	static final double ADDRESS_RADIUS = 50000;
	/** Street view exists within this many metres of a place. */
	static final double STREETVIEW_RADIUS = 1000;

	public static void install(Map<String, HttpHandler> hosts)
	{
		hosts.put("maps.googleapis.com", new HttpHandler()
		{
			public void handle(HttpExchange ex) throws IOException
			{
				String path = ex.getRequestURI().getPath();
				Map<String, String> q = StandInServer.query(ex.getRequestURI());
				// The key parameter is ignored here, while Google's geocoding API rejects requests
				// without a valid key.
				if (path.equals("/maps/api/geocode/json"))
					StandInServer.reply(ex, 200, "application/json; charset=UTF-8", geocode(q).getBytes("UTF-8"));
				else if (path.equals("/maps/api/streetview"))
					streetView(ex, q);
				else
					StandInServer.reply(ex, 404, "text/plain", new byte[0]);
			}
		});
		hosts.put("maps.google.com", new HttpHandler()
		{
			public void handle(HttpExchange ex) throws IOException
			{
				if (ex.getRequestURI().getPath().equals("/maps/api/staticmap"))
				{
					int[] size = size(StandInServer.query(ex.getRequestURI()).get("size"), 450, 300);
					StandInServer.reply(ex, 200, "image/png", StandInServer.png(size[0], size[1], 0xe8e0c8));
				}
				else
					StandInServer.reply(ex, 404, "text/plain", new byte[0]);
			}
		});
		image(hosts, "mw2.google.com", 320, 240, 0x4080c0);
		image(hosts, "t2.cz.tileserver.com", 256, 256, 0xd8e8c0);
		for (int i = 0; i < 4; i++)
			image(hosts, "ecn.t" + i + ".tiles.virtualearth.net", 256, 256, 0xf0ecd8);
		hosts.put("dev.virtualearth.net", new HttpHandler()
		{
			public void handle(HttpExchange ex) throws IOException
			{
				if (!ex.getRequestURI().getPath().toLowerCase(Locale.US).startsWith("/rest/v1/imagery/metadata/"))
				{
					StandInServer.reply(ex, 404, "text/plain", new byte[0]);
					return;
				}
				String body = "{\"resourceSets\":[{\"resources\":[{"
						+ "\"imageUrl\":\"http://ecn.{subdomain}.tiles.virtualearth.net/tiles/r{quadkey}.jpeg?g=1&mkt={culture}\","
						+ "\"imageUrlSubdomains\":[\"t0\",\"t1\",\"t2\",\"t3\"],\"zoomMax\":21}]}]}";
				StandInServer.reply(ex, 200, "application/json", body.getBytes("UTF-8"));
			}
		});
	}

	/** Any path on the host answers a solid image. */
	private static void image(Map<String, HttpHandler> hosts, String host, final int width, final int height, final int rgb)
	{
		final byte[] png = StandInServer.png(width, height, rgb);
		hosts.put(host, new HttpHandler()
		{
			public void handle(HttpExchange ex) throws IOException
			{
				StandInServer.reply(ex, 200, "image/png", png);
			}
		});
	}

	/** Google geocoding JSON: address=text (places whose name or address holds it) or latlng=lat,lon (nearest address). */
	static String geocode(Map<String, String> q)
	{
		StringBuilder results = new StringBuilder();
		if (q.containsKey("latlng"))
		{
			String[] ll = q.get("latlng").split(",");
			double lat = Double.parseDouble(ll[0].trim());
			double lon = Double.parseDouble(ll[1].trim());
			Place p = Place.nearest(lat, lon, "address", "business");
			if (null != p && ADDRESS_RADIUS >= Place.distance(lat, lon, p.lat, p.lon))
				result(results, p);
		}
		else
		{
			String text = q.containsKey("address") ? q.get("address").trim().toLowerCase(Locale.ROOT) : "";
			for (Place p : Place.all())
			{
				if (0 < text.length() && 0 < p.address.length()
						&& (p.name.toLowerCase(Locale.ROOT).contains(text) || p.address.toLowerCase(Locale.ROOT).contains(text)))
					result(results, p);
			}
		}
		// Google's answer also has a status such as OK or ZERO_RESULTS and more fields per result;
		// this stub returns only the results, each with its formatted address and location.
		return "{\"results\":[" + results + "]}";
	}

	private static void result(StringBuilder results, Place p)
	{
		results.append(0 < results.length() ? "," : "").append("{\"formatted_address\":").append(StandInServer.json(p.address))
				.append(String.format(Locale.US, ",\"geometry\":{\"location\":{\"lat\":%f,\"lng\":%f}}}", p.lat, p.lon));
	}

	/** An image of the requested size near a place, 404 elsewhere. */
	private static void streetView(HttpExchange ex, Map<String, String> q) throws IOException
	{
		String[] ll = String.valueOf(q.get("location")).split(",");
		int[] size = size(q.get("size"), 640, 480);
		try
		{
			double lat = Double.parseDouble(ll[0].trim());
			double lon = Double.parseDouble(ll[1].trim());
			Place p = Place.nearest(lat, lon);
			if (null != p && STREETVIEW_RADIUS >= Place.distance(lat, lon, p.lat, p.lon))
			{
				StandInServer.reply(ex, 200, "image/png", StandInServer.png(size[0], size[1], 0x90a0b0));
				return;
			}
		}
		catch (RuntimeException e)
		{
			// no location: no imagery
		}
		StandInServer.reply(ex, 404, "text/plain", new byte[0]);
	}

	/** "WxH" or the default. */
	private static int[] size(String size, int width, int height)
	{
		if (null != size && size.matches("\\d+x\\d+"))
		{
			String[] wh = size.split("x");
			return new int[] { Math.min(2048, Integer.parseInt(wh[0])), Math.min(2048, Integer.parseInt(wh[1])) };
		}
		return new int[] { width, height };
	}
}
