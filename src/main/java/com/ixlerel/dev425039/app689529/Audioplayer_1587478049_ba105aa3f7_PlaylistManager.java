/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the Intent action in onHandleIntent. Each job records its progress through
 * setStatus, which updates the volatile status field and also writes the status name to private
 * shared preferences, where the static isLoading, isExpanding and isSaving helpers read it back.
 * Results go out as local broadcasts that carry the filename, the playlist id or the status name.
 * A successful load or expansion is kept in the static loadedPlaylist, which later expand and save
 * requests work on, so a load has to come first. Cancel requests take effect in onStartCommand,
 * outside the worker queue.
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

/**
 * Loads, expands and saves playlists on a background thread and reports the
 * outcome through local broadcasts. The current status is also kept in the
 * shared preferences.
 */
public class Audioplayer_1587478049_ba105aa3f7_PlaylistManager extends IntentService {
	
	/**
	 * Broadcast and command actions are built from the getActionPrefix string, while the extras
	 * use fixed literal keys.
	 */
	private final static String BROADCAST_ACTION_ERROR = getActionPrefix() + "broadcast.ERROR";
	private final static String BROADCAST_ACTION_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private final static String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private final static String BROADCAST_ACTION_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	private final static String BROADCAST_ACTION_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private final static String EXTRA_STATUS = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.STATUS";
	private final static String EXTRA_PLAYLIST_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.PLAYLIST_ID";
	private final static String EXTRA_FILENAME = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME";
	private final static String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private final static String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private final static String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    
    private final static String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private final static String EXTRA_FILES_RES_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private final static String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private final static String ACTION_SAVE = getActionPrefix() + "action.SAVE";

	/**
	 * Set by a cancel request on the main thread and read by the worker thread, hence volatile;
	 * once set, it stays true for the life of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last value passed to setStatus; broadcastError and the not-loaded
	 * broadcast send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Holds the current loader, which each load or save replaces; it is kept in a field so that
	 * onStartCommand and onDestroy can cancel the job from another thread.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expandTask;

	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static, so the playlist outlives each service instance within the process and other classes
	 * can reach it through getLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;

	public Audioplayer_1587478049_ba105aa3f7_PlaylistManager() {
		super("Audioplayer_1587478049_ba105aa3f7_PlaylistManager");
	}

	/**
	 * Reports every failure and cancellation under one action, so receivers tell the cases apart
	 * by the status extra; a null filename or id is left out rather than put as null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	static void setLoadedPlaylist(Playlist loadedPlaylist) {
		Audioplayer_1587478049_ba105aa3f7_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}

	static boolean isExpanding(ContextWrapper cw) {
		PlaylistStatus storedStatus = readStatus(cw);
		return storedStatus == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts here and also in isSaving; a status that was never stored reads as UNKNOWN,
	 * so all three helpers return false.
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus storedStatus = readStatus(cw);
		return storedStatus == PlaylistStatus.LOADING || storedStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus storedStatus = readStatus(cw);
		return storedStatus == PlaylistStatus.SAVING || storedStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * A max age of 0 makes loadPlaylist accept a stored playlist of any age, whereas a load intent
	 * without this extra gets a one-day limit in onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587478049_ba105aa3f7_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
	}

	/**
	 * Reads back the name that saveStatus wrote to the same preferences file; valueOf would throw
	 * for a string that is not a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = cw.getSharedPreferences(
				"com.ixlerel.dev425039.app689529.Audioplayer_1587478049_ba105aa3f7.PlaylistManager", MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS")) {
			String stored = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(stored);
		}
		return result;
	}

	public static String getActionPrefix() {
		return "com.ixlerel.dev425039.app689529.Audioplayer_1587478049_ba105aa3f7.PlaylistManager.";
	}

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
		// Destroying the service cancels an unfinished load, but not while the status is SAVING,
		// because savePlaylist reuses the loadTask field for its save.
		if (status != PlaylistStatus.SAVING && loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
			loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
        if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
        	expandTask.cancel();
        }
        super.onDestroy();
    }

	/**
	 * Returns a playlist only when loading succeeds and the stored timestamp is recent enough.
	 * Every other outcome returns null, with the status set to STALE, NOT_FOUND or ERROR_LOADING,
	 * or left at LOADING when the loader was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;

		loadTask = new Playlist.PlaylistLoader();
		if (loadTask == null) {
			return result;
		}

		try {

			long start = System.currentTimeMillis();

			loadTask.load(this, filename);

			if (!loadTask.isCancelled() && !loadTask.hasFailed() ) {
				
				// A max age of zero or less accepts a playlist of any age
				long diff = start - loadTask.timestamp;
				if (maxAgeMillis <= 0L || (diff >= 0L && diff <= maxAgeMillis)) {
					result = loadTask.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					
					// The audio service is told about the playlist here, before onHandleIntent
					// stores it in loadedPlaylist and broadcasts it.
					AudioService.onPlaylistLoaded(result);
				}
				else {
					setStatus(PlaylistStatus.STALE);
				}
				
			}
			else if (loadTask.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			setStatus(PlaylistStatus.ERROR_LOADING);
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * A null or empty filename is rejected before loadTask is touched. Success sets SAVED and
	 * sends the saved broadcast; an IOException sets ERROR_SAVING and sends an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		
		// A loader that wraps the given playlist does the writing, and it replaces any earlier
		// load task held in the field.
		loadTask = new Playlist.PlaylistLoader(playlist);
		if (loadTask == null) {
			return;
		}

		try {

			loadTask.save(this, filename);

			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			
		} catch (IOException e) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			e.printStackTrace();
		}

	}
	
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences sp = getSharedPreferences(
				"com.ixlerel.dev425039.app689529.Audioplayer_1587478049_ba105aa3f7.PlaylistManager", MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously on the worker thread, so a readStatus call made
				// after it returns sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Every status change goes through here, which keeps the field and the stored copy equal.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;
		saveStatus("STATUS", value);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				// Get the filename and max age parameters from the Intent
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent, the max age defaults to one day.
				final long maxAge = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					// Missing filename: raise a broadcast event with 
					// status = PlaylistStatus.ERROR_LOADING.
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked only after loading returns, so a cancel that comes
					// during a load reports CANCELLED_LOADING even if a playlist was built, and
					// that playlist is neither stored nor broadcast as loaded.
					if (cancelled || (loadTask != null && loadTask.isCancelled()) || 
							(expandTask != null && expandTask.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						// Loading was cancelled, so raise a broadcast event 
						// with status = PlaylistStatus.CANCELLED_LOADING.
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						// Raise a new broadcast event to notify the loaded 
						// playlist is ready for it.
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = playlist; // Store the playlist
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else {
						// Reached when loading gave no playlist; the status extra is then STALE,
						// NOT_FOUND or ERROR_LOADING.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} 
            else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	// Expand the loaded playlist with the items listed in the 
            	// string array resources given by the Intent.
            	
            	final Playlist audioPlaylist = loadedPlaylist;
            	if (audioPlaylist == null) {
            		// Nothing has been loaded that could be expanded
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            		return;
            	}
            	
            	Playlist expandedPlaylist = null;
            	
            	final String id = audioPlaylist.id;
            	// A missing resource-id extra reads as 0, which getStringArray does not accept as
            	// a resource, so all four ids must be supplied.
            	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            	final String targetFilename = intent.getStringExtra(EXTRA_FILENAME);
            	// A null target filename passes the empty check, so saving then depends only on
            	// the boolean extra, and savePlaylist reports ERROR_SAVING.
            	final boolean save = !"".equals(targetFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            	if (cancelled) {
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		broadcastError(null, id);
            		return;
            	}
            	else {

            		final Resources resources = getResources();
            		if (resources != null) {

            			// The expander takes the id and name, plus the modes and owner class set
            			// below, from the source playlist, so the expanded playlist keeps them.
            			expandTask = new Playlist.PlaylistExpander(audioPlaylist.id, audioPlaylist.name);
            			if (expandTask != null) {

            				final String[] urls = resources.getStringArray(filesResId); 
            				final String[] titles = resources.getStringArray(titlesResId);
            				final String[] descriptions = resources.getStringArray(descriptionsResId);
            				final String[] trackTypes = resources.getStringArray(trackTypesResId);

            				expandTask.loadMode = audioPlaylist.loadMode;
            				expandTask.shuffleMode = audioPlaylist.shuffleMode;
            				expandTask.repeatMode = audioPlaylist.repeatMode;
            				expandTask.ownerClassName = audioPlaylist.ownerClassName;
            				expandedPlaylist = expandTask.expand(urls, titles, descriptions, trackTypes).build();

            			}
            		}
            	}

                // A cancel during expansion takes precedence over a built result, which is then
                // dropped without being stored.
                if (expandTask != null && (expandTask.isCancelled())) {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                }
                else if (expandedPlaylist != null) {
                	setStatus(PlaylistStatus.EXPANDED);
                	
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					// Raise a broadcast event to notify the expanded 
					// playlist is ready for it.
                	if (expandedPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						loadedPlaylist = expandedPlaylist; // Store the playlist
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
                	}
                	
					// The save runs after the expanded broadcast, so the status moves from
					// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
					if (save) {
						savePlaylist(expandedPlaylist, targetFilename);
					}
                }
            	else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, id);
            	}
            } 
            else if (ACTION_SAVE.equals(action)) {
            	// SAVING is set here and again inside savePlaylist; a save request with nothing
            	// loaded ends in ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
            	Playlist playlist = loadedPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } 
            else if (ACTION_CANCEL.equals(action)) {
            	// Cancelling is handled in onStartCommand
            }
		}

	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
            	cancelled = true;

            	// Stop any running load, save or expansion
            	if (loadTask != null) {
           			loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            	}
            	
            	if (expandTask != null) {
           			expandTask.cancel();
            	}
            	
            	stopSelf();
            }
        }
        // Every intent, cancel included, is also handed to IntentService, which queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
    
}
