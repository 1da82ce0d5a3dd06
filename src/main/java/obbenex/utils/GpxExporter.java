/*
 * Writes POIs and tracks as GPX text files and reports every step to a single listener. Both
 * public save methods first group the items into an ordered map of file name to items, then hand
 * it to the private save. That method writes one file per entry until a cancel or an error. Each
 * write emits all waypoints first, then the tracks, loading a track's points first when they are
 * not in memory yet. The static helpers build escaped elements and leave out anything empty, so a
 * missing value writes no tag at all.
 */
package obbenex.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.mapsforge.android.maps.GeoPoint;

import obbenex.com.Icons;
import obbenex.overlay.Buddy;
import obbenex.overlay.MyPoi;
import obbenex.overlay.Track;
import obbenex.overlay.TrackPoint;

/**
 * Writes POIs and tracks as GPX 1.1, one file per export file name. Waypoints carry the icon name in
 * sym, the web link and the image as links (the image link typed "image") and the phone in an
 * extension; track points carry elevation, time and speed. GpxImporter reads all of it back.
 */
public class GpxExporter {
	/**
	 * Callbacks run on the thread that calls save. Each file gets onProgress and then either
	 * onSkip, or an optional onOverwrite followed by onExport and one onExported per item. A
	 * single onCompleted ends the run, preceded by onCancelled after a cancel.
	 */
	public abstract class OnReadyListener {
		public abstract void onProgress(String message);
		public abstract void onSkip(String filename);
		public abstract void onOverwrite(String filename);
		public abstract void onExport(String filename);
		public abstract void onExported(MyPoi poi);
		public abstract void onCompleted();
		public abstract void onCancelled();
		public abstract void onError(String message);
	}

	/**
	 * Prefix of the custom extension elements. GpxImporter looks names up with this same prefix,
	 * so both sides must agree on it.
	 */
	static final String NS = "obx";
	private OnReadyListener m_listener;
	/**
	 * Volatile so that a cancel from another thread is seen by the loop. It is checked only
	 * between files and never reset, so one exporter serves one run.
	 */
	private volatile boolean m_cancel = false;
	private final SimpleDateFormat m_sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

	public GpxExporter() {
		// The trailing 'Z' in the pattern is a literal, so the times are only correct once the
		// zone is set to UTC here.
		m_sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public void setOnCompletedListener(OnReadyListener listener) {
		m_listener = listener;
	}

	public void cancel() {
		m_cancel = true;
	}

	/**
	 * Buddies are left out. The others are grouped by their export file, in list order.
	 */
	public void save(List<MyPoi> pois, String folder) {
		Map<String, List<MyPoi>> files = new LinkedHashMap<String, List<MyPoi>>();
		// The list's own lock is held while grouping, so code that locks the same list cannot
		// change it mid-iteration.
		synchronized (pois) {
			for (MyPoi poi : pois) {
				if (!(poi instanceof Buddy)) {
					List<MyPoi> file = files.get(poi.getExportFile());
					if (null == file) {
						file = new ArrayList<MyPoi>();
						files.put(poi.getExportFile(), file);
					}
					file.add(poi);
				}
			}
		}
		save(files, folder);
	}

	/**
	 * Writes every POI of that export file to folder + "/" + exportFile.
	 */
	public void save(String exportFile, String folder) {
		Map<String, List<MyPoi>> files = new LinkedHashMap<String, List<MyPoi>>();
		files.put(exportFile, MyPoi.getPois(exportFile));
		save(files, folder);
	}

	private void save(Map<String, List<MyPoi>> files, String folder) {
		try {
			for (Map.Entry<String, List<MyPoi>> entry : files.entrySet()) {
				if (m_cancel) {
					break;
				}
				// Any exception aborts the remaining files and is reported once through onError.
				// onCompleted still follows.
				write(entry.getKey(), entry.getValue(), folder);
			}
		} catch (Exception e) {
			m_listener.onError(e.toString());
		}
		// After a cancel, both onCancelled and onCompleted are sent, in that order.
		if (m_cancel) {
			m_listener.onCancelled();
		}
		m_listener.onCompleted();
	}

	private void write(String filename, List<MyPoi> pois, String folder) throws Exception {
		m_listener.onProgress(filename);
		File file = new File(folder, filename);
		// An existing file is kept unless the overwrite setting is on. A skipped file gets no
		// onExport or onExported.
		if (file.exists()) {
			if (!MySettings.GetFolderOverwriteFiles()) {
				m_listener.onSkip(filename);
				return;
			}
			m_listener.onOverwrite(filename);
		}
		// Writes UTF-8 to match the XML declaration. The finally closes the stream even when a
		// write throws.
		Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		try {
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"obbenex\" xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:"
					+ NS + "=\"urn:obbenex:gpx\">\n");
			// GPX wants all waypoints before the tracks.
			for (MyPoi poi : pois) {
				if (!(poi instanceof Track)) {
					w.write("<wpt" + latLon(poi.getPoint()) + "><ele>" + poi.getAltitude() + "</ele>"
							+ element("time", m_sdf.format(poi.getTime())) + element("name", poi.getTitle())
							+ element("desc", poi.getSnippet()) + links(poi)
							+ element("sym", Icons.getName(poi.getResourceID())) + extension("phone", poi.getPhone()) + "</wpt>\n");
				}
			}
			for (MyPoi poi : pois) {
				if (poi instanceof Track) {
					w.write("<trk>" + element("name", poi.getTitle()) + element("desc", poi.getSnippet()) + links(poi)
							+ extension("sym", Icons.getName(poi.getResourceID())) + "\n<trkseg>\n");
					List<TrackPoint> points = trackPoints((Track) poi);
					synchronized (points) {
						for (TrackPoint tp : points) {
							// A null entry marks a pause: it closes the open segment and opens
							// another. A track with k nulls therefore gets k+1 segments.
							if (null == tp) {
								w.write("</trkseg>\n<trkseg>\n");
							} else {
								w.write("<trkpt" + latLon(tp.getPoint()) + "><ele>" + tp.getAltitude() + "</ele>"
										+ element("time", m_sdf.format(tp.getTime()))
										+ extension("speed", String.valueOf(tp.getSpeed())) + "</trkpt>\n");
							}
						}
					}
					w.write("</trkseg>\n</trk>\n");
				}
			}
			w.write("</gpx>\n");
		} finally {
			w.close();
		}
		// onExport and onExported are sent only once the file has been closed without an
		// exception.
		m_listener.onExport(filename);
		for (MyPoi poi : pois) {
			m_listener.onExported(poi);
		}
	}

	/**
	 * The points of a track not loaded yet are loaded first; this runs on the caller's worker thread.
	 */
	private List<TrackPoint> trackPoints(Track track) throws InterruptedException {
		if (null == track.getTrackPoints()) {
			final CountDownLatch loaded = new CountDownLatch(1);
			track.Load(track.new OnReadyListener() {
				public void onLoaded(Track t) {
					loaded.countDown();
				}
			});
			// Blocks until onLoaded counts down. If Load called back before returning, await
			// returns at once.
			loaded.await();
		}
		return track.getTrackPoints();
	}

	private static String latLon(GeoPoint p) {
		// Example: latitudeE6 52520008 prints as lat="52.520008". Six decimals keep the full E6
		// precision.
		return String.format(Locale.US, " lat=\"%.6f\" lon=\"%.6f\"", p.latitudeE6 / 1E6, p.longitudeE6 / 1E6);
	}

	private static String links(MyPoi poi) {
		String ret = "";
		if (!empty(poi.getUrl())) {
			ret += "<link href=\"" + escape(poi.getUrl()) + "\"/>";
		}
		if (!empty(poi.getImage())) {
			// The type element marks the image link. GpxImporter.link tells the two links apart by
			// a type starting with "image".
			ret += "<link href=\"" + escape(poi.getImage()) + "\"><type>image</type></link>";
		}
		return ret;
	}

	private static String extension(String name, String value) {
		return empty(value) ? "" : "<extensions>" + element(NS + ":" + name, value) + "</extensions>";
	}

	private static boolean empty(String value) {
		return null == value || 0 == value.length();
	}

	/**
	 * Empty values are left out.
	 */
	private static String element(String name, String value) {
		return empty(value) ? "" : "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	private static String escape(String s) {
		// & is replaced first so that the entities added by the later replacements are not escaped
		// twice.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
