/*
 * Background task that reads the metadata tags of a track packed in the assets and hands the
 * result, or null on failure, to its listener.
 */
package com.ixlerel.dev425039.app689529;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import java.io.IOException;

/** Reads the tags of a track stored in the app's assets; the descriptor is closed afterwards. */
public class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor> {

    public AssetInfoTask(TrackInfoListener listener) {
        super(listener);
    }

    @Override
    Object lookUp(AssetFileDescriptor afd) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An asset is a region inside a larger file, so the retriever needs its start offset
            // and length, not just the descriptor.
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            return readTags(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            release(retriever);
            try {
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Delivers lookUp's result; the listener receives null when the tags could not be read.
        listener.onTrackInfoLoaded((TrackInfo) result);
    }
}
