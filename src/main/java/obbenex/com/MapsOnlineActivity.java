package obbenex.com;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Observable;

import obbenex.utils.Language;
import obbenex.utils.MySettings;

/**
 * Lists online map sources. Picking one stores its position as the online map index and closes.
 */
public class MapsOnlineActivity extends MyListActivity {

	// -------------------------------------------------------------------
	// life cycle
	// -------------------------------------------------------------------

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapsonline);

		//
		// list view
		//

		// no map
		TextView empty = (TextView) findViewById(R.id.empty);
		empty.setText("no online maps");
		getListView().setEmptyView(empty);

		// one item selectable
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// The position is saved as is, so it must match the order of GetViewOnlineMapNames.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// save clicked position
				MySettings.SetViewOnlineMapIndex(position);

				// apply and close
				MapsOnlineActivity.this.finish();
			}
		});

		//
		// quick bar
		//

		View quickbar = findViewById(R.id.quickbar);

		// button back
		Button btnBack = (Button) quickbar.findViewById(R.id.back);
		btnBack.setText(Language.S_Back());
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MapsOnlineActivity.this.finish();
			}
		});
	}

	/** Called when the activity will start interacting with the user. */
	@Override
	protected void onResume() {
		// Rebuilt on every resume, so the list and check mark follow the current settings.
		String[] mapNames = MySettings.GetViewOnlineMapNames();
		ListAdapter adapter = new ArrayAdapter<String>(this,
			android.R.layout.simple_list_item_single_choice, mapNames);
		setListAdapter(adapter);

		// get current setting, select it
		int index = MySettings.GetViewOnlineMapIndex();
		// -1 means no online map is stored, so no row is checked.
		if (-1 == index) {
			getListView().clearChoices();
		} else {
			getListView().requestFocusFromTouch();
			getListView().setItemChecked(index, true);
			getListView().setSelection(index);
		}
		super.onResume();
	}

	@Override
	public void update(Observable observable, Object data) {
		// no position for maps
	}
}
