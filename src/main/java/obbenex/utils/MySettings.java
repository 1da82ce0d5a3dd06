/*
 * Keeps every user setting as a static get/set pair over one private SharedPreferences store, so
 * any screen or service can read or change a setting without holding an instance. init must run
 * first: it opens the store, caches the display metrics, the version and the package-derived
 * edition, stamps the trial start on the first run and hands the saved text language to Language.
 * Every Set commits at once, and some Sets also write a related key, such as choosing an online
 * map clearing the offline choice. Enum settings are stored by constant name, and phrase texts
 * fall back to Language's phrase table.
 */
package obbenex.utils;

import obbenex.maps.BingRoadMapsTileDownload;
import obbenex.maps.HistoricGreatBritainMapsTileDownload;

import org.mapsforge.android.maps.MapGenerator;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

/**
 * Static settings facade. Every value lives in SharedPreferences; a Set writes through at once.
 */
public class MySettings
{
	/**
	 * Editions derived from the package name; GetLicenseType may turn PRO into TRY once the
	 * licence check refuses it.
	 */
	public enum LicenseType { TRY, PRO, COMPASS, FIND }
	public enum MarketType { GOOGLE, SAMSUNG }
	/**
	 * GetRunMode always returns RUN_MODE, which is RELEASE.
	 */
	public enum RunMode { RELEASE, MOCKUP }
	public enum FollowType { NONE, USER, TARGET }
	/**
	 * What a map tap reports; stored by constant name, Coordinates by default.
	 */
	public enum ClickInfoType { Coordinates, Address }
	// The order of these four is the order of their dialog rows or spinner entries.
	public enum ScreenOrientationMode { PORTRAIT, LANDSCAPE, SENSOR }
	/**
	 * GetViewNavigationMode defaults to ASK.
	 */
	public enum NavigationMode { CAR, WALKING, ASK }
	/**
	 * Shared by the POI list order and the search result order; both default to DISTANCE.
	 */
	public enum SortOrderType { ALPHABETIC, DISTANCE, DATE }
	/**
	 * Chart style of the Trackalyzer settings; ALTITUDE by default.
	 */
	public enum TrackStyleType { ALTITUDE, ALTITUDE_AVG, ALTITUDE_SLOPE, SPEED_AVG, SPEED_PLUS_MIN }

	/**
	 * Plain public fields, not stored in the preferences, so every process start brings back these
	 * initial values.
	 */
	public static boolean LogBackgroundProcesses = false;
	public static boolean AskUserToRateApp = true;

	private static final RunMode RUN_MODE = RunMode.RELEASE;
	/**
	 * Trial length in whole days; GetTrialPeriodStillValid subtracts the elapsed whole days from
	 * it.
	 */
	private static final int TRIAL_DAYS = 14;
	/**
	 * Milliseconds per day, computed in long arithmetic from the first factor on.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	/**
	 * Null until init; every getter and setter dereferences it, so calling one before init throws
	 * NullPointerException.
	 */
	private static SharedPreferences m_prefs;
	/**
	 * Cached by init from the Context; GetDisplayMetrics and GetVersion return these cached values
	 * without another lookup.
	 */
	private static DisplayMetrics m_displayMetrics;
	private static String m_version;
	/**
	 * Set once by init from the package name; GetLicenseType combines it with the licence check
	 * answer.
	 */
	private static LicenseType m_edition;
	// null until the licence check answers: a PRO edition counts as PRO only while its check is under way
	private static volatile Boolean m_licenseOk = null;

	/**
	 * Must run before any other member that touches the store. Calling it again re-reads the
	 * cached values, while TrialStart is kept because it is written only when absent.
	 */
	public static void init(Context context)
	{
		// One private preferences file named MySettings holds every key of this class.
		m_prefs = context.getSharedPreferences("MySettings", Context.MODE_PRIVATE);
		m_displayMetrics = context.getResources().getDisplayMetrics();
		m_edition = GetLicenseTypeBasedOnPackageName(context);
		try
		{
			// versionName of this package; if the lookup fails, "?" is cached instead.
			m_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			m_version = "?";
		}
		// Written only when the key is missing, so the first run's timestamp survives every later
		// start.
		if (!m_prefs.contains("TrialStart"))
			put("TrialStart", System.currentTimeMillis());
		// Copies the saved text language index into Language at start-up, defaulting to row 0.
		Language.m_languageTextIndex = m_prefs.getInt("LanguageTextIndex", 0);
	}

	/**
	 * True once init has run; lets callers check before a getter would throw.
	 */
	public static boolean initialized()				{ return null != m_prefs; }
	public static DisplayMetrics GetDisplayMetrics()	{ return m_displayMetrics; }
	public static String GetVersion()				{ return m_version; }
	public static RunMode GetRunMode()				{ return RUN_MODE; }
	/**
	 * Always true.
	 */
	public static boolean storePersistently()		{ return true; }

	/**
	 * Edition rule: a package name containing "compass", "find" or "pro" (checked in that order) is
	 * that edition; any other package, such as obbenex.com, and a Samsung in-app purchase package
	 * ("iap", whose licence only a purchase grants) is TRY.
	 */
	public static LicenseType GetLicenseTypeBasedOnPackageName(Context context)
	{
		// Lower-cased so the substring tests ignore case. Order matters: a name such as
		// "x.compasspro" contains both "compass" and "pro" and returns COMPASS.
		String name = context.getPackageName().toLowerCase();
		if (name.contains("compass"))
			return LicenseType.COMPASS;
		if (name.contains("find"))
			return LicenseType.FIND;
		// "iap" blocks only PRO: a name containing both "find" and "iap" still returns FIND.
		if (name.contains("pro") && !name.contains("iap"))
			return LicenseType.PRO;
		return LicenseType.TRY;
	}

	/**
	 * The effective licence: a PRO package counts as TRY once its licence check refused it.
	 */
	public static LicenseType GetLicenseType()
	{
		// Only an explicit FALSE downgrades; null (check still pending) and TRUE both keep PRO,
		// and the other editions ignore the check entirely.
		return (LicenseType.PRO == m_edition && Boolean.FALSE.equals(m_licenseOk)) ? LicenseType.TRY : m_edition;
	}

	/**
	 * Autoboxed into the volatile field, so an answer written from any thread is seen by later
	 * GetLicenseType calls.
	 */
	public static void SetLicenseOk(boolean ok)		{ m_licenseOk = ok; }

	public static String GetLicenseName()
	{
		// Follows the effective licence, so a refused PRO package shows the default name.
		switch (GetLicenseType())
		{
			case PRO:		return "Tracky Pro";
			case COMPASS:	return "Tracky Compass";
			case FIND:		return "Tracky Find";
			default:		return "Tracky Try";
		}
	}

	public static MarketType getMarket(Context context)
	{
		return context.getPackageName().toLowerCase().contains("samsung") ? MarketType.SAMSUNG : MarketType.GOOGLE;
	}

	public static boolean isSamsungIAPLicense(Context context)
	{
		// The same substring test that makes GetLicenseTypeBasedOnPackageName refuse PRO.
		return context.getPackageName().toLowerCase().contains("iap");
	}

	public static int GetTrialPeriodStillValid()
	{
		// Whole days left: the milliseconds since TrialStart are divided by DAY_MS and truncated.
		// Example: a trial started 3.5 days ago gives 3, so 14 - 3 = 11; after 14 full days the
		// result is 0 and it keeps falling below 0 afterwards.
		return TRIAL_DAYS - (int)((System.currentTimeMillis() - m_prefs.getLong("TrialStart", 0)) / DAY_MS);
	}

	//// Maps ////////////////////////////////////////////////////////////////////////

	/**
	 * Rows of the online map list; GetMapGenerator builds the generator of the same row.
	 */
	public static String[] GetViewOnlineMapNames()
	{
		// Index 0 is the street map, index 1 the historic one; the first label takes its
		// street-type word from Language, so it follows the chosen text language.
		return new String[] { "Bing Maps (" + Language.S_MapsTypeStreet() + ")", "Historic Great Britain (NLS)" };
	}

	/**
	 * The offline map renders the map file(s); with the flag the file paths are listed under its name.
	 */
	public static String[] GetViewOfflineMapNames(boolean withMapFile)
	{
		// Empty while no map file is chosen, which suppresses the path lines.
		String mapFile = GetMapFile();
		// Several map files share one string separated by '#'; each becomes its own line. Example:
		// "a.map#b.map" with the flag gives "Mapsforge\na.map\nb.map".
		return new String[] { "Mapsforge" + ((withMapFile && mapFile.length() > 0) ? "\n" + mapFile.replace('#', '\n') : "") };
	}

	/**
	 * Null while the offline map is chosen: the MapView then renders the map file.
	 */
	public static MapGenerator GetMapGenerator()
	{
		// Any offline index other than -1 means the offline map wins, whatever the online index
		// holds.
		if (-1 != GetViewOfflineMapIndex())
			return null;
		// Index 1 builds the historic tile source; 0 and every other value, including -1, fall to
		// the street source. A new generator is built on each call.
		switch (GetViewOnlineMapIndex())
		{
			case 1:		return new HistoricGreatBritainMapsTileDownload();
			default:	return new BingRoadMapsTileDownload();
		}
	}

	/**
	 * 0 = offline, render the map file; 1 = online, download tiles with the generator.
	 */
	public static int GetMapViewMode()				{ return -1 != GetViewOfflineMapIndex() ? 0 : 1; }

	// Choosing an online map leaves the offline map and the other way round; a new map file chooses the offline map.
	public static int GetViewOnlineMapIndex()		{ return m_prefs.getInt("ViewOnlineMapIndex", 0); }
	/**
	 * Writes both keys, so at most one of the two indices is set and the other is -1.
	 */
	public static void SetViewOnlineMapIndex(int v)	{ put("ViewOnlineMapIndex", v); put("ViewOfflineMapIndex", -1); }
	/**
	 * -1 by default, so a fresh store, with online index 0, starts on the first online map.
	 */
	public static int GetViewOfflineMapIndex()		{ return m_prefs.getInt("ViewOfflineMapIndex", -1); }
	/**
	 * Mirror of SetViewOnlineMapIndex: the online index becomes -1.
	 */
	public static void SetViewOfflineMapIndex(int v)	{ put("ViewOfflineMapIndex", v); put("ViewOnlineMapIndex", -1); }
	public static String GetMapFile()				{ return m_prefs.getString("MapFile", ""); }
	/**
	 * The file is written first, then SetViewOfflineMapIndex(0) switches to the offline map and
	 * clears the online index.
	 */
	public static void SetMapFile(String v)			{ put("MapFile", v); SetViewOfflineMapIndex(0); }
	public static int GetMapCacheSize()				{ return m_prefs.getInt("MapCacheSize", 500); }
	public static void SetMapCacheSize(int v)		{ put("MapCacheSize", v); }
	public static boolean GetViewMapCachePersistOnExit()		{ return m_prefs.getBoolean("ViewMapCachePersistOnExit", true); }
	public static void SetViewMapCachePersistOnExit(boolean v)	{ put("ViewMapCachePersistOnExit", v); }
	/**
	 * Saved map position and zoom; with the defaults a fresh store centres on latitude 0,
	 * longitude 0 at zoom 14.
	 */
	public static int GetCenterLatitudeE6()			{ return m_prefs.getInt("CenterLatitudeE6", 0); }
	public static void SetCenterLatitudeE6(int v)	{ put("CenterLatitudeE6", v); }
	public static int GetCenterLongitudeE6()		{ return m_prefs.getInt("CenterLongitudeE6", 0); }
	public static void SetCenterLongitudeE6(int v)	{ put("CenterLongitudeE6", v); }
	public static int GetZoom()						{ return m_prefs.getInt("Zoom", 14); }
	public static void SetZoom(int v)				{ put("Zoom", v); }
	/**
	 * Stored as the constant name; get explains what happens when the stored name no longer
	 * matches a constant.
	 */
	public static ClickInfoType GetClickInfoType()	{ return get("ClickInfoType", ClickInfoType.Coordinates); }
	public static void SetClickInfoType(ClickInfoType v)	{ put("ClickInfoType", v.name()); }

	//// View and overlay ////////////////////////////////////////////////////////////

	public static boolean GetViewCompass()			{ return m_prefs.getBoolean("ViewCompass", true); }
	/**
	 * Each display toggle reads one boolean key named after its getter without the Get prefix,
	 * with the default written inline; each setter commits at once.
	 */
	public static void SetViewCompass(boolean v)	{ put("ViewCompass", v); }
	public static boolean GetViewUserDirection()	{ return m_prefs.getBoolean("ViewUserDirection", true); }
	public static void SetViewUserDirection(boolean v)	{ put("ViewUserDirection", v); }
	public static boolean GetViewScale()			{ return m_prefs.getBoolean("ViewScale", true); }
	public static void SetViewScale(boolean v)		{ put("ViewScale", v); }
	public static boolean GetViewZoom()				{ return m_prefs.getBoolean("ViewZoom", true); }
	public static void SetViewZoom(boolean v)		{ put("ViewZoom", v); }
	public static boolean GetViewMenu()				{ return m_prefs.getBoolean("ViewMenu", true); }
	public static void SetViewMenu(boolean v)		{ put("ViewMenu", v); }
	public static boolean GetViewSelectedTrackOnly()	{ return m_prefs.getBoolean("ViewSelectedTrackOnly", false); }
	public static void SetViewSelectedTrackOnly(boolean v)	{ put("ViewSelectedTrackOnly", v); }
	public static boolean GetViewNeverTurnOffBacklight()	{ return m_prefs.getBoolean("ViewNeverTurnOffBacklight", false); }
	public static void SetViewNeverTurnOffBacklight(boolean v)	{ put("ViewNeverTurnOffBacklight", v); }
	public static boolean GetViewHideTitleBar()		{ return m_prefs.getBoolean("ViewHideTitleBar", false); }
	public static void SetViewHideTitleBar(boolean v)	{ put("ViewHideTitleBar", v); }
	/**
	 * SENSOR by default; stored by name, so reordering the enum's constants leaves saved values
	 * intact.
	 */
	public static ScreenOrientationMode GetViewScreenOrientationMode()	{ return get("ViewScreenOrientationMode", ScreenOrientationMode.SENSOR); }
	public static void SetViewScreenOrientationMode(ScreenOrientationMode v)	{ put("ViewScreenOrientationMode", v.name()); }
	public static NavigationMode GetViewNavigationMode()	{ return get("ViewNavigationMode", NavigationMode.ASK); }
	public static void SetViewNavigationMode(NavigationMode v)	{ put("ViewNavigationMode", v.name()); }
	public static boolean GetViewQuitOnNavigate()	{ return m_prefs.getBoolean("ViewQuitOnNavigate", false); }
	public static void SetViewQuitOnNavigate(boolean v)	{ put("ViewQuitOnNavigate", v); }

	//// Compass, units, GPS /////////////////////////////////////////////////////////

	public static boolean GetCompassDirection()		{ return m_prefs.getBoolean("CompassDirection", true); }
	/**
	 * Compass toggles follow the same one-key pattern; key strings must stay exactly as written,
	 * or saved values are no longer found.
	 */
	public static void SetCompassDirection(boolean v)	{ put("CompassDirection", v); }
	public static boolean GetCompassSatelliteStatus()	{ return m_prefs.getBoolean("CompassSatelliteStatus", true); }
	public static void SetCompassSatelliteStatus(boolean v)	{ put("CompassSatelliteStatus", v); }
	public static boolean GetCompassRollPitch()		{ return m_prefs.getBoolean("CompassRollPitch", true); }
	public static void SetCompassRollPitch(boolean v)	{ put("CompassRollPitch", v); }
	public static boolean GetCompassMagneticSensorLeading()	{ return m_prefs.getBoolean("CompassMagneticSensorLeading", false); }
	public static void SetCompassMagneticSensorLeading(boolean v)	{ put("CompassMagneticSensorLeading", v); }
	public static boolean GetCompassDestressOrienationOnMove()	{ return m_prefs.getBoolean("CompassDestressOrienationOnMove", true); }
	public static void SetCompassDestressOrienationOnMove(boolean v)	{ put("CompassDestressOrienationOnMove", v); }
	/**
	 * Offsets default to 0, so no correction applies until one is saved; values go through
	 * putFloat, and SharedPreferences throws ClassCastException if a key is read with another type
	 * than it was written with.
	 */
	public static float GetUnitAzimuthOffset()		{ return m_prefs.getFloat("UnitAzimuthOffset", 0f); }
	public static void SetUnitAzimuthOffset(float v)	{ put("UnitAzimuthOffset", v); }
	public static float GetUnitAltitudeOffset()		{ return m_prefs.getFloat("UnitAltitudeOffset", 0f); }
	public static void SetUnitAltitudeOffset(float v)	{ put("UnitAltitudeOffset", v); }
	public static boolean GetGPSconfigPowerSave()	{ return m_prefs.getBoolean("GPSconfigPowerSave", false); }
	public static void SetGPSconfigPowerSave(boolean v)	{ put("GPSconfigPowerSave", v); }
	/**
	 * 10000 is stored as a long and 10 as a float; each key must keep its type for the same reason
	 * as the offsets.
	 */
	public static long GetGPSconfigMaxTime()		{ return m_prefs.getLong("GPSconfigMaxTime", 10000L); }
	public static void SetGPSconfigMaxTime(long v)	{ put("GPSconfigMaxTime", v); }
	public static float GetGPSconfigMaxDistance()	{ return m_prefs.getFloat("GPSconfigMaxDistance", 10f); }
	public static void SetGPSconfigMaxDistance(float v)	{ put("GPSconfigMaxDistance", v); }

	//// Speech //////////////////////////////////////////////////////////////////////

	public static boolean GetLanguageEnableAudio()	{ return m_prefs.getBoolean("LanguageEnableAudio", true); }
	/**
	 * Master speech switch; the speech language index below selects the row of Language.phrases
	 * that supplies every unedited phrase.
	 */
	public static void SetLanguageEnableAudio(boolean v)	{ put("LanguageEnableAudio", v); }
	public static int GetLanguageSpeechIndex()		{ return m_prefs.getInt("LanguageSpeechIndex", 0); }
	public static void SetLanguageSpeechIndex(int v)	{ put("LanguageSpeechIndex", v); }

	/**
	 * Phrase names in the order of Language's constants I_GPSFixOk to I_MakeUTurn; getSpeech maps
	 * a constant to its entry by subtracting I_GPSFixOk, so a new phrase needs a constant at the
	 * matching offset. Each name forms the key "LanguageSpeech<name>Text".
	 */
	private static final String[] SPEECHES = { "GPSFixOk", "GPSFixLost", "RecordingTrack", "RecordingTrackPaused", "TargetSet",
		"TargetReached", "OnTrack", "OffTrack", "StraightAhead", "TurnLeft", "TurnRight", "MakeUTurn" };

	/**
	 * Drops the edited phrase texts, so they read the phrases of the speech language again.
	 */
	public static void resetConfigurableSpeeches()
	{
		// One editor removes all twelve text keys and one commit writes them together rather than
		// twelve separate writes.
		SharedPreferences.Editor editor = m_prefs.edit();
		// Only text keys are removed; the Enabled flags keep their values.
		for (String speech : SPEECHES)
			editor.remove("LanguageSpeech" + speech + "Text");
		editor.commit();
	}

	// A phrase text defaults to the phrase of the speech language (columns I_GPSFixOk to I_MakeUTurn).
	private static String getSpeech(int key)
	{
		// Example: I_TurnLeft - I_GPSFixOk is 9 when the constants are consecutive, giving key
		// "LanguageSpeechTurnLeftText"; without that key the default is column I_TurnLeft of the
		// current speech language's row, so changing the speech language changes every unedited
		// phrase.
		return m_prefs.getString("LanguageSpeech" + SPEECHES[key - Language.I_GPSFixOk] + "Text", Language.phrases[GetLanguageSpeechIndex()][key]);
	}

	/**
	 * A stored text, even one equal to the default, stays fixed across speech-language changes
	 * until resetConfigurableSpeeches removes it.
	 */
	private static void setSpeech(int key, String v)	{ put("LanguageSpeech" + SPEECHES[key - Language.I_GPSFixOk] + "Text", v); }

	/**
	 * Per-phrase wrappers: each passes its Language constant to getSpeech or setSpeech.
	 */
	public static String GetLanguageSpeechGPSFixOkText()			{ return getSpeech(Language.I_GPSFixOk); }
	public static void SetLanguageSpeechGPSFixOkText(String v)		{ setSpeech(Language.I_GPSFixOk, v); }
	public static String GetLanguageSpeechGPSFixLostText()			{ return getSpeech(Language.I_GPSFixLost); }
	public static void SetLanguageSpeechGPSFixLostText(String v)	{ setSpeech(Language.I_GPSFixLost, v); }
	public static String GetLanguageSpeechRecordingTrackText()		{ return getSpeech(Language.I_RecordingTrack); }
	public static void SetLanguageSpeechRecordingTrackText(String v)	{ setSpeech(Language.I_RecordingTrack, v); }
	public static String GetLanguageSpeechRecordingTrackPausedText()	{ return getSpeech(Language.I_RecordingTrackPaused); }
	public static void SetLanguageSpeechRecordingTrackPausedText(String v)	{ setSpeech(Language.I_RecordingTrackPaused, v); }
	public static String GetLanguageSpeechTargetSetText()			{ return getSpeech(Language.I_TargetSet); }
	public static void SetLanguageSpeechTargetSetText(String v)		{ setSpeech(Language.I_TargetSet, v); }
	public static String GetLanguageSpeechTargetReachedText()		{ return getSpeech(Language.I_TargetReached); }
	public static void SetLanguageSpeechTargetReachedText(String v)	{ setSpeech(Language.I_TargetReached, v); }
	public static String GetLanguageSpeechOnTrackText()				{ return getSpeech(Language.I_OnTrack); }
	public static void SetLanguageSpeechOnTrackText(String v)		{ setSpeech(Language.I_OnTrack, v); }
	public static String GetLanguageSpeechOffTrackText()			{ return getSpeech(Language.I_OffTrack); }
	public static void SetLanguageSpeechOffTrackText(String v)		{ setSpeech(Language.I_OffTrack, v); }
	public static String GetLanguageSpeechStraightAheadText()		{ return getSpeech(Language.I_StraightAhead); }
	public static void SetLanguageSpeechStraightAheadText(String v)	{ setSpeech(Language.I_StraightAhead, v); }
	public static String GetLanguageSpeechTurnLeftText()			{ return getSpeech(Language.I_TurnLeft); }
	public static void SetLanguageSpeechTurnLeftText(String v)		{ setSpeech(Language.I_TurnLeft, v); }
	public static String GetLanguageSpeechTurnRightText()			{ return getSpeech(Language.I_TurnRight); }
	public static void SetLanguageSpeechTurnRightText(String v)		{ setSpeech(Language.I_TurnRight, v); }
	public static String GetLanguageSpeechMakeUTurnText()			{ return getSpeech(Language.I_MakeUTurn); }
	public static void SetLanguageSpeechMakeUTurnText(String v)		{ setSpeech(Language.I_MakeUTurn, v); }

	/**
	 * Per-phrase on/off flags, all on by default, under keys separate from the text keys, so
	 * resetting texts never touches them.
	 */
	public static boolean GetLanguageSpeechGPSFixOkEnabled()		{ return m_prefs.getBoolean("LanguageSpeechGPSFixOkEnabled", true); }
	public static void SetLanguageSpeechGPSFixOkEnabled(boolean v)	{ put("LanguageSpeechGPSFixOkEnabled", v); }
	public static boolean GetLanguageSpeechGPSFixLostEnabled()		{ return m_prefs.getBoolean("LanguageSpeechGPSFixLostEnabled", true); }
	public static void SetLanguageSpeechGPSFixLostEnabled(boolean v)	{ put("LanguageSpeechGPSFixLostEnabled", v); }
	public static boolean GetLanguageSpeechRecordingTrackEnabled()	{ return m_prefs.getBoolean("LanguageSpeechRecordingTrackEnabled", true); }
	public static void SetLanguageSpeechRecordingTrackEnabled(boolean v)	{ put("LanguageSpeechRecordingTrackEnabled", v); }
	public static boolean GetLanguageSpeechRecordingTrackPausedEnabled()	{ return m_prefs.getBoolean("LanguageSpeechRecordingTrackPausedEnabled", true); }
	public static void SetLanguageSpeechRecordingTrackPausedEnabled(boolean v)	{ put("LanguageSpeechRecordingTrackPausedEnabled", v); }
	public static boolean GetLanguageSpeechTargetSetEnabled()		{ return m_prefs.getBoolean("LanguageSpeechTargetSetEnabled", true); }
	public static void SetLanguageSpeechTargetSetEnabled(boolean v)	{ put("LanguageSpeechTargetSetEnabled", v); }
	public static boolean GetLanguageSpeechTargetReachedEnabled()	{ return m_prefs.getBoolean("LanguageSpeechTargetReachedEnabled", true); }
	public static void SetLanguageSpeechTargetReachedEnabled(boolean v)	{ put("LanguageSpeechTargetReachedEnabled", v); }
	public static boolean GetLanguageSpeechOnTrackEnabled()			{ return m_prefs.getBoolean("LanguageSpeechOnTrackEnabled", true); }
	public static void SetLanguageSpeechOnTrackEnabled(boolean v)	{ put("LanguageSpeechOnTrackEnabled", v); }
	public static boolean GetLanguageSpeechOffTrackEnabled()		{ return m_prefs.getBoolean("LanguageSpeechOffTrackEnabled", true); }
	public static void SetLanguageSpeechOffTrackEnabled(boolean v)	{ put("LanguageSpeechOffTrackEnabled", v); }
	public static boolean GetLanguageSpeechStraightAheadEnabled()	{ return m_prefs.getBoolean("LanguageSpeechStraightAheadEnabled", true); }
	public static void SetLanguageSpeechStraightAheadEnabled(boolean v)	{ put("LanguageSpeechStraightAheadEnabled", v); }
	public static boolean GetLanguageSpeechTurnLeftEnabled()		{ return m_prefs.getBoolean("LanguageSpeechTurnLeftEnabled", true); }
	public static void SetLanguageSpeechTurnLeftEnabled(boolean v)	{ put("LanguageSpeechTurnLeftEnabled", v); }
	public static boolean GetLanguageSpeechTurnRightEnabled()		{ return m_prefs.getBoolean("LanguageSpeechTurnRightEnabled", true); }
	public static void SetLanguageSpeechTurnRightEnabled(boolean v)	{ put("LanguageSpeechTurnRightEnabled", v); }
	public static boolean GetLanguageSpeechMakeUTurnEnabled()		{ return m_prefs.getBoolean("LanguageSpeechMakeUTurnEnabled", true); }
	public static void SetLanguageSpeechMakeUTurnEnabled(boolean v)	{ put("LanguageSpeechMakeUTurnEnabled", v); }

	//// Lists, search, folders //////////////////////////////////////////////////////

	public static String GetListFilter()			{ return m_prefs.getString("ListFilter", ""); }
	public static void SetListFilter(String v)		{ put("ListFilter", v); }
	public static boolean GetListPOIs()				{ return m_prefs.getBoolean("ListPOIs", true); }
	public static void SetListPOIs(boolean v)		{ put("ListPOIs", v); }
	public static boolean GetListTracks()			{ return m_prefs.getBoolean("ListTracks", true); }
	public static void SetListTracks(boolean v)		{ put("ListTracks", v); }
	public static SortOrderType GetSortOrderPOIs()	{ return get("SortOrderPOIs", SortOrderType.DISTANCE); }
	public static void SetSortOrderPOIs(SortOrderType v)	{ put("SortOrderPOIs", v.name()); }
	public static SortOrderType GetSortOrderSearch()	{ return get("SortOrderSearch", SortOrderType.DISTANCE); }
	public static void SetSortOrderSearch(SortOrderType v)	{ put("SortOrderSearch", v.name()); }

	/**
	 * Search sources, all on by default, one boolean key each.
	 */
	public static boolean GetSearchGoogleAddress()	{ return m_prefs.getBoolean("SearchGoogleAddress", true); }
	public static void SetSearchGoogleAddress(boolean v)	{ put("SearchGoogleAddress", v); }
	public static boolean GetSearchGoogleBusiness()	{ return m_prefs.getBoolean("SearchGoogleBusiness", true); }
	public static void SetSearchGoogleBusiness(boolean v)	{ put("SearchGoogleBusiness", v); }
	public static boolean GetSearchYahooAddress()	{ return m_prefs.getBoolean("SearchYahooAddress", true); }
	public static void SetSearchYahooAddress(boolean v)	{ put("SearchYahooAddress", v); }
	public static boolean GetSearchYahooBusiness()	{ return m_prefs.getBoolean("SearchYahooBusiness", true); }
	public static void SetSearchYahooBusiness(boolean v)	{ put("SearchYahooBusiness", v); }
	public static boolean GetSearchPanoramio()		{ return m_prefs.getBoolean("SearchPanoramio", true); }
	public static void SetSearchPanoramio(boolean v)	{ put("SearchPanoramio", v); }
	public static boolean GetSearchWikipedia()		{ return m_prefs.getBoolean("SearchWikipedia", true); }
	public static void SetSearchWikipedia(boolean v)	{ put("SearchWikipedia", v); }
	public static boolean GetSearchGPSies()			{ return m_prefs.getBoolean("SearchGPSies", true); }
	public static void SetSearchGPSies(boolean v)	{ put("SearchGPSies", v); }
	public static boolean GetSearchGeocaching()		{ return m_prefs.getBoolean("SearchGeocaching", true); }
	public static void SetSearchGeocaching(boolean v)	{ put("SearchGeocaching", v); }
	/**
	 * Both default to an empty string.
	 */
	public static String GetOAuthToken()			{ return m_prefs.getString("OAuthToken", ""); }
	public static void SetOAuthToken(String v)		{ put("OAuthToken", v); }
	public static String GetOAuthTokenSecret()		{ return m_prefs.getString("OAuthTokenSecret", ""); }
	public static void SetOAuthTokenSecret(String v)	{ put("OAuthTokenSecret", v); }

	/**
	 * The default path is asked from Environment on each call, so it follows the current external
	 * storage root until a folder is saved.
	 */
	public static String GetFolderExportImportGpx()	{ return m_prefs.getString("FolderExportImportGpx", Environment.getExternalStorageDirectory().getAbsolutePath()); }
	public static void SetFolderExportImportGpx(String v)	{ put("FolderExportImportGpx", v); }
	public static String GetFolderImportMap()		{ return m_prefs.getString("FolderImportMap", Environment.getExternalStorageDirectory().getAbsolutePath()); }
	public static void SetFolderImportMap(String v)	{ put("FolderImportMap", v); }
	/**
	 * Overwrite flags default to off.
	 */
	public static boolean GetFolderOverwriteFiles()	{ return m_prefs.getBoolean("FolderOverwriteFiles", false); }
	public static void SetFolderOverwriteFiles(boolean v)	{ put("FolderOverwriteFiles", v); }
	public static boolean GetFolderOverwritePOIs()	{ return m_prefs.getBoolean("FolderOverwritePOIs", false); }
	public static void SetFolderOverwritePOIs(boolean v)	{ put("FolderOverwritePOIs", v); }

	//// Trackalyzer, trip computer //////////////////////////////////////////////////

	public static TrackStyleType GetTrackalyzerStyle()	{ return get("TrackalyzerStyle", TrackStyleType.ALTITUDE); }
	public static void SetTrackalyzerStyle(TrackStyleType v)	{ put("TrackalyzerStyle", v.name()); }
	public static boolean GetTrackalyzerDistanceBased()	{ return m_prefs.getBoolean("TrackalyzerDistanceBased", false); }
	public static void SetTrackalyzerDistanceBased(boolean v)	{ put("TrackalyzerDistanceBased", v); }
	public static boolean GetTrackalyzerExcludeStops()	{ return m_prefs.getBoolean("TrackalyzerExcludeStops", false); }
	public static void SetTrackalyzerExcludeStops(boolean v)	{ put("TrackalyzerExcludeStops", v); }
	/**
	 * Defaults to tab 0 on first use.
	 */
	public static int GetTripCurrentTab()			{ return m_prefs.getInt("TripCurrentTab", 0); }
	public static void SetTripCurrentTab(int v)		{ put("TripCurrentTab", v); }

	//// TrackMe /////////////////////////////////////////////////////////////////////

	public static boolean GetOnlineServicesTrackMeEnabled()	{ return m_prefs.getBoolean("OnlineServicesTrackMeEnabled", false); }
	/**
	 * Off by default, with an empty nickname.
	 */
	public static void SetOnlineServicesTrackMeEnabled(boolean v)	{ put("OnlineServicesTrackMeEnabled", v); }
	public static String GetOnlineServicesTrackMeNickname()	{ return m_prefs.getString("OnlineServicesTrackMeNickname", ""); }
	public static void SetOnlineServicesTrackMeNickname(String v)	{ put("OnlineServicesTrackMeNickname", v); }
	// "0000" means no PIN.
	public static String GetOnlineServicesTrackMePincode()	{ return m_prefs.getString("OnlineServicesTrackMePincode", "0000"); }
	public static void SetOnlineServicesTrackMePincode(String v)	{ put("OnlineServicesTrackMePincode", v); }
	// Intervals in seconds.
	public static int GetOnlineServicesTrackMeUploadInterval()	{ return m_prefs.getInt("OnlineServicesTrackMeUploadInterval", 30); }
	public static void SetOnlineServicesTrackMeUploadInterval(int v)	{ put("OnlineServicesTrackMeUploadInterval", v); }
	public static int GetOnlineServicesTrackMeDownloadInterval()	{ return m_prefs.getInt("OnlineServicesTrackMeDownloadInterval", 30); }
	public static void SetOnlineServicesTrackMeDownloadInterval(int v)	{ put("OnlineServicesTrackMeDownloadInterval", v); }
	public static int GetOnlineServicesTrackMeMailboxInterval()	{ return m_prefs.getInt("OnlineServicesTrackMeMailboxInterval", 60); }
	public static void SetOnlineServicesTrackMeMailboxInterval(int v)	{ put("OnlineServicesTrackMeMailboxInterval", v); }

	//// Usage ///////////////////////////////////////////////////////////////////////

	public static int GetUsageCount()				{ return m_prefs.getInt("UsageCount", 0); }
	/**
	 * Plain stored counter and flags; nothing here changes the count on its own.
	 */
	public static void SetUsageCount(int v)			{ put("UsageCount", v); }
	public static boolean GetShowRate()				{ return m_prefs.getBoolean("ShowRate", true); }
	public static void SetShowRate(boolean v)		{ put("ShowRate", v); }
	public static boolean GetShowKidSoundToys()		{ return m_prefs.getBoolean("ShowKidSoundToys", true); }
	public static void SetShowKidSoundToys(boolean v)	{ put("ShowKidSoundToys", v); }

	//// Storage /////////////////////////////////////////////////////////////////////

	private static <T extends Enum<T>> T get(String key, T def)
	{
		// Reads the stored constant name, defaulting to def's name, and turns it back into def's
		// enum type. A stored name that matches no constant makes Enum.valueOf throw
		// IllegalArgumentException, so constants must keep their names once saved.
		return Enum.valueOf(def.getDeclaringClass(), m_prefs.getString(key, def.name()));
	}

	/**
	 * Package-level raw access for keys without a named getter.
	 */
	static int getInt(String key, int def)		{ return m_prefs.getInt(key, def); }
	static float getFloat(String key, float def)	{ return m_prefs.getFloat(key, def); }
	/**
	 * Each put opens its own editor and commits synchronously on the calling thread, so one setter
	 * call means one disk write.
	 */
	static void put(String key, boolean v)	{ m_prefs.edit().putBoolean(key, v).commit(); }
	static void put(String key, int v)		{ m_prefs.edit().putInt(key, v).commit(); }
	static void put(String key, long v)		{ m_prefs.edit().putLong(key, v).commit(); }
	static void put(String key, float v)	{ m_prefs.edit().putFloat(key, v).commit(); }
	static void put(String key, String v)	{ m_prefs.edit().putString(key, v).commit(); }
}
