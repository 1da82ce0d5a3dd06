/*
 * Points reach a track in one of three ways: through add() while recording, through
 * setTrackPoints() on import, or through Load() from the database. All of them pass through
 * append(), which chains each point's cumulative distance, widens the bounding box, feeds the
 * Analyzer and emits pause flags and distance poles as FeaturePoints. complete() adds top, bottom
 * and finish flags, and setFeaturePoints() sorts the list and hands only the differences to
 * ItemsOverlay. Because append() carries state in m_last, setPoints() resets it, the analyzer and
 * the distance before it replays a list.
 */
package obbenex.overlay;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.mapsforge.android.maps.GeoPoint;

import obbenex.com.R;
import obbenex.com.TrackyDatabase;
import obbenex.utils.Analyzer;
import obbenex.utils.Language;
import obbenex.utils.MySettings;
import obbenex.utils.Unit;

/**
 * A recorded, imported or downloaded track. The points are null until loaded; a null entry marks
 * a pause. Points, analyzer and feature points are rebuilt from the points, only the points and
 * the distance are stored.
 */
public class Track extends MyPoi
{
	/**
	 * Load() calls onLoaded on its worker thread.
	 */
	public abstract class OnReadyListener {
		public abstract void onLoaded(Track track);
	}

	private static final long PAUSE_TIME = 60000; // ms without points that count as a pause (plus the power save interval)

	/**
	 * Null until loaded. The field is volatile so other threads see the list that the loading
	 * thread swaps in.
	 */
	private volatile List<TrackPoint> m_trackPoints = null;
	private volatile List<FeaturePoint> m_featurePoints = new ArrayList<FeaturePoint>();
	private volatile Analyzer m_analyzer = new Analyzer(false);
	private boolean m_complete;
	private float m_distance;
	private String m_downloadLink = null;
	/**
	 * Negative means nothing is selected, and getSelectedTrackPoint() then returns null.
	 */
	private float m_selectedDistance = -1;
	private FeaturePoint m_selectedFeaturePoint = null;
	/**
	 * Last point appended: the base for the next point's distance and pause test. While it is
	 * null, the bounding box below holds no valid values.
	 */
	private TrackPoint m_last = null;
	/**
	 * Bounding box of all appended points in microdegrees; getCenter() and getSpanE6() use it only
	 * once m_last is set.
	 */
	private int m_minLatitudeE6, m_maxLatitudeE6, m_minLongitudeE6, m_maxLongitudeE6;

	private Track(long id, GeoPoint point, float altitude, String title, String description, long time, int picID, int color, int colorPlus, int colorZero, int colorMin, String url, String image, String phone, String exportFile, float distance, boolean complete) {
		super(id, point, altitude, title, description, time, picID, color, colorPlus, colorZero, colorMin, url, image, phone, exportFile);
		m_distance = distance;
		m_complete = complete;
	}

	/**
	 * A track being recorded. It is stored at once; its points follow through add().
	 */
	public static Track createNew(GeoPoint point, float altitude, String title, long time, int picID, int color, int colorPlus, int colorZero, int colorMin) {
		// Id 0 and not complete: the track is recording, and store() persists it immediately.
		Track track = new Track(0, point, altitude, title, "", time, picID, color, colorPlus, colorZero, colorMin, "", "", "", "", 0, false);
		// A synchronized list, since add() appends while readers iterate under the list's lock.
		track.m_trackPoints = Collections.synchronizedList(new ArrayList<TrackPoint>());
		track.store();
		return track;
	}

	/**
	 * A search result: only its length is known until the points are downloaded.
	 */
	public static Track createFromQuery(GeoPoint point, float altitude, String title, String description, long time, int picID, int color, int colorPlus, int colorZero, int colorMin, String url, String image, String phone, float distance) {
		// Each unstored track takes one less than the previous temporary id.
		long id = (m_tempId -1);
		m_tempId = id;
		return new Track(id, point, altitude, title, description, time, picID, color, colorPlus, colorZero, colorMin, url, image, phone, "", distance, true);
	}

	/**
	 * An imported track; the importer hands over its points with setTrackPoints().
	 */
	public static Track createFromImport(GeoPoint point, float altitude, String title, String description, long time, int picID, String url, String image, String phone, String exportFile) {
		long id = (m_tempId -1);
		m_tempId = id;
		Track track = new Track(id, point, altitude, title, description, time, picID, Color.RED, Color.RED, Color.GRAY, Color.BLUE, url, image, phone, exportFile, 0, true);
		track.m_trackPoints = Collections.synchronizedList(new ArrayList<TrackPoint>());
		return track;
	}

	/**
	 * A stored track. Its points are loaded in the background.
	 */
	public static Track createFromDatabase(long id, GeoPoint point, float altitude, String title, String description, long time, int picID, int color, int colorPlus, int colorZero, int colorMin, String url, String image, String phone, String exportFile, float distance) {
		Track track = new Track(id, point, altitude, title, description, time, picID, color, colorPlus, colorZero, colorMin, url, image, phone, exportFile, distance, true);
		// Added to m_pois before its points load; Load(null) then reads them on a background
		// thread without a callback.
		m_pois.add(track);
		track.Load(null);
		return track;
	}

	public void Load(final OnReadyListener onReadyListener) {
		new Thread(new Runnable() {
			public void run() {
				// Locking the track keeps loading from interleaving with add() or updatePoles().
				// The null check means repeated Load() calls read the database only once.
				synchronized (Track.this) {
					if (null == m_trackPoints) {
						setPoints(TrackyDatabase.getTrackPoints(getId()));
					}
				}
				// The listener runs outside the lock on the worker thread, and is called even when
				// the points were already loaded.
				if (null != onReadyListener) {
					onReadyListener.onLoaded(Track.this);
				}
			}
		}).start();
	}

	/**
	 * Appends a recorded point; null ends the recording.
	 */
	public synchronized void add(TrackPoint tp) {
		// fps collects only the feature points this call creates; they are merged with the
		// existing ones below.
		List<FeaturePoint> fps = new ArrayList<FeaturePoint>();
		if (null == tp) {
			m_complete = true;
			// m_complete is set before complete() and updatePoi(), so the stored record is marked
			// finished.
			complete(m_trackPoints, fps);
			TrackyDatabase.updatePoi(this);
		}
		else {
			append(m_trackPoints, tp, false, fps);
			TrackyDatabase.addTrackPoint(this, tp);
		}
		if (!fps.isEmpty()) {
			// Prepending the current feature points gives setFeaturePoints() the full list, so
			// only the new ones are added to the map. When nothing new arises, the map is not
			// touched.
			fps.addAll(0, m_featurePoints);
			setFeaturePoints(fps);
		}
	}

	public synchronized void setTrackPoints(List<TrackPoint> points) {
		setPoints(points);
		// Stores the rebuilt list, which carries recomputed distances and its own null pause
		// entries, rather than the list passed in.
		TrackyDatabase.setTrackPoints(this, m_trackPoints);
		TrackyDatabase.updatePoi(this);
	}

	private void setPoints(List<TrackPoint> points) {
		// Everything append() derives is reset, because it chains off m_last and would otherwise
		// continue from the previous list.
		m_analyzer = new Analyzer(false);
		m_last = null;
		m_distance = 0;
		List<TrackPoint> list = Collections.synchronizedList(new ArrayList<TrackPoint>());
		List<FeaturePoint> fps = new ArrayList<FeaturePoint>();
		boolean pause = false;
		for (TrackPoint tp : points) {
			// A null entry only raises the pause flag for the next point, and append() then
			// inserts a single null. Runs of nulls collapse into one, trailing nulls are dropped,
			// and a leading null is ignored because the first point has no predecessor.
			if (null == tp) {
				pause = true;
			}
			else {
				append(list, tp, pause, fps);
				pause = false;
			}
		}
		// Only finished tracks get top, bottom and finish flags; a recording track keeps
		// m_complete false here.
		if (m_complete) {
			complete(list, fps);
		}
		m_trackPoints = list;
		setFeaturePoints(fps);
	}

	/**
	 * A gap in time, or a null before the point, makes a pause: a null entry and a pause flag at
	 * the last point.
	 */
	private void append(List<TrackPoint> points, TrackPoint tp, boolean pause, List<FeaturePoint> fps) {
		// The first point gets distance 0 and seeds the bounding box.
		if (null == m_last) {
			tp.setDistance(0);
			m_minLatitudeE6 = m_maxLatitudeE6 = tp.getPoint().latitudeE6;
			m_minLongitudeE6 = m_maxLongitudeE6 = tp.getPoint().longitudeE6;
		}
		else {
			long pauseTime = tp.getTime() - m_last.getTime();
			// The allowed gap is PAUSE_TIME, plus GetGPSconfigMaxTime() when power save is on.
			// Without power save, a gap of 60001 ms already counts as a pause.
			if (pause || PAUSE_TIME + (MySettings.GetGPSconfigPowerSave() ? MySettings.GetGPSconfigMaxTime() : 0) < pauseTime) {
				StringBuffer sb = new StringBuffer(32);
				Unit.GetTimeText(pauseTime / 1000, sb);
				points.add(null);
				m_analyzer.noFix();
				// The pause flag sits at the point before the gap. Its label gives the gap length
				// in whole seconds, as passed to GetTimeText().
				fps.add(new FeaturePoint(this, m_last, R.drawable.flagpaused, Language.S_Paused() + " " + sb, FeaturePoint.Lod.TopLevel));
			}
			// The distance keeps accumulating across a pause, so the straight line across the gap
			// is counted.
			tp.setDistance(m_last.getDistance() + m_last.distanceTo(tp));
			addPoles(m_last, tp, fps);
		}
		m_minLatitudeE6 = Math.min(m_minLatitudeE6, tp.getPoint().latitudeE6);
		m_maxLatitudeE6 = Math.max(m_maxLatitudeE6, tp.getPoint().latitudeE6);
		m_minLongitudeE6 = Math.min(m_minLongitudeE6, tp.getPoint().longitudeE6);
		m_maxLongitudeE6 = Math.max(m_maxLongitudeE6, tp.getPoint().longitudeE6);
		points.add(tp);
		m_analyzer.add(tp);
		// m_distance always equals the cumulative distance of the last appended point.
		m_distance = tp.getDistance();
		m_last = tp;
	}

	/**
	 * A pole at each full distance unit: large every 10, medium every 5, small otherwise.
	 */
	private void addPoles(TrackPoint tp0, TrackPoint tp1, List<FeaturePoint> fps) {
		// Length of one display distance unit in meters; a pole goes at every multiple of it.
		float pole = Unit.GetDistanceToMeters(1);
		// Example with 1000 m poles: a segment from 1800 to 4200 m gives k = 2, 3 and 4. A segment
		// starting at exactly 2000 m begins with k = 3, so a pole is never repeated at a shared
		// endpoint.
		for (int k = (int)(tp0.getDistance() / pole) + 1; k * pole <= tp1.getDistance(); k++) {
			StringBuffer sb = new StringBuffer(32);
			Unit.GetDistanceText(k * pole, sb);
			// The pole is interpolated at its offset in meters past tp0.
			TrackPoint tp = TrackPoint.createInBetween(tp0, tp1, k * pole - tp0.getDistance());
			// k = 10, 20, ... give large poles and k = 5, 15, ... give medium ones; the rest are
			// small.
			if (0 == k % 10) {
				fps.add(new FeaturePoint(this, tp, R.drawable.polelarge, sb.toString(), FeaturePoint.Lod.HighLevel));
			}
			else if (0 == k % 5) {
				fps.add(new FeaturePoint(this, tp, R.drawable.polemedium, sb.toString(), FeaturePoint.Lod.MediumLevel));
			}
			else {
				fps.add(new FeaturePoint(this, tp, R.drawable.polesmall, sb.toString(), FeaturePoint.Lod.LowLevel));
			}
		}
	}

	/**
	 * Flags the highest and lowest point and the finish, and ends the analysis.
	 */
	private void complete(List<TrackPoint> points, List<FeaturePoint> fps) {
		// A track without points gets no flags, but its analyzer is still marked complete.
		if (null != m_last) {
			// Starting from the last point and replacing only on a strictly higher or lower
			// altitude means that on ties the last point wins if it shares the extreme, and
			// otherwise the earliest point with that altitude does.
			TrackPoint top = m_last;
			TrackPoint bottom = m_last;
			// The list is locked during iteration because other threads may append to it.
			synchronized (points) {
				for (TrackPoint tp : points) {
					if (null != tp && tp.getAltitude() > top.getAltitude()) top = tp;
					if (null != tp && tp.getAltitude() < bottom.getAltitude()) bottom = tp;
				}
			}
			StringBuffer sb = new StringBuffer(32);
			Unit.GetAltitudeText((float)top.getAltitude(), sb);
			fps.add(new FeaturePoint(this, top, R.drawable.flagtop, Language.S_Max() + ": " + sb, FeaturePoint.Lod.HighLevel));
			Unit.GetAltitudeText((float)bottom.getAltitude(), sb);
			fps.add(new FeaturePoint(this, bottom, R.drawable.flagbottom, Language.S_Min() + ": " + sb, FeaturePoint.Lod.HighLevel));
			fps.add(new FeaturePoint(this, m_last, R.drawable.flagfinish, Language.S_Finish(), FeaturePoint.Lod.TopLevel));
		}
		m_analyzer.setComplete();
	}

	/**
	 * Publishes the feature points in time order and swaps the changed ones on the map.
	 */
	private void setFeaturePoints(List<FeaturePoint> fps) {
		Collections.sort(fps, new Comparator<FeaturePoint>() {
			public int compare(FeaturePoint fp1, FeaturePoint fp2) {
				// Orders by time; ties are broken by distance along the track.
				return fp1.getTime() < fp2.getTime() ? -1 : fp1.getTime() > fp2.getTime() ? 1 : Float.compare(fp1.getDistance(), fp2.getDistance());
			}});
		// removeAll relies on FeaturePoint equality. add holds the points that are new to the list
		// and remove holds the points that are gone.
		List<MyOverlayItem> add = new ArrayList<MyOverlayItem>(fps);
		add.removeAll(m_featurePoints);
		List<MyOverlayItem> remove = new ArrayList<MyOverlayItem>(m_featurePoints);
		remove.removeAll(fps);
		m_featurePoints = fps;
		// The map is changed only while this track is shown on it.
		if (ItemsOverlay.exists(this)) {
			ItemsOverlay.addAndRemove(add, remove);
		}
	}

	/**
	 * Rebuilds the poles, e.g. after the distance unit changed.
	 */
	public synchronized void updatePoles() {
		// A track whose points are not loaded has no poles to rebuild.
		if (null == m_trackPoints) {
			return;
		}
		List<FeaturePoint> fps = new ArrayList<FeaturePoint>();
		for (FeaturePoint fp : m_featurePoints) {
			int id = fp.getResourceID();
			// Pause and altitude flags are kept; only poles are dropped and recomputed.
			if (R.drawable.polelarge != id && R.drawable.polemedium != id && R.drawable.polesmall != id) {
				fps.add(fp);
			}
		}
		TrackPoint prev = null;
		synchronized (m_trackPoints) {
			// Null pause entries are skipped while prev carries over, so poles also fall across
			// gaps, as append() places them.
			for (TrackPoint tp : m_trackPoints) {
				if (null != tp) {
					if (null != prev) {
						addPoles(prev, tp, fps);
					}
					prev = tp;
				}
			}
		}
		setFeaturePoints(fps);
	}

	public List<TrackPoint> getTrackPoints() {
		return m_trackPoints;
	}

	public List<FeaturePoint> getFeaturePoints() {
		return m_featurePoints;
	}

	public Analyzer getAnalyzer() {
		return m_analyzer;
	}

	public boolean isComplete() {
		return m_complete;
	}

	public float getDistance() {
		return m_distance;
	}

	public String getDownloadLink() {
		return m_downloadLink;
	}

	public void setDownloadLink(String downloadLink) {
		m_downloadLink = downloadLink;
	}

	public long getTimeFirstTrackPoint() {
		List<TrackPoint> points = m_trackPoints;
		// Falls back to the item's own time when the points are not loaded or the list is empty.
		return (null == points || points.isEmpty()) ? getTime() : points.get(0).getTime();
	}

	public void setSelectedPoint(float distance, FeaturePoint fp) {
		m_selectedDistance = distance;
		m_selectedFeaturePoint = fp;
	}

	public FeaturePoint getSelectedFeaturePoint() {
		return m_selectedFeaturePoint;
	}

	/**
	 * The point at the selected distance, interpolated between the track points around it.
	 */
	public TrackPoint getSelectedTrackPoint() {
		List<TrackPoint> points = m_trackPoints;
		if (0 > m_selectedDistance || null == points) {
			return null;
		}
		synchronized (points) {
			TrackPoint prev = null;
			for (TrackPoint tp : points) {
				if (null == tp) {
					continue;
				}
				// Returns the first point that reaches the distance, interpolated from the
				// previous one. Example: 150 m between points at 100 and 200 m gives a point 50 m
				// past the first. A distance of 0 gives the first point, and one past the end
				// gives the last.
				if (m_selectedDistance <= tp.getDistance()) {
					return (null == prev || m_selectedDistance == tp.getDistance()) ? tp : TrackPoint.createInBetween(prev, tp, m_selectedDistance - prev.getDistance());
				}
				prev = tp;
			}
			return prev;
		}
	}

	public GeoPoint getCenter() {
		if (null == m_last) {
			return super.getCenter();
		}
		// Midpoint of the bounding box, using integer averaging of the microdegree values.
		return new GeoPoint((m_minLatitudeE6 + m_maxLatitudeE6) / 2, (m_minLongitudeE6 + m_maxLongitudeE6) / 2);
	}

	public GeoPoint getSpanE6() {
		if (null == m_last) {
			return super.getSpanE6();
		}
		// The GeoPoint here carries latitude and longitude extents, not a position.
		return new GeoPoint(m_maxLatitudeE6 - m_minLatitudeE6, m_maxLongitudeE6 - m_minLongitudeE6);
	}

	/**
	 * Paint for the segment tpPrev to tp: the animated paint while a length is reachable, else the
	 * selected or unselected one. Its colour follows the Trackalyzer style: plus, zero or min by the
	 * segment against the average (altitude or speed), the slope, or the speed change.
	 */
	public Paint getPaint(TrackPoint tpPrev, TrackPoint tp, boolean selected, int lengthReachable) {
		// The Paint returned by the getter is recoloured in place for each segment.
		Paint paint = 0 != lengthReachable ? getPaintSelectedAnimated(lengthReachable) : selected ? getPaintSelected() : getPaintUnselected();
		if (null != tpPrev && null != tp) {
			MySettings.TrackStyleType style = MySettings.GetTrackalyzerStyle();
			float delta;
			float margin;
			if (MySettings.TrackStyleType.SPEED_AVG == style) {
				float avg = m_analyzer.getSpeedAvg(MySettings.GetTrackalyzerExcludeStops());
				delta = tp.getSpeed() - avg;
				// The margin is 1% of the average. Example: with an average of 5 m/s the margin is
				// 0.05, so 5.03 m/s gets the zero colour and 5.1 m/s the plus colour.
				margin = 0.01f * avg;
			}
			else if (MySettings.TrackStyleType.SPEED_PLUS_MIN == style) {
				delta = tp.getSpeed() - tpPrev.getSpeed();
				margin = 0.01f * tpPrev.getSpeed();
			}
			else if (MySettings.TrackStyleType.ALTITUDE_AVG == style) {
				float avg = m_analyzer.getAltitudeAvg();
				delta = (float)tp.getAltitude() - avg;
				margin = 0.01f * Math.abs(avg);
			}
			else if (MySettings.TrackStyleType.ALTITUDE_SLOPE == style) {
				float d = tpPrev.distanceTo(tp);
				// Rise over run of this segment with a fixed margin of 0.01 (1%). Coincident
				// points give 0, which maps to the zero colour.
				delta = 0 < d ? (float)(tp.getAltitude() - tpPrev.getAltitude()) / d : 0;
				margin = 0.01f;
			}
			else {
				// Any other style leaves the paint's colour unchanged.
				return paint;
			}
			paint.setColor(margin < delta ? getColorPlus() : -margin > delta ? getColorMin() : getColorZero());
		}
		return paint;
	}
}
