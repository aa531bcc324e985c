/*
 * An IntentService that loads, expands and saves playlists on its worker thread and reports each
 * outcome to in-process receivers through LocalBroadcastManager. Callers send LOAD, EXPAND or SAVE
 * intents, and onHandleIntent handles them one at a time. A successful load or expansion stores
 * its result in the static currentPlaylist, which EXPAND and SAVE read as their input, so those
 * actions need a prior load or a setCurrentPlaylist call. Every status change goes through
 * setStatus, which also writes it to SharedPreferences so the static helpers can query it from
 * other components. ACTION_CANCEL is acted on in onStartCommand on the main thread, where it flags
 * and cancels the work the worker thread is running.
 */
package com.ixlerel.dev425039.app689529;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1587478875_033c5c69bc_PlaylistManager extends IntentService {
    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status;
    /**
     * Holds the latest loader, whether it was made for loading or for saving; onStartCommand and
     * onDestroy cancel it from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by ACTION_CANCEL in onStartCommand and checked by onHandleIntent on the worker thread.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Static, so it is shared by every instance of the service; it is the input for EXPAND and
     * SAVE.
     */
    private static Playlist currentPlaylist = null;

    private static final String NAME_PREFIX = "com.ixlerel.dev425039.app689529.Audioplayer_1587478875_033c5c69bc.PlaylistManager.";
    private static final String PREFS_NAME = "com.ixlerel.dev425039.app689529.Audioplayer_1587478875_033c5c69bc.PlaylistManager";

    private static final String ACTION_LOAD = "com.ixlerel.dev425039.app689529.Audioplayer_1587478875_033c5c69bc.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.ixlerel.dev425039.app689529.Audioplayer_1587478875_033c5c69bc.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.ixlerel.dev425039.app689529.Audioplayer_1587478875_033c5c69bc.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.ixlerel.dev425039.app689529.Audioplayer_1587478875_033c5c69bc.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions, each sent through LocalBroadcastManager, so they reach only receivers
     * inside this process.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev425039.app689529.Audioplayer_1587478875_033c5c69bc.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev425039.app689529.Audioplayer_1587478875_033c5c69bc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev425039.app689529.Audioplayer_1587478875_033c5c69bc.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev425039.app689529.Audioplayer_1587478875_033c5c69bc.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev425039.app689529.Audioplayer_1587478875_033c5c69bc.PlaylistManager.broadcast.ERROR";

    /**
     * Intent extra keys; EXTRA_STATUS carries a PlaylistStatus name.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // One day.
    private static final long MAX_AGE_MILLISECS_OF_PLAYLIST_CACHE = 86400000L;

    /**
     * The string names the worker thread; the UNKNOWN status is set only in memory, because
     * setStatus is not called here.
     */
    public Audioplayer_1587478875_033c5c69bc_PlaylistManager() {
        super("Audioplayer_1587478875_033c5c69bc_PlaylistManager");

        status = PlaylistStatus.UNKNOWN;
    }

    public static String getNamePrefix() {
        return NAME_PREFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs before any onHandleIntent call, so every broadcast helper can rely on this
        // being set.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel a running load unless a save is in progress.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // A pending or running expansion is cancelled whatever the status is.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handle special intents.
        if (intent != null) {
            final String action = intent.getAction();

            // This runs before the intent is queued, so a cancel takes effect at once instead of
            // waiting behind the work it is meant to stop.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        // The superclass queues the intent for onHandleIntent, which ignores ACTION_CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587478875_033c5c69bc_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist skip the age check, so a load started with this intent
        // never reports STALE.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action, so there is nothing to do.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // When the extra is absent, the default is the one-day cache limit.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    MAX_AGE_MILLISECS_OF_PLAYLIST_CACHE);

            Playlist playlist = null;

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // Sets the status as a side effect: FRESH, STALE, NOT_FOUND or ERROR_LOADING; it
            // leaves the status at LOADING if the loader was cancelled.
            playlist = loadPlaylist(filename, maxAgeMillis);

            // Report a cancelled load.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // The playlist file is stale, missing or could not be read.
            if (playlist == null) {
                // Notify the caller.
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Tells the receiver why: STALE, NOT_FOUND or ERROR_LOADING.
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                localBroadcastManager.sendBroadcast(broadcastIntent);
                return;
            }

            // Notify the caller.
            broadcastPlaylistLoaded(playlist, filename);
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            String playlistId;
            int filesResId, titlesResId;
            int descriptionsResId, trackTypesResId;
            // Expansion starts from whatever playlist was last loaded, expanded or set.
            Playlist playlist = currentPlaylist;
            Resources res = null;
            Playlist expandedPlaylist = null;
            String[] files, titles;
            String[] descriptions, trackTypes;
            boolean saveAfterSuccess = false;
            String filename = null;

            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            playlistId = playlist.id;
            // All four resource ids must be supplied; a missing extra reads as 0.
            filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            filename = intent.getStringExtra(EXTRA_FILENAME);
            // Example: if the filename is null, !"".equals(null) is true, so with the flag set
            // savePlaylist runs and reports ERROR_SAVING.
            saveAfterSuccess = !"".equals(filename) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            // The cancel flag is checked before any resource arrays are read.
            if (cancelled) {
                // Mark status as cancelled; nothing gets expanded.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                res = null;
                return;
            } else if (playlist == null) {
                res = null;
            } else {
                res = getResources();
            }

            if (res == null) {
                expandedPlaylist = null;
            } else {
                // The expander is stored in the field so that onStartCommand or onDestroy can
                // cancel it while expand runs.
                expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                if (expander == null) {
                    expandedPlaylist = null;
                } else {
                    // The four parallel string arrays are passed in this order to expand. The
                    // expander also inherits the load, shuffle and repeat modes and the owner
                    // class name.
                    files = res.getStringArray(filesResId);
                    titles = res.getStringArray(titlesResId);
                    descriptions = res.getStringArray(descriptionsResId);
                    trackTypes = res.getStringArray(trackTypesResId);
                    expander.loadMode = playlist.loadMode;
                    expander.shuffleMode = playlist.shuffleMode;
                    expander.repeatMode = playlist.repeatMode;
                    expander.ownerClassName = playlist.ownerClassName;
                    expandedPlaylist = expander.expand(
                                files,
                                titles,
                                descriptions,
                                trackTypes)
                            .build();
                }
            }

            // If cancelled, mark status as cancelled and do not notify the activity.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            } else if (expandedPlaylist == null) {
                // Mark status as error and notify the activity.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            // Mark status as success and continue.
            setStatus(PlaylistStatus.EXPANDED);

            // Hand the expanded playlist to the audio service.
            AudioService.onPlaylistExpanded(expandedPlaylist);

            // This call replaces currentPlaylist with the expanded playlist.
            broadcastPlaylistExpanded(expandedPlaylist); // expandedPlaylist != null

            // Save the expanded playlist if requested.
            if (saveAfterSuccess) {
                // Saves expandedPlaylist directly, which is now also currentPlaylist.
                savePlaylist(expandedPlaylist, filename);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null currentPlaylist or an empty filename makes savePlaylist report ERROR_SAVING.
            savePlaylist(currentPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Handled by onStartCommand.
        }
    }

    /**
     * Reads the status that setStatus persisted, so other components can check it without binding
     * to the service. It returns UNKNOWN if no status was ever written. valueOf works because only
     * enum names are stored.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return playlistStatus;
    }

    /**
     * Updates the volatile field for this instance and the persisted copy for readers in other
     * components.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // Save status for future restorations.
        saveStatus("STATUS", newStatus.name());
    }

    /**
     * Reflects the last persisted status, not a live check of the service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctxWrapper) {
        PlaylistStatus currStatus = readStatus(ctxWrapper);
        return currStatus == PlaylistStatus.LOADING || currStatus == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Loads the specified playlist from local cache if the cache has not expired yet.
     *
     * @param filename Internally stored filename.
     * @param maxAgeInMillis Maximum age of cache before it expires; 0 or less means no limit.
     * @return The playlist if the cache is still fresh and could be read, else null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
        Playlist playlist = null;
        long startTimeInMillis;
        long fileModDateInMillis;
        long ageOfCacheInMillis;
        loader = new Playlist.PlaylistLoader();

        try {
            if (loader != null) {
                startTimeInMillis = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancel without a failure returns null and leaves the status at LOADING, so
                // onHandleIntent reports it through the cancel check.
                if (loader.isCancelled() || loader.hasFailed()) {
                    playlist = null;
                    if (loader.hasFailed()) {
                        // Mark status as error.
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    fileModDateInMillis = loader.timestamp;
                    ageOfCacheInMillis = startTimeInMillis - fileModDateInMillis;
                    // A max age of 0 or less turns off both age checks.
                    if (maxAgeInMillis > 0 && (ageOfCacheInMillis < 0 || ageOfCacheInMillis > maxAgeInMillis)) {
                        playlist = null;
                        // Mark status as stale playlist file.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.createPlaylist(Audioplayer_1587478875_033c5c69bc_PlaylistManager.this);

                        // Mark status as finished.
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService gets the playlist before the LOADED broadcast is sent.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } else {
                playlist = null;
            }
        } catch (FileNotFoundException ex) {
            // Mark status as error.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ex) {
            ex.printStackTrace();

            // Mark status as error.
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Rejects a null playlist and a null or empty filename, reporting ERROR_SAVING through a
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            // Mark status as error saving.
            setStatus(PlaylistStatus.ERROR_SAVING);
            // Inform the caller about it.
            broadcastError(filename, null);
            return;
        }

        // While the status is SAVING, onDestroy leaves the loader below alone.
        setStatus(PlaylistStatus.SAVING);

        // The loader is created around the playlist being saved and replaces any loader left from
        // a load.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        try {
            // On success the status becomes SAVED and a SAVED broadcast follows; an IOException
            // gives ERROR_SAVING and an error broadcast instead.
            loader.save(this, filename);

            // Mark status as success.
            setStatus(PlaylistStatus.SAVED);

            // Notify the caller.
            broadcastPlaylistSaved(filename);
        } catch (IOException ex) {
            ex.printStackTrace();

            // Mark status as error saving.
            setStatus(PlaylistStatus.ERROR_SAVING);
            // Inform the caller about it.
            broadcastError(filename, null);
        }
    }

    private void saveStatus(String key, String value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, value);
                // commit writes synchronously, so readStatus called from elsewhere sees the new
                // value once this returns.
                prefsEditor.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

            // currentPlaylist is assigned before the broadcast is sent, so receivers calling
            // getCurrentPlaylist get this playlist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            localBroadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

            // As with loading, the new playlist is in place before receivers hear of it.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            localBroadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * The current status name tells receivers which kind of failure or cancel happened. The
     * filename and playlist id are added only when they are known.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Reads the persisted status, like isLoadingOrExpanding.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }
}
