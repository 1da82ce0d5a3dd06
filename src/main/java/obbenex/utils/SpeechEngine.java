/*
 * Wraps one shared TextToSpeech instance. init creates it, and its callback records success and
 * applies the speech language. Each public speak method looks up one event's text and enable flag
 * in MySettings and hands them to one gate, speak. Call init before use. deinit shuts the engine
 * down, and a later init creates a new one.
 */
package obbenex.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Text to speech in the chosen speech language. Every speak call is a no-op until the engine has
 * initialised, and speaks only with audio and the phrase enabled. The boolean of the navigation
 * phrases forces speaking; without it a phrase equal to the last one spoken is not repeated.
 */
public class SpeechEngine
{
	/**
	 * Null before init and after deinit; every use checks it.
	 */
	private static TextToSpeech m_tts;
	/**
	 * Written by the engine's init callback and read by every caller.
	 */
	private static volatile boolean m_initialized;
	/**
	 * Used only to suppress repeats. deinit does not reset it, so after a restart the same
	 * unforced phrase stays silent.
	 */
	private static String m_lastSpoken;

	public static void init(Context context)
	{
		// Cleared before the engine is created, so nothing reaches it until onInit reports
		// success.
		m_initialized = false;
		m_tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener()
		{
			public void onInit(int status)
			{
				m_initialized = (TextToSpeech.SUCCESS == status);
				// Returns early inside when init failed.
				refreshLanguageCode();
			}
		});
	}

	public static void deinit()
	{
		m_initialized = false;
		if (null != m_tts)
		{
			m_tts.shutdown();
			m_tts = null;
		}
	}

	public static boolean initialized()
	{
		return m_initialized;
	}

	/**
	 * Applies the language code of the speech language row ("de", "en-US" or "en_US") to the engine.
	 */
	public static void refreshLanguageCode()
	{
		if (m_initialized && null != m_tts)
		{
			m_tts.setLanguage(toLocale(Language.phrases[MySettings.GetLanguageSpeechIndex()][Language.I_LanguageCode]));
		}
	}

	public static boolean isLanguageAvailable(String languageCode)
	{
		// LANG_AVAILABLE and the higher country and variant results count as available. The
		// negative results, missing data and not supported, give false.
		return m_initialized && null != m_tts && TextToSpeech.LANG_AVAILABLE <= m_tts.isLanguageAvailable(toLocale(languageCode));
	}

	private static Locale toLocale(String languageCode)
	{
		// "en-US" or "en_US" gives Locale("en", "US"), and "de" gives Locale("de", ""). Parts
		// after the second are ignored.
		String[] code = languageCode.split("[-_]");
		return new Locale(code[0], code.length > 1 ? code[1] : "");
	}

	public static void speakLanguageName()
	{
		// Always enabled and forced, but still silent while audio is off.
		speak(true, Language.phrases[MySettings.GetLanguageSpeechIndex()][Language.I_LanguageName], true);
	}

	public static void speakGPSFixOk()
	{
		speak(MySettings.GetLanguageSpeechGPSFixOkEnabled(), MySettings.GetLanguageSpeechGPSFixOkText(), true);
	}

	public static void speakGPSFixLost()
	{
		speak(MySettings.GetLanguageSpeechGPSFixLostEnabled(), MySettings.GetLanguageSpeechGPSFixLostText(), true);
	}

	public static void speakRecordingTrack()
	{
		speak(MySettings.GetLanguageSpeechRecordingTrackEnabled(), MySettings.GetLanguageSpeechRecordingTrackText(), true);
	}

	public static void speakRecordingTrackPaused()
	{
		speak(MySettings.GetLanguageSpeechRecordingTrackPausedEnabled(), MySettings.GetLanguageSpeechRecordingTrackPausedText(), true);
	}

	public static void speakTargetSet()
	{
		speak(MySettings.GetLanguageSpeechTargetSetEnabled(), MySettings.GetLanguageSpeechTargetSetText(), true);
	}

	public static void speakTargetReached(boolean force)
	{
		speak(MySettings.GetLanguageSpeechTargetReachedEnabled(), MySettings.GetLanguageSpeechTargetReachedText(), force);
	}

	public static void speakOnTrack()
	{
		speak(MySettings.GetLanguageSpeechOnTrackEnabled(), MySettings.GetLanguageSpeechOnTrackText(), true);
	}

	public static void speakOffTrack()
	{
		speak(MySettings.GetLanguageSpeechOffTrackEnabled(), MySettings.GetLanguageSpeechOffTrackText(), true);
	}

	public static void speakStraightAhead(boolean force)
	{
		speak(MySettings.GetLanguageSpeechStraightAheadEnabled(), MySettings.GetLanguageSpeechStraightAheadText(), force);
	}

	public static void speakTurnLeft(boolean force)
	{
		speak(MySettings.GetLanguageSpeechTurnLeftEnabled(), MySettings.GetLanguageSpeechTurnLeftText(), force);
	}

	public static void speakTurnRight(boolean force)
	{
		speak(MySettings.GetLanguageSpeechTurnRightEnabled(), MySettings.GetLanguageSpeechTurnRightText(), force);
	}

	public static void speakMakeUTurn(boolean force)
	{
		speak(MySettings.GetLanguageSpeechMakeUTurnEnabled(), MySettings.GetLanguageSpeechMakeUTurnText(), force);
	}

	private static void speak(boolean enabled, String text, boolean force)
	{
		// An unforced text equal to the last one spoken is skipped. Calling speakTurnLeft(false)
		// twice speaks once, unless another phrase came in between; forced phrases also update
		// m_lastSpoken.
		if (m_initialized && null != m_tts && enabled && MySettings.GetLanguageEnableAudio() && (force || !text.equals(m_lastSpoken)))
		{
			m_lastSpoken = text;
			// QUEUE_ADD queues behind text still being spoken instead of cutting it off.
			m_tts.speak(text, TextToSpeech.QUEUE_ADD, null);
		}
	}
}
