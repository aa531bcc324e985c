/*
 * Subclasses implement lookUp, which runs on the background thread with the first execute
 * parameter and returns either a result object or an Integer error code. Subclasses also override
 * onPostExecute, which runs on the main thread and hands that outcome to the shared listener.
 * readTags and release are helpers for lookups that read tags with a MediaMetadataRetriever.
 */
package com.ixlerel.dev425039.app689529;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import java.io.IOException;

/**
 * Common base of the track info lookups, so one field can hold whichever task is running. The
 * outcome goes to the listener on the main thread.
 */
public abstract class TrackInfoTask<P> extends AsyncTask<P, Void, Object> {

    /** The page could not be fetched (I/O error or an HTTP status other than 200). */
    public static final int ERROR_IO = -1;
    /** The page was fetched but is not a status page. */
    public static final int ERROR_NOT_STATUS_PAGE = -3;

    final TrackInfoListener listener;

    public TrackInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Declared here, where the parameter array is an Object[], so that a raw {@code TrackInfoTask}
     * field can execute any of the tasks: the element is cast, never the array.
     */
    @Override
    protected final Object doInBackground(P... params) {
        // execute must be given at least one source, and only the first one is looked up.
        return lookUp(params[0]);
    }

    /** The outcome handed to onPostExecute. */
    abstract Object lookUp(P source);

    /** Tags of the retriever's source; artist falls back to the album artist. */
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        // extractMetadata returns null for a tag the source lacks, so any field of the result may
        // be null.
        String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        if (artist == null) {
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
        }
        return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                artist,
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            // A failure to release is printed and swallowed, so it never interrupts the caller's
            // cleanup.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
