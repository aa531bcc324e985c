/*
 * Runs an audio playlist screen. It builds or loads a Playlist, shows it in a RecyclerView through
 * PlaylistAdapter, and controls playback by binding to AudioService and sending it intents, while
 * AudioCacheService handles downloads and cached files. onCreate picks the playlist source: the
 * resource arrays directly, or the PlaylistManager service for expandable lists. onStart binds
 * both services and registers the local broadcast receivers, and onStop saves the playlist,
 * unbinds and unregisters. Service and manager broadcasts flow back through the inner receivers
 * into the seek bar, title, buttons and list, while shuffle and repeat modes are kept in step
 * among this playlist, the service's playlist and shared preferences.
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
import android.text.format.DateUtils;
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
 * Acts as its own click listener for the control buttons and as both listeners PlaylistAdapter
 * takes, which refreshPlaylistAdapter passes as this; row taps arrive in onItemClick and long
 * presses build the row menu in onCreateItemContextMenu.
 */
public class Audioplayer_1587478626_03493779db extends AndromoActivity
		implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextMenuListener {
	/**
	 * Ids for the managed dialogs. showDialog with the progress id starts a metadata fetch in
	 * onPrepareDialog, and the fetch result replaces that spinner with the track info dialog,
	 * which onPrepareDialog fills from the trackInfo fields.
	 */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_TRACK_INFO_PROGRESS = 3;

	private static boolean firstRun = true;
	/**
	 * Static, so one resolver serves every instance; isParentReachable asks it about the
	 * "material" parent.
	 */
	private static AndromoActivity.ParentResolver themeChecker = new AndromoActivity.ParentResolver();
	int appNameResId = -1;
	private int toolbarColor;
	/**
	 * Last text handed to setTrackTitle, kept even when the title view is missing. It is saved and
	 * restored with the instance state, and updateSeekBar and the receivers compare it with the
	 * no_track string to decide whether to replace the title.
	 */
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	private boolean cacheServiceBound;
	/**
	 * Set by cacheServiceConnection. While it is null, the context menu actions fall back to
	 * sending intents to AudioCacheService, and CacheSyncTask returns at once with no change.
	 */
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Replaced on each cache service connection and cancelled and dropped in onStop.
	 */
	private CacheSyncTask cacheTask;
	private View trackInfoView;
	/**
	 * Scroll offset and texts of the track info dialog. The fetch callbacks and showTrackInfo fill
	 * them, onPrepareDialog draws them, and onSaveInstanceState stores them so a recreated
	 * activity can redraw the open dialog without fetching again.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Non-null only while a metadata fetch is running: the context menu sets it, and the finish,
	 * failure and cancel paths clear it. onSaveInstanceState stores it under "GettingTrackInfo",
	 * and onCreate treats its presence as an interrupted fetch.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask infoTask;
	/**
	 * Uri of the last live stream whose status fetch gave a null or empty result. While it
	 * matches, opening track info for that stream skips the fetch and shows the item's own title
	 * and description. It survives recreation under the "LastBad7Html" key.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the resource track list needs expanding by
	 * Audioplayer_1587478626_03493779db_PlaylistManager; it keeps the refresh action, makes onStop
	 * save the playlist, and makes onRestart reload or expand it.
	 */
	private boolean playlistExpandable;
	/**
	 * One-shot request to start track 0: set in onCreate, then consumed by whichever of the
	 * service connection and refreshPlaylistAdapter first sees both a playlist and a service.
	 */
	private boolean autoPlayPending;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the refresh animation is wanted before the options menu exists, and acted on by
	 * onCreateOptionsMenu; it is saved with the instance state so a recreation during expansion
	 * keeps the spinner.
	 */
	private boolean progressStartPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it follows playlistExpandable.
	 */
	private boolean refreshActionNeeded;
	/**
	 * True while the track info dialog is up; the dialog's OK and cancel handlers clear it, and
	 * onPrepareDialog fills the view only when it is set.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	private AudioCacheControl cacheLoaderTask;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Request code (1 ringtone, 2 notification, 3 alarm) and row position carried across the
	 * permission dialogs and the settings screen; -1 means nothing pending, and the result
	 * handlers and dialog cancels reset both.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Tints for the player controls: primary for the buttons, texts and active mode indicators,
	 * secondary for inactive ones. applyToolbarColors recomputes both from the toolbar theme or
	 * the swatch.
	 */
	private int primaryColor = 0xDFFFFFFF;
	private int secondaryColor = 0xDFFFFFFF;
	/**
	 * serviceStarting is set when bindService is called and serviceBound when the connection
	 * arrives. onStart binds only when both are false, and onStop unbinds when either is true, so
	 * a binding that is still connecting is released as well.
	 */
	private boolean serviceBound = false;
	private boolean serviceStarting = false;
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	private boolean timeBlinkVisible = false;
	/**
	 * Created with the activity, so its runnables run on the main thread; dialog swaps are posted
	 * through it.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, or -1. It takes precedence
	 * over autoPlayPending and is reset to -1 once used.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Binding to AudioService. On connect it records the service, refreshes the seek bar,
	 * reconciles the two playlists, then applies any pending autoplay.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is cast to LocalBinder to reach the service object itself; the later null
			// checks on audioService cover a null reference.
			audioService = (AudioService) ((LocalBinder) service).serviceRef.get();
			serviceBound = true;
			updateSeekBar();
			// Reconnecting while this playlist is paused makes the current time blink, as the
			// Paused broadcast does.
			if (audioService != null && isCurrentPlaylistPlaying()
					&& audioService.getState() == AudioService.PlaybackState.Paused) {
				blinker.start();
			}

			if (playlist != null && audioService != null) {
				// Sync the service's playlist with ours.
				Playlist svcPlaylist = audioService.getPlaylist();
				// Three cases: the service holds this playlist, so its instance is adopted; it
				// holds none or an empty one, so it receives ours; it holds a different non-empty
				// one, which is left alone.
				if (svcPlaylist != null && svcPlaylist.size() != 0) {
					if (playlist.isSamePlaylist(svcPlaylist)) {
						// Adopting the service's object means index and state changes the service
						// makes show in this list without copying.
						playlist = svcPlaylist;
						audioService.startPosition = 0;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(svcPlaylist);
						}
					}
				} else {
					// The handover passes startPosition 0 and setAutoPlay(false), as playTrack
					// does; playback here starts only through playTrack below.
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					audioService.setAutoPlay(false);
				}

				// A track requested by the launching intent takes precedence over the default
				// start at track 0. Both flags are cleared here, so the rebind that every later
				// onStart performs does not start playback again. As in refreshPlaylistAdapter,
				// the service is taken over only when it is stopped, or paused on another playlist.
				boolean hasCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
				// Example: the service is paused on another playlist, so isPaused is true and
				// hasCurrentTrack false, giving mayStart true; paused on this playlist gives false
				// and leaves that playback as it is.
				boolean mayStart = audioService.isStopped() || (audioService.isPaused() && !hasCurrentTrack);
				if (autoPlayTrack >= 0) {
					if (mayStart) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					if (mayStart) {
						playTrack(0);
					}
					autoPlayPending = false;
				}
			}
			// Redrawn on each connection so the indicators match the current modes after a rebind.
			updateModeIndicators();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// Only the flag is cleared; audioService keeps the old reference until onDestroy.
			serviceBound = false;
		}
	};
	/**
	 * Binding to AudioCacheService. On connect it calls switchTo and queueLoad with two fixed file
	 * names, then starts a CacheSyncTask to reconcile cache entries with the list.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			audioCacheService = (AudioCacheService) ((LocalBinder) service).serviceRef.get();
			cacheServiceBound = true;
			audioCacheService.switchTo("audio_cache.dat");
			audioCacheService.queueLoad("Audioplayer_1587478626_03493779db_cache.dat");
			// The activity must be set before execute, because doInBackground reads the playlist
			// and both services through it.
			cacheTask = new CacheSyncTask();
			cacheTask.activity = Audioplayer_1587478626_03493779db.this;
			cacheTask.execute();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			cacheServiceBound = false;
			cacheLoaderTask = null;
		}
	};
	/**
	 * Each run flips the current-time view between visible and invisible. blinker.start is called
	 * for paused playback, and stopTimeBlink stops it and leaves the view visible.
	 */
	private Blinker blinker = new Blinker(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
				timeBlinkVisible = !timeBlinkVisible;
			}
		}
	});
	/**
	 * Polls the service for the position once a second. It reposts itself only while the service
	 * is playing, so the chain ends by itself on pause or stop; a position of -1 shows as 0:00.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService == null || seekBar == null) {
				return;
			}
			int position = audioService.getCurrentPosition();
			if (position != -1) {
				seekBar.setProgress(position);
				setCurrentTime(formatTime(position));
			} else {
				seekBar.setProgress(position);
				setCurrentTime("0:00");
			}
			if (audioService.isPlaying()) {
				seekBar.postDelayed(progressUpdater, 1000L);
			}
		}
	};

	/**
	 * A themeColor of -1 takes primary from the toolbar theme's primary text colour, keeping the
	 * old value when no toolbar theme is found; any other value is used as is. Secondary is the
	 * theme's inactive form of primary, or primary itself without a theme. Buttons and time texts
	 * get primary; shuffle and repeat get secondary here, and the indicator updaters later tint
	 * them by mode.
	 */
	private void applyToolbarColors(int themeColor) {
		if (themeColor == -1) {
			int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				primaryColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.createThemedContext(this, themeId));
			}
		} else {
			this.primaryColor = themeColor;
		}

		secondaryColor = primaryColor;
		int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (themeId != 0) {
			secondaryColor = ThemeUtils.getInactiveColor(ThemeUtils.createThemedContext(this, themeId), primaryColor);
		}

		ImageView imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(primaryColor);
		}

		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(primaryColor);
		}

		imageView = (ImageView) findViewById(R.id.prev);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView) findViewById(R.id.next);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(primaryColor);
		}
	}

	@Override
	protected void onToolbarSwatchReady(int toolbarColor, int controlColor) {
		if (toolbarColor != -1) {
			this.toolbarColor = toolbarColor;
			LinearLayout playerLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (playerLayout != null) {
				playerLayout.setBackgroundColor(this.toolbarColor);
			}
		}
		applyToolbarColors(controlColor);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return themeChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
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
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1587478626_03493779db_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	/**
	 * Gives "audio_event".
	 */
	private static String getAnalyticsEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Order matters: the controls stub is inflated before the buttons are looked up, the
	 * RecyclerView and its layout manager exist before any playlist is applied, and saved state is
	 * read before the playlist source is chosen, because the track info flags decide the load age.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1587478626_03493779db_activity_title);

		// setInflatedId(View.NO_ID) lets the inflated music_controls layout keep its own root id;
		// if inflation gives nothing, the stub is hidden.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			viewStub.setInflatedId(View.NO_ID);
			if (viewStub.inflate() == null) {
				viewStub.setVisibility(View.GONE);
			}
		}

		// Play and pause are kept in fields because updatePlayPauseButtons switches their
		// visibility on every state change.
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

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.indicator_repeat);
		if (button != null) {
			button.setOnClickListener(this);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// appNameResId is read only as the argument of AppInfo.getAppName in the share texts.
		if (appNameResId == -1) {
			appNameResId = AppInfo.getAppNameResId(this);
		}

		// These locals shadow the field; they only feed the load-age choice below.
		boolean showingTrackInfo = false;
		boolean gettingTrackInfo = false;

		// Each key mirrors one written in onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.showingTrackInfo = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				gettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressStartPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Process the playlist.
		Intent intent = getIntent();
		boolean fromNotification = false;
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		// Example: a first launch from the launcher gives true; a recreation (saved state present)
		// or a tap on the notification gives false, so playback is not restarted.
		autoPlayPending = savedInstanceState == null && !fromNotification;
		// When the manager is idle, an expandable list is loaded from the saved file, while a
		// plain one is built from the resource arrays right here. When the manager is busy,
		// nothing is requested and the list arrives with its broadcast.
		if (!Audioplayer_1587478626_03493779db_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587478626_03493779db_track_types,
					R.array.Audioplayer_1587478626_03493779db_track_files);
			if (playlistExpandable) {
				refreshActionNeeded = true;
				// A track info dialog is pending, so reload the saved playlist whatever its age.
				long maxAge = showingTrackInfo || gettingTrackInfo ? 0L : DateUtils.DAY_IN_MILLIS;
				// The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which
				// makes the receiver call expandPlaylist.
				loadPlaylist(maxAge);
			} else {
				// Uses the same id string as expandPlaylist and takes the current modes from
				// preferences.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Audioplayer_1587478626_03493779db/playlist_7";
				Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
						R.array.Audioplayer_1587478626_03493779db_track_files,
						R.array.Audioplayer_1587478626_03493779db_track_titles,
						R.array.Audioplayer_1587478626_03493779db_track_descriptions,
						R.array.Audioplayer_1587478626_03493779db_track_types);
				resourceExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
				resourceExpander.shuffleMode = getShuffleMode();
				resourceExpander.repeatMode = getRepeatMode();
				resourceExpander.ownerClassName = getClass().getName();
				playlist = resourceExpander.build();
				refreshPlaylistAdapter();
			}
		} else {
			// Expandability is recomputed only on a fresh start; after recreation the saved flags
			// are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587478626_03493779db_track_types,
						R.array.Audioplayer_1587478626_03493779db_track_files);
				refreshActionNeeded = playlistExpandable;
			}
			if (Audioplayer_1587478626_03493779db_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		// Volume control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

		// Theme-derived tints until onToolbarSwatchReady supplies colours.
		applyToolbarColors(-1);
	}

	/**
	 * Asks the manager to expand the resource track list into a full playlist and save it. The
	 * playlist handed over statically is built without fromResources, so it carries only id, modes
	 * and owner class; the resource array ids and file name travel as extras. The result comes
	 * back as a PLAYLIST_EXPANDED broadcast, and the refresh animation runs until then.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587478626_03493779db.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audioplayer_1587478626_03493779db_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Audioplayer_1587478626_03493779db/playlist_7";
		expander.loadMode = Playlist.LoadMode.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.ownerClassName = getClass().getName();
		// Set before startService so the playlist is in place when the request is handled.
		Audioplayer_1587478626_03493779db_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1587478626_03493779db_track_files);
		intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1587478626_03493779db_track_titles);
		intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1587478626_03493779db_track_descriptions);
		intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1587478626_03493779db_track_types);
		intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME",
				"Audioplayer_1587478626_03493779db_playlist.json");
		// With SAVE_AFTER_EXPANDING set, the EXPANDED handler in PlaylistManagerReceiver does not
		// save again.
		intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshAnimation();
	}

	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
	 * the saved scroll position. Autoplay happens only when both a playlist and a service exist;
	 * otherwise the flags stay set for the service connection to act on.
	 */
	private void refreshPlaylistAdapter() {
		if (recyclerView == null) {
			return;
		}

		if (recyclerView.getAdapter() == null) {
			int layoutId = R.layout.audio_list_row_audioplayer_1587478626_03493779db;
			PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, layoutId);
			recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListPosition();

		if (playlist != null && audioService != null) {
			// Same takeover rule as the service connection: start only when the service is
			// stopped, or paused on another playlist.
			if (autoPlayTrack >= 0) {
				boolean hasCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !hasCurrentTrack)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				// With no track requested and no pending autoplay, return before the flag is
				// touched.
				if (!autoPlayPending) {
					return;
				}
				boolean hasCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !hasCurrentTrack)) {
					playTrack(0);
				}
			}
			autoPlayPending = false;
		}
	}

	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev425039.app689529.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Preferences win. loadSavedRepeatMode gives null only when no preferences object exists,
	 * since a missing key reads as OFF, so the playlist and service fallbacks apply only in that
	 * case.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.repeatMode;
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same order as getRepeatMode: saved preference, then playlist, then service, then SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = loadSavedShuffleMode();
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Reads "REPEAT_MODE" from the named preferences file; a stored name that matches no
	 * RepeatMode constant makes valueOf throw IllegalArgumentException.
	 */
	private Playlist.RepeatMode loadSavedRepeatMode() {
		Playlist.RepeatMode repeatMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String repeatModeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			repeatMode = Playlist.RepeatMode.valueOf(repeatModeName);
		}
		return repeatMode;
	}

	/**
	 * Same as loadSavedRepeatMode, under the "PLAYLIST_MODE" key.
	 */
	private Playlist.ShuffleMode loadSavedShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String shuffleModeName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			shuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeName);
		}
		return shuffleMode;
	}

	/**
	 * Uses the activity's own preferences (getPreferences), not the named file that holds the
	 * modes; with no saved value the list scrolls to row 0.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int stateIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(stateIndex);
			}
		}
	}

	/**
	 * Stores the first fully visible row, plus the playlist's state name and current index, and
	 * commits synchronously so the values are written before returning.
	 */
	private void saveListPosition() {
		if (layoutManager == null) {
			return;
		}

		int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
		// NO_POSITION comes back when no row is fully visible, for example with an empty list, and
		// is stored as 0.
		if (listIndex == RecyclerView.NO_POSITION) {
			listIndex = 0;
		}

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				if (playlist != null) {
					editor.putString("playerState", playlist.playerState.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The seek bar is looked up again because onStop drops the cached view.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * True whenever the service holds the same playlist as this screen, whether playing, paused or
	 * stopped; callers that need the play state also check isPlaying or the service state.
	 */
	private boolean isCurrentPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Builds the share line: title, then album, artist and year in brackets joined by ", ", then
	 * the uri for web items. Example: title "Song", album "Live", no artist, year "1999" gives
	 * "Song (Live, 1999)". Without a title the uri alone is used, and a null item gives an empty
	 * string; the result is then wrapped by the listening_to string.
	 */
	private String describeItem(AudioItem item) {
		String description = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					description = title + " (";
					if (hasAlbum) {
						description += album;
						if (hasArtist) {
							description += ", " + artist;
						}
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasArtist) {
						description += artist;
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasYear) {
						description += year;
					}
					description += ")";
				} else {
					description = title;
				}

				if (item.isWebUrl()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.uri;
				}
			} else {
				// No title: fall back to the uri, or keep the empty string when there is none.
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					description = item.uri;
				}
			}
		}
		description = getString(R.string.listening_to, description);
		return description;
	}

	/**
	 * The share item, when enabled, is forced onto the toolbar with its icon; otherwise it is
	 * removed. The refresh item is kept only when refreshActionNeeded, and a spinner requested
	 * earlier starts now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu theMenu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, theMenu);

		if (shareActionEnabled) {
			MenuItem shareItem = theMenu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			theMenu.removeItem(R.id.share);
		}

		if (refreshActionNeeded) {
			refreshMenuItem = theMenu.findItem(R.id.refresh);
			if (progressStartPending) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			theMenu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, theMenu, false);
	}

	/**
	 * Checks the radio items from the current modes; any repeat mode other than ONE_TRACK and
	 * ALL_TRACKS shows as off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				int checkedId = R.id.repeat_mode_off;
				switch (getRepeatMode()) {
					case ONE_TRACK:
						checkedId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						checkedId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Codes 1 to 3 map to ringtone, notification and alarm; on grant the pending row is set, and
	 * on denial nothing happens.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// Pending state is cleared for every code, including ones passed to super.
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Binds AudioService (action START, player type 0) and AudioCacheService together, and
	 * registers the four local receivers, each only when its field is null, which onStop restores.
	 * updateSeekBar runs before the connection arrives, so it may first draw the empty no-track
	 * state.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceStarting) {
			// Bind to the service
			serviceStarting = true;
			Intent intent = new Intent("com.ixlerel.dev425039.app689529.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter onFilter = new IntentFilter("com.ixlerel.dev425039.app689529.broadcast.STATE_CHANGED");
			onFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.NOW_PLAYING_TEXT_CHANGED");
			onFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.POSITION_CHANGED");
			onFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.TRACK_CHANGED");
			onFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.ERROR");
			onFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, onFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter onFilter = new IntentFilter("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_SET");
			onFilter.addAction("com.ixlerel.dev425039.app689529.SetRingtoneService.ERROR");
			onFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, onFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter onFilter = new IntentFilter("com.ixlerel.dev425039.app689529.Audioplayer_1587478626_03493779db.PlaylistManager.broadcast.PLAYLIST_LOADED");
			onFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478626_03493779db.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			onFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478626_03493779db.PlaylistManager.broadcast.PLAYLIST_SAVED");
			onFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478626_03493779db.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			onFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478626_03493779db.PlaylistManager.broadcast.ERROR");
			onFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, onFilter);
			}
		}

		if (audioCacheServiceReceiver == null) {
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			localBroadcastManager.registerReceiver(audioCacheServiceReceiver, AudioCacheService.broadcastFilter());
		}

		updateSeekBar();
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
	 * For expandable lists, an EXPANDED status triggers a fresh expansion and a SAVED status
	 * reloads the file with a one-day age limit; other statuses leave the list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.reset();
			PlaylistStatus status = Audioplayer_1587478626_03493779db_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	/**
	 * Saves the scroll position on each pause; restoreListPosition reads it back whenever the
	 * adapter is refreshed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * Undoes onStart: saves an expandable list unless the manager is already saving or expanding,
	 * cancels the cache sync, unbinds both services, unregisters the receivers, and drops the
	 * cached title and seek bar views so the next start looks them up again.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable && !Audioplayer_1587478626_03493779db_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// The cache binding is released under the audio flags because onStart creates both
		// bindings together.
		if (serviceBound || serviceStarting) {
			// Unbind from the service.
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceStarting = false;
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
		}

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		if (audioCacheServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	/**
	 * Cancels a running metadata fetch and drops the item and service reference before teardown.
	 */
	@Override
	public void onDestroy() {
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Stores the dialog texts and flags that onCreate restores. The scroll offset is read from the
	 * open dialog only while it shows, and trackInfoItem is stored only during a fetch.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressStartPending);
		outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Previous and next go through the service only when it holds this playlist; otherwise they
	 * just move this list's current index and redraw, without playing.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
			// Play hands the whole playlist to the service and starts its current index, 0 without
			// a playlist, so a row chosen with previous or next while idle is where play begins.
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
					startService(intent);
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.prev:
				if (isCurrentPlaylistPlaying()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isCurrentPlaylistPlaying()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.advance(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			// Shuffle toggles between SEQUENTIAL and SHUFFLE, reading the current mode through
			// getShuffleMode.
			case R.id.indicator_shuffle:
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast
			// for each step.
			case R.id.indicator_repeat:
				switch (getRepeatMode()) {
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
				break;
			default:
				break;
		}
	}

	/**
	 * Leaves the time visible even if the blink stopped on its hidden phase.
	 */
	private void stopTimeBlink() {
		if (blinker != null && currentTimeView != null) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets this list's current index first, then starts the service on that track only when the
	 * adapter has an item there and the service is known.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = adapter != null ? adapter.getItem(trackIndex) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.startPosition = 0;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Clearing trackTitleView makes the next updateSeekBar reload the title from the
			// service.
			trackTitleView = null;
			// When the service is not bound yet, the same play intent is used to bind, and the
			// connection callback refreshes the seek bar instead.
			if (!serviceBound) {
				// Bind to the service so we can communicate with it.
				serviceStarting = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			updateSeekBar();
		}
	}

	/**
	 * Looks the seek bar up again each time. If the service holds this playlist, the bar is
	 * enabled and, once a track is loaded, sized to the duration with position, times and title
	 * filled in, and polling starts while playing; the seek listener is attached whether or not a
	 * track is loaded. Otherwise the whole panel is reset to the no-track state and the list
	 * redrawn.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null) {
			return;
		}
		if (audioService != null && isCurrentPlaylistPlaying()) {
			seekBar.setEnabled(true);
			if (audioService.isTrackLoaded()) {
				seekBar.setMax(audioService.getDuration());
				// The title is replaced only when no view is cached yet, no status exists, or the
				// status is still the no_track text, so a message shown earlier is kept.
				if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getCurrentPosition();
				String time;
				if (position != -1) {
					seekBar.setProgress(position);
					time = TimeFormatter.format(position);
				} else {
					seekBar.setProgress(0);
					time = "0:00";
				}
				setCurrentTime(time);
				int duration = audioService.getDuration();
				setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			} else {
				seekBar.setProgress(0);
			}
			// Drags seek the service only while it still holds this playlist; the time text
			// follows the thumb either way.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
					if (fromUser && audioService != null) {
						if (isCurrentPlaylistPlaying()) {
							audioService.seekTo(progress);
						}
						setCurrentTime(formatTime(progress));
					}
				}

				@Override
				public final void onStartTrackingTouch(SeekBar bar) {
				}

				@Override
				public final void onStopTrackingTouch(SeekBar bar) {
				}
			});
			updatePlayPauseButtons(audioService.isPlaying());
			return;
		}
		seekBar.setEnabled(false);
		seekBar.setProgress(0);
		updatePlayPauseButtons(false);
		setCurrentTime("0:00");
		setTotalTime("0:00");
		setTrackTitle(getString(R.string.no_track));
		stopTimeBlink();
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Below Android 6.0 writing system settings needs no runtime grant, so this is true.
	 */
	private boolean canWriteSettings() {
		boolean canWrite = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		}
		return canWrite;
	}

	/**
	 * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE gives false.
	 */
	private boolean isCellularPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Only the three RingtoneManager types are valid; callers map request codes 1 to 3 onto them.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
		}
		return typeName;
	}

	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	private static String formatTime(int timeInMillis) {
		return TimeFormatter.format(timeInMillis);
	}

	/**
	 * The cache service turns the stored file name into a path; without the service, or with a
	 * null or empty name, the answer is false.
	 */
	private boolean cacheFileExists(String path) {
		return audioCacheService != null && path != null && path.length() > 0
				&& new File(audioCacheService.getFilePath(path)).exists();
	}

	/**
	 * Checks run in order: external storage mounted, a playlist, a valid row, not a live stream,
	 * and not a ringtone on a device without telephony. Each failure shows a toast; success starts
	 * SetRingtoneService with the item, the playlist folder and the type, and its result
	 * broadcasts reach SetRingtoneReceiver.
	 */
	private void setAsRingtoneOrSound(int trackIndex, int ringtoneType) {
		if (!isExternalStorageMounted()) {
			String typeName = getRingtoneTypeName(ringtoneType);
			String text = getString(R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist != null) {
			AudioItem selectedItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
			if (selectedItem != null) {
				if (selectedItem.type.isLiveStream()) {
					String typeName = getRingtoneTypeName(ringtoneType);
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
				} else if (!isCellularPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					Intent serviceIntent = new Intent(this, SetRingtoneService.class);
					serviceIntent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.AUDIO_ITEM", selectedItem);
					serviceIntent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					serviceIntent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(serviceIntent);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A null uri gives false, so a live stream without a uri goes straight to the empty info
	 * dialog.
	 */
	private boolean isDifferentFromLastHtml(String uri) {
		return uri != null && !uri.equals(lastBadHtml);
	}

	/**
	 * Records the request first so the dialog and permission callbacks can finish it. Without the
	 * storage grant, a due rationale shows a confirm dialog that leads to the system request,
	 * otherwise the system request is made directly, and onRequestPermissionsResult completes it.
	 * With the grant already held, the action runs at once and pending state is cleared.
	 */
	private void requestStoragePermissionAndSet(int requestCode, int trackIndex) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String title = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Audioplayer_1587478626_03493779db.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
								break;
							default:
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				};
				showConfirmDialog(title, clickListener, cancelListener);
				return;
			}
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
			return;
		}
		switch (requestCode) {
			case 1:
				setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
		}
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Dispatches the row menu built in onCreateItemContextMenu. Every listed group returns true
	 * even when its checks stop it early; unknown groups go to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent = null;
		// The group id picks the action and the item id carries the track position, as added in
		// onCreateItemContextMenu.
		int actionId = item.getItemId();
		if (actionId == -1) {
			return super.onContextItemSelected(item);
		}
		int contextType = item.getGroupId();
		switch (contextType) {
			// Ringtone, notification and alarm first need the write-settings grant on Android 6.0
			// and later, then the storage permission.
			case 1: {
				if (ringtoneMenuEnabled) {
					if (canWriteSettings()) {
						requestStoragePermissionAndSet(1, actionId);
					} else {
						requestSettingsPermission(1, actionId);
					}
				}
				break;
			}
			case 2: {
				if (notificationMenuEnabled) {
					if (canWriteSettings()) {
						requestStoragePermissionAndSet(2, actionId);
					} else {
						requestSettingsPermission(2, actionId);
					}
				}
				break;
			}
			case 3: {
				if (alarmMenuEnabled) {
					if (canWriteSettings()) {
						requestStoragePermissionAndSet(3, actionId);
					} else {
						requestSettingsPermission(3, actionId);
					}
				}
				break;
			}
			// Shares the row's description as plain text, falling back to the app name when it is
			// empty.
			case 4: {
				if (!shareMenuEnabled) {
					break;
				}
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(actionId);
					if (selectedItem != null) {
						String text = describeItem(selectedItem);
						if (text.length() == 0) {
							text = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
						}
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, text);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (intent != null) {
					startActivity(intent);
				}
				break;
			}
			// Remembers the item and opens the progress dialog, whose onPrepareDialog starts the
			// fetch.
			case 6: {
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(actionId);
					if (selectedItem != null) {
						trackInfoItem = selectedItem;
						showDialog(DIALOG_TRACK_INFO_PROGRESS);
					}
				}
				break;
			}
			// Download and play: builds a PLAY intent for this row carrying the playlist id,
			// manager prefix, title and a pending intent that reloads the saved playlist file,
			// wraps it in a PendingIntent, and hands it to the download as its autoplay intent,
			// directly when the cache service is bound or through a DOWNLOAD intent otherwise.
			case 11: {
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(actionId);
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.type.isLiveStream()) {
						// Fresh request codes keep these PendingIntents from matching ones made
						// for earlier rows, since PendingIntents whose intents differ only in
						// extras count as the same.
						int playRequestCode = RequestCodes.next();
						Playlist currentPlaylist = playlist;
						String embeddedTitle = selectedItem.title;
						Intent service_intent = new Intent("com.ixlerel.dev425039.app689529.audio.action.PLAY", null, this, AudioService.class);
						service_intent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", actionId);
						service_intent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
						if (currentPlaylist != null) {
							service_intent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_ID", currentPlaylist.id);
						}
						service_intent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_MANAGER_PREFIX",
								Audioplayer_1587478626_03493779db_PlaylistManager.getActionPrefix());
						if (embeddedTitle != null && !embeddedTitle.isEmpty()) {
							service_intent.putExtra("com.ixlerel.dev425039.app689529.extra.TITLE", embeddedTitle);
						}
						Intent loadIntent = Audioplayer_1587478626_03493779db_PlaylistManager.createLoadIntent(this,
								"Audioplayer_1587478626_03493779db_playlist.json");
						service_intent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
						PendingIntent startIntent = PendingIntent.getService(this, playRequestCode, service_intent, 0);

						if (startIntent != null) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(selectedItem.uri, false, true, startIntent);
							} else {
								Intent download_intent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								download_intent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", selectedItem.uri);
								download_intent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", true);
								download_intent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY_INTENT", startIntent);
								startService(download_intent);
							}
							getAnalyticsEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}
			// Download only, with autoplay off; uses the bound service when present, else an
			// intent.
			case 12: {
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(actionId);
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.type.isLiveStream()) {
						if (audioCacheService == null) {
							Intent download_intent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							download_intent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", selectedItem.uri);
							download_intent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", false);
							startService(download_intent);
						} else {
							audioCacheService.download(selectedItem.uri);
						}
					}
				}
				break;
			}
			// Cancel needs the bound cache service; without it nothing happens.
			case 13: {
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(actionId);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.uri);
					}
				}
				break;
			}
			// Groups 14 and 15 both play the row.
			case 14:
			case 15: {
				playTrack(actionId);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				break;
			}
			case 16: {
				// Pause and stop act only on this playlist's playback, and only when the row is
				// the current track.
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(actionId)) {
					audioService.startPosition = 0;
					audioService.setAutoPlay(false);
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				break;
			}
			case 17: {
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(actionId)) {
					audioService.startPosition = 0;
					audioService.setAutoPlay(false);
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			}
			// Rewind: for the current row of this playlist, seek the service to 0 and reset the
			// cached progress; for any other row, only the cached progress is reset, which needs
			// the cache service. The list redraws only if something changed.
			case 18: {
				if (audioService != null && playlist != null) {
					boolean shouldUpdate = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(actionId)) {
						audioService.startPosition = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress2(playlist.getUri(actionId), 0);
						}
						shouldUpdate = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress2(playlist.getUri(actionId), 0);
						shouldUpdate = true;
					}
					if (shouldUpdate) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			// Deletes the cached file for the row, directly or by intent.
			case 19: {
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(actionId);
					if (selectedItem != null) {
						if (audioCacheService == null) {
							Intent delete_intent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							delete_intent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", selectedItem.uri);
							startService(delete_intent);
						} else {
							audioCacheService.delete(selectedItem.uri);
						}
					}
				}
				break;
			}
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Records the pending request, then asks before opening the system write-settings screen for
	 * this package; declining or cancelling clears the pending state, and accepting continues in
	 * onActivityResult.
	 */
	private void requestSettingsPermission(int requestCode, int trackIndex) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		String title = getString(R.string.write_settings_permission_request);
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev425039.app689529"));
						// Request code 50 is the one onActivityResult waits for.
						startActivityForResult(intent, 50);
						break;
					default:
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
						break;
				}
			}
		};
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		};

		showConfirmDialog(title, clickListener, cancelListener);
	}

	/**
	 * If the grant is now present and a request is pending, it moves on to the storage permission
	 * step; otherwise the pending state is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
					requestStoragePermissionAndSet(pendingRequestCode, pendingTrackIndex);
				}
			} else {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each item uses the action as group id and the row as item id, which onContextItemSelected
	 * decodes. Invalid rows get no menu.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}

		AudioItem item = playlist.getItem(position);
		if (item != null) {
			menu.setHeaderTitle(item.title);
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// Ringtone is offered only on devices with telephony.
		if (ringtoneMenuEnabled && isCellularPhone()) {
			menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
		}

		if (notificationMenuEnabled) {
			menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
		}

		if (alarmMenuEnabled) {
			menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
		}

		if (shareMenuEnabled) {
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}

		// The four cache actions need a cacheable, non-live item.
		if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
			menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
			menu.add(12, position, 0, R.string.audio_context_menu_download);
			menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
			menu.add(19, position, 0, R.string.audio_context_menu_delete_cached_file);
		}

		menu.add(14, position, 0, R.string.audio_context_menu_play);

		// Pause, stop and rewind appear only for the row the service is currently on in this
		// playlist.
		if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
			menu.add(16, position, 0, R.string.audio_context_menu_pause);
			menu.add(17, position, 0, R.string.audio_context_menu_stop);
			menu.add(18, position, 0, R.string.audio_context_menu_rewind);
		}
	}

	/**
	 * statusText is set even when the view is not found, so the saved state still carries the
	 * latest title.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * The time views are looked up once and kept; unlike the seek bar and title, onStop does not
	 * clear them.
	 */
	private void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	private void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * SEQUENTIAL and unknown modes show the shuffle icon in the inactive colour; SHUFFLE keeps the
	 * current drawable and tints it with the active colour.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
		ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (shuffleMode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case SHUFFLE:
					shuffleIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Applies the mode to this playlist, reshuffling it for SHUFFLE, and to the service's
	 * playlist.
	 */
	private void setShuffleMode(Playlist.ShuffleMode newMode, String msg) {
		if (playlist != null) {
			playlist.shuffleMode = newMode;
			if (newMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist svcPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (svcPlaylist != null) {
			svcPlaylist.shuffleMode = newMode;
			if (newMode == Playlist.ShuffleMode.SHUFFLE) {
				// The service's playlist is reshuffled only when it does not have the same tracks
				// as ours, or when ours is null.
				boolean isNewPlaylist = playlist != null ? !svcPlaylist.hasSameTracks(playlist) : true;
				if (isNewPlaylist) {
					svcPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(newMode);
		// Edit and save.
		SharedPreferences prefs = getPrefs();
		// The mode is saved under "PLAYLIST_MODE"; menu callers pass a null message and get no
		// toast.
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * ONE_TRACK uses the repeat-one icon; ALL_TRACKS and OFF use the plain repeat icon, told apart
	 * by the active or inactive tint.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Repeat goes to the service directly and to this playlist, then into preferences as
	 * "REPEAT_MODE"; a null message shows no toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode newMode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.repeatMode = newMode;
		}
		updateRepeatIndicator(newMode);
		// Edit and save.
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Expanding the refresh item's action view shows the spinner.
	 */
	private void startRefreshAnimation() {
		boolean startPending = true;
		if (refreshMenuItem != null) {
			startPending = false;
			MenuItemCompat.expandActionView(refreshMenuItem);
		}
		// Without a menu item yet, start the animation once the menu is created.
		progressStartPending = startPending;
	}

	/**
	 * Also clears the pending flag, so a menu created later does not start the spinner.
	 */
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressStartPending = false;
	}

	/**
	 * Asks the manager to read the saved playlist file, passing the age limit in the
	 * MAX_AGE_MILLISECS extra; the answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast.
	 */
	private void loadPlaylist(long maxAgeInMillis) {
		Intent loadIntent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587478626_03493779db.PlaylistManager.action.LOAD", null,
				this, Audioplayer_1587478626_03493779db_PlaylistManager.class);
		loadIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME",
				"Audioplayer_1587478626_03493779db_playlist.json");
		loadIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
		startService(loadIntent);
	}

	/**
	 * Runs on each showDialog. The track info case fills the view from the trackInfo fields; the
	 * progress case starts the fetch that later swaps the spinner for the info dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case DIALOG_TRACK_INFO:
				if (showingTrackInfo && trackInfoView != null) {
					TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					// Each section (artist, album, year, stream status, description) shows its
					// heading, divider and text only when the field is non-empty, and hides all
					// three otherwise.
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							// The scroll is posted so it runs after the new text is laid out and
							// the saved offset can be reached.
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new Runnable() {
									@Override
									public final void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
				break;
			// Works from a copy of trackInfoItem. Live streams fetch their status page unless the
			// uri is the last bad one, assets are read through an asset file descriptor, and
			// anything else is fetched by uri.
			case DIALOG_TRACK_INFO_PROGRESS: {
				final AudioItem item = trackInfoItem;
				if (item != null) {
					if (item.type.isLiveStream()) {
						if (isDifferentFromLastHtml(item.uri)) {
							trackInfoItem = item;
							TrackInfoListener callbacks = new TrackInfoListener() {
								@Override
								public final void onResult(DownloadResult downloadResult) {
									// Remember a stream whose status page could not be read, so it is not fetched again.
									if (downloadResult == null || downloadResult == DownloadResult.empty()) {
										lastBadHtml = item.uri;
									}
									showTrackInfo(item, downloadResult);
								}
							};
							ShoutcastInfoTask streamTask = new ShoutcastInfoTask(callbacks);
							infoTask = streamTask;
							streamTask.execute(new String[]{item.uri});
						} else {
							// A stream known to give no status skips the fetch and shows the
							// item's own title and description.
							showTrackInfo(item, DownloadResult.empty());
						}
						break;
					}
					trackInfoItem = item;
					TrackInfoListener callbacks = new TrackInfoListener() {
						@Override
						public final void onTrackInfoLoaded(TrackInfo trackFile) {
							try {
								if (trackFile != null) {
									infoTask = null;
									trackInfoItem = null;
									removeDialog(DIALOG_TRACK_INFO_PROGRESS);

									// A file without a title tag keeps the item's own title.
									trackInfoTitle = trackFile.title != null && trackFile.title.length() > 0 ? trackFile.title : item.title;
									trackInfoArtist = trackFile.artist;
									trackInfoAlbum = trackFile.album;
									trackInfoYear = trackFile.year;
									trackInfoShoutcast = "";
									trackInfoDescription = item.description;
									trackInfoScrollY = 0;
									showingTrackInfo = true;

									showDialog(DIALOG_TRACK_INFO);
								} else {
									// An unreadable file gets the dialog with the item's own title and description.
									showTrackInfo(item, null);
								}
							} catch (Exception e) {
								// Any failure while showing the result drops the fetch and the
								// spinner without showing the info dialog.
								e.printStackTrace();
								infoTask = null;
								trackInfoItem = null;
								removeDialog(DIALOG_TRACK_INFO_PROGRESS);
							}
						}
					};
					// A missing asset falls back to the item's own title and description through a
					// posted runnable.
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callbacks);
						infoTask = assetTask;
						try {
							// Asset path example: folder "music" and uri "a.mp3" give
							// "music/a.mp3". A null or empty folder, or no playlist yet after a
							// restore, uses the uri alone.
							String url = playlist != null && playlist.folder != null && !"".equals(playlist.folder) ? playlist.folder + "/" + item.uri
									: item.uri;
							assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(url)});
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public final void run() {
										removeDialog(DIALOG_TRACK_INFO_PROGRESS);
										trackInfoTitle = item.title;
										trackInfoArtist = "";
										trackInfoAlbum = "";
										trackInfoYear = "";
										trackInfoShoutcast = "";
										trackInfoDescription = item.description;
										trackInfoScrollY = 0;
										showingTrackInfo = true;

										showDialog(DIALOG_TRACK_INFO);
									}
								});
							}
						}
						break;
					}
					// Other items are read from their uri, with the same callbacks as assets.
					UrlInfoTask urlTask = new UrlInfoTask(callbacks);
					infoTask = urlTask;
					urlTask.execute(new String[]{item.uri});
				} else if (handler != null) {
					// With no item, as after recreation once a fetch has ended, the spinner is
					// removed in a posted runnable, since this code runs inside showDialog for
					// that same dialog.
					handler.post(new Runnable() {
						@Override
						public final void run() {
							removeDialog(DIALOG_TRACK_INFO_PROGRESS);
						}
					});
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * The task fields are cleared at once, and the dialog swap is posted to the handler. Title
	 * example: item title "Radio" and station name "Jazz" give "Radio", two line separators, then
	 * "Jazz". DownloadResult.empty() is compared by identity.
	 */
	void showTrackInfo(final AudioItem item, final DownloadResult result) {
		infoTask = null;
		trackInfoItem = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(DIALOG_TRACK_INFO_PROGRESS);

					String shoutcast;
					// Null or the shared empty result means no status, so the item title stands
					// alone and the status section is left empty.
					if (result != null && result != DownloadResult.empty()) {
						String newline = System.getProperty("line.separator");

						trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + newline + newline + result.getSongTitle() : item.title;

						// Five lines: online or offline, current and unique listeners, peak,
						// maximum and bitrate, joined by the platform line separator.
						shoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline
								+ getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + newline
								+ getString(R.string.metadata_peak_listeners, result.peakListeners) + newline
								+ getString(R.string.metadata_max_listeners, result.maxListeners) + newline
								+ getString(R.string.metadata_bitrate, result.bitrate);
					} else {
						trackInfoTitle = item.title;
						shoutcast = "";
					}
					trackInfoShoutcast = shoutcast;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;

					showDialog(DIALOG_TRACK_INFO);
					isDifferentFromLastHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Items handled here return true without calling super; repeat items count as handled only
	 * with a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			// This action always shows the no_current_track toast.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			// Refresh saves the scroll position, then starts a new expansion.
			case R.id.refresh: {
				saveListPosition();
				expandPlaylist();
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}
			// The share text comes from the service's now-playing text and, for web items, the uri
			// when a track is loaded; otherwise from the described current row; if still empty,
			// from the app name.
			case R.id.share: {
				String shareText = "";
				if (audioService != null && audioService.isTrackLoaded()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0
							&& !title.equals(getString(R.string.no_track))) {
						shareText = getString(R.string.listening_to, title);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isWebUrl()) {
						if (shareText.length() > 0) {
							shareText += " ";
						}
						shareText += currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					shareText = describeItem(playlist.getCurrentItem());
				}
				if (shareText.length() == 0) {
					shareText = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(intent);
				handled = true;
				break;
			}
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			default:
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * One Toast is reused and only its text changes, so quick taps on shuffle or repeat update one
	 * message.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Negative positions such as RecyclerView.NO_POSITION are ignored; others start that row.
	 */
	@Override
	public void onItemClick(int position) {
		if (position < 0) {
			return;
		}
		playTrack(position);
		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * The info dialog's view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState,
	 * and closing it by OK or cancel clears showingTrackInfo. Cancelling the spinner cancels the
	 * running fetch.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int whichButton) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create();
				break;
			case DIALOG_TRACK_INFO_PROGRESS: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							trackInfoItem = null;
							removeDialog(DIALOG_TRACK_INFO_PROGRESS);
						}
					}
				});
				dialog = progressDialog;
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The playlist is handed to the manager statically before the SAVE request, which names the
	 * same file that loadPlaylist reads.
	 */
	private void savePlaylist() {
		Intent saveIntent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587478626_03493779db.PlaylistManager.action.SAVE", null,
				this, Audioplayer_1587478626_03493779db_PlaylistManager.class);
		saveIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME",
				"Audioplayer_1587478626_03493779db_playlist.json");
		Audioplayer_1587478626_03493779db_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Before a newly loaded playlist goes to the service, copies the service's position into it
	 * when both are the same playlist but no longer match. Example: the service's index 3 points
	 * at an item other than the one playing, which sits at row 5 of the new list, so row 5 becomes
	 * current.
	 */
	private void syncPlaylist(Playlist currentPlaylist) {
		if (audioService == null || currentPlaylist == null) {
			return;
		}
		Playlist svcPlaylist = audioService.getPlaylist();
		if (svcPlaylist != null) {
			// When the service plays an unrelated playlist, return without taking it over.
			if (!svcPlaylist.matches(playlist)) {
				if (!svcPlaylist.isSamePlaylist(currentPlaylist)) {
					return;
				}
				int svcIndex = svcPlaylist.getCurrentIndex();
				// The service's index is trusted only if its item equals the service's current
				// item; otherwise that item is searched in the new list by value, then by uri.
				if (svcIndex == -1 || !AudioItem.areEqual(svcPlaylist.getItem(svcIndex), audioService.getCurrentItem())) {
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						svcIndex = currentPlaylist.indexOf(currentItem);
						if (svcIndex == -1) {
							svcIndex = currentPlaylist.indexOfUri(currentItem.uri);
						}
					} else {
						svcIndex = -1;
					}
				}
				if (currentPlaylist.isValidIndex(svcIndex)) {
					currentPlaylist.setCurrentIndex(svcIndex);
				}
			}
			// The play state is copied whenever the service has a playlist, matched or not.
			currentPlaylist.playerState = audioService.getState();
		}
		audioService.setPlaylist(currentPlaylist);
		audioService.startPosition = 0;
	}

	/**
	 * OK and Cancel share one listener told apart by the which argument; back or outside-touch
	 * cancel goes to the cancel listener.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener,
								   DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * Exactly one of play and pause is visible: pause only when playing is true and the service
	 * holds this playlist.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean isCurrentPlaylistPlaying = playing && isCurrentPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isCurrentPlaylistPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isCurrentPlaylistPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Neither result needs handling here.
			if ("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixlerel.dev425039.app689529.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Applies PlaylistManager results. LOADED and EXPANDED both replace the playlist, reapply the
	 * saved modes, sync and redraw; LOADED also saves and refreshes the seek bar, and an ERROR
	 * with ERROR_EXPANDING stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478626_03493779db.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Measured before the field is replaced: true when the service has no playlist or
				// held the old one, in which case the new list is handed over below.
				boolean samePlaylist = audioService != null && (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Audioplayer_1587478626_03493779db_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					// The saved modes override whatever the loaded list carried.
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylist(playlist);
					refreshPlaylistAdapter();
					updateModeIndicators();
					savePlaylist();
					if (samePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}

					updateSeekBar();
					if (audioService != null && isCurrentPlaylistPlaying()
							&& audioService.getState() == AudioService.PlaybackState.Paused) {
						blinker.start();
					}
				}
			} else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478626_03493779db.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A load that failed falls back to a full expansion.
				expandPlaylist();
			} else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478626_03493779db.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean samePlaylist = audioService != null && (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Audioplayer_1587478626_03493779db_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylist(playlist);
					refreshPlaylistAdapter();
					updateModeIndicators();
					if (samePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
				}
				stopRefreshAnimation();
			} else if (!"com.ixlerel.dev425039.app689529.Audioplayer_1587478626_03493779db.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.ixlerel.dev425039.app689529.Audioplayer_1587478626_03493779db.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status must name a PlaylistStatus constant; valueOf throws otherwise.
				String statusStr = intent.getStringExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.STATUS");
				if (statusStr != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart with AudioCacheService.broadcastFilter and removed in onStop; it takes
	 * no action on what it receives.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Reflects AudioService broadcasts in the player bar. State changes set the buttons, blink and
	 * title, then redraw the list; position updates move the bar; now-playing text and error
	 * messages become the title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts about another playlist's playback are ignored entirely.
			if (!isCurrentPlaylistPlaying()) {
				return;
			}

			if ("com.ixlerel.dev425039.app689529.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState constant; valueOf throws otherwise.
				switch (AudioService.PlaybackState.valueOf(stateName)) {
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopTimeBlink();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;
					// Stopped blanks a real title but leaves the no_track text as it is.
					case Stopped:
						resetProgress();
						updatePlayPauseButtons(false);
						stopTimeBlink();
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Playing:
						updateSeekBar();
						updatePlayPauseButtons(true);
						stopTimeBlink();
						break;
					// Paused starts the time blink; Playing and Preparing stop it.
					case Paused:
						updatePlayPauseButtons(false);
						if (blinker != null) {
							blinker.start();
						}
						break;
					default:
						break;
				}
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev425039.app689529.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// Update seekbar
					int position = intent.getIntExtra("com.ixlerel.dev425039.app689529.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(formatTime(position));
				}
			} else if ("com.ixlerel.dev425039.app689529.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Empty text means no track. While stopped, new text is blanked if a real title is
				// showing, matching the Stopped handling.
				String playingText = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.NOW_PLAYING_TEXT");
				if (playingText == null || playingText.length() == 0) {
					playingText = getString(R.string.no_track);
				} else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
						&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
					playingText = "";
				}
				setTrackTitle(playingText);
			} else if (!"com.ixlerel.dev425039.app689529.broadcast.TRACK_CHANGED".equals(action)
					&& "com.ixlerel.dev425039.app689529.broadcast.ERROR".equals(action)) {
				// An error message replaces the title; TRACK_CHANGED takes none of these branches.
				String errorMessage = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Reconciles AudioCacheService entries with the playlist rows off the main thread and returns
	 * whether any entry changed; activity must be set before execute, and cancellation is checked
	 * at each row.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
		Audioplayer_1587478626_03493779db activity;

		@Override
		protected final Boolean doInBackground(Object[] params) {
			boolean updated = false;
			Playlist currentPlaylist = activity.playlist;
			if (currentPlaylist == null || activity.audioCacheService == null) {
				return updated;
			}

			// Rules for each tracked track: a pinned entry stays pinned only while caching is
			// on and its file exists. A DOWNLOADED entry is pinned under the same condition and
			// falls back to NONE otherwise.
			boolean removeEnabled = CachePrefs.isCacheEnabled();
			boolean downloadEnabled = CachePrefs.isAutoDownloadEnabled();
			// With a service, two more rules apply: queued entries start downloading when auto
			// download is on, and PLAYING or STREAMING entries that are not the active track
			// become STOPPED. The active track's entry is then set from the service's state.
			if (activity.audioService != null) {
				boolean isSamePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				// AudioItem.empty() stands in when another playlist is active; every use of
				// isSameTrack is paired with isSamePlaylist, so it has no effect then.
				AudioItem activeTrack = isSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
				int size = activity.playlist.size();
				for (int index = 0; index < size && !isCancelled(); ++index) {
					AudioItem track = activity.playlist.getItem(index);
					if (track == null) {
						continue;
					}
					String trackUri = track.uri;
					boolean isSameTrack = track.matches(activeTrack);
					if (activity.audioCacheService.isTracked(trackUri)) {
						CacheItem trackedItem = activity.audioCacheService.getItem(trackUri);
						if (trackedItem.pinned) {
							if (!(removeEnabled && activity.cacheFileExists(trackedItem.fileName))) {
								activity.audioCacheService.setPinned(trackUri, false);
								updated = true;
							}
						} else if (trackedItem.state == CacheItem.CacheState.DOWNLOADED) {
							if (removeEnabled && activity.cacheFileExists(trackedItem.fileName)) {
								activity.audioCacheService.setPinned(trackUri, true);
							} else {
								activity.audioCacheService.setStatus(trackUri, CacheItem.CacheState.NONE);
							}
							updated = true;
						}
						CacheItem.CacheState state = trackedItem.state;
						// Example: auto download on, an entry in QUEUED and a cacheable non-live
						// track: the download starts, and this step does not set updated.
						if (downloadEnabled && state == CacheItem.CacheState.QUEUED) {
							if (track.isCacheable() && !track.type.isLiveStream()) {
								activity.audioCacheService.download(track.uri);
							}
						} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
								&& !(isSamePlaylist && isSameTrack)) {
							// A playing or streaming entry for any other row, or for any row when
							// another playlist is active, is marked STOPPED.
							activity.audioCacheService.setStatus(trackUri, CacheItem.CacheState.STOPPED);
							updated = true;
						}
					}
					// Playing gives STREAMING or PLAYING depending on isStreaming, and paused
					// gives PAUSED; any other state leaves the entry untouched.
					if (isSamePlaylist && isSameTrack) {
						CacheItem.CacheState newState;
						if (activity.audioService.isPlaying()) {
							newState = activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
						} else if (activity.audioService.isPaused()) {
							newState = CacheItem.CacheState.PAUSED;
						} else {
							continue;
						}
						activity.audioCacheService.setStatus(trackUri, newState);
						updated = true;
					}
				}
			} else {
				// Without a service only the pin rules run.
				int size = activity.playlist.size();
				for (int index = 0; index < size && !isCancelled(); ++index) {
					AudioItem track = activity.playlist.getItem(index);
					if (track == null) {
						continue;
					}

					String trackUri = track.uri;
					if (activity.audioCacheService.isTracked(trackUri)) {
						CacheItem trackedItem = activity.audioCacheService.getItem(trackUri);
						if (trackedItem.pinned) {
							if (removeEnabled && activity.cacheFileExists(trackedItem.fileName)) {
								continue;
							}
							activity.audioCacheService.setPinned(trackUri, false);
						} else {
							if (trackedItem.state != CacheItem.CacheState.DOWNLOADED) {
								continue;
							}
							if (removeEnabled && activity.cacheFileExists(trackedItem.fileName)) {
								activity.audioCacheService.setPinned(trackUri, true);
							} else {
								activity.audioCacheService.setStatus(trackUri, CacheItem.CacheState.NONE);
							}
						}
						updated = true;
					}
				}
			}
			return updated;
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Redraws the list only when something changed and the task was not cancelled.
		 */
		@Override
		protected final void onPostExecute(Boolean updated) {
			if (!isCancelled() && updated && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
