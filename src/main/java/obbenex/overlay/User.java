/*
 * Holds the single own-position marker. update() creates it on the first call or moves it with the
 * current time, and every call passes it to ItemsOverlay.add(). The marker is drawn centred on the
 * point.
 */
package obbenex.overlay;

import android.content.Context;

import org.mapsforge.android.maps.GeoPoint;

import obbenex.com.R;

/**
 * The own-position marker.
 */
public class User extends MyOverlayItem
{
	private static User m_instance;

	public static User getInstance() {
		return m_instance;
	}

	/**
	 * Creates the marker on the first call, else moves it. Either way it is (again) put on the map.
	 */
	public static void update(Context ctx, GeoPoint point, float altitude) {
		if (null == m_instance) {
			m_instance = new User(point, altitude);
		}
		else {
			m_instance.setPosition(point, altitude, System.currentTimeMillis());
		}
		ItemsOverlay.add(m_instance);
	}

	private User(GeoPoint point, float altitude) {
		super(point, altitude, "", "", System.currentTimeMillis(), R.drawable.user);
		m_centered = true;
	}
}
