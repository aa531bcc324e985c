/*
 * Drives an audio player screen that lists a playlist in a RecyclerView and offers play, pause,
 * previous, next, shuffle, repeat, seek, share, download and set-as-system-sound actions. onCreate
 * either builds the playlist from resource arrays or asks a playlist manager service to load or
 * expand it, and that result comes back as a local broadcast that PlaylistManagerReceiver swaps
 * in. onStart binds the playback and cache services and registers the receivers, and onStop undoes
 * all of it, so the service fields are only usable between those two calls. When the playback
 * service connects, the activity reconciles its list with the service's list and consumes any
 * pending auto-play request. The pendingType and pendingIndex fields carry a chosen system sound
 * through the write-settings screen and the storage permission request, and the info fields carry
 * track details from a background lookup into the track info dialog.
 */
package com.ixlerel.dev425039.app689529;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Serves as the click listener for the control buttons and as the row click and row context-menu
 * listener for PlaylistAdapter, so user actions end up in onClick, onItemClick or
 * onContextItemSelected.
 */
public class Audioplayer_1587477859_e2637e900a extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextMenuListener {
	/**
	 * Identifiers for the managed dialogs; DIALOG_GETTING_INFO is shown first while the lookup
	 * runs, and showTrackInfo or the metadata callback later removes it and shows
	 * DIALOG_TRACK_INFO.
	 */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_INFO = 3;
	/**
	 * Request code for the system write-settings screen; onActivityResult matches it to continue a
	 * pending sound assignment.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, the maximum playlist age passed to
	 * loadPlaylist on a normal start and on restart.
	 */
	private static final long DAY_IN_MILLIS = 86400000L;

	// Context menu groups; the sound groups double as permission request codes
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_ALARM_SOUND = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	/**
	 * The four download groups are added only for cacheable items that are not live streams, and
	 * onContextItemSelected checks that again before acting.
	 */
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_PLAY = 14;
	private static final int MENU_GROUP_PLAY_CACHED = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_RESET_POSITION = 18;
	private static final int MENU_GROUP_DELETE_CACHED = 19;

	private static boolean firstRun = true;
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set in onCreate for a fresh launch that did not come from a notification; whichever of
	 * onServiceConnected or refreshList first sees both a playlist and a service consumes it and
	 * clears it.
	 */
	private boolean autoPlayPending;
	/**
	 * True when the track resources need expanding by the playlist manager; decides whether
	 * onCreate loads through the manager, whether onStop saves, and whether onRestart reloads.
	 */
	private boolean playlistExpandable;
	private boolean retainingConfig;
	private SeekBar seekBar;
	private TextView totalTimeView;
	private TextView currentTimeView;
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private Playlist playlist;
	private AudioCacheControl cacheControl;
	private AudioService audioService;
	private boolean serviceBound;
	/**
	 * Guards against binding twice: onStart binds only when neither flag is set, playTrackAt sets
	 * it when it binds, and onStop clears it after unbinding.
	 */
	private boolean bindRequested = false;
	/**
	 * These switches are checked both when the context menu is built and again when a chosen item
	 * is handled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	/**
	 * Both colors start at the same value and are replaced by applyToolbarColors, which runs at
	 * the end of onCreate and again from onToolbarSwatchReady.
	 */
	private int activeColor = -536870913;
	private int inactiveColor = -536870913;
	/**
	 * -1 means not yet resolved; onCreate fills it from AppInfo, and it supplies the app name in
	 * share text when no track title is available.
	 */
	int appNameResId = -1;
	/**
	 * One Toast is created lazily and reused by showToast, so a new message replaces the text of
	 * the one on screen instead of queueing behind it.
	 */
	private Toast toast = null;
	private int toolbarColor;
	private PlayerType playerType = PlayerType.STREAM;
	protected RecyclerView recyclerView;
	/**
	 * Created on the thread that constructs the activity, the main thread, so runnables posted
	 * here from background lookup callbacks touch dialogs and fields on the UI thread.
	 */
	private final Handler handler = new android.os.Handler();
	/**
	 * Flipped by each run of the blinker's runnable, alternating the current-time label between
	 * visible and invisible.
	 */
	private boolean blinkOn = false;
	/**
	 * True while the track info dialog is open; saved across recreation, cleared by the dialog's
	 * OK and cancel handlers, and checked by onPrepareDialog before it fills the views.
	 */
	boolean showingTrackInfo;

	/**
	 * Receives a live-stream lookup result, possibly on a background thread, clears the
	 * in-progress markers and posts the dialog work to the handler. A null result means the lookup
	 * failed and an empty result means it was skipped; both show only the item's title and
	 * description. For example, a result with song title "Song" on item "Station" gives a title of
	 * "Station", a blank line, then "Song".
	 */
	void showTrackInfo(final AudioItem item, final DownloadResult result) {
		metadataTask = null;
		pendingTrackItem = null;
		
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_INFO);
					
					final String lineBreak = System.getProperty("line.separator");
					
					// DownloadResult.empty() is compared by identity, matching the exact instance
					// onPrepareDialog passes when it skips the lookup for a stream that failed
					// before.
					if (result != null && result != DownloadResult.empty()) {
						if (result.getSongTitle().length() > 0) {
							infoTitle = item.title + lineBreak + lineBreak + result.getSongTitle();
						}
						else {
							infoTitle = item.title;
						}
						
						// Builds a five-line block of online status, listeners, peak, maximum and
						// bitrate, each formatted from its string resource and joined with the
						// platform line separator.
						infoShoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineBreak +
								                getString(R.string.metadata_current_listeners, new Object[] { result.currentListeners, result.uniqueListeners }) + lineBreak +
								                getString(R.string.metadata_peak_listeners, new Object[] { result.peakListeners }) + lineBreak +
								                getString(R.string.metadata_max_listeners, new Object[] { result.maxListeners }) + lineBreak +
								                getString(R.string.metadata_bitrate, new Object[] { result.bitrate });
					}
					else {
						infoTitle = item.title;
						infoShoutcast = "";
					}
					
					// Stream results carry no artist, album or year, so these sections are emptied
					// and onPrepareDialog hides them.
					infoArtist = "";
					infoAlbum = "";
					infoYear = "";
					infoDescription = item.description;
					infoScrollY = 0;
					showingTrackInfo = true;
					
					// showDialog creates the dialog once through onCreateDialog and runs
					// onPrepareDialog on every show, which copies these fields into the views, so
					// the fields must be set first.
					showDialog(DIALOG_TRACK_INFO);
					
					// A stream whose lookup failed is not queried again (see hasChangedHtml).
					if (result == null && item.type.isLiveStream()) {
						lastBadHtml = item.uri;
					}
				}
			});
		}
	}
		
	/**
	 * Kept so onPrepareDialog can fill the dialog's children and onSaveInstanceState can read its
	 * scroll position.
	 */
	private View infoDialogView;
	/**
	 * Scroll offset of the description area, saved with the instance state and reapplied by a
	 * posted scrollTo when the dialog is prepared again.
	 */
	int infoScrollY;
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	/**
	 * The item whose details are being fetched; non-null means a lookup is under way, and it is
	 * saved with the instance state so a recreated activity restarts the lookup.
	 */
	AudioItem pendingTrackItem;
	private CacheSyncTask cacheTask;
	/**
	 * Held so the lookup can be cancelled when the progress dialog is cancelled or the activity is
	 * destroyed.
	 */
	TrackInfoTask metadataTask;
	/**
	 * Address of the last live stream whose lookup returned null, saved across recreation;
	 * hasChangedHtml compares against it so that address is not queried again.
	 */
	volatile String lastBadHtml;
	
	/**
	 * Tints the shuffle button: SEQUENTIAL takes the inactive color and SHUFFLE the active one;
	 * any other value resets it to the plain icon in the inactive color and returns early.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
		ImageButton b = (ImageButton) findViewById(R.id.indicator_shuffle);
		
		if (b != null) {
			int color = 0;
			final Resources res = getResources();
			
			switch (mode) {
			case SEQUENTIAL:
				b.setImageDrawable(res.getDrawable(R.drawable.ic_shuffle_black_24dp));
				color = inactiveColor;
				break;
					
			case SHUFFLE:
				color = activeColor;
				break;
					
			default:
				b.setImageDrawable(res.getDrawable(R.drawable.ic_shuffle_black_24dp));
				b.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
				return;
			}

			b.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Applies a shuffle mode to the activity's list and to the service's list, redraws the
	 * indicator, stores the mode and optionally shows a toast. Shuffling happens at the moment the
	 * mode is switched on, so each switch to SHUFFLE produces a new order.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String toastString) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		// The service may hold a different list than the activity, so both are updated to keep the
		// next track choice consistent with the indicator.
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
			
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				// When both sides share one instance, as after onServiceConnected, the list was
				// already shuffled above and hasSameOrder avoids shuffling it a second time.
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(shuffleMode);
		
		// Save for next time
		final SharedPreferences prefs = getPrefs();
		
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				// The enum name is stored so loadShuffleMode can parse it back with valueOf.
				editor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
				// commit writes before returning, and getShuffleMode reads this preference ahead
				// of any list value, so the next call already sees the new mode.
				editor.commit();
			} 
		}
		
		// Menu-driven changes pass null and show no toast; button presses pass a message.
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}
	
	/**
	 * Swaps the icon and tint for the repeat mode: ONE_TRACK gets the repeat-one icon, OFF takes
	 * the inactive tint, and ONE_TRACK and ALL_TRACKS take the active tint applied after the
	 * switch.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode mode) {
		ImageView v = (ImageView) findViewById(R.id.indicator_repeat);
		
		if (v != null) {
			int color = 0;
			final Resources res = getResources();
			
			switch (mode) {
			case OFF:
				v.setImageDrawable(res.getDrawable(R.drawable.ic_repeat_black_24dp));
				color = inactiveColor;
				break;

			case ONE_TRACK:
				v.setImageDrawable(res.getDrawable(R.drawable.ic_repeat_one_black_24dp));
				color = activeColor;
				break;

			case ALL_TRACKS:
				v.setImageDrawable(res.getDrawable(R.drawable.ic_repeat_black_24dp));
				v.setColorFilter(ThemeUtils.resolveColor(Audioplayer_1587477859_e2637e900a.this, R.attr.colorPrimary));
				color = activeColor;
				break;

			default:
				v.setImageDrawable(res.getDrawable(R.drawable.ic_repeat_black_24dp));
				v.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
				return;
			}

			v.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Pushes the repeat mode to the service and the activity's list, redraws the indicator and
	 * stores the mode under PREF_REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastString) {
		if (audioService != null) audioService.setRepeatMode(repeatMode);
		if (playlist != null) playlist.repeatMode = repeatMode;
		
		updateRepeatIndicator(repeatMode);
		
		// Save for next time
		final SharedPreferences prefs = getPrefs();
		
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, repeatMode.name());
				editor.commit();
			} 
		}
		
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}
	
	/**
	 * Both buttons share one listener, which tells them apart by the which argument; the cancel
	 * listener covers dismissal by back key or outside touch, where neither button fires.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * Creates the reused Toast with empty text on first use and then sets the text; null or empty
	 * text shows nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Shows exactly one of play and pause: pause only when playing is true and the service holds
	 * this activity's list, otherwise play. Each button is looked up on first use and kept.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Connection to the playback service, used by onStart and by playTrackAt when they bind.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder carries the service in serviceRef; a cleared reference leaves
			// audioService null and skips the reconciliation below.
			LocalBinder binder = (LocalBinder) service;
			
			audioService = (AudioService) binder.serviceRef.get();
			serviceBound = true;
			
			// Runs before the list reconciliation, so the seek bar reflects whatever the service
			// already plays.
			updateSeekBar();
			
			if (audioService != null) {
				// A service paused on this list starts the blinking of the current-time label.
				if (isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
					if (blinker != null) {
						blinker.start();
					}
				}
			}
			
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				
				// A service with a non-empty list keeps it, and the activity adopts that instance
				// when it is the same playlist; a service with no list or an empty one receives
				// this activity's list without starting playback.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						// The service holds the same list; use its instance from now on
						playlist = servicePlaylist;
						audioService.startPosition = 0;
						audioService.setAutoPlay(false);
						
						// recyclerView is set in onCreate, before onStart binds, so it is
						// available here; the adapter is switched to the shared instance so its
						// rows follow the service's current index.
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}
				else {
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					audioService.setAutoPlay(false);
				}
				
				// The requested track from the launch intent takes precedence over the generic
				// start at track 0. Both flags are cleared so neither fires again on a later
				// connection. As in refreshList, only a stopped service, or one paused on a
				// different list, is started.
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so this reads isStopped() || (isPaused() &&
				// !samePlaylist). For example, a service paused on this same list gives false,
				// leaving resume to the user, while one paused on another list gives true.
				boolean mayStart = audioService.isStopped() || audioService.isPaused() && !samePlaylist;
				if (autoPlayTrack >= 0) {
					if (mayStart) {
						playTrackAt(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if (autoPlayPending) {
					if (mayStart) {
						playTrackAt(0);
					}
					autoPlayPending = false;
				}
			}
			
			// Refreshed here because getShuffleMode and getRepeatMode can fall back to values from
			// the list or service just connected.
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its last reference until onDestroy.
			serviceBound = false;
		}
		
	};

	private AudioCacheService audioCacheService;
	private boolean cacheBound;
	/**
	 * Connection to the cache service; on connect it selects and loads cache data and starts one
	 * CacheSyncTask pass.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LocalBinder binder = (LocalBinder) service;
			audioCacheService = (AudioCacheService) binder.serviceRef.get();
			cacheBound = true;
			
			// audio_cache.dat is selected first and this screen's cache file is queued for loading
			// after it, in that order.
			audioCacheService.switchTo("audio_cache.dat");
			audioCacheService.queueLoad("Audioplayer_1587477859_e2637e900a_cache.dat");

			// The task takes its activity through a field rather than a constructor; it starts
			// only after the cache service is bound, and onStop cancels it.
			cacheTask = new CacheSyncTask();
			cacheTask.activity = Audioplayer_1587477859_e2637e900a.this;
			cacheTask.execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheControl = null;
		}
		
	};
	
	/**
	 * True for any non-null address that differs from lastBadHtml. For example, with lastBadHtml
	 * null every stream is queried; after address X fails, X returns false while another address Y
	 * returns true.
	 */
	private boolean hasChangedHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}
	
	/**
	 * The sound type, as a MENU_GROUP value, and the row waiting on a permission step, or -1 for
	 * none. They are set before any dialog or request so the asynchronous callbacks can resume the
	 * assignment.
	 */
	private int pendingType = -1;
	private int pendingIndex = -1;
	
	/**
	 * Starts the write-settings step: on OK the system settings screen for this package opens and
	 * its result arrives in onActivityResult under REQUEST_WRITE_SETTINGS; Cancel, back or an
	 * outside touch forget the pending request.
	 */
	private void requestWriteSettings(int type, int index) {
		pendingType = type;
		pendingIndex = index;
		
		showConfirmDialog(getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev425039.app689529"));
						startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
						break;
							
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingType = -1;
						pendingIndex = -1;
						break;	
					}
				}
				
			}, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					pendingType = -1;
					pendingIndex = -1;
				}
		
			});
	}
	
	/**
	 * Second step of assigning a system sound. With WRITE_EXTERNAL_STORAGE already granted it
	 * assigns at once; otherwise it requests the permission, after an explanation dialog when the
	 * system advises one, using the menu group as the request code so onRequestPermissionsResult
	 * knows which sound type to set.
	 */
	private void requestStorageAccess(int type, int index) {
		pendingType = type;
		pendingIndex = index;
				
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									// pendingType equals type here, since it was set on entry.
									ActivityCompat.requestPermissions(Audioplayer_1587477859_e2637e900a.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingType);
									break;
									
								case DialogInterface.BUTTON_NEGATIVE:
								default:
									pendingType = -1;
									pendingIndex = -1;
									break;
								}
							}
							
						}, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								pendingType = -1;
								pendingIndex = -1;
							}
							
						});
			}
			else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
			}
		}
		else {
			// Maps the menu group to the RingtoneManager type; for example MENU_GROUP_ALARM_SOUND
			// becomes TYPE_ALARM.
			switch (type) {
			case MENU_GROUP_RINGTONE:
				setAsSystemSound(index, RingtoneManager.TYPE_RINGTONE);
				break;
				
			case MENU_GROUP_NOTIFICATION_SOUND:
				setAsSystemSound(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
				
			case MENU_GROUP_ALARM_SOUND:
				setAsSystemSound(index, RingtoneManager.TYPE_ALARM);
				break;
			
			default:
				break;
			}
			
			// Cleared only on this granted path; on the request paths onRequestPermissionsResult
			// or the dialog's handlers clear them.
			pendingType = -1;
			pendingIndex = -1;
		}
	}
	
	/**
	 * Asks the playlist manager service to load the saved JSON playlist with the given maximum
	 * age; the outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter starts an
	 * expansion.
	 */
	private void loadPlaylist(long maxAgeInMillis) {
		Intent intent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587477859_e2637e900a.PlaylistManager.action.LOAD", null, this, Audioplayer_1587477859_e2637e900a_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME", "Audioplayer_1587477859_e2637e900a_playlist.json");
		intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
		
		startService(intent);
	}

	/**
	 * Background pass that reconciles each playlist row's cache entry with the files on disk and
	 * with what the playback service is doing. doInBackground returns whether any entry changed,
	 * and onPostExecute then redraws the list. It reads the activity's fields directly from the
	 * worker thread.
	 */
	final class CacheSyncTask extends AsyncTask {
		Audioplayer_1587477859_e2637e900a activity;

		@Override
		protected Object doInBackground(Object... params) {
			boolean dataChanged = false;
			
			// Used only to check that a list exists; the loops below read activity.playlist on
			// each step.
			final Playlist list = activity.playlist;
			
			if (list != null && activity.audioCacheService != null) {
				final boolean cacheEnabled = CachePrefs.isCacheEnabled();
				final boolean autoDownload = CachePrefs.isAutoDownloadEnabled();
				
				// With the playback service connected, the loop also corrects playing statuses;
				// without it, only pin states are checked.
				if (activity.audioService != null) {
					final boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					// When the service plays a different list, the current item is
					// AudioItem.empty(), so no row matches it.
					final AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					
					final int total = activity.playlist.size();
					
					for (int i = 0; i < total; i++) {
						if (isCancelled()) break;
						
						final AudioItem item = activity.playlist.getItem(i);
						
						if (item != null) {
							final String uri = item.uri;
							final boolean isCurrentItem = item.matches(currentItem);
							
							if (activity.audioCacheService.isTracked(uri)) {
								final CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								
								// A pinned entry is unpinned when caching is off, it has no file
								// name, or its file no longer exists at the service's path.
								if (cacheItem.pinned) {
									// No longer pinned?
									if (!cacheEnabled || activity.audioCacheService == null
											|| cacheItem.fileName == null || cacheItem.fileName.length() <= 0
											|| !(new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists())) {
										activity.audioCacheService.setPinned(uri, false);
										dataChanged = true;
									}
								}
								else {
									// An unpinned DOWNLOADED entry is pinned when caching is on
									// and its file exists, otherwise reset to NONE; either outcome
									// counts as a change.
									switch (cacheItem.state) {
									case DOWNLOADED:
										// Pinned now?
										if (cacheEnabled && activity.audioCacheService != null
												&& cacheItem.fileName != null && cacheItem.fileName.length() > 0
												&& (new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists())) {
											activity.audioCacheService.setPinned(uri, true);
										}
										else {
											activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
										}
										
										dataChanged = true;
										break;
										
									default:
										break;
									}
								}
								
								// Resume queued downloads when automatic downloading is on
								final CacheItem.CacheState state = cacheItem.state;
								
								// QUEUED entries are restarted only for cacheable items that are
								// not live streams.
								if (autoDownload && state == CacheItem.CacheState.QUEUED) {
									if (item.isCacheable() && !item.type.isLiveStream()) {
										activity.audioCacheService.download(item.uri);
									}
								}
								else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
										&& (!samePlaylist || !isCurrentItem)) {
									// Marked as playing but something else is now playing
									activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
									dataChanged = true;
								}
							}
							
							// Is this the currently playing item?
							if (samePlaylist && isCurrentItem) {
								AudioCacheService service = null;
								CacheItem.CacheState state = CacheItem.CacheState.NONE;
								
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										service = activity.audioCacheService;
										state = CacheItem.CacheState.STREAMING;
									}
									else {
										service = activity.audioCacheService;
										state = CacheItem.CacheState.PLAYING;
									}
								}
								else if (activity.audioService.isPaused()) {
									service = activity.audioCacheService;
									state = CacheItem.CacheState.PAUSED;
								}
								
								if (service != null) {
									service.setStatus(uri, state);
									dataChanged = true;
								}
							}
						}
					}
				}
				else {		// AudioService not connected
					// Same pin checks as the connected branch without any playback statuses, since
					// no service state is available.
					final int total = activity.playlist.size();
					
					for (int i = 0; i < total; i++) {
						if (isCancelled()) break;
						
						final AudioItem item = activity.playlist.getItem(i);
						
						if (item != null) {
							final String uri = item.uri;
							
							if (activity.audioCacheService.isTracked(uri)) {
								final CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								
								if (cacheItem.pinned) {
									// No longer pinned?
									if (!cacheEnabled || activity.audioCacheService == null
											|| cacheItem.fileName == null || cacheItem.fileName.length() <= 0
											|| !(new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists())) {
										activity.audioCacheService.setPinned(uri, false);
										dataChanged = true;
									}
								}
								else {
									switch (cacheItem.state) {
									case DOWNLOADED:
										// Pinned now?
										if (cacheEnabled && activity.audioCacheService != null
												&& cacheItem.fileName != null && cacheItem.fileName.length() > 0
												&& (new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists())) {
											activity.audioCacheService.setPinned(uri, true);
										}
										else {
											activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
										}
										
										dataChanged = true;
										break;
									
									default:
										break;
									}
								}
							}
						}
					}
				}
			}
			else if (activity.playlist != null) {
				final AudioCacheService service = activity.audioCacheService;
			}
			
			// Boxed into a Boolean as the task's Object result and unboxed in onPostExecute.
			return dataChanged;
		}
	
		@Override
		protected void onPostExecute(Object result) {
			final boolean dataChanged = (Boolean) result;
			
			// The adapter is redrawn only when something changed and the task was not cancelled by
			// onStop.
			if (!isCancelled() && dataChanged) {
				if (activity.recyclerView != null) {
					final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter(); 
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		
		@Override
		protected void onCancelled() {
	
		}
	}
	
	/**
	 * Looks up the label on first use; onStop does not clear this reference, unlike titleView.
	 */
	private void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}
	
	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
	
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the track resource arrays. A list
	 * with the same id, load mode, current shuffle and repeat modes and owner class is handed over
	 * through the static setCurrentPlaylist before the EXPAND intent is sent; the result arrives
	 * as PLAYLIST_EXPANDED.
	 */
	private void expandPlaylist() {
		final Intent intent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587477859_e2637e900a.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), Audioplayer_1587477859_e2637e900a_PlaylistManager.class);
		
		final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		// The same id string as the resource-built list in onCreate.
		expander.id = "Audioplayer_1587477859_e2637e900a/playlist_1";
		expander.loadMode = Playlist.LoadMode.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.ownerClassName = getClass().getName();
		
		final Playlist source = expander.build();
		Audioplayer_1587477859_e2637e900a_PlaylistManager.setCurrentPlaylist(source);
		
		intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1587477859_e2637e900a_track_files);
		intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1587477859_e2637e900a_track_titles);
		intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587477859_e2637e900a_track_descriptions);
		intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1587477859_e2637e900a_track_types);
		intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME", "Audioplayer_1587477859_e2637e900a_playlist.json");
		intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);
		// Shows the refresh progress, or defers it to onCreateOptionsMenu if the menu item does
		// not exist yet.
		showRefreshItem();
	}

	/**
	 * Binds the current playlist to the RecyclerView, creating the adapter on the first call and
	 * rebinding afterwards, restores the stored scroll position, and then consumes a pending
	 * auto-play request with the same start rule as onServiceConnected. It does nothing when the
	 * RecyclerView is missing.
	 */
	private void refreshList() {
		if (recyclerView == null) {
			return;
		}

		final RecyclerView.Adapter rawAdapter = recyclerView.getAdapter();
		PlaylistAdapter adapter;

		if (rawAdapter == null) {
			adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1587477859_e2637e900a);
			recyclerView.setAdapter(adapter);
		}
		else {
			adapter = (PlaylistAdapter) rawAdapter;

			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListPosition();

		if (playlist != null && audioService != null) {
			// An explicit track from the launch intent wins over the generic start at track 0;
			// both flags are cleared whether or not playback started, so a later call cannot fire
			// them.
			if (autoPlayTrack >= 0) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
					playTrackAt(autoPlayTrack);
				}

				autoPlayTrack = -1;
				autoPlayPending = false;
			}
			else if (autoPlayPending) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
					playTrackAt(0);
				}

				autoPlayPending = false;
			}
		}
	}

	/**
	 * This file is shared by name, unlike the per-activity getPreferences file that holds the list
	 * position.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev425039.app689529.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * The stored preference wins; the list, the service and SEQUENTIAL are consulted in that order
	 * only when loadShuffleMode returns null, which happens only if getPrefs returns null.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode mode = loadShuffleMode();

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			}
			else if (audioService != null) {
				mode = audioService.getShuffleMode();
			}
			else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Same precedence as getShuffleMode, ending in OFF.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode mode = loadRepeatMode();

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = Playlist.RepeatMode.OFF;
			}
		}

		return mode;
	}

	private Playlist.RepeatMode loadRepeatMode() {
		final SharedPreferences prefs = getPrefs();
		Playlist.RepeatMode mode = null;

		if (prefs != null) {
			// A missing preference defaults to OFF; a stored string that is not a constant name
			// makes valueOf throw IllegalArgumentException.
			mode = Playlist.RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
		}

		return mode;
	}

	private Playlist.ShuffleMode loadShuffleMode() {
		final SharedPreferences prefs = getPrefs();
		Playlist.ShuffleMode mode = null;

		if (prefs != null) {
			// A missing preference defaults to SEQUENTIAL, with the same valueOf rule as
			// loadRepeatMode.
			mode = Playlist.ShuffleMode.valueOf(prefs.getString(PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
		}

		return mode;
	}

	/**
	 * Scrolls to the row index stored by saveListPosition in this activity's own preferences,
	 * defaulting to row 0.
	 */
	private void restoreListPosition() {
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			final int firstPos = prefs.getInt("listIndex", 0);

			if (layoutManager != null) {
				layoutManager.scrollToPosition(firstPos);
			}
		}
	}

	/**
	 * Stores the first fully visible row, with NO_POSITION, as when no row is fully visible,
	 * stored as 0, plus the list's player state and current index when a list exists.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			int firstVisiblePos = layoutManager.findFirstCompletelyVisibleItemPosition();

			if (firstVisiblePos == RecyclerView.NO_POSITION) {
				firstVisiblePos = 0;
			}

			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				final SharedPreferences.Editor editor = prefs.edit();

				if (editor != null) {
					editor.putInt("listIndex", firstVisiblePos);

					if (playlist != null) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	/**
	 * Track index from the launch intent's AutoPlayTrack extra, or -1 for none; cleared once
	 * consumed.
	 */
	private int autoPlayTrack = -1;

	/**
	 * True when the service holds the same playlist as this activity, whether it is playing,
	 * paused or stopped; it does not mean audio is sounding.
	 */
	private boolean isPlayingCurrentPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Before Android M there is no runtime write-settings grant, so writing is treated as allowed.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}

		return true;
	}

	/**
	 * A missing telephony manager counts as a phone being present; only PHONE_TYPE_NONE counts as
	 * no phone.
	 */
	private boolean isPhoneAvailable() {
		final TelephonyManager telephonyManager =
				(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted() {
		String storageState = Environment.getExternalStorageState();

		return Environment.MEDIA_MOUNTED.equals(storageState);
	}

	private MenuItem refreshMenuItem;
	private boolean startProgressPending;

	/**
	 * Expands the refresh action view when the menu item exists; otherwise records the request so
	 * onCreateOptionsMenu replays it.
	 */
	private void showRefreshItem() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressPending = false;
		}
		else {
			startProgressPending = true;
		}
	}

	/**
	 * Collapses the action view and drops any deferred request.
	 */
	private void hideRefreshItem() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}

		startProgressPending = false;
	}

	// Applies a freshly loaded playlist to the service, keeping the current track when it is the same list
	private void syncServicePlaylist(Playlist newList) {
		if (audioService != null && newList != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				// When the service plays a list other than the activity's current one, it is
				// touched only if that list is the same playlist as newList; then its position is
				// carried over. The service list's index is reused if it still points at the
				// service's current item; otherwise the item is found in newList by equality, then
				// by uri. For example, a track at index 4 in the old list and at index 6 by uri in
				// the new one makes 6 current.
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newList)) {
						return;
					}

					int index = servicePlaylist.getCurrentIndex();

					if (index == -1 || !AudioItem.areEqual(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();

						if (current != null) {
							index = newList.indexOf(current);

							if (index == -1) {
								index = newList.indexOfUri(current.uri);
							}
						}
						else {
							index = -1;
						}
					}

					// An index of -1 or out of range leaves newList's own current index unchanged.
					if (newList.isValidIndex(index)) {
						newList.setCurrentIndex(index);
					}
				}

				// Copies the service's playback state so a later save records it.
				newList.playerState = audioService.getState();
			}

			// Reached when the service list matches, when it is the same playlist, or when the
			// service has no list; in each case the service takes newList with its start position
			// reset.
			audioService.setPlaylist(newList);
			audioService.startPosition = 0;
		}
	}

	/**
	 * Finds the seek bar again on every call and syncs it with the service. When the service holds
	 * this list it sets the range, position, times and title and starts the once-a-second refresh
	 * if playing; otherwise it disables the bar, zeroes the times, shows the no-track title and
	 * redraws the list.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.isTrackLoaded()) {
					seekBar.setMax(audioService.getDuration());

					// A null titleView, as after playTrackAt or onStop, or a no-track title forces
					// the now-playing text to be set.
					if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int progress = audioService.getCurrentPosition();

					// A position of -1 is shown as 0:00 with the bar at 0.
					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.format(progress));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					final int duration = audioService.getDuration();
					setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");

					if (audioService.isPlaying()) {
						// progressUpdater reposts itself every 1000 ms for as long as the service
						// reports playing.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}

				// Each call installs a fresh listener; a user drag seeks only when the service
				// holds this list, but the time label follows the thumb either way.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
												  boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isPlayingCurrentPlaylist()) {
								audioService.seekTo(progress);
							}

							setCurrentTime(TimeFormatter.format(progress));
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});

				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);

				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));

				startBlink();

				// recyclerView is set in onCreate before onStart calls this.
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * One tick of the seek bar refresh: it copies the service position into the bar and label, and
	 * schedules the next tick only while the service is playing, so pausing or stopping ends the
	 * loop.
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int progress = audioService.getCurrentPosition();

					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.format(progress));
					}
					else {
						// ProgressBar clamps values below zero, so -1 leaves the thumb at the
						// start.
						seekBar.setProgress(progress);
						setCurrentTime("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(this, 1000);
					}
				}
			}
		}
	};

	/**
	 * The list is handed over through the manager's static setter first, then the SAVE action is
	 * sent with the playlist file name.
	 */
	private void savePlaylist() {
		final Intent intent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587477859_e2637e900a.PlaylistManager.action.SAVE", 
				null, this, Audioplayer_1587477859_e2637e900a_PlaylistManager.class);
		
		intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME", "Audioplayer_1587477859_e2637e900a_playlist.json");

		Audioplayer_1587477859_e2637e900a_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}

	/**
	 * Stops the blinker and leaves the current-time label visible; blinking itself is started
	 * directly through blinker.start when playback pauses.
	 */
	private void startBlink() {
		if (blinker != null && currentTimeView != null) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reloads the content ad into its layout after the base class's delayed ad load.
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
	
	/**
	 * The runnable flips the current-time label between visible and invisible on each run; Blinker
	 * decides when it runs.
	 */
	private Blinker blinker = new Blinker(new Runnable() {

		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
				blinkOn = !blinkOn;
			}
		}
		
	});
	
	/**
	 * Shared by all instances of this activity.
	 */
	private static AndromoActivity.ParentResolver parentResolver = new AndromoActivity.ParentResolver();
	private int displayRotation = -1;

	@Override
	protected boolean isParentReachable() {
		return parentResolver.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1587477859_e2637e900a_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
	 */
	@Override
	public void onItemClick(int position) {
		if (position < 0) {
			return;
		}

		playTrackAt(position);
		getAnalyticsEventName(); getActivityTitleForAnalytics();
	}

	/**
	 * Marks the row current in the activity's list and, when the service is known, hands it the
	 * list and sends its play action with the row index. If the service is not bound yet it binds
	 * with the same intent, otherwise the seek bar is synced at once. The item comes from the
	 * adapter, so a row the adapter does not return starts nothing.
	 */
	private void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = adapter != null ? adapter.getItem(position) : null;

		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.startPosition = 0;
				audioService.setAutoPlay(false);
				
				Intent service = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());

				service.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", position);

				startService(service);

				// Clearing titleView makes updateSeekBar replace the title with the new
				// now-playing text.
				titleView = null;

				if (!serviceBound) {
					bindRequested = true;
					bindService(service, playerConnection, Context.BIND_AUTO_CREATE);
				} else updateSeekBar();
			}
		}
	}

	/**
	 * Dispatches the control buttons by view id. Play starts from the list's current index, or 0
	 * without a list; previous and next go through the service only when it holds this list,
	 * otherwise they just move the highlighted row locally.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;

					Intent play = new Intent(audioService.getPlayAction(),
							null, Audioplayer_1587477859_e2637e900a.this, audioService.getClass());

					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					play.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", index);
					play.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);

					startService(play);

					getAnalyticsEventName(); getActivityTitleForAnalytics();
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pause = new Intent(audioService.getPauseAction(),
							null, Audioplayer_1587477859_e2637e900a.this, audioService.getClass());

					startService(pause);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stop = new Intent(audioService.getStopAction(),
							null, Audioplayer_1587477859_e2637e900a.this, audioService.getClass());
					startService(stop);
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingCurrentPlaylist()) {
					Intent prev = new Intent(audioService.getPreviousAction(),
							null, Audioplayer_1587477859_e2637e900a.this, audioService.getClass());

					startService(prev);
				}
				else {
					if (playlist != null) {
						playlist.previous();

						RecyclerView.Adapter adapter = recyclerView.getAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(Audioplayer_1587477859_e2637e900a.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent next = new Intent(audioService.getNextAction(),
							null, Audioplayer_1587477859_e2637e900a.this, audioService.getClass());

					startService(next);
				}
				else {
					if (playlist != null) {
						playlist.advance(Playlist.AdvanceReason.MANUAL);

						RecyclerView.Adapter adapter = recyclerView.getAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(Audioplayer_1587477859_e2637e900a.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle) {
				// Shuffle toggles between two modes; repeat cycles OFF, ONE_TRACK, ALL_TRACKS and
				// back to OFF.
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat) {
				Playlist.RepeatMode mode = getRepeatMode();

				switch (mode) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Builds the long-press menu for one row. Each item's id is the row position and its group is
	 * the action, which is how onContextItemSelected recovers both. Ringtone needs a phone,
	 * download entries need a cacheable non-live item, and pause, stop and rewind appear only on
	 * the service's current row of this list.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			final AudioItem item = playlist.getItem(position);

			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(MENU_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isPhoneAvailable()) {
				menu.add(MENU_GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(MENU_GROUP_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(MENU_GROUP_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
			}

			if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
				menu.add(MENU_GROUP_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
				menu.add(MENU_GROUP_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
				menu.add(MENU_GROUP_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
				menu.add(MENU_GROUP_DELETE_CACHED, position, 0, R.string.audio_context_menu_delete_cached_file);
			}

			menu.add(MENU_GROUP_PLAY, position, 0, R.string.audio_context_menu_play);

			if (isPlayingCurrentPlaylist() && playlist.isCurrentIndex(position)) {
				menu.add(MENU_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
				menu.add(MENU_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
				menu.add(MENU_GROUP_RESET_POSITION, position, 0, R.string.audio_context_menu_rewind);
			}
		}
	}

	/**
	 * Handles the row menu. An item id of -1 is not a row position, so it goes to the base class.
	 * System-sound choices first secure write-settings access, then storage access, then start the
	 * assignment.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int position = item.getItemId();

		if (position == -1) {
			return super.onContextItemSelected(item);
		}

		final int groupId = item.getGroupId();

		if (groupId == MENU_GROUP_TRACK_INFO) {
			if (playlist != null) {
				AudioItem selected = playlist.getItem(position);

				if (selected != null) {
					pendingTrackItem = selected;
					// Showing the progress dialog is what starts the lookup, because
					// onPrepareDialog reads pendingTrackItem.
					showDialog(DIALOG_GETTING_INFO);
				}
			}

			return true;
		}

		switch (groupId) {
		case MENU_GROUP_RINGTONE:
			if (ringtoneEnabled) {
				if (canWriteSettings()) {
					requestStorageAccess(MENU_GROUP_RINGTONE, position);
				}
				else {
					requestWriteSettings(MENU_GROUP_RINGTONE, position);
				}
			}
			break;

		case MENU_GROUP_NOTIFICATION_SOUND:
			if (notificationEnabled) {
				if (canWriteSettings()) {
					requestStorageAccess(MENU_GROUP_NOTIFICATION_SOUND, position);
				}
				else {
					requestWriteSettings(MENU_GROUP_NOTIFICATION_SOUND, position);
				}
			}
			break;

		case MENU_GROUP_ALARM_SOUND:
			if (alarmEnabled) {
				if (canWriteSettings()) {
					requestStorageAccess(MENU_GROUP_ALARM_SOUND, position);
				}
				else {
					requestWriteSettings(MENU_GROUP_ALARM_SOUND, position);
				}
			}
			break;

		case MENU_GROUP_SHARE:
			if (shareEnabled) {
				Intent shareIntent = null;

				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);

					if (selected != null) {
						String shareText = formatNowPlaying(selected);

						if (shareText.length() == 0) {
							shareText = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
						}

						shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
					}
					else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			break;

		case MENU_GROUP_DOWNLOAD_AND_PLAY:
			if (playlist != null) {
				AudioItem selected = playlist.getItem(position);

				if (selected != null && selected.isCacheable() && !selected.type.isLiveStream()) {
					// Two distinct request codes keep the play PendingIntent and the playlist-load
					// PendingIntent from replacing each other, since the request code is part of a
					// PendingIntent's identity.
					int requestCode = RequestCodes.next();
					Playlist currentList = playlist;
					String title = selected.title;

					// The play intent carries what the playback service needs to start this list
					// after the download: the row, the playlist id, the manager's action prefix,
					// the title and a PendingIntent that reloads the saved playlist.
					Intent play = new Intent("com.ixlerel.dev425039.app689529.audio.action.PLAY", null, this, AudioService.class);
					play.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", position);
					play.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);

					if (currentList != null) {
						play.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_ID", currentList.id);
					}

					play.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1587477859_e2637e900a_PlaylistManager.getActionPrefix());

					if (title != null && !title.isEmpty()) {
						play.putExtra("com.ixlerel.dev425039.app689529.extra.TITLE", title);
					}

					Intent loadIntent = Audioplayer_1587477859_e2637e900a_PlaylistManager.createLoadIntent(this, "Audioplayer_1587477859_e2637e900a_playlist.json");
					play.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

					PendingIntent playIntent = PendingIntent.getService(this, requestCode, play, 0);

					if (playIntent != null) {
						// A bound cache service is called directly; otherwise the download starts
						// through an intent with the same uri and autoplay PendingIntent.
						if (audioCacheService != null) {
							audioCacheService.startDownload(selected.uri, false, true, playIntent);
						}
						else {
							Intent download = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							download.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", selected.uri);
							download.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", true);
							download.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY_INTENT", playIntent);
							startService(download);
						}

						getAnalyticsEventName(); getActivityTitleForAnalytics();
					}
					else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;

		case MENU_GROUP_DOWNLOAD:
			if (playlist != null) {
				AudioItem selected = playlist.getItem(position);

				if (selected != null && selected.isCacheable() && !selected.type.isLiveStream()) {
					// Without a bound cache service the download is requested by intent with
					// autoplay off.
					if (audioCacheService == null) {
						Intent download = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						download.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", selected.uri);
						download.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", false);
						startService(download);
					}
					else {
						audioCacheService.download(selected.uri);
					}
				}
			}
			break;

		case MENU_GROUP_CANCEL_DOWNLOAD:
			// Cancelling needs a bound cache service; otherwise the choice does nothing.
			if (playlist != null && audioCacheService != null) {
				AudioItem selected = playlist.getItem(position);

				if (selected != null) {
					audioCacheService.cancelDownload(selected.uri);
				}
			}
			break;

		case MENU_GROUP_PLAY:
		case MENU_GROUP_PLAY_CACHED:
			playTrackAt(position);
			getAnalyticsEventName(); getActivityTitleForAnalytics();
			break;

		case MENU_GROUP_PAUSE:
			if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
				audioService.startPosition = 0;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			break;

		case MENU_GROUP_STOP:
			if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
				audioService.startPosition = 0;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;

		// On the service's current row this seeks to 0 and clears the stored progress; on any
		// other row it only clears stored progress, which needs the cache service. The list is
		// redrawn only if something changed.
		case MENU_GROUP_RESET_POSITION:
			if (audioService != null && playlist != null) {
				boolean changed = false;

				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.startPosition = 0;
					audioService.setAutoPlay(false);
					audioService.seekTo(0);

					if (audioCacheService != null) {
						audioCacheService.setProgress2(playlist.getUri(position), 0);
					}

					changed = true;
				}
				else if (audioCacheService != null) {
					audioCacheService.setProgress2(playlist.getUri(position), 0);
					changed = true;
				}

				if (changed) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;

		case MENU_GROUP_DELETE_CACHED:
			if (playlist != null) {
				AudioItem selected = playlist.getItem(position);

				if (selected != null) {
					// Without a bound cache service the deletion is requested by intent.
					if (audioCacheService == null) {
						Intent delete = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						delete.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", selected.uri);
						startService(delete);
					}
					else {
						audioCacheService.delete(selected.uri);
					}
				}
			}
			break;

		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	/**
	 * The text last shown as the track title; compared with the no-track string to decide when to
	 * overwrite or blank it, and saved across recreation.
	 */
	private String statusText;

	private void setTrackTitle(String status) {
		statusText = status;

		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}

		if (titleView != null) {
			titleView.setText(status);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for error toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		final int StringResId;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			StringResId = R.string.ringtone;
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			StringResId = R.string.notification_sound;
			break;

		case RingtoneManager.TYPE_ALARM:
			StringResId = R.string.alarm_sound;
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return getString(StringResId);
	}

	/**
	 * Checks in order that storage is mounted, a list exists, the row is valid, the track is not a
	 * live stream and, for a ringtone, that the device has a phone, showing a toast and stopping
	 * at the first failure. On success SetRingtoneService gets the item, the list's folder and the
	 * sound type.
	 */
	private void setAsSystemSound(int position, int soundType) {
		if (!isExternalStorageMounted()) {
			Toast.makeText(Audioplayer_1587477859_e2637e900a.this,
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
					Toast.LENGTH_LONG).show();

			return;
		}

		if (playlist == null) {
			Toast.makeText(Audioplayer_1587477859_e2637e900a.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

		if (item == null) {
			Toast.makeText(Audioplayer_1587477859_e2637e900a.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		if (item.type.isLiveStream()) {
			Toast.makeText(Audioplayer_1587477859_e2637e900a.this,
					getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
					Toast.LENGTH_LONG).show();

			return;
		}

		if (!isPhoneAvailable() && soundType == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(Audioplayer_1587477859_e2637e900a.this,
					R.string.unable_to_set_ringtone_on_wifi,
					Toast.LENGTH_LONG).show();

			return;
		}

		final Intent service = new Intent(Audioplayer_1587477859_e2637e900a.this, SetRingtoneService.class);
		service.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.AUDIO_ITEM", item);
		service.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		service.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_TYPE", soundType);

		startService(service);
	}

	/**
	 * Returns "audio_event".
	 */
	private static String getAnalyticsEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {

	}
	
	/**
	 * A color of -1 means no swatch and leaves the controls background alone; the text color
	 * always goes to applyToolbarColors, where -1 means derive it from the theme.
	 */
	@Override
	protected void onToolbarSwatchReady(int color, int textColor) {
		if (color != -1) {
			toolbarColor = color;

			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);

			if (musicControls != null) {
				musicControls.setBackgroundColor(toolbarColor);
			}
		}

		applyToolbarColors(textColor);
	}

	/**
	 * Sets activeColor from the given text color, or from the toolbar theme's primary text color
	 * when given -1, and derives inactiveColor from it through the theme; without a toolbar theme
	 * inactive equals active. Buttons, title and times get the active tint and both indicators the
	 * inactive one.
	 */
	private void applyToolbarColors(int primaryTextColor) {
		if (primaryTextColor == -1) {
			int toolbarThemeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);

			if (toolbarThemeResId != 0) {
				activeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.createThemedContext(this, toolbarThemeResId));
			}
		}
		else {
			activeColor = primaryTextColor;
		}

		inactiveColor = activeColor;

		int toolbarThemeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);

		if (toolbarThemeResId != 0) {
			inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.createThemedContext(this, toolbarThemeResId), activeColor);
		}

		ImageView buttonPlay = (ImageView) findViewById(R.id.play);

		if (buttonPlay != null) {
			buttonPlay.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView buttonPause = (ImageView) findViewById(R.id.pause);

		if (buttonPause != null) {
			buttonPause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		TextView trackTitle = (TextView) findViewById(R.id.track_title);

		if (trackTitle != null) {
			trackTitle.setTextColor(activeColor);
		}

		TextView currentTime = (TextView) findViewById(R.id.time_current);

		if (currentTime != null) {
			currentTime.setTextColor(activeColor);
		}

		ImageView buttonPrev = (ImageView) findViewById(R.id.prev);

		if (buttonPrev != null) {
			buttonPrev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView buttonNext = (ImageView) findViewById(R.id.next);

		if (buttonNext != null) {
			buttonNext.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);

		if (shuffleIndicator != null) {
			shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);

		if (repeatIndicator != null) {
			repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		TextView totalTime = (TextView) findViewById(R.id.time_total);

		if (totalTime != null) {
			totalTime.setTextColor(activeColor);
		}
	}

	/**
	 * Kept so restoreListPosition and saveListPosition can scroll to and read the visible row.
	 */
	protected LinearLayoutManager layoutManager;
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	/**
	 * Whether the refresh menu item is kept; set only for expandable playlists and saved across
	 * recreation.
	 */
	private boolean needRefreshAction;

	/**
	 * Sets up the screen in a fixed order: inflate the controls, wire the buttons, prepare the
	 * RecyclerView, restore saved state, read the launch intent, then obtain the playlist. The
	 * RecyclerView and layout manager must exist before refreshList runs at the end of the
	 * non-expandable path.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1587477859_e2637e900a_activity_title);

		final ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);

		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// The inflated root keeps the id from its own layout rather than taking the stub's.
			musicControlsStub.setInflatedId(View.NO_ID);

			View musicControls = musicControlsStub.inflate();

			if (musicControls == null) {
				musicControlsStub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);

		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);

		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);

		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}

		ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);

		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		// improve performance by indicating the list if fixed size
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (appNameResId == -1) {
			appNameResId = AppInfo.getAppNameResId(this);
		}

		// True when a track info dialog was open or a lookup was pending, in which case the
		// playlist is requested with a maximum age of 0.
		boolean restoringTrackInfo = false;

		if (savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.showingTrackInfo = restoringTrackInfo;
			// The key must match the one written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) restoringTrackInfo = true;

			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null) setTrackTitle(statusText);

			startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		final Intent startIntent = getIntent();

		boolean skipAutoPlay = false;

		if (startIntent != null) {
			autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);

			// A launch from the notification suppresses only the generic start at track 0; an
			// AutoPlayTrack extra still applies.
			boolean fromNotification = startIntent.getBooleanExtra("fromNotification", false);

			if (fromNotification) {
				skipAutoPlay = true;
			}
		}
		
		// A recreated activity does not auto-play the generic first track.
		autoPlayPending = !skipAutoPlay && savedInstanceState == null;

		// While the manager is already loading, no new request is sent and the result is left to
		// the broadcast receiver. Expandability is computed fresh only on a first launch and
		// otherwise comes from the saved state.
		if (Audioplayer_1587477859_e2637e900a_PlaylistManager.isLoading(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587477859_e2637e900a_track_types, R.array.Audioplayer_1587477859_e2637e900a_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1587477859_e2637e900a_PlaylistManager.isExpanding(this)) {
				showRefreshItem();
			}
		}
		else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587477859_e2637e900a_track_types, R.array.Audioplayer_1587477859_e2637e900a_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A normal start accepts a saved list up to a day old; restoring a track info
				// dialog passes 0 instead.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? DAY_IN_MILLIS : 0);
			}
			else {
				// A list that needs no expansion is built synchronously from the resource arrays
				// and shown at once.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Audioplayer_1587477859_e2637e900a/playlist_1";
				expander = expander.fromResources(this, R.array.Audioplayer_1587477859_e2637e900a_track_files, R.array.Audioplayer_1587477859_e2637e900a_track_titles,
						R.array.Audioplayer_1587477859_e2637e900a_track_descriptions, R.array.Audioplayer_1587477859_e2637e900a_track_types);
				expander.loadMode = Playlist.LoadMode.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = getRepeatMode();
				expander.ownerClassName = getClass().getName();
				
				playlist = expander.build();
				refreshList();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}

		applyToolbarColors(-1);
	}

	/**
	 * Share is shown as an always-visible action or removed; refresh is kept only when
	 * needRefreshAction is set, and a progress request that arrived before the menu existed is
	 * replayed here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);

			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (startProgressPending) {
				showRefreshItem();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	/**
	 * Builds the listening-to text for an item: the title with any album, artist and year in
	 * parentheses separated by commas, plus the uri for web addresses. For example, title "Intro",
	 * album "Demo" and artist "Band" give "Intro (Demo, Band)". An item with no title uses its
	 * uri, and a null item gives an empty title inside the format.
	 */
	private String formatNowPlaying(AudioItem item) {
		String audioTitle = "";

		if (item != null) {
			String mainTitle = item.title;

			if (mainTitle != null && mainTitle.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;

				boolean useAlbum = album != null && album.length() > 0;
				boolean useArtist = artist != null && artist.length() > 0;
				boolean useYear = year != null && year.length() > 0;

				if (useAlbum || useArtist || useYear) {
					String details = mainTitle + " (";
					boolean includeComma = false;

					if (useAlbum) {
						details = details + album;
						includeComma = true;
					}

					if (useArtist) {
						if (includeComma) details = details + ", ";

						details = details + artist;
						includeComma = true;
					}

					if (useYear) {
						if (includeComma) details = details + ", ";

						details = details + year;
					}

					mainTitle = details + ")";
				}

				if (item.isWebUrl()) {
					if (mainTitle.length() > 0) mainTitle = mainTitle + " ";

					mainTitle = mainTitle + item.uri;
				}

				audioTitle = mainTitle;
			}
			else {
				String streamName = item.uri;

				if (streamName != null && streamName.length() > 0) {
					audioTitle = item.uri;
				}
			}
		}

		return getString(R.string.listening_to, audioTitle);
	}

	/**
	 * The shuffle cases leave handled false, so the base class also receives them; the repeat
	 * cases count as handled only when a list exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			
			getAnalyticsEventName(); getActivityTitleForAnalytics();
			
			handled = true;
			break;

		case R.id.goto_current_track:
			Toast.makeText(Audioplayer_1587477859_e2637e900a.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			}
			break;

		// Prefers the service's now-playing text while a track is loaded, appending the uri for
		// web addresses; otherwise formats the list's current item; with neither, the share names
		// the app.
		case R.id.share:
			String shareText = "";

			if (audioService != null && audioService.isTrackLoaded()) {
				String title = audioService.getNowPlayingText();

				if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
					shareText = getString(R.string.listening_to, title);
				}

				AudioItem currentTrack = audioService.getCurrentItem();

				if (currentTrack != null && currentTrack.isWebUrl()) {
					if (shareText.length() > 0) shareText += " ";

					shareText += currentTrack.uri;
				}
			}
			else if (playlist != null && playlist.getCurrentIndex() != -1) {
				shareText = formatNowPlaying(playlist.getCurrentItem());
			}

			if (shareText.length() == 0) {
				shareText = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
			}

			final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

			startActivity(shareIntent);

			handled = true;
			break;

		case R.id.stop:
			if (audioService != null) {
				Intent stop = new Intent(audioService.getStopAction(),
						null, Audioplayer_1587477859_e2637e900a.this, audioService.getClass());
				startService(stop);
			}
			handled = true;
			break;

		default:
			break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * On return to a stopped expandable screen, the manager's stored status decides the next step:
	 * EXPANDED rebuilds through expandPlaylist and SAVED reloads the saved file with the one-day
	 * limit.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdManager.reset();

			PlaylistStatus status = Audioplayer_1587477859_e2637e900a_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}

			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DAY_IN_MILLIS);
			}
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Saves the dialog, lookup and menu state that onCreate reads back; the pending item is saved
	 * only while a lookup runs, and the scroll offset is read live from the open dialog.
	 */
	@Override
	public void onSaveInstanceState(Bundle outInstanceState) {
		super.onSaveInstanceState(outInstanceState);

		if (pendingTrackItem != null) {
			outInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		outInstanceState.putString("LastBad7Html", lastBadHtml);
		outInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && infoDialogView != null) {
			View scrollView = infoDialogView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				infoScrollY = scrollView.getScrollY();
				outInstanceState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}

		outInstanceState.putString("TrackInfoTitle", infoTitle);
		outInstanceState.putString("TrackInfoAlbum", infoAlbum);
		outInstanceState.putString("TrackInfoArtist", infoArtist);
		outInstanceState.putString("TrackInfoYear", infoYear);
		outInstanceState.putString("TrackInfoShoutcast", infoShoutcast);
		outInstanceState.putString("TrackInfoDescription", infoDescription);

		outInstanceState.putBoolean("StartProgressWhenActionReady", startProgressPending);
		outInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		outInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Stores the scroll position and current track each time the screen leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();

		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * Cancels any running lookup and clears the lookup and service references before the base
	 * class tears down.
	 */
	@Override
	public void onDestroy() {
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		pendingTrackItem = null;
		audioService = null;

		super.onDestroy();
	}

	/**
	 * The request code is the menu group passed by requestStorageAccess, and the row comes from
	 * pendingIndex. An empty grantResults array, as with an interrupted request, counts as denied;
	 * the pending values are cleared in every case.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case MENU_GROUP_RINGTONE: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsSystemSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
			}
		}
		break;

		case MENU_GROUP_NOTIFICATION_SOUND: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsSystemSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
		}
		break;

		case MENU_GROUP_ALARM_SOUND: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsSystemSound(pendingIndex, RingtoneManager.TYPE_ALARM);
			}
		}
		break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}

		pendingType = -1;
		pendingIndex = -1;
	}

	/**
	 * Back from the write-settings screen, access is checked again; if granted and a request is
	 * pending, the storage step continues, otherwise the pending request is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_WRITE_SETTINGS:
			if (canWriteSettings()) {
				if (pendingType != -1 && pendingIndex != -1) {
					requestStorageAccess(pendingType, pendingIndex);
				}
			}
			else {
				pendingType = -1;
				pendingIndex = -1;
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binds the playback and cache services once per start and registers the four local receivers,
	 * creating each only when it is null so a repeated start does not register twice. playerType
	 * is reread from preferences on each start.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			
			Intent start = new Intent("com.ixlerel.dev425039.app689529.audio.action.START", 
					null, this, AudioService.class);
			
			start.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
			bindService(start, playerConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app689529.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev425039.app689529.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev425039.app689529.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev425039.app689529.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev425039.app689529.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();

			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev425039.app689529.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();

			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			cacheReceiver = new AudioCacheServiceReceiver();
			broadcastManager.registerReceiver(cacheReceiver, AudioCacheService.broadcastFilter());
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app689529.Audioplayer_1587477859_e2637e900a.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587477859_e2637e900a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587477859_e2637e900a.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587477859_e2637e900a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587477859_e2637e900a.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();

			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

		updateSeekBar();
	}

	/**
	 * Reverses onStart: saves an expandable list unless the manager is already saving or
	 * expanding, cancels the cache pass, unbinds both services, unregisters all receivers and
	 * drops cached views.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable && !Audioplayer_1587477859_e2637e900a_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Both connections are released together, matching the paired bind in onStart.
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			unbindService(cacheConnection);

			serviceBound = false;
			bindRequested = false;
			cacheBound = false;
		}

		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Cleared so the next updateSeekBar and setTrackTitle look the views up again.
		titleView = null;
		seekBar = null;

		hideRefreshItem();
	}

	/**
	 * Checks the submenu entries that match the current shuffle and repeat modes before the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);

		if (shuffleModeItem != null) {
			SubMenu shuffleMenu = shuffleModeItem.getSubMenu();

			if (shuffleMenu != null) {
				MenuItem menuItem = shuffleMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on);

				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);

		if (repeatModeItem != null) {
			SubMenu repeatMenu = repeatModeItem.getSubMenu();

			if (repeatMenu != null) {
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				int itemId = R.id.repeat_mode_off;

				switch (repeatMode) {
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;

				case OFF:
				default:
					break;
				}

				MenuItem menuItem = repeatMenu.findItem(itemId);

				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Creates each managed dialog once. The track info dialog's OK and cancel clear
	 * showingTrackInfo; cancelling the progress dialog cancels a running lookup and removes the
	 * dialog so it is built fresh next time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_TRACK_INFO:
			infoDialogView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.track_info_dialog_title).setView(infoDialogView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						  @Override
						  public void onClick(DialogInterface dialog, int id) {
							  showingTrackInfo = false;
						  }
					  }
					).setOnCancelListener(new DialogInterface.OnCancelListener() {
						  @Override
						  public void onCancel(DialogInterface dialog) {
							  showingTrackInfo = false;
						  }
					  }
					);

			dialog = builder.create();

			break;

		case DIALOG_GETTING_INFO:
			ProgressDialog progress = new ProgressDialog(this);

			dialog = progress;

			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);

			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (metadataTask != null) {
						metadataTask.cancel(true);
						metadataTask = null;
						pendingTrackItem = null;
						removeDialog(DIALOG_GETTING_INFO);
					}
				}

			});

			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * For the track info dialog, copies the info fields into the views and hides each section
	 * whose text is empty. For the progress dialog, starts the lookup that fits the pending item:
	 * a ShoutcastInfoTask for live streams, an AssetInfoTask over the opened file for assets, and
	 * a UrlInfoTask otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case DIALOG_TRACK_INFO:
			if (showingTrackInfo && infoDialogView != null) {
				TextView title = (TextView) infoDialogView.findViewById(R.id.title_text);

				if (title != null) {
					if (infoTitle != null && infoTitle.length() > 0) {
						title.setText(infoTitle);
					}
					else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = infoDialogView.findViewById(R.id.artist_heading);
				View artistLine = infoDialogView.findViewById(R.id.artist_line);
				TextView artist = (TextView) infoDialogView.findViewById(R.id.artist_text);

				if (infoArtist != null && infoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);

					if (artist != null) {
						artist.setText(infoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artist != null) artist.setVisibility(View.GONE);
				}

				View albumHeading = infoDialogView.findViewById(R.id.album_heading);
				View albumLine = infoDialogView.findViewById(R.id.album_line);
				TextView album = (TextView) infoDialogView.findViewById(R.id.album_text);

				if (infoAlbum != null && infoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);

					if (album != null) {
						album.setText(infoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (album != null) album.setVisibility(View.GONE);
				}

				View yearHeading = infoDialogView.findViewById(R.id.year_heading);
				View yearLine = infoDialogView.findViewById(R.id.year_line);
				TextView year = (TextView) infoDialogView.findViewById(R.id.year_text);

				if (infoYear != null && infoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);

					if (year != null) {
						year.setText(infoYear);
						year.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (year != null) year.setVisibility(View.GONE);
				}

				View shoutcastHeading = infoDialogView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = infoDialogView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) infoDialogView.findViewById(R.id.shoutcast_text);

				if (infoShoutcast != null && infoShoutcast.length() > 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);

					if (shoutcast != null) {
						shoutcast.setText(infoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcast != null) shoutcast.setVisibility(View.GONE);
				}

				View descriptionHeading = infoDialogView.findViewById(R.id.description_heading);
				View descriptionLine = infoDialogView.findViewById(R.id.description_line);
				TextView description = (TextView) infoDialogView.findViewById(R.id.description_text);

				if (infoDescription != null && infoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);

					if (description != null) {
						description.setText(infoDescription);
						description.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) infoDialogView.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// Posted so the scroll runs after the dialog has laid out its content.
							scrollView.post(new Runnable() {      
								@Override
								public void run() {
									scrollView.scrollTo(0, infoScrollY);
								}
							});
						}
					}
				}
				else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (description != null) description.setVisibility(View.GONE);
				}
			}
			break;

		case DIALOG_GETTING_INFO:
			final AudioItem item = pendingTrackItem;

			if (item != null) {
				if (item.type.isLiveStream()) {
					// Skip the metadata query for an address that already failed
					if (hasChangedHtml(item.uri)) {
						pendingTrackItem = item;

						TrackInfoListener downloadCallbacks = new TrackInfoListener() {
							@Override
							public void onResult(DownloadResult result) {
								showTrackInfo(item, result);
							}
						};
						ShoutcastInfoTask streamTask = new ShoutcastInfoTask(downloadCallbacks);
						metadataTask = streamTask;
						streamTask.execute(new String[] { item.uri });
					}
					else {
						// A stream that failed before skips the network and shows the dialog
						// without a status block.
						showTrackInfo(item, DownloadResult.empty());
					}
				}
				else {
					pendingTrackItem = item;

					TrackInfoListener metadataCallbacks = new TrackInfoListener() {
						@Override
						public void onTrackInfoLoaded(final TrackInfo info) {
							// A null info is accepted and leads to the item's own title.
							final String trackTitle = info != null ? info.title : null;
							final String trackAlbum = info != null ? info.album : null;
							final String trackArtist = info != null ? info.artist : null;
							final String trackYear = info != null ? info.year : null;
							metadataTask = null;
							pendingTrackItem = null;

							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_GETTING_INFO);

										// An empty or missing metadata title falls back to the
										// playlist title.
										infoTitle = trackTitle != null && trackTitle.length() > 0 ? trackTitle : item.title;
										infoAlbum = trackAlbum;
										infoArtist = trackArtist;
										infoYear = trackYear;
										infoShoutcast = "";
										infoDescription = item.description;
										infoScrollY = 0;
										showingTrackInfo = true;

										showDialog(DIALOG_TRACK_INFO);
									}
								});
							}
						}
					};

					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(metadataCallbacks);
						metadataTask = assetTask;

						try {
							String itemUri = item.uri;
							String assetFolder = playlist != null ? playlist.folder : null;

							// For example, assetFolder "audio" and uri "a.mp3" open "audio/a.mp3".
							// An empty or null folder, or no list yet (a dialog restored before the
							// list has loaded again), opens the uri as given.
							if (assetFolder != null && !"".equals(assetFolder)) {
								itemUri = assetFolder + "/" + itemUri;		// filename inside the assets folder
							}

							// openFd throws an IOException for a missing asset and for one stored
							// compressed in the package; the catch then shows the dialog without
							// metadata.
							AssetFileDescriptor afd = getAssets().openFd(itemUri);

							assetTask.execute(new AssetFileDescriptor[] { afd });
						}
						catch (IOException e) {
							e.printStackTrace();

							metadataTask = null;
							pendingTrackItem = null;

							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										showTrackInfo(item, null);
									}
								});
							}
							// Ends this case once the failure display is scheduled; a null result
							// for a non-stream item does not touch lastBadHtml.
							return;
						}
					}
					else {
						UrlInfoTask urlTask = new UrlInfoTask(metadataCallbacks);
						metadataTask = urlTask;
						urlTask.execute(new String[] { item.uri });
					}
				}
			}
			else {
				// With no pending item the progress dialog is removed in a posted runnable, after
				// the current show has finished.
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_GETTING_INFO);
						}
					});
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Relays playback service broadcasts to the controls, and ignores them entirely while the
	 * service holds a different list. State changes redraw buttons, seek bar, blinking and title;
	 * position changes move the bar; text changes set the title; errors show their message as the
	 * title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!isPlayingCurrentPlaylist()) return;

			if ("com.ixlerel.dev425039.app689529.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.STATE");

				intent.getIntExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);

				// valueOf throws if the state extra is missing or is not a constant name.
				switch (AudioService.PlaybackState.valueOf(state)) {
				// Preparing shows the pause button and a zeroed position before playback starts.
				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					updatePlayPauseButtons(true);
					startBlink();

					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					
					setCurrentTime("0:00");
					break;

				case Playing:
					updateSeekBar();
					updatePlayPauseButtons(true);
					startBlink();
					break;

				case Paused:
					updatePlayPauseButtons(false);
					if (blinker != null) blinker.start();
					break;

				// Stopped zeroes the position and blanks the title unless it already reads the
				// no-track text.
				case Stopped:
					if (seekBar == null) {
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					}

					if (seekBar != null) {
						seekBar.setProgress(0);
					}

					setCurrentTime("0:00");

					updatePlayPauseButtons(false);
					startBlink();

					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}

					break;

				default:
					break;
				}

				final RecyclerView.Adapter adapter = recyclerView.getAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.ixlerel.dev425039.app689529.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int progress = intent.getIntExtra("com.ixlerel.dev425039.app689529.extra.SEEK_POSITION", 0);
					seekBar.setProgress(progress);

					setCurrentTime(TimeFormatter.format(progress));
				}
			}
			else if ("com.ixlerel.dev425039.app689529.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.NOW_PLAYING_TEXT");

				// Empty text becomes the no-track string; text arriving while stopped blanks the
				// title instead, unless it already reads no-track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				}
				else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
						statusText != null && !statusText.equals(getString(R.string.no_track))) {
					nowPlayingText = "";
				}

				setTrackTitle(nowPlayingText);
			}
			else if ("com.ixlerel.dev425039.app689529.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.ixlerel.dev425039.app689529.broadcast.ERROR".equals(action)) {
				String errorMsg = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.ERROR_MESSAGE");

				if (errorMsg != null) setTrackTitle(errorMsg);
			}
		}

	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!"com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.ixlerel.dev425039.app689529.SetRingtoneService.ERROR".equals(action);
			}
		}

	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
		}

	}

	/**
	 * Applies playlist manager results. LOADED and EXPANDED adopt the manager's list with the
	 * stored modes, reconcile it with the service and redraw; LOADED also saves and resyncs the
	 * seek bar, while EXPANDED hides the progress. NOT_LOADED starts an expansion, and an
	 * ERROR_EXPANDING status hides the progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev425039.app689529.Audioplayer_1587477859_e2637e900a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before playlist is replaced, so it compares the service list with the
				// previous list.
				boolean updateServicePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist newList = Audioplayer_1587477859_e2637e900a_PlaylistManager.getCurrentPlaylist();

				if (newList != null) {
					playlist = newList;
					// The stored modes override whatever the loaded list carried.
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);
					refreshList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					savePlaylist();

					// A service that had no list or held the previous version of this list takes
					// the new one.
					if (updateServicePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}

					updateSeekBar();

					if (audioService != null) {
						if (isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
							if (blinker != null) blinker.start();
						}
					}
				}
			}
			else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587477859_e2637e900a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			}
			else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587477859_e2637e900a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean updateServicePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist newList = Audioplayer_1587477859_e2637e900a_PlaylistManager.getCurrentPlaylist();

				if (newList != null) {
					playlist = newList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);
					refreshList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					if (updateServicePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
				}

				hideRefreshItem();
			}
			else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587477859_e2637e900a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			}
			else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587477859_e2637e900a.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusCode = intent.getStringExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.STATUS");

				if (statusCode != null) {
					// valueOf throws for a status name that is not a constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusCode);

					switch (status) {
						case ERROR_EXPANDING:
						hideRefreshItem();
						break;

						default:
						break;
					}
				}
			}
		}

	}

}
