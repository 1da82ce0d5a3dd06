/*
 * Shows a track's analysis chart in a panel: a TrackalyzerOverlay and a TrackalyzerContent, two
 * axis spinners, four colour swatches and a text area about the selected point. Both chart views
 * get a back-reference to this panel. The panel exposes the track and the current y-range through
 * getters. setTrack stores the track and starts UpdateHandler, which every 100 ms recomputes the
 * y-range and redraws until the track's analyzer reports completion. Each selection from the
 * content view rebuilds the info text and starts address and street-view lookups for the selected
 * point. Those callbacks dereference m_track, so setTrack must have been given a track before
 * selections arrive.
 */
package obbenex.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.mapsforge.android.maps.GeoPoint;

import obbenex.com.ColorPickerDialog;
import obbenex.com.R;
import obbenex.overlay.FeaturePoint;
import obbenex.overlay.Track;
import obbenex.overlay.TrackPoint;
import obbenex.utils.Language;
import obbenex.utils.LookupAddressTask;
import obbenex.utils.LookupStreetViewTask;
import obbenex.utils.MySettings;
import obbenex.utils.Unit;

public class Trackalyzer extends LinearLayout {

    private TrackalyzerOverlay m_trackalyzerOverlay;

    private TrackalyzerContent m_trackalyzerContent;
    
    private Track m_track;
   
    private TextView m_styleLabel;
    private LineView m_styleDefault;
    private Button m_editStyleDefault;
    private LineView m_stylePlus;
    private Button m_editStylePlus;
    private LineView m_styleZero;
    private Button m_editStyleZero;
    private LineView m_styleMin;
    private Button m_editStyleMin;
    /**
     * Cleared on every new selection and by clearOnSelection. It is set only when a street-view
     * reply arrives for the point that is still selected, and is true only if that reply carried a
     * bitmap.
     */
    private boolean m_streetviewSupported = false;
    
    private final TextView m_selection_info;
    private final ImageView m_selection_icon;
    private final TextView m_selection_featurepointinfo;
    private final TextView m_address_info;

    private final Handler m_handler = new Handler();	
 	/**
 	 * Shared buffer that holds the selection label. It is filled by the Unit helpers and then
 	 * appended to before it is passed to setText.
 	 */
 	private StringBuffer m_scratch = new StringBuffer(128);

    /**
     * Vertical range in display units, recomputed by updateYaxis. m_spany always equals m_maxy -
     * m_miny.
     */
    private float m_miny, m_maxy, m_spany;

 	/**
 	 * Drives the periodic redraw while the track is still being analyzed.
 	 */
 	private UpdateHandler m_updateHandler = new UpdateHandler();	

 	
	public Trackalyzer(Context context, AttributeSet set)
	{
		super(context, set);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout to this panel, so the plain findViewById
		// calls below find its children.
		final View myView = inflater.inflate(R.layout.trackalyzer, this);
		
		((ImageView)findViewById(R.id.headerTrackalyzer, R.id.icon)).setImageResource(R.drawable.trackalyzer);		
		((TextView)findViewById(R.id.headerTrackalyzer, R.id.title)).setText(Language.S_Trackalyzer());		

		m_styleLabel = (TextView)findViewById(R.id.style);		
		m_styleLabel.setText(Language.S_Style());		

		m_styleDefault = (LineView)findViewById(R.id.lineview_default);
		m_editStyleDefault = (Button)findViewById(R.id.button_default);
		m_editStyleDefault.setOnClickListener(new OnClickListener() {
			public void onClick(View v) 
			{
				// Colour codes are decoded in EditStyleDialog: 1 is plus, 0 is zero, -1 is min,
				// and any other value, here 2, is the default track colour.
				EditStyleDialog(2);
			}	
			});
		
		m_stylePlus = (LineView)findViewById(R.id.lineview_plus);
		m_editStylePlus = (Button)findViewById(R.id.button_plus);
		m_editStylePlus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) 
			{
				EditStyleDialog(1);
			}	
			});

		
		m_styleZero = (LineView)findViewById(R.id.lineview_zero);
		m_editStyleZero = (Button)findViewById(R.id.button_zero);
		m_editStyleZero.setOnClickListener(new OnClickListener() {
			public void onClick(View v) 
			{
				EditStyleDialog(0);
			}	
			});		

		m_styleMin = (LineView)findViewById(R.id.lineview_min);
		m_editStyleMin = (Button)findViewById(R.id.button_min);
		m_editStyleMin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) 
			{
				EditStyleDialog(-1);
			}	
			});		
		
		m_selection_info = (TextView)myView.findViewById(R.id.selection_info);
		m_selection_icon = (ImageView)myView.findViewById(R.id.selection_icon);
		m_selection_featurepointinfo = (TextView)myView.findViewById(R.id.selection_featurepointinfo);
		m_address_info = (TextView)myView.findViewById(R.id.address_info);
		// The selection widgets stay hidden until the first selection fills them.
		m_selection_info.setVisibility(View.GONE);
		m_selection_icon.setVisibility(View.GONE);
		m_selection_featurepointinfo.setVisibility(View.GONE);
		m_address_info.setVisibility(View.GONE);
		
		m_trackalyzerOverlay = (TrackalyzerOverlay) myView.findViewById(R.id.trackalyzerOverlay);
		m_trackalyzerOverlay.setTrackalyzer(this);
		
		m_trackalyzerContent = (TrackalyzerContent) myView.findViewById(R.id.trackalyzerContent);
		m_trackalyzerContent.setTrackalyzer(this);
		m_trackalyzerContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, android.view.MotionEvent event) {
				// Masking strips the pointer-index bits. DOWN is ignored, and only MOVE and UP
				// move the selection. Returning true for every event, DOWN included, keeps the
				// gesture's later events coming to this listener.
				int action = (event.getAction() & MotionEvent.ACTION_MASK);
				if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
				{
					m_trackalyzerContent.setSelection(event.getX(), event.getY());
				}
				return true;
			}
			});
		
		m_trackalyzerContent.setOnSelectionListener(m_trackalyzerContent.new OnSelectionListener(){
			public void onSelection(float distance, long time, float altitude, float speed, FeaturePoint p)
			{
				m_streetviewSupported = false;
				// keep the address box height while the new address is looked up
				String[] lines = m_address_info.getText().toString().split("\n");
				String label = "";
				for(int i = 0; i < lines.length -1; i++)
					label += "\n";
				m_address_info.setText(label);
				
				TrackPoint tp = m_track.getSelectedTrackPoint();
				if (tp != null)
				{
					
					LookupStreetViewTask lookupStreetViewTask = new LookupStreetViewTask();
					// Results can come back after the selection has moved, so each listener
					// compares the returned point with the currently selected one.
					lookupStreetViewTask.lookup(
							tp.getPoint(), 
							40,
							10,
							lookupStreetViewTask.new OnReadyListener(){
						@Override
						public void onCompleted(GeoPoint point, Bitmap bitmap){
							// A reply for a point that is no longer selected is dropped.
							TrackPoint selected = m_track.getSelectedTrackPoint();
							if (null != selected && point.equals(selected.getPoint()))
								m_streetviewSupported = (bitmap != null);
						}
					});

					LookupAddressTask lookupAddressTask = new LookupAddressTask();
					lookupAddressTask.lookup(getContext(), 
							tp.getPoint(), 
							19,
							lookupAddressTask.new OnReadyListener(){
						public void onCompleted(GeoPoint point, final String address){
							// A reply is shown only if it is for the point that is still selected.
							TrackPoint selected = m_track.getSelectedTrackPoint();
							if (null != selected && point.equals(selected.getPoint()))
							{
								// Posting runs the view update on the thread that created
								// m_handler, which is the thread that constructed this panel.
								m_handler.post(new Runnable() { public void run() {
									m_address_info.setText(address);
									m_address_info.setVisibility(View.VISIBLE);
								}});
							}
						}
					});
				}
				
				if (MySettings.GetTrackalyzerDistanceBased())
				{
					Unit.GetDistanceText(distance, m_scratch);
					// Percentage of the total distance: 2500 out of 10000 gives 25. The float
					// result is truncated by the int cast.
					int percent = (int) (100 * distance / m_track.getAnalyzer().getDistance());
					m_scratch.append(" (");
					m_scratch.append(percent);
					m_scratch.append("%)");	
				} else {
					// time is divided by 1000 as a long before formatting. The percentage uses the
					// raw value: 30000 against a total of 120000 gives 25.
					Unit.GetTimeText(time/1000, m_scratch);
					int percent = (int) (100.0f * time / m_track.getAnalyzer().getTimeTotal(false));
					m_scratch.append(" (");
					m_scratch.append(percent);
					m_scratch.append("%)");	
				}
				m_scratch.append(" / ");
				// Both speed styles show the speed at the selection; the three altitude styles
				// show altitude.
				if (MySettings.TrackStyleType.SPEED_AVG == MySettings.GetTrackalyzerStyle() || MySettings.TrackStyleType.SPEED_PLUS_MIN == MySettings.GetTrackalyzerStyle())
				{
					Unit.CatSpeedText(speed, m_scratch);
				} else {			
					Unit.CatAltitudeText(altitude, m_scratch);
				}
				m_selection_info.setText(m_scratch);
				m_selection_info.setVisibility(View.VISIBLE);
				if (p == null)
				{
					m_selection_icon.setVisibility(View.GONE);
					m_selection_featurepointinfo.setVisibility(View.GONE);
				} else {
					m_selection_icon.setImageResource(p.getResourceID());
					m_selection_icon.setVisibility(View.VISIBLE);
					m_selection_featurepointinfo.setText(p.getTitle());
					m_selection_featurepointinfo.setVisibility(View.VISIBLE);
				}
			}
		});
// y-axis: Altitude / Speed, Avg / +-
		((TextView)findViewById(R.id.yaxis)).setText(Language.S_Vertical());		
		Spinner yaxisSpinner = (Spinner) myView.findViewById(R.id.yaxisSpinner);
        // Option positions are used directly as TrackStyleType ordinals, both for the initial
        // selection and in onItemSelected, so this order must match the enum's declaration order.
        String yaxisSpinnerOptions[] = new String[]{
        		Language.S_Altitude()+"\n\t"+Language.S_Style().toLowerCase()+": "+Language.S_None().toLowerCase()+" (*)"
        		, Language.S_Altitude()+"\n\t"+Language.S_Style().toLowerCase()+": "+Language.S_Avg().toLowerCase()
        		, Language.S_Altitude()+"\n\t"+Language.S_Style().toLowerCase()+": "+Language.S_Slope().toLowerCase()
        		, Language.S_Speed()+"\n\t"+Language.S_Style().toLowerCase()+": "+Language.S_Avg().toLowerCase()
        		, Language.S_Speed()+"\n\t"+Language.S_Style().toLowerCase()+": "+"+/-"
        		};
        ArrayAdapter<String> yaxisSpinnerAdapter = new ArrayAdapter<String>(getContext(), 
        		R.layout.my_spinner_textview, yaxisSpinnerOptions);
        yaxisSpinner.setAdapter(yaxisSpinnerAdapter);
        yaxisSpinner.setSelection(MySettings.GetTrackalyzerStyle().ordinal());
        yaxisSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
				MySettings.SetTrackalyzerStyle(MySettings.TrackStyleType.values()[pos]);

				// Re-fires the selection callback so the label switches between speed and
				// altitude. The y-range update and redraw are then posted to m_handler.
				m_trackalyzerContent.forceOnSelection();
				m_handler.post(new Runnable() { public void run() {
					updateYaxis();
					m_trackalyzerOverlay.invalidate();
					m_trackalyzerContent.invalidate();
				}});
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
// x-axis: time, distance
        ((TextView)findViewById(R.id.xaxis)).setText(Language.S_Horizontal());		
		Spinner xaxisSpinner = (Spinner) myView.findViewById(R.id.xaxisSpinner);
        String xaxisSpinnerOptions[] = new String[]{
        		Language.S_Time()+"\n"
        		, Language.S_Distance()+"\n"
        		};
        ArrayAdapter<String> xaxisSpinnerAdapter = new ArrayAdapter<String>(getContext(), 
        		R.layout.my_spinner_textview, xaxisSpinnerOptions);
        xaxisSpinner.setAdapter(xaxisSpinnerAdapter);
        // Position 1 means distance-based and position 0 means time-based, matching the check in
        // onItemSelected.
        xaxisSpinner.setSelection(MySettings.GetTrackalyzerDistanceBased()?1:0);
        xaxisSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
				// Only a redraw is needed here. The selection label picks time or distance the
				// next time a selection fires.
				MySettings.SetTrackalyzerDistanceBased(1==pos);

				m_trackalyzerOverlay.invalidate();
				m_trackalyzerContent.invalidate();
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Seeds the picker with the colour that colorType selects. Any value other than 1, 0 or -1
	 * falls back to the default track colour, both here and when the choice is saved.
	 */
	private void EditStyleDialog(final int colorType) {
		int color = m_track.getColor();
		switch (colorType)
		{
		case 1: color = m_track.getColorPlus(); break;
		case 0: color = m_track.getColorZero(); break;
		case -1: color = m_track.getColorMin(); break;
		}
	
		final ColorPickerDialog dialog = new ColorPickerDialog(getContext(), color);
		dialog.setAlphaSliderVisible(true);
		dialog.setButton(Language.S_Ok(), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface d, int which) {
				int color = dialog.getColor();
				switch (colorType)
				{
				case 1:
					m_track.setColorPlus(color);
					m_stylePlus.setColor(color);
					m_stylePlus.invalidate();
					break;
				case 0:
					m_track.setColorZero(color);
					m_styleZero.setColor(color);
					m_styleZero.invalidate();
					break;
				case -1:
					m_track.setColorMin(color);
					m_styleMin.setColor(color);
					m_styleMin.invalidate();
					break;
				default:
					m_track.setColor(color);
					m_styleDefault.setColor(color);
					m_styleDefault.invalidate();
					break;
				}
				// The chart is redrawn as well as the swatch, since it is drawn with the track's
				// colours.
				m_trackalyzerContent.invalidate();
			}});
		// With a null listener the cancel button only closes the dialog, and the track keeps its
		// colours.
		dialog.setButton2(Language.S_Cancel(), (DialogInterface.OnClickListener) null);
		dialog.show();
	}

   /**
    * Uses INVISIBLE rather than GONE, so the widgets keep their layout space. It then asks the
    * content view to fire its selection again.
    */
   public void clearOnSelection() {
		m_streetviewSupported = false;
		m_address_info.setVisibility(View.INVISIBLE);
		m_selection_info.setVisibility(View.INVISIBLE);
		m_selection_icon.setVisibility(View.INVISIBLE);
		m_selection_featurepointinfo.setVisibility(View.INVISIBLE);
		m_trackalyzerContent.forceOnSelection();
	}

	/**
	 * Finds a child inside a named parent, as in the header's icon and title. If the parent id is
	 * not found, parentView is null and the second lookup throws.
	 */
	private View findViewById(int myParentViewId, int inChildViewId )
	{
		  View parentView = findViewById( myParentViewId );
		  View childView = parentView.findViewById( inChildViewId );

		  return childView;
	}
	
	public Track getTrack()
	{
		return m_track;
	}
	public float getMinY()
	{
		return m_miny;
	}
	public float getMaxY()
	{
		return m_maxy;
	}
	public float getSpanY()
	{
		return m_spany;
	}
	
	/**
	 * Speed styles span from 0 up to the larger of the analyzer's maximum speed and 50.0f/3.6f,
	 * converted by Unit. Altitude styles span at least 80 converted units: with min 100 and max
	 * 130 in a unit where GetAltitudeValue(1) is 1, m_maxy becomes max(130, 180) = 180 and m_spany
	 * becomes 80.
	 */
	private void updateYaxis()
	{
		Log.v("Trackalyzer", "updateYaxis");
		if (m_track == null)
			return;
		if (MySettings.TrackStyleType.SPEED_AVG == MySettings.GetTrackalyzerStyle() || MySettings.TrackStyleType.SPEED_PLUS_MIN == MySettings.GetTrackalyzerStyle())
		{
	        m_miny = 0;
	        m_maxy = Unit.GetSpeedValue(Math.max(m_track.getAnalyzer().getSpeedMax(), 50.0f/3.6f));
	        m_spany = m_maxy - m_miny;
		} else
		{
			m_miny = Unit.GetAltitudeValue(m_track.getAnalyzer().getAltitudeMin());
			m_maxy = Unit.GetAltitudeValue(m_track.getAnalyzer().getAltitudeMax());
		
			final float minimalSpany = 80.0f;
			float maxy = m_miny + Unit.GetAltitudeValue(1.0f) * minimalSpany;
			m_maxy = Math.max(m_maxy, maxy);
	        m_spany = m_maxy - m_miny;
		}
	}
	
	/**
	 * A null track is accepted; the swatches are left unchanged and the next resume simply redraws
	 * once.
	 */
	public void setTrack(Track track)
	{
		m_track = track;
		Log.v("Track", track == null ? "deleting track" : "setting track");
		if (track != null)
		{
			m_styleDefault.setColor(track.getColor());
			m_stylePlus.setColor(track.getColorPlus());
			m_styleZero.setColor(track.getColorZero());
			m_styleMin.setColor(track.getColorMin());
		}
		m_updateHandler.resume();
	}

	/**
	 * Drops the pending poll message, which stops the redraw loop until resume is called.
	 */
	public void pause()
	{
		m_updateHandler.pause();
	}
	
	public void resume()
	{
		m_updateHandler.resume();
	}
	
	class UpdateHandler extends Handler 
	{
		@Override
		public synchronized void handleMessage(Message message) 
		{
			if (MySettings.LogBackgroundProcesses)
			{
				Log.v("Trackalyzer", "handleMessage");
			}
			resume();
		}

		public synchronized void pause()
		{
			removeMessages(0);
		}

		// redraws and keeps polling until the track analysis is complete
		public synchronized void resume()
		{
			// Done when there is no track, or when the analyzer and the track points both exist
			// and the analyzer reports completion. A track with no analyzer keeps polling.
			boolean done = (m_track == null || ((m_track != null && m_track.getAnalyzer() != null ) && (m_track.getTrackPoints() != null && m_track.getAnalyzer().isComplete())));
			Log.v("TripInfoView", "resume (done: "+Boolean.toString(done)+")");
			// A redraw is posted on every call, so even the final, completed state gets drawn
			// once.
			m_handler.post(new Runnable() { public void run() {
				updateYaxis();
				m_trackalyzerOverlay.invalidate();
				m_trackalyzerContent.invalidate();
			}});
			// Message 0 is the only message that pause removes, so this is the only pending work
			// pause can cancel.
			if (!done)
			   sendMessageDelayed(obtainMessage(0), 100);
		}
	}	
	/**
	 * Read-only view of the flag that the street-view lookup sets for the current selection.
	 */
	public boolean streetviewSupported()
	{
		return m_streetviewSupported;
	}
}
