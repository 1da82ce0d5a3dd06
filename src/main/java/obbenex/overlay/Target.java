/*
 * Holds the single navigation target. On first use, set() creates it and adds it to ItemsOverlay;
 * later calls move it in place and redraw. clear() takes it off the map, drops its focus and
 * forgets the instance, so the next set() builds a new one.
 */
package obbenex.overlay;

import org.mapsforge.android.maps.GeoPoint;

import obbenex.com.R;

/**
 * The navigation target marker. Exists only while a target is set (Navigator sets, moves and clears it).
 */
public class Target extends MyOverlayItem
{
	private static Target m_instance;

	public static Target getInstance() {
		return m_instance;
	}

	/**
	 * Creates the target and shows it on the map, or moves it.
	 */
	public static void set(GeoPoint point) {
		if (null == m_instance) {
			m_instance = new Target(point);
			ItemsOverlay.add(m_instance);
		}
		else {
			// Each move resets the altitude to 0 and the time to now.
			m_instance.setPosition(point, 0, System.currentTimeMillis());
			ItemsOverlay.redraw();
		}
	}

	public static void clear() {
		if (null != m_instance) {
			ItemsOverlay.remove(m_instance);
			dropFocus(m_instance);
			m_instance = null;
		}
	}

	private Target(GeoPoint point) {
		super(point, 0, "", "", System.currentTimeMillis(), R.drawable.target);
		m_centered = true;
	}
}
