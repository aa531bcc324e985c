/*
 * Downloads one URI at a time into a file and reports each stage through local broadcasts. Start
 * intents are queued by IntentService and handled one by one on its worker thread: onHandleIntent
 * reads the extras, downloadFile resolves the target file, holds a Wi-Fi lock, announces
 * DOWNLOADING and runs FileDownloadTask with a ProgressForwarder that sends PROGRESS broadcasts;
 * then DOWNLOADED, CANCELLED or ERROR follows. Cancel intents are matched on the main thread in
 * onStartCommand against the volatile fromUri and timestamp of the running download, and set flags
 * that the worker thread reads. Broadcasts sent through the helpers and the forwarder carry the
 * origin intent's extras, plus the service's own keys.
 */
package com.ixlerel.dev425039.app689529;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
@SuppressWarnings({"WeakerAccess", "CheckResult"})
public class FileDownloader extends IntentService {
    // ACTION_CANCEL is the only action this class inspects; the BROADCAST_ actions are sent
    // through the local broadcast manager to mark each stage of a download.
    public static final String ACTION_CANCEL = "com.ixlerel.dev425039.app689529.FileDownloader.action.CANCEL";
    public static final String BROADCAST_DOWNLOADED = "com.ixlerel.dev425039.app689529.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_DOWNLOADING = "com.ixlerel.dev425039.app689529.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev425039.app689529.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_CANCELLED = "com.ixlerel.dev425039.app689529.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_PROGRESS = "com.ixlerel.dev425039.app689529.FileDownloader.broadcast.PROGRESS";
    public static final String EXTRA_FROM_URI = "com.ixlerel.dev425039.app689529.extra.FROM_URI";
    public static final String EXTRA_TIMESTAMP = "com.ixlerel.dev425039.app689529.extra.TIMESTAMP";
    public static final String EXTRA_TO_PATH = "com.ixlerel.dev425039.app689529.extra.TO_PATH";
    public static final String EXTRA_ACCEPT_HEADER = "com.ixlerel.dev425039.app689529.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.ixlerel.dev425039.app689529.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_OVERWRITE = "com.ixlerel.dev425039.app689529.extra.OVERWRITE";
    // These last three keys are only written onto outgoing broadcasts, never read from a start
    // intent.
    public static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev425039.app689529.extra.ERROR_MESSAGE";
    public static final String EXTRA_PROGRESS_BYTES = "com.ixlerel.dev425039.app689529.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.ixlerel.dev425039.app689529.extra.TOTAL_BYTES";

    // Written on the worker thread and read on the main thread by onStartCommand, hence volatile.
    private volatile boolean cancelled;
    private volatile long timestamp;
    private volatile String fromUri;

    // Assigned in onCreate, so it is null before the service is created.
    android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    // Replaced for each download and kept here so that a cancel or onDestroy can flag the running
    // transfer.
    volatile ProgressForwarder progressListener;

    public FileDownloader() {
        // The name is given to IntentService's worker thread.
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags both levels so a download still running on the worker thread sees the stop on its
        // next progress call.
        cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                final String _fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                final long _timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0L);
                // A cancel matches only if it is not older than the running request: cancel
                // stamped 1000 against a download stamped 900 passes, 800 against 900 does not;
                // zero on either side means unstamped and always passes.
                final boolean timeGtOr = (_timestamp == 0L || timestamp == 0L || _timestamp >= timestamp);
                // A cancel without a URI stops whatever is running; an empty URI never matches;
                // otherwise it must equal the current download's URI.
                if (_fromUri == null || (_fromUri.length() > 0 && _fromUri.equals(fromUri) && timeGtOr)) {
                    cancelled = true;
                    if (progressListener != null) {
                        progressListener.cancelled = true;
                    }
                    // Reports the running download's URI, which may differ from the cancel's when
                    // the cancel carried none.
                    broadcastCancelled(fromUri, intent);
                    stopSelf();
                }
            }
        }
        // Every intent, cancel ones included, is still passed on to be queued for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Stored in fields so a cancel arriving on the main thread can be compared against the
        // download in progress.
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0L);
        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwriting is the default when the caller does not say otherwise.
        final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        if (fromUri == null || toPath == null) {
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        // Blocks the worker thread for the whole transfer; an IllegalArgumentException from an
        // unguessable file name is not caught here.
        final File resultFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

        // The cancel flag is checked first, so a download stopped midway reports CANCELLED even
        // though a file was returned; a null result means ERROR was already broadcast.
        if (cancelled) {
            broadcastCancelled(fromUri, intent);
        } else if (resultFile != null) {
            broadcastFinished(fromUri, resultFile.getAbsolutePath(), intent);
        }
    }

    // Returns the target file, the existing file untouched when overwrite is false, or null after
    // broadcasting an IOException.
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent originIntent) {
        if (fromUri == null || toPath == null) {
            return null;
        }

        File resultFile = new File(toPath);
        // A directory target gets a name guessed from the URI, e.g. a directory "/data/x" and a
        // URI ending "a.mp3" become "/data/x/a.mp3".
        if (resultFile.isDirectory()) {
            final String fileName = URLUtil.guessFileName(fromUri, null, null);
            if (fileName == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            resultFile = new File(resultFile, fileName);
        }

        // No DOWNLOADING broadcast is sent here, but onHandleIntent still reports DOWNLOADED for
        // the existing file.
        if (!overwrite && resultFile.exists()) {
            return resultFile;
        }

        // Keeps Wi-Fi from turning off while the transfer runs.
        final WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

        try {
            if (wifiLock != null) {
                // Without reference counting a single release frees the lock whatever happened to
                // acquire.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException uoe) {
                    uoe.printStackTrace();
                }
            }

            // Announce that the download is starting
            final String toAbsolutePath = resultFile.getAbsolutePath();
            final Intent downloadingIntent = new Intent();
            downloadingIntent.setAction(BROADCAST_DOWNLOADING);
            downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (originIntent != null) {
                // Extras are copied before the own keys are put, so FROM_URI and TO_PATH override
                // the caller's values; TO_PATH becomes the resolved absolute path.
                downloadingIntent.putExtras(originIntent.getExtras());  // in case extra parameters exist
            }
            downloadingIntent.putExtra(EXTRA_FROM_URI, fromUri);
            downloadingIntent.putExtra(EXTRA_TO_PATH, toAbsolutePath);
            localBroadcastManager.sendBroadcast(downloadingIntent);

            // Now we can start the download, forwarding progress with a copy of the original intent
            progressListener = new ProgressForwarder(fromUri, new Intent(originIntent));
            // progressListener is assigned before this starts, so a cancel arriving during the
            // transfer can reach the forwarder.
            FileDownloadTask.download(fromUri, resultFile, acceptHeader, unacceptableMimeTypes, progressListener);
            return resultFile;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            broadcastError(fromUri, ioe.getMessage(), originIntent);
        } finally {
            // Runs on success, on IOException and on any other exception, so the lock is not left
            // held.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
        return null;
    }

    // The three broadcast helpers copy the origin extras first and then their own keys, so
    // caller-supplied extras reach receivers alongside the result.
    private void broadcastFinished(String fromUri, String toPath, Intent originIntent) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originIntent != null) {
            intent.putExtras(originIntent.getExtras());  // in case extra parameters exist
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String error, Intent originIntent) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originIntent != null) {
            intent.putExtras(originIntent.getExtras());  // in case extra parameters exist
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, error);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastCancelled(String fromUri, Intent originIntent) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originIntent != null) {
            intent.putExtras(originIntent.getExtras());  // in case extra parameters exist
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        localBroadcastManager.sendBroadcast(intent);
    }

    // Turns progress callbacks from FileDownloadTask into PROGRESS broadcasts and hands back the
    // cancel flag.
    final class ProgressForwarder implements FileDownloadTask.DownloadProgressListener {
        // Set on the main thread by a cancel, polled by the download loop on the worker thread.
        volatile boolean cancelled;

        private String fromUri;
        private Intent intent;
        private long totalBytes;

        ProgressForwarder(String fromUri, Intent intent) {
            this.fromUri = fromUri;
            this.intent = intent;
        }

        @Override
        public final int getBufferSize() {
            // Five percent of the total with a 2 MiB floor: 100,000,000 bytes gives 5,000,000,
            // while 10,000,000 bytes gives 500,000 and so 2,097,152; before setTotalBytes it is 2
            // MiB.
            return Math.max((int) (0.05 * totalBytes), 2 * 1024 * 1024);
        }

        @Override
        public final boolean publishProgress(long bytesRead) {
            if (!cancelled) {
                // Fields are read once into locals so one broadcast uses consistent values.
                final String _fromUri = fromUri;
                final long totalBytes = this.totalBytes;
                final Intent intent = this.intent;
                Intent progressIntent = new Intent();
                progressIntent.setAction(BROADCAST_PROGRESS);
                progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    progressIntent.putExtras(intent.getExtras());  // in case extra parameters exist
                }
                progressIntent.putExtra(EXTRA_FROM_URI, _fromUri);
                progressIntent.putExtra(EXTRA_PROGRESS_BYTES, bytesRead);
                // Stays 0 if setTotalBytes was never called.
                progressIntent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
                localBroadcastManager.sendBroadcast(progressIntent);
            }
            // Re-reads the volatile flag, so a cancel that lands while broadcasting is still
            // reported.
            return cancelled;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }
    }
}
