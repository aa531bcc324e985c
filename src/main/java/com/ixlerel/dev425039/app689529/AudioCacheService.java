/*
 * Keeps the audio cache map for the current cache file and turns client requests into intents for
 * the FileDownloader, AudioCacheLoader, AudioCacheSaver and AudioCacheUpdater services. Their
 * results come back as local broadcasts to four inner receivers, which update the map and re-send
 * them as AudioCache.broadcast.* actions for the screens. The receivers share the current map,
 * currentFileName, the single-name guards savingFileName and loadingFileName, the pendingDownloads
 * set and activeDownloadCount, which decides when the foreground notification is dropped and a
 * save is due. Whether a save is needed comes from comparing lastChangeTime with lastSaveTime.
 * onCreate must run before any broadcast is sent or received, because it creates broadcastManager
 * and registers every receiver.
 */
package com.ixlerel.dev425039.app689529;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Works both as a started service, driven by actions in onStartCommand, and as a bound one,
 * through the AudioCacheControl methods reached via the binder from onBind.
 */
public class AudioCacheService extends Service implements AudioCacheControl {

    /**
     * Static, so it outlives any one service instance; it maps cache file names to maps and is
     * created lazily by registerCache.
     */
    private static Map<String, AudioCacheMap> cacheRegistry;

    /**
     * Counts downloads that have started and not yet ended: showForegroundNotification adds one,
     * and each end event for a pending key takes one away. When it drops to zero or below it is
     * reset to 0, a save is started if needed and the foreground notification is removed.
     */
    private int activeDownloadCount;
    /**
     * Wall-clock millis of the last status change, merge or load, set by cacheItemListener and by
     * the loader receiver.
     */
    private long lastChangeTime;
    android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Wall-clock millis at which the last confirmed save started, copied from savingTime when the
     * saver reports SAVED.
     */
    private long lastSaveTime;
    /**
     * The map for currentFileName, replaced by loadFile and by a merge; onDestroy sets it to null,
     * which is why most public methods check it first.
     */
    private AudioCacheMap cache;
    /**
     * Keys whose download this service started or saw as DOWNLOADING. It is set back to null
     * whenever it empties, so null means nothing is pending.
     */
    private Set<String> pendingDownloads;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder downloadNotificationBuilder;
    /**
     * When set, it receives each status change after the STATUS_CHANGE broadcast has gone out.
     */
    private AudioCacheControl.StatusListener listener;

    public AudioCacheService() {
        // A map exists from construction on, so calls made before onCreate see a cache; onCreate
        // replaces it only if it is null or AudioCacheMap.EMPTY.
        cache = new AudioCacheMap(defaultCacheSize(), cacheListener);
    }

    static int defaultCacheSize() {
        // The size passed to every AudioCacheMap this service creates.
        return 1024;
    }

    private void showForegroundNotification(Notification notification) {
        // startForeground always uses the same notification id, so a second download only replaces
        // the notification and raises the count.
        activeDownloadCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    private NotificationCompat.Builder getDownloadNotification() {
        // Built once and reused, so each PROGRESS update only changes the text and bar of the same
        // builder. setOnlyAlertOnce keeps those repeated notify calls from alerting again. The
        // "audio_cache" channel is created in onCreate on Android O and later.
        if (downloadNotificationBuilder == null) {
            downloadNotificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory("service")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return downloadNotificationBuilder;
    }

    final boolean isPending(String key) {
        // Null-safe on both sides: a null key or a null set means not pending.
        return pendingDownloads != null && key != null && pendingDownloads.contains(key);
    }

    private void trackPending(String key) {
        // Created on first use, because the receivers set the field back to null once the last key
        // is removed.
        if (pendingDownloads == null) {
            pendingDownloads = new android.support.v4.util.ArraySet<>();
        }
        pendingDownloads.add(key);
    }

    final void broadcastCancelled(String filename) {
        // Every broadcast helper adds CATEGORY_DEFAULT, which is why broadcastFilter has to list
        // that category for its intents to match.
        Intent bcIntent = new Intent();
        bcIntent.setAction("com.ixlerel.dev425039.app689529.AudioCache.broadcast.CANCELLED");
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(bcIntent);
    }

    final void broadcastLoaded(String filename) {
        Intent bcIntent = new Intent();
        bcIntent.setAction("com.ixlerel.dev425039.app689529.AudioCache.broadcast.LOADED");
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(bcIntent);
    }

    final void broadcastError() {
        Intent bcIntent = new Intent();
        bcIntent.setAction("com.ixlerel.dev425039.app689529.AudioCache.broadcast.ERROR");
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The generic error leaves FILE empty, so a receiver cannot tie it to one item;
        // broadcastErrorFor sends the key and a message instead.
        bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FILE", "");
        broadcastManager.sendBroadcast(bcIntent);
    }

    /**
     * Reports a finished download by its source URL and the local path it was written to.
     */
    final void broadcastDownloaded(String url, String path) {
        Intent bcIntent = new Intent();
        bcIntent.setAction("com.ixlerel.dev425039.app689529.AudioCache.broadcast.DOWNLOADED");
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", url);
        bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(bcIntent);
    }

    /**
     * Sent after a cached file has been removed, by delete's callback or by the map's
     * DeleteListener.
     */
    final void broadcastDeleted(String url, String path) {
        Intent bcIntent = new Intent();
        bcIntent.setAction("com.ixlerel.dev425039.app689529.AudioCache.broadcast.DELETED");
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", url);
        bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(bcIntent);
    }

    /**
     * Sent by startDownload when the file is already on disk and overwrite was not requested.
     */
    private void broadcastAlreadyCached(String url, String path) {
        Intent bcIntent = new Intent();
        bcIntent.setAction("com.ixlerel.dev425039.app689529.AudioCache.broadcast.ALREADY_IN_CACHE");
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", url);
        bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(bcIntent);
    }

    /**
     * Uses the same ERROR action as broadcastError but names the failing key and carries a
     * readable message.
     */
    final void broadcastErrorFor(String key, String message) {
        Intent bcIntent = new Intent();
        bcIntent.setAction("com.ixlerel.dev425039.app689529.AudioCache.broadcast.ERROR");
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.ERROR_MESSAGE", message);
        bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FILE", key);
        broadcastManager.sendBroadcast(bcIntent);
    }

    /**
     * Dirty when a status change or a load came after the start of the last confirmed save. Both
     * values are wall-clock millis, so equal times count as saved.
     */
    private boolean hasUnsavedChanges() {
        return lastChangeTime > lastSaveTime;
    }

    public static void registerCache(String filename, AudioCacheMap map) {
        // A null or empty name is ignored. A null map removes the entry, so registerCache(name,
        // null) unregisters a file.
        if (filename != null && filename.length() > 0) {
            if (cacheRegistry == null) {
                cacheRegistry = new ConcurrentHashMap<>();
            }
            if (cacheRegistry != null) {
                if (map != null) {
                    cacheRegistry.put(filename, map);
                } else {
                    cacheRegistry.remove(filename);
                }
            }
        }
    }

    public static AudioCacheMap findCache(String filename) {
        // Returns null for a null or empty name, for an unregistered name, and before any
        // registration has created the registry.
        if (filename != null && filename.length() > 0 && cacheRegistry != null) {
            return cacheRegistry.get(filename);
        }
        return null;
    }

    /**
     * Every broadcast this service sends to the screens' AudioCacheServiceReceiver.
     */
    public static IntentFilter broadcastFilter() {
        IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app689529.AudioCache.broadcast.STATUS_CHANGE");
        filter.addAction("com.ixlerel.dev425039.app689529.AudioCache.broadcast.DOWNLOADING");
        filter.addAction("com.ixlerel.dev425039.app689529.AudioCache.broadcast.DOWNLOADED");
        filter.addAction("com.ixlerel.dev425039.app689529.AudioCache.broadcast.ALREADY_IN_CACHE");
        filter.addAction("com.ixlerel.dev425039.app689529.AudioCache.broadcast.DELETED");
        filter.addAction("com.ixlerel.dev425039.app689529.AudioCache.broadcast.LOADED");
        filter.addAction("com.ixlerel.dev425039.app689529.AudioCache.broadcast.SAVED");
        filter.addAction("com.ixlerel.dev425039.app689529.AudioCache.broadcast.CANCELLED");
        filter.addAction("com.ixlerel.dev425039.app689529.AudioCache.broadcast.ERROR");
        // IntentFilter matching requires every category on an intent to appear in the filter, and
        // every broadcast here carries CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            // Uses a private preferences file named after this class. The flag "notfound_" +
            // filename is what queueLoad checks, so a file marked here is never queued for merging
            // again.
            SharedPreferences preferences = context.getSharedPreferences(AudioCacheService.class.getSimpleName(), Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + String.valueOf(filename), true);
                    editor.apply();
                }
            }
        }
    }

    private void startSave(String filename, AudioCacheMap map) {
        // Only one save is tracked at a time: a second request for the name already saving is
        // dropped, and starting a save for another name makes savingFileName point to that one.
        // The saver receiver only reacts to broadcasts for the name held there.
        if (filename != null && filename.length() > 0 && map != null && !filename.equals(savingFileName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // The map is registered under filename before the saver starts, so findCache(filename)
            // returns it for as long as the save runs.
            registerCache(filename, map);
            intent.putExtra("com.ixlerel.dev425039.app689529.extra.FILENAME", filename);
            savingFileName = filename;
            // Recorded when the save starts, not when it ends, so on SAVED a change made while the
            // save ran still counts as newer than lastSaveTime.
            savingTime = System.currentTimeMillis();
            // ContextCompat starts it as a foreground service on Android O and later and as a
            // plain service before that.
            android.support.v4.content.ContextCompat.startForegroundService(this, intent);
        }
    }

    private void saveIfChanged() {
        // Writes only to currentFileName. If that name is empty, startSave does nothing.
        if (hasUnsavedChanges()) {
            startSave(currentFileName, cache);
        }
    }

    private void saveCache(String filename) {
        startSave(filename, cache);
    }

    final void startLoader(String filename) {
        // A repeat request for the file already loading is dropped. loadingFileName is cleared by
        // the loader receiver on LOADED, CANCELLED, ERROR or FILE_NOT_FOUND for that file.
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.ixlerel.dev425039.app689529.extra.FILENAME", filename);
            loadingFileName = filename;
            AudioCacheService.this.startService(intent);
            // Starting the load that was queued fulfils that request, so the queue entry is
            // cleared.
            if (filename.equals(queuedFileName)) {
                queuedFileName = "";
            }
        }
    }

    private void loadFile(String filename, boolean carryPins) {
        AudioCacheMap map = AudioCacheService.findCache(filename);
        // A new empty map (with carryPins, the current one) is registered first and then filled by
        // AudioCacheLoader. currentFileName switches immediately, before the load finishes.
        if (map == null) {
            // Not registered yet: start with an empty cache, or keep the current one to carry its
            // entries, and load it from its file
            if (!carryPins || cache == null) {
                cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), cacheListener);
            }
            cache.statusListener = cacheItemListener;
            registerCache(filename, cache);
            startLoader(filename);
        } else {
            // Found the cache
            map.deleteListener = cacheListener;
            map.statusListener = cacheItemListener;
            // With carryPins, entries of the map in use are merged into the registered one before
            // it becomes current. The map != cache check prevents merging a map into itself.
            if (carryPins && cache != null && map != cache) {
                map.mergeFrom(cache);
            }
            cache = map;
        }
        // Example: switchTo("b") while "a" is current registers and saves "a", then calls
        // loadFile("b", false). If "b" is not registered, an empty map is created, registered as
        // "b" and filled by a loader, and currentFileName becomes "b" right away.
        currentFileName = filename;
    }

    /**
     * Each of the three fields below is null until onCreate registers the receiver.
     */
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Name of the file whose save is running, or "" when none is; it is reset in onCreate and
     * onDestroy.
     */
    private String savingFileName;
    /**
     * Start time of the running save, handed on to lastSaveTime only when SAVED arrives.
     */
    private long savingTime;

    /**
     * Handles the saver's results. A broadcast counts only if its FILENAME equals savingFileName,
     * so reports from older saves are ignored.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev425039.app689529.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.FILENAME");
                if (filename != null && filename.equals(savingFileName)) {
                    // Only a successful save advances lastSaveTime, to the time it started, so a
                    // change made while it ran stays unsaved. After a cancel or error,
                    // hasUnsavedChanges stays true.
                    lastSaveTime = savingTime;
                    // Re-sent to the screens as AudioCache.broadcast.SAVED with the file name,
                    // after lastSaveTime has moved.
                    Intent bcIntent = new Intent();
                    bcIntent.setAction("com.ixlerel.dev425039.app689529.AudioCache.broadcast.SAVED");
                    bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(bcIntent);
                    // Clearing the guard lets a later startSave for the same name go ahead.
                    savingFileName = "";
                    // Start loader if queued
                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        // Any queued load is started only after the save has ended, whether it
                        // succeeded, was cancelled or failed, so a load does not overlap a save.
                        startLoader(queuedFileName);
                        queuedFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev425039.app689529.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.FILENAME");
                if (filename != null && filename.equals(savingFileName)) {
                    // A cancelled save leaves lastSaveTime as it was, so hasUnsavedChanges still
                    // reports the earlier changes.
                    broadcastCancelled(filename);
                    savingFileName = "";
                    // Start loader if queued
                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        startLoader(queuedFileName);
                        queuedFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev425039.app689529.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.FILENAME");
                if (filename != null && filename.equals(savingFileName)) {
                    // The generic error is sent with an empty FILE; the file name given by the
                    // saver is not passed on.
                    broadcastError();
                    savingFileName = "";
                    // Start loader if queued
                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        startLoader(queuedFileName);
                        queuedFileName = "";
                    }
                }
            }
        }

    }

    /**
     * loadingFileName is the file a plain load is running for, or "" when none is.
     */
    private AudioCacheLoaderReceiver loaderReceiver;
    private String loadingFileName;

    /**
     * Handles the loader's results. MERGE_AND_DELETE broadcasts, started by queueLoad, are told
     * apart from plain loads started by startLoader.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev425039.app689529.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.FILENAME");
                // A LOADED broadcast without a file name is dropped before either path is tried.
                if (filename == null || filename.length() <= 0) {
                    return;
                }

                // Merge path example: with "a" current, queueLoad("old") loads "old". Here the map
                // registered as "old" takes in a's entries, becomes the current map and is
                // registered as "a". Then old's file is deleted, "old" is marked not found and
                // removed from the registry.
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev425039.app689529.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    // A merge request for the file that is already current is ignored.
                    if (filename.length() > 0 && !filename.equals(currentFileName)) {
                        final AudioCacheMap map = findCache(filename);
                        if (map != null) {
                            if (map != null) {
                                // Found the cache
                                map.deleteListener = cacheListener;
                                map.statusListener = cacheItemListener;
                                if (map != cache && cache != null) {
                                    map.mergeFrom(cache);
                                }
                                cache = map;
                                // The merged map is now registered under the current name as well,
                                // so a later save of currentFileName writes the merged entries.
                                AudioCacheService.registerCache(currentFileName, cache);
                            }

                            // Delete the merged cache file
                            File file = getFileStreamPath(filename);
                            String path = file.getAbsolutePath();
                            if (file.exists()) {
                                // The callback is empty: the deletion result is not reported to
                                // anyone.
                                new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                    @Override
                                    public void onDeleted(boolean success) {
                                    }
                                }).execute(path);
                            }
                            // Marking the merged file as not found stops queueLoad from starting
                            // the same merge again.
                            markNotFound(AudioCacheService.this, filename);
                            if (filename.length() > 0 && cacheRegistry != null) {
                                // Remove from memory as well
                                cacheRegistry.remove(filename);
                            }
                            // Moving lastChangeTime makes hasUnsavedChanges true, so the next
                            // saveIfChanged writes the merged map to the current file.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                            return;
                        }
                    }
                    // Reached when no map is registered under filename or filename is the current
                    // file; nothing is broadcast and the service state stays as it was.
                    return;
                }

                // A plain load is applied only if its file is still current. A load that ends
                // after the service has switched to another file changes nothing here.
                if (filename.equals(currentFileName)) {
                    // Reattaches both listeners to the registered map. If that map is no longer
                    // the one in use, the current entries are merged into it before it is adopted.
                    loadFile(filename, true);
                    if (filename.equals(queuedFileName)) {
                        queuedFileName = "";
                    }
                    // A finished load counts as a change, so the loaded and merged state is saved
                    // on the next saveIfChanged.
                    lastChangeTime = System.currentTimeMillis();
                    broadcastLoaded(filename);
                    loadingFileName = "";
                }
            } else if ("com.ixlerel.dev425039.app689529.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev425039.app689529.extra.MERGE_AND_DELETE", false);
                // For a merge request a missing file only sets the not-found flag; no error goes
                // to the screens, since the user did not ask for this load.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                } else if (filename != null && filename.equals(loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
            } else if ("com.ixlerel.dev425039.app689529.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.FILENAME");
                if (filename != null && filename.equals(loadingFileName)) {
                    broadcastCancelled(filename);
                    loadingFileName = "";
                }
            } else if ("com.ixlerel.dev425039.app689529.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev425039.app689529.extra.MERGE_AND_DELETE", false);
                // Errors from merge loads are not reported; only a failure of the load being
                // tracked produces a generic error.
                if (!mergeAndDelete && filename != null && filename.equals(loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
            }
        }

    }

    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Handles results from AudioCacheUpdater, which FileDownloaderReceiver starts when a download
     * belongs to a cache file other than the current one.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev425039.app689529.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.PATH");
                    // When autoplay was asked for, the PendingIntent carried with the extras is
                    // sent, and a CanceledException is ignored so the result is still recorded.
                    boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", false);
                    if (autoPlay) {
                        PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY_INTENT");
                        if (autoPlayIntent != null) {
                            try {
                                autoPlayIntent.send();
                            } catch (PendingIntent.CanceledException ignored) {
                            }
                        }
                    }
                    // For a pending key the counter is also lowered. Example: two pending
                    // downloads give a count of 2; the first SAVED lowers it to 1 and keeps the
                    // notification, the second lowers it to 0, starts a save if needed and calls
                    // stopForeground(true).
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(key, path);
                        if (--activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    } else {
                        // A key that is not pending is still announced as downloaded, but the
                        // counter is left alone because this service did not count it.
                        broadcastDownloaded(key, path);
                    }
                }
            } else if ("com.ixlerel.dev425039.app689529.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.KEY");
                // Cancel and error results for keys that are not pending are ignored: nothing is
                // broadcast and no count changes.
                if (key != null && key.length() > 0 && isPending(key)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    if (--activeDownloadCount <= 0) {
                        activeDownloadCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            } else if ("com.ixlerel.dev425039.app689529.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.KEY");
                if (key != null && key.length() > 0 && isPending(key)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    if (--activeDownloadCount <= 0) {
                        activeDownloadCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }

    }

    private FileDownloaderReceiver downloaderReceiver;
    private String currentFileName = "";
    private String queuedFileName = "";

    /**
     * Handles FileDownloader events. An event is applied to the current map when it carries the
     * current cache file name or when its key is already tracked in the current map.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The cache file name was attached by startDownload or cancelDownload when the request
            // was made.
            final String filename = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.AUDIO_CACHE_FILENAME");
            // False once the service has switched files after the download started; such results
            // for untracked keys only go on to AudioCacheUpdater.
            final boolean forCurrentFile = (filename != null && filename.equals(currentFileName));
            if ("com.ixlerel.dev425039.app689529.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI");
                if (key != null && key.length() > 0 && (forCurrentFile || cache.isTracked(key))) {
                    String path = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.TO_PATH");
                    cache.setStatus(key, CacheItem.CacheState.DOWNLOADING);
                    // A key seen as DOWNLOADING becomes pending even if another component started
                    // it, so its end event removes it. The counter is not raised here; it is
                    // clamped at zero when lowered.
                    trackPending(key);
                    Intent bcIntent = new Intent();
                    bcIntent.setAction("com.ixlerel.dev425039.app689529.AudioCache.broadcast.DOWNLOADING");
                    bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", key);
                    bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TO_PATH", path);
                    broadcastManager.sendBroadcast(bcIntent);
                }
            }

            if ("com.ixlerel.dev425039.app689529.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    if (forCurrentFile || cache.isTracked(key)) {
                        String path = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.TO_PATH");
                        // The item is marked as cached before its status changes to DOWNLOADED.
                        cache.setCached(key, true);
                        cache.setStatus(key, CacheItem.CacheState.DOWNLOADED);

                        boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", false);
                        if (autoPlay) {
                            PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY_INTENT");
                            if (autoPlayIntent != null) {
                                try {
                                    autoPlayIntent.send();
                                } catch (PendingIntent.CanceledException ignored) {
                                }
                            }
                        }
                        // Worked out before the key leaves pendingDownloads, because
                        // isPending(key) is false after the removal.
                        boolean update = forCurrentFile || isPending(key);

                        if (pendingDownloads != null) {
                            // Always clean up
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        // DOWNLOADED goes to the screens whether or not this download was counted.
                        broadcastDownloaded(key, path);

                        // The counter is lowered only for the current file or for a key that was
                        // pending, matching how it was raised.
                        if (update) {
                            if (--activeDownloadCount <= 0) {
                                activeDownloadCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }

                    // Runs even if the branch above has already updated a tracked key, so the
                    // other cache file also records the download.
                    if (!forCurrentFile) {
                        // Update another cache
                        final String toPath = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.TO_PATH");
                        // Every part must be non-empty: the other file's name, the key and the
                        // target path.
                        if (filename != null && filename.length() > 0 && key != null && key.length() > 0 && toPath != null && toPath.length() > 0) {
                            Intent updaterIntent = new Intent("com.ixlerel.dev425039.app689529.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                // All of the downloader's extras are copied, including AUTOPLAY
                                // and AUTOPLAY_INTENT, so the updater's SAVED broadcast can carry
                                // them back to AudioCacheUpdaterReceiver.
                                updaterIntent.putExtras(intent.getExtras());
                            }
                            updaterIntent.putExtra("com.ixlerel.dev425039.app689529.extra.AUDIO_CACHE_FILENAME", filename);
                            updaterIntent.putExtra("com.ixlerel.dev425039.app689529.extra.KEY", key);
                            updaterIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PATH", toPath);
                            android.support.v4.content.ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                        }
                    }
                }
            } else if ("com.ixlerel.dev425039.app689529.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI");
                if (key != null && key.length() > 0 && (forCurrentFile || cache.isTracked(key))) {
                    // Both sizes default to 0 when missing and are cast to int for setProgress.
                    long total = intent.getLongExtra("com.ixlerel.dev425039.app689529.extra.TOTAL_BYTES", 0);
                    long progress = intent.getLongExtra("com.ixlerel.dev425039.app689529.extra.PROGRESS_BYTES", 0);
                    String path = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.TO_PATH");
                    String title = "";
                    if (path != null) {
                        // The notification text is the last part of the path. Example:
                        // "/data/audio/song.mp3" gives "song.mp3"; a path with only backslashes
                        // splits on the last one, and a path with no separator is shown whole.
                        int p = path.lastIndexOf('/');
                        if (p < 0) {
                            p = path.lastIndexOf('\\');
                        }
                        if (p >= 0) {
                            title = path.substring(p + 1);
                        } else {
                            title = path;
                        }
                    }
                    Notification notification = getDownloadNotification()
                            .setContentText(title)
                            .setProgress((int) total, (int) progress, false)
                            .build();
                    // Using the same id as startForeground updates the foreground notification in
                    // place rather than adding a second one.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            } else if ("com.ixlerel.dev425039.app689529.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI");
                if (key != null && key.length() > 0 && (forCurrentFile || cache.isTracked(key))) {
                    // The status is set for any matching key; pending state and the counter change
                    // only for the current file or a pending key.
                    cache.setStatus(key, CacheItem.CacheState.CANCELLED);
                    if (forCurrentFile || isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        if (--activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.ixlerel.dev425039.app689529.FileDownloader.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI");
                if (key != null && key.length() > 0 && (forCurrentFile || cache.isTracked(key))) {
                    cache.setStatus(key, CacheItem.CacheState.ERROR);
                    String message = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        // A non-empty error message is sent in ERROR_MESSAGE with the key in FILE.
                        // Otherwise the generic error, with an empty FILE, is sent.
                        Intent bcIntent = new Intent();
                        bcIntent.setAction("com.ixlerel.dev425039.app689529.AudioCache.broadcast.ERROR");
                        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.ERROR_MESSAGE", message);
                        bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FILE", key);
                        broadcastManager.sendBroadcast(bcIntent);
                    } else {
                        broadcastError();
                    }
                    // Same accounting as for a cancel: only the current file or a pending key
                    // lowers the counter and can end the foreground state.
                    if (forCurrentFile || isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        if (--activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }

    }

    /**
     * Passed to every AudioCacheMap created here and reattached in loadFile. It turns the map's
     * delete results into DELETED or ERROR broadcasts, and a failure message names the file path.
     */
    private AudioCacheMap.DeleteListener cacheListener = new AudioCacheMap.DeleteListener() {

        @Override
        public void onDelete(final String key, final String path, final boolean success) {
            if (success) {
                broadcastDeleted(key, path);
            } else {
                broadcastErrorFor(key, getString(R.string.unable_to_delete_file, path));
            }
        }

    };

    /**
     * Attached to the current map as its status listener. Each change moves lastChangeTime, which
     * makes the cache count as unsaved, and is sent as STATUS_CHANGE with the state name and key.
     */
    private AudioCacheControl.StatusListener cacheItemListener = new AudioCacheControl.StatusListener() {

        @Override
        public void onStatusChanged(String key, CacheItem.CacheState status) {
            lastChangeTime = System.currentTimeMillis();
            Intent bcIntent = new Intent();
            bcIntent.setAction("com.ixlerel.dev425039.app689529.AudioCache.broadcast.STATUS_CHANGE");
            bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
            bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.STATUS", status.name());
            bcIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FILE", key);
            broadcastManager.sendBroadcast(bcIntent);
            if (listener != null) {
                listener.onStatusChanged(key, status);
            }
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder that holds this service.
        return new LocalBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, rather than onBind, when clients bind
        // again after all have unbound.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before any receiver is registered or broadcast is sent, since every helper
        // uses it.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O on; this one has low importance, is
        // hidden on the lock screen and has no badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // Keeps the map made by the constructor unless it is missing or is the shared EMPTY
        // instance.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(defaultCacheSize(), cacheListener);
        }

        // The status listener is attached here rather than in the constructor, so changes made
        // before onCreate are not broadcast.
        cache.statusListener = cacheItemListener;

        // Each null check keeps a receiver from being registered twice if onCreate runs on an
        // instance that already has one.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app689529.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev425039.app689529.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.ixlerel.dev425039.app689529.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.ixlerel.dev425039.app689529.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev425039.app689529.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app689529.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev425039.app689529.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev425039.app689529.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                // A new saver receiver starts with no save tracked, so broadcasts from saves begun
                // earlier are ignored.
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app689529.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.ixlerel.dev425039.app689529.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.ixlerel.dev425039.app689529.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev425039.app689529.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                // Likewise, no load is tracked when the loader receiver is first registered.
                loadingFileName = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app689529.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev425039.app689529.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev425039.app689529.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // The receivers are unregistered first, so no result broadcast can reach the map while the
        // service is being torn down.
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }

        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }

        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // Has to run before cache is cleared, since it saves the current map; startSave also
        // registers the map, so it stays reachable through findCache.
        saveIfChanged();

        // The map may live on in the static registry, so its listeners are removed to stop it
        // calling back into the destroyed service.
        if (cache != null) {
            cache.statusListener = null;
            cache.deleteListener = null;
        }
        cache = null;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every path returns START_NOT_STICKY, so the system does not restart the service with a
        // null intent after killing it. START and SET_ITEM only make sure the service is running.
        String action = intent.getAction();
        if (action.equals("com.ixlerel.dev425039.app689529.AudioCache.action.START")) {
            return Service.START_NOT_STICKY;
        }

        if (action.equals("com.ixlerel.dev425039.app689529.AudioCache.action.SET_ITEM")) {
            return Service.START_NOT_STICKY;
        }

        if (action.equals("com.ixlerel.dev425039.app689529.AudioCache.action.DOWNLOAD")) {
            final String url = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI");
            final boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev425039.app689529.extra.OVERWRITE", false);
            final boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", false);
            final PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY_INTENT");
            // The URL, overwrite flag and autoplay extras are passed as they are; startDownload
            // checks them.
            startDownload(url, overwrite, autoPlay, autoPlayIntent);
            return Service.START_NOT_STICKY;
        }

        if (action.equals("com.ixlerel.dev425039.app689529.AudioCache.action.DELETE")) {
            final String url = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI");
            delete(url);
            return Service.START_NOT_STICKY;
        }

        if (action.equals("com.ixlerel.dev425039.app689529.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.FILENAME");
            // A missing or empty FILENAME falls back to the current file; if neither exists,
            // startLoader gets the empty value and does nothing.
            if ((filename == null || filename.length() == 0) && currentFileName != null && currentFileName.length() > 0) {
                // Load current filename by default
                filename = currentFileName;
            }
            startLoader(filename);
            return Service.START_NOT_STICKY;
        }

        if (action.equals("com.ixlerel.dev425039.app689529.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && currentFileName != null && currentFileName.length() > 0) {
                // Save into current filename by default
                filename = currentFileName;
            }
            // With ONLY_IF_CHANGED the save is skipped when nothing has changed since the last
            // confirmed save; without it a save always starts, unless that file is already saving.
            boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev425039.app689529.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasUnsavedChanges()) {
                saveCache(filename);
            }
            return Service.START_NOT_STICKY;
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * When a map exists and the name differs, the current map is registered and saved under its
     * old name, then the target is loaded with carryPins false, so entries do not move between
     * files. An empty name does nothing.
     */
    @Override
    public final void switchTo(String filename) {
        if (filename.length() <= 0) {
            return;
        }
        if (cache != null) {
            if (filename.equals(currentFileName)) {
                return;
            }
            // On the first switch there is no old name to save under, so the map in use is carried
            // into the new file rather than discarded.
            if (currentFileName == null || currentFileName.length() <= 0) {
                loadFile(filename, true);
                return;
            }
            registerCache(currentFileName, cache);
            // Save current
            saveCache(currentFileName);
        }
        // Then load the registered cache or create an empty one
        loadFile(filename, false);
    }

    /**
     * Starts a loader in MERGE_AND_DELETE mode: when it finishes, AudioCacheLoaderReceiver merges
     * the file into the current cache and deletes it.
     */
    @Override
    public final void queueLoad(String filename) {
        if (filename.length() <= 0) {
            return;
        }
        boolean notFound = false;
        if (filename.length() > 0) {
            SharedPreferences preferences = getSharedPreferences(AudioCacheService.class.getSimpleName(), Context.MODE_PRIVATE);
            if (preferences != null) {
                notFound = preferences.getBoolean("notfound_" + String.valueOf(filename), false);
            }
        }
        // Files already marked not found, and the current file, are never queued for merging.
        if (notFound || filename.equals(currentFileName)) {
            return;
        }
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.ixlerel.dev425039.app689529.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev425039.app689529.extra.MERGE_AND_DELETE", true);
        AudioCacheService.this.startService(intent);
    }

    @Override
    public final boolean startDownload(String url, boolean overwrite, boolean autoPlay, PendingIntent intent) {
        if (isPending(url)) {
            return true;
        }

        if (cache == null || url == null || url.length() <= 0) {
            return false;
        }
        // An entry marked cached whose file is gone falls through and is downloaded again.
        if (!overwrite && cache.isCached(url)) {
            String toPath = cache.getFilePath(url);
            File file = new File(toPath);
            if (file.exists()) {
                cache.setStatus(url, CacheItem.CacheState.READY);
                broadcastAlreadyCached(url, toPath);
                return true;
            }
        }
        if (!CachePrefs.isCacheEnabled()) {
            return false;
        }

        // Shown only for a download that starts, since only that one gets a terminal event.
        showForegroundNotification(getDownloadNotification()
                .setContentText("")
                .build()
        );

        // QUEUED is set before the downloader starts; cancelDownload only acts on QUEUED or
        // DOWNLOADING.
        cache.setStatus(url, CacheItem.CacheState.QUEUED);
        File cacheDir = new File(cache.getCacheDirectory());
        cacheDir.mkdirs();
        // The generated name is stored in the map first, so getFilePath(url) on the next lines
        // returns the destination path.
        String basePath = cache.generateFileName(url);
        cache.setFileName(url, basePath);

        Intent downloader = new Intent(AudioCacheService.this, FileDownloader.class);
        downloader.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", url);
        downloader.putExtra("com.ixlerel.dev425039.app689529.extra.TO_PATH", cache.getFilePath(url));
        downloader.putExtra("com.ixlerel.dev425039.app689529.extra.ACCEPT_HEADER", "audio/*");
        downloader.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", autoPlay);
        // Tags the request with the file current now; if the service switches files before the
        // result arrives, the receiver sends that result to AudioCacheUpdater.
        downloader.putExtra("com.ixlerel.dev425039.app689529.extra.AUDIO_CACHE_FILENAME", currentFileName);
        downloader.putExtra("com.ixlerel.dev425039.app689529.extra.TIMESTAMP", System.currentTimeMillis());
        if (intent != null) {
            downloader.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY_INTENT", intent);
        }
        downloader.putExtra("com.ixlerel.dev425039.app689529.extra.OVERWRITE", false);

        ArrayList<String> ignoredMime = new ArrayList<>();
        ignoredMime.add("text/html");
        downloader.putStringArrayListExtra("com.ixlerel.dev425039.app689529.extra.UNACCEPTABLE_MIME_TYPES", ignoredMime);

        AudioCacheService.this.startService(downloader);

        // Added after the downloader is started; a DOWNLOADING broadcast for the same key adds it
        // again with no effect, because it is a set.
        trackPending(url);

        return true;
    }

    @Override
    public final boolean download(String url) {
        // Same as startDownload with no overwrite, no autoplay and no PendingIntent.
        return startDownload(url, false, false, null);
    }

    @Override
    public final void cancelDownload(String url) {
        if (cache == null || url == null || url.length() <= 0) {
            return;
        }

        CacheItem.CacheState status = cache.getStatus(url);
        // Only a queued or running download can be cancelled; any other state returns without
        // sending anything.
        if (status != CacheItem.CacheState.QUEUED && status != CacheItem.CacheState.DOWNLOADING) {
            return;
        }
        // The result comes back as a FileDownloader CANCELLED broadcast, which sets the status and
        // lowers the counter.
        Intent intent = new Intent("com.ixlerel.dev425039.app689529.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
        intent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", url);
        intent.putExtra("com.ixlerel.dev425039.app689529.extra.TIMESTAMP", System.currentTimeMillis());
        intent.putExtra("com.ixlerel.dev425039.app689529.extra.AUDIO_CACHE_FILENAME", currentFileName);
        AudioCacheService.this.startService(intent);
    }

    @Override
    public final boolean delete(String url) {
        if (cache == null || url == null || url.length() <= 0) {
            return false;
        }
        if (!CachePrefs.isCacheEnabled()) {
            return false;
        }
        if (!cache.isCached(url)) {
            return false;
        }
        final String path = cache.getFilePath(url);
        if (path != null && path.length() > 0) {
            File file = new File(path);
            if (file.exists()) {
                // The callback updates this map: it may run after onDestroy has cleared cache.
                final AudioCacheMap map = cache;
                new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                    @Override
                    public void onDeleted(boolean success) {
                        if (success) {
                            map.setCached(url, false);
                            map.setStatus(url, CacheItem.CacheState.READY);
                            broadcastDeleted(url, path);
                        } else {
                            broadcastErrorFor(url, getString(R.string.unable_to_delete_file, path));
                        }
                    }
                }).execute(path);
            } else {
                // When the file is already gone the entry is updated right away and no DELETED
                // broadcast is sent.
                cache.setCached(url, false);
                cache.setStatus(url, CacheItem.CacheState.READY);
            }
        }
        return true;
    }

    @Override
    public final CacheItem getItem(String key) {
        // With no map, an empty item comes back rather than null.
        return cache != null ? cache.getItem(key) : CacheItem.empty();
    }

    @Override
    public final boolean isTracked(String key) {
        return cache != null && cache.isTracked(key);
    }

    @Override
    public final boolean isCached(String key) {
        return cache != null && cache.isCached(key);
    }

    @Override
    public final void setPinned(final String key, boolean pin) {
        if (cache != null) {
            cache.setCached(key, pin);
        }
    }

    @Override
    public final void setProgressStatus(final String key, int progress, CacheItem.CacheState status) {
        // Each of these setters does nothing once onDestroy has set cache to null.
        if (cache != null) {
            cache.setProgressStatus(key, progress, status);
        }
    }

    @Override
    public final void setProgress2(final String key, int progress2) {
        if (cache != null) {
            cache.setProgress2(key, progress2);
        }
    }

    @Override
    public final void setStatus(final String key, CacheItem.CacheState status) {
        if (cache != null) {
            cache.setStatus(key, status);
        }
    }

    @Override
    public final String getCacheDirectory() {
        // These path getters return "" when there is no map.
        return cache != null ? cache.getCacheDirectory() : "";
    }

    @Override
    public final String getFilePath(String key) {
        return cache != null ? cache.getFilePath(key) : "";
    }

    @Override
    public final String getFileName(String key) {
        return cache != null ? cache.getFileName(key) : "";
    }

}
