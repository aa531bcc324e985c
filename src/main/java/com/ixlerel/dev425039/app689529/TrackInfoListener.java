/*
 * Abstract only so it is never created directly; every method has an empty or default body, so a
 * screen overrides just the callbacks of the tasks it runs.
 */
package com.ixlerel.dev425039.app689529;

/**
 * Receives the outcome of a {@link TrackInfoTask} on the main thread. Each screen overrides the
 * methods of the tasks it runs.
 */
public abstract class TrackInfoListener {

    /** Status of a live stream; null when the lookup failed. */
    public void onResult(DownloadResult result) {
    }

    /**
     * Tags of an asset or remote file; null when the file could not be read. By default the
     * screen shows the title-only dialog, as for a failed stream lookup.
     */
    public void onTrackInfoLoaded(TrackInfo info) {
        // Without an override, a tag read ends in onResult(null), so a screen that handles only
        // onResult still gets a reply.
        onResult(null);
    }

    /**
     * Why a stream lookup failed ({@link TrackInfoTask#ERROR_IO} or
     * {@link TrackInfoTask#ERROR_NOT_STATUS_PAGE}); sent just before {@code onResult(null)}.
     */
    public void onError(String url, int code) {
    }
}
