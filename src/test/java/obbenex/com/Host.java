package obbenex.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.StandInServer;

/** What the device does for the app under Robolectric: runs the stand-in web server and binds the recording service. */
public class Host
{
	public static TrackyRecordingService service;
	public static ServiceController<TrackyRecordingService> serviceController;

	public static ActivityController<Tracky> startTracky()
	{
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, TrackyRecordingService.class);
		serviceController = Robolectric.buildService(TrackyRecordingService.class, intent);
		service = serviceController.get();
		IBinder binder = service.onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackyRecordingService.class), binder);
		ActivityController<Tracky> c = Robolectric.buildActivity(Tracky.class).setup();
		// as on a device, the service Tracky starts is created after Tracky's onCreate set up the settings
		serviceController.create();
		idle();
		return c;
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
