/*
 * Handles each request on the IntentService worker thread after going to the foreground in
 * onCreate, like AudioCacheSaver. The target map comes from AudioCacheService when registered,
 * else from the saved file, else a new empty map, and is written back with AudioCacheSaver.save.
 */
package com.ixlerel.dev425039.app689529;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Marks a finished download in a cache file other than AudioCacheService's current one.
 * SET_DOWNLOADED takes the file (AUDIO_CACHE_FILENAME), the URL (KEY) and the downloaded file
 * (PATH); the entry is pinned and set DOWNLOADED in the registered map of that file, or else in
 * the file itself, and the file is saved. Replies with an AudioCacheUpdater broadcast, SAVED or
 * ERROR, carrying the request's extras.
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioCacheSaver.showNotification(this, R.id.audio_cache_update_notification);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!"com.ixlerel.dev425039.app689529.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            // Other actions are ignored and get no reply broadcast.
            return;
        }
        String filename = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.KEY");
        String path = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.PATH");
        String result = "SAVED";
        try {
            AudioCacheMap map = AudioCacheService.findCache(filename);
            if (map == null) {
                // A registered map is changed in place, so its listeners see the update; a map
                // read from the file serves only this save.
                map = getFileStreamPath(filename).exists()
                        ? AudioCacheLoader.load(this, filename)
                        : new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
            }
            // Files in the cache directory are stored by name, like the service stores them.
            String cacheDir = map.getCacheDirectory() + File.separator;
            // Example: with cache directory "/d/audio", "/d/audio/song_x.mp3" is stored as
            // "song_x.mp3", while "/e/song.mp3" stays absolute and getFilePath uses it as is.
            map.setFileName(key, path.startsWith(cacheDir) ? path.substring(cacheDir.length()) : path);
            map.setCached(key, true);
            map.setStatus(key, CacheItem.CacheState.DOWNLOADED);
            AudioCacheSaver.save(this, filename, map);
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent bcIntent = new Intent("com.ixlerel.dev425039.app689529.AudioCacheUpdater.broadcast." + result);
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // All request extras are copied, so receivers get the file, key and path back.
        bcIntent.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(bcIntent);
    }
}
