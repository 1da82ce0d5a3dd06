/*
 * Keeps one SQLiteOpenHelper and one writable database in static fields. init must run before any
 * other static method, since they all use m_db. Those methods are synchronized on the class, so
 * database access is serialised. retrievePOIsAndTracks turns every pois row into a Track or a
 * MyPoi. The other methods write POIs back and store or load a track's points in insertion order.
 */
package obbenex.com;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.mapsforge.android.maps.GeoPoint;

import obbenex.overlay.MyPoi;
import obbenex.overlay.Track;
import obbenex.overlay.TrackPoint;

/**
 * Static facade over the SQLite database of stored POIs and tracks (ids 1..99999) and the track
 * points. The schema SQL is in the string resources TrackyDatabase_*. A track point row without
 * coordinates is a pause.
 */
public class TrackyDatabase extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "tracky.db";
	/**
	 * Raising this version makes onUpgrade run with the old number. A new version therefore needs
	 * a new upgrade string and a matching if below.
	 */
	private static final int DATABASE_VERSION = 6;
	private static final String[] COLUMNS = { "_id", "track", "latitudeE6", "longitudeE6", "altitude", "title", "description", "time", "icon", "url", "image", "phone", "exportfile", "color", "colorplus", "colorzero", "colormin", "distance" };
	private static final String[] POINT_COLUMNS = { "latitudeE6", "longitudeE6", "altitude", "speed", "time", "distance" };

	private static TrackyDatabase m_helper;
	private static SQLiteDatabase m_db;

	private Context m_context;

	private TrackyDatabase(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		m_context = context;
	}

	public static synchronized void init(Context context)
	{
		Context appContext = context.getApplicationContext();
		// A new helper is made only on the first call or when a different application context
		// arrives; otherwise the open database is reused.
		if (null == m_helper || m_helper.m_context != appContext)
		{
			m_helper = new TrackyDatabase(appContext);
			m_db = m_helper.getWritableDatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		execSQL(db, R.string.TrackyDatabase_onCreate);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The steps are cumulative. For example, a version 4 database runs only the 4to5 and 5to6
		// steps, in that order.
		if (oldVersion < 4)
			execSQL(db, R.string.TrackyDatabase_onUpgrade3to4);
		if (oldVersion < 5)
			execSQL(db, R.string.TrackyDatabase_onUpgrade4to5);
		if (oldVersion < 6)
			execSQL(db, R.string.TrackyDatabase_onUpgrade5to6);
	}

	private void execSQL(SQLiteDatabase db, int resId)
	{
		// A resource may hold several statements separated by semicolons, and each one is run on
		// its own. Blank pieces, such as the one after a final semicolon, are skipped. The SQL
		// therefore must not contain a semicolon inside a literal or a trigger body.
		for (String sql : m_context.getString(resId).split(";"))
		{
			if (0 < sql.trim().length())
				db.execSQL(sql);
		}
	}

	private static boolean stored(long id)
	{
		// Ids from 1 to 99999 are rows of this database. Zero, negative ids and ids from 100000
		// up, such as Buddy ids, are not stored, so update, delete and the track point writers
		// ignore them.
		return 0 < id && id < 100000;
	}

	private static String[] args(long id)
	{
		return new String[] { Long.toString(id) };
	}

	public static synchronized void retrievePOIsAndTracks()
	{
		// Rows are ordered by _id, so objects are created in insertion order. The column indexes
		// below follow COLUMNS; for example, 1 is track and 17 is distance.
		Cursor c = m_db.query("pois", COLUMNS, null, null, null, null, "_id");
		while (c.moveToNext())
		{
			GeoPoint point = new GeoPoint(c.getInt(2), c.getInt(3));
			// The track flag picks the factory. Tracks also receive the four colours and the
			// distance, which plain POIs don't take.
			if (0 != c.getInt(1))
				Track.createFromDatabase(c.getLong(0), point, c.getFloat(4), c.getString(5), c.getString(6), c.getLong(7), c.getInt(8), c.getInt(13), c.getInt(14), c.getInt(15), c.getInt(16), c.getString(9), c.getString(10), c.getString(11), c.getString(12), c.getFloat(17));
			else
				MyPoi.createFromDatabase(c.getLong(0), point, c.getFloat(4), c.getString(5), c.getString(6), c.getLong(7), c.getInt(8), c.getString(9), c.getString(10), c.getString(11), c.getString(12));
		}
		c.close();
	}

	private static ContentValues values(MyPoi poi)
	{
		ContentValues v = new ContentValues();
		v.put("track", poi instanceof Track ? 1 : 0);
		v.put("latitudeE6", poi.getPoint().latitudeE6);
		v.put("longitudeE6", poi.getPoint().longitudeE6);
		v.put("altitude", poi.getAltitude());
		v.put("title", poi.getTitle());
		v.put("description", poi.getSnippet());
		v.put("time", poi.getTime());
		v.put("icon", poi.getResourceID());
		v.put("url", poi.getUrl());
		v.put("image", poi.getImage());
		v.put("phone", poi.getPhone());
		v.put("exportfile", poi.getExportFile());
		v.put("color", poi.getColor());
		v.put("colorplus", poi.getColorPlus());
		v.put("colorzero", poi.getColorZero());
		v.put("colormin", poi.getColorMin());
		// Distance is written only for tracks, so a POI row leaves that column unset.
		if (poi instanceof Track)
			v.put("distance", ((Track)poi).getDistance());
		return v;
	}

	/**
	 * Inserts the POI or track (with its points, if loaded) and gives it the new row id.
	 */
	public static synchronized void addPoi(MyPoi poi)
	{
		// The transaction makes the POI row and its points appear together or not at all. If an
		// exception leaves the try, endTransaction runs without setTransactionSuccessful and rolls
		// back.
		m_db.beginTransaction();
		try
		{
			// The row id returned by insert becomes the POI's id, which updatePoi and delPoi check
			// through stored(). Android's insert returns -1 when the insert fails.
			poi.setId(m_db.insert("pois", null, values(poi)));
			if (poi instanceof Track && null != ((Track)poi).getTrackPoints())
				insertTrackPoints(poi.getId(), ((Track)poi).getTrackPoints());
			m_db.setTransactionSuccessful();
		}
		finally
		{
			m_db.endTransaction();
		}
	}

	public static synchronized void updatePoi(MyPoi poi)
	{
		if (stored(poi.getId()))
			m_db.update("pois", values(poi), "_id=?", args(poi.getId()));
	}

	public static synchronized void delPoi(MyPoi poi)
	{
		if (stored(poi.getId()))
		{
			// The points are deleted before the POI row; both are keyed by the same id.
			m_db.delete("trackpoints", "poi_id=?", args(poi.getId()));
			m_db.delete("pois", "_id=?", args(poi.getId()));
		}
	}

	public static synchronized void delPoi(ArrayList<MyPoi> pois)
	{
		// Each delPoi runs inside this one transaction, so the whole batch commits once. POIs with
		// ids out of range are skipped.
		m_db.beginTransaction();
		try
		{
			for (MyPoi poi : pois)
				delPoi(poi);
			m_db.setTransactionSuccessful();
		}
		finally
		{
			m_db.endTransaction();
		}
	}

	private static void insertTrackPoints(long trackId, List<TrackPoint> points)
	{
		// The list is locked while iterating, matching the synchronized blocks that Navigator and
		// ItemsOverlay use on the same list.
		synchronized (points)
		{
			for (TrackPoint tp : points)
				insertTrackPoint(trackId, tp);
		}
	}

	private static void insertTrackPoint(long trackId, TrackPoint tp)
	{
		ContentValues v = new ContentValues();
		v.put("poi_id", trackId);
		// A null point writes a row with only poi_id. getTrackPoints reads that row back as a
		// pause because its latitude is null.
		if (null != tp)
		{
			v.put("latitudeE6", tp.getPoint().latitudeE6);
			v.put("longitudeE6", tp.getPoint().longitudeE6);
			v.put("altitude", tp.getAltitude());
			v.put("speed", tp.getSpeed());
			v.put("time", tp.getTime());
			v.put("distance", tp.getDistance());
		}
		m_db.insert("trackpoints", null, v);
	}

	/**
	 * Appends one point (null = pause) to a stored track.
	 */
	public static synchronized void addTrackPoint(Track track, TrackPoint tp)
	{
		if (stored(track.getId()))
			insertTrackPoint(track.getId(), tp);
	}

	/**
	 * Replaces all points of a stored track.
	 */
	public static synchronized void setTrackPoints(Track track, List<TrackPoint> points)
	{
		if (stored(track.getId()))
		{
			m_db.beginTransaction();
			try
			{
				// The delete and the insert share one transaction, so a failure leaves the old
				// points in place.
				m_db.delete("trackpoints", "poi_id=?", args(track.getId()));
				insertTrackPoints(track.getId(), points);
				m_db.setTransactionSuccessful();
			}
			finally
			{
				m_db.endTransaction();
			}
		}
	}

	/**
	 * The stored points of a track in order, with null for each pause.
	 */
	public static synchronized List<TrackPoint> getTrackPoints(long trackId)
	{
		List<TrackPoint> points = new ArrayList<TrackPoint>();
		Cursor c = m_db.query("trackpoints", POINT_COLUMNS, "poi_id=?", args(trackId), null, null, "_id");
		while (c.moveToNext())
		{
			TrackPoint tp = null;
			// A null latitude marks the pause rows written by insertTrackPoint, and these become
			// null entries in the list.
			if (!c.isNull(0))
			{
				tp = new TrackPoint(new GeoPoint(c.getInt(0), c.getInt(1)), c.getDouble(2), c.getFloat(3), c.getLong(4));
				// The distance is set separately because the constructor takes none.
				tp.setDistance(c.getFloat(5));
			}
			points.add(tp);
		}
		c.close();
		return points;
	}
}
