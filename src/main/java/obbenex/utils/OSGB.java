/*
 * Converts WGS84 degrees to a British National Grid reference and back. The forward path shifts
 * the datum with convertDatum, projects with project and names the 100 km square with two letters;
 * the reverse path parses letters and digits, calls unproject, then shifts back with negated
 * parameters. Helpers work in radians and meters and share only the constants; nothing else is
 * kept between calls. Points outside the lettered grid area and unreadable text give null.
 */
package obbenex.utils;

import java.util.Locale;

/**
 * WGS84 latitude/longitude to the British National Grid and back: a Helmert datum shift between
 * WGS84 and OSGB36 (Airy 1830) and the Ordnance Survey Transverse Mercator projection. The grid
 * text is "letters northing easting", with northing and easting in meters inside the 100 km square.
 */
public class OSGB
{
	private static final double WGS84_A = 6378137.0, WGS84_B = 6356752.314245;
	private static final double AIRY_A = 6377563.396, AIRY_B = 6356256.909;
	private static final double F0 = 0.9996012717;
	private static final double LAT0 = Math.toRadians(49), LON0 = Math.toRadians(-2);
	private static final double N0 = -100000, E0 = 400000;
	// WGS84 -> OSGB36: translation (m), scale (ppm), rotation (arc seconds)
	private static final double[] HELMERT = { -446.448, 125.157, -542.060, 20.4894, -0.1502, -0.2470, -0.8421 };

	public static String WGS84ToOSGB(double lat, double lon)
	{
		// Sign 1 applies the HELMERT values as given, from WGS84 onto the Airy ellipsoid.
		double[] ll = convertDatum(Math.toRadians(lat), Math.toRadians(lon), WGS84_A, WGS84_B, AIRY_A, AIRY_B, 1);
		double[] en = project(ll[0], ll[1]);
		// Floor makes a negative coordinate a negative square index, rejected below.
		int e100k = (int) Math.floor(en[0] / 100000);
		int n100k = (int) Math.floor(en[1] / 100000);
		if (e100k < 0 || e100k > 6 || n100k < 0 || n100k > 12) return null;

		// Letters count from 'A' on 5x5 blocks. Example: easting 530000, northing 180000 gives
		// e100k 5, n100k 1; l1 = 18 - 3 + 3 = 18, raised to 19 = 'T'; l2 = 90 % 25 + 0 = 15,
		// raised to 16 = 'Q', giving "TQ".
		int l1 = (19 - n100k) - (19 - n100k) % 5 + (e100k + 10) / 5;
		int l2 = (19 - n100k) * 5 % 25 + e100k % 5;
		// Raising indices above 7 keeps 'I' out of both letters.
		if (l1 > 7) l1++;
		if (l2 > 7) l2++;
		// Offsets inside the square, truncated to whole meters.
		int e = (int) Math.floor(en[0] - e100k * 100000.0);
		int n = (int) Math.floor(en[1] - n100k * 100000.0);
		// Northing is printed before easting, the order OSGBToWGS84 reads back.
		return String.format(Locale.US, "%c%c %05d %05d", (char) ('A' + l1), (char) ('A' + l2), n, e);
	}

	public static double[] OSGBToWGS84(String osgb)
	{
		try
		{
			// Any run of spaces separates the fields; lower-case letters are accepted.
			String[] parts = osgb.trim().toUpperCase(Locale.US).split(" +");
			if (3 != parts.length || 2 != parts[0].length()) return null;
			int l1 = parts[0].charAt(0) - 'A';
			int l2 = parts[0].charAt(1) - 'A';
			if (l1 < 0 || l1 > 25 || l2 < 0 || l2 > 25 || 8 == l1 || 8 == l2) return null;
			// Undoes the skip of 'I'. Example: "TQ" gives 18 and 15, so e100k = (16 % 5) * 5 + 0 =
			// 5 and n100k = (19 - 15) - 3 = 1, the forward example's square.
			if (l1 > 7) l1--;
			if (l2 > 7) l2--;
			int e100k = ((l1 - 2) % 5) * 5 + (l2 % 5);
			int n100k = (19 - (l1 / 5) * 5) - (l2 / 5);
			// Java's % keeps the sign, so letters before 'C' give a negative e100k that ends here.
			if (e100k < 0 || e100k > 6 || n100k < 0 || n100k > 12) return null;

			double n = n100k * 100000.0 + Double.parseDouble(parts[1]);
			double e = e100k * 100000.0 + Double.parseDouble(parts[2]);
			double[] ll = unproject(e, n);
			// Sign -1 negates every HELMERT value to go from Airy back to WGS84.
			ll = convertDatum(ll[0], ll[1], AIRY_A, AIRY_B, WGS84_A, WGS84_B, -1);
			return new double[] { Math.toDegrees(ll[0]), Math.toDegrees(ll[1]) };
		}
		catch (Exception e)
		{
			// Null input, a bad number or any other failure gives null instead of throwing.
			return null;
		}
	}

	/**
	 * Geodetic (radians, height 0) on one ellipsoid to geodetic on the other through the Helmert
	 * transform; sign -1 applies the inverse parameters.
	 */
	private static double[] convertDatum(double lat, double lon, double a1, double b1, double a2, double b2, int sign)
	{
		double e2 = 1 - (b1 * b1) / (a1 * a1);
		double nu = a1 / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
		double x = nu * Math.cos(lat) * Math.cos(lon);
		double y = nu * Math.cos(lat) * Math.sin(lon);
		double z = (1 - e2) * nu * Math.sin(lat);

		// Shifts in meters, scale from ppm, rotations from arc seconds to radians for the
		// small-angle rotation.
		double tx = sign * HELMERT[0], ty = sign * HELMERT[1], tz = sign * HELMERT[2];
		double s = 1 + sign * HELMERT[3] * 1e-6;
		double rx = Math.toRadians(sign * HELMERT[4] / 3600), ry = Math.toRadians(sign * HELMERT[5] / 3600), rz = Math.toRadians(sign * HELMERT[6] / 3600);
		double x2 = tx + s * x - rz * y + ry * z;
		double y2 = ty + rz * x + s * y - rx * z;
		double z2 = tz - ry * x + rx * y + s * z;

		e2 = 1 - (b2 * b2) / (a2 * a2);
		double p = Math.sqrt(x2 * x2 + y2 * y2);
		// A start value, then ten fixed rounds refine latitude on the target ellipsoid; longitude
		// needs no iteration.
		double phi = Math.atan2(z2, p * (1 - e2));
		for (int i = 0; i < 10; i++)
		{
			nu = a2 / Math.sqrt(1 - e2 * Math.sin(phi) * Math.sin(phi));
			phi = Math.atan2(z2 + e2 * nu * Math.sin(phi), p);
		}
		return new double[] { phi, Math.atan2(y2, x2) };
	}

	/**
	 * Meridian arc from LAT0 to phi on the Airy ellipsoid, scaled by F0; zero at LAT0.
	 */
	private static double meridionalArc(double phi)
	{
		double n = (AIRY_A - AIRY_B) / (AIRY_A + AIRY_B);
		double n2 = n * n, n3 = n * n * n;
		double dp = phi - LAT0, sp = phi + LAT0;
		return AIRY_B * F0 * ((1 + n + 1.25 * n2 + 1.25 * n3) * dp
			- (3 * n + 3 * n2 + 2.625 * n3) * Math.sin(dp) * Math.cos(sp)
			+ (1.875 * n2 + 1.875 * n3) * Math.sin(2 * dp) * Math.cos(2 * sp)
			- (35.0 / 24.0) * n3 * Math.sin(3 * dp) * Math.cos(3 * sp));
	}

	/**
	 * OSGB36 latitude/longitude (radians) to easting/northing (meters).
	 */
	private static double[] project(double phi, double lambda)
	{
		double e2 = 1 - (AIRY_B * AIRY_B) / (AIRY_A * AIRY_A);
		double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
		double t2 = tan * tan, t4 = t2 * t2;
		double nu = AIRY_A * F0 / Math.sqrt(1 - e2 * sin * sin);
		double rho = AIRY_A * F0 * (1 - e2) / Math.pow(1 - e2 * sin * sin, 1.5);
		double eta2 = nu / rho - 1;
		double cos3 = cos * cos * cos, cos5 = cos3 * cos * cos;

		double I = meridionalArc(phi) + N0;
		double II = nu / 2 * sin * cos;
		double III = nu / 24 * sin * cos3 * (5 - t2 + 9 * eta2);
		double IIIA = nu / 720 * sin * cos5 * (61 - 58 * t2 + t4);
		double IV = nu * cos;
		double V = nu / 6 * cos3 * (nu / rho - t2);
		double VI = nu / 120 * cos5 * (5 - 18 * t2 + t4 + 14 * eta2 - 58 * t2 * eta2);

		// Longitude difference from LON0 in radians.
		double dl = lambda - LON0, dl2 = dl * dl;
		double north = I + II * dl2 + III * dl2 * dl2 + IIIA * dl2 * dl2 * dl2;
		double east = E0 + IV * dl + V * dl2 * dl + VI * dl2 * dl2 * dl;
		return new double[] { east, north };
	}

	/**
	 * Easting/northing (meters) to OSGB36 latitude/longitude (radians).
	 */
	private static double[] unproject(double east, double north)
	{
		double e2 = 1 - (AIRY_B * AIRY_B) / (AIRY_A * AIRY_A);
		// Moves phi by the northing still missing over the scaled radius until the arc matches
		// within 0.00001 m.
		double phi = LAT0;
		double m = 0;
		do
		{
			phi += (north - N0 - m) / (AIRY_A * F0);
			m = meridionalArc(phi);
		} while (Math.abs(north - N0 - m) >= 0.00001);

		double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi), sec = 1 / cos;
		double t2 = tan * tan, t4 = t2 * t2, t6 = t4 * t2;
		double nu = AIRY_A * F0 / Math.sqrt(1 - e2 * sin * sin);
		double rho = AIRY_A * F0 * (1 - e2) / Math.pow(1 - e2 * sin * sin, 1.5);
		double eta2 = nu / rho - 1;
		double nu3 = nu * nu * nu, nu5 = nu3 * nu * nu, nu7 = nu5 * nu * nu;

		double VII = tan / (2 * rho * nu);
		double VIII = tan / (24 * rho * nu3) * (5 + 3 * t2 + eta2 - 9 * t2 * eta2);
		double IX = tan / (720 * rho * nu5) * (61 + 90 * t2 + 45 * t4);
		double X = sec / nu;
		double XI = sec / (6 * nu3) * (nu / rho + 2 * t2);
		double XII = sec / (120 * nu5) * (5 + 28 * t2 + 24 * t4);
		double XIIA = sec / (5040 * nu7) * (61 + 662 * t2 + 1320 * t4 + 720 * t6);

		// Distance east of the central meridian, fed into the correction series.
		double de = east - E0, de2 = de * de;
		double lat = phi - VII * de2 + VIII * de2 * de2 - IX * de2 * de2 * de2;
		double lon = LON0 + X * de - XI * de2 * de + XII * de2 * de2 * de - XIIA * de2 * de2 * de2 * de;
		return new double[] { lat, lon };
	}
}
