/*
 * Each lookup starts its own thread, builds a Street View request for the size and position, and
 * decodes the answer into a bitmap. The listener is called exactly once, with null whenever the
 * request, the status or the decoding fails.
 */
package obbenex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.mapsforge.android.maps.GeoPoint;

/**
 * Fetches a Street View image of a point on a worker thread. No image (null) means no Street View
 * there; a tiny size serves as an availability probe.
 */
public class LookupStreetViewTask
{
	/**
	 * Non-static inner class. onCompleted runs on the worker thread and gets the very GeoPoint
	 * object passed to lookup.
	 */
	public abstract class OnReadyListener
	{
		public abstract void onCompleted(GeoPoint p, Bitmap bmp);
	}

	public void lookup(final GeoPoint point, final int width, final int height, final OnReadyListener onReadyListener)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				Bitmap bmp = null;
				try
				{
					// Locale.US keeps decimal points in the coordinates. The size is width by
					// height in pixels.
					String url = String.format(Locale.US, "http://maps.googleapis.com/maps/api/streetview?size=%dx%d&location=%f,%f&sensor=false&key=YOUR_GOOGLE_API_KEY",
							width, height, point.getLatitude(), point.getLongitude());
					HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
					// Any answer but 200 means there is no imagery at this point.
					if (HttpURLConnection.HTTP_OK == c.getResponseCode())
					{
						InputStream is = c.getInputStream();
						// decodeStream returns null for data it cannot decode, which callers read
						// the same as no imagery.
						bmp = BitmapFactory.decodeStream(is);
						is.close();
					}
					c.disconnect();
				}
				catch (Exception e)
				{
					Log.e("LookupStreetViewTask", e.toString());
				}
				// Always reached: bmp is null after any exception.
				onReadyListener.onCompleted(point, bmp);
			}
		}).start();
	}
}
