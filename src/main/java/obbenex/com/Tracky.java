/*
 * Runs the main map screen: a Mapsforge MapView with floating buttons, a compass, a scale bar and
 * a "click info" panel for a tapped point, POI or track. onCreate sets up the static helpers in a
 * fixed order, restores the saved center and zoom, and may start a license check. It then builds
 * every overlay view, and starts and binds the recording service. Taps and returned sub-activity
 * results go through showClickInfo and hideClickInfo, which set the shared selection fields.
 * showAndHideViews then switches between the idle button set and the context button set. Position
 * and orientation changes arrive through update(), and quitting runs Quit, then QuitForced.
 */
package obbenex.com;

import static obbenex.utils.Language.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.ServerManagedPolicy;
import com.samsung.zirconia.LicenseCheckListener;
import com.samsung.zirconia.Zirconia;

import de.androidpit.licensing.AndroidPitLicenseCheckCode;
import de.androidpit.licensing.AndroidPitLicenseChecker;
import de.androidpit.licensing.IAndroidPitLicenseCheckerCallback;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

import org.mapsforge.android.maps.GeoPoint;
import org.mapsforge.android.maps.MapGenerator;
import org.mapsforge.android.maps.MapView;

import obbenex.overlay.Buddy;
import obbenex.overlay.FeaturePoint;
import obbenex.overlay.ItemsOverlay;
import obbenex.overlay.MyOverlayItem;
import obbenex.overlay.MyPoi;
import obbenex.overlay.Target;
import obbenex.overlay.Track;
import obbenex.overlay.TrackPoint;
import obbenex.overlay.User;
import obbenex.utils.ExternalIntents;
import obbenex.utils.MyMath;
import obbenex.utils.MyPosition;
import obbenex.utils.MyPosition.MyLocation;
import obbenex.utils.MyPosition.MyOrientation;
import obbenex.utils.MySettings;
import obbenex.utils.MySettings.ClickInfoType;
import obbenex.utils.MySettings.FollowType;
import obbenex.utils.MySettings.LicenseType;
import obbenex.utils.MySettings.MarketType;
import obbenex.utils.MySettings.RunMode;
import obbenex.utils.OnlineServices;
import obbenex.utils.ReverseGeocode;
import obbenex.utils.Unit;
import obbenex.view.ButtonView;
import obbenex.view.ClickInfoAddressView;
import obbenex.view.ClickInfoCoordinatesView;
import obbenex.view.CompassView;
import obbenex.view.ScaleView;

/**
 * Acts as an Observer so that position and orientation notifications reach update(). The
 * m_lastTapped*, m_poiPrev/m_poiNext, m_selectedTarget and m_point2 fields together describe the
 * current selection. A non-null m_lastTappedGeoPoint is what puts the screen into context mode.
 */
public class Tracky extends MyMapActivity implements Observer
{
	/**
	 * Receives the result of the PRO license check for the GOOGLE market type. Every callback
	 * returns early once the activity is finishing, so a late answer cannot touch settings or show
	 * UI for a closing screen.
	 */
	private class MyAndroidPitLicenseCheckerCallback implements IAndroidPitLicenseCheckerCallback
	{
		/**
		 * A positive answer only stores the licensed flag; no UI is shown.
		 */
		public void allow()
		{
			if (isFinishing())
				return;
			
			Log.i("MyLicense", "allow");
			MySettings.SetLicenseOk(true);
		}

		/**
		 * A negative answer clears the licensed flag and then shows the trial intro.
		 */
		public void dontAllow()
		{
			if (isFinishing())
				return;

			Log.w("MyLicense", "dontAllow");

			MySettings.SetLicenseOk(false);
			// The dialog is posted through m_handler. That handler was created during activity
			// construction, so the intro activity is started from the UI thread whatever thread
			// delivers this callback.
			m_handler.post(new Runnable(){public void run(){showDialogTrialIntroConditionally();}});
		}

		/**
		 * Errors are only logged by enum ordinal; the stored license flag keeps whatever value it
		 * had before.
		 */
		public void applicationError(AndroidPitLicenseCheckCode errorCode)
		{
			if (isFinishing())
				return;

			Log.e("MyLicense", "error " + errorCode.ordinal());
		}
	}
	
	/**
	 * Listener for the Zirconia license check used for the SAMSUNG market type; it behaves exactly
	 * like the callback above for its valid and invalid outcomes.
	 */
	class MyZirconiaLicenseCheckListener implements LicenseCheckListener
	{
		@Override
		public void licenseCheckedAsValid()
		{
			if (isFinishing())
				return;
			
			Log.i("MyZirconiaLicense", "allow");
			MySettings.SetLicenseOk(true);
		}

		@Override
		public void licenseCheckedAsInvalid()
		{
			if (isFinishing())
				return;

			Log.w("MyZirconiaLicense", "dontAllow");

			// As in dontAllow, the flag is cleared first and the intro is posted to the UI
			// thread's queue.
			MySettings.SetLicenseOk(false);
			m_handler.post(new Runnable(){public void run(){showDialogTrialIntroConditionally();}});
		}
	}
	
	/**
	 * Static, so it is shared by every Tracky instance in the process. The trial intro therefore
	 * appears at most once per process run, even across activity recreation, until QuitForced
	 * resets it.
	 */
	private static boolean m_dialogTrialIntroShown = false;

	/**
	 * Created while the activity object is constructed on the UI thread, so runnables posted here
	 * from license callbacks run on that thread.
	 */
	final Handler m_handler = new Handler();
	private AndroidPitLicenseChecker m_licenseChecker;
	private Zirconia m_zirconia;
	
    /**
     * Ids passed to showDialog and switched on in onCreateDialog.
     */
    private static final int DIALOG_MENU = 3;
    private static final int DIALOG_RATE = 4;

    /**
     * Pixel sizes computed once in onCreate from the screen density; all button, scale and
     * click-info layouts are derived from them.
     */
    private int m_buttonMarginPx;
    private int m_totalButtonHeightPx;
    private int m_totalButtonWidthPx;
    
    private ItemsOverlay m_itemsOverlay;
    
    private MapView m_mapView;
    
    private ScaleView m_scaleView;
    private ButtonView m_zoomInButton;
    private ButtonView m_zoomOutButton;
    private TextView m_copyrightLabel;
    private ButtonView m_followUserButton;
    private ButtonView m_followTargetButton;
    private ButtonView m_menuButton;
    private CompassView m_compassView;
    
    private ButtonView m_contextPOIButton;
    private ButtonView m_contextTargetButton;
    private ButtonView m_contextNavigateButton;
    private ButtonView m_contextNextButton;
    private ButtonView m_contextPrevButton;
    private ButtonView m_contextHide;
    private ClickInfoAddressView m_clickInfoAddressView;
    private ClickInfoCoordinatesView m_clickInfoCoordinatesView;
    
    /**
     * Map point of the current selection; null means no selection, and every context button
     * handler returns early in that case.
     */
    private GeoPoint m_lastTappedGeoPoint;
    private MyPoi m_lastTappedPoi;
    /**
     * Ordered POI list that contains the selected POI; m_poiPrev and m_poiNext are its neighbours,
     * and either may be null at the ends.
     */
    private List<MyPoi> m_pois;
    private MyPoi m_poiNext;
    private MyPoi m_poiPrev;
    /**
     * True when the selected point is currently the navigation target; the target button uses it
     * to decide between setting and clearing.
     */
    private boolean m_selectedTarget;
    private boolean m_selectedTargetIsPoi;
    /**
     * Optional second point handed to the coordinates view; it is kept so the same selection can
     * be rebuilt after rotation or resume.
     */
    private GeoPoint m_point2;
    private ClickInfoType m_clickInfoType;

    /**
     * Null until onServiceConnected runs and again after disconnection or QuitForced, so every use
     * is guarded or gated on it.
     */
    private TrackyRecordingService m_recordingService;
	private ServiceConnection m_serviceConnection;
	private Intent m_recordingServiceIntent;
	/**
	 * Set when recording starts from the menu; the next update() that finds a recording track
	 * selects that track and clears the flag.
	 */
	private boolean m_selectTrackBeingRecorded;
    
	/**
	 * Current follow mode. Dragging, selecting a point and several handlers reset it to NONE, and
	 * setFollow re-applies it on resume.
	 */
	private FollowType m_follow;
	
	/**
	 * Non-null while the menu dialog is open; it stops the menu button from opening a second copy,
	 * and onConfigurationChanged uses it to reopen the menu.
	 */
	private Dialog m_menuDialog;

	/**
	 * True between the first ACTION_MOVE and the following ACTION_UP; while set, the follow
	 * buttons and compass are hidden.
	 */
	private boolean m_dragging;
	
    /**
     * Request codes for startActivityForResult; onActivityResult groups them to decide how to read
     * the returned extras.
     */
    private static final int ACTIVITY_POI = 1;
    private static final int ACTIVITY_POILIST = 2;
    private static final int ACTIVITY_SEARCH = 3;
    private static final int ACTIVITY_COMPASS = 4;
    private static final int ACTIVITY_TRIPCOMPUTER = 5;
    private static final int ACTIVITY_SETTINGS = 6;
    private static final int ACTIVITY_SELECTMAP = 7;
    private static final int ACTIVITY_ALERT = 8;
    private static final int ACTIVITY_TRACKME = 9;

    /**
     * Walks the tree iteratively with an explicit stack instead of recursion, so deep trees cannot
     * overflow the call stack. Only plain files are counted. For a folder holding a.png (100
     * bytes) and sub/b.png (50 bytes), result becomes {2, 150}.
     */
    private static void dirSize(File dir, long[] result)
    {
        long count = 0, size = 0;

        Stack<File> dirlist = new Stack<File>();
        dirlist.clear();

        dirlist.push(dir);

        while (!dirlist.isEmpty())
        {
            File dirCurrent = dirlist.pop();

            File[] fileList = dirCurrent.listFiles();
            
            // listFiles returns null for unreadable paths or non-directories; such entries add
            // nothing instead of throwing.
            if (fileList != null)
            {
	            for (int i = 0; i < fileList.length; i++)
	            {
	                if (fileList[i].isDirectory())
	                    dirlist.push(fileList[i]);
	                else
	                {
	                    count ++ ;
	                    size += fileList[i].length();
	                }
	            }
            }
        }

        // The caller must pass an array of at least two elements: index 0 receives the file count
        // and index 1 the byte total.
        result[0] = count;
        result[1] = size;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	Log.d("Tracky", "onCreate");
    	
        super.onCreate(savedInstanceState);

        // Hardware volume keys then adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        Log.d("StaticClasses", "init database");
        TrackyDatabase.init(this);
        
        Log.d("StaticClasses", "init settings");
        MySettings.init(this);
        
        
        m_mapView = new MapView(this, MySettings.GetMapGenerator(), MySettings.GetMapViewMode());
        m_mapView.setBuiltInZoomControls(false);
        m_mapView.setClickable(true);
        m_mapView.setEnabled(true);
        m_mapView.setAnimationCacheEnabled(true);
        m_mapView.setDrawingCacheEnabled(true);
        // The listener returns false, so the MapView still handles every event and pans normally.
        // Only the first move of a drag and the final up change state: each drops follow mode and
        // refreshes which views are visible.
        m_mapView.setOnTouchListener(new OnTouchListener(){public boolean onTouch(View view, MotionEvent ev)
        {
        	final int action = ev.getAction();
        	switch (action & MotionEvent.ACTION_MASK)
        	{
                case MotionEvent.ACTION_MOVE:
                	if (!m_dragging)
                	{
                		m_dragging = true;
                		m_follow = FollowType.NONE;
                		showAndHideViews();
                	}
                	break;
                case MotionEvent.ACTION_UP:
                	if (m_dragging)
                	{
                		m_dragging = false;
                		m_follow = FollowType.NONE;
                		showAndHideViews();
                	}
                	break;
        	}
        	
			return false;
        }});
        
        // The MapView becomes the base content; every later addContentView call stacks a view on
        // top of it, positioned with FrameLayout gravity and margins.
        setContentView(m_mapView);
        
        Log.d("StaticClasses", "init icons");
        Icons.init();
        
        Log.d("StaticClasses", "init units");
        Unit.init();
        
        Log.d("StaticClasses", "init position");
        // Position must be initialised here because onResume and update() read the last known
        // location from it.
        MyPosition.init(this);
        
        // Restores the center and zoom that onPause stored in MySettings.
        m_mapView.getController().setCenter(new GeoPoint(MySettings.GetCenterLatitudeE6(), MySettings.GetCenterLongitudeE6()));
        m_mapView.getController().setZoom(MySettings.GetZoom());
    	
        Log.d("Tracky", "create ItemsOverlay");

        Drawable worldDrawable = this.getResources().getDrawable(R.drawable.world);
        m_itemsOverlay = new ItemsOverlay(worldDrawable, this, this);
        
        Log.d("Tracky", "init overlay items");
        // Overlay items are initialised after the ItemsOverlay exists and before the POIs and
        // tracks are loaded below.
        MyOverlayItem.init(this);
        
        // Runs on every creation, so it also counts how often the app was started.
        showDialogRateConditionally();

        // Trial builds show the trial intro. For the GOOGLE market type they may also offer the
        // kid sound toys alert; each alert is shown at most once by its own conditional method.
        if (LicenseType.TRY == MySettings.GetLicenseType())
        {
        	showDialogTrialIntroConditionally();
            if (MarketType.GOOGLE == MySettings.getMarket(this))
            	showDialogKidSoundToysConditionally();
        }

        // PRO builds verify the license asynchronously; the outcome arrives later through the
        // callback or listener classes above.
        if (LicenseType.PRO == MySettings.GetLicenseType())
        {
    		switch (MySettings.getMarket(this))
    		{
    			case GOOGLE:
    	            byte[] SALT = new byte[]{
            		0, 0, 0, 0,
            		0, 0, 0, 0,
            		0, 0, 0, 0,
            		0, 0, 0, 0,
            		0, 0, 0, 0, };
        	
	    			// Construct the LicenseChecker with a Policy.
	    			String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	    			
	    			String GOOGLE_PUBLIC_KEY = "YOUR_GOOGLE_PUBLIC_KEY";

	    			String ANDROIDPIT_PUBLIC_KEY = "YOUR_ANDROIDPIT_PUBLIC_KEY";
	    			m_licenseChecker = new AndroidPitLicenseChecker(
	    					this, this.getPackageName(), ANDROIDPIT_PUBLIC_KEY,
	    					new ServerManagedPolicy(this,
	    					new AESObfuscator(SALT, this.getPackageName(), deviceId)), GOOGLE_PUBLIC_KEY );
	    			// Debug output is switched on for every run mode except RELEASE.
	    			m_licenseChecker.setDebug(RunMode.RELEASE != MySettings.GetRunMode());

	    			MyAndroidPitLicenseCheckerCallback licenseCheckerCallback = new MyAndroidPitLicenseCheckerCallback();
	    			m_licenseChecker.checkAccess(licenseCheckerCallback);
    			break;
    			
    			case SAMSUNG:
    				// Devices licensed through in-app purchase skip the Zirconia check entirely.
    				if (!MySettings.isSamsungIAPLicense(this))
    				{
	    				m_zirconia = new Zirconia(this);
	    				
	    				MyZirconiaLicenseCheckListener listener = new MyZirconiaLicenseCheckListener();
	    				m_zirconia.setLicenseCheckListener(listener);
	    				m_zirconia.checkLicense(false, false);
    				}
    			break;
    		}
        }
        
    	// POIs and tracks are loaded from the database before updateShownPOIsAndTracks decides
    	// which of them appear on the map.
    	TrackyDatabase.retrievePOIsAndTracks();

    	MyPoi.updateShownPOIsAndTracks();

        Log.d("Tracky", "init UI elements");
        
        m_follow = FollowType.NONE;
        
        m_clickInfoType = MySettings.GetClickInfoType();
        
        m_mapView.getOverlays().add(m_itemsOverlay);
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        
        // Converts dp to px with rounding. At density 1.5 the margin is (int)(6 + 0.5) = 6 px, and
        // a button is 105 px wide and 105 * 2 / 3 = 70 px high.
        m_buttonMarginPx  = (int)(4 * dm.density + 0.5f);
        int buttonSizePx = (int)(70 * dm.density + 0.5f);
        m_totalButtonWidthPx  = buttonSizePx;
        m_totalButtonHeightPx = buttonSizePx * 2 / 3;
        
        {
        	// The compass is a square one third of the shorter screen side, for example 160 px on
        	// a 480 x 800 screen. The shift of -2 - width moves it fully past the left edge,
        	// including its 2 px margin.
        	int width = Math.min(dm.widthPixels, dm.heightPixels) / 3;
        	
	        m_compassView = new CompassView(this, null);
        	m_compassView.setAnimationShift(-2 - width, 0);
	
	        FrameLayout.LayoutParams layoutParamsCompassView = new FrameLayout.LayoutParams(width, width);
	        layoutParamsCompassView.gravity = Gravity.LEFT|Gravity.TOP;
	        layoutParamsCompassView.leftMargin = 2;
	        layoutParamsCompassView.topMargin = 2;
	        this.addContentView(m_compassView, layoutParamsCompassView);
	        
	        m_compassView.setOnClickListener(new OnClickListener(){public void onClick(View v)
	        {
	            Intent intent = new Intent(Tracky.this, CompassActivity.class);
		    	Tracky.this.startActivityForResult(intent, ACTIVITY_COMPASS);
	        }});
        }
        
        {
        	// The scale bar is a quarter of a button width high, for example 105 / 4 = 26 px. It
        	// is two buttons wide minus one margin and sits in the bottom right corner.
        	int height = m_totalButtonWidthPx / 4;
	        m_scaleView = new ScaleView(this, null);
	        m_scaleView.setAnimationShift(0, m_buttonMarginPx * 2);
	        
	    	FrameLayout.LayoutParams layoutParamsScaleView = new FrameLayout.LayoutParams(m_totalButtonWidthPx * 2 - m_buttonMarginPx, height);
	    	layoutParamsScaleView.gravity = Gravity.RIGHT|Gravity.BOTTOM;
	    	layoutParamsScaleView.rightMargin = m_buttonMarginPx;
	    	layoutParamsScaleView.bottomMargin = m_buttonMarginPx;
	    	this.addContentView(m_scaleView, layoutParamsScaleView);
	    	
            m_zoomInButton = new ButtonView(this);
            m_zoomInButton.setSubject(((BitmapDrawable)this.getResources().getDrawable(R.drawable.zoomin)).getBitmap());
            m_zoomInButton.setMargin(new Rect(0, 0, m_buttonMarginPx, m_buttonMarginPx));
            m_zoomInButton.setAnimationShift(m_totalButtonWidthPx*2, 0);
            m_zoomInButton.setOnClickListener(new OnClickListener(){public void onClick(View v)
            {
            	zoomIn();
    		}});
            
	    	FrameLayout.LayoutParams layoutParamsZoomInButton = new FrameLayout.LayoutParams(m_totalButtonWidthPx, m_totalButtonHeightPx);
	    	layoutParamsZoomInButton.gravity = Gravity.RIGHT|Gravity.BOTTOM;
	    	// The zoom buttons sit just above the scale bar: three margins plus the scale height
	    	// from the bottom, for example 3 * 6 + 26 = 44 px.
	    	layoutParamsZoomInButton.bottomMargin = m_buttonMarginPx * 3 + height;
	        this.addContentView(m_zoomInButton, layoutParamsZoomInButton);
        
            
            m_zoomOutButton = new ButtonView(this);
            m_zoomOutButton.setSubject(((BitmapDrawable)this.getResources().getDrawable(R.drawable.zoomout)).getBitmap());
            m_zoomOutButton.setMargin(new Rect(0, 0, m_buttonMarginPx, m_buttonMarginPx));
            m_zoomOutButton.setAnimationOffset(100);
            m_zoomOutButton.setAnimationShift(m_totalButtonWidthPx*3, 0);
            m_zoomOutButton.setOnClickListener(new OnClickListener(){public void onClick(View v)
            {
            	zoomOut();
    		}});
            
	    	FrameLayout.LayoutParams layoutParamsZoomOutButton = new FrameLayout.LayoutParams(m_totalButtonWidthPx, m_totalButtonHeightPx);
	    	layoutParamsZoomOutButton.gravity = Gravity.RIGHT|Gravity.BOTTOM;
	    	// The right margin of one button width places zoom-out directly to the left of
	    	// zoom-in.
	    	layoutParamsZoomOutButton.rightMargin = m_totalButtonWidthPx;
	    	layoutParamsZoomOutButton.bottomMargin = m_buttonMarginPx * 3 + height;
	        this.addContentView(m_zoomOutButton, layoutParamsZoomOutButton);
        }
        
        {
        	m_menuButton = new ButtonView(this);
            m_menuButton.setDeleteVisible(false);
            m_menuButton.setArrowVisible(false);
            m_menuButton.setSubject(((BitmapDrawable)this.getResources().getDrawable(R.drawable.menu)).getBitmap());
            m_menuButton.setMargin(new Rect(0, 0, m_buttonMarginPx, m_buttonMarginPx));
            m_menuButton.setAnimationShift(0, m_totalButtonWidthPx*2);
            m_menuButton.setOnClickListener(new OnClickListener(){public void onClick(View v)
            {
                // Ignores taps while the menu is already open, so repeated taps cannot stack menu
                // dialogs.
                if (m_menuDialog == null)
                	showDialog(DIALOG_MENU);
    		}});
            
	    	FrameLayout.LayoutParams layoutParamsMenuButton = new FrameLayout.LayoutParams(m_totalButtonWidthPx, m_totalButtonHeightPx);
	    	layoutParamsMenuButton.gravity = Gravity.LEFT|Gravity.BOTTOM;
	    	layoutParamsMenuButton.leftMargin = m_buttonMarginPx;
	    	layoutParamsMenuButton.bottomMargin = m_buttonMarginPx * 3 + m_totalButtonWidthPx / 4;
	        this.addContentView(m_menuButton, layoutParamsMenuButton);
           
            m_copyrightLabel = new TextView(this);

            m_copyrightLabel.setTextSize(9f);
            
            FrameLayout.LayoutParams layoutCopyrightLabel = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, 
                FrameLayout.LayoutParams.WRAP_CONTENT );

            layoutCopyrightLabel.gravity = Gravity.LEFT|Gravity.BOTTOM;
            layoutCopyrightLabel.leftMargin = m_buttonMarginPx;

            this.addContentView(m_copyrightLabel, layoutCopyrightLabel);
        }
        
        {
            // The two follow buttons sit side by side in the top right corner and slide in from
            // above. Both are hidden while a point is selected or the map is being dragged.
            m_followUserButton = new ButtonView(this);
            m_followUserButton.setDeleteVisible(true);
            m_followUserButton.setArrowVisible(true);
            m_followUserButton.setSubject(((BitmapDrawable)this.getResources().getDrawable(R.drawable.user)).getBitmap());
            m_followUserButton.setMargin(new Rect(0, m_buttonMarginPx, m_buttonMarginPx, 0));
            m_followUserButton.setAnimationShift(0, -2*m_totalButtonWidthPx);
            m_followUserButton.setOnClickListener(new OnClickListener(){public void onClick(View v)
            {
                setFollow(FollowType.USER);
    		}});
            
	    	FrameLayout.LayoutParams layoutParamsFollowUserButton = new FrameLayout.LayoutParams(m_totalButtonWidthPx, m_totalButtonHeightPx);
	    	layoutParamsFollowUserButton.gravity = Gravity.RIGHT|Gravity.TOP;
	        addContentView(m_followUserButton, layoutParamsFollowUserButton);
            
            m_followTargetButton = new ButtonView(this);
            m_followTargetButton.setArrowVisible(true);
            m_followTargetButton.setSubject(((BitmapDrawable)this.getResources().getDrawable(R.drawable.target)).getBitmap());
            m_followTargetButton.setMargin(new Rect(0, m_buttonMarginPx, m_buttonMarginPx, 0));
            m_followTargetButton.setAnimationOffset(100);
            m_followTargetButton.setAnimationShift(0, -2*m_totalButtonWidthPx);
            m_followTargetButton.setOnClickListener(new OnClickListener(){public void onClick(View v)
            {
                setFollow(FollowType.TARGET);
    		}});
            
	    	FrameLayout.LayoutParams layoutParamsFollowTargetButton = new FrameLayout.LayoutParams(m_totalButtonWidthPx, m_totalButtonHeightPx);
	    	layoutParamsFollowTargetButton.gravity = Gravity.RIGHT|Gravity.TOP;
	       	layoutParamsFollowTargetButton.rightMargin = m_totalButtonWidthPx;
	        addContentView(m_followTargetButton, layoutParamsFollowTargetButton);
        }
        
        {
            // The context buttons stack down the top left corner, one button height apart: hide
            // (0), POI (1), target (2), navigate (3). They slide in from the left with staggered
            // animation offsets.
            m_contextHide = new ButtonView(this);
            m_contextHide.setArrowVisible(false);
            m_contextHide.setSubject(((BitmapDrawable)this.getResources().getDrawable(R.drawable.back)).getBitmap());
            m_contextHide.setMargin(new Rect(m_buttonMarginPx, m_buttonMarginPx, 0, 0));
            m_contextHide.setAnimationOffset(0);
            m_contextHide.setAnimationShift(buttonSizePx*-2, 0);
            m_contextHide.setOnClickListener(new OnClickListener(){public void onClick(View v)
            {
        		// In MOCKUP run mode the back button also moves the simulated position to the
        		// tapped point and advances the navigation target before closing the selection.
        		if (RunMode.MOCKUP == MySettings.GetRunMode())
        		{
        			Log.d("Tracky", "setting location");
                    if (m_lastTappedGeoPoint != null)
                    {
                		Log.d("Tracky", "setting location!");

                    	MyPosition.getInstance().setLocation(
                			m_lastTappedGeoPoint.getLatitude(),
                			m_lastTappedGeoPoint.getLongitude());
        			    
        			    Navigator.getInstance().TargetAdvance();
                    }
        		}

                hideClickInfo();
    		}});
            
	    	FrameLayout.LayoutParams layoutParamsContextHideButton = new FrameLayout.LayoutParams(m_totalButtonWidthPx, m_totalButtonHeightPx);
	    	layoutParamsContextHideButton.gravity = Gravity.LEFT|Gravity.TOP;
	    	layoutParamsContextHideButton.topMargin = m_totalButtonHeightPx * 0;
	        addContentView(m_contextHide, layoutParamsContextHideButton);
            
            m_contextPOIButton = new ButtonView(this);
            m_contextPOIButton.setArrowVisible(false);
            m_contextPOIButton.setSubject(((BitmapDrawable)this.getResources().getDrawable(R.drawable.xpinblue)).getBitmap());
            m_contextPOIButton.setMargin(new Rect(m_buttonMarginPx, m_buttonMarginPx, 0, 0));
            m_contextPOIButton.setAnimationOffset(100);
            m_contextPOIButton.setAnimationShift(m_totalButtonWidthPx*-2, 0);
            // If the tapped point has no POI yet, a new one is created and shown with the current
            // altitude, the current time and the address view's text. It is then opened in the POI
            // editor; an existing POI is opened directly.
            m_contextPOIButton.setOnClickListener(new OnClickListener(){public void onClick(View v)
            {
            	if (m_lastTappedGeoPoint == null)
            		return;
            	
                if (m_lastTappedPoi == null)
                {
                	float altitude = (float)MyPosition.getInstance().getLocation().getLocation().getAltitude();
                	
                	MyPoi poi = MyPoi.createNew(m_lastTappedGeoPoint, altitude, Unit.GetDateTimeNowText(), m_clickInfoAddressView.getAddress(), R.drawable.xpinblue);
                	poi.show();
                	// Storing the new POI as the selection makes a second tap open the same POI
                	// instead of creating a duplicate.
                	m_lastTappedPoi = poi;
                	
                    Intent intent = new Intent(Tracky.this, POIActivity.class);
                    intent.putExtra("id", poi.getId());
                    Tracky.this.startActivityForResult(intent, ACTIVITY_POI);
                }
                else
                {
                    Intent intent = new Intent(Tracky.this, POIActivity.class);
                    intent.putExtra("id", m_lastTappedPoi.getId());
                    Tracky.this.startActivityForResult(intent, ACTIVITY_POI);
                }
    		}});
            
	    	FrameLayout.LayoutParams layoutParamsContextPOIButton = new FrameLayout.LayoutParams(m_totalButtonWidthPx, m_totalButtonHeightPx);
	    	layoutParamsContextPOIButton.gravity = Gravity.LEFT|Gravity.TOP;
	    	layoutParamsContextPOIButton.topMargin = m_totalButtonHeightPx * 1;
	        addContentView(m_contextPOIButton, layoutParamsContextPOIButton);
            
            m_contextTargetButton = new ButtonView(this);
            m_contextTargetButton.setArrowVisible(false);
            m_contextTargetButton.setSubject(((BitmapDrawable)this.getResources().getDrawable(R.drawable.target)).getBitmap());
            m_contextTargetButton.setMargin(new Rect(m_buttonMarginPx, m_buttonMarginPx, 0, 0));
            m_contextTargetButton.setAnimationOffset(200);
            m_contextTargetButton.setAnimationShift(m_totalButtonWidthPx*-2, 0);
            // Toggles the navigation target. When the selection is already the target it is
            // cleared and follow mode drops to NONE. Otherwise the target is set, with the POI
            // attached only when the selection came from a POI.
            m_contextTargetButton.setOnClickListener(new OnClickListener(){public void onClick(View v)
            {
                if (m_lastTappedGeoPoint == null)
                	return;
                	
                if (m_selectedTarget)
                {
                    Navigator.getInstance().clearTarget();
                    m_selectedTarget = false;

            		m_follow = FollowType.NONE;
            		showAndHideViews();

            		m_mapView.postInvalidate();
                }
                else
                {
                	if (m_selectedTargetIsPoi)
                		Navigator.getInstance().setTarget(m_lastTappedGeoPoint, m_lastTappedPoi);
                	else
                		Navigator.getInstance().setTarget(m_lastTappedGeoPoint, null);
                    	
                    m_selectedTarget = true;
                    showAndHideViews();
                    
                    m_mapView.postInvalidate();
                }
    		}});
            
	    	FrameLayout.LayoutParams layoutParamsContextTargetButton = new FrameLayout.LayoutParams(m_totalButtonWidthPx, m_totalButtonHeightPx);
	    	layoutParamsContextTargetButton.gravity = Gravity.LEFT|Gravity.TOP;
	    	layoutParamsContextTargetButton.topMargin = m_totalButtonHeightPx * 2;
	        addContentView(m_contextTargetButton, layoutParamsContextTargetButton);
            
            m_contextNavigateButton = new ButtonView(this);
            m_contextNavigateButton.setArrowVisible(false);
            m_contextNavigateButton.setSubject(((BitmapDrawable)this.getResources().getDrawable(R.drawable.navigate)).getBitmap());
            m_contextNavigateButton.setMargin(new Rect(m_buttonMarginPx, m_buttonMarginPx, 0, 0));
            m_contextNavigateButton.setAnimationOffset(300);
            m_contextNavigateButton.setAnimationShift(m_totalButtonWidthPx*-2, 0);
            m_contextNavigateButton.setOnClickListener(new OnClickListener(){public void onClick(View v)
            {
                if (m_lastTappedGeoPoint == null)
                	return;

				Navigate(m_lastTappedGeoPoint);
    		}});
            
	    	FrameLayout.LayoutParams layoutParamsContextNavigateButton = new FrameLayout.LayoutParams(m_totalButtonWidthPx, m_totalButtonHeightPx);
	    	layoutParamsContextNavigateButton.gravity = Gravity.LEFT|Gravity.TOP;
	    	layoutParamsContextNavigateButton.topMargin = m_totalButtonHeightPx * 3;
	        addContentView(m_contextNavigateButton, layoutParamsContextNavigateButton);
            
            // Prev and next step through m_pois. Each recenters on the neighbour and reselects it
            // through showClickInfo, which recomputes the neighbours for the new position.
            m_contextPrevButton = new ButtonView(this);
            m_contextPrevButton.setArrowVisible(false);
            m_contextPrevButton.setSubject(((BitmapDrawable)this.getResources().getDrawable(R.drawable.prev)).getBitmap());
            m_contextPrevButton.setMargin(new Rect(0, 0, m_buttonMarginPx, m_buttonMarginPx));
            m_contextPrevButton.setAnimationOffset(0);
            m_contextPrevButton.setAnimationShift(m_totalButtonWidthPx*4, 0);
            m_contextPrevButton.setOnClickListener(new OnClickListener(){public void onClick(View v)
            {
                if (m_poiPrev == null)
                	return;

                // The overlay's distance line is reset before moving to the neighbour.
                m_itemsOverlay.resetDistanceLine();

                m_mapView.getController().setCenter(m_poiPrev.getPoint());
                
                showClickInfo(m_poiPrev.getPoint(), null, m_poiPrev, false);
    		}});
            
	    	FrameLayout.LayoutParams layoutParamsContextPrevButton = new FrameLayout.LayoutParams(m_totalButtonWidthPx, m_totalButtonHeightPx);
	    	layoutParamsContextPrevButton.gravity = Gravity.RIGHT|Gravity.BOTTOM;
	    	layoutParamsContextPrevButton.rightMargin = m_totalButtonWidthPx * 1;
	    	// Places prev and next above the zoom row: the zoom row's bottom offset plus two
	    	// button heights.
	    	layoutParamsContextPrevButton.bottomMargin = m_buttonMarginPx * 3 + m_totalButtonWidthPx / 4 + m_totalButtonHeightPx * 2;
	        addContentView(m_contextPrevButton, layoutParamsContextPrevButton);
            
            m_contextNextButton = new ButtonView(this);
            m_contextNextButton.setArrowVisible(false);
            m_contextNextButton.setSubject(((BitmapDrawable)this.getResources().getDrawable(R.drawable.next)).getBitmap());
            m_contextNextButton.setMargin(new Rect(0, 0, m_buttonMarginPx, m_buttonMarginPx));
            m_contextNextButton.setAnimationOffset(100);
            m_contextNextButton.setAnimationShift(m_totalButtonWidthPx*2, 0);
            m_contextNextButton.setOnClickListener(new OnClickListener(){public void onClick(View v)
            {
                if (m_poiNext == null)
                	return;

                m_itemsOverlay.resetDistanceLine();

                m_mapView.getController().setCenter(m_poiNext.getPoint());
                
                showClickInfo(m_poiNext.getPoint(), null, m_poiNext, false);
    		}});
            
	    	FrameLayout.LayoutParams layoutParamsContextNextButton = new FrameLayout.LayoutParams(m_totalButtonWidthPx, m_totalButtonHeightPx);
	    	layoutParamsContextNextButton.gravity = Gravity.RIGHT|Gravity.BOTTOM;
	    	layoutParamsContextNextButton.rightMargin = m_totalButtonWidthPx * 0;
	    	layoutParamsContextNextButton.bottomMargin = m_buttonMarginPx * 3 + m_totalButtonWidthPx / 4 + m_totalButtonHeightPx * 2;
	        addContentView(m_contextNextButton, layoutParamsContextNextButton);
        }
        
        updateMapView(false, false);
        
        Log.d("Tracky", "init UI elements done");
        
            
        m_recordingServiceIntent = new Intent(this, TrackyRecordingService.class);

        // Starts the service only if it is not already running. The started service can then
        // outlive this activity, for example while a track is recording, and binding alone does
        // not provide that.
        if(!TrackyRecordingService.isRunning())
        	startService(m_recordingServiceIntent);
        
        m_serviceConnection = new ServiceConnection()
        {
            public void onServiceConnected(ComponentName className, IBinder service)
            {
            	// The service returns a local binder, so the cast gives direct access to the
            	// service object in this process.
            	m_recordingService = (TrackyRecordingService)((LocalBinder)service).getService();
            	
            	// Called once the service is bound, passing false.
            	OnlineServices.EnableTrackMe(Tracky.this, false);
            }

            public void onServiceDisconnected(ComponentName className)
            {
                m_recordingService = null;
            }
        };

        Log.d("Tracky", "binding to service");
        bindService(m_recordingServiceIntent, m_serviceConnection, Context.BIND_AUTO_CREATE);
        Log.d("Tracky", "binding done");

        // Offers to open the system location settings when the GPS provider is off. If that
        // settings screen cannot be opened, the exception is swallowed and the dialog simply
        // closes.
        if (!MyPosition.getInstance().isGpsProviderEnabled())
        {
    		Log.w("Tracky", "GPS disabled");
            new AlertDialog.Builder(this).
                setMessage(S_EnableGPS()).
                setPositiveButton(S_Ok(), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    	try
                    	{
	                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	
	                        Tracky.this.startActivity(intent);
                    	}
                    	catch (Exception e)
                    	{

                    	}
                    }
                }).
                setNegativeButton(S_Cancel(), null).
                create().show();
        }

        Log.d("Tracky", "Created");
    }
    

	/**
	 * Hands the point to an external navigation app. CAR and WALKING are applied at once; ASK
	 * shows a two-item dialog where index 0 means car. In every mode the app may quit afterwards,
	 * depending on a setting.
	 */
	private void Navigate(final GeoPoint point)
	{
		switch (MySettings.GetViewNavigationMode())
		{
			case CAR:
				ExternalIntents.navigate(this, point, true);

				if (MySettings.GetViewQuitOnNavigate())
					QuitForced();
				break;
			
			case WALKING:
				ExternalIntents.navigate(this, point, false);

				if (MySettings.GetViewQuitOnNavigate())
					QuitForced();
				break;
			
			case ASK:			
				Dialog dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.navigate)
					.setTitle("Google " + S_Navigation())
					.setItems(new String[] { S_Car(), S_Walking() },
						new DialogInterface.OnClickListener()
						{
						    public void onClick(DialogInterface dialog, int whichButton)
						    {
						    	ExternalIntents.navigate(Tracky.this, point, whichButton == 0);
						    			
						    	if (MySettings.GetViewQuitOnNavigate())
									QuitForced();
						    }
						}
					)
					.setNegativeButton(S_Cancel(), null)
					.create();
				
				dialog.show();
				break;
		}
	}


    /**
     * A new intent delivered to a running instance is processed immediately, in the same way
     * onStart processes the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
    	processIntent(intent);
    }
    
    
    /**
     * Processes the launch intent here, not in onCreate, so an intent is also handled when the
     * activity is restarted. processIntent clears it, so it is handled only once.
     */
    @Override
	public void onStart()
    {
    	super.onStart();
    	processIntent(getIntent());
    }
    
    
	/**
	 * Only ACTION_VIEW with data is used. The lowercased URI is tested for "q=loc:", then
	 * "daddr=", then "geo:"; the first match wins. Anything else is treated as a file path. Parse
	 * failures are logged and otherwise ignored.
	 */
	private void processIntent(Intent intent)
    {
        if (null != intent)
        {
        	Log.d("Tracky", "> Got intent : " + intent);

            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action))
            {
            	Uri data = intent.getData();
            	if (data != null)
            	{
            		Log.d("Tracky", "> View data   : " + data);
            		
            		// process intent
            		String body = data.toString().toLowerCase();
            		
                    if (body.contains("q=loc:"))
                    {
                        try
                        {
                        	// For "...q=loc:48.1,11.5" the remainder is "48.1,11.5".
                        	// NumberFormat.parse reads only the leading number, so "11.5 (home)"
                        	// still yields 11.5.
                        	String remainder = body.split("q=loc:")[1];
                        	String[] coordinates = remainder.split(",");
                        	
                        	// US format forces '.' as the decimal separator whatever the device
                        	// locale.
                        	NumberFormat format = NumberFormat.getInstance(Locale.US);
                        	double latitude = format.parse(coordinates[0]).doubleValue();
                        	double longitude = format.parse(coordinates[1]).doubleValue();
                            
                            createAndShowPOI(latitude, longitude, body);
                        }
                        catch (Exception e)
                        {
                        	Log.e("Tracky", "error parsing location from: " + body);
                        }
                    }
                    else if (body.contains("daddr="))
                    {
                        try
                        {
                        	String remainder = body.split("daddr=")[1];
                        	
                        	// remove "&"
                        	final int posAmpersand = remainder.indexOf("&");
                        	// Drops any following query parameters. For
                        	// "daddr=home@48,1,11,5&dirflg=w" the remainder becomes
                        	// "home@48,1,11,5".
                        	if (-1 < posAmpersand)
                        		remainder = remainder.split("&")[0];
                        	
                        	// remove text before "@"
                        	final int posAt = remainder.indexOf("@");
                        	// Drops a label before '@', leaving "48,1,11,5".
                        	if (-1 < posAt)
                        		remainder = remainder.split("@")[1];
                        	
                        	// build latitude and longitude
                        	String[] coordinates;
                        	String[] commaSplit = remainder.split(",");
                        	// Four comma-separated parts are read as two numbers written with
                        	// decimal commas: "48,1,11,5" becomes "48.1,11.5", giving latitude
                        	// 48.1 and longitude 11.5. Any other count is split on commas as it
                        	// is.
                        	if (4 == commaSplit.length)
                        	{
                        		final String kmlFixString = commaSplit[0] + "." + commaSplit[1] + 
                        			"," + commaSplit[2] + "." + commaSplit[3];
                        		coordinates = kmlFixString.split(",");
                        	}
                        	else
                        		coordinates = remainder.split(",");
                        	
                        	NumberFormat format = NumberFormat.getInstance(Locale.US);
                        	double latitude = format.parse(coordinates[0]).doubleValue();
                        	double longitude = format.parse(coordinates[1]).doubleValue();
                            
                            createAndShowPOI(latitude, longitude, body);
                        }
                        catch (Exception e)
                        {
                        	Log.e("Tracky", "error parsing location from: " + body + "->" + e.getStackTrace().toString());
                        }
                    }
                    else if (body.contains("geo:"))
                    {
                        try
                        {
                        	String remainder = body.split("geo:")[1];
                        	// The query is read before the '?' is cut off below, so a search text
                        	// such as "geo:0,0?q=main street" stays available.
                        	Uri uri = Uri.parse(remainder);
                        	String qResult = uri.getQueryParameter("q");
                        	
                        	// remove "?"
                        	final int posQuestionMark = remainder.indexOf("?");
                        	if (-1 < posQuestionMark)
                        		remainder = remainder.split("\\?")[0];

                        	String[] coordinates = remainder.split(",");
                        	
                        	NumberFormat format = NumberFormat.getInstance(Locale.US);
                        	double latitude = format.parse(coordinates[0]).doubleValue();
                        	double longitude = format.parse(coordinates[1]).doubleValue();
                        	
                        	// Coordinates of exactly 0,0 with a q parameter mean an address
                        	// search. The platform Geocoder is tried first, and ReverseGeocode is
                        	// tried only when the Geocoder throws IOException. Only the first
                        	// match is used.
                        	if (0 == latitude && 0 == longitude && null != qResult)
                        	{
                        		Log.i("lookup", "search for address: " + qResult);
                        		List<Address> addresses = null;

                        		try
                        		{
                        			Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                        			addresses = geocoder.getFromLocationName(qResult, 1);
                        		}
                        		catch (IOException e)
                        		{
                        			Log.i("lookup", "Geocoder doesn't work...");
                        			
                        			try
                        			{	
                            			addresses = ReverseGeocode.getFromLocationName(qResult, 1);
                        			}
                        			catch (Exception e1)
                        			{
                        				Log.i("lookup", e1.toString());
                        			}
                        		}
                        		
                        		if (addresses.size() > 0)
                        		{
                        			Address address = addresses.get(0);
               				
                        			latitude = address.getLatitude();
                        			longitude = address.getLongitude();
                        			
                        			Log.i("lookup", "address found!");
                        		}
                        		else
                        		{
                        			Log.i("lookup", "no address found");
                        		}
                        	}
                        	
                        	// If the lookup fails and the point is still 0,0, no POI is created.
                        	if (0 != latitude ||
                        		0 != longitude)
                        		createAndShowPOI(latitude, longitude, body);
                        }
                        catch (Exception e)
                        {
                        	Log.e("Tracky", "error parsing location from: " + body + "->" + e.getStackTrace().toString());
                        }
                    }
                    else
                    {
                    	// A .gpx file opens the POI list in import mode with the path. A .map file
                    	// becomes the map file, with a full update that recenters into the new
                    	// map's boundary. Other files are ignored.
                    	String filePath = data.getPath();
                		Log.d("Tracky", "> Open file  : " + filePath);
                		
                		if (filePath.toLowerCase().endsWith(".gpx"))
                		{
		                	Intent intentPOIList = new Intent(this, POIListActivity.class);
		                	intentPOIList.setAction("import");
		                	intentPOIList.putExtra("filename", filePath);
		                	startActivityForResult(intentPOIList, ACTIVITY_POILIST);
                		}
                		else if (filePath.toLowerCase().endsWith(".map"))
                		{
                			MySettings.SetMapFile(filePath);
                			updateMapView(true, true);
                		}
                    }
                }
            }
            
            // Clears the intent so a later onStart does not process the same URI again.
            setIntent(null);
        }
    }


	/**
	 * Shows a temporary POI for a received location. It is registered with SearchActivity so
	 * onActivityResult can find it by id, and added to the overlay first because showClickInfo
	 * drops the selection when ItemsOverlay.exists(poi) is false. The map then centers on the
	 * point.
	 */
	private void createAndShowPOI(double latitude, double longitude, String url)
	{
        Log.d("Tracky", "creating POI at: " + Double.toString(latitude) + ", " + Double.toString(longitude));

		GeoPoint geopoint = new GeoPoint(latitude, longitude);

		MyPoi poi = MyPoi.createFromQuery(geopoint, 0f, S_POI(), "", System.currentTimeMillis(), R.drawable.xpinbluetmp, url, "", "");
		SearchActivity.putPoi(poi);
		
		ItemsOverlay.add(poi);

		showClickInfo(geopoint, geopoint, poi, false);

        m_mapView.getController().setCenter(geopoint);
        m_mapView.zoomToSpan(0, 0, getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels);
	}

	/**
	 * The stored flag is cleared before it is checked, so the alert is offered at most once, even
	 * if the activity is finishing right now.
	 */
	private void showDialogKidSoundToysConditionally()
	{
		boolean show = MySettings.GetShowKidSoundToys();
		MySettings.SetShowKidSoundToys(false);
		
		if (!show)
			return;
		
		if (isFinishing())
			return;

		AlertKidSoundToysActivity.start(this, true, ACTIVITY_ALERT);
	}

	/**
	 * Guarded by the static flag, so both the TRY path in onCreate and a failed license check can
	 * call it without showing the intro twice.
	 */
	private void showDialogTrialIntroConditionally()
	{
		if (m_dialogTrialIntroShown)
			return;
		
		if (isFinishing())
			return;

		m_dialogTrialIntroShown = true;

        AlertActivity.start(this, true, ACTIVITY_ALERT);
	}

	/**
	 * Counts every call and asks at most once. It only asks on every tenth use (10, 20, ...) while
	 * AskUserToRateApp and the show flag are set, and clears the flag just before showing the
	 * dialog.
	 */
	private void showDialogRateConditionally()
	{
		int usageCount = MySettings.GetUsageCount();
		usageCount++;
        MySettings.SetUsageCount(usageCount);
        
        if (!MySettings.AskUserToRateApp)
        	return;

        if ((usageCount % 10) != 0)
        	return;
        
        if (!MySettings.GetShowRate())
        	return;
		
		if (isFinishing())
			return;

		MySettings.SetShowRate(false);
		showDialog(DIALOG_RATE);
	}

	/**
	 * Builds a fresh dialog on each request, since onPrepareDialog removes the cached one. Every
	 * menu button dismisses the dialog and clears m_menuDialog so the menu button works again;
	 * cancelling with back clears it through the cancel listener.
	 */
	@Override
    protected Dialog onCreateDialog(int id)
    {
		Dialog dialog = null;

		switch (id)
		{
        	case DIALOG_MENU:
		        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		        
	            View layout = inflater.inflate(R.layout.menu_tracky, null);
	
	            m_menuDialog = new Dialog(this, R.style.Theme_DialogLight);
	            m_menuDialog.setContentView(layout);
	            m_menuDialog.setOnCancelListener(new OnCancelListener()
	            {
	                public void onCancel(DialogInterface arg0)
	                {
	                	m_menuDialog = null;
	                }
	            });

	            dialog = m_menuDialog;
	            
	            Button btnMaps = (Button)layout.findViewById(R.id.maps);
	            btnMaps.setText(S_Maps());
	            final Dialog dialog0 = dialog;
	            btnMaps.setOnClickListener(new View.OnClickListener()
	            {
	                public void onClick(View v)
	                {
	                	Intent intent = new Intent(Tracky.this, MapsActivity.class);
                		Tracky.this.startActivityForResult(intent, ACTIVITY_SELECTMAP);
	                		
	                    dialog0.dismiss();
	                    m_menuDialog = null;
	                }
	            });
	            
	            Button btnPOIs = (Button)layout.findViewById(R.id.pois);
				
				// The POI button label reads as the POIs and tracks texts joined by ", ".
				StringBuffer scratch = new StringBuffer(128);
				scratch.append(S_POIs());
				scratch.append(", ");
				scratch.append(S_Tracks());

				btnPOIs.setText(scratch.toString());
	            final Dialog dialog2 = dialog;
	            btnPOIs.setOnClickListener(new View.OnClickListener()
	            {
	                public void onClick(View v)
	                {
	                	Tracky.this.startActivityForResult(new Intent(Tracky.this, POIListActivity.class), ACTIVITY_POILIST);
	                    dialog2.dismiss();
	                    m_menuDialog = null;
	                }
	            });
	
	            Button btnRecord = (Button)layout.findViewById(R.id.record);
                // Without a bound service the record button is shown but disabled and gets no
                // click listener, so its handler can assume m_recordingService is non-null.
                if (m_recordingService == null)
	            {
	            	btnRecord.setText(S_RecordTrack());
	            	btnRecord.setEnabled(false);
	            }
	            else
	            {
	            	btnRecord.setText(m_recordingService.getRecording() ? S_Stop() : S_RecordTrack());
	            	btnRecord.setEnabled(true);
		            final Dialog dialog6 = dialog;
		            btnRecord.setOnClickListener(new View.OnClickListener()
		            {
		                public void onClick(View v)
		                {
		                	// Stopping asks for confirmation only when a track exists; after
		                	// stopping, that track is selected. Without a track the service is
		                	// stopped at once. Starting sets m_selectTrackBeingRecorded so
		                	// update() selects the new track once it appears.
		                	if (m_recordingService.getRecording())
	                		{
			                	final Track recordingTrack = m_recordingService.getRecordingTrack();
			                	if (null != recordingTrack)
			                	{
									new AlertDialog.Builder(Tracky.this)
								 		.setIcon(android.R.drawable.ic_dialog_alert)
									 	.setTitle(S_Confirm())
									 	.setMessage(S_StopRecordingSure())
									 	.setPositiveButton(S_Ok(), new DialogInterface.OnClickListener()
									 	{
									 	    public void onClick(DialogInterface dialog, int which)
									 	    {
			                                    m_recordingService.stopRecording(false);
			                                    showClickInfo(recordingTrack.getPoint(), null, recordingTrack, false);
									 	    }
									 	})
								 	.setNegativeButton(S_Cancel(), null)
								 	.show();
			                	}
			                	else
			                	{
			                        m_recordingService.stopRecording(false);
			                	}
	                		}
	                		else
	                		{
	                			m_selectTrackBeingRecorded = true;
	                			m_recordingService.startRecording();
	                		}

	                		// Asks the coordinates view to redraw after recording starts or stops.
	                		if (null != m_clickInfoCoordinatesView)
	                			m_clickInfoCoordinatesView.postInvalidate();

		                    dialog6.dismiss();
		                    m_menuDialog = null;
		                }
		            });
	            }
	
	            Button btnSearch = (Button)layout.findViewById(R.id.search);
	            btnSearch.setText(S_Search());
	            final Dialog dialog3 = dialog;
	            btnSearch.setOnClickListener(new View.OnClickListener()
	            {
	                public void onClick(View v)
	                {
                    	ShowSearchActivity();
	                    dialog3.dismiss();
	                    m_menuDialog = null;
	                }
	            });
	
	            Button btnTripcomputer = (Button)layout.findViewById(R.id.tripcomputer);
	            btnTripcomputer.setText(S_TripComputer());
	            final Dialog dialog4 = dialog;
	            btnTripcomputer.setOnClickListener(new View.OnClickListener()
	            {
	                public void onClick(View v)
	                {
	                	Tracky.this.startActivityForResult(new Intent(Tracky.this, TripComputerActivity.class), ACTIVITY_TRIPCOMPUTER);
	                    dialog4.dismiss();
	                    m_menuDialog = null;
	                }
	            });
	            
	            Button btnDeltarget = (Button)layout.findViewById(R.id.deltarget);
	            btnDeltarget.setText(S_DeleteTarget());
	            // Delete target is only enabled while a target exists when the menu is built.
	            btnDeltarget.setEnabled(Target.getInstance() != null);

	            final Dialog dialog5 = dialog;
	            btnDeltarget.setOnClickListener(new View.OnClickListener()
	            {
	                public void onClick(View v)
	                {
	                    Navigator.getInstance().clearTarget();

	                    dialog5.dismiss();
	                    m_menuDialog = null;
	                }
	            });
	            
	            Button btnCompass = (Button)layout.findViewById(R.id.compass);
	            btnCompass.setText(S_Compass());
	            final Dialog dialog7 = dialog;
	            btnCompass.setOnClickListener(new View.OnClickListener()
	            {
	                public void onClick(View v)
	                {
	                	Tracky.this.startActivityForResult(new Intent(Tracky.this, CompassActivity.class), ACTIVITY_COMPASS);
	                    dialog7.dismiss();
	                    m_menuDialog = null;
	                }
	            });
	            
	            Button btnTrackMe = (Button)layout.findViewById(R.id.trackme);
	            btnTrackMe.setText(S_TrackMe());
	            final Dialog dialog8 = dialog;
	            btnTrackMe.setOnClickListener(new View.OnClickListener()
	            {
	                public void onClick(View v)
	                {
	                	Tracky.this.startActivityForResult(new Intent(Tracky.this, TrackMeActivity.class), ACTIVITY_TRACKME);
	                    dialog8.dismiss();
	                    m_menuDialog = null;
	                }
	            });
	
	            Button btnSettings = (Button)layout.findViewById(R.id.settings);
	            btnSettings.setText(S_Settings());
	            final Dialog dialog1 = dialog;
	            btnSettings.setOnClickListener(new View.OnClickListener()
	            {
	                public void onClick(View v)
	                {
	                    // Measures the map tile cache each time settings opens, so the settings
	                    // screen can show the file count and byte size used.
	                    long dirSizeResult[] = new long[2];
	                    File cacheFolder = m_mapView.getCacheDirectory();
	                    Tracky.dirSize(cacheFolder, dirSizeResult);
	        			long usedMapCacheTileCount = dirSizeResult[0];
	        			long usedMapCacheSize = dirSizeResult[1];
	        			
	                	Intent intent = new Intent(Tracky.this, SettingsActivity.class);
	                	intent.putExtra("usedMapCacheTileCount", usedMapCacheTileCount);
	                	intent.putExtra("usedMapCacheSize", usedMapCacheSize);
	                	Tracky.this.startActivityForResult(intent, ACTIVITY_SETTINGS);
	                    dialog1.dismiss();
	                    m_menuDialog = null;
	                }
	            });
	            
	            Button btnQuit = (Button)layout.findViewById(R.id.quit);
	            btnQuit.setText(S_Quit());
	            final Dialog dialog9 = dialog;
	            btnQuit.setOnClickListener(new View.OnClickListener()
	            {
	                public void onClick(View v)
	                {
				        Quit();
	                    dialog9.dismiss();
	                    m_menuDialog = null;
	                }
	            });
	            
	            Button btnBack = (Button)layout.findViewById(R.id.back);
	            btnBack.setText(S_Back());
	            final Dialog dialog99 = dialog;
	            btnBack.setOnClickListener(new View.OnClickListener()
	            {
	                public void onClick(View v)
	                {
	                    dialog99.dismiss();
	                    m_menuDialog = null;
	                }
	            });
	            
	            break;

    		// Rate offers the market page, a neutral email button, or cancel. The dialog is only
    		// requested by showDialogRateConditionally, which has already cleared the show flag.
    		case DIALOG_RATE:
                dialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.icon)
                    .setTitle(S_Confirm())
                    .setMessage(S_PleaseRate())
                    .setPositiveButton(S_Rate(), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        	ExternalIntents.gotoApplicationInMarket(Tracky.this);
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton(S_Email(), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        	ExternalIntents.gotoEmail(Tracky.this);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(S_Cancel(), null)
                    .create();
            	break;
		}

		return dialog;
	}
	
	/**
	 * Keeps the view where it was while map settings change. Center and zoom are read first and
	 * written back after the generator or map file changes. The map file is set only for
	 * generators that work without an internet connection.
	 */
	private void updateMapView(boolean fullUpdate, boolean recenter)
	{
		Log.v("Tracky", "updateMapView (fullUpdate: " + Boolean.toString(fullUpdate) + ", recenter: " + Boolean.toString(recenter) + ")");
		
		GeoPoint center = m_mapView.getMapCenter();
		int zoom = m_mapView.getZoomLevel();
		
		if (fullUpdate)
		{
			MapGenerator mg = MySettings.GetMapGenerator();
			int mapMode = MySettings.GetMapViewMode();
			m_mapView.setMapViewMode(mg, mapMode);
			Log.v("Tracky", "mapMode: " + mapMode);
		}
		
		if (!m_mapView.requiresInternetConnection())
		{
			String mapFile = MySettings.GetMapFile();
			Log.v("Tracky", "mapFile: " + mapFile);
			m_mapView.setMapFile(mapFile);
		}

		String copyright = "?";
		MapGenerator mapGenerator = m_mapView.GetMapGenerator();
		if (null != mapGenerator)
		{
			copyright = mapGenerator.getCopyright();
			if (null == copyright)
				copyright = "n.a.";
		}
        m_copyrightLabel.setText("Powered by Mapsforge (LGPL3)\n" + copyright);
		
		m_mapView.getController().setCenter(center);
		m_mapView.getController().setZoom(zoom);
		
		// move into the map's boundary if the center lies outside of it
		if (recenter && null != m_mapView.getMapDatabase())
		{
			// The boundary rectangle is in E6 units with x = longitude and y = latitude, so a
			// center outside it stops following and fits the view to the whole map. For example, a
			// center of (52.5, 13.4) outside a map covering only 47–48° latitude moves to that
			// map's middle.
			Rect r = m_mapView.getMapDatabase().getMapBoundary();
			if (null != r && !r.contains(center.longitudeE6, center.latitudeE6))
			{
				setFollow(FollowType.NONE);
				m_mapView.getController().setCenter(new GeoPoint(r.centerY(), r.centerX()));
	            m_mapView.zoomToSpan(r.height(), r.width(), getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels);
			}
		}
	}
	
	/**
	 * Creates the coordinates and address panels lazily, once, and both are overlaid at the same
	 * spot. Tapping one hides it, shows the other and records the choice in m_clickInfoType, which
	 * onPause saves. onConfigurationChanged sets both to null so they are rebuilt for the new
	 * screen width.
	 */
	private void createClickInfoViews()
	{
        if (m_clickInfoCoordinatesView != null || m_clickInfoAddressView != null)
        	return;

        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        
        m_clickInfoCoordinatesView = (ClickInfoCoordinatesView)inflater.inflate(R.layout.clickinfocoordinates, null);
        m_clickInfoCoordinatesView.setAnimationShift(0.0f, -2*m_totalButtonWidthPx);
        m_clickInfoCoordinatesView.setVisibility(View.INVISIBLE);
        m_clickInfoCoordinatesView.setOnClickListener(new OnClickListener(){public void onClick(View v)
        {
            if (null == m_clickInfoCoordinatesView)
            	return;
            	
            if (null == m_clickInfoAddressView)
            	return;
            
            m_clickInfoType = ClickInfoType.Address;

            m_clickInfoCoordinatesView.setVisibility(View.GONE);
            
            // set the point before the address view becomes visible
            m_clickInfoAddressView.setPoint(m_lastTappedGeoPoint, null, null, false, m_mapView.getZoomLevel());
            
            m_clickInfoAddressView.setVisibility(View.VISIBLE);
        }});

        m_clickInfoAddressView = (ClickInfoAddressView)inflater.inflate(R.layout.clickinfoaddress, null);
        m_clickInfoAddressView.setAnimationShift(0.0f, -2*m_totalButtonWidthPx);
        m_clickInfoAddressView.setVisibility(View.INVISIBLE);
        m_clickInfoAddressView.setOnClickListener(new OnClickListener(){public void onClick(View v)
        {
            if (null == m_clickInfoCoordinatesView)
            	return;
            	
            if (null == m_clickInfoAddressView)
            	return;

            m_clickInfoType = ClickInfoType.Coordinates;
            
            m_clickInfoCoordinatesView.setVisibility(View.VISIBLE);
            m_clickInfoAddressView.setVisibility(View.GONE);
        }});
        
        // The panels fill the width to the right of the left button column. With a 480 px screen,
        // 105 px buttons and a 6 px margin this is 480 - 105 - 6 = 369 px, starting at left margin
        // 111.
        int clickInfoWidth = this.getResources().getDisplayMetrics().widthPixels - m_totalButtonWidthPx - m_buttonMarginPx;
        m_clickInfoAddressView.setWidth(clickInfoWidth);
        
	    FrameLayout.LayoutParams layoutParamsZoomClickInfo = new FrameLayout.LayoutParams(clickInfoWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
	    layoutParamsZoomClickInfo.gravity = Gravity.LEFT|Gravity.TOP;
	    layoutParamsZoomClickInfo.leftMargin = m_totalButtonWidthPx + m_buttonMarginPx;
	    addContentView(m_clickInfoCoordinatesView, layoutParamsZoomClickInfo);
	    addContentView(m_clickInfoAddressView, layoutParamsZoomClickInfo);
	}
	
    /**
     * The activity handles rotation itself. It reopens an open menu so its layout fits, hides and
     * drops the click-info panels, and rebuilds the selection so the panels are recreated at the
     * new width.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);  
		
		Log.d("Tracky", "onConfigurationChanged");
		
	    if (null != m_menuDialog)
        {
        	m_menuDialog.dismiss();
    		showDialog(DIALOG_MENU);
        }

        if (null != m_clickInfoCoordinatesView)
        	m_clickInfoCoordinatesView.setVisibility(View.INVISIBLE);

        if (null != m_clickInfoAddressView)
        	m_clickInfoAddressView.resetPoint();

        if (null != m_clickInfoAddressView)
        	m_clickInfoAddressView.setVisibility(View.INVISIBLE);
        
        m_clickInfoCoordinatesView = null;
        m_clickInfoAddressView = null;

        // showClickInfo calls showAndHideViews, which recreates the panels before the coordinates
        // are set on them.
        if (null != m_lastTappedGeoPoint)
        	showClickInfo(m_lastTappedGeoPoint, m_point2, m_lastTappedPoi, m_selectedTarget);

        showAndHideViews();
	}
    
    @Override
	public void onPrepareDialog(int id, Dialog dialog)
    {
		Log.d("Tracky", "onPrepareDialog");

		// always remove the dialog, so that a new instance gets created next time
		removeDialog(id);
	}

	/**
	 * Saves the view state that onCreate restores: center as E6 integers, zoom, and the chosen
	 * click-info panel.
	 */
	@Override
	protected void onPause()
	{
		Log.d("Tracky", "onPause");

        MySettings.SetCenterLatitudeE6(m_mapView.getMapCenter().latitudeE6);
        MySettings.SetCenterLongitudeE6(m_mapView.getMapCenter().longitudeE6);
        MySettings.SetZoom(m_mapView.getZoomLevel());
        MySettings.SetClickInfoType(m_clickInfoType);

        super.onPause();
        Log.d("Tracky", "Paused");
	}
	
	/**
	 * Re-applies sound and cache settings that may have changed in settings and rebuilds any
	 * selection. It moves the user marker to the last known location and re-applies the follow
	 * mode.
	 */
	@Override
	protected void onResume()
	{	
		Log.d("Tracky", "onResume");

		m_mapView.setSoundEffectsEnabled(MySettings.GetLanguageEnableAudio());
		m_mapView.setMemoryCardCacheSize(MySettings.GetMapCacheSize());
		m_mapView.setMemoryCardCachePersistence(MySettings.GetViewMapCachePersistOnExit());

		if (null != m_lastTappedGeoPoint)
        	showClickInfo(m_lastTappedGeoPoint, m_point2, m_lastTappedPoi, m_selectedTarget);
		
        Location location = MyPosition.getInstance().getLocation().getLocation();
        // Degrees are stored as integer millionths, for example 48.137154 becomes 48137154.
        GeoPoint geoPoint = new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6));
        User.update(this, geoPoint, (float)location.getAltitude());
        
        GeoPoint mapCenter = m_mapView.getMapCenter();
        // A map center of exactly 0,0 is replaced by the user's position.
        if (mapCenter.latitudeE6 == 0 && mapCenter.longitudeE6 == 0)
        	m_mapView.getController().setCenter(geoPoint);
        
        m_followUserButton.setDeleteVisible(!MyPosition.getInstance().getLocation().getFix());
        
        setFollow(m_follow);
        
		super.onResume();

		Log.d("Tracky", "Resumed");
	}
	
    /**
     * Observer callback for position changes. A MyLocation update moves the user marker and, in
     * USER follow mode, the map. A MyOrientation update redraws the compass. Both kinds, and any
     * other data, then refresh the shared indicators, the scale bar and the zoom buttons.
     */
    public void update(Observable observable, Object data)
	{
    	if (isFinishing())
    		return;

    	if (data instanceof MyLocation)
    	{
    		if (null != m_clickInfoCoordinatesView)
    			m_clickInfoCoordinatesView.postInvalidate();

    		Location location = MyPosition.getInstance().getLocation().getLocation();
			GeoPoint geoPoint = new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6));
			User.update(this, geoPoint, (float)location.getAltitude());
			
    		if (FollowType.USER == m_follow)
    			m_mapView.getController().setCenter(geoPoint);
    	}
    	else if (data instanceof MyOrientation)
    	{
    		if (null != m_clickInfoCoordinatesView)
    			m_clickInfoCoordinatesView.postInvalidate();
    		
    		m_compassView.postInvalidate();
    	}
    	
        // The follow-user button's delete mark stays on while there is no GPS fix.
        m_followUserButton.setDeleteVisible(!MyPosition.getInstance().getLocation().getFix());

        if (m_selectTrackBeingRecorded && m_recordingService != null)
        {
        	Track recordingTrack = m_recordingService.getRecordingTrack();
        	if (recordingTrack != null)
        	{
    			showClickInfo(recordingTrack.getPoint(), null, recordingTrack, false);
    			m_selectTrackBeingRecorded = false;
        	}
        }
    	
		m_itemsOverlay.requestRedraw();
    	
    	DisplayMetrics dm = getResources().getDisplayMetrics();
    	
        // The scale bar shows the ground distance its own pixel width covers: two points are
        // projected at mid-screen height, x = 0 and x = width, and their distance is measured. If
        // either projection is null the length is 0.
        int width = m_scaleView.getWidth();
        GeoPoint p1 = m_mapView.getProjection().fromPixels(0, dm.heightPixels/2);
        GeoPoint p2 = m_mapView.getProjection().fromPixels(width, dm.heightPixels/2);

        float length = 0;
        if (p1 != null && p2 != null)
        	length = (float)MyMath.distance(p1, p2);
        
        m_scaleView.setLength(length);
        
        // Zoom-in is enabled only below the maximum level and zoom-out only above level 1, the
        // same limits zoomIn and zoomOut check.
        m_zoomInButton.setEnabled(m_mapView.getZoomLevel() < m_mapView.getMaxZoomLevel());
        m_zoomOutButton.setEnabled(1 < m_mapView.getZoomLevel());
	}
    
	/**
	 * Unbinds only when QuitForced has not already done so; it does not stop the service, so a
	 * recording continues.
	 */
	@Override
	protected void onDestroy()
	{
		Log.d("Tracky", "onDestroy");
		
		hideClickInfo();
		
		if (m_serviceConnection != null)
		{
			unbindService(m_serviceConnection);
			m_serviceConnection = null;
			Log.d("Tracky.onDestroy", "unbindService()");
		}
		
		if (m_licenseChecker != null)
		{
			m_licenseChecker.onDestroy();
		}
		
		super.onDestroy();
	}
    
	/**
	 * Centers on the user or the target. The zoom changes only when the mode actually changes, so
	 * repeated calls, for example from onResume, keep the user's zoom. It redraws and refreshes
	 * the views in every case.
	 */
	private void setFollow(FollowType follow)
	{
		// The previous mode is saved before m_follow is overwritten because the zoom decision
		// compares against it.
		FollowType followPrev = m_follow;
		
		Log.d("Tracky", "setFollow: " + follow.ordinal());
		// A requested TARGET mode whose target has since been cleared drops to NONE.
		if (follow == FollowType.TARGET && Target.getInstance() == null)
			m_follow = FollowType.NONE;
		else
			m_follow = follow;
		
		switch (m_follow)
		{
			case USER:
	    		GeoPoint center = User.getInstance().getPoint();
	    		if (center != null)
	    			m_mapView.getController().setCenter(center);

		        if (followPrev != m_follow)
	                m_mapView.zoomToSpan(0, 0);
		        
				break;
			case TARGET:
	    		center = Target.getInstance().getPoint();
	    		if (center != null)
	    			m_mapView.getController().setCenter(center);
	    		
	    		if (followPrev != m_follow)
	                m_mapView.zoomToSpan(0, 0);
	    		
	    		break;
			case NONE:
				break;
		}
		
		m_mapView.invalidate();
		
		showAndHideViews();
	}
	
	/**
	 * Clears the whole selection and the overlay focus, then switches the screen back to the idle
	 * button set.
	 */
	public void hideClickInfo()
	{
		Log.d("Tracky", "hideClickInfo");

		MyOverlayItem.setFocus(null);

		m_lastTappedGeoPoint = null;
    	m_lastTappedPoi = null;
		m_pois = null;
		m_poiPrev = null;
		m_poiNext = null;
		
		m_selectedTarget = false;
		m_selectedTargetIsPoi = false;
		m_point2 = null;
    	
    	MyOverlayItem.dropFocus(m_lastTappedPoi);

    	showAndHideViews();
	}
	
	/**
	 * Selects a point. If the given POI is not known to the overlay, every selection field is
	 * cleared instead. Otherwise the point and target state are stored, and a POI also gets focus
	 * and neighbours for prev/next. Follow mode is then dropped and the views refreshed.
	 */
	public void showClickInfo(GeoPoint point, GeoPoint point2, MyPoi poi, boolean selectedTarget)
	{
		Log.d("Tracky", "showClickInfo");
		
		if (!ItemsOverlay.exists(poi))
		{
	    	m_lastTappedGeoPoint = null;
	    	m_lastTappedPoi = null;
			m_pois = null;
			m_poiPrev = null;
			m_poiNext = null;
			
			m_selectedTarget = false;
			m_point2 = null;
		}
		else
		{
	    	m_lastTappedGeoPoint = point;
	    	
			m_selectedTarget = selectedTarget;
			m_selectedTargetIsPoi = true;
			m_point2 = point2;
	    	
	    	if (poi == null)
	    	{
	    		m_selectedTargetIsPoi = false;
	    	}
			else
			{
		    	m_lastTappedPoi = poi;
		    	
		    	MyOverlayItem.setFocus(poi);
		    	
		    	// The POI's list and its neighbours are looked up fresh on each selection, so
		    	// prev/next follow the current list order.
		    	m_pois = MyPoi.getPOIlist(poi.getId(), false);
				MyPoi[] prevNext = new MyPoi[2];
				MyPoi.getPrevNext(m_pois, poi, prevNext);
		    
				m_poiPrev = prevNext[0];
		    	m_poiNext = prevNext[1];
			}
			
	        m_follow = FollowType.NONE;
	        // Refreshing the views first creates the click-info panels when needed, so the null
	        // check below normally passes.
	        showAndHideViews();
	    	
			if (null != m_lastTappedGeoPoint && null != m_clickInfoCoordinatesView)
			{
				m_clickInfoCoordinatesView.setPoint(point, m_point2, m_lastTappedPoi, selectedTarget, m_mapView.getZoomLevel());
			}
		}
	}
    
	/**
	 * Read by the overlay code that receives this activity, for example to tell whether a tap hit
	 * the current selection.
	 */
	public GeoPoint getLastTappedGeoPoint()
	{
		return m_lastTappedGeoPoint;
	}

	public MyPoi getLastTappedPoi()
	{
		return m_lastTappedPoi;
	}

	/**
	 * Without a selection it shows the follow buttons (hidden while dragging) and the compass if
	 * enabled, and hides the context buttons and panels. With a selection it is the other way
	 * round. The menu, scale and zoom buttons follow only their settings.
	 */
	private void showAndHideViews()
	{
		Log.d("Tracky", "showAndHideViews");

		if (null == m_lastTappedGeoPoint)
		{
			if (m_dragging)
			{
		        m_followUserButton.setVisibility(View.GONE);
		        m_followTargetButton.setVisibility(View.GONE);
			}
			else
			{
		        m_followUserButton.setVisibility(View.VISIBLE);
		        m_followUserButton.setEnabled(FollowType.USER != m_follow);
		        m_followTargetButton.setVisibility(View.VISIBLE);
		        m_followTargetButton.setEnabled(FollowType.TARGET != m_follow && null != Target.getInstance());
			}
			
			if (null != m_clickInfoCoordinatesView)
	        	m_clickInfoCoordinatesView.setVisibility(View.GONE);
	        
			if (null != m_clickInfoAddressView)
				m_clickInfoAddressView.setVisibility(View.GONE);
				
			m_contextHide.setVisibility(View.GONE);
			
            m_contextPOIButton.setVisibility(View.GONE);
        
            m_contextTargetButton.setVisibility(View.GONE);
        
            m_contextNavigateButton.setVisibility(View.GONE);
            
            m_contextPrevButton.setVisibility(View.GONE);
            
            m_contextNextButton.setVisibility(View.GONE);
	    		
            m_compassView.setVisibility(!m_dragging && MySettings.GetViewCompass() ? View.VISIBLE : View.GONE);
		}
		else
		{
	        m_followUserButton.setVisibility(View.GONE);
	        m_followTargetButton.setVisibility(View.GONE);
	        
	        createClickInfoViews();
	        
        	// Only one panel is VISIBLE; the other is INVISIBLE, so its layout space is kept.
        	m_clickInfoCoordinatesView.setVisibility(ClickInfoType.Coordinates == m_clickInfoType ? View.VISIBLE : View.INVISIBLE);
	        
	        int visibilityClickInfoAddressView = ClickInfoType.Address == m_clickInfoType ? View.VISIBLE : View.INVISIBLE;
	        
	        if (View.VISIBLE == visibilityClickInfoAddressView)
	        	m_clickInfoAddressView.setPoint(m_lastTappedGeoPoint, null, null, false, m_mapView.getZoomLevel());
	        
	        m_clickInfoAddressView.setVisibility(visibilityClickInfoAddressView);

	        m_contextHide.setVisibility(View.VISIBLE);
	        
	        // For a plain map point the POI button shows the default pin with a create mark. For a
	        // POI it shows that POI's own icon with an info mark.
	        if (m_lastTappedPoi == null)
	        {
				m_contextPOIButton.setCreateVisible(true);
				m_contextPOIButton.setInfoVisible(false);
				m_contextPOIButton.setSubject(((BitmapDrawable)this.getResources().getDrawable(R.drawable.xpinblue)).getBitmap());
            }
            else
            {
				m_contextPOIButton.setCreateVisible(false);
				m_contextPOIButton.setInfoVisible(true);
				m_contextPOIButton.setSubject(((BitmapDrawable)this.getResources().getDrawable(m_lastTappedPoi.getResourceID())).getBitmap());
            }
	        m_contextPOIButton.setVisibility(View.VISIBLE);
             
            m_contextTargetButton.setCreateVisible(!m_selectedTarget);
            m_contextTargetButton.setDeleteVisible(m_selectedTarget);
            // The selection cannot become the target while it is the track that is currently being
            // recorded.
            m_contextTargetButton.setEnabled(m_lastTappedPoi == null || m_recordingService == null || m_lastTappedPoi != m_recordingService.getRecordingTrack());
	        m_contextTargetButton.setVisibility(View.VISIBLE);

            m_contextNavigateButton.setVisibility(ExternalIntents.navigationSupported(this) ? View.VISIBLE : View.GONE);

            m_contextPrevButton.setVisibility(m_lastTappedPoi == null ? View.GONE : View.VISIBLE);
            m_contextPrevButton.setEnabled(m_poiPrev != null);
            
            m_contextNextButton.setVisibility(m_lastTappedPoi == null ? View.GONE : View.VISIBLE);
            m_contextNextButton.setEnabled(m_poiNext != null);

            m_compassView.setVisibility(View.GONE);
		}
		
        m_menuButton.setVisibility(MySettings.GetViewMenu() ? View.VISIBLE : View.GONE);
        
        m_scaleView.setVisibility(MySettings.GetViewScale() ? View.VISIBLE : View.GONE);
        
        m_zoomInButton.setVisibility(MySettings.GetViewZoom() ? View.VISIBLE : View.GONE);
        m_zoomOutButton.setVisibility(MySettings.GetViewZoom() ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Chooses the search reference point. It is the selected point if it is on screen, otherwise
	 * the user if the user is visible, otherwise the map center. The point, the center and the
	 * visible span are all passed as E6 extras.
	 */
	private void ShowSearchActivity()
	{
    	GeoPoint pointer, center = m_mapView.getMapCenter();
    	if (getLastTappedPoint() == null)
    	{
    		GeoPoint user = User.getInstance().getPoint();
    		
    		
    		Point pUser = m_mapView.getProjection().toPixels(user, null);

    		Rect currentMapBoundsRect = new Rect();
    		m_mapView.getDrawingRect(currentMapBoundsRect);
    		if (currentMapBoundsRect.contains(pUser.x, pUser.y))
    			pointer = user;
    		else
    			pointer = center;
    	}
    	else
    	{
    		pointer = m_lastTappedGeoPoint;
    	}
    	
    	Intent intentAddress = new Intent(Tracky.this, SearchActivity.class);
    	intentAddress.putExtra("pointerLatitudeE6", pointer.latitudeE6);
    	intentAddress.putExtra("pointerLongitudeE6", pointer.longitudeE6);
    	intentAddress.putExtra("centerLatitudeE6", center.latitudeE6);
    	intentAddress.putExtra("centerLongitudeE6", center.longitudeE6);
    	intentAddress.putExtra("spanLatitudeE6", m_mapView.getLatitudeE6Span());
    	intentAddress.putExtra("spanLongitudeE6", m_mapView.getLongitudeE6Span());
    	
    	Tracky.this.startActivityForResult(intentAddress, ACTIVITY_SEARCH);
	}
	
    /**
     * Menu opens the menu dialog, back first clears a selection before offering to quit, and D-pad
     * up and down zoom. These keys are consumed; all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	Log.d("Tracky", "onKeyDown");

    	switch (keyCode)
    	{
    	case KeyEvent.KEYCODE_MENU:
    		showDialog(DIALOG_MENU);
    		break;

    	case KeyEvent.KEYCODE_BACK:
    		if (null != m_lastTappedGeoPoint)
            {
    			hideClickInfo();
            }
    		else
    		{
    			Quit();
    		}
    		
    		break;
    		
    	case KeyEvent.KEYCODE_DPAD_UP:
            zoomIn();
            
    		break;

    	case KeyEvent.KEYCODE_DPAD_DOWN:
            zoomOut();
            
            break;

    	default:
           	return super.onKeyDown(keyCode, event);
    	}
    	
    	return true;
    }

    /**
     * PRO builds confirm quitting here, stopping any recording before QuitForced. Other builds
     * show the alert activity, whose "Quit" result reaches onActivityResult.
     */
    private void Quit()
    {
    	if (LicenseType.PRO == MySettings.GetLicenseType())
    	{
			new AlertDialog.Builder(this)
		 		.setIcon(R.drawable.icon)
			 	.setTitle(S_Confirm())
			 	.setMessage(AlertActivity.exitMessage(this))
			 	.setPositiveButton(S_Ok(), new DialogInterface.OnClickListener()
			 	{
			 	    public void onClick(DialogInterface dialog, int which)
			 	    {
                        if (null != m_recordingService)
                        {
                        	m_recordingService.stopRecording(true);
                        }
                        
                        QuitForced();
			 	    }
			 	}
			 )
		 	.setNegativeButton(S_Cancel(), null)
		 	.show();
		}
    	else
		{
            AlertActivity.start(this, false, ACTIVITY_ALERT);
		}
    }
    
    /**
     * Returns without doing anything while the service has a recording track, so callers that
     * really want to exit stop the recording first. Otherwise it unregisters from position updates
     * and stops the service. It also tears down the static overlay and search state, resets the
     * trial flag, deletes the share folder and finishes.
     */
    private void QuitForced()
    {
    	boolean recording = false;
    	
    	if (null != m_recordingService)
    	{
    		Track track = m_recordingService.getRecordingTrack();
    		if (null != track)
    			recording = true;
    	}
    	
    	if (!recording)
    	{
			Log.v("Tracky", "QuitForced");
	        hideClickInfo();
	
	        MyPosition.getInstance().deleteObserver(this);
	        
	        if (m_serviceConnection != null)
	        {
	            unbindService(m_serviceConnection);
	            m_serviceConnection = null;
	            stopService(m_recordingServiceIntent);
	            m_recordingService = null;
	        }
	        
	        MyOverlayItem.deinit();
	        SearchActivity.deinit();
	        
	        m_dialogTrialIntroShown = false;

	        try
	        {
	        	String exportFilepath = null;
                // Eclair MR1 and older use a folder on external storage; newer levels use the
                // app-specific external files folder.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1)
                	exportFilepath = Environment.getExternalStorageDirectory() + "/share";
                else
                	exportFilepath = getExternalFilesDir(null).getAbsolutePath() + "/share";

	        	File file = new File(exportFilepath);
	        	if (file.exists())
	        	{
	        		// Only direct children are deleted, then the folder itself.
	        		File[] files = file.listFiles();
	        		for (int i=0; i<files.length; i++)
	        			files[i].delete();
	        		file.delete();
	        	}
	        }
	        catch(Exception e)
	        {
	        	Log.e("Tracky", "could not delete temp files: " + (e == null ? "null" : e.toString()));
	        }
	        
	        Log.v("Tracky", "finish()");
	        finish();
    	}
    }

	/**
	 * Handles results by request code. Alerts may return "Quit". Map-related activities return a
	 * center with an optional span, an optional POI id to select, and an optional target flag.
	 * Settings and map selection rerun the full map update.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		Log.d("Tracky", "onActivityResult");
		
		// The alert activities end the app by returning the action "Quit".
		if (ACTIVITY_ALERT == requestCode)
		{
        	if (data != null &&
        		data.getAction() != null &&
        		data.getAction().equalsIgnoreCase("Quit"))
        	{
        		if (null != m_recordingService)
        			m_recordingService.stopRecording(true);
        		QuitForced();
        	}
		}
		else if (ACTIVITY_COMPASS == requestCode ||
       			 ACTIVITY_POI == requestCode ||
       			 ACTIVITY_POILIST == requestCode ||
       			 ACTIVITY_SEARCH == requestCode ||
       			 ACTIVITY_TRACKME == requestCode)
        {
        	if (Activity.RESULT_OK == resultCode)
        	{
        		Bundle b = data.getExtras();
        		if (null != b && b.containsKey("centerLatitudeE6") && b.containsKey("centerLongitudeE6"))
        		{
        			GeoPoint center = new GeoPoint(
        				b.getInt("centerLatitudeE6"),
        				b.getInt("centerLongitudeE6"));
        			
    	    		// A returned center always overrides following. With action "Navigate" the
    	    		// point is also handed to external navigation.
    	    		setFollow(FollowType.NONE);
    				
        			if (data.getAction() != null &&
						 data.getAction().equalsIgnoreCase("Navigate"))
        			{
        				Navigate(center);
        			}
        			
    	    		m_mapView.getController().setCenter(center);

    	    		int spanLatitudeE6 = 0;
			        int spanLongitudeE6 = 0;
        				
    				if (b.containsKey("spanLatitudeE6") && b.containsKey("spanLongitudeE6"))
    				{
				        // Math.max against 0 turns negative or missing spans into 0.
				        spanLatitudeE6 = Math.max(spanLatitudeE6, b.getInt("spanLatitudeE6"));
				        spanLongitudeE6 = Math.max(spanLongitudeE6, b.getInt("spanLongitudeE6"));
    				}
    				
    		        m_mapView.zoomToSpan(spanLatitudeE6, spanLongitudeE6, getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels);
        		}
        		
        		if (null != b && b.containsKey("poiId"))
        		{
        			long poiId = b.getLong("poiId");
        			// The id is looked up among stored POIs, then search results, then buddies;
        			// the first match wins.
        			MyPoi poi = MyPoi.getPoi(poiId);
        			if (null == poi)
        				poi = SearchActivity.getPoi(poiId);
        			if (null == poi)
        				poi = Buddy.getPoi(poiId);
        			
        			if (null != poi)
        			{
        				boolean shown = false;
        				
        				// For a track, its selected feature point or else its selected track point
        				// is focused instead of the track's own point, when either exists.
        				if (poi instanceof Track)
        				{
        					Track track = (Track)poi;
        					
        					FeaturePoint fp = track.getSelectedFeaturePoint();
        					if (null != fp)
        					{
        						showClickInfo(fp.getPoint(), null, poi, false);
        						shown = true;
        					}
        					else
        					{
        						TrackPoint tp = track.getSelectedTrackPoint();
        						if (null != tp)
        						{
        							showClickInfo(tp.getPoint(), null, poi, false);
        							shown = true;
        						}
        					}
        				}
        				
        				if (!shown)
        					showClickInfo(poi.getPoint(), null, poi, false);
        			}
        		}
        		
        		if (null != b && b.containsKey("selectedTarget"))
        		{
        			m_selectedTarget = b.getBoolean("selectedTarget");
        		}
        	}
        }
        else if (ACTIVITY_SETTINGS == requestCode)
        {
    		updateMapView(true, false);
        }
        else if (ACTIVITY_SELECTMAP == requestCode)
        {
        	updateMapView(true, false);
        }
	}
	
	/**
	 * Returns the screen pixel of the selected point, or null when nothing is selected or the
	 * point lies outside the visible drawing area.
	 */
	private Point getLastTappedPoint()
	{
		Point p = null;
		
    	if (m_lastTappedGeoPoint != null)
    	{
    		p = m_mapView.getProjection().toPixels(m_lastTappedGeoPoint, null);

    		Rect currentMapBoundsRect = new Rect();
    		m_mapView.getDrawingRect(currentMapBoundsRect);
    		if (!currentMapBoundsRect.contains(p.x, p.y))
    			p = null;
    	}
    	
    	return p;
	}
    
	/**
	 * Zooms while keeping the selected point fixed on screen when it is visible; otherwise it
	 * zooms about the center. Nothing happens at the maximum level.
	 */
	private void zoomIn()
	{
		Log.d("Tracky", "zoomIn");
		
		// do nothing, if max-level is already reached
        if (m_mapView.getZoomLevel() < m_mapView.getMaxZoomLevel())
        {
        	Point p = getLastTappedPoint();
        	
        	if (p == null)
        		m_mapView.getController().zoomIn();
        	else
        		m_mapView.getController().zoomInFixing(p.x, p.y);
        }
	}

	/**
	 * The mirror of zoomIn, with level 1 as the lower limit.
	 */
	private void zoomOut()
	{
		Log.d("Tracky", "zoomOut");
		
        // do nothing, if min-level is already reached
        if (1 < m_mapView.getZoomLevel())
        {
        	Point p = getLastTappedPoint();
        	
        	if (p == null)
            	m_mapView.getController().zoomOut();
        	else
        		m_mapView.getController().zoomOutFixing(p.x, p.y);
        }
	}
}
