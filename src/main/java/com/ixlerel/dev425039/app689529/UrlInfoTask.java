/*
 * Reads a track's tags in lookUp from a web address or a local path and passes them to the
 * listener in onPostExecute. Any runtime failure while reading gives null, which reaches the
 * listener as a null TrackInfo.
 */
package com.ixlerel.dev425039.app689529;

import android.media.MediaMetadataRetriever;
import java.util.HashMap;

/** Reads the tags of a track file that is not in the assets: a web address or a local path. */
public class UrlInfoTask extends TrackInfoTask<String> {

    public UrlInfoTask(TrackInfoListener listener) {
        super(listener);
    }

    @Override
    Object lookUp(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only http and https prefixes use the overload with a header map, here an empty one.
            // Anything else goes to the path overload.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            return readTags(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after the return value is computed, so the retriever is released on success and
            // on failure alike.
            release(retriever);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        listener.onTrackInfoLoaded((TrackInfo) result);
    }
}
