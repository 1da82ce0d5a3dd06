package obbenex.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.GeoPoint;
import org.mapsforge.android.maps.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import obbenex.overlay.MyOverlayItem;
import obbenex.overlay.MyPoi;
import obbenex.utils.Language;

/** J4 a/b, J5, J6 and J7: POIs created, edited, shown and stored through the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class PoiJobsTest
{
	@Test public void createFromMap() throws Exception
	{
		Tracky t = Host.startTracky().get();
		MapView map = find(t.getWindow().getDecorView(), MapView.class);
		tap(map, map.getWidth() / 2, map.getHeight() / 2);
		GeoPoint tapped = t.getLastTappedGeoPoint();
		((View) field(t, "m_contextPOIButton")).performClick();
		POIActivity p = open(t, POIActivity.class);
		MyPoi poi = (MyPoi) field(p, "m_poi");
		assertTrue(0 < poi.getId());
		assertSame(poi, t.getLastTappedPoi());
		assertEquals(tapped, poi.getPoint());
		assertEquals(poi.getTitle(), text(p, R.id.poi_title));
		waitFor(() -> View.VISIBLE == p.findViewById(R.id.btnzoomin).getVisibility());
		assertEquals("the stand-in's static map picture", -1, shadowOf(((android.widget.ImageView) p.findViewById(R.id.map)).getDrawable()).getCreatedFromResId());
	}

	@Test public void createFromCompassAsksWithoutFix() throws Exception
	{
		Tracky t = Host.startTracky().get();
		t.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ShadowDialog.getLatestDialog().findViewById(R.id.compass).performClick();
		CompassActivity c = open(t, CompassActivity.class);
		View add = c.findViewById(R.id.poicreate);
		add.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Language.S_GPSFixLost() + "\n\n" + Language.S_POIAddSure(), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertNotNull(MyPoi.getPoi(shadowOf(c).getNextStartedActivity().getLongExtra("id", 0)));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(55.95);
		fix.setLongitude(-3.19);
		fix.setAltitude(80);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Host.idle();
		add.performClick();
		MyPoi poi = MyPoi.getPoi(shadowOf(c).getNextStartedActivity().getLongExtra("id", 0));
		assertEquals(new GeoPoint(55950000, -3190000), poi.getPoint());
		assertEquals(80, poi.getAltitude(), 0);
	}

	@Test public void editPoi() throws Exception
	{
		Tracky t = Host.startTracky().get();
		MyPoi poi = MyPoi.createNew(new GeoPoint(51500729, -124625), 5, "Big Ben", "", R.drawable.xpinblue);
		poi.show();
		POIActivity p = fromList(t, poi);

		p.findViewById(R.id.editTitle).performClick();
		enter("Elizabeth Tower");
		p.findViewById(R.id.editDescription).performClick();
		enter("Clock tower");
		p.findViewById(R.id.editUrl).performClick();
		enter("example.org");
		p.findViewById(R.id.poi_url).performClick();
		assertEquals("http://example.org", shadowOf(p).getNextStartedActivity().getDataString());
		p.findViewById(R.id.editPhone).performClick();
		enter("+44 20 7219 3000");
		p.findViewById(R.id.poi_phone).performClick();
		assertEquals("tel:+44 20 7219 3000", shadowOf(p).getNextStartedActivity().getDataString());

		p.findViewById(R.id.editIcon).performClick();
		Intent gridIntent = shadowOf(p).getNextStartedActivity();
		IconGridActivity grid = Robolectric.buildActivity(IconGridActivity.class, gridIntent).setup().get();
		GridView g = (GridView) grid.findViewById(R.id.iconGrid);
		g.getAdapter().getView(2, null, g).performClick();
		shadowOf(p).receiveResult(gridIntent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());

		p.findViewById(R.id.selectImage).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent camera = shadowOf(p).getNextStartedActivity();
		File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream o = new FileOutputStream(photo)) { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, new Intent());

		MyOverlayItem.init(t);
		TrackyDatabase.retrievePOIsAndTracks();
		MyPoi stored = MyPoi.getPoi(poi.getId());
		assertEquals("Elizabeth Tower|Clock tower|example.org|+44 20 7219 3000|" + R.drawable.xpinred + "|" + photo.getPath(),
			stored.getTitle() + "|" + stored.getSnippet() + "|" + stored.getUrl() + "|" + stored.getPhone() + "|" + stored.getResourceID() + "|" + stored.getImage());
	}

	@Test public void copyAndDelete() throws Exception
	{
		Tracky t = Host.startTracky().get();
		MyPoi poi = MyPoi.createNew(new GeoPoint(51500729, -124625), 5, "Big Ben", "", R.drawable.xpinblue);
		poi.show();
		POIActivity p = fromList(t, poi);
		menu(p, Language.S_Copy());
		Host.idle();
		assertEquals(text(p, R.id.lat) + ", " + text(p, R.id.lon), ((ClipboardManager) p.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals(Language.S_CopiedToClipboard(), ShadowToast.getTextOfLatestToast());

		menu(p, Language.S_Delete());
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Language.S_POIDeleteSure(), shadowOf(sure).getMessage().toString());
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("Delete", shadowOf(p).getResultIntent().getAction());
		assertNull(MyPoi.getPoi(poi.getId()));
		MyOverlayItem.init(t);
		TrackyDatabase.retrievePOIsAndTracks();
		assertNull(MyPoi.getPoi(poi.getId()));
	}

	@Test public void exportFileNameCleaning() throws Exception
	{
		Tracky t = Host.startTracky().get();
		MyPoi poi = MyPoi.createNew(new GeoPoint(51500729, -124625), 5, "Big Ben", "", R.drawable.xpinblue);
		poi.show();
		POIActivity p = fromList(t, poi);
		assertEquals("Big Ben.gpx", text(p, R.id.poi_file));
		p.findViewById(R.id.editFile).performClick();
		enter(" my:trip..2011?.GPX ");
		assertEquals("my_trip_2011_.gpx", text(p, R.id.poi_file));
		p.findViewById(R.id.editFile).performClick();
		enter("big ben");
		p.findViewById(R.id.editTitle).performClick();
		enter("Tower/Clock");
		assertEquals("Tower_Clock.gpx", text(p, R.id.poi_file));
		p.findViewById(R.id.editTitle).performClick();
		enter("");
		assertEquals(".gpx", text(p, R.id.poi_file));
	}

	@Test public void showOnMap() throws Exception
	{
		Tracky t = Host.startTracky().get();
		MyPoi poi = MyPoi.createNew(new GeoPoint(55950000, -3190000), 5, "Castle", "", R.drawable.xpinblue);
		poi.show();
		POIListActivity list = open(t, null);
		POIActivity p = fromList(list, poi);
		p.findViewById(R.id.view).performClick();
		back(p, list);
		assertTrue(list.isFinishing());
		back(list, t);
		MapView map = find(t.getWindow().getDecorView(), MapView.class);
		assertEquals(poi.getPoint(), map.getMapCenter());
		assertSame(poi, t.getLastTappedPoi());
	}

	@Test public void storeSearchResult() throws Exception
	{
		Host.startTracky();
		MyPoi result = MyPoi.createFromQuery(new GeoPoint(52520000, 13405000), 0, "Alexanderplatz", "Berlin", System.currentTimeMillis(), R.drawable.googlebusinesstmp, "http://example.org", "", "030 1234");
		SearchActivity.getPoisSortedNew().add(result);
		Intent i = new Intent().putExtra("id", result.getId()).putExtra("search", true);
		POIActivity p = Robolectric.buildActivity(POIActivity.class, i.setClassName("obbenex.com", POIActivity.class.getName())).setup().get();
		View store = p.findViewById(R.id.store);
		assertEquals(View.GONE, p.findViewById(R.id.editTitle).getVisibility());
		store.performClick();
		assertTrue(0 < result.getId());
		assertSame(result, MyPoi.getPoi(result.getId()));
		assertEquals(R.drawable.googlebusiness, result.getResourceID());
		assertEquals(View.GONE, store.getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.editTitle).getVisibility());
	}

	/** Opens the POI list from the map menu (target null), or the activity the caller just started. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from, Class<T> c)
	{
		if (null == c)
		{
			from.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			ShadowDialog.getLatestDialog().findViewById(R.id.pois).performClick();
			c = (Class<T>) POIListActivity.class;
		}
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, i).setup().get();
		Host.idle();
		return a;
	}

	/** Taps the item's row in the POI list (opened from the map menu when from is the map). */
	static POIActivity fromList(Activity from, MyPoi poi)
	{
		POIListActivity list = from instanceof POIListActivity ? (POIListActivity) from : open(from, null);
		ListView lv = list.getListView();
		int pos = MyPoi.getPoisSorted().indexOf(poi);
		lv.performItemClick(null, pos, poi.getId());
		return open(list, POIActivity.class);
	}

	/** Hands the result of a finished activity to the one that started it. */
	static void back(Activity child, Activity parent)
	{
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Host.idle();
	}

	/** Idles the main looper until the work of other threads has arrived there (at most 10 s). */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			Host.idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void enter(String value)
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(value);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	static void menu(Activity a, String title)
	{
		RoboMenu m = new RoboMenu(a);
		a.onPrepareOptionsMenu(m);
		for (int i = 0; i < m.size(); i++)
			if (title.equals(m.getItem(i).getTitle().toString()))
			{
				a.onOptionsItemSelected(m.getItem(i));
				return;
			}
		fail(title);
	}

	static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void tap(View v, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Host.idle();
	}

	static Object field(Object o, String name) throws Exception
	{
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static <T extends View> T find(View v, Class<T> c)
	{
		if (c.isInstance(v)) return c.cast(v);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
			{
				T r = find(((android.view.ViewGroup) v).getChildAt(i), c);
				if (null != r) return r;
			}
		return null;
	}
}
