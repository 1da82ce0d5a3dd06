/*
 * Map items keep their own altitude, time and marker resource id on top of the mapsforge item, and
 * the marker Drawable is resolved lazily from the Context stored by init(). Until init() has run,
 * getMarker() returns null. All items share one static focus reference; setFocus() and dropFocus()
 * change it and ask ItemsOverlay to redraw. getLocation() turns position, altitude and time into
 * an android Location, the form Analyzer.add() consumes.
 */
package obbenex.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;

import org.mapsforge.android.maps.GeoPoint;
import org.mapsforge.android.maps.OverlayItem;

/**
 * Base of every map item. Adds altitude, time (ms epoch) and a marker given as drawable resource id,
 * plus the one focused (selected) item. The marker Drawable is loaded when first drawn.
 */
public class MyOverlayItem extends OverlayItem
{
	private static Context m_context;
	private static MyOverlayItem m_focus;

	private float m_altitude;
	private long m_time;
	private int m_resourceID;
	// markers are anchored centre-bottom (pins, flags), or centre when set
	protected boolean m_centered;

	public static void init(Context context) {
		// Only the application context is kept, because this static field outlives any single
		// activity.
		m_context = context.getApplicationContext();
		m_focus = null;
		MyPoi.init();
	}

	public static void deinit() {
		m_focus = null;
		MyPoi.deinit();
	}

	public static MyOverlayItem getFocus() {
		return m_focus;
	}

	public static void setFocus(MyOverlayItem item) {
		m_focus = item;
		ItemsOverlay.redraw();
	}

	public static void dropFocus(MyOverlayItem item) {
		// The focus is cleared only if this item holds it, so dropping an unfocused item leaves
		// another item's selection alone.
		if (m_focus == item) {
			setFocus(null);
		}
	}

	public MyOverlayItem(GeoPoint point, float altitude, String title, String snippet, long time, int picID) {
		super(point, title, snippet);
		m_altitude = altitude;
		m_time = time;
		m_resourceID = picID;
	}

	public void setDrawable(int resId) {
		m_resourceID = resId;
		// Clearing the cached marker makes the next getMarker() call load the new resource.
		marker = null;
	}

	public int getResourceID() {
		return m_resourceID;
	}

	@Override
	public Drawable getMarker() {
		// The Drawable is loaded and bounded once, then reused until setDrawable() clears it.
		if (null == marker && null != m_context) {
			marker = bound(m_context.getResources().getDrawable(m_resourceID), m_centered);
		}
		return marker;
	}

	static Drawable bound(Drawable d, boolean centered) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		// Example: a 20x30 pin gets bounds (-10,-30,10,0), so its bottom centre sits on the point;
		// when centered it gets (-10,-15,10,15). An odd width of 21 gives -10..11, which keeps the
		// full width.
		d.setBounds(-w / 2, centered ? -h / 2 : -h, w - w / 2, centered ? h - h / 2 : 0);
		return d;
	}

	protected void setPosition(GeoPoint point, float altitude, long time) {
		this.point = point;
		m_altitude = altitude;
		m_time = time;
	}

	public float getAltitude() {
		return m_altitude;
	}

	public long getTime() {
		return m_time;
	}

	public Location getLocation() {
		// No provider is given; only the coordinates, altitude and time are filled in.
		Location location = new Location((String)null);
		location.setLatitude(point.getLatitude());
		location.setLongitude(point.getLongitude());
		location.setAltitude(m_altitude);
		location.setTime(m_time);
		return location;
	}
}
