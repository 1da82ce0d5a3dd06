/*
 * A confirmation screen that shows either an upgrade prompt (intro mode) or a quit confirmation,
 * chosen by the boolean "intro" extra that start() puts on the intent. Every button closes it with
 * RESULT_OK, so the caller must tell outcomes apart by the result intent's action. Only the OK
 * button of quit mode returns "Quit"; every other button returns "Back". The quit text comes from
 * the static exitMessage(), which can also be called on its own. The license type derived from the
 * package name picks the wording, the icon and whether a banner ad is loaded, and onDestroy
 * releases that ad view.
 */
package obbenex.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import obbenex.utils.ExternalIntents;
import obbenex.utils.Language;
import obbenex.utils.MySettings;

public class AlertActivity extends Activity
{
	private ImageView m_icon;
	private TextView m_message;
	private Button m_buttonOk;
	private Button m_buttonCancel;
	/**
	 * Promotional banner, shown only for the GOOGLE market type and set to GONE otherwise.
	 */
	private View m_banner_kidsoundtoys;

	/**
	 * Stays null for PRO licenses because no ad is created then, which is why onDestroy checks it.
	 */
	private AdView m_adView;

	/**
	 * The outcome reaches the caller's onActivityResult under requestCode. An intro of true gives
	 * the upgrade prompt, and false gives the quit confirmation.
	 */
	public static void start(Activity activity, boolean intro, int requestCode)
	{
		Intent intent = new Intent(activity, AlertActivity.class);
		intent.putExtra("intro", intro);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Builds the quit text from up to three blocks. The first is a warning when the recording
	 * service exists and has an active track, and the second is a license-specific farewell; each
	 * of these is followed by a blank line. The quit question comes last. For example, a COMPASS
	 * package that is recording yields the recording warning, then the compass end text, then the
	 * compass quit question.
	 */
	public static String exitMessage(Context context)
	{
		boolean recording = false;
		StringBuffer scratch = new StringBuffer(128);

		scratch.setLength(0);
		
		// The service instance may be null, so it is checked before its track is asked for.
		if (TrackyRecordingService.getInstance() != null)
		{
			if (TrackyRecordingService.getInstance().getRecordingTrack() != null)
				recording = true;
		}

		if (recording)
		{
			scratch.append(Language.S_RecordingTrack());
			scratch.append("\n");
			scratch.append("\n");
		}

		if (MySettings.LicenseType.COMPASS == MySettings.GetLicenseTypeBasedOnPackageName(context))
		{
			scratch.append(Language.S_CompassEnd());
			scratch.append("\n");
			scratch.append("\n");
		}
		else if (MySettings.LicenseType.FIND == MySettings.GetLicenseTypeBasedOnPackageName(context))
		{
			scratch.append(Language.S_FindEnd());
			scratch.append("\n");
			scratch.append("\n");
		}
		else if (MySettings.LicenseType.TRY == MySettings.GetLicenseType() && !MySettings.storePersistently())
		{
			scratch.append(Language.S_TrackyTryEnd());
			scratch.append("\n");
			scratch.append("\n");
		}

		// A package that is neither COMPASS nor FIND falls through to the generic quit question.
		if (MySettings.LicenseType.COMPASS == MySettings.GetLicenseTypeBasedOnPackageName(context))
		{
			scratch.append(Language.S_QuitCompassOk());
		}
		else if (MySettings.LicenseType.FIND == MySettings.GetLicenseTypeBasedOnPackageName(context))
		{
			scratch.append(Language.S_QuitFindOk());
		}
		else
		{
			scratch.append(Language.S_QuitTrackyOk());
		}

		return scratch.toString();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert);
		
		// Each license other than PRO gets a banner ad, appended to the main layout and loaded at
		// once.
		if (MySettings.LicenseType.PRO != MySettings.GetLicenseTypeBasedOnPackageName(this))
		{
			String adMobUnitID = getResources().getString(R.string.AdMobUnitID);
			Log.d("AlertActivity", "adMobUnitID: " + adMobUnitID);
			m_adView = new AdView(this, AdSize.BANNER, adMobUnitID);
			LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);
			layout.addView(m_adView);
			AdRequest adRequest = new AdRequest();
			// Requests from the emulator and from the listed device are marked as test requests.
			adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
			adRequest.addTestDevice("8FBC874A8E5FC47722C00CBC2DE87B91");
			m_adView.loadAd(adRequest);
		}
		
		m_icon = (ImageView)findViewById(R.id.icon);
		m_message = (TextView)findViewById(R.id.message);
		m_buttonOk = (Button)findViewById(R.id.buttonOk);
		m_buttonCancel = (Button)findViewById(R.id.buttonCancel);
		m_banner_kidsoundtoys = findViewById(R.id.banner_kidsoundtoys);

		// Falls back to intro mode if the extra is absent.
		boolean intro = getIntent().getExtras().getBoolean("intro", true);
		
		if (intro)
		{
			// COMPASS and FIND packages are offered the trial app; all other packages are offered
			// the upgrade to the full version.
			if (MySettings.LicenseType.COMPASS == MySettings.GetLicenseTypeBasedOnPackageName(this) ||
				MySettings.LicenseType.FIND == MySettings.GetLicenseTypeBasedOnPackageName(this))
			{
				if (MySettings.LicenseType.COMPASS == MySettings.GetLicenseTypeBasedOnPackageName(this))
					m_message.setText(Language.S_UpgradeCompass2TrackyTry());
				else
					m_message.setText(Language.S_UpgradeFind2TrackyTry());
				m_icon.setImageResource(R.drawable.icontrackylarge);
				m_buttonOk.setText(Language.S_FreeTrial());
				m_buttonOk.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)
					{
						ExternalIntents.gotoTrackyTryInMarket(AlertActivity.this);
						Intent intent = new Intent();
						intent.setAction("Back");
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});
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
			else
			{
				int daysStillValid = MySettings.GetTrialPeriodStillValid();
				// The remaining-days line is added only for the in-app purchase license, and only
				// while at least one trial day remains.
				if (MySettings.isSamsungIAPLicense(this) && daysStillValid > 0)
				{
					m_message.setText(Language.S_TrialIntroIAP() +
							"\n" + "Trial period ends in " + daysStillValid + " days" + "\n\n" +
							Language.S_UpgradeTrackyTry2TrackyPro());
				}
				else
				{
					m_message.setText(Language.S_TrialIntro() + "\n\n" + Language.S_UpgradeTrackyTry2TrackyPro());
				}
				m_buttonOk.setText(Language.S_Upgrade());
				m_buttonOk.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)
					{
						if (MySettings.isSamsungIAPLicense(AlertActivity.this))
						{
							// The purchase finishes through the delegate, so the screen closes
							// from there, and both success and failure return "Back".
							ExternalIntents.buyTrackyProBySamsungIAP(AlertActivity.this, new ExternalIntents.OnIAPDoneDelegate() {
								@Override
								public void onSuccess()
								{
									Intent intent = new Intent();
									intent.setAction("Back");
									setResult(Activity.RESULT_OK, intent);
									finish();
								}
								
								@Override
								public void onFailure()
								{
									Intent intent = new Intent();
									intent.setAction("Back");
									setResult(Activity.RESULT_OK, intent);
									finish();
								}
							});
						}
						else
						{
							ExternalIntents.gotoTrackyProInMarket(AlertActivity.this);
							Intent intent = new Intent();
							intent.setAction("Back");
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}
				});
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
		else
		{
			// In quit mode, only OK returns "Quit", while Cancel returns "Back".
			m_message.setText(exitMessage(this));
			
			m_buttonOk.setText(Language.S_Ok());
			m_buttonOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setAction("Quit");
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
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
		
		// Applies in both modes. Tapping the banner opens the promoted app's store page and closes
		// with "Back".
		m_banner_kidsoundtoys.setVisibility(MySettings.MarketType.GOOGLE == MySettings.getMarket(this) ? View.VISIBLE : View.GONE);
		m_banner_kidsoundtoys.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				ExternalIntents.gotoKidSoundToysInMarket(AlertActivity.this);
				Intent intent = new Intent();
				intent.setAction("Back");
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
	
	@Override
	public void onDestroy()
	{
        // Releases the ad view before the activity is torn down.
        if (m_adView != null)
            m_adView.destroy();
        
        super.onDestroy();
	}
}
