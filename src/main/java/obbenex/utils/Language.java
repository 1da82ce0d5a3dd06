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
	 * These are compile-time constants, so Java copies their values into every class that uses
	 * them when that class is compiled. After renumbering a key, rebuild every user, or it will
	 * keep reading the old slot.
	 */
	protected static final int I_LanguageName = 1;
	protected static final int I_LanguageCode = 2;
	protected static final int I_CultureBingMaps=3;
	protected static final int I_Language = 4;
	protected static final int I_Text = 5;
	/**
	 * I_Audio is declared before I_Speech but has the higher value, 7 against 6. Match a key to
	 * its slot by its number, not by its position in this list.
	 */
	protected static final int I_Audio = 7;
	protected static final int I_Speech = 6;
	protected static final int I_GPSFixOk = 8;
	protected static final int I_GPSFixLost = 9;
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
	protected static final int I_Initializing = 26;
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
	protected static final int I_MapsTypeSat = 42;
	protected static final int I_MapsTypeHyb = 43;
	protected static final int I_MapsTypeStreet = 44;
	protected static final int I_OnlineMaps = 45;
	protected static final int I_OfflineMaps = 46;
	protected static final int I_FreeMapsAt = 47;
	protected static final int I_CacheSize = 48;
	protected static final int I_CacheUtilization = 49;
	protected static final int I_CachePersistOnExit = 50;
	protected static final int I_None = 51;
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
	protected static final int I_PowerSaveMode = 70;
	protected static final int I_PowerSaveModeHelp = 71;
	protected static final int I_Buddy = 72;
	protected static final int I_Buddies = 73;
	protected static final int I_POIAdd = 74;
	protected static final int I_POIAddSure = 75;
	protected static final int I_POIDeleteSure = 76;
	protected static final int I_TrackDeleteSure = 77;
	protected static final int I_BuddyDeleteSure = 78;
	protected static final int I_Settings = 79;
	protected static final int I_Units = 80;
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
	protected static final int I_Overwritten = 106;
	protected static final int I_Skipped = 107;
	protected static final int I_GPXFiles = 108;
	protected static final int I_GPXFileExists = 109;
	protected static final int I_PleaseWait = 110;
	protected static final int I_TripComputer = 111;
	protected static final int I_Trip = 112;
	protected static final int I_Total = 113;
	protected static final int I_Reset = 114;
	protected static final int I_ResetSure = 115;
	protected static final int I_Elevation = 116;
	protected static final int I_Decline = 117;
	protected static final int I_Info = 118;
	protected static final int I_Performance = 119;
	protected static final int I_ExcludeStops = 120;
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
	protected static final int I_PleaseRate = 164;
	protected static final int I_Rate = 165;
	protected static final int I_TrialIntro = 166;
	protected static final int I_TrialIntroIAP = 167;
	protected static final int I_Compass = 168;
	protected static final int I_Find = 169;
	protected static final int I_FindApp = 170;
	protected static final int I_Quit = 171;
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
	protected static final int I_UpgradeCompass2TrackyTry = 183;
	protected static final int I_UpgradeFind2TrackyTry = 184;
	protected static final int I_InstallTextToSpeech = 185;
	protected static final int I_Version = 186;
	protected static final int I_License = 187;
	protected static final int I_Support = 188;
	protected static final int I_SendMail = 189;
	protected static final int I_ETA = 190;
	protected static final int I_OnlineServices = 191;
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
	 * The I_tmResult suffixes skip 10, 11 and 13, but the values still run without gaps from 215
	 * to 229. A key cannot be found by adding a fixed offset to its suffix: 214 + 12 would give
	 * 226, yet I_tmResult12 is 224.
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
	 * This is the highest key. Each value from 0 through 255 is used exactly once, so a table with
	 * one entry per key needs 256 slots. A new key should take 256 to keep the range free of gaps
	 * and repeats. Two keys sharing a number would read the same text.
	 */
	protected static final int I_NorthOffset =  255;

	// Statics
	protected static int m_languageTextIndex;
}
