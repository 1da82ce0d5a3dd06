package obbenex.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import obbenex.overlay.MyPoi;
import obbenex.utils.Language;
import obbenex.utils.LanguageManager;
import obbenex.utils.MyPosition;
import obbenex.utils.MySettings;
import obbenex.utils.Unit;
import obbenex.view.ScaleView;

/** J21 settings, opened from the map's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	private Intent m_settingsIntent;

	private SettingsActivity open(Tracky t)
	{
		t.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.settings).performClick();
		m_settingsIntent = shadowOf(t).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), m_settingsIntent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, m_settingsIntent).setup().get();
	}

	private static Object field(Object o, String name) throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static AlertDialog clickRow(Activity a, String row) throws Exception
	{
		((View) field(a, row)).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String value(Activity a, String row) throws Exception
	{
		return ((TextView) ((View) field(a, row)).findViewById(R.id.value)).getText().toString();
	}

	private static String scaleText(Tracky t)
	{
		Canvas canvas = new Canvas();
		CompassTest.find(t.getWindow().getDecorView(), ScaleView.class).draw(canvas);
		return shadowOf(canvas).getDrawnTextEvent(0).text;
	}

	/** A new distance unit shows in the settings row, in the map's scale bar and in the POI list; Back updates the map. */
	@Test public void distanceUnitReachesMapAndLists() throws Exception
	{
		Tracky t = CompassTest.startTracky();
		CompassTest.fix(t, 52.5, 0);
		MyPoi.createNew(new GeoPoint(52600000, 13400000), 0, "P", "", R.drawable.xpinblue).show();
		assertTrue(scaleText(t).matches("[0-9.]+ k?m"));
		SettingsActivity s = open(t);
		assertEquals("km", value(s, "m_viewUnitDistance"));
		shadowOf(clickRow(s, "m_viewUnitDistance")).clickOnItem(1);
		assertEquals("mi", value(s, "m_viewUnitDistance"));
		s.findViewById(R.id.back).performClick();
		assertTrue(s.isFinishing());
		shadowOf(t).receiveResult(m_settingsIntent, Activity.RESULT_CANCELED, null);
		assertTrue(scaleText(t).matches("[0-9.]+ (mi|ft)"));
		t.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.pois).performClick();
		POIListActivity l = Robolectric.buildActivity(POIListActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
		Host.idle();
		assertEquals("6.91 mi", ((TextView) l.getListView().getChildAt(0).findViewById(R.id.awaydistance)).getText().toString());
		Unit.SetUnitDistanceIndex(0);
	}

	/** Choosing the second text language reloads the screen with its labels; the S_ accessors answer in it. */
	@Test public void languageSwitchChangesLabels() throws Exception
	{
		Tracky t = CompassTest.startTracky();
		SettingsActivity s = open(t);
		assertEquals("Back", ((TextView) s.findViewById(R.id.back)).getText().toString());
		shadowOf(clickRow(s, "m_viewLanguageText")).clickOnItem(1);
		assertTrue(s.isFinishing());
		assertEquals("Zur\u00fcck", Language.S_Back());
		Intent reload = shadowOf(s).getNextStartedActivity();
		SettingsActivity s2 = Robolectric.buildActivity(SettingsActivity.class, reload).setup().get();
		assertEquals("Zur\u00fcck", ((TextView) s2.findViewById(R.id.back)).getText().toString());
		assertEquals("Deutsch", value(s2, "m_viewLanguageText"));
		LanguageManager.SetLanguageTextIndex(0);
		assertEquals("Back", Language.S_Back());
	}

	/** A number dialog keeps the setting when its text does not parse (int overflow, letters, empty); a number that parses is stored. */
	@Test public void unparsableNumberChangesNothing() throws Exception
	{
		Tracky t = CompassTest.startTracky();
		SettingsActivity s = open(t);
		String[][] cases = { { "m_viewViewMapCacheSize", "99999999999" }, { "m_viewUnitAltitudeOffset", "abc" }, { "m_viewUnitAzimuthOffset", "" },
			{ "m_viewGPSMaxTime", "1e3" }, { "m_viewGPSMaxDistance", "x" }, { "m_viewUnitPaceDistance", "-" } };
		for (String[] c : cases)
		{
			String before = value(s, c[0]);
			AlertDialog d = clickRow(s, c[0]);
			((EditText) shadowOf(d).getView()).setText(c[1]);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.idle();
			assertEquals(c[0], before, value(s, c[0]));
		}
		assertEquals(500, MySettings.GetMapCacheSize());
		assertEquals(0f, MySettings.GetUnitAltitudeOffset(), 0);
		assertEquals(10000L, MySettings.GetGPSconfigMaxTime());
		AlertDialog d = clickRow(s, "m_viewUnitAltitudeOffset");
		((EditText) shadowOf(d).getView()).setText(" -12 ");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(-12f, MySettings.GetUnitAltitudeOffset(), 0);
		assertEquals("-12 m", value(s, "m_viewUnitAltitudeOffset"));
		CompassTest.fix(t, 52.5, 0);
		assertEquals(88, MyPosition.getInstance().getLocation().getLocation().getAltitude(), 0);
	}

	/** The phrase rows, On track among them, store a trimmed phrase and speak it; choosing a speech language speaks its name and resets the phrases to its own. */
	@Test public void phraseRowsAndSpeechLanguage() throws Exception
	{
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);
		Tracky t = CompassTest.startTracky();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		SettingsActivity s = open(t);
		assertEquals("English", value(s, "m_viewLanguageSpeech"));
		assertTrue(((View) field(s, "m_viewLanguageSpeechOnTrack")).isShown());
		AlertDialog d = clickRow(s, "m_viewLanguageSpeechOnTrack");
		((EditText) shadowOf(d).getView()).setText(" back on the path ");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("back on the path", value(s, "m_viewLanguageSpeechOnTrack"));
		assertEquals("back on the path", tts.getLastSpokenText());
		shadowOf(clickRow(s, "m_viewLanguageSpeech")).clickOnItem(1);
		assertEquals("Deutsch", tts.getLastSpokenText());
		assertEquals("Deutsch", value(s, "m_viewLanguageSpeech"));
		assertEquals("GPS-Position gefunden", value(s, "m_viewLanguageSpeechGPSFixOk"));
		assertNotEquals("back on the path", MySettings.GetLanguageSpeechOnTrackText());
	}
}
