/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome as a local broadcast. ACTION_LOAD reads a file into a Playlist.
 * ACTION_EXPAND rebuilds the static current playlist from four string-array resources and can save
 * it afterwards. ACTION_SAVE writes the current playlist. Every status change goes both to a
 * volatile field and to a private SharedPreferences file, so the static query helpers can read it
 * from any component. Cancellation arrives on the main thread through onStartCommand and reaches
 * the running work through the volatile loader, expander and cancelled fields.
 */
package com.ixlerel.dev425039.app689529;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1587478519_73f3978a70_PlaylistManager extends IntentService {
    /**
     * Action and broadcast names are built from getPrefix() during static initialisation, so
     * changing that prefix renames all of them at once.
     */
    private static final String ACTION_LOAD =
            getPrefix() + "action.LOAD";
    static final String ACTION_EXPAND =
            getPrefix() + "action.EXPAND";
    static final String ACTION_SAVE =
            getPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL =
            getPrefix() + "action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED =
            getPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            getPrefix() + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED =
            getPrefix() + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR =
            getPrefix() + "broadcast.ERROR";

    /**
     * The extra keys are fixed literals, not built from getPrefix(), so changing the prefix leaves
     * them unchanged.
     */
    static final String EXTRA_FILENAME =
            "com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev425039.app689529.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev425039.app689529.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev425039.app689529.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev425039.app689529.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_STATUS =
            "com.ixlerel.dev425039.app689529.PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev425039.app689529.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev425039.app689529.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Key under which setStatus stores the enum name in the preferences file that getStatus reads.
     */
    private static final String STATUS_KEY = "STATUS";

    /**
     * Static, so it outlives any one service instance within the process; successful loads,
     * expansions and setCurrentPlaylist write it, and expand and save read it.
     */
    private static Playlist currentPlaylist;

    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * These fields are volatile because the worker thread writes them while onStartCommand and
     * onDestroy read them on the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Once set by ACTION_CANCEL it is never cleared, so it stays true for the rest of this
     * instance's life.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1587478519_73f3978a70_PlaylistManager() {
        super("Audioplayer_1587478519_73f3978a70_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast helper uses this manager, so it must be created here before any intent
        // is handled.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * Also runs after the stopSelf in onStartCommand, which lets work that is still pending or
     * running be cancelled. While SAVING, the loader field holds the saving loader, so it is left
     * alone.
     */
    @Override
    public void onDestroy() {
        // Don't cancel the loading process when saving playlists.
        if (status != PlaylistStatus.SAVING) {
            // Ensure that a pending or running load can be cancelled.
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // Ensure that expanding can be cancelled.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Creates an {@link Intent} that initiates an asynchronous loading of the playlist. A related
     * response will be sent as a local broadcast.
     */
    static Intent loadIntent(Context context, String filename) {
        // A max age of 0 turns off the age check in loadPlaylist. An intent without this extra
        // would instead get the one-day default.
        return new Intent(ACTION_LOAD, null, context, Audioplayer_1587478519_73f3978a70_PlaylistManager.class)
                .putExtra(EXTRA_FILENAME, filename)
                .putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    }

    /**
     * Optionally cancels this background process. Whether a loading or expanding process is actually cancelled
     * cannot be predicted if that process is already at a late stage.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the intent arrives, so a cancel can reach a load or
        // expansion already running in onHandleIntent. The cancel intent is still queued by super
        // and later ignored there.
        if (intent != null) {
            String action = intent.getAction();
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
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // By default the file is only used if it is not older than a day.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked three ways: the service flag, the loader's state and
                    // the expander's state. Any one of them turns the result into
                    // CANCELLED_LOADING, whatever status loadPlaylist set.
                    if (!cancelled && (loader == null || !loader.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        // A null playlist here means NOT_FOUND, STALE or ERROR_LOADING. The status
                        // extra lets receivers tell them apart: a two-day-old file checked against
                        // a one-day limit arrives as STALE.
                        if (playlist == null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcast);
                        } else if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only on success, so a failed load
                            // keeps the previous one.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A missing or empty filename never reaches the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Read once into a local so that a concurrent setCurrentPlaylist cannot swap the
                // playlist in the middle of the expansion.
                final Playlist originalPlaylist = currentPlaylist;
                if (originalPlaylist != null) {
                    final String playlist_id = originalPlaylist.id;
                    // All four resource ids are needed. A missing extra yields 0, and
                    // Resources.getStringArray throws Resources.NotFoundException for id 0.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty check, so the save flag alone decides.
                    // savePlaylist then rejects the null name and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // If a cancel arrived before this intent was handled, the error broadcast
                    // carries the original playlist's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.id);
                        return;
                    } else if (originalPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new expander takes its id, name and modes from the original, so
                            // the expanded playlist keeps them.
                            expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
                            if (expander != null) {
                                expander.loadMode = originalPlaylist.loadMode;
                                expander.shuffleMode = originalPlaylist.shuffleMode;
                                expander.repeatMode = originalPlaylist.repeatMode;
                                expander.ownerClassName = originalPlaylist.ownerClassName;
                                // The arrays are passed in the order files, titles, descriptions,
                                // track types, and build() turns the expanded entries into a new
                                // Playlist.
                                playlist =
                                        expander.expand(resources.getStringArray(filesResId),
                                                resources.getStringArray(titlesResId),
                                                resources.getStringArray(descriptionsResId),
                                                resources.getStringArray(trackTypesResId)).build();
                            }
                        }
                    }

                    // Cancellation is checked before the result, so a playlist built by a
                    // cancelled expander is discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told about the expanded playlist before any broadcast
                        // goes out.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist becomes current, so a later ACTION_SAVE writes
                            // the expanded version.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }

                        if (saveAfterExpanding) {
                            // savePlaylist moves the status on to SAVING and then SAVED or
                            // ERROR_SAVING, so EXPANDED does not last once a save is requested.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // The status is SAVING before savePlaylist replaces the loader, which keeps
                // onDestroy from cancelling the save.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When no playlist is current, savePlaylist reports ERROR_SAVING together with the
                // filename.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled within onStartCommand.
            }
        }
    }

    /**
     * Returns null on cancellation, failure, stale data, a missing file or an I/O error. Each of
     * these except cancellation sets its own status; for cancellation the caller sets
     * CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Keep the loader within a field to enable cancelling the loading process from another thread.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before the load, so time spent reading the file does not count
                // toward its age.
                long now = System.currentTimeMillis();

                loader.load(this, filename);

                // Only parse the loaded file if the loader was neither cancelled nor failed.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }

                // For example, now = 100,000,000 and timestamp = 20,000,000 give an age of
                // 80,000,000 ms, which is under DAY_IN_MILLIS (86,400,000), so the file is fresh.
                long age = now - loader.timestamp;
                if (maxAgeMillis > 0) {
                    // age is negative if the file's timestamp lies ahead of the system time
                    if (age < 0 || age > maxAgeMillis) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                }

                // The playlist is built only after the file has passed both the failure check and
                // the age check; AudioService is told about it afterwards.
                playlist = loader.createPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Only a completed save returns early. A null playlist, a null or empty filename or an
     * IOException all fall through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // This replaces the loader field used for loading, so a load that is still running can
            // no longer be cancelled through it.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null) {
                return;
            }

            try {
                loader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field feeds the status extras of broadcasts, and the preference lets getStatus read the
     * status from other components.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        putStatus(STATUS_KEY, newStatus);
    }

    private void putStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(
                "com.ixlerel.dev425039.app689529.Audioplayer_1587478519_73f3978a70.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously on the worker thread, so getStatus sees the new
                // value as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. Because the value is persisted, a status
     * such as LOADING stays there if the process dies mid-work.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(
                "com.ixlerel.dev425039.app689529.Audioplayer_1587478519_73f3978a70.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_KEY)) {
                // valueOf throws IllegalArgumentException if the stored string is not a
                // PlaylistStatus name.
                status = PlaylistStatus.valueOf(
                        prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * The status extra comes from the current field, so callers must call setStatus before calling
     * this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * These helpers read the persisted status, not the instance field, so any ContextWrapper can
     * call them without a running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Called from static field initialisers, so it must stay static and must not depend on
     * instance state.
     */
    public static String getPrefix() {
        return "com.ixlerel.dev425039.app689529.Audioplayer_1587478519_73f3978a70.PlaylistManager.";
    }

    /**
     * Saves the loaded playlist within a static variable to be able to manipulate its entries.
     *
     * @param playlist A Playlist instance.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Not synchronised; the worker thread reads this field once at the start of each expansion
        // and save.
        Audioplayer_1587478519_73f3978a70_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Gets a static variable of the loaded playlist to be able to manipulate its entries.
     *
     * @return A Playlist instance.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
}
