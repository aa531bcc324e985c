package com.ixlerel.dev425039.app689529;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays a screen's playlist with a MediaPlayer; screens bind to it and start it with PLAY, PAUSE,
 * STOP, NEXT and PREVIOUS intents, and follow it through local broadcasts.
 */
public class AudioService extends Service {

    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<AudioService>(this);
    }
}
