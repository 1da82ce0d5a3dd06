/*
 * Draws all map items in a single overlay and resolves taps on them. The items live in a static
 * insertion-ordered set guarded by its own lock. draw and onTap work on a snapshot from getItems.
 * prepare() first caches the zoom, the focus, the targeted track and the selected-only setting, so
 * isShown and isVisible give the same answers throughout one pass. draw paints track lines, then
 * the distance line, then the markers with Target and User on top, then the heading line. onTap
 * tests the markers from the top down and otherwise picks the nearest track segment.
 */
package obbenex.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import org.mapsforge.android.maps.GeoPoint;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.Overlay;
import org.mapsforge.android.maps.Projection;

import obbenex.com.Navigator;
import obbenex.com.Tracky;
import obbenex.utils.MyPosition;
import obbenex.utils.MySettings;

/**
 * The one map overlay for all items: track lines, markers (Target and User on top), the user's
 * heading and the distance line from the previous tap. The items are kept statically, so they can be
 * added and removed from any thread and without a map (CompassActivity). A tap selects an item, a
 * point on a track line or a bare map point through Tracky.showClickInfo.
 */
public class ItemsOverlay extends Overlay
{
	/**
	 * A LinkedHashSet keeps insertion order for drawing and ignores duplicate adds.
	 */
	private static final Set<MyOverlayItem> m_items = new LinkedHashSet<MyOverlayItem>();
	/**
	 * Holds the latest constructed overlay. The static redraw() is sent to it and does nothing
	 * before any overlay exists.
	 */
	private static ItemsOverlay m_instance;

	private Drawable m_defaultMarker;
	private Tracky m_tracky;
	private float m_density;
	// start of the distance line, which ends at Tracky's last tapped point
	private GeoPoint m_point2;
	private Paint m_paintLine = new Paint();
	// state of the current draw or tap
	private int m_zoom;
	private MyOverlayItem m_focus;
	private MyPoi m_targeted;
	private boolean m_selectedOnly;

	public ItemsOverlay(Drawable defaultMarker, Context context, Tracky tracky) {
		m_defaultMarker = MyOverlayItem.bound(defaultMarker, false);
		m_tracky = tracky;
		m_density = context.getResources().getDisplayMetrics().density;
		m_paintLine.setColor(Color.BLACK);
		m_paintLine.setStrokeWidth(2 * m_density);
		m_paintLine.setStyle(Style.STROKE);
		m_paintLine.setAntiAlias(true);
		synchronized(m_items) {
			// the items of a previous overlay are stale, apart from a set target
			m_items.clear();
			if (null != Target.getInstance()) {
				m_items.add(Target.getInstance());
			}
		}
		m_instance = this;
	}

	static void redraw() {
		ItemsOverlay overlay = m_instance;
		if (null != overlay) {
			overlay.requestRedraw();
		}
	}

	/**
	 * A track comes and goes with its feature points.
	 */
	public static void add(MyOverlayItem item) {
		addAndRemove(Collections.singletonList(item), null);
	}

	public static void remove(MyOverlayItem item) {
		addAndRemove(null, Collections.singletonList(item));
	}

	public static void addAndRemove(List<MyOverlayItem> add, List<MyOverlayItem> remove) {
		synchronized(m_items) {
			if (null != remove) {
				for (MyOverlayItem item : remove) {
					m_items.remove(item);
					if (item instanceof Track) {
						m_items.removeAll(((Track)item).getFeaturePoints());
					}
				}
			}
			if (null != add) {
				for (MyOverlayItem item : add) {
					m_items.add(item);
					if (item instanceof Track) {
						m_items.addAll(((Track)item).getFeaturePoints());
					}
				}
			}
		}
		// The redraw is requested after the lock is released.
		redraw();
	}

	/**
	 * True for null, which stands for a bare map point.
	 */
	public static boolean exists(MyPoi poi) {
		synchronized(m_items) {
			return null == poi || m_items.contains(poi);
		}
	}

	public void resetDistanceLine() {
		m_point2 = null;
		requestRedraw();
	}

	/**
	 * The items in drawing order: Target and User last.
	 */
	private List<MyOverlayItem> getItems() {
		List<MyOverlayItem> items;
		synchronized(m_items) {
			// The copy is made under the lock, so drawing and hit-testing don't hold the lock
			// while other threads add or remove items.
			items = new ArrayList<MyOverlayItem>(m_items);
		}
		for (MyOverlayItem top : new MyOverlayItem[] { Target.getInstance(), User.getInstance() }) {
			// remove() returns false for a null or absent item, so a missing Target or User is not
			// appended.
			if (items.remove(top)) {
				items.add(top);
			}
		}
		return items;
	}

	private void prepare(MapView mapView) {
		m_zoom = mapView.getZoomLevel();
		m_focus = MyOverlayItem.getFocus();
		m_targeted = Navigator.getInstance().getTargetedPoi();
		m_selectedOnly = MySettings.GetViewSelectedTrackOnly();
	}

	/**
	 * With "selected track only" just the focused, targeted or recording track is drawn.
	 */
	private boolean isShown(Track track) {
		return !m_selectedOnly || track == m_focus || track == m_targeted || !track.isComplete();
	}

	/**
	 * Feature points of lower detail appear at higher zoom levels.
	 */
	private boolean isVisible(MyOverlayItem item) {
		if (item instanceof FeaturePoint) {
			FeaturePoint fp = (FeaturePoint)item;
			int lod = fp.getLod().ordinal();
			// A TopLevel point always shows. HighLevel shows from zoom 12, MediumLevel from 14 and
			// LowLevel from 16.
			return isShown(fp.getTrack()) && (0 == lod || 10 + 2 * lod <= m_zoom);
		}
		return true;
	}

	private Drawable getMarker(MyOverlayItem item) {
		Drawable marker = item.getMarker();
		return null == marker ? m_defaultMarker : marker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView) {
		prepare(mapView);
		Projection projection = mapView.getProjection();
		List<MyOverlayItem> items = getItems();
		for (MyOverlayItem item : items) {
			if (item instanceof Track && isShown((Track)item)) {
				drawTrack(canvas, mapView, (Track)item);
			}
		}
		GeoPoint point = null == m_tracky ? null : m_tracky.getLastTappedGeoPoint();
		// The line needs both ends: the start kept from the previous tap and Tracky's last tapped
		// point.
		if (null != m_point2 && null != point) {
			Point p2 = projection.toPixels(m_point2, null);
			Point p = projection.toPixels(point, null);
			canvas.drawLine(p2.x, p2.y, p.x, p.y, m_paintLine);
		}
		Point p = new Point();
		for (MyOverlayItem item : items) {
			if (isVisible(item)) {
				projection.toPixels(item.getPoint(), p);
				canvas.save();
				// Marker bounds are relative to the item's point, so the canvas is moved there and
				// restored after each marker.
				canvas.translate(p.x, p.y);
				getMarker(item).draw(canvas);
				canvas.restore();
			}
		}
		User user = User.getInstance();
		if (items.contains(user) && MySettings.GetViewUserDirection()) {
			// moving: GPS bearing, standing still: compass azimuth
			MyPosition position = MyPosition.getInstance();
			float angle = 0 < position.getLocation().getLocation().getSpeed() ? position.getLocation().getAnimatedBearing() : position.getOrientation().getAnimatedAzimuth();
			double rad = Math.toRadians(angle);
			float length = 40 * m_density;
			projection.toPixels(user.getPoint(), p);
			// The angle runs clockwise from north, so x uses sin and y uses minus cos because
			// screen y grows downward. For example, 90 degrees draws the 40 dp line to the right.
			canvas.drawLine(p.x, p.y, p.x + (float)(length * Math.sin(rad)), p.y - (float)(length * Math.cos(rad)), m_paintLine);
		}
	}

	/**
	 * Draws the segments that cross the view; a null point is a pause and leaves a gap. The targeted
	 * track is drawn animated, its dashes continuing over the drawn length.
	 */
	private void drawTrack(Canvas canvas, MapView mapView, Track track) {
		List<TrackPoint> points = track.getTrackPoints();
		if (null == points) {
			return;
		}
		boolean targeted = track == m_targeted;
		if (targeted) {
			track.animatePaintSelected();
		}
		Projection projection = mapView.getProjection();
		int w = mapView.getWidth();
		int h = mapView.getHeight();
		float length = 0;
		Point p = new Point();
		Point pPrev = new Point();
		synchronized(points) {
			TrackPoint prev = null;
			for (TrackPoint tp : points) {
				if (null != tp) {
					projection.toPixels(tp.getPoint(), p);
					// A segment is drawn only when its bounding box overlaps the view; for
					// example, one with both ends left of x 0 is skipped. After a pause prev is
					// null, so no line crosses the gap.
					if (null != prev && Math.max(p.x, pPrev.x) >= 0 && Math.min(p.x, pPrev.x) <= w && Math.max(p.y, pPrev.y) >= 0 && Math.min(p.y, pPrev.y) <= h) {
						// For the targeted track the last argument is 1 plus the pixel length
						// drawn so far, which keeps the dash pattern continuous; otherwise it is
						// 0.
						canvas.drawLine(pPrev.x, pPrev.y, p.x, p.y, track.getPaint(prev, tp, track == m_focus, targeted ? 1 + (int)length : 0));
						// The length counts only the segments actually drawn.
						length += (float)Math.hypot(p.x - pPrev.x, p.y - pPrev.y);
					}
					// Swapping reuses the two Point objects instead of allocating one per track
					// point; pPrev now holds this point's pixels.
					Point swap = pPrev;
					pPrev = p;
					p = swap;
				}
				prev = tp;
			}
		}
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		if (null == m_tracky) {
			return false;
		}
		prepare(mapView);
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(point, null);
		GeoPoint point2 = m_tracky.getLastTappedGeoPoint();
		// The point Tracky reports as last tapped, taken before this tap is handled, becomes the
		// start of the distance line.
		m_point2 = point2;
		List<MyOverlayItem> items = getItems();
		Point p = new Point();
		// Going from the end matches the draw order, so the marker painted on top wins the tap.
		for (int i = items.size() - 1; i >= 0; i--) {
			MyOverlayItem item = items.get(i);
			projection.toPixels(item.getPoint(), p);
			// The hit test uses marker-relative coordinates, like draw(). Hidden feature points
			// can't be tapped.
			if (isVisible(item) && getMarker(item).getBounds().contains(tap.x - p.x, tap.y - p.y)) {
				if (item instanceof Target) {
					m_tracky.showClickInfo(item.getPoint(), point2, m_targeted, true);
				}
				else if (item instanceof FeaturePoint) {
					FeaturePoint fp = (FeaturePoint)item;
					fp.getTrack().setSelectedPoint(fp.getDistance(), fp);
					m_tracky.showClickInfo(fp.getPoint(), point2, fp.getTrack(), false);
				}
				else if (item instanceof MyPoi) {
					m_tracky.showClickInfo(item.getPoint(), point2, (MyPoi)item, false);
				}
				else {
					m_tracky.showClickInfo(item.getPoint(), point2, null, false);
				}
				requestRedraw();
				return true;
			}
		}
		// the nearest track line within reach: select the point there
		double best = 10 * m_density;
		Track bestTrack = null;
		float bestDistance = 0;
		Point pPrev = new Point();
		for (MyOverlayItem item : items) {
			List<TrackPoint> points = item instanceof Track && isShown((Track)item) ? ((Track)item).getTrackPoints() : null;
			if (null == points) {
				continue;
			}
			synchronized(points) {
				TrackPoint prev = null;
				for (TrackPoint tp : points) {
					if (null != tp) {
						projection.toPixels(tp.getPoint(), p);
						if (null != prev) {
							double dx = p.x - pPrev.x;
							double dy = p.y - pPrev.y;
							double len2 = dx * dx + dy * dy;
							// t is the tap's projection onto the segment, clamped to 0..1, and a
							// zero-length segment uses its start. For example, for the segment
							// (0,0)-(10,0) and a tap at (4,3), t is 0.4 and d is 3.
							double t = 0 == len2 ? 0 : Math.max(0, Math.min(1, ((tap.x - pPrev.x) * dx + (tap.y - pPrev.y) * dy) / len2));
							double d = Math.hypot(pPrev.x + t * dx - tap.x, pPrev.y + t * dy - tap.y);
							if (d < best) {
								best = d;
								bestTrack = (Track)item;
								// The track distance is interpolated linearly; for example, prev
								// at 100 m, tp at 200 m and t 0.4 give 140 m.
								bestDistance = prev.getDistance() + (float)t * (tp.getDistance() - prev.getDistance());
							}
						}
						Point swap = pPrev;
						pPrev = p;
						p = swap;
					}
					prev = tp;
				}
			}
		}
		if (null != bestTrack) {
			bestTrack.setSelectedPoint(bestDistance, null);
			TrackPoint tp = bestTrack.getSelectedTrackPoint();
			// If the track gives no selected point, the raw tap point is used.
			m_tracky.showClickInfo(null == tp ? point : tp.getPoint(), point2, bestTrack, false);
		}
		else {
			m_tracky.showClickInfo(point, point2, null, false);
		}
		requestRedraw();
		// The tap is always consumed once a Tracky is attached.
		return true;
	}
}
