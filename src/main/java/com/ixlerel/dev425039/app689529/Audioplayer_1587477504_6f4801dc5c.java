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
import android.text.format.DateUtils;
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
 * Acts as the click listener for its own control buttons and as the row click and row context-menu
 * listener that setupList passes to PlaylistAdapter, so all user input on this screen lands in
 * methods of this class.
 */
public class Audioplayer_1587477504_6f4801dc5c extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextMenuListener {

    private static boolean showHeader = true;
    /**
     * Shared by every instance of this activity; isParentReachable asks it whether a parent screen
     * can be reached, passing the string material.
     */
    private static AndromoActivity.ParentResolver parentResolver = new AndromoActivity.ParentResolver();

    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager;

    int appNameResId = -1;

    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private LocalBroadcastManager broadcastManager;

    private boolean configChanging;
    /**
     * True when the resource track list must be expanded by the playlist manager service. It
     * decides whether onCreate loads the list or builds it directly, whether onStop saves it and
     * whether onRestart reloads it, and it survives recreation through the saved instance state.
     */
    private boolean playlistExpandable;
    /**
     * Whether the options menu keeps its refresh item; it is set for expandable playlists and
     * carried across recreation so a rebuilt menu looks the same.
     */
    private boolean needRefreshAction;
    /**
     * Records a request to spin the refresh item that arrived before the options menu existed;
     * onCreateOptionsMenu starts the spin as soon as refreshItem is found, and the flag is saved
     * across recreation.
     */
    private boolean refreshPending;

    /**
     * True while the track info dialog (id 2) is meant to be visible. The OK button and cancel
     * clear it, onPrepareDialog only fills the view while it is set, and it is saved so a
     * recreated activity shows the same info again.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Item whose info is being fetched under the progress dialog (id 3); null means no fetch is
     * outstanding. It is saved as a parcelable so a recreated activity knows a fetch was in
     * progress.
     */
    AudioItem pendingItem;
    /**
     * Vertical scroll of the info dialog's ScrollView; onSaveInstanceState reads it from the live
     * view and onPrepareDialog scrolls back to it when the description is shown again.
     */
    int trackInfoScrollY;
    /**
     * These strings hold exactly what dialog 2 displays, kept in fields so onPrepareDialog can
     * refill a dialog rebuilt after recreation; a null or empty value hides that section of the
     * dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Permission flow state: request code 1 is ringtone, 2 notification, 3 alarm, and the row
     * position is kept alongside; -1 in both means nothing is pending. They are set together when
     * a flow starts and reset together when it ends, so a late answer never applies to a stale
     * row.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    private int toolbarColor;

    /**
     * True only on a fresh launch that did not come from a notification. Whichever of setupList or
     * onServiceConnected first has both the playlist and the service consumes it and may start
     * track 0.
     */
    private boolean autoPlayPending;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Playlist playlist;
    private AudioCacheService cacheService;
    private boolean cacheBound;

    private AudioCacheControl cacheControl;
    private AudioService audioService;
    /**
     * serviceBinding is set as soon as bindService is requested and serviceBound once the
     * connection arrives. onStart binds only when both are false, and onStop unbinds when either
     * is set, so a bind still in flight is also released.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Created when the cache service connects and cancelled in onStop; it reads this activity's
     * playlist and services from a background thread.
     */
    private CacheSyncTask cacheSyncTask;
    TrackInfoTask trackInfoTask;
    /**
     * Null until the options menu is created, and kept null when the menu drops the refresh item;
     * startRefreshSpin falls back to refreshPending in that case.
     */
    private MenuItem refreshItem;

    private SeekBar seekBar;

    private android.widget.ImageButton playButton;
    private ImageButton pauseButton;

    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;

    /**
     * Last text given to setTrackTitle, kept even when no title view exists. Comparing it with the
     * no_track string tells whether the title shows a real track or the placeholder, and it is
     * restored on recreation.
     */
    private String statusText;

    /**
     * Context menu switches: rows only offer an option whose flag is set, and
     * onContextItemSelected checks the same flag again before acting.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareAction = true;

    /**
     * One Toast reused for every mode change, so rapid toggles replace the text of the visible
     * toast instead of queuing several toasts in a row.
     */
    private Toast toast = null;

    /**
     * Translucent white defaults that stay in effect until applyColors computes the real active
     * and inactive tints from the toolbar theme or the toolbar swatch.
     */
    private int activeColor = 0xDFFFFFFF;
    private int inactiveColor = 0xDFFFFFFF;

    /**
     * Flips on every blinker tick so the current time alternates between visible and invisible
     * while playback is paused.
     */
    private boolean blinkVisible = false;

    /**
     * Created during construction on the main thread, so its runnables run on the UI thread; used
     * to post dialog changes from track info callbacks.
     */
    private final Handler handler = new Handler();

    /**
     * Uri of the last live stream whose info fetch gave no result; a later info request for the
     * same uri skips the fetch. Volatile makes a write from any thread visible to the UI thread.
     * It is saved under the key LastBad7Html.
     */
    volatile String lastBadHtml;

    private int lastRotation = -1;
    /**
     * Track index from the start intent's AutoPlayTrack extra, -1 when absent; when set it takes
     * priority over autoPlayPending and is cleared once acted on.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection to the playback service. Every connect re-syncs the UI, the playlist and
     * autoplay, because the receivers are unregistered while the activity is stopped and any
     * broadcast sent in that time was not seen.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The bound service is taken from the local binder's serviceRef; the rest of the class
            // checks audioService for null before using it.
            audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
            serviceBound = true;

            // Redraws the seek bar, times and title from whatever the service is doing right now.
            updateTrackUi();

            // A pause that happened while this activity was stopped produced no broadcast here, so
            // the blinking time is restarted directly.
            if (audioService != null && isPlayingOurPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinker != null) {
                    blinker.start();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no tracks adopts this activity's playlist, positioned at the
                // start and without autoplay, so binding alone never starts sound.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoPlay(false);
                } else {
                    if (playlist.isSamePlaylist(servicePlaylist)) { // only update service playlist with content playlist if they are the same
                        // Adopting the service's own instance means the current index and player
                        // state seen by the list are the ones the service updates; the adapter is
                        // switched to that instance as well.
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // An explicit AutoPlayTrack from the start intent wins over auto-playing track 0.
                // Both are cleared so a rebind does not start playback again. If playlist is still
                // null here, both stay set and setupList acts on them once the list arrives. As
                // there, playback starts only if the service is stopped, or paused elsewhere.
                boolean wasPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                // Example: a stopped service gives true; a service paused on this playlist gives
                // false, so a rebind does not resume it; a service paused on another screen's
                // playlist gives true, so this list takes over.
                boolean mayStart = audioService.isStopped() || (audioService.isPaused() && !wasPlaying);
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

            // Indicators are redrawn after the playlist may have been replaced by the service's
            // instance.
            updateShuffleIndicator(currentShuffleMode());
            updateRepeatIndicator(currentRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Same binder pattern as the audio service. The cache service is told to use the
            // shared cache file and then to queue this activity's own cache file, in that order,
            // before reconciliation starts.
            cacheService = (AudioCacheService) ((LocalBinder) binder).serviceRef.get();
            cacheBound = true;
            cacheService.switchTo("audio_cache.dat");
            cacheService.queueLoad("Audioplayer_1587477504_6f4801dc5c_cache.dat");

            // Reconciliation runs in the background against the freshly bound cache; the task
            // reads state through its activity field, which must be set before execute.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1587477504_6f4801dc5c.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheControl = null;
        }
    };

    /**
     * Builds share text of the form title (artist, album, year), leaving out missing parts and
     * appending a web uri; an untitled item falls back to its uri. Example: title Song, artist A,
     * no album, year 1999 gives Song (A, 1999). The result always goes through the listening_to
     * format string.
     */
    private String getNowPlayingText(AudioItem ai) {

        String nowPlayingText = "";
        if (ai != null) {

            String title = ai.title;
            if (title != null && title.length() > 0) {

                nowPlayingText = title;

                String artist = ai.artist;
                String album = ai.album;
                String year = ai.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Parentheses are added only when at least one of artist, album or year is
                // non-empty, and commas separate only the parts present; for example album B with
                // year 1999 and no artist gives (B, 1999).
                if (hasArtist || hasAlbum || hasYear) {

                    nowPlayingText += " (";
                    if (hasArtist) {
                        nowPlayingText += artist;

                        if (hasAlbum) {
                            nowPlayingText += ", " + album;
                        }

                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlayingText += album;

                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }

                // Web items also show their address after a space, so the shared text carries a
                // link to the stream or file.
                if (ai.isWebUrl()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += ai.uri;
                }
            } else {
                String fileName = ai.uri;
                if (fileName != null && fileName.length() > 0) {
                    nowPlayingText = ai.uri;
                }
            }
        }

        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Handles the playback service's local broadcasts. Every broadcast is dropped unless the
     * service is playing this activity's playlist, so another screen's playback never changes
     * these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            boolean isPlayingOurPlaylist = isPlayingOurPlaylist();
            if (!isPlayingOurPlaylist) {
                return;
            }

            if ("com.ixlerel.dev425039.app689529.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.STATE");

                intent.getIntExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws if the STATE extra is missing or names no PlaybackState, so
                // the service has to send a valid state name.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);

                switch (playbackState) {
                    // Preparing shows the new title and the pause button and resets progress to
                    // 0:00, since the new track has not started yet.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPause(true);

                        stopBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");

                        break;
                    case Stopped:
                        // onStop clears seekBar, so it is looked up again before resetting.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");

                        updatePlayPause(false);

                        stopBlink();

                        // A stopped player blanks the title unless it already shows the no_track
                        // placeholder, which is then kept.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updateTrackUi();

                        updatePlayPause(true);

                        stopBlink();
                        break;
                    case Paused:
                        // Paused shows the play button and starts blinking the current time;
                        // Preparing, Stopped and Playing all stop the blink and leave the time
                        // visible.
                        updatePlayPause(false);
                        if (blinker != null) {
                            blinker.start();
                        }

                        break;
                    default:
                        break;
                }

                // Rows are redrawn after every state change so each row can reflect the new
                // playback state.
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev425039.app689529.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position arrives in the same units that the seek bar maximum was set
                    // from through getDuration.
                    int position = intent.getIntExtra("com.ixlerel.dev425039.app689529.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(position);

                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev425039.app689529.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.NOW_PLAYING_TEXT");
                String trackTitle;
                // An empty or missing text shows the no_track placeholder. When the service is
                // stopped and the title shows something other than the placeholder, the title is
                // blanked instead; for example stopped with title Song gives an empty title, while
                // stopped with the placeholder shows the new text.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    trackTitle = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            trackTitle = "";
                        } else {
                            trackTitle = nowPlaying;
                        }
                    } else {
                        trackTitle = nowPlaying;
                    }
                }
                setTrackTitle(trackTitle);
            } else if ("com.ixlerel.dev425039.app689529.broadcast.TRACK_CHANGED".equals(action)) {
                // track changes need no handling here
            } else if ("com.ixlerel.dev425039.app689529.broadcast.ERROR".equals(action)) {
                // A missing error message leaves the current title untouched.
                String description = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.ERROR_MESSAGE");
                if (description != null) {
                    setTrackTitle(description);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receives answers from the playlist manager service started by loadPlaylist, expandPlaylist
     * and savePlaylistState; the playlist itself is fetched from the manager's shared slot, not
     * from the intent.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev425039.app689529.Audioplayer_1587477504_6f4801dc5c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // True when the service has no playlist or holds one with the same identity as the
                // list about to be replaced; it is computed before playlist is reassigned.
                boolean wasPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                // Modes are read before the playlist is replaced and written onto the loaded one,
                // so the user's stored modes override those saved with the playlist.
                Playlist.RepeatMode originalRepeatMode = currentRepeatMode();
                Playlist.ShuffleMode originalShuffleMode = currentShuffleMode();

                // Null means the manager has nothing to offer, and the current list then stays as
                // it is.
                Playlist extPlaylist = Audioplayer_1587477504_6f4801dc5c_PlaylistManager.getCurrentPlaylist();
                if (extPlaylist != null) {

                    playlist = extPlaylist;
                    playlist.repeatMode = originalRepeatMode;
                    playlist.shuffleMode = originalShuffleMode;

                    // found the user's playlist - update the service with it
                    updateServicePlaylist(playlist);

                    // Rebinds the adapter, restores the scroll row and may consume a pending
                    // autoplay now that tracks exist.
                    setupList();

                    updateShuffleIndicator(currentShuffleMode());
                    updateRepeatIndicator(currentRepeatMode());

                    // The loaded list is written back with the current modes applied.
                    savePlaylistState();

                    // When the service was idle or on this same playlist, it is given the new
                    // instance even if updateServicePlaylist returned early.
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    updateTrackUi();

                    if (audioService != null && isPlayingOurPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587477504_6f4801dc5c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587477504_6f4801dc5c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption steps as a completed load, without saving here, since
                // expandPlaylist asks the service to save after expanding.
                boolean wasPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode originalRepeatMode = currentRepeatMode();
                Playlist.ShuffleMode originalShuffleMode = currentShuffleMode();

                Playlist extPlaylist = Audioplayer_1587477504_6f4801dc5c_PlaylistManager.getCurrentPlaylist();
                if (extPlaylist != null) {

                    playlist = extPlaylist;
                    playlist.repeatMode = originalRepeatMode;
                    playlist.shuffleMode = originalShuffleMode;

                    // found the user's playlist - update the service with it
                    updateServicePlaylist(playlist);

                    setupList();

                    updateShuffleIndicator(currentShuffleMode());
                    updateRepeatIndicator(currentRepeatMode());

                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // The spinner stops whether or not an expanded playlist was found.
                stopRefreshSpin();
            } else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587477504_6f4801dc5c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do once the playlist is saved
            } else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587477504_6f4801dc5c.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only an expansion failure has a visible effect, stopping the spinner; valueOf
                // throws if the status names no PlaylistStatus.
                String statusName = intent.getStringExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpin();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone service's two result actions; neither action changes
     * the screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev425039.app689529.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    // Hands a reloaded playlist to the service, keeping its current track where it can be found
    private void updateServicePlaylist(Playlist newPlaylist) {

        // Does nothing without a service or a new playlist. A service with no playlist simply
        // receives the new one with its player state untouched.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // If the service's playlist does not match the current one, it must at least share
                // identity with the new one, or the service keeps its own list unchanged.
                if (!servicePlaylist.matches(playlist)) {
                    // only update service playlist if it's same as content's
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // just update current track index in case it changed during reload
                    int index = servicePlaylist.getCurrentIndex();
                    // The old index is kept when it still points at the playing item; otherwise
                    // the playing item is searched in the new list by equality, then by uri.
                    // Example: index -1 and the playing item's uri found at position 4 gives 4;
                    // nothing playing gives -1.
                    if (index == -1 || !AudioItem.areEqual(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem ai = audioService.getCurrentItem();
                        if (ai != null) {
                            index = newPlaylist.indexOf(ai);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(ai.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // set new playlist's current index if track is found
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The new object takes over the service's playback state so rows show the right
                // state immediately.
                newPlaylist.playerState = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);

            audioService.startPosition = 0;
        }
    }

    /**
     * Second step of setting a sound, which needs permission to write external storage. If granted
     * it acts at once; otherwise it asks, showing a rationale dialog first when the platform
     * suggests one, and the answer comes back to onRequestPermissionsResult with the same request
     * code.
     */
    private void setSoundWithPermission(int requestCode, int menuItemId) {

        pendingRequestCode = requestCode;
        pendingTrackIndex = menuItemId;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // retry and then add ringtone or notification
                                ActivityCompat.requestPermissions(Audioplayer_1587477504_6f4801dc5c.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // stop
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };

                // Dismissing the dialog without a button also clears the pending request, so no
                // later result acts on it.
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };

                showConfirmDialog(getString(R.string.file_save_permission_request), listener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Request codes 1, 2 and 3 map to the ringtone, notification and alarm types, the same
            // mapping onRequestPermissionsResult uses.
            switch (requestCode) {
                case 1: // ringtone
                    setAsSound(menuItemId, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2: // notification
                    setAsSound(menuItemId, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3: // alarm
                    setAsSound(menuItemId, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // Pending values are cleared once the sound was set straight away.
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the manager service to load this activity's saved playlist JSON, passing
     * aWithinMilliseconds as the maximum age; the outcome arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long aWithinMilliseconds) {

        Intent intent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587477504_6f4801dc5c.PlaylistManager.action.LOAD", null, this, Audioplayer_1587477504_6f4801dc5c_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME", "Audioplayer_1587477504_6f4801dc5c_playlist.json");
        intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.MAX_AGE_MILLISECS", aWithinMilliseconds);
        startService(intent);
    }

    /**
     * primaryColor -1 means no color was supplied, so the active tint comes from the toolbar
     * theme's primary text color; without that theme the previous active color stays. The inactive
     * tint is derived from the active one through the same theme, or equals it when there is no
     * theme.
     */
    private void applyColors(int primaryColor) {

        if (primaryColor == -1) {
            int themeStyleResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeStyleResId != 0) {
                activeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.createThemedContext(this, themeStyleResId));
            }
        } else {
            activeColor = primaryColor;
        }

        inactiveColor = activeColor;

        int themeStyleResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeStyleResId != 0) {
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.createThemedContext(this, themeStyleResId), activeColor);
        }

        // Transport buttons, title and times take the active tint; shuffle and repeat start
        // inactive and are retinted by their update methods when a mode is on.
        ImageView imgPlay = (ImageView) findViewById(R.id.play);
        if (imgPlay != null) {
            imgPlay.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView imgPause = (ImageView) findViewById(R.id.pause);
        if (imgPause != null) {
            imgPause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView txtTitle = (TextView) findViewById(R.id.track_title);
        if (txtTitle != null) {
            txtTitle.setTextColor(activeColor);
        }

        TextView txtCurrent = (TextView) findViewById(R.id.time_current);
        if (txtCurrent != null) {
            txtCurrent.setTextColor(activeColor);
        }

        ImageView imgPrev = (ImageView) findViewById(R.id.prev);
        if (imgPrev != null) {
            imgPrev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView imgNext = (ImageView) findViewById(R.id.next);
        if (imgNext != null) {
            imgNext.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView imgShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imgShuffle != null) {
            imgShuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView imgRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (imgRepeat != null) {
            imgRepeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        TextView txtTotal = (TextView) findViewById(R.id.time_total);
        if (txtTotal != null) {
            txtTotal.setTextColor(activeColor);
        }
    }

    /**
     * Before API 23 apps could write system settings without asking, so true is returned there.
     */
    private boolean canWriteSettings() {

        boolean canWriteSettings = true;

        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
        }

        return canWriteSettings;
    }

    /**
     * First step of setting a sound on API 23 and later: records the pending request, then offers
     * the system screen that grants this package write-settings access; the return arrives in
     * onActivityResult with code 50.
     */
    private void requestWriteSettingsThenSet(final int requestCode, int menuItemId) {

        pendingRequestCode = requestCode;
        pendingTrackIndex = menuItemId;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The package uri opens this app's own entry on the system write-settings
                        // screen.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev425039.app689529"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // stop
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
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
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        };

        showConfirmDialog(getString(R.string.write_settings_permission_request), listener, cancelListener);
    }

    /**
     * Only the three RingtoneManager types are valid; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * Reports false only when a TelephonyManager exists and says the device has no phone radio; a
     * missing manager counts as having a phone.
     */
    private boolean hasPhone() {
        boolean hasPhone = true;
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (manager != null) {
            hasPhone = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasPhone;
    }

    /**
     * setAsSound refuses to continue unless external storage is mounted.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Analytics event name for this activity type
    private static String eventName() {
        // Evaluates to audio_event.
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Rebuilds the playlist from resource arrays through the manager service: a playlist with this
     * list's id and the current modes is placed in the manager's shared slot, and the service
     * receives the resource ids of files, titles, descriptions and track types. PLAYLIST_EXPANDED
     * or an ERROR_EXPANDING status ends the spinner started here.
     */
    private void expandPlaylist() {

        Intent intent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587477504_6f4801dc5c.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1587477504_6f4801dc5c_PlaylistManager.class);

        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        // The same id as the playlist built in onCreate from the same resource arrays.
        playlistExpander.id = "Audioplayer_1587477504_6f4801dc5c/playlist_0";
        playlistExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
        playlistExpander.shuffleMode = currentShuffleMode();
        playlistExpander.repeatMode = currentRepeatMode();
        playlistExpander.ownerClassName = getClass().getName();

        // The shared slot is filled before the service starts; the EXPANDED handler reads it back
        // with getCurrentPlaylist.
        Audioplayer_1587477504_6f4801dc5c_PlaylistManager.setCurrentPlaylist(playlistExpander.build());

        intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1587477504_6f4801dc5c_track_files);
        intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1587477504_6f4801dc5c_track_titles);
        intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587477504_6f4801dc5c_track_descriptions);
        intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1587477504_6f4801dc5c_track_types);
        intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME", "Audioplayer_1587477504_6f4801dc5c_playlist.json");
        intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        startRefreshSpin();
    }

    /**
     * Stores the first completely visible row and, when a playlist exists, its player state name
     * and current index in this activity's private preferences; commit writes synchronously. Runs
     * from onPause and before a manual refresh.
     */
    private void saveListState() {

        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION, as with an empty or not yet laid out list, is saved as row 0.
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {

                    editor.putInt("listIndex", index);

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
     * Only the scroll row is read back; a missing key scrolls to row 0.
     */
    private void restoreListState() {

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {

            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Expanding the refresh item's action view shows its progress; before the menu exists the
     * request is kept in refreshPending.
     */
    private void startRefreshSpin() {

        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            refreshPending = false;
        } else {
            // Spin as soon as the refresh item becomes available
            refreshPending = true;
        }

    }

    private void stopRefreshSpin() {

        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }

        refreshPending = false;
    }

    /**
     * True only when a service is bound, a playlist exists, and the service's playlist has the
     * same identity.
     */
    private boolean isPlayingOurPlaylist() {

        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Rebuilds the playback controls from the service, looking the seek bar up each time because
     * onStop clears it. With this playlist playing, the bar is enabled and set from the service;
     * otherwise every control is reset to the idle state with the no_track title.
     */
    private void updateTrackUi() {

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingOurPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isTrackLoaded()) {
                    seekBar.setMax(audioService.getDuration());

                    // The service's title replaces the shown one only when no title view is
                    // cached, no status was set, or the placeholder is showing, so an error or
                    // blank title set by a broadcast survives.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        String title = audioService.getNowPlayingText();
                        setTrackTitle(title);
                    }

                    int currentPosition = audioService.getCurrentPosition();
                    // -1 from getCurrentPosition means no position is known, shown as 0:00.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        String currentPositionLabel = TimeFormatter.format(currentPosition);
                        setCurrentTime(currentPositionLabel);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int totalTime = audioService.getDuration();
                    String totalTimeLabel = totalTime != -1 ? TimeFormatter.format(totalTime) : "0:00";
                    setTotalTime(totalTimeLabel);

                    // The one-second progress loop starts only while playing; progressRunnable
                    // reposts itself until playback stops.
                    if (audioService.isPlaying()) {
                        final int delay = 1000; // milliseconds
                        seekBar.postDelayed(progressRunnable, delay);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // Only user drags seek, and only while this playlist is playing; progress set by
                // code is ignored so it does not feed back into the player.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        if (fromUser && audioService != null) {
                            if (isPlayingOurPlaylist()) {
                                audioService.seekTo(progress);
                            }

                            String currentPositionLabel = TimeFormatter.format(progress);
                            setCurrentTime(currentPositionLabel);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // audioService is non-null in this branch, checked above.
                updatePlayPause(audioService.isPlaying());

            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPause(false);

                String currentPositionLabel = "0:00";
                setCurrentTime(currentPositionLabel);

                String totalTimeLabel = "0:00";
                setTotalTime(totalTimeLabel);

                String notPlaying = getString(R.string.no_track);
                setTrackTitle(notPlaying);

                stopBlink();

                // Rows are redrawn so they reflect the idle state.
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible: pause only when playing is true and the service is
     * on this playlist.
     */
    private void updatePlayPause(boolean playing) {

        boolean showPause = playing && isPlayingOurPlaylist();

        if (playButton == null) {
            playButton = (android.widget.ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * SHUFFLE tints the indicator with the active color; any other mode keeps the shuffle icon and
     * the inactive color.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {

        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            int color = inactiveColor;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    break;
                case SHUFFLE:
                    color = activeColor;
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    break;
            }
            shuffleIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to the local playlist and the service's playlist, updates the
     * indicator, stores the mode name under PLAYLIST_MODE and shows a toast when text is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {

        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // When the service's playlist already has the local order, as after adopting the
                // service's instance, it is not shuffled a second time, so both keep one order.
                if (!(playlist != null && servicePlaylist.hasSameOrder(playlist))) { // only if not the same playlist
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * OFF shows the repeat icon inactive, ALL_TRACKS the repeat icon active, ONE_TRACK the
     * repeat-one icon active; the final setColorFilter decides the tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {

        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            int color = inactiveColor;
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = activeColor;
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;
            }
            repeatIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The service, the local playlist, the indicator and the REPEAT_MODE preference are all
     * updated, so the next currentRepeatMode read returns the new value.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {

        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Empty text shows nothing; the toast is created once with empty text and then reused.
     */
    private void showToast(String toastText) {

        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * A named preferences file, unlike saveListState, which uses getPreferences for this activity
     * alone.
     */
    private SharedPreferences getAudioPrefs() {

        return getSharedPreferences("com.ixlerel.dev425039.app689529.AudioActivity", MODE_PRIVATE);

    }

    /**
     * Returns the stored mode, falling back to the playlist, then the service, then SEQUENTIAL.
     * readShuffleMode returns null only when no preferences object is available, since a missing
     * key already defaults to SEQUENTIAL.
     */
    private Playlist.ShuffleMode currentShuffleMode() {

        Playlist.ShuffleMode shuffleMode = readShuffleMode();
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
     * Same order as currentShuffleMode; a missing REPEAT_MODE key reads as OFF, so the fallbacks
     * only apply without a preferences object.
     */
    private Playlist.RepeatMode currentRepeatMode() {

        Playlist.RepeatMode repeatMode = readRepeatMode();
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

    private Playlist.ShuffleMode readShuffleMode() {

        Playlist.ShuffleMode shuffleMode = null;

        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            // valueOf throws if the stored name is not a ShuffleMode constant.
            shuffleMode = Playlist.ShuffleMode.valueOf(modeName);
        }

        return shuffleMode;
    }

    private Playlist.RepeatMode readRepeatMode() {

        Playlist.RepeatMode repeatMode = null;

        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            String modeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(modeName);
        }

        return repeatMode;
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; back or
     * outside taps go to cancelListener.
     */
    private void showConfirmDialog(String body, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {

        new AlertDialog.Builder(this)
                .setMessage(body)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Points the list at the current playlist, creating the adapter on first use with this
     * activity as both its click and context-menu listener, then restores the scroll row. With a
     * playlist and a service present, it consumes the autoplay request the same way
     * onServiceConnected does.
     */
    private void setupList() {

        if (recycler == null) {
            return;
        }

        if (recycler.getAdapter() == null) {
            recycler.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1587477504_6f4801dc5c));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListState();

        // Without both a playlist and a service, autoplay state is left for onServiceConnected.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean wasPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !wasPlaying)) {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean wasPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !wasPlaying)) {
                    playTrack(0);
                }
            }

            // Once reached, autoPlayPending is cleared even when playback was not allowed to
            // start.
            autoPlayPending = false;
        }
    }

    /**
     * Puts the current playlist in the manager's shared slot and asks the manager service to write
     * it to the playlist JSON; the PLAYLIST_SAVED answer needs no handling.
     */
    private void savePlaylistState() {

        Intent intent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587477504_6f4801dc5c.PlaylistManager.action.SAVE", null, this, Audioplayer_1587477504_6f4801dc5c_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME", "Audioplayer_1587477504_6f4801dc5c_playlist.json");

        Audioplayer_1587477504_6f4801dc5c_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Dispatches the control buttons by view id; a null view is ignored.
     */
    @Override
    public void onClick(View view) {

        if (view == null) {
            return;
        }

        int viewId = view.getId();

        // Play hands this playlist to the service and asks it to play the current index, or index
        // 0 without a playlist.
        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;

                // This calls onStartCommand()
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
                startService(intent);

                eventName();
                getActivityTitleForAnalytics();
            }

        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }

        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }

        } else if (viewId == R.id.prev) {
            // With this playlist playing, previous and next go to the service; otherwise only the
            // local cursor moves and the rows redraw, without starting playback.
            if (isPlayingOurPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

        } else if (viewId == R.id.next) {
            if (isPlayingOurPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

        } else if (viewId == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the new
            // state.
            Playlist.ShuffleMode shuffleMode = currentShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = currentRepeatMode();
            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; for example two taps
            // starting from OFF leave ALL_TRACKS.
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 50 is the request code used when opening the write-settings screen. If access was
        // granted and a request is pending, the flow continues to the storage permission step with
        // the same values; otherwise the request is dropped.
        if (requestCode == 50) { // returning from the write settings screen
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    setSoundWithPermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the storage permission answer for codes 1 to 3; the row comes from
     * pendingTrackIndex because the callback carries no position. An empty grantResults, as when
     * the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1: // ringtone
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: // notification
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: // alarm
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Pending state is cleared after every result, including other request codes.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Dialog 2 shows track info and dialog 3 is an indeterminate progress dialog while info is
     * fetched; the platform keeps each created dialog, so its content is refreshed in
     * onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 2: { // track info
                LayoutInflater factory = LayoutInflater.from(this);
                View textEntryView = factory.inflate(R.layout.audio_track_info, null);
                // Kept so onPrepareDialog can fill the fields and onSaveInstanceState can read the
                // scroll position.
                trackInfoView = textEntryView;

                AlertDialog.Builder alert = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(textEntryView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });
                dialog = alert.create();
                break;
            }
            case 3: { // getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running fetch and drops the kept
                // dialog, so the next info request builds a fresh one.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;

                            pendingItem = null;

                            removeDialog(3);
                        }
                    }
                });

                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Fills dialog 2 from the track info fields each time it is shown, or starts the fetch for
     * dialog 3.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) { // track info

            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or missing title shows the track_has_no_title text.
                    String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title);
                    titleText.setText(title);
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each optional section hides its heading, line view and text together when its
                // value is empty, so no label without a value is shown.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            // Posted so the scroll runs after the description has been laid out;
                            // before layout the scroll range is not yet known.
                            scroll.post(new Runnable() {
                                @Override
                                public void run() {
                                    scroll.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }

        } else if (id == 3) { // getting track info

            // Dialog 3 starts the fetch for pendingItem; the result ends up in showTrackInfo,
            // which replaces dialog 3 with dialog 2.
            if (pendingItem != null) {

                final AudioItem pendingTrack = pendingItem;

                // For live streams, a uri whose last fetch gave nothing opens the info at once
                // with an empty result and skips the network. Example: stream X failed once; the
                // next info request on X shows only its title and description.
                if (pendingTrack.type.isLiveStream()) {

                    if (!isDifferentFromLastHtml(pendingTrack.uri)) {
                        showTrackInfo(pendingTrack, DownloadResult.empty());
                        return;
                    }

                    pendingItem = pendingTrack;
                    TrackInfoListener listener = new TrackInfoListener() {
                        @Override
                        public void onResult(DownloadResult streamInfo) {
                            // A null or empty result records this uri in lastBadHtml so the next
                            // request for it skips the fetch.
                            if (streamInfo == null || streamInfo == DownloadResult.empty()) {
                                lastBadHtml = pendingTrack.uri;
                            }
                            showTrackInfo(pendingTrack, streamInfo);
                        }
                    };

                    ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(listener);
                    trackInfoTask = shoutcastTask;
                    shoutcastTask.execute(new String[]{pendingTrack.uri});

                } else {
                    pendingItem = pendingTrack;

                    TrackInfoListener listener = new ItemTrackInfoCallback(this, pendingTrack);

                    // Assets are opened here on the UI thread and the descriptor is handed to the
                    // task; an IOException clears the fetch state and shows basic info from the
                    // item alone.
                    if (pendingTrack.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        trackInfoTask = assetTask;
                        try {
                            String fileName;
                            String assetPath = pendingTrack.uri;
                            // Asset paths are relative to playlist.folder when one is set. For
                            // example, folder "audio" and path "a.mp3" open "audio/a.mp3". A dialog
                            // restored before the list has loaded again uses no folder.
                            String folderPath = playlist != null ? playlist.folder : null;
                            if (folderPath == null || "".equals(folderPath)) {
                                fileName = assetPath;
                            } else {
                                fileName = folderPath + "/" + assetPath;
                            }

                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
                        } catch (IOException ioe) {
                            ioe.printStackTrace();

                            trackInfoTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                // Posted so the progress dialog is removed and the info shown
                                // after the current preparation finishes.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        showTrackInfo(pendingTrack, DownloadResult.empty());
                                    }
                                });
                            }
                        }
                    } else { // file that's not from assets
                        // try URL as remote file
                        UrlInfoTask urlTask = new UrlInfoTask(listener);
                        trackInfoTask = urlTask;
                        urlTask.execute(new String[]{pendingTrack.uri});
                    }
                }

            } else { // no pending item
                // With no item to fetch, as after recreation without a saved item, the progress
                // dialog is removed on a later turn of the main loop.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
        }
    }

    /**
     * False for a null uri or one equal to lastBadHtml, so only uris not yet known to fail are
     * fetched.
     */
    private boolean isDifferentFromLastHtml(String html) {

        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Ends a fetch: clears the task and pending item right away, then on the UI thread replaces
     * the progress dialog with the info dialog. Artist, album and year are always cleared here,
     * the description comes from the item and the scroll position resets to the top.
     */
    void showTrackInfo(final AudioItem item, final DownloadResult result) {

        trackInfoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    String shoutcastText = "";
                    // With a non-empty result the song title goes under the track title after a
                    // blank line, e.g. Radio and Tune give Radio, an empty line, then Tune; the
                    // stream section lists status, current and unique listeners, peak, maximum and
                    // bitrate on five lines.
                    if (result != null && result != DownloadResult.empty()) {

                        String lineSep = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + lineSep + lineSep + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        // Any non-zero online value counts as online.
                        int streamStatusRes = result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline;
                        shoutcastText = getString(streamStatusRes) + lineSep
                            + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineSep
                            + getString(R.string.metadata_peak_listeners, result.peakListeners) + lineSep
                            + getString(R.string.metadata_max_listeners, result.maxListeners) + lineSep
                            + getString(R.string.metadata_bitrate, result.bitrate)
                        ;
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcastText;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentFromLastHtml(item.uri);
                }
            });
        }
    }

    /**
     * Inflates the options menu, shows share as an always-visible action with its icon or removes
     * it, and keeps the refresh item only when needRefreshAction is set, starting any spin
     * requested before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu baseMenu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, baseMenu);

        if (showShareAction) {
            MenuItem item = baseMenu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            baseMenu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshItem = baseMenu.findItem(R.id.refresh);
            if (refreshPending) {
                startRefreshSpin();
            }
        } else {
            refreshItem = null;
            baseMenu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, baseMenu, false);
    }

    /**
     * Checks the submenu entry matching the current mode each time the menu opens; any repeat mode
     * other than ONE_TRACK and ALL_TRACKS checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {

            SubMenu subMenu = shuffleMenuItem.getSubMenu();
            if (subMenu != null) {

                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                int modeItemResId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;

                MenuItem modeItem = subMenu.findItem(modeItemResId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {

            SubMenu subMenu = repeatMenuItem.getSubMenu();
            if (subMenu != null) {

                Playlist.RepeatMode repeatMode = currentRepeatMode();
                int itemResId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        itemResId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemResId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                MenuItem modeItem = subMenu.findItem(itemResId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Stop, refresh, current track and share are always handled; repeat entries only with a
     * playlist, otherwise the base class gets them. The shuffle entries leave handled false, so
     * the base class also sees them after the mode is set.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.repeat_mode_single: {

                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }

                break;
            }
            case R.id.repeat_mode_all: {

                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;

                } else {
                    handled = false;
                }

                break;
            }
            case R.id.repeat_mode_off: {

                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;

                } else {
                    handled = false;
                }

                break;
            }
            case R.id.refresh: {

                // The scroll row is saved first, since the expansion replaces the list.
                saveListState();

                expandPlaylist();

                eventName();
                getActivityTitleForAnalytics();

                handled = true;
                break;
            }
            // Only shows the no_current_track message.
            case R.id.goto_current_track: {
                handled = true;

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                break;
            }
            // Share text prefers the service's loaded track, with its web uri after a space, then
            // the playlist's current item, then a generic listening text with the app name.
            case R.id.share:
                String text = "";
                if (audioService != null && audioService.isTrackLoaded()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        text += getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isWebUrl()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += audioItem.uri;
                    }

                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = getNowPlayingText(playlist.getCurrentItem());
                }

                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                }

                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(sendIntent);

                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Context menu items carry the row position as item id and the action as group id, matching
     * onCreateItemContextMenu; an item id of -1 goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1: { // ringtone
                if (!showRingtoneOption) {
                    break;
                }

                // Setting a sound needs two grants in order, system write-settings access and then
                // storage permission; without the first, the request is kept and the settings
                // screen is offered.
                if (canWriteSettings()) {
                    setSoundWithPermission(1, position);
                } else {
                    requestWriteSettingsThenSet(1, position);
                }
                break;
            }
            case 2: { // notification
                if (!showNotificationOption) {
                    break;
                }

                if (canWriteSettings()) {
                    setSoundWithPermission(2, position);
                } else {
                    requestWriteSettingsThenSet(2, position);
                }
                break;
            }
            case 3: { // alarm
                if (!showAlarmOption) {
                    break;
                }

                if (canWriteSettings()) {
                    setSoundWithPermission(3, position);
                } else {
                    requestWriteSettingsThenSet(3, position);
                }
                break;
            }

            case 4: { // share
                if (!showShareOption) {
                    break;
                }

                // Share text for the chosen row, falling back to the app name; a missing item or
                // playlist shows an error toast and starts nothing.
                Intent intent = null;

                if (playlist != null) {
                    AudioItem ai = playlist.getItem(position);
                    if (ai != null) {
                        String text = getNowPlayingText(ai);
                        if (text.length() == 0) {
                            text = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                        }

                        intent = new Intent(android.content.Intent.ACTION_SEND);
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

            // Track info makes the row pendingItem and shows dialog 3, whose onPrepareDialog
            // starts the fetch.
            case 6: { // track info

                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            }

            // Download and play applies only to cacheable items that are not live streams: a
            // PendingIntent for the audio service's PLAY action, with the row index, playlist id
            // and manager prefix, is handed to the cache service to fire after the download. A
            // second PendingIntent that reloads the playlist JSON is nested inside it.
            case 11: { // download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                            // Fresh request codes keep each PendingIntent distinct; with flag 0,
                            // an equal earlier PendingIntent would otherwise be returned with its
                            // old extras.
                            int downloadRequestCode = RequestCodes.next();

                            Intent downloadIntent = new Intent("com.ixlerel.dev425039.app689529.audio.action.PLAY", null, this, AudioService.class);
                            downloadIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", position);
                            downloadIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
                            if (playlist != null) {
                                downloadIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_ID", playlist.id);
                            }
                            downloadIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1587477504_6f4801dc5c_PlaylistManager.getActionPrefix());
                            String title = audioItem.title;
                            if (title != null && !title.isEmpty()) {
                                downloadIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TITLE", title);
                            }

                            Intent loadIntent = Audioplayer_1587477504_6f4801dc5c_PlaylistManager.createLoadIntent(Audioplayer_1587477504_6f4801dc5c.this, "Audioplayer_1587477504_6f4801dc5c_playlist.json");
                            int loadRequestCode = RequestCodes.next();
                            PendingIntent loadPendingIntent = PendingIntent.getService(Audioplayer_1587477504_6f4801dc5c.this, loadRequestCode, loadIntent, 0);
                            downloadIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                            PendingIntent downloadPendingIntent = PendingIntent.getService(this, downloadRequestCode, downloadIntent, 0);
                            if (downloadPendingIntent != null) {

                                // Without a bound cache service the download is requested by
                                // starting that service with a DOWNLOAD intent and AUTOPLAY set.
                                if (cacheService != null) {
                                    cacheService.startDownload(audioItem.uri, false, true, downloadPendingIntent);
                                } else {
                                    Intent startIntent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    startIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", audioItem.uri);
                                    startIntent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", true);
                                    startIntent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY_INTENT", downloadPendingIntent);
                                    startService(startIntent);
                                }

                                eventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(Audioplayer_1587477504_6f4801dc5c.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                break;
            }

            // Download only, without autoplay, through the bound service or a DOWNLOAD intent.
            case 12: { // download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                }
                break;
            }

            // Cancelling needs the bound cache service; without it nothing happens.
            case 13: { // cancel download
                if (playlist != null) {
                    if (cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.uri);
                        }
                    }
                }
                break;
            }

            // Both group ids play the row; the context menu builder adds only 14.
            case 14: // play
            case 15: { // play
                playTrack(position);

                eventName();
                getActivityTitleForAnalytics();
                break;
            }
            case 16: { // pause
                // Pause and stop act only when the row is the current track of this playlist in
                // the service; autoplay is turned off first.
                boolean isPlayingProposedPlaylist = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(position);

                if (isPlayingProposedPlaylist) {
                    audioService.startPosition = 0;
                    audioService.setAutoPlay(false);

                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                    startService(pauseIntent);
                }
                break;
            }
            case 17: { // stop
                boolean isPlayingProposedPlaylist = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(position);

                if (isPlayingProposedPlaylist) {
                    audioService.startPosition = 0;
                    audioService.setAutoPlay(false);

                    Intent startStopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                    startService(startStopIntent);
                }
                break;
            }
            // Rewind seeks the current track to 0 and resets its cached progress; any other row
            // only has its cached progress reset, which needs the bound cache service. Rows redraw
            // when something changed.
            case 18: { // rewind to start
                if (audioService != null && playlist != null) {
                    boolean isPlayingProposedPlaylist = playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position);
                    boolean listUpdated = false;
                    if (isPlayingProposedPlaylist) {
                        audioService.startPosition = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);

                        if (cacheService != null) {
                            cacheService.setProgress2(playlist.getUri(position), 0);
                        }

                        listUpdated = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress2(playlist.getUri(position), 0);
                        listUpdated = true;
                    }

                    if (listUpdated) {
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            }

            // Deletes the row's cached file through the bound service or a DELETE intent.
            case 19: { // delete cached file
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.delete(audioItem.uri);
                        } else {
                            Intent deleteIntent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }

        // Every handled group returns true, including those skipped because their option is
        // switched off.
        return true;
    }

    @Override
    public void onItemClick(int position) {

        // Negative positions are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        eventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Starts the given row: the local cursor moves, the item is looked up through the adapter, and
     * with an item and a service the service gets this playlist and a play request for that
     * position. Nothing plays without a service.
     */
    private void playTrack(int position) {

        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
        AudioItem ai = adapter != null ? adapter.getItem(position) : null;
        if (ai != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                audioService.setAutoPlay(false);

                // This calls onStartCommand()
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the title view lets updateTrackUi replace the title with the service's
                // now playing text.
                trackTitleView = null;

                // If the service is not bound yet, the play intent is also used to bind and the
                // connection callback refreshes the UI; otherwise the UI is refreshed now.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateTrackUi();
                }
            }
        }
    }

    /**
     * Builds a row's context menu; an invalid position gives an empty menu. Group ids select the
     * action in onContextItemSelected and the item id carries the position.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {

        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem ai = playlist.getItem(position);
                if (ai != null) {
                    menu.setHeaderTitle(ai.title);

                    menu.add(6, position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // Ringtone is offered only on devices with a phone radio.
                if (showRingtoneOption && hasPhone()) {
                    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                }

                if (showNotificationOption) {
                    menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
                }

                if (showAlarmOption) {
                    menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
                }

                if (showShareOption) {
                    menu.add(4, position, 0, R.string.audio_context_menu_share);
                }

                // Cache actions appear only for cacheable items that are not live streams, the
                // same check made when they are chosen.
                if (ai != null && ai.isCacheable() && !ai.type.isLiveStream()) {
                    menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                    menu.add(12, position, 0, R.string.audio_context_menu_download);
                    menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    menu.add(19, position, 0, R.string.audio_context_menu_delete_cached_file);
                }

                menu.add(14, position, 0, R.string.audio_context_menu_play);

                // Pause, stop and rewind appear only on the row currently loaded in the service
                // for this playlist.
                if (isPlayingOurPlaylist() && playlist.isCurrentIndex(position)) {
                    menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    menu.add(17, position, 0, R.string.audio_context_menu_stop);
                    menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                }
            }
        }
    }

    /**
     * Last step of setting a sound: it needs mounted external storage, a valid row and a non-live
     * item, and a ringtone also needs a phone. SetRingtoneService receives the item, the playlist
     * folder and the RingtoneManager type.
     */
    private void setAsSound(int position, final int type) {

        if (!isStorageMounted()) {
            String sType = getTypeLabel(type);
            String sMsg = getString(R.string.unable_to_set_no_external_storage, sType);
            Toast.makeText(this, sMsg, Toast.LENGTH_LONG).show();

            return;
        }

        if (playlist != null) {
            AudioItem ai = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (ai != null) {
                if (ai.type.isLiveStream()) {
                    String sType = getTypeLabel(type);
                    String sMsg = getString(R.string.unable_to_set_live_stream, sType);
                    Toast.makeText(this, sMsg, Toast.LENGTH_LONG).show();

                    return;
                }

                boolean hasPhone = hasPhone();

                if (hasPhone || type != RingtoneManager.TYPE_RINGTONE) {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.AUDIO_ITEM", ai);
                    String folder = playlist.folder;
                    intent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.AUDIO_FOLDER", folder);
                    intent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
                else {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reconciles the cache service's records with the playlist's rows on a background thread and
     * reports whether any record changed, so the list is redrawn only then.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        Audioplayer_1587477504_6f4801dc5c activity;

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean changed = false;

            if (activity.playlist != null && activity.cacheService != null) {
                boolean cacheEnabled = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean playingOurPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty() is compared
                    // instead, and the playing-state updates below also require
                    // playingOurPlaylist.
                    AudioItem currentAudioItem = playingOurPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {

                        // Checked for each row so the cancel in onStop ends the loop early.
                        if (isCancelled()) {
                            break;
                        }

                        AudioItem ai = activity.playlist.getItem(i);
                        if (ai != null) {
                            String fileName = ai.uri;

                            boolean isCurrentTrack = ai.matches(currentAudioItem);

                            if (activity.cacheService.isTracked(fileName)) {
                                // Switch to permanent/deletable
                                CacheItem item = activity.cacheService.getItem(fileName);
                                // A pinned record stays pinned only while caching is enabled and
                                // its file exists; for example turning caching off unpins every
                                // pinned row on the next run.
                                if (item.pinned) {
                                    boolean fileExists = cacheEnabled && activity.cacheService != null && item.fileName != null && item.fileName.length() > 0 && new File(activity.cacheService.getFilePath(item.fileName)).exists();
                                    if (!fileExists) {
                                        activity.cacheService.setPinned(fileName, false);
                                        changed = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = cacheEnabled && activity.cacheService != null && item.fileName != null && item.fileName.length() > 0 && new File(activity.cacheService.getFilePath(item.fileName)).exists();
                                    if (fileExists) {
                                        activity.cacheService.setPinned(fileName, true);
                                    } else {
                                        activity.cacheService.setStatus(fileName, CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }

                                CacheItem.CacheState state = item.state;

                                // With auto-download on, queued cacheable non-live rows are
                                // downloaded now; PLAYING or STREAMING marks on rows that are not
                                // the current track become STOPPED.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    boolean canQueue = ai.isCacheable() && !ai.type.isLiveStream();
                                    if (canQueue) {
                                        activity.cacheService.download(ai.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!playingOurPlaylist || !isCurrentTrack) {
                                        activity.cacheService.setStatus(fileName, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // The current row is marked STREAMING, PLAYING or PAUSED from the
                            // service; a stopped service leaves its mark unchanged.
                            if (playingOurPlaylist && isCurrentTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setStatus(fileName, CacheItem.CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        activity.cacheService.setStatus(fileName, CacheItem.CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setStatus(fileName, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the playback service only the pinned and downloaded checks run.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }

                        AudioItem ai = activity.playlist.getItem(i);
                        if (ai != null) {
                            String fileName = ai.uri;
                            if (activity.cacheService.isTracked(fileName)) {
                                CacheItem item = activity.cacheService.getItem(fileName);
                                if (item.pinned) {
                                    boolean fileExists = cacheEnabled && activity.cacheService != null && item.fileName != null && item.fileName.length() > 0 && new File(activity.cacheService.getFilePath(item.fileName)).exists();
                                    if (!fileExists) {
                                        activity.cacheService.setPinned(fileName, false);
                                        changed = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = cacheEnabled && activity.cacheService != null && item.fileName != null && item.fileName.length() > 0 && new File(activity.cacheService.getFilePath(item.fileName)).exists();
                                    if (fileExists) {
                                        activity.cacheService.setPinned(fileName, true);
                                    } else {
                                        activity.cacheService.setStatus(fileName, CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }

            return changed;
        }

        @Override
        protected void onPostExecute(Boolean changed) {

            // The list is redrawn only when the task was not cancelled and a record changed.
            if (!isCancelled() && changed && activity.recycler != null) {
                RecyclerView.Adapter adapter = activity.recycler.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Sets up views and listeners, restores saved state, reads the start intent's autoplay extras,
     * then either waits for a load already running, asks the manager to load, or builds the
     * playlist from resources at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1587477504_6f4801dc5c_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // The controls layout is inflated into the stub; NO_ID leaves the id declared by the
            // inflated layout.
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (android.widget.ImageButton) findViewById(R.id.play);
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

        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);

        // appNameResId is resolved once and is used for the share fallback text.
        if (appNameResId == -1) {
            appNameResId = AppInfo.getAppNameResId(this);
        }

        boolean showingInfo = false;
        // Keys read here mirror onSaveInstanceState; a saved pending item means an info fetch was
        // in progress when the activity was recreated.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            showingInfo = pendingItem != null;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // A saved status is shown again right away.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent startIntent = getIntent();
        boolean fromNotification = false;

        if (startIntent != null) {

            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);

            fromNotification = startIntent.getBooleanExtra("fromNotification", false);
        }

        // Recreation and launches from the notification do not autoplay, so rotating or returning
        // to the player never restarts playback by itself.
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // If the manager is already loading, no new load is sent and the receiver will deliver the
        // list. Expandability is only recomputed on a fresh launch, since recreation restored it.
        if (Audioplayer_1587477504_6f4801dc5c_PlaylistManager.isLoading(this)) {
            if (savedInstanceState == null) {
                boolean expandable = Playlist.isExpandable(this, R.array.Audioplayer_1587477504_6f4801dc5c_track_types, R.array.Audioplayer_1587477504_6f4801dc5c_track_files);
                playlistExpandable = expandable;
                needRefreshAction = expandable;
            }

            // A running expansion restarts the spinner.
            if (Audioplayer_1587477504_6f4801dc5c_PlaylistManager.isExpanding(this)) {
                startRefreshSpin();
            }
        } else {
            boolean expandable = Playlist.isExpandable(this, R.array.Audioplayer_1587477504_6f4801dc5c_track_types, R.array.Audioplayer_1587477504_6f4801dc5c_track_files);
            playlistExpandable = expandable;

            if (playlistExpandable) {
                needRefreshAction = true;
                // While a track-info dialog is being restored, the max age is 0.
                long withinMillis = showingTrackInfo || showingInfo ? 0L : DateUtils.DAY_IN_MILLIS; // once a day, unless showing track info
                loadPlaylist(withinMillis);
            } else {
                // A non-expandable list is built synchronously from the resource arrays with the
                // stored modes and shown immediately.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.id = "Audioplayer_1587477504_6f4801dc5c/playlist_0";
                Playlist.PlaylistExpander loadedExpander = playlistExpander.fromResources(this, R.array.Audioplayer_1587477504_6f4801dc5c_track_files, R.array.Audioplayer_1587477504_6f4801dc5c_track_titles, R.array.Audioplayer_1587477504_6f4801dc5c_track_descriptions, R.array.Audioplayer_1587477504_6f4801dc5c_track_types);
                loadedExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                loadedExpander.shuffleMode = currentShuffleMode();
                loadedExpander.repeatMode = currentRepeatMode();
                loadedExpander.ownerClassName = getClass().getName();

                playlist = loadedExpander.build();
                setupList();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Theme-derived colors stay until onToolbarSwatchReady supplies others.
        applyColors(-1);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Saves the scroll row, player state and current track on every pause, so restoreListState can
     * return to the same row.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListState();

        configChanging = false;
    }

    /**
     * Updates the seek bar and time once a second and stops rescheduling when playback stops; it
     * returns without rescheduling when the service or the seek bar is gone, as after onStop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {

            if (audioService == null) {
                return;
            }

            if (seekBar == null) {
                return;
            }

            int currentPosition = audioService.getCurrentPosition();
            if (currentPosition != -1) {
                seekBar.setProgress(currentPosition);
                String currentPositionLabel = TimeFormatter.format(currentPosition);
                setCurrentTime(currentPositionLabel);
            } else {
                // ProgressBar clamps a negative progress to 0.
                seekBar.setProgress(currentPosition);
                setCurrentTime("0:00");
            }

            if (audioService.isPlaying()) {
                final int delay = 1000; // milliseconds
                seekBar.postDelayed(this, delay);
            }
        }
    };

    private void setCurrentTime(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    private void setTotalTime(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    /**
     * Each tick flips the current time's visibility while paused; stopBlink ends it and leaves the
     * time visible.
     */
    private Blinker blinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    // Stops blinking the current time and leaves it visible
    private void stopBlink() {
        // Nothing is stopped when the time view was never found.
        if (blinker != null) {
            if (currentTimeView != null) {
                blinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setTrackTitle(String title) {

        // statusText is updated even without a view, so title checks and saved state stay
        // consistent.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Undoes what onStart set up: saves an expandable playlist unless a save is already running,
     * cancels reconciliation, unbinds both services, unregisters all receivers and drops the held
     * views.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1587477504_6f4801dc5c_PlaylistManager.isSaving(this)) {
            savePlaylistState();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // The cache service is unbound in the same block, because both were bound together in
        // onStart.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
            unbindService(cacheServiceConnection);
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

        // Cleared so the next updateTrackUi finds fresh views and may replace the title.
        trackTitleView = null;

        seekBar = null;

        stopRefreshSpin();
    }

    /**
     * Binds the playback service with the START action and player type 0 and binds the cache
     * service, registers the four local receivers, then redraws the controls from whatever state
     * is known.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            Intent intent = new Intent("com.ixlerel.dev425039.app689529.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            // Both bindings are guarded by the playback service flags only.
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev425039.app689529.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev425039.app689529.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (cacheReceiver == null) {
            cacheReceiver = new AudioCacheServiceReceiver();
            // The cache receiver uses the filter supplied by AudioCacheService.
            broadcastManager.registerReceiver(cacheReceiver, AudioCacheService.broadcastFilter());
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev425039.app689529.Audioplayer_1587477504_6f4801dc5c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587477504_6f4801dc5c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587477504_6f4801dc5c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587477504_6f4801dc5c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587477504_6f4801dc5c.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        updateTrackUi();
    }

    /**
     * Cancels a running info fetch and drops the service reference before the base class tears
     * down.
     */
    @Override
    public void onDestroy() {

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Returning from the background refreshes an expandable list: an EXPANDED status expands again
     * and SAVED reloads the saved copy up to a day old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.reset();

            PlaylistStatus status = Audioplayer_1587477504_6f4801dc5c_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // reload playlist
                long withinMillis = DateUtils.DAY_IN_MILLIS; // once a day
                loadPlaylist(withinMillis);
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        // Sets configChanging; onPause resets it.
        configChanging = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pending item is saved only while a fetch is outstanding; onCreate treats its
        // presence as showingInfo.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The info dialog's live scroll position is captured only while it is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshPending);

        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The controls bar takes the toolbar color when one is supplied, and icons and text are
     * retinted with iconColor, where -1 falls back to theme colors.
     */
    @Override
    protected void onToolbarSwatchReady(int primaryColor, int iconColor) {

        if (primaryColor != -1) {
            toolbarColor = primaryColor;

            LinearLayout layoutMusicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (layoutMusicControls != null) {
                layoutMusicControls.setBackgroundColor(toolbarColor);
            }
        }

        applyColors(iconColor);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1587477504_6f4801dc5c_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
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

    @Override
    protected boolean isParentReachable() {
        // Parent reachability is left to the shared resolver.
        return parentResolver.isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
}
