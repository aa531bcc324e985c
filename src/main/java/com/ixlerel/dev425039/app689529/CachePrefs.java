/*
 * Static cache settings that always return true; the private constructor means the class is never
 * instantiated.
 */
package com.ixlerel.dev425039.app689529;

/**
 * Cache settings. The app offers no screen to change them, so both are on.
 */
public final class CachePrefs {

    private CachePrefs() {
    }

    /** Downloads and deletes of cached files are allowed, and files on disk keep their pin. */
    public static boolean isCacheEnabled() {
        return true;
    }

    /** Tracks left QUEUED are downloaded when the screen syncs its cache entries. */
    public static boolean isAutoDownloadEnabled() {
        return true;
    }
}
