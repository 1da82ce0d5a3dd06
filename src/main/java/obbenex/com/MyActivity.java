/*
 * Base for the app's plain activities. On each resume it reapplies the stored screen settings
 * (fullscreen, requested orientation and keep-screen-on) and registers with the MyPosition
 * singleton as an observer; on pause it unregisters. Position updates therefore reach only resumed
 * activities, through each subclass's update method.
 */
package obbenex.com;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import java.util.Observer;

import obbenex.utils.MyPosition;
import obbenex.utils.MySettings;

public abstract class MyActivity extends Activity implements Observer {

	protected void onPause() {
		super.onPause();
		MyPosition.getInstance().deleteObserver(this);
	}

	protected void onResume() {
		super.onResume();

		// screen settings
		if (MySettings.GetViewHideTitleBar()) {
			// title bar is hidden
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			// title bar is shown
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Portrait and landscape lock the orientation; any other mode follows the sensor.
		setRequestedOrientation(
			MySettings.ScreenOrientationMode.PORTRAIT == MySettings.GetViewScreenOrientationMode() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: MySettings.ScreenOrientationMode.LANDSCAPE == MySettings.GetViewScreenOrientationMode() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		if (MySettings.GetViewNeverTurnOffBacklight()) {
			// backlight always on
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			// backlight can go off
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		MyPosition.getInstance().addObserver(this);
	}
}
