/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread and
 * reports each outcome through in-process local broadcasts. Callers build an intent with an action
 * and extras, as createLoadIntent does for loads; onHandleIntent dispatches on the action. A
 * cancel request is caught earlier, in onStartCommand on the main thread, so it can flag work
 * already running. Each step records a PlaylistStatus both in a field and in private shared
 * preferences, which lets the static query helpers report progress without a service instance. The
 * last loaded or expanded playlist is kept in a static field shared with the rest of the process.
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

/**
 * An IntentService subclass for handling asynchronous operations on playlists
 * in a service on a separate handler thread.
 */
public class Audioplayer_1587478440_330b418079_PlaylistManager extends IntentService {

    /**
     * Actions accepted by onHandleIntent and onStartCommand; they share the prefix from
     * getActionPrefix, which can be called here because it is a static method.
     */
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix() +"action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix() +"action.CANCEL";

    /**
     * Extra keys used on incoming requests; FILENAME, STATUS and PLAYLIST_ID are also used on
     * outgoing broadcasts.
     */
    private static final String KEY_FILENAME = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME";
    private static final String KEY_FILES_RES_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILES_RES_ID";
    private static final String KEY_TITLES_RES_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.TITLES_RES_ID";
    private static final String KEY_DESCRIPTIONS_RES_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String KEY_TRACK_TYPES_RES_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String KEY_SAVE_AFTER_EXPANDING = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Maximum allowed age of loaded data; zero or less disables the age check in loadPlaylist.
     */
    private static final String KEY_MAX_AGE_MILLISECS = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String KEY_STATUS = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.STATUS";
    private static final String KEY_PLAYLIST_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Private preferences file and the key under which setStatus stores the status name.
     */
    private static final String PREFERENCES = "com.ixlerel.dev425039.app689529.Audioplayer_1587478440_330b418079.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Completion broadcasts. Failures go out as BROADCAST_ERROR, except a load that ended without
     * a playlist and was not cancelled, which uses PLAYLIST_NOT_LOADED.
     */
    private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
    // one day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * These fields are shared between the main thread (onStartCommand, onDestroy) and the worker
     * thread (onHandleIntent), hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel request; checked after a load returns and before an expansion starts.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader of the most recent load or save; onDestroy uses status to tell which of the
     * two it is.
     */
    private volatile Playlist.PlaylistLoader loader;
    private LocalBroadcastManager broadcastManager;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Process-wide playlist: set after a successful load or expansion or by setCurrentPlaylist,
     * and read by the expand and save actions.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1587478440_330b418079_PlaylistManager() {
        super("Audioplayer_1587478440_330b418079_PlaylistManager");
    }

    /**
     * The zero max age turns off the staleness check; an intent without that extra would get the
     * one-day default instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587478440_330b418079_PlaylistManager.class);
        intent.putExtra(KEY_FILENAME, filename);
        intent.putExtra(KEY_MAX_AGE_MILLISECS, 0L);  // no age limit

        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Broadcasts stay inside this process; this must be set before onHandleIntent sends any.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save also uses the loader field, so the loader is left alone while saving to let the
        // write finish; a pending or running expansion is asked to stop.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService may pass null when the service is restarted after its process was killed;
        // such a call does nothing.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(KEY_FILENAME);
                // A missing extra means the one-day default; the zero from createLoadIntent means
                // no limit.
                final long maxAgeInMsecs = intent.getLongExtra(KEY_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = null;

                    playlist = loadPlaylist(filename, maxAgeInMsecs);

                    // Cancellation wins over the load result: the cancel flag, a cancelled loader
                    // or a cancelled expander left from an earlier expansion all lead to
                    // CANCELLED_LOADING, even if a playlist came back.
                    if (!cancelled && (loader == null || !loader.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            playlistLoaded(filename, playlist);
                        } else {
                            // The broadcast carries whatever status loadPlaylist left: STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            playlistNotLoaded(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }

                } else {
                    // A null or empty file name is reported as a loading error without creating a
                    // loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from the shared current playlist; with none there is nothing to
                // expand.
                Playlist basePlaylist = currentPlaylist;

                if (basePlaylist != null) {

                    final String baseId = basePlaylist.id;
                    // Each ID names a string-array resource; the four arrays are passed together
                    // to the expander.
                    final int filesResId = intent.getIntExtra(KEY_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(KEY_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(KEY_DESCRIPTIONS_RES_ID, 0);
                    final int typesResId = intent.getIntExtra(KEY_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(KEY_FILENAME);
                    // Saving follows only when requested and the name is not empty; savePlaylist
                    // rechecks the name itself and reports ERROR_SAVING for null.
                    final boolean saveAfterExpanding =
                            !"".equals(filename) && intent.getBooleanExtra(KEY_SAVE_AFTER_EXPANDING, false);

                    String[] mediaFiles = new String[0];
                    String[] tracklistTitles = new String[0];
                    String[] tracklistDescriptions = new String[0];
                    String[] trackTypes = new String[0];

                    final Playlist previousPlaylist = basePlaylist;
                    Playlist expandedPlaylist = null;

                    // A cancel received before this request reached the worker stops the expansion
                    // before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    } else if (basePlaylist != null) {

                        final Resources res = getResources();

                        if (res != null) {
                            // The expander is stored in the field before expanding so that a
                            // cancel from onStartCommand or onDestroy can reach it mid-run.
                            expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);

                            if (expander != null) {
                                mediaFiles = res.getStringArray(filesResId);
                                tracklistTitles = res.getStringArray(titlesResId);
                                tracklistDescriptions = res.getStringArray(descriptionsResId);
                                trackTypes = res.getStringArray(typesResId);

                                // The expanded playlist inherits the base playlist's load, shuffle
                                // and repeat modes and its owner class name.
                                expander.loadMode = basePlaylist.loadMode;
                                expander.shuffleMode = basePlaylist.shuffleMode;
                                expander.repeatMode = basePlaylist.repeatMode;
                                expander.ownerClassName = basePlaylist.ownerClassName;

                                expandedPlaylist = expander
                                        .expand(mediaFiles, tracklistTitles, tracklistDescriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // A cancelled expander wins even if build() returned a playlist, so the shared
                    // playlist is not replaced.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, previousPlaylist != null ? previousPlaylist.id : baseId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService hears of the new playlist before it becomes the shared
                        // current playlist and before receivers get the broadcast.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(KEY_PLAYLIST_ID, expandedPlaylist.id);

                            broadcastManager.sendBroadcast(expandedIntent);
                        }

                        // The save runs in this same worker call, so status moves on from EXPANDED
                        // to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, previousPlaylist != null ? previousPlaylist.id : baseId);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(KEY_FILENAME);

                // Saves whatever playlist is current when this request reaches the worker, which
                // includes the result of any load or expansion queued ahead of it.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled by onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // onStartCommand runs on the main thread as soon as an intent arrives, even while an
            // earlier intent is still being handled, so a cancel can mark the running loader and
            // expander; stopSelf then stops the service, leading to onDestroy.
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

        // The superclass also queues the intent for onHandleIntent, where a cancel does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Writes the playlist through a new loader. Success sets SAVED and sends a saved broadcast; a
     * null playlist, a null or empty name, or an IOException sets ERROR_SAVING and sends an error
     * broadcast with the file name.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Kept in the shared field, which is why onDestroy checks for SAVING before cancelling
            // it.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void playlistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            final Intent loadedIntent = new Intent();
            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaced before the broadcast goes out, so receivers calling getCurrentPlaylist see
            // the new playlist.
            currentPlaylist = playlist;
            loadedIntent.putExtra(KEY_FILENAME, filename);
            loadedIntent.putExtra(KEY_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(loadedIntent);
        }
    }

    /**
     * Reports a finished load that produced no playlist; only the status name and the file name go
     * into the broadcast.
     */
    private void playlistNotLoaded(Playlist playlist, final String filename) {
        final Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notLoadedIntent.putExtra(KEY_STATUS, status.name());
        notLoadedIntent.putExtra(KEY_FILENAME, filename);

        broadcastManager.sendBroadcast(notLoadedIntent);
    }

    /**
     * Returns a playlist only when the loader finished without failing or being cancelled and its
     * data is young enough; every other path returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        if ((loader = new Playlist.PlaylistLoader()) != null) {
            try {
                // now is taken before loading, so the time spent reading the file does not count
                // toward the age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);

                // If the loader was cancelled or failed, nothing is returned. A failure sets
                // ERROR_LOADING; after a cancel the status stays LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = now - loader.timestamp;

                    // For example, with max 86400000 and a timestamp 90000000 ms before now, the
                    // age is 90000000 > max, so the result is STALE and null; a timestamp after
                    // now gives a negative age, also STALE; max 0 skips the check.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(KEY_FILENAME, filename);

        broadcastManager.sendBroadcast(savedIntent);
    }

    /**
     * Error broadcasts always carry the current status name; the file name and the playlist id are
     * added only when given, so receivers must allow either to be absent.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(KEY_STATUS, status.name());

        if (filename != null) {
            errorIntent.putExtra(KEY_FILENAME, filename);
        }

        if (playlistId != null) {
            errorIntent.putExtra(KEY_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * Updates the field and the stored copy together, keeping getStatus in step with this
     * instance.
     */
    private void setStatus(PlaylistStatus updateStatus) {
        status = updateStatus;
        writeStatus(PREF_STATUS, status);
    }

    private void writeStatus(final String key, final PlaylistStatus updateStatus) {
        final SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);

        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString(key, updateStatus.name());
                // commit() writes synchronously on the calling thread, so the stored status is in
                // place before the broadcast that follows is sent.
                editor.commit();
            }
        }
    }

    /**
     * Reads the stored status from any context and defaults to UNKNOWN when none was stored;
     * valueOf throws IllegalArgumentException if the stored text is not an enum constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES, MODE_PRIVATE);

        if (preferences != null && preferences.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the stored status, so they reflect the last recorded step even after the
     * service has stopped.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Lets other code replace the shared playlist without a load or an expansion.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Static so that the static field initializers above can call it while the class is being
     * initialized.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev425039.app689529.Audioplayer_1587478440_330b418079.PlaylistManager.";
    }
}
