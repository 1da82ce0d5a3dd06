/*
 * Builds a settings screen at runtime from inflated rows and plain check boxes. Each row reads its
 * current value from MySettings, Unit, LanguageManager or SpeechEngine and writes changes straight
 * back. onCreate appends headers, rows and dividers to the mysettings LinearLayout in a fixed
 * order, leaving out some sections based on license type, then calls a matching updateView method
 * to fill each row's key and value text. Tapping a row calls showDialog with its DIALOG_ id;
 * onCreateDialog builds a chooser or text-entry dialog whose OK handler stores the value and
 * reruns the same update method. Settings that change how the window is set up restart the
 * activity through reloadActivity.
 */
package obbenex.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Observable;

import obbenex.overlay.MyPoi;
import obbenex.utils.ExternalIntents;
import obbenex.utils.Language;
import obbenex.utils.LanguageManager;
import obbenex.utils.MySettings;
import obbenex.utils.SpeechEngine;
import obbenex.utils.Unit;

/**
 * Keeps one field per row so the update methods and dialog handlers can rewrite that row's text in
 * place after its setting changes, without rebuilding the list.
 */
public class SettingsActivity extends MyActivity
{
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; the values only have to
	 * differ from each other. DIALOG_NONE (0) marks a row that should not open a dialog, and
	 * createRowKeyValue and createRowKeyValueCheck attach no click listener for it.
	 */
	private static final int DIALOG_NONE = 0;
	private static final int DIALOG_LANGUAGETEXT = 1;
	private static final int DIALOG_LANGUAGESPEECH = 2;
	private static final int DIALOG_SPEEDUNIT = 3;
	private static final int DIALOG_DISTANCEUNIT = 4;
	private static final int DIALOG_ALTITUDEUNIT = 5;
	private static final int DIALOG_ALTITUDEOFFSET = 6;
	private static final int DIALOG_PACEDISTANCE_UNIT = 7;
	private static final int DIALOG_COORDINATEUNIT = 8;
	private static final int DIALOG_GPSMAXTIME = 12;
	private static final int DIALOG_GPSMAXDISTANCE = 13;
	private static final int DIALOG_MAPCACHESIZE = 16;
	private static final int DIALOG_NAVIGATIONMODE = 17;
	private static final int DIALOG_SCREENORIENTATION = 18;
	private static final int DIALOG_AZIMUTHOFFSET = 19;
	/**
	 * Ids 21 to 32 each open a text-entry dialog for one spoken phrase. Their rows also carry an
	 * enable check box, so tapping the row edits the text while the box switches the phrase on or
	 * off.
	 */
	private static final int DIALOG_LANGUAGESPEECHGPSFIXOK = 21;
	private static final int DIALOG_LANGUAGESPEECHGPSFIXLOST = 22;
	private static final int DIALOG_LANGUAGESPEECHRECORDINGTRACK = 23;
	private static final int DIALOG_LANGUAGESPEECHRECORDINGTRACKPAUSED = 24;
	private static final int DIALOG_LANGUAGESPEECHTARGETSET = 25;
	private static final int DIALOG_LANGUAGESPEECHTARGETREACHED = 26;
	private static final int DIALOG_LANGUAGESPEECHONTRACK = 27;
	private static final int DIALOG_LANGUAGESPEECHOFFTRACK = 28;
	private static final int DIALOG_LANGUAGESPEECHSTRAIGHTAHEAD = 29;
	private static final int DIALOG_LANGUAGESPEECHTURNLEFT = 30;
	private static final int DIALOG_LANGUAGESPEECHTURNRIGHT = 31;
	private static final int DIALOG_LANGUAGESPEECHMAKEUTURN = 32;

	/**
	 * Drawable ids shared by section headers and dialog title icons, so a dialog shows the same
	 * icon as its section. ICON_UNIT is the exception: it is also used on the north-offset dialog
	 * even though that row sits in the compass section.
	 */
	private static final int ICON_LANGUAGE = R.drawable.language;
	private static final int ICON_MAPS = R.drawable.map;
	private static final int ICON_OVERLAY = R.drawable.eyeball;
	private static final int ICON_VIEW = R.drawable.pda;
	private static final int ICON_NAVIGATE = R.drawable.navigate;
	private static final int ICON_UNIT = R.drawable.calculator;
	private static final int ICON_COMPASS = R.drawable.compassicon;
	private static final int ICON_GPS = R.drawable.satellite;
	private static final int ICON_INFO = R.drawable.bulb;

	/**
	 * Map-cache usage figures taken from the launching intent's extras. They are static, so an
	 * intent with no extras leaves the figures from an earlier launch in place; before any launch
	 * they are 0. updateViewMapCacheSize shows the tile count as is and the size divided by
	 * 1,000,000 as whole MB.
	 */
	private static long m_usedMapCacheTileCount;
	private static long m_usedMapCacheSize;

	/**
	 * Plain check boxes made by createCheckBox. Each listener writes its setting to MySettings the
	 * moment the box is toggled; there is no OK or cancel step.
	 */
	private CheckBox m_viewViewZoom;
	private CheckBox m_viewViewMenu;
	private CheckBox m_viewViewScale;
	private CheckBox m_viewViewSelectedTrackOnly;
	private CheckBox m_viewViewNeverTurnOffBacklight;
	private CheckBox m_viewViewHideTitleBar;
	private CheckBox m_viewViewCompass;
	private CheckBox m_viewViewUserDirection;
	private CheckBox m_viewCompassMagneticSensorLeading;
	private CheckBox m_viewCompassDestressOrienationOnMove;
	private CheckBox m_viewViewQuitOnNavigate;
	private CheckBox m_viewCompassDirection;
	private CheckBox m_viewCompassSatelliteStatus;
	private CheckBox m_viewGPSPowerSave;
	private CheckBox m_viewCompassRollPitch;

	/**
	 * Speech rows built by createRowKeyValueCheck, each holding a key/value sub-row and an enable
	 * check box. updateViewLanguageSpeech fills all of their texts and shows the twelve phrase
	 * rows only while speech is in effect.
	 */
	private View m_viewLanguageText;
	private View m_viewLanguageSpeech;
	private View m_viewLanguageSpeechGPSFixOk;
	private View m_viewLanguageSpeechGPSFixLost;
	private View m_viewLanguageSpeechRecordingTrack;
	private View m_viewLanguageSpeechRecordingTrackPaused;
	private View m_viewLanguageSpeechTargetSet;
	private View m_viewLanguageSpeechTargetReached;
	private View m_viewLanguageSpeechOnTrack;
	private View m_viewLanguageSpeechOffTrack;
	private View m_viewLanguageSpeechStraightAhead;
	private View m_viewLanguageSpeechTurnLeft;
	private View m_viewLanguageSpeechTurnRight;
	private View m_viewLanguageSpeechMakeUTurn;

	/**
	 * Key/value rows, each filled by its own updateView method. Some of these stay null when
	 * onCreate leaves their section out: the map cache rows for COMPASS and FIND packages, the
	 * social row for one market type, and the upgrade row for PRO licenses.
	 */
	private View m_viewViewMapCacheSize;
	private View m_viewViewMapCachePersistOnExit;
	private View m_viewViewScreenOrientation;
	private View m_viewNavigationMode;
	private View m_viewUnitSpeed;
	private View m_viewUnitDistance;
	private View m_viewUnitPaceDistance;
	private View m_viewUnitAltitude;
	private View m_viewUnitAltitudeOffset;
	private View m_viewUnitAzimuthOffset;
	private View m_viewUnitCoordinate;
	private View m_viewGPSMaxTime;
	private View m_viewGPSMaxDistance;
	private View m_viewInfoVersion;
	private View m_viewInfoTwitter;
	private View m_viewInfoSupport;
	private View m_viewInfoTrackyPro;
	/**
	 * Reused buffer: onCreate clears it with setLength(0) before building each composite caption,
	 * and updateViewGPSMaxTime and updateViewGPSMaxDistance pass it to Unit as the output for
	 * their text.
	 */
	private StringBuffer m_scratch = new StringBuffer(128);

	private Button m_btnBack;

	/**
	 * Builds the sections in display order: info, language and speech, maps, overlay, view,
	 * navigation, compass, units, and GPS. Each row is added to the layout and then filled by its
	 * update method. The speech rows are the exception: all of them are created first, and a
	 * single updateViewLanguageSpeech call fills them and sets their visibility.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settinglist);

		// Bundle.getLong returns 0 for a missing key, so an intent that has extras but lacks the
		// cache keys resets both figures to 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			m_usedMapCacheTileCount = extras.getLong("usedMapCacheTileCount");
			m_usedMapCacheSize = extras.getLong("usedMapCacheSize");
		}

		m_btnBack = (Button)findViewById(R.id.back);
		m_btnBack.setText(Language.S_Back());
		m_btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		// Rows appear on screen in the order they are added to this container below, so moving an
		// addView call moves that row.
		LinearLayout mysettings = (LinearLayout)findViewById(R.id.mysettings);

		mysettings.addView(createRowHeader(ICON_INFO, Language.S_Info()));

			// Info rows are built with DIALOG_NONE, but createRowKeyValueIcon still attaches a
			// showDialog listener. Each info update method then replaces that listener with one
			// that calls ExternalIntents, so the dialog path never runs for these rows.
			m_viewInfoVersion = createRowKeyValueIcon(DIALOG_NONE, R.drawable.version);
			mysettings.addView(m_viewInfoVersion);
			updateViewInfoVersion();

		mysettings.addView(createDivider());

		// The social row and the divider after it are left out for one MySettings market type; in
		// that case m_viewInfoTwitter stays null.
		if (MySettings.MarketType.SAMSUNG != MySettings.getMarket(this))
		{
			m_viewInfoTwitter = createRowKeyValueIcon(DIALOG_NONE, R.drawable.twitter);
			mysettings.addView(m_viewInfoTwitter);
			updateViewInfoTwitter();

			mysettings.addView(createDivider());
		}
		
		m_viewInfoSupport = createRowKeyValueIcon(DIALOG_NONE, R.drawable.email);
		mysettings.addView(m_viewInfoSupport);
		updateViewInfoSupport();

		// The upgrade row is added for every license type other than PRO. Its divider goes before
		// it because the support row above has none after it.
		if (MySettings.LicenseType.PRO != MySettings.GetLicenseType())
		{
			mysettings.addView(createDivider());
			m_viewInfoTrackyPro = createRowKeyValueIcon(DIALOG_NONE, R.drawable.icontracky);
			mysettings.addView(m_viewInfoTrackyPro);
			updateViewInfoTrackyPro();
		}

		// The header text is a fixed literal rather than a Language string, so it reads the same
		// in every text language.
		mysettings.addView(createRowHeader(ICON_LANGUAGE, "Language"));

			m_viewLanguageText = createRowKeyValue(DIALOG_LANGUAGETEXT);
			mysettings.addView(m_viewLanguageText);
			updateViewLanguageText();

		mysettings.addView(createDivider());

			// Indent 0 for the master speech switch and 60 for each phrase row, so the phrases sit
			// offset under it. Toggling saves the flag, reruns updateViewLanguageSpeech to show or
			// hide the phrase rows, and speaks the language name.
			m_viewLanguageSpeech = createRowKeyValueCheck(0, MySettings.GetLanguageEnableAudio(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton view, boolean isChecked)
					{
						MySettings.SetLanguageEnableAudio(isChecked);
						updateViewLanguageSpeech();
						SpeechEngine.speakLanguageName();
					}
				},
				DIALOG_LANGUAGESPEECH);
			mysettings.addView(m_viewLanguageSpeech);

			// Each phrase row saves its own enable flag when toggled and then calls the matching
			// SpeechEngine speak method. Tapping the row itself opens the text dialog for that
			// phrase.
			m_viewLanguageSpeechGPSFixOk = createRowKeyValueCheck(60, MySettings.GetLanguageSpeechGPSFixOkEnabled(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton view, boolean isChecked)
					{
						MySettings.SetLanguageSpeechGPSFixOkEnabled(isChecked);
						SpeechEngine.speakGPSFixOk();
					}
				},
				DIALOG_LANGUAGESPEECHGPSFIXOK);
			mysettings.addView(m_viewLanguageSpeechGPSFixOk);

			m_viewLanguageSpeechGPSFixLost = createRowKeyValueCheck(60, MySettings.GetLanguageSpeechGPSFixLostEnabled(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton view, boolean isChecked)
					{
						MySettings.SetLanguageSpeechGPSFixLostEnabled(isChecked);
						SpeechEngine.speakGPSFixLost();
					}
				},
				DIALOG_LANGUAGESPEECHGPSFIXLOST);
			mysettings.addView(m_viewLanguageSpeechGPSFixLost);

			m_viewLanguageSpeechRecordingTrack = createRowKeyValueCheck(60, MySettings.GetLanguageSpeechRecordingTrackEnabled(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton view, boolean isChecked)
					{
						MySettings.SetLanguageSpeechRecordingTrackEnabled(isChecked);
						SpeechEngine.speakRecordingTrack();
					}
				},
				DIALOG_LANGUAGESPEECHRECORDINGTRACK);
			// The two recording phrase rows are built for every license type but are added to the
			// layout only when the package is neither COMPASS nor FIND. updateViewLanguageSpeech
			// still sets their text and visibility when they are not in the layout.
			if ((MySettings.LicenseType.COMPASS != MySettings.GetLicenseTypeBasedOnPackageName(this)) &&
				(MySettings.LicenseType.FIND != MySettings.GetLicenseTypeBasedOnPackageName(this)))
			{	
				mysettings.addView(m_viewLanguageSpeechRecordingTrack);
			}

			m_viewLanguageSpeechRecordingTrackPaused = createRowKeyValueCheck(60, MySettings.GetLanguageSpeechRecordingTrackPausedEnabled(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton view, boolean isChecked)
					{
						MySettings.SetLanguageSpeechRecordingTrackPausedEnabled(isChecked);
						SpeechEngine.speakRecordingTrackPaused();
					}
				},
				DIALOG_LANGUAGESPEECHRECORDINGTRACKPAUSED);
			if ((MySettings.LicenseType.COMPASS != MySettings.GetLicenseTypeBasedOnPackageName(this)) &&
				(MySettings.LicenseType.FIND != MySettings.GetLicenseTypeBasedOnPackageName(this)))
			{	
				mysettings.addView(m_viewLanguageSpeechRecordingTrackPaused);
			}

			m_viewLanguageSpeechTargetSet = createRowKeyValueCheck(60, MySettings.GetLanguageSpeechTargetSetEnabled(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton view, boolean isChecked)
					{
						MySettings.SetLanguageSpeechTargetSetEnabled(isChecked);
						SpeechEngine.speakTargetSet();
					}
				},
				DIALOG_LANGUAGESPEECHTARGETSET);
			mysettings.addView(m_viewLanguageSpeechTargetSet);

			m_viewLanguageSpeechTargetReached = createRowKeyValueCheck(60, MySettings.GetLanguageSpeechTargetReachedEnabled(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton view, boolean isChecked)
					{
						MySettings.SetLanguageSpeechTargetReachedEnabled(isChecked);
						SpeechEngine.speakTargetReached(true);
					}
				},
				DIALOG_LANGUAGESPEECHTARGETREACHED);
			mysettings.addView(m_viewLanguageSpeechTargetReached);

			m_viewLanguageSpeechOnTrack = createRowKeyValueCheck(60, MySettings.GetLanguageSpeechOnTrackEnabled(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton view, boolean isChecked)
					{
						MySettings.SetLanguageSpeechOnTrackEnabled(isChecked);
						SpeechEngine.speakOnTrack();
					}
				},
				DIALOG_LANGUAGESPEECHONTRACK);
			mysettings.addView(m_viewLanguageSpeechOnTrack);

			m_viewLanguageSpeechOffTrack = createRowKeyValueCheck(60, MySettings.GetLanguageSpeechOffTrackEnabled(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton view, boolean isChecked)
					{
						MySettings.SetLanguageSpeechOffTrackEnabled(isChecked);
						SpeechEngine.speakOffTrack();
					}
				},
				DIALOG_LANGUAGESPEECHOFFTRACK);
			mysettings.addView(m_viewLanguageSpeechOffTrack);

			m_viewLanguageSpeechStraightAhead = createRowKeyValueCheck(60, MySettings.GetLanguageSpeechStraightAheadEnabled(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton view, boolean isChecked)
					{
						MySettings.SetLanguageSpeechStraightAheadEnabled(isChecked);
						SpeechEngine.speakStraightAhead(true);
					}
				},
				DIALOG_LANGUAGESPEECHSTRAIGHTAHEAD);
			mysettings.addView(m_viewLanguageSpeechStraightAhead);

			m_viewLanguageSpeechTurnLeft = createRowKeyValueCheck(60, MySettings.GetLanguageSpeechTurnLeftEnabled(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton view, boolean isChecked)
					{
						MySettings.SetLanguageSpeechTurnLeftEnabled(isChecked);
						SpeechEngine.speakTurnLeft(true);
					}
				},
				DIALOG_LANGUAGESPEECHTURNLEFT);
			mysettings.addView(m_viewLanguageSpeechTurnLeft);

			m_viewLanguageSpeechTurnRight = createRowKeyValueCheck(60, MySettings.GetLanguageSpeechTurnRightEnabled(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton view, boolean isChecked)
					{
						MySettings.SetLanguageSpeechTurnRightEnabled(isChecked);
						SpeechEngine.speakTurnRight(true);
					}
				},
				DIALOG_LANGUAGESPEECHTURNRIGHT);
			mysettings.addView(m_viewLanguageSpeechTurnRight);

			m_viewLanguageSpeechMakeUTurn = createRowKeyValueCheck(60, MySettings.GetLanguageSpeechMakeUTurnEnabled(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton view, boolean isChecked)
					{
						MySettings.SetLanguageSpeechMakeUTurnEnabled(isChecked);
						SpeechEngine.speakMakeUTurn(true);
					}
				},
				DIALOG_LANGUAGESPEECHMAKEUTURN);
			mysettings.addView(m_viewLanguageSpeechMakeUTurn);

			// Runs once, after every phrase row field has been assigned. It calls methods on each
			// of those fields, so calling it earlier would hit a null field.
			updateViewLanguageSpeech();

		// The maps and overlay sections exist only when the package license is neither COMPASS nor
		// FIND. GetLicenseTypeBasedOnPackageName is called again for each comparison.
		if ((MySettings.LicenseType.COMPASS != MySettings.GetLicenseTypeBasedOnPackageName(this)) &&
			(MySettings.LicenseType.FIND != MySettings.GetLicenseTypeBasedOnPackageName(this)))
		{	
			mysettings.addView(createRowHeader(ICON_MAPS, Language.S_Maps()));

				m_viewViewMapCacheSize = createRowKeyValue(DIALOG_MAPCACHESIZE);
				mysettings.addView(m_viewViewMapCacheSize);
				updateViewMapCacheSize();

			mysettings.addView(createDivider());

				// Saved on toggle. Unlike the backlight and title-bar boxes, this one does not
				// call reloadActivity.
				m_viewViewMapCachePersistOnExit = createCheckBox(Language.S_CachePersistOnExit(), MySettings.GetViewMapCachePersistOnExit(),
					new CheckBox.OnCheckedChangeListener()
					{
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							MySettings.SetViewMapCachePersistOnExit(isChecked);
						}
					});
				mysettings.addView(m_viewViewMapCachePersistOnExit);

		}

		if ((MySettings.LicenseType.COMPASS != MySettings.GetLicenseTypeBasedOnPackageName(this)) &&
			(MySettings.LicenseType.FIND != MySettings.GetLicenseTypeBasedOnPackageName(this)))
		{	
			mysettings.addView(createRowHeader(ICON_OVERLAY, Language.S_Overlay()));

				m_viewViewCompass = createCheckBox(Language.S_Compass(), MySettings.GetViewCompass(),
					new CheckBox.OnCheckedChangeListener()
					{
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							 MySettings.SetViewCompass(isChecked);
						}
					});
				mysettings.addView(m_viewViewCompass);

			mysettings.addView(createDivider());

				m_viewViewUserDirection = createCheckBox(Language.S_Direction(), MySettings.GetViewUserDirection(),
					new CheckBox.OnCheckedChangeListener()
					{
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							 MySettings.SetViewUserDirection(isChecked);
						}
					});
				mysettings.addView(m_viewViewUserDirection);

			mysettings.addView(createDivider());

				m_viewViewScale = createCheckBox(Language.S_Scale(), MySettings.GetViewScale(),
					new CheckBox.OnCheckedChangeListener()
					{
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							 MySettings.SetViewScale(isChecked);
						}
					});
				mysettings.addView(m_viewViewScale);

			mysettings.addView(createDivider());

				m_viewViewZoom = createCheckBox(Language.S_Zoom(), MySettings.GetViewZoom(),
					new CheckBox.OnCheckedChangeListener()
					{
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							 MySettings.SetViewZoom(isChecked);
						}
					});
				mysettings.addView(m_viewViewZoom);

			mysettings.addView(createDivider());

				m_viewViewMenu = createCheckBox(Language.S_Menu(), MySettings.GetViewMenu(),
					new CheckBox.OnCheckedChangeListener()
					{
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							 MySettings.SetViewMenu(isChecked);
						}
					});
				mysettings.addView(m_viewViewMenu);

			mysettings.addView(createDivider());

				m_viewViewSelectedTrackOnly = createCheckBox(Language.S_ShowSelectedTrackOnly(), MySettings.GetViewSelectedTrackOnly(),
					new CheckBox.OnCheckedChangeListener()
					{
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							MySettings.SetViewSelectedTrackOnly(isChecked);
						}
					});
				mysettings.addView(m_viewViewSelectedTrackOnly);
		}

		mysettings.addView(createRowHeader(ICON_VIEW, Language.S_View()));

			// The backlight and title-bar listeners save the setting and then call reloadActivity,
			// so the screen is rebuilt through a fresh onCreate under the new setting.
			m_viewViewNeverTurnOffBacklight = createCheckBox(Language.S_NeverTurnOffBacklight(), MySettings.GetViewNeverTurnOffBacklight(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						MySettings.SetViewNeverTurnOffBacklight(isChecked);
						reloadActivity();
					}
				});
			mysettings.addView(m_viewViewNeverTurnOffBacklight);
		
		mysettings.addView(createDivider());

			m_viewViewHideTitleBar = createCheckBox(Language.S_HideTitleBar(), MySettings.GetViewHideTitleBar(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						MySettings.SetViewHideTitleBar(isChecked);
						reloadActivity();
					}
				});
			mysettings.addView(m_viewViewHideTitleBar);

		mysettings.addView(createDivider());

			// Here the update runs before addView, the reverse of most rows. Either order works
			// because the update only sets text on the row.
			m_viewViewScreenOrientation = createRowKeyValue(DIALOG_SCREENORIENTATION);
			updateViewScreenOrientation();
			mysettings.addView(m_viewViewScreenOrientation);

		// The header joins a fixed word with the localized navigation title. The navigation dialog
		// builds its title from the same two parts.
		mysettings.addView(createRowHeader(ICON_NAVIGATE, "Google " + Language.S_Navigation()));

			m_viewNavigationMode = createRowKeyValue(DIALOG_NAVIGATIONMODE);
			updateViewNavigationMode();
			mysettings.addView(m_viewNavigationMode);

		mysettings.addView(createDivider());

			// The caption depends on the package license: COMPASS first, then FIND, otherwise the
			// default text.
			m_scratch.setLength(0);
			m_scratch.append((MySettings.LicenseType.COMPASS == MySettings.GetLicenseTypeBasedOnPackageName(this)) ?
				Language.S_QuitCompassOk() : 
				((MySettings.LicenseType.FIND == MySettings.GetLicenseTypeBasedOnPackageName(this)) ?
				Language.S_QuitFindOk() : Language.S_QuitTrackyOk()));
			m_viewViewQuitOnNavigate = createCheckBox(m_scratch, MySettings.GetViewQuitOnNavigate(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						MySettings.SetViewQuitOnNavigate(isChecked);
					}
				});
			mysettings.addView(m_viewViewQuitOnNavigate);

		mysettings.addView(createRowHeader(ICON_COMPASS, Language.S_Compass()));

			m_viewCompassDirection = createCheckBox(Language.S_Direction(), MySettings.GetCompassDirection(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						MySettings.SetCompassDirection(isChecked);
					}
				});
			mysettings.addView(m_viewCompassDirection);

		mysettings.addView(createDivider());

			m_viewCompassSatelliteStatus = createCheckBox(Language.S_SatelliteStatus(), MySettings.GetCompassSatelliteStatus(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						MySettings.SetCompassSatelliteStatus(isChecked);
					}
				});
			mysettings.addView(m_viewCompassSatelliteStatus);

		mysettings.addView(createDivider());

			// Roll and pitch share one check box, so its caption joins both localized words with a
			// comma.
			m_scratch.setLength(0);
			m_scratch.append(Language.S_Roll());
			m_scratch.append(", ");
			m_scratch.append(Language.S_Pitch());
			m_viewCompassRollPitch = createCheckBox(m_scratch, MySettings.GetCompassRollPitch(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						MySettings.SetCompassRollPitch(isChecked);
					}
				});
			mysettings.addView(m_viewCompassRollPitch);

		// The north offset row lives in the compass section but opens the DIALOG_AZIMUTHOFFSET
		// input dialog.
		mysettings.addView(createDivider());
				m_viewUnitAzimuthOffset = createRowKeyValue(DIALOG_AZIMUTHOFFSET);
				mysettings.addView(m_viewUnitAzimuthOffset);
				updateViewUnitAzimuthOffset();

		mysettings.addView(createDivider());

			m_viewCompassMagneticSensorLeading = createCheckBox(Language.S_MagneticSensorLeading(), MySettings.GetCompassMagneticSensorLeading(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						MySettings.SetCompassMagneticSensorLeading(isChecked);
					}
				});
			mysettings.addView(m_viewCompassMagneticSensorLeading);

		mysettings.addView(createDivider());

			m_viewCompassDestressOrienationOnMove = createCheckBox(Language.S_DestressOrienationOnMove(), MySettings.GetCompassDestressOrienationOnMove(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						MySettings.SetCompassDestressOrienationOnMove(isChecked);
					}
				});
			mysettings.addView(m_viewCompassDestressOrienationOnMove);

		mysettings.addView(createRowHeader(ICON_UNIT, Language.S_Units()));

			// Distance is listed before pace distance. Its dialog also refreshes the pace distance
			// row, the GPS max distance row and the POI poles.
			m_viewUnitDistance = createRowKeyValue(DIALOG_DISTANCEUNIT);
			mysettings.addView(m_viewUnitDistance);
			updateViewUnitDistance();

		mysettings.addView(createDivider());
			m_viewUnitPaceDistance = createRowKeyValue(DIALOG_PACEDISTANCE_UNIT);
			mysettings.addView(m_viewUnitPaceDistance);
			updateViewUnitPaceDistance();

		mysettings.addView(createDivider());

			m_viewUnitSpeed = createRowKeyValue(DIALOG_SPEEDUNIT);
			mysettings.addView(m_viewUnitSpeed);
			updateViewUnitSpeed();

		mysettings.addView(createDivider());

			m_viewUnitAltitude = createRowKeyValue(DIALOG_ALTITUDEUNIT);
			mysettings.addView(m_viewUnitAltitude);
			updateViewUnitAltitude();

		mysettings.addView(createDivider());

			m_viewUnitAltitudeOffset = createRowKeyValue(DIALOG_ALTITUDEOFFSET);
			mysettings.addView(m_viewUnitAltitudeOffset);
			updateViewUnitAltitudeOffset();

		mysettings.addView(createDivider());

			m_viewUnitCoordinate = createRowKeyValue(DIALOG_COORDINATEUNIT);
			mysettings.addView(m_viewUnitCoordinate);
			updateViewUnitCoordinate();

			// The GPS header caption has the form "<GPS> (<power save mode>)", built in the shared
			// buffer.
			m_scratch.setLength(0);
			m_scratch.append(Language.S_GPS());
			m_scratch.append(" (");
			m_scratch.append(Language.S_PowerSaveMode());
			m_scratch.append(")");
		mysettings.addView(createRowHeader(ICON_GPS, m_scratch));

			m_viewGPSPowerSave = createCheckBox(Language.S_PowerSaveModeHelp(), MySettings.GetGPSconfigPowerSave(),
				new CheckBox.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton view, boolean isChecked)
					{
						MySettings.SetGPSconfigPowerSave(isChecked);
					}
				});

			mysettings.addView(m_viewGPSPowerSave);

		mysettings.addView(createDivider());

			// The time and distance rows open numeric input dialogs. Their values are kept in
			// MySettings and formatted through Unit.
			m_viewGPSMaxTime = createRowKeyValue(DIALOG_GPSMAXTIME);
			mysettings.addView(m_viewGPSMaxTime);
			updateViewGPSMaxTime();

		mysettings.addView(createDivider());

			m_viewGPSMaxDistance = createRowKeyValue(DIALOG_GPSMAXDISTANCE);
			mysettings.addView(m_viewGPSMaxDistance);
			updateViewGPSMaxDistance();
	}

	//// Generic views ///////////////////////////////////////////////////////////////
	
	private View createDivider()
	{
		// A bare View with a minimum size of 1x1, colored from the resource with id
		// R.drawable.background. Inside the vertical container it shows as a thin separator line.
		View v = new View(this);
		v.setBackgroundColor(getResources().getColor(R.drawable.background));
		v.setMinimumWidth(1);
		v.setMinimumHeight(1);
		return v;
	}

	/**
	 * Inflated with a null parent, so layout attributes on the root of rowheader are not applied;
	 * addView gives the row the container's default parameters.
	 */
	private View createRowHeader(int resourceId, CharSequence name)
	{
		View v = getLayoutInflater().inflate(R.layout.rowheader, null);

		ImageView iv = (ImageView)v.findViewById(R.id.icon);
		iv.setImageResource(resourceId);

		TextView tv = (TextView)v.findViewById(R.id.title);
		tv.setText(name);

		return v;
	}

	/**
	 * Rows with DIALOG_NONE get no click listener, so tapping them does nothing. Other rows call
	 * showDialog, which reaches onCreateDialog when no dialog is held for that id.
	 */
	private View createRowKeyValue(final int dialogID)
	{
		View v = getLayoutInflater().inflate(R.layout.settingrow, null);

		if (DIALOG_NONE != dialogID)
		{
 			v.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					showDialog(dialogID);
				}
			});
		}

		return v;
	}

	/**
	 * Unlike createRowKeyValue, this always attaches a showDialog listener, DIALOG_NONE included.
	 * The info update methods replace that listener afterwards.
	 */
	private View createRowKeyValueIcon(final int dialogID, int resourceId)
	{
		View v = getLayoutInflater().inflate(R.layout.settingrowicon, null);

		ImageView iv = (ImageView)v.findViewById(R.id.icon);
		iv.setImageResource(resourceId);

		v.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showDialog(dialogID);
			}
		});

		return v;
	}

	private View createRowKeyValueRadio(final int dialogID)
	{
		View v = getLayoutInflater().inflate(R.layout.settingrowradio, null);

		v.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showDialog(dialogID);
			}
		});

		return v;
	}

	/**
	 * Sets the width of the indent FrameLayout to indent pixels, so rows built with 60 sit offset
	 * from the master switch built with 0. Clicks on the row open dialogID unless it is
	 * DIALOG_NONE, and the check box gets its own listener.
	 */
	private View createRowKeyValueCheck(int indent, boolean checked, CompoundButton.OnCheckedChangeListener listener, final int dialogID)
	{
		View v = getLayoutInflater().inflate(R.layout.settingrowcheck, null);

		if (DIALOG_NONE != dialogID)
		{
			v.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					showDialog(dialogID);
				}
			});
		}

		// The LayoutParams come from the inflated layout. They are changed in place and set back
		// so the new width takes effect.
		FrameLayout indentView = (FrameLayout)v.findViewById(R.id.indent);
		ViewGroup.LayoutParams lp = indentView.getLayoutParams();
		lp.width = indent;
		indentView.setLayoutParams(lp);

		CheckBox checkBox = (CheckBox)v.findViewById(R.id.checkbox);
		// The box is checked before the listener is attached, so setting the stored value does not
		// fire the listener. If the order were swapped, building the screen would rewrite
		// settings, speak phrases, or call reloadActivity.
		checkBox.setChecked(checked);
		checkBox.setOnCheckedChangeListener(listener);

		return v;
	}

	/**
	 * Looks up the key and value TextViews by id inside v, so v must contain both ids. Rows from
	 * settingrow and settingrowicon are passed in directly.
	 */
	private void updateRowKeyValue(View v, CharSequence key, CharSequence value)
	{
		TextView tvKey = (TextView)v.findViewById(R.id.key);
		tvKey.setText(key);
		TextView tvValue = (TextView)v.findViewById(R.id.value);
		tvValue.setText(value);
	}

	/**
	 * Check rows nest their key/value row under R.id.settingrow, so the lookup goes one level down
	 * before calling updateRowKeyValue.
	 */
	private void updateRowKeyValueCheck(View v, CharSequence key, CharSequence value)
	{
		View settingRow = v.findViewById(R.id.settingrow);
		updateRowKeyValue(settingRow, key, value);
	}

	/**
	 * As in createRowKeyValueCheck, setChecked runs before the listener is attached, so building
	 * the box does not trigger the save or reload in its listener. The caption is styled with
	 * R.style.Caption.
	 */
	private CheckBox createCheckBox(CharSequence name, boolean checked, CompoundButton.OnCheckedChangeListener listener)
	{
		CheckBox checkBox = new CheckBox(this);

		checkBox.setText(name);
		checkBox.setChecked(checked);
		checkBox.setOnCheckedChangeListener(listener);
		checkBox.setTextAppearance(this, R.style.Caption);

		return checkBox;
	}

	//// Updates //////////////////////////////////////////////////////////////////////

	private void updateViewLanguageText()
	{
		updateRowKeyValue(m_viewLanguageText,
					Language.S_Text(),
					Language.S_LanguageName());
	}

	/**
	 * Works out the shown speech name and the effective enabled flag from three cases. If the
	 * engine is not initialized, the row shows "?" and the phrase rows are hidden while the stored
	 * setting is left alone. If there are no supported languages, the row shows the install prompt
	 * and the master box is unchecked and disabled. Otherwise it shows the current speech language
	 * and re-enables the box.
	 */
	private void updateViewLanguageSpeech()
	{
		boolean enabled = MySettings.GetLanguageEnableAudio();
		CheckBox checkBox = (CheckBox)m_viewLanguageSpeech.findViewById(R.id.checkbox);
		CharSequence speechName;
		if (SpeechEngine.initialized())
		{
			if (LanguageManager.GetSupportedSpeechLanguages().length == 0)
			{
				Log.e("SettingsActivity", "no supported speech languages");
				speechName = Language.S_InstallTextToSpeech(); 
				enabled = false;
				// setChecked(false) fires the master listener while the box is checked. That
				// listener saves false, calls this method again and speaks the language name. In
				// the nested call the box is already unchecked, so setChecked does not fire again
				// and the recursion stops.
				checkBox.setChecked(false);
				checkBox.setEnabled(false);
			}
			else
			{
				speechName = LanguageManager.GetLanguageSpeechName();
				checkBox.setEnabled(true);
			}
		}
		else
		{
			Log.e("SettingsActivity", "SpeechEngine not initialized");
			speechName = "?";
			enabled = false;
		}
		updateRowKeyValueCheck(m_viewLanguageSpeech,
					Language.S_Speech(),
					speechName);

		updateRowKeyValueCheck(m_viewLanguageSpeechGPSFixOk,
					Language.S_GPSFixOk(),
					MySettings.GetLanguageSpeechGPSFixOkText());

		updateRowKeyValueCheck(m_viewLanguageSpeechGPSFixLost,
					Language.S_GPSFixLost(),
					MySettings.GetLanguageSpeechGPSFixLostText());

		updateRowKeyValueCheck(m_viewLanguageSpeechRecordingTrack,
					Language.S_RecordingTrack(),
					MySettings.GetLanguageSpeechRecordingTrackText());

		updateRowKeyValueCheck(m_viewLanguageSpeechRecordingTrackPaused,
					Language.S_RecordingTrackPaused(),
					MySettings.GetLanguageSpeechRecordingTrackPausedText());

		updateRowKeyValueCheck(m_viewLanguageSpeechTargetSet,
					Language.S_TargetSet(),
					MySettings.GetLanguageSpeechTargetSetText());

		updateRowKeyValueCheck(m_viewLanguageSpeechTargetReached,
					Language.S_TargetReached(),
					MySettings.GetLanguageSpeechTargetReachedText());

		updateRowKeyValueCheck(m_viewLanguageSpeechOnTrack,
					Language.S_OnTrack(),
					MySettings.GetLanguageSpeechOnTrackText());

		updateRowKeyValueCheck(m_viewLanguageSpeechOffTrack,
					Language.S_OffTrack(),
					MySettings.GetLanguageSpeechOffTrackText());

		updateRowKeyValueCheck(m_viewLanguageSpeechStraightAhead,
					Language.S_StraightAhead(),
					MySettings.GetLanguageSpeechStraightAheadText());

		updateRowKeyValueCheck(m_viewLanguageSpeechTurnLeft,
					Language.S_TurnLeft(),
					MySettings.GetLanguageSpeechTurnLeftText());

		updateRowKeyValueCheck(m_viewLanguageSpeechTurnRight,
					Language.S_TurnRight(),
					MySettings.GetLanguageSpeechTurnRightText());

		updateRowKeyValueCheck(m_viewLanguageSpeechMakeUTurn,
					Language.S_MakeUTurn(),
					MySettings.GetLanguageSpeechMakeUTurnText());

		// GONE rather than INVISIBLE, so hidden phrase rows take no space and the sections below
		// move up.
		m_viewLanguageSpeechGPSFixOk.setVisibility(							(enabled) ? View.VISIBLE : View.GONE);
		m_viewLanguageSpeechGPSFixLost.setVisibility(						(enabled) ? View.VISIBLE : View.GONE);
		m_viewLanguageSpeechRecordingTrack.setVisibility(					(enabled) ? View.VISIBLE : View.GONE);
		m_viewLanguageSpeechRecordingTrackPaused.setVisibility(				(enabled) ? View.VISIBLE : View.GONE);
		m_viewLanguageSpeechTargetSet.setVisibility(						(enabled) ? View.VISIBLE : View.GONE);
		m_viewLanguageSpeechTargetReached.setVisibility(					(enabled) ? View.VISIBLE : View.GONE);
		m_viewLanguageSpeechOnTrack.setVisibility(							(enabled) ? View.VISIBLE : View.GONE);
		m_viewLanguageSpeechOffTrack.setVisibility(							(enabled) ? View.VISIBLE : View.GONE);
		m_viewLanguageSpeechStraightAhead.setVisibility(					(enabled) ? View.VISIBLE : View.GONE);
		m_viewLanguageSpeechTurnLeft.setVisibility(							(enabled) ? View.VISIBLE : View.GONE);
		m_viewLanguageSpeechTurnRight.setVisibility(						(enabled) ? View.VISIBLE : View.GONE);
		m_viewLanguageSpeechMakeUTurn.setVisibility(						(enabled) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Example: cache size 500, 120 tiles used, 2,500,000 bytes gives "500 <tiles> (<utilization in
	 * lower case>: 120 <tiles>, 2MB)". The long division truncates 2.5 down to 2.
	 */
	private void updateViewMapCacheSize()
	{
		String value = Integer.toString(MySettings.GetMapCacheSize()) + " " + Language.S_Tiles() 
			+ " (" + Language.S_CacheUtilization().toLowerCase() + ": "
			+ Long.toString(m_usedMapCacheTileCount) + " " + Language.S_Tiles() + ", " + m_usedMapCacheSize/1000000 + "MB)"; 
		updateRowKeyValue(m_viewViewMapCacheSize, Language.S_CacheSize(), value);
	}

	/**
	 * The switch covers the three ScreenOrientationMode cases; any other value leaves the "?"
	 * placeholder. The strings match the dialog's list positions.
	 */
	private void updateViewScreenOrientation()
	{
		String value = "?";
		switch (MySettings.GetViewScreenOrientationMode())
		{
			case PORTRAIT: 
				value = Language.S_Portrait();
			break;
			case LANDSCAPE: 
				value = Language.S_Landscape();
			break;
			case SENSOR: 
				value = Language.S_Sensor();
			break;
		}
		updateRowKeyValue(m_viewViewScreenOrientation, Language.S_ScreenOrientation(), value);
	}

	/**
	 * ASK is shown with the Menu string, the same text as the third entry of the navigation
	 * dialog, so the row and the dialog agree.
	 */
	private void updateViewNavigationMode()
	{
		String value = "?";
		switch (MySettings.GetViewNavigationMode())
		{
			case CAR:
				value = Language.S_Car();
			break;
			case WALKING: 
				value = Language.S_Walking();
			break;
			case ASK:
				value = Language.S_Menu(); 
			break;
		}
		updateRowKeyValue(m_viewNavigationMode, Language.S_Config(), value);
	}

	private void updateViewUnitSpeed()
	{
		updateRowKeyValue(m_viewUnitSpeed, Language.S_Speed(), Unit.GetSpeedUnit());
	}

	/**
	 * Uses a fresh buffer for each call, so this text is kept apart from m_scratch.
	 */
	private void updateViewUnitPaceDistance()
	{
		StringBuffer s = new StringBuffer(128);
		Unit.GetDistanceTextNoConvert(Unit.GetPaceDistance(),s);
		updateRowKeyValue(m_viewUnitPaceDistance, Language.S_TimePerDistance(), s);
	}

	private void updateViewUnitDistance()
	{
		updateRowKeyValue(m_viewUnitDistance, Language.S_Distance(), Unit.GetDistanceUnit());
	}

	private void updateViewUnitAltitude()
	{
		updateRowKeyValue(m_viewUnitAltitude, Language.S_Altitude(), Unit.GetAltitudeUnit());
	}

	/**
	 * Reformatted whenever the altitude unit changes, because the offset text is produced through
	 * Unit.GetAltitudeText.
	 */
	private void updateViewUnitAltitudeOffset()
	{
		StringBuffer s = new StringBuffer(128);
		Unit.GetAltitudeText(MySettings.GetUnitAltitudeOffset(),s);
		updateRowKeyValue(m_viewUnitAltitudeOffset, Language.S_AltitudeOffset(), s);
	}
	
	private void updateViewUnitAzimuthOffset()
	{
		StringBuffer s = new StringBuffer(128);
		Unit.GetAngleText(MySettings.GetUnitAzimuthOffset(),s);
		updateRowKeyValue(m_viewUnitAzimuthOffset, Language.S_NorthOffset(), s);
	}

	private void updateViewUnitCoordinate()
	{
		updateRowKeyValue(m_viewUnitCoordinate, Language.S_Coordinates(), Unit.GetCoordinateUnit());
	}

	private void updateViewGPSMaxTime()
	{
		// The stored value is divided by 1000 before formatting; the dialog multiplies input by
		// 1000 before saving. A stored 30000 is therefore shown and edited as 30.
		Unit.GetTimeText(MySettings.GetGPSconfigMaxTime()/1000, m_scratch);
		updateRowKeyValue(m_viewGPSMaxTime, Language.S_Time(), m_scratch.toString());
	}

	private void updateViewGPSMaxDistance()
	{
		Unit.GetDistanceText(MySettings.GetGPSconfigMaxDistance(), m_scratch);
		updateRowKeyValue(m_viewGPSMaxDistance, Language.S_Distance(), m_scratch.toString());
	}

	/**
	 * Shows the license name and version separated by one space. The click listener set here opens
	 * the app's market page through ExternalIntents instead of a dialog.
	 */
	private void updateViewInfoVersion()
	{
		updateRowKeyValue(m_viewInfoVersion, 
					Language.S_Version(),
					String.format("%s %s",MySettings.GetLicenseName(),MySettings.GetVersion()));
		m_viewInfoVersion.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ExternalIntents.gotoApplicationInMarket(SettingsActivity.this);
				}
			});
	}

	/**
	 * The key and value are fixed literals, not Language strings. Clicking the row hands off to an
	 * ExternalIntents method.
	 */
	private void updateViewInfoTwitter()
	{
		updateRowKeyValue(m_viewInfoTwitter, 
					"Twitter",
					"@ExampleApp");
		m_viewInfoTwitter.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ExternalIntents.gotoTwitter(SettingsActivity.this);
				}
			});
	}
	
	/**
	 * The key is localized but the value is the same fixed literal as on the social row. Clicking
	 * opens mail through ExternalIntents.
	 */
	private void updateViewInfoSupport()
	{
		updateRowKeyValue(m_viewInfoSupport, 
					Language.S_Email(),
					"@ExampleApp");
		m_viewInfoSupport.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ExternalIntents.gotoEmail(SettingsActivity.this);
				}
			});
	}
	
	/**
	 * Builds the text in two parts: an optional trial line, added when the first MySettings
	 * license check is true, then the upgrade message for the package license (COMPASS, FIND,
	 * otherwise the default). Example: 5 days left gives "Trial period ends in 5 days\n" followed
	 * by the message; 0 or fewer gives the ended line.
	 */
	private void updateViewInfoTrackyPro()
	{
		String txt = "";
		if(MySettings.isSamsungIAPLicense(this))
		{
			int daysStillValid = MySettings.GetTrialPeriodStillValid();
			if(daysStillValid > 0)
				txt = "Trial period ends in " + daysStillValid + " days\n";
			else
				txt = "Trial period ended\n";
		}
		txt += (MySettings.LicenseType.COMPASS == MySettings.GetLicenseTypeBasedOnPackageName(this)) ? 
				Language.S_UpgradeCompass2TrackyTry() : 
				((MySettings.LicenseType.FIND == MySettings.GetLicenseTypeBasedOnPackageName(this)) ?
				Language.S_UpgradeFind2TrackyTry() : Language.S_UpgradeTrackyTry2TrackyPro());
		
		updateRowKeyValue(m_viewInfoTrackyPro, 
					Language.S_Upgrade(),
					txt);
		// COMPASS and FIND packages open one market target, the license checked above starts a
		// purchase through ExternalIntents, and every other license opens a different market
		// target. A successful purchase calls reloadActivity, so onCreate runs again and re-checks
		// the license type, which decides whether this row is added.
		m_viewInfoTrackyPro.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if ((MySettings.LicenseType.COMPASS == MySettings.GetLicenseTypeBasedOnPackageName(SettingsActivity.this)) ||
					    (MySettings.LicenseType.FIND == MySettings.GetLicenseTypeBasedOnPackageName(SettingsActivity.this)))
					{
						ExternalIntents.gotoTrackyTryInMarket(SettingsActivity.this);
					}
					else if (MySettings.isSamsungIAPLicense(SettingsActivity.this))
					{
						ExternalIntents.buyTrackyProBySamsungIAP(SettingsActivity.this, new ExternalIntents.OnIAPDoneDelegate()
						{
							
							public void onSuccess()
							{
								SettingsActivity.this.reloadActivity();
							}
							
							public void onFailure()
							{
							}
						});
						
					}
					else
					{
						ExternalIntents.gotoTrackyProInMarket(SettingsActivity.this);
					}
				}
			});
	}

	//
	// Dialogs
	//

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Dialogs capture their current values when they are built. Because onPrepareDialog
		// removes each one, the next showDialog for the same id comes back here and builds it
		// again from fresh settings.
		Dialog dialog = null;

		switch (id)
		{
			// Choosing a text language restarts the activity, so every label built from Language
			// strings is created again in the new language.
			case DIALOG_LANGUAGETEXT: 
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_LANGUAGE)
					.setTitle(Language.S_Text())
					.setSingleChoiceItems(LanguageManager.GetTextLanguages(), LanguageManager.GetLanguageTextIndex(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							LanguageManager.SetLanguageTextIndex(whichButton);
							reloadActivity();
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			break;
			case DIALOG_LANGUAGESPEECH: 
			{
				// The stored speech index refers to the full language list, but the dialog lists
				// only supported languages. ConvertIndexToSupportedSpeechLanguage maps the stored
				// index to a list position for the initial check, and
				// ConvertSupportedSpeechLanguageToIndex maps the chosen position back before
				// saving.
				int index = MySettings.GetLanguageSpeechIndex();
				int supportedIndex = LanguageManager.ConvertIndexToSupportedSpeechLanguage(index);
				CharSequence[] supportedLanguages = LanguageManager.GetSupportedSpeechLanguages();
				// With no supported speech languages, the dialog becomes a prompt whose OK button
				// calls ExternalIntents.installTTS instead of showing a chooser.
				if (supportedLanguages.length == 0)
				{
					dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_LANGUAGE)
					.setTitle(Language.S_Speech())
					.setMessage(Language.S_InstallTextToSpeech())
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							ExternalIntents.installTTS(SettingsActivity.this);
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
				}
				else
				{
					dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_LANGUAGE)
					.setTitle(Language.S_Speech())
					.setSingleChoiceItems(supportedLanguages, supportedIndex, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// The steps run in order: save the index, refresh the engine's
							// language code so the name is spoken with the new code, reset the
							// configurable phrases, then redraw the speech rows so they show the
							// phrase texts as they stand after the reset.
							int index = LanguageManager.ConvertSupportedSpeechLanguageToIndex(whichButton);
							MySettings.SetLanguageSpeechIndex(index);
							SpeechEngine.refreshLanguageCode();
							SpeechEngine.speakLanguageName();
							MySettings.resetConfigurableSpeeches();
							updateViewLanguageSpeech();
							dialog.dismiss();
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
				}
			}
			break;
			case DIALOG_SPEEDUNIT: 
				// Single-choice list: the stored index sets the initial check, and a tap saves the
				// new index, redraws the row and closes the dialog.
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_UNIT)
					.setTitle(Language.S_Speed())
					.setSingleChoiceItems(Unit.GetSpeedUnits(), Unit.GetUnitSpeedIndex(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							Unit.SetUnitSpeedIndex(whichButton);
							updateViewUnitSpeed();
							dialog.dismiss();
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			break;
			case DIALOG_DISTANCEUNIT: 
				dialog = new AlertDialog.Builder(this)
						.setIcon(ICON_UNIT)
						.setTitle(Language.S_Distance())
						.setSingleChoiceItems(Unit.GetDistanceUnits(), Unit.GetUnitDistanceIndex(), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// Besides the distance row, this redraws the pace distance and GPS
								// max distance rows and calls MyPoi.updateAllPoles, because all of
								// them format distances through Unit.
								Unit.SetUnitDistanceIndex(whichButton);
								updateViewUnitDistance();
								updateViewUnitPaceDistance();
								updateViewGPSMaxDistance();
								MyPoi.updateAllPoles();
								dialog.dismiss();
							}
						})
						.setNegativeButton(Language.S_Cancel(), null)
						.create();
			break;
			case DIALOG_ALTITUDEUNIT: 
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_UNIT)
					.setTitle(Language.S_Altitude())
					.setSingleChoiceItems(Unit.GetAltitudeUnits(), Unit.GetUnitAltitudeIndex(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// The offset row is redrawn too, because its text comes from
							// Unit.GetAltitudeText.
							Unit.SetUnitAltitudeIndex(whichButton);
							updateViewUnitAltitude();
							updateViewUnitAltitudeOffset();
							dialog.dismiss();
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			break;
			case DIALOG_ALTITUDEOFFSET: 
			{
				// The field is filled with Unit.GetAltitudeValue of the stored offset and read
				// back with Unit.ParseAltitudeText; the title names the unit from
				// GetAltitudeParseUnit. The SIGNED flag lets the keyboard accept negative offsets.
				final EditText input = new EditText(this);
				input.setText(Float.toString(Unit.GetAltitudeValue(MySettings.GetUnitAltitudeOffset())));
				input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				StringBuffer sbTitle = new StringBuffer(128);
				sbTitle.append(Language.S_AltitudeOffset());
				sbTitle.append(" (");
				sbTitle.append(Unit.GetAltitudeParseUnit());
				sbTitle.append(")");
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_UNIT)
					.setTitle(sbTitle)
					.setView(input)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Input such as an empty field makes parsing throw. The catch ignores
							// it, so nothing is stored and the row keeps its old text.
							try
							{
								String value = input.getText().toString().trim(); 
								float i = Unit.ParseAltitudeText(value);
								MySettings.SetUnitAltitudeOffset(i);
								updateViewUnitAltitudeOffset();
								dialog.dismiss();
							}
							catch (Exception e)
							{
							}
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}
			break;
			case DIALOG_PACEDISTANCE_UNIT:
			{
				final EditText input = new EditText(this);
				// DecimalFormat("0") shows a whole number, so a pace distance of 12.6 appears as
				// "13". The number-only input type offers no decimal point, but Float.parseFloat
				// still accepts whatever digits are entered.
				DecimalFormat decimalFormat = new DecimalFormat("0");
				input.setText(decimalFormat.format(Unit.GetPaceDistance()));
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				StringBuffer sbTitle = new StringBuffer(128);
				sbTitle.append(Language.S_Distance());
				sbTitle.append(" (");
				sbTitle.append(Unit.GetDistanceParseUnit());
				sbTitle.append(")");
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_UNIT)
					.setTitle(sbTitle)
					.setView(input)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{
								String value = input.getText().toString().trim(); 
								float i = Float.parseFloat(value);
								Unit.SetPaceDistance(i);
								updateViewUnitPaceDistance(); 
								dialog.dismiss();
							}
							catch (Exception e)
							{
							}
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}	
			break;	
			case DIALOG_COORDINATEUNIT:
			{
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_UNIT)
					.setTitle(Language.S_Coordinates())
					.setSingleChoiceItems(Unit.GetCoordinateUnits(), Unit.GetUnitCoordinateIndex(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							Unit.SetUnitCoordinateIndex(whichButton);
							updateViewUnitCoordinate(); 
							dialog.dismiss();
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}	
			break;	
			case DIALOG_GPSMAXTIME:
			{
				final EditText input = new EditText(this);
				DecimalFormat decimalFormat = new DecimalFormat("0");
				// Milliseconds are divided by 1000 for display, so 45500 shows as 45. On OK,
				// Long.parseLong times 1000 turns "90" into 90000.
				input.setText(decimalFormat.format(MySettings.GetGPSconfigMaxTime()/1000));
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				StringBuffer sbTitle = new StringBuffer(128);
				sbTitle.append(Language.S_Time());
				sbTitle.append(" (");
				sbTitle.append("s");
				sbTitle.append(")");
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_GPS)
					.setTitle(sbTitle)
					.setView(input)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{
								String value = input.getText().toString().trim(); 
								long i = Long.parseLong(value)*1000;
								MySettings.SetGPSconfigMaxTime(i);
								updateViewGPSMaxTime(); 
								dialog.dismiss();
							}
							catch (Exception e)
							{
							}
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}	
			break;	
			case DIALOG_GPSMAXDISTANCE:
			{
				final EditText input = new EditText(this);
				// The field is filled with Unit.GetDistanceValue of the stored distance and read
				// back with Unit.ParseDistanceText. The title names the unit from
				// GetDistanceParseUnit, the same helper used by the pace distance dialog.
				input.setText(Float.toString(Unit.GetDistanceValue(MySettings.GetGPSconfigMaxDistance())));
				input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				StringBuffer sbTitle = new StringBuffer(128);
				sbTitle.append(Language.S_Distance());
				sbTitle.append(" (");
				sbTitle.append(Unit.GetDistanceParseUnit());
				sbTitle.append(")");
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_GPS)
					.setTitle(sbTitle)
					.setView(input)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{
								String value = input.getText().toString().trim(); 
								float i = Unit.ParseDistanceText(value);
								MySettings.SetGPSconfigMaxDistance(i);
								updateViewGPSMaxDistance();
								dialog.dismiss();
							}
							catch (Exception e)
							{
							}
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}	
			break;	
			case DIALOG_MAPCACHESIZE:
			{
				// The cache size is edited as a whole number of tiles; on OK, Integer.parseInt
				// reads it and updateViewMapCacheSize redraws the row together with the current
				// usage figures.
				final EditText input = new EditText(this);
				DecimalFormat decimalFormat = new DecimalFormat("0");
				input.setText(decimalFormat.format(MySettings.GetMapCacheSize()));
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_MAPS)
					.setTitle(Language.S_CacheSize())
					.setView(input)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{
								String value = input.getText().toString().trim(); 
								int i = Integer.parseInt(value);
								MySettings.SetMapCacheSize(i);
								updateViewMapCacheSize();
								dialog.dismiss();
							}
							catch (Exception e)
							{
							}
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}	
			break;	
			case DIALOG_NAVIGATIONMODE: 
			{
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_NAVIGATE)
					.setTitle("Google " + Language.S_Navigation())
					.setSingleChoiceItems(new String[]{Language.S_Car(),Language.S_Walking(),Language.S_Menu()}, MySettings.GetViewNavigationMode().ordinal(),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								MySettings.SetViewNavigationMode(MySettings.NavigationMode.values()[whichButton]);
								updateViewNavigationMode();
								dialog.dismiss();
							}
						})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}
			break;			
			case DIALOG_SCREENORIENTATION:
			{
				// Works like the navigation list: entries follow ScreenOrientationMode ordinal
				// order, and the saved value is values()[whichButton].
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_VIEW)
					.setTitle(Language.S_ScreenOrientation())
					.setSingleChoiceItems(new String[]{Language.S_Portrait(),Language.S_Landscape(),Language.S_Sensor()}, 
						MySettings.GetViewScreenOrientationMode().ordinal(),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// The mode is saved, the row redrawn and the dialog closed before
								// reloadActivity restarts the screen under the new orientation.
								MySettings.SetViewScreenOrientationMode(MySettings.ScreenOrientationMode.values()[whichButton]);
								updateViewScreenOrientation();
								dialog.dismiss();
								reloadActivity();
							}
						})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}
			break;		
			case  DIALOG_AZIMUTHOFFSET:
			{
				final EditText input = new EditText(this);
				// The offset is edited in degrees with no unit conversion. SIGNED and DECIMAL
				// flags allow input such as "-2.5", which Float.parseFloat reads directly.
				input.setText(Float.toString(MySettings.GetUnitAzimuthOffset()));
				input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				StringBuffer sbTitle = new StringBuffer(128);
				sbTitle.append(Language.S_NorthOffset());
				sbTitle.append(" (\u00b0)");
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_UNIT)
					.setTitle(sbTitle)
					.setView(input)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{
								String value = input.getText().toString().trim(); 
								float i = Float.parseFloat(value);
								MySettings.SetUnitAzimuthOffset(i);
								updateViewUnitAzimuthOffset();
								dialog.dismiss();
							}
							catch (Exception e)
							{
							}
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}
			break;
			
			// Each phrase dialog follows the same pattern: fill the field with the stored text,
			// trim it on OK, store it, redraw the speech rows, then call the matching speak method
			// so the new phrase is heard at once.
			case  DIALOG_LANGUAGESPEECHGPSFIXOK:
			{
				final EditText input = new EditText(this);
				input.setText(MySettings.GetLanguageSpeechGPSFixOkText());
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_LANGUAGE)
					.setTitle(Language.S_GPSFixOk())
					.setView(input)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{
								String value = input.getText().toString().trim(); 
								MySettings.SetLanguageSpeechGPSFixOkText(value);
								updateViewLanguageSpeech();
								SpeechEngine.speakGPSFixOk();
								dialog.dismiss();
							}
							catch (Exception e)
							{
							}
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}
			break;
			case  DIALOG_LANGUAGESPEECHGPSFIXLOST:
			{
				final EditText input = new EditText(this);
				input.setText(MySettings.GetLanguageSpeechGPSFixLostText());
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_LANGUAGE)
					.setTitle(Language.S_GPSFixLost())
					.setView(input)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{
								String value = input.getText().toString().trim(); 
								MySettings.SetLanguageSpeechGPSFixLostText(value);
								updateViewLanguageSpeech();
								SpeechEngine.speakGPSFixLost();
								dialog.dismiss();
							}
							catch (Exception e)
							{
							}
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}
			break;
			// The recording dialogs can be reached only when their rows were added to the layout,
			// which excludes COMPASS and FIND packages.
			case  DIALOG_LANGUAGESPEECHRECORDINGTRACK:
			{
				final EditText input = new EditText(this);
				input.setText(MySettings.GetLanguageSpeechRecordingTrackText());
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_LANGUAGE)
					.setTitle(Language.S_RecordingTrack())
					.setView(input)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{
								String value = input.getText().toString().trim(); 
								MySettings.SetLanguageSpeechRecordingTrackText(value); 
								updateViewLanguageSpeech();
								SpeechEngine.speakRecordingTrack();
								dialog.dismiss();
							}
							catch (Exception e)
							{
							}
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}
			break;
			case  DIALOG_LANGUAGESPEECHRECORDINGTRACKPAUSED:
			{
				final EditText input = new EditText(this);
				input.setText(MySettings.GetLanguageSpeechRecordingTrackPausedText());
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_LANGUAGE)
					.setTitle(Language.S_RecordingTrackPaused())
					.setView(input)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{
								String value = input.getText().toString().trim(); 
								MySettings.SetLanguageSpeechRecordingTrackPausedText(value); 
								updateViewLanguageSpeech();
								SpeechEngine.speakRecordingTrackPaused();
								dialog.dismiss();
							}
							catch (Exception e)
							{
							}
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}
			break;
			case  DIALOG_LANGUAGESPEECHTARGETSET:
			{
				final EditText input = new EditText(this);
				input.setText(MySettings.GetLanguageSpeechTargetSetText());
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_LANGUAGE)
					.setTitle(Language.S_TargetSet())
					.setView(input)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{
								String value = input.getText().toString().trim(); 
								MySettings.SetLanguageSpeechTargetSetText(value); 
								updateViewLanguageSpeech();
								SpeechEngine.speakTargetSet();
								dialog.dismiss();
							}
							catch (Exception e)
							{
							}
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}
			break;
			// Target reached and the four direction phrases pass true to their speak methods, the
			// same value their check box listeners in onCreate use.
			case  DIALOG_LANGUAGESPEECHTARGETREACHED:
			{
				final EditText input = new EditText(this);
				input.setText(MySettings.GetLanguageSpeechTargetReachedText());
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_LANGUAGE)
					.setTitle(Language.S_TargetReached())
					.setView(input)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{
								String value = input.getText().toString().trim(); 
								MySettings.SetLanguageSpeechTargetReachedText(value); 
								updateViewLanguageSpeech();
								SpeechEngine.speakTargetReached(true);
								dialog.dismiss();
							}
							catch (Exception e)
							{
							}
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}
			break;
			case  DIALOG_LANGUAGESPEECHONTRACK:
			{
				final EditText input = new EditText(this);
				input.setText(MySettings.GetLanguageSpeechOnTrackText());
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_LANGUAGE)
					.setTitle(Language.S_OnTrack())
					.setView(input)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{
								String value = input.getText().toString().trim(); 
								MySettings.SetLanguageSpeechOnTrackText(value); 
								updateViewLanguageSpeech();
								SpeechEngine.speakOnTrack();
								dialog.dismiss();
							}
							catch (Exception e)
							{
							}
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}
			break;
			case  DIALOG_LANGUAGESPEECHOFFTRACK:
			{
				final EditText input = new EditText(this);
				input.setText(MySettings.GetLanguageSpeechOffTrackText());
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_LANGUAGE)
					.setTitle(Language.S_OffTrack())
					.setView(input)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{
								String value = input.getText().toString().trim(); 
								MySettings.SetLanguageSpeechOffTrackText(value); 
								updateViewLanguageSpeech();
								SpeechEngine.speakOffTrack();
								dialog.dismiss();
							}
							catch (Exception e)
							{
							}
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}
			break;
			case  DIALOG_LANGUAGESPEECHSTRAIGHTAHEAD:
			{
				final EditText input = new EditText(this);
				input.setText(MySettings.GetLanguageSpeechStraightAheadText());
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_LANGUAGE)
					.setTitle(Language.S_StraightAhead())
					.setView(input)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{
								String value = input.getText().toString().trim(); 
								MySettings.SetLanguageSpeechStraightAheadText(value); 
								updateViewLanguageSpeech();
								SpeechEngine.speakStraightAhead(true);
								dialog.dismiss();
							}
							catch (Exception e)
							{
							}
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}
			break;
			case  DIALOG_LANGUAGESPEECHTURNLEFT:
			{
				final EditText input = new EditText(this);
				input.setText(MySettings.GetLanguageSpeechTurnLeftText());
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_LANGUAGE)
					.setTitle(Language.S_TurnLeft())
					.setView(input)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{
								String value = input.getText().toString().trim(); 
								MySettings.SetLanguageSpeechTurnLeftText(value); 
								updateViewLanguageSpeech();
								SpeechEngine.speakTurnLeft(true);
								dialog.dismiss();
							}
							catch (Exception e)
							{
							}
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}
			break;
			case  DIALOG_LANGUAGESPEECHTURNRIGHT:
			{
				final EditText input = new EditText(this);
				input.setText(MySettings.GetLanguageSpeechTurnRightText());
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_LANGUAGE)
					.setTitle(Language.S_TurnRight())
					.setView(input)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{
								String value = input.getText().toString().trim(); 
								MySettings.SetLanguageSpeechTurnRightText(value); 
								updateViewLanguageSpeech();
								SpeechEngine.speakTurnRight(true);
								dialog.dismiss();
							}
							catch (Exception e)
							{
							}
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}
			break;
			case  DIALOG_LANGUAGESPEECHMAKEUTURN:
			{
				final EditText input = new EditText(this);
				input.setText(MySettings.GetLanguageSpeechMakeUTurnText());
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				dialog = new AlertDialog.Builder(this)
					.setIcon(ICON_LANGUAGE)
					.setTitle(Language.S_MakeUTurn())
					.setView(input)
					.setPositiveButton(Language.S_Ok(), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{
								String value = input.getText().toString().trim(); 
								MySettings.SetLanguageSpeechMakeUTurnText(value); 
								updateViewLanguageSpeech();
								SpeechEngine.speakMakeUTurn(true);
								dialog.dismiss();
							}
							catch (Exception e)
							{
							}
						}
					})
					.setNegativeButton(Language.S_Cancel(), null)
					.create();
			}
			break;
		}
		return dialog;
	}

	/**
	 * Runs before every show. Removing the id from the activity's managed dialogs means the next
	 * showDialog calls onCreateDialog again, so lists and fields start from current values. The
	 * dialog passed in is still shown this time.
	 */
	@Override
	public void onPrepareDialog(int id, Dialog dialog)
	{
		removeDialog(id);
	}

	/**
	 * Restarts with the same intent, so the original extras, including the cache figures, arrive
	 * again. FLAG_ACTIVITY_NO_ANIMATION and overridePendingTransition(0, 0) around both finish and
	 * startActivity make the swap appear without animation.
	 */
	private void reloadActivity()
	{
		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Observer notifications are ignored here. Rows refresh only through their own listeners and
	 * dialog handlers.
	 */
	@Override
	public void update(Observable observable, Object data)
	{
	}
}
