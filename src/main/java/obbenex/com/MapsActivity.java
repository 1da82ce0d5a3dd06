/*
 * Hosts the online and offline map lists as two tabs. On each resume it switches to the tab for
 * the kind of map in use: an offline map index of -1 means no offline map is chosen, so the online
 * tab is shown.
 */
package obbenex.com;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import java.util.Observable;

import obbenex.utils.Language;
import obbenex.utils.MySettings;

public class MapsActivity extends MyTabActivity {
	private TabHost _tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.maps);

		_tabHost = (TabHost) findViewById(android.R.id.tabhost);
		_tabHost.setup();

		//
		// Online Maps
		//

		TabHost.TabSpec spec1 = _tabHost.newTabSpec("online_maps");
		spec1.setIndicator(Language.S_OnlineMaps(), getResources().getDrawable(R.drawable.maps_online));
		spec1.setContent(new Intent().setClass(this, MapsOnlineActivity.class));
		// Tab indexes follow the order of addTab, so online is 0 and offline is 1, as onResume
		// relies on.
		_tabHost.addTab(spec1);

		//
		// Offline Maps
		//

		TabHost.TabSpec spec2 = _tabHost.newTabSpec("offline_maps");
		spec2.setIndicator(Language.S_OfflineMaps(), getResources().getDrawable(R.drawable.maps_offline));
		spec2.setContent(new Intent().setClass(this, MapsOfflineActivity.class));
		_tabHost.addTab(spec2);
	}

	@Override
	protected void onResume() {
		// Choosing the tab on every resume, not only at creation, picks up a map choice made while
		// this screen was in the background.
		if (-1 == MySettings.GetViewOfflineMapIndex()) {
			// an online map must be active
			Log.d("MapsActivity", "selecting Online maps");
			_tabHost.setCurrentTab(0);
		} else {
			// an offline map must be active
			Log.d("MapsActivity", "selecting Offline maps");
			_tabHost.setCurrentTab(1);
		}

		super.onResume();
	}

	@Override
	public void update(Observable observable, Object data) {
		// no position for maps
	}
}
