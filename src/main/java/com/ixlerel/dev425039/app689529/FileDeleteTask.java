/*
 * Background task that takes file paths as its execute() arguments and reports one combined result
 * to a DeleteCallback.
 */
package com.ixlerel.dev425039.app689529;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread. Succeeds when every file is gone, including files
 * that were already missing; the callback runs on the main thread.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    interface DeleteCallback {
        void onDeleted(boolean success);
    }

    private final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean success = true;
        for (String path : paths) {
            File file = new File(path);
            // A failed delete counts only if the file still exists, so a path that was already
            // gone stays a success. Every path is tried, even after an earlier one fails.
            if (!file.delete() && file.exists()) {
                success = false;
            }
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.onDeleted(success);
    }
}
