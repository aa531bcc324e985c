/*
 * Shows an audio playlist in a RecyclerView and sends play, pause, stop, skip and seek requests to
 * a bound AudioService, while a bound AudioCacheService keeps per-track download records. onStart
 * binds both services and registers local broadcast receivers, and onStop saves an expandable
 * playlist, cancels the cache task, unbinds and unregisters, so the bindings and receivers exist
 * only between those two calls. The service reports state, position, now-playing text and errors
 * through AudioServiceReceiver. PlaylistManagerReceiver takes in playlists that a separate manager
 * service loads, expands or saves through a static slot on the manager class. Repeat and shuffle
 * modes persist in private preferences and are applied to both the screen's playlist and the
 * service's, and the long-press menu runs per-track actions such as cache downloads, ringtone
 * setting through a permission chain, sharing and a track-info dialog.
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
 * Implements item-click, view-click and item-context-menu listeners at once, so the adapter rows,
 * every control button and the long-press menu all route back into this activity's methods.
 */
public class Audioplayer_1587478351_6f0b750e8e extends AndromoActivity
        implements PlaylistAdapter.OnItemClickListener, View.OnClickListener, PlaylistAdapter.OnItemContextMenuListener {

    /**
     * Local broadcast actions the audio service sends. onStart registers all five with
     * AudioServiceReceiver, which acts on state, position, now-playing text and error; a
     * track-change broadcast is received but passes through without effect.
     */
    private static final String ACTION_STATE_CHANGED = "com.ixlerel.dev425039.app689529.broadcast.STATE_CHANGED";
    private static final String ACTION_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev425039.app689529.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String ACTION_POSITION_CHANGED = "com.ixlerel.dev425039.app689529.broadcast.POSITION_CHANGED";
    private static final String ACTION_TRACK_CHANGED = "com.ixlerel.dev425039.app689529.broadcast.TRACK_CHANGED";
    private static final String ACTION_ERROR = "com.ixlerel.dev425039.app689529.broadcast.ERROR";

    /**
     * Private preference file that holds only the repeat and shuffle mode names. The list scroll
     * position and player state go to getPreferences instead (see saveListState), so the two
     * stores are separate.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev425039.app689529.AudioActivity";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    /**
     * -1 means not resolved yet; onCreate fills it once from AppInfo, and both share paths use it
     * to build the fallback text that names the app.
     */
    int appNameResId = -1;

    /**
     * Keys for onSaveInstanceState and the restore block in onCreate; each field is written and
     * read under the same key, so renaming a key on one side only would silently lose that value
     * across recreation.
     */
    private static final String BUNDLE_STATUS_TEXT = "StatusText";
    private static final String BUNDLE_LAST_BAD_HTML_V7 = "LastBad7Html";
    private static final String BUNDLE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String BUNDLE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String BUNDLE_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String BUNDLE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String BUNDLE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Intent extra naming a track index to start when the screen opens; an absent extra reads as
     * -1, meaning no request. refreshList or onServiceConnected consume it once and reset it to
     * -1.
     */
    private static final String EXTRA_AUTO_PLAY_TRACK = "AutoPlayTrack";

    /**
     * Ids of the two managed dialogs handled in onCreateDialog and onPrepareDialog. Showing
     * DIALOG_GETTING_TRACK_INFO starts a lookup, and its result removes that spinner and shows
     * DIALOG_TRACK_INFO.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Permission request codes that double as the pending action type: requestStoragePermission
     * passes them to requestPermissions, and onRequestPermissionsResult maps each back to a
     * RingtoneManager type. REQUEST_WRITE_SETTINGS is kept apart as the activity-result code for
     * the system write-settings screen.
     */
    private static final int REQUEST_WRITE_RINGTONES = 1;
    private static final int REQUEST_WRITE_NOTIFICATIONS = 2;
    private static final int REQUEST_WRITE_ALARMS = 3;
    private static final int REQUEST_WRITE_SETTINGS = 50;

    // maximum age of a saved playlist before it is expanded again
    private static final long FILE_DATE_AGE = 86400000L;

    private static boolean defaultEnabled = true;

    /**
     * Remember the ringtone action and playlist index while the write-settings screen or the
     * permission prompt is away. -1 in either means nothing is pending; every path that finishes
     * or cancels the chain resets both to -1.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private LocalBroadcastManager localBroadcastManager;
    private Toast toast = null;
    /**
     * Set when the cache service connects and cleared on its disconnect or in onStop.
     */
    private boolean cacheServiceBound;
    /**
     * A fresh task is created on each cache-service connection; onStop cancels it and drops the
     * reference.
     */
    private PlaylistCacheTask playlistCacheTask;
    /**
     * True when the playlist resources need the manager service to build the list, as
     * Playlist.isExpandable reports. It decides whether onCreate loads through the manager or
     * builds the list in place, and whether onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * Whether the options menu keeps its refresh item; it follows playlistExpandable and is saved
     * across recreation so the menu matches after rotation.
     */
    private boolean needRefreshAction;
    /**
     * True only on a fresh launch that did not come from the notification. The first of
     * refreshList or onServiceConnected that has both a playlist and a bound service may start
     * track 0 and then clears it.
     */
    private boolean autoPlayFirst;
    private int autoPlayTrack = -1;
    private int lastRotation = -1;

    /**
     * Control tints: activeColor for play, pause, skip and the time and title texts, inactiveColor
     * for the shuffle and repeat indicators when their mode is off. applyColors recomputes both
     * from the toolbar theme or the toolbar swatch.
     */
    private int activeColor = 0xDFFFFFFF;
    private int inactiveColor = 0xDFFFFFFF;

    /**
     * Static, so one resolver is shared by every instance of this screen.
     */
    private static AndromoActivity.ParentResolver parentResolver =
            new AndromoActivity.ParentResolver();

    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy. Binding is
     * asynchronous, so almost every method checks it for null before use.
     */
    private AudioService audioService;
    /**
     * serviceBinding marks a bind request in flight so a second onStart does not bind again before
     * the connection arrives; onStop unbinds when either flag is set and clears both.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Switches for which long-press menu entries appear; onContextItemSelected checks the same
     * flags again before acting on a selection.
     */
    private boolean showRingtoneItem = true;
    private boolean showNotificationItem = true;
    private boolean showAlarmItem = true;
    private boolean showShareItem = true;
    private boolean showShareAction = true;
    private AudioCacheService audioCacheService;

    /**
     * The list the adapter shows. It can be replaced by the manager's loaded or expanded playlist,
     * or by the service's own instance when both are the same playlist, so code compares with
     * isSamePlaylist rather than by reference.
     */
    private Playlist currentPlaylist;
    private AudioCacheControl cacheControl;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Toggled by the blinker's runnable to flash the current-time text while playback is paused.
     */
    private boolean blinkVisible = false;
    /**
     * Main-thread handler used to post dialog removal and toasts from lookup callbacks.
     */
    private final Handler handler = new Handler();
    /**
     * Each tick shows the time text when blinkVisible is true and hides it otherwise, then flips
     * the flag, so the text flashes. resetBlink stops the blinker and forces the text visible so
     * it never stays hidden after playback resumes or stops.
     */
    private Blinker blinker = new Blinker(new Runnable() {
        public void run() {
            if (currentTimeView == null) {
                return;
            }
            if (blinkVisible) {
                currentTimeView.setVisibility(TextView.VISIBLE);
            } else {
                currentTimeView.setVisibility(TextView.INVISIBLE);
            }
            blinkVisible = !blinkVisible;
        }
    });


    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Last text put into the title. Comparisons against the no-track string decide whether a
     * refresh or a stopped state may overwrite it, and it is saved so the title survives
     * recreation.
     */
    private String statusText;
    /**
     * Null while the menu is not built or the refresh item was removed; startRefreshAnimation then
     * only records startProgressWhenReady for onCreateOptionsMenu.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressWhenReady;
    /**
     * State of the track-info dialog kept in fields so onSaveInstanceState can store it and
     * onPrepareDialog can refill the dialog view after recreation. showTrackInfo is true from a
     * result until the user closes the dialog.
     */
    boolean showTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The running lookup; cancelled from the spinner's cancel listener and in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Written by the lookup's onError callback and read on the main thread, hence volatile. Holds
     * the last stream URL whose page was not a status page, so isNewHtml can skip fetching it
     * again.
     */
    volatile String lastBadHtml;
    /**
     * The item whose info is being fetched; non-null means a lookup is pending. It is parcelled in
     * onSaveInstanceState, and a non-null value after restore makes onCreate treat track info as
     * pending.
     */
    AudioItem trackInfoItem;
    /**
     * Inflated once in onCreateDialog and reused by onPrepareDialog and onSaveInstanceState to
     * reach the section views and the scroll offset.
     */
    private View infoDialogView;
    int infoScrollY;
    /**
     * Set when the activity hands off a retained instance across a configuration change and
     * cleared in onPause; while set, a failed stream lookup shows no error toast and removes no
     * dialog.
     */
    private boolean retainingInstance;
    /**
     * Last non-default toolbar colour, applied as the control bar background.
     */
    private int toolbarSwatch;

    public Audioplayer_1587478351_6f0b750e8e() {
    }

    /**
     * Attaches a PlaylistAdapter on the first call or swaps the playlist into the existing one,
     * scrolls back to the saved position, then consumes any pending auto-play. A requested track,
     * or track 0 on a fresh launch, starts only when the service is stopped, or paused on a
     * different playlist, so returning to a paused screen does not restart its track. Example:
     * autoPlayTrack 3 while the service is paused on this same playlist plays nothing and resets
     * autoPlayTrack to -1.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, currentPlaylist, R.layout.audio_list_row_audioplayer_1587478351_6f0b750e8e));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(currentPlaylist);
            }
        }
        restoreListIndex();
        // Without both a playlist and a bound service the auto-play request stays pending, so
        // onServiceConnected or a later refreshList can still honour it.
        if (currentPlaylist == null || audioService == null) {
            return;
        }
        if (autoPlayTrack >= 0) {
            boolean playlistMatched = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !playlistMatched)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
        } else {
            // No explicit track and no first-launch request means nothing to start.
            if (!autoPlayFirst) {
                return;
            }
            boolean playlistMatched = currentPlaylist
                    .isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !playlistMatched)) {
                playTrack(0);
            }
        }
        // Reached after either branch, so a consumed explicit request also cancels the first-track
        // request.
        autoPlayFirst = false;
    }

    /**
     * The file holding only the repeat and shuffle mode names.
     */
    private SharedPreferences getPlayerPrefs() {
        return getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * The saved preference wins, then the screen's playlist, then the service, else OFF.
     * getSavedRepeatMode returns OFF when no value was stored, so the fallbacks are reached only
     * if getPlayerPrefs yields null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            repeatMode = Playlist.RepeatMode.OFF;
            if (currentPlaylist != null) {
                repeatMode = currentPlaylist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
        }
        return repeatMode;
    }

    /**
     * Same order as getRepeatMode: saved preference, then playlist, then service, else SEQUENTIAL;
     * the fallbacks are reached only when the preference file is null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            if (currentPlaylist != null) {
                shuffleMode = currentPlaylist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            }
        }
        return shuffleMode;
    }

    /**
     * A missing key yields OFF. valueOf throws IllegalArgumentException for a stored string that
     * is not a constant name; only setRepeatMode writes this key, and it stores name().
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE,
                    Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    /**
     * A missing key yields SEQUENTIAL; only setShuffleMode writes this key, storing the enum's
     * name().
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString(PREF_PLAYLIST_MODE,
                    Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }

    /**
     * Reads the row saveListState stored under listIndex in the activity's own preferences, 0 when
     * never saved, and scrolls there. It runs on every refreshList, so a new playlist is shown at
     * the old position too.
     */
    private void restoreListIndex() {
        // restore the last index the user was looking at
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings == null) {
            return;
        }
        int topViewIndex = settings.getInt("listIndex", 0);
        if (layoutManager != null) {
            layoutManager.scrollToPosition(topViewIndex);
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible (for example a single
     * row taller than the screen), plus the playlist's player state name and current index. commit
     * writes synchronously before returning.
     */
    private void saveListState() {
        if (layoutManager == null) {
            return;
        }
        // use the completely visible item positions
        int topViewIndex = layoutManager
                .findFirstCompletelyVisibleItemPosition();
        if (topViewIndex == RecyclerView.NO_POSITION) {
            topViewIndex = 0;
        }
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings == null) {
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        if (editor == null) {
            return;
        }
        editor.putInt("listIndex", topViewIndex);
        if ((currentPlaylist != null)) {
            editor.putString("playerState", currentPlaylist.playerState.name());
            editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
        }
        editor.commit();
    }

    /**
     * Selects index in the screen's playlist, confirms the adapter has an item there, hands the
     * playlist to the service and sends the play action carrying the index. With no service bound
     * the selection still moves but nothing plays.
     */
    private void playTrack(int index) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem currentItem = null;
        if (adapter != null) {
            currentItem = adapter.getItem(index);
        }
        if (currentItem == null) {
            return;
        }
        if (audioService == null) {
            return;
        }
        // The service must hold this playlist before the play intent arrives, because the intent
        // carries only an index into it.
        audioService.setPlaylist(currentPlaylist);
        audioService.startPosition = 0;
        audioService.setAutoPlay(false);
        Intent serviceIntent;
        Intent startIntent;
        serviceIntent = new Intent(audioService.getPlayAction());
        serviceIntent.setClass(this, audioService.getClass());
        serviceIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", index);
        startService(serviceIntent);
        startIntent = serviceIntent;
        // Clearing the cached title view makes the next refreshPlayerState fetch the now-playing
        // text again instead of keeping the old title.
        titleView = null;
        // If no connection exists yet, binding with the same intent lets onServiceConnected
        // refresh the controls; otherwise they refresh now.
        if (!serviceBound) {
            serviceBinding = true;
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            refreshPlayerState();
        }
    }

    /**
     * Looks the seek bar up again on each call because onStop drops it. When the service plays
     * this playlist and a track is loaded, it sets the bar range to the duration, the progress and
     * both time labels, and starts the one-second progress loop while playing. When this playlist
     * is not the active one, every control returns to the no-track state.
     */
    private void refreshPlayerState() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        if (audioService != null && isPlaylistActive()) {
            seekBar.setEnabled(true);
            if (audioService.isTrackLoaded()) {
                int playPosition;
                seekBar.setMax(audioService.getDuration());
                // The title is refreshed only when no view is cached, no text was set yet, or the
                // title still shows the no-track placeholder, so an error text from the receiver
                // is not overwritten by a routine refresh.
                if (titleView == null
                        || statusText == null
                        || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                playPosition = audioService.getCurrentPosition();
                String time;
                // The service reports -1 when it has no position; the bar then sits at 0 and the
                // label reads 0:00. The duration below uses the same rule.
                if (playPosition != -1) {
                    seekBar.setProgress(playPosition);
                    time = TimeFormatter.format(playPosition);
                } else {
                    seekBar.setProgress(0);
                    time = "0:00";
                }
                setCurrentTime(time);
                playPosition = audioService.getDuration();
                if (playPosition != -1) {
                    time = TimeFormatter.format(playPosition);
                } else {
                    time = "0:00";
                }
                setTotalTime(time);
                if (audioService.isPlaying()) {
                    // Starts the progress loop; progressRunnable re-posts itself only while the
                    // service is still playing.
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }

            // Only user drags seek, and only when this playlist is active, but the current-time
            // label follows a user drag in either case.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        if (isPlaylistActive()) {
                            audioService.seekTo(progress);
                        }
                        String time = TimeFormatter.format(progress);
                        setCurrentTime(time);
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
        } else {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            resetBlink();
            // Rows are redrawn so they reflect that this playlist is no longer the service's.
            RecyclerView.Adapter adapter = recyclerView
                    .getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * statusText is recorded even when the view cannot be found, so the text is kept for saving
     * and for the next refresh.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist if it is no older than
     * maxAgeMillis. The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes
     * the receiver call expandPlaylist. FILE_DATE_AGE is one day: 24 × 60 × 60 × 1000 = 86,400,000
     * ms.
     */
    private void startLoadService(long maxAgeMillis) {
        Intent loadIntent = new Intent(
                "com.ixlerel.dev425039.app689529.Audioplayer_1587478351_6f0b750e8e.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1587478351_6f0b750e8e_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME",
                "Audioplayer_1587478351_6f0b750e8e_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Puts a playlist built with only this screen's id, load mode, current modes and owner class
     * into the manager's static slot, then asks the manager to fill it from the four resource
     * arrays and save the result to the JSON file. A PLAYLIST_EXPANDED or ERROR_EXPANDING
     * broadcast later stops the refresh animation started here.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent(
                "com.ixlerel.dev425039.app689529.Audioplayer_1587478351_6f0b750e8e.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1587478351_6f0b750e8e_PlaylistManager.class);
        Playlist.PlaylistExpander plExpander = new Playlist.PlaylistExpander(this);
        plExpander.id = "Audioplayer_1587478351_6f0b750e8e/playlist_4";
        plExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
        plExpander.shuffleMode = getShuffleMode();
        plExpander.repeatMode = getRepeatMode();
        plExpander.ownerClassName = getClass().getName();
        Audioplayer_1587478351_6f0b750e8e_PlaylistManager.setCurrentPlaylist(plExpander.build());
        expandIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1587478351_6f0b750e8e_track_files);
        expandIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1587478351_6f0b750e8e_track_titles);
        expandIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1587478351_6f0b750e8e_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1587478351_6f0b750e8e_track_types);
        expandIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME",
                "Audioplayer_1587478351_6f0b750e8e_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshAnimation();
    }

    /**
     * The manager reads the playlist from its static slot, so setCurrentPlaylist must come before
     * startService or the manager would save whatever the slot held before.
     */
    private void saveCurrentPlaylist() {
        Intent saveIntent = new Intent(
                "com.ixlerel.dev425039.app689529.Audioplayer_1587478351_6f0b750e8e.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1587478351_6f0b750e8e_PlaylistManager.class);

        saveIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME",
                "Audioplayer_1587478351_6f0b750e8e_playlist.json");
        Audioplayer_1587478351_6f0b750e8e_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        startService(saveIntent);
    }

    /**
     * True only when the service holds the same playlist as this screen; broadcasts, skip buttons
     * and the pause button all use it to ignore playback of another screen's list.
     */
    private boolean isPlaylistActive() {
        if (audioService == null) {
            return false;
        }

        if (currentPlaylist != null) {
            return (currentPlaylist.isSamePlaylist(audioService.getPlaylist()));
        }
        return false;
    }

    /**
     * False for a null or empty name or an unbound cache service; otherwise checks that the file
     * at the cache service's path exists. PlaylistCacheTask calls it from its background thread.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Does nothing until the time view has been looked up, since there is nothing to make visible
     * yet.
     */
    private void resetBlink() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(TextView.VISIBLE);
        }
    }

    /**
     * Exactly one of play and pause is visible: pause only when playing and this playlist is the
     * service's, play otherwise. Buttons are looked up lazily because they come from the inflated
     * control stub.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean doPlaying = isPlaying && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (doPlaying) {
                playButton.setVisibility(ImageButton.GONE);
            } else {
                playButton.setVisibility(ImageButton.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (doPlaying) {
                pauseButton.setVisibility(ImageButton.VISIBLE);
            } else {
                pauseButton.setVisibility(ImageButton.GONE);
            }
        }
    }

    /**
     * Looks the label up on first use and keeps it; a missing view is skipped silently.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * On connect it takes the service from the local binder, refreshes the controls, restarts the
     * blink if paused on this playlist, and then reconciles playlists before consuming any pending
     * auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((LocalBinder) service).serviceRef.get();
            serviceBound = true;
            refreshPlayerState();

            // A paused track of this playlist resumes blinking, since a fresh screen starts with
            // the time text visible.
            if (audioService != null && isPlaylistActive()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }
            if (currentPlaylist != null && audioService != null) {
                // make sure we use the playlist that the service is using
                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty service receives this screen's playlist so later play commands have
                // something to index into.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.startPosition = 0;
                    audioService.setAutoPlay(false);
                } else {
                    // Adopting the service's instance means the screen and the service share one
                    // object, so index and order changes made by either are seen by both.
                    if (currentPlaylist.isSamePlaylist(servicePlaylist)) {
                        currentPlaylist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoPlay(false);
                        RecyclerView.Adapter adapter = recyclerView
                                .getAdapter();
                        if (adapter != null) {
                            PlaylistAdapter plAdapter = (PlaylistAdapter) adapter;
                            plAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                // As in refreshList, a track starts only when the service is stopped, or is paused
                // on a different playlist. Whichever of the two runs first with both a playlist
                // and a bound service uses up the request by resetting the flags.
                boolean playlistMatched = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                boolean mayStart = audioService.isStopped() || (audioService.isPaused() && !playlistMatched);
                if (autoPlayTrack >= 0) {
                    if (mayStart) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    if (mayStart) {
                        playTrack(0);
                    }
                    autoPlayFirst = false;
                }
            }
            // Icons are set after the playlist swap because getShuffleMode and getRepeatMode can
            // fall back to the playlist or service just assigned.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        // Only the flag is cleared; audioService keeps its reference until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Ticks once a second while playing: reads the service position, moves the bar and the
     * current-time label, and re-posts itself. It stops when playback stops, when the service is
     * gone, or when onStop has dropped the seek bar. A -1 position sets progress -1 and shows
     * 0:00.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                String time;
                int playPosition = audioService.getCurrentPosition();
                if (playPosition != -1) {
                    seekBar.setProgress(playPosition);
                    time = TimeFormatter.format(playPosition);
                } else {
                    seekBar.setProgress(playPosition);
                    time = "0:00";
                }
                setCurrentTime(time);
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            }
        }
    };

    /**
     * On connect it switches the cache service to the shared audio cache file, queues this
     * screen's own cache file for loading, and starts PlaylistCacheTask to bring the cache records
     * in line with the playlist.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((LocalBinder) service).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.switchTo("audio_cache.dat");
            audioCacheService
                    .queueLoad("Audioplayer_1587478351_6f0b750e8e_cache.dat");
            playlistCacheTask = new PlaylistCacheTask();
            playlistCacheTask.activity = Audioplayer_1587478351_6f0b750e8e.this;
            playlistCacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            cacheControl = null;
        }
    };

    /**
     * Every broadcast is dropped unless the service holds this screen's playlist, so another
     * screen's playback never changes these controls. A state extra that is not a PlaybackState
     * name would make valueOf throw.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlaylistActive()) {
                return;
            }
            if (ACTION_STATE_CHANGED.equals(action)) {
                String stateText = intent
                        .getStringExtra("com.ixlerel.dev425039.app689529.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateText);
                switch (state) {
                    // Stopped resets position and blink; the title is blanked unless it already
                    // shows the no-track text, which is kept.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        resetBlink();
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Playing runs a full refresh, which also sets the duration and restarts the
                    // progress loop.
                    case Playing:
                        refreshPlayerState();
                        updatePlayPauseButtons(true);
                        resetBlink();
                        break;
                    // Paused shows the play button and starts the blinking time text.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    // While a track prepares, the pause button shows, the title takes the
                    // service's now-playing text, and the position is zeroed.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so the list reflects the new state.
                RecyclerView.Adapter adapter = recyclerView
                        .getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (ACTION_POSITION_CHANGED.equals(action)) {
                if (seekBar != null) {
                    int seekPos = intent.getIntExtra(
                            "com.ixlerel.dev425039.app689529.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    String seekTime = TimeFormatter.format(seekPos);
                    setCurrentTime(seekTime);
                }
            } else if (ACTION_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                String text = intent
                        .getStringExtra("com.ixlerel.dev425039.app689529.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null) {
                    AudioService.PlaybackState state = audioService.getState();
                    if (state == AudioService.PlaybackState.Stopped) {
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                setTrackTitle(text);
            } else if (!ACTION_TRACK_CHANGED.equals(action) && ACTION_ERROR.equals(action)) {
                String error = intent
                        .getStringExtra("com.ixlerel.dev425039.app689529.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public AudioCacheServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Handles the playlist manager's results. A loaded or expanded playlist is taken from the
     * manager's static slot, given the modes read before the swap, synced with the service and
     * shown; a loaded one is also saved back. A NOT_LOADED result falls back to expanding from
     * resources.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public PlaylistManagerReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478351_6f0b750e8e.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before currentPlaylist changes: true when the service has no playlist
                // or holds this screen's, meaning the new list may be handed over below.
                boolean isPlaying = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(currentPlaylist));
                // Read before the swap so that, when the saved preference is unavailable, the
                // modes still come from the playlist being replaced rather than the new one.
                Playlist.RepeatMode prevRepeatMode = getRepeatMode();
                Playlist.ShuffleMode prevShuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1587478351_6f0b750e8e_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    currentPlaylist = loadedPlaylist;
                    currentPlaylist.repeatMode = prevRepeatMode;
                    currentPlaylist.shuffleMode = prevShuffleMode;
                    syncServicePlaylist(currentPlaylist);

                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // Writes the list back with the modes just applied.
                    saveCurrentPlaylist();
                    if (isPlaying) {
                        // audioService cannot be null here, because isPlaying is only true when a
                        // service exists.
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startPosition = 0;
                    }

                    refreshPlayerState();
                    if (audioService != null && isPlaylistActive()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478351_6f0b750e8e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478351_6f0b750e8e.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same swap as for a loaded list, but with no save, because the expand request
                // already asked the manager to save after expanding.
                boolean isPlaying = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(currentPlaylist));
                Playlist.RepeatMode prevRepeatMode = getRepeatMode();
                Playlist.ShuffleMode prevShuffleMode = getShuffleMode();

                Playlist expandedPlaylist = Audioplayer_1587478351_6f0b750e8e_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    currentPlaylist = expandedPlaylist;
                    currentPlaylist.repeatMode = prevRepeatMode;
                    currentPlaylist.shuffleMode = prevShuffleMode;
                    syncServicePlaylist(currentPlaylist);

                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (isPlaying) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startPosition = 0;
                    }
                }
                // Stopped even when the slot was empty, so the refresh spinner does not keep
                // running once an expansion has finished.
                stopRefreshAnimation();
            } else if (!"com.ixlerel.dev425039.app689529.Audioplayer_1587478351_6f0b750e8e.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.ixlerel.dev425039.app689529.Audioplayer_1587478351_6f0b750e8e.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusString = intent.getStringExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                        }
                        break;
                        default: {
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Carries the service's playing position into a newly loaded copy of the same playlist, then
     * hands the copy to the service. A service list that neither matches the screen's nor is the
     * same playlist is left alone. The index comes from the service list when its item there still
     * equals the playing item, otherwise from searching the new list by item, then by URI.
     * Example: service index 4 in a new list of 3 items fails isValidIndex, so the loaded
     * selection stays.
     */
    private void syncServicePlaylist(Playlist playlist) {
        if (audioService == null || playlist == null) {
            return;
        }
        Playlist serviced = audioService.getPlaylist();
        if (serviced != null) {
            // When the service list matches the screen's, the index copy is skipped and only the
            // player state below is copied.
            if (!serviced.matches(currentPlaylist)) {
                if (!serviced.isSamePlaylist(playlist)) {
                    return;
                }
                // keep the playing track selected in the reloaded playlist
                int previousIndex = serviced.getCurrentIndex();
                if (previousIndex == -1
                        || !AudioItem.areEqual(serviced.getItem(previousIndex), audioService.getCurrentItem())) {
                    AudioItem serviceItem = audioService.getCurrentItem();
                    if (serviceItem != null) {
                        previousIndex = playlist.indexOf(serviceItem);
                        if (previousIndex == -1) {
                            previousIndex = playlist.indexOfUri(serviceItem.uri);
                        }
                    } else {
                        previousIndex = -1;
                    }
                }
                // only allow update if position valid
                if (playlist.isValidIndex(previousIndex)) {
                    playlist.setCurrentIndex(previousIndex);
                }
            }
            // The new list takes the service's playback state so rows can show it.
            playlist.playerState = audioService.getState();
        }
        audioService.setPlaylist(playlist);
        audioService.startPosition = 0;
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        public SetRingtoneReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // ringtone results need no handling here
        }
    }

    /**
     * Lower-cases Audio and appends _event, giving audio_event.
     */
    private static String getEventName() {
        String eventName = "Audio";
        eventName = eventName.toLowerCase();
        return eventName + "_event";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1587478351_6f0b750e8e_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared resolver whether a parent screen can be reached for the material style
        // key.
        return parentResolver.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return (getResources()
                .getStringArray(R.array.activity_000_classes));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * A swatch of -1 leaves the control bar background unchanged; the title colour goes on to
     * applyColors, where -1 means to take the toolbar theme's text colour.
     */
    @Override
    protected void onToolbarSwatchReady(int animateToColor, int animateToTitleColor) {
        if (animateToColor != -1) {
            toolbarSwatch = animateToColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarSwatch);
            }
        }
        applyColors(animateToTitleColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a retained instance is being handed over, which suppresses error toasts from
        // lookups until onPause.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Inflates the control bar from its stub, wires the buttons, restores dialog and title state,
     * then obtains the playlist. If the manager is idle, an expandable playlist is requested from
     * its saved file and any other is built from resources and shown at once. If the manager is
     * already loading, only the flags are set and that job's broadcast delivers the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1587478351_6f0b750e8e_activity_title);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated root with the id given in its own layout.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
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
        ImageButton skipBackButton = (ImageButton) findViewById(R.id.prev);
        if (skipBackButton != null) {
            skipBackButton.setOnClickListener(this);
        }

        ImageButton skipForwardButton = (ImageButton) findViewById(R.id.next);
        if (skipForwardButton != null) {
            skipForwardButton.setOnClickListener(this);
        }

        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }

        ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size lets the list skip relayout when only row contents change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameResId == -1) {
            appNameResId = AppInfo
                    .getAppNameResId(this);
        }

        // true while track info is shown or still being fetched
        boolean trackInfoPending = false;
        // Restore happens before the playlist request so trackInfoPending can shape the load age
        // passed to the manager below.
        if (savedInstanceState != null) {
            showTrackInfo = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
            trackInfoPending = showTrackInfo;
            lastBadHtml = savedInstanceState.getString(BUNDLE_LAST_BAD_HTML_V7);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(BUNDLE_GETTING_TRACK_INFO);
            if (trackInfoItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
            infoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
            // The restored title is shown at once rather than waiting for the service connection.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(BUNDLE_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE);
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // -1 unless the launching intent asked for a specific track.
            autoPlayTrack = intent.getIntExtra(EXTRA_AUTO_PLAY_TRACK, -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // A recreated screen or one opened from the playback notification must not start playback
        // on its own.
        autoPlayFirst = (savedInstanceState == null) && !fromNotification;
        if (!Audioplayer_1587478351_6f0b750e8e_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1587478351_6f0b750e8e_track_types,
                    R.array.Audioplayer_1587478351_6f0b750e8e_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A one-day limit normally; while track info is shown or pending the load asks
                // with age 0 instead.
                long ageMs = (!showTrackInfo && !trackInfoPending) ? FILE_DATE_AGE
                        : 0L;
                startLoadService(ageMs);
            } else {
                // A non-expandable playlist comes straight from the four resource arrays with the
                // current modes applied and is shown immediately; this path does not save it.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1587478351_6f0b750e8e/playlist_4";
                Playlist.PlaylistExpander plExpander = expander.fromResources(this,
                        R.array.Audioplayer_1587478351_6f0b750e8e_track_files,
                        R.array.Audioplayer_1587478351_6f0b750e8e_track_titles,
                        R.array.Audioplayer_1587478351_6f0b750e8e_track_descriptions,
                        R.array.Audioplayer_1587478351_6f0b750e8e_track_types);
                plExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                plExpander.shuffleMode = getShuffleMode();
                plExpander.repeatMode = getRepeatMode();
                plExpander.ownerClassName = getClass().getName();

                currentPlaylist = plExpander.build();
                refreshList();
            }
        } else {
            // On a fresh launch the flags are computed again; after recreation the saved values
            // stand. The refresh spinner resumes if the running job is an expansion.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1587478351_6f0b750e8e_track_types,
                        R.array.Audioplayer_1587478351_6f0b750e8e_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1587478351_6f0b750e8e_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // volume keys control music only
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, layout);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 applies the theme colours until onToolbarSwatchReady supplies a real swatch.
        applyColors(-1);
    }

    /**
     * Builds the two managed dialogs. The info dialog's view is kept in infoDialogView so
     * onPrepareDialog and onSaveInstanceState can reach its fields; OK or cancel clears
     * showTrackInfo so the dialog is not refilled after recreation.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                infoDialogView = inflater.inflate(
                        R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(infoDialogView).setPositiveButton(android.R.string.ok,

                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        showTrackInfo = false;
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showTrackInfo = false;
                            }
                        }).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the spinner cancels the lookup, clears the pending item and removes
                // the dialog so the next showDialog builds a fresh one; with no task running, only
                // the cancel itself takes effect.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return (dialog);
    }

    /**
     * For the info dialog it fills each section from the fields and hides the heading, divider and
     * text of any empty section. For the progress dialog it starts the lookup that fits the item:
     * a stream page for live streams, asset metadata for bundled files, a URL fetch otherwise.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Sections are filled only while showTrackInfo is true, so a closed dialog's view
                // keeps its last contents.
                if (showTrackInfo && infoDialogView != null) {
                    TextView titleTextView = (TextView) infoDialogView
                            .findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        // An empty title shows the no-title text instead of hiding the row, unlike
                        // the other sections.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleTextView.setText(trackInfoTitle);
                        } else {
                            titleTextView
                                    .setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = infoDialogView
                            .findViewById(R.id.artist_heading);
                    View artistLine = infoDialogView
                            .findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView) infoDialogView
                            .findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = infoDialogView
                            .findViewById(R.id.album_heading);
                    View albumLine = infoDialogView
                            .findViewById(R.id.album_line);
                    TextView albumTextView = (TextView) infoDialogView
                            .findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = infoDialogView
                            .findViewById(R.id.year_heading);
                    View yearLine = infoDialogView
                            .findViewById(R.id.year_line);
                    TextView yearTextView = (TextView) infoDialogView
                            .findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = infoDialogView
                            .findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = infoDialogView
                            .findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView) infoDialogView
                            .findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null
                            && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = infoDialogView
                            .findViewById(R.id.description_heading);
                    View descriptionLine = infoDialogView
                            .findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView) infoDialogView
                            .findViewById(R.id.description_text);
                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView
                                    .setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            final ScrollView scroller = (ScrollView) infoDialogView
                                    .findViewById(R.id.scrollview);
                            if (scroller != null) {
                                // Posted so the scroll runs after the description is laid out; it
                                // restores the offset onSaveInstanceState captured, or 0 for a new
                                // result.
                                scroller.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scroller.scrollTo(0, infoScrollY);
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
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }

                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
                final AudioItem trackItem = trackInfoItem;
                if (trackItem != null) {
                    // A stream URL already recorded as serving a non-status page skips the network
                    // and opens the dialog with the empty result, which shows only the title and
                    // description.
                    if (trackItem.type.isLiveStream()) {
                        if (isNewHtml(trackItem.uri)) {
                            trackInfoItem = trackItem;
                            TrackInfoListener callback = getCallback(trackItem);
                            ShoutcastInfoTask streamTask = new ShoutcastInfoTask(
                                    callback);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{trackItem.uri});
                        } else {
                            showTrackInfo(
                                    trackItem,
                                    DownloadResult.empty());
                        }
                    } else {
                        trackInfoItem = trackItem;
                        // Non-stream lookups report through a separate callback class bound to
                        // this activity and item.
                        TrackInfoListener callback = new Audioplayer_1587478351_6f0b750e8e_ItemTrackInfoCallback(this, trackItem);
                        if (trackItem.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(
                                    callback);
                            trackInfoTask = assetTask;
                            try {
                                String assetId = trackItem.uri;
                                // Asset tracks are opened relative to the playlist folder when one
                                // is set; a null or empty folder, or no playlist yet after a
                                // restore, uses the URI as it is.
                                String trackFolder = currentPlaylist != null ? currentPlaylist.folder : null;
                                if (trackFolder != null && !"".equals(trackFolder)) {
                                    assetId = trackFolder + "/" + assetId;
                                }
                                // openFd throws an IOException when the asset cannot be opened as
                                // a descriptor; the catch then clears the pending lookup and posts
                                // removal of the spinner with an error toast.
                                AssetFileDescriptor desc = getAssets().openFd(assetId);
                                assetTask.execute(new AssetFileDescriptor[]{desc});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            Toast.makeText(Audioplayer_1587478351_6f0b750e8e.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        } else {
                            UrlInfoTask urlTask = new UrlInfoTask(
                                    callback);
                            trackInfoTask = urlTask;
                            urlTask.execute(new String[]{trackItem.uri});
                        }
                    }
                } else {
                    // No pending item, for example when a recreated spinner has nothing to look
                    // up: the removal and toast are posted to run after preparation finishes.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                Toast.makeText(Audioplayer_1587478351_6f0b750e8e.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            default:
                break;
        }
    }

    /**
     * False for a null URL or for the URL last recorded as a bad page, true otherwise.
     */
    private boolean isNewHtml(String item) {
        return item != null && !item.equals(lastBadHtml);
    }

    /**
     * Builds the callback for stream lookups. Both outcomes first clear the pending task and item,
     * so a later save does not restart a finished lookup.
     */
    private TrackInfoListener getCallback(final AudioItem item) {
        TrackInfoListener callback = new TrackInfoListener() {
            @Override
            public void onResult(DownloadResult metadata) {
                trackInfoTask = null;
                trackInfoItem = null;
                if (metadata != null) {
                    showTrackInfo(item, metadata);
                    return;
                }
                // A null result is a failed stream lookup. While this instance is being retained
                // for recreation, no dialog is removed and no toast is shown.
                if (!retainingInstance && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                            Toast.makeText(Audioplayer_1587478351_6f0b750e8e.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onError(String url, int code) {
                // Sent just before onResult(null). A page that is not a stream status page is
                // remembered so isNewHtml can skip that stream. A plain failure clears it again.
                lastBadHtml = code == TrackInfoTask.ERROR_NOT_STATUS_PAGE ? url : null;
            }
        };
        return callback;
    }

    /**
     * Clears the pending lookup, then on the main thread removes the spinner, fills the info
     * fields and shows the info dialog. With real stream metadata the title gains the song title
     * after a blank line and the stream section lists status, listeners, peak, maximum and
     * bitrate; this method sets artist, album and year to empty. Example: item title Radio with
     * song Tune gives Radio, two line separators, then Tune.
     */
    void showTrackInfo(final AudioItem item, final DownloadResult info) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String nl = System.getProperty("line.separator");
                    // info is compared by reference with DownloadResult.empty(), so only that exact
                    // empty value counts as having no metadata.
                    if (info != null && info != DownloadResult.empty()) {
                        if (info.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + nl
                                    + nl + info.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // A non-zero online value picks the online status string.
                        String overallStatus = Audioplayer_1587478351_6f0b750e8e.this.getString(info.online != 0 ? R.string.metadata_status_online
                                : R.string.metadata_status_offline);
                        trackInfoShoutcast = overallStatus
                                + nl
                                + getString(R.string.metadata_current_listeners,
                                info.currentListeners,
                                info.uniqueListeners)
                                + nl
                                + getString(R.string.metadata_peak_listeners,
                                info.peakListeners)
                                + nl
                                + getString(R.string.metadata_max_listeners,
                                info.maxListeners)
                                + nl
                                + getString(R.string.metadata_bitrate,
                                info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    infoScrollY = 0;
                    showTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Binds the audio service with a START intent, and the cache service, unless a bind is already
     * in flight, then registers the four local receivers. Each receiver is created only while its
     * field is null and onStop nulls them again, so each registration is paired with one
     * unregistration.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences
                .getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent startIntent = new Intent(
                    "com.ixlerel.dev425039.app689529.audio.action.START", null, this,
                    AudioService.class);

            startIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
            // The cache bind sits behind the same guard as the audio bind, and onStop unbinds both
            // together.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter statusIntentFilter = new IntentFilter(
                    ACTION_STATE_CHANGED);
            statusIntentFilter.addAction(ACTION_NOW_PLAYING_TEXT_CHANGED);
            statusIntentFilter.addAction(ACTION_POSITION_CHANGED);
            statusIntentFilter.addAction(ACTION_TRACK_CHANGED);
            statusIntentFilter.addAction(ACTION_ERROR);
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver,
                        statusIntentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneIntentFilter = new IntentFilter(
                    "com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter
                    .addAction("com.ixlerel.dev425039.app689529.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver,
                        ringtoneIntentFilter);
            }
        }

        if (audioCacheServiceReceiver == null) {
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheServiceReceiver,
                        AudioCacheService.broadcastFilter());
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "com.ixlerel.dev425039.app689529.Audioplayer_1587478351_6f0b750e8e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter
                    .addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478351_6f0b750e8e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter
                    .addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478351_6f0b750e8e.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter
                    .addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478351_6f0b750e8e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter
                    .addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478351_6f0b750e8e.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver,
                        playlistFilter);
            }
        }
        // Controls reset to the current knowledge now; onServiceConnected refreshes them again
        // once the binding completes.
        refreshPlayerState();

    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the cache task,
     * unbinds both services, unregisters every receiver and drops view references. Dropping
     * seekBar also ends the progress loop, because progressRunnable does nothing and does not
     * re-post without it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audioplayer_1587478351_6f0b750e8e_PlaylistManager
                    .isSaving(this)) {
                saveCurrentPlaylist();
            }
        }
        if (playlistCacheTask != null) {
            playlistCacheTask.cancel(true);
            playlistCacheTask = null;
        }
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
            unbindService(cacheConnection);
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
        // titleView is cleared so the next refresh re-fetches the title view and sets its text.
        titleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Cancels a running lookup and drops the service reference before the superclass tears the
     * activity down.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Stores the pending lookup item, the last bad stream URL, the info dialog's fields and scroll
     * offset, the refresh flags and the title. The offset is read from the dialog only while it is
     * shown; otherwise the key is absent and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (trackInfoItem != null) {
            outState.putParcelable(BUNDLE_GETTING_TRACK_INFO, trackInfoItem);
        }
        outState.putString(BUNDLE_LAST_BAD_HTML_V7, lastBadHtml);
        outState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showTrackInfo);
        if (showTrackInfo && infoDialogView != null) {
            View view = infoDialogView.findViewById(R.id.scrollview);
            if (view != null) {
                infoScrollY = view.getScrollY();
                outState.putInt(BUNDLE_TRACK_INFO_SCROLL_Y, infoScrollY);
            }
        }
        outState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(BUNDLE_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(BUNDLE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(BUNDLE_STATUS_TEXT, statusText);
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
     * Saves the list scroll position and clears retainingInstance, so failed lookups report errors
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    /**
     * On returning from the background, an expandable playlist is refreshed according to the
     * manager's last recorded status: EXPANDED expands again from resources, SAVED reloads the
     * file if it is under one day old, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Audioplayer_1587478351_6f0b750e8e_PlaylistManager
                    .readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startLoadService(FILE_DATE_AGE);
            }
        }
    }

    /**
     * Return from the system write-settings screen: if writing is now allowed and an action is
     * pending, the chain continues with the storage permission step; otherwise the pending action
     * is dropped. The superclass still sees every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingRequestType, pendingTrackIndex);
                }
            } else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shuffle items change the mode but leave isHandled false, so the superclass also sees them;
     * repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        switch (item.getItemId()) {
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.goto_current_track:
                isHandled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.repeat_mode_off:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    isHandled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    isHandled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    isHandled = true;
                }
                break;
            // Refresh saves the scroll position first, then rebuilds from resources through the
            // manager, so saveListState runs before the list is replaced.
            case R.id.refresh:
                isHandled = true;
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case R.id.stop:
                isHandled = true;
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction());
                    serviceIntent.setClass(this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            // With a loaded track the text comes from the service: the listening-to format around
            // its now-playing text unless that is empty or the no-track string, then the URI for
            // web items. Otherwise the playlist's current item is described by
            // buildNowPlayingText. An empty result falls back to listening to the app name.
            case R.id.share:
                isHandled = true;
                String nowPlayingText = "";
                if (audioService != null && audioService.isTrackLoaded()) {
                    String serviceNowPlayingText = audioService.getNowPlayingText();
                    if (serviceNowPlayingText != null && serviceNowPlayingText.length() > 0 && !serviceNowPlayingText.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, serviceNowPlayingText);
                    }
                    AudioItem serviceItem = audioService.getCurrentItem();
                    if (serviceItem != null && serviceItem.isWebUrl()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText = nowPlayingText + " ";
                        }
                        nowPlayingText = nowPlayingText + serviceItem.uri;
                    }
                } else if (currentPlaylist != null) {
                    if (currentPlaylist.getCurrentIndex() != -1) {
                        AudioItem trackItem = currentPlaylist.getCurrentItem();
                        nowPlayingText = buildNowPlayingText(trackItem);
                    }
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to,
                            AppInfo.getAppName(this, appNameResId));
                }
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(intent);
                break;
        }
        return isHandled || super.onOptionsItemSelected(item);
    }

    /**
     * Each time the menu opens, the submenu entry matching the current modes is checked; any
     * shuffle mode other than SEQUENTIAL checks the on entry, and a repeat mode other than the two
     * named ones checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int resId = R.id.shuffle_mode_off;
                if (getShuffleMode() != Playlist.ShuffleMode.SEQUENTIAL) {
                    resId = R.id.shuffle_mode_on;
                }
                MenuItem checkable = subMenu.findItem(resId);
                if (checkable != null) {
                    checkable.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int resId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkable = subMenu.findItem(resId);
                if (checkable != null) {
                    checkable.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Share becomes an always-shown toolbar action or is removed. The refresh item stays only when
     * needRefreshAction is set; if an expansion started before the menu existed,
     * startProgressWhenReady starts its spinner now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Reuses one toast so quick taps replace the text instead of queueing several toasts; a null
     * or empty message shows nothing.
     */
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * SEQUENTIAL resets the icon and uses the inactive tint; SHUFFLE keeps the current drawable
     * with the active tint.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            int tint = activeColor;
            switch (mode) {
                case SEQUENTIAL: {
                    shuffle.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    tint = inactiveColor;
                }
                break;
                case SHUFFLE: {
                }
                break;
                default: {
                    shuffle.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(inactiveColor,
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            shuffle.setColorFilter(tint,
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * ONE_TRACK shows the repeat-one icon and ALL_TRACKS the plain repeat icon, both finishing
     * with the active tint from the shared setColorFilter after the switch; OFF shows the plain
     * icon with the inactive tint.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            int tint = activeColor;
            switch (mode) {
                case ONE_TRACK: {
                    repeat.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_one_black_24dp));
                }
                break;
                case ALL_TRACKS: {
                    repeat.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                }
                break;
                case OFF: {
                    repeat.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    tint = inactiveColor;
                }
                break;
                default: {
                    repeat.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(inactiveColor,
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            repeat.setColorFilter(tint,
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to the service and the screen's playlist, updates the icon and persists the
     * name; since the saved preference wins in getRepeatMode, this is what every later read
     * returns.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = newMode;
        }
        updateRepeatIcon(newMode);

        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, newMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Sets the mode on both the screen's and the service's playlist, shuffling each when shuffle
     * turns on, updates the icon and persists the name so getShuffleMode returns it from now on.
     */
    private void setShuffleMode(Playlist.ShuffleMode newMode,
                                String message) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                boolean needsShuffle = true;
                if (currentPlaylist != null) {
                    // When hasSameOrder reports that the service list already shares the
                    // current playlist's order, the shuffle done above is not repeated.
                    needsShuffle = !servicePlaylist.hasSameOrder(currentPlaylist);
                }
                if (needsShuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(newMode);

        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, newMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Play hands the screen's playlist to the service and plays its current index, 0 without a
     * playlist. Prev and next go to the service only when it holds this playlist; otherwise they
     * just move the selection in the screen's playlist and redraw rows without playing. The repeat
     * indicator cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int viewId = v.getId();
        Intent serviceIntent;
        int trackIndex;
        switch (viewId) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.startPosition = 0;
                    serviceIntent = new Intent(audioService.getPlayAction());
                    serviceIntent.setClass(this,
                            audioService.getClass());
                    trackIndex = 0;
                    if (currentPlaylist != null) {
                        trackIndex = currentPlaylist.getCurrentIndex();
                    }
                    serviceIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    serviceIntent = new Intent(audioService.getPauseAction());
                    serviceIntent.setClass(this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    serviceIntent = new Intent(audioService.getStopAction());
                    serviceIntent.setClass(this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            case R.id.prev:
                if (isPlaylistActive()) {
                    serviceIntent = new Intent(audioService.getPreviousAction());
                    serviceIntent.setClass(this, audioService.getClass());
                    startService(serviceIntent);
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.previous();
                        RecyclerView.Adapter adapter = recyclerView
                                .getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.next:
                if (isPlaylistActive()) {
                    serviceIntent = new Intent(audioService.getNextAction());
                    serviceIntent.setClass(this, audioService.getClass());
                    startService(serviceIntent);
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView
                                .getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.indicator_shuffle:
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Any mode other than SEQUENTIAL counts as on, so the next tap turns shuffle off.
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
                break;
            case R.id.indicator_repeat:
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    }
                    break;
                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                    }
                    break;
                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    }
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
     * Negative positions are ignored; any other row goes to playTrack, which itself rejects
     * positions the adapter has no item for.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds the long-press menu for one row. Ringtone needs telephony, the cache entries need a
     * cacheable non-stream item, and pause, stop and rewind appear only for the row the service is
     * currently on within this playlist.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (currentPlaylist == null) {
            return;
        }
        if (!currentPlaylist.isValidIndex(position)) {
            return;
        }
        AudioItem item = currentPlaylist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            // The group id carries the action and the item id carries the playlist position;
            // onContextItemSelected switches on the group and uses the item id as the index.
            // Groups added here: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4 share, and
            // the cache and playback groups 11 to 19 (15 plays like 14 and is not added).
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            // An index the playlist reports valid but with no item still gets the generic header
            // and the remaining entries, but no track-info entry.
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (showRingtoneItem && hasTelephony()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (showNotificationItem) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (showAlarmItem) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (showShareItem) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
        if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
            menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
            menu.add(12, position, 0, R.string.audio_context_menu_download);
            menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
            menu.add(19, position, 0, R.string.audio_context_menu_delete_cached_file);
        }
        menu.add(14, position, 0, R.string.audio_context_menu_play);
        if (isPlaylistActive() && currentPlaylist.isCurrentIndex(position)) {
            menu.add(16, position, 0, R.string.audio_context_menu_pause);
            menu.add(17, position, 0, R.string.audio_context_menu_stop);
            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
        }
    }

    /**
     * Dispatches on the group id set in onCreateItemContextMenu, with the item id as the playlist
     * index; an item id of -1 and unknown groups go to the superclass. Every handled group returns
     * true even when its guards skipped the action.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        final int groupId = item.getGroupId();
        // set for actions that are reported as analytics events
        boolean trackEvent = false;
        AudioItem audioItem;
        Intent cacheIntent;
        Intent serviceIntent;
        switch (groupId) {
            case 14:
            case 15:
                trackEvent = true;
                playTrack(itemId);
                break;
            // Pause and stop act only when the row is the current track of the playlist the
            // service holds; otherwise the selection is consumed without effect.
            case 16:
                if (audioService != null && currentPlaylist != null) {
                    boolean matched = currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(itemId);
                    if (!matched) {
                        break;
                    }
                    audioService.startPosition = 0;
                    audioService.setAutoPlay(false);
                    serviceIntent = new Intent(audioService.getPauseAction());
                    serviceIntent.setClass(this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            case 17:
                if (audioService != null && currentPlaylist != null) {
                    boolean matched = currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(itemId);
                    if (!matched) {
                        break;
                    }
                    audioService.startPosition = 0;
                    audioService.setAutoPlay(false);
                    serviceIntent = new Intent(audioService.getStopAction());
                    serviceIntent.setClass(this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            // Rewind seeks to 0 when the row is playing and resets the row's saved cache progress
            // when the cache service is bound; rows redraw only if one of these happened.
            case 18: {
                boolean changed = false;
                if (audioService != null && currentPlaylist != null) {
                    boolean matched = currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(itemId);
                    if (matched) {
                        audioService.startPosition = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress2(currentPlaylist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress2(currentPlaylist.getUri(itemId), 0);
                            changed = true;
                        }
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            break;
            // Download-and-play builds a play intent for this index and playlist, plus a
            // PendingIntent that loads the saved playlist file, wraps the play intent in its own
            // PendingIntent and hands it to the cache download. Each PendingIntent gets a fresh
            // request code from RequestCodes.next, so one download's intents are not matched with
            // another's.
            case 11:
                if (currentPlaylist != null) {
                    audioItem = currentPlaylist.getItem(itemId);
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        Playlist playlist = currentPlaylist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev425039.app689529.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1587478351_6f0b750e8e_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1587478351_6f0b750e8e_PlaylistManager.buildLoadIntent(this,
                                "Audioplayer_1587478351_6f0b750e8e_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoplayIntent != null) {
                            trackEvent = true;
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.uri, false, true, autoplayIntent);
                            } else {
                                cacheIntent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(cacheIntent);
                            }
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (currentPlaylist != null) {
                    audioItem = currentPlaylist.getItem(itemId);
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.type.isLiveStream()) {
                        // Without a bound cache service the request goes through startService;
                        // otherwise it is passed to the bound service directly. Delete below
                        // follows the same rule.
                        if (audioCacheService == null) {
                            cacheIntent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", audioItem.uri);
                            cacheIntent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        } else {
                            audioCacheService.download(audioItem.uri);
                        }
                    }
                }
                break;
            case 13:
                if (currentPlaylist != null) {
                    // Cancelling needs the bound service; without it the selection does nothing.
                    if (audioCacheService != null) {
                        audioItem = currentPlaylist.getItem(itemId);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                }
                break;
            case 19:
                if (currentPlaylist != null) {
                    audioItem = currentPlaylist.getItem(itemId);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            cacheIntent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", audioItem.uri);
                            startService(cacheIntent);
                        } else {
                            audioCacheService.delete(audioItem.uri);
                        }
                    }
                }
                break;
            // Track info records the item and shows the spinner, whose onPrepareDialog starts the
            // lookup for it.
            case 6:
                if (currentPlaylist != null) {
                    audioItem = currentPlaylist.getItem(itemId);
                    if (audioItem != null) {
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            // Ringtone, notification and alarm first need system write-settings access, which
            // canWriteSettings always reports before Build.VERSION_CODES.M, and then storage
            // permission; the index travels with the request type through both steps.
            case 1:
                if (showRingtoneItem) {
                    if (canWriteSettings()) {
                        requestStoragePermission(REQUEST_WRITE_RINGTONES, itemId);
                    } else {
                        requestWriteSettings(REQUEST_WRITE_RINGTONES, itemId);
                    }
                }
                break;
            case 2:
                if (showNotificationItem) {
                    if (canWriteSettings()) {
                        requestStoragePermission(REQUEST_WRITE_NOTIFICATIONS, itemId);
                    } else {
                        requestWriteSettings(REQUEST_WRITE_NOTIFICATIONS, itemId);
                    }
                }
                break;
            case 3:
                if (showAlarmItem) {
                    if (canWriteSettings()) {
                        requestStoragePermission(REQUEST_WRITE_ALARMS, itemId);
                    } else {
                        requestWriteSettings(REQUEST_WRITE_ALARMS, itemId);
                    }
                }
                break;
            // Shares the selected row's description, or reports a missing item or missing playlist
            // with a toast.
            case 4:
                Intent shareIntent = null;
                String nowPlayingText;
                if (showShareItem) {
                    if (currentPlaylist != null) {
                        AudioItem trackItem = currentPlaylist.getItem(itemId);
                        if (trackItem != null) {
                            nowPlayingText = buildNowPlayingText(trackItem);
                            if (nowPlayingText.length() == 0) {
                                nowPlayingText = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                            }
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        if (trackEvent) {
            getEventName();
            getActivityTitleForAnalytics();
        }
        return true;
    }

    /**
     * A grant for one of the three ringtone codes runs setRingtone with the remembered index; a
     * denial does nothing. Other codes go to the superclass. The pending pair is cleared in every
     * case, so a later result cannot reuse it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        boolean isResultChecked = false;
        switch (requestCode) {
            case REQUEST_WRITE_RINGTONES:
                isResultChecked = true;
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_WRITE_ALARMS:
                isResultChecked = true;
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            case REQUEST_WRITE_NOTIFICATIONS:
                isResultChecked = true;
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
            default:
                break;
        }
        if (!isResultChecked) {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Remembers the action, then explains and opens the system write-settings screen for this
     * package; its outcome arrives in onActivityResult under REQUEST_WRITE_SETTINGS. Cancel, the
     * negative button or any other button drops the pending action.
     */
    private void requestWriteSettings(final int requestType, final int trackIndex) {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;
        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        requestStoragePermissionCancel();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev425039.app689529"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    default:
                        requestStoragePermissionCancel();
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                requestStoragePermissionCancel();
            }
        });

    }

    /**
     * Runs the action at once when storage writing is already granted. Otherwise it shows a
     * rationale first when the system asks for one, then requests the permission with the action
     * type as request code, so onRequestPermissionsResult knows which type to set.
     */
    private void requestStoragePermission(int requestType, int trackIndex) {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;
        // request write permission
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // If we should give explanation of requested permissions

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an dialog
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        requestStoragePermissionCancel();
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingRequestType still holds this call's type here,
                                        // since it was set at the top and only a cancel clears it.
                                        ActivityCompat.requestPermissions(Audioplayer_1587478351_6f0b750e8e.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                                        break;
                                    default:
                                        requestStoragePermissionCancel();
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                requestStoragePermissionCancel();
                            }
                        });
            } else {
                // No explanation need we can request the permission.
                ActivityCompat.requestPermissions(Audioplayer_1587478351_6f0b750e8e.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestType);
            }
        } else {
            // permission granted, go ahead and perform the action
            switch (requestType) {
                case REQUEST_WRITE_RINGTONES:
                    setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_WRITE_ALARMS:
                    setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                case REQUEST_WRITE_NOTIFICATIONS:
                    setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
            }
            // The action ran directly, so the pending pair is cleared here rather than in
            // onRequestPermissionsResult.
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    private void requestStoragePermissionCancel() {
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Before Build.VERSION_CODES.M there is no separate write-settings grant, so true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private void applyColors(int animateToColor) {
        // -1 means no toolbar colour was supplied, so the active colour becomes the toolbar
        // theme's primary text colour. Without a toolbar theme the previous active colour stays.
        if (animateToColor == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                activeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
            }
        } else {
            activeColor = animateToColor;
        }

        // The inactive colour starts as the active one and is derived from it through the toolbar
        // theme when the theme attribute resolves.
        inactiveColor = activeColor;
        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.createThemedContext(this, toolbarTheme), activeColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(activeColor,
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(activeColor,
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(activeColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(activeColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(activeColor,
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(activeColor,
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(inactiveColor,
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(inactiveColor,
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(activeColor);
        }

    }

    /**
     * Checks in order: mounted external storage, a playlist, a valid non-stream item, and
     * telephony for the ringtone type, toasting the reason at the first failure.
     * SetRingtoneService then does the work with the item, the playlist folder and the type.
     */
    private void setRingtone(int itemId, int type) {
        boolean saved = isExternalStorageMounted();
        if (!saved) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item = null;

        if (currentPlaylist != null) {
            if (currentPlaylist.isValidIndex(itemId)) {
                item = currentPlaylist.getItem(itemId);
            }
            if (item != null) {
                if (item.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
        serviceIntent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.AUDIO_ITEM", item);
        serviceIntent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
        serviceIntent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_TYPE", type);
        startService(serviceIntent);
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other type throws
     * IllegalArgumentException.
     */
    private String getTypeName(int type) {
        int typeNameRes = -1;
        switch (type) {
            case RingtoneManager.TYPE_ALARM: {
                typeNameRes = R.string.alarm_sound;
            }
            break;
            case RingtoneManager.TYPE_NOTIFICATION: {
                typeNameRes = R.string.notification_sound;
            }
            break;
            case RingtoneManager.TYPE_RINGTONE: {
                typeNameRes = R.string.ringtone;
            }
            break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(typeNameRes);
    }

    /**
     * Builds title (album, artist, year) with only the parts present, then appends the URI for web
     * items; an untitled item uses its URI alone. The result always goes through the listening-to
     * format, so even a null item yields that format with an empty title. Example: title Song,
     * artist Band, year 1999 gives Song (Band, 1999) before formatting.
     */
    private String buildNowPlayingText(AudioItem item) {
        String title = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                title = item.title;
                if (hasAlbum || hasArtist || hasYear) {
                    title = title + " (";
                    if (hasAlbum) {
                        title = title + album;
                        if (hasArtist) {
                            title = title + ", " + artist;
                        }
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasArtist) {
                        title = title + artist;
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasYear) {
                        title = title + year;
                    }
                    title = title + ")";
                }
                if (item.isWebUrl()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + item.uri;
                }
            } else {
                if (item.uri != null && item.uri.length() > 0) {
                    title = item.uri;
                }
            }
        }
        title = getString(R.string.listening_to, title);
        return title;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * Expands the refresh action view to show progress, or, before the menu exists, sets
     * startProgressWhenReady so onCreateOptionsMenu starts it later.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clears the deferred flag as well, so a menu built later does not start a spinner for a
     * finished job.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Assumes telephony unless the manager reports PHONE_TYPE_NONE; a null manager counts as
     * having telephony.
     */
    private boolean hasTelephony() {
        boolean mHasTelephony = true;
        TelephonyManager tm = (TelephonyManager) getSystemService("phone");
        if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            mHasTelephony = false;
        }
        return mHasTelephony;
    }

    /**
     * The same listener serves both buttons and tells them apart by the which value.
     */
    private void showPermissionDialog(String message, final DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Brings the cache service's records in line with the playlist off the main thread. Pinned
     * entries are unpinned when caching is off or the file is gone; unpinned downloaded entries
     * are pinned when the file can be kept, else reset to NONE. With a bound audio service it also
     * downloads queued items when auto-download is on, marks playing or streaming entries that are
     * no longer current as STOPPED, and sets the current item PLAYING, STREAMING or PAUSED.
     */
    final class PlaylistCacheTask extends AsyncTask<Audioplayer_1587478351_6f0b750e8e, Void, Boolean> {

        /**
         * Set by the cache connection before execute; every read goes through this field.
         */
        Audioplayer_1587478351_6f0b750e8e activity;

        @Override
        protected Boolean doInBackground(Audioplayer_1587478351_6f0b750e8e... params) {
            boolean changed = false;
            if (activity.currentPlaylist != null && activity.audioCacheService != null) {
                boolean keepCached = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean active = activity.currentPlaylist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem current;
                    // Rows are matched against the service's current item only when the service
                    // plays this playlist; for another playlist current is AudioItem.empty().
                    if (active) {
                        current = activity.audioService.getCurrentItem();
                    } else {
                        current = AudioItem.empty();
                    }
                    int size = activity.currentPlaylist.size();
                    // isCancelled is checked each step, so onStop's cancel ends the loop between
                    // items.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if (item != null) {
                            String urlString = item.uri;
                            boolean isCurrent = item.matches(current);
                            if (activity.audioCacheService.isTracked(urlString)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(urlString);
                                if (cacheItem.pinned) {
                                    if (!(keepCached && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setPinned(urlString, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepCached && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setPinned(urlString, true);
                                    } else {
                                        activity.audioCacheService.setStatus(urlString, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!active || !isCurrent)) {
                                    activity.audioCacheService.setStatus(urlString, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // A stopped current item is skipped by continue; only playing,
                            // streaming or paused states are written for it.
                            if (active && isCurrent) {
                                CacheItem.CacheState state;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        state = CacheItem.CacheState.STREAMING;
                                    } else {
                                        state = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    state = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setStatus(urlString, state);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service only pin and downloaded states are reconciled,
                    // with no playback states written.
                    int size = activity.currentPlaylist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if (item != null) {
                            String urlString = item.uri;
                            if (activity.audioCacheService.isTracked(urlString)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(urlString);
                                if (cacheItem.pinned) {
                                    if (keepCached && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setPinned(urlString, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (keepCached && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setPinned(urlString, true);
                                    } else {
                                        activity.audioCacheService.setStatus(urlString, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }

            return changed;
        }

        /**
         * Redraws rows only when some record changed and the task was not cancelled, because a
         * cancelled task's activity may have stopped.
         */
        @Override
        protected void onPostExecute(Boolean changed) {
            if (isCancelled()) {
                return;
            }
            if (changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

}
