/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread and
 * reports each outcome through local broadcasts. Callers send an action intent; onHandleIntent
 * dispatches on it, runs a Playlist loader or expander, and on success puts the result in the
 * static currentPlaylist that every instance and the static accessors share. Each step records a
 * PlaylistStatus in a volatile field and in private SharedPreferences, so readStatus, isLoading
 * and isSaving work without a service instance. Cancel requests arrive on the main thread through
 * onStartCommand and set flags that the worker checks once a load or expansion returns. Expanding
 * reads currentPlaylist, so a load or setCurrentPlaylist must come first.
 */
package com.ixlerel.dev425039.app689529;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1587478351_6f0b750e8e_PlaylistManager extends IntentService {
    /**
     * PREFIX namespaces actions and broadcasts, while the extras below are built from PACKAGE, so
     * the two key families differ.
     */
    private static final String PREFIX = "com.ixlerel.dev425039.app689529.Audioplayer_1587478351_6f0b750e8e.PlaylistManager.",
            PACKAGE = "com.ixlerel.dev425039.app689529.";

    /**
     * Preferences file that holds the last status under the STATUS key, so it outlives the service
     * and the static helpers can read it.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev425039.app689529.Audioplayer_1587478351_6f0b750e8e.PlaylistManager";

    private static final String
            ACTION_LOAD = PREFIX + "action.LOAD",
            ACTION_EXPAND = PREFIX + "action.EXPAND",
            ACTION_SAVE = PREFIX + "action.SAVE",
            ACTION_CANCEL = PREFIX + "action.CANCEL";

    private static final String
            EXTRA_FILENAME = PACKAGE + "PlaylistManager.extra.FILENAME",
            EXTRA_MAX_AGE_MILLISECS = PACKAGE + "PlaylistManager.extra.MAX_AGE_MILLISECS",
            EXTRA_FILES_RES_ID = PACKAGE + "PlaylistManager.extra.FILES_RES_ID",
            EXTRA_TITLES_RES_ID = PACKAGE + "PlaylistManager.extra.TITLES_RES_ID",
            EXTRA_DESCRIPTIONS_RES_ID = PACKAGE + "PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            EXTRA_TRACK_TYPES_RES_ID = PACKAGE + "PlaylistManager.extra.TRACK_TYPES_RES_ID",
            EXTRA_SAVE_AFTER_EXPANDING = PACKAGE + "PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            EXTRA_STATUS = PACKAGE + "PlaylistManager.extra.STATUS",
            EXTRA_PLAYLIST_ID = PACKAGE + "PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Every broadcast goes through LocalBroadcastManager with CATEGORY_DEFAULT, so only receivers
     * registered in this process get it.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    private static final String STATUS = "STATUS";

    /**
     * Written on the worker thread by a successful load or expand, and read by the expand and save
     * actions.
     */
    private static Playlist currentPlaylist = null;

    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by a cancel request and never cleared, so it stays true for the rest
     * of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Hold the latest job so cancel requests and onDestroy can reach it; savePlaylist also
     * replaces loader with a saving loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander builder;

    public static String getActionPrefix() {
        return PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1587478351_6f0b750e8e_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Returns UNKNOWN when nothing has been stored; the stored string always comes from an enum
     * name in saveStatus, so valueOf parses it back.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sp = cw.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sp != null && sp.contains(STATUS)) {
            status = PlaylistStatus.valueOf(sp.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        // EXPANDING counts as both loading and saving, so isExpanding implies the other two
        // checks.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1587478351_6f0b750e8e_PlaylistManager() {
        super(Audioplayer_1587478351_6f0b750e8e_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // The loader is cancelled by setting its state field directly, the expander
                // through cancel().
                if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (builder != null) builder.cancel();
                // Stopping the service leads to onDestroy, which also cancels any pending job.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader is left running while status is SAVING, so destroying the service cancels loads
        // but not a save in progress.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isPending() || loader.isRunning()) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (builder != null) {
            if (builder.isPending() || builder.isRunning()) builder.cancel();
        }
        super.onDestroy();
    }

    /**
     * Builds an intent that makes this service load the playlist stored in the given file,
     * without any age limit.
     */
    static Intent buildLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587478351_6f0b750e8e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero switches off the age check in loadPlaylist, which applies only when maxAge is above
        // 0.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra given, a file older than one day is treated as stale.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Checked after loadPlaylist returns, so any cancellation wins and a playlist
                    // loaded just before the cancel is dropped without changing currentPlaylist.
                    if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before sending so receivers that call getCurrentPlaylist see the new
                        // playlist.
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    } else {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status left by loadPlaylist: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    // A null or empty filename ends here; a null filename is left out of the error
                    // broadcast.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                final Playlist plIn = currentPlaylist;
                if (plIn != null) {
                    final String plId = plIn.id;
                    // All four ids must be supplied; a missing one defaults to 0, which is not a
                    // valid resource id, so getStringArray throws.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off, but a null one passes this check and
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Resources res = null;
                    // Early return leaves currentPlaylist as it was.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plIn.id);
                        return;
                    } else if (plIn != null) {
                        res = getResources();
                    }
                    Playlist plOut = null;
                    if (res != null) {
                        // Stored in the field before expanding so a cancel request can reach it
                        // mid-run.
                        builder = new Playlist.PlaylistExpander(plIn.id, plIn.name);
                        if (builder != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            final Playlist.PlaylistExpander expander = builder;
                            // Copies the play settings so the expanded playlist behaves like its
                            // source; id and name go through the constructor.
                            expander.loadMode = plIn.loadMode;
                            expander.shuffleMode = plIn.shuffleMode;
                            expander.repeatMode = plIn.repeatMode;
                            expander.ownerClassName = plIn.ownerClassName;
                            plOut = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                    // A cancelled expander is reported as CANCELLED_EXPANDING even if it produced
                    // a playlist.
                    if (builder != null && builder.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plId);
                    } else if (plOut != null) {
                        // Order: status, AudioService, currentPlaylist, broadcast, then the
                        // optional save, so an expand-and-save finishes as SAVED or ERROR_SAVING.
                        updateStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(plOut);
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = plOut;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, plOut.id);
                        broadcastManager.sendBroadcast(broadcast);
                        if (saveAfterExpanding) {
                            savePlaylist(plOut, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, plId);
                    }
                }
                else {
                    // No current playlist, so the error carries neither filename nor id.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                updateStatus(PlaylistStatus.SAVING);
                // Always saves currentPlaylist; null is reported as ERROR_SAVING by savePlaylist.
                final Playlist plIn = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(plIn, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                /**
                 * see onStartCommand
                 */
            }
        }
    }

    /**
     * Returns a playlist only when the file loaded and is fresh enough; otherwise null with status
     * STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if the loader was cancelled without
     * failing.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Time is taken before loading; e.g. maxAge 86,400,000 and a file stamped
                // 90,000,000 ms earlier gives diff above maxAge, so STALE; a negative diff (stamp
                // in the future) is stale too.
                final long millis = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long diff = millis - loader.timestamp,
                            maxAge = maxAgeMillisecs;
                    if (maxAge > 0 && (diff < 0 || diff > maxAge)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.createPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist before onHandleIntent sends the
                        // loaded broadcast.
                        AudioService.onPlaylistLoaded(result);
                    }
                } else if (loader.hasFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnf) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * The field and the stored value are updated together, so broadcasts and readStatus report the
     * same state.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the next step runs.
                editor.commit();
            }
        }
    }

    /**
     * Reports the current status field, so every caller sets the status first.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * A null playlist or a null or empty filename skips the save and falls through to
     * ERROR_SAVING.
     */
    private void savePlaylist(Playlist plIn, String filename) {
        if (plIn != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            // Replaces the loader field; with status SAVING, onDestroy leaves this loader alone.
            loader = new Playlist.PlaylistLoader(plIn);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here skips the error tail, which an IOException falls through to.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Tells receivers which file was written; the status is already SAVED when this is sent.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
}
