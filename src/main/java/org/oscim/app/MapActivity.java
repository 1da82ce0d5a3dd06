/*
 * Runs the main map screen. onCreate binds the layout's buttons and panels, fills App's static
 * fields (activity, map view, map, map source, marker layer, session), adds overlays and listeners
 * to the map, queues the first-run showcase and asks for a TTS data check. Tracks in the inherited
 * trackManager are shown, highlighted, deleted or imported through showTrack, handleTrackIntent
 * and importTrackFile. Results from track details, place search, the TTS check and file picking
 * all come back through onActivityResult. onResume and onPause pair up sensor, location and
 * observer registration, and onDestroy tears down track layers, dialogs, map layers and the map's
 * executor.
 */
package org.oscim.app;

import a6.BubbleMarkerStyle;
import a6.DraggableMarkerLayer;
import a6.GeocodeTask;
import a6.LocationOverlay;
import a6.MapActionsDialog;
import a6.MapActivityCallbacks;
import a6.MarkerLayers;
import a6.SearchMarker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;

import i6.MapViewport;
import i6.TrainerState;

import j5.ActionClickListener;
import j5.AwaitTracksObserver;
import j5.BigCirclesListener;
import j5.ConfirmImportListener;
import j5.CopyrightObserver;
import j5.CopyrightUpdater;
import j5.ErrorLogger;
import j5.ImportRunnable;
import j5.LayerObserver;
import j5.MapActionListener;
import j5.MapMode;
import j5.RouteListener;
import j5.TargetClickListener;
import j5.TrackObserver;
import j5.UpdateTrackInfoRunnable;
import j5.UpdateTrainerRunnable;
import j5.ViewClickListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import org.oscim.android.MapView;
import org.oscim.trackdetails.TrackDetailsActivity;

import r6.PauseToggleListener;
import r6.Track;
import r6.TrackDeleteTask;
import r6.TrackManager;
import r6.TrackPoint;
import r6.TracksDatabase;

import bravavan.com.R;

import u6.BitmapUtils;
import u6.Formats;

import y5.LocationHandler;

import z5.AddTrackRunnable;

/**
 * Main map view.
 */
public class MapActivity extends BaseMapActivity
		implements
		MapActivityCallbacks {

	/**
	 * Log tag for this activity, also used by ZoomLevelListener.
	 */
	private static final String TAG = MapActivity.class.getSimpleName();

	/**
	 * The fields from here through time2 are assigned in initViews, which runs again after every
	 * configuration change, so they always point at the views of the current layout.
	 */
	public ImageView navigationIcon;
	public ViewGroup navigatorSection;

	public TextView navTime;
	public TextView navDistance;
	public TextView navTimeToGo;
	public TextView navDistanceToGo;

	/**
	 * pauseButton and the trainer views are looked up inside targetOverlay, whose children
	 * onConfigurationChanged replaces.
	 */
	public ToggleButton pauseButton;
	public ViewGroup trainerSection;
	public ViewGroup player0;
	public ImageView player0Icon;
	public TextView player0Text;
	public ViewGroup player1;
	public ImageView player1Icon;
	public TextView player1Text;

	public TextView distance0;
	public TextView time0;
	public TextView distance1;
	public TextView time1;
	public TextView distance2;
	public TextView time2;

	/**
	 * The place-search marker on App.markerLayer. replaceMarker replaces it and removeSearchMarker
	 * sets it back to null.
	 */
	public SearchMarker searchMarker;
	/**
	 * Set from the chosen place's name on a successful search and cleared when the search is
	 * cancelled.
	 */
	public String searchPlaceName;

	/**
	 * Used by handleTrackIntent when the intent carries no trackId or a trackId of 0.
	 */
	public Track defaultTrack;
	/**
	 * Created lazily by showTrack, at most once each, and set back to null in onDestroy so the
	 * next showTrack builds them again.
	 */
	public SearchMarker trackLayer;
	public SearchMarker pathLayer;

	/**
	 * Created in onCreate. onResume, onPause and openMapActionsDialog dereference it, so they
	 * depend on onCreate having run first.
	 */
	public LocationHandler locationHandler;

	public TextView copyrightText;

	public TextView noOfflineMapView;

	public LinearLayout topLeftButtons;

	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, so each must
	 * stay distinct.
	 */
	public static final int REQUEST_PLACE_INFO = 40;
	public static final int REQUEST_LOAD_TRACKDETAILS = 41;
	public static final int REQUEST_IMPORT_TRACK = 42;
	public static final int REQUEST_TTS_INSTALLED = 43;

	/**
	 * Arrays.asList gives a fixed-size list, so add or remove throws. The static reference itself
	 * is not final.
	 */
	public static List<Place.Field> PLACE_FIELDS = Arrays.asList(
			Place.Field.ID,
			Place.Field.NAME,
			Place.Field.LAT_LNG,
			Place.Field.ADDRESS,
			Place.Field.PHONE_NUMBER,
			Place.Field.PHOTO_METADATAS,
			Place.Field.WEBSITE_URI
	);

	/**
	 * onPause removes trackObserver from the viewport and layerObserver from the trainer state.
	 * trackManagerObserver is added to trackManager in onResume and removed in onPause.
	 * TrackObserver is built here with 0 and with 1.
	 */
	public Observer trackObserver = new TrackObserver(this, 0);

	public Observer layerObserver = new LayerObserver(this, 0);

	public Observer trackManagerObserver = new TrackObserver(this, 1);

	public ImageButton listTracksButton;

	/**
	 * Hidden in onCreate. onConfigurationChanged keeps this container but swaps its contents.
	 */
	public ViewGroup targetOverlay;

	/**
	 * A null track does nothing. Otherwise the options dialog is dismissed, the track is shown,
	 * the shared trackLayer and pathLayer are created if missing, and every other track that is
	 * neither recording nor in use has its layers removed.
	 */
	public void showTrack(Track track, boolean forceReload) {
		if (track != null) {
			Log.d(TAG, "showTrack " + track.name);
			if (optionsDialog != null)
				optionsDialog.dismiss();
			track.show(this, forceReload);
			MapViewport mapViewport = getMapViewport();
			// If no viewport exists yet, the layer is skipped now and created on a later call once
			// one exists.
			if (mapViewport != null && trackLayer == null) {
				o5.a_2 layer = mapViewport.layer;
				trackLayer = MarkerLayers.createMarker(layer.a.f, layer);
			}
			TrainerState state = getTrainerState();
			if (state != null && pathLayer == null) {
				o5.a_2 layer = state.layer;
				pathLayer = MarkerLayers.createMarker(layer.a.f, layer);
			}
			// Recording and in-use tracks keep their layers, so several tracks can stay on the map
			// at once.
			for (Track t : trackManager.tracks) {
				if (t != track &&
						!t.isRecording() &&
						!t.isInUse()) {
					t.removeLayers();
				}
			}
			// Runs last so that the shown track's freshly created layers get the zoom gating too.
			updateZoomVisibility();
		}
	}

	/**
	 * The Track and trackManager are handed over through static fields of TrackDetailsActivity, so
	 * the same objects are shared. Its result returns under REQUEST_LOAD_TRACKDETAILS.
	 */
	public void openTrackDetails(Track track) {
		Intent intent = new Intent(App.context, TrackDetailsActivity.class);
		TrackDetailsActivity.track = track;
		TrackDetailsActivity.sharedState = trackManager;
		startActivityForResult(intent, REQUEST_LOAD_TRACKDETAILS);
	}

	/**
	 * The intent must have extras, because getExtras() is dereferenced directly. A missing trackId
	 * reads as 0 and selects defaultTrack; any other id is searched linearly in
	 * trackManager.tracks.
	 */
	public final boolean handleTrackIntent(Intent intent) {
		long trackId = intent.getExtras().getLong("trackId");
		Track track = defaultTrack;
		if (0 != trackId) {
			track = null;
			for (Track t : trackManager.tracks) {
				if (t.id == trackId) {
					track = t;
					break;
				}
			}
		}
		if (track != null) {
			if (TextUtils.equals(Intent.ACTION_VIEW, intent.getAction())) {
				showTrack(track, true);

				// hilightIndex is one-based and 0 means none. For example, a value of 3 highlights
				// track.points.get(2).
				int hilightIndex = intent.getExtras().getInt("hilightIndex");
				Log.d(TAG, "takeTrackDetailsAction, hilightIndex: " + hilightIndex);
				if (hilightIndex > 0)
					track.highlight(this, track.points.get(hilightIndex - 1), true);
			} else if (TextUtils.equals(Intent.ACTION_DELETE, intent.getAction())) {
				// Recording or in-use tracks are never deleted; the intent is then simply treated
				// as handled.
				if (track != null && !track.isRecording() && !track.isInUse()) {
					Log.d(TAG, "deleteTrack " + track.name);
					track.removeLayers();
					TrackManager manager = trackManager;
					Log.d("TracksDatabase", "del");
					if (track.hasPoints) {
						// With track id 57 the statements become DELETE FROM TrackPoint WHERE poi
						// = '57' and then DELETE FROM POI WHERE _id = '57'. The point rows are
						// removed before the track row, and only when hasPoints is set.
						String sql = String.format("DELETE FROM TrackPoint WHERE poi = '%d' ", track.id);
						TracksDatabase.helper.getWritableDatabase().execSQL(sql);
					}
					String sql = String.format("DELETE FROM POI WHERE _id = '%d' ", track.id);
					TracksDatabase.helper.getWritableDatabase().execSQL(sql);
					// Removing the track from the manager is posted to the UI thread, which runs
					// it immediately when already on that thread.
					runOnUiThread(new TrackDeleteTask(manager, track, 0));
				}
			} else if (TextUtils.equals(Intent.ACTION_ASSIST, intent.getAction())) {
				assistTrack(track);
			}
		}
		// Returns true whenever a track was resolved, even for an action matching none of the
		// three branches. false sends onActivityResult into waiting for tracks to load.
		return track != null;
	}

	/**
	 * Builds the long-press action dialog. For a 1080-pixel-wide screen the dialog is 864 pixels
	 * wide.
	 */
	public void openMapActionsDialog(m5.c_2 position, Place place) {
		Log.d(TAG, "openMapActionsDialog");

		// custom dialog
		final Dialog dialog = new Dialog(this, R.style.DialogTheme);
		dialog.setContentView(R.layout.map_actions);

		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		final int dWidth = (int) (metrics.widthPixels * .8);
		dialog.getWindow().setLayout(dWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationBottom;

		LinearLayout addPOI = dialog.findViewById(R.id.addPOI);
		addPOI.setOnClickListener(new MapActionListener(this, position, place, dialog));

		LinearLayout target = dialog.findViewById(R.id.target);
		// Setting a target is disabled while one is already set.
		target.setEnabled(App.activity.getTarget() == null);
		target.setOnClickListener(new TargetClickListener(this, position, dialog));

		// route_start stays null when no location has been received yet, and the route listeners
		// get that null.
		TrackPoint route_start = null;
		Location location = locationHandler.locationSource.lastLocation;
		if (location != null) {
			route_start = new TrackPoint(location, null);
		}
		LinearLayout setDeparture = dialog.findViewById(R.id.setDeparture);
		// The last RouteListener argument is 0 for departure and 1 for destination.
		setDeparture.setOnClickListener(new RouteListener(this, route_start, position, dialog, 0));

		LinearLayout addViaPoint = dialog.findViewById(R.id.addViaPoint);
		// Reuses MapActionListener, but with the route start and position in place of the position
		// and place given to addPOI.
		addViaPoint.setOnClickListener(new MapActionListener(this, route_start, position, dialog));

		LinearLayout setDestination = dialog.findViewById(R.id.setDestination);
		setDestination.setOnClickListener(new RouteListener(this, route_start, position, dialog, 1));

		dialog.show();
	}

	/**
	 * Closes the bubble before removing the marker, then redraws the layer.
	 */
	public void removeSearchMarker() {
		Log.d(TAG, "removeSearchMarker");
		App.markerLayer.closeBubble();
		App.markerLayer.removeMarker(searchMarker);
		App.markerLayer.update();
		searchMarker = null;
	}

	/**
	 * Without an old marker, the title comes from the place name or, with no place, from the
	 * poi_short string, and is padded with spaces to 10 characters. For example, "Cafe" gets six
	 * spaces. With an old marker, its title and description are copied unchanged.
	 */
	public final SearchMarker replaceMarker(SearchMarker old, m5.c_2 position, Place place) {
		Log.d(TAG, "replaceMarker");

		String title;
		String description;
		if (old == null) {
			if (place == null) {
				title = App.res.getString(R.string.poi_short);
				description = null;
			} else {
				title = place.getName();
				description = place.getAddress();
			}
			if (title == null) {
				title = "";
			}
			// pad the title to at least 10 characters
			while (title.length() < 10) {
				title += " ";
			}
		} else {
			title = old.title;
			description = old.description;
		}

		SearchMarker marker = new SearchMarker(title, description, position);
		// additional search meta data
		if (place != null) {
			// A new place wins over the old marker's place. With neither, marker.place is left as
			// the constructor set it.
			marker.place = place;
		} else if (old != null) {
			marker.place = old.place;
		}

		// Whenever no place is given, an address lookup starts for the new marker, even when the
		// old marker carried a place.
		if (place == null) {
			Log.d(TAG, "geocode address");
			new GeocodeTask().execute(marker);
		}
		// keep previously used style, if any
		q5.g_2 style;
		// A new marker gets the place icon tinted with colorPrimaryDark at factor 2.5; a replaced
		// marker keeps the old style object.
		if (old == null) {
			Context context = App.context;
			Bitmap bitmap = BitmapUtils.fromDrawable(context, R.drawable.ic_place_black_24dp,
					context.getColor(R.color.colorPrimaryDark), 2.5F, true);
			g5.a_2 markerBitmap = new g5.a_2(bitmap);
			style = new q5.g_2(markerBitmap, 3, true);
		} else {
			style = old.style;
		}
		marker.style = style;

		locationHandler.setPlaceSelected(place != null);

		// The old marker is removed and the new one added in one pass, followed by a single
		// update. A null old is passed to removeMarker as is.
		App.markerLayer.closeBubble();
		App.markerLayer.removeMarker(old);
		App.markerLayer.addMarker(marker);
		App.markerLayer.update();

		return marker;
	}

	// view helpers

	public void resumeAfterDialogClosed() {
		Log.d(TAG, "resumeAfterDialogClosed");

		locationHandler.resumeAfterDialog();

		updateRecordingButton();
	}

	/**
	 * Only the display-name extension decides the format, case-insensitively. "Route.GPX" yields
	 * "gpx". A name with no dot yields the whole name as ext and gets the format alert. Any
	 * exception, including a missing name column, ends in an alert with its message.
	 */
	public final void importTrackFile(Uri uri) {
		try {
			Log.i(TAG, "import trackfile from: " + uri.toString());

			Cursor cursor = getContentResolver().query(uri, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String filename = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				String ext = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
				cursor.close();
				boolean isGpx = TextUtils.equals(ext, "gpx");
				boolean isTcx = TextUtils.equals(ext, "tcx");

				if (!isGpx && !isTcx) {
					showAlert(App.res.getString(R.string.import_trackfile), App.res.getString(R.string.select_gpx_or_tcx_file));
				} else {
					ImportRunnable task = new ImportRunnable(this, uri, isGpx, filename);
					// With no track already using this file name, the import runs at once on the
					// calling thread. Otherwise the user confirms after seeing the count of
					// existing tracks with that name.
					final int found = trackManager.countTracksNamed(filename);
					if (found == 0) {
						task.run();
					} else {
						new AlertDialog.Builder(this)
								.setTitle(R.string.confirm)
								.setMessage(String.format(App.res.getString(R.string.import_trackfile_warn), filename, found))
								.setPositiveButton(android.R.string.ok, new ConfirmImportListener(task, 0))
								.setNegativeButton(android.R.string.cancel, null)
								.show();
					}
				}
			} else {
				if (cursor != null) cursor.close();
				showAlert(App.res.getString(R.string.import_trackfile), App.res.getString(R.string.unknown_file_name));
			}
		} catch (Exception e) {
			e.printStackTrace();
			showAlert(App.res.getString(R.string.import_trackfile), "Exception\n" + e.getMessage());
		}
	}

	/**
	 * vp may be null, as in initViews.
	 */
	public final void updateTrackInfo(final MapViewport vp) {
		runOnUiThread(new UpdateTrackInfoRunnable(this, vp));
	}

	/**
	 * Gates each shown track's layers by strict comparison with the value read into zoom. For 11,
	 * the 8 and 10 layers get true and the 12 layer gets false followed by s(). For exactly 12,
	 * the 12 layer is still disabled.
	 */
	public void updateZoomVisibility() {
		int zoom = App.map.f().g;

		for (Track track : trackManager.tracks) {
			if (!track.isShown()) {
				continue;
			}
			boolean showZoom8 = 8 < zoom;
			track.zoom8Layer.n(showZoom8);
			if (!showZoom8) {
				track.zoom8Layer.s();
			}
			boolean showZoom10 = 10 < zoom;
			track.zoom10Layer.n(showZoom10);
			if (!showZoom10) {
				track.zoom10Layer.s();
			}
			boolean showZoom12 = 12 < zoom;
			track.zoom12Layer.n(showZoom12);
			if (!showZoom12) {
				track.zoom12Layer.s();
			}
		}
	}

	/**
	 * Depends on recordButton having been bound in onCreate.
	 */
	public final void updateRecordingButton() {
		boolean isRecording = recordingTrack != null;
		Log.d(TAG, "updateRecordingButton, isRecording: " + isRecording);
		if (isRecording) {
			recordButton.setImageResource(R.drawable.ic_fiber_manual_record_black_24dp);
			recordButton.setColorFilter(getColor(R.color.colorRecording));
		} else {
			recordButton.setImageResource(R.drawable.ic_add_black_24dp);
			recordButton.setColorFilter(getColor(R.color.colorIcon));
		}
	}

	public final void updateTrainerSection(TrainerState state) {
		runOnUiThread(new UpdateTrainerRunnable(this, state));
	}

	/**
	 * Registers for rotation-vector updates at UI rate and resumes location updates. Tracking is
	 * restored from trackingBeforePause, which is then cleared.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

		LocationHandler handler = locationHandler;
		Log.d("LocationHandler", "resume sensor manager");
		Sensor rotationSensor = handler.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		handler.sensorManager.registerListener(handler, rotationSensor, SensorManager.SENSOR_DELAY_UI);
		Log.d("LocationHandler", "resume location updates");
		handler.locationSource.resume();
		boolean tracking = handler.trackingBeforePause;
		handler.setTracking(tracking, tracking);
		handler.trackingBeforePause = false;

		App.mapView.onResume();

		locationHandler.suspended = false;

		// Top-left buttons stack vertically in portrait and horizontally in any other orientation.
		topLeftButtons.setOrientation((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ?
				LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

		updateRecordingButton();

		// The same observer instance is added on every resume and removed again in onPause.
		trackManager.addObserver(trackManagerObserver);
	}

	/**
	 * Reverses onResume. java.util.Observable.deleteObserver is a no-op for an observer that was
	 * never added, so these calls hold even if the observers were not registered.
	 */
	@Override
	public void onPause() {
		super.onPause();

		Log.d(TAG, "onPause");

		LocationHandler handler = locationHandler;
		Log.d("LocationHandler", "pause sensor manager");
		handler.sensorManager.unregisterListener(handler);
		Log.d("LocationHandler", "pause location updates");
		handler.locationSource.pause();

		App.mapView.onPause();

		// MapViewport and TrainerState are used here as java.util.Observable.
		Observable mapViewport = getMapViewport();
		if (mapViewport != null) {
			mapViewport.deleteObserver(trackObserver);
		}

		Observable trainerState = getTrainerState();
		if (trainerState != null) {
			trainerState.deleteObserver(layerObserver);
		}

		trackManager.deleteObserver(trackManagerObserver);
	}

	/**
	 * Intents without data are only logged. Any intent with data is treated as a track file to
	 * import, whatever its action or MIME type.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		String mimeType = intent.getType();
		Uri data = intent.getData();
		if (data == null) {
			Log.d(TAG, String.format("received intent %s %s", action, mimeType));
			return;
		}

		Log.d(TAG, String.format("received intent %s %s: %s", action, mimeType, data.toString()));

		importTrackFile(data);
	}

	/**
	 * The order matters. App's fields must exist before the map source, overlays and listeners use
	 * App.map. targetOverlay must be found before initViews looks up views inside it.
	 * App.markerLayer must exist before replaceMarker or removeSearchMarker run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");

		setContentView(R.layout.activity_map);

		// make status bar transparent
		getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDarkTransparent));

		// keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		MapView mapView = findViewById(R.id.mapView);
		Log.d("App", "init");
		App.activity = this;
		App.mapView = mapView;
		App.map = mapView.b;
		App.mapSource = new z5.z_2(this, mapView.b);

		String country = Locale.getDefault().getCountry().toUpperCase();
		Formats.isMetric = !TextUtils.equals(country, "US") && !TextUtils.equals(country, "GB")
				&& !TextUtils.equals(country, "LR") && !TextUtils.equals(country, "MM");
		Formats.isMetric = UserAttribs.getInstance().getIsMetric();
		Log.d("Formatting", String.format("init, isMetric: %b", Formats.isMetric));

		recordButton = findViewById(R.id.record);
		recordButton.setOnClickListener(new ViewClickListener(this, 3));

		selectMapButton = findViewById(R.id.selectMap);
		selectMapButton.setOnClickListener(new ActionClickListener(this, 3));

		noOfflineMapView = findViewById(R.id.no_offline_map);
		noOfflineMapView.setOnClickListener(new ViewClickListener(this, 4));

		topLeftButtons = findViewById(R.id.topleft_buttons);

		Switch bigCircles = findViewById(R.id.bigCircles);
		bigCircles.setOnCheckedChangeListener(new BigCirclesListener(this));

		copyrightText = findViewById(R.id.map_copyright);

		CopyrightUpdater copyrightUpdater = new CopyrightUpdater(this, 0);
		// The updater runs once now for the initial text and again each time the map source
		// notifies.
		App.mapSource.addObserver(new CopyrightObserver(copyrightUpdater, 0));
		copyrightUpdater.run();

		// pad the fake status bar by the height of the system status bar
		FrameLayout myStatusBar = findViewById(R.id.fake_status_bar);
		// getIdentifier returns 0 when the platform has no such dimension, and then no padding is
		// applied.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			int height = getResources().getDimensionPixelSize(resourceId);
			myStatusBar.setPadding(0, height, 0, 0);
		}

		targetOverlay = findViewById(R.id.target);
		targetOverlay.setVisibility(View.GONE);

		initViews();

		preferences.addObserver(new LayerObserver(this, 1));

		// Created after initViews, so nothing in initViews may use locationHandler.
		locationHandler = new LocationHandler(this, App.map);

		LocationOverlay locationOverlay = new LocationOverlay(App.map, this);
		App.map.c.add(locationOverlay);

		App.session = new f6.k_2();

		ZoomLevelListener zoomLevelListener = new ZoomLevelListener(App.map);
		App.map.c.add(zoomLevelListener);

		listTracksButton = findViewById(R.id.listTracks);
		listTracksButton.setOnClickListener(new ActionClickListener(this, 4));

		ImageButton bigCompassButton = findViewById(R.id.bigcompass);
		bigCompassButton.setOnClickListener(new ViewClickListener(this, 5));

		// initialize the Places SDK
		Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");

		searchButton = findViewById(R.id.search);
		searchButton.setOnClickListener(new ActionClickListener(this, 5));

		BubbleMarkerStyle bmStyle = new BubbleMarkerStyle(R.layout.bubble_draggable_marker);
		// The empty anonymous body compiles only because MarkerListener declares no abstract
		// methods.
		App.markerLayer = new DraggableMarkerLayer<>(bmStyle, new DraggableMarkerLayer.MarkerListener() {});
		App.map.c.add(App.markerLayer);

		// Initial ShowCase
		h4.l_2 config = new h4.l_2(this);
		config.b = 300L;
		h4.i_2 sequence = new h4.i_2(this, "Initial Showcase_v2");
		sequence.f = config;

		// Each call passes an anchor view, a title, a help text and a button label. The last one
		// has no anchor and uses the dismiss label.
		sequence.b(recordButton, App.res.getString(R.string.CreateTrackButton_title), App.res.getString(R.string.CreateTrackButton_help), App.res.getString(R.string.permissions_next));
		sequence.b(listTracksButton, App.res.getString(R.string.ListTracksButton_title), App.res.getString(R.string.ListTracksButton_help), App.res.getString(R.string.permissions_next));
		sequence.b(selectMapButton, App.res.getString(R.string.SelectMapButton_title), App.res.getString(R.string.SelectMapButton_help), App.res.getString(R.string.permissions_next));
		sequence.b(searchButton, App.res.getString(R.string.SearchButton_title), App.res.getString(R.string.SearchButton_help), App.res.getString(R.string.permissions_next));
		sequence.b(null, App.res.getString(R.string.ClickOnMap_title), App.res.getString(R.string.ClickOnMap_help), App.res.getString(R.string.dismiss));

		// a single-use sequence with status -1 has already been shown completely
		if (!sequence.e || sequence.b.a() != -1) {
			if (sequence.e && (sequence.g = sequence.b.a()) > 0) {
				// skip the items that were already shown
				for (int i = 0; i < sequence.g; i++) {
					sequence.c.poll();
				}
			}
			if (sequence.c.size() > 0) {
				h4.h_2 showcaseQueue = h4.i_2.i;
				showcaseQueue.b.add(sequence);
				if (showcaseQueue.a == null) {
					h4.g_2 next = showcaseQueue.b.poll();
					showcaseQueue.a = next;
					if (next != null) {
						next.a();
					}
				}
			}
		}

		// check for user installed text data
		try {
			// check for a TTS engine
			Intent ttsCheck = new Intent();
			// The result arrives in onActivityResult under REQUEST_TTS_INSTALLED. If no activity
			// handles the action, the exception is caught and logged.
			ttsCheck.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			// await the results with onActivityResult
			startActivityForResult(ttsCheck, REQUEST_TTS_INSTALLED);
		} catch (Exception e) {
			ErrorLogger.log(e, new StringBuilder("exception when trying to check TTS:"), TAG);
		}

	}

	/**
	 * Binds the navigator and trainer views and their listeners. targetOverlay must already be
	 * assigned and hold the inflated target layout.
	 */
	public void initViews() {
		navigatorSection = findViewById(R.id.navigatorSection);
		navigationIcon = navigatorSection.findViewById(R.id.navigationIcon);
		navigationIcon.setOnClickListener(new ViewClickListener(this, 1));

		navTime = navigatorSection.findViewById(R.id.nav_time);
		navDistance = navigatorSection.findViewById(R.id.nav_distance);
		navTimeToGo = navigatorSection.findViewById(R.id.nav_time_to_go);
		navDistanceToGo = navigatorSection.findViewById(R.id.nav_distance_to_go);

		Button stop = targetOverlay.findViewById(R.id.stop);
		stop.setOnClickListener(new ActionClickListener(this, 1));

		pauseButton = targetOverlay.findViewById(R.id.pause);
		pauseButton.setOnCheckedChangeListener(new PauseToggleListener(this));

		// On the UI thread, runOnUiThread runs the runnable immediately, so during onCreate it
		// runs before the trainer fields below are bound.
		updateTrackInfo(null);

		trainerSection = targetOverlay.findViewById(R.id.trainerSection);
		player0 = trainerSection.findViewById(R.id.player0);
		player0Icon = trainerSection.findViewById(R.id.player0Icon);
		player0Text = trainerSection.findViewById(R.id.player0Text);
		player1 = trainerSection.findViewById(R.id.player1);
		player1Icon = trainerSection.findViewById(R.id.player1Icon);
		player1Text = trainerSection.findViewById(R.id.player1Text);
		distance0 = trainerSection.findViewById(R.id.distance0);
		time0 = trainerSection.findViewById(R.id.time0);
		distance1 = trainerSection.findViewById(R.id.distance1);
		time1 = trainerSection.findViewById(R.id.time1);
		distance2 = trainerSection.findViewById(R.id.distance2);
		time2 = trainerSection.findViewById(R.id.time2);

		player0.setOnClickListener(new ActionClickListener(this, 2));
		player1.setOnClickListener(new ViewClickListener(this, 2));

		// Posted with a null state, as with updateTrackInfo above.
		updateTrainerSection(null);
	}

	/**
	 * Dismisses any open dialogs and removes the layers of every track. Under the monitor of the
	 * map's layer object it calls l() on each entry in h. It then shuts down the map's executor
	 * and waits for it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "onDestroy");

		MapActionsDialog mapActionsDialog = MapActivity.this.mapActionsDialog;
		if (mapActionsDialog != null) {
			mapActionsDialog.dismiss();
		}

		// dispose track layers
		for (Track track : trackManager.tracks) {
			track.removeLayers();
		}
		// Cleared so that a later showTrack creates them again.
		trackLayer = null;
		pathLayer = null;

		if (optionsDialog != null) {
			optionsDialog.dismiss();
		}
		if (MapActivity.this.alertDialog != null) {
			MapActivity.this.alertDialog.dismiss();
		}

		z5.i_2 map = App.mapView.b;
		z5.h_2 layers = map.c;
		// Holding the monitor keeps any other code that synchronizes on the same object out while
		// the entries are walked.
		synchronized (layers) {
			if (layers.f) {
				layers.i();
			}
			for (p5.c_2 layer : layers.h) {
				layer.l();
			}
		}
		w6.a_2 scheduler = map.e_4;
		scheduler.a.shutdown();
		try {
			// shutdown lets queued tasks finish but accepts no new ones. Waiting Long.MAX_VALUE
			// seconds has no practical limit, and an interrupt while waiting becomes a
			// RuntimeException.
			scheduler.a.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException("Couldn't shutdown loading thread");
		}
	}

	/**
	 * Android calls this only for changes the activity declares it handles itself. The overlay is
	 * re-inflated into the existing container, so the container's visibility is kept.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(TAG, "onConfigurationChanged landscape");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "onConfigurationChanged portrait");
		}

		// recreate target overlay
		View target = View.inflate(this, R.layout.target_overlay, null);
		targetOverlay.removeAllViews();
		targetOverlay.addView(target);

		// recreate a potentially existing dialogs and views
		initViews();
		topLeftButtons.setOrientation((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ?
				LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

		// A showing actions dialog is replaced by a new instance built with the current
		// locationHandler and mapSettings.
		if (MapActivity.this.mapActionsDialog != null && MapActivity.this.mapActionsDialog.isShowing()) {
			MapActivity.this.mapActionsDialog.dismiss();
			MapActivity.this.mapActionsDialog = new MapActionsDialog(MapActivity.this, locationHandler, mapSettings);
			MapActivity.this.mapActionsDialog.show(); // to redraw
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.d(TAG, String.format("onActivityResult requestCode: %d, resultCode: %s", requestCode, Activity.RESULT_OK == resultCode ? "ok" : "nok:" + resultCode));

		switch (requestCode) {
			case REQUEST_LOAD_TRACKDETAILS:
				if (Activity.RESULT_OK == resultCode) {
					// If the track is not loaded yet, an AwaitTracksObserver holding the intent is
					// registered on trackManager.
					if (!handleTrackIntent(intent)) {
						Log.d(TAG, "await tracks loading completed");
						trackManager.addObserver(new AwaitTracksObserver(this, intent));
					}
				}
				break;

			case REQUEST_PLACE_INFO:
				if (Activity.RESULT_OK == resultCode) {
					Place place = Autocomplete.getPlaceFromIntent(intent);

					m5.c_2 position = new m5.c_2(place.getLatLng().latitude, place.getLatLng().longitude);
					searchPlaceName = place.getName();
					// Passing the current searchMarker keeps its style while a new place replaces
					// its title, description and position.
					searchMarker = replaceMarker(searchMarker, position, place);

					// Result codes other than OK and CANCELED leave the marker and name untouched.
					App.map.l(MapMode.SEARCH);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					// The user canceled the operation
					removeSearchMarker();
					searchPlaceName = null;
				}
				break;

			case REQUEST_TTS_INSTALLED:
				try {
					// the TTS data check reports success with resultCode 1
					if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
						Log.d(TAG, "TTS is installed");
					} else {
						Log.w(TAG, "TTS is NOT installed");
						// Any code other than the pass code shows a toast and opens the platform's
						// voice-data install screen.
						App.showToast("Voice data missing, install it!", Toast.LENGTH_LONG);
						Intent installIntent = new Intent();
						installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
						startActivity(installIntent);
					}
				} catch (Exception e) {
					ErrorLogger.log(e, new StringBuilder("exception while processing TTS status: "), TAG);
				}
				break;

			case REQUEST_IMPORT_TRACK:
				if (Activity.RESULT_OK == resultCode) {
					// The picker's data URI is imported the same way as a URI received by
					// onNewIntent.
					Uri uri = intent.getData();
					importTrackFile(uri);
				}
				break;
		}
	}

	/**
	 * The track is always shown. Only with startRecording is it written to the database and added
	 * to the manager on the UI thread; otherwise it exists only in memory.
	 */
	public Track createTrackFromLocation(Location location, boolean startRecording) {
		TrackManager manager = trackManager;
		Track track = new Track(new TrackPoint(location, null), false, false);
		if (startRecording) {
			TracksDatabase.insert(track);
			runOnUiThread(new AddTrackRunnable(manager, track));
		}
		showTrack(track, true);
		return track;
	}

	/**
	 * The single OK button only closes the dialog.
	 */
	public final void showAlert(String title, String msg) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * Remembers the last value read into zoom and rescans tracks only when that value changes.
	 */
	public class ZoomLevelListener
			extends
			p5.d_2
			implements
			z5.i_2.d_2,
			z5.i_2.e_2 {
		/**
		 * Starts at -1, so the first callback with any other value runs updateZoomVisibility.
		 */
		public int zoom = -1;

		public ZoomLevelListener(z5.i_2 map) {
			super(map);
		}

		@Override
		public void b(y2.e0_2 mapViewport, m5.f_2 geoPoint) {
			// Callbacks at an unchanged value, such as pans, return without touching the track
			// layers.
			int z = App.map.f().g;
			if (zoom != z) {
				zoom = z;
				Log.d(TAG, "zoom level changed to: " + z);
				updateZoomVisibility();
			}
		}

		@Override
		public void d(y2.e0_2 mapViewport, n5.d_2 mapPosition) {

		}
	}

	/**
	 * All three are assigned in onCreate. updateRecordingButton and the showcase steps use them.
	 */
	public ImageButton recordButton;
	public ImageButton selectMapButton;
	public ImageButton searchButton;

	/**
	 * Dismissed in onDestroy and rebuilt in onConfigurationChanged when it is showing.
	 */
	public MapActionsDialog mapActionsDialog;

	/**
	 * optionsDialog is dismissed by showTrack and onDestroy; alertDialog by onDestroy.
	 */
	public Dialog optionsDialog;
	public Dialog alertDialog;

}
