/*
 * Lists the offline maps known to MySettings as a single-choice list, lets the user pick one, and
 * imports new map files. Tapping a row stores its position as the offline map index and closes the
 * screen; onResume rebuilds the list from the settings and checks the stored index. Import opens
 * FileExplorerActivity in map mode, and onActivityResult turns the returned file or folder into a
 * '#'-separated list of .map paths for SetMapFile. Info shows a dialog that credits the map data
 * and offers to open a download page.
 */
package obbenex.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Observable;

import obbenex.utils.Language;
import obbenex.utils.MySettings;

public class MapsOfflineActivity extends MyListActivity {
	/**
	 * Request code matched in onActivityResult; DIALOG_MAP is the id passed to showDialog and
	 * handled in onCreateDialog.
	 */
	private static final int ACTIVITY_SELECTMAPFILE = 1;
	private static final int DIALOG_MAP = 1;

	// -------------------------------------------------------------------
	// life cycle
	// -------------------------------------------------------------------

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapsoffline);

		//
		// list view
		//

		// no map
		TextView empty = (TextView) findViewById(R.id.empty);
		empty.setText("no offline maps");
		getListView().setEmptyView(empty);

		// one item selectable
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// The row position is stored as is, so it indexes the same name array that onResume loads.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// save clicked position
				MySettings.SetViewOfflineMapIndex(position);

				// apply and close
				MapsOfflineActivity.this.finish();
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
				MapsOfflineActivity.this.finish();
			}
		});

		// button import
		Button btnImport = (Button) quickbar.findViewById(R.id.btnimport);
		btnImport.setText(Language.S_Import());
		btnImport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Files and folders may both be chosen and the overwrite box is hidden; map mode
				// makes the browser accept only .map files and start in the stored map folder.
				Intent i = new Intent(MapsOfflineActivity.this, FileExplorerActivity.class);
				i.setAction(Language.S_Import());
				i.putExtra("file", true);
				i.putExtra("folder", true);
				i.putExtra("hideOverwrite", true);
				i.putExtra("mapfile", true);
				MapsOfflineActivity.this.startActivityForResult(i, ACTIVITY_SELECTMAPFILE);
			}
		});

		// button info
		Button btnInfo = (Button) quickbar.findViewById(R.id.info);
		btnInfo.setText(Language.S_Info());
		btnInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_MAP);
			}
		});
	}

	/** Called when the activity will start interacting with the user. */
	@Override
	protected void onResume() {
		// The list is rebuilt on every resume, so maps added by an import appear as soon as this
		// screen returns.
		String[] mapNames = MySettings.GetViewOfflineMapNames(true);
		ListAdapter adapter = new ArrayAdapter<String>(this,
			android.R.layout.simple_list_item_single_choice, mapNames);
		setListAdapter(adapter);

		// get current setting, select it
		int index = MySettings.GetViewOfflineMapIndex();
		// -1 means no offline map is active, so no row is checked; otherwise the stored row is
		// checked and scrolled into view.
		if (-1 == index) {
			getListView().clearChoices();
		} else {
			getListView().requestFocusFromTouch();
			getListView().setItemChecked(index, true);
			getListView().setSelection(index);
		}
		super.onResume();
	}

	/** Called when a new activity is returning to us */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case ACTIVITY_SELECTMAPFILE:
			if (RESULT_OK == resultCode) {
				// Cancelled results, and results without a filename extra, leave the map settings
				// untouched.
				Bundle bOut = intent.getExtras();
				if (bOut != null) {
					if (bOut.containsKey("filename")) {
						// extract
						String filename = bOut.getString("filename");

						// depends on single file or folder
						String mapfiles = "";
						File f = new File(filename);
						// For a folder, each .map file directly inside it is joined with '#': a
						// folder /x holding a.map, b.txt and c.MAP gives /x/a.map#/x/c.MAP.
						// Subfolders are not searched.
						if (f.isDirectory()) {
							File[] files = f.listFiles();
							// A folder that cannot be listed yields no files.
							for (File mapfile : null == files ? new File[0] : files) {
								if (mapfile.getAbsolutePath().toLowerCase().endsWith(".map")) {
									// add to concatenated string
									if (mapfiles.length() > 0) {
										mapfiles += "#";
									}
									mapfiles += mapfile.getAbsolutePath();
								}
							}
						} else if (filename.toLowerCase().endsWith(".map")) {
							mapfiles = filename;
						}

						// write set to settings
						MySettings.SetMapFile(mapfiles);
					}
				}
			}
			break;
		}
	}

	// -------------------------------------------------------------------
	// dialog
	// -------------------------------------------------------------------

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case DIALOG_MAP:
			String strMain = Language.S_FreeMapsAt() + "\n";
			strMain += "http://www.mapsource.example/maps.html";
			String strCopyright = "\n\nOriginal map data\n\u00a9 OpenStreetMap contributors.";
			strCopyright += "\nhttp://www.openstreetmap.org";
			strCopyright += "\n\nAll map data is published under the CC-BY-SA license, see http://creative commons.org/licenses/by-sa/2.0/. ";

			// accent copyright info (another font type)
			SpannableString msg = new SpannableString(strMain + strCopyright);
			TextAppearanceSpan smallFont = new TextAppearanceSpan(this, android.R.style.TextAppearance_Small_Inverse);
			// The smaller text style covers from the end of the main text to the end of the
			// message, so only the credits appear small.
			msg.setSpan(smallFont, strMain.length(), msg.length(), 0);

			dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.map)
				.setTitle(Language.S_Maps())
				.setMessage(msg)
				.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// OK hands the download page to whatever app views web addresses, in a new
						// task.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("http://www.mapsource.example/maps.html"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						MapsOfflineActivity.this.startActivity(intent);
					}
				})
				.setNegativeButton(Language.S_Cancel(), null)
				.create();
			break;
		}
		// Any other id returns null, so no dialog is created.
		return dialog;
	}

	@Override
	public void update(Observable observable, Object data) {
		// no position for maps
	}
}
