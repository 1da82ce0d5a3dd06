/*
 * Keeps a process-wide registry of points of interest in two synchronized static lists: m_pois
 * holds every registered item and m_poisSorted holds the ones currently shown, in the user's
 * chosen order. Factory methods build items with database ids, negative temporary ids, or id 0 for
 * new items that are stored at once. updateShownPOIsAndTracks filters m_pois against the settings,
 * passes additions and removals to ItemsOverlay and rebuilds the sorted list. Instance setters
 * write each change back through TrackyDatabase, and image and map loads run on worker threads
 * that answer through OnReadyListener. init must run before the animated paint is used, so that
 * the dash table has entries.
 */
package obbenex.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.mapsforge.android.maps.GeoPoint;

import obbenex.com.Navigator;
import obbenex.com.SearchActivity;
import obbenex.com.TrackyDatabase;
import obbenex.utils.MyPosition;
import obbenex.utils.MySettings;

public class MyPoi extends MyOverlayItem
{
	private static final String TAG = "MyPoi";
	/**
	 * Callback for loadImage and loadMap; onCompleted runs on the worker thread, not the caller's,
	 * and gets a null bitmap when nothing could be loaded. Being an inner class, each instance
	 * needs an enclosing MyPoi.
	 */
	public abstract class OnReadyListener {
		public abstract void onCompleted(MyPoi poi, Bitmap image); 
	}
	/**
	 * Each query or import decrements this counter, so temporary ids run -1, -2, ... and stay
	 * distinct from one another within the process.
	 */
	protected static long m_tempId = 0;
	/**
	 * Iterations lock the list itself, because a synchronized list only guards single calls, not a
	 * for-each over it.
	 */
	protected static List<MyPoi> m_pois = Collections.synchronizedList(new ArrayList<MyPoi>());
	/**
	 * Rebuilt in sort order by updateShownPOIsAndTracks, but show() and show(list) insert into it
	 * without re-sorting.
	 */
	protected static List<MyPoi> m_poisSorted = Collections.synchronizedList(new ArrayList<MyPoi>());
	/**
	 * Twenty dash effects that differ only in phase; picking a different entry each frame makes
	 * the dashes appear to move along the outline.
	 */
	private static ArrayList<PathEffect> m_pathEffects = new ArrayList<PathEffect>();
	/**
	 * Static, so one call to animatePaintSelected moves the dashes of every item at once.
	 */
	private static int m_pathEffectPhase;

	public static void init() {
		m_pois.clear();
		m_poisSorted.clear();
		m_pathEffects.clear();
		int numSteps = 20;
		for (int step=0; step < numSteps; step++) {
			// arguments are the dash pattern (on/off) and the phase offset
			PathEffect effect =  new DashPathEffect(new float[]{17,3}, step);
			// Inserting at index 0 reverses the order, so entry 0 has phase 19 and entry 19 has
			// phase 0. The 17-on, 3-off pattern has a period of 20, matching numSteps, so the
			// phases cover exactly one period.
			m_pathEffects.add(0, effect);
		}

	}

	/**
	 * Clears only m_pois; m_poisSorted and the dash table stay as they are until the next init.
	 */
	public static void deinit() {
		m_pois.clear();
	}

	/**
	 * Exact, case-sensitive match; items with a null or empty URL never match.
	 */
	public static boolean urlExist(String url) {
		synchronized(m_pois) {
			for(MyPoi poi : m_pois) {
				String poiUrl = poi.getUrl();
				if( null != poiUrl && 0 < poiUrl.length() && 0 == poiUrl.compareTo(url)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Compares against getExportFile, so an item with no explicit export file is grouped under its
	 * title-derived default name; the comparison ignores case.
	 */
	public static ArrayList<MyPoi> getPois(String exportFile) {
		synchronized(m_pois) {
			ArrayList<MyPoi> pois = new ArrayList<MyPoi>();
			for(MyPoi poi : m_pois) {
				if(poi.getExportFile().equalsIgnoreCase(exportFile)) {
					pois.add( poi );
				}
			}

			return pois;
		}
	}

	/**
	 * The only factory that registers the new item in m_pois; the others leave that to show().
	 */
	public static MyPoi createFromDatabase( long id, GeoPoint point, float elevation, String title, String description, long time, int picID, String url, String image, String phone, String exportFile) {
		MyPoi poi = new MyPoi( id, point, elevation, title, description, time, picID, -1, Color.RED, Color.GRAY, Color.BLUE, url, image, phone, exportFile);
		m_pois.add( poi );

		return poi;
	}

	public static MyPoi createFromQuery( GeoPoint point, float elevation, String title, String description, long time, int picID, String url, String image, String phone ) {
	    // Gets a fresh negative id and an empty export file; the item is not registered until
	    // show() is called.
	    long id = (m_tempId -1);
	    m_tempId = id;
		MyPoi poi = new MyPoi( id, point, elevation, title, description, time, picID, -1, Color.RED, Color.GRAY, Color.BLUE, url, image, phone, "");

		return poi;
	}

	public static MyPoi createFromImport( GeoPoint point, float elevation, String title, String description, long time, int picID, String url, String image, String phone, String exportFile ) {
	    long id = (m_tempId -1);
	    m_tempId = id;
		MyPoi poi = new MyPoi( id, point, elevation, title, description, time, picID, -1, Color.RED, Color.GRAY, Color.BLUE, url, image, phone, exportFile);

		return poi;
	}

	/**
	 * Id 0 and the current time; the item is persisted at once via store but not added to m_pois
	 * here.
	 */
	public static MyPoi createNew( GeoPoint point, float altitude, String title, String description, int picID) {
		MyPoi poi = new MyPoi( 0, point, altitude, title, description, System.currentTimeMillis(), picID, -1, Color.RED, Color.GRAY, Color.BLUE, "", "", "", "");
		poi.store();
		
		return poi;
	}

	// returns the POI with the given id, null if it does not exist
	public static MyPoi getPoi(long id) {
		// Linear scan by id; if ids repeat, the first match wins.
		synchronized(m_pois) {
			for(MyPoi poi : m_pois) {
				if(poi.getId() == id) {
					return poi;
				}
			}
			return null;
		}
	}

	public static synchronized void updateShownPOIsAndTracks() {
	    Log.d(TAG, "updateShownPOIsAndTracks");
	    
		List<MyOverlayItem> addItems = new ArrayList<MyOverlayItem>();
		List<MyOverlayItem> removeItems = new ArrayList<MyOverlayItem>();

		synchronized(m_pois) {
			// filter POIs
			String listFilter = MySettings.GetListFilter();
			for(MyPoi poi : m_pois) {
				// Always kept: the navigation target, the focused item and an incomplete Track.
				// Anything else needs its title to contain the filter ignoring case (an empty
				// filter matches all), a non-negative id or being a Buddy (so negative-id
				// temporary items are hidden), and the matching list toggle: GetListTracks for
				// tracks, GetListPOIs for the rest. Example: a Track with id 5 and title "Hike",
				// filter "hi" and track listing off, is removed.
				if( poi == Navigator.getInstance().getTargetedPoi() ||
					poi == MyOverlayItem.getFocus() ||
					(poi instanceof Track && !((Track)poi).isComplete()) ||
					( poi.getTitle().toLowerCase().contains(listFilter.toLowerCase()) && 
						( (0 <= poi.getId() || poi instanceof Buddy) &&
						( (poi instanceof Track || MySettings.GetListPOIs()) &&
						  (!(poi instanceof Track) || MySettings.GetListTracks()) )) ) ) {
					addItems.add( poi );
				}
				else {
					removeItems.add(poi);
					// A hidden track's feature points are removed as well, so its markers leave
					// the map with it.
					if(poi instanceof Track) {
						Track track = (Track)poi;
						for(FeaturePoint fp : track.getFeaturePoints()) {
							removeItems.add(fp);
						}
					}
				}
			}
			
			ItemsOverlay.addAndRemove(addItems, removeItems);
			
			// sort MyPois
     		m_poisSorted.clear();
     		// Every entry came from m_pois, so the cast holds.
     		for( MyOverlayItem oi : addItems ) {
     			m_poisSorted.add( (MyPoi)oi );
     		}
			sort(m_poisSorted, MySettings.GetSortOrderPOIs());

		}

	}
	
	/**
	 * Returns the live synchronized list, not a copy; callers iterating it must lock on it.
	 */
	public static List<MyPoi> getPoisSorted() {
		return m_poisSorted;
	}

	public static void sort(List<MyPoi> pois, MySettings.SortOrderType sortOrder) {
		if(MySettings.SortOrderType.ALPHABETIC == sortOrder) {
			Collections.sort(pois, new Comparator<MyPoi>() {
				public int compare(MyPoi p1, MyPoi p2) {
					return p1.getTitle().compareToIgnoreCase(p2.getTitle());
		   }});
		}
		else if(MySettings.SortOrderType.DISTANCE == sortOrder) {
			// The current location is read once, so every comparison measures against the same
			// position.
			final Location currentLocation = MyPosition.getInstance().getLocation().getLocation();
			Collections.sort(pois, new Comparator<MyPoi>() {
				public int compare(MyPoi p1, MyPoi p2) {
					float d1 = p1.getLocation().distanceTo(currentLocation);
					float d2 = p2.getLocation().distanceTo(currentLocation);
					return Float.compare(d1, d2);
		   }});
		}
		else {
			Collections.sort(pois, new Comparator<MyPoi>() {
				public int compare(MyPoi p1, MyPoi p2) {
					long diff = p2.getTime() - p1.getTime();
					// Maps the long difference to -1, 0 or 1 instead of casting it to int, which
					// could overflow for times far apart. Example: p1 at 1000, p2 at 2000 gives
					// diff 1000 and result 1, so p1 sorts after p2 and the newest comes first.
					return 0 == diff ? 0 : 0 < diff ? 1 : -1;
		   }});
		}
	}

	public static void updateAllPoles() {
		synchronized(m_pois) {
			for(MyPoi poi : m_pois) {
				if(poi instanceof Track) {
					Track track = (Track)poi;
					track.updatePoles();
				}
			}
		}
	}

	/**
	 * Missing items are appended to both lists without re-sorting; every given item is passed to
	 * the overlay, even ones already registered.
	 */
	public static void show(ArrayList<MyPoi> pois) {
		synchronized(m_pois) {
			List<MyOverlayItem> items = new ArrayList<MyOverlayItem>();
			for(MyPoi poi : pois) {
				if(!m_pois.contains(poi)) {
					m_pois.add( poi );
				}
				if(!m_poisSorted.contains(poi)) {
					m_poisSorted.add( poi );
				}
				items.add( poi );
			}
			ItemsOverlay.addAndRemove(items, null);
		}

	}

	/**
	 * Focus is dropped only for items that were registered; every given item is still sent to the
	 * overlay for removal.
	 */
	public static void remove(ArrayList<MyPoi> pois) {
		synchronized(m_pois) {
			List<MyOverlayItem> items = new ArrayList<MyOverlayItem>();
			for(MyPoi poi : pois) {
				if(m_pois.contains(poi)) {
					m_pois.remove( poi );
					MyOverlayItem.dropFocus( poi );
				}
				if(m_poisSorted.contains(poi)) {
					m_poisSorted.remove( poi );
				}
				items.add( poi );
			}
			ItemsOverlay.addAndRemove(null, items);
		}

	}

	/**
	 * Negative for temporary items, 0 for items just created; delete touches the database only
	 * when this is positive.
	 */
	private long m_id;
	/**
	 * Selected paints stroke at 3 density units and the unselected one at 1.5; each getter
	 * refreshes the color from m_color before returning.
	 */
	private Paint m_paintSelected = new Paint();
	private Paint m_paintSelectedAnimated = new Paint();
	private Paint m_paintUnselected = new Paint();
	private int m_color;
	/**
	 * These three colors are stored and persisted but not used for drawing in this class.
	 */
	private int m_colorPlus;
	private int m_colorZero;
	private int m_colorMin;
	private String m_url;
	private String m_image;
	private String m_phone;
	/**
	 * Empty means the title-derived default applies; never null once the constructor has run.
	 */
	private String exportFile;

	protected MyPoi( long id, GeoPoint point, float altitude, String title, String snippet, long time, int picID, int color, int colorPlus, int colorZero, int colorMin, String url, String image, String phone, String exportFile ) {
		super(point, altitude, title, snippet, time, picID);
		m_id = id;
		m_color = color;
		m_colorPlus = colorPlus;
		m_colorZero = colorZero;
		m_colorMin = colorMin;
		m_url = url;
		m_image = image;
		m_phone = phone;
		// Normalizes the name and stores the default as empty, so the default keeps following
		// title changes.
		setExportFilePrivate( exportFile );
		
		DisplayMetrics dm = MySettings.GetDisplayMetrics();
	    m_paintSelected.setColor( color );
	    // Example: density 2 gives 3 * 2 + 0.5 = 6.5 pixels.
	    m_paintSelected.setStrokeWidth(3 * dm.density + 0.5f);
	    m_paintSelected.setStyle(Style.STROKE); 
	    m_paintSelected.setAntiAlias(true); 
	    m_paintSelectedAnimated.setColor( color );
	    m_paintSelectedAnimated.setStrokeWidth(3 * dm.density + 0.5f);
	    m_paintSelectedAnimated.setStyle(Style.STROKE); 
	    m_paintSelectedAnimated.setAntiAlias(true); 
	    m_paintUnselected.setColor( color );
	    m_paintUnselected.setStrokeWidth(1.5f * dm.density + 0.5f);
	    m_paintUnselected.setStyle(Style.STROKE); 
	    m_paintUnselected.setAntiAlias(true); 
	}

	
	public void store() {
		TrackyDatabase.addPoi( this );		
	}

	public void show() {
		synchronized(m_pois) {
			// Duplicates are detected by id, not by identity, so a second object with an existing
			// id is not added.
			boolean bAdd = true;
			for(MyPoi poi : m_pois) {
				if(poi.getId() == m_id) {
					bAdd = false;				
				}
			}
			if(bAdd ) {
				m_pois.add( this );
				// Placed at the front of the sorted list, ahead of the current order, so the new
				// item shows first.
				m_poisSorted.add(0, this);
				ItemsOverlay.add(this);
			}
		}

	}

	public void delete() {
		synchronized(m_pois) {
			m_pois.remove( this );
			m_poisSorted.remove( this );
			ItemsOverlay.remove(this);
			MyOverlayItem.dropFocus( this );
			// Temporary and unsaved items have ids of zero or below, so only stored items are
			// deleted from the database.
			if(0 < m_id) {
				TrackyDatabase.delPoi( this );
			}
		}
	}
	
	public long getId() {
		return m_id;
	}

	public void setId(long id) {
		m_id = id;
	}

	public GeoPoint getCenter() {
		return super.getPoint();
	}


	/**
	 * A single point has no extent, so the span is zero.
	 */
	public GeoPoint getSpanE6() {
		return new GeoPoint(0, 0);
	}


	/**
	 * This setter and the ones below write the whole item back with TrackyDatabase.updatePoi on
	 * every call.
	 */
	public void setDrawable(int picID) {
		super.setDrawable(picID);
		TrackyDatabase.updatePoi( this );
		MyOverlayItem.dropFocus( this );
	}


	public void setTitle(String title) {
		super.setTitle(title);
		TrackyDatabase.updatePoi( this );
	}


	public void setSnippet(String snippet) {
		super.setSnippet(snippet);
		TrackyDatabase.updatePoi( this );
	}


	public void setColor( int color ) {
		m_color = color;
		TrackyDatabase.updatePoi( this );
	}

	public int getColor() {
		return m_color;
	}


	public void setColorPlus( int color ) {
		m_colorPlus = color;
		TrackyDatabase.updatePoi( this );
	}
	
	public int getColorPlus() {
		return m_colorPlus;
	}
	
	public void setColorZero( int color ) {
		m_colorZero = color;
		TrackyDatabase.updatePoi( this );
	}
	
	public int getColorZero() {
		return m_colorZero;
	}
	
	public void setColorMin( int color ) {
		m_colorMin = color;
		TrackyDatabase.updatePoi( this );
	}
	
	public int getColorMin() {
		return m_colorMin;
	}
	
	public Paint getPaintSelected() {
		m_paintSelected.setColor( m_color );
		return m_paintSelected;
	}

	public Paint getPaintSelectedAnimated(int lengthReachable) {
		int size = m_pathEffects.size();
		// Java's % keeps the sign of the dividend, so a negative result is shifted into range.
		// Example: size 20, phase 3 and lengthReachable 25 give (3 - 25) % 20 = -2, plus 20 = 18.
		int ndx = (m_pathEffectPhase - lengthReachable) % size;
		if(0 > ndx)
		  ndx += size;
		// The paint object is reused per item, so the caller must use it before asking again for
		// the same item.
		m_paintSelectedAnimated.setPathEffect( m_pathEffects.get(ndx) );
		m_paintSelectedAnimated.setColor( m_color );
		return m_paintSelectedAnimated;
	}
	/**
	 * An instance method, but it advances the shared static phase, wrapping at the table size.
	 */
	public void animatePaintSelected() {
		int size = m_pathEffects.size();
		m_pathEffectPhase = (m_pathEffectPhase + 1) % size;    
	}
	
	public Paint getPaintUnselected() {
		m_paintUnselected.setColor( m_color );
		return m_paintUnselected;
	}

	public void setUrl(String url) {
		m_url = url;
		TrackyDatabase.updatePoi( this );
	}

	public String getUrl() {
		return m_url;
	}

	public void setImage(String image) {
		m_image = image;
		TrackyDatabase.updatePoi( this );
	}

	public String getImage() {
		return m_image;
	}

	public void loadImage(final int reqWidth, final OnReadyListener onReadyListener) {
		new Thread( new Runnable() {
			public void run() {
	    		Bitmap bmp = null;
	    		if(null != m_image && 0 < m_image.length()) {
	    			try {
	    					// Anything not starting with "http:" is tried as a file first; an
	    					// "https:" address therefore fails as a file and then falls through to
	    					// the network path.
	    					if( !m_image.startsWith("http:")) {
	    						try {
	    					        BitmapFactory.Options options = new BitmapFactory.Options();
	    					        // The first pass reads only the dimensions to choose a sample
	    					        // size. Example: width 2000 and reqWidth 450 give round(4.44)
	    					        // = 4, so a quarter-width bitmap is decoded.
	    					        options.inJustDecodeBounds = true;
	    					        BitmapFactory.decodeFile(m_image, options);
	    							options.inSampleSize = 1;
	    					        if(options.outWidth > reqWidth) {
	    			                	options.inSampleSize = Math.round((float)options.outWidth / reqWidth);
	    					        }
	    							Log.v(TAG, "decoding Bitmap1 of width " + options.outWidth + " with inSampleSize of " + options.inSampleSize);
	    					        options.inJustDecodeBounds = false;
	    			                bmp = BitmapFactory.decodeFile(m_image, options);
	    						}
	    						catch (Exception e) {
	    							bmp = null;
							}
	    					}
	    					if( null == bmp ) {
			    				 HttpURLConnection c = (HttpURLConnection) new URL(m_image).openConnection();
		    	                 // An unknown content length (-1) skips the download, leaving the
		    	                 // bitmap null.
		    	                 if (-1 < c.getContentLength()) {
			    					 BitmapFactory.Options options = new BitmapFactory.Options();
			    					 options.inJustDecodeBounds = true;
			    	                 InputStream is = c.getInputStream();
			    					 BitmapFactory.decodeStream(is, null, options);
			    	                 is.close();

			    					 options.inSampleSize = 1;
			    			         if(options.outWidth > reqWidth) {
			    			        	 options.inSampleSize = Math.round((float)options.outWidth / reqWidth);
			    			         }
	    							Log.v(TAG, "decoding Bitmap2 of width " + options.outWidth + " with inSampleSize of " + options.inSampleSize);
		    					     options.inJustDecodeBounds = false;
			    	                 // A second connection is opened because the first stream was
			    	                 // used up by the bounds pass.
			    	                 c = (HttpURLConnection) new URL(m_image).openConnection();
			    	                 is = c.getInputStream();
			    					 bmp = BitmapFactory.decodeStream(is, null, options);
			    	                 is.close();
			    					}
		    	                 c.disconnect();
	    					}
	    				} catch(Exception e) {
	    					e.printStackTrace();    				
	    				}
	    		}
				// Called in every case, with null on failure; since it runs on the worker thread,
				// UI work there needs to be posted to the main thread.
				onReadyListener.onCompleted(MyPoi.this, bmp); 
			}
		}).start();
	}

	public void loadMap(final OnReadyListener onReadyListener, final int zoom) {
		new Thread( new Runnable() {
			public void run() {
	    		Bitmap bmp = null;
				if(null == bmp) {
	    			try {
	    				// Locale.US keeps the coordinates formatted with dot decimals in the URL;
	    				// the request is a 450x300 GIF road map with a marker at the item's point.
	    				String url = String.format(Locale.US, "http://maps.google.com/maps/api/staticmap?maptype=roadmap&format=gif&sensor=false&size=450x300&zoom=%d&markers=%f,%f"
	    													, zoom
	    													, point.getLatitude(), point.getLongitude());
		    			 HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
	                     // An unknown content length yields no bitmap.
	                     if (-1 < c.getContentLength()) {
	                         InputStream is = c.getInputStream();
	    					 bmp = BitmapFactory.decodeStream(is, null, null);
	                         is.close();
	    				}
	                     c.disconnect();
	    				} catch(Exception e) {
	    					e.printStackTrace();    				
	    				}
	    		}
				onReadyListener.onCompleted(MyPoi.this, bmp); 
			}
		}).start();
	}

	public void setPhone(String phone) {
		m_phone = phone;
		TrackyDatabase.updatePoi( this );
	}
	
	public String getPhone() {
		return m_phone;
	}
	
	private void setExportFilePrivate( String exportFileNew ) {
		if(null == exportFileNew) {
			exportFileNew = "";
		}
		exportFileNew = fixExportFileName(exportFileNew);
		// Example: title "Lake" and input "lake.GPX" normalize to "lake.gpx", which equals the
		// default "Lake.gpx" ignoring case, so "" is stored.
		if(exportFileNew.equalsIgnoreCase(getDefaultExportFileName())) {
			exportFileNew = "";
		}
		exportFile = exportFileNew;
	}
	
	public void setExportFile( String exportFileNew ) {
		setExportFilePrivate(exportFileNew);
		TrackyDatabase.updatePoi( this );
	}
	
	public String getExportFile() {
		String exportFileNew;
		// An empty name resolves to the title-derived default at read time.
		if(exportFile.equalsIgnoreCase("")) {
			exportFileNew = getDefaultExportFileName();
		}
		else {
			exportFileNew = exportFile; 
		}
		return exportFileNew;
	}
	
	/**
	 * Empty input returns "". Otherwise it trims, strips one trailing ".gpx" ignoring case,
	 * replaces each run of \ / : " * ? < > | , . with a single underscore, and appends ".gpx".
	 * Example: "Trip: Day 1.v2.GPX" becomes "Trip_ Day 1_v2.gpx". Input of only spaces passes the
	 * length check and yields ".gpx".
	 */
	private String fixExportFileName(String exportFileNew) {
		String body, bodyNew;
		String exportFileResult = "";
		if( 0 < exportFileNew.length()) {
			exportFileNew = exportFileNew.trim();
			// remove extension ".gpx" if exists
			if(exportFileNew.toLowerCase().endsWith(".gpx")) {
				body = exportFileNew.substring(0, exportFileNew.length() -4);
			}
			else {
				body = exportFileNew;
			}
			// replace all non-filename characters with '_'
			bodyNew = body.replaceAll("[\\\\/:\"*?<>|,.]+", "_");
			exportFileResult = bodyNew + ".gpx";
		}
		return exportFileResult;
	}
	
	private String getDefaultExportFileName() {
		// Titles get the same normalization, so titles with dots or colons produce underscores in
		// the default name.
		return fixExportFileName(getTitle() + ".gpx");
		
	}
	
	/**
	 * Chooses the list by id: new search results when gotoNewRoute is set, current search results
	 * for a negative id, own items below 100000, and buddies otherwise. Example: id 150000 returns
	 * Buddy.getPois().
	 */
	public static List<MyPoi> getPOIlist(long id, boolean gotoNewRoute) { 
		List<MyPoi> pois; 
		if(gotoNewRoute) {
			Log.v(TAG, "new search result: " + id); 
			pois = SearchActivity.getPoisSortedNew();
		}
		else if( id < 0) {
			Log.v("POIActivity", "current search result: " + id); 
			pois = SearchActivity.getPoisSorted();
		}
		else if( id < 100000) {
			Log.v("POIActivity", "pois/tracks: " + id); 
			pois = MyPoi.getPoisSorted();
		}
		else {
			Log.v("POIActivity", "buddies: " + id); 
			pois = Buddy.getPois();
		}			
		return pois;
	}

	/**
	 * Matches by id and stops at the first hit; slot 0 gets the previous item and slot 1 the next,
	 * each null at a list end or when poi is absent. The array needs at least two slots.
	 */
	public static void getPrevNext(List<MyPoi> pois, MyPoi poi, MyPoi[] poiPrevAndNext) {
		MyPoi poiPrev = null;
		MyPoi poiNext = null;
		for (int i = 0; i < pois.size(); i++) {
			if (poi.getId() == pois.get(i).getId()) {
				// prev/next
				if (0 < i) {
					poiPrev = pois.get(i-1);
				}
				if (i < pois.size()-1) {
					poiNext = pois.get(i+1);
				}
				break;
			}
		}
		poiPrevAndNext[0] = poiPrev;
		poiPrevAndNext[1] = poiNext;
	}
}
