/*
 * Loads, expands and saves playlists on a background worker and reports each outcome to local
 * broadcast receivers. onStartCommand runs on the main thread and intercepts CANCEL intents by
 * setting the cancelled flag and cancelling any live loader or expander, while onHandleIntent
 * handles LOAD, EXPAND and SAVE one intent at a time. Every step records progress through
 * setStatus, both in the volatile status field and in private SharedPreferences, so other
 * components can query it with readStatus and the isX helpers. A successful load or expand stores
 * its playlist in the static currentPlaylist and hands it to AudioService; EXPAND then reads that
 * playlist and SAVE writes it out.
 */
package com.ixlerel.dev425039.app689529;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * As an IntentService, queued intents reach onHandleIntent one at a time on a single worker
 * thread, so a LOAD, an EXPAND and a SAVE never overlap within one instance.
 */
public class Audioplayer_1587478221_81d20f7361_PlaylistManager extends IntentService {

	private static final String PKG_NAME = "com.ixlerel.dev425039.app689529.Audioplayer_1587478221_81d20f7361";
	
	private static final String ACTION_PREFIX = PKG_NAME + ".PlaylistManager.";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";	
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String BROADCAST_PREFIX = PKG_NAME + ".PlaylistManager.broadcast.";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";	
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
		
	private static final String EXTRAS_PREFIX = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.";	
	public static final String EXTRA_FILENAME = EXTRAS_PREFIX + "FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRAS_PREFIX + "PLAYLIST_ID";	
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRAS_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRAS_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRAS_PREFIX + "TITLES_RES_ID";	
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRAS_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRAS_PREFIX + "TRACK_TYPES_RES_ID";	
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRAS_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = EXTRAS_PREFIX + "STATUS";
		
	/**
	 * Drops the trailing dot from ACTION_PREFIX, so the preferences file is named PKG_NAME +
	 * ".PlaylistManager".
	 */
	private static final String PREFERENCES_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - ".".length());
	private static final String PREFERENCES_STATUS = "STATUS";
		
	private static final long DEFAULT_CACHE_DAYS = 1;
	/**
	 * Used when a LOAD intent has no max-age extra: 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms,
	 * computed in long because DEFAULT_CACHE_DAYS is a long.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISEC = (DEFAULT_CACHE_DAYS * 24 * 60 * 60 * 1000);
			
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
	 * setStatus keeps it equal to the persisted copy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by a CANCEL intent and checked on the worker; nothing in this class
	 * clears it again.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Replaced by each load and each save, so a cancel always targets the most recent loader.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	// Builds an intent that loads the given playlist file regardless of its age
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587478221_81d20f7361_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 switches off the staleness check in loadPlaylist, which only applies it
		// when maxAgeMS > 0.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	/**
	 * Static, so it outlives any single service instance; it is set after a successful load or
	 * expand and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	private LocalBroadcastManager broadcaster;

    public Audioplayer_1587478221_81d20f7361_PlaylistManager() {
        super("Audioplayer_1587478221_81d20f7361_PlaylistManager");
    }
    
    @Override  
	protected void onHandleIntent(Intent intent) {
        // A null intent or an intent without an action falls through every branch and does
        // nothing.
        final String action = intent != null ? intent.getAction() : null; 
		
        if (action != null) {
        	if (ACTION_LOAD.equals(action)) {
        		setStatus(PlaylistStatus.LOADING);
        		final String filename = intent.getStringExtra(EXTRA_FILENAME);
        		final long maxAgeMS = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISEC);
        		if (filename != null && !"".equals(filename)) {
        			final Playlist playlist = loadPlaylist(filename, maxAgeMS);
        			// The result is only reported when neither the service nor the current loader
        			// or expander was cancelled; otherwise CANCELLED_LOADING is broadcast even if
        			// a playlist was read.
        			if (!cancelled && (this.playlistLoader == null || !this.playlistLoader.isCancelled()) && 
        					(this.playlistExpander == null || !this.playlistExpander.isCancelled())) {
        				if (playlist != null) {
    						// Notify receivers we've received our playlist
    						if (playlist != null) {
    							final Intent brodacastIntent = new Intent();
    							brodacastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
    							brodacastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    							// Stored before the broadcast is sent, so a receiver calling
    							// getCurrentPlaylist already sees the new playlist.
    							currentPlaylist = playlist;
    							brodacastIntent.putExtra(EXTRA_FILENAME, filename);
    							brodacastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    							broadcaster.sendBroadcast(brodacastIntent);
    						}
    					} else {
    						final Intent brodacastIntent = new Intent();
    						brodacastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    						brodacastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    						// The status tells receivers why nothing was loaded, for example STALE
    						// or NOT_FOUND.
    						brodacastIntent.putExtra(EXTRA_STATUS, status.name());
    						brodacastIntent.putExtra(EXTRA_FILENAME, filename);
    						broadcaster.sendBroadcast(brodacastIntent);
    					} 
        			} else {
    					// Notify receivers that the load was cancelled
    					setStatus(PlaylistStatus.CANCELLED_LOADING);
    					broadcastError(filename, null);        					
    				} 
        		} else {
        			// Error - filename was null or empty
        			setStatus(PlaylistStatus.ERROR_LOADING);
        			broadcastError(filename, null);
        		} 
        	} else if (ACTION_EXPAND.equals(action)) {
        		setStatus(PlaylistStatus.EXPANDING);
        		// Copies the static reference once, so the whole expand works on one playlist even
        		// if setCurrentPlaylist is called meanwhile.
        		final Playlist originalPlaylist = currentPlaylist;  
        		if (originalPlaylist != null) {
        			final String originalPlaylistId = originalPlaylist.id;
        			// The caller must supply all four array resource IDs; a missing extra defaults
        			// to 0, which is never a valid resource ID.
        			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);        	
        			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);              			
        			final String filename = intent.getStringExtra(EXTRA_FILENAME);
        			// An empty filename disables saving, but a null one does not: with the save
        			// flag set, null reaches savePlaylist, which rejects it and broadcasts
        			// ERROR_SAVING after the EXPANDED broadcast.
        			final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        			Playlist expandedPlaylist = null;	        			
        			if (cancelled) {
        				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        				broadcastError(null, originalPlaylist.id);
        				return;
        			} else if (originalPlaylist != null) {
        				final Resources resources = getResources();
        				if (resources != null) {
        					this.playlistExpander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
        					if (this.playlistExpander != null) {	        			
        						final String[] fileArray = resources.getStringArray(filesResId);
        						final String[] titleArray = resources.getStringArray(titlesResId);
        						final String[] descriptionArray = resources.getStringArray(descriptionsResId);
        						final String[] trackTypeArray = resources.getStringArray(trackTypesResId);
        						// The expander gets only the id and name from its constructor, so
        						// the load, shuffle and repeat modes and the owner are copied here
        						// to carry over into the expanded playlist.
        						this.playlistExpander.loadMode = originalPlaylist.loadMode;
        						this.playlistExpander.shuffleMode = originalPlaylist.shuffleMode;
        						this.playlistExpander.repeatMode = originalPlaylist.repeatMode;
        						this.playlistExpander.ownerClassName = originalPlaylist.ownerClassName;
        						expandedPlaylist = this.playlistExpander.expand(fileArray, titleArray, descriptionArray, trackTypeArray).build();   						
        					}
        				}
        			}
        			// Checked after expand returns, so a cancel that arrives during expansion
        			// reports CANCELLED_EXPANDING and drops any playlist that was built.
        			if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
    					// Notify receivers that the expand was cancelled
    					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    					broadcastError(null, originalPlaylistId);
        			} else if (expandedPlaylist != null) {	        				
        				setStatus(PlaylistStatus.EXPANDED);
        				// AudioService gets the expanded playlist before currentPlaylist is
        				// replaced and before receivers are told.
        				AudioService.onPlaylistExpanded(expandedPlaylist);
        				// Notify receivers we've received our expanded playlist
        				if (expandedPlaylist != null) {
        					final Intent brodacastIntent = new Intent();
        					brodacastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        					brodacastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        					currentPlaylist = expandedPlaylist;
        					brodacastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
        					broadcaster.sendBroadcast(brodacastIntent);
        				}
        				// The save runs after the EXPANDED broadcast, so the status moves on from
        				// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
        				if (saveAfterExpanding) {
        					savePlaylist(expandedPlaylist, filename);
        				}
        			} else {
        				// Error expanding
        				setStatus(PlaylistStatus.ERROR_EXPANDING);
        				broadcastError(null, originalPlaylistId);
        			}	        			
        		} else {
        			// Error expanding
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);        			
        		}        			
        	} else if (ACTION_SAVE.equals(action)) {
        		setStatus(PlaylistStatus.SAVING);
        		// Saves whatever currentPlaylist holds; a null playlist or a null or empty
        		// filename ends in ERROR_SAVING.
        		savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        	} else if (ACTION_CANCEL.equals(action)) {
        		// Cancelling is handled in onStartCommand
        	}
        }		
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
	        final String action = intent.getAction();
	        // Handled here rather than in onHandleIntent because this runs on the main thread at
	        // once, even while the worker is still busy with an earlier intent.
	        if (ACTION_CANCEL.equals(action)) {
	        	cancelled = true;
	        	if (playlistLoader != null) {
	        		playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        	}
	        	if (playlistExpander != null) {
	        		playlistExpander.cancel();
	        	}
	        	// stopSelf leads to onDestroy, which cancels any loader or expander still pending
	        	// or running.
	        	stopSelf();
	        }
    	}
        // Every intent, CANCEL included, is still passed on to IntentService to be queued; the
        // queued CANCEL does nothing in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
	
	@Override
	public void onCreate() {
	    super.onCreate();   
	    // Created before any intent is handled, so every broadcast in onHandleIntent has a manager
	    // to send through.
	    broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A loader is left running while a save is in progress, so tearing the service down does
		// not cut off a save; a load in progress is cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    	}
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
    	}
	    super.onDestroy();
	}	

    private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// A new loader wraps the playlist and replaces the field, so a CANCEL during the save
			// targets this loader.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null) {
				try {
    				playlistLoader.save(this, filename);
    				setStatus(PlaylistStatus.SAVED);    		        				
    				broadcastPlaylistSaved(filename);
    				// Returning here skips the error path below; an IOException falls through to
    				// it instead.
    				return;    				
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
			}
		}
		// Reached on a null playlist, a null or empty filename, or a failed write.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null); 
    } 
	
    static boolean isExpanding(ContextWrapper contextWrapper) {
    	return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }    
    
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    	final PlaylistStatus status = readStatus(contextWrapper); 
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    	final PlaylistStatus status = readStatus(contextWrapper); 
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Reads the persisted copy, so any context can query progress even when no instance of this
     * service exists; a missing key gives UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
		android.content.SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, android.content.Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(PREFERENCES_STATUS)) {
			status =  PlaylistStatus.valueOf(sharedPreferences.getString(PREFERENCES_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;		
	}
    
	private void saveStatus(String name, PlaylistStatus status) {
		android.content.SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME, android.content.Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			android.content.SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			if (sharedPreferencesEditor != null) {
				sharedPreferencesEditor.putString(name, status.name());
				// commit writes synchronously, so a readStatus right after setStatus sees the new
				// value.
				sharedPreferencesEditor.commit();	
			}
		}
	}    
	
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	saveStatus(PREFERENCES_STATUS, this.status);		
	}   

	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers whether the error was a cancel or a failure, and of
		// which step.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Returns null unless the file loads, is neither cancelled nor failed, and is not stale; the
	 * status set here explains which case happened.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMS) {
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// Taken before loading so the time spent reading the file is not counted as age.
				final long now = java.lang.System.currentTimeMillis();
				playlistLoader.load(this, filename);
				// A cancelled or failed load returns null; a cancel leaves the status unchanged.
				if (playlistLoader.isCancelled()) {
					
				} else if (playlistLoader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					final long ageMS = now - playlistLoader.timestamp;
					// With maxAgeMS = 86,400,000 and a timestamp 90,000,000 ms old, the age
					// exceeds the limit and the playlist is STALE; a timestamp in the future gives
					// a negative age and is also stale.
					final boolean stale = maxAgeMS > 0 && (ageMS < 0 || ageMS > maxAgeMS);
					if (stale) {
						setStatus(PlaylistStatus.STALE);
						// playlist is still null here, so a stale file yields no playlist.
						return playlist;
					} else {
						playlist = playlistLoader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
			    		// Make the playlist available to the service							
			    		AudioService.onPlaylistLoaded(playlist);
					}					
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to report NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} 
		return playlist;
	}

}
