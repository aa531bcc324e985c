/*
 * Operations that clients use to drive the audio download cache: choosing or loading its cache
 * file, starting, cancelling and deleting downloads, and reading or updating the entry kept per
 * key. StatusListener receives the key and the entry's new state whenever an entry changes.
 */
package com.ixlerel.dev425039.app689529;

import android.app.PendingIntent;

/**
 * What clients of AudioCacheService call on it: downloads, deletes and the per-URL cache entries
 * of its current cache file.
 */
public interface AudioCacheControl {

    interface StatusListener {
        void onStatusChanged(String key, CacheItem.CacheState status);
    }

    void switchTo(String filename);

    void queueLoad(String filename);

    boolean startDownload(String url, boolean overwrite, boolean autoPlay, PendingIntent intent);

    boolean download(String url);

    void cancelDownload(String url);

    boolean delete(String url);

    CacheItem getItem(String key);

    boolean isTracked(String key);

    boolean isCached(String key);

    void setPinned(String key, boolean pin);

    void setProgressStatus(String key, int progress, CacheItem.CacheState status);

    void setProgress2(String key, int progress2);

    void setStatus(String key, CacheItem.CacheState status);

    String getCacheDirectory();

    String getFilePath(String key);

    String getFileName(String key);
}
