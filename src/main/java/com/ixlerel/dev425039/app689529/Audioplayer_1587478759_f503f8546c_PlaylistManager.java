/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a local broadcast. Progress is recorded as a PlaylistStatus, held
 * both in mStatus and in a private SharedPreferences entry, so static queries such as isLoading
 * can read it without a running service. The loaded or expanded playlist lives in a static field
 * that ACTION_EXPAND and ACTION_SAVE then work on. Cancel requests skip the queue: onStartCommand
 * sets a flag and cancels the live loader or expander, and the worker checks for cancellation
 * after each step.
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

import com.ixlerel.dev425039.app689529.Playlist.PlaylistExpander;
import com.ixlerel.dev425039.app689529.Playlist.PlaylistLoader;
import com.ixlerel.dev425039.app689529.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1587478759_f503f8546c_PlaylistManager extends IntentService {

    /**
     * Shared root for action, broadcast and preference names; every use appends the
     * PlaylistManager suffix to it.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev425039.app689529.Audioplayer_1587478759_f503f8546c.";
    /**
     * The preferences file name is built from ACTION_PREFIX. Changing either constant makes
     * getStatus read a new, empty file, so it reports UNKNOWN until a status is written again.
     */
    private static final String PREF_KEY_BASE = ACTION_PREFIX + "PlaylistManager";
    /**
     * The only key in that file. It stores the PlaylistStatus name rather than its ordinal, so
     * reordering the enum constants keeps stored values readable.
     */
    private static final String PREF_KEY_STATUS = "STATUS";

	/**
	 * Every action and broadcast name below starts with this string, so a receiver can match all
	 * of them on this one prefix.
	 */
	public static String getActionPrefix(){
		return ACTION_PREFIX + "PlaylistManager.";
	}
    /**
     * Extra keys use their own prefix rather than ACTION_PREFIX, so senders must build extras from
     * these constants.
     */
    private static final String EXTRA_PREFIX = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.";

    /**
     * Actions handled in onHandleIntent. For example, ACTION_LOAD ends in
     * ".PlaylistManager.action.LOAD", so it also starts with the getActionPrefix string.
     */
    private static final String ACTION_LOAD =
            ACTION_PREFIX + "PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
            ACTION_PREFIX + "PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND =
            ACTION_PREFIX + "PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL =
            ACTION_PREFIX + "PlaylistManager.action.CANCEL";

    /**
     * All outgoing broadcasts go through LocalBroadcastManager, so they reach only receivers
     * registered with that manager inside this app process.
     */
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "PlaylistManager.broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Int extras naming string-array resources for ACTION_EXPAND; the four arrays are read and
     * passed to the expander together.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    /**
     * Carries playlist.id in the loaded and expanded broadcasts, and in the error broadcasts from
     * the expand path.
     */
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * Read only for ACTION_EXPAND, and not read at all when the filename extra is an empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    /**
     * A long value. Any value of 0 or less turns off the age check in loadPlaylist, because that
     * check needs a positive limit.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * Holds a PlaylistStatus name taken from mStatus; set on error and not-loaded broadcasts,
     * never on success broadcasts.
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * These are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent reads them on the worker thread.
     */
    private volatile boolean mCancelled;
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader of the most recent load or save. onStartCommand and onDestroy reach it from
     * the main thread.
     */
    private volatile PlaylistLoader loader;
    /**
     * Set by ACTION_EXPAND. onStartCommand cancels it on any cancel request; onDestroy cancels it
     * only while it is pending or running.
     */
    private volatile PlaylistExpander expander;
    /**
     * Assigned in onCreate, which runs before any intent reaches onHandleIntent, so the send
     * helpers can use it without a null check.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * This is static so the playlist outlives the service. IntentService stops after its queue
     * empties, and the next start creates a new instance.
     */
    private static Playlist currentPlaylist;

    /**
     * The name passed to super labels the worker thread that IntentService creates.
     */
    public Audioplayer_1587478759_f503f8546c_PlaylistManager() {
        super("Audioplayer_1587478759_f503f8546c_PlaylistManager");
    }

    /**
     * Max age 0 turns off the staleness check in loadPlaylist. An intent with no max-age extra
     * falls back to one day instead.
     */
    static Intent createLoadIntent(final Context ctx, final String filename) {
        // The intent names this class explicitly, so it is delivered to this service whatever
        // other components may handle the action.
        Intent intent = new Intent(ACTION_LOAD,
                null, ctx, Audioplayer_1587478759_f503f8546c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the stored playlist is stale, missing, unreadable or cancelled. The reason
     * is then left only in mStatus and the stored preference.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        // Stays null and is returned as null on every path except a fresh, successful load.
        Playlist playlist = null;
        // The new loader is published to the volatile field before load starts, so onStartCommand
        // can cancel it while the file is being read.
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before load, so the age does not include the time spent
                // reading the file.
                long loadStart = System.currentTimeMillis();
                loader.load(this, filename);
                // When the loader was cancelled but did not fail, no status is set here. It stays
                // LOADING, and onHandleIntent then reports CANCELLED_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Both times are in epoch milliseconds. Saved at 1,000,000 and loaded at
                    // 87,401,000 gives an age of 86,400,000, which passes a one-day limit exactly;
                    // one millisecond more makes it STALE.
                    long age = loadStart - loader.timestamp;
                    // A negative age means the stored time lies after the load started, and it is
                    // treated as stale too.
                    if ((maxAgeMilliSecs > 0L) && ((age < 0L) || (age > maxAgeMilliSecs))) {
                        // the stored playlist is older than allowed
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told before onHandleIntent stores and broadcasts the
                    // playlist.
                    AudioService.onPlaylistLoaded(playlist);
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException and is caught first, so a
                // missing file gives NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the stored preference, not mStatus, so it works without a service instance. It may
     * return a value left by an earlier run, and UNKNOWN when nothing is stored.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        // Opens the same private preferences file that putStatusPref writes.
        SharedPreferences sp = context.getSharedPreferences(PREF_KEY_BASE, Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains(PREF_KEY_STATUS)) {
                // valueOf throws if the stored name is no longer an enum constant, so renaming a
                // PlaylistStatus constant breaks reading older stored values.
                playlistStatus = PlaylistStatus.valueOf(
                        sp.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return playlistStatus;
    }

    /**
     * Replaces the static playlist that ACTION_EXPAND and ACTION_SAVE work on. It changes no
     * status and sends no broadcast.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, sets ERROR_SAVING and passes whatever filename
     * was given.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }

        // SAVING is stored before the write, so isSaving is true while the file is written.
        setStatus(PlaylistStatus.SAVING);
        // Replacing the loader field means a later cancel or onDestroy sees this saving loader,
        // not an earlier loading one.
        loader = new PlaylistLoader(playlist);

        try {
            if (loader != null) {
                // If save throws, SAVED is never set and no saved broadcast goes out; the catch
                // reports ERROR_SAVING instead.
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
            }
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }

    /**
     * Announces a finished save with the filename that was written; unlike the error broadcast, it
     * carries no status extra.
     */
    private void sendSavedBroadcast(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Keeps the field and the preference in step. The field feeds error intents; the preference
     * feeds the static is* queries.
     */
    private void setStatus(PlaylistStatus status) {
        mStatus = status;
        putStatusPref(PREF_KEY_STATUS, status);
    }

    /**
     * Writes the enum's name, which getStatus turns back into a constant with valueOf.
     */
    private void putStatusPref(final String key, final PlaylistStatus value) {
        SharedPreferences sp = getSharedPreferences(PREF_KEY_BASE, Context.MODE_PRIVATE);
        if (sp != null) {
            final SharedPreferences.Editor e = sp.edit();
            if (e != null) {
                e.putString(key, value.name());
                // commit() writes synchronously, so the status is stored before the caller builds
                // its next intent.
                e.commit();
            }
        }
    }

    /**
     * The status extra comes from mStatus, so setStatus has to run before this method.
     */
    private void sendErrorBroadcast(final String filename, final String playlistId) {
        // A null filename or playlistId is left out rather than sent as a null extra. The expand
        // path passes only an id, while the load and save paths pass only a filename.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, mStatus.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns the last playlist that was loaded, expanded or set, or null if none of these has
     * happened yet.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Each of the three is* queries reads only the stored status, so it reflects the last status
     * written by any instance of this service.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus ps = getStatus(context);
        // EXPANDING counts as both loading and saving, because an expand can end with a save.
        return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus ps = getStatus(context);
        return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While mStatus is SAVING, the loader is not marked cancelled here.
        if (mStatus != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = LoaderState.CANCELLED;
        }
        // An expander is cancelled here only while it is pending or running, so one that has
        // already finished keeps its state.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * @param intent the Intent that contains the client's request
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing and sends no broadcast.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before anything else, so a failure at any later step overwrites it
            // with the specific result.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // defaults to one day
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAge);
            // onStartCommand may set any of these during the load. Each one turns the result into
            // CANCELLED_LOADING, even when a playlist was built.
            if (mCancelled || (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }
            if (playlist != null) {
                if (playlist != null) {
                    // The status stays FRESH as set in loadPlaylist, and this broadcast carries no
                    // status extra.
                    Intent outIntent = new Intent();
                    outIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    outIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The playlist is stored before the intent goes out, so code reacting to
                    // BROADCAST_PLAYLIST_LOADED already gets it from getCurrentPlaylist.
                    Audioplayer_1587478759_f503f8546c_PlaylistManager.currentPlaylist = playlist;
                    outIntent.putExtra(EXTRA_FILENAME, filename);
                    outIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(outIntent);
                }
            } else {
                // Reached when loadPlaylist returned null. mStatus is then STALE, NOT_FOUND or
                // ERROR_LOADING, and that name is sent in EXTRA_STATUS.
                Intent outIntent = new Intent();
                outIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                outIntent.addCategory(Intent.CATEGORY_DEFAULT);
                outIntent.putExtra(EXTRA_STATUS, mStatus.name());
                outIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(outIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expanding works on the playlist already in memory. With none, it fails before any
            // extras are read.
            final Playlist oldPlaylist = currentPlaylist;
            if (oldPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, null);
                return;
            }
            final String oldPlaylistId = oldPlaylist.id;
            // All four array ids must be supplied. The default 0 is not a resource id, and
            // getStringArray throws for it.
            final int filesArrayResId =
                    intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesArrayResId =
                    intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsArrayResId =
                    intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesArrayResId =
                    intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            boolean wantSave = false;
            // An empty filename turns off saving after the expand.
            if (!"".equals(filename)) {
                // A missing filename extra is null rather than empty, so the save flag is still
                // read here; savePlaylist then reports ERROR_SAVING for the null filename.
                wantSave = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            }

            Playlist playlist = null;
            // A cancel that arrived before this point stops the expand before any resources are
            // read.
            if (mCancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, oldPlaylist.id);
                return;
            } else if (oldPlaylist != null) {
                Resources res = getResources();
                if (res != null) {
                    // The expander is published to the volatile field before the arrays are read,
                    // so a cancel from onStartCommand can reach it during the expand.
                    expander = new PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
                    if (expander != null) {
                        String[] fileNames = res.getStringArray(filesArrayResId);
                        String[] titles = res.getStringArray(titlesArrayResId);
                        String[] descriptions = res.getStringArray(descriptionsArrayResId);
                        String[] trackTypes = res.getStringArray(trackTypesArrayResId);
                        // The new playlist keeps the old one's id, name, modes and owner class;
                        // only the track lists come from the resource arrays.
                        expander.loadMode = oldPlaylist.loadMode;
                        expander.shuffleMode = oldPlaylist.shuffleMode;
                        expander.repeatMode = oldPlaylist.repeatMode;
                        expander.ownerClassName = oldPlaylist.ownerClassName;
                        playlist =
                                expander.
                                        expand(fileNames, titles, descriptions, trackTypes).
                                        build();
                    }
                }
            }
            // This is checked before the null test on playlist, so a cancel during the expand
            // reports CANCELLED_EXPANDING rather than ERROR_EXPANDING.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, oldPlaylistId);
                return;
            }
            if (playlist != null) {
                // EXPANDED is stored and AudioService is told before the broadcast goes out.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlist);
                if (playlist != null) {
                    Intent outIntent = new Intent();
                    outIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    outIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The playlist is stored before the intent goes out, as in the load path.
                    Audioplayer_1587478759_f503f8546c_PlaylistManager.currentPlaylist = playlist;
                    outIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(outIntent);
                }
                // The save runs after the expanded intent, so listeners see EXPANDED before any
                // SAVED or error from the save.
                if (wantSave) {
                    savePlaylist(playlist, filename);
                }
            } else {
                // Reached when getResources returned null or when build produced no playlist.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, oldPlaylistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever playlist is current. If that is null, the result is ERROR_SAVING.
            savePlaylist(currentPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancelling has to act here on the main thread. IntentService queues intents, so a cancel
        // handled in onHandleIntent would run only after the work it should stop.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Set on the main thread and read by the worker between steps. Nothing in this class
            // sets it back to false.
            mCancelled = true;
            if (loader != null) {
                loader.state = LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf leads to onDestroy; intents still queued behind the current one are not
            // handled.
            stopSelf();
        }
        // The super call still queues the cancel intent, which onHandleIntent then ignores.
        return super.onStartCommand(intent, flags, startId);
    }
}
