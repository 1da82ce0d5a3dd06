/*
 * Shows a compass screen with live readouts of speed, g-force, pace, altitude, slope, heading,
 * trip distance, accuracy, and the direction, distance and ETA to a navigation target. When the
 * package's license type is COMPASS or FIND, onCreate sets up the shared static state, starts and
 * binds the recording service and may show one-time prompts. For any other license type the screen
 * shows Back, POI-create and Calibrate buttons, and passes a chosen map center back to its caller
 * through setResult. View intents carrying q=loc:, daddr= or geo: coordinates become a temporary
 * POI that is opened in POIActivity. refreshActivity sets labels and button handlers and then
 * calls update, which fills every readout through the shared m_scratch buffer from MyPosition, the
 * recording service's trip analyzer and Navigator.
 */
package obbenex.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.mapsforge.android.maps.GeoPoint;

import obbenex.com.Navigator.NavigateState;
import obbenex.overlay.ItemsOverlay;
import obbenex.overlay.MyOverlayItem;
import obbenex.overlay.MyPoi;
import obbenex.overlay.Target;
import obbenex.utils.ExternalIntents;
import obbenex.utils.Language;
import obbenex.utils.MyMath;
import obbenex.utils.MyPosition;
import obbenex.utils.MyPosition.MyLocation;
import obbenex.utils.MyPosition.MyOrientation;
import obbenex.utils.MySettings;
import obbenex.utils.MySettings.LicenseType;
import obbenex.utils.MySettings.MarketType;
import obbenex.utils.OnlineServices;
import obbenex.utils.ReverseGeocode;
import obbenex.utils.Unit;
import obbenex.view.CompassView;

//**************************
//**************************
public class CompassActivity extends MyActivity implements Observer
{
	//**************************
	private static boolean m_dialogTrialIntroShown = false;
	/**
	 * Holds the menu dialog while it is open; it is null when no menu is open. It is set in
	 * onCreateDialog(DIALOG_MENU) and cleared by the cancel listener and by every menu button.
	 * Because it is static it outlives an activity instance. The Menu button opens a menu only
	 * while it is null, and onConfigurationChanged rebuilds the menu when it is non-null.
	 */
	private static Dialog m_menuDialog;

	//**************************
	private final int ACTIVITY_POI = 1;
	/**
	 * Request codes for startActivityForResult. With a COMPASS or FIND license, onActivityResult
	 * checks only ACTIVITY_ALERT. With any other license it checks ACTIVITY_POI, ACTIVITY_POILIST
	 * and ACTIVITY_SEARCH, and every other code just leads to a refresh.
	 */
	private final int ACTIVITY_POILIST = 2;
	private final int ACTIVITY_SEARCH = 3;
	private final int ACTIVITY_SETTINGS = 5;
	private final int ACTIVITY_ALERT = 6;
	private final int ACTIVITY_TRACKME = 7;

	//**************************
	private final int DIALOG_CALIBRATE = 1;
	/**
	 * Ids passed to showDialog and handled in onCreateDialog. onPrepareDialog calls removeDialog
	 * for each one, so the platform does not keep the instance and every showDialog call builds
	 * the dialog again from current state.
	 */
	private final int DIALOG_TRIALINTRO = 2;
	private final int DIALOG_RATE = 3;
	private final int DIALOG_MENU = 4;

	//**************************
	private TrackyRecordingService m_recordingService;
	/**
	 * The same intent is used for startService, bindService and stopService, so all three refer to
	 * the one recording service.
	 */
	private Intent m_recordingServiceIntent;

	//**************************
	private CompassView m_compassView;
	private ItemsOverlay m_itemsOverlay;
	private TextView m_textGforceLabel;
	private TextView m_textGforce;
	private TextView m_textSpeedLabel;
	private TextView m_textSpeed;
	private TextView m_textAltitudeLabel;
	private TextView m_textAltitude;
	private ImageView m_imgUser;
	private ImageView m_imgUserNoFix;
	private TextView m_textCourseUserLabel;
	private TextView m_textCourseUser;
	private TextView m_textDistanceUserLabel;
	private TextView m_textDistanceUser;
	private ImageView m_imgTarget;
	private TextView m_textCourseTargetLabel;
	private TextView m_textCourseTarget;
	private TextView m_textDistanceTargetLabel;
	private TextView m_textDistanceTarget;
	private TextView m_textETALabel;
	private TextView m_textETA;
	private TextView m_textAccuracyLabel;
	private TextView m_textAccuracy;
	private TextView m_textSlopeLabel;
	private TextView m_textSlope;
	private TextView m_textPaceLabel;
	private TextView m_textPace;
	private Button m_btnBack;
	private Button m_btnPoiCreate;
	private Button m_btnListPOIs;
	private Button m_btnSearch;
	private Button m_btnCalibrate;
	private Button m_btnMenu;
	private LinearLayout m_quickBar;

	//**************************
	private ServiceConnection m_serviceConnection;

	//**************************
	private StringBuffer m_scratch;

	//**************************
	public CompassActivity()
	{
		//**************************
		m_scratch = new StringBuffer(128);

		//**************************
	}

	//**************************
	@Override
 	public void onCreate(Bundle savedInstanceState)
	{
		//************************** 
		Log.d("CompassActivity", "onCreate");
		super.onCreate(savedInstanceState);

		//**************************
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//**************************
		initViews();

		//**************************
		LicenseType license = MySettings.GetLicenseTypeBasedOnPackageName(this);
		// Only the COMPASS and FIND license types set up the shared static state, the overlay and
		// the service here. For every other type these steps are skipped, and refreshActivity
		// below runs anyway.
		if (LicenseType.COMPASS == license || LicenseType.FIND == license)
		{
			//**************************
			TrackyDatabase.init(this);

			//**************************
			Log.d("StaticClasses", "init settings");
			// MySettings.init runs before the rate, trial and market checks below, because all of
			// those read settings.
			MySettings.init(this);
			Log.d("StaticClasses", "init icons");
			Icons.init();
			Log.d("StaticClasses", "init units");
			Unit.init();
			Log.d("StaticClasses", "init position");
			// MyPosition must be set up before the GPS check below calls MyPosition.getInstance().
			MyPosition.init(this);

			//**************************
			Log.d("CompassActivity", "create ItemsOverlay");
			Drawable marker = getResources().getDrawable(R.drawable.world);
			m_itemsOverlay = new ItemsOverlay(marker, this, null);

			//**************************
			Log.d("CompassActivity", "init overlay items");
			MyOverlayItem.init(this);

			//**************************
			showDialogRateConditionally();
			showDialogTrialIntroConditionally();
			// The sound-toys alert is only considered when the market setting is GOOGLE.
			if (MarketType.GOOGLE == MySettings.getMarket(this))
			showDialogKidSoundToysConditionally();

			//**************************
			TrackyDatabase.retrievePOIsAndTracks();
			MyPoi.updateShownPOIsAndTracks();

			//**************************
			m_recordingServiceIntent = new Intent(this, TrackyRecordingService.class);
			// The service is started, not only bound, so it keeps running after unbindService in
			// onDestroy. Only QuitForced calls stopService. If an instance is already running it
			// is left as is, and the bind below attaches to it.
			if (!TrackyRecordingService.isRunning()) startService(m_recordingServiceIntent);

			//**************************
			m_serviceConnection = new ServiceConnection()
			{
				//**************************
				@Override
				public void onServiceConnected(ComponentName className, IBinder service)
				{
					// The binder is cast to LocalBinder to reach the service object. TrackMe is
					// then switched off through OnlineServices on every connection, including a
					// reconnect.
					m_recordingService = (TrackyRecordingService)((LocalBinder)service).getService();
					OnlineServices.EnableTrackMe(CompassActivity.this, false);
				}

				//**************************
				@Override
				public void onServiceDisconnected(ComponentName className)
				{
					// Cleared when the service connection is lost, so later code that null-checks
					// m_recordingService skips the service.
					m_recordingService = null;
				}
			};

			//**************************
			Log.d("CompassActivity", "binding to service");
			// BIND_AUTO_CREATE creates the service if needed. The connection arrives
			// asynchronously, so m_recordingService is still null when onCreate returns.
			bindService(m_recordingServiceIntent, m_serviceConnection, Context.BIND_AUTO_CREATE);
			Log.d("CompassActivity.onCreate", "binding done");

			//**************************
			boolean isGpsProviderEnabled = MyPosition.getInstance().isGpsProviderEnabled();
			// With the GPS provider off, a dialog offers to open the system location settings.
			// Cancel closes it without further action.
			if (!isGpsProviderEnabled)
			{
				Log.w("CompassActivity", "GPS disabled");
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setMessage(Language.S_EnableGPS())
						.setPositiveButton(Language.S_Ok(),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int id)
									{
										try
										{
											// This action string is the platform's location-source
											// settings action. If no activity handles it, the
											// exception is swallowed and nothing opens.
											Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
											startActivity(intent);
										}
										catch (Exception e)
										{
											// location settings screen not available
										}
									}
								})
						.setNegativeButton(Language.S_Cancel(), null);
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

		//**************************
		refreshActivity();

		//**************************
		Log.d("CompassActivity", "Created");
	}

	//**************************
	@Override
  	public void onConfigurationChanged(Configuration newConfig)
	{
		//**************************
		super.onConfigurationChanged(newConfig);
  		Log.d("CompassActivity", "onConfigurationChanged");

  		//**************************
		initViews();
		// refreshActivity must follow initViews, because the labels, button handlers and readouts
		// have to be applied again to the newly inflated views.
		refreshActivity();
		// An open menu is dismissed and shown again. Since onPrepareDialog removes each dialog,
		// showDialog goes through onCreateDialog, and the new menu replaces m_menuDialog for the
		// new configuration.
		if (null != m_menuDialog)
		{
			m_menuDialog.dismiss();
			showDialog(DIALOG_MENU);
		}
	}

	//**************************
  	private void initViews()
	{
		//**************************
  		setContentView(R.layout.compass);

  		//**************************
		m_compassView = (CompassView)findViewById(R.id.mycompassview);

		m_textSpeedLabel			= (TextView)findViewById(R.id.speed_label);
		m_textSpeed					= (TextView)findViewById(R.id.speed);
		m_textGforceLabel			= (TextView)findViewById(R.id.gforce_label);
		m_textGforce				= (TextView)findViewById(R.id.gforce);
		m_textAltitudeLabel			= (TextView)findViewById(R.id.altitude_label);
		m_textAltitude				= (TextView)findViewById(R.id.altitude);

		m_imgUser					= (ImageView)findViewById(R.id.userattribs);
		m_imgUserNoFix				= (ImageView)findViewById(R.id.usernofix);
		m_textCourseUserLabel		= (TextView)findViewById(R.id.courseuser_label);
		m_textCourseUser			= (TextView)findViewById(R.id.courseuser);
		m_textDistanceUserLabel		= (TextView)findViewById(R.id.distanceuser_label);
		m_textDistanceUser			= (TextView)findViewById(R.id.distanceuser);

		m_imgTarget					= (ImageView)findViewById(R.id.targetattribs);
		m_textCourseTargetLabel		= (TextView)findViewById(R.id.coursetarget_label);
		m_textCourseTarget			= (TextView)findViewById(R.id.coursetarget);
		m_textDistanceTargetLabel	= (TextView)findViewById(R.id.distancetarget_label);
		m_textDistanceTarget		= (TextView)findViewById(R.id.distancetarget);
		m_textETALabel				= (TextView)findViewById(R.id.eta_label);
		m_textETA					= (TextView)findViewById(R.id.eta);

		m_textAccuracyLabel			= (TextView)findViewById(R.id.accuracy_label);
		m_textAccuracy				= (TextView)findViewById(R.id.accuracy);
		m_textSlopeLabel			= (TextView)findViewById(R.id.slope_label);
		m_textSlope					= (TextView)findViewById(R.id.slope);
		m_textPaceLabel				= (TextView)findViewById(R.id.pace_label);
		m_textPace					= (TextView)findViewById(R.id.pace);

		m_quickBar					= (LinearLayout)findViewById(R.id.quickbar);
		// The buttons are looked up inside the quick bar rather than the whole layout, so these
		// ids resolve to the quick bar's copies.
		m_btnBack					= (Button)m_quickBar.findViewById(R.id.back);
		m_btnPoiCreate				= (Button)m_quickBar.findViewById(R.id.poicreate);
		m_btnCalibrate				= (Button)m_quickBar.findViewById(R.id.calibrate);
		m_btnMenu					= (Button)m_quickBar.findViewById(R.id.menu);
		m_btnListPOIs				= (Button)m_quickBar.findViewById(R.id.poislist);
		m_btnSearch					= (Button)m_quickBar.findViewById(R.id.search);

		//**************************
		animate(m_compassView, 0, -2, 0);
		animate(m_textSpeedLabel, 0, 0, -1);
		animate(m_textSpeed, 100, 0, -1);
		animate(m_textGforceLabel, 100, 0, -1);
		animate(m_textGforce, 200, 0, -1);
		animate(m_textAltitudeLabel, 200, 0, -1);
		animate(m_textAltitude, 300, 0, -1);
		animate(m_imgUser, 0, 0, 1);
		animate(m_imgUserNoFix, 0, 0, 1);
		animate(m_textCourseUserLabel, 0, 0, 1);
		animate(m_textCourseUser, 100, 0, 1);
		animate(m_textDistanceUserLabel, 0, 0, 1);
		animate(m_textDistanceUser, 100, 0, 1);
		animate(m_imgTarget, 200, 0, 1);
		animate(m_textCourseTargetLabel, 200, 0, 1);
		animate(m_textCourseTarget, 300, 0, 1);
		animate(m_textDistanceTargetLabel, 200, 0, 1);
		animate(m_textDistanceTarget, 300, 0, 1);
		animate(m_textETALabel, 100, 0, 1);
		animate(m_textETA, 100, 0, 1);
		animate(m_textAccuracyLabel, 100, 0, -1);
		animate(m_textAccuracy, 200, 0, -1);
		animate(m_textSlopeLabel, 200, 0, -1);
		animate(m_textSlope, 300, 0, -1);
		animate(m_textPaceLabel, 0, 0, -1);
		animate(m_textPace, 100, 0, -1);
	}

	//**************************
	@Override
  	protected void onNewIntent(Intent intent)
	{
		//**************************
		super.onNewIntent(intent);
		Log.d("CompassActivity", "onNewIntent");

		//**************************
		processIntent(intent);
	}

	//**************************
	@Override
	public void onStart()
	{
		//**************************
		super.onStart();
    	// The launch intent is processed on each start. processIntent then calls setIntent(null),
    	// so the same VIEW intent does not create another POI on a later onStart.
    	Log.d("CompassActivity", "onStart");

		//**************************
		processIntent(getIntent());
	}

	//**************************
  	private void processIntent(Intent intent)
	{
  		//**************************
		if (null != intent)
		{
      		Log.d("Tracky", "> Got intent : " + intent);

      		//**************************
      		String intentAction = intent.getAction();
      		// Only ACTION_VIEW intents with data are parsed. The lower-cased URI is tested for
      		// "q=loc:", then "daddr=", then "geo:", and only the first match is used.
      		if (Intent.ACTION_VIEW.equals(intentAction))
			{
        		Uri data = intent.getData();
        		if (null != data)
				{
        			Log.d("Tracky", "> View data   : " + data);

          			//**************************
          			String dataString = data.toString().toLowerCase();

          			//**************************
          			// ...q=loc:lat,lon
          			if (dataString.contains("q=loc:"))
					{
						//**************************
        				try
        				{
	        				// Example: "…?q=loc:48.1,11.5" splits into the text before and
	        				// "48.1,11.5", then into "48.1" and "11.5". A missing part raises an
	        				// index exception, which the catch below only logs.
	        				String[] parsedStr = dataString.split("q=loc:");

					    	parsedStr = parsedStr[1].split(",");

					    	// The US-locale formatter always reads '.' as the decimal point,
					    	// whatever the device locale. parse reads a leading number and ignores
					    	// what follows, so "11.5&z=3" gives 11.5.
					    	NumberFormat numberFormatter = NumberFormat.getInstance(Locale.US);
					    	double latitude = numberFormatter.parse(parsedStr[0]).doubleValue();
					    	double longitude = numberFormatter.parse(parsedStr[1]).doubleValue();
	        				// The whole lower-cased URI becomes the new POI's description.
	        				createAndShowPOI(latitude, longitude, dataString);
        				}
        				catch (Exception e)
        				{
        					Log.e("Tracky", "error parsing location from: " + dataString);
        				}
      				}
					//**************************
					// ...daddr=[name@]lat,lon[&...]
          			else if (dataString.contains("daddr="))
					{
						//**************************
        				try
        				{
	        				String[] parsedStr = dataString.split("daddr=");
	        				String remainder = parsedStr[1];

					    	int idx0 = remainder.indexOf("&"); 
					    	if (-1 < idx0) remainder = remainder.split("&")[0];
					    	int idx1 = remainder.indexOf("@"); 
					    	if (-1 < idx1) remainder = remainder.split("@")[1];

					    	// With a part count other than four, the parts are kept as split and
					    	// only the first two are read below.
					    	parsedStr = remainder.split(",");
					    	// decimal commas: "a,b,c,d" means "a.b,c.d"
					    	if (4 == parsedStr.length) parsedStr = (parsedStr[0] + "." + parsedStr[1] + "," + parsedStr[2] + "." + parsedStr[3]).split(",");

					    	NumberFormat numberFormatter = NumberFormat.getInstance(Locale.US);
					    	double latitude = numberFormatter.parse(parsedStr[0]).doubleValue();
					    	double longitude = numberFormatter.parse(parsedStr[1]).doubleValue();
	        				createAndShowPOI(latitude, longitude, dataString);
        				}
        				catch (Exception e)
        				{
        					Log.e("Tracky", "error parsing location from: " + dataString + "->" + e.getStackTrace().toString());
        				}
      				}
					//**************************
					// geo:lat,lon[?q=address]
          			else if (dataString.contains("geo:"))
					{
						//**************************
        				try
        				{
	        				// Example: "geo:0,0?q=paris" leaves the remainder "0,0?q=paris". The q
	        				// parameter ("paris") is read from it before the "?…" part is cut off
	        				// below.
	        				String[] parsedStr = dataString.split("geo:");
	        				String remainder = parsedStr[1];

					    	Uri myUri = Uri.parse(remainder);
					    	String myUrlQuery = myUri.getQueryParameter("q");

					    	int idx0 = remainder.indexOf("?"); 
					    	// The '?' is escaped because String.split takes a regular expression.
					    	if (-1 < idx0) remainder = remainder.split("\\?")[0];

					    	parsedStr = remainder.split(",");

					    	NumberFormat numberFormatter = NumberFormat.getInstance(Locale.US);
					    	double latitude = numberFormatter.parse(parsedStr[0]).doubleValue();
					    	double longitude = numberFormatter.parse(parsedStr[1]).doubleValue();

                			// no coordinates given: look up the address query instead
                			if (0 == latitude && 0 == longitude && null != myUrlQuery)
                			{
                				//**************************
                     			Log.i("lookup", "search for address: " + myUrlQuery);

                				//**************************
                     			List<Address> addresses = null;
                     			// The platform Geocoder is tried first. Only when it throws
                     			// IOException is ReverseGeocode used, and in both cases only the
                     			// first match is requested.
                     			try 
                     			{
                         			Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                         			addresses = geocoder.getFromLocationName(myUrlQuery, 1);
	                 			}
	                 			catch (IOException e)
	                 			{
	                 				//**************************
	                 				Log.i("lookup", "Geocoder doesn't work...");
	                 				try
	                 				{
	                             		addresses = ReverseGeocode.getFromLocationName(myUrlQuery, 1);
	                 				}
	                 				catch (Exception ex)
	                 				{
	                 					Log.i("lookup", ex.toString());
	                 				}
	                 			}

                				//**************************
                    			if (addresses.size() > 0) 
                    			{
									Address a = addresses.get(0);
									latitude = a.getLatitude();
									longitude = a.getLongitude();
	    	                 		Log.i("lookup", "address found!");
                    			}
                    			else
                    			{
	    	                 		Log.i("lookup", "no address found");
                    			}
                			} 

                			// A POI is created only when the two coordinates are not both zero. So
                			// "geo:0,0" with an address that cannot be resolved produces nothing,
                			// and a point at exactly 0,0 is never shown.
                			if (0 != latitude || 0 != longitude)
                			{
		        				createAndShowPOI(latitude, longitude, dataString);
                			}

        				}
        				catch (Exception e)
        				{
        					Log.e("Tracky", "error parsing location from: " + dataString + "->" + e.getStackTrace().toString());
        				}
      				}
    			}
      		}

      		//**************************
      		setIntent(null);
    	}
    }

	//**************************
	private void createAndShowPOI(double latitude, double longitude, String desc)
	{
		//**************************
		Log.d("Tracky", "creating POI at: " + Double.toString(latitude) + ", " + Double.toString(longitude));

		//**************************
		GeoPoint newPoiPoint = new GeoPoint(latitude, longitude);
		// GeoPoint is built here from degrees as doubles, whereas POICreateDo passes integer
		// microdegrees. The POI uses the generic POI label, the current time in ms and the
		// temporary pin drawable.
		MyPoi poi = MyPoi.createFromQuery(newPoiPoint, 0, Language.S_POI(), "", System.currentTimeMillis(), R.drawable.xpinbluetmp, desc, "", "");

		//**************************
		SearchActivity.putPoi(poi);
		// The POI is registered with SearchActivity and the items overlay before POIActivity
		// starts, and POIActivity receives only its id.
		ItemsOverlay.add(poi);

		//**************************
	    Intent intentPOI = new Intent(this, POIActivity.class);
		intentPOI.putExtra("id", poi.getId());
		startActivityForResult(intentPOI, ACTIVITY_POI);
	}

	//**************************
	private void animate(View v, long delay, int startFractionX, int startFractionY)
	{
		//**************************
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Start offsets are screen size × fraction / 2, and the end offset is always 0. On a
		// 1080×1920 screen, startFractionX = -2 starts at x = -1080, and startFractionY = 1 starts
		// at y = 960.
		TranslateAnimation a = new TranslateAnimation(
				metrics.widthPixels * startFractionX / 2, 0,
				metrics.heightPixels * startFractionY / 2, 0);
		// Each slide lasts 500 ms after its delay. The overshoot interpolator carries the view
		// slightly past its place before it settles.
		a.setDuration(500);
		a.setStartOffset(delay);
		a.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.overshoot_interpolator));
		v.startAnimation(a);
	}

	//**************************
	@Override
	public void update(Observable observable, Object data)
	{
		//**************************
		if (null == TrackyRecordingService.getInstance())
		{
			//**************************
			m_compassView.postInvalidate();
			// With no recording service instance, the no-fix icon is shown and every readout
			// becomes '?'. The other branch reads the trip analyzer from TrackyRecordingService.
			m_imgUserNoFix.setVisibility(View.VISIBLE);

			//**************************
			m_textGforce.setText("?");

			m_textSpeed.setText("?");

			//**************************
			Unit.GetPaceUnit(m_scratch);
			// The pace label is still set here because its text is the current pace unit, which
			// can differ between calls.
			m_textPaceLabel.setText(m_scratch);

			m_textPace.setText("?");
			m_textAltitude.setText("?");
			m_textSlope.setText("?");
			m_textCourseUser.setText("?");
			m_textDistanceUser.setText("?");
			m_textAccuracy.setText("?");
			m_textCourseTarget.setText("?");
			m_textDistanceTarget.setText("?");
			m_textETA.setText("?");
		}
		else
		{
			//**************************
			MyLocation location = MyPosition.getInstance().getLocation();
			MyOrientation orientation = MyPosition.getInstance().getOrientation();
			boolean fix = location.getFix();
			Target target = Target.getInstance();

			//**************************
			m_compassView.postInvalidate();
			// The no-fix icon is hidden only while there is a GPS fix.
			m_imgUserNoFix.setVisibility(fix ? View.GONE : View.VISIBLE);

			//**************************
			Unit.GetGForceText(MyPosition.getInstance().getAcceleration().getGforce(), m_scratch);
			m_textGforce.setText(m_scratch);

			//**************************
			float ms = location.getLocation().getSpeed();
			if (fix) Unit.GetSpeedText(ms, m_scratch);
			else { m_scratch.setLength(0); m_scratch.append("?"); }
			m_textSpeed.setText(m_scratch);

			//**************************
			Unit.GetPaceUnit(m_scratch);
			m_textPaceLabel.setText(m_scratch);

			if (fix) Unit.GetPaceTextForSpeed(ms, m_scratch);
			else { m_scratch.setLength(0); m_scratch.append("?"); }
			m_textPace.setText(m_scratch);

			//**************************
			if (fix) Unit.GetAltitudeText((float)location.getLocation().getAltitude(), m_scratch);
			else { m_scratch.setLength(0); m_scratch.append("?"); }
			m_textAltitude.setText(m_scratch);

			//**************************
			if (fix) Unit.GetSlopeText(TrackyRecordingService.getTripAnalyzer().getSlope(), m_scratch);
			else { m_scratch.setLength(0); m_scratch.append("?"); }
			m_textSlope.setText(m_scratch);

			//**************************
			// moving: use GPS bearing, standing still: use compass azimuth
			float angle;
			if (0 < location.getLocation().getSpeed()) angle = location.getAnimatedBearing();
			else angle = orientation.getAnimatedAzimuth();

			//**************************
			float course = MyMath.AngleFix(angle);
			Unit.GetAngleText(course, m_scratch);
			m_textCourseUser.setText(m_scratch);

			//**************************
			Unit.GetDistanceText(TrackyRecordingService.getTripAnalyzer().getDistance(), m_scratch);
			m_textDistanceUser.setText(m_scratch);

			//**************************
			Unit.GetAccuracyText(location.getLocation().getAccuracy(), m_scratch);
			m_textAccuracy.setText(m_scratch);

			//**************************
			m_scratch.setLength(0);
			if (null == target)
			{
				m_scratch.append("-");
			}
			else
			{
				// Location.bearingTo gives degrees east of north. Reversing the target-to-user
				// bearing with +180 and subtracting the heading gives a relative direction.
				// Example: heading 90 with the target due north gives bearingTo = 180, so 180 - 90
				// + 180 = 270, which puts the target to the left.
				course = MyMath.AngleFix(180 - angle + target.getLocation().bearingTo(location.getLocation()));
				Unit.GetAngleText(course, m_scratch);
			}
			m_textCourseTarget.setText(m_scratch);

			//**************************
			if (null == target) { m_scratch.setLength(0); m_scratch.append("-"); }
			else
			{
				Navigator nav = Navigator.getInstance();

				float distance1 = nav.getDistanceToPointOrTrack();
				float distance2 = nav.getRemainingTrackDistance();

				// Off the track, the distance to the track and the remaining track length are
				// shown as two values joined by '+'. Otherwise their sum is shown as one distance.
				if (NavigateState.NavigatingOffTrack == nav.getNavigateState())
				{
					Unit.GetDistanceText(distance1, m_scratch);
					m_scratch.append("+");
					Unit.CatDistanceText(distance2, m_scratch);
				}
				else
				{
					float distance = distance1 + distance2;
					Unit.GetDistanceText(distance, m_scratch);
				}
			}
			m_textDistanceTarget.setText(m_scratch);

			//**************************
			if (null == target) { m_scratch.setLength(0); m_scratch.append("-"); }
			else
			{
				Navigator nav = Navigator.getInstance();
				long eta = nav.getETA();

				// Navigator returns Long.MAX_VALUE when it has no ETA, and this shows as '?'.
				if (Long.MAX_VALUE == eta)
				{
					m_scratch.setLength(0);
					m_scratch.append("?");
				}
				else
				{
					Unit.GetTimeText(eta, m_scratch);
				}
			}
			m_textETA.setText(m_scratch);
		}
	}

	//**************************
	private void POICreate()
	{
		//**************************
		if (MyPosition.getInstance().getLocation().getFix())
		{
			// With a fix the POI is created at once. Without one, the user must first confirm
			// adding a POI at the last known position.
			POICreateDo();
		}
		else
		{
			m_scratch.setLength(0);
			m_scratch.append(Language.S_GPSFixLost());
			m_scratch.append("\n\n");
			m_scratch.append(Language.S_POIAddSure());
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(Language.S_Confirm())
				.setMessage(m_scratch)
				.setPositiveButton(Language.S_Ok(), new OnClickListener()
					{ 
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							POICreateDo();
						}
					})
				.setNegativeButton(Language.S_Cancel(), null)
				.show();
		}
	}

	//**************************
	private void POICreateDo()
	{
		// Nothing happens when there is no location object.
		Location loc = MyPosition.getInstance().getLocation().getLocation();
		if (null != loc) {
			// Degrees are converted to integer microdegrees by truncation: 48.1234567 × 1E6
			// becomes 48123456.
			GeoPoint pt = new GeoPoint((int)(loc.getLatitude() * 1E6), (int)(loc.getLongitude() * 1E6));
			float elevation = (float)MyPosition.getInstance().getLocation().getLocation().getAltitude();

		    // The new POI is named with the current date and time text and uses the blue pin.
		    MyPoi poi = MyPoi.createNew(pt, elevation, Unit.GetDateTimeNowText(), "", R.drawable.xpinblue);

			poi.show();

		    Intent intentPOI = new Intent(this, POIActivity.class);
			intentPOI.putExtra("id", poi.getId());

			startActivityForResult(intentPOI, ACTIVITY_POI);
		}
	}

	//**************************
	private void ListPOIs()
	{
		//**************************
	    Intent intentLista = new Intent(this, POIListActivity.class);
	    startActivityForResult(intentLista, ACTIVITY_POILIST);
	}

	//**************************
	private void ShowSearchActivity()
	{
		//**************************
		Location loc = MyPosition.getInstance().getLocation().getLocation();
		// The search screen gets the current position as both pointer and center.
		GeoPoint pt = new GeoPoint((int)(loc.getLatitude() * 1E6), (int)(loc.getLongitude() * 1E6));

		Intent intentAddress = new Intent(this, SearchActivity.class);
		intentAddress.putExtra("pointerLatitudeE6", pt.latitudeE6);
		intentAddress.putExtra("pointerLongitudeE6", pt.longitudeE6);
		intentAddress.putExtra("centerLatitudeE6", pt.latitudeE6);
		intentAddress.putExtra("centerLongitudeE6", pt.longitudeE6);
		// A span of 20000 microdegrees is 0.02° in each direction.
		intentAddress.putExtra("spanLatitudeE6", 20000);
		intentAddress.putExtra("spanLongitudeE6", 20000);

		startActivityForResult(intentAddress, ACTIVITY_SEARCH);
	}

	//**************************
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//**************************
		Log.d("CompassActivity", "onActivityResult");

		//**************************
		LicenseType license = MySettings.GetLicenseTypeBasedOnPackageName(this);
		// The COMPASS/FIND mode handles quit and navigate results itself. The other mode forwards
		// a chosen center to its own caller.
		if (LicenseType.COMPASS == license || LicenseType.FIND == license)
		{
			//**************************
			if (null != data)
			{
				Bundle b = data.getExtras();

				// An alert result with the action "Quit" stops any recording through the bound
				// service and then calls QuitForced.
				if (ACTIVITY_ALERT == requestCode && null != data && null != data.getAction() && data.getAction().equalsIgnoreCase("Quit"))
				{
					//**************************
					if (null != m_recordingService)
						m_recordingService.stopRecording(true);
					QuitForced();
				}
				else if (null != b && b.containsKey("centerLatitudeE6") && b.containsKey("centerLongitudeE6"))
				{
					//**************************
					GeoPoint pt = new GeoPoint(b.getInt("centerLatitudeE6"), b.getInt("centerLongitudeE6"));

					// Only a "Navigate" action leads to external navigation. A result with center
					// extras but any other action just falls through to the refresh below.
					if (null != data.getAction() && data.getAction().equalsIgnoreCase("Navigate"))
					{
						//**************************
						switch (MySettings.GetViewNavigationMode())
						{
							// CAR and WALKING pass true and false respectively as the third
							// argument. Each may then quit when the quit-on-navigate setting is
							// on.
							case CAR:
							{
								ExternalIntents.navigate(this, pt, true);
								if (MySettings.GetViewQuitOnNavigate()) QuitForced();
								break;
							}
							case WALKING:
							{
								ExternalIntents.navigate(this, pt, false);
								if (MySettings.GetViewQuitOnNavigate()) QuitForced();
								break;
							}
							case ASK:
							{
								//**************************
						        Dialog dialog = new AlertDialog.Builder(this).setIcon(R.drawable.navigate)
						        		.setTitle("Google " + Language.S_Navigation())
						        		.setItems(new String[] { Language.S_Car(), Language.S_Walking() }, new DialogInterface.OnClickListener()
						        		{
											@Override
											public void onClick(DialogInterface dialog, int whichButton)
											{
												// Car is the first item in the list, so whichButton
												// 0 passes true, just as the CAR case does.
												ExternalIntents.navigate(CompassActivity.this, pt, 0 == whichButton);
												if (MySettings.GetViewQuitOnNavigate()) QuitForced();
											}
										})
										.setNegativeButton(Language.S_Cancel(), null)
										.create();
						        dialog.show();
								break;
							}
						}

	
					}
				}
			}

			//**************************
			refreshActivity();
		}
		else
		{
			// When POI, list or search returns RESULT_OK with center extras, the data is passed
			// upward unchanged and this screen finishes. RESULT_OK without those extras does
			// nothing, and any other result code refreshes.
			if (ACTIVITY_POI == requestCode || ACTIVITY_POILIST == requestCode || ACTIVITY_SEARCH == requestCode)
			{
				//**************************
				if (RESULT_OK == resultCode)
				{
		    		Bundle b = data.getExtras();

					if (null != b && b.containsKey("centerLatitudeE6") && b.containsKey("centerLongitudeE6"))
					{
						Log.d("CompassActivity", "back");
						setResult(RESULT_OK, data);
						finish();
					}
				}
				else
				{
					refreshActivity();
				}
			}
			else
			{
	  			refreshActivity();
			}
		}
	}

	//**************************
	private void refreshActivity()
	{
		//**************************
		Log.d("CompassActivity","refreshActivity");

		//**************************
		m_textGforceLabel.setText(Language.S_GForce());
		// Labels come from Language on every refresh, so a language change takes effect the next
		// time refreshActivity runs.
		m_textSpeedLabel.setText(Language.S_Speed());
		m_textAltitudeLabel.setText(Language.S_Altitude());
		m_textCourseUserLabel.setText(Language.S_Direction());
		m_textDistanceUserLabel.setText(Language.S_Distance());
		m_textCourseTargetLabel.setText(Language.S_Direction());
		m_textDistanceTargetLabel.setText(Language.S_Distance());
		m_textETALabel.setText(Language.S_ETA());
		m_textAccuracyLabel.setText(Language.S_Accuracy());
		m_textSlopeLabel.setText(Language.S_Slope());

		//**************************
		m_btnBack.setText(Language.S_Back());
		m_btnBack.setOnClickListener(new View.OnClickListener() { @Override public void onClick (View v) { finish(); } });
		// Back, POI-create and Calibrate are shown only when the license is neither COMPASS nor
		// FIND. Menu and the POI list are shown only for those two types, and so is Search.
		m_btnBack.setVisibility((LicenseType.COMPASS != MySettings.GetLicenseTypeBasedOnPackageName(this) && LicenseType.FIND != MySettings.GetLicenseTypeBasedOnPackageName(this)) ? View.VISIBLE : View.GONE);

		m_btnPoiCreate.setText(Language.S_POIAdd());
		m_btnPoiCreate.setOnClickListener(new View.OnClickListener() { @Override public void onClick (View v) { POICreate(); } });
		m_btnPoiCreate.setVisibility((LicenseType.COMPASS != MySettings.GetLicenseTypeBasedOnPackageName(this) && LicenseType.FIND != MySettings.GetLicenseTypeBasedOnPackageName(this)) ? View.VISIBLE : View.GONE);

		m_btnCalibrate.setText(Language.S_Calibrate());
		m_btnCalibrate.setOnClickListener(new View.OnClickListener() { @Override public void onClick (View v) { showDialog(DIALOG_CALIBRATE); } });
		m_btnCalibrate.setVisibility((LicenseType.COMPASS != MySettings.GetLicenseTypeBasedOnPackageName(this) && LicenseType.FIND != MySettings.GetLicenseTypeBasedOnPackageName(this)) ? View.VISIBLE : View.GONE);

		m_btnMenu.setText(Language.S_Menu());
		// The menu opens only when none is already open, so repeated taps do not stack menus.
		m_btnMenu.setOnClickListener(new View.OnClickListener() { @Override public void onClick (View v) { if (null == m_menuDialog) showDialog(DIALOG_MENU); } });
		m_btnMenu.setVisibility((LicenseType.COMPASS != MySettings.GetLicenseTypeBasedOnPackageName(this) && LicenseType.FIND != MySettings.GetLicenseTypeBasedOnPackageName(this)) ? View.GONE : View.VISIBLE);

		// A buffer of its own: update() at the end writes into the field m_scratch.
		StringBuffer label = new StringBuffer(128);
		label.append(Language.S_POIs());
		label.append(", ");
		label.append(Language.S_Tracks());
		m_btnListPOIs.setText(label);
		m_btnListPOIs.setOnClickListener(new View.OnClickListener() { @Override public void onClick (View v) { ListPOIs(); } });
		m_btnListPOIs.setVisibility((LicenseType.COMPASS != MySettings.GetLicenseTypeBasedOnPackageName(this) && LicenseType.FIND != MySettings.GetLicenseTypeBasedOnPackageName(this)) ? View.GONE : View.VISIBLE);

		m_btnSearch.setText(Language.S_Search());
		m_btnSearch.setOnClickListener(new View.OnClickListener() { @Override public void onClick (View v) { ShowSearchActivity(); } });
		m_btnSearch.setVisibility((LicenseType.COMPASS == MySettings.GetLicenseTypeBasedOnPackageName(this) || LicenseType.FIND == MySettings.GetLicenseTypeBasedOnPackageName(this)) ? View.VISIBLE : View.GONE);

		// The readouts are filled right away with null arguments instead of waiting for the next
		// observer notification. update never reads its arguments.
		update(null, null);
	}

	//**************************
  	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
  		//**************************
		boolean handled = true;

  		//**************************
		switch (keyCode)
		{
			// With a COMPASS or FIND license, Back goes through Quit, which shows AlertActivity
			// instead of closing the screen directly.
			case KeyEvent.KEYCODE_BACK:
			{
				//**************************
				LicenseType license = MySettings.GetLicenseTypeBasedOnPackageName(this);
				if (LicenseType.COMPASS == license || LicenseType.FIND == license)
				{
					Quit();
				}
				else
				{
					handled = super.onKeyDown(keyCode, event);
				}
				break;
			}

			case KeyEvent.KEYCODE_MENU:
			{
				//**************************
				LicenseType license = MySettings.GetLicenseTypeBasedOnPackageName(this);
				// For other license types the menu key does nothing but is still reported as
				// handled, because handled stays true.
				if (LicenseType.COMPASS == license || LicenseType.FIND == license)
				{
					showDialog(DIALOG_MENU);
				}
				break;
			}

			default:
				handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	//**************************
	@Override
	protected void onDestroy()
	{
		//**************************
		Log.d("CompassActivity", "onDestroy");

		//**************************
		LicenseType license = MySettings.GetLicenseTypeBasedOnPackageName(this);
		if (LicenseType.COMPASS == license || LicenseType.FIND == license)
		{
			// The connection is unbound only if QuitForced has not already done it and set it to
			// null. The service is not stopped here, so as a started service it keeps running.
			if ((m_serviceConnection != null))
			{
				unbindService(m_serviceConnection);
				m_serviceConnection = null;
				Log.d("CompassActivity.onDestroy", "unbindService()");
			}
		}

		//**************************
		super.onDestroy();
	}

	//**************************
	private void showDialogKidSoundToysConditionally()
	{
		//**************************
		boolean showKidSoundToys = MySettings.GetShowKidSoundToys();
		// The flag is cleared before the alert starts, so the alert appears once at most.
		if (showKidSoundToys && !isFinishing())
		{
			MySettings.SetShowKidSoundToys(false);
			AlertKidSoundToysActivity.start(this, true, ACTIVITY_ALERT);
		}
	}

	//**************************
	private void showDialogTrialIntroConditionally()
	{
		//**************************
		if (!m_dialogTrialIntroShown && !isFinishing())
		{
			//**************************
			String action = getIntent().getAction();
			// Launches with ACTION_VIEW skip the intro so the parsed location opens directly. The
			// check runs in onCreate, before onStart clears the intent.
			if (!Intent.ACTION_VIEW.equals(action))
			{
				//**************************
				m_dialogTrialIntroShown = true;
				AlertActivity.start(this, true, ACTIVITY_ALERT);
			}
		}
	}

	//**************************
	private void showDialogRateConditionally()
	{
		//**************************
		int usage = MySettings.GetUsageCount();
		// The count is incremented before the test, so the prompt can appear on the 10th, 20th and
		// later starts. SetShowRate(false) then limits it to one showing.
		MySettings.SetUsageCount(++usage);

		//**************************
		if (MySettings.AskUserToRateApp && (0 == (usage % 10)) && MySettings.GetShowRate() && !isFinishing())
		{
			MySettings.SetShowRate(false);
			showDialog(DIALOG_RATE);
		}
	}

	//**************************
	@Override
	public void onPrepareDialog(int id, Dialog dialog)
	{
		//**************************
		Log.d("CompassActivity", "onPrepareDialog");

		//**************************
		removeDialog(id);
	}

	//**************************
	@Override
	protected Dialog onCreateDialog(int id)
	{
		//**************************
		Dialog dialog = null;
		Button btnQuit;

		//**************************
		switch (id)
		{
			//**************************
			case DIALOG_CALIBRATE:
			{
				//**************************
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				// The calibrate layout provides the how-to text and its own OK button in place of
				// standard dialog buttons.
				View layout = inflater.inflate(R.layout.calibrate, (ViewGroup)findViewById(R.id.layout_root));

				TextView text = (TextView)layout.findViewById(R.id.howto);
				text.setText(Language.S_CalibrateHowto());

				Button btnOk = (Button)layout.findViewById(R.id.ok);
				btnOk.setText(Language.S_Ok());

				final AlertDialog calibrateDialog = new AlertDialog.Builder(this)
					.setView(layout)
					.create();
				dialog = calibrateDialog;

				// OK just dismisses the dialog, and nothing else is recorded.
				btnOk.setOnClickListener(new View.OnClickListener() { @Override public void onClick (View v) { calibrateDialog.dismiss(); } });

				return dialog;
			}

			//**************************
			case DIALOG_TRIALINTRO:
			{
				//**************************
				dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(Language.S_Confirm())
					.setMessage(LicenseType.COMPASS == MySettings.GetLicenseTypeBasedOnPackageName(this)
						? Language.S_UpgradeCompass2TrackyTry()
						: Language.S_UpgradeFind2TrackyTry())
					.setPositiveButton(Language.S_FreeTrial(), new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ExternalIntents.gotoTrackyTryInMarket(CompassActivity.this);
					}
				})
				.setNegativeButton(Language.S_Cancel(), null)
				.create();

				return dialog;
			}

			//**************************
			case DIALOG_RATE:
			{
				//**************************
				dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(Language.S_Confirm())
					.setMessage(Language.S_PleaseRate())
					.setPositiveButton(Language.S_Rate(), new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Both the market and the email choices dismiss the dialog after starting
						// their external action.
						ExternalIntents.gotoApplicationInMarket(CompassActivity.this);
						dialog.dismiss();
					}
				})
				.setNeutralButton(Language.S_Email(), new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ExternalIntents.gotoEmail(CompassActivity.this);
						dialog.dismiss();
					}
				})
				.setNegativeButton(Language.S_Cancel(), null)
				.create();

				return dialog;
			}

			//**************************
			case DIALOG_MENU:
			{
				//**************************
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.menu_compass, null);

				// Each build replaces the static reference. Only cancel reaches the cancel
				// listener, because dismiss does not call onCancel, so every button below sets
				// m_menuDialog to null itself.
				m_menuDialog = new Dialog(this, R.style.Theme_DialogLight);
				m_menuDialog.setContentView(layout);

				m_menuDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						m_menuDialog = null;
					}
				});

				dialog = m_menuDialog;

				//**************************
				Button btnCreatePoi = (Button)layout.findViewById(R.id.poicreate);
				btnCreatePoi.setText(Language.S_POIAdd());
				// A final copy is needed because the anonymous listeners cannot capture the
				// reassigned local variable dialog.
				final Dialog menuDialog = dialog;
				btnCreatePoi.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
					{
						menuDialog.dismiss();
						m_menuDialog = null;
						POICreate();
					}
				});

				//**************************
				Button btnPOIs = (Button)layout.findViewById(R.id.pois);
				StringBuffer label = new StringBuffer(128);
				label.append(Language.S_POIs());
				label.append(", ");
				label.append(Language.S_Tracks());
				btnPOIs.setText(label.toString());
				btnPOIs.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
					{
						menuDialog.dismiss();
						m_menuDialog = null;
						ListPOIs();
					}
				});

				//**************************
				Button btnSearch = (Button)layout.findViewById(R.id.search);
				btnSearch.setText(Language.S_Search());
				btnSearch.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
					{
						menuDialog.dismiss();
						m_menuDialog = null;
						ShowSearchActivity();
					}
				});

				//**************************
				Button btnDeltarget = (Button)layout.findViewById(R.id.deltarget);
				btnDeltarget.setText(Language.S_DeleteTarget());
				// The button is enabled by whether a target exists when the menu is built. Since
				// each showing rebuilds the menu, this reflects the current state.
				btnDeltarget.setEnabled(null != Target.getInstance());
				btnDeltarget.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { menuDialog.dismiss(); m_menuDialog = null; Navigator.getInstance().clearTarget(); } });

				//**************************
				Button btnCalibrate = (Button)layout.findViewById(R.id.calibrate);
				btnCalibrate.setText(Language.S_Calibrate());
				btnCalibrate.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { menuDialog.dismiss(); m_menuDialog = null; showDialog(DIALOG_CALIBRATE); } });

				//**************************
				Button btnTrackMe = (Button)layout.findViewById(R.id.trackme);
				btnTrackMe.setText(Language.S_TrackMe());
				// TrackMe returns through onActivityResult, which ends in a refresh.
				btnTrackMe.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { menuDialog.dismiss(); m_menuDialog = null; startActivityForResult(new Intent(CompassActivity.this, TrackMeActivity.class), ACTIVITY_TRACKME); } });

				//**************************
				Button btnSettings = (Button)layout.findViewById(R.id.settings);
				btnSettings.setText(Language.S_Settings());
				btnSettings.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
					{
						menuDialog.dismiss();
						m_menuDialog = null;
						Intent intent = new Intent(CompassActivity.this, SettingsActivity.class);
						startActivityForResult(intent, ACTIVITY_SETTINGS);
					}
				});

				//**************************
				btnQuit = (Button)layout.findViewById(R.id.quit);
				btnQuit.setText(Language.S_Quit());
				btnQuit.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { menuDialog.dismiss(); m_menuDialog = null; Quit(); } });

				//**************************
				Button btnBack = (Button)layout.findViewById(R.id.back);
				btnBack.setText(Language.S_Back());
				btnBack.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { menuDialog.dismiss(); m_menuDialog = null; } });

				//**************************
				return dialog;
			}

			//**************************
			default:
				return null;
		}
	}

	//**************************
	private void Quit()
	{
		//**************************
		LicenseType license = MySettings.GetLicenseTypeBasedOnPackageName(this);
		// With a COMPASS or FIND license, quitting goes through AlertActivity. A "Quit" action in
		// its result then leads to QuitForced in onActivityResult.
		if (LicenseType.COMPASS == license || LicenseType.FIND == license)
		{
			AlertActivity.start(this, false, ACTIVITY_ALERT);
		}
		else
		{
			finish();
		}
	}

	//**************************
	private void QuitForced()
	{
		//**************************
		Log.d("CompassActivity", "QuitForced");

		//**************************
		boolean isRecording = null != m_recordingService && null != m_recordingService.getRecordingTrack();

		//**************************
		if (!isRecording)
		{
			// All of this teardown runs only when no track is being recorded. While recording,
			// QuitForced does nothing and the activity stays open.
			MyPosition.getInstance().deleteObserver(this);
	
			//**************************
			if (m_serviceConnection != null)
			{
				unbindService(m_serviceConnection);
				m_serviceConnection = null;
	
				// Unbinding comes first, then stopService, so no binding remains to keep the
				// service alive.
				stopService(m_recordingServiceIntent);
				m_recordingService = null;
			}

			//**************************
			MyOverlayItem.deinit();

			//**************************
			SearchActivity.deinit();

			//**************************
			m_dialogTrialIntroShown = false;
			// The intro flag was reset just above, so a later launch in the same process shows the
			// trial intro again.
			finish();
		}
	}
}

//**************************
//**************************
// END OF FILE
//**************************
//**************************
