// Stand-in for the mapsforge MapActivity: the Activity base of screens that show a MapView.
package org.mapsforge.android.maps;

import android.app.Activity;

/**
 * Adds nothing to Activity here; mapsforge's MapActivity also drives its MapViews through the
 * activity lifecycle.
 */
public abstract class MapActivity extends Activity
{
}
