/*
 * Opens SettingsActivity from the map menu and checks that a changed setting reaches the rest of
 * the app: the distance unit in the scale bar and POI list, the text language in labels and
 * Language accessors, number rows that refuse bad input, and phrases spoken through the shadow
 * TextToSpeech. Each row is a private View field reached by name. clickRow clicks a row and
 * returns the dialog it opened, and value reads the row's R.id.value text. Tests that change the
 * unit or the text language set it back through the static setters at the end, so the change does
 * not carry into later tests.
 */
package obbenex.com;

import static obbenex.com.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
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
	private static SettingsActivity settings(Tracky t)
	{
		menu(t, R.id.settings);
		return open(t, SettingsActivity.class);
	}

	private static AlertDialog clickRow(Activity a, String row)
	{
		((View) get(a, row)).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String value(Activity a, String row)
	{
		return ((TextView) ((View) get(a, row)).findViewById(R.id.value)).getText().toString();
	}

	private static String scaleText(Tracky t)
	{
		Canvas canvas = new Canvas();
		find(t.getWindow().getDecorView(), ScaleView.class).draw(canvas);
		// Drawing onto a Robolectric canvas records the text drawn; event 0 is the scale label.
		return shadowOf(canvas).getDrawnTextEvent(0).text;
	}

	/** A new distance unit shows in the settings row, in the map's scale bar and in the POI list; Back updates the map. */
	@Test public void distanceUnitReachesMapAndLists() throws Exception
	{
		Tracky t = startTracky().get();
		fix(52.5, 13.4);
		MyPoi.createNew(new GeoPoint(52600000, 13400000), 0, "P", "", R.drawable.xpinblue).show();
		// Before the change, the scale reads in metres or kilometres.
		assertTrue(scaleText(t).matches("[0-9.]+ k?m"));
		ScaleView bar = new ScaleView(t, null);
		bar.setLength(1230);
		bar.layout(0, 0, 200, 30);
		// A new ScaleView given only a length and a layout must already work out a positive block
		// width.
		assertTrue(0 < (Float) get(bar, "m_blockLengthPx"));
		SettingsActivity s = settings(t);
		assertEquals("km", value(s, "m_viewUnitDistance"));
		shadowOf(clickRow(s, "m_viewUnitDistance")).clickOnItem(1);
		assertEquals("mi", value(s, "m_viewUnitDistance"));
		s.findViewById(R.id.back).performClick();
		// The Back button finishes the settings screen itself, and back then returns to the map.
		assertTrue(s.isFinishing());
		back(s, t);
		assertTrue(scaleText(t).matches("[0-9.]+ (mi|ft)"));
		POIListActivity l = pois(t);
		// The POI lies 0.1° of latitude north of the fix, about 11.12 km, which is 11.12 / 1.609 ≈
		// 6.91 miles.
		assertEquals("6.91 mi", ((TextView) l.getListView().getChildAt(0).findViewById(R.id.awaydistance)).getText().toString());
		Unit.SetUnitDistanceIndex(0);
	}

	/** Choosing the second text language reloads the screen with its labels; the S_ accessors answer in it. */
	@Test public void languageSwitchChangesLabels() throws Exception
	{
		Tracky t = startTracky().get();
		SettingsActivity s = settings(t);
		assertEquals("Back", ((TextView) s.findViewById(R.id.back)).getText().toString());
		// Item 1 is the second text language; choosing it finishes the screen so it can reopen
		// with the new labels.
		shadowOf(clickRow(s, "m_viewLanguageText")).clickOnItem(1);
		assertTrue(s.isFinishing());
		assertEquals("Zur\u00fcck", Language.S_Back());
		SettingsActivity s2 = open(s, SettingsActivity.class);
		assertEquals("Zur\u00fcck", ((TextView) s2.findViewById(R.id.back)).getText().toString());
		assertEquals("Deutsch", value(s2, "m_viewLanguageText"));
		// The text language is set back to the first one, so later tests read English labels.
		LanguageManager.SetLanguageTextIndex(0);
		assertEquals("Back", Language.S_Back());
	}

	/** A number dialog keeps the setting when its text does not parse (int overflow, letters, empty); a number that parses is stored. */
	@Test public void unparsableNumberChangesNothing() throws Exception
	{
		Tracky t = startTracky().get();
		SettingsActivity s = settings(t);
		// The cases are int overflow, letters, empty, exponent notation, a letter and a bare minus
		// sign; none parses, so each row must keep its shown value.
		String[][] cases = { { "m_viewViewMapCacheSize", "99999999999" }, { "m_viewUnitAltitudeOffset", "abc" }, { "m_viewUnitAzimuthOffset", "" },
			{ "m_viewGPSMaxTime", "1e3" }, { "m_viewGPSMaxDistance", "x" }, { "m_viewUnitPaceDistance", "-" } };
		for (String[] c : cases)
		{
			String before = value(s, c[0]);
			clickRow(s, c[0]);
			enter(c[1]);
			assertEquals(c[0], before, value(s, c[0]));
		}
		// The defaults stay stored after all six refusals: a cache size of 500, an altitude offset
		// of 0 and a fix time of 10000.
		assertEquals(500, MySettings.GetMapCacheSize());
		assertEquals(0f, MySettings.GetUnitAltitudeOffset(), 0);
		assertEquals(10000L, MySettings.GetGPSconfigMaxTime());
		clickRow(s, "m_viewUnitAltitudeOffset");
		// The spaces around the value are trimmed before parsing, and the row shows the number
		// with the altitude unit.
		enter(" -12 ");
		assertEquals(-12f, MySettings.GetUnitAltitudeOffset(), 0);
		assertEquals("-12 m", value(s, "m_viewUnitAltitudeOffset"));
		fix(52.5, 13.4);
		// The offset applies to new fixes: the 100 m that fix gives becomes 100 − 12 = 88.
		assertEquals(88, MyPosition.getInstance().getLocation().getLocation().getAltitude(), 0);
	}

	/** The phrase rows, On track among them, store a trimmed phrase and speak it; choosing a speech language speaks its name and resets the phrases to its own. */
	@Test public void phraseRowsAndSpeechLanguage() throws Exception
	{
		// Registering both locales lets the speech-language row offer them, with German at index
		// 1.
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);
		Tracky t = startTracky().get();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		SettingsActivity s = settings(t);
		assertEquals("English", value(s, "m_viewLanguageSpeech"));
		assertTrue(((View) get(s, "m_viewLanguageSpeechOnTrack")).isShown());
		clickRow(s, "m_viewLanguageSpeechOnTrack");
		// The phrase is trimmed before it is stored, and it is spoken at once as a preview.
		enter(" back on the path ");
		assertEquals("back on the path", value(s, "m_viewLanguageSpeechOnTrack"));
		assertEquals("back on the path", tts.getLastSpokenText());
		shadowOf(clickRow(s, "m_viewLanguageSpeech")).clickOnItem(1);
		assertEquals("Deutsch", tts.getLastSpokenText());
		assertEquals("Deutsch", value(s, "m_viewLanguageSpeech"));
		assertEquals("GPS-Position gefunden", value(s, "m_viewLanguageSpeechGPSFixOk"));
		// Switching the speech language replaces the custom on-track phrase with the new
		// language's default.
		assertNotEquals("back on the path", MySettings.GetLanguageSpeechOnTrackText());
	}
}
