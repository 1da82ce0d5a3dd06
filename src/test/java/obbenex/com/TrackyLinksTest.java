/*
 * Feeds one link after another to a single running Tracky and checks which POI each creates, or
 * that it creates none. open hides the click info before each link, so each result belongs to that
 * link alone.
 */
package obbenex.com;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The link forms Tracky.processIntent reads (J8). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.NoGeocoderBackend.class)
public class TrackyLinksTest
{
	private ActivityController<Tracky> m_tracky;

	@Test public void linkForms()
	{
		m_tracky = Host.startTracky();
		// A geo link at 0,0 with no query creates no POI, and neither does a loc: link without
		// numbers.
		assertNull(open("geo:0,0"));
		assertNull(open("http://maps.google.com/maps?q=loc:north,west"));
		assertEquals(new GeoPoint(51.5, -0.12), open("http://maps.google.com/maps?q=loc:51.5,-0.12"));
		// Commas stand for decimal points here, so 51,6 and -0,13 read as 51.6 and -0.13.
		assertEquals(new GeoPoint(51.6, -0.13), open("http://maps.google.com/maps?saddr=here&daddr=Home@51,6,-0,13&dirflg=w"));
		assertEquals(new GeoPoint(51.7, -0.14), open("http://maps.google.com/maps?daddr=51.7,-0.14"));
		// In a geo link with both coordinates and a query, the coordinates win.
		assertEquals(new GeoPoint(51.8, -0.15), open("geo:51.8,-0.15?q=somewhere"));
		// The platform Geocoder fails, and ReverseGeocode asks the stand-in server.
		assertEquals(new GeoPoint(51.523767, -0.158555), open("geo:0,0?q=221B Baker Street"));
	}

	/** The point of the POI the link created, or null when it created none. */
	private GeoPoint open(String link)
	{
		Tracky t = m_tracky.get();
		t.hideClickInfo();
		m_tracky.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		return null == t.getLastTappedPoi() ? null : t.getLastTappedPoi().getPoint();
	}
}
