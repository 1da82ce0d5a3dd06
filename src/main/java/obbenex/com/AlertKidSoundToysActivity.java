/*
 * A two-button promotion screen. start() launches it for a result only when the market type is
 * GOOGLE; for any other market it does nothing, and the caller receives no result. OK opens the
 * promoted app's store page. Both buttons close with RESULT_OK and the action "Back", so the
 * result does not say which one was pressed.
 */
package obbenex.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import obbenex.utils.ExternalIntents;
import obbenex.utils.Language;
import obbenex.utils.MySettings;

public class AlertKidSoundToysActivity extends Activity
{
	private Button m_buttonOk; 
	private Button m_buttonCancel;

	public static void start(Activity activity, boolean intro, int requestCode)
	{
		// Other markets get neither this screen nor an onActivityResult callback.
		if (MySettings.MarketType.GOOGLE == MySettings.getMarket(activity))
		{
			Intent intent = new Intent(activity, AlertKidSoundToysActivity.class);
			intent.putExtra("intro", intro);
			activity.startActivityForResult(intent, requestCode);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_kidsoundtoys);
		
		m_buttonOk = (Button)findViewById(R.id.buttonOk);
		m_buttonOk.setText(Language.S_FreeTrial());
		m_buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// The store page is opened first, and the screen closes afterwards.
				ExternalIntents.gotoKidSoundToysInMarket(AlertKidSoundToysActivity.this);
				Intent intent = new Intent();
				intent.setAction("Back");
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		
		m_buttonCancel = (Button)findViewById(R.id.buttonCancel);
		m_buttonCancel.setText(Language.S_Cancel());
		m_buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setAction("Back");
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
}
