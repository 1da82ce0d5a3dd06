/*
 * Runs a text search against several online sources at once and shows their merged, sorted results
 * in a list that can later be committed to the map overlay. update() works as a poll: once all
 * eight sources have answered the current request id, it calls doMyFilter if an update is forced
 * or the trimmed box text differs from the last query. doMyFilter bumps the request id and starts
 * one thread per source. Each thread publishes its own list under the lock on m_poisSortedNew and
 * posts updateNewResults, which rebuilds and sorts the shared working list on the UI thread.
 * Quit() copies the working list into the static committed list and into ItemsOverlay, then
 * finishes.
 */
package obbenex.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ecs.android.oauth.Geocaching;
import com.ecs.android.oauth.PrepareRequestTokenActivity;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mapsforge.android.maps.GeoPoint;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import obbenex.overlay.ItemsOverlay;
import obbenex.overlay.MyOverlayItem;
import obbenex.overlay.MyPoi;
import obbenex.overlay.Track;
import obbenex.utils.Language;
import obbenex.utils.MySettings;
import obbenex.utils.ReverseGeocode;
import obbenex.utils.XmlUtils;
import obbenex.view.SearchFilterDialog;

public class SearchActivity extends MyListActivity implements
		Observer {
	/**
	 * Text of the last search started. It is restored into the filter box on creation, and
	 * update() compares it with the box to detect a change. A source thread publishes its result
	 * only while its query still equals it.
	 */
	private static String m_query = "";
	/**
	 * When true, the next update() that sees every source answered starts a search even if the
	 * text is unchanged. It starts true, so the first poll after launch searches at once.
	 */
	private static boolean m_forceUpdate = true;
	/**
	 * Committed results, written by Quit() and putPoi(); a new activity copies them into the
	 * working list so earlier hits reappear.
	 */
	private static ArrayList<MyPoi> m_poisSorted = new ArrayList<MyPoi>();
	/**
	 * Working list shown by the adapter and rebuilt by updateNewResults(). The same object is also
	 * the lock for the per-source lists and response fields.
	 */
	private static ArrayList<MyPoi> m_poisSortedNew = new ArrayList<MyPoi>();
	/**
	 * Static, so the not-registered toast shows at most once per process.
	 */
	private static boolean m_warnForRegisteringAtGeocaching = true;
	private POIAdapter m_adapter;
	private EditText m_filterText;
	private Button m_btnBack;
	private Button m_btnMenu;
	private Button m_btnSort;
	private long m_selectedId;
	private MyPoi m_poi;
	private ProgressBar m_progressBar;
	/**
	 * Incremented by each doMyFilter() call; each source records the id it last answered so
	 * update() can tell when a search round is complete.
	 */
	private int m_requestId;
	private ArrayList<MyPoi> m_poisGoogleAddresses = new ArrayList<MyPoi>();
	private ArrayList<MyPoi> m_poisGoogleLocalSearch = new ArrayList<MyPoi>();
	private ArrayList<MyPoi> m_poisPanoramio = new ArrayList<MyPoi>();
	private ArrayList<MyPoi> m_poisWikipedia = new ArrayList<MyPoi>();
	private ArrayList<MyPoi> m_poisYahooAddresses = new ArrayList<MyPoi>();
	private ArrayList<MyPoi> m_poisYahooLocalSearch = new ArrayList<MyPoi>();
	private ArrayList<Track> m_tracksGPSies = new ArrayList<Track>();
	private ArrayList<MyPoi> m_poisGeocaching = new ArrayList<MyPoi>();
	/**
	 * Each of these holds the request id its source last answered, or -1 after a failure. All
	 * start at 0, like m_requestId, so the first update() counts every source as answered.
	 */
	private int m_responseGoogleAddresses;
	private int m_responseGoogleLocalSearch;
	private int m_responsePanoramio;
	private int m_responseWikipedia;
	private int m_responseYahooAddresses;
	private int m_responseYahooLocalSearch;
	private int m_responseGPSies;
	private int m_responseGeocaching;
	private View m_quickbarView;
	/**
	 * Read from the launching intent in E6 units. The pointer feeds the nearby searches, and
	 * center and span feed the bounding-box searches.
	 */
	private GeoPoint m_pointer;
	private GeoPoint m_center;
	private GeoPoint m_span;
	/**
	 * Created together with the activity on the UI thread, so every runnable posted to it runs
	 * there.
	 */
	private final Handler m_handler = new Handler();

	/**
	 * Resets the shared static state to an empty query, a forced next search and no committed
	 * results.
	 */
	public static void deinit() {
		m_query = "";
		m_forceUpdate = true;
		m_poisSorted.clear();
	}

	public static void forceUpdate() {
		m_forceUpdate = true;
	}

	/**
	 * Adds a committed result from outside and clears the force flag, so the next update()
	 * searches only if the box text differs from m_query.
	 */
	public static void putPoi(MyPoi poi) {
		m_poisSorted.add(poi);
		m_forceUpdate = false;
	}

	public static ArrayList<MyPoi> getPoisSorted() {
		return m_poisSorted;
	}

	public static ArrayList<MyPoi> getPoisSortedNew() {
		return m_poisSortedNew;
	}

	/**
	 * Scans the committed list linearly by id while holding that list's own lock; returns null
	 * when nothing matches, including when the list is empty.
	 */
	public static MyPoi getPoi(long id) {
		synchronized (m_poisSorted) {
			for (MyPoi poi : m_poisSorted) {
				if (poi.getId() == id) {
					return poi;
				}
			}
		}
		return null;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchlist);
		// Each point needs both of its E6 keys, and a missing pair gives (0,0). Without any
		// extras, the three points stay unset.
		Bundle b = getIntent().getExtras();
		if (null != b) {
			if (b.containsKey("pointerLatitudeE6")
					&& b.containsKey("pointerLongitudeE6")) {
				m_pointer = new GeoPoint(b.getInt("pointerLatitudeE6"),
						b.getInt("pointerLongitudeE6"));
			} else {
				m_pointer = new GeoPoint(0, 0);
			}
			if (b.containsKey("centerLatitudeE6")
					&& b.containsKey("centerLongitudeE6")) {
				m_center = new GeoPoint(b.getInt("centerLatitudeE6"),
						b.getInt("centerLongitudeE6"));
			} else {
				m_center = new GeoPoint(0, 0);
			}
			if (b.containsKey("spanLatitudeE6")
					&& b.containsKey("spanLongitudeE6")) {
				m_span = new GeoPoint(b.getInt("spanLatitudeE6"),
						b.getInt("spanLongitudeE6"));
			} else {
				m_span = new GeoPoint(0, 0);
			}
		}
		m_filterText = (EditText) findViewById(R.id.filter);
		m_filterText.setHint(Language.S_Search());
		m_filterText.setText(m_query);
		// The watcher does nothing; text changes are noticed by update(), which compares the
		// trimmed box text with m_query.
		m_filterText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		hintCaroussel();
		m_progressBar = (ProgressBar) findViewById(R.id.progressBar);
		Button btnReset = (Button) findViewById(R.id.reset);
		btnReset.setText(Language.S_Reset());
		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the box and forcing an update makes the next complete poll run a search
				// with empty text.
				m_filterText.setText("");
				m_forceUpdate = true;
			}
		});
		m_empty = (TextView) this.findViewById(R.id.empty);
		m_empty.setText(Language.S_NoResults());
		getListView().setEmptyView(m_empty);
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Scrolling restarts the redraw countdown in update(), so visible rows are not
				// invalidated while the list moves.
				m_destressCount = 10;
			}
		});
		// The adapter starts with the committed results of the previous session. The list object
		// is refilled rather than replaced, so the adapter keeps seeing later rebuilds.
		SearchActivity.m_poisSortedNew.clear();
		SearchActivity.m_poisSortedNew.addAll(SearchActivity.m_poisSorted);
		m_adapter = new POIAdapter(this, R.layout.poirow,
				SearchActivity.m_poisSortedNew);
		setListAdapter(m_adapter);
		// Remembers the focused map item so that updateList() can scroll to its row.
		MyOverlayItem item = MyOverlayItem.getFocus();
		if (null != item && item instanceof MyPoi) {
			MyPoi poi = (MyPoi) item;
			m_selectedId = poi.getId();
		}
		m_quickbarView = findViewById(R.id.quickbar);
		m_btnBack = (Button) m_quickbarView.findViewById(R.id.back);
		m_btnBack.setText(Language.S_Back());
		m_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Quit();
			}
		});
		m_btnMenu = (Button) m_quickbarView.findViewById(R.id.menu);
		m_btnMenu.setText(Language.S_Menu());
		m_btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openOptionsMenu();
			}
		});
		m_btnSort = (Button) m_quickbarView.findViewById(R.id.sort);
		m_btnSort.setText(Language.S_Order());
		m_btnSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialog(DIALOG_SORTORDER);
			}
		});
		// Only restores the selection here; the adapter was just set, so no change notification is
		// needed yet.
		updateList(false);
		if (!RegisteredForGeocaching() && m_warnForRegisteringAtGeocaching) {
			Toast.makeText(this, Language.S_SearchGeocaches(), Toast.LENGTH_LONG).show();
			m_warnForRegisteringAtGeocaching = false;
		}
	}

	/**
	 * Posts the change to the UI thread because the hint carousel calls this from its background
	 * thread.
	 */
	private void setHint(final String txt) {
		m_handler.post(new Runnable() {
			public void run() {
				m_filterText.setHint(txt);
			}
		});
	}

	/**
	 * A background thread cycles the search hint every two seconds through the enabled sources.
	 * Settings are read again on each cycle, so changes take effect on the next round. It ends
	 * when the activity is finishing or destroyed.
	 */
	private void hintCaroussel() {
		new Thread(new Runnable() {
			public void run() {
				try {
					for (;;) {
						if (MySettings.LogBackgroundProcesses) {
							Log.v("SearchActivity", "hintCaroussel");
						}
						setHint(Language.S_Search());
						Thread.sleep(2000);
						// Checked after every sleep, so the thread ends within about two seconds
						// of the activity finishing.
						if (isFinishing() || isDestroyed()) {
							return;
						}
						if (MySettings.GetSearchPanoramio()) {
							setHint("Panoramio.com (" + Language.S_Photos()
									+ ")");
							Thread.sleep(2000);
							if (isFinishing() || isDestroyed()) {
								return;
							}
						}
						if (MySettings.GetSearchGPSies()) {
							setHint("GPSies.com (" + Language.S_Tracks() + ")");
							Thread.sleep(2000);
							if (isFinishing() || isDestroyed()) {
								return;
							}
						}
						if (MySettings.GetSearchWikipedia()) {
							setHint("Wikipedia.org (" + Language.S_POIs() + ")");
							Thread.sleep(2000);
							if (isFinishing() || isDestroyed()) {
								return;
							}
						}
						if (MySettings.GetSearchGoogleAddress()
								|| MySettings.GetSearchYahooAddress()) {
							setHint(Language.S_Address());
							Thread.sleep(2000);
							if (isFinishing() || isDestroyed()) {
								return;
							}
						}
						if (MySettings.GetSearchGoogleBusiness()
								|| MySettings.GetSearchYahooBusiness()) {
							setHint(Language.S_Business());
							Thread.sleep(2000);
							if (isFinishing() || isDestroyed()) {
								return;
							}
						}
						if (MySettings.GetSearchGeocaching()) {
							setHint("Geocaching.com (" + Language.S_Geocaches()
									+ ")");
							Thread.sleep(2000);
							if (isFinishing() || isDestroyed()) {
								return;
							}
							setHint("GCxxxx (" + Language.S_Geocache() + ")");
							Thread.sleep(2000);
							if (isFinishing() || isDestroyed()) {
								return;
							}
						}
					}
				} catch (final InterruptedException e) {
					// An interrupt ends the carousel after printing the stack trace.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Holds the list lock while it resets every per-source list and posts an empty rebuild, so no
	 * source thread can publish into a half-cleared state. Setting m_query and clearing
	 * m_forceUpdate means update() will not restart this search until the text changes again.
	 */
	private void doMyFilter(final String query) {
		try {
			synchronized (SearchActivity.m_poisSortedNew) {
				m_query = query;
				m_forceUpdate = false;
				// Moves the current id past every stored response, so update() reports busy until
				// each source writes this id or -1. Example: with every response at 3 and the id
				// moving to 4, the count is 0 until answers arrive.
				m_requestId++;
				m_poisGoogleAddresses.clear();
				m_poisGoogleLocalSearch.clear();
				m_poisPanoramio.clear();
				m_poisWikipedia.clear();
				m_poisYahooAddresses.clear();
				m_poisYahooLocalSearch.clear();
				m_tracksGPSies.clear();
				m_poisGeocaching.clear();
				// Posts a rebuild from the now empty source lists, which clears the visible list
				// before any answer arrives.
				updateNewResults();
				// TODO Only call those requests that are active according to
				// the
				// settings
				new Thread(new Runnable() {
					public void run() {
						searchGoogleAddresses(m_requestId, m_query);
					}
				}).start();
				new Thread(new Runnable() {
					public void run() {
						searchGoogleLocalSearch(m_requestId, m_query, m_pointer);
					}
				}).start();
				new Thread(new Runnable() {
					public void run() {
						searchPanoramio(m_requestId, m_query, m_center, m_span);
					}
				}).start();
				new Thread(new Runnable() {
					public void run() {
						searchWikipedia(m_requestId, m_query, m_pointer);
					}
				}).start();
				new Thread(new Runnable() {
					public void run() {
						searchYahooAddresses(m_requestId, m_query);
					}
				}).start();
				new Thread(new Runnable() {
					public void run() {
						searchYahooLocalSearch(m_requestId, m_query, m_pointer);
					}
				}).start();
				new Thread(new Runnable() {
					public void run() {
						searchGPSies(m_requestId, m_query, m_center, m_span);
					}
				}).start();
				new Thread(new Runnable() {
					public void run() {
						searchGeocaching(m_requestId, m_query, m_center, m_span);
					}
				}).start();
			}
		} catch (final Exception me) {
			me.printStackTrace();
		}
	}

	/**
	 * Items are taken only if their id is negative. An item whose non-empty URL MyPoi.urlExist
	 * reports as existing is skipped, so a place already known is not listed twice, while an item
	 * with a null or empty URL is always added.
	 */
	private void addSmart(final ArrayList<MyPoi> poisSorted, final MyPoi poi) {
		if (poi.getId() < 0) {
			final String url = poi.getUrl();
			boolean add = true;
			if (null != url && url.length() > 0) {
				if (MyPoi.urlExist(url)) {
					add = false;
				}
			}
			if (add) {
				SearchActivity.m_poisSortedNew.add(poi);
			}
		}
	}

	/**
	 * Rebuilds the working list on the UI thread from the per-source lists in a fixed source
	 * order, then sorts it by the search sort setting. The displayed order therefore depends only
	 * on that setting, for example two Wikipedia hits and one Geocaching hit give three sorted
	 * rows.
	 */
	private void updateNewResults() {
		m_handler.post(new Runnable() {
			public void run() {
				synchronized (SearchActivity.m_poisSortedNew) {
					SearchActivity.m_poisSortedNew.clear();
					for (final MyPoi poi : m_poisGoogleAddresses) {
						addSmart(SearchActivity.m_poisSortedNew, poi);
					}
					for (final MyPoi poi : m_poisGoogleLocalSearch) {
						addSmart(SearchActivity.m_poisSortedNew, poi);
					}
					for (final MyPoi poi : m_poisPanoramio) {
						addSmart(SearchActivity.m_poisSortedNew, poi);
					}
					for (final MyPoi poi : m_poisWikipedia) {
						addSmart(SearchActivity.m_poisSortedNew, poi);
					}
					for (final MyPoi poi : m_poisYahooAddresses) {
						addSmart(SearchActivity.m_poisSortedNew, poi);
					}
					for (final MyPoi poi : m_poisYahooLocalSearch) {
						addSmart(SearchActivity.m_poisSortedNew, poi);
					}
					for (final MyPoi poi : m_tracksGPSies) {
						addSmart(SearchActivity.m_poisSortedNew, poi);
					}
					for (final MyPoi poi : m_poisGeocaching) {
						addSmart(SearchActivity.m_poisSortedNew, poi);
					}
					MyPoi.sort(SearchActivity.m_poisSortedNew,
							MySettings.GetSortOrderSearch());
					// Called while still holding the lock, so the selection is restored on the
					// finished list.
					updateList(true);
				}
			}
		});
	}

	/**
	 * Notifies the adapter only when asked, then selects the first row whose id equals
	 * m_selectedId. With no match, the selection is left as it is.
	 */
	private void updateList(final boolean update) {
		Log.d("SearchActivity", "updateList");
		if (update) {
			m_adapter.notifyDataSetChanged();
		}
		for (int i = 0; i < SearchActivity.m_poisSortedNew.size(); i++) {
			if (m_selectedId == SearchActivity.m_poisSortedNew.get(i).getId()) {
				setSelection(i);
				break;
			}
		}
	}

	/**
	 * A disabled source or an empty query counts as success with an empty list, so the source
	 * still answers and its earlier hits are cleared. Otherwise the platform Geocoder is asked for
	 * up to five matches, and ReverseGeocode is tried when the Geocoder throws an IOException.
	 */
	private void searchGoogleAddresses(final int requestId, final String query) {
		boolean success = false;
		ArrayList<MyPoi> result = new ArrayList<MyPoi>();
		if ((!MySettings.GetSearchGoogleAddress()) || (query.length() <= 0)) {
			success = true;
		} else {
			try {
				List<Address> addresses = null;
				try {
					final Geocoder geocoder = new Geocoder(this, Locale
							.getDefault());
					addresses = geocoder.getFromLocationName(query, 5);
				} catch (final IOException e) {
					Log.i("lookup", "Geocoder doesn't work...");
					try {
						addresses = ReverseGeocode.getFromLocationName(query, 5);
					} catch (final Exception e1) {
						Log.i("lookup", e1.toString());
					}
				}
				// Marked successful before the loop when a lookup answered, so an exception while
				// building items still publishes whatever was added so far.
				success = null != addresses;
				for (final Address address : addresses) {
					// Degrees are scaled to E6 integers and truncated, so 52.5200066 becomes
					// 52520006.
					final GeoPoint point = new GeoPoint(
							(int) (address.getLatitude() * 1E6),
							(int) (address.getLongitude() * 1E6));
					String title = "";
					if (address.getMaxAddressLineIndex() >= 0) {
						title = address.getAddressLine(0);
					}
					String description = "";
					for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
						if (1 < i) {
							description += "\n";
						}
						description += address.getAddressLine(i);
					}
					// Commas become line breaks too, so the lines "Springfield, IL" and "USA" give
					// "Springfield", " IL" and "USA" on separate lines.
					description = description.replace(',', '\n');
					final MyPoi poi = MyPoi.createFromQuery(point, 0.0f,
							title, description, System.currentTimeMillis(),
							R.drawable.googletmp, "", "", "");
					result.add(poi);
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		// A result is published only if its query still equals the current m_query, so answers to
		// an older text are dropped. The response id is set after publishing, also for a dropped
		// answer, and a failure is recorded as -1 whatever the query.
		synchronized (SearchActivity.m_poisSortedNew) {
			if (success) {
				if (query.equals(m_query)) {
					m_poisGoogleAddresses = result;
					updateNewResults();
				}
				m_responseGoogleAddresses = requestId;
			} else {
				m_responseGoogleAddresses = -1;
			}
		}
	}

	/**
	 * Asks for five business results near the pointer. A failed fetch leaves the response null and
	 * is recorded as a failure. A JSON error keeps the entries parsed so far and still counts as
	 * success.
	 */
	private void searchGoogleLocalSearch(final int requestId,
			final String query, final GeoPoint pointer) {
		boolean success = false;
		ArrayList<MyPoi> result = new ArrayList<MyPoi>();
		if ((!MySettings.GetSearchGoogleBusiness()) || (query.length() <= 0)) {
			success = true;
		} else {
			String response = null;
			try {
				final URL url = new URL(
						"http://ajax.googleapis.com/ajax/services/search/local?v=1.0&rsz=5&q="
								+ URLEncoder.encode(query, "UTF-8")
								+ String.format(Locale.US, "&sll=%f,%f",
										pointer.getLatitude(), pointer
												.getLongitude())
								+ "&key=YOUR_GOOGLE_API_KEY");
				response = XmlUtils.fetchString(url);
			} catch (final Exception e) {
				Log.e("searchGoogleLocalSearch",
						(null != e && null != e.getMessage()) ? e.getMessage()
								: "null");
			}
			success = null != response ? true : false;
			if (success) {
				try {
					final JSONObject json = new JSONObject(response);
					final JSONArray results = json.getJSONObject(
							"responseData").getJSONArray("results");
					for (int i = 0; i < results.length(); i++) {
						final JSONObject obj = results.optJSONObject(i);
						// Entries without both coordinates are skipped.
						if (obj.has("lat") && obj.has("lng")) {
							final GeoPoint point = new GeoPoint(
									(int) (obj.getDouble("lat") * 1E6),
									(int) (obj.getDouble("lng") * 1E6));
							String title = "";
							if (obj.has("titleNoFormatting")) {
								title = obj.getString("titleNoFormatting");
							}
							String description = "";
							if (obj.has("streetAddress")) {
								// Street and city go on separate lines, the region is appended in
								// parentheses on the city line, and the country goes on its own
								// line, for example "1 Main St", "Springfield (IL)", "US".
								description = concat(description, obj
										.getString("streetAddress"), true);
							}
							if (obj.has("city")) {
								description = concat(description, obj
										.getString("city"), true);
							}
							if (obj.has("region")) {
								final String region = obj.getString("region");
								if (0 < region.length()) {
									description = concat(description, " ("
											+ region + ")", false);
								}
							}
							if (obj.has("country")) {
								description = concat(description, obj
										.getString("country"), true);
							}
							String url2 = "";
							if (obj.has("url")) {
								url2 = obj.getString("url");
							}
							String phone = "";
							if (obj.has("phoneNumbers")) {
								// Only the first phone number is kept, and only if it has a number
								// field.
								final JSONArray phoneNumbers = obj
										.getJSONArray("phoneNumbers");
								if (0 < phoneNumbers.length()) {
									final JSONObject phoneNumberObject = phoneNumbers
											.optJSONObject(0);
									if (phoneNumberObject.has("number")) {
										phone = phoneNumberObject
												.getString("number");
									}
								}
							}
							if (obj.has("listingType")) {
								final String listingType = obj
										.getString("listingType");
							}
							final MyPoi poi = MyPoi.createFromQuery(point, 0.0f,
									title, description,
									System.currentTimeMillis(),
									R.drawable.googlebusinesstmp, url2, "",
									phone);
							result.add(poi);
						}
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		}
		synchronized (SearchActivity.m_poisSortedNew) {
			if (success) {
				if (query.equals(m_query)) {
					m_poisGoogleLocalSearch = result;
					updateNewResults();
				}
				m_responseGoogleLocalSearch = requestId;
			} else {
				m_responseGoogleLocalSearch = -1;
			}
		}
	}

	private void searchPanoramio(final int requestId, final String query,
			final GeoPoint center, final GeoPoint span) {
		ArrayList<MyPoi> result = new ArrayList<MyPoi>();
		boolean success = false;
		// Runs only for an empty query. Any typed text counts as success with no results, so
		// photos fill the list only when the search box is empty.
		if ((!MySettings.GetSearchPanoramio()) || (query.length() > 0)) {
			success = true;
		} else {
			String response = null;
			try {
				// The box is the visible area: center longitude 10.0 with span 2.0 gives minx 9.0
				// and maxx 11.0, and latitude is handled the same way.
				final URL url = new URL(
						"http://www.panoramio.com/map/get_panoramas.php?order=popularity&set=public&from=0&to=5"
								+ String.format(Locale.US, "&minx=%f", center
										.getLongitude()
										- (span.getLongitude() / 2.0))
								+ String.format(Locale.US, "&miny=%f", center
										.getLatitude()
										- (span.getLatitude() / 2.0))
								+ String.format(Locale.US, "&maxx=%f", center
										.getLongitude()
										+ (span.getLongitude() / 2.0))
								+ String.format(Locale.US, "&maxy=%f", center
										.getLatitude()
										+ (span.getLatitude() / 2.0)));
				response = XmlUtils.fetchString(url);
			} catch (final Exception e) {
				Log.e("searchPanoramio", (null != e && null != e.getMessage()) ? e
						.getMessage()
						: "null");
			}
			success = null != response ? true : false;
			if (success) {
				try {
					final JSONObject json = new JSONObject(response);
					final JSONArray results = json.getJSONArray("photos");
					int count = 0;
					// Stops after five entries that have coordinates; entries without coordinates
					// do not count toward the five.
					for (int i = 0; i < results.length() && count < 5; i++) {
						final JSONObject obj = results.optJSONObject(i);
						if (obj.has("latitude") && obj.has("longitude")) {
							final GeoPoint point = new GeoPoint((int) (obj
									.getDouble("latitude") * 1E6),
									(int) (obj.getDouble("longitude") * 1E6));
							String title = "";
							if (obj.has("photo_title")) {
								title = obj.getString("photo_title");
							}
							String description = "";
							if (obj.has("owner_name")) {
								description = obj.getString("owner_name");
							}
							String url = "";
							if (obj.has("photo_url")) {
								url = obj.getString("photo_url");
							}
							String image = "";
							if (obj.has("photo_file_url")) {
								image = obj.getString("photo_file_url");
							}
							long time = System.currentTimeMillis();
							if (obj.has("upload_date")) {
								// When present, the parsed upload date replaces the current time
								// as the item's time.
								time = Date.parse(obj.getString("upload_date"));
							}
							final MyPoi poi = MyPoi.createFromQuery(point, 0.0f,
									title, description, time,
									R.drawable.panoramiotmp, url, image, "");
							result.add(poi);
							count++;
						}
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		}
		synchronized (SearchActivity.m_poisSortedNew) {
			if (success) {
				if (query.equals(m_query)) {
					m_poisPanoramio = result;
					updateNewResults();
				}
				m_responsePanoramio = requestId;
			} else {
				m_responsePanoramio = -1;
			}
		}
	}

	private void searchWikipedia(final int requestId, final String query,
			final GeoPoint pointer) {
		ArrayList<MyPoi> result = new ArrayList<MyPoi>();
		boolean success = false;
		// Like the photo search, this queries only for an empty search. It lists up to five
		// articles within radius 20 of the pointer, in the UI language.
		if ((!MySettings.GetSearchWikipedia()) || (query.length() > 0)) {
			success = true;
		} else {
			String response = null;
			try {
				final URL url = new URL(
						"http://api.geonames.org/findNearbyWikipediaJSON/findNearbyWikipedia?username=YOUR_GEONAMES_USERNAME&maxRows=5"
								+ String.format(Locale.US, "&lat=%f", pointer
										.getLatitude())
								+ String.format(Locale.US, "&lng=%f", pointer
										.getLongitude())
								+ "&radius=20&lang="
								+ Language.S_LanguageCode());
				response = XmlUtils.fetchString(url);
			} catch (final Exception e) {
				Log.e("searchWikipedia", (null != e && null != e.getMessage()) ? e
						.getMessage()
						: "null");
			}
			success = null != response ? true : false;
			if (success) {
				try {
					final JSONObject json = new JSONObject(response);
					final JSONArray results = json.getJSONArray("geonames");
					int count = 0;
					for (int i = 0; i < results.length() && count < 5; i++) {
						final JSONObject obj = results.optJSONObject(i);
						// An entry needs a title as well as coordinates to be listed.
						if (obj.has("lat") && obj.has("lng")
								&& obj.has("title")) {
							final String title = obj.getString("title");
							final GeoPoint point = new GeoPoint((int) (obj
									.getDouble("lat") * 1E6),
									(int) (obj.getDouble("lng") * 1E6));
							String description = "";
							if (obj.has("summary")) {
								description = obj.getString("summary");
							}
							String url = "";
							if (obj.has("wikipediaUrl")) {
								url = obj.getString("wikipediaUrl");
							}
							final MyPoi poi = MyPoi.createFromQuery(point, 0.0f,
									title, description,
									System.currentTimeMillis(),
									R.drawable.wikipediatmp, url, "", "");
							result.add(poi);
							count++;
						}
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		}
		synchronized (SearchActivity.m_poisSortedNew) {
			if (success) {
				if (query.equals(m_query)) {
					m_poisWikipedia = result;
					updateNewResults();
				}
				m_responseWikipedia = requestId;
			} else {
				m_responseWikipedia = -1;
			}
		}
	}

	/**
	 * Fetches up to five locations for the query in the UI culture. Nothing is parsed when Found
	 * is not positive, which still counts as success with no results.
	 */
	private void searchYahooAddresses(final int requestId, final String query) {
		ArrayList<MyPoi> result = new ArrayList<MyPoi>();
		boolean success = false;
		if ((!MySettings.GetSearchYahooAddress()) || (query.length() <= 0)) {
			success = true;
		} else {
			String response = null;
			try {
				final URL url = new URL(
						"http://gws2.maps.yahoo.com/findlocation?pf=1&locale=en_US&flags=J&offset=15&gflags=&start=0&count=5&locale="
								+ Language.S_CultureBingMaps()
								+ "&q="
								+ URLEncoder.encode(query, "UTF-8"));
				response = XmlUtils.fetchString(url);
			} catch (final Exception e) {
				Log.e("searchYahooAddresses", (null != e && null != e.getMessage()) ? e
						.getMessage()
						: "null");
			}
			success = null != response ? true : false;
			if (success) {
				try {
					final JSONObject json = new JSONObject(response);
					final JSONObject resultSet = json
							.getJSONObject("ResultSet");
					if (0 < resultSet.getInt("Found")) {
						final JSONArray results = resultSet
								.getJSONArray("Results");
						for (int i = 0; i < results.length(); i++) {
							final JSONObject obj = results.optJSONObject(i);
							if (obj.has("latitude") && obj.has("longitude")) {
								final GeoPoint point = new GeoPoint((int) (obj
										.getDouble("latitude") * 1E6),
										(int) (obj.getDouble("longitude") * 1E6));
								String title = "";
								// The title is the first non-empty line of line1 to line4. The
								// description joins every non-empty line with line breaks, so the
								// title line appears there again.
								if (obj.has("line1")
										&& 0 < obj.getString("line1").length()) {
									title = obj.getString("line1");
								} else if (obj.has("line2")
										&& 0 < obj.getString("line2").length()) {
									title = obj.getString("line2");
								} else if (obj.has("line3")
										&& 0 < obj.getString("line3").length()) {
									title = obj.getString("line3");
								} else if (obj.has("line4")
										&& 0 < obj.getString("line4").length()) {
									title = obj.getString("line4");
								}
								String description = "";
								if (obj.has("line1")) {
									description = concat(description, obj
											.getString("line1"), true);
								}
								if (obj.has("line2")) {
									description = concat(description, obj
											.getString("line2"), true);
								}
								if (obj.has("line3")) {
									description = concat(description, obj
											.getString("line3"), true);
								}
								if (obj.has("line4")) {
									description = concat(description, obj
											.getString("line4"), true);
								}
								final MyPoi poi = MyPoi.createFromQuery(point,
										0.0f, title, description,
										System.currentTimeMillis(),
										R.drawable.yahootmp, "", "", "");
								result.add(poi);
							}
						}
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		}
		synchronized (SearchActivity.m_poisSortedNew) {
			if (success) {
				if (query.equals(m_query)) {
					m_poisYahooAddresses = result;
					updateNewResults();
				}
				m_responseYahooAddresses = requestId;
			} else {
				m_responseYahooAddresses = -1;
			}
		}
	}

	/**
	 * Asks for five businesses near the pointer and builds address text like the Google business
	 * search, using Address, City and a State suffix in parentheses.
	 */
	private void searchYahooLocalSearch(final int requestId,
			final String query, final GeoPoint pointer) {
		ArrayList<MyPoi> result = new ArrayList<MyPoi>();
		boolean success = false;
		if ((!MySettings.GetSearchYahooBusiness()) || (query.length() <= 0)) {
			success = true;
		} else {
			String response = null;
			try {
				final URL url = new URL(
						"http://local.yahooapis.com/LocalSearchService/V3/localSearch?output=json&appid=YOUR_YAHOO_APP_ID&results=5&query="
								+ URLEncoder.encode(query, "UTF-8")
								+ String.format(Locale.US, "&latitude=%f",
										pointer.getLatitude())
								+ String.format(Locale.US, "&longitude=%f",
										pointer.getLongitude()));
				response = XmlUtils.fetchString(url);
			} catch (final Exception e) {
				Log.e("searchYahooLocalSearch", (null != e && null != e
						.getMessage()) ? e.getMessage() : "null");
			}
			success = null != response ? true : false;
			if (success) {
				try {
					final JSONObject json = new JSONObject(response);
					final JSONObject resultSet = json
							.getJSONObject("ResultSet");
					if (0 < resultSet.getInt("totalResultsReturned")) {
						final JSONArray results = resultSet
								.getJSONArray("Result");
						for (int i = 0; i < results.length(); i++) {
							final JSONObject obj = results.optJSONObject(i);
							if (obj.has("Latitude") && obj.has("Longitude")) {
								final GeoPoint point = new GeoPoint((int) (obj
										.getDouble("Latitude") * 1E6),
										(int) (obj.getDouble("Longitude") * 1E6));
								String title = "";
								if (obj.has("Title")) {
									title = obj.getString("Title");
								}
								String description = "";
								if (obj.has("Address")) {
									description = concat(description, obj
											.getString("Address"), true);
								}
								if (obj.has("City")) {
									description = concat(description, obj
											.getString("City"), true);
								}
								if (obj.has("State")) {
									final String state = obj.getString("State");
									if (0 < state.length()) {
										description = concat(description, " ("
												+ state + ")", false);
									}
								}
								// A valid average rating is placed above the address as a line of
								// five symbols made by stars().
								if (obj.has("Rating")) {
									final JSONObject ratingObj = obj
											.getJSONObject("Rating");
									if (ratingObj.has("AverageRating")) {
										final double rating = ratingObj
												.getDouble("AverageRating");
										if (!Double.isNaN(rating)) {
											description = stars(rating) + "\n"
													+ description;
										}
									}
								}
								String url = "";
								// BusinessUrl takes precedence over Url; an empty value falls
								// through to the next one.
								if (obj.has("BusinessUrl")
										&& 0 < obj.getString("BusinessUrl")
												.length()) {
									url = obj.getString("BusinessUrl");
								} else if (obj.has("Url")
										&& 0 < obj.getString("Url").length()) {
									url = obj.getString("Url");
								}
								String phone = "";
								if (obj.has("Phone")) {
									phone = obj.getString("Phone");
								}
								final MyPoi poi = MyPoi.createFromQuery(point,
										0.0f, title, description,
										System.currentTimeMillis(),
										R.drawable.yahoobusinesstmp, url, "",
										phone);
								result.add(poi);
							}
						}
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		}
		synchronized (SearchActivity.m_poisSortedNew) {
			if (success) {
				if (query.equals(m_query)) {
					m_poisYahooLocalSearch = result;
					updateNewResults();
				}
				m_responseYahooLocalSearch = requestId;
			} else {
				m_responseYahooLocalSearch = -1;
			}
		}
	}

	/**
	 * Builds five symbols, each filled when the rating exceeds its index by more than 0.75, empty
	 * when it exceeds it by less than 0.25, and half otherwise. Example: 3.5 gives three filled,
	 * one half and one empty symbol; 0 gives five empty; -1.0 gives "?".
	 */
	private String stars(final double ranking) {
		String txt = "";
		if (-1.0 == ranking) {
			txt = "?";
		} else {
			for (int i = 0; i < 5; i++) {
				if (ranking > i + 0.75) {
					txt += "\u25cf"; // black circle
				} else if (ranking < i + 0.25) {
					txt += "\u25cb"; // white circle
				} else {
					txt += "\u25d0"; // half circle
				}
			}
		}
		return txt;
	}

	private void searchGPSies(final int requestId, final String query,
			final GeoPoint center, final GeoPoint span) {
		ArrayList<Track> result = new ArrayList<Track>();
		boolean success = false;
		// Runs only for an empty query and fetches up to five tracks as XML inside the visible
		// bounding box, given as min longitude, min latitude, max longitude and max latitude.
		if ((!MySettings.GetSearchGPSies()) || (query.length() > 0)) {
			success = true;
		} else {
			Document response = null;
			try {
				final URL url = new URL(
						"http://www.gpsies.com/api.do?key=YOUR_GPSIES_API_KEY&filetype=gpxTrk&expandResult=true&limit=5"
								+ String.format(Locale.US, "&BBOX=%f,%f,%f,%f",
										center.getLongitude()
												- (span.getLongitude() / 2.0),
										center.getLatitude()
												- (span.getLatitude() / 2.0),
										center.getLongitude()
												+ (span.getLongitude() / 2.0),
										center.getLatitude()
												+ (span.getLatitude() / 2.0)));
				response = XmlUtils.fetch(url);
			} catch (final Exception e) {
				Log.e("searchGPSies", (null != e && null != e.getMessage()) ? e
						.getMessage()
						: "null");
			}
			success = null != response ? true : false;
			if (success) {
				final NodeList nodes = response.getElementsByTagName("track");

				for (int i = 0; i < nodes.getLength(); i++) {
					final Node node = nodes.item(i);
					final NodeList childNodes = node.getChildNodes();
					String name;
					// Each track gets a new formatter, and a createdDate value must match its
					// pattern or the time stays 0.
					final SimpleDateFormat sdf = new SimpleDateFormat(
							"y'-'M'-'d' 'H':'m':'s'.'S");
					String title = "";
					long time = 0;
					float latitude = 0.0f;
					float longitude = 0.0f;
					float trackLength = 0.0f;
					String description = "";
					String url = "";
					String downloadLink = "";
					String trackType = "";
					String content;
					float altitudeMin = 0.0f;
					float altitudeMax = 0.0f;
					for (int j = 0; j < childNodes.getLength(); j++) {
						final Node child = childNodes.item(j);
						name = child.getNodeName();
						child.normalize();
						content = (null == child.getFirstChild()) ? "" : child
								.getFirstChild().getNodeValue();
						// Each field is parsed in its own try block, so a bad number or date
						// leaves only that field at its default and keeps the rest of the track.
						try {
							if (0 == name.compareToIgnoreCase("title")) {
								title = content;
							} else if (0 == name
									.compareToIgnoreCase("createdDate")) {
								time = sdf.parse(content).getTime();
							} else if (0 == name
									.compareToIgnoreCase("startPointLat")) {
								latitude = Float.parseFloat(content);
							} else if (0 == name
									.compareToIgnoreCase("startPointLon")) {
								longitude = Float.parseFloat(content);
							} else if (0 == name
									.compareToIgnoreCase("trackLengthM")) {
								trackLength = Float.parseFloat(content);
							} else if (0 == name
									.compareToIgnoreCase("description")) {
								description = content;
							} else if (0 == name
									.compareToIgnoreCase("trackProperty")) {
							} else if (0 == name.compareToIgnoreCase("fileId")) {
								// The file id is turned into a link to the track's map page.
								url = "http://m.gpsies.com/map.do?fileId="
										+ content;
							} else if (0 == name
									.compareToIgnoreCase("downloadLink")) {
								downloadLink = content;
							} else if (0 == name
									.compareToIgnoreCase("altitudeMinHeightM")) {
								altitudeMin = Float.parseFloat(content);
							} else if (0 == name
									.compareToIgnoreCase("altitudeMaxHeightM")) {
								altitudeMax = Float.parseFloat(content);
							} else if (0 == name
									.compareToIgnoreCase("trackTypes")) {
								final NodeList nl = child.getChildNodes();
								if (nl.getLength() > 0) {
									final Node n = nl.item(1);
									n.normalize();
									final NodeList ttc = n.getChildNodes();
									// Each track type text gets a capital first letter and a
									// following ". ", so "hiking" becomes "Hiking. ". The
									// collected types are placed before the description.
									for (int k = 0; k < ttc.getLength(); k++) {
										final String tt = ttc.item(k)
												.getNodeValue();
										if (tt.length() > 0) {
											final String s1 = tt.substring(0, 1);
											final String s2 = tt.substring(1);
											final String s = s1.toUpperCase()
													+ s2 + ". ";
											trackType += s;
										}
									}
								}
							}
						} catch (final Exception e) {
							Log
									.e(
											"SearchActivity.GPSies",
											(null != e && null != e.getMessage()) ? e
													.getMessage()
													: "null");
						}
					}
					// Missing start coordinates leave the track at (0,0). The altitude passed on
					// is the mean of min and max, so 100 and 300 give 200.
					final GeoPoint point = new GeoPoint((int) (latitude * 1E6f),
							(int) (longitude * 1E6f));
					final Track myTrack = Track.createFromQuery(point,
							(altitudeMin + altitudeMax) / 2.0f, title,
							trackType + description, time,
							R.drawable.gpsiestmp, Color.RED, Color.RED,
							Color.GRAY, Color.BLUE, url, "",
							"", trackLength);
					myTrack.setDownloadLink(downloadLink);
					result.add(myTrack);
				}
			}
		}
		synchronized (SearchActivity.m_poisSortedNew) {
			if (success) {
				if (query.equals(m_query)) {
					m_tracksGPSies = result;
					updateNewResults();
				}
				m_responseGPSies = requestId;
			} else {
				m_responseGPSies = -1;
			}
		}
	}

	private void searchGeocaching(final int requestId, final String query,
			final GeoPoint center, final GeoPoint span) {
		ArrayList<MyPoi> result = new ArrayList<MyPoi>();
		boolean success = false;
		// This source depends on login rather than on the query: if it is disabled or not
		// registered, it counts as success with no results. Otherwise Geocaching.doQuery returns
		// the success flag.
		if ((!MySettings.GetSearchGeocaching()) || (!RegisteredForGeocaching())) {
			success = true;
		} else {
			final Geocaching geocaching = new Geocaching(this);
			success = geocaching.doQuery(requestId, query, center, span, true,
					5, geocaching.new OnReadyListener() {
						// The listener keeps only warnings and POIs tagged with this call's
						// request id, and shows warnings as toasts on the UI thread.
						public void onWarning(final int reqId, final String warning) {
							if (requestId == reqId) {
								m_handler.post(new Runnable() {
									public void run() {
										Toast.makeText(SearchActivity.this, warning, Toast.LENGTH_LONG).show();
									}
								});
							}
						};
						public void onPOI(final int reqId, final MyPoi poi, final String longDescription) {
							if (requestId == reqId) {
								result.add(poi);
							}
						}
					});
		}
		synchronized (SearchActivity.m_poisSortedNew) {
			if (success) {
				if (query.equals(m_query)) {
					m_poisGeocaching = result;
					updateNewResults();
				}
				m_responseGeocaching = requestId;
			} else {
				m_responseGeocaching = -1;
			}
		}
	}

	/**
	 * Appends element to dest, with a line break first only when newline is set and dest is
	 * non-empty; an empty element returns dest unchanged. Example: "Main St" plus "Springfield"
	 * with newline gives "Main St\nSpringfield".
	 */
	private String concat(final String dest, final String element,
			final boolean newline) {
		String ret = dest;
		if (0 < element.length()) {
			if (newline && 0 < ret.length()) {
				ret += "\n";
			}
			ret += element;
		}
		return ret;
	}

	/**
	 * Empty-list view; update() switches its text between no results and no internet.
	 */
	private TextView m_empty;

	/**
	 * Polled check that counts the sources that have answered the current request id or have
	 * failed. When all eight count, the progress bar hides, and a search starts if forced or if
	 * the trimmed text differs from m_query. onResume() also calls it.
	 */
	public void update(final Observable observable, final Object data) {
		int nofResponses = 0;
		if (-1 == m_responseGoogleAddresses
				|| m_requestId == m_responseGoogleAddresses) {
			nofResponses++;
		}
		if (-1 == m_responseGoogleLocalSearch
				|| m_requestId == m_responseGoogleLocalSearch) {
			nofResponses++;
		}
		if (-1 == m_responsePanoramio || m_requestId == m_responsePanoramio) {
			nofResponses++;
		}
		if (-1 == m_responseWikipedia || m_requestId == m_responseWikipedia) {
			nofResponses++;
		}
		if (-1 == m_responseYahooAddresses
				|| m_requestId == m_responseYahooAddresses) {
			nofResponses++;
		}
		if (-1 == m_responseYahooLocalSearch
				|| m_requestId == m_responseYahooLocalSearch) {
			nofResponses++;
		}
		if (-1 == m_responseGPSies || m_requestId == m_responseGPSies) {
			nofResponses++;
		}
		if (-1 == m_responseGeocaching
				|| m_requestId == m_responseGeocaching) {
			nofResponses++;
		}
		// A countdown that redraws the visible rows on every eleventh call. Scrolling resets it to
		// 10, so ten more calls pass before the next redraw.
		if( m_destressCount > 0 ) {
			m_destressCount--;
		} else {
			m_destressCount = 10;
			final ListView lv = getListView();
			// Converts adapter positions into child indexes of the ListView, which holds only the
			// rows currently on screen.
			final int firstPosition = lv.getFirstVisiblePosition() - lv.getHeaderViewsCount(); // This is the same as child #0
	        for (int i = lv.getFirstVisiblePosition(); i <= lv.getLastVisiblePosition(); i++) {
	            final View v = lv.getChildAt(i - firstPosition);
	            if (v != null) {
	            	m_adapter.invalidate(v);
	            }
	        }
		}
		// If any source's last attempt failed, the empty-list text shows the no-internet message
		// instead of no results.
		final boolean error = (-1 == m_responseGoogleAddresses ||
				-1 == m_responseGoogleLocalSearch ||
				-1 == m_responsePanoramio ||
				-1 == m_responseWikipedia ||
				-1 == m_responseYahooAddresses ||
				-1 == m_responseYahooLocalSearch ||
				-1 == m_responseGPSies ||
				-1 == m_responseGeocaching) ?
				true : false;
		m_empty.setText(error ? Language.S_NoInternet() : Language.S_NoResults());
		final String query = m_filterText.getText().toString().trim();
		// Eight is the number of sources, so adding or removing a source means changing this
		// count, the one below and the checks above.
		if ((8 == nofResponses)
				&& (m_forceUpdate || (0 != m_query.compareTo(query)))) {
			doMyFilter(query);
		}
		m_progressBar.setVisibility((8 == nofResponses) ? View.GONE
				: View.VISIBLE);
	}

	/**
	 * Countdown used by update() to throttle row redraws; the scroll listener refills it.
	 */
	private int m_destressCount = 0;
	
	/**
	 * Back commits the results through Quit(). Other keys return false without calling the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Quit();
			ret = true;
			break;
		}
		return ret;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// When the POI screen ends with the action Back or Navigate, its intent is passed up as
		// this activity's result and the search closes. Any other OK result from that screen
		// redraws and reselects on the UI thread.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case ACTIVITY_POI:
				if (null != data && null != data.getAction()
						&& (data.getAction().equalsIgnoreCase("Back") || data.getAction().equalsIgnoreCase("Navigate"))) {
					setResult(Activity.RESULT_OK, data);
					Quit();
				} else {
					m_handler.post(new Runnable() {
						public void run() {
							updateList(true);
						}
					});
				}
				break;
			}
		}
	}

	/**
	 * Under the lock, negative-id items that were committed before but are missing from the new
	 * list are removed from the overlay. Every new item is added, and the working list then
	 * becomes the committed list before the activity finishes.
	 */
	private void Quit() {
		synchronized (SearchActivity.m_poisSortedNew) {
			final List<MyOverlayItem> removeItems = new ArrayList<MyOverlayItem>();
			for (final MyPoi poi : SearchActivity.m_poisSorted) {
				if (poi.getId() < 0 && !SearchActivity.m_poisSortedNew.contains(poi)) {
					removeItems.add(poi);
				}
			}
			final List<MyOverlayItem> addItems = new ArrayList<MyOverlayItem>();
			for (final MyPoi poi : SearchActivity.m_poisSortedNew) {
				addItems.add(poi);
			}
			ItemsOverlay.addAndRemove(addItems, removeItems);
			SearchActivity.m_poisSorted.clear();
			SearchActivity.m_poisSorted.addAll(SearchActivity.m_poisSortedNew);
		}
		finish();
	}

	/**
	 * Opens the POI screen for this id with the search flag set; its result comes back through
	 * onActivityResult under ACTIVITY_POI.
	 */
	private void startPoiActivity(final long id) {
		final Intent intent = new Intent(this, POIActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("search", true);
		startActivityForResult(intent, ACTIVITY_POI);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs the poll once on return, so a changed text or a forced update starts a search right
		// away.
		update(null, null);
	}

	/**
	 * Dialog ids and activity request codes use separate id spaces, so DIALOG_FILTER and
	 * ACTIVITY_POI can share the value 1.
	 */
	private final int DIALOG_FILTER = 1;
	private final int DIALOG_SORTORDER = 2;
	private final int ACTIVITY_POI = 1;

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog ret = null;
		switch (id) {
		case DIALOG_FILTER:
			ret = new SearchFilterDialog(this);
			break;
		case DIALOG_SORTORDER:
			// The chosen position is used as the SortOrderType ordinal, so the three labels must
			// stay in the order of SortOrderType.values(). The new order takes effect through a
			// list rebuild.
			ret = new AlertDialog.Builder(this).setIcon(R.drawable.sort)
					.setTitle(Language.S_Order()).setSingleChoiceItems(
							new String[] { Language.S_Alphabetic(),
									Language.S_Distance(), Language.S_Date() },
							MySettings.GetSortOrderSearch().ordinal(),
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int whichButton) {
									MySettings
											.SetSortOrderSearch(MySettings.SortOrderType
													.values()[whichButton]);
									updateNewResults();
									dialog.dismiss();
								}
							}).setNegativeButton(Language.S_Cancel(), null)
					.create();
			break;
		}
		return ret;
	}

	@Override
	public void onListItemClick(final ListView l, final View v,
			final int position, final long _id) {
		synchronized (SearchActivity.m_poisSortedNew) {
			// Stored so that updateList() can select this row again after later rebuilds.
			m_selectedId = _id;
			m_poi = (MyPoi)l.getItemAtPosition(position);
			startPoiActivity(m_poi.getId());
		}
	}

	private final int MENU_FILTER = Menu.FIRST;
	private final int MENU_SORT = Menu.FIRST + 1;
	private final int MENU_CLEAR = Menu.FIRST + 2;
	private final int MENU_GEOCACHING = Menu.FIRST + 3;

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final boolean supRetVal = super.onPrepareOptionsMenu(menu);
		// The menu is rebuilt each time it opens, and the delete entry appears only when there are
		// results.
		menu.clear();
		menu.add(Menu.NONE, MENU_FILTER, 0, Language.S_Filter()).setIcon(
				R.drawable.filter);
		if (0 < SearchActivity.m_poisSortedNew.size()) {
			menu.add(Menu.NONE, MENU_CLEAR, 0, Language.S_Delete()).setIcon(
					R.drawable.deletelarge);
		}
		menu.add(Menu.NONE, MENU_GEOCACHING, 0, Language.S_Geocaching()).setIcon(
		R.drawable.geocaching);
		return supRetVal;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case MENU_FILTER:
			showDialog(DIALOG_FILTER);
			break;
		case MENU_SORT:
			showDialog(DIALOG_SORTORDER);
			break;
		case MENU_CLEAR:
			// An empty m_query makes searches still running for older text drop their answers.
			// Clearing the force flag keeps update() from searching the now empty box again.
			m_query = "";
			m_filterText.setText("");
			m_forceUpdate = false;
			m_poisGoogleAddresses.clear();
			m_poisGoogleLocalSearch.clear();
			m_poisPanoramio.clear();
			m_poisWikipedia.clear();
			m_poisYahooAddresses.clear();
			m_poisYahooLocalSearch.clear();
			m_tracksGPSies.clear();
			m_poisGeocaching.clear();
			updateNewResults();
			break;
		case MENU_GEOCACHING:
		{
			// Login starts the OAuth token flow. When the user is already registered, a Clear
			// button erases the token and its secret and forces a new search, which then skips
			// Geocaching.
			final AlertDialog.Builder dialog =
				new AlertDialog.Builder(this).setIcon(R.drawable.geocaching48)
						.setTitle(Language.S_Geocaching())
						.setMessage(Language.S_SearchGeocaches() + "\n\nPowered by Geocaching Live.")
				.setPositiveButton(Language.S_Login(),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
								startActivity(new Intent().setClass(SearchActivity.this, PrepareRequestTokenActivity.class));
							}
						}).setNegativeButton(Language.S_Cancel(),
						null);
			if (RegisteredForGeocaching()) {
				dialog.setNeutralButton(Language.S_Clear(),
					new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
								MySettings.SetOAuthToken("");
								MySettings.SetOAuthTokenSecret("");
								Toast.makeText(SearchActivity.this, Language.S_SearchGeocaches(), Toast.LENGTH_LONG).show();
								m_forceUpdate = true;
							}
						});
			}
			dialog.show();
		}
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * Registered means that both the OAuth token and its secret are non-empty.
	 */
	private boolean RegisteredForGeocaching() {
		return MySettings.GetOAuthToken().length() > 0
				&& MySettings.GetOAuthTokenSecret().length() > 0;
	}
}
