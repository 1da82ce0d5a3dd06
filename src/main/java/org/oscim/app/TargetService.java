/*
 * A foreground service that holds a text-to-speech engine and a MapState observable, both assigned
 * by other code. On destruction it detaches every observer from the MapState, calls cleanUp and
 * drops the reference, shuts down the TTS engine if one exists, and removes its foreground
 * notification.
 */
package org.oscim.app;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import state.MapState;

import bravavan.com.R;

public class TargetService extends ForegroundService {
    final static String TAG = "TargetService";
    public static final int noFlags = 0;
    public TextToSpeech tts;
    public MapState observable;

    public TargetService() {
    }

    /**
     * Create an intent for launching this service
     *
     * @return the intent
     */
    public static Intent createIntent(Context context) {
        // Notification id 102 keeps this notification apart from RecordingService's 101.
        return new Intent(context, TargetService.class).
                putExtra("notificationId", 102).
                putExtra("iconId", R.drawable.ic_explore_black_24dp).
                putExtra("classname", TargetService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        // The null checks let the service be destroyed even if neither field was ever set.
        if(observable != null) {
            observable.deleteObservers();
            cleanUp();
            observable = null;
        }

        if(tts != null){
            tts.shutdown();
        }

        stopForeground(true);
    }
}
