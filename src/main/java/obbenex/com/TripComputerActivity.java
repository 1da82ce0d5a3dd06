/*
 * Shows either the per-trip or the running-total Analyzer of TrackyRecordingService in a
 * TripInfoView, with two radio buttons to switch between them and a reset, after confirmation, of
 * the one shown. The choice is kept in MySettings as tab 0 for trip and 1 for total, and
 * setAnalyzer reads that setting rather than the radio state, so the selection survives restarts.
 * The view is paused and resumed along with the activity.
 */
package obbenex.com;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.Observable;

import obbenex.utils.Analyzer;
import obbenex.utils.Language;
import obbenex.utils.MySettings;
import obbenex.view.TripInfoView;

/*****************************************************************************
 * trip computer
 *
 * ***************************************************************************
 */
public class TripComputerActivity extends MyActivity
{
	/**
	 * Holds whichever analyzer is shown; the reset button acts on it, so setAnalyzer must update
	 * it on each switch.
	 */
	private Analyzer m_analyzer;  	// trip computer
	private TripInfoView m_tripInfoView;  // info view
	private Button m_btnBack;
	private Button m_btnReset;
	private RadioButton m_radioTrip;
	private RadioButton m_radioTotal;

	/*************************************************************************************************
	 * called when activity is created
	 * ***********************************************************************************************
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.tripcomputer);

		TrackyRecordingService.getInstance();

		m_tripInfoView = (TripInfoView) findViewById(R.id.tripinfoview);

		//
		// back button
		// 
		m_btnBack = (Button) findViewById(R.id.back);
		m_btnBack.setText(Language.S_Back());
		m_btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		//
		// reset button
		// 
		m_btnReset = (Button) findViewById(R.id.reset);
		m_btnReset.setText(Language.S_Reset());
		m_btnReset.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				new AlertDialog.Builder(TripComputerActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(Language.S_Confirm())
				.setMessage(Language.S_ResetSure())
				.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Resets only the analyzer that is shown when the dialog is confirmed.
						m_analyzer.Reset();
					}
				})
				.setNegativeButton(Language.S_Cancel(), null)
				.show();
			}
		});

		//
		// trip radio button
		// 
		m_radioTrip = (RadioButton) findViewById(R.id.radioTrip);
		m_radioTrip.setText(Language.S_Trip());
		// Checked before the listener is attached, so restoring the saved tab does not call
		// setAnalyzer; the explicit call at the end of onCreate does that.
		m_radioTrip.setChecked(0 == MySettings.GetTripCurrentTab());
		m_radioTrip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
			{
				// Acting only when checked means an uncheck event never changes the saved tab.
				if (isChecked)
				{
					MySettings.SetTripCurrentTab(0);
					setAnalyzer();
				}
			}
		});

		//
		// total radio button
		// 
		m_radioTotal = (RadioButton) findViewById(R.id.radioTotal);
		m_radioTotal.setText(Language.S_Total());
		m_radioTotal.setChecked(1 == MySettings.GetTripCurrentTab());
		m_radioTotal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
			{
				if (isChecked)
				{
					MySettings.SetTripCurrentTab(1);
					setAnalyzer();
				}
			}
		});
		// Needed here because the initial setChecked calls ran before any listener existed.
		setAnalyzer();

	}

	/*************************************************************************************************
	 * sets new analyzer
	 * ***********************************************************************************************
	 */
	private void setAnalyzer()
	{
		// Any tab value other than 0 selects the total analyzer. Both getters return static fields
		// of the service, which stay null until the service has been created.
		m_analyzer = (0 == MySettings.GetTripCurrentTab())? TrackyRecordingService.getTripAnalyzer(): TrackyRecordingService.getTotalAnalyzer();
		m_tripInfoView.setAnalyzer(m_analyzer);
	}

	/*************************************************************************************************
	 * mandatory stub - only called if added as observer
	 * ***********************************************************************************************
	 */
	@Override
	public void update(Observable arg0, Object arg1)
	{
	}

	/*************************************************************************************************
	 * on pause
	 * ***********************************************************************************************
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// Forwards the activity lifecycle to the view, which is resumed again in onResume.
		m_tripInfoView.pause();
	}

	/*************************************************************************************************
	 * on resume
	 * ***********************************************************************************************
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		m_tripInfoView.resume();
	}

}
