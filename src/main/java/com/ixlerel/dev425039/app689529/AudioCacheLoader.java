/*
 * IntentService that loads a saved cache file on its worker thread and registers the resulting map
 * with AudioCacheService. Requests are handled one at a time, in arrival order. Each one is
 * answered with a local broadcast whose action ends in the result, so the sender learns whether
 * the map is now registered.
 */
package com.ixlerel.dev425039.app689529;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the cache file named by the FILENAME extra from the app's files directory into a new map
 * and registers it under that name (AudioCacheService.registerCache). Replies with an
 * AudioCacheLoader broadcast: LOADED, FILE_NOT_FOUND or ERROR, each with FILENAME and
 * MERGE_AND_DELETE as given.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.FILENAME");
        boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev425039.app689529.extra.MERGE_AND_DELETE", false);
        String result = "LOADED";
        // A missing file is reported as FILE_NOT_FOUND and nothing is registered; ERROR is kept
        // for a file that exists but cannot be opened, read or has the wrong header.
        if (!getFileStreamPath(filename).exists()) {
            result = "FILE_NOT_FOUND";
        } else {
            try {
                // Registration happens only after the whole file was parsed, so a failed read
                // leaves any earlier registration as it was.
                AudioCacheService.registerCache(filename, load(this, filename));
            } catch (IOException e) {
                e.printStackTrace();
                result = "ERROR";
            }
        }
        Intent bcIntent = new Intent("com.ixlerel.dev425039.app689529.AudioCacheLoader.broadcast." + result);
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FILENAME", filename);
        // MERGE_AND_DELETE is not acted on here; it is echoed back unchanged for the receiver.
        bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.MERGE_AND_DELETE", mergeAndDelete);
        LocalBroadcastManager.getInstance(this).sendBroadcast(bcIntent);
    }

    static AudioCacheMap load(Context context, String filename) throws IOException {
        // The stream is closed even when parsing fails; any IOException from opening or parsing
        // reaches the caller.
        FileInputStream in = context.openFileInput(filename);
        try {
            return AudioCacheMap.readFrom(in);
        } finally {
            in.close();
        }
    }
}
