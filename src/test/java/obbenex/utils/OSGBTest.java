/*
 * Checks both directions of OSGB on one known point to within a few metres, and checks that a
 * point off the grid or a malformed reference gives null.
 */
package obbenex.utils;

import static org.junit.Assert.*;

import org.junit.Test;

/** OSGB both ways on the Ordnance Survey guide's worked example (Caister water tower, TG 51409 13177). */
public class OSGBTest
{
	@Test public void convertsTheWorkedExampleBothWays()
	{
		// OSGB puts the northing before the easting, as the assertions read it, which is the
		// reverse of the usual grid reference order.
		String[] grid = OSGB.WGS84ToOSGB(52.65798, 1.71605).split(" ");
		assertEquals("TG", grid[0]);
		assertEquals(13177, Integer.parseInt(grid[1]), 3); // northing
		assertEquals(51409, Integer.parseInt(grid[2]), 3); // easting
		double[] ll = OSGB.OSGBToWGS84("TG 13177 51409");
		// 0.00003° of latitude is about 3.3 m, and 0.00005° of longitude at 52.66° is about 3.4 m,
		// close to the 3 m allowed on the grid numbers.
		assertEquals(52.65798, ll[0], 0.00003);
		assertEquals(1.71605, ll[1], 0.00005);
	}

	@Test public void outsideTheGridOrMalformedGivesNull()
	{
		assertNull(OSGB.WGS84ToOSGB(48.85, 2.35)); // Paris
		assertNull(OSGB.OSGBToWGS84("TG 13177"));
		// The grid letters never use I, so "TI" names no square.
		assertNull(OSGB.OSGBToWGS84("TI 13177 51409"));
	}
}
