// Stand-in for the com.ecs.android.oauth Geocaching Live client: searches geocaches at the local geocaching service.
package com.ecs.android.oauth;

import android.content.Context;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mapsforge.android.maps.GeoPoint;

import obbenex.com.R;
import obbenex.overlay.MyPoi;
import obbenex.utils.MySettings;

public class Geocaching {
	static final String SERVICE = "http://api.geocaching.example/";
	// cache type ids 2..9
	private static final int[] ICONS = { R.drawable.cachetype2tmp, R.drawable.cachetype3tmp, R.drawable.cachetype4tmp,
			R.drawable.cachetype5tmp, R.drawable.cachetype6tmp, R.drawable.cachetype7tmp, R.drawable.cachetype8tmp,
			R.drawable.cachetype9tmp };

	public abstract class OnReadyListener {
		public abstract void onWarning(int requestId, String warning);
		public abstract void onPOI(int requestId, MyPoi poi, String longDescription);
	}

	public Geocaching(Context context) {
	}

	/**
	 * Synchronous. A query "GC..." asks for that cache, other text for caches whose name contains it,
	 * an empty query for caches in the area center +/- span/2. A lite query leaves out the long
	 * description. Returns false when the service cannot be reached or answers nonsense.
	 */
	public boolean doQuery(int requestId, String query, GeoPoint center, GeoPoint span, boolean lite, int maxResults,
			OnReadyListener listener) {
		try {
			String url = SERVICE + "search?oauth_token=" + URLEncoder.encode(MySettings.GetOAuthToken(), "UTF-8") + "&q="
					+ URLEncoder.encode(query, "UTF-8") + "&lite=" + lite + "&max=" + maxResults;
			if (null != center) {
				url += String.format(Locale.US, "&lat=%f&lon=%f&latspan=%f&lonspan=%f", center.getLatitude(),
						center.getLongitude(), span.getLatitude(), span.getLongitude());
			}
			InputStream is = new URL(url).openStream();
			JSONObject json = new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next());
			is.close();
			if (json.has("warning")) {
				listener.onWarning(requestId, json.getString("warning"));
			}
			JSONArray caches = json.getJSONArray("caches");
			for (int i = 0; i < caches.length(); i++) {
				JSONObject c = caches.getJSONObject(i);
				int type = c.getInt("type");
				MyPoi poi = MyPoi.createFromQuery(new GeoPoint(c.getDouble("lat"), c.getDouble("lon")), 0.0f,
						c.getString("name") + " (" + c.getString("code") + ")", c.getString("shortDescription"),
						System.currentTimeMillis(), 2 <= type && type <= 9 ? ICONS[type - 2] : R.drawable.cachetype2tmp,
						c.getString("url"), "", "");
				listener.onPOI(requestId, poi, c.optString("longDescription"));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
