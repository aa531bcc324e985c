/*
 * Runs playlist jobs on an IntentService worker thread: loading a playlist file with an optional
 * age limit, expanding the current playlist from string-array resources, and saving it back to a
 * file. Each job moves a status through setStatus, which keeps it in a volatile field and in
 * private SharedPreferences, so the static readStatus helpers can report progress to other
 * components. Results go out as local broadcasts carrying the filename, playlist id or status
 * name. Loaded or expanded playlists are handed to AudioService and stored in the static current
 * playlist shared with callers. A CANCEL intent is acted on in onStartCommand, on the main thread,
 * while a job runs.
 */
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

public class Audioplayer_1587477504_6f4801dc5c_PlaylistManager extends IntentService {
    
    /**
     * Every action and broadcast name starts with getActionPrefix(). Since these fields are
     * private, code outside this class can only match them by joining that prefix with the same
     * suffix.
     */
    private static final String ACTION_LOAD          = getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND        = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE          = getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL        = getActionPrefix() + "action.CANCEL";

    private static final String PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_MANAGER_ERROR = getActionPrefix() + "broadcast.ERROR";

    /**
     * Package-visible extra keys, used both in the intents this service receives and in the
     * broadcasts it sends.
     */
    static final String PARAM_ARG_FILENAME = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME";
    static final String PARAM_ARG_MAX_AGE_MILLISECS = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String PARAM_ARG_STATUS = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.STATUS";
    static final String PARAM_ARG_PLAYLIST_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.PLAYLIST_ID";
    
    /**
     * Extras read only by the EXPAND branch; the four resource ids default to 0 when absent.
     */
    private static final String PARAM_ARG_FILES_RES_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILES_RES_ID";
    private static final String PARAM_ARG_TITLES_RES_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.TITLES_RES_ID";
    private static final String PARAM_ARG_DESCRIPTIONS_RES_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String PARAM_ARG_TRACK_TYPES_RES_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String PARAM_ARG_SAVE_AFTER_EXPANDING = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * createLoadIntent always puts 0, which turns the age check off, so this one-day default
     * applies only to LOAD intents that carry no max-age extra.
     */
    private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS; // one day
    
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives each service instance; EXPAND and SAVE work on whatever a previous
     * load, expand or setCurrentPlaylist call stored here.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and never reset on this instance, so later LOAD and EXPAND jobs
     * handled by the same instance also report a cancel.
     */
    private volatile boolean cancelled;
    /**
     * Kept in fields so that onStartCommand and onDestroy can reach the loader or expander of the
     * job in flight.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

    public Audioplayer_1587477504_6f4801dc5c_PlaylistManager() {
        super("Audioplayer_1587477504_6f4801dc5c_PlaylistManager");
    }

    /**
     * Builds a LOAD intent with max age 0, so loadPlaylist accepts the file however old its
     * timestamp is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587477504_6f4801dc5c_PlaylistManager.class);
        intent.putExtra(PARAM_ARG_FILENAME, filename);
        intent.putExtra(PARAM_ARG_MAX_AGE_MILLISECS, 0l);
        return intent;
    }
    
    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed. All but a
     * cancel set their own status (a failure without an exception gives ERROR_LOADING). On cancel
     * the status stays as the caller set it (LOADING).
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        
        playlistLoader = new Playlist.PlaylistLoader();
        if(playlistLoader == null)
            return playlist;

        try {
            // Read before load(), so time spent opening does not add to the file's age.
            final long now = System.currentTimeMillis();
            playlistLoader.load(this, filename);
            if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                // Age check example: with now at 1,000,000 and a timestamp of 400,000 the age is
                // 600,000 ms, accepted for any limit of 600,000 or more; a limit of 0 or less
                // accepts any file.
                final long fileAge = now - playlistLoader.timestamp;
                //negative fileAge signifies error (i.e. future date)
                if(maxAgeMillisecs <= 0l || (fileAge >= 0l && fileAge <= maxAgeMillisecs)) {
                    // Only an accepted file becomes a Playlist, and it is given to AudioService
                    // here, before onHandleIntent broadcasts it or stores it as current.
                    playlist = playlistLoader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);

                    AudioService.onPlaylistLoaded(playlist);
                } else
                    setStatus(PlaylistStatus.STALE);
            } else if (playlistLoader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch(FileNotFoundException e) {
            // FileNotFoundException is caught before IOException, so a missing file reports
            // NOT_FOUND instead of ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;    
    }
    
    /**
     * Reads the status last written by setStatus from any service instance; with no stored value
     * it returns UNKNOWN, and a stored name that matches no constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        // Same preferences file and key as putStatus; the two must stay in step or readers always
        // see UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev425039.app689529.Audioplayer_1587477504_6f4801dc5c.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())); 
        
        return status;
    }
    
    /**
     * Called from the static field initialisers above, so it must not depend on instance state.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev425039.app689529.Audioplayer_1587477504_6f4801dc5c.PlaylistManager.";
    }
    
    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * Needs a non-null playlist and a non-empty filename; otherwise, or when save throws
     * IOException, control falls through to ERROR_SAVING and an error broadcast carrying the
     * filename. Success sets SAVED, broadcasts PLAYLIST_SAVED and returns early to skip that tail.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if(pl != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replaces the loader field, so a CANCEL arriving now sets this save loader's state to
            // CANCELLED, while onDestroy leaves it untouched as long as the status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(pl);
            if(playlistLoader == null)
                return;
            
            try {
                playlistLoader.save(this, filename);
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
     * Field first, then preferences; broadcastError reads the field, so every caller sets the
     * status before broadcasting an error.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }
    
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(PARAM_ARG_FILENAME, filename);
        
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * commit writes synchronously before returning; every setStatus call comes from the worker
     * thread, so this does not block the main thread.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev425039.app689529.Audioplayer_1587477504_6f4801dc5c.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }
    
    /**
     * Error broadcasts carry the current status name, which is how receivers tell a cancel, a
     * missing current playlist or a save failure apart; filename and playlist id are added only
     * when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_MANAGER_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(PARAM_ARG_STATUS, status.name());
        if(filename != null)
            intent.putExtra(PARAM_ARG_FILENAME, filename);
        if(playlistId != null)
            intent.putExtra(PARAM_ARG_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(intent);
    }
    
    static Playlist getCurrentPlaylist() { 
        return currentPlaylist;
    }    
    
    /**
     * These read the persisted status, not the field, so they work from any ContextWrapper without
     * a service instance. isLoading and isSaving both also count EXPANDING, and an EXPAND job can
     * go on to save.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast helper uses this manager, and onCreate runs before any intent reaches
        // onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // An unfinished loader is cancelled by setting its state directly, except while the status
        // is SAVING; an unfinished expander is cancelled whatever the status.
        if(status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning()))
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

        if(playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();

        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so isLoading reports true even
                // for a request that fails at once.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(PARAM_ARG_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(PARAM_ARG_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
                
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                
                // The cancel check comes before the result check, so a CANCEL that arrives during
                // the load turns even a successful load into CANCELLED_LOADING, and the playlist
                // is not stored as current.
                if(this.cancelled ||
                        (playlistLoader != null && playlistLoader.isCancelled()) ||
                        (playlistExpander != null && playlistExpander.isCancelled())) {
                    
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if(playlist != null) {
                    if(playlist != null) {
                        //Broadcast success and playlist name
                        Intent succIntent = new Intent();
                        succIntent.setAction(PLAYLIST_LOADED);
                        succIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        // Stored as current before the broadcast is sent, so a receiver that calls
                        // getCurrentPlaylist sees the new playlist.
                        setCurrentPlaylist(playlist);
                        succIntent.putExtra(PARAM_ARG_FILENAME, filename);
                        succIntent.putExtra(PARAM_ARG_PLAYLIST_ID, playlist.id);
                        
                        broadcastManager.sendBroadcast(succIntent);
                    }
                } else {
                    // The STATUS extra tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                    Intent failedIntent = new Intent();
                    failedIntent.setAction(PLAYLIST_NOT_LOADED);
                    failedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    
                    failedIntent.putExtra(PARAM_ARG_STATUS, status.name());
                    failedIntent.putExtra(PARAM_ARG_FILENAME, filename);
                    
                    broadcastManager.sendBroadcast(failedIntent);                    
                }
            } else if(ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Copied to a local so a concurrent setCurrentPlaylist cannot swap the playlist
                // mid-job; a null current playlist ends the job with ERROR_EXPANDING and an error
                // broadcast without filename or id.
                final Playlist cpl = currentPlaylist;
                if (cpl == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                
                Playlist playlist = null;
                final String cplId = cpl != null ? cpl.id : null;

                final int filesResId = intent.getIntExtra(PARAM_ARG_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(PARAM_ARG_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(PARAM_ARG_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(PARAM_ARG_TRACK_TYPES_RES_ID, 0);

                
                boolean save = false;
                // A missing filename extra gives null, which still passes the empty-string test,
                // so the save flag is read and savePlaylist later rejects the null name with
                // ERROR_SAVING. An empty filename forces save to false.
                String filename = intent.getStringExtra(PARAM_ARG_FILENAME);
                if(!"".equals(filename)) {
                    save = intent.getBooleanExtra(PARAM_ARG_SAVE_AFTER_EXPANDING, false);
                }

                
                // The cancelled flag is checked once, before expansion starts; a cancel during
                // expansion shows up through the expander's own isCancelled in the check below.
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, cplId);
                    return;
                } else if (cpl != null) {
                    Resources r = getResources();
                    if(r != null) {
                        playlistExpander = new Playlist.PlaylistExpander(cpl.id, cpl.name);
                        if(playlistExpander != null) {
                            // Carries the current playlist's load, shuffle and repeat modes and
                            // owner class into the expanded playlist.
                            playlistExpander.loadMode = cpl.loadMode;
                            playlistExpander.shuffleMode = cpl.shuffleMode;
                            playlistExpander.repeatMode = cpl.repeatMode;
                            playlistExpander.ownerClassName = cpl.ownerClassName;
                            
                            // Each resource id is turned into a string array here, and the four
                            // arrays go to expand in this order; build() then yields the new
                            // playlist.
                            String[] files = r.getStringArray(filesResId),
                                    titles = r.getStringArray(titlesResId),
                                    descriptions = r.getStringArray(descriptionsResId),
                                    trackTypesStrings = r.getStringArray(trackTypesResId);

                            playlist = playlistExpander.expand(files, titles, descriptions, trackTypesStrings).build();
                        }
                    }
                }
                
                // A cancelled expander wins over a built playlist, and the error carries the id of
                // the playlist that was being expanded.
                if((playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, cplId);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
        
                    // AudioService gets the expanded playlist before the current one is replaced
                    // and the broadcast is sent. The save, if requested, runs last, so its SAVING,
                    // SAVED or ERROR_SAVING status replaces EXPANDED.
                    AudioService.onPlaylistExpanded(playlist);

                    if(playlist != null) {
                        //Broadcast success and playlist name
                        Intent succIntent = new Intent();
                        succIntent.setAction(PLAYLIST_EXPANDED);
                        succIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        setCurrentPlaylist(playlist);
                        succIntent.putExtra(PARAM_ARG_PLAYLIST_ID, playlist.id);
                        
                        broadcastManager.sendBroadcast(succIntent);
                    }
                    
                    if(save)
                        savePlaylist(playlist, filename);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, cplId);
                }
        
            } else if(ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                
                // Saves whatever is current; with none stored, savePlaylist reports ERROR_SAVING.
                Playlist pl = currentPlaylist;
                String filename = intent.getStringExtra(PARAM_ARG_FILENAME);
                savePlaylist(pl, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread as soon as the intent arrives, while
            // onHandleIntent would see it only after the running job ends. The loader is marked
            // cancelled through its state field and the expander through cancel().
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                
                if(playlistLoader != null)
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                if(playlistExpander != null)
                    playlistExpander.cancel();

                // Stopping the service leads to onDestroy, which repeats the loader and expander
                // checks.
                stopSelf();
            }
        }

        // The CANCEL intent is still passed to super, which queues it like any other; its
        // onHandleIntent branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
