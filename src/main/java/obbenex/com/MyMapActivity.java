/*
 * Base for map screens: each time the activity resumes it reapplies the user's full-screen,
 * orientation and keep-screen-on settings to the window. It is registered with MyPosition only
 * between onResume and onPause. Subclasses supply update.
 */
package obbenex.com;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import java.util.Observer;

import org.mapsforge.android.maps.MapActivity;

import obbenex.utils.MyPosition;
import obbenex.utils.MySettings;
import obbenex.utils.MySettings.ScreenOrientationMode;

public abstract class MyMapActivity extends MapActivity implements Observer {

	@Override
	protected void onPause() {
		super.onPause();
		MyPosition.getInstance().deleteObserver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MySettings.GetViewHideTitleBar()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// PORTRAIT and LANDSCAPE lock the screen that way; any other mode lets the sensor choose.
		setRequestedOrientation(ScreenOrientationMode.PORTRAIT == MySettings.GetViewScreenOrientationMode() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ScreenOrientationMode.LANDSCAPE == MySettings.GetViewScreenOrientationMode() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		if (MySettings.GetViewNeverTurnOffBacklight()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Registered after the window is set up. onPause removes it again, so no position updates
		// reach a paused activity.
		MyPosition.getInstance().addObserver(this);
	}

}
