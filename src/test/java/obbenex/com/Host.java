/*
 * Shared helpers for the Robolectric tests. They bring up the app with its recording service and
 * text-to-speech ready, feed it GPS fixes, and act as the user by pressing keys, tapping views,
 * picking menu items and answering alerts. Robolectric launches no activity on its own: tests read
 * the intents an activity started through started(), build the next activity with open(), and pass
 * results back by hand with back(). Most actions end in idle(), so work posted to the main looper
 * has run before the test asserts.
 */
package obbenex.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import obbenex.overlay.MyPoi;
import standin.StandInServer;

/** What the device does for the app under Robolectric (stand-in web server, recording service, TTS engine), and what the user does. */
public class Host
{
	/**
	 * Set by each start() call and reused by tests that drive the service directly; being static,
	 * it refers to the latest start.
	 */
	public static TrackyRecordingService service;
	public static ServiceController<TrackyRecordingService> serviceController;

	public static ActivityController<Tracky> startTracky()
	{
		return start(Tracky.class);
	}

	/** Starts the home screen: the service it starts and binds is created after its onCreate set up the settings; none is left from an earlier test. */
	public static <A extends Activity> ActivityController<A> start(Class<A> home)
	{
		StandInServer.start();
		// A running instance left by an earlier test is destroyed first, so the new service is the
		// only one.
		if (TrackyRecordingService.isRunning()) TrackyRecordingService.getInstance().onDestroy();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, TrackyRecordingService.class);
		serviceController = Robolectric.buildService(TrackyRecordingService.class, intent);
		service = serviceController.get();
		// Registering the binder lets bindService from the activity connect to this same service
		// object.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackyRecordingService.class), service.onBind(intent));
		ActivityController<A> c = Robolectric.buildActivity(home).setup();
		serviceController.create();
		// Robolectric never reports the TTS engine ready, so the newest TextToSpeech's listener is
		// called with SUCCESS by hand.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		idle();
		return c;
	}

	public static void idle()
	{
		// Runs every message already due on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the work of other threads has arrived there (at most 20 s). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Each round sleeps 20 ms so other threads can post, then idles; the 1001st unfinished
		// check fails the test.
		for (int i = 0; !done.getAsBoolean(); i++)
		{
			assertTrue("timed out", i < 1000);
			Thread.sleep(20);
			idle();
		}
	}

	/** A GPS fix now, standing still. */
	public static void fix(double lat, double lon)
	{
		// Speed and bearing are 0, and the time is the current wall-clock time.
		fix(LocationManager.GPS_PROVIDER, lat, lon, System.currentTimeMillis(), 0, 0);
	}

	/** A fix of the provider, 5 m accurate and 100 m high. */
	public static void fix(String provider, double lat, double lon, long time, float speed, float bearing)
	{
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(100);
		l.setAccuracy(5);
		l.setSpeed(speed);
		l.setBearing(bearing);
		l.setTime(time);
		// Listeners registered with the LocationManager receive the fix; idle then runs the
		// main-thread work it triggers.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	/** A private field of the object, or a static one of the class. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String name)
	{
		try
		{
			// getDeclaredField looks only in the class itself, so a field inherited from a
			// superclass is not found.
			Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			// Static fields are read with a null receiver.
			return (T) f.get(o instanceof Class ? null : o);
		}
		catch (ReflectiveOperationException e)
		{
			// Reflection failures become AssertionError, so callers need not declare checked
			// exceptions and the test simply fails.
			throw new AssertionError(e);
		}
	}

	public static <T extends View> T find(View v, Class<T> c)
	{
		// Depth-first: the view itself, then each child subtree in order. The first match wins,
		// and null means none.
		if (c.isInstance(v)) return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				T f = find(((ViewGroup) v).getChildAt(i), c);
				if (null != f) return f;
			}
		return null;
	}

	public static String text(Activity a, int id)
	{
		// Throws ClassCastException if the view with that id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Presses Menu and clicks the button of the menu dialog. */
	public static void menu(Activity a, int button)
	{
		// The app answers the Menu key with its own menu dialog, taken here as the latest dialog.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	/** Selects the item of the options menu. */
	public static void menu(Activity a, String title)
	{
		RoboMenu m = new RoboMenu(a);
		// Only onPrepareOptionsMenu fills the menu here, so items added solely in
		// onCreateOptionsMenu are not found.
		a.onPrepareOptionsMenu(m);
		for (int i = 0; i < m.size(); i++)
			if (title.equals(m.getItem(i).getTitle().toString()))
			{
				a.onOptionsItemSelected(m.getItem(i));
				idle();
				return;
			}
		// With no item of exactly that title, the test fails with the title as its message.
		fail(title);
	}

	/** The first activity of the class the activity started, or null; the others are dropped. */
	public static Intent started(Activity a, Class<?> c)
	{
		Intent found = null;
		// Drains the whole queue of started intents, so a later call sees only activities started
		// after this one. Intents without a component are skipped.
		for (Intent i; null != (i = shadowOf(a).getNextStartedActivity());)
			if (null == found && null != i.getComponent() && c.getName().equals(i.getComponent().getClassName()))
				found = i;
		return found;
	}

	/** Creates the activity of the class the activity started, as the system would. */
	public static <A extends Activity> A open(Activity from, Class<A> c)
	{
		Intent i = started(from, c);
		// The class name is the failure message when no such start was recorded.
		assertNotNull(c.getName(), i);
		A a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	/** The POI and track list, opened from the map's menu. */
	public static POIListActivity pois(Tracky t)
	{
		menu(t, R.id.pois);
		return open(t, POIListActivity.class);
	}

	/** Taps the item's row in the list. */
	public static POIActivity fromList(POIListActivity list, MyPoi poi)
	{
		// The row position is the POI's index in MyPoi.getPoisSorted(), so the list must show POIs
		// in that order.
		list.getListView().performItemClick(null, MyPoi.getPoisSorted().indexOf(poi), poi.getId());
		return open(list, POIActivity.class);
	}

	/** Hands the result of a finished activity to the one that started it. */
	public static void back(Activity child, Activity parent)
	{
		// The child's own intent is the one the parent started, which receiveResult needs in order
		// to match the request.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	public static void touch(View v, int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, at the given view coordinates with no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle();
	}

	public static void tap(View v, float x, float y)
	{
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		// Down then up at the same point, each followed by idle.
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** The message of the latest alert. */
	public static String message()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Clicks the positive button of the latest alert. */
	public static void confirm()
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Types the value into the latest alert's text field and confirms it. */
	public static void enter(String value)
	{
		// The alert's custom view must be the EditText itself.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(value);
		confirm();
	}
}
