/*
 * Looks up user-interface phrases in the active language: each S_ accessor reads one cell of the
 * phrases table, taking the row from the shared static m_languageTextIndex and the column from its
 * matching I_ key. Every accessor reads the row first and the column second. Changing the language
 * is therefore one write to m_languageTextIndex, and it changes what every later call returns. The
 * table holds two rows, English at index 0 and German at index 1; a static int starts at 0, so
 * English is served until the index is written. All members are static, so callers use the class
 * name and need no instance.
 */
package obbenex.utils;

/**
 * Base class holding the integer keys that index the translated UI texts,
 * plus the shared language text index.
 */
public abstract class Language
{
	// Text keys
	protected static final int I_ID = 0;
	/**
	 * Column 1 holds each language's name written in that language, "English" in row 0 and
	 * "Deutsch" in row 1. To list every available language by name, read
	 * phrases[r][I_LanguageName] for each row r directly, because the accessor only ever reaches
	 * the active row.
	 */
	protected static final int I_LanguageName = 1;
	/**
	 * Column 2 holds a two-letter code, "en" and "de" in the two rows. The class offers no lookup
	 * from a code to a row, so turning a code into a value for m_languageTextIndex means scanning
	 * this column across phrases. Each new row needs a code distinct from the others for such a
	 * scan to give one answer.
	 */
	protected static final int I_LanguageCode = 2;
	/**
	 * Column 3 holds a language-region tag, "en-GB" and "de-DE" in the two rows, which is finer
	 * than the two-letter code in column 2. A new language row needs both values, since they are
	 * read through separate accessors and neither is derived from the other.
	 */
	protected static final int I_CultureBingMaps=3;
	/**
	 * Column 4 is the first that holds text shown to the user; its own value is the word for
	 * language in the row's language, "Language" or "Sprache". When translating a new row, the
	 * cells from here to column 255 are the ones to translate, while columns 0 to 3 keep their
	 * identifying values.
	 */
	protected static final int I_Language = 4;
	/**
	 * Column 5 is "Text" in both rows, one of several cells left unchanged in German, alongside
	 * "OK", "Hybrid", "Filter" and "Name". Such cells still need their own entry in every row. A
	 * row shorter than 256 cells makes each accessor whose key lies past its end throw
	 * ArrayIndexOutOfBoundsException while that row is active.
	 */
	protected static final int I_Text = 5;
	/**
	 * I_Audio is declared above I_Speech but has the larger value, 7 against 6. The table follows
	 * the values: each row's cell at index 6 is the speech label ("Speech", "Sprachausgabe") and
	 * the one at index 7 the audio label. Only the number selects the cell, so these two
	 * declarations may be reordered freely. Swapping their values, however, would swap the two
	 * labels in every language.
	 */
	protected static final int I_Audio = 7;
	protected static final int I_Speech = 6;
	/**
	 * Columns 8 and 9 are the GPS fix pair. Both rows phrase them as short statements without a
	 * closing full stop, such as "GPS position found" and "GPS signal lost", unlike the longer
	 * messages further down, which end in one.
	 */
	protected static final int I_GPSFixOk = 8;
	protected static final int I_GPSFixLost = 9;
	/**
	 * Columns 10 and 11 form a recording status pair. The English texts differ in wording and not
	 * just by an added word ("Recording track", "Track recording paused"), so the paused text
	 * cannot be built from the running one. Each is its own cell and is translated separately.
	 */
	protected static final int I_RecordingTrack = 10;
	protected static final int I_RecordingTrackPaused = 11;
	protected static final int I_TargetSet = 12;
	protected static final int I_TargetReached = 13;
	protected static final int I_OnTrack = 14;
	protected static final int I_OffTrack = 15;
	protected static final int I_StraightAhead = 16;
	protected static final int I_TurnLeft = 17;
	protected static final int I_TurnRight = 18;
	protected static final int I_MakeUTurn = 19;
	protected static final int I_Ok = 20;
	protected static final int I_Confirm = 21;
	protected static final int I_Cancel = 22;
	protected static final int I_Back = 23;
	protected static final int I_Stop = 24;
	protected static final int I_Menu = 25;
	/**
	 * Columns 26 and 110 (I_PleaseWait) end with three full stops typed as separate characters in
	 * both rows, not a single ellipsis character. Text measured or trimmed by callers counts them
	 * as three.
	 */
	protected static final int I_Initializing = 26;
	/**
	 * Columns 27 to 30 alternate verb and state: Enable, Enabled, Disable, Disabled. A caller that
	 * picks a label from a boolean must choose among the four keys itself, since nothing in this
	 * class maps a flag to a key.
	 */
	protected static final int I_Enable = 27;
	protected static final int I_Enabled = 28;
	protected static final int I_Disable = 29;
	protected static final int I_Disabled = 30;
	protected static final int I_Accuracy = 31;
	protected static final int I_Direction = 32;
	protected static final int I_Pitch = 33;
	protected static final int I_Roll = 34;
	protected static final int I_MagneticSensorLeading = 35;
	protected static final int I_DestressOrienationOnMove = 36;
	protected static final int I_Target = 37;
	protected static final int I_SetTarget = 38;
	protected static final int I_DeleteTarget = 39;
	protected static final int I_Map = 40;
	protected static final int I_Maps = 41;
	/**
	 * Columns 42 to 44 are the three map type labels, in the order satellite, hybrid, street.
	 * "Hybrid" is the same in both rows. Nothing here ties these keys to any map type value, so
	 * code that offers the choice pairs each type with its key itself.
	 */
	protected static final int I_MapsTypeSat = 42;
	protected static final int I_MapsTypeHyb = 43;
	protected static final int I_MapsTypeStreet = 44;
	protected static final int I_OnlineMaps = 45;
	protected static final int I_OfflineMaps = 46;
	/**
	 * Column 47 ends in a colon in both rows ("Free maps at:", "Kostenlose Karten unter:"), as
	 * does column 230 (I_FollowOn), so both read as lead-ins to something placed after them. No
	 * cell in the table holds a format placeholder, so whatever follows is joined on by the
	 * caller.
	 */
	protected static final int I_FreeMapsAt = 47;
	/**
	 * Columns 48 to 50 label the cache settings. The usage label is just "In use" in row 0 and
	 * "Belegt" in row 1; neither carries a unit or number, so any figure shown beside it comes
	 * from the caller.
	 */
	protected static final int I_CacheSize = 48;
	protected static final int I_CacheUtilization = 49;
	protected static final int I_CachePersistOnExit = 50;
	protected static final int I_None = 51;
	/**
	 * Column 52 starts lowercase in row 0 ("tiles"), unlike most single-word labels there, while
	 * row 1's "Kacheln" is capitalised as German nouns are. Callers that change case should not
	 * assume both rows share the same initial.
	 */
	protected static final int I_Tiles = 52;
	protected static final int I_POI = 53;
	protected static final int I_POIs = 54;
	protected static final int I_Track = 55;
	protected static final int I_Tracks = 56;
	protected static final int I_ShowSelectedTrackOnly = 57;
	protected static final int I_TrackCompression = 58;
	protected static final int I_Search = 59;
	protected static final int I_Filter = 60;
	protected static final int I_NoResults = 61;
	protected static final int I_NoInternet = 62;
	protected static final int I_Select = 63;
	protected static final int I_RecordTrack = 64;
	protected static final int I_Paused = 65;
	protected static final int I_Finish = 66;
	protected static final int I_StopRecordingSure = 67;
	protected static final int I_GPS = 68;
	protected static final int I_EnableGPS = 69;
	/**
	 * Column 70 is lowercase in row 0 ("power save"). Column 71 holds its longer help text, which
	 * in both rows refers to time and distance values below it, so its wording assumes those
	 * fields follow it on screen.
	 */
	protected static final int I_PowerSaveMode = 70;
	protected static final int I_PowerSaveModeHelp = 71;
	protected static final int I_Buddy = 72;
	protected static final int I_Buddies = 73;
	/**
	 * Column 74 is the short action label and column 75 its confirmation, which in row 0 speaks of
	 * the last known position. Columns 67, 75 to 78, 115 and the GPS prompt at 69 are all
	 * questions ending in a question mark in both rows, suited to a yes or no prompt rather than a
	 * plain label.
	 */
	protected static final int I_POIAdd = 74;
	protected static final int I_POIAddSure = 75;
	protected static final int I_POIDeleteSure = 76;
	protected static final int I_TrackDeleteSure = 77;
	protected static final int I_BuddyDeleteSure = 78;
	protected static final int I_Settings = 79;
	protected static final int I_Units = 80;
	/**
	 * Column 81 holds the full label "Time per distance", while column 82 stops at "Time per",
	 * leaving the unit of distance to be joined on by the caller. Row 1 keeps the same split with
	 * "Zeit pro Strecke" and "Zeit pro".
	 */
	protected static final int I_TimePerDistance = 81;
	protected static final int I_TimePer = 82;
	protected static final int I_Time = 83;
	protected static final int I_Date = 84;
	protected static final int I_Speed = 85;
	protected static final int I_GForce = 86;
	protected static final int I_Distance = 87;
	protected static final int I_Altitude = 88;
	protected static final int I_AltitudeOffset = 89;
	protected static final int I_Slope = 90;
	protected static final int I_Name = 91;
	protected static final int I_Details = 92;
	protected static final int I_Delete = 93;
	protected static final int I_Show = 94;
	protected static final int I_OpenFile = 95;
	/**
	 * Column 96 stops at "with the extension" in both rows, with no placeholder and no closing
	 * punctuation, so the extension itself is appended by the caller. Any new translation must
	 * word the sentence so the extension can come last, as the German "mit der Endung" does.
	 */
	protected static final int I_SelectFileWithExtension = 96;
	protected static final int I_Import = 97;
	protected static final int I_ImportDone = 98;
	protected static final int I_ImportAll = 99;
	protected static final int I_Export = 100;
	protected static final int I_ExportDone = 101;
	protected static final int I_ExportAll = 102;
	protected static final int I_Share = 103;
	protected static final int I_OverwritePOIs = 104;
	protected static final int I_OverwriteFiles = 105;
	/**
	 * Columns 106 and 107 are lowercase in both rows ("overwritten", "skipped"; "überschrieben",
	 * "übersprungen"). They therefore read as words that follow other text rather than as labels
	 * standing on their own.
	 */
	protected static final int I_Overwritten = 106;
	protected static final int I_Skipped = 107;
	/**
	 * Column 109 carries a GPX name in its key, but its text, "File already exists" or "Datei
	 * existiert bereits", names no file type, so the returned message reads the same for any kind
	 * of file.
	 */
	protected static final int I_GPXFiles = 108;
	protected static final int I_GPXFileExists = 109;
	protected static final int I_PleaseWait = 110;
	protected static final int I_TripComputer = 111;
	protected static final int I_Trip = 112;
	protected static final int I_Total = 113;
	protected static final int I_Reset = 114;
	protected static final int I_ResetSure = 115;
	/**
	 * Column 116 is keyed Elevation but holds "Ascent" and "Aufstieg"; column 117, keyed Decline,
	 * holds "Descent" and "Abstieg". Go by the cell text when choosing a key: the two columns form
	 * an up and down pair.
	 */
	protected static final int I_Elevation = 116;
	protected static final int I_Decline = 117;
	protected static final int I_Info = 118;
	protected static final int I_Performance = 119;
	protected static final int I_ExcludeStops = 120;
	/**
	 * Columns 121 to 123 are short statistics labels. Row 1 keeps "Min" and "Max" but writes the
	 * average as "Mittel", the only one of the six cells longer than three letters.
	 */
	protected static final int I_Min = 121;
	protected static final int I_Max = 122;
	protected static final int I_Avg = 123;
	protected static final int I_Start = 124;
	protected static final int I_End = 125;
	protected static final int I_User = 126;
	protected static final int I_Attributes = 127;
	protected static final int I_StreetView = 128;
	protected static final int I_Traffic = 129;
	protected static final int I_Symbol = 130;
	protected static final int I_Style = 131;
	protected static final int I_Trackalyzer = 132;
	protected static final int I_Horizontal = 133;
	protected static final int I_Vertical = 134;
	/**
	 * Columns 135 and 136 are abbreviated only in row 0 ("Lat", "Lon"). Row 1 uses the full words
	 * "Breite" and "Länge", so space given to these labels has to fit the longer German text.
	 */
	protected static final int I_LatitudeShort = 135;
	protected static final int I_LongitudeShort = 136;
	protected static final int I_Business = 137;
	protected static final int I_Address = 138;
	protected static final int I_AddressNotFound = 139;
	protected static final int I_Coordinates = 140;
	protected static final int I_View = 141;
	protected static final int I_Navigation = 142;
	protected static final int I_Car = 143;
	protected static final int I_Walking = 144;
	protected static final int I_Calibrate = 145;
	/**
	 * Column 146 is a full instruction sentence, among the longest cells in both rows, and ends in
	 * a full stop like the other multi-clause messages. Unlike most labels, it is not something
	 * that fits on a button.
	 */
	protected static final int I_CalibrateHowto = 146;
	protected static final int I_Zoom = 147;
	protected static final int I_Scale = 148;
	protected static final int I_EnableAudio = 149;
	protected static final int I_NeverTurnOffBacklight = 150;
	protected static final int I_HideTitleBar = 151;
	protected static final int I_ScreenOrientation = 152;
	protected static final int I_Landscape = 153;
	protected static final int I_Portrait = 154;
	protected static final int I_Sensor = 155;
	protected static final int I_Phone = 156;
	protected static final int I_Web = 157;
	protected static final int I_Image = 158;
	protected static final int I_Order = 159;
	protected static final int I_Alphabetic = 160;
	protected static final int I_Config = 161;
	protected static final int I_Store = 162;
	protected static final int I_ReadError = 163;
	/**
	 * Columns 164 to 184 write the app's own name literally into many cells, because no cell uses
	 * a placeholder. Renaming the app means editing each of those cells in every row; the
	 * accessors return whatever text is stored there.
	 */
	protected static final int I_PleaseRate = 164;
	protected static final int I_Rate = 165;
	/**
	 * Columns 166 and 167 are alternative trial introductions. Column 166 says everything except
	 * GPX import and export is included, and column 167 says everything is included during the
	 * trial period. Which text appears depends only on which key the caller reads.
	 */
	protected static final int I_TrialIntro = 166;
	protected static final int I_TrialIntroIAP = 167;
	protected static final int I_Compass = 168;
	protected static final int I_Find = 169;
	protected static final int I_FindApp = 170;
	protected static final int I_Quit = 171;
	/**
	 * Columns 172 to 174 are three quit questions, each naming a different app in its text, and
	 * columns 175 to 177 are the matching closing messages. Which name the user sees is fixed by
	 * the key the caller reads, not by any value held here.
	 */
	protected static final int I_QuitTrackyOk = 172;
	protected static final int I_QuitCompassOk = 173;
	protected static final int I_QuitFindOk = 174;
	protected static final int I_TrackyTryEnd = 175;
	protected static final int I_CompassEnd = 176;
	protected static final int I_FindEnd = 177;
	protected static final int I_TrialNoExport = 178;
	protected static final int I_TrialNoImport = 179;
	protected static final int I_FreeTrial = 180;
	protected static final int I_Upgrade = 181;
	protected static final int I_UpgradeTrackyTry2TrackyPro = 182;
	/**
	 * Columns 183 and 184 hold identical text in both rows, so their accessors return equal
	 * strings. Callers cannot tell keys apart by comparing returned text. The same holds in row 1,
	 * where Finish and End both read "Ende", Delete and Clear read "Löschen", and Upload and Send
	 * read "Senden".
	 */
	protected static final int I_UpgradeCompass2TrackyTry = 183;
	protected static final int I_UpgradeFind2TrackyTry = 184;
	protected static final int I_InstallTextToSpeech = 185;
	protected static final int I_Version = 186;
	protected static final int I_License = 187;
	protected static final int I_Support = 188;
	protected static final int I_SendMail = 189;
	protected static final int I_ETA = 190;
	protected static final int I_OnlineServices = 191;
	/**
	 * Columns 192 and 193 are two help sentences on the same topic. Column 193 begins with "Tip:"
	 * inside the cell itself ("Tipp:" in row 1), so the prefix is already part of the returned
	 * text and is translated with it.
	 */
	protected static final int I_OnlineServicesHelp = 192;
	protected static final int I_OnlineServicesTip = 193;
	protected static final int I_Account = 194;
	protected static final int I_NewUser = 195;
	protected static final int I_ExistingUser = 196;
	protected static final int I_Email = 197;
	protected static final int I_Password = 198;
	protected static final int I_RetypePassword = 199;
	protected static final int I_TrackMe = 200;
	protected static final int I_InternetTraffic = 201;
	protected static final int I_NickName = 202;
	protected static final int I_PINcode = 203;
	protected static final int I_Interval = 204;
	protected static final int I_UploadPos = 205;
	protected static final int I_Upload = 206;
	protected static final int I_DownloadPos = 207;
	protected static final int I_PollChat = 208;
	protected static final int I_PreviousUpload = 209;
	protected static final int I_PreviousDownload = 210;
	protected static final int I_Download = 211;
	protected static final int I_Downloads = 212;
	protected static final int I_Add = 213;
	protected static final int I_Error = 214;
	/**
	 * Columns 215 to 229 hold fifteen result messages whose name suffixes run 1 to 9, then 12,
	 * then 14 to 18, so the suffix is not the column. Adding 214 to the suffix gives the column
	 * only for 1 to 9. For example, suffix 12 is column 224, not 226, so any mapping from a result
	 * number to a key has to be written out explicitly.
	 */
	protected static final int I_tmResult1 = 215;
	protected static final int I_tmResult2 = 216;
	protected static final int I_tmResult3 = 217;
	protected static final int I_tmResult4 = 218;
	protected static final int I_tmResult5 = 219;
	protected static final int I_tmResult6 = 220;
	protected static final int I_tmResult7 = 221;
	protected static final int I_tmResult8 = 222;
	protected static final int I_tmResult9 = 223;
	protected static final int I_tmResult12 = 224;
	protected static final int I_tmResult14 = 225;
	protected static final int I_tmResult15 = 226;
	protected static final int I_tmResult16 = 227;
	protected static final int I_tmResult17 = 228;
	protected static final int I_tmResult18 = 229;
	protected static final int I_FollowOn = 230;
	protected static final int I_File = 231;
	protected static final int I_SatelliteStatus = 232;
	protected static final int I_ShowNextTime = 233;
	protected static final int I_Geocache = 234;
	protected static final int I_Geocaches = 235;
	protected static final int I_Geocaching = 236;
	/**
	 * Column 237 names an outside website inside the sentence in both rows. The address is part of
	 * the translated text, so changing it means editing that cell in every row.
	 */
	protected static final int I_SearchGeocaches = 237;
	protected static final int I_Login = 238;
	protected static final int I_Clear = 239;
	protected static final int I_Copy = 240;
	protected static final int I_CopiedToClipboard = 241;
	protected static final int I_Photos = 242;
	protected static final int I_New =  243;
	protected static final int I_Found =  244;
	protected static final int I_Difficulty =  245;
	protected static final int I_Terrain =  246;
	protected static final int I_Size =  247;
	protected static final int I_Favorites =  248;
	protected static final int I_LastUpdated =  249;
	protected static final int I_Chat =  250;
	protected static final int I_Message =  251;
	protected static final int I_Send =  252;
	protected static final int I_Refresh =  253;
	protected static final int I_Overlay =  254;
	/**
	 * Column 255 is the highest key, so each row needs at least 256 cells, and this is each row's
	 * last cell. The last cell of a row has no trailing comma. Appending a phrase therefore means
	 * adding a comma after the old last cell in every row, then adding the new cell, a key of 256
	 * and a matching accessor.
	 */
	protected static final int I_NorthOffset =  255;

	// Statics
	protected static int m_languageTextIndex;

  /* ------------------------------------------------------------------------------------------- */
  /*    P  U  B  L  I  C     S  T  A  T  I  C    M  E  T  H  O  D  S                            */
  /* ------------------------------------------------------------------------------------------- */

  /* ---------------------------------------------------------------------------------- */
  public static final String S_ID               ()                                      { return phrases [m_languageTextIndex][I_ID];         }
  /**
   * The keys' fixed column numbers are the whole contract between these accessors and the table.
   * Columns run without a gap from 0 to 255 in declaration order. Inserting a phrase anywhere but
   * the end means shifting the key of every phrase after it, and the matching cell in every language
   * row. If one row is missed, that language shows each later phrase one slot off, and no error is
   * raised. Columns 0 to 3, this one included, describe the language itself rather than interface
   * text. They are read from the currently selected row, so they always describe the active
   * language and cannot be used to read another row's name or code.
   */
  public static final String S_LanguageName     ()                                      { return phrases [m_languageTextIndex][I_LanguageName]; }
  /**
   * Returns "en" or "de" for the two rows. Like every accessor here, it indexes the row first, so
   * an m_languageTextIndex outside 0 to 1 throws ArrayIndexOutOfBoundsException before the column
   * is read. There is no fallback to row 0.
   */
  public static final String S_LanguageCode     ()                                      { return phrases [m_languageTextIndex][I_LanguageCode]; }
  /**
   * Returns the language-region tag of the active row, for example "de-DE" when
   * m_languageTextIndex is 1. The value is read straight from the table and is never built from
   * S_LanguageCode.
   */
  public static final String S_CultureBingMaps  ()                                      { return phrases [m_languageTextIndex][I_CultureBingMaps]; }
  /**
   * Every cell in phrases is a string literal, so while the row index is valid no accessor returns
   * null. Repeated calls for the same key and row return the same String object.
   */
  public static final String S_Language         ()                                      { return phrases [m_languageTextIndex][I_Language];   }
  /**
   * These methods are static and final. Static methods are not overridden, and final also stops a
   * subclass from declaring a static method with the same signature that would hide one of these,
   * so every call resolves to this table.
   */
  public static final String S_Text             ()                                      { return phrases [m_languageTextIndex][I_Text];       }
  /**
   * The accessors list Speech before Audio, matching the table, even though the constants are
   * declared the other way round. Each accessor uses its own key, so neither ordering changes what
   * it returns.
   */
  public static final String S_Speech           ()                                      { return phrases [m_languageTextIndex][I_Speech];     }
  public static final String S_Audio            ()                                      { return phrases [m_languageTextIndex][I_Audio];      }
  /**
   * The row is read at the moment of the call, so a message fetched before a language switch keeps
   * the old text. Callers that hold on to a returned string must fetch it again after
   * m_languageTextIndex changes.
   */
  public static final String S_GPSFixOk         ()                                      { return phrases [m_languageTextIndex][I_GPSFixOk];   }
  /**
   * m_languageTextIndex is a plain static int, not volatile. Under the Java memory model, a
   * language change written on one thread is guaranteed to be seen by another thread only after
   * some synchronising action between them. Within one thread, each call sees the latest write.
   */
  public static final String S_GPSFixLost       ()                                      { return phrases [m_languageTextIndex][I_GPSFixLost]; }
  public static final String S_RecordingTrack   ()                                      { return phrases [m_languageTextIndex][I_RecordingTrack]; }
  public static final String S_RecordingTrackPaused ()                                  { return phrases [m_languageTextIndex][I_RecordingTrackPaused]; }
  public static final String S_TargetSet        ()                                      { return phrases [m_languageTextIndex][I_TargetSet];  }
  public static final String S_TargetReached    ()                                      { return phrases [m_languageTextIndex][I_TargetReached]; }
  public static final String S_OnTrack          ()                                      { return phrases [m_languageTextIndex][I_OnTrack];    }
  public static final String S_OffTrack         ()                                      { return phrases [m_languageTextIndex][I_OffTrack];   }
  public static final String S_StraightAhead    ()                                      { return phrases [m_languageTextIndex][I_StraightAhead]; }
  /**
   * The direction phrases at columns 16 to 19 are whole instructions, such as "Turn left" and
   * "Make a U-turn", rather than single words, so each can be shown as returned with nothing
   * joined on.
   */
  public static final String S_TurnLeft         ()                                      { return phrases [m_languageTextIndex][I_TurnLeft];   }
  public static final String S_TurnRight        ()                                      { return phrases [m_languageTextIndex][I_TurnRight];  }
  public static final String S_MakeUTurn        ()                                      { return phrases [m_languageTextIndex][I_MakeUTurn];  }
  public static final String S_Ok               ()                                      { return phrases [m_languageTextIndex][I_Ok];         }
  public static final String S_Confirm          ()                                      { return phrases [m_languageTextIndex][I_Confirm];    }
  public static final String S_Cancel           ()                                      { return phrases [m_languageTextIndex][I_Cancel];     }
  public static final String S_Back             ()                                      { return phrases [m_languageTextIndex][I_Back];       }
  /**
   * Returns "Stop" or "Stopp". Rows may spell a word differently even where the meaning matches,
   * so a result should not be compared against a fixed English literal.
   */
  public static final String S_Stop             ()                                      { return phrases [m_languageTextIndex][I_Stop];       }
  public static final String S_Menu             ()                                      { return phrases [m_languageTextIndex][I_Menu];       }
  public static final String S_Initializing     ()                                      { return phrases [m_languageTextIndex][I_Initializing]; }
  public static final String S_Enable           ()                                      { return phrases [m_languageTextIndex][I_Enable];     }
  public static final String S_Enabled          ()                                      { return phrases [m_languageTextIndex][I_Enabled];    }
  public static final String S_Disable          ()                                      { return phrases [m_languageTextIndex][I_Disable];    }
  public static final String S_Disabled         ()                                      { return phrases [m_languageTextIndex][I_Disabled];   }
  public static final String S_Accuracy         ()                                      { return phrases [m_languageTextIndex][I_Accuracy];   }
  public static final String S_Direction        ()                                      { return phrases [m_languageTextIndex][I_Direction];  }
  public static final String S_Pitch            ()                                      { return phrases [m_languageTextIndex][I_Pitch];      }
  public static final String S_Roll             ()                                      { return phrases [m_languageTextIndex][I_Roll];       }
  public static final String S_MagneticSensorLeading ()                                 { return phrases [m_languageTextIndex][I_MagneticSensorLeading]; }
  public static final String S_DestressOrienationOnMove ()                              { return phrases [m_languageTextIndex][I_DestressOrienationOnMove]; }
  public static final String S_Target           ()                                      { return phrases [m_languageTextIndex][I_Target];     }
  public static final String S_SetTarget        ()                                      { return phrases [m_languageTextIndex][I_SetTarget];  }
  public static final String S_DeleteTarget     ()                                      { return phrases [m_languageTextIndex][I_DeleteTarget]; }
  /**
   * Singular and plural forms are separate keys (Map and Maps, POI and POIs, Track and Tracks,
   * Buddy and Buddies, Geocache and Geocaches). The class does no pluralisation, so the caller
   * picks the key by count. Row 1 keeps "POI" and "POIs" unchanged from English.
   */
  public static final String S_Map              ()                                      { return phrases [m_languageTextIndex][I_Map];        }
  public static final String S_Maps             ()                                      { return phrases [m_languageTextIndex][I_Maps];       }
  public static final String S_MapsTypeSat      ()                                      { return phrases [m_languageTextIndex][I_MapsTypeSat]; }
  public static final String S_MapsTypeHyb      ()                                      { return phrases [m_languageTextIndex][I_MapsTypeHyb]; }
  public static final String S_MapsTypeStreet   ()                                      { return phrases [m_languageTextIndex][I_MapsTypeStreet]; }
  public static final String S_OnlineMaps       ()                                      { return phrases [m_languageTextIndex][I_OnlineMaps]; }
  public static final String S_OfflineMaps      ()                                      { return phrases [m_languageTextIndex][I_OfflineMaps]; }
  /**
   * With m_languageTextIndex at 0 this returns "Free maps at:" including the colon. The text that
   * follows is joined on by the caller, so the caller supplies any space after the colon.
   */
  public static final String S_FreeMapsAt       ()                                      { return phrases [m_languageTextIndex][I_FreeMapsAt]; }
  public static final String S_CacheSize        ()                                      { return phrases [m_languageTextIndex][I_CacheSize];  }
  public static final String S_CacheUtilization ()                                      { return phrases [m_languageTextIndex][I_CacheUtilization]; }
  public static final String S_CachePersistOnExit ()                                    { return phrases [m_languageTextIndex][I_CachePersistOnExit]; }
  public static final String S_None             ()                                      { return phrases [m_languageTextIndex][I_None];       }
  public static final String S_Tiles            ()                                      { return phrases [m_languageTextIndex][I_Tiles];      }
  public static final String S_POI              ()                                      { return phrases [m_languageTextIndex][I_POI];        }
  public static final String S_POIs             ()                                      { return phrases [m_languageTextIndex][I_POIs];       }
  public static final String S_Track            ()                                      { return phrases [m_languageTextIndex][I_Track];      }
  public static final String S_Tracks           ()                                      { return phrases [m_languageTextIndex][I_Tracks];     }
  public static final String S_ShowSelectedTrackOnly ()                                 { return phrases [m_languageTextIndex][I_ShowSelectedTrackOnly]; }
  public static final String S_TrackCompression ()                                      { return phrases [m_languageTextIndex][I_TrackCompression]; }
  public static final String S_Search           ()                                      { return phrases [m_languageTextIndex][I_Search];     }
  public static final String S_Filter           ()                                      { return phrases [m_languageTextIndex][I_Filter];     }
  public static final String S_NoResults        ()                                      { return phrases [m_languageTextIndex][I_NoResults];  }
  public static final String S_NoInternet       ()                                      { return phrases [m_languageTextIndex][I_NoInternet]; }
  public static final String S_Select           ()                                      { return phrases [m_languageTextIndex][I_Select];     }
  public static final String S_RecordTrack      ()                                      { return phrases [m_languageTextIndex][I_RecordTrack]; }
  public static final String S_Paused           ()                                      { return phrases [m_languageTextIndex][I_Paused];     }
  /**
   * Returns "Finish", or "Ende" in row 1, the same text S_End returns there. Two controls using
   * these keys read identically when German is active.
   */
  public static final String S_Finish           ()                                      { return phrases [m_languageTextIndex][I_Finish];     }
  public static final String S_StopRecordingSure ()                                     { return phrases [m_languageTextIndex][I_StopRecordingSure]; }
  public static final String S_GPS              ()                                      { return phrases [m_languageTextIndex][I_GPS];        }
  /**
   * Unlike S_Enable, this returns a whole question asking to switch GPS on in the location
   * settings, ending in a question mark in both rows. It is text for a prompt, not a label.
   */
  public static final String S_EnableGPS        ()                                      { return phrases [m_languageTextIndex][I_EnableGPS];  }
  public static final String S_PowerSaveMode    ()                                      { return phrases [m_languageTextIndex][I_PowerSaveMode]; }
  public static final String S_PowerSaveModeHelp ()                                     { return phrases [m_languageTextIndex][I_PowerSaveModeHelp]; }
  public static final String S_Buddy            ()                                      { return phrases [m_languageTextIndex][I_Buddy];      }
  public static final String S_Buddies          ()                                      { return phrases [m_languageTextIndex][I_Buddies];    }
  public static final String S_POIAdd           ()                                      { return phrases [m_languageTextIndex][I_POIAdd];     }
  public static final String S_POIAddSure       ()                                      { return phrases [m_languageTextIndex][I_POIAddSure]; }
  public static final String S_POIDeleteSure    ()                                      { return phrases [m_languageTextIndex][I_POIDeleteSure]; }
  public static final String S_TrackDeleteSure  ()                                      { return phrases [m_languageTextIndex][I_TrackDeleteSure]; }
  public static final String S_BuddyDeleteSure  ()                                      { return phrases [m_languageTextIndex][I_BuddyDeleteSure]; }
  public static final String S_Settings         ()                                      { return phrases [m_languageTextIndex][I_Settings];   }
  public static final String S_Units            ()                                      { return phrases [m_languageTextIndex][I_Units];      }
  public static final String S_TimePerDistance  ()                                      { return phrases [m_languageTextIndex][I_TimePerDistance]; }
  public static final String S_TimePer          ()                                      { return phrases [m_languageTextIndex][I_TimePer];    }
  public static final String S_Time             ()                                      { return phrases [m_languageTextIndex][I_Time];       }
  public static final String S_Date             ()                                      { return phrases [m_languageTextIndex][I_Date];       }
  public static final String S_Speed            ()                                      { return phrases [m_languageTextIndex][I_Speed];      }
  public static final String S_GForce           ()                                      { return phrases [m_languageTextIndex][I_GForce];     }
  public static final String S_Distance         ()                                      { return phrases [m_languageTextIndex][I_Distance];   }
  public static final String S_Altitude         ()                                      { return phrases [m_languageTextIndex][I_Altitude];   }
  public static final String S_AltitudeOffset   ()                                      { return phrases [m_languageTextIndex][I_AltitudeOffset]; }
  public static final String S_Slope            ()                                      { return phrases [m_languageTextIndex][I_Slope];      }
  public static final String S_Name             ()                                      { return phrases [m_languageTextIndex][I_Name];       }
  public static final String S_Details          ()                                      { return phrases [m_languageTextIndex][I_Details];    }
  public static final String S_Delete           ()                                      { return phrases [m_languageTextIndex][I_Delete];     }
  public static final String S_Show             ()                                      { return phrases [m_languageTextIndex][I_Show];       }
  public static final String S_OpenFile         ()                                      { return phrases [m_languageTextIndex][I_OpenFile];   }
  /**
   * For example, with m_languageTextIndex at 1, a caller appending " .gpx" shows "Bitte eine Datei
   * wählen mit der Endung .gpx". The space between the text and the extension is not in the cell
   * and has to come from the caller.
   */
  public static final String S_SelectFileWithExtension ()                               { return phrases [m_languageTextIndex][I_SelectFileWithExtension]; }
  public static final String S_Import           ()                                      { return phrases [m_languageTextIndex][I_Import];     }
  public static final String S_ImportDone       ()                                      { return phrases [m_languageTextIndex][I_ImportDone]; }
  public static final String S_ImportAll        ()                                      { return phrases [m_languageTextIndex][I_ImportAll];  }
  public static final String S_Export           ()                                      { return phrases [m_languageTextIndex][I_Export];     }
  public static final String S_ExportDone       ()                                      { return phrases [m_languageTextIndex][I_ExportDone]; }
  public static final String S_ExportAll        ()                                      { return phrases [m_languageTextIndex][I_ExportAll];  }
  public static final String S_Share            ()                                      { return phrases [m_languageTextIndex][I_Share];      }
  public static final String S_OverwritePOIs    ()                                      { return phrases [m_languageTextIndex][I_OverwritePOIs]; }
  public static final String S_OverwriteFiles   ()                                      { return phrases [m_languageTextIndex][I_OverwriteFiles]; }
  public static final String S_Overwritten      ()                                      { return phrases [m_languageTextIndex][I_Overwritten]; }
  public static final String S_Skipped          ()                                      { return phrases [m_languageTextIndex][I_Skipped];    }
  public static final String S_GPXFiles         ()                                      { return phrases [m_languageTextIndex][I_GPXFiles];   }
  public static final String S_GPXFileExists    ()                                      { return phrases [m_languageTextIndex][I_GPXFileExists]; }
  public static final String S_PleaseWait       ()                                      { return phrases [m_languageTextIndex][I_PleaseWait]; }
  public static final String S_TripComputer     ()                                      { return phrases [m_languageTextIndex][I_TripComputer]; }
  public static final String S_Trip             ()                                      { return phrases [m_languageTextIndex][I_Trip];       }
  public static final String S_Total            ()                                      { return phrases [m_languageTextIndex][I_Total];      }
  public static final String S_Reset            ()                                      { return phrases [m_languageTextIndex][I_Reset];      }
  public static final String S_ResetSure        ()                                      { return phrases [m_languageTextIndex][I_ResetSure];  }
  public static final String S_Elevation        ()                                      { return phrases [m_languageTextIndex][I_Elevation];  }
  public static final String S_Decline          ()                                      { return phrases [m_languageTextIndex][I_Decline];    }
  public static final String S_Info             ()                                      { return phrases [m_languageTextIndex][I_Info];       }
  public static final String S_Performance      ()                                      { return phrases [m_languageTextIndex][I_Performance]; }
  public static final String S_ExcludeStops     ()                                      { return phrases [m_languageTextIndex][I_ExcludeStops]; }
  public static final String S_Min              ()                                      { return phrases [m_languageTextIndex][I_Min];        }
  public static final String S_Max              ()                                      { return phrases [m_languageTextIndex][I_Max];        }
  /**
   * Returns "Avg" in row 0 but "Mittel" in row 1. This is one of several cells whose German text
   * is longer than the English, so English text alone does not show how much room a label needs.
   */
  public static final String S_Avg              ()                                      { return phrases [m_languageTextIndex][I_Avg];        }
  public static final String S_Start            ()                                      { return phrases [m_languageTextIndex][I_Start];      }
  public static final String S_End              ()                                      { return phrases [m_languageTextIndex][I_End];        }
  public static final String S_User             ()                                      { return phrases [m_languageTextIndex][I_User];       }
  public static final String S_Attributes       ()                                      { return phrases [m_languageTextIndex][I_Attributes]; }
  public static final String S_StreetView       ()                                      { return phrases [m_languageTextIndex][I_StreetView]; }
  public static final String S_Traffic          ()                                      { return phrases [m_languageTextIndex][I_Traffic];    }
  public static final String S_Symbol           ()                                      { return phrases [m_languageTextIndex][I_Symbol];     }
  public static final String S_Style            ()                                      { return phrases [m_languageTextIndex][I_Style];      }
  public static final String S_Trackalyzer      ()                                      { return phrases [m_languageTextIndex][I_Trackalyzer]; }
  public static final String S_Horizontal       ()                                      { return phrases [m_languageTextIndex][I_Horizontal]; }
  public static final String S_Vertical         ()                                      { return phrases [m_languageTextIndex][I_Vertical];   }
  public static final String S_LatitudeShort    ()                                      { return phrases [m_languageTextIndex][I_LatitudeShort]; }
  public static final String S_LongitudeShort   ()                                      { return phrases [m_languageTextIndex][I_LongitudeShort]; }
  public static final String S_Business         ()                                      { return phrases [m_languageTextIndex][I_Business];   }
  public static final String S_Address          ()                                      { return phrases [m_languageTextIndex][I_Address];    }
  public static final String S_AddressNotFound  ()                                      { return phrases [m_languageTextIndex][I_AddressNotFound]; }
  public static final String S_Coordinates      ()                                      { return phrases [m_languageTextIndex][I_Coordinates]; }
  public static final String S_View             ()                                      { return phrases [m_languageTextIndex][I_View];       }
  public static final String S_Navigation       ()                                      { return phrases [m_languageTextIndex][I_Navigation]; }
  public static final String S_Car              ()                                      { return phrases [m_languageTextIndex][I_Car];        }
  public static final String S_Walking          ()                                      { return phrases [m_languageTextIndex][I_Walking];    }
  public static final String S_Calibrate        ()                                      { return phrases [m_languageTextIndex][I_Calibrate];  }
  public static final String S_CalibrateHowto   ()                                      { return phrases [m_languageTextIndex][I_CalibrateHowto]; }
  public static final String S_Zoom             ()                                      { return phrases [m_languageTextIndex][I_Zoom];       }
  public static final String S_Scale            ()                                      { return phrases [m_languageTextIndex][I_Scale];      }
  public static final String S_EnableAudio      ()                                      { return phrases [m_languageTextIndex][I_EnableAudio]; }
  public static final String S_NeverTurnOffBacklight ()                                 { return phrases [m_languageTextIndex][I_NeverTurnOffBacklight]; }
  public static final String S_HideTitleBar     ()                                      { return phrases [m_languageTextIndex][I_HideTitleBar]; }
  public static final String S_ScreenOrientation ()                                     { return phrases [m_languageTextIndex][I_ScreenOrientation]; }
  public static final String S_Landscape        ()                                      { return phrases [m_languageTextIndex][I_Landscape];  }
  public static final String S_Portrait         ()                                      { return phrases [m_languageTextIndex][I_Portrait];   }
  public static final String S_Sensor           ()                                      { return phrases [m_languageTextIndex][I_Sensor];     }
  public static final String S_Phone            ()                                      { return phrases [m_languageTextIndex][I_Phone];      }
  public static final String S_Web              ()                                      { return phrases [m_languageTextIndex][I_Web];        }
  public static final String S_Image            ()                                      { return phrases [m_languageTextIndex][I_Image];      }
  public static final String S_Order            ()                                      { return phrases [m_languageTextIndex][I_Order];      }
  public static final String S_Alphabetic       ()                                      { return phrases [m_languageTextIndex][I_Alphabetic]; }
  public static final String S_Config           ()                                      { return phrases [m_languageTextIndex][I_Config];     }
  public static final String S_Store            ()                                      { return phrases [m_languageTextIndex][I_Store];      }
  public static final String S_ReadError        ()                                      { return phrases [m_languageTextIndex][I_ReadError];  }
  public static final String S_PleaseRate       ()                                      { return phrases [m_languageTextIndex][I_PleaseRate]; }
  public static final String S_Rate             ()                                      { return phrases [m_languageTextIndex][I_Rate];       }
  public static final String S_TrialIntro       ()                                      { return phrases [m_languageTextIndex][I_TrialIntro]; }
  public static final String S_TrialIntroIAP    ()                                      { return phrases [m_languageTextIndex][I_TrialIntroIAP]; }
  public static final String S_Compass          ()                                      { return phrases [m_languageTextIndex][I_Compass];    }
  public static final String S_Find             ()                                      { return phrases [m_languageTextIndex][I_Find];       }
  public static final String S_FindApp          ()                                      { return phrases [m_languageTextIndex][I_FindApp];    }
  public static final String S_Quit             ()                                      { return phrases [m_languageTextIndex][I_Quit];       }
  public static final String S_QuitTrackyOk     ()                                      { return phrases [m_languageTextIndex][I_QuitTrackyOk]; }
  public static final String S_QuitCompassOk    ()                                      { return phrases [m_languageTextIndex][I_QuitCompassOk]; }
  public static final String S_QuitFindOk       ()                                      { return phrases [m_languageTextIndex][I_QuitFindOk]; }
  public static final String S_TrackyTryEnd     ()                                      { return phrases [m_languageTextIndex][I_TrackyTryEnd]; }
  public static final String S_CompassEnd       ()                                      { return phrases [m_languageTextIndex][I_CompassEnd]; }
  public static final String S_FindEnd          ()                                      { return phrases [m_languageTextIndex][I_FindEnd];    }
  public static final String S_TrialNoExport    ()                                      { return phrases [m_languageTextIndex][I_TrialNoExport]; }
  public static final String S_TrialNoImport    ()                                      { return phrases [m_languageTextIndex][I_TrialNoImport]; }
  public static final String S_FreeTrial        ()                                      { return phrases [m_languageTextIndex][I_FreeTrial];  }
  public static final String S_Upgrade          ()                                      { return phrases [m_languageTextIndex][I_Upgrade];    }
  public static final String S_UpgradeTrackyTry2TrackyPro ()                           { return phrases [m_languageTextIndex][I_UpgradeTrackyTry2TrackyPro]; }
  public static final String S_UpgradeCompass2TrackyTry ()                              { return phrases [m_languageTextIndex][I_UpgradeCompass2TrackyTry]; }
  public static final String S_UpgradeFind2TrackyTry ()                                 { return phrases [m_languageTextIndex][I_UpgradeFind2TrackyTry]; }
  public static final String S_InstallTextToSpeech ()                                   { return phrases [m_languageTextIndex][I_InstallTextToSpeech]; }
  public static final String S_Version          ()                                      { return phrases [m_languageTextIndex][I_Version];    }
  public static final String S_License          ()                                      { return phrases [m_languageTextIndex][I_License];    }
  public static final String S_Support          ()                                      { return phrases [m_languageTextIndex][I_Support];    }
  public static final String S_SendMail         ()                                      { return phrases [m_languageTextIndex][I_SendMail];   }
  /**
   * Returns the abbreviation "ETA" in row 0 and the full word "Ankunft" in row 1, another cell
   * where the two rows differ widely in length.
   */
  public static final String S_ETA              ()                                      { return phrases [m_languageTextIndex][I_ETA];        }
  public static final String S_OnlineServices   ()                                      { return phrases [m_languageTextIndex][I_OnlineServices]; }
  public static final String S_OnlineServicesHelp ()                                    { return phrases [m_languageTextIndex][I_OnlineServicesHelp]; }
  public static final String S_OnlineServicesTip()                                      { return phrases [m_languageTextIndex][I_OnlineServicesTip]; }
  public static final String S_Account          ()                                      { return phrases [m_languageTextIndex][I_Account];    }
  public static final String S_NewUser          ()                                      { return phrases [m_languageTextIndex][I_NewUser];    }
  public static final String S_ExistingUser     ()                                      { return phrases [m_languageTextIndex][I_ExistingUser]; }
  public static final String S_Email            ()                                      { return phrases [m_languageTextIndex][I_Email];      }
  public static final String S_Password         ()                                      { return phrases [m_languageTextIndex][I_Password];   }
  public static final String S_RetypePassword   ()                                      { return phrases [m_languageTextIndex][I_RetypePassword]; }
  public static final String S_TrackMe          ()                                      { return phrases [m_languageTextIndex][I_TrackMe];    }
  public static final String S_InternetTraffic  ()                                      { return phrases [m_languageTextIndex][I_InternetTraffic]; }
  public static final String S_NickName         ()                                      { return phrases [m_languageTextIndex][I_NickName];   }
  /**
   * Returns "PIN code" or "PIN-Code". The message at column 218 (I_tmResult4) states a 4-character
   * rule in its text, but nothing in this class checks any PIN; the number there is only wording.
   */
  public static final String S_PINcode          ()                                      { return phrases [m_languageTextIndex][I_PINcode];    }
  public static final String S_Interval         ()                                      { return phrases [m_languageTextIndex][I_Interval];   }
  public static final String S_UploadPos        ()                                      { return phrases [m_languageTextIndex][I_UploadPos];  }
  /**
   * Returns "Upload", or "Senden" in row 1, which is also S_Send's German text, so in German the
   * two labels cannot be told apart by their returned strings.
   */
  public static final String S_Upload           ()                                      { return phrases [m_languageTextIndex][I_Upload];     }
  public static final String S_DownloadPos      ()                                      { return phrases [m_languageTextIndex][I_DownloadPos]; }
  public static final String S_PollChat         ()                                      { return phrases [m_languageTextIndex][I_PollChat];   }
  public static final String S_PreviousUpload   ()                                      { return phrases [m_languageTextIndex][I_PreviousUpload]; }
  public static final String S_PreviousDownload ()                                      { return phrases [m_languageTextIndex][I_PreviousDownload]; }
  public static final String S_Download         ()                                      { return phrases [m_languageTextIndex][I_Download];   }
  public static final String S_Downloads        ()                                      { return phrases [m_languageTextIndex][I_Downloads];  }
  public static final String S_Add              ()                                      { return phrases [m_languageTextIndex][I_Add];        }
  public static final String S_Error            ()                                      { return phrases [m_languageTextIndex][I_Error];      }
  /**
   * For a result number r from 1 to 9, phrases[m_languageTextIndex][I_tmResult1 + r - 1] gives the
   * same cell as the matching accessor; for example, r = 3 gives column 217, "This nickname is
   * already taken." From suffix 12 onward that offset no longer holds, so use the named accessors.
   */
  public static final String S_tmResult1        ()                                      { return phrases [m_languageTextIndex][I_tmResult1];  }
  public static final String S_tmResult2        ()                                      { return phrases [m_languageTextIndex][I_tmResult2];  }
  public static final String S_tmResult3        ()                                      { return phrases [m_languageTextIndex][I_tmResult3];  }
  public static final String S_tmResult4        ()                                      { return phrases [m_languageTextIndex][I_tmResult4];  }
  public static final String S_tmResult5        ()                                      { return phrases [m_languageTextIndex][I_tmResult5];  }
  public static final String S_tmResult6        ()                                      { return phrases [m_languageTextIndex][I_tmResult6];  }
  public static final String S_tmResult7        ()                                      { return phrases [m_languageTextIndex][I_tmResult7];  }
  public static final String S_tmResult8        ()                                      { return phrases [m_languageTextIndex][I_tmResult8];  }
  public static final String S_tmResult9        ()                                      { return phrases [m_languageTextIndex][I_tmResult9];  }
  /**
   * Reads column 224, directly after I_tmResult9 at 223. There are no keys for suffixes 10, 11 or
   * 13, so those numbers have no matching accessor here.
   */
  public static final String S_tmResult12       ()                                      { return phrases [m_languageTextIndex][I_tmResult12]; }
  public static final String S_tmResult14       ()                                      { return phrases [m_languageTextIndex][I_tmResult14]; }
  public static final String S_tmResult15       ()                                      { return phrases [m_languageTextIndex][I_tmResult15]; }
  public static final String S_tmResult16       ()                                      { return phrases [m_languageTextIndex][I_tmResult16]; }
  public static final String S_tmResult17       ()                                      { return phrases [m_languageTextIndex][I_tmResult17]; }
  /**
   * Returns "Unknown error." or "Unbekannter Fehler.", the last of the result messages. The column
   * after it, 230, belongs to I_FollowOn, so a new result message cannot be placed at 230 without
   * shifting every later key.
   */
  public static final String S_tmResult18       ()                                      { return phrases [m_languageTextIndex][I_tmResult18]; }
  public static final String S_FollowOn         ()                                      { return phrases [m_languageTextIndex][I_FollowOn];   }
  public static final String S_File             ()                                      { return phrases [m_languageTextIndex][I_File];       }
  public static final String S_SatelliteStatus  ()                                      { return phrases [m_languageTextIndex][I_SatelliteStatus]; }
  public static final String S_ShowNextTime     ()                                      { return phrases [m_languageTextIndex][I_ShowNextTime]; }
  public static final String S_Geocache         ()                                      { return phrases [m_languageTextIndex][I_Geocache];   }
  public static final String S_Geocaches        ()                                      { return phrases [m_languageTextIndex][I_Geocaches];  }
  public static final String S_Geocaching       ()                                      { return phrases [m_languageTextIndex][I_Geocaching]; }
  public static final String S_SearchGeocaches  ()                                      { return phrases [m_languageTextIndex][I_SearchGeocaches]; }
  public static final String S_Login            ()                                      { return phrases [m_languageTextIndex][I_Login];      }
  /**
   * Returns "Clear" in row 0 but "Löschen" in row 1, which is the same text S_Delete returns
   * there.
   */
  public static final String S_Clear            ()                                      { return phrases [m_languageTextIndex][I_Clear];      }
  public static final String S_Copy             ()                                      { return phrases [m_languageTextIndex][I_Copy];       }
  public static final String S_CopiedToClipboard ()                                     { return phrases [m_languageTextIndex][I_CopiedToClipboard]; }
  public static final String S_Photos           ()                                      { return phrases [m_languageTextIndex][I_Photos];     }
  public static final String S_New              ()                                      { return phrases [m_languageTextIndex][I_New];        }
  public static final String S_Found            ()                                      { return phrases [m_languageTextIndex][I_Found];      }
  public static final String S_Difficulty       ()                                      { return phrases [m_languageTextIndex][I_Difficulty]; }
  public static final String S_Terrain          ()                                      { return phrases [m_languageTextIndex][I_Terrain];    }
  public static final String S_Size             ()                                      { return phrases [m_languageTextIndex][I_Size];       }
  public static final String S_Favorites        ()                                      { return phrases [m_languageTextIndex][I_Favorites];  }
  public static final String S_LastUpdated      ()                                      { return phrases [m_languageTextIndex][I_LastUpdated]; }
  public static final String S_Chat             ()                                      { return phrases [m_languageTextIndex][I_Chat];       }
  public static final String S_Message          ()                                      { return phrases [m_languageTextIndex][I_Message];    }
  /**
   * Returns "Send" or "Senden"; in row 1 it equals S_Upload's text, so the two keys give the same
   * label when German is active.
   */
  public static final String S_Send             ()                                      { return phrases [m_languageTextIndex][I_Send];       }
  public static final String S_Refresh          ()                                      { return phrases [m_languageTextIndex][I_Refresh];    }
  public static final String S_Overlay          ()                                      { return phrases [m_languageTextIndex][I_Overlay];    }
  /**
   * The last accessor reads column 255, the highest index. With m_languageTextIndex at 0 it
   * returns "North offset", and at 1 it returns "Nordkorrektur". A new phrase needs its own
   * accessor reading the new key at 256, added only once every row has that cell.
   */
  public static final String S_NorthOffset      ()                                      { return phrases [m_languageTextIndex][I_NorthOffset]; }


  /* ---------------------------------------------------------------------------------- */
  /**
   * One row per language, one column per I_ key (256 columns, in key order). Row 0 is the default.
   */
  protected static final String[][] phrases =
  {
    {
      "0", // ID
      "English", // LanguageName
      "en", // LanguageCode
      "en-GB", // CultureBingMaps
      "Language", // Language
      "Text", // Text
      "Speech", // Speech
      "Audio", // Audio
      "GPS position found", // GPSFixOk
      "GPS signal lost", // GPSFixLost
      "Recording track", // RecordingTrack
      "Track recording paused", // RecordingTrackPaused
      "Target set", // TargetSet
      "Target reached", // TargetReached
      "On track", // OnTrack
      "Off track", // OffTrack
      "Straight ahead", // StraightAhead
      "Turn left", // TurnLeft
      "Turn right", // TurnRight
      "Make a U-turn", // MakeUTurn
      "OK", // Ok
      "Confirm", // Confirm
      "Cancel", // Cancel
      "Back", // Back
      "Stop", // Stop
      "Menu", // Menu
      "Initializing...", // Initializing
      "Enable", // Enable
      "Enabled", // Enabled
      "Disable", // Disable
      "Disabled", // Disabled
      "Accuracy", // Accuracy
      "Direction", // Direction
      "Pitch", // Pitch
      "Roll", // Roll
      "Magnetic sensor leads the direction", // MagneticSensorLeading
      "Steady the orientation while moving", // DestressOrienationOnMove
      "Target", // Target
      "Set target", // SetTarget
      "Delete target", // DeleteTarget
      "Map", // Map
      "Maps", // Maps
      "Satellite", // MapsTypeSat
      "Hybrid", // MapsTypeHyb
      "Street", // MapsTypeStreet
      "Online maps", // OnlineMaps
      "Offline maps", // OfflineMaps
      "Free maps at:", // FreeMapsAt
      "Cache size", // CacheSize
      "In use", // CacheUtilization
      "Keep cache on exit", // CachePersistOnExit
      "None", // None
      "tiles", // Tiles
      "POI", // POI
      "POIs", // POIs
      "Track", // Track
      "Tracks", // Tracks
      "Show selected track only", // ShowSelectedTrackOnly
      "Track compression", // TrackCompression
      "Search", // Search
      "Filter", // Filter
      "No results", // NoResults
      "No internet connection", // NoInternet
      "Select", // Select
      "Record track", // RecordTrack
      "Paused", // Paused
      "Finish", // Finish
      "Stop recording the track?", // StopRecordingSure
      "GPS", // GPS
      "GPS is switched off. Switch it on in the location settings?", // EnableGPS
      "power save", // PowerSaveMode
      "Save power: fewer GPS updates (time and distance below)", // PowerSaveModeHelp
      "Buddy", // Buddy
      "Buddies", // Buddies
      "Add POI", // POIAdd
      "Add a POI at the last known position?", // POIAddSure
      "Delete this POI?", // POIDeleteSure
      "Delete this track?", // TrackDeleteSure
      "Delete this buddy?", // BuddyDeleteSure
      "Settings", // Settings
      "Units", // Units
      "Time per distance", // TimePerDistance
      "Time per", // TimePer
      "Time", // Time
      "Date", // Date
      "Speed", // Speed
      "G-force", // GForce
      "Distance", // Distance
      "Altitude", // Altitude
      "Altitude offset", // AltitudeOffset
      "Slope", // Slope
      "Name", // Name
      "Details", // Details
      "Delete", // Delete
      "Show", // Show
      "Open file", // OpenFile
      "Please select a file with the extension", // SelectFileWithExtension
      "Import", // Import
      "Import done", // ImportDone
      "Import all", // ImportAll
      "Export", // Export
      "Export done", // ExportDone
      "Export all", // ExportAll
      "Share", // Share
      "Overwrite existing POIs", // OverwritePOIs
      "Overwrite existing files", // OverwriteFiles
      "overwritten", // Overwritten
      "skipped", // Skipped
      "GPX files", // GPXFiles
      "File already exists", // GPXFileExists
      "Please wait...", // PleaseWait
      "Trip computer", // TripComputer
      "Trip", // Trip
      "Total", // Total
      "Reset", // Reset
      "Reset all values?", // ResetSure
      "Ascent", // Elevation
      "Descent", // Decline
      "Info", // Info
      "Performance", // Performance
      "Exclude stops", // ExcludeStops
      "Min", // Min
      "Max", // Max
      "Avg", // Avg
      "Start", // Start
      "End", // End
      "User", // User
      "Attributes", // Attributes
      "Street View", // StreetView
      "Traffic", // Traffic
      "Symbol", // Symbol
      "Style", // Style
      "Trackalyzer", // Trackalyzer
      "Horizontal", // Horizontal
      "Vertical", // Vertical
      "Lat", // LatitudeShort
      "Lon", // LongitudeShort
      "Business", // Business
      "Address", // Address
      "Address not found", // AddressNotFound
      "Coordinates", // Coordinates
      "View", // View
      "Navigation", // Navigation
      "Car", // Car
      "Walking", // Walking
      "Calibrate", // Calibrate
      "Move the phone a few times in a figure eight, away from metal and magnets, until the compass settles.", // CalibrateHowto
      "Zoom", // Zoom
      "Scale", // Scale
      "Enable audio", // EnableAudio
      "Never turn off the backlight", // NeverTurnOffBacklight
      "Hide the title bar", // HideTitleBar
      "Screen orientation", // ScreenOrientation
      "Landscape", // Landscape
      "Portrait", // Portrait
      "Sensor", // Sensor
      "Phone", // Phone
      "Web", // Web
      "Image", // Image
      "Order", // Order
      "Alphabetic", // Alphabetic
      "Configuration", // Config
      "Store", // Store
      "Read error", // ReadError
      "Do you like Tracky? Please rate it, or send us your ideas by email.", // PleaseRate
      "Rate", // Rate
      "This is the trial version of Tracky. Everything is included except GPX import and export.", // TrialIntro
      "This is the trial version of Tracky. Everything is included during the trial period.", // TrialIntroIAP
      "Compass", // Compass
      "Find", // Find
      "Tracky Find", // FindApp
      "Quit", // Quit
      "Quit Tracky?", // QuitTrackyOk
      "Quit Tracky Compass?", // QuitCompassOk
      "Quit Tracky Find?", // QuitFindOk
      "The trial version does not keep your POIs and tracks after quitting.", // TrackyTryEnd
      "Thank you for using Tracky Compass.", // CompassEnd
      "Thank you for using Tracky Find.", // FindEnd
      "Export is not available in the trial version.", // TrialNoExport
      "Import is not available in the trial version.", // TrialNoImport
      "Free trial", // FreeTrial
      "Upgrade", // Upgrade
      "Upgrade to Tracky Pro for GPX import and export.", // UpgradeTrackyTry2TrackyPro
      "Try Tracky for free: maps, track recording, POIs and search.", // UpgradeCompass2TrackyTry
      "Try Tracky for free: maps, track recording, POIs and search.", // UpgradeFind2TrackyTry
      "Please install text-to-speech", // InstallTextToSpeech
      "Version", // Version
      "License", // License
      "Support", // Support
      "Send mail", // SendMail
      "ETA", // ETA
      "Online services", // OnlineServices
      "Share your position with your buddies and see theirs on the map.", // OnlineServicesHelp
      "Tip: your buddies need your nickname and PIN code to follow you.", // OnlineServicesTip
      "Account", // Account
      "New user", // NewUser
      "Existing user", // ExistingUser
      "Email", // Email
      "Password", // Password
      "Retype password", // RetypePassword
      "TrackMe", // TrackMe
      "Internet traffic", // InternetTraffic
      "Nickname", // NickName
      "PIN code", // PINcode
      "Interval", // Interval
      "Upload position", // UploadPos
      "Upload", // Upload
      "Download positions", // DownloadPos
      "Check messages", // PollChat
      "Previous upload", // PreviousUpload
      "Previous download", // PreviousDownload
      "Download", // Download
      "Downloads", // Downloads
      "Add", // Add
      "Error", // Error
      "Unknown user, not logged in.", // tmResult1
      "Please enter a nickname.", // tmResult2
      "This nickname is already taken.", // tmResult3
      "The PIN code must have 4 characters.", // tmResult4
      "There is no user with this nickname.", // tmResult5
      "Wrong PIN code.", // tmResult6
      "This buddy is already on your list.", // tmResult7
      "You cannot add yourself as a buddy.", // tmResult8
      "This user is not your buddy.", // tmResult9
      "Not logged in.", // tmResult12
      "Server error, please try again later.", // tmResult14
      "Invalid position.", // tmResult15
      "The message could not be delivered.", // tmResult16
      "Too many requests, please wait.", // tmResult17
      "Unknown error.", // tmResult18
      "Follow online at:", // FollowOn
      "File", // File
      "Satellite status", // SatelliteStatus
      "Show next time", // ShowNextTime
      "Geocache", // Geocache
      "Geocaches", // Geocaches
      "Geocaching", // Geocaching
      "Log in at Geocaching.com to search for geocaches.", // SearchGeocaches
      "Login", // Login
      "Clear", // Clear
      "Copy", // Copy
      "Copied to clipboard", // CopiedToClipboard
      "Photos", // Photos
      "New", // New
      "Found", // Found
      "Difficulty", // Difficulty
      "Terrain", // Terrain
      "Size", // Size
      "Favorites", // Favorites
      "Last updated", // LastUpdated
      "Chat", // Chat
      "Message", // Message
      "Send", // Send
      "Refresh", // Refresh
      "Overlay", // Overlay
      "North offset" // NorthOffset
    },
    {
      "1", // ID
      "Deutsch", // LanguageName
      "de", // LanguageCode
      "de-DE", // CultureBingMaps
      "Sprache", // Language
      "Text", // Text
      "Sprachausgabe", // Speech
      "Audio", // Audio
      "GPS-Position gefunden", // GPSFixOk
      "GPS-Signal verloren", // GPSFixLost
      "Track wird aufgezeichnet", // RecordingTrack
      "Aufzeichnung pausiert", // RecordingTrackPaused
      "Ziel gesetzt", // TargetSet
      "Ziel erreicht", // TargetReached
      "Auf dem Track", // OnTrack
      "Track verlassen", // OffTrack
      "Geradeaus", // StraightAhead
      "Links abbiegen", // TurnLeft
      "Rechts abbiegen", // TurnRight
      "Bitte wenden", // MakeUTurn
      "OK", // Ok
      "Best\u00e4tigen", // Confirm
      "Abbrechen", // Cancel
      "Zur\u00fcck", // Back
      "Stopp", // Stop
      "Men\u00fc", // Menu
      "Initialisiere...", // Initializing
      "Aktivieren", // Enable
      "Aktiviert", // Enabled
      "Deaktivieren", // Disable
      "Deaktiviert", // Disabled
      "Genauigkeit", // Accuracy
      "Richtung", // Direction
      "Neigung", // Pitch
      "Rollen", // Roll
      "Magnetsensor bestimmt die Richtung", // MagneticSensorLeading
      "Ausrichtung in Bewegung beruhigen", // DestressOrienationOnMove
      "Ziel", // Target
      "Ziel setzen", // SetTarget
      "Ziel l\u00f6schen", // DeleteTarget
      "Karte", // Map
      "Karten", // Maps
      "Satellit", // MapsTypeSat
      "Hybrid", // MapsTypeHyb
      "Stra\u00dfe", // MapsTypeStreet
      "Online-Karten", // OnlineMaps
      "Offline-Karten", // OfflineMaps
      "Kostenlose Karten unter:", // FreeMapsAt
      "Cache-Gr\u00f6\u00dfe", // CacheSize
      "Belegt", // CacheUtilization
      "Cache beim Beenden behalten", // CachePersistOnExit
      "Kein", // None
      "Kacheln", // Tiles
      "POI", // POI
      "POIs", // POIs
      "Track", // Track
      "Tracks", // Tracks
      "Nur gew\u00e4hlten Track zeigen", // ShowSelectedTrackOnly
      "Track-Komprimierung", // TrackCompression
      "Suche", // Search
      "Filter", // Filter
      "Keine Ergebnisse", // NoResults
      "Keine Internetverbindung", // NoInternet
      "Ausw\u00e4hlen", // Select
      "Track aufzeichnen", // RecordTrack
      "Pausiert", // Paused
      "Ende", // Finish
      "Aufzeichnung des Tracks beenden?", // StopRecordingSure
      "GPS", // GPS
      "GPS ist ausgeschaltet. In den Standorteinstellungen einschalten?", // EnableGPS
      "Energiesparen", // PowerSaveMode
      "Energie sparen: seltener GPS-Updates (Zeit und Entfernung unten)", // PowerSaveModeHelp
      "Buddy", // Buddy
      "Buddys", // Buddies
      "POI hinzuf\u00fcgen", // POIAdd
      "POI an der letzten bekannten Position hinzuf\u00fcgen?", // POIAddSure
      "Diesen POI l\u00f6schen?", // POIDeleteSure
      "Diesen Track l\u00f6schen?", // TrackDeleteSure
      "Diesen Buddy l\u00f6schen?", // BuddyDeleteSure
      "Einstellungen", // Settings
      "Einheiten", // Units
      "Zeit pro Strecke", // TimePerDistance
      "Zeit pro", // TimePer
      "Zeit", // Time
      "Datum", // Date
      "Geschwindigkeit", // Speed
      "G-Kraft", // GForce
      "Entfernung", // Distance
      "H\u00f6he", // Altitude
      "H\u00f6henkorrektur", // AltitudeOffset
      "Steigung", // Slope
      "Name", // Name
      "Details", // Details
      "L\u00f6schen", // Delete
      "Zeigen", // Show
      "Datei \u00f6ffnen", // OpenFile
      "Bitte eine Datei w\u00e4hlen mit der Endung", // SelectFileWithExtension
      "Importieren", // Import
      "Import fertig", // ImportDone
      "Alle importieren", // ImportAll
      "Exportieren", // Export
      "Export fertig", // ExportDone
      "Alle exportieren", // ExportAll
      "Teilen", // Share
      "Vorhandene POIs \u00fcberschreiben", // OverwritePOIs
      "Vorhandene Dateien \u00fcberschreiben", // OverwriteFiles
      "\u00fcberschrieben", // Overwritten
      "\u00fcbersprungen", // Skipped
      "GPX-Dateien", // GPXFiles
      "Datei existiert bereits", // GPXFileExists
      "Bitte warten...", // PleaseWait
      "Bordcomputer", // TripComputer
      "Tour", // Trip
      "Gesamt", // Total
      "Zur\u00fccksetzen", // Reset
      "Alle Werte zur\u00fccksetzen?", // ResetSure
      "Aufstieg", // Elevation
      "Abstieg", // Decline
      "Info", // Info
      "Leistung", // Performance
      "Ohne Pausen", // ExcludeStops
      "Min", // Min
      "Max", // Max
      "Mittel", // Avg
      "Start", // Start
      "Ende", // End
      "Benutzer", // User
      "Eigenschaften", // Attributes
      "Street View", // StreetView
      "Verkehr", // Traffic
      "Symbol", // Symbol
      "Stil", // Style
      "Trackalyzer", // Trackalyzer
      "Horizontal", // Horizontal
      "Vertikal", // Vertical
      "Breite", // LatitudeShort
      "L\u00e4nge", // LongitudeShort
      "Firmen", // Business
      "Adresse", // Address
      "Adresse nicht gefunden", // AddressNotFound
      "Koordinaten", // Coordinates
      "Ansicht", // View
      "Navigation", // Navigation
      "Auto", // Car
      "Zu Fu\u00df", // Walking
      "Kalibrieren", // Calibrate
      "Das Telefon einige Male in Form einer Acht bewegen, fern von Metall und Magneten, bis der Kompass ruhig steht.", // CalibrateHowto
      "Zoom", // Zoom
      "Ma\u00dfstab", // Scale
      "Audio einschalten", // EnableAudio
      "Beleuchtung nie ausschalten", // NeverTurnOffBacklight
      "Titelleiste ausblenden", // HideTitleBar
      "Bildschirmausrichtung", // ScreenOrientation
      "Querformat", // Landscape
      "Hochformat", // Portrait
      "Sensor", // Sensor
      "Telefon", // Phone
      "Web", // Web
      "Bild", // Image
      "Sortierung", // Order
      "Alphabetisch", // Alphabetic
      "Konfiguration", // Config
      "Speichern", // Store
      "Lesefehler", // ReadError
      "Gef\u00e4llt Ihnen Tracky? Bitte bewerten Sie es oder schicken Sie uns Ihre Ideen per E-Mail.", // PleaseRate
      "Bewerten", // Rate
      "Dies ist die Testversion von Tracky. Alles ist enthalten au\u00dfer GPX-Import und -Export.", // TrialIntro
      "Dies ist die Testversion von Tracky. W\u00e4hrend der Testphase ist alles enthalten.", // TrialIntroIAP
      "Kompass", // Compass
      "Finden", // Find
      "Tracky Find", // FindApp
      "Beenden", // Quit
      "Tracky beenden?", // QuitTrackyOk
      "Tracky Compass beenden?", // QuitCompassOk
      "Tracky Find beenden?", // QuitFindOk
      "Die Testversion beh\u00e4lt Ihre POIs und Tracks nach dem Beenden nicht.", // TrackyTryEnd
      "Danke, dass Sie Tracky Compass nutzen.", // CompassEnd
      "Danke, dass Sie Tracky Find nutzen.", // FindEnd
      "Export ist in der Testversion nicht verf\u00fcgbar.", // TrialNoExport
      "Import ist in der Testversion nicht verf\u00fcgbar.", // TrialNoImport
      "Kostenlos testen", // FreeTrial
      "Upgrade", // Upgrade
      "Mit Tracky Pro gibt es GPX-Import und -Export.", // UpgradeTrackyTry2TrackyPro
      "Testen Sie Tracky kostenlos: Karten, Track-Aufzeichnung, POIs und Suche.", // UpgradeCompass2TrackyTry
      "Testen Sie Tracky kostenlos: Karten, Track-Aufzeichnung, POIs und Suche.", // UpgradeFind2TrackyTry
      "Bitte Sprachausgabe installieren", // InstallTextToSpeech
      "Version", // Version
      "Lizenz", // License
      "Support", // Support
      "Mail senden", // SendMail
      "Ankunft", // ETA
      "Online-Dienste", // OnlineServices
      "Teilen Sie Ihre Position mit Ihren Buddys und sehen Sie deren Positionen auf der Karte.", // OnlineServicesHelp
      "Tipp: Ihre Buddys brauchen Ihren Spitznamen und PIN-Code, um Ihnen zu folgen.", // OnlineServicesTip
      "Konto", // Account
      "Neuer Benutzer", // NewUser
      "Vorhandener Benutzer", // ExistingUser
      "E-Mail", // Email
      "Passwort", // Password
      "Passwort wiederholen", // RetypePassword
      "TrackMe", // TrackMe
      "Datenverkehr", // InternetTraffic
      "Spitzname", // NickName
      "PIN-Code", // PINcode
      "Intervall", // Interval
      "Position senden", // UploadPos
      "Senden", // Upload
      "Positionen laden", // DownloadPos
      "Nachrichten abrufen", // PollChat
      "Letztes Senden", // PreviousUpload
      "Letztes Laden", // PreviousDownload
      "Herunterladen", // Download
      "Downloads", // Downloads
      "Hinzuf\u00fcgen", // Add
      "Fehler", // Error
      "Unbekannter Benutzer, nicht angemeldet.", // tmResult1
      "Bitte einen Spitznamen eingeben.", // tmResult2
      "Dieser Spitzname ist schon vergeben.", // tmResult3
      "Der PIN-Code muss 4 Zeichen haben.", // tmResult4
      "Es gibt keinen Benutzer mit diesem Spitznamen.", // tmResult5
      "Falscher PIN-Code.", // tmResult6
      "Dieser Buddy ist schon in Ihrer Liste.", // tmResult7
      "Sie k\u00f6nnen sich nicht selbst als Buddy hinzuf\u00fcgen.", // tmResult8
      "Dieser Benutzer ist nicht Ihr Buddy.", // tmResult9
      "Nicht angemeldet.", // tmResult12
      "Serverfehler, bitte sp\u00e4ter erneut versuchen.", // tmResult14
      "Ung\u00fcltige Position.", // tmResult15
      "Die Nachricht konnte nicht zugestellt werden.", // tmResult16
      "Zu viele Anfragen, bitte warten.", // tmResult17
      "Unbekannter Fehler.", // tmResult18
      "Online verfolgen unter:", // FollowOn
      "Datei", // File
      "Satellitenstatus", // SatelliteStatus
      "N\u00e4chstes Mal zeigen", // ShowNextTime
      "Geocache", // Geocache
      "Geocaches", // Geocaches
      "Geocaching", // Geocaching
      "Melden Sie sich bei Geocaching.com an, um Geocaches zu suchen.", // SearchGeocaches
      "Anmelden", // Login
      "L\u00f6schen", // Clear
      "Kopieren", // Copy
      "In die Zwischenablage kopiert", // CopiedToClipboard
      "Fotos", // Photos
      "Neu", // New
      "Gefunden", // Found
      "Schwierigkeit", // Difficulty
      "Gel\u00e4nde", // Terrain
      "Gr\u00f6\u00dfe", // Size
      "Favoriten", // Favorites
      "Zuletzt ge\u00e4ndert", // LastUpdated
      "Chat", // Chat
      "Nachricht", // Message
      "Senden", // Send
      "Aktualisieren", // Refresh
      "Overlay", // Overlay
      "Nordkorrektur" // NorthOffset
    }
  };
  

//-----------------------------------------------------------------------------------------------
  
}
