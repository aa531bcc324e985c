/*
 * Mutable per-track cache record that holds a file name, a state, a pin flag and two int counters,
 * plus a field-by-field copy.
 */
package com.ixlerel.dev425039.app689529;

/**
 * One entry of an AudioCacheMap, keyed there by the track's URL. The map hands out copies, so an
 * item read by a caller does not change when the map is updated afterwards.
 */
public class CacheItem {

    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, PLAYING, PAUSED, STOPPED, STREAMING, CANCELLED, ERROR
    }

    /** Name of the downloaded file, relative to the cache directory (or absolute); "" if none. */
    public String fileName = "";
    /**
     * A fresh item and one from empty() both start in NONE.
     */
    public CacheState state = CacheState.NONE;
    /** The file is kept in the cache. */
    public boolean pinned;
    public int progress;
    /** Stored playback position; 0 rewinds to the start. */
    public int progress2;

    public static CacheItem empty() {
        return new CacheItem();
    }

    /**
     * Every field is copied, and the String and enum values are immutable, so the copy shares
     * nothing that can change.
     */
    CacheItem copy() {
        CacheItem item = new CacheItem();
        item.fileName = fileName;
        item.state = state;
        item.pinned = pinned;
        item.progress = progress;
        item.progress2 = progress2;
        return item;
    }
}
