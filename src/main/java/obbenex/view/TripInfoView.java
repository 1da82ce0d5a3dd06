/*
 * A compound view that inflates the trip-info layout and shows distance, altitude, slope, time and
 * speed figures from an Analyzer, or "?" in every value cell when none is set. The constructor
 * caches each caption, value and icon widget, fills the captions once and shows the empty state.
 * After that, setAnalyzer, the exclude-stops checkbox and resume all go through
 * UpdateHandler.resume, which posts updateContents to the UI handler. While an analyzer is set and
 * not complete, it also queues a message that repeats this every 300 ms. pause drops the queued
 * message, so the ticking stops until resume is called again.
 */
package obbenex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obbenex.com.R;
import obbenex.utils.Analyzer;
import obbenex.utils.Language;
import obbenex.utils.MySettings;
import obbenex.utils.Unit;

public class TripInfoView extends LinearLayout {


	// analyzer
	private Analyzer m_analyzer = null;

	// ui
	private final Handler m_handler = new Handler();
	/**
	 * Bound to the constructing thread's Looper like m_handler. Its message with what 0 is the
	 * periodic refresh tick.
	 */
	private UpdateHandler m_updateHandler = new UpdateHandler();

	// string builder
	private StringBuffer m_scratch;

	// ui widgets
	private final TextView m_distanceCaption;
	private final TextView m_distanceContent;
	private final ImageView m_distanceRowIcon;
	private final TextView m_elevationCaption;
	private final TextView m_elevationContent;
	private final TextView m_declineCaption;
	private final TextView m_declineContent;
	private final TextView m_altitudeCaption;
	private final TextView m_altitudeContent;
	private final ImageView m_altitudeRowIcon;
	private final TextView m_altitudeMinCaption;
	private final TextView m_altitudeMinContent;
	private final TextView m_altitudeAvgCaption;
	private final TextView m_altitudeAvgContent;
	private final TextView m_altitudeMaxCaption;
	private final TextView m_altitudeMaxContent;
	private final ImageView m_altitudeIcon;
	private final TextView m_slopeCaption;
	private final TextView m_slopeContent;
	private final ImageView m_slopeRowIcon;
	private final TextView m_slopeMinCaption;
	private final TextView m_slopeMinContent;
	private final TextView m_slopeAvgCaption;
	private final TextView m_slopeAvgContent;
	private final TextView m_slopeMaxCaption;
	private final TextView m_slopeMaxContent;
	private final ImageView m_slopeIcon;
	private final TextView m_timeCaption;
	private final TextView m_timeContent;
	private final ImageView m_timeRowIcon;
	private final TextView m_startCaption;
	private final TextView m_startContent;
	/**
	 * Container of the end-time cell, shown only for a completed trip or when there is no
	 * analyzer.
	 */
	private final View m_end;
	private final TextView m_endCaption;
	private final TextView m_endContent;
	private final TextView m_speedCaption;
	private final TextView m_speedContent;
	private final ImageView m_speedRowIcon;
	private final TextView m_speedMinCaption;
	private final TextView m_speedMinContent;
	private final TextView m_speedAvgCaption;
	private final TextView m_speedAvgContent;
	private final TextView m_speedMaxCaption;
	private final TextView m_speedMaxContent;
	private final ImageView m_speedIcon;
	/**
	 * Its checked state is read on every update to choose the total time, the average speed and
	 * when the speed icon is active.
	 */
	private final CheckBox m_excludeStops;



	public TripInfoView(Context context, AttributeSet attrs) {

		super(context, attrs);

		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.tripinfo, this);
        setWillNotDraw(false);

        m_scratch = new StringBuffer(128);

		// grab/cache ui widgets
		m_distanceCaption = (TextView)findViewById(R.id.rowDistance, R.id.caption0);
		m_distanceContent = (TextView)findViewById(R.id.rowDistance, R.id.content0);
		m_distanceRowIcon  = (ImageView)findViewById(R.id.rowDistance, R.id.rowicon);
		m_elevationCaption = (TextView)findViewById(R.id.rowDistance, R.id.caption1);
		m_elevationContent = (TextView)findViewById(R.id.rowDistance, R.id.content1);
		// The distance row uses cells 0, 1 and 3 only, so its third data cell is hidden.
		findViewById(R.id.rowDistance, R.id.data2).setVisibility(View.GONE);
		m_declineCaption = (TextView)findViewById(R.id.rowDistance, R.id.caption3);
		m_declineContent = (TextView)findViewById(R.id.rowDistance, R.id.content3);
		m_altitudeCaption = (TextView)findViewById(R.id.rowAltitude, R.id.caption0);
		m_altitudeContent = (TextView)findViewById(R.id.rowAltitude, R.id.content0);
		m_altitudeRowIcon  = (ImageView)findViewById(R.id.rowAltitude, R.id.rowicon);
		m_altitudeMinCaption = (TextView)findViewById(R.id.rowAltitude, R.id.caption1);
		m_altitudeMinContent = (TextView)findViewById(R.id.rowAltitude, R.id.content1);
		m_altitudeAvgCaption = (TextView)findViewById(R.id.rowAltitude, R.id.caption2);
		m_altitudeAvgContent = (TextView)findViewById(R.id.rowAltitude, R.id.content2);
		m_altitudeMaxCaption = (TextView)findViewById(R.id.rowAltitude, R.id.caption3);
		m_altitudeMaxContent = (TextView)findViewById(R.id.rowAltitude, R.id.content3);
		m_altitudeIcon = (ImageView)findViewById(R.id.rowAltitude, R.id.icon);
		m_slopeCaption = (TextView)findViewById(R.id.rowSlope, R.id.caption0);
		m_slopeContent = (TextView)findViewById(R.id.rowSlope, R.id.content0);
		m_slopeRowIcon  = (ImageView)findViewById(R.id.rowSlope, R.id.rowicon);
		m_slopeMinCaption = (TextView)findViewById(R.id.rowSlope, R.id.caption1);
		m_slopeMinContent = (TextView)findViewById(R.id.rowSlope, R.id.content1);
		m_slopeAvgCaption = (TextView)findViewById(R.id.rowSlope, R.id.caption2);
		m_slopeAvgContent = (TextView)findViewById(R.id.rowSlope, R.id.content2);
		m_slopeMaxCaption = (TextView)findViewById(R.id.rowSlope, R.id.caption3);
		m_slopeMaxContent = (TextView)findViewById(R.id.rowSlope, R.id.content3);
		m_slopeIcon = (ImageView)findViewById(R.id.rowSlope, R.id.icon);
		m_timeCaption = (TextView)findViewById(R.id.rowTime, R.id.caption0);
		m_timeContent = (TextView)findViewById(R.id.rowTime, R.id.content0);
		m_timeRowIcon  = (ImageView)findViewById(R.id.rowTime, R.id.rowicon);
		m_startCaption = (TextView)findViewById(R.id.rowTime, R.id.caption1);
		m_startContent = (TextView)findViewById(R.id.rowTime, R.id.content1);
		// The time row likewise hides cell 2; start is in cell 1 and end in cell 3.
		findViewById(R.id.rowTime, R.id.data2).setVisibility(View.GONE);
		m_end = findViewById(R.id.rowTime, R.id.data3);
		m_endCaption = (TextView)findViewById(R.id.rowTime, R.id.caption3);
		m_endContent = (TextView)findViewById(R.id.rowTime, R.id.content3);
		m_speedCaption = (TextView)findViewById(R.id.rowSpeed, R.id.caption0);
		m_speedContent = (TextView)findViewById(R.id.rowSpeed, R.id.content0);
		m_speedRowIcon  = (ImageView)findViewById(R.id.rowSpeed, R.id.rowicon);
		m_speedMinCaption = (TextView)findViewById(R.id.rowSpeed, R.id.caption1);
		m_speedMinContent = (TextView)findViewById(R.id.rowSpeed, R.id.content1);
		m_speedAvgCaption = (TextView)findViewById(R.id.rowSpeed, R.id.caption2);
		m_speedAvgContent = (TextView)findViewById(R.id.rowSpeed, R.id.content2);
		m_speedMaxCaption = (TextView)findViewById(R.id.rowSpeed, R.id.caption3);
		m_speedMaxContent = (TextView)findViewById(R.id.rowSpeed, R.id.content3);
		m_speedIcon = (ImageView)findViewById(R.id.rowSpeed, R.id.icon);
		m_excludeStops = (CheckBox)findViewById(R.id.excludeStops);
		m_excludeStops.setChecked(MySettings.GetTrackalyzerExcludeStops());
		m_excludeStops.setOnCheckedChangeListener(
			new CompoundButton.OnCheckedChangeListener() {
				// Stores the new choice before calling resume, so the immediate refresh already
				// reads the new time and speed average.
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					MySettings.SetTrackalyzerExcludeStops(isChecked);
					resume();
				}
			}
		);

		// update captions
		updateCaptions();

		// update contents
		updateContents();
		

	} // TripInfoView

	/**
	 * Rows reuse the same child ids (caption0..3, content0..3, icon, rowicon), so the lookup first
	 * finds the row container and then searches only inside it. A missing row id makes parentView
	 * null and the child lookup throws.
	 */
	private View findViewById(int parentResourceId, int childResourceId) {
		View parentView = findViewById(parentResourceId);
		View childView = parentView.findViewById(childResourceId);
		return(childView);
	} // findViewById
	
	private void updateCaptions() {

		m_distanceCaption.setText(Language.S_Distance());
		m_distanceRowIcon.setImageResource(R.drawable.xflaggreen);
		m_elevationCaption.setText(Language.S_Elevation());
		m_declineCaption.setText(Language.S_Decline());
		m_altitudeCaption.setText(Language.S_Altitude());
		m_altitudeRowIcon.setImageResource(R.drawable.trackalyzer);
		m_altitudeMinCaption.setText(Language.S_Min());
		m_altitudeMaxCaption.setText(Language.S_Max());
		m_altitudeAvgCaption.setText(Language.S_Avg());

		m_slopeCaption.setText(Language.S_Slope());
		m_slopeRowIcon.setImageResource(R.drawable.therm);
		m_slopeMinCaption.setText(Language.S_Min());
		m_slopeMaxCaption.setText(Language.S_Max());
		m_slopeAvgCaption.setText(Language.S_Avg());
		
		m_timeCaption.setText(Language.S_Time());
		m_timeRowIcon.setImageResource(R.drawable.time);
		m_startCaption.setText(Language.S_Start());
		m_endCaption.setText(Language.S_End());
		
		m_speedCaption.setText(Language.S_Speed());
		m_speedRowIcon.setImageResource(R.drawable.gauge);
		m_speedMinCaption.setText(Language.S_Min());
		m_speedMaxCaption.setText(Language.S_Max());
		m_speedAvgCaption.setText(Language.S_Avg());
		
		m_excludeStops.setText(Language.S_ExcludeStops());

	} // updateCaptions
	

	private void updateContents() {
		Log.v("TripInfoView", "updateContents");
		if (m_analyzer != null) {

			// True only while the analyzer is running and not complete. It gates the altitude and
			// slope trend icons.
			boolean active = ((!m_analyzer.isComplete()) && m_analyzer.isRunning());

			//
			// Distance & Elevation & Decline
			//
			
			Unit.GetDistanceText(m_analyzer.getDistance(), m_scratch);
			m_distanceContent.setText(m_scratch);
			Unit.GetAltitudeText(m_analyzer.getElevation(), m_scratch);
			m_elevationContent.setText(m_scratch);
			Unit.GetAltitudeText(m_analyzer.getDecline(), m_scratch);
			m_declineContent.setText(m_scratch);
			
			//
			// Altitude
			//
			
			float altitudeCurrent = m_analyzer.getAltitude();
			float altitudeAvg = m_analyzer.getAltitudeAvg();
			// INVISIBLE rather than GONE keeps the cell's space, so the min/avg/max cells stay in
			// place once the trip completes.
			if (m_analyzer.isComplete()) {
				m_altitudeContent.setVisibility(View.INVISIBLE);
			} else {
				Unit.GetAltitudeText(altitudeCurrent, m_scratch);
				m_altitudeContent.setText(m_scratch);
				m_altitudeContent.setVisibility(View.VISIBLE);
			}
			setUpDownIcon(m_altitudeIcon, altitudeCurrent, altitudeAvg, active);
			Unit.GetAltitudeText(m_analyzer.getAltitudeMin(), m_scratch);
			m_altitudeMinContent.setText(m_scratch);
			Unit.GetAltitudeText(m_analyzer.getAltitudeMax(), m_scratch);
			m_altitudeMaxContent.setText(m_scratch);
			Unit.GetAltitudeText(altitudeAvg, m_scratch);
			m_altitudeAvgContent.setText(m_scratch);

			//
			// Slope
			//
			
			float slopeCurrent = m_analyzer.getSlope();
			float slopeAvg = m_analyzer.getSlopeAvg();
			if (m_analyzer.isComplete()) {
				m_slopeContent.setVisibility(View.INVISIBLE);
			} else {
				Unit.GetSlopeText(slopeCurrent, m_scratch);
				m_slopeContent.setText(m_scratch);
				m_slopeContent.setVisibility(View.VISIBLE);
			}
			setUpDownIcon(m_slopeIcon, slopeCurrent, slopeAvg, active);
			Unit.GetSlopeText(m_analyzer.getSlopeMin(), m_scratch);
			m_slopeMinContent.setText(m_scratch);
			Unit.GetSlopeText(m_analyzer.getSlopeMax(), m_scratch);
			m_slopeMaxContent.setText(m_scratch);
			Unit.GetSlopeText(slopeAvg, m_scratch);
			m_slopeAvgContent.setText(m_scratch);

			//
			// Time
			//
			
			long time = m_analyzer.getTimeTotal(m_excludeStops.isChecked());
			Unit.GetTimeText(time / 1000.0f, m_scratch);
			m_timeContent.setText(m_scratch);
			// A completed trip shows start and end as time only and reveals the end cell. A trip
			// still in progress shows the start as full date and time and hides the end.
			if (m_analyzer.isComplete()) {
				Unit.GetTimeOnlyText(m_analyzer.getDateStart(), m_scratch);
				m_startContent.setText(m_scratch);
				Unit.GetTimeOnlyText(m_analyzer.getDateEnd(), m_scratch);
				m_endContent.setText(m_scratch);
				
				m_end.setVisibility(View.VISIBLE);
			} else {
				Unit.GetDateTimeText(m_analyzer.getDateStart(), m_scratch);
				m_startContent.setText(m_scratch);
				
				m_end.setVisibility(View.GONE);
			}
			
			
			
			//
			// Speed
			//
			
			float speedCurrent = m_analyzer.getSpeed();
			float speedAvg = m_analyzer.getSpeedAvg(m_excludeStops.isChecked());
			if (m_analyzer.isComplete()) {
				m_speedContent.setVisibility(View.INVISIBLE);
			} else {
				Unit.GetSpeedText(speedCurrent, m_scratch);
				m_speedContent.setText(m_scratch);
				m_speedContent.setVisibility(View.VISIBLE);
			}
			
			// Unlike altitude and slope, running is required only when stops are excluded. For
			// example, with the trip not complete, not running and the box unchecked, the speed
			// icon still compares current with average while the other two icons are hidden.
			boolean speedActive = !m_analyzer.isComplete();
			if (speedActive && m_excludeStops.isChecked())
				speedActive = m_analyzer.isRunning();
			setUpDownIcon(m_speedIcon, speedCurrent, speedAvg, speedActive);
			
			Unit.GetSpeedText(m_analyzer.getSpeedMin(), m_scratch);
			m_speedMinContent.setText(m_scratch);
			Unit.GetSpeedText(m_analyzer.getSpeedMax(), m_scratch);
			m_speedMaxContent.setText(m_scratch);
			Unit.GetSpeedText(speedAvg, m_scratch);
			m_speedAvgContent.setText(m_scratch);

		} // valid analyzer
		else {

			//
			// Distance
			//
			
			m_distanceContent.setText("?");
			m_elevationContent.setText("?");
			m_declineContent.setText("?");

			//
			// Altitude
			//
			
			m_altitudeContent.setText("?");
			// Visibility is reset because a previously set, completed analyzer may have left these
			// cells INVISIBLE. The trend icons are hidden since there is nothing to compare.
			m_altitudeContent.setVisibility(View.VISIBLE);
			m_altitudeIcon.setVisibility(View.GONE);
			m_altitudeMinContent.setText("?");
			m_altitudeMaxContent.setText("?");
			m_altitudeAvgContent.setText("?");

			//
			// Slope
			//
			
			m_slopeContent.setText("?");
			m_slopeContent.setVisibility(View.VISIBLE);
			m_slopeIcon.setVisibility(View.GONE);
			m_slopeMinContent.setText("?");
			m_slopeMaxContent.setText("?");
			m_slopeAvgContent.setText("?");

			//
			// Time
			//

			m_timeContent.setText("?");
			m_startContent.setText("?");
			m_endContent.setText("?");
			// Shown again because a running analyzer may have hidden it.
			m_end.setVisibility(View.VISIBLE);
			
			//
			// Speed
			//
			
			m_speedContent.setText("?");
			m_speedContent.setVisibility(View.VISIBLE);
			m_speedIcon.setVisibility(View.GONE);
			m_speedMinContent.setText("?");
			m_speedMaxContent.setText("?");
			m_speedAvgContent.setText("?");

		} // invalid analyzer
		
		// Value lengths change on each update, so a new layout pass is requested.
		requestLayout();
	} // updateContents
	
	// shows a minus/plus icon when the current value is below/above the average by more than 1%
	private void setUpDownIcon(ImageView imageView, float current, float avg, boolean active) {
		
		// There is a 1% band around the average. With avg 100: current 98 is below 99, so the
		// minus icon shows; 99.5 shows nothing; 102 makes 100 < 100.98, so the plus icon shows.
		// When inactive, both flags are false and the icon is hidden.
		boolean minus = active && (current < 0.99f*avg);
		boolean plus = active && (avg < 0.99f*current);
		if (minus) {
			imageView.setImageResource(R.drawable.minus);
			imageView.setVisibility(View.VISIBLE);
		} else if (plus) {
			imageView.setImageResource(R.drawable.plus);
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
			
	} // setUpDownIcon


	/**
	 * Accepts null to clear the view. resume then refreshes at once and starts ticking only when
	 * the analyzer is non-null and not complete.
	 */
	public void setAnalyzer(Analyzer analyzer) {
		m_analyzer = analyzer;
		Log.v("TripInfoView", m_analyzer == null ? "deleting analyzer" : "setting analyzer");
		resume();
	} // setAnalyzer
	
	/**
	 * Only drops the queued tick; an updateContents already posted to m_handler still runs.
	 */
	public void pause() {
		m_updateHandler.pause();
	}

	/**
	 * Safe to call with or without an analyzer; it always performs one refresh.
	 */
	public void resume() {
		m_updateHandler.resume();
	}

	// schedule a new update (or remove all current updates)
	class UpdateHandler extends Handler {

		/**
		 * Each tick simply calls resume, which refreshes and queues the next tick, forming a loop
		 * that ends once done becomes true or pause removes the message.
		 */
		@Override
		public synchronized void handleMessage(Message message) {
			if (MySettings.LogBackgroundProcesses)
				Log.v("TripInfoView", "handleMessage");
			resume();
		}
		
		public synchronized void pause() {
			Log.v("TripInfoView", "pause");
			// Removes only pending messages with what 0 on this handler, which are the refresh
			// ticks.
			removeMessages(0);
		}

		public synchronized void resume() {
			// Done when there is no analyzer or it has completed. The refresh below still runs
			// once in that case so the final values are shown.
			boolean done = m_analyzer == null;
			done |= m_analyzer != null && m_analyzer.isComplete();
			Log.v("TripInfoView", "resume (done: " + Boolean.toString(done) + ")");
			
			// Posted rather than called directly, so the widget updates run on m_handler's looper
			// after the current message finishes.
			m_handler.post(new Runnable() {
				public void run() {
					updateContents();
				}
			});

			if (!done)
				sendMessageDelayed(obtainMessage(0), 300);

		}
	}
	
} // TripInfoView
