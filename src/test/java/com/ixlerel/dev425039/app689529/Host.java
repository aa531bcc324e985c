/*
 * Builds both long-lived services in a reset process and lets tests run the app end to end by
 * draining the shadow application's started-service queue. settle alternates idling the main
 * looper with delivering the next started intent until none is left. Intents for AudioService and
 * AudioCacheService go to the single instances bound here, and any other class gets a fresh
 * IntentService per intent.
 */
package com.ixlerel.dev425039.app689529;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as the app's host, doing what a device does: its media player plays every source for a minute,
 * AudioService and AudioCacheService are bound to the screens, and every intent the app starts is handed to its
 * service (IntentServices on their worker thread).
 */
final class Host {
    private static final String P = "com.ixlerel.dev425039.app689529.";
    final Application app = RuntimeEnvironment.getApplication();
    final AudioService audio;
    final AudioCacheService cache;

    Host() {
        // A fresh process: no receiver or cache map of an earlier test's services is left.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheRegistry", null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        audio = Robolectric.buildService(AudioService.class).create().get();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Binds resolve to these instances, so the screens and the tests share one AudioService
        // and one AudioCacheService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
    }

    /** Delivers every intent the app started to its service, and the looper's posts, until nothing is left. */
    void settle() {
        Intent intent = null;
        // At most 100 rounds. A chain that keeps starting services fails with its last intent and
        // extras.
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            deliver(intent);
        }
        throw new AssertionError("the services never settle: " + intent + " " + intent.getExtras());
    }

    private void deliver(Intent intent) {
        String name = intent.getComponent().getClassName();
        if (name.equals(AudioService.class.getName())) {
            if (!(P + "audio.action.START").equals(intent.getAction())) { // START only binds
                audio.onStartCommand(intent, 0, 1);
            }
        } else if (name.equals(AudioCacheService.class.getName())) {
            if (intent.getAction() != null) { // the screens bind it with no action
                cache.onStartCommand(intent, 0, 1);
            }
        } else {
            // Any other class is built afresh per intent as an IntentService. startCommand queues
            // the intent on that service's own worker looper.
            IntentServiceController<? extends IntentService> service;
            try {
                service = Robolectric.buildIntentService(Class.forName(name).asSubclass(IntentService.class), intent);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            service.create().startCommand(0, 1);
            // Idling the worker looper runs onHandleIntent before destroy quits the looper, so the
            // work is done when deliver returns.
            shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
            service.destroy();
        }
    }
}
