/*
 * Each lookup starts its own thread, asks ReverseGeocode for one address, joins a zoom-dependent
 * range of its lines into the result, and always ends by calling the listener. Failures and empty
 * results give the phrase for an address not found.
 */
package obbenex.utils;

import android.content.Context;
import android.location.Address;
import android.util.Log;

import java.util.List;

import org.mapsforge.android.maps.GeoPoint;

/**
 * Looks up the address of a point on a worker thread. The zoom level chooses the detail: street
 * level from zoom 15, town and country from zoom 10, otherwise the country only.
 */
public class LookupAddressTask
{
	/**
	 * Non-static inner class. onCompleted runs on the worker thread and gets the very GeoPoint
	 * object passed to lookup, and the address with one line per part.
	 */
	public abstract class OnReadyListener
	{
		public abstract void onCompleted(GeoPoint p, String address);
	}

	public void lookup(Context context, final GeoPoint point, final int zoomLevel, final OnReadyListener onReadyListener)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				String text = Language.S_AddressNotFound();
				try
				{
					List<Address> addresses = ReverseGeocode.getFromLocation(point.getLatitude(), point.getLongitude(), 1);
					if (0 < addresses.size())
					{
						Address address = addresses.get(0);
						int last = address.getMaxAddressLineIndex();
						int first = (15 <= zoomLevel) ? 0 : Math.max(0, last - ((10 <= zoomLevel) ? 1 : 0));
						StringBuilder sb = new StringBuilder();
						for (int i = first; i <= last; i++)
						{
							// The newline goes before every line except the first one taken.
							sb.append((first < i) ? "\n" : "").append(address.getAddressLine(i));
						}
						text = sb.toString();
					}
				}
				catch (Exception e)
				{
					// On any failure the not-found text stays, and the listener is still called
					// below.
					Log.e("LookupAddressTask", e.toString());
				}
				onReadyListener.onCompleted(point, text);
			}
		}).start();
	}
}
