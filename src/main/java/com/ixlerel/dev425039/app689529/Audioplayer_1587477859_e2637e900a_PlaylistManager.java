package com.ixlerel.dev425039.app689529;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService that is driven by intents and reports back through local
 * broadcasts.<br><br>
 *
 * External messages (to trigger actions):
 * <ul>
 * <li>Load a playlist<br>
 *     {@code Intent.setAction(ACTION_LOAD)} <br>
 *     {@code Intent.putExtra(EXTRA_FILENAME)} <br>
 *     {@code Intent.putExtra(EXTRA_MAX_AGE_MILLISECS)} (optional)
 * </li>
 * <li>Save a playlist<br>
 *     {@code Intent.setAction(ACTION_SAVE)} <br>
 *     {@code Intent.putExtra(EXTRA_FILENAME)}
 * </li>
 * <li>Expand a playlist that is currently loaded<br>
 *     {@code Intent.setAction(ACTION_EXPAND)} <br>
 *     {@code Intent.putExtra(EXTRA_SAVE_AFTER_EXPANDING)} (optional, false by
 *     default)
 * </li>
 * <li>Cancel a running operation<br>
 *     {@code Intent.setAction(ACTION_CANCEL)}
 * </li>
 * </ul>
 *
 * Internal messages (published by this service):
 * <ul>
 * <li>Playlist loaded<br>
 *     {@code Intent.setAction(BROADCAST_PLAYLIST_LOADED)} <br>
 *     {@code Intent.putExtra(EXTRA_FILENAME)} <br>
 *     {@code Intent.putExtra(EXTRA_PLAYLIST_ID)}
 * </li>
 * <li>Playlist not loaded<br>
 *     {@code Intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED)} <br>
 *     {@code Intent.putExtra(EXTRA_STATUS)} <br>
 *     {@code Intent.putExtra(EXTRA_FILENAME)}
 * </li>
 * <li>Playlist saved<br>
 *     {@code Intent.setAction(BROADCAST_PLAYLIST_SAVED)} <br>
 *     {@code Intent.putExtra(EXTRA_FILENAME)}
 * </li>
 * <li>Playlist expanded<br>
 *     {@code Intent.setAction(BROADCAST_PLAYLIST_EXPANDED)} <br>
 *     {@code Intent.putExtra(EXTRA_PLAYLIST_ID)}
 * </li>
 * <li>Error occurred<br>
 *     {@code Intent.setAction(BROADCAST_ERROR)} <br>
 *     {@code Intent.putExtra(EXTRA_STATUS)} <br>
 *     {@code Intent.putExtra(EXTRA_FILENAME)} (optional) <br>
 *     {@code Intent.putExtra(EXTRA_PLAYLIST_ID)} (optional)
 * </li>
 * </ul>
 *
 * Use {@link #isLoading(android.content.ContextWrapper)},
 * {@link #isExpanding(android.content.ContextWrapper)}, and
 * {@link #isSavingOrExpanding(android.content.ContextWrapper)} to see what's
 * going on if you don't get the expected broadcast.<br><br>
 *
 * To keep track of the current playlist for this application instance, call
 * {@link #getCurrentPlaylist()}.
 */
public class Audioplayer_1587477859_e2637e900a_PlaylistManager extends IntentService {
    
    /** @see #getActionPrefix() */
    private static final String ACTION_PREFIX =
            "com.ixlerel.dev425039.app689529.Audioplayer_1587477859_e2637e900a.PlaylistManager.";
    /** Use this to load a specific playlist file. The filename must be supplied in 
     *  the extra parameter {@link #EXTRA_FILENAME}. */
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    /** Use this to save the current playlist in memory to file. The filename will be 
     *  supplied in the extra {@link #EXTRA_FILENAME} parameter. */
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    /** Use this to expand a playlist that was previously loaded via {@link #ACTION_LOAD}. 
     *  The extras {@link #EXTRA_FILES_RES_ID}, {@link #EXTRA_TITLES_RES_ID}, 
     *  {@link #EXTRA_DESCRIPTIONS_RES_ID}, and {@link #EXTRA_TRACK_TYPES_RES_ID} 
     *  control the expansion. */
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    /** Use this to cancel the current operation (usable while still loading or expanding
     *  a playlist). */
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    /** After saving the current playlist, send out a broadcast with the
     *  {@link #EXTRA_FILENAME} parameter containing the filename used to save the
     *  current playlist. */
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    /** After expanding the current playlist, send out a broadcast with the
     *  {@link #EXTRA_PLAYLIST_ID} parameter containing the id of the current playlist. */
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    /** After loading a playlist from file successfully, send out a broadcast with the
     *  {@link #EXTRA_PLAYLIST_ID} and {@link #EXTRA_FILENAME} parameters containing 
     *  the id of the current playlist and the filename it was loaded from. */
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    /** After failing to load a playlist from file, send out a broadcast to notify about it,
     *  with the {@link #EXTRA_STATUS} and {@link #EXTRA_FILENAME} parameters. */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    /** Sent if an error occurs or an operation was cancelled, with the {@link #EXTRA_STATUS} 
     *  parameter and possibly the {@link #EXTRA_FILENAME} or 
     *  {@link #EXTRA_PLAYLIST_ID} parameters containing the relevant file or playlist id. */
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    /** Passed together with the {@link #ACTION_LOAD} action from anyone to load a specific 
     *  playlist file. The filename must be supplied in this extra parameter. */
    public static final String EXTRA_FILENAME =
            "com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME";
    /** The id of a resource that contains an entry for each track filename for 
     *  expansion. */
    public static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILES_RES_ID";
    /** The id of a resource that contains an entry for each track title 
     *  for expansion. */
    public static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev425039.app689529.PlaylistManager.extra.TITLES_RES_ID";
    /** The id of a resource that contains an entry for each track 
     *  description for expansion. */
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev425039.app689529.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /** The id of a resource that contains an entry for each track 
     *  type for expansion. */
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev425039.app689529.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /** The maximum age of the loaded playlist file (in millisecs) before it is 
     *  considered stale. This extra is used with {@link #ACTION_LOAD}. */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev425039.app689529.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /** Passed together with the {@link #ACTION_EXPAND} action to save the expanded 
     *  playlist to the file given in {@link #EXTRA_FILENAME}. */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev425039.app689529.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /** Extra to contain the current status (see {@link PlaylistStatus}). 
     *  This extra is sent together with the broadcasts {@link #BROADCAST_ERROR} and   
     *  {@link #BROADCAST_PLAYLIST_NOT_LOADED}. */
    public static final String EXTRA_STATUS =
            "com.ixlerel.dev425039.app689529.PlaylistManager.extra.STATUS";
    /** Extra to contain the current playlist's id sent along with the broadcasts
     *  {@link #BROADCAST_PLAYLIST_EXPANDED}, {@link #BROADCAST_PLAYLIST_LOADED},    
     *  and {@link #BROADCAST_ERROR}. */
    public static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev425039.app689529.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Name of the SharedPreferences file that holds the status. readStatus() and writeStatusPref()
     * must use the same name, or status readers see only UNKNOWN.
     */
    private static final String PREFS_NAME =
            "com.ixlerel.dev425039.app689529.Audioplayer_1587477859_e2637e900a.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";
    
    private LocalBroadcastManager broadcaster;
    /**
     * Written on the main thread in onStartCommand() and read on the worker thread in
     * onHandleIntent(), hence volatile. No shown code sets it back to false, so it stays true for
     * the rest of this service instance.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives each service instance. An IntentService stops once its queue is
     * empty, but later callers still reach the playlist through getCurrentPlaylist().
     */
    private static Playlist currentPlaylist;
    
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Creates an intent to load the given playlist file immediately, regardless 
     * of the file's age.
     * 
     * @param context the application context to use to generate the intent
     * @param filename the filename to load
     * @return the Intent to call startService() with
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent(Audioplayer_1587477859_e2637e900a_PlaylistManager.ACTION_LOAD, 
                null, context, Audioplayer_1587477859_e2637e900a_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        // 0 means no age limit, because loadPlaylist() skips the age check for any value <= 0.
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return (i);
    }

    /**
     * Loads the playlist from the file, unless the file isn't found, is too 
     * old, or there was an error loading it (Status will be
     * {@link PlaylistStatus#NOT_FOUND}, {@link PlaylistStatus#STALE}, or 
     * {@link PlaylistStatus#ERROR_LOADING}).<br><br>
     * 
     * If the playlist could be loaded, Status will be {@link PlaylistStatus#FRESH}.
     * 
     * @param filename the filename to load.
     * @param maxAgeMillisecs the maximum age of the loaded file (no limit if not positive).
     * @return the loaded playlist, or null
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;
        
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is taken before reading, so a slow read does not add to the file's
                // measured age.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // On a cancelled or failed read the result stays null. A cancel leaves the status
                // as the caller set it; the caller then checks for cancellation itself.
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long age = now - playlistLoader.timestamp;
                    // age >= 0 rejects timestamps later than now. Example: a limit of 86400000 (24
                    // h) with a file written 25 h ago gives an age of 90000000, which is over the
                    // limit, so STALE.
                    if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
                        result = playlistLoader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return (result);
    }
    
    public Audioplayer_1587477859_e2637e900a_PlaylistManager() {
        super("Audioplayer_1587477859_e2637e900a_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // While saving, the loader is not cancelled, so a write in progress is not abandoned when
        // the service is destroyed.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null) {
                if (playlistLoader.isPending() || playlistLoader.isRunning()) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
                        DateUtils.DAY_IN_MILLIS);
                Playlist loaded = null;
                
                if (filename != null && !"".equals(filename)) {
                    loaded = loadPlaylist(filename, maxAgeMillisecs);
                    
                    // Cancellation is checked before the result, so a cancelled load reports
                    // CANCELLED_LOADING even if a playlist was built.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) 
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, (String) null);
                    } else if (loaded != null) {
                        if (loaded != null) {
                            broadcastPlaylistLoaded(loaded, filename);
                        }
                    } else {
                        broadcastPlaylistNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, (String) null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expanded = null;
                // A local copy of the static field, so the whole expansion works on one object
                // even if setCurrentPlaylist() replaces it meanwhile.
                Playlist playlistToProcess = currentPlaylist;

                if (playlistToProcess == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                    return;
                }

                final String playlistId = playlistToProcess.id;
                // Each id must name a string-array resource. 0 is the default when an extra is
                // missing.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                
                boolean saveAfterExpanding = false;
                // Only an empty filename is excluded here. A null filename can still enable
                // saving, and savePlaylist() then reports ERROR_SAVING.
                if (!"".equals(filename)) {
                    saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String) null, playlistId);
                    return;
                } else if (playlistToProcess != null) {
                    final Resources resources = getResources();
                    
                    if (resources != null) {
                        playlistExpander = new Playlist.PlaylistExpander(
                                playlistToProcess.id, playlistToProcess.name);
                        if (playlistExpander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // The expander is built from id and name only, so the remaining
                            // metadata is copied from the source playlist.
                            playlistExpander.loadMode = playlistToProcess.loadMode;
                            playlistExpander.shuffleMode = playlistToProcess.shuffleMode;
                            playlistExpander.repeatMode = playlistToProcess.repeatMode;
                            playlistExpander.ownerClassName = playlistToProcess.ownerClassName;
                            
                            expanded = playlistExpander.expand(files, titles, 
                                    descriptions, trackTypes).build();
                        }
                    }
                }
                
                // Cancellation wins over a finished result, so a cancelled expansion is never made
                // current or saved.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String) null, playlistId);
                } else if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        broadcastPlaylistExpanded(expanded);
                    }
                    
                    if (saveAfterExpanding) {
                        // Saves the expanded object directly rather than reading it back through
                        // currentPlaylist.
                        savePlaylist(expanded, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set before saving starts, so onDestroy() sees SAVING and leaves the loader
                // running.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    /**
     * Saves the playlist to the file, if possible.
     * 
     * @param playlist the playlist to save
     * @param filename the filename to save to
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        // Every failure path ends the same way: a null playlist, a null or empty filename, or an
        // IOException. Each gives ERROR_SAVING plus an error broadcast.
        boolean saved = false;
        
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            
            // Replaces any earlier loader. Cancel and onDestroy() always act on the latest one.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, (String) null);
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // ACTION_CANCEL is still queued by the superclass, but onHandleIntent() does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the current playlist for this application instance from memory. Status is
     * undefined here.
     */
    static Playlist getCurrentPlaylist() {
        return (currentPlaylist);
    }

    /**
     * @return an indication of the playlist manager's current status (convenience function;
     *     just reads the shared preference).
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(KEY_STATUS)) {
                // valueOf() throws IllegalArgumentException if the stored name matches no
                // PlaylistStatus constant, for example after renaming one.
                result = PlaylistStatus.valueOf(
                        prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return (result);
    }

    /**
     * @return an indication of whether the playlist manager is currently expanding 
     *     (convenience function; just reads the shared preference).
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * @return an indication of whether the playlist manager is currently loading 
     *     (convenience function; just reads the shared preference; will also 
     *     return true if the play list manager is currently expanding).
     */
    static boolean isLoading(ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * @return an indication of whether the playlist manager is currently saving or
     *     expanding (convenience function; just reads the shared preference).
     */
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }
    
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sent as the enum name. Receivers turn it back with PlaylistStatus.valueOf().
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }
    
    /**
     * Sets the current playlist before sending, so receivers calling getCurrentPlaylist() already
     * get the expanded one.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            
            // This is where the current playlist is set (for parameterless calls).
            setCurrentPlaylist(playlist);
            
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }
    
    /**
     * playlist must be non-null, since playlist.id is read unconditionally. The LOAD branch only
     * calls this with a loaded playlist.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        
        // This is where the current playlist is set (for parameterless calls).
        setCurrentPlaylist(playlist);
        
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }
    
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }
    
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }
    
    /**
     * Remembers the given status and writes it to our shared preferences file.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        writeStatusPref(KEY_STATUS, status);
    }
    
    private void writeStatusPref(String key, PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putString(key, value.name());
                // commit() writes synchronously. Every setStatus() call shown runs on the worker
                // thread from onHandleIntent(), not on the main thread.
                e.commit();
            }
        }
    }
}
