/*
 * Turns a place name or a coordinate pair into Address objects by calling a web geocoding endpoint
 * and parsing its JSON. Both public methods only build the query suffix and share one
 * fetch-and-parse routine.
 */
package obbenex.utils;

import android.location.Address;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Web geocoding (Google geocoding JSON), for devices whose platform Geocoder does not work.
 * Each address line of a result is one comma-separated part of its formatted address. Without an
 * answer the list is empty; a malformed answer throws.
 */
public class ReverseGeocode
{
	private static final String URL_GEOCODE = "http://maps.googleapis.com/maps/api/geocode/json?sensor=false";

	/** Places matching the text, at most max; empty when none. */
	public static List<Address> getFromLocationName(String locationName, int max) throws Exception
	{
		// The name is URL-encoded, so "Main St, Town" becomes "Main+St%2C+Town".
		return get("&address=" + URLEncoder.encode(locationName, "UTF-8"), max);
	}

	/** Addresses at or near the point, nearest first, at most max; empty when none. */
	public static List<Address> getFromLocation(double latitude, double longitude, int max) throws Exception
	{
		// Locale.US keeps '.' as the decimal point, so 51.5, -0.12 becomes
		// "&latlng=51.500000,-0.120000".
		return get(String.format(Locale.US, "&latlng=%f,%f", latitude, longitude), max);
	}

	private static List<Address> get(String query, int max) throws Exception
	{
		List<Address> addresses = new ArrayList<Address>();
		String response = XmlUtils.fetchString(new URL(URL_GEOCODE + query));
		if (null == response)
		{
			return addresses;
		}
		// An answer without "results" throws JSONException to the caller.
		JSONArray results = new JSONObject(response).getJSONArray("results");
		// A max of 0 or less yields an empty list.
		for (int i = 0; i < results.length() && i < max; i++)
		{
			JSONObject result = results.getJSONObject(i);
			JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
			// Addresses carry the device's default locale, whatever language the answer is in.
			Address address = new Address(Locale.getDefault());
			// Splitting on a comma and the spaces after it turns "Main St 1, Town, Country" into
			// three lines.
			String[] lines = result.getString("formatted_address").split(",\\s*");
			for (int line = 0; line < lines.length; line++)
			{
				address.setAddressLine(line, lines[line]);
			}
			address.setLatitude(location.getDouble("lat"));
			address.setLongitude(location.getDouble("lng"));
			addresses.add(address);
		}
		return addresses;
	}
}
