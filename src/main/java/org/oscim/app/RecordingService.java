/*
 * A foreground service that receives location updates through a LocationTracker and refreshes its
 * notification on every fix and every provider change. Once the configured start delay has passed,
 * it appends each location to trackRecorder as a track point. onCreate starts the tracker,
 * computes recordStartTime from the user's delay setting and starts a TrackerThread. onDestroy
 * stops the tracker, removes the notification, clears trackRecorder and interrupts the thread.
 * trackRecorder is never assigned in this class, so points are added only while other code has set
 * it.
 */
package org.oscim.app;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import location.LocationTracker;

import track.Track;
import track.TrackPoint;

import tracking.TrackerThread;

import bravavan.com.R;

public class RecordingService extends ForegroundService implements LocationListener {
    final static String TAG = "RecordingService";
    public static final int noFlags = 0;
    public Track trackRecorder;
    public Thread recordingThread;
    public LocationTracker locationTracker;
    public long recordStartTime;

    public RecordingService() {
    }

    /**
     * Create an intent for launching this service
     *
     * @return the intent
     */
    public static Intent createIntent(Context context) {
        // The extras give this service's notification id, icon resource and class name;
        // TargetService uses id 102 in the same way.
        return new Intent(context, RecordingService.class).
                putExtra("notificationId", 101).
                putExtra("iconId", R.drawable.ic_fiber_manual_record_black_24dp).
                putExtra("classname", RecordingService.class.getName());
    }

    public void updateNotification(){

        // Shows "paused (no GPS fix)" when there is no location or no fix, "paused" when the last
        // speed is exactly 0, and "recording" otherwise. All three are upper-cased.
        String txtLoc = ((null == locationTracker.lastLocation) || (false == locationTracker.hasFix)) ?
                String.format("%s (%s)", App.resources.getString(R.string.recording_paused), App.resources.getString(R.string.no_gps_fix)).toUpperCase() :
                ((0.0f == locationTracker.lastLocation.getSpeed()) ? App.resources.getString(R.string.recording_paused).toUpperCase() :
                        App.resources.getString(R.string.recording).toUpperCase());

        // With no trackRecorder, the notification's content line is null.
        String content = ((null == trackRecorder) ? null : trackRecorder.getStatusText());
        showNotification(txtLoc, content);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        locationTracker = new LocationTracker(this, this, false);
        locationTracker.start();

        // The setting is in seconds. For example, 2.5 gives 2500 ms, so recordStartTime is now
        // plus 2500 on the elapsedRealtime clock, which ignores wall-clock changes.
        long delay = (long) (UserAttribs.getInstance().getRecordTrackDelay()*1000);
        recordStartTime = SystemClock.elapsedRealtime() + delay;

        recordingThread = new TrackerThread(locationTracker);
        recordingThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        locationTracker.stop();
        stopForeground(true);

        trackRecorder = null;
        recordingThread.interrupt();
    }

    @Override
    public void onLocationChanged(Location location) {
        updateNotification();

        // The comparison is strict. Fixes that arrive before the delay ends are dropped, not
        // queued.
        if (trackRecorder != null && (recordStartTime < SystemClock.elapsedRealtime())){
            trackRecorder.addPoint(new TrackPoint(location, trackRecorder), false, true);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(TAG, "onProviderDisabled");
        updateNotification();
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(TAG, "onProviderEnabled");
        updateNotification();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(TAG, "onStatusChanged");
    }
}
