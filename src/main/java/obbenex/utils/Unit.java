/*
 * Converts SI values into the user's chosen units and writes them, with the unit suffix, into
 * caller-supplied StringBuffers; a few parsers convert typed values back to SI. The chosen units
 * are static indices into parallel name and factor arrays. init loads them from MySettings, and
 * each setter writes straight through. The DecimalFormat instances are shared, so every method
 * that formats with them is synchronized, or is called only from one that is.
 */
package obbenex.utils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Formats and parses values in the units the user chose. Values passed in are SI (meters, m/s,
 * seconds, ms epoch); "NoConvert" takes a value already in the display unit. Get...Text clears the
 * buffer first, Cat...Text appends. The unit indices and the pace distance (in the distance unit)
 * are stored through MySettings.
 */
public class Unit
{
	private static final CharSequence[] SPEED_UNITS = { "km/h", "mph", "kn", "m/s" };
	/**
	 * Multiplies m/s into the unit at the same index as SPEED_UNITS, so 10 m/s is 36 km/h. The two
	 * arrays must stay aligned.
	 */
	private static final float[] SPEED_FACTORS = { 3.6f, 2.2369363f, 1.9438445f, 1.0f };
	private static final CharSequence[] DISTANCE_UNITS = { "km", "mi" };
	/**
	 * Meters to km or miles; 1609.344 m gives 1.0 mi.
	 */
	private static final float[] DISTANCE_FACTORS = { 0.001f, 1.0f / 1609.344f };
	// also the small units of the distance units, by the distance index
	private static final CharSequence[] ALTITUDE_UNITS = { "m", "ft" };
	/**
	 * Meters to feet; 100 m gives about 328 ft.
	 */
	private static final float[] ALTITUDE_FACTORS = { 1.0f, 3.2808399f };
	// index / 3 == 0: the OSGB grid reference (lat/lon outside the grid); index % 3: the lat/lon form
	private static final CharSequence[] COORDINATE_UNITS = { "OSGB (D.DDDDDD\u00b0)", "OSGB (D\u00b0 M.MMMM')", "OSGB (D\u00b0 M' S.SS\")",
		"D.DDDDDD\u00b0", "D\u00b0 M.MMMM'", "D\u00b0 M' S.SS\"" };

	private static int m_speedIndex;
	private static int m_distanceIndex;
	private static int m_altitudeIndex;
	/**
	 * The default 3 is plain decimal degrees, without OSGB. The other indices default to 0: km/h,
	 * km and m.
	 */
	private static int m_coordinateIndex = 3;
	/**
	 * Kept in the distance unit: 5 means per 5 km, or per 5 mi.
	 */
	private static float m_paceDistance = 1;

	/**
	 * DecimalFormat is not thread-safe, which is why these shared instances are used only under
	 * the class lock. They format with the default locale's symbols.
	 */
	private static final DecimalFormat m_format0 = new DecimalFormat("0");
	private static final DecimalFormat m_format1 = new DecimalFormat("0.0");
	private static final DecimalFormat m_format2 = new DecimalFormat("0.00");
	private static final DecimalFormat m_format4 = new DecimalFormat("0.0000");
	private static final DecimalFormat m_format6 = new DecimalFormat("0.000000");
	private static final DecimalFormat m_format00 = new DecimalFormat("00");
	private static final DecimalFormat m_formatPace = new DecimalFormat("0.##");

	public static void init()
	{
		// The keys must match those written by the setters below.
		m_speedIndex = MySettings.getInt("UnitSpeedIndex", 0);
		m_distanceIndex = MySettings.getInt("UnitDistanceIndex", 0);
		m_altitudeIndex = MySettings.getInt("UnitAltitudeIndex", 0);
		m_coordinateIndex = MySettings.getInt("UnitCoordinateIndex", 3);
		m_paceDistance = MySettings.getFloat("UnitPaceDistance", 1);
	}

	//// Distance ////////////////////////////////////////////////////////////////////

	public static void GetDistanceText(float m, StringBuffer sb)		{ sb.setLength(0); CatDistanceText(m, sb); }

	/**
	 * Below one unit (km, mi) the text switches to the small unit (m, ft).
	 */
	public static void CatDistanceText(float m, StringBuffer sb)
	{
		// For example, 800 m in km is 0.8, below 1, so the text is "800 m", while 1500 m gives
		// "1.50 km". In miles, 1000 m is about 0.62 mi and becomes "3281 ft".
		if (Math.abs(GetDistanceValue(m)) < 1)
			catSmallDistance(m, sb);
		else
			catDistance(GetDistanceValue(m), sb);
	}

	/**
	 * v is already in km or mi, and the text never switches to the small unit.
	 */
	public static void GetDistanceTextNoConvert(float v, StringBuffer sb)	{ sb.setLength(0); catDistance(v, sb); }

	private static synchronized void catDistance(float v, StringBuffer sb)
	{
		sb.append(number(v)).append(' ').append(DISTANCE_UNITS[m_distanceIndex]);
	}

	public static float GetDistanceValue(float m)					{ return m * DISTANCE_FACTORS[m_distanceIndex]; }
	/**
	 * The inverse of GetDistanceValue: 2 km gives 2 / 0.001 = 2000 m.
	 */
	public static float GetDistanceToMeters(float v)				{ return v / DISTANCE_FACTORS[m_distanceIndex]; }
	/**
	 * Float.parseFloat throws NumberFormatException on unreadable text; callers must handle it.
	 */
	public static float ParseDistanceText(String s)					{ return GetDistanceToMeters(Float.parseFloat(s)); }
	public static CharSequence GetDistanceUnit()					{ return DISTANCE_UNITS[m_distanceIndex]; }
	public static CharSequence GetDistanceParseUnit()				{ return DISTANCE_UNITS[m_distanceIndex]; }
	public static CharSequence[] GetDistanceUnits()					{ return DISTANCE_UNITS; }
	public static int GetUnitDistanceIndex()						{ return m_distanceIndex; }
	public static void SetUnitDistanceIndex(int i)					{ m_distanceIndex = i; MySettings.put("UnitDistanceIndex", i); }

	public static void GetAccuracyText(float m, StringBuffer sb)
	{
		sb.setLength(0);
		// For example, 12.4 m with miles chosen gives "±41 ft".
		sb.append('\u00b1');
		catSmallDistance(m, sb);
	}

	private static synchronized void catSmallDistance(float m, StringBuffer sb)
	{
		// The small unit follows the distance choice, not the altitude choice, and shows whole
		// units only.
		sb.append(m_format0.format(m * ALTITUDE_FACTORS[m_distanceIndex])).append(' ').append(ALTITUDE_UNITS[m_distanceIndex]);
	}

	//// Altitude ////////////////////////////////////////////////////////////////////

	public static void GetAltitudeText(float m, StringBuffer sb)		{ GetAltitudeTextNoConvert(GetAltitudeValue(m), sb); }
	/**
	 * Appends without clearing the buffer.
	 */
	public static void CatAltitudeText(float m, StringBuffer sb)		{ catAltitude(GetAltitudeValue(m), sb); }
	public static void GetAltitudeTextNoConvert(float v, StringBuffer sb)	{ sb.setLength(0); catAltitude(v, sb); }

	private static synchronized void catAltitude(float v, StringBuffer sb)
	{
		// Whole units only, so 123.6 m gives "124 m".
		sb.append(m_format0.format(v)).append(' ').append(ALTITUDE_UNITS[m_altitudeIndex]);
	}

	public static float GetAltitudeValue(float m)					{ return m * ALTITUDE_FACTORS[m_altitudeIndex]; }
	/**
	 * The inverse of GetAltitudeValue: "328" in feet gives about 99.97 m.
	 */
	public static float ParseAltitudeText(String s)					{ return Float.parseFloat(s) / ALTITUDE_FACTORS[m_altitudeIndex]; }
	public static CharSequence GetAltitudeUnit()					{ return ALTITUDE_UNITS[m_altitudeIndex]; }
	public static CharSequence GetAltitudeParseUnit()				{ return ALTITUDE_UNITS[m_altitudeIndex]; }
	public static CharSequence[] GetAltitudeUnits()					{ return ALTITUDE_UNITS; }
	public static int GetUnitAltitudeIndex()						{ return m_altitudeIndex; }
	public static void SetUnitAltitudeIndex(int i)					{ m_altitudeIndex = i; MySettings.put("UnitAltitudeIndex", i); }

	//// Speed and pace //////////////////////////////////////////////////////////////

	public static void GetSpeedText(float mps, StringBuffer sb)		{ GetSpeedTextNoConvert(GetSpeedValue(mps), sb); }
	public static void CatSpeedText(float mps, StringBuffer sb)		{ catSpeed(GetSpeedValue(mps), sb); }
	public static void GetSpeedTextNoConvert(float v, StringBuffer sb)	{ sb.setLength(0); catSpeed(v, sb); }

	private static synchronized void catSpeed(float v, StringBuffer sb)
	{
		// One decimal, for example "36.0 km/h".
		sb.append(m_format1.format(v)).append(' ').append(SPEED_UNITS[m_speedIndex]);
	}

	public static float GetSpeedValue(float mps)					{ return mps * SPEED_FACTORS[m_speedIndex]; }
	public static CharSequence GetSpeedUnit()						{ return SPEED_UNITS[m_speedIndex]; }
	public static CharSequence[] GetSpeedUnits()					{ return SPEED_UNITS; }
	public static int GetUnitSpeedIndex()							{ return m_speedIndex; }
	public static void SetUnitSpeedIndex(int i)						{ m_speedIndex = i; MySettings.put("UnitSpeedIndex", i); }

	/**
	 * For example "min/km", or "min/5 km" for a pace distance of 5.
	 */
	public static synchronized void GetPaceUnit(StringBuffer sb)
	{
		sb.setLength(0);
		sb.append("min/");
		// A distance of 1 is left out. 0.## drops trailing zeros, so 2.5 gives "min/2.5 km".
		if (1 != m_paceDistance) sb.append(m_formatPace.format(m_paceDistance)).append(' ');
		sb.append(DISTANCE_UNITS[m_distanceIndex]);
	}

	/**
	 * The time the pace distance takes at this speed; "-" when standing still.
	 */
	public static void GetPaceTextForSpeed(float mps, StringBuffer sb)
	{
		// Zero, negative or NaN speed gives "-", since 0 < NaN is false.
		if (0 < mps)
		{
			// For example, a pace distance of 1 km at 2.5 m/s gives 1000 / 2.5 = 400 s, shown as
			// "6:40". With miles, 1609.344 / 2.5 ≈ 644 s gives "10:44".
			GetTimeText(GetDistanceToMeters(m_paceDistance) / mps, sb);
		}
		else
		{
			sb.setLength(0);
			sb.append('-');
		}
	}

	public static float GetPaceDistance()							{ return m_paceDistance; }
	/**
	 * The number is not converted when the distance unit changes, so a 5 km pace distance becomes
	 * 5 mi.
	 */
	public static void SetPaceDistance(float v)						{ m_paceDistance = v; MySettings.put("UnitPaceDistance", v); }

	//// Slope, angle, g-force ///////////////////////////////////////////////////////

	/**
	 * The slope in percent.
	 */
	public static synchronized void GetSlopeText(float percent, StringBuffer sb)
	{
		sb.setLength(0);
		// The value is already a percentage and is not converted.
		sb.append(m_format1.format(percent)).append(" %");
	}

	public static void GetAngleText(float deg, StringBuffer sb)		{ sb.setLength(0); CatAngleText(deg, sb); }

	public static synchronized void CatAngleText(float deg, StringBuffer sb)
	{
		// Whole degrees, not converted.
		sb.append(m_format0.format(deg)).append('\u00b0');
	}

	public static synchronized void GetGForceText(float g, StringBuffer sb)
	{
		sb.setLength(0);
		sb.append(m_format2.format(g)).append(" g");
	}

	//// Time ////////////////////////////////////////////////////////////////////////

	/**
	 * A duration as m:ss, or h:mm:ss from one hour on.
	 */
	public static synchronized void GetTimeText(float seconds, StringBuffer sb)
	{
		sb.setLength(0);
		// Rounds to whole seconds. Negative durations get a leading '-' and show their magnitude.
		long s = Math.round(seconds);
		if (s < 0)
		{
			sb.append('-');
			s = -s;
		}
		// For example, 3725 s gives "1:02:05", 125 s gives "2:05", and 59.6 s rounds to "1:00".
		if (3600 <= s) sb.append(s / 3600).append(':').append(m_format00.format((s / 60) % 60));
		else sb.append(s / 60);
		sb.append(':').append(m_format00.format(s % 60));
	}

	public static void GetTimeOnlyText(long ms, StringBuffer sb)
	{
		sb.setLength(0);
		// Uses the device's default locale and time zone.
		sb.append(DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date(ms)));
	}

	public static void GetDateTimeText(long ms, StringBuffer sb)
	{
		sb.setLength(0);
		sb.append(GetDateTimeText(ms));
	}

	public static String GetDateTimeText(long ms)
	{
		// Short date and time in the default locale, as used in the TrackMe status lines.
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(ms));
	}

	public static String GetDateTimeNowText()						{ return GetDateTimeText(System.currentTimeMillis()); }

	//// Coordinates /////////////////////////////////////////////////////////////////

	/**
	 * The OSGB forms give the grid reference as one text in latOut and leave lonOut empty, unless
	 * the point is outside the grid. Minutes and seconds are unsigned; the sign goes before the
	 * degrees (as the coordinates dialog reads them).
	 */
	public static void GetCoordinatesText(double lat, double lon, StringBuffer latOut, StringBuffer lonOut)
	{
		latOut.setLength(0);
		lonOut.setLength(0);
		// Only the indices 0 to 2 try OSGB. A null result means the point lies outside the grid,
		// and the form index % 3 is then used for lat and lon.
		String osgb = (0 == m_coordinateIndex / 3) ? OSGB.WGS84ToOSGB(lat, lon) : null;
		if (null != osgb)
		{
			latOut.append(osgb);
		}
		else
		{
			catCoordinate(lat, latOut);
			catCoordinate(lon, lonOut);
		}
	}

	private static synchronized void catCoordinate(double deg, StringBuffer sb)
	{
		// The sign comes first and the rest is built from the magnitude, so -0.5 with minutes
		// gives "-0° 30.0000'".
		if (deg < 0) sb.append('-');
		double a = Math.abs(deg);
		switch (m_coordinateIndex % 3)
		{
			case 0:
				sb.append(m_format6.format(a)).append('\u00b0');
				break;
			case 1:
			{
				// Rounds once, at 1/10000 of a minute, before splitting. So 1.99999999° gives
				// 1199999.994, rounded to 1200000, which shows as "2° 0.0000'" rather than "1°
				// 60.0000'".
				long t = Math.round(a * 60 * 10000);
				sb.append(t / 600000).append("\u00b0 ").append(m_format4.format((t % 600000) / 10000.0)).append('\'');
				break;
			}
			default:
			{
				// Works in hundredths of a second. 52.5° gives 18900000, which splits into 52°,
				// 180000 / 6000 = 30', and 0.00", giving "52° 30' 0.00"".
				long t = Math.round(a * 3600 * 100);
				sb.append(t / 360000).append("\u00b0 ").append((t % 360000) / 6000).append("' ")
					.append(m_format2.format((t % 6000) / 100.0)).append('"');
				break;
			}
		}
	}

	public static CharSequence GetCoordinateUnit()					{ return COORDINATE_UNITS[m_coordinateIndex]; }
	public static CharSequence[] GetCoordinateUnits()				{ return COORDINATE_UNITS; }
	public static int GetUnitCoordinateIndex()						{ return m_coordinateIndex; }
	/**
	 * The index must lie in 0 to 5, the range of COORDINATE_UNITS.
	 */
	public static void SetUnitCoordinateIndex(int i)				{ m_coordinateIndex = i; MySettings.put("UnitCoordinateIndex", i); }

	private static String number(float v)
	{
		float a = Math.abs(v);
		// Fewer decimals as the value grows: 3.456 gives "3.46", 45.67 gives "45.7", and 123.4
		// gives "123".
		return (a < 10 ? m_format2 : a < 100 ? m_format1 : m_format0).format(v);
	}
}
