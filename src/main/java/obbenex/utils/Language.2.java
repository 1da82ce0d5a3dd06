package obbenex.utils;

public abstract class Language
{
  /* ------------------------------------------------------------------------------------------- */
  /*    P  U  B  L  I  C     S  T  A  T  I  C    M  E  T  H  O  D  S                            */
  /* ------------------------------------------------------------------------------------------- */

  /* ---------------------------------------------------------------------------------- */
  public static final String S_ID               ()                                      { return phrases [m_languageTextIndex][0];            }
  /**
   * The fixed column numbers are the whole contract between these accessors and the table. Columns
   * run without a gap from 0 to 255 in declaration order. Inserting a phrase anywhere but the end
   * means shifting the index in every accessor after it, and the matching cell in every language
   * row. If one row is missed, that language shows each later phrase one slot off, and no error is
   * raised. Columns 0 to 3, this one included, describe the language itself rather than interface
   * text. They are read from the currently selected row, so they always describe the active
   * language and cannot be used to read another row's name or code.
   */
  public static final String S_LanguageName     ()                                      { return phrases [m_languageTextIndex][1];            }
  public static final String S_LanguageCode     ()                                      { return phrases [m_languageTextIndex][2];            }
  /**
   * This column is separate from S_LanguageCode on the line above, and nothing here derives one
   * from the other. Each language row therefore has to supply both, and editing one leaves the
   * other as it was.
   */
  public static final String S_CultureBingMaps  ()                                      { return phrases [m_languageTextIndex][3];            }
  /**
   * From column 4 onward each column holds one piece of interface or speech text. Every word form
   * has its own column, as with S_Enable, S_Enabled, S_Disable and S_Disabled at 27 to 30, and
   * nothing in this class builds one form from another or joins phrases together.
   */
  public static final String S_Language         ()                                      { return phrases [m_languageTextIndex][4];            }
  public static final String S_Text             ()                                      { return phrases [m_languageTextIndex][5];            }
  public static final String S_Speech           ()                                      { return phrases [m_languageTextIndex][6];            }
  public static final String S_Audio            ()                                      { return phrases [m_languageTextIndex][7];            }
  public static final String S_GPSFixOk         ()                                      { return phrases [m_languageTextIndex][8];            }
  public static final String S_GPSFixLost       ()                                      { return phrases [m_languageTextIndex][9];            }
  public static final String S_RecordingTrack   ()                                      { return phrases [m_languageTextIndex][10];           }
  public static final String S_RecordingTrackPaused ()                                  { return phrases [m_languageTextIndex][11];           }
  public static final String S_TargetSet        ()                                      { return phrases [m_languageTextIndex][12];           }
  public static final String S_TargetReached    ()                                      { return phrases [m_languageTextIndex][13];           }
  public static final String S_OnTrack          ()                                      { return phrases [m_languageTextIndex][14];           }
  public static final String S_OffTrack         ()                                      { return phrases [m_languageTextIndex][15];           }
  public static final String S_StraightAhead    ()                                      { return phrases [m_languageTextIndex][16];           }
  public static final String S_TurnLeft         ()                                      { return phrases [m_languageTextIndex][17];           }
  public static final String S_TurnRight        ()                                      { return phrases [m_languageTextIndex][18];           }
  public static final String S_MakeUTurn        ()                                      { return phrases [m_languageTextIndex][19];           }
  public static final String S_Ok               ()                                      { return phrases [m_languageTextIndex][20];           }
  public static final String S_Confirm          ()                                      { return phrases [m_languageTextIndex][21];           }
  public static final String S_Cancel           ()                                      { return phrases [m_languageTextIndex][22];           }
  public static final String S_Back             ()                                      { return phrases [m_languageTextIndex][23];           }
  public static final String S_Stop             ()                                      { return phrases [m_languageTextIndex][24];           }
  public static final String S_Menu             ()                                      { return phrases [m_languageTextIndex][25];           }
  public static final String S_Initializing     ()                                      { return phrases [m_languageTextIndex][26];           }
  public static final String S_Enable           ()                                      { return phrases [m_languageTextIndex][27];           }
  public static final String S_Enabled          ()                                      { return phrases [m_languageTextIndex][28];           }
  public static final String S_Disable          ()                                      { return phrases [m_languageTextIndex][29];           }
  public static final String S_Disabled         ()                                      { return phrases [m_languageTextIndex][30];           }
  public static final String S_Accuracy         ()                                      { return phrases [m_languageTextIndex][31];           }
  public static final String S_Direction        ()                                      { return phrases [m_languageTextIndex][32];           }
  public static final String S_Pitch            ()                                      { return phrases [m_languageTextIndex][33];           }
  public static final String S_Roll             ()                                      { return phrases [m_languageTextIndex][34];           }
  public static final String S_MagneticSensorLeading ()                                 { return phrases [m_languageTextIndex][35];           }
  public static final String S_DestressOrienationOnMove ()                              { return phrases [m_languageTextIndex][36];           }
  public static final String S_Target           ()                                      { return phrases [m_languageTextIndex][37];           }
  public static final String S_SetTarget        ()                                      { return phrases [m_languageTextIndex][38];           }
  public static final String S_DeleteTarget     ()                                      { return phrases [m_languageTextIndex][39];           }
  public static final String S_Map              ()                                      { return phrases [m_languageTextIndex][40];           }
  /**
   * S_Map at 40 and S_Maps at 41 are separate cells, as are S_POI and S_POIs at 53 and 54 and
   * S_Track and S_Tracks at 55 and 56. A language whose singular and plural are the same word
   * still needs that word in both columns, because each accessor reads only its own cell.
   */
  public static final String S_Maps             ()                                      { return phrases [m_languageTextIndex][41];           }
  public static final String S_MapsTypeSat      ()                                      { return phrases [m_languageTextIndex][42];           }
  public static final String S_MapsTypeHyb      ()                                      { return phrases [m_languageTextIndex][43];           }
  public static final String S_MapsTypeStreet   ()                                      { return phrases [m_languageTextIndex][44];           }
  public static final String S_OnlineMaps       ()                                      { return phrases [m_languageTextIndex][45];           }
  public static final String S_OfflineMaps      ()                                      { return phrases [m_languageTextIndex][46];           }
  public static final String S_FreeMapsAt       ()                                      { return phrases [m_languageTextIndex][47];           }
  public static final String S_CacheSize        ()                                      { return phrases [m_languageTextIndex][48];           }
  public static final String S_CacheUtilization ()                                      { return phrases [m_languageTextIndex][49];           }
  public static final String S_CachePersistOnExit ()                                    { return phrases [m_languageTextIndex][50];           }
  public static final String S_None             ()                                      { return phrases [m_languageTextIndex][51];           }
  public static final String S_Tiles            ()                                      { return phrases [m_languageTextIndex][52];           }
  public static final String S_POI              ()                                      { return phrases [m_languageTextIndex][53];           }
  public static final String S_POIs             ()                                      { return phrases [m_languageTextIndex][54];           }
  public static final String S_Track            ()                                      { return phrases [m_languageTextIndex][55];           }
  public static final String S_Tracks           ()                                      { return phrases [m_languageTextIndex][56];           }
  public static final String S_ShowSelectedTrackOnly ()                                 { return phrases [m_languageTextIndex][57];           }
  public static final String S_TrackCompression ()                                      { return phrases [m_languageTextIndex][58];           }
  public static final String S_Search           ()                                      { return phrases [m_languageTextIndex][59];           }
  public static final String S_Filter           ()                                      { return phrases [m_languageTextIndex][60];           }
  public static final String S_NoResults        ()                                      { return phrases [m_languageTextIndex][61];           }
  public static final String S_NoInternet       ()                                      { return phrases [m_languageTextIndex][62];           }
  public static final String S_Select           ()                                      { return phrases [m_languageTextIndex][63];           }
  public static final String S_RecordTrack      ()                                      { return phrases [m_languageTextIndex][64];           }
  public static final String S_Paused           ()                                      { return phrases [m_languageTextIndex][65];           }
  public static final String S_Finish           ()                                      { return phrases [m_languageTextIndex][66];           }
  public static final String S_StopRecordingSure ()                                     { return phrases [m_languageTextIndex][67];           }
  public static final String S_GPS              ()                                      { return phrases [m_languageTextIndex][68];           }
  public static final String S_EnableGPS        ()                                      { return phrases [m_languageTextIndex][69];           }
  public static final String S_PowerSaveMode    ()                                      { return phrases [m_languageTextIndex][70];           }
  public static final String S_PowerSaveModeHelp ()                                     { return phrases [m_languageTextIndex][71];           }
  public static final String S_Buddy            ()                                      { return phrases [m_languageTextIndex][72];           }
  public static final String S_Buddies          ()                                      { return phrases [m_languageTextIndex][73];           }
  public static final String S_POIAdd           ()                                      { return phrases [m_languageTextIndex][74];           }
  public static final String S_POIAddSure       ()                                      { return phrases [m_languageTextIndex][75];           }
  public static final String S_POIDeleteSure    ()                                      { return phrases [m_languageTextIndex][76];           }
  public static final String S_TrackDeleteSure  ()                                      { return phrases [m_languageTextIndex][77];           }
  public static final String S_BuddyDeleteSure  ()                                      { return phrases [m_languageTextIndex][78];           }
  public static final String S_Settings         ()                                      { return phrases [m_languageTextIndex][79];           }
  public static final String S_Units            ()                                      { return phrases [m_languageTextIndex][80];           }
  public static final String S_TimePerDistance  ()                                      { return phrases [m_languageTextIndex][81];           }
  public static final String S_TimePer          ()                                      { return phrases [m_languageTextIndex][82];           }
  public static final String S_Time             ()                                      { return phrases [m_languageTextIndex][83];           }
  public static final String S_Date             ()                                      { return phrases [m_languageTextIndex][84];           }
  public static final String S_Speed            ()                                      { return phrases [m_languageTextIndex][85];           }
  public static final String S_GForce           ()                                      { return phrases [m_languageTextIndex][86];           }
  public static final String S_Distance         ()                                      { return phrases [m_languageTextIndex][87];           }
  public static final String S_Altitude         ()                                      { return phrases [m_languageTextIndex][88];           }
  public static final String S_AltitudeOffset   ()                                      { return phrases [m_languageTextIndex][89];           }
  public static final String S_Slope            ()                                      { return phrases [m_languageTextIndex][90];           }
  public static final String S_Name             ()                                      { return phrases [m_languageTextIndex][91];           }
  public static final String S_Details          ()                                      { return phrases [m_languageTextIndex][92];           }
  public static final String S_Delete           ()                                      { return phrases [m_languageTextIndex][93];           }
  public static final String S_Show             ()                                      { return phrases [m_languageTextIndex][94];           }
  public static final String S_OpenFile         ()                                      { return phrases [m_languageTextIndex][95];           }
  public static final String S_SelectFileWithExtension ()                               { return phrases [m_languageTextIndex][96];           }
  public static final String S_Import           ()                                      { return phrases [m_languageTextIndex][97];           }
  public static final String S_ImportDone       ()                                      { return phrases [m_languageTextIndex][98];           }
  public static final String S_ImportAll        ()                                      { return phrases [m_languageTextIndex][99];           }
  public static final String S_Export           ()                                      { return phrases [m_languageTextIndex][100];          }
  public static final String S_ExportDone       ()                                      { return phrases [m_languageTextIndex][101];          }
  public static final String S_ExportAll        ()                                      { return phrases [m_languageTextIndex][102];          }
  public static final String S_Share            ()                                      { return phrases [m_languageTextIndex][103];          }
  public static final String S_OverwritePOIs    ()                                      { return phrases [m_languageTextIndex][104];          }
  public static final String S_OverwriteFiles   ()                                      { return phrases [m_languageTextIndex][105];          }
  public static final String S_Overwritten      ()                                      { return phrases [m_languageTextIndex][106];          }
  public static final String S_Skipped          ()                                      { return phrases [m_languageTextIndex][107];          }
  public static final String S_GPXFiles         ()                                      { return phrases [m_languageTextIndex][108];          }
  public static final String S_GPXFileExists    ()                                      { return phrases [m_languageTextIndex][109];          }
  public static final String S_PleaseWait       ()                                      { return phrases [m_languageTextIndex][110];          }
  public static final String S_TripComputer     ()                                      { return phrases [m_languageTextIndex][111];          }
  public static final String S_Trip             ()                                      { return phrases [m_languageTextIndex][112];          }
  public static final String S_Total            ()                                      { return phrases [m_languageTextIndex][113];          }
  public static final String S_Reset            ()                                      { return phrases [m_languageTextIndex][114];          }
  public static final String S_ResetSure        ()                                      { return phrases [m_languageTextIndex][115];          }
  public static final String S_Elevation        ()                                      { return phrases [m_languageTextIndex][116];          }
  public static final String S_Decline          ()                                      { return phrases [m_languageTextIndex][117];          }
  public static final String S_Info             ()                                      { return phrases [m_languageTextIndex][118];          }
  public static final String S_Performance      ()                                      { return phrases [m_languageTextIndex][119];          }
  public static final String S_ExcludeStops     ()                                      { return phrases [m_languageTextIndex][120];          }
  public static final String S_Min              ()                                      { return phrases [m_languageTextIndex][121];          }
  public static final String S_Max              ()                                      { return phrases [m_languageTextIndex][122];          }
  public static final String S_Avg              ()                                      { return phrases [m_languageTextIndex][123];          }
  public static final String S_Start            ()                                      { return phrases [m_languageTextIndex][124];          }
  public static final String S_End              ()                                      { return phrases [m_languageTextIndex][125];          }
  public static final String S_User             ()                                      { return phrases [m_languageTextIndex][126];          }
  public static final String S_Attributes       ()                                      { return phrases [m_languageTextIndex][127];          }
  public static final String S_StreetView       ()                                      { return phrases [m_languageTextIndex][128];          }
  public static final String S_Traffic          ()                                      { return phrases [m_languageTextIndex][129];          }
  public static final String S_Symbol           ()                                      { return phrases [m_languageTextIndex][130];          }
  public static final String S_Style            ()                                      { return phrases [m_languageTextIndex][131];          }
  public static final String S_Trackalyzer      ()                                      { return phrases [m_languageTextIndex][132];          }
  public static final String S_Horizontal       ()                                      { return phrases [m_languageTextIndex][133];          }
  public static final String S_Vertical         ()                                      { return phrases [m_languageTextIndex][134];          }
  public static final String S_LatitudeShort    ()                                      { return phrases [m_languageTextIndex][135];          }
  public static final String S_LongitudeShort   ()                                      { return phrases [m_languageTextIndex][136];          }
  public static final String S_Business         ()                                      { return phrases [m_languageTextIndex][137];          }
  public static final String S_Address          ()                                      { return phrases [m_languageTextIndex][138];          }
  public static final String S_AddressNotFound  ()                                      { return phrases [m_languageTextIndex][139];          }
  public static final String S_Coordinates      ()                                      { return phrases [m_languageTextIndex][140];          }
  public static final String S_View             ()                                      { return phrases [m_languageTextIndex][141];          }
  public static final String S_Navigation       ()                                      { return phrases [m_languageTextIndex][142];          }
  public static final String S_Car              ()                                      { return phrases [m_languageTextIndex][143];          }
  public static final String S_Walking          ()                                      { return phrases [m_languageTextIndex][144];          }
  public static final String S_Calibrate        ()                                      { return phrases [m_languageTextIndex][145];          }
  public static final String S_CalibrateHowto   ()                                      { return phrases [m_languageTextIndex][146];          }
  public static final String S_Zoom             ()                                      { return phrases [m_languageTextIndex][147];          }
  public static final String S_Scale            ()                                      { return phrases [m_languageTextIndex][148];          }
  public static final String S_EnableAudio      ()                                      { return phrases [m_languageTextIndex][149];          }
  public static final String S_NeverTurnOffBacklight ()                                 { return phrases [m_languageTextIndex][150];          }
  public static final String S_HideTitleBar     ()                                      { return phrases [m_languageTextIndex][151];          }
  public static final String S_ScreenOrientation ()                                     { return phrases [m_languageTextIndex][152];          }
  public static final String S_Landscape        ()                                      { return phrases [m_languageTextIndex][153];          }
  public static final String S_Portrait         ()                                      { return phrases [m_languageTextIndex][154];          }
  public static final String S_Sensor           ()                                      { return phrases [m_languageTextIndex][155];          }
  public static final String S_Phone            ()                                      { return phrases [m_languageTextIndex][156];          }
  public static final String S_Web              ()                                      { return phrases [m_languageTextIndex][157];          }
  public static final String S_Image            ()                                      { return phrases [m_languageTextIndex][158];          }
  public static final String S_Order            ()                                      { return phrases [m_languageTextIndex][159];          }
  public static final String S_Alphabetic       ()                                      { return phrases [m_languageTextIndex][160];          }
  public static final String S_Config           ()                                      { return phrases [m_languageTextIndex][161];          }
  public static final String S_Store            ()                                      { return phrases [m_languageTextIndex][162];          }
  public static final String S_ReadError        ()                                      { return phrases [m_languageTextIndex][163];          }
  public static final String S_PleaseRate       ()                                      { return phrases [m_languageTextIndex][164];          }
  public static final String S_Rate             ()                                      { return phrases [m_languageTextIndex][165];          }
  public static final String S_TrialIntro       ()                                      { return phrases [m_languageTextIndex][166];          }
  public static final String S_TrialIntroIAP    ()                                      { return phrases [m_languageTextIndex][167];          }
  public static final String S_Compass          ()                                      { return phrases [m_languageTextIndex][168];          }
  public static final String S_Find             ()                                      { return phrases [m_languageTextIndex][169];          }
  public static final String S_FindApp          ()                                      { return phrases [m_languageTextIndex][170];          }
  public static final String S_Quit             ()                                      { return phrases [m_languageTextIndex][171];          }
  public static final String S_QuitTrackyOk     ()                                      { return phrases [m_languageTextIndex][172];          }
  public static final String S_QuitCompassOk    ()                                      { return phrases [m_languageTextIndex][173];          }
  public static final String S_QuitFindOk       ()                                      { return phrases [m_languageTextIndex][174];          }
  public static final String S_TrackyTryEnd     ()                                      { return phrases [m_languageTextIndex][175];          }
  public static final String S_CompassEnd       ()                                      { return phrases [m_languageTextIndex][176];          }
  public static final String S_FindEnd          ()                                      { return phrases [m_languageTextIndex][177];          }
  public static final String S_TrialNoExport    ()                                      { return phrases [m_languageTextIndex][178];          }
  public static final String S_TrialNoImport    ()                                      { return phrases [m_languageTextIndex][179];          }
  public static final String S_FreeTrial        ()                                      { return phrases [m_languageTextIndex][180];          }
  public static final String S_Upgrade          ()                                      { return phrases [m_languageTextIndex][181];          }
  public static final String S_UpgradeTrackyTry2TrackyPro ()                           { return phrases [m_languageTextIndex][182];          }
  public static final String S_UpgradeCompass2TrackyTry ()                              { return phrases [m_languageTextIndex][183];          }
  public static final String S_UpgradeFind2TrackyTry ()                                 { return phrases [m_languageTextIndex][184];          }
  public static final String S_InstallTextToSpeech ()                                   { return phrases [m_languageTextIndex][185];          }
  public static final String S_Version          ()                                      { return phrases [m_languageTextIndex][186];          }
  public static final String S_License          ()                                      { return phrases [m_languageTextIndex][187];          }
  public static final String S_Support          ()                                      { return phrases [m_languageTextIndex][188];          }
  public static final String S_SendMail         ()                                      { return phrases [m_languageTextIndex][189];          }
  public static final String S_ETA              ()                                      { return phrases [m_languageTextIndex][190];          }
  public static final String S_OnlineServices   ()                                      { return phrases [m_languageTextIndex][191];          }
  public static final String S_OnlineServicesHelp ()                                    { return phrases [m_languageTextIndex][192];          }
  public static final String S_OnlineServicesTip()                                      { return phrases [m_languageTextIndex][193];          }
  public static final String S_Account          ()                                      { return phrases [m_languageTextIndex][194];          }
  public static final String S_NewUser          ()                                      { return phrases [m_languageTextIndex][195];          }
  public static final String S_ExistingUser     ()                                      { return phrases [m_languageTextIndex][196];          }
  public static final String S_Email            ()                                      { return phrases [m_languageTextIndex][197];          }
  public static final String S_Password         ()                                      { return phrases [m_languageTextIndex][198];          }
  public static final String S_RetypePassword   ()                                      { return phrases [m_languageTextIndex][199];          }
  public static final String S_TrackMe          ()                                      { return phrases [m_languageTextIndex][200];          }
  public static final String S_InternetTraffic  ()                                      { return phrases [m_languageTextIndex][201];          }
  public static final String S_NickName         ()                                      { return phrases [m_languageTextIndex][202];          }
  public static final String S_PINcode          ()                                      { return phrases [m_languageTextIndex][203];          }
  public static final String S_Interval         ()                                      { return phrases [m_languageTextIndex][204];          }
  public static final String S_UploadPos        ()                                      { return phrases [m_languageTextIndex][205];          }
  public static final String S_Upload           ()                                      { return phrases [m_languageTextIndex][206];          }
  public static final String S_DownloadPos      ()                                      { return phrases [m_languageTextIndex][207];          }
  public static final String S_PollChat         ()                                      { return phrases [m_languageTextIndex][208];          }
  public static final String S_PreviousUpload   ()                                      { return phrases [m_languageTextIndex][209];          }
  public static final String S_PreviousDownload ()                                      { return phrases [m_languageTextIndex][210];          }
  public static final String S_Download         ()                                      { return phrases [m_languageTextIndex][211];          }
  public static final String S_Downloads        ()                                      { return phrases [m_languageTextIndex][212];          }
  public static final String S_Add              ()                                      { return phrases [m_languageTextIndex][213];          }
  public static final String S_Error            ()                                      { return phrases [m_languageTextIndex][214];          }
  /**
   * The number in these names is not the column. S_tmResult1 to S_tmResult9 read columns 215 to
   * 223. The suffixes then jump to 12 and to 14 through 18, while the columns carry on at 224 to
   * 229 with no gap. For example, S_tmResult12 reads column 224, not 215 + 11 = 226, so a column
   * can never be worked out from the suffix. A result with a new suffix needs its own column,
   * added like any other phrase.
   */
  public static final String S_tmResult1        ()                                      { return phrases [m_languageTextIndex][215];          }
  public static final String S_tmResult2        ()                                      { return phrases [m_languageTextIndex][216];          }
  public static final String S_tmResult3        ()                                      { return phrases [m_languageTextIndex][217];          }
  public static final String S_tmResult4        ()                                      { return phrases [m_languageTextIndex][218];          }
  public static final String S_tmResult5        ()                                      { return phrases [m_languageTextIndex][219];          }
  public static final String S_tmResult6        ()                                      { return phrases [m_languageTextIndex][220];          }
  public static final String S_tmResult7        ()                                      { return phrases [m_languageTextIndex][221];          }
  public static final String S_tmResult8        ()                                      { return phrases [m_languageTextIndex][222];          }
  public static final String S_tmResult9        ()                                      { return phrases [m_languageTextIndex][223];          }
  public static final String S_tmResult12       ()                                      { return phrases [m_languageTextIndex][224];          }
  public static final String S_tmResult14       ()                                      { return phrases [m_languageTextIndex][225];          }
  public static final String S_tmResult15       ()                                      { return phrases [m_languageTextIndex][226];          }
  public static final String S_tmResult16       ()                                      { return phrases [m_languageTextIndex][227];          }
  public static final String S_tmResult17       ()                                      { return phrases [m_languageTextIndex][228];          }
  public static final String S_tmResult18       ()                                      { return phrases [m_languageTextIndex][229];          }
  public static final String S_FollowOn         ()                                      { return phrases [m_languageTextIndex][230];          }
  public static final String S_File             ()                                      { return phrases [m_languageTextIndex][231];          }
  public static final String S_SatelliteStatus  ()                                      { return phrases [m_languageTextIndex][232];          }
  public static final String S_ShowNextTime     ()                                      { return phrases [m_languageTextIndex][233];          }
  public static final String S_Geocache         ()                                      { return phrases [m_languageTextIndex][234];          }
  public static final String S_Geocaches        ()                                      { return phrases [m_languageTextIndex][235];          }
  public static final String S_Geocaching       ()                                      { return phrases [m_languageTextIndex][236];          }
  public static final String S_SearchGeocaches  ()                                      { return phrases [m_languageTextIndex][237];          }
  public static final String S_Login            ()                                      { return phrases [m_languageTextIndex][238];          }
  public static final String S_Clear            ()                                      { return phrases [m_languageTextIndex][239];          }
  public static final String S_Copy             ()                                      { return phrases [m_languageTextIndex][240];          }
  public static final String S_CopiedToClipboard ()                                     { return phrases [m_languageTextIndex][241];          }
  public static final String S_Photos           ()                                      { return phrases [m_languageTextIndex][242];          }
  public static final String S_New              ()                                      { return phrases [m_languageTextIndex][243];          }
  public static final String S_Found            ()                                      { return phrases [m_languageTextIndex][244];          }
  public static final String S_Difficulty       ()                                      { return phrases [m_languageTextIndex][245];          }
  public static final String S_Terrain          ()                                      { return phrases [m_languageTextIndex][246];          }
  public static final String S_Size             ()                                      { return phrases [m_languageTextIndex][247];          }
  public static final String S_Favorites        ()                                      { return phrases [m_languageTextIndex][248];          }
  public static final String S_LastUpdated      ()                                      { return phrases [m_languageTextIndex][249];          }
  public static final String S_Chat             ()                                      { return phrases [m_languageTextIndex][250];          }
  public static final String S_Message          ()                                      { return phrases [m_languageTextIndex][251];          }
  public static final String S_Send             ()                                      { return phrases [m_languageTextIndex][252];          }
  public static final String S_Refresh          ()                                      { return phrases [m_languageTextIndex][253];          }
  public static final String S_Overlay          ()                                      { return phrases [m_languageTextIndex][254];          }
  /**
   * Column 255 is the highest one read, so every language row must hold at least 256 entries for
   * all accessors to work with that language selected. A shorter row fails only when an accessor
   * past its end is called, and only while that language is selected, so the other languages and
   * the earlier accessors keep working. A phrase appended after this one would take column 256,
   * and every language row would then have to grow to 257 entries.
   */
  public static final String S_NorthOffset      ()                                      { return phrases [m_languageTextIndex][255];          }


  /* ---------------------------------------------------------------------------------- */
  protected static int m_languageTextIndex;
  

//-----------------------------------------------------------------------------------------------
  
}
