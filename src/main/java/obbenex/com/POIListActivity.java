/*
 * Shows the shared list of POIs and tracks held by MyPoi, filtered by a text field and two type
 * checkboxes whose states are stored in MySettings, and lets the user open, create, bulk-delete,
 * import and export entries. Every filter or sort change follows the same order: store the
 * setting, call MyPoi.updateShownPOIsAndTracks to rebuild the shown list, then call updateList to
 * refresh the adapter and scroll back to the selected id. Import, export and bulk delete each run
 * their work on a new thread started while their progress dialog is built, and that dialog's
 * cancel paths stop the thread. Callbacks that touch views post their work to m_handler, and
 * shared counters in fields collect the results for a summary. A coordinate-entry dialog keeps
 * decimal, minute, second, OSGB and altitude fields in step through one shared array before a new
 * POI is created.
 */
package obbenex.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.mapsforge.android.maps.GeoPoint;

import obbenex.overlay.Buddy;
import obbenex.overlay.MyOverlayItem;
import obbenex.overlay.MyPoi;
import obbenex.overlay.Track;
import obbenex.utils.GpxExporter;
import obbenex.utils.GpxImporter;
import obbenex.utils.Language;
import obbenex.utils.MyPosition;
import obbenex.utils.MySettings;
import obbenex.utils.OSGB;
import obbenex.utils.Unit;

public class POIListActivity extends MyListActivity implements Observer
{
	/**
	 * Same view that getListView() returns; it is hidden while an import runs and made visible
	 * again when the import completes.
	 */
	private ListView					m_listView;
	
	/**
	 * Built once in onCreate over the list MyPoi.getPoisSorted() returned then; later refreshes
	 * only call notifyDataSetChanged and never pass it a new list.
	 */
	private POIAdapter					m_adapter;

	private EditText					m_filterText;
	private CheckBox					m_cbShowPOIs;
	private CheckBox					m_cbShowTracks;
	
	/**
	 * Id of the entry to scroll to after each refresh. It is set from the map focus, list clicks,
	 * POIActivity results and the last imported item, and set to 0 when an import yields nothing.
	 */
	private long						m_selectedId;
	/**
	 * Size of the sorted list at the last updateList; update compares the current size against it
	 * to detect added or removed entries.
	 */
	private int							m_shownCount;
	
	private View						m_quickbarView;
	private Button						m_btnBack;
	private Button						m_btnMenu;
	private Button						m_btnSort;
	
	/**
	 * Ids for showDialog. Because onPrepareDialog removes each dialog, onCreateDialog builds a
	 * fresh one every time an id is shown.
	 */
	private final int					DIALOG_SORTORDER		= 1;
	private final int					DIALOG_IMPORT			= 2;
	private final int					DIALOG_EXPORT			= 3;
	private final int					DIALOG_DELETE			= 4;
	private final int					DIALOG_POICREATE		= 5;
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private final int					ACTIVITY_POI					= 1;
	private final int					ACTIVITY_SELECTFILEFORIMPORT	= 2;
	private final int					ACTIVITY_SELECTFILEFOREXPORT	= 3;
	
	/**
	 * Item ids added in onPrepareOptionsMenu and matched in onOptionsItemSelected.
	 */
	private final int					MENU_POICREATE			= 1;
	private final int					MENU_RECORD				= 2;
	private final int					MENU_SORT				= 3;
	private final int					MENU_DELETE				= 4;
	private final int					MENU_IMPORT				= 5;
	private final int					MENU_EXPORT				= 6;
	
	/**
	 * Each path is set before showDialog(DIALOG_IMPORT) or showDialog(DIALOG_EXPORT) and is then
	 * read by that dialog's worker thread.
	 */
	private String						m_importFilepath;
	private String						m_exportFilepath;
	
	/**
	 * Created during construction on the main thread, so Runnables posted to it from worker
	 * threads run on the UI thread.
	 */
	private final Handler				m_handler				= new Handler();
	/**
	 * Counters reset each time an import or export dialog is built, incremented by the worker
	 * callbacks, and read by the completion summary.
	 */
	private int							m_filesCount			= 0;
	private int							m_filesOverwrite		= 0;
	private int							m_poisCount				= 0;
	private int							m_tracksCount			= 0;
	private int							m_skippedCount			= 0;
	
	private StringBuffer				m_scratch				= new StringBuffer(128);

	/**
	 * Entries delivered by the current import: they are shown and the last one is selected on
	 * completion, or they are deleted from the database on cancel.
	 */
	private ArrayList<MyPoi>			m_importedPois;
	
	/**
	 * Computed in MENU_DELETE before DIALOG_DELETE is shown, which uses it as the progress bar
	 * maximum.
	 */
	private int							m_itemsToBeDeletedCount;
	
	/**
	 * Countdown that throttles row redraws in update. Scrolling sets it to 10. Each notification
	 * with an unchanged list size decrements it, and at 0 the visible rows are redrawn and it is
	 * reset to 10, so an idle list redraws on every 11th notification.
	 */
	private int							m_destressCount			= 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Wires the filter, checkboxes and quick bar to the settings and the list, builds the
		// adapter, takes the initial selection from the map focus, and finally handles an incoming
		// import request.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.poilist);
		
		m_filterText = (EditText) findViewById(R.id.filter);
		m_filterText.setHint(Language.S_Select());
		// The saved filter is restored before the watcher is attached, so restoring it does not
		// trigger a rebuild.
		m_filterText.setText(MySettings.GetListFilter());
		
		m_filterText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Each keystroke stores the filter, rebuilds the shown set and refreshes the list, in
            // that order.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	MySettings.SetListFilter(m_filterText.getText().toString());
            	
            	MyPoi.updateShownPOIsAndTracks();
        		updateList();
            }
		});		

		m_cbShowPOIs = (CheckBox) findViewById(R.id.showPOIs);
		m_cbShowPOIs.setText(Language.S_POIs());
		// The checked state is restored before the listener is attached, so restoring it does not
		// trigger a rebuild.
		m_cbShowPOIs.setChecked(MySettings.GetListPOIs());
		m_cbShowPOIs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MySettings.SetListPOIs(isChecked);
				
            	MyPoi.updateShownPOIsAndTracks();
        		updateList();
			}
		});
		
		m_cbShowTracks = (CheckBox) findViewById(R.id.showTracks);
		m_cbShowTracks.setText(Language.S_Tracks());
		m_cbShowTracks.setChecked(MySettings.GetListTracks());
		m_cbShowTracks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MySettings.SetListTracks(isChecked);
				
            	MyPoi.updateShownPOIsAndTracks();
        		updateList();
			}
		});

		TextView empty = (TextView) findViewById(R.id.empty);
		empty.setText(Language.S_NoResults());
		
		m_listView = getListView();
		m_listView.setEmptyView(empty);
		m_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Any scroll resets the countdown, so the next ten observer notifications skip row
				// redraws while the list moves.
				m_destressCount = 10;
			}
		});
		
		m_adapter = new POIAdapter(this, R.layout.poirow, MyPoi.getPoisSorted());
		setListAdapter(m_adapter);
		
		MyOverlayItem item = MyOverlayItem.getFocus();
		// Only a focused MyPoi supplies an initial selection; otherwise m_selectedId keeps its
		// default of 0.
		if (item != null && item instanceof MyPoi)
		{
			MyPoi poi = (MyPoi) item;
			m_selectedId = poi.getId();
		}
		
		m_quickbarView = findViewById(R.id.quickbar);
		m_btnBack = (Button) m_quickbarView.findViewById(R.id.back);
		m_btnBack.setText(Language.S_Back());
		m_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		m_btnMenu = (Button) m_quickbarView.findViewById(R.id.menu);
		m_btnMenu.setText(Language.S_Menu());
		m_btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});				
		
		m_btnSort = (Button) m_quickbarView.findViewById(R.id.sort);
		m_btnSort.setText(Language.S_Order());
		m_btnSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_SORTORDER);
			}
		});				
		
		// This first refresh also records m_shownCount, which update compares against.
		updateList();
		
        Intent intent = getIntent();
        if (null != intent)
        {
        	Log.d("POIListActivity", "> Got intent : " + intent);

        	String action = intent.getAction();
        	Bundle extras = intent.getExtras();
        	// An intent with action "import" (case ignored) and a "filename" extra starts an
        	// import at once, for PRO licenses only. Without the extra nothing happens; other
        	// licenses see a notice instead.
        	if (null != action && null != extras && action.equalsIgnoreCase("import"))
        	{
        		Log.d("POIListActivity", "> Got import request");

        		if (MySettings.LicenseType.PRO == MySettings.GetLicenseType())
        		{
		        	m_importFilepath = extras.getString("filename");
		        	if (null != m_importFilepath)
		        	{
		        		Log.d("POIListActivity", "importing: " + m_importFilepath);
			        	showDialog(DIALOG_IMPORT);
		        	}
        		}
        		else
        		{
        			// no import
					new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(Language.S_Confirm())
					.setMessage(Language.S_TrialNoImport())
					.setPositiveButton(Language.S_Ok(), null)
					.show();        			
        		}
        	}
        }
	}

	private void updateList()
	{
		// Notifies the adapter, records the list size, then scans linearly for m_selectedId and
		// scrolls to its index. For example, if the selected id sits at index 3, setSelection(3)
		// is called. If the id is not found, the scroll position is left unchanged.
		Log.d("POIListActivity", "updateList");
		
		m_adapter.notifyDataSetChanged();
		
		List<MyPoi> pois = MyPoi.getPoisSorted();
		m_shownCount = pois.size();

		for (int i = 0; i < m_shownCount; i ++)
		{
			if (m_selectedId == pois.get(i).getId())
			{
				setSelection(i);
				break;
			}
		}
	}
	
	public void update(final Observable observable, Object data)
	{
		// Observer callback, also called with nulls from onResume. A size change forces a full
		// refresh; otherwise the countdown either delays the redraw or, once it reaches 0, lets
		// only the visible rows be redrawn.
		if (MyPoi.getPoisSorted().size() != m_shownCount)
		{
			updateList();
		}
		else if (m_destressCount > 0)
		{
			m_destressCount --;
		}
		else
		{
			m_destressCount = 10;
			
			ListView lv = getListView();
			// getChildAt takes an index among the visible children, so each adapter position is
			// shifted by this offset. With no headers, first visible 20 and last 27, positions
			// 20..27 map to children 0..7.
			int firstPosition = lv.getFirstVisiblePosition() - lv.getHeaderViewsCount();
			for (int i = lv.getFirstVisiblePosition(); i <= lv.getLastVisiblePosition(); i ++)
			{
				View v = lv.getChildAt(i - firstPosition);
	        	// A position without a child view is skipped.
	        	if (null != v)
	        	{
	        		m_adapter.invalidate(v);
	        	}
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// Runs the same size check and throttle as a model notification, so entries added or
		// removed while another screen was on top are picked up on return.
		update(null, null);
	}
	
	@Override
	public void onPrepareDialog(int idDialog, Dialog dialog)
	{
		Log.d("Tracky", "onPrepareDialog");
		
		// Drops the dialog from the activity's managed set just before it is shown, so each later
		// showDialog with the same id calls onCreateDialog again. The import, export and delete
		// cases rely on this, because building their dialog is what resets the counters and starts
		// the worker.
		removeDialog(idDialog);
	}
	
	protected Dialog onCreateDialog(int id)
	{
	    // Builds the dialog for the given id. For import, export and delete, building the dialog
	    // also starts the background work it reports on. An unknown id returns null.
	    Dialog dialog = null;

	    switch (id) 
	    {
	    	case DIALOG_SORTORDER:
	    		
	    		// The preselected entry is the ordinal of the current sort order, and a click maps
	    		// its index back through SortOrderType.values(), so the label order must match the
	    		// enum order. For example, index 1 selects values()[1].
	    		dialog = new AlertDialog.Builder(this)
	    			.setIcon(R.drawable.sort)
	    			.setTitle(Language.S_Order())
	    			.setSingleChoiceItems(new String[] { Language.S_Alphabetic(), Language.S_Distance(), Language.S_Date() }, MySettings.GetSortOrderPOIs().ordinal(), new DialogInterface.OnClickListener()
				    {
				        public void onClick(DialogInterface dialog, int whichButton)
				        {
				        	MySettings.SetSortOrderPOIs(MySettings.SortOrderType.values()[whichButton]);
				        	
				        	MyPoi.updateShownPOIsAndTracks();
			        		updateList();
			        		
				            dialog.dismiss();
				        }
				    })
				    .setNegativeButton(Language.S_Cancel(), null)
				    .create();
	    		
	    		break;
	    	
	    	case DIALOG_IMPORT:
	    		
	    		// The list is hidden for the whole import, and every counter and the collected
	    		// list start fresh for each import.
	    		m_listView.setVisibility(View.GONE);
	    		m_filesCount = 0;
	    		m_filesOverwrite = 0;
	    		m_poisCount = 0;
	    		m_tracksCount = 0;
	    		m_skippedCount = 0;
	    		
	    		m_importedPois = new ArrayList<MyPoi>();
	    		
	    		final GpxImporter gpxImporter = new GpxImporter();
	    		
	    		final ProgressDialog importDialog = new ProgressDialog(this);
	    		
	    		dialog = importDialog;
	    		importDialog.setTitle(Language.S_Import() + "...");
	    		importDialog.setIcon(R.drawable.databasein);
	    		importDialog.setMessage(m_importFilepath);
	    		// Both the back-key cancel and the Cancel button ask the importer to stop.
	    		importDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						gpxImporter.cancel();
					}
				});
	    		importDialog.setButton(Language.S_Cancel(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gpxImporter.cancel();
					}
				});
	    		
	    		// Callbacks that change views post to m_handler; the counting callbacks only
	    		// update fields.
	    		gpxImporter.setOnCompletedListener(gpxImporter.new OnReadyListener()
				{
					public void onProgress(final String msg)
					{
						m_handler.post(new Runnable() {
							@Override
							public void run() {
								importDialog.setMessage(msg);
							}
						});
					}
					
					@Override
					public void onSkip(final String filename)
					{
						// Each skipped file is counted for the summary and reported in the
						// progress message.
						m_skippedCount ++;
						
						m_handler.post(new Runnable() {
							@Override
							public void run() {
								importDialog.setMessage(filename + "\n" + Language.S_GPXFileExists());
							}
						});
					}
					
					@Override
					public void onOverwrite(String filename)
					{
						m_filesOverwrite ++;
					}
					
					@Override
					public void onImport(String filename)
					{
						m_filesCount ++;
					}
					
					@Override
					public void onImported(MyPoi poi)
					{
						// Tracks and all other entries are counted separately, and every entry is
						// kept for showing on completion or deleting on cancel.
						m_importedPois.add(poi);
						
						if (poi instanceof Track)
						{
							m_tracksCount ++;
						}
						else
						{
							m_poisCount ++;
						}
					}
					
					@Override
					public void onCompleted()
					{
						// Shows the imported entries, re-sorts the shared list by the current
						// order, selects the last imported entry (or 0 if none), refreshes,
						// restores the list and dismisses the progress dialog.
						Log.d("POIListActivity", "onCompleted");
						
						m_handler.post(new Runnable() {
							@Override
							public void run() {
								try
								{
									MyPoi.show(m_importedPois);
									MyPoi.sort(MyPoi.getPoisSorted(), MySettings.GetSortOrderPOIs());

									if (0 == m_importedPois.size())
									{
										m_selectedId = 0;
									}
									else
									{
										m_selectedId = m_importedPois.get(m_importedPois.size() - 1).getId();
									}
									
									updateList();

									m_listView.setVisibility(View.VISIBLE);
									
									if (null != importDialog)
									{
										importDialog.dismiss();
									}

									// Exactly one imported entry is opened directly. For example,
									// one file holding a single track gives 1 + 0 = 1 and opens
									// POIActivity; three POIs give a summary such as "1 files (0
									// overwritten): 3 POIs, 0 tracks".
									if (1 == (m_tracksCount + m_poisCount))
									{
										startPoiActivity(m_selectedId);
									}
									else
									{
										// If no file was imported and none was skipped, the
										// summary dialog shows an empty message.
										String msg = "";
										
										if (m_filesCount > 0)
										{
											msg += String.format("%d %s\n(%d %s):\n\n%d %s, %d %s\n\n", m_filesCount, Language.S_GPXFiles(), m_filesOverwrite, Language.S_Overwritten(), m_poisCount, Language.S_POIs(), m_tracksCount, Language.S_Tracks());
										}
										
										if (m_skippedCount > 0)
										{
											msg += String.format("%d %s\n(%s)", m_skippedCount, Language.S_Skipped(), Language.S_GPXFileExists());
										}
										
										new AlertDialog.Builder(POIListActivity.this)
							    			.setIcon(R.drawable.databasein)
							    			.setTitle(Language.S_ImportDone())
							    			.setMessage(msg)
											.setPositiveButton(Language.S_Ok(), null)
											.create().show();
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						});
					}
					
					@Override
					public void onCancelled()
					{
						// Removes from the database whatever had been imported before the cancel;
						// no list refresh is done here.
						TrackyDatabase.delPoi(m_importedPois);
					}
					
					@Override
					public void onError(final String error)
					{
						m_handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(POIListActivity.this, error, Toast.LENGTH_LONG).show();
							}
						});
					}
				});
	    		
	    		// Loading runs on its own thread, started only after the listener is set, so no
	    		// callback is issued before it is registered.
	    		new Thread() {
	    			@Override
	    			public void run() {
	    				gpxImporter.load(m_importFilepath);
	    			}			
	    		}.start();
	    		
	    		break;
	    		
	    	case DIALOG_EXPORT:
	    		
	    		// Export resets the same shared counters but leaves the list visible.
	    		m_filesCount = 0;
	    		m_filesOverwrite = 0;
	    		m_poisCount = 0;
	    		m_tracksCount = 0;
	    		m_skippedCount = 0;
	    		
	    		final GpxExporter gpxExporter = new GpxExporter();
	    		
	    		final ProgressDialog exportDialog = new ProgressDialog(this);
	    		
	    		dialog = exportDialog;
	    		exportDialog.setTitle(Language.S_Export() + "...");
	    		exportDialog.setIcon(R.drawable.databaseout);
	    		exportDialog.setMessage(m_exportFilepath);
	    		exportDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						gpxExporter.cancel();
					}
				});
	    		exportDialog.setButton(Language.S_Cancel(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gpxExporter.cancel();
					}
				});
	    		
	    		gpxExporter.setOnCompletedListener(gpxExporter.new OnReadyListener()
				{
					public void onProgress(String msg)
					{
						// A final copy is needed for use inside the anonymous Runnable.
						final String finalMsg = msg;
						m_handler.post(new Runnable() {
							@Override
							public void run() {
								exportDialog.setMessage(finalMsg);
							}
						});
					}
					
					@Override
					public void onSkip(final String filename)
					{
						m_skippedCount ++;
						
						m_handler.post(new Runnable() {
							@Override
							public void run() {
								exportDialog.setMessage(filename + "\n" + Language.S_GPXFileExists());
							}
						});
					}
					
					@Override
					public void onOverwrite(String filename)
					{
						m_filesOverwrite ++;
					}
					
					@Override
					public void onExport(String filename)
					{
						m_filesCount ++;
					}
					
					@Override
					public void onExported(MyPoi poi)
					{
						// Export only counts entries; nothing is collected, so there is nothing to
						// undo on cancel.
						if (poi instanceof Track)
						{
							m_tracksCount ++;
						}
						else
						{
							m_poisCount ++;
						}
					}
					
					@Override
					public void onCompleted()
					{
						m_handler.post(new Runnable() {
							@Override
							public void run() {
								try
								{
									// Dismisses the progress dialog, then shows the same summary
									// format the import uses, with the export title and icon.
									if (null != exportDialog)
									{
										exportDialog.dismiss();
									}

									String msg = "";
								
									if (m_filesCount > 0)
									{
										msg += String.format("%d %s\n(%d %s):\n\n%d %s, %d %s\n\n", m_filesCount, Language.S_GPXFiles(), m_filesOverwrite, Language.S_Overwritten(), m_poisCount, Language.S_POIs(), m_tracksCount, Language.S_Tracks());
									}
									
									if (m_skippedCount > 0)
									{
										msg += String.format("%d %s\n(%s)", m_skippedCount, Language.S_Skipped(), Language.S_GPXFileExists());
									}
									
									new AlertDialog.Builder(POIListActivity.this)
						    			.setIcon(R.drawable.databaseout)
						    			.setTitle(Language.S_ExportDone())
						    			.setMessage(msg)
										.setPositiveButton(Language.S_Ok(), null)
										.show();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						});
					}
					
					@Override
					public void onCancelled()
					{
					}
					
					@Override
					public void onError(final String error)
					{
						m_handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(POIListActivity.this, error, Toast.LENGTH_LONG).show();
							}
						});
					}
				});
	    		
	    		new Thread() {
	    			@Override
	    			public void run() {
	    				// Saves the whole current sorted list, which is the filtered set shown on
	    				// screen, to the chosen path.
	    				gpxExporter.save(MyPoi.getPoisSorted(), m_exportFilepath);
	    			}			
	    		}.start();
	    		
	    		break;
	    		
	    	case DIALOG_DELETE:
	    		
	    		final ProgressDialog deleteDialog = new ProgressDialog(this);
	    		deleteDialog.setTitle(Language.S_Delete() + "...");
	    		// A horizontal bar whose maximum is the count computed in MENU_DELETE.
	    		deleteDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		deleteDialog.setMax(m_itemsToBeDeletedCount);
	    		
	    		dialog = deleteDialog;
	    		
	    		// Filled by the worker and consumed on the main thread once the loop ends.
	    		final ArrayList<MyPoi> deletedPois = new ArrayList<MyPoi>();
	    		
	    		final Thread t = new Thread() {
	    			@Override
	    			public void run() {
	    	    		// The count lives in a one-element array so the posted Runnables can read
	    	    		// it. Each Runnable reads it when it runs, so the bar may show a later
	    	    		// number than the one current at posting time.
	    	    		final int[] count = { 0 };
	    	    		
	    	    		// Iterates the shared list on the worker thread, deleting each non-Buddy
	    	    		// from the database immediately but deferring the in-memory removal to the
	    	    		// main thread. The interrupt check before each entry lets a cancel stop
	    	    		// before the next one; entries already deleted stay deleted.
	    	    		for (MyPoi poi : MyPoi.getPoisSorted())
	    	    		{
	    	    			if (isInterrupted())
	    	    			{
	    	    				break;
	    	    			}
	    	    			
	    	    			if (poi instanceof Buddy)
	    	    			{
	    	    				// do not delete buddies
	    	    			}
	    	    			else
	    	    			{
	    	    				count[0] ++;
	    	    				
		    	    			m_handler.post(new Runnable() {
									
									@Override
									public void run() {
			        					deleteDialog.setProgress(count[0]);
									}
								});
		    	    			
	    	    				TrackyDatabase.delPoi(poi);
	    	    				
	    	    				deletedPois.add(poi);
	    	    			}
	    	    		}
	    	    		
	    	    		// Posted even after an interrupt, so entries deleted before the cancel are
	    	    		// still removed from the list and the dialog is dismissed.
	    	    		m_handler.post(new Runnable() {
							
							@Override
							public void run() {
								MyPoi.remove(deletedPois);
	    	    				
	    	    				updateList();
	    	    				
		    					if (null != deleteDialog)
		    					{
		    						deleteDialog.dismiss();
		    					}
							}
						});
	    			}			
	    		};
	    		// The cancel listeners are attached after the start; they only interrupt the
	    		// thread, which ends at its next loop check.
	    		t.start();
	    		
	    		deleteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						t.interrupt();
					}
				});
	    		deleteDialog.setButton(Language.S_Cancel(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						t.interrupt();
					}
				});
	    		
	    		break;
	    		
	    	case DIALOG_POICREATE:
	    		
	    		// Coordinate entry for a new POI, prefilled from the current position and
	    		// committed by OK through POICreate.
	    		final Dialog coordinatesDialog = new Dialog(this, R.style.Theme_DialogLight);
				coordinatesDialog.setContentView(R.layout.coordinates);
				coordinatesDialog.setTitle(Language.S_POIAdd());
				
				final Button buttonOk = (Button) coordinatesDialog.findViewById(R.id.buttonOk);
				final Button buttonBack = (Button) coordinatesDialog.findViewById(R.id.buttonBack);
				final View osgb = coordinatesDialog.findViewById(R.id.osgb);
				final EditText grid = (EditText) coordinatesDialog.findViewById(R.id.grid);
				final EditText northing = (EditText) coordinatesDialog.findViewById(R.id.northing);
				final EditText easting = (EditText) coordinatesDialog.findViewById(R.id.easting);
				
				TextView latitude_label = (TextView) coordinatesDialog.findViewById(R.id.latitude_label);
				latitude_label.setText(Language.S_LatitudeShort());
				TextView longitude_label = (TextView) coordinatesDialog.findViewById(R.id.longitude_label);
				longitude_label.setText(Language.S_LongitudeShort());
				TextView altitude_label = (TextView) coordinatesDialog.findViewById(R.id.altitude_label);
				altitude_label.setText(Language.S_Altitude());
				
				final EditText lat_deg = (EditText) coordinatesDialog.findViewById(R.id.lat_deg);
				final EditText lat_min = (EditText) coordinatesDialog.findViewById(R.id.lat_min);
				final TextView lat_min_label = (TextView) coordinatesDialog.findViewById(R.id.lat_min_label);
				final EditText lat_sec = (EditText) coordinatesDialog.findViewById(R.id.lat_sec);
				final TextView lat_sec_label = (TextView) coordinatesDialog.findViewById(R.id.lat_sec_label);
				final EditText lon_deg = (EditText) coordinatesDialog.findViewById(R.id.lon_deg);
				final EditText lon_min = (EditText) coordinatesDialog.findViewById(R.id.lon_min);
				final TextView lon_min_label = (TextView) coordinatesDialog.findViewById(R.id.lon_min_label);
				final EditText lon_sec = (EditText) coordinatesDialog.findViewById(R.id.lon_sec);
				final TextView lon_sec_label = (TextView) coordinatesDialog.findViewById(R.id.lon_sec_label);
				final EditText et_altitude = (EditText) coordinatesDialog.findViewById(R.id.altitude);
				
				// All three values stay 0 when no location is available.
				double latitude = 0;
				double longitude = 0;
				double altitude = 0;

				Location location = MyPosition.getInstance().getLocation().getLocation();
				if (null != location)
				{
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					altitude = location.getAltitude();
				}
				
				// Shared state for all watchers: index 0 is latitude and 1 is longitude in decimal
				// degrees, and index 2 is the altitude.
				final double[] coos = { latitude, longitude, altitude };
				Log.d("POIListActivity", "lat: " + latitude);
				Log.d("POIListActivity", "lon: " + longitude);
				Log.d("POIListActivity", "alt: " + altitude);
				
				// The index modulo 3 selects the field layout: 0 shows decimal degrees, 1 shows
				// degrees and decimal minutes, 2 shows degrees, minutes and seconds.
				final int unitCoordinateIndex = Unit.GetUnitCoordinateIndex() % 3;
				
				class LatLonUpdater
				{
					/**
					 * Writes coos[0] and coos[1] into the six latitude and longitude fields in the
					 * selected format; the fields a format hides still receive zeros.
					 */
					public void update()
					{
						DecimalFormat decimalFormat6 = new DecimalFormat("0.000000");
						DecimalFormat decimalFormat4 = new DecimalFormat("0.0000");
						DecimalFormat decimalFormat0 = new DecimalFormat("0");
						
						double latDeg;
						double latMin;
						double latSec;
						double lonDeg;
						double lonMin;
						double lonSec;
						
						switch (unitCoordinateIndex)
						{
							case 0:
								
								latDeg = coos[0];
								latMin = 0;
								latSec = 0;
								lonDeg = coos[1];
								lonMin = 0;
								lonSec = 0;

								lat_deg.setText(decimalFormat6.format(latDeg));
								lat_min.setText(decimalFormat0.format(latMin));
								lat_sec.setText(decimalFormat4.format(latSec));
								lon_deg.setText(decimalFormat6.format(lonDeg));
								lon_min.setText(decimalFormat0.format(lonMin));
								lon_sec.setText(decimalFormat4.format(lonSec));
								
								break;
								
							case 1:

								// copySign keeps the sign on the degrees even when they truncate
								// to 0; minutes are computed from the unsigned remainder. For
								// example, -12.5 gives degrees -12 and minutes 30.000000, and -0.5
								// gives degrees "-0" and minutes 30.
								latDeg = Math.copySign((int) coos[0], coos[0]);
								double coos0pos = Math.abs(coos[0]);
								coos0pos -= Math.abs(latDeg);
								latMin = coos0pos * 60;
								latSec = 0;
								
								lonDeg = Math.copySign((int) coos[1], coos[1]);
								double coos1pos = Math.abs(coos[1]);
								coos1pos -= Math.abs(lonDeg);
								lonMin = coos1pos * 60;
								lonSec = 0;

								lat_deg.setText(decimalFormat0.format(latDeg));
								lat_min.setText(decimalFormat6.format(latMin));
								lat_sec.setText(decimalFormat4.format(latSec));
								lon_deg.setText(decimalFormat0.format(lonDeg));
								lon_min.setText(decimalFormat6.format(lonMin));
								lon_sec.setText(decimalFormat4.format(lonSec));
								
								break;
								
							case 2:
								
								latDeg = Math.copySign((int) coos[0], coos[0]);
								coos0pos = Math.abs(coos[0]);
								coos0pos -= Math.abs(latDeg);
								// Minutes are truncated to whole numbers and the rest becomes
								// seconds. For example, 51.5125 gives degrees 51, minutes (int)
								// 30.75 = 30, and seconds (0.5125 - 0.5) * 3600 = 45.0000.
								latMin = (int) (coos0pos * 60);
								coos0pos -= (latMin / 60.0);
								latSec = coos0pos * 3600.;

								lonDeg = Math.copySign((int) coos[1], coos[1]);
								coos1pos = Math.abs(coos[1]);
								coos1pos -= Math.abs(lonDeg);
								lonMin = (int) (coos1pos * 60);
								coos1pos -= lonMin / 60.0;
								lonSec = coos1pos * 3600.;
								
								lat_deg.setText(decimalFormat0.format(latDeg));
								lat_min.setText(decimalFormat0.format(latMin));
								lat_sec.setText(decimalFormat4.format(latSec));
								lon_deg.setText(decimalFormat0.format(lonDeg));
								lon_min.setText(decimalFormat0.format(lonMin));
								lon_sec.setText(decimalFormat4.format(lonSec));
								
								break;
						}
					}
				}
				
				final LatLonUpdater updateLatLon = new LatLonUpdater();
				
				// The OSGB fields are visible only for unit indices 0 to 2, that is, when the
				// index divided by 3 is 0.
				osgb.setVisibility(0 == Unit.GetUnitCoordinateIndex() / 3 ? View.VISIBLE : View.GONE);
				
				// Guards against re-entry: when one watcher writes other fields, their watchers
				// see the flag set and return. For example, the OSGB watcher rewrites the latitude
				// fields without the latitude watcher rewriting the grid fields in turn.
				final boolean[] ignoreUpdate = new boolean[1];
				TextWatcher latlonTextWatcher = new TextWatcher() {
		            public void afterTextChanged(Editable s)
		            {
		            	if (false == ignoreUpdate[0])
		            	{
		            		ignoreUpdate[0] = true;
		            		
		            		try
		            		{
		            			// Each axis is parsed on its own, and a parse failure sets only
		            			// that axis to 0.
		            			double latDeg = Double.parseDouble(lat_deg.getText().toString());
		            			double latMin = Double.parseDouble(lat_min.getText().toString());
		            			double latSec = Double.parseDouble(lat_sec.getText().toString());
		            			// The sign is taken from the degrees field alone, because minutes
		            			// and seconds are shown unsigned. So -1 deg 15 min parses back to
		            			// -1.25, and -0 deg 15 min to -0.25.
		            			if (0.0 <= Math.copySign(1.0, latDeg))
		            			{
		            				coos[0] = latDeg + (latMin / 60.0) + (latSec / 3600.0);
		            			}
		            			else
		            			{
		            				coos[0] = latDeg - (latMin / 60.0) - (latSec / 3600.0);
		            			}
		            		}
		            		catch (Exception e)
		            		{
		            			coos[0] = 0;
		            			Log.e("POIListActivity", "could not parse latitude");
		            		}

		            		try
		            		{
		            			double lonDeg = Double.parseDouble(lon_deg.getText().toString());
		            			double lonMin = Double.parseDouble(lon_min.getText().toString());
		            			double lonSec = Double.parseDouble(lon_sec.getText().toString());
		            			if (0.0 <= Math.copySign(1.0, lonDeg))
		            			{
		            				coos[1] = lonDeg + (lonMin / 60.0) + (lonSec / 3600.0);
		            			}
		            			else
		            			{
		            				coos[1] = lonDeg - (lonMin / 60.0) - (lonSec / 3600.0);
		            			}
		            		}
		            		catch (Exception e)
		            		{
		            			coos[1] = 0;
		            			Log.e("POIListActivity", "could not parse longitude");
		            		}
		            		
		            		// The converted text is split on spaces into grid, northing and
		            		// easting; a null result or any other part count leaves all three
		            		// fields showing "?".
		            		String osgbStr = OSGB.WGS84ToOSGB(coos[0], coos[1]);
		            		
		            		String gridStr = "?";
		            		String northingStr = "?";
		            		String eastingStr = "?";
		            		
		            		if (null != osgbStr)
		            		{
		            			String[] osgbStrParts = osgbStr.split(" ");
		            			if (3 == osgbStrParts.length)
		            			{
		            				gridStr = osgbStrParts[0];
		            				northingStr = osgbStrParts[1];
		            				eastingStr = osgbStrParts[2];
		            			}
		            		}
		            		
		        			grid.setText(gridStr);
				            northing.setText(northingStr);
				            easting.setText(eastingStr);
		            		
		            		ignoreUpdate[0] = false;
		            	}
		            }
		            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		            public void onTextChanged(CharSequence s, int start, int before, int count) {}
				};
				
				lat_deg.addTextChangedListener(latlonTextWatcher);
				lat_min.addTextChangedListener(latlonTextWatcher);
				lat_sec.addTextChangedListener(latlonTextWatcher);
				lon_deg.addTextChangedListener(latlonTextWatcher);
				lon_min.addTextChangedListener(latlonTextWatcher);
				lon_sec.addTextChangedListener(latlonTextWatcher);
				
				TextWatcher altitudeTextWatcher = new TextWatcher() {
		            public void afterTextChanged(Editable s)
		            {
		            	if (false == ignoreUpdate[0])
		            	{
		            		// Altitude changes only coos[2]; no other field depends on it, but the
		            		// flag is still held while parsing.
		            		ignoreUpdate[0] = true;
		            		
		            		try
		            		{
		            			String value = et_altitude.getText().toString().trim();
		            			coos[2] = Unit.ParseAltitudeText(value);
		            		}
		            		catch (Exception e)
		            		{
		            			coos[2] = 0;
		            			Log.e("POIListActivity", "could not parse altitude");
		            		}
		            			            		
		            		ignoreUpdate[0] = false;
		            	}
		            }
		            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		            public void onTextChanged(CharSequence s, int start, int before, int count) {}
				};
				
				et_altitude.addTextChangedListener(altitudeTextWatcher);
				
				TextWatcher osgbTextWatcher = new TextWatcher() {
		            public void afterTextChanged(Editable s)
		            {
		            	if (false == ignoreUpdate[0])
		            	{
		            		ignoreUpdate[0] = true;
		            		
		            		try
		            		{
		            			// The three fields are joined with single spaces for OSGBToWGS84.
		            			// A null result sets both coordinates to 0, and the degree fields
		            			// are then rewritten while the flag is held.
		            			String osgbStr =
		            				grid.getText().toString().trim()
		            				+ " " + northing.getText().toString().trim()
		            				+ " " + easting.getText().toString().trim();
	            				double[] osgbCoos = OSGB.OSGBToWGS84(osgbStr);
	            				
	            				if (null == osgbCoos)
	            				{
	            					coos[0] = 0;
	            					coos[1] = 0;
	            				}
	            				else
	            				{
	            					coos[0] = osgbCoos[0];
	            					coos[1] = osgbCoos[1];
	            				}
	            				
	            				updateLatLon.update();
		            		}
		            		catch (Exception e)
		            		{
		            			coos[0] = 0;
		            			coos[1] = 0;
		            			Log.e("POIListActivity", "could not parse osgb");
		            		}
		            		
		            		ignoreUpdate[0] = false;
		            	}
		            }
		            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		            public void onTextChanged(CharSequence s, int start, int before, int count) {}
				};
				
				grid.addTextChangedListener(osgbTextWatcher);
				northing.addTextChangedListener(osgbTextWatcher);
				easting.addTextChangedListener(osgbTextWatcher);
				
				// Runs after the watchers are attached with the flag clear, so each setText also
				// fires the latitude and longitude watcher, which fills the OSGB fields; the OSGB
				// watcher skips because that watcher holds the flag.
				updateLatLon.update();
				
				{
					// Converts dp to pixels, rounding by adding 0.5 before truncating. For
					// example, 50 dp at density 1.5 gives (int) 75.5 = 75 px; decimal degrees get
					// 150 dp.
					int dim = 0 < unitCoordinateIndex ? 50 : 150;
					int widthPixels = (int) ((dim * MySettings.GetDisplayMetrics().density) + 0.5f);
					lat_deg.setWidth(widthPixels);
				}
				{
					int dim = 1 < unitCoordinateIndex ? 50 : 150;
					// The minutes field is narrowed to 50 dp only in format 2, where seconds take
					// the remaining space.
					int widthPixels = (int) ((dim * MySettings.GetDisplayMetrics().density) + 0.5f);
					
					// Minutes are shown for formats 1 and 2, and seconds only for format 2.
					int visibility = 0 < unitCoordinateIndex ? View.VISIBLE : View.GONE;
					lat_min.setWidth(widthPixels);
					lat_min.setVisibility(visibility);
					lat_min_label.setVisibility(visibility);
					lon_min.setVisibility(visibility);
					lon_min_label.setVisibility(visibility);
				}
				{
					int visibility = 1 < unitCoordinateIndex ? View.VISIBLE : View.GONE;
					lat_sec.setVisibility(visibility);
					lat_sec_label.setVisibility(visibility);
					lon_sec.setVisibility(visibility);
					lon_sec_label.setVisibility(visibility);
				}

				// This setText fires the altitude watcher, so coos[2] is replaced by whatever
				// ParseAltitudeText returns for the displayed unit value.
				et_altitude.setText(Float.toString(Unit.GetAltitudeValue((float)altitude)));

				buttonBack.setText(Language.S_Back());
				buttonBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						coordinatesDialog.dismiss();
					}
				});
				
				buttonOk.setText(Language.S_Ok());
				buttonOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Creates the POI from the values currently held in coos, not by
						// re-reading the fields.
						coordinatesDialog.dismiss();
						
		    			POICreate(coos[0], coos[1], coos[2]);
					}
				});
				
				dialog = coordinatesDialog;
	    		
	    		break;
	    }

	    return dialog;
	}
	
	private void startPoiActivity(long id)
	{
		// Opens POIActivity for the given id without a transition animation; its result arrives
		// under ACTIVITY_POI.
		Intent intent = new Intent(this, POIActivity.class);
		intent.putExtra("id", id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, ACTIVITY_POI);
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long poiId)
	{
		// The adapter's row id is used as the POI id and remembered so the row is selected again
		// after returning.
		m_selectedId = poiId;
		startPoiActivity(poiId);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		// Only RESULT_OK is handled; any other result leaves the list as it is.
		if (Activity.RESULT_OK == resultCode)
		{
			switch (requestCode)
			{
				case ACTIVITY_POI:
					
					// A "Back" or "Navigate" result from POIActivity is passed on unchanged to
					// this activity's caller and closes the list; any other result selects the
					// returned "poiId".
					if (null != data && null != data.getAction() && (data.getAction().equalsIgnoreCase("Back") || data.getAction().equalsIgnoreCase("Navigate")))
					{
						setResult(Activity.RESULT_OK, data);
						finish();
					}
					else
					{
						m_selectedId = data.getExtras().getLong("poiId");
						
						// The refresh is posted, so it runs after this callback has returned.
						m_handler.post(new Runnable()
						{
							public void run()
							{					
								updateList();
							}
						});
					}
					break;
					
				case ACTIVITY_SELECTFILEFORIMPORT:
					
					if (null != data)
					{
						Bundle b = data.getExtras();
						if (null != b)
						{
							if (b.containsKey("filename"))
							{
								String filename = b.getString("filename");
								if (filename.startsWith("file://"))
								{
									filename = filename.substring(7);
								}
								m_importFilepath = filename;
								showDialog(DIALOG_IMPORT);
							}
						}
					}
					break;
					
				case ACTIVITY_SELECTFILEFOREXPORT:
					
					if (null != data)
					{
						Bundle b = data.getExtras();
						if (null != b)
						{
							if (b.containsKey("filename"))
							{
								String filename = b.getString("filename");
								if (filename.startsWith("file://"))
								{
									filename = filename.substring(7);
								}
								m_exportFilepath = filename;
								showDialog(DIALOG_EXPORT);
							}
						}
					}
					break;
			}
		}
	}
	
	private void POICreate(double latitude, double longitude, double altitude)
	{
    	// GeoPoint takes integer microdegrees, and the cast truncates toward zero. For example,
    	// 51.5125 becomes 51512500.
    	GeoPoint geoPoint = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
		// The new entry gets the current date-time text, an empty string and the blue pin icon; it
		// is shown and then opened for editing.
		MyPoi poi = MyPoi.createNew(geoPoint, (float) altitude, Unit.GetDateTimeNowText(), "", R.drawable.xpinblue);
    	poi.show();
		
		Intent intent = new Intent(this, POIActivity.class);
		intent.putExtra("id", poi.getId());
		startActivityForResult(intent, ACTIVITY_POI);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean supRetVal = super.onPrepareOptionsMenu(menu);
		
		// The menu is rebuilt on every opening, so it is cleared first to avoid duplicate items.
		menu.clear();

		menu.add(0, MENU_POICREATE, 0, Language.S_POIAdd()).setIcon(R.drawable.poicreate);
		
		TrackyRecordingService recordingService = TrackyRecordingService.getInstance();
		if (null != recordingService)
		{
			// Recording is offered only while the service instance exists and the license is
			// neither COMPASS nor FIND; the label switches between stop and record.
			if (MySettings.LicenseType.COMPASS != MySettings.GetLicenseTypeBasedOnPackageName(this) && MySettings.LicenseType.FIND != MySettings.GetLicenseTypeBasedOnPackageName(this))
			{
				menu.add(0, MENU_RECORD, 0, recordingService.getRecording() ? Language.S_Stop() : Language.S_RecordTrack()).setIcon(R.drawable.record);
			}
		}
		
		// Delete and Export appear only if at least one non-Buddy entry is in the shown list,
		// because bulk delete skips Buddies.
		boolean nonBuddiesExist = false;
		for (MyPoi poi : MyPoi.getPoisSorted())
		{
			if (!(poi instanceof Buddy))
			{
				nonBuddiesExist = true;
				break;
			}
		}
		
		if (nonBuddiesExist)
		{
			menu.add(0, MENU_DELETE, 0, Language.S_Delete()).setIcon(R.drawable.deletelarge);
		}
		
		if (MySettings.LicenseType.COMPASS != MySettings.GetLicenseTypeBasedOnPackageName(this) && MySettings.LicenseType.FIND != MySettings.GetLicenseTypeBasedOnPackageName(this))
		{
			menu.add(0, MENU_IMPORT, 0, Language.S_Import()).setIcon(R.drawable.databasein);
			
			if (nonBuddiesExist)
			{
				menu.add(0, MENU_EXPORT, 0, Language.S_Export()).setIcon(R.drawable.databaseout);
			}
		}
		
		return supRetVal;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
			case MENU_POICREATE:
				handled = true;
				showDialog(DIALOG_POICREATE);
				break;
				
			case MENU_RECORD:
				handled = true;
				final TrackyRecordingService recordingService = TrackyRecordingService.getInstance();
				if (null != recordingService)
				{
					if (recordingService.getRecording())
					{
						// A running recording with a track asks for confirmation before stopping;
						// without a track it stops at once.
						final Track track = recordingService.getRecordingTrack();
						if (null != track)
						{
							new AlertDialog.Builder(this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(Language.S_Confirm())
							.setMessage(Language.S_StopRecordingSure())
							.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int whichButton)
						        {
									recordingService.stopRecording(false);
						        }
					    	})
					    	.setNegativeButton(Language.S_Cancel(), null)
					    	.show();
						}
						else
						{
							recordingService.stopRecording(false);
						}
					}
					else
					{
						recordingService.startRecording();
					}
				}
				break;
				
			case MENU_SORT:
				handled = true;
				showDialog(DIALOG_SORTORDER);
				break;
				
			case MENU_DELETE:
				
				handled = true;

				int poisToBeDeletedCount = 0;
				int tracksToBeDeletedCount = 0;

				for (MyPoi poi : MyPoi.getPoisSorted())
				{
					// Buddy and Track are tested before the general MyPoi case, so Buddies are
					// never counted and Tracks are counted only once.
					if (poi instanceof Buddy)
					{
						// do not delete buddies
					}
					else if (poi instanceof Track)
					{
						tracksToBeDeletedCount ++;
					}
					else if (poi instanceof MyPoi)
					{
						poisToBeDeletedCount ++;
					}
				}
				
				// Must be set before DIALOG_DELETE is built, since that dialog uses it as its
				// progress maximum.
				m_itemsToBeDeletedCount = poisToBeDeletedCount + tracksToBeDeletedCount;

				String msg = String.format("%s?\n\n%d %s\n%d %s", Language.S_Delete(), poisToBeDeletedCount, Language.S_POIs(), tracksToBeDeletedCount, Language.S_Tracks());
				
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(Language.S_Confirm())
				.setMessage(msg)
				.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton)
			        {
						showDialog(DIALOG_DELETE);
			        }
		    	})
		    	.setNegativeButton(Language.S_Cancel(), null)
		    	.create().show();
								
				break;
				
			case MENU_IMPORT:

				handled = true;
				
        		// Import is limited to PRO licenses. The file explorer lets the user choose a file
        		// or a folder, and the chosen path returns through ACTIVITY_SELECTFILEFORIMPORT.
        		if (MySettings.LicenseType.PRO == MySettings.GetLicenseType())
        		{
					Intent intent = new Intent(this, FileExplorerActivity.class);
					intent.setAction(Language.S_Import());
					intent.putExtra("file", true);
					intent.putExtra("folder", true);
					
					startActivityForResult(intent, ACTIVITY_SELECTFILEFORIMPORT);
        		}
        		else
        		{
        			// no import
					new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(Language.S_Confirm())
					.setMessage(Language.S_TrialNoImport())
					.setPositiveButton(Language.S_Ok(), null)
					.show();        			
        		}

				break;
				
			case MENU_EXPORT:

				handled = true;

        		// Export is limited to PRO licenses, and only a folder can be picked as the
        		// target.
        		if (MySettings.LicenseType.PRO == MySettings.GetLicenseType())
        		{
					Intent intent = new Intent(this, FileExplorerActivity.class);
					intent.setAction(Language.S_Export());
					intent.putExtra("folder", true);
					
					startActivityForResult(intent, ACTIVITY_SELECTFILEFOREXPORT);
        		}
        		else
        		{
        			// no export
					new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(Language.S_Confirm())
					.setMessage(Language.S_TrialNoExport())
					.setPositiveButton(Language.S_Ok(), null)
					.show();        			
        		}
				
				break;
		}
		
		// False for any id not handled above.
		return handled;
	}
}
