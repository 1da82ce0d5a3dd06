/*
 * Turns GPX documents into POIs and tracks, from a single file, from all .gpx files of a folder,
 * or from a URL. Each source is parsed into a DOM and passed to importDocument. That method
 * creates waypoints (files only), then tracks, whose segments are joined into one point list with
 * null between them. Items from files are stored and reported through onImported. Items from a URL
 * are only reported. The static helpers read child text, links, times and icons, and turn a
 * missing value into "" or 0 instead of failing.
 */
package obbenex.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.mapsforge.android.maps.GeoPoint;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import obbenex.com.Icons;
import obbenex.com.R;
import obbenex.overlay.MyPoi;
import obbenex.overlay.Track;
import obbenex.overlay.TrackPoint;

/**
 * Reads GPX 1.1 waypoints and tracks (as written by GpxExporter, or by other programs). The file
 * name becomes the export file of every item, so a file counts as imported while POIs of that
 * export file exist.
 */
public class GpxImporter {
	public abstract class OnReadyListener {
		public abstract void onProgress(String message);
		public abstract void onSkip(String filename);
		public abstract void onOverwrite(String filename);
		public abstract void onImport(String filename);
		public abstract void onImported(MyPoi poi);
		public abstract void onCompleted();
		public abstract void onCancelled();
		public abstract void onError(String message);
	}

	private OnReadyListener m_listener;
	/**
	 * Volatile so that a cancel from another thread is seen. It is checked between files and
	 * between items, and never reset.
	 */
	private volatile boolean m_cancel = false;

	public void setOnCompletedListener(OnReadyListener listener) {
		m_listener = listener;
	}

	public void cancel() {
		m_cancel = true;
	}

	/**
	 * Imports a .gpx file, or every .gpx file of a folder, and stores the items. A file already
	 * imported is skipped, or its POIs are replaced when the overwrite setting is on.
	 */
	public void load(String path) {
		File file = new File(path);
		// A directory yields its .gpx files, matched case-insensitively. Any other path is taken
		// as a single file, whatever its extension.
		File[] files = file.isDirectory() ? file.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return f.isFile() && f.getName().toLowerCase().endsWith(".gpx");
			}
		}) : new File[] { file };
		Arrays.sort(files);
		for (File f : files) {
			final String filename = f.getName();
			if (m_cancel) {
				break;
			}
			try {
				m_listener.onProgress(filename);
				ArrayList<MyPoi> existing = MyPoi.getPois(filename);
				if (0 < existing.size() && !MySettings.GetFolderOverwritePOIs()) {
					m_listener.onSkip(filename);
					continue;
				}
				// Parsing comes before the old POIs are deleted, so a file that fails to parse
				// leaves the earlier import intact.
				final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
				if (0 < existing.size()) {
					m_listener.onOverwrite(filename);
					for (MyPoi poi : existing) {
						poi.delete();
					}
				}
				m_listener.onImport(filename);
				importDocument(doc, filename, true);
			} catch (Exception e) {
				// An error ends only this file; the loop goes on with the next one. Items of this
				// file stored before the error stay stored.
				m_listener.onError(filename + ": " + e.getMessage());
			}
		}
		finish();
	}

	/**
	 * Downloads a GPX and hands over its tracks without storing them.
	 */
	public void load(String exportFile, URL url) {
		try {
			m_listener.onProgress(exportFile);
			final InputStream is = url.openStream();
			try {
				// fromFile is false, so waypoints are ignored and tracks are not stored.
				importDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is), exportFile, false);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			m_listener.onError(exportFile + ": " + e.getMessage());
		}
		finish();
	}

	private void finish() {
		if (m_cancel) {
			m_listener.onCancelled();
		}
		m_listener.onCompleted();
	}

	/**
	 * Waypoints are imported only from files; items from files are stored.
	 */
	private void importDocument(Document doc, String exportFile, boolean fromFile) {
		if (fromFile) {
			final NodeList wpts = doc.getElementsByTagName("wpt");
			// Testing m_cancel in the condition lets a cancel stop mid-document. Items already
			// stored stay stored.
			for (int i = 0; i < wpts.getLength() && !m_cancel; i++) {
				final Element wpt = (Element) wpts.item(i);
				final TrackPoint tp = trackPoint(wpt);
				// A waypoint without a time gets the import time. sym picks the icon, and the blue
				// pin is used when sym is empty or unknown.
				final MyPoi poi = MyPoi.createFromImport(tp.getPoint(), (float) tp.getAltitude(), text(wpt, "name"),
						text(wpt, "desc"), 0 == tp.getTime() ? System.currentTimeMillis() : tp.getTime(),
						icon(text(wpt, "sym"), R.drawable.xpinblue), link(wpt, false), link(wpt, true),
						text(wpt, GpxExporter.NS + ":phone"), exportFile);
				poi.store();
				m_listener.onImported(poi);
			}
		}
		final NodeList trks = doc.getElementsByTagName("trk");
		for (int i = 0; i < trks.getLength() && !m_cancel; i++) {
			final Element trk = (Element) trks.item(i);
			final List<TrackPoint> points = new ArrayList<TrackPoint>();
			// Example: segments with 3, 0 and 2 points give six entries, with one null between the
			// 3 and the 2. The empty segment adds no marker.
			final NodeList segs = trk.getElementsByTagName("trkseg");
			for (int j = 0; j < segs.getLength(); j++) {
				final NodeList pts = ((Element) segs.item(j)).getElementsByTagName("trkpt");
				// A new segment after points means a pause.
				if (0 < pts.getLength() && 0 < points.size()) {
					points.add(null);
				}
				for (int k = 0; k < pts.getLength(); k++) {
					points.add(trackPoint((Element) pts.item(k)));
				}
			}
			// A track without points has no place on the map.
			if (0 == points.size()) {
				continue;
			}
			// The first point places the track and gives its time, which falls back to now when
			// that point has none.
			final TrackPoint first = points.get(0);
			final Track track = Track.createFromImport(first.getPoint(), (float) first.getAltitude(), text(trk, "name"),
					text(trk, "desc"), 0 == first.getTime() ? System.currentTimeMillis() : first.getTime(),
					icon(text(trk, GpxExporter.NS + ":sym"), R.drawable.xflaggreen), link(trk, false), link(trk, true), "",
					exportFile);
			// The list handed over keeps the null pause markers, the same form GpxExporter writes
			// back as separate segments.
			track.setTrackPoints(points);
			if (fromFile) {
				track.store();
			}
			m_listener.onImported(track);
		}
	}

	/**
	 * Missing elevation, time or speed give 0.
	 */
	private static TrackPoint trackPoint(Element e) {
		// Coordinates are rounded to E6 integers, so lat 52.5200084 becomes 52520008. A missing
		// lat or lon reads as "" and makes parseDouble throw, which ends the whole document.
		final GeoPoint point = new GeoPoint((int) Math.round(Double.parseDouble(e.getAttribute("lat")) * 1E6),
				(int) Math.round(Double.parseDouble(e.getAttribute("lon")) * 1E6));
		final String ele = text(e, "ele");
		final String speed = text(e, GpxExporter.NS + ":speed");
		return new TrackPoint(point, 0 == ele.length() ? 0.0 : Double.parseDouble(ele),
				0 == speed.length() ? 0.0f : Float.parseFloat(speed), time(text(e, "time")));
	}

	/**
	 * ISO 8601 times, with or without milliseconds; 0 when missing or unreadable.
	 */
	private static long time(String s) {
		// X accepts Z as UTC as well as numeric offsets, so the exporter's ".SSS'Z'" times parse
		// with the first format. Times without milliseconds fall through to the second.
		for (String format : new String[] { "yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX" }) {
			try {
				// An empty string fails both formats and yields 0, which callers turn into the
				// current time.
				return new SimpleDateFormat(format, Locale.US).parse(s.trim()).getTime();
			} catch (ParseException e) {
			}
		}
		return 0;
	}

	private static int icon(String name, int defaultIcon) {
		// A result of 0 from Icons.getResourceID is taken as unknown, so the default icon is used.
		final int icon = 0 == name.length() ? 0 : Icons.getResourceID(name);
		return 0 == icon ? defaultIcon : icon;
	}

	/**
	 * The href of the first link typed as an image, or (image false) of the first link that is not.
	 */
	private static String link(Element e, boolean image) {
		for (Node n = e.getFirstChild(); null != n; n = n.getNextSibling()) {
			// Only direct children are checked. A link without a type element counts as a
			// non-image link, because text returns "".
			if ("link".equals(n.getNodeName()) && image == text((Element) n, "type").startsWith("image")) {
				return ((Element) n).getAttribute("href");
			}
		}
		return "";
	}

	/**
	 * Text of the first child element of that name, also looking inside the extensions; "" when
	 * there is none.
	 */
	private static String text(Element e, String name) {
		for (Node n = e.getFirstChild(); null != n; n = n.getNextSibling()) {
			if (name.equals(n.getNodeName())) {
				// getTextContent joins the text of all descendants, so markup inside the element
				// is flattened.
				return n.getTextContent();
			}
			if ("extensions".equals(n.getNodeName())) {
				// Matches are taken in document order, so whichever comes first wins: a direct
				// child or a non-empty value inside extensions. An empty direct child still
				// returns "".
				final String ext = text((Element) n, name);
				if (0 < ext.length()) {
					return ext;
				}
			}
		}
		return "";
	}
}
