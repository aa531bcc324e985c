/*
 * Each request runs on the IntentService worker thread, one at a time. The item, playlist folder
 * and sound type come from the intent extras and are used to build the MediaStore entry. The track
 * is then opened, the entry inserted and the bytes streamed into it before it becomes the default
 * sound. Every step throws into one catch, so any failure, including a missing extra, ends in the
 * ERROR broadcast and nothing reaches the caller.
 */
package com.ixlerel.dev425039.app689529;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets a track as ringtone, notification or alarm sound: copies it (asset, downloaded file or remote
 * file) into the public folder of that type, adds it to the MediaStore with the matching flag and makes
 * it the default sound of the type. Answers with the local broadcast RINGTONE_SET, or ERROR on any failure.
 */
public class SetRingtoneService extends IntentService {

    private static final String TAG = "SetRingtoneService";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The action starts as ERROR and switches to RINGTONE_SET only after every step succeeds,
        // so the single broadcast at the end reports the outcome.
        String action = "com.ixlerel.dev425039.app689529.SetRingtoneService.ERROR";
        try {
            AudioItem item = intent.getParcelableExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.AUDIO_ITEM");
            String folder = intent.getStringExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.AUDIO_FOLDER");
            // An intent without this extra is treated as TYPE_RINGTONE.
            int type = intent.getIntExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);

            String directory;
            // Each type has its own public folder, and any type other than notification or alarm
            // goes to the ringtones folder.
            if (type == RingtoneManager.TYPE_NOTIFICATION) {
                directory = Environment.DIRECTORY_NOTIFICATIONS;
            } else if (type == RingtoneManager.TYPE_ALARM) {
                directory = Environment.DIRECTORY_ALARMS;
            } else {
                directory = Environment.DIRECTORY_RINGTONES;
            }
            // The last path segment of the item's uri, for example "track.mp3" from
            // "a/b/track.mp3", names both the entry and the file and is also the basis of the MIME
            // type guess.
            String fileName = Uri.parse(item.uri).getLastPathSegment();

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(fileName));
            // For each of the three known types exactly one of these flags is true.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

            ContentResolver resolver = getContentResolver();
            Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // From Android 10 (Q) the MediaStore places the file under RELATIVE_PATH itself, so no
            // folder or absolute path is made here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            } else {
                // Before scoped storage the entry names its file; one left by an earlier run is replaced.
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                // mkdirs returns false for a folder that already exists, so its result is ignored.
                dir.mkdirs();
                String path = new File(dir, fileName).getAbsolutePath();
                values.put(MediaStore.MediaColumns.DATA, path);
                resolver.delete(collection, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            }

            // The track is opened first, so one that cannot be read adds no entry.
            InputStream in = openTrack(item, folder);
            try {
                // The entry is inserted only after the track opened, and a null answer is turned
                // into an IOException so it ends in the ERROR broadcast.
                Uri uri = resolver.insert(collection, values);
                if (uri == null) {
                    throw new IOException("MediaStore refused " + fileName);
                }
                OutputStream out = resolver.openOutputStream(uri);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // Copies in 8 KB blocks until read returns -1 at the end of the stream.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
                // The sound becomes the default only once the whole copy has finished and the
                // output is closed.
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            } finally {
                // The input is closed whether the insert, copy or default step succeeded or threw.
                in.close();
            }
            action = "com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_SET";
        } catch (Exception e) {
            Log.w(TAG, "Unable to set the sound", e);
        }

        // Sent exactly once per request, on success and failure alike, through the app-local
        // broadcast manager.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    /**
     * An asset is read from the playlist folder (the assets root when empty), a remote file from the
     * offline cache once downloaded there, else from its URL.
     */
    private InputStream openTrack(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            // With folder "sounds" and uri "bell.mp3" the asset path is "sounds/bell.mp3"; a null
            // or empty folder gives just "bell.mp3".
            return getAssets().open(folder != null && !"".equals(folder) ? folder + "/" + item.uri : item.uri);
        }
        // The offline cache's file, as AudioService plays it
        AudioCacheMap cache = AudioCacheService.findCache("audio_cache.dat");
        if (cache != null && cache.isCached(item.uri)) {
            return new FileInputStream(cache.getFilePath(item.uri));
        }
        return new URL(item.uri).openStream();
    }
}
