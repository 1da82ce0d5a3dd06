/*
 * Shows one point of interest, track or buddy in detail, lets the user step through a list of such
 * entries, and offers editing, storing, downloading, targeting, GPX export or sharing, and photo
 * attachment. onCreate loads the list and picks the entry by id. init then inflates the layout and
 * binds every view, and update(MyPoi) fills those views from the current entry and rewires the
 * entry-dependent buttons, so init must always run before update. Address, map, image,
 * cache-detail, street-view and track lookups report back asynchronously; they post view changes
 * through m_handler and drop replies that belong to an earlier entry. The activity returns its
 * outcome to the caller through setResult, using an action string and extras, and rebuilds the
 * options menu every time it opens.
 */
package obbenex.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ecs.android.oauth.Geocaching;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.mapsforge.android.maps.GeoPoint;

import obbenex.overlay.Buddy;
import obbenex.overlay.MyPoi;
import obbenex.overlay.Track;
import obbenex.overlay.TrackPoint;
import obbenex.utils.ExternalIntents;
import obbenex.utils.GpxExporter;
import obbenex.utils.GpxImporter;
import obbenex.utils.Language;
import obbenex.utils.LookupAddressTask;
import obbenex.utils.LookupStreetViewTask;
import obbenex.utils.MySettings;
import obbenex.utils.OnlineServices;
import obbenex.utils.OnlineServices.BuddyObject;
import obbenex.utils.Unit;
import obbenex.view.AwayView;
import obbenex.view.Trackalyzer;
import obbenex.view.TripInfoView;

/**
 * As an Observer it only redraws the compass view; every other screen refresh goes through
 * update(MyPoi).
 */
public class POIActivity extends MyActivity implements Observer
{
	/**
	 * Ids for showDialog. onPrepareDialog removes each dialog again, so every showDialog call
	 * reaches onCreateDialog and starts a new worker.
	 */
	private final int DIALOG_DOWNLOAD = 1;
	private final int DIALOG_EXPORT = 2;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult dispatches on them, and only for
	 * RESULT_OK results.
	 */
	private final int ACTIVITY_ICONGRID = 0;
	private final int ACTIVITY_STREETVIEW = 1;
	private final int ACTIVITY_SELECTIMAGE = 2;
	private final int ACTIVITY_CAPTUREIMAGE = 3;
	private final int ACTIVITY_SELECTEXPORTFOLDER = 4;
	private final int ACTIVITY_CHAT = 5;

	private Button m_btnMenu;
	
	private Button m_btnStore;
	private Button m_btnView;
	private Button m_btnTarget;
	private Button m_chat;
	
	private Button m_btnBack;
	private Button m_btnPrev;
	private Button m_btnNext;
	
	/**
	 * Container of the bottom bar; the back, menu, view, target and store buttons are looked up
	 * inside it.
	 */
	private View m_quickbarView;

	/**
	 * The entry currently on screen. update replaces it, and listeners read the field when they
	 * fire rather than capturing it, so they always act on the entry now shown.
	 */
	private MyPoi m_poi;
	/**
	 * Same object as m_poi when the entry is a Track, otherwise null; several branches use it to
	 * tell tracks from plain points.
	 */
	private Track m_track;
	/**
	 * True when the entry id is non-negative and the entry is not a Buddy. It gates every edit
	 * button and decides between Store and Delete in the menu and bottom bar.
	 */
	private boolean m_editable;
	/**
	 * Incremented by every update. Cache-detail replies carry the value from the moment they were
	 * requested and are shown only while it still matches.
	 */
	private int m_requestId;
	
	/**
	 * Created while the activity is constructed, so posted runnables run on the UI thread;
	 * background callbacks use it to touch views.
	 */
	private Handler m_handler = new Handler();
	
	private View m_geocaching;
	private ImageView m_geocachingIcon;
	private TextView m_geocachingTitle;
	private ImageView m_geocachingWait;
	
	private WebView m_webView;
	
	/**
	 * Entries returned by MyPoi.getPOIlist for the opening id and search flag; prev/next
	 * navigation walks this list.
	 */
	private List<MyPoi> m_pois;
	
	private ImageView m_attribsIcon;
	private TextView m_attribsTitle;
	
	private TextView m_latLabel;
	private TextView m_lat;
	private TextView m_lonLabel, m_lon;
	private TextView m_altitudeLabel, m_altitude;
	private TextView m_dateLabel, m_date;
	private TextView m_addressLabel, m_address;
	private ImageView m_map;
	private Button m_zoomin;
	private Button m_zoomout;
	/**
	 * Zoom for the static map image. UpdateMap(true) resets it to 13, and the zoom buttons keep it
	 * within 0 to 19.
	 */
	private int m_zoomLevel = 13;
	private TripInfoView m_tripInfoView;
	private AwayView m_away;
	private Trackalyzer m_trackalyzer;

	private ImageView m_configIcon;
	private TextView m_configTitle;
	private TextView m_iconLabel;
	private ImageView m_icon;
	private Button m_editIcon;
	private TextView m_descriptionLabel;
	private TextView m_description;
	private Button m_editDescription;
	private TextView m_titleLabel;
	private TextView m_title;
	private Button m_editTitle;
	private TextView m_urlLabel;
	private TextView m_url;
	private Button m_editUrl;
	private TextView m_phoneLabel;
	private TextView m_phone;
	private Button m_editPhone;
	private TextView m_fileLabel;
	private TextView m_file;
	private Button m_editFile;
	private TextView m_imageLabel;
	private ImageView m_image;
	private TextView m_imageurl;
	private Button m_selectImage;

	/**
	 * Set by the street-view probe callback for the current non-track entry and read only when the
	 * options menu is prepared.
	 */
	private boolean m_streetviewSupported = false;
	
	/**
	 * Target folder of the next export. For sharing it is a private share folder, and for export
	 * it is the folder chosen in the file explorer.
	 */
	private String m_exportFilepath;
	private boolean m_exportInsteadOfShare;
	/**
	 * Counters filled by exporter callbacks and reset each time the export dialog is created;
	 * onCompleted turns them into the summary text.
	 */
	private int m_skippedCount;
	private int m_tracksCount;
	private int m_poisCount;
	
	/**
	 * Reused buffers for label and value text, so no new strings are built for each field.
	 * GetCoordinatesText writes the first coordinate part into m_scratch and the second into
	 * m_scratch2.
	 */
	private StringBuffer m_scratch = new StringBuffer(128);
	private StringBuffer m_scratch2 = new StringBuffer(128);
	
	/**
	 * Selectors for getOutputMediaFile: IMG_*.jpg for images, VID_*.mp4 for videos.
	 */
	public final static int MEDIA_TYPE_IMAGE = 1;
	public final static int MEDIA_TYPE_VIDEO = 2;
	/**
	 * File handed to the camera as EXTRA_OUTPUT; null when getOutputMediaFile could not create its
	 * folder.
	 */
	private File m_imageCapture;
	/**
	 * Static, so they are shared by all instances. The temp file is the fallback capture target,
	 * and m_dateTaken lets onActivityResult accept only gallery images newer than the capture
	 * request.
	 */
	public static File m_TempFile = null;
	public static long m_dateTaken = 0;
	
	/**
	 * Finds a child inside an included header layout, where several headers reuse the same child
	 * ids such as R.id.icon and R.id.title.
	 */
	private View findViewById(int id, int subid)
	{
		View view = this.findViewById(id);
		View subview = view.findViewById(subid);
		return subview;		
	}
	    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The starting intent must carry "id" and "search" extras; without extras getExtras
		// returns null and the next line throws.
		Bundle b = getIntent().getExtras();
		long poiId = b.getLong("id");
		boolean fromSearch = b.getBoolean("search");
		m_pois = MyPoi.getPOIlist(poiId, fromSearch);
		
		m_poi = null;
		// The loop keeps the last entry whose id matches. If nothing matches, m_poi stays null and
		// update closes the activity.
		for (MyPoi poi : m_pois)
		{
			if (poi.getId() == poiId)
			{
				m_poi = poi;
			}
		}
		// init binds the views that update fills, so this order is required.
		init();
		update(m_poi);
	}
	
	@Override
	public void onConfigurationChanged(Configuration config)
	{
		// setContentView inside init replaces every view, so the bound fields are refreshed and
		// update fills them again. Its increment of m_requestId drops cache replies aimed at the
		// old views.
		super.onConfigurationChanged(config);
		Log.d("POIActivity", "onConfigurationChanged");
		init();
		update(m_poi);
	}
	
	private void init()
	{
		// Replaces the whole view hierarchy. Listeners that do not depend on the entry are
		// attached here, and those that capture neighbours or entry state are attached in update.
		this.setContentView(R.layout.poi);
		
		m_tripInfoView = (TripInfoView) findViewById(R.id.tripinfoview);
		m_attribsIcon = (ImageView) findViewById(R.id.headerAttributes, R.id.icon);
		m_attribsTitle = (TextView) findViewById(R.id.headerAttributes, R.id.title);

		m_trackalyzer = (Trackalyzer) findViewById(R.id.trackalyzer);
		
		m_latLabel = (TextView) findViewById(R.id.lat_label);
		m_lat = (TextView) findViewById(R.id.lat);
		m_lonLabel = (TextView) findViewById(R.id.lon_label);
		m_lon = (TextView) findViewById(R.id.lon);
		m_altitudeLabel = (TextView) findViewById(R.id.altitude_label);
		m_altitude = (TextView) findViewById(R.id.altitude);
		m_dateLabel = (TextView) findViewById(R.id.date_label);
		m_date = (TextView) findViewById(R.id.date);
		m_addressLabel = (TextView) findViewById(R.id.address_label);
		m_address = (TextView) findViewById(R.id.address);
		m_away = (AwayView) findViewById(R.id.away);
		m_map = (ImageView) findViewById(R.id.map);
		m_zoomin = (Button) findViewById(R.id.btnzoomin);
		m_zoomin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clamped at the top: 13 becomes 14, while 19 stays 19 and just reloads the same
				// tile.
				m_zoomLevel = Math.min(19, m_zoomLevel + 1);
				UpdateMap(false);
			}

		});
		m_zoomout = (Button) findViewById(R.id.btnzoomout);
		m_zoomout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clamped at the bottom: 0 stays 0.
				m_zoomLevel = Math.max(0, m_zoomLevel - 1);
				UpdateMap(false);
			}

		});
		
		m_btnPrev = (Button) findViewById(R.id.prev);
		m_btnNext = (Button) findViewById(R.id.next);
		
		m_quickbarView = this.findViewById(R.id.quickbar);

		m_btnBack = (Button) m_quickbarView.findViewById(R.id.back);
		m_btnBack.setText(Language.S_Back());
		m_btnBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Returns only the entry id with no action, which is the same result the hardware
				// back key produces.
				Intent intent = new Intent();
				intent.putExtra("poiId", m_poi.getId());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		m_btnMenu = (Button) m_quickbarView.findViewById(R.id.menu);
		m_btnMenu.setText(Language.S_Menu());
		m_btnMenu.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openOptionsMenu();
			}
		});

		m_btnView = (Button) m_quickbarView.findViewById(R.id.view);
		m_btnView.setText(Language.S_Show());
		m_btnView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				show();
			}
		});
		// Hidden for the COMPASS and FIND license types, as are the file fields and the Show and
		// Share menu items.
		m_btnView.setVisibility((MySettings.LicenseType.COMPASS != MySettings.GetLicenseTypeBasedOnPackageName(this) && MySettings.LicenseType.FIND != MySettings.GetLicenseTypeBasedOnPackageName(this)) ? View.VISIBLE : View.GONE);

		// Text, listeners and visibility of these two are set per entry in update.
		m_btnTarget = (Button) m_quickbarView.findViewById(R.id.target);
		m_btnStore = (Button) m_quickbarView.findViewById(R.id.store);

		m_configIcon = (ImageView) findViewById(R.id.headerConfig, R.id.icon);
		m_configTitle = (TextView) findViewById(R.id.headerConfig, R.id.title);

		m_iconLabel = (TextView) findViewById(R.id.poi_icon_label);
		m_icon = (ImageView) findViewById(R.id.poi_icon);
		m_editIcon = (Button) findViewById(R.id.editIcon);
		m_chat = (Button) findViewById(R.id.chat);
		
		m_titleLabel = (TextView) findViewById(R.id.poi_title_label);
		m_title = (TextView) findViewById(R.id.poi_title);
		m_editTitle = (Button) findViewById(R.id.editTitle);
		m_descriptionLabel = (TextView) findViewById(R.id.poi_description_label);
		m_description = (TextView) findViewById(R.id.poi_description);
		m_editDescription = (Button) findViewById(R.id.editDescription);
		m_urlLabel = (TextView) findViewById(R.id.poi_url_label);
		m_url = (TextView) findViewById(R.id.poi_url);
		m_editUrl = (Button) findViewById(R.id.editUrl);
		m_phoneLabel = (TextView) findViewById(R.id.poi_phone_label);
		m_phone = (TextView) findViewById(R.id.poi_phone);
		m_editPhone = (Button) findViewById(R.id.editPhone);
		
		m_imageLabel = (TextView) findViewById(R.id.poi_image_label);
		m_image = (ImageView) findViewById(R.id.poi_image);
		m_imageurl = (TextView) findViewById(R.id.poi_imageurl);
		m_selectImage = (Button) findViewById(R.id.selectImage);
		
		m_fileLabel = (TextView) findViewById(R.id.poi_file_label);
		m_file = (TextView) findViewById(R.id.poi_file);
		m_editFile = (Button) findViewById(R.id.editFile);
		
		m_geocaching = findViewById(R.id.geocaching);
		m_geocachingIcon = (ImageView) findViewById(R.id.headerGeocaching, R.id.icon);
		m_geocachingTitle = (TextView) findViewById(R.id.headerGeocaching, R.id.title);
		m_geocachingWait = (ImageView) findViewById(R.id.geocachingWait);
		m_webView = (WebView) findViewById(R.id.webview);
		// JavaScript is enabled for the cache description HTML that is loaded into this view
		// later.
		WebSettings webSettings = m_webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
	}
	
	private void update(MyPoi poi)
	{
		m_poi = poi;
		// A null entry closes the activity. After finish nothing else runs, because the whole
		// refresh sits in the else branch.
		if (null == m_poi)
		{
			finish();
		}
		else
		{
			Log.v("POIActivity", String.format("update with id %d", m_poi.getId()));
			
			// Bumped before any asynchronous request starts, so the cache query started below
			// carries the new value.
			m_requestId++;

			// update all source related POI fields 
			m_track = (m_poi instanceof Track) ? (Track)m_poi : null;
			// Example: an entry with id 5 that is not a Buddy is editable, while a search result
			// with id -1 or any buddy is not.
			m_editable = (0 <= m_poi.getId()) && !(m_poi instanceof Buddy);
			
			View v = findViewById(R.id.headerInfo);
			// The info header, trip info and graph appear only for a track whose points are local,
			// meaning it has no download link. Both branches clear the analyzer and track, and the
			// loaded track sets them again later in this method.
			if (null == m_track || null != m_track.getDownloadLink())
			{
				v.setVisibility(View.GONE);
				// close the graph
				m_tripInfoView.setVisibility(View.GONE);
				m_tripInfoView.setAnalyzer(null);
				m_trackalyzer.setVisibility(View.GONE);
				m_trackalyzer.setTrack(null);
			}
			else
			{
				ImageView icon = (ImageView) findViewById(R.id.headerInfo, R.id.icon);
				TextView title = (TextView) findViewById(R.id.headerInfo, R.id.title);
				icon.setImageResource(R.drawable.infolarge);
				title.setText(Language.S_Info());
				v.setVisibility(View.VISIBLE);
				
				m_tripInfoView.setVisibility(View.VISIBLE);
				m_tripInfoView.setAnalyzer(null);
				m_trackalyzer.setVisibility(View.VISIBLE);
				m_trackalyzer.setTrack(null);				
			}

			m_attribsIcon.setImageResource(R.drawable.bulb);
			m_attribsTitle.setText(Language.S_Attributes());
			m_scratch.setLength(0);
			m_scratch.append(Language.S_LongitudeShort());
			m_scratch.append(':');
			m_lonLabel.setText(m_scratch);
			// When the chosen unit format puts the position into one string, m_scratch2 comes back
			// empty. The single value is then labelled "Coordinates" and the longitude row is
			// hidden.
			Unit.GetCoordinatesText(m_poi.getLocation().getLatitude(), m_poi.getLocation().getLongitude(), m_scratch, m_scratch2);
			m_lat.setText(m_scratch);
			m_lon.setText(m_scratch2);
			if (0 == m_scratch2.length())
			{
				m_scratch.setLength(0);
				m_scratch.append(Language.S_Coordinates());
				m_scratch.append(':');
				m_latLabel.setText(m_scratch);
				m_lonLabel.setVisibility(View.GONE);
				m_lon.setVisibility(View.GONE);
			}
			else
			{
				m_scratch.setLength(0);
				m_scratch.append(Language.S_LatitudeShort());
				m_scratch.append(':');
				m_latLabel.setText(m_scratch);
				m_lonLabel.setVisibility(View.VISIBLE);
				m_lon.setVisibility(View.VISIBLE);
			}
			m_scratch.setLength(0);
			m_scratch.append(Language.S_Altitude());
			m_scratch.append(':');
			m_altitudeLabel.setText(m_scratch);
			// Each formatter refills m_scratch after its label text has already been copied into
			// the label view.
			Unit.GetAltitudeText(m_poi.getAltitude(), m_scratch);
			m_altitude.setText(m_scratch);
			m_scratch.setLength(0);
			m_scratch.append(Language.S_Date());
			m_scratch.append(':');
			m_dateLabel.setText(m_scratch);
			Unit.GetDateTimeText(m_poi.getTime(), m_scratch);
			m_date.setText(m_scratch);
			
			m_scratch.setLength(0);
			m_scratch.append(Language.S_Address());
			m_scratch.append(':');
			m_addressLabel.setText(m_scratch);
			// Placeholder until the address lookup below replies.
			m_address.setText(Language.S_PleaseWait() + "\n");
			
			LookupAddressTask lookup = new LookupAddressTask();
			// The reply may arrive on another thread. It is applied only if the activity is not
			// finishing and the point is the same object as the current entry's point, compared by
			// reference, so an address for a previously shown entry is dropped.
			lookup.lookup(this, m_poi.getPoint(), 19, lookup.new OnReadyListener()
			{
				@Override
				public void onCompleted(GeoPoint point, final String address)
				{
					if (!POIActivity.this.isFinishing())
					{
						if (point == m_poi.getPoint())
						{
							m_handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									m_address.setText(address);
								}
							});
						}
					}
				}
			});

			// A full refresh shows the hourglass and resets zoom to 13 before loading the map
			// tile.
			UpdateMap(true);
			
			m_geocachingIcon.setImageResource(R.drawable.geocaching);
			m_geocachingTitle.setText(Language.S_Geocaching());
			// The wait indicator stays until a cache reply arrives. The web view is hidden,
			// cleared and stopped so no content of the previous entry remains.
			m_geocachingWait.setVisibility(View.VISIBLE);
			m_webView.setVisibility(View.GONE);
			m_webView.clearView();
			m_webView.stopLoading();
			
			int start = m_poi.getTitle().lastIndexOf("(");
			int end = m_poi.getTitle().lastIndexOf(")");
			// a geocache code such as "(GC...)" at the end of the title
			boolean isGeocache = (-1 != start && -1 != end && 3 < end-start && (m_poi.getTitle().substring(start+1, start+3).equalsIgnoreCase("GC")));
			m_geocaching.setVisibility(isGeocache ? View.VISIBLE : View.GONE);
			if (isGeocache)
			{
				final String Code = m_poi.getTitle().substring(start+1, end);
				// The query runs on its own thread, and both callbacks hop to the UI thread
				// through m_handler. The isFinishing check and the requestId comparison discard
				// replies that arrive after closing or after switching entries.
				Thread thread = new Thread()
				{
					@Override
					public void run()
					{
						Geocaching geocaching = new Geocaching(POIActivity.this);
						geocaching.doQuery(m_requestId, Code, null, null, false, 1, geocaching.new OnReadyListener()
						{
							@Override
							public void onWarning(final int requestId, final String warning)
							{
								m_handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										if (!POIActivity.this.isFinishing())
										{
											if (requestId == m_requestId)
											{
												// The warning text is wrapped in a minimal HTML page
												// that declares UTF-8 and is loaded with a null base
												// URL, so the warning appears where the description
												// would be.
												String data = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body>" + warning + "</body></html>";
												m_webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
												m_webView.setVisibility(View.VISIBLE);
												m_webView.requestLayout();
												m_geocachingWait.setVisibility(View.GONE);
											}
										}
									}
								});
							}

							@Override
							public void onPOI(final int requestId, final MyPoi loadedPoi, final String longDescription)
							{
								m_handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										if (!POIActivity.this.isFinishing())
										{
											if (requestId == m_requestId)
											{
												// Same wrapping for the cache's long description,
												// which is passed into the page body as it is.
												String data = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body>" + longDescription + "</body></html>";
												m_webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
												m_webView.setVisibility(View.VISIBLE);
												m_webView.requestLayout();
												m_geocachingWait.setVisibility(View.GONE);
											}
										}
									}
								});
							}
						});
					}
				};
				thread.start();
			}
			
			// determine prev/next poi
			MyPoi[] prevNext = new MyPoi[2];
			// Fills slot 0 with the previous and slot 1 with the next neighbour of m_poi in
			// m_pois, or null at either end; a null neighbour disables its button.
			MyPoi.getPrevNext(m_pois, m_poi, prevNext);
			final MyPoi poiPrev = prevNext[0];
			final MyPoi poiNext = prevNext[1];
			m_btnPrev.setEnabled(poiPrev != null);
			m_btnPrev.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (null != poiPrev)
					{
						// Both listeners are detached before switching, and update then attaches
						// new ones bound to the new neighbours.
						m_btnPrev.setOnClickListener(null);
						m_btnNext.setOnClickListener(null);
						update(poiPrev);
					}
				}

			});
			m_btnNext.setEnabled(poiNext != null);
			m_btnNext.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (null != poiNext)
					{
						m_btnPrev.setOnClickListener(null);
						m_btnNext.setOnClickListener(null);
						update(poiNext);
					}
				}

			});
			
			float scale = getResources().getDisplayMetrics().density;
			int size = (int) (20*scale+0.5f);
			
			// update store/download button
			if (null != m_track && null != m_track.getDownloadLink())
			{
				m_btnStore.setText(Language.S_Download());
				m_btnStore.setVisibility(View.VISIBLE);
				m_btnStore.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Download();
					}
				});
			}
			else if ((null == m_track || null == m_track.getDownloadLink()) && m_editable == false && !(m_poi instanceof Buddy))
			{
				m_btnStore.setText(Language.S_Store());
				m_btnStore.setVisibility(View.VISIBLE);
				m_btnStore.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Store();
					}
				});
			}
			else
			{
				m_btnStore.setVisibility(View.GONE);
			}
			
			// update the target button state
			boolean isTarget = m_poi == Navigator.getInstance().getTargetedPoi();
			TrackyRecordingService recorder = TrackyRecordingService.getInstance();
			// True only when a recording service exists and this entry is not the track it is
			// recording, so with no recorder the target button stays hidden.
			boolean isRecording = recorder != null && m_poi != recorder.getRecordingTrack();
			if (isTarget)
			{
				m_btnTarget.setText(Language.S_DeleteTarget());
				m_btnTarget.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						deleteTarget();
					}
				});
			}
			else
			{	
				m_btnTarget.setText(Language.S_SetTarget());
				m_btnTarget.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						setTarget();
					}
				});
			}
			// Example: with a recorder running, a stored point that has no Store button shows the
			// target button under any license type. A search result whose Store button is visible
			// shows it only for the COMPASS or FIND license types.
			m_btnTarget.setVisibility(isRecording && (MySettings.LicenseType.COMPASS == MySettings.GetLicenseTypeBasedOnPackageName(this) || MySettings.LicenseType.FIND == MySettings.GetLicenseTypeBasedOnPackageName(this) || View.GONE == m_btnStore.getVisibility()) ? View.VISIBLE : View.GONE);

			m_configIcon.setImageResource(R.drawable.attributes);
			m_configTitle.setText(Language.S_Config());

			m_iconLabel.setText(Language.S_Symbol());
			m_icon.setImageResource(m_poi.getResourceID());
			m_editIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startActivityForResult(new Intent(POIActivity.this, IconGridActivity.class), ACTIVITY_ICONGRID );
				}
			});
			m_editIcon.setVisibility(m_editable ? View.VISIBLE : View.GONE);
			// Opens the chat for this buddy's id. The ACTIVITY_CHAT result refreshes the unread
			// icon and the snippet, which holds the chat text.
			m_chat.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(POIActivity.this, ChatActivity.class);
					intent.putExtra("id", m_poi.getId());
					intent.putExtra("search", false);
					startActivityForResult(intent, ACTIVITY_CHAT);
				}
			});
			m_chat.setVisibility((m_poi instanceof Buddy) ? View.VISIBLE : View.GONE);
			if (m_poi instanceof Buddy)
			{
				// The bottom drawable marks unread chats; onResume and the chat result refresh it
				// the same way.
				m_chat.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, ((Buddy)m_poi).hasUnreadChats() ? R.drawable.emailnew : R.drawable.email);
			}

			m_titleLabel.setText(Language.S_Name());
			// The title is rendered as HTML. The strike-through flag is set or cleared explicitly
			// because the same TextView is reused for every entry and the flag would otherwise
			// stay from the previous one.
			m_title.setText(Html.fromHtml(m_poi.getTitle()));
			if (m_poi.getTitle().contains("<strike>"))
			{
				m_title.setPaintFlags(m_title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			else
			{
				m_title.setPaintFlags(m_title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			}
			m_editTitle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EditTitleDialog();
				}
			});
			m_editTitle.setVisibility(m_editable ? View.VISIBLE : View.GONE);
			
			m_descriptionLabel.setText((m_poi instanceof Buddy) ? Language.S_Chat() : Language.S_Details());
			m_description.setText(m_poi.getSnippet());
			m_editDescription.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EditDescriptionDialog();
				}
			});
			// Shown when the user can edit the text, when there is any snippet, or always for
			// buddies, where it labels the chat.
			int visibility = (m_editable || 0 < m_poi.getSnippet().length() || (m_poi instanceof Buddy)) ? View.VISIBLE : View.GONE; 
			m_descriptionLabel.setVisibility(visibility);
			m_description.setVisibility(visibility);
			m_editDescription.setVisibility(m_editable ? View.VISIBLE : View.GONE);
			
			m_urlLabel.setText(Language.S_Web());
			UpdateUrl();
			m_editUrl.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EditUrlDialog();
				}
			});
			m_url.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String url = m_poi.getUrl();
					if (!url.contains("://"))
					{
						url = "http://" + url;
					}
					try
					{
						Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browse);
					}
					catch (Exception ex)
					{
						Toast.makeText(POIActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});
			// The web row stays visible for editable entries even when empty, so the edit button
			// has a row to sit in.
			visibility = (m_editable || 0 < m_poi.getUrl().length()) ? View.VISIBLE : View.GONE; 
			m_urlLabel.setVisibility(visibility);
			m_url.setVisibility(visibility);
			m_editUrl.setVisibility(m_editable ? View.VISIBLE : View.GONE);
			
			m_phoneLabel.setText(Language.S_Phone());
			UpdatePhone();
			m_editPhone.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EditPhoneDialog();
				}
			});
			m_phone.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// ACTION_DIAL only opens the dialer with the number filled in; no call is
					// placed.
					Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+m_poi.getPhone()));
					startActivity(phoneIntent);
				}
			});
			m_editPhone.setVisibility(m_editable ? View.VISIBLE : View.GONE);


			m_imageLabel.setText(Language.S_Image());
			
			m_selectImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EditImageDialog();
				}
			});
			m_selectImage.setVisibility(m_editable ? View.VISIBLE : View.GONE);
			
			// Sets the image row's visibility and starts loading the picture if the entry has one.
			UpdateImage();
			
			m_fileLabel.setText(Language.S_File());
			// The export file name is shown and editable only for editable entries outside the
			// COMPASS and FIND license types; the same condition is repeated for the value and its
			// button.
			m_fileLabel.setVisibility((m_editable && MySettings.LicenseType.COMPASS != MySettings.GetLicenseTypeBasedOnPackageName(this) && MySettings.LicenseType.FIND != MySettings.GetLicenseTypeBasedOnPackageName(this)) ? View.VISIBLE : View.GONE);
			m_file.setText(m_poi.getExportFile());
			m_file.setVisibility((m_editable && MySettings.LicenseType.COMPASS != MySettings.GetLicenseTypeBasedOnPackageName(this) && MySettings.LicenseType.FIND != MySettings.GetLicenseTypeBasedOnPackageName(this)) ? View.VISIBLE : View.GONE);
			m_editFile.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EditFileDialog();
				}
			});
			m_editFile.setVisibility((m_editable && MySettings.LicenseType.COMPASS != MySettings.GetLicenseTypeBasedOnPackageName(this) && MySettings.LicenseType.FIND != MySettings.GetLicenseTypeBasedOnPackageName(this)) ? View.VISIBLE : View.GONE);
			
			// Reset for each entry so a value from the previous entry cannot enable the Street
			// View menu item. Only non-track entries are probed, while tracks rely on the graph's
			// own support flag.
			m_streetviewSupported = false;
			if (null == m_track)
			{
				LookupStreetViewTask lookupStreetView = new LookupStreetViewTask();
				lookupStreetView.lookup(m_poi.getPoint(), 40, 10, lookupStreetView.new OnReadyListener()
				{
					@Override
					public void onCompleted(GeoPoint point, Bitmap bmp)
					{
						// The flag is set only when the reply's point is the current entry's point
						// object, and a non-null preview bitmap counts as support.
						if (point == m_poi.getPoint())
						{
							m_streetviewSupported = (null != bmp);
						}
					}
				});
			}
			
			// update the compass
			m_away.setLocation(m_poi.getLocation());
	
			// update the speed/altitude graph
			m_trackalyzer.clearOnSelection();
			// Only local tracks are loaded. onLoaded then binds the track to the graph and its
			// analyzer to the trip info view, which were cleared earlier in this method.
			if (null != m_track && null == m_track.getDownloadLink())
			{
				Log.v("POIActivity", "loading track");
				m_track.Load(m_track.new OnReadyListener()
				{
					@Override
					public void onLoaded(Track track)
					{
						m_trackalyzer.setTrack(m_track);
						m_tripInfoView.setAnalyzer(track.getAnalyzer());
					}
				});
			}
		}
	}
	
	/**
	 * Because the managed dialog is dropped here, the next showDialog with the same id goes
	 * through onCreateDialog again and gets a fresh progress dialog and a fresh worker thread.
	 */
	@Override
	public void onPrepareDialog(int id, Dialog dialog)
	{
		// remove dialog to force a new progress dialog
		removeDialog(id);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id)
	    {
	    	case DIALOG_DOWNLOAD:
	    	{
				// The importer is shared by the cancel listener, the cancel button and the worker
				// thread, so either way of cancelling stops the same download.
				final GpxImporter gpxImporter = new GpxImporter();
				final ProgressDialog downloadDialog = new ProgressDialog(this);
		    	downloadDialog.setTitle(Language.S_Download()+"...");
		    	downloadDialog.setIcon(R.drawable.databasein);
		    	downloadDialog.setMessage(m_track.getTitle());
		    	downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		    	{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						gpxImporter.cancel();
					}
		    	});
		        downloadDialog.setButton(Language.S_Cancel(), new DialogInterface.OnClickListener()
		        {
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						gpxImporter.cancel();
					}
		        });
		        // Importer callbacks come from the download thread; those that touch the dialog or
		        // show toasts post to m_handler first.
		        gpxImporter.setOnCompletedListener(gpxImporter.new OnReadyListener()
		        {
					@Override
					public void onProgress(final String message)
					{
						m_handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								downloadDialog.setMessage(message);
							}
						});
					}
					
					@Override
					public void onSkip(final String filename)
					{
						m_handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								downloadDialog.setMessage(filename + "\n" + Language.S_GPXFileExists());
							}
						});
					}

					@Override
					public void onOverwrite(String filename)
					{
					}
					
					@Override
					public void onImport(String filename)
					{
					}
					
					@Override
					public void onImported(MyPoi poi)
					{
						// The downloaded points are copied into the existing track, which gets the
						// gpsies icon. Clearing the download link turns it into a local track,
						// which is then stored and shown.
						Track download = (Track)poi;
						m_track.setDrawable(R.drawable.gpsies);
						m_track.setTrackPoints(download.getTrackPoints());
						m_track.setDownloadLink(null);
						m_track.store();
						m_track.show();
					}

					@Override
					public void onCompleted()
					{
						m_handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if (null != downloadDialog)
								{
									downloadDialog.dismiss();
								}
								// Because the download link is now null, update shows the info
								// header and loads the track for the graph.
								update(m_track);
							}
						});
					}

					@Override
					public void onCancelled()
					{
						m_handler.post(new Runnable()
						{
							@Override
							public void run()
							{
							}
						});
					}

					@Override
					public void onError(final String message)
					{
						m_handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(POIActivity.this, message, Toast.LENGTH_LONG).show();
							}
						});
					}
				});
		        // Downloads on a worker thread into the track's export file name from its download
		        // link. A malformed link only prints a stack trace here.
		        Thread downloadThread = new Thread()
				{
			    	@Override
			    	public void run()
			    	{
			    		try
						{
							gpxImporter.load(m_track.getExportFile(), new URL(m_track.getDownloadLink()));
						} catch (MalformedURLException e)
						{
							e.printStackTrace();
						}
					}
				};
				downloadThread.start();
				return downloadDialog;
	    	}
	    	
	    	// Counters start at zero for every export because removeDialog forces this branch to
	    	// run anew each time.
	    	case DIALOG_EXPORT:
	    	{
				m_skippedCount = 0;
				m_tracksCount = 0;
				m_poisCount = 0;
				final GpxExporter gpxExporter = new GpxExporter();
				final ProgressDialog exportDialog = new ProgressDialog(this);
				exportDialog.setTitle(Language.S_Export()+"...");
				exportDialog.setMessage(m_exportFilepath);
				exportDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		    	{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						gpxExporter.cancel();
					}
		    	});
				exportDialog.setButton(Language.S_Cancel(), new DialogInterface.OnClickListener()
		        {
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						gpxExporter.cancel();
					}
		        });
				gpxExporter.setOnCompletedListener(gpxExporter.new OnReadyListener()
				{
					@Override
					public void onProgress(final String message)
					{
						m_handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								exportDialog.setMessage(message);
							}
						});
					}

					@Override
					public void onSkip(final String filename)
					{
						// Counted on the exporter thread; onCompleted reads the count from the UI
						// thread.
						m_skippedCount++;
						m_handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								exportDialog.setMessage(filename + "\n" + Language.S_GPXFileExists());
							}
						});
					}

					@Override
					public void onOverwrite(String filename)
					{
					}
					
					@Override
					public void onExport(String filename)
					{
					}

					@Override
					public void onExported(MyPoi poi)
					{
						// Each exported entry counts as a track or as a POI, which feeds the
						// summary message.
						if (poi instanceof Track)
						{
							m_tracksCount++;
						}
						else
						{
							m_poisCount++;
						}
					}

					@Override
					public void onCompleted()
					{
						m_handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									if (null != exportDialog)
									{
										exportDialog.dismiss();
									}
									
									// Export mode reports a summary. With nothing skipped and one
									// point exported the message reads "1\tPOIs\n0\tTracks" in the
									// user's language. If anything was skipped because the file
									// already exists, the export file name is shown with a skipped
									// note instead.
									if (m_exportInsteadOfShare)
									{
										String msg;
										if (0 == m_skippedCount)
										{
											msg = String.format("%d\t%s\n%d\t%s", m_poisCount, Language.S_POIs(), m_tracksCount, Language.S_Tracks());
										}
										else
										{
											msg = String.format("%s\n%s\n(%s)", m_poi.getExportFile(), Language.S_Skipped(), Language.S_GPXFileExists());
										}
										new AlertDialog.Builder(POIActivity.this)
										    .setIcon(R.drawable.databaseout)
										    .setTitle(Language.S_ExportDone())
										    .setMessage(msg)
										    .setPositiveButton(Language.S_Ok(), null)
										    .show();
									}
									else
									{
										// Share mode sends the file that was just written into the
										// private share folder.
										sharePOI(m_exportFilepath);
									}
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}
							}
						});
					}
		
					@Override
					public void onCancelled()
					{
					}

					@Override
					public void onError(final String message)
					{
						m_handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(POIActivity.this, message, Toast.LENGTH_LONG).show();
							}
						});
					}
				});
				Thread exportThread = new Thread()
				{
			    	@Override
			    	public void run()
			    	{
			    		// Writes the current entry under its export file name into
			    		// m_exportFilepath on a worker thread; progress and completion arrive
			    		// through the listener above.
			    		gpxExporter.save(m_poi.getExportFile(), m_exportFilepath);
					}
				};
				exportThread.start();
				return exportDialog;
	    	}
	    }
	    // Unknown ids produce no dialog.
	    return null;
	}
	
	@Override
	public void update(Observable observable, Object data)
	{
		// postInvalidate lets this be called from any thread; only the compass view is redrawn.
		m_away.postInvalidate();
	}

	private void EditTitleDialog()
	{
    	// Edit dialogs write through the entry's setter as soon as OK is pressed and refresh only
    	// their own row; cancelling leaves the entry unchanged.
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle(Language.S_Name());
		final EditText input = new EditText(this);
		input.setText(m_poi.getTitle());
		input.setSingleLine();
		alert.setView(input);
		alert.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String value = input.getText().toString(); 
				m_poi.setTitle(value);
				m_title.setText(Html.fromHtml(value));
				// The export file name is refreshed too, so any change that setTitle makes to
				// getExportFile shows at once.
				m_file.setText(m_poi.getExportFile());
			}
		});
		alert.setNegativeButton(Language.S_Cancel(), null);
		alert.show();		
	}

	private void EditDescriptionDialog()
	{
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle(Language.S_Details());
		final EditText input = new EditText(this);
		input.setText(m_poi.getSnippet());
		alert.setView(input);
		alert.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String value = input.getText().toString(); 
				m_poi.setSnippet(value);
				m_description.setText(value);
			}
		});
		alert.setNegativeButton(Language.S_Cancel(), null);
		alert.show();		
	}

	private void EditUrlDialog()
	{
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle(Language.S_Web());
		final EditText input = new EditText(this);
		input.setText(m_poi.getUrl());
		// TYPE_TEXT_VARIATION_URI only adjusts the keyboard; the text is saved as typed and the
		// scheme is added later when the link is opened.
		input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
		alert.setView(input);
		alert.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String value = input.getText().toString(); 
				m_poi.setUrl(value);
				UpdateUrl();
			}
		});
		alert.setNegativeButton(Language.S_Cancel(), null);
		alert.show();
	}
	private void UpdateUrl()
	{
		// A null URL shows as empty text, while any other value is underlined over its full length
		// to look clickable. Row visibility is decided in update, not here.
		if (null == m_poi.getUrl())
		{
			m_url.setText("");
		}
		else
		{
			SpannableString contentUrl = new SpannableString(m_poi.getUrl());
			contentUrl.setSpan(new UnderlineSpan(), 0, contentUrl.length(), 0);
			m_url.setText(contentUrl);
		}
	}
	private void EditPhoneDialog()
	{
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle(Language.S_Phone());
		final EditText input = new EditText(this);
		input.setText(m_poi.getPhone());
		// The phone keyboard is requested, but the stored value is whatever text the user typed.
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		
		alert.setView(input);
		alert.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String value = input.getText().toString(); 
				m_poi.setPhone(value);
				UpdatePhone();
			}
		});
		alert.setNegativeButton(Language.S_Cancel(), null);
		alert.show();		
	}
	private void UpdatePhone()
	{
		// Unlike UpdateUrl, this also sets row visibility from the text actually shown. Example: a
		// non-editable entry with a null phone gets "" and the row is hidden.
		if (null == m_poi.getPhone())
		{
			m_phone.setText("");
		}
		else
		{
			SpannableString contentPhone = new SpannableString(m_poi.getPhone());
			contentPhone.setSpan(new UnderlineSpan(), 0, contentPhone.length(), 0); 
			m_phone.setText(contentPhone);
		}
		int visibility = (m_editable || 0 < m_phone.getText().length()) ? View.VISIBLE : View.GONE; 
		m_phoneLabel.setVisibility(visibility);
		m_phone.setVisibility(visibility);
	}
	private void EditImageDialog()
	{
		// Item order matters: index 0 picks from photos, index 1 captures a new one, and any other
		// index clears the image.
		CharSequence[] items = new CharSequence[3];
		items[0] = Language.S_Photos();
		items[1] = Language.S_New();
		items[2] = Language.S_Delete();
		AlertDialog alert = new AlertDialog.Builder(this)
		.setIcon(R.drawable.gallery)
		.setTitle(Language.S_Image())
		.setItems(items, new DialogInterface.OnClickListener()
		{
            public void onClick(DialogInterface dialog, int whichButton)
            {
				if (0 == whichButton)
				{
					SelectImageDialog();
				}
				else if (1 == whichButton)
				{
					CaptureImageDialog();
				}
				else
				{
					// An empty string means no image, and UpdateImage then hides the picture.
					m_poi.setImage("");
					UpdateImage();
				}
			}
        })
        .setNegativeButton(Language.S_Cancel(), null)
		.create();
		alert.show();
	}
	
	private void SelectImageDialog()
	{
		// Lets the user choose any image provider; the returned content URI is turned into a file
		// path in onActivityResult.
		Intent intent = new Intent();  
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);  
		startActivityForResult(Intent.createChooser(intent, Language.S_Image()), ACTIVITY_SELECTIMAGE );
	}
	
	private void CaptureImageDialog()
	{
		try
		{
			// take a picture
			m_dateTaken = System.currentTimeMillis();
			// A temp folder named after the app label on external storage; the temp file inside it
			// is named by the millisecond timestamp.
			File path = new File(Environment.getExternalStorageDirectory(), getString(getApplicationInfo().labelRes));
			if (!path.exists())
			{
				path.mkdir();
			}
			File file = new File(path, String.valueOf(m_dateTaken) + ".jpg");
			String filepath = file.getPath();
			m_TempFile = null;
	        Uri CurrentUri = null;
	  	  	if (!filepath.equalsIgnoreCase(""))
	  	  	{
	  	  		m_TempFile = new File(filepath);
				ContentValues values = new ContentValues();
				values.put(Images.Media.TITLE, filepath);
				// A MediaStore row is inserted to get a content URI, which serves as the capture
				// target when no direct output file can be made.
				CurrentUri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
	  	  	}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// A direct output file is preferred, and it replaces the MediaStore URI whenever it
			// could be created.
			m_imageCapture = getOutputMediaFile(MEDIA_TYPE_IMAGE);
			
		    if (m_imageCapture != null)
		    {
				Log.d("POIActivity", "requesting direct capture");
		        CurrentUri = Uri.fromFile(m_imageCapture);
		    }
			Log.d("POIActivity", "requesting capture to: " + CurrentUri.toString());
			// The camera writes to the chosen URI, and onActivityResult checks m_imageCapture
			// first to locate the result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, CurrentUri);
			startActivityForResult(intent, ACTIVITY_CAPTUREIMAGE);
		}
		catch(Exception ex)
		{
			// Any failure while preparing the capture is only logged and no camera is started.
			Log.e("POIActivity", "CaptureImageDialog: " + (null == ex ? "null" : ex.getMessage()));
		}
	}
	
	/** Create a file Uri for saving an image or video */
	private static Uri getOutputMediaFileUri(int type)
	{
	      return Uri.fromFile(getOutputMediaFile(type));
	}
	
    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type)
    {
    	// Up to SDK level 7 the external storage root is used; newer levels use a subfolder of the
    	// public pictures folder.
    	File mediaStorageDir = Build.VERSION.SDK_INT <= 7 ? Environment.getExternalStorageDirectory() : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Tracky");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists())
        {
            // A folder that cannot be created yields null, which makes the caller fall back to the
            // MediaStore URI.
            if (!mediaStorageDir.mkdirs())
            {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = null;
        // Any type other than the two constants returns null.
        if (type == MEDIA_TYPE_IMAGE)
        {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        }
        else if(type == MEDIA_TYPE_VIDEO)
        {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
        }

        return mediaFile;
    }
	
	private void UpdateImage()
	{
		// With no image, only the label stays, and only for editable entries so the select button
		// remains reachable.
		if (null == m_poi.getImage() || 0 >= m_poi.getImage().length())
		{
			m_imageLabel.setVisibility(m_editable ? View.VISIBLE : View.GONE);
			m_image.setVisibility(View.GONE);
			m_imageurl.setVisibility(View.GONE);
		}
		else
		{
			m_imageLabel.setVisibility(View.VISIBLE);
			// An hourglass shows while the image loads at the screen width in pixels, and the
			// stored path is shown as text below it.
			m_image.setImageResource(R.drawable.hourglass);
			m_image.setVisibility(View.VISIBLE);
			m_imageurl.setText(m_poi.getImage());
			m_imageurl.setVisibility(View.VISIBLE);
			int width = getResources().getDisplayMetrics().widthPixels;
			m_poi.loadImage(width, m_poi.new OnReadyListener()
			{
				@Override
				public void onCompleted(MyPoi poi, final Bitmap bmp)
				{
					// The reply is applied only if it belongs to the entry still shown. A null
					// bitmap shows the delete icon as a failure marker.
					if (poi == m_poi)
					{
						m_handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if (null == bmp)
								{
									m_image.setImageResource(R.drawable.deletelarge);
								}
								else
								{
									m_image.setImageBitmap(bmp);
								}
								m_image.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			});
		}
	}

	private void UpdateMap(boolean full)
	{
		// A full refresh also resets zoom, while the zoom buttons pass false to keep the level
		// they just set.
		if (full)
		{
			m_map.setImageResource(R.drawable.hourglass);
			m_zoomLevel = 13;
		}
		m_map.setVisibility(View.VISIBLE);
		// The zoom buttons stay hidden until a tile for the current entry arrives, so repeated
		// taps cannot queue several loads of different levels.
		m_zoomin.setVisibility(View.GONE);
		m_zoomout.setVisibility(View.GONE);
		m_poi.loadMap(m_poi.new OnReadyListener()
		{
			@Override
			public void onCompleted(MyPoi poi, final Bitmap bmp)
			{
				// Replies for an entry no longer shown are dropped by comparing the entry object.
				if (poi == m_poi)
				{
					m_handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (null == bmp)
							{
								m_map.setImageResource(R.drawable.deletelarge);
							}
							else
							{
								m_map.setImageBitmap(bmp);
							}
							m_map.setVisibility(View.VISIBLE);
							m_zoomin.setVisibility(View.VISIBLE);
							m_zoomout.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}, m_zoomLevel);
	}

	private void EditFileDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(Language.S_File());
		final EditText input = new EditText(this);
		input.setText(m_poi.getExportFile());
		input.setSingleLine();
		alert.setView(input);
		alert.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String value = input.getText().toString(); 
				// The value is read back through getExportFile, so the row shows the name exactly
				// as the entry keeps it.
				m_poi.setExportFile(value);
				m_file.setText(m_poi.getExportFile());
			}
		});
		alert.setNegativeButton(Language.S_Cancel(), null);
		alert.show();		
	}

	/**
	 * Menu item ids counted up from Menu.FIRST; each must stay distinct because
	 * onOptionsItemSelected dispatches on them.
	 */
	private static final int MENU_RECORD = Menu.FIRST;
	private static final int MENU_STORE = Menu.FIRST+1;
	private static final int MENU_DELETE = Menu.FIRST+2;
	private static final int MENU_SHOW = Menu.FIRST+3;
	private static final int MENU_SETTARGET = Menu.FIRST+4;
	private static final int MENU_DELTARGET = Menu.FIRST+5;
	private static final int MENU_NAVIGATE = Menu.FIRST+6;
	private static final int MENU_STREETVIEW = Menu.FIRST+7;
	private static final int MENU_SHARE = Menu.FIRST+8;
	private static final int MENU_EXPORT = Menu.FIRST+9;
	private static final int MENU_DOWNLOAD = Menu.FIRST+10;
	private static final int MENU_COPYTOCLIPBOARD = Menu.FIRST+11;
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean supRetVal = super.onPrepareOptionsMenu(menu);

		// The menu is rebuilt on every opening because target, recording and street-view state can
		// change while the activity is shown.
		menu.clear();

		if (MySettings.LicenseType.COMPASS != MySettings.GetLicenseTypeBasedOnPackageName(this) && MySettings.LicenseType.FIND != MySettings.GetLicenseTypeBasedOnPackageName(this))
		{
			if (m_editable == false && !(m_poi instanceof Buddy))
			{
				menu.add(Menu.NONE, MENU_SHOW, Menu.NONE, Language.S_Show()).setIcon(R.drawable.eyeball);
			}
		}
		
		// option to stop tracking
		TrackyRecordingService recorder = TrackyRecordingService.getInstance();
		// Stop is offered only when this track is the one being recorded, and it is confirmed
		// before recording stops.
		if (null != recorder && null != m_track && m_track == recorder.getRecordingTrack())
		{
			menu.add(Menu.NONE, MENU_RECORD, Menu.NONE, Language.S_Stop()).setIcon(R.drawable.record);
		}

		// no target option for the recording track
		boolean isTarget = m_poi == Navigator.getInstance().getTargetedPoi();
		boolean isRecording = recorder != null && m_poi != recorder.getRecordingTrack();
		// Same rule as the target button: a recorder must exist and this entry must not be its
		// recording track.
		if (isRecording)
		{
			if (isTarget)
			{
				menu.add(Menu.NONE, MENU_DELTARGET, Menu.NONE, Language.S_DeleteTarget()).setIcon(R.drawable.deltarget);
			}
			else
			{
				menu.add(Menu.NONE, MENU_SETTARGET, Menu.NONE, Language.S_SetTarget()).setIcon(R.drawable.settarget);
			}
		}
		if (ExternalIntents.navigationSupported(this))
		{
			menu.add(Menu.NONE, MENU_NAVIGATE, Menu.NONE, Language.S_Navigation()).setIcon(R.drawable.navigate);
		}
		// && binds tighter than ||, so support comes from the probe flag or from the graph. Either
		// way the external Street View app must also be available.
		if ((m_streetviewSupported || null != m_trackalyzer && m_trackalyzer.streetviewSupported()) && ExternalIntents.streetViewSupported(this))
		{
			menu.add(Menu.NONE, MENU_STREETVIEW, Menu.NONE, Language.S_StreetView()).setIcon(R.drawable.pegman);
		}
		if (m_editable && MySettings.LicenseType.COMPASS != MySettings.GetLicenseTypeBasedOnPackageName(this) && MySettings.LicenseType.FIND != MySettings.GetLicenseTypeBasedOnPackageName(this))
		{
			menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, Language.S_Share()).setIcon(R.drawable.share);
		}
		// Download, Store and Delete exclude each other using the same rules as the bottom-bar
		// store button. Export joins Delete only for non-buddies outside the COMPASS and FIND
		// license types.
		if (null != m_track && null != m_track.getDownloadLink())
		{
			menu.add(Menu.NONE, MENU_DOWNLOAD, Menu.NONE, Language.S_Download()).setIcon(R.drawable.databasein);
		}
		else if (m_editable == false && !(m_poi instanceof Buddy))
		{
			menu.add(Menu.NONE, MENU_STORE, Menu.NONE, Language.S_Store()).setIcon(R.drawable.databasein);
		}
		else
		{
			menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, Language.S_Delete()).setIcon(R.drawable.deletelarge);
			if (!(m_poi instanceof Buddy) && MySettings.LicenseType.COMPASS != MySettings.GetLicenseTypeBasedOnPackageName(this) && MySettings.LicenseType.FIND != MySettings.GetLicenseTypeBasedOnPackageName(this))
			{
				menu.add(Menu.NONE, MENU_EXPORT, Menu.NONE, Language.S_Export()).setIcon(R.drawable.databaseout);
			}
		}
		menu.add(Menu.NONE, MENU_COPYTOCLIPBOARD, Menu.NONE, Language.S_Copy()).setIcon(R.drawable.copy);

		// The visibility flag of the base class is returned unchanged.
		return supRetVal;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_COPYTOCLIPBOARD:
			{
				try
				{
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					// The coordinates are reformatted and the views refreshed. Two parts are
					// joined with ", ", so A and B become "A, B"; a single-part format is copied
					// as it is.
					Unit.GetCoordinatesText(m_poi.getLocation().getLatitude(), m_poi.getLocation().getLongitude(), m_scratch, m_scratch2);
					m_lat.setText(m_scratch);
					m_lon.setText(m_scratch2);
					if (m_scratch2.length() > 0)
					{
						m_scratch.append(", ");
						m_scratch.append(m_scratch2);
					}
					clipboard.setText(m_scratch);
					m_handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// The toast goes through the handler even though this already runs on
							// the UI thread. Any failure is ignored silently, and the case falls
							// through to return false.
							Toast.makeText(POIActivity.this, Language.S_CopiedToClipboard(), Toast.LENGTH_LONG).show();
						}
					});
				}
				catch (Exception ex)
				{
				}
			} break;
			
			case MENU_STORE:
			{
				Store();
			} return true;
			
			case MENU_RECORD:
			{
				new AlertDialog.Builder(POIActivity.this)
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setTitle(Language.S_Confirm())
				    .setMessage(Language.S_StopRecordingSure())
				    .setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
				    {
						public void onClick(DialogInterface dialog, int which)
						{
							// Stops the running recorder after confirmation, passing false.
							TrackyRecordingService.getInstance().stopRecording(false);
						}
				    })
				    .setNegativeButton(Language.S_Cancel(), null)
				    .show();
			} break;
			
			case MENU_DOWNLOAD:
			{
				Download();
			} return true;
	
			case MENU_DELETE:
			{
				// special case for buddy
				if (m_poi instanceof Buddy)
				{
					new AlertDialog.Builder(POIActivity.this)
					    .setIcon(R.drawable.buddy)
					    .setTitle(Language.S_Confirm())
					    .setMessage(Language.S_BuddyDeleteSure())
					    .setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// The buddy with the matching online id is found, with the last
								// match winning, then deleted, and "Delete" is returned. If none
								// matches, the dialog just closes and the activity stays open.
								List<BuddyObject> buddies = OnlineServices.GetBuddies();
								BuddyObject buddy = null;
								for (BuddyObject b : buddies)
								{
									if (b.GetId() == ((Buddy)m_poi).getTrackMeId())
									{
										buddy = b;
									}
								}
								if (null != buddy)
								{
									OnlineServices.DeleteBuddy(buddy);
									Intent intent = new Intent();
									intent.setAction("Delete");
									intent.putExtra("selectedTarget", false);
									setResult(RESULT_OK, intent);
									finish();
								}
							}
					    })
					    .setNegativeButton(Language.S_Cancel(), null)
					    .show();
					
					return true;
				}

				// stop recording too, if needed
				final boolean recording = null != m_track && false == m_track.isComplete();
				StringBuffer message = new StringBuffer(128);
				message.setLength(0);
				if (recording)
				{
					message.append(Language.S_RecordingTrack());
					message.append("\n");
				}
				message.append(Language.S_TrackDeleteSure());
				if (null == m_track)
				{
					message.setLength(0);
					message.append(Language.S_POIDeleteSure());
				}
				new AlertDialog.Builder(POIActivity.this)
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setTitle(Language.S_Confirm())
				    .setMessage(message)
				    .setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Recording is stopped before the entry is deleted, and the caller
							// receives "Delete" with selectedTarget false.
							if (recording)
							{
								TrackyRecordingService recorder = TrackyRecordingService.getInstance();
								recorder.stopRecording(false);
							}
							m_poi.delete();
							Intent intent = new Intent();
							intent.setAction("Delete");
							intent.putExtra("selectedTarget", false);
							setResult(RESULT_OK, intent);
							finish();
						}
				    })
				    .setNegativeButton(Language.S_Cancel(), null)
				    .show();
			} return true;
	
			case MENU_EXPORT:
			{
				// Only the PRO license may export. The file explorer opens in folder mode with the
				// export file name, and its result starts the export dialog.
				if (MySettings.LicenseType.PRO == MySettings.GetLicenseType())
				{
					Intent intent = new Intent(this, FileExplorerActivity.class);
					intent.setAction(Language.S_Export());
					intent.putExtra("folder", true);
					intent.putExtra("exportFile", m_poi.getExportFile());
					startActivityForResult(intent, ACTIVITY_SELECTEXPORTFOLDER);
				}
				else
				{
					new AlertDialog.Builder(POIActivity.this)
					    .setIcon(android.R.drawable.ic_dialog_alert)
					    .setTitle(Language.S_Confirm())
					    .setMessage(Language.S_TrialNoExport())
					    .setPositiveButton(Language.S_Ok(), null)
					    .show();
				}
			} return true;
			
			case MENU_SHOW:
			{
				show();
			} return true;
			
			case MENU_SETTARGET:
			{
				setTarget();
			} return true;
	
			case MENU_DELTARGET:
			{
				deleteTarget();
			} return true;

			case MENU_NAVIGATE:
			{
				// Asks the caller to navigate to the entry's center, given in microdegrees (E6
				// integers).
				Intent intent = new Intent();
				intent.setAction("Navigate");
				intent.putExtra("centerLatitudeE6", m_poi.getCenter().latitudeE6);
				intent.putExtra("centerLongitudeE6", m_poi.getCenter().longitudeE6);
				setResult(RESULT_OK, intent);
				finish();
			} return true;

			case MENU_STREETVIEW:
			{
				showStreetView();
			} return true;

			case MENU_SHARE:
			{
				if (MySettings.LicenseType.PRO == MySettings.GetLicenseType())
				{
					try
					{
						// actual sharing is done after export
						m_exportInsteadOfShare = false;
						// The share folder is app-private external storage on newer SDK levels and
						// the storage root's share folder up to level 7. A missing external files
						// folder throws, and the catch turns that into an error toast.
						m_exportFilepath = Build.VERSION.SDK_INT <= 7 ? Environment.getExternalStorageDirectory() + "/share" : getExternalFilesDir(null).getAbsolutePath() + "/share";
						(new File(m_exportFilepath)).mkdirs(); // just try to create the directories
						// The export dialog writes the file first, and its onCompleted calls
						// sharePOI because m_exportInsteadOfShare is false.
						showDialog(DIALOG_EXPORT);
					}
					catch (Exception ex)
					{
						Log.e("POIActivity", "could not share files: " + (null == ex ? "null" : ex.toString()));
						Toast.makeText(this, Language.S_Error() + ": " + "\nNo external storage?", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					new AlertDialog.Builder(POIActivity.this)
					    .setIcon(android.R.drawable.ic_dialog_alert)
					    .setTitle(Language.S_Confirm())
					    .setMessage(Language.S_TrialNoExport())
					    .setPositiveButton(Language.S_Ok(), null)
					    .show();
				}
			} return true;
		}
		// Unhandled items, and Copy after it breaks out of the switch, report false.
		return false;
	}

	private void show()
	{
		// "Back" with the id, center and span in E6 units lets the caller frame the whole entry on
		// its map.
		Intent intent = (new Intent()).setAction("Back");
		intent.putExtra("poiId", m_poi.getId());
		intent.putExtra("centerLatitudeE6", m_poi.getCenter().latitudeE6);
		intent.putExtra("centerLongitudeE6", m_poi.getCenter().longitudeE6);
		intent.putExtra("spanLatitudeE6", m_poi.getSpanE6().latitudeE6);
		intent.putExtra("spanLongitudeE6", m_poi.getSpanE6().longitudeE6);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void setTarget()
	{
		// The navigator singleton receives both the point and the entry, which is why update can
		// later compare m_poi with getTargetedPoi.
		Navigator.getInstance().setTarget(m_poi.getPoint(), m_poi);
		Intent intent = new Intent();
		intent.setAction("Back");
		intent.putExtra("selectedTarget", true);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void showStreetView()
	{
		try
		{
			// get the selected track point from the tracker graph
			GeoPoint p = null;
			// For a track, the point selected in the graph is used if there is one; otherwise the
			// entry's own point is used.
			if (null != m_track)
			{
				TrackPoint trackPoint = m_track.getSelectedTrackPoint();
				p = (null != trackPoint) ? trackPoint.getPoint() : null;
			}
			// if none is selected or the POI is not a track
			if (null == p)
			{
				p = m_poi.getPoint(); 
			}
			ExternalIntents.streetView(this, p);
		}
		catch(Exception ex)
		{
			// Failures to open the viewer are only printed.
			ex.printStackTrace();
		}
	}
	
	private void sharePOI(String path)
	{
		try
		{
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/gpx");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, m_poi.getTitle());
			sharingIntent.putExtra(Intent.EXTRA_TEXT, "Sent by Tracky, off-road navigation for Android");
			String filepath = path + "/" + m_poi.getExportFile(); 
			Uri uri = Uri.parse("file://" + filepath);
			sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(sharingIntent, Language.S_Share()+"..."));
		}
		catch (Exception ex)
		{
			Log.e("POIActivity", "sharePOI: " + (null == ex ? "null" : ex.getMessage()));			
		}
	}

	private void deleteTarget()
	{
		// Clears the navigator's target and returns "Back" with selectedTarget false.
		Navigator.getInstance().clearTarget();
		Intent intent = new Intent();
		intent.setAction("Back");
		intent.putExtra("selectedTarget", false);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void Store()
	{
		// Temporary icons, the ones whose resource names end in "tmp", are swapped for their
		// counterparts without the suffix. Any other icon is kept.
		int origIcon = m_poi.getResourceID();
		if (R.drawable.cachetype2tmp == origIcon)
		{
			m_poi.setDrawable(R.drawable.cachetype2);
		}
		else if (R.drawable.cachetype3tmp == origIcon)
		{
			m_poi.setDrawable(R.drawable.cachetype3);
		}
		else if (R.drawable.cachetype4tmp == origIcon)
		{
			m_poi.setDrawable(R.drawable.cachetype4);
		}
		else if (R.drawable.cachetype5tmp == origIcon)
		{
			m_poi.setDrawable(R.drawable.cachetype5);
		}
		else if (R.drawable.cachetype6tmp == origIcon)
		{
			m_poi.setDrawable(R.drawable.cachetype6);
		}
		else if (R.drawable.cachetype7tmp == origIcon)
		{
			m_poi.setDrawable(R.drawable.cachetype7);
		}
		else if (R.drawable.cachetype8tmp == origIcon)
		{
			m_poi.setDrawable(R.drawable.cachetype8);
		}
		else if (R.drawable.cachetype9tmp == origIcon)
		{
			m_poi.setDrawable(R.drawable.cachetype9);
		}
		else if (R.drawable.googletmp == origIcon)
		{
			m_poi.setDrawable(R.drawable.google);
		}
		else if (R.drawable.googlebusinesstmp == origIcon)
		{
			m_poi.setDrawable(R.drawable.googlebusiness);
		}
		else if (R.drawable.panoramiotmp == origIcon)
		{
			m_poi.setDrawable(R.drawable.panoramio);
		}
		else if (R.drawable.wikipediatmp == origIcon)
		{
			m_poi.setDrawable(R.drawable.wikipedia);
		}
		else if (R.drawable.yahootmp == origIcon)
		{
			m_poi.setDrawable(R.drawable.yahoo);
		}
		else if (R.drawable.yahoobusinesstmp == origIcon)
		{
			m_poi.setDrawable(R.drawable.yahoobusiness);
		}
		else if (R.drawable.xpinbluetmp == origIcon)
		{
			m_poi.setDrawable(R.drawable.xpinblue);
		}
		// update the icon
		m_icon.setImageResource(m_poi.getResourceID());
		// remove the previous entry and add it to the database
		m_poi.delete();
		m_poi.store();
		// show the stored poi
		m_poi.show();
		// and update the other fields
		update(m_poi);
	}

	private void Download()
	{
		// The dialog's creation in onCreateDialog starts the download itself.
		showDialog(DIALOG_DOWNLOAD);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    Log.d("POIActivity", "OnActivityResult " + Integer.toString(requestCode) + ", " + Integer.toString(resultCode));
		// Cancelled or failed results are ignored for every request code.
		if (RESULT_OK == resultCode)
		{
		    switch(requestCode)
		    {
			    case ACTIVITY_ICONGRID:
			    	// The grid returns an index, which is mapped to an icon name and then to a
			    	// drawable resource id; a missing extra falls back to index 0.
			    	int id = data.getIntExtra("id", 0);
			    	String icon = Icons.getName(id);
			    	m_poi.setDrawable(Icons.getResourceID(icon));
					m_icon.setImageResource(m_poi.getResourceID());
			    	break;
				
		    	case ACTIVITY_SELECTIMAGE:
		    		// The chosen content URI is turned into a file path; a failed lookup gives "",
		    		// which hides the image.
		    		m_poi.setImage(getRealPathFromURI(data.getData()));
					UpdateImage();
					break;
			    	
		    	case ACTIVITY_CAPTUREIMAGE:
		    	     Log.d("POIActivity", "activity result");

		    	     File GalleryFile = null;
		    	     
		    	     // first try the output file, otherwise look for the newest image in the gallery
		    	     if (null != m_imageCapture)
		    	     {
		    	    	 GalleryFile = m_imageCapture;
		    	    	 Log.d("POIActivity", "getting bitmap: " + m_imageCapture);
		    	    	 Log.d("POIActivity", "file exists: " + (GalleryFile.exists() ? "true" : "false"));
		    	     }
		    	     else 
		    	     {
			        	if (!m_TempFile.exists())
			        	{
			        		Log.e("POIActivity", "m_TempFile does not exist!");
			        		m_TempFile = null;
			        	}
		    	    	
		            	// The gallery is sorted by date taken, ascending, so the last row is the
		            	// newest image. It is used only if its file exists and it was taken after
		            	// the capture request.
		            	String[] projection = new String[] { Images.Media.DATA, Images.Media.DATE_TAKEN };
		            	Uri Media = Images.Media.EXTERNAL_CONTENT_URI;
		        		Cursor cursor = managedQuery(Media, projection, null, null, Images.Media.DATE_TAKEN);
		        		
		        		if (null != cursor && cursor.moveToLast())
		        		{
		        			GalleryFile = new File(cursor.getString(0));
		        			long taken = cursor.getLong(1);
		        			if (!GalleryFile.exists() || taken <= m_dateTaken)
		        			{
		        				// if the file does not exists, or exists but was taken before the temp one, disregard
		        				GalleryFile = null;
		        			}
		                }

		                if (null != m_TempFile)
		                {
		    	    		// When a newer gallery file exists, the temp photo is copied over it;
		    	    		// otherwise a new MediaStore row is created and the copy goes to its
		    	    		// path.
		    	    		if (null != GalleryFile)
		    	    		{
		    	    			Log.d("POIActivity", "null != GalleryFile");
		    	    			long len1 = GalleryFile.length();
		    	    			long len2 = m_TempFile.length();
		    	    		}
		    	    		else
		    	    		{
		    	    			Log.d("POIActivity", "null == GalleryFile");
		    	    			
		    	    			// Create an Image Name
		    	    			String fileName = "new-photo-name.jpg";
		    	    			// Create ContentValues and add some attributes
		    	    			ContentValues values = new ContentValues();
		    	    			values.put(Images.Media.TITLE, fileName);
		    	    			values.put(Images.Media.DESCRIPTION, "Image capture by camera");
		    	    			Uri imageUri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		    	    			GalleryFile = new File(getRealPathFromURI(imageUri));		                	
		    	    		}
		    				// make the file so we can write to it
		    				try
							{
								// Creates the target file, then copies the whole temp file into it
								// through channels; both channels are closed in finally even if
								// the transfer throws.
								GalleryFile.createNewFile();
								FileChannel src = null;
		    				    FileChannel dst = null;
									try 
									{
										src = (new FileInputStream(m_TempFile)).getChannel();
										dst = (new FileOutputStream(GalleryFile)).getChannel();
									    dst.transferFrom(src, 0, src.size());
									} 
									finally
									{
									    if(null != src)
									    {
									    	src.close();
									    }
									    if(null != dst)
									    {
									    	dst.close();
									    }
									}
							} 
							catch (IOException e)
							{
								// The copy failed: the POI keeps the temp photo instead.
								GalleryFile = m_TempFile;
							}
		    				// delete the temp file unless the POI keeps it
		    				if (GalleryFile != m_TempFile)
		    	            	m_TempFile.delete();
		                }
		    	     }
		        									
		            // No file found leaves the entry without an image.
		            if (null == GalleryFile)
		            {
		            	m_poi.setImage("");
		            }
		            else
		            {
		                m_poi.setImage(GalleryFile.getPath());
		            }

			    	UpdateImage();
					break;

		    	case ACTIVITY_SELECTEXPORTFOLDER:
			    	if (null != data)
			    	{
			    		Bundle b = data.getExtras();
			    		if (null != b && b.containsKey("filename"))
			    		{
			    			String filename = b.getString("filename");
			    			if (filename.startsWith("file://"))
			    			{
			    				filename = filename.substring(7);
			    			}
			    			// Export mode, so completion shows a summary instead of sharing.
			    			m_exportInsteadOfShare = true;
			    			m_exportFilepath = filename;
							showDialog(DIALOG_EXPORT);
			    		}
			    	}
					break;

		    	case ACTIVITY_CHAT:
			    	// After chatting, the unread marker and the snippet, which holds the chat
			    	// text, are refreshed.
			    	m_chat.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, ((Buddy)m_poi).hasUnreadChats() ? R.drawable.emailnew : R.drawable.email);
			    	m_description.setText(m_poi.getSnippet());
					break;
			    	
		    	default:
			    	break;
		    }
		}
	}
		
	public String getRealPathFromURI(Uri contentUri)
	{
		String result = "";
		try
		{
			// Reads the DATA column of the first row. Any failure, such as a null cursor or a
			// missing column, yields "".
			String[] proj = { Images.Media.DATA };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(Images.Media.DATA);
			cursor.moveToFirst();
			result = cursor.getString(column_index);
	    }
		catch (Exception ex)
		{
	    }
		return result;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Returning from elsewhere may bring new chat messages, so the buddy's marker and text are
		// refreshed.
		if (m_poi instanceof Buddy)
		{
			// unread message icon
			m_chat.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, ((Buddy)m_poi).hasUnreadChats() ? R.drawable.emailnew : R.drawable.email);
			m_description.setText(m_poi.getSnippet());
		}
		// Null checks cover the case where the views were never bound, because update finished
		// early before init completed.
		if (null != m_trackalyzer)
		{
			m_trackalyzer.resume();
		}
		if (null != m_tripInfoView)
		{
			m_tripInfoView.resume();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// The graph and trip info views are paused to match the resume calls in onResume.
		if (null != m_trackalyzer)
		{
			m_trackalyzer.pause();
		}
		if (null != m_tripInfoView)
		{
			m_tripInfoView.pause();
		}
	}

	@Override
	public void onStop()
	{
	    super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				// Only the key-down event finishes, returning the entry id like the back button;
				// other keys go to the default handling.
				if (KeyEvent.ACTION_DOWN == event.getAction())
				{
					Intent intent = new Intent();
					intent.putExtra("poiId", m_poi.getId());
					setResult(RESULT_OK, intent);
					finish();
					return true;
				}
			} break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
