/*
 * IntentService that writes a registered cache map to its file on a worker thread and answers with
 * a local broadcast. It becomes a foreground service in onCreate on API 26+, before any request is
 * handled, and showNotification is also used by AudioCacheUpdater. save writes through a temporary
 * file, so the named file is replaced only by a complete copy.
 */
package com.ixlerel.dev425039.app689529;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the cache map registered under the FILENAME extra (AudioCacheService.findCache) to that
 * file in the app's files directory. Replies with an AudioCacheSaver broadcast: SAVED, CANCELLED
 * when no map is registered under the name, or ERROR.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per service start, before onHandleIntent, so the foreground requirement is met
        // without waiting for the write.
        showNotification(this, R.id.audio_cache_save_notification);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.FILENAME");
        // Only maps registered with AudioCacheService are saved; the saver never reads the file
        // itself.
        AudioCacheMap map = AudioCacheService.findCache(filename);
        String result = "SAVED";
        if (map == null) {
            // Nothing registered under the name means nothing to write, reported as CANCELLED
            // rather than ERROR.
            result = "CANCELLED";
        } else {
            try {
                save(this, filename, map);
            } catch (IOException e) {
                e.printStackTrace();
                result = "ERROR";
            }
        }
        Intent bcIntent = new Intent("com.ixlerel.dev425039.app689529.AudioCacheSaver.broadcast." + result);
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FILENAME", filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(bcIntent);
    }

    /** Writes to a temporary file first and then renames it, so a failed write keeps the old file. */
    static void save(Context context, String filename, AudioCacheMap map) throws IOException {
        // Example: "audio_cache.dat" is written as "audio_cache.dat.tmp" in the same files
        // directory, so the rename stays within one directory.
        String tmpName = filename + ".tmp";
        FileOutputStream out = context.openFileOutput(tmpName, Context.MODE_PRIVATE);
        try {
            map.writeTo(out);
        } finally {
            // The stream is closed even when writeTo fails; the exception then skips the rename
            // and leaves the target file alone.
            out.close();
        }
        File tmpFile = context.getFileStreamPath(tmpName);
        // When the rename fails the temporary file is removed and the target left as it was.
        if (!tmpFile.renameTo(context.getFileStreamPath(filename))) {
            tmpFile.delete();
            throw new IOException("Unable to write " + filename);
        }
    }

    /**
     * Services started with startForegroundService must go to the foreground at once (API 26+);
     * they use the "audio_cache" channel of AudioCacheService.
     */
    static void showNotification(Service service, int id) {
        // Below API 26 there are no channels and no foreground deadline, so nothing is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    service.getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            // Low importance, hidden on the lock screen, with no badge, lights or vibration.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);
            service.startForeground(id, new NotificationCompat.Builder(service, "audio_cache")
                    .setContentTitle(service.getString(R.string.audio_manager_notification_channel))
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setOnlyAlertOnce(true)
                    .setShowWhen(false)
                    .build());
        }
    }
}
