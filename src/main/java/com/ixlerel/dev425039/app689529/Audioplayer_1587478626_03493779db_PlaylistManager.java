/*
 * Loads, expands and saves playlists as queued intents on the IntentService worker thread,
 * reporting each outcome by local broadcast. Every status change goes both to the status field and
 * to a private SharedPreferences file, which static helpers read back. Loading reads a file
 * through a PlaylistLoader and rejects it when older than a maximum age. Expanding builds a new
 * playlist from currentPlaylist plus four string-array resources, and saving writes
 * currentPlaylist or the expanded result. Cancel intents arrive through onStartCommand on the main
 * thread and reach the worker only through the volatile fields.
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

public class Audioplayer_1587478626_03493779db_PlaylistManager extends IntentService {
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Read and written from both the main thread (onStartCommand, onDestroy) and the worker thread
	 * (onHandleIntent), hence volatile; broadcastError and the not-loaded broadcast send whatever
	 * value it holds at that moment.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader playlistTask;
	private volatile Playlist.PlaylistExpander expandTask;
	/**
	 * Set by a cancel intent and not reset anywhere here, so any later LOAD or EXPAND handled by
	 * the same service instance also ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so it outlives each service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist; it is replaced when a loaded or expanded playlist
	 * is broadcast.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * A max age of 0 turns off the freshness check in loadPlaylist, because that check runs only
	 * when maxAgeMillisecs > 0, so any readable file is accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587478626_03493779db_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	private static final String PREFS_NAME = "com.ixlerel.dev425039.app689529.Audioplayer_1587478626_03493779db.PlaylistManager";
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms; used only when a LOAD intent carries no max-age extra.
	 */
	private static final long MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
	
	private static final String ACTION_PREFIX = "com.ixlerel.dev425039.app689529.Audioplayer_1587478626_03493779db.PlaylistManager.";
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
	// Extras use a shorter prefix than the actions and broadcasts
	private static final String EXTRA_PREFIX = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	// Expansion extras
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	static final String KEY_STATUS = "STATUS";
	
	public Audioplayer_1587478626_03493779db_PlaylistManager() {
		super("Audioplayer_1587478626_03493779db_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// playlistTask also holds the saver created by savePlaylist, so the SAVING check keeps an
		// in-flight save from being cancelled while a pending or running load is stopped.
		if (status != PlaylistStatus.SAVING && playlistTask != null &&
				(playlistTask.isPending() || playlistTask.isRunning())) {
			playlistTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
			expandTask.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet; valueOf throws IllegalArgumentException
	 * for a name that is not a PlaylistStatus constant, though saveStatus only ever stores name().
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(KEY_STATUS)) {
			String statusName = preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			playlistStatus = PlaylistStatus.valueOf(statusName);
		}
		return playlistStatus;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect while
		// onHandleIntent is still busy with an earlier intent instead of waiting its turn.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistTask != null) {
				playlistTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expandTask != null) {
				expandTask.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A missing extra falls back to one day; createLoadIntent always sends 0, which
			// disables the check.
			final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			// loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself, or leaves LOADING
			// if the loader was cancelled.
			final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			
			// A cancelled load is reported as an error, whether or not a playlist was read.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// Also catches a loader cancelled by onDestroy, which changes the task state without
			// setting the cancelled flag.
			if ((playlistTask != null && playlistTask.isCancelled()) ||
					(expandTask != null && expandTask.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// A null playlist here sends PLAYLIST_NOT_LOADED carrying the status loadPlaylist
			// left, such as STALE or NOT_FOUND.
			broadcastPlaylistLoaded(filename, playlist);
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Copied to a local so a concurrent setCurrentPlaylist cannot swap the source partway
			// through expansion.
			final Playlist source = currentPlaylist;
			if (source == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String sourcePlaylistId = source.id;
			// Callers must supply all four ids; an absent one reads as 0, which getStringArray
			// rejects with Resources.NotFoundException, not caught here.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Example: filename null and flag true gives true, and savePlaylist then rejects the
			// null name and broadcasts ERROR_SAVING.
			final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			
			Playlist expandedPlaylist;
			
			if (cancelled) {
				expandedPlaylist = null;
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, source.id);
				return;
			} else {
				final Resources res = getResources();
				if (res == null) {
					expandedPlaylist = null;
				} else {
					expandTask = new Playlist.PlaylistExpander(source.id, source.name);
					if (expandTask == null) {
						expandedPlaylist = null;
					} else {
						final String[] files = res.getStringArray(filesResId);
						final String[] titles = res.getStringArray(titlesResId);
						final String[] descriptions = res.getStringArray(descriptionsResId);
						final String[] trackTypes = res.getStringArray(trackTypesResId);
						// The source's modes and owner are copied onto the expander before expand,
						// so the built playlist carries them over.
						expandTask.loadMode = source.loadMode;
						expandTask.shuffleMode = source.shuffleMode;
						expandTask.repeatMode = source.repeatMode;
						expandTask.ownerClassName = source.ownerClassName;
						final Playlist.PlaylistExpander expander = expandTask.expand(files, titles, descriptions, trackTypes);
						expandedPlaylist = expander.build();
					}
				}
			}
			
			// A cancelled expansion is reported as cancelled instead of as a result.
			if (expandTask != null && expandTask.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, sourcePlaylistId);
				return;
			}
			// Order: status becomes EXPANDED, AudioService is told, the broadcast replaces
			// currentPlaylist, then an optional save moves the status on to SAVING and then SAVED
			// or ERROR_SAVING.
			if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expandedPlaylist);
				broadcastPlaylistExpanded(expandedPlaylist);
				if (saveAfterExpanding) {
					savePlaylist(expandedPlaylist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, sourcePlaylistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever playlist is current at this moment; a null one ends as ERROR_SAVING
			// inside savePlaylist.
			final Playlist playlist = currentPlaylist;
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand.
		}
	}
	
	/**
	 * Returns a playlist only when it is fresh. If the loader is cancelled, null is returned and
	 * the status is left as the caller set it; if it fails without throwing, ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		playlistTask = new Playlist.PlaylistLoader();
		if (playlistTask != null) {
			try {
				final long start = System.currentTimeMillis();
				playlistTask.load(this, filename);
				if (!playlistTask.isCancelled() && !playlistTask.hasFailed()) {
					// Example: a timestamp 25 hours before start with the one-day default gives
					// age 90,000,000 > 86,400,000, so STALE and null; a timestamp later than start
					// gives a negative age, also STALE.
					final long age = start - playlistTask.timestamp;
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						final Playlist playlist = playlistTask.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
						return playlist;
					}
				} else if (playlistTask.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Stored in playlistTask so onDestroy, seeing SAVING, leaves this saver alone.
			playlistTask = new Playlist.PlaylistLoader(playlist);
			if (playlistTask != null) {
				try {
					playlistTask.save(this, filename);
					saved = true;
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached on a null playlist, a null or empty filename, or an IOException from save.
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * commit writes synchronously, so once this returns, getStatus from another component sees the
	 * new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}
	
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist == null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The status name lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart, since
			// no playlist id is sent.
			intent.putExtra(EXTRA_STATUS, status.name());
			intent.putExtra(EXTRA_FILENAME, filename);
			localBroadcastManager.sendBroadcast(intent);
			return;
		}
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending, so receivers calling getCurrentPlaylist find the playlist whose id
		// the intent carries.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		localBroadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Takes the current status, so every caller sets the error or cancelled status before
		// calling this.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Only called from setStatus with KEY_STATUS, the same key getStatus reads.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
}
