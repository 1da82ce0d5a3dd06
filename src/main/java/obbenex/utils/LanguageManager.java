/*
 * Maps rows of the phrase table to the names shown in language pickers. For speech it also
 * converts between table rows and positions in the list of rows the speech engine accepts. That
 * list is rebuilt from SpeechEngine on every call, so a picker position must be converted back
 * before it is stored as an index.
 */
package obbenex.utils;

import java.util.ArrayList;

/**
 * The languages of the phrase table: the text language (persisted, restored by MySettings.init)
 * and the speech languages the text-to-speech engine supports.
 */
public class LanguageManager
{
	public static CharSequence[] GetTextLanguages()
	{
		// Row i of the phrase table is language index i, so list positions equal text language
		// indexes.
		CharSequence[] names = new CharSequence[Language.phrases.length];
		for (int i = 0; i < names.length; i++)
			names[i] = Language.phrases[i][Language.I_LanguageName];
		return names;
	}

	public static int GetLanguageTextIndex()
	{
		return Language.m_languageTextIndex;
	}

	public static void SetLanguageTextIndex(int index)
	{
		Language.m_languageTextIndex = index;
		MySettings.put("LanguageTextIndex", index);
	}

	public static CharSequence GetLanguageSpeechName()
	{
		// The speech setting holds a phrase table row, not a position in the supported list.
		return Language.phrases[MySettings.GetLanguageSpeechIndex()][Language.I_LanguageName];
	}

	public static CharSequence[] GetSupportedSpeechLanguages()
	{
		ArrayList<Integer> rows = supportedSpeechRows();
		CharSequence[] names = new CharSequence[rows.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = Language.phrases[rows.get(i)][Language.I_LanguageName];
		return names;
	}

	/**
	 * @return the position of the row in the supported list, or -1 if its language is not supported
	 */
	public static int ConvertIndexToSupportedSpeechLanguage(int index)
	{
		// Example: if only rows 0 and 2 are supported, row 2 gives position 1 and row 1 gives -1.
		return supportedSpeechRows().indexOf(index);
	}

	public static int ConvertSupportedSpeechLanguageToIndex(int supportedIndex)
	{
		// Throws IndexOutOfBoundsException when supportedIndex lies outside the current list.
		return supportedSpeechRows().get(supportedIndex);
	}

	private static ArrayList<Integer> supportedSpeechRows()
	{
		ArrayList<Integer> rows = new ArrayList<Integer>();
		// The engine's current answer is asked for every row, so positions can shift if its
		// languages change between calls.
		for (int i = 0; i < Language.phrases.length; i++)
			if (SpeechEngine.isLanguageAvailable(Language.phrases[i][Language.I_LanguageCode]))
				rows.add(i);
		return rows;
	}
}
