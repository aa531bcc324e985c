/*
 * Shows one fixed audio playlist as a list with play, pause, previous and next buttons, a seek
 * bar, shuffle and repeat indicators, and a context menu for each track. In onStart it binds to
 * AudioService for playback and to AudioCacheService for downloads, and registers local broadcast
 * receivers; onStop undoes all of these. Loading, expanding and saving an expandable playlist go
 * through intents to the playlist manager service, and the results come back as broadcasts to
 * PlaylistManagerReceiver, which installs the new playlist. The activity's playlist and the
 * service's playlist are compared with isSamePlaylist, and the transport controls drive the
 * service only when it holds this playlist. Shuffle and repeat modes are stored in shared
 * preferences, and track info is fetched by background tasks behind a progress dialog, then shown
 * in a dialog that is refilled from fields saved across recreation.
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
 * Acts as the click listener for the control buttons, and as the row click and context menu
 * listener of PlaylistAdapter. refreshList passes the activity itself to the adapter constructor
 * for these roles.
 */
public class Audioplayer_1587478519_73f3978a70 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.OnItemClickListener,
        PlaylistAdapter.OnItemContextMenuListener {

    /**
     * Managed dialog id passed to showDialog; onCreateDialog builds the dialog and onPrepareDialog
     * fills it from the trackInfo fields each time it is shown.
     */
    static final int TRACK_INFO_DIALOG = 2;
    /**
     * Id of the indeterminate progress dialog. Preparing this dialog in onPrepareDialog is what
     * starts the track info fetch for pendingItem.
     */
    static final int TRACK_INFO_PROGRESS_DIALOG = 3;
    private static boolean enabled = true;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Set true in onRetainCustomNonConfigurationInstance, which runs during a configuration
     * change, and reset on every onPause.
     */
    private boolean retainingConfig;
    /**
     * The playlist item whose track info is being fetched. It is saved in onSaveInstanceState and
     * restored in onCreate, and while it is set the playlist load in onCreate uses a max age of
     * zero.
     */
    AudioItem pendingItem;
    /**
     * The running info task for pendingItem. It is cancelled when the progress dialog is cancelled
     * or the activity is destroyed, and showTrackInfo clears it once a result arrives.
     */
    TrackInfoTask pendingTask;
    /**
     * The last stream uri whose info request failed, written by the stream task's error callback.
     * isNewHtml compares a uri against it so the same failing stream is not fetched again. The
     * field is volatile so that write is visible wherever the field is read.
     */
    volatile String lastHtml;
    /**
     * True while the track info dialog should be visible. The dialog's OK and cancel handlers
     * clear it, and onSaveInstanceState reads it to decide whether to keep the scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * Remembers a request to animate the refresh item that arrived before the options menu
     * existed, so that onCreateOptionsMenu can start it. The flag survives recreation through the
     * saved state.
     */
    private boolean refreshAnimating;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * True when the playlist comes from the manager service (load, expand, save) instead of being
     * built directly from resource arrays. onRestart and onStop act only in that case.
     */
    private boolean playlistExpandable;
    /**
     * Auto-play request for a fresh launch. It is cleared by whichever of refreshList or
     * onServiceConnected acts on it first.
     */
    private boolean shouldAutoPlay;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, or -1 for none. It takes
     * precedence over shouldAutoPlay.
     */
    private int autoPlayTrack = -1;
    /**
     * Text sections of the track info dialog. They live in fields and in the saved state so that a
     * recreated dialog can be refilled in onPrepareDialog without fetching again.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Tone type being set while permissions are requested: 1 ringtone, 2 notification, 3 alarm, or
     * -1 when nothing is pending. It doubles as the runtime permission request code.
     */
    private int pendingRequestCode = -1;
    /**
     * Playlist row that the pending tone request applies to, or -1. It is always set and cleared
     * together with pendingRequestCode.
     */
    private int pendingTrackIndex = -1;
    /**
     * The playlist shown by the list. It may be replaced by the service's own instance when both
     * describe the same playlist, so the two then share index and state.
     */
    private Playlist playlist;
    private AudioCacheControl activeLoader;
    /**
     * True from the moment a bind is requested until onStop. Together with serviceBound it stops
     * onStart from binding twice and lets onStop unbind a connection that is still pending.
     */
    private boolean serviceBinding = false;
    private boolean serviceBound = false;
    private AudioService audioService;
    /**
     * Connection to the playback service. On connect it refreshes the UI, reconciles the two
     * playlists, and performs any pending auto-play.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder exposes the service through serviceRef. The value obtained may be null,
            // which the checks below allow for.
            audioService = (AudioService) ((LocalBinder) service).serviceRef.get();
            serviceBound = true;
            // Runs before the playlist reconciliation so that the seek bar, buttons and title
            // reflect the service as soon as it is reachable.
            refreshPlaybackUi();
            // A track of this playlist that is paused when the activity connects makes the elapsed
            // time blink, the same way a Paused broadcast does.
            if ((audioService != null) && isPlayingCurrentPlaylist() && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                if (statusBlinker != null) {
                    statusBlinker.start();
                }
            }
            // If the service has no playlist yet, it receives ours with auto-play off. If it
            // already holds the same playlist, the activity adopts the service's instance, so the
            // current track and state chosen by the service show in the list.
            if ((playlist != null) && (audioService != null)) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    // Whenever a playlist is handed to the service in this file, its start
                    // position is reset to 0, and here its auto-play flag is also turned off.
                    audioService.startPosition = 0;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    // After this assignment both references point at one object, so index changes
                    // made by the service appear in the adapter without copying.
                    playlist = servicePlaylist;
                    audioService.startPosition = 0;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                // Auto-play from onCreate is honoured both here and in refreshList, because either
                // the playlist or the service binding may arrive last. Each path clears the flags,
                // so the track starts only once. An explicit AutoPlayTrack index takes precedence
                // over starting at track 0. Both paths start a track only when the service is
                // stopped, or paused on a different playlist.
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                // Example: the service is paused on another screen's playlist, so mayStart is true
                // and the track starts. If it is paused on this playlist, mayStart is false and
                // the paused track is left alone.
                boolean mayStart = audioService.isStopped() || (audioService.isPaused() && !isPlaying);
                if (autoPlayTrack >= 0) {
                    if (mayStart) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    shouldAutoPlay = false;
                } else if (shouldAutoPlay) {
                    if (mayStart) {
                        playTrackAt(0);
                    }
                    shouldAutoPlay = false;
                }
            }
            // The indicators are set here because getShuffleMode and getRepeatMode can fall back
            // to the service's modes, which only become reachable on connect.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService keeps its last reference, and
            // playTrackAt uses the false flag to bind again.
            serviceBound = false;
        }
    };
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    /**
     * Connection to the cache service. The cache file is switched and this screen's cache file
     * queued before the sync task starts, so the task checks the tracked items of that file.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((LocalBinder) service).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.switchTo("audio_cache.dat");
            audioCacheService.queueLoad("Audioplayer_1587478519_73f3978a70_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            // The task reads activity fields directly, so the activity must be assigned before
            // execute. onStop cancels the task through the cacheSyncTask field.
            cacheSyncTask.activity = Audioplayer_1587478519_73f3978a70.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            activeLoader = null;
        }
    };
    /**
     * These option flags gate the ringtone, notification, alarm and share entries of the context
     * menu and the share action button. Each is true here.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareButton = true;
    private TextView timeCurrent;
    private TextView timeTotal;
    private SeekBar seekBar;
    private CacheSyncTask cacheSyncTask;
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display, recorded in onCreate; stays -1 if no display is returned.
     */
    private int displayRotation = -1;
    /**
     * Each run toggles the elapsed time view, so repeated runs make it blink. It is started on
     * pause and stopped by resetStatusBlink, which also leaves the view visible.
     */
    private Blinker statusBlinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            if (timeCurrent != null) {
                timeCurrent.setVisibility(statusVisible ? View.VISIBLE : View.INVISIBLE);
                // Flipping after each set means successive runs alternate between visible and
                // invisible.
                statusVisible = !statusVisible;
            }
        }
    });
    private boolean statusVisible = false;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing. It is compared with
     * the no_track string to decide whether a title may be overwritten, and it is saved across
     * recreation.
     */
    private String statusText;
    private int swatchColor;
    /**
     * Starting value of both colors, used until applyThemeColors replaces them from the theme or
     * the toolbar swatch.
     */
    private int defaultColor = -536870913;
    private int accentColor = -536870913;
    private ImageButton pauseButton;
    private ImageButton playButton;
    private TextView trackTitle;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    private View trackInfoView;
    /**
     * Resource id of the app name used in share text when nothing better is available; onCreate
     * fills it the first time.
     */
    int stationId = -1;
    /**
     * Polls the service once a second while it plays. The runnable reposts itself only while
     * isPlaying is true, so pausing or stopping ends the loop until refreshPlaybackUi schedules it
     * again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if ((audioService != null) && (seekBar != null)) {
                int currentPosition = audioService.getCurrentPosition();
                // A position of -1 means the service has no position to report, and the label then
                // shows 0:00.
                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    setTimeCurrent(TimeFormatter.format(currentPosition));
                } else {
                    seekBar.setProgress(currentPosition);
                    setTimeCurrent("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000);
                }
            }
        }
    };
    /**
     * One resolver shared by every instance; isParentReachable asks it with the "material" key.
     */
    private static AndromoActivity.ParentResolver parentChecker = new AndromoActivity.ParentResolver();

    /**
     * Builds the share line for an item: the title, followed by a bracketed list of whichever of
     * artist, album and year are non-empty, then the uri for web items. The whole text is wrapped
     * in the listening_to string. Example: title "Intro", artist "A", no album, year "1999" gives
     * "Intro (A, 1999)".
     */
    private String buildNowPlayingText(AudioItem item) {
        String itemTitle = "";
        if (item != null) {
            String itemName = item.title;
            if (itemName != null && itemName.length() > 0) {
                String artistName = item.artist;
                String albumName = item.album;
                String yearName = item.year;
                boolean validArtist = false;
                if (artistName != null && artistName.length() > 0) {
                    validArtist = true;
                }
                boolean validAlbum = false;
                if (albumName != null && albumName.length() > 0) {
                    validAlbum = true;
                }
                boolean validYear = false;
                if (yearName != null && yearName.length() > 0) {
                    validYear = true;
                }
                // Brackets are added only when at least one of the three fields is present; a
                // title with no metadata, such as "Intro", stays as it is.
                if (validArtist || validAlbum || validYear) {
                    String text = itemName + " (";
                    if (validArtist) {
                        text += artistName;
                        if (validAlbum) {
                            text += ", ";
                            text += albumName;
                            if (validYear) {
                                text += ", ";
                                text += yearName;
                            }
                        } else if (validYear) {
                            text += ", ";
                            text += yearName;
                        }
                    } else if (validAlbum) {
                        text += albumName;
                        if (validYear) {
                            text += ", ";
                            text += yearName;
                        }
                    } else if (validYear) {
                        text += yearName;
                    }
                    text += ")";
                    itemName = text;
                }
                // Web items get their uri appended after a space, so a listener can open the
                // stream from the shared text.
                if (item.isWebUrl()) {
                    if (itemName.length() > 0) {
                        itemName += " ";
                    }
                    itemName += item.uri;
                }
                itemTitle = itemName;
            } else {
                // Without a title the uri itself is used. If the uri is empty too, itemTitle stays
                // "" and only the listening_to format remains.
                String fileName = item.uri;
                if (fileName != null && fileName.length() > 0) {
                    itemTitle = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, itemTitle);
    }

    /**
     * Second step of setting a tone, after the write-settings check. It stores the type and row
     * first, because the result of the storage permission request arrives later in
     * onRequestPermissionsResult, keyed by the same code. If the permission is already granted,
     * the tone is set at once and the pending pair is cleared.
     */
    private void requestPermissionAndSetTone(int type, int index) {
        pendingRequestCode = type;
        pendingTrackIndex = index;
        boolean isPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!isPermission) {
            // When the system advises a rationale, a dialog is shown first. OK goes on to the
            // system request; cancel, the back key or any other button drops the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // The pending type is the request code, so in
                                // onRequestPermissionsResult cases 1, 2 and 3 map back to
                                // ringtone, notification and alarm.
                                ActivityCompat.requestPermissions(Audioplayer_1587478519_73f3978a70.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;
                            }
                            case DialogInterface.BUTTON_NEUTRAL: {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                            default: {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
            }
        } else {
            // Example: pendingRequestCode 2 with row 5 calls setAsTone(5, TYPE_NOTIFICATION).
            // Codes outside 1 to 3 set nothing, but the pending pair is still cleared.
            switch (pendingRequestCode) {
                case 1: {
                    setAsTone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setAsTone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setAsTone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist manager to read this screen's saved JSON playlist. The answer comes back
     * as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the second one leads to
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587478519_73f3978a70.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1587478519_73f3978a70_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME", "Audioplayer_1587478519_73f3978a70_playlist.json");
        // A max age of zero is passed while track info is showing or pending; otherwise onCreate
        // and onRestart pass one day.
        intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Finishes a track info fetch. The result can arrive from task callbacks, so the dialog work
     * is posted to the handler, which was created with the activity and so runs on its thread. The
     * pending fields are cleared first so that a later cancel or state save does not treat the
     * finished task as still running.
     */
    void showTrackInfo(final AudioItem item, final DownloadResult result) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Audioplayer_1587478519_73f3978a70.this.removeDialog(TRACK_INFO_PROGRESS_DIALOG);
                    String info = "";
                    // No usable stream metadata: only the item title is shown, and the empty info
                    // string keeps the stream section hidden in onPrepareDialog.
                    if (result == null || result == DownloadResult.empty()) {
                        trackInfoTitle = item.title;
                    } else {
                        String lineSeparator = System.getProperty("line.separator");
                        String title = result.getSongTitle();
                        // A non-empty song title from the stream is placed after a blank line
                        // under the item title.
                        if (title.length() > 0) {
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        info = "";
                        // The stream section has five lines joined by the platform line separator:
                        // online status, current and unique listeners, peak listeners, maximum
                        // listeners and bitrate.
                        info += getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        info += lineSeparator;
                        info += getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);
                        info += lineSeparator;
                        info += getString(R.string.metadata_peak_listeners, result.peakListeners);
                        info += lineSeparator;
                        info += getString(R.string.metadata_max_listeners, result.maxListeners);
                        info += lineSeparator;
                        info += getString(R.string.metadata_bitrate, result.bitrate);
                    }
                    trackInfoShoutcast = info;
                    // Artist, album and year are blanked on this path, so onPrepareDialog hides
                    // their rows; only the stream section and the description can be filled.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // A new result always opens at the top of the scroll view; a saved offset is
                    // applied only when the dialog is rebuilt after recreation.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Tints the shuffle button by mode: SEQUENTIAL takes the muted accent color and SHUFFLE takes
     * the full default color. Any other value resets the icon with the accent tint and returns
     * early.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = accentColor;
                    break;
                case SHUFFLE:
                    color = defaultColor;
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to the activity playlist and to the service's playlist, then stores it
     * under PLAYLIST_MODE and shows the toast, if one is given. Turning shuffle on reorders both
     * lists.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // If the service holds the same instance as ours, the shuffle above already
                // reordered it, hasSameOrder is true, and a second shuffle is skipped. With no
                // activity playlist, the service's list is always shuffled.
                boolean separate = playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true;
                if (separate) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the next getShuffleMode call reads the mode that
                // was just chosen.
                edit.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Picks icon and tint by repeat mode: OFF shows the repeat icon in the accent color, ONE_TRACK
     * shows the repeat-one icon in the default color, and ALL_TRACKS shows the repeat icon in the
     * default color. Any other value falls back to the repeat icon with the accent tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            int color;
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = accentColor;
                    break;
                case ONE_TRACK: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = defaultColor;
                    break;
                }
                // The primary-color filter set in this case is followed by the filter applied
                // after the switch, so ALL_TRACKS ends up tinted with defaultColor.
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = defaultColor;
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the mode on the service first, then on the activity playlist, updates the indicator and
     * stores the mode under REPEAT_MODE, so all three agree before the toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the which argument; dismissing
     * with the back key goes to cancelListener.
     */
    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the service is playing and
     * holds this playlist, so playback from another screen leaves play visible here.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // Both buttons are looked up lazily, because onStop does not clear them, while the fields
        // start out null.
        final boolean playingThisPlaylist = isPlaying && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(playingThisPlaylist ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playingThisPlaylist ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only for a non-null uri different from the last failed one; a null uri counts as not
     * new.
     */
    private boolean isNewHtml(String html) {
        return (html != null) && !html.equals(lastHtml);
    }

    /**
     * First step for a tone when the app may not change system settings. It opens the system
     * screen for this package with request code 50, and onActivityResult resumes with
     * requestPermissionAndSetTone if the right was granted.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        pendingRequestCode = type;
        pendingTrackIndex = index;
        showPermissionRationale(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        // Any other button, or cancelling the dialog, drops the pending type and
                        // row, so a later result cannot act on them.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev425039.app689529"));
                        startActivityForResult(intent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEUTRAL: {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                    default: {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    // Hands the freshly loaded playlist to the service, carrying over the service's current track and state.
    private void syncWithServicePlaylist(Playlist newPlaylist) {
        // With no service or no new playlist nothing happens. When the service has no playlist,
        // the new one is simply handed over below.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // If the service playlist still matches the current one, only the player state is
                // carried across. If it differs, the new list must describe the same playlist, or
                // the service is left untouched.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only if it points at the item the service is
                    // actually playing. Otherwise the current item is looked up in the new list,
                    // first as an item and then by uri. Example: index 3 holds X while Y is
                    // playing, so the index becomes Y's position in the new list, or -1.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areEqual(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copying the state lets saveListPosition record the service's state with the new
                // list.
                newPlaylist.playerState = audioService.getState();
            }
            // The new list replaces the service's playlist, and the start position is reset in the
            // same step.
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Reuses one Toast, so rapid toggles of shuffle or repeat replace the message on screen
     * instead of queuing several.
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
     * The view is looked up on first use and cached, because onStop does not clear this field.
     */
    private void setTimeTotal(String time) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(time);
        }
    }

    /**
     * A foregroundColor of -1 means the color is derived from the toolbar theme; any other
     * value is used directly. The accent is a muted form of that color when a toolbar theme
     * resolves, and otherwise equals it.
     */
    private void applyThemeColors(int foregroundColor) {
        if (foregroundColor == -1) {
            int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                defaultColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.createThemedContext(this, theme));
            }
        } else {
            defaultColor = foregroundColor;
        }
        // Without a resolvable toolbar theme, accent and default are the same color, so the
        // indicators cannot be told apart by tint.
        accentColor = defaultColor;
        int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            accentColor = ThemeUtils.getInactiveColor(ThemeUtils.createThemedContext(this, theme), defaultColor);
        }
        // Play, pause, previous, next, the title and both time labels take defaultColor; the
        // shuffle and repeat indicators take accentColor.
        ImageView v = (ImageView) findViewById(R.id.play);
        if (v != null) {
            v.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView v2 = (ImageView) findViewById(R.id.pause);
        if (v2 != null) {
            v2.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(defaultColor);
        }
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(defaultColor);
        }
        v = (ImageView) findViewById(R.id.prev);
        if (v != null) {
            v.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        v = (ImageView) findViewById(R.id.next);
        if (v != null) {
            v.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        // Both indicators are reset to the accent here whatever their mode, until
        // updateShuffleIndicator or updateRepeatIndicator runs again.
        v = (ImageView) findViewById(R.id.indicator_shuffle);
        if (v != null) {
            v.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        v = (ImageView) findViewById(R.id.indicator_repeat);
        if (v != null) {
            v.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(defaultColor);
        }
    }

    /**
     * Validates the request in a fixed order before anything is written: external storage mounted,
     * playlist present, valid row, not a live stream, and a phone radio present for ringtones. A
     * toast names the first failure. Valid requests go to SetRingtoneService with the item, the
     * playlist folder and the tone type.
     */
    private void setAsTone(final int index, final int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    // Live streams have no fixed length of audio to use as a tone, so they are
                    // refused for every type.
                    if (item.type.isLiveStream()) {
                        Toast.makeText(Audioplayer_1587478519_73f3978a70.this,
                                getString(R.string.unable_to_set_live_stream, getToneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Audioplayer_1587478519_73f3978a70.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The service runs on its own; its success or error broadcasts reach
                        // SetRingtoneReceiver.
                        Intent intent = new Intent(Audioplayer_1587478519_73f3978a70.this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(Audioplayer_1587478519_73f3978a70.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audioplayer_1587478519_73f3978a70.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Audioplayer_1587478519_73f3978a70.this,
                    getString(R.string.unable_to_set_no_external_storage, getToneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The view is looked up on first use and cached. onStop does not clear this field, so the
     * blinker keeps working on the same view.
     */
    private void setTimeCurrent(String time) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }

    /**
     * Starts playback of a row. It moves the activity playlist's index, then, with a bound service
     * and an item at that row, hands the playlist over and sends a play intent with the track
     * index.
     */
    private void playTrackAt(final int index) {
        if (playlist != null) {
            // The index moves even when nothing is played below, so the list highlight still
            // follows the click.
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // Without an adapter, an item at the row, or a service, nothing is sent to the service.
        final AudioItem audioItem = (adapter != null) ? (AudioItem) adapter.getItem(index) : null;
        if ((audioItem != null) && (audioService != null)) {
            // The service receives our playlist with start position 0 and auto-play off just
            // before the explicit play intent, so it plays from the beginning of the chosen track.
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoPlay(false);
            // startService keeps playback running independently of the binding, which onStop
            // releases.
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached view makes refreshPlaybackUi's title check pass, so the
            // now-playing text of the new track is written.
            trackTitle = null;
            // With the service reference kept but the binding released, for example after
            // onServiceDisconnected, the same intent is used to bind again, and onServiceConnected
            // refreshes the UI.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Evaluates to "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other type throws; callers
     * in this file pass only the three handled types.
     */
    private String getToneTypeName(int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * statusText is updated even when the view cannot be found, so saved state and the no_track
     * comparisons see the latest title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitle == null) {
            trackTitle = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitle != null) {
            trackTitle.setText(title);
        }
    }

    /**
     * Rebuilds the playlist from the resource arrays through the manager service. The builder is
     * placed in the manager's static slot, and the intent carries the arrays and asks for a save
     * once expanding is done. The result arrives as PLAYLIST_EXPANDED or an ERROR broadcast, and
     * both stop the animation started here.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587478519_73f3978a70.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1587478519_73f3978a70_PlaylistManager.class);
        // Shuffle and repeat come from the stored preferences, so the expanded playlist keeps the
        // user's modes.
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Audioplayer_1587478519_73f3978a70/playlist_6";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1587478519_73f3978a70_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1587478519_73f3978a70_track_files);
        intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1587478519_73f3978a70_track_titles);
        intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587478519_73f3978a70_track_descriptions);
        intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1587478519_73f3978a70_track_types);
        intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME", "Audioplayer_1587478519_73f3978a70_playlist.json");
        intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Shows the current playlist: the first call creates the adapter, later calls swap its
     * playlist. The saved scroll position is then restored, and any pending auto-play is handled
     * as described in onServiceConnected.
     */
    private void refreshList() {
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // The adapter is created only once; later loads reuse it, so the RecyclerView keeps
            // its layout manager state.
            if (adapter == null) {
                adapter = new PlaylistAdapter(this, this, this, playlist,
                        R.layout.audio_list_row_audioplayer_1587478519_73f3978a70);
                recyclerView.setAdapter(adapter);
            } else {
                adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    ((PlaylistAdapter) adapter).setPlaylist(playlist);
                }
            }
            restoreListPosition();
            // With no service yet the flags stay set, so onServiceConnected performs the auto-play
            // once the binding arrives.
            if ((playlist != null) && (audioService != null)) {
                if (autoPlayTrack >= 0) {
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isPlaying)) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                } else {
                    if (!shouldAutoPlay) {
                        return;
                    }
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isPlaying)) {
                        playTrackAt(0);
                    }
                }
                shouldAutoPlay = false;
            }
        }
    }

    /**
     * Store for the shuffle and repeat modes, shared under a fixed file name. List position uses
     * getPreferences instead, a separate file for this activity only.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev425039.app689529.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored mode, or OFF when the key is missing. The playlist, the service and the
     * OFF default below are consulted only when no preferences object is returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatModePref();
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

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadShuffleModePref();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored string is not a RepeatMode constant
     * name.
     */
    private Playlist.RepeatMode loadRepeatModePref() {
        Playlist.RepeatMode repeatMode = null;
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // OFF is used as the default when REPEAT_MODE has never been written.
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode loadShuffleModePref() {
        Playlist.ShuffleMode mode = null;
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return mode;
    }

    /**
     * Scrolls the list to the row saved by saveListPosition; with nothing saved it scrolls to row
     * 0.
     */
    private void restoreListPosition() {
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Saves the first fully visible row together with the playlist's state and index. It runs on
     * every onPause and before a refresh, so the list can return to the same place.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION occurs when no row is fully visible, for example when the list is empty;
            // row 0 is saved instead.
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt("listIndex", index);
                    if (playlist != null) {
                        edit.putString("playerState", playlist.playerState.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * True whenever the service holds the same playlist, in any playback state, including paused
     * or stopped.
     */
    private boolean isPlayingCurrentPlaylist() {
        return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Before API 23 apps need no runtime grant to write system settings, so the check passes.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(Audioplayer_1587478519_73f3978a70.this);
        }
        return canWrite;
    }

    /**
     * Devices whose phone type is PHONE_TYPE_NONE have no telephony; if no TelephonyManager is
     * returned, the device is treated as having one.
     */
    private boolean hasPhoneService() {
        boolean hasService = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                hasService = false;
            }
        }
        return hasService;
    }

    /**
     * Tones are copied to external storage, so setAsTone refuses when it is not mounted.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Expanding the refresh item's action view shows the progress indicator. If the menu item does
     * not exist yet, the request is recorded, and onCreateOptionsMenu starts the animation once it
     * does.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshAnimating = false;
        } else {
            // start once the refresh action exists
            refreshAnimating = true;
        }
    }

    /**
     * Also clears the deferred request, so a menu created later does not restart the animation.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshAnimating = false;
    }

    /**
     * Brings the seek bar, time labels, title and buttons in line with the service. If the service
     * holds this playlist, the controls are synced and enabled; otherwise they are reset to the
     * no_track state.
     */
    private void refreshPlaybackUi() {
        // The seek bar is looked up on every call, because onStop drops the cached reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Without a service, or while the service plays another playlist, the seek bar stays
            // disabled so drags cannot seek someone else's track.
            if ((audioService != null) && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isTrackLoaded()) {
                    // The seek bar's maximum is the track duration, so its progress values are
                    // positions in the same units that seekTo and TimeFormatter take.
                    int max = audioService.getDuration();
                    seekBar.setMax(max);
                    // The title is replaced only when none is shown or the placeholder is shown,
                    // so an error message or a title from a broadcast is not overwritten.
                    if ((trackTitle == null)
                            || (statusText == null)
                            || (statusText.equals(getString(R.string.no_track)))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    setTimeTotal((duration != -1) ? TimeFormatter.format(duration) : "0:00");
                    // Progress polling is scheduled only while audio is actually playing;
                    // progressUpdater keeps itself going from there.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is installed only in this branch. A user drag seeks the service if
                // it still holds this playlist, and the time label follows the drag.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && (audioService != null)) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setTimeCurrent(TimeFormatter.format(progress));
                        }
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Reset state when another playlist or no service is active: everything reads
                // zero, the title shows no_track, the blink stops and the rows are redrawn.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setTimeCurrent("0:00");
                setTimeTotal("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetStatusBlink();
                // Redrawing the rows clears any playing or paused marks that the adapter had
                // shown.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The manager service takes its playlist from the static slot, so the current playlist is
     * stored there before the SAVE intent is sent. Its PLAYLIST_SAVED broadcast is received but
     * needs no action here.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587478519_73f3978a70.PlaylistManager.action.SAVE",
                null, Audioplayer_1587478519_73f3978a70.this, Audioplayer_1587478519_73f3978a70_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME", "Audioplayer_1587478519_73f3978a70_playlist.json");
        Audioplayer_1587478519_73f3978a70_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Only acts once the time view has been found, and it leaves the view visible, whichever phase
     * the blink was in.
     */
    private void resetStatusBlink() {
        if ((statusBlinker != null) && (timeCurrent != null)) {
            statusBlinker.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row taps start that row's track through playTrackAt; negative positions are ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        String event = getAnalyticsEventName();
        String activityTitle = getActivityTitleForAnalytics();
    }

    /**
     * Builds the row menu with ids matching onContextItemSelected. The group id names the action
     * and the item id carries the row position. The track info entry needs an item, download
     * entries need a cacheable item that is not a live stream, and pause, stop and rewind appear
     * only on the row the service is currently playing from this playlist.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Group 6 is routed to the track info branch of onContextItemSelected.
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires telephony, matching the refusal in setAsTone.
            if (showRingtoneOption && hasPhoneService()) {
                menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationOption) {
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption) {
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareOption) {
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
            }
            if ((item != null) && item.isCacheable() && !item.type.isLiveStream()) {
                menu.add(11, position, Menu.NONE, R.string.audio_context_menu_download_and_play);
                menu.add(12, position, Menu.NONE, R.string.audio_context_menu_download);
                menu.add(13, position, Menu.NONE, R.string.audio_context_menu_cancel_download);
                menu.add(19, position, Menu.NONE, R.string.audio_context_menu_delete_cached_file);
            }
            // Play is offered on every valid row, including rows without an item, in which case
            // playTrackAt sends nothing.
            menu.add(14, position, Menu.NONE, R.string.audio_context_menu_play);
            if ((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                menu.add(16, position, Menu.NONE, R.string.audio_context_menu_pause);
                menu.add(17, position, Menu.NONE, R.string.audio_context_menu_stop);
                menu.add(18, position, Menu.NONE, R.string.audio_context_menu_rewind);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1587478519_73f3978a70_activity_title);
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
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request 50 returns from the system write-settings screen. If the right was granted and a
     * tone is pending, the storage permission step continues; otherwise the pending pair is
     * dropped. Every result still reaches the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingRequestCode != -1) && (pendingTrackIndex != -1)) {
                    requestPermissionAndSetTone(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes the control buttons by view id. Play and pause always go to the service, while
     * previous and next move only the local index when the service is on another playlist.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int nId = v.getId();
        if (nId == R.id.play) {
            // Play requires a connected service. Unlike playTrackAt, it does not bind, so before
            // the connection the tap does nothing.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1587478519_73f3978a70.this, audioService.getClass());
                // Plays from the playlist's current index, which lets previous and next choose the
                // track while stopped; with no playlist, track 0 is requested.
                int track = (playlist != null) ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", track);
                intent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
                startService(intent);
                String event = getAnalyticsEventName();
                String activityTitle = getActivityTitleForAnalytics();
            }
        } else if (nId == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, Audioplayer_1587478519_73f3978a70.this, audioService.getClass());
                startService(intent);
            }
        } else if (nId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, Audioplayer_1587478519_73f3978a70.this, audioService.getClass());
                startService(intent);
            }
        } else if (nId == R.id.prev) {
            // Previous and next are delegated to the service only when it holds this playlist.
            // Otherwise only the local index moves and the list is redrawn, without starting
            // playback.
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, Audioplayer_1587478519_73f3978a70.this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(Audioplayer_1587478519_73f3978a70.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else if (nId == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, Audioplayer_1587478519_73f3978a70.this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(Audioplayer_1587478519_73f3978a70.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else if (nId == R.id.indicator_shuffle) {
            // Toggles between the two shuffle modes, with a toast naming the new state.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (nId == R.id.indicator_repeat) {
            // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast naming
            // each new mode.
            final Playlist.RepeatMode mode = getRepeatMode();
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
            }
        }
    }

    /**
     * An item id of -1 carries no track position, so the item is passed to the base class.
     * Otherwise the group id selects the action and the item id is the track position. Groups: 1–3
     * set a tone, 4 shares, 6 shows track info, 11 downloads then plays, 12 downloads, 13
     * cancels the download, 14/15 play, 16 pauses, 17 stops, 18 resets progress, 19 deletes the download.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        final int groupId = item.getGroupId();
        // Group 6, track info, is handled after the switch; every other group is dispatched here.
        if (groupId != 6) {
            switch (groupId) {
                case 1: {
                    if (showRingtoneOption) {
                        // On API 23 and above without the write-settings right, the flow is:
                        // requestWriteSettingsPermission(1, row), the system screen,
                        // onActivityResult(50), requestPermissionAndSetTone(1, row), then
                        // setAsTone(row, TYPE_RINGTONE).
                        if (canWriteSettings()) {
                            requestPermissionAndSetTone(1, itemId);
                        } else {
                            requestWriteSettingsPermission(1, itemId);
                        }
                    }
                    break;
                }
                case 2: {
                    if (showNotificationOption) {
                        if (canWriteSettings()) {
                            requestPermissionAndSetTone(2, itemId);
                        } else {
                            requestWriteSettingsPermission(2, itemId);
                        }
                    }
                    break;
                }
                case 3: {
                    if (showAlarmOption) {
                        if (canWriteSettings()) {
                            requestPermissionAndSetTone(3, itemId);
                        } else {
                            requestWriteSettingsPermission(3, itemId);
                        }
                    }
                    break;
                }
                case 4: {
                    if (showShareOption) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null) {
                                // The share text for a row is built with buildNowPlayingText, the
                                // same helper the share menu uses for a current item.
                                String shareBody = buildNowPlayingText(audioItem);
                                // An empty body falls back to "listening to" the app name.
                                if (shareBody.length() == 0) {
                                    shareBody = getString(R.string.listening_to, AppInfo.getAppName(Audioplayer_1587478519_73f3978a70.this, stationId));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                            } else {
                                Toast.makeText(Audioplayer_1587478519_73f3978a70.this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Audioplayer_1587478519_73f3978a70.this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                }
                case 14:
                case 15: {
                    playTrackAt(itemId);
                    String event = getAnalyticsEventName();
                    String activityTitle = getActivityTitleForAnalytics();
                    break;
                }
                case 16: {
                    if ((audioService != null) && (playlist != null)) {
                        // Pause and stop act only on the row that the service is currently playing
                        // from this playlist; other rows are ignored.
                        final boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
                        if (isPlaying) {
                            audioService.startPosition = 0;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                case 17: {
                    if ((audioService != null) && (playlist != null)) {
                        final boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
                        if (isPlaying) {
                            audioService.startPosition = 0;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                // Rewind: if the row is the playing track, the service seeks to 0 and the cached
                // progress for its uri is reset as well. For any other row only the cached
                // progress is reset. Without a cache service that case returns early and the list
                // is not redrawn.
                case 18: {
                    if ((audioService != null) && (playlist != null)) {
                        final boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
                        if (isPlaying) {
                            audioService.startPosition = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress2(playlist.getUri(itemId), 0);
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress2(playlist.getUri(itemId), 0);
                        } else {
                            return true;
                        }
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case 12: {
                    // Download only: a bound cache service is called directly; otherwise a
                    // DOWNLOAD intent with AUTOPLAY false starts the service. Live or
                    // non-cacheable items are ignored.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if ((audioItem != null) && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService == null) {
                                Intent intent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                audioCacheService.download(audioItem.uri);
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    // Cancelling needs the bound cache service; without it the choice has no
                    // effect.
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                }
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            // Deletion follows the download pattern: a direct call when bound,
                            // otherwise a DELETE intent with the uri.
                            if (audioCacheService == null) {
                                final Intent intent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            } else {
                                audioCacheService.delete(audioItem.uri);
                            }
                        }
                    }
                    break;
                }
                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if ((audioItem != null) && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                            // Download and play: the cache service is given a PendingIntent to
                            // fire on success. That intent plays the row in AudioService and
                            // carries the playlist id, the manager prefix, the title, and a second
                            // PendingIntent that reloads this playlist from its JSON file.
                            final int requestCode = RequestCodes.next();
                            PendingIntent onSuccess = null;
                            // The playlist is captured now, so the id written into the intent is
                            // the one shown when the menu was used.
                            final Playlist currentPlaylist = playlist;
                            final String title = audioItem.title;
                            Intent serviceIntent = new Intent("com.ixlerel.dev425039.app689529.audio.action.PLAY", null, this, AudioService.class);
                            serviceIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", itemId);
                            serviceIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                serviceIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            serviceIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1587478519_73f3978a70_PlaylistManager.getPrefix());
                            if ((title != null) && (!title.isEmpty())) {
                                serviceIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TITLE", title);
                            }
                            Intent playlistLoadIntent = Audioplayer_1587478519_73f3978a70_PlaylistManager.loadIntent(Audioplayer_1587478519_73f3978a70.this, "Audioplayer_1587478519_73f3978a70_playlist.json");
                            // Each PendingIntent gets its own code from RequestCodes.next(), so it
                            // is not treated as the same PendingIntent as one made earlier with a
                            // matching code.
                            PendingIntent loadPendingIntent = PendingIntent.getService(Audioplayer_1587478519_73f3978a70.this, RequestCodes.next(), playlistLoadIntent, 0);
                            serviceIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                            onSuccess = PendingIntent.getService(Audioplayer_1587478519_73f3978a70.this,
                                    requestCode, serviceIntent, 0);
                            if (onSuccess != null) {
                                if (audioCacheService == null) {
                                    Intent intent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", true);
                                    intent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY_INTENT", onSuccess);
                                    startService(intent);
                                } else {
                                    audioCacheService.startDownload(audioItem.uri, false, true, onSuccess);
                                }
                                String event = getAnalyticsEventName();
                                String activityTitle = getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(Audioplayer_1587478519_73f3978a70.this,
                                        R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            // Track info: the item is remembered and the progress dialog shown. The fetch itself
            // starts in onPrepareDialog for TRACK_INFO_PROGRESS_DIALOG.
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem != null) {
                    pendingItem = audioItem;
                    showDialog(TRACK_INFO_PROGRESS_DIALOG);
                }
            }
        }
        return true;
    }

    /**
     * Set-up order: inflate the control bar, wire the buttons and list, restore dialog and refresh
     * state, read the auto-play extras, then either ask the manager service for the playlist or
     * build it from resources. Colors are applied last, once every view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean trackInfoPending = false;

        super.onCreate(savedInstanceState);

        // Needed before onStart, which registers every receiver through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1587478519_73f3978a70_activity_title);
        // The control bar is inflated from a stub. With NO_ID as the inflated id, the inflated
        // root keeps the id from its own layout.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            controls.setInflatedId(View.NO_ID);
            View v = controls.inflate();
            if (v == null) {
                controls.setVisibility(View.GONE);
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
        ImageButton bt = (ImageButton) findViewById(R.id.prev);
        if (bt != null) {
            bt.setOnClickListener(this);
        }
        bt = (ImageButton) findViewById(R.id.next);
        if (bt != null) {
            bt.setOnClickListener(this);
        }
        bt = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (bt != null) {
            bt.setOnClickListener(this);
        }
        bt = (ImageButton) findViewById(R.id.indicator_repeat);
        if (bt != null) {
            bt.setOnClickListener(this);
        }
        // The list has a fixed size and a vertical LinearLayoutManager. The same manager is later
        // used to save and restore the first visible row.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (stationId == -1) {
            stationId = AppInfo.getAppNameResId(this);
        }
        // Restores the track info dialog state. A pending item also marks info as pending, which
        // makes the playlist load below use a max age of zero.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            // Restoring the last failed stream uri keeps a failing stream skipped after
            // recreation.
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The saved title is pushed into the view at once, so the bar does not flash empty
            // before the service connects.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Auto-play only on a fresh launch not opened from the notification, so rotation or a
        // notification tap never restarts playback.
        shouldAutoPlay = (savedInstanceState == null) && (!fromNotification);
        // When the manager is idle, an expandable playlist is loaded from its saved file, and a
        // plain one is built from the four resource arrays and shown at once. When the manager is
        // busy, its broadcast will deliver the playlist.
        if (!Audioplayer_1587478519_73f3978a70_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1587478519_73f3978a70_track_types,
                    R.array.Audioplayer_1587478519_73f3978a70_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Normally one day; 0 while the track-info dialog is showing or pending.
                long maxAge = !showingTrackInfo && !trackInfoPending ? DateUtils.DAY_IN_MILLIS : 0L;
                loadPlaylist(maxAge);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audioplayer_1587478519_73f3978a70/playlist_6";
                Playlist.PlaylistExpander loaded = builder.fromResources(this,
                        R.array.Audioplayer_1587478519_73f3978a70_track_files,
                        R.array.Audioplayer_1587478519_73f3978a70_track_titles,
                        R.array.Audioplayer_1587478519_73f3978a70_track_descriptions,
                        R.array.Audioplayer_1587478519_73f3978a70_track_types);
                loaded.loadMode = Playlist.LoadMode.AUTOMATIC;
                // The directly built playlist takes the stored shuffle and repeat modes, just as
                // the manager path does in PlaylistManagerReceiver.
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = getRepeatMode();
                loaded.ownerClassName = getClass().getName();
                playlist = loaded.build();
                refreshList();
            }
        } else {
            // After recreation the restored flags are kept; only a fresh start recomputes them
            // while the manager is busy.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1587478519_73f3978a70_track_types,
                        R.array.Audioplayer_1587478519_73f3978a70_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already in progress keeps the refresh animation going in the new
            // instance.
            if (Audioplayer_1587478519_73f3978a70_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(Audioplayer_1587478519_73f3978a70.this, contentAdLayout);
        // The rotation is read once at creation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 means colors come from the toolbar theme for now; onToolbarSwatchReady applies them
        // again with the swatch colors.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case TRACK_INFO_DIALOG: {
                // The inflated view is kept in a field so that onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = LayoutInflater.from(Audioplayer_1587478519_73f3978a70.this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(Audioplayer_1587478519_73f3978a70.this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the dialog by OK or by cancel clears the flag, so a
                                // later state save does not reopen it.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            case TRACK_INFO_PROGRESS_DIALOG: {
                dialog = new ProgressDialog(Audioplayer_1587478519_73f3978a70.this);
                final ProgressDialog progressDialog = (ProgressDialog) dialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // When a task is running it is cancelled and the dialog removed, so the
                        // next request builds a fresh dialog and starts a new fetch.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(TRACK_INFO_PROGRESS_DIALOG);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    /**
     * The share item is always shown as an action with its icon, and the refresh item is kept only
     * when the playlist can be expanded. An animation requested before this point is started here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean showAdd = false;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        MenuItem item;
        if (showShareButton) {
            item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshAnimating) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The base class receives the inflater and menu with showAdd set to false.
        return super.onCreateOptionsMenu(inflater, menu, showAdd);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(Audioplayer_1587478519_73f3978a70.this, contentAdLayout);
    }

    /**
     * Cancelling the info task stops its result from reaching a destroyed activity, and the
     * service reference is dropped.
     */
    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Items that set handled return true; the others fall through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // This screen has no current-track jump, so the item always reports that there is no
            // current track.
            case R.id.goto_current_track: {
                handled = true;
                Toast.makeText(Audioplayer_1587478519_73f3978a70.this,
                        R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            // Saving the position first lets refreshList restore the same row after expansion
            // replaces the list.
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                String event = getAnalyticsEventName();
                String activityTitle = getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.share: {
                String shareBody = "";
                // A track loaded in the service, from any playlist, is shared with the service's
                // own now-playing text, plus the uri for web items. The placeholder title is never
                // shared.
                if ((audioService != null) && audioService.isTrackLoaded()) {
                    String title = audioService.getNowPlayingText();
                    if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track)))) {
                        shareBody = getString(R.string.listening_to, title);
                    }
                    final AudioItem currentItem = audioService.getCurrentItem();
                    if ((currentItem != null) && currentItem.isWebUrl()) {
                        if (shareBody.length() > 0) {
                            shareBody += " ";
                        }
                        shareBody += currentItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    // Without a loaded track the playlist's current item is used, if an index is
                    // set.
                    AudioItem audioItem = playlist.getCurrentItem();
                    shareBody = buildNowPlayingText(audioItem);
                }
                // If nothing produced text, the share says "listening to" the app name.
                if (shareBody.length() == 0) {
                    shareBody = getString(R.string.listening_to, AppInfo.getAppName(this, stationId));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(sendIntent);
                handled = true;
                break;
            }
            // The shuffle items leave handled false, so the base class also receives them after
            // the mode is applied.
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            // Repeat changes from the menu require a playlist; without one the item passes to the
            // base class unhandled.
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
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
            // Stop is always reported as handled, even without a service.
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Audioplayer_1587478519_73f3978a70.this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list position is saved on every pause, so restoreListPosition finds the last row
        // even if the activity is destroyed.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills the track info dialog from the stored fields, and for the progress dialog starts the
     * fetch that will later show it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case TRACK_INFO_DIALOG: {
                // Each section of heading, divider and text is shown only when its text is
                // non-empty, and hidden otherwise. A missing title falls back to the
                // track_has_no_title string.
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        tv.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0)
                                ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    View v = trackInfoView.findViewById(R.id.artist_heading);
                    View v2 = trackInfoView.findViewById(R.id.artist_line);
                    TextView tv2 = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (v != null) {
                            v.setVisibility(View.VISIBLE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.VISIBLE);
                        }
                        if (tv2 != null) {
                            tv2.setText(trackInfoArtist);
                            tv2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.GONE);
                        }
                        if (tv2 != null) {
                            tv2.setVisibility(View.GONE);
                        }
                    }
                    v = trackInfoView.findViewById(R.id.album_heading);
                    v2 = trackInfoView.findViewById(R.id.album_line);
                    tv2 = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (v != null) {
                            v.setVisibility(View.VISIBLE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.VISIBLE);
                        }
                        if (tv2 != null) {
                            tv2.setText(trackInfoAlbum);
                            tv2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.GONE);
                        }
                        if (tv2 != null) {
                            tv2.setVisibility(View.GONE);
                        }
                    }
                    v = trackInfoView.findViewById(R.id.year_heading);
                    v2 = trackInfoView.findViewById(R.id.year_line);
                    tv2 = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (v != null) {
                            v.setVisibility(View.VISIBLE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.VISIBLE);
                        }
                        if (tv2 != null) {
                            tv2.setText(trackInfoYear);
                            tv2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.GONE);
                        }
                        if (tv2 != null) {
                            tv2.setVisibility(View.GONE);
                        }
                    }
                    v = trackInfoView.findViewById(R.id.shoutcast_heading);
                    v2 = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv2 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (v != null) {
                            v.setVisibility(View.VISIBLE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.VISIBLE);
                        }
                        if (tv2 != null) {
                            tv2.setText(trackInfoShoutcast);
                            tv2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.GONE);
                        }
                        if (tv2 != null) {
                            tv2.setVisibility(View.GONE);
                        }
                    }
                    v = trackInfoView.findViewById(R.id.description_heading);
                    v2 = trackInfoView.findViewById(R.id.description_line);
                    tv2 = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (v != null) {
                            v.setVisibility(View.VISIBLE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.VISIBLE);
                        }
                        if (tv2 != null) {
                            tv2.setText(trackInfoDescription);
                            tv2.setVisibility(View.VISIBLE);

                            // The restored scroll offset is applied through post, so it runs after
                            // the view has been laid out with its new text.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.GONE);
                        }
                        if (tv2 != null) {
                            tv2.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            // Starting the fetch: live streams use the stream info task unless their uri is the
            // last one that failed, which shows empty info at once. Asset items use the asset task
            // and other items the URL task. Both of those report through the item callback class.
            case TRACK_INFO_PROGRESS_DIALOG: {
                if (pendingItem != null) {
                    final AudioItem item = pendingItem;
                    if (item.type.isLiveStream()) {
                        if (isNewHtml(item.uri)) {
                            pendingItem = item;
                            final ShoutcastInfoTask task = new ShoutcastInfoTask(new TrackInfoListener() {
                                @Override
                                public void onResult(DownloadResult result) {
                                    showTrackInfo(item, result);
                                }

                                @Override
                                public void onError(String url, int code) {
                                    // Recording the failed uri makes the next request for the same
                                    // stream skip the network.
                                    lastHtml = url;
                                }
                            });
                            pendingTask = task;
                            task.execute(item.uri);
                        } else {
                            // An empty result gives a dialog with only the item title and
                            // description.
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    } else {
                        pendingItem = item;
                        TrackInfoListener callbacks = new Audioplayer_1587478519_73f3978a70_ItemTrackInfoCallback(this, item);
                        // Asset items are read from the app's packaged assets through a file
                        // descriptor instead of over the network.
                        if (item.isAsset()) {
                            TrackInfoTask assetTask = new AssetInfoTask(callbacks);
                            pendingTask = assetTask;
                            try {
                                String fileName = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // Asset paths are relative to the playlist folder when one is set.
                                // For example, folder "audio" and uri "a.mp3" open "audio/a.mp3".
                                // With no playlist yet after a restore, the uri is used alone.
                                if ((folder != null) && (!"".equals(folder))) {
                                    fileName = folder + "/" + fileName;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(fileName);
                                assetTask.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(TRACK_INFO_PROGRESS_DIALOG);
                                            trackInfoTitle = item.title;
                                            trackInfoArtist = trackInfoAlbum = trackInfoYear = trackInfoShoutcast = trackInfoDescription = "";
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(TRACK_INFO_DIALOG);
                                        }
                                    });
                                }
                            }
                        } else {
                            UrlInfoTask urlTask = new UrlInfoTask(callbacks);
                            pendingTask = urlTask;
                            urlTask.execute(item.uri);
                        }
                    }
                } else {
                    // With no pending item, for example after recreation once the fetch had
                    // finished, the progress dialog is removed on the next turn of the handler.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(TRACK_INFO_PROGRESS_DIALOG);
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    /**
     * Checks the radio entries in the shuffle and repeat submenus that match the current modes
     * before the menu appears.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu sm = item.getSubMenu();
            if (sm != null) {
                item = sm.findItem((getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu sm = item.getSubMenu();
            if (sm != null) {
                final Playlist.RepeatMode mode = getRepeatMode();
                // OFF is preselected, so a mode without a case still checks the OFF entry.
                int resId = R.id.repeat_mode_off;
                switch (mode) {
                    case OFF:
                        resId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                }
                item = sm.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1 to 3 come from requestPermissionAndSetTone and set the matching tone only if the
     * first permission was granted. Any other code goes to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsTone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsTone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsTone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        // The pending pair is cleared for every code, whether granted, denied or unrelated.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * When an expandable playlist is shown again, the ad state is reset and the playlist refreshed
     * according to the manager's last status. EXPANDED expands again, SAVED loads with a one-day
     * max age, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Audioplayer_1587478519_73f3978a70_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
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
     * Marks that the instance is being kept across a configuration change; onPause resets the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back: the pending item, the failed stream uri, the dialog
     * text and scroll offset, the refresh flags, and the title.
     */
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);

        if (pendingItem != null) {
            outstate.putParcelable("GettingTrackInfo", pendingItem);
        }
        outstate.putString("LastBad7Html", lastHtml);
        outstate.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the dialog is showing; otherwise the value
        // restored earlier is not written.
        if (showingTrackInfo && (trackInfoView != null)) {
            final View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outstate.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outstate.putString("TrackInfoTitle", trackInfoTitle);
        outstate.putString("TrackInfoAlbum", trackInfoAlbum);
        outstate.putString("TrackInfoArtist", trackInfoArtist);
        outstate.putString("TrackInfoYear", trackInfoYear);
        outstate.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outstate.putString("TrackInfoDescription", trackInfoDescription);
        outstate.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outstate.putBoolean("NeedRefreshAction", needRefreshAction);
        outstate.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outstate.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type is re-read on each start, so a change made in another screen applies on
        // return.
        playerType = PodcastPreferences.getPlayerType(this);
        // Both services are bound once per start. The flags keep a repeated onStart from binding
        // twice before onStop unbinds them.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev425039.app689529.audio.action.START", null, Audioplayer_1587478519_73f3978a70.this, AudioService.class);
            intent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound in the same branch, so onStop releases both connections
            // together under the same flags.
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only while its field is null. onStop unregisters it and
        // nulls the field, so registrations pair up across start and stop.
        if (audioServiceReceiver == null) {
            final IntentFilter audioServiceFilter = new IntentFilter("com.ixlerel.dev425039.app689529.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev425039.app689529.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            final IntentFilter playlistManagerFilter = new IntentFilter("com.ixlerel.dev425039.app689529.Audioplayer_1587478519_73f3978a70.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478519_73f3978a70.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478519_73f3978a70.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478519_73f3978a70.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478519_73f3978a70.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        if (audioCacheServiceReceiver == null) {
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            localBroadcastManager.registerReceiver(audioCacheServiceReceiver, AudioCacheService.broadcastFilter());
        }
        // Refreshes right away from the kept service reference; onServiceConnected refreshes again
        // once the binding arrives.
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Audioplayer_1587478519_73f3978a70_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding also covers a binding that was requested but has not connected yet.
        if (serviceBound || serviceBinding) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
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
        // The cached views are dropped, so they are looked up again after the next start.
        trackTitle = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int primaryColor) {
        // A swatch of -1 leaves the control bar background unchanged; the primary color still goes
        // to applyThemeColors, where -1 means theme-derived colors.
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.swatchColor);
            }
        }
        applyThemeColors(primaryColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Background pass that brings the cache records of this playlist's items in line with the
     * files on disk and with playback. Downloaded files are pinned or unpinned depending on
     * whether they exist, queued items are downloaded when auto-download is on, and play states
     * are set from the service. It returns true when any record changed, and onPostExecute then
     * redraws the list.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Assigned by the connection callback before execute; the task reads the playlist and both
         * services through it.
         */
        Audioplayer_1587478519_73f3978a70 activity;

        @Override
        protected final Object doInBackground(Object[] params) {

            boolean modifiedFlag = false;
            // Without a playlist or a cache service there is nothing to reconcile, and false means
            // no redraw.
            if ((activity.playlist == null) || (activity.audioCacheService == null)) {
                return false;
            }
            // keep or delete downloaded audio files
            boolean keepAudioFlag = CachePrefs.isCacheEnabled();
            // Read once before the loop, so every item is judged by the same settings.
            boolean offlineAudioFlag = CachePrefs.isAutoDownloadEnabled();
            if (activity.audioService != null) {
                // Play states are tracked only when the service holds this playlist. Otherwise
                // playing is the empty item, no row matches it, and every PLAYING or STREAMING
                // record becomes STOPPED.
                final boolean monitor = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                // The current item is read once, so a track change during the loop is seen on the
                // next sync.
                final AudioItem playing = monitor ? activity.audioService.getCurrentItem() : AudioItem.empty();
                final int size = activity.playlist.size();
                for (int i = 0; i < size; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.uri;
                        boolean isPlaying = item.matches(playing);
                        if (activity.audioCacheService.isTracked(key)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            if (cacheItem.pinned) {
                                boolean exists = false;
                                // A pinned file counts as present only if caching is enabled and
                                // the file exists. With caching disabled every pinned item is
                                // unpinned, even if its file is on disk.
                                if (keepAudioFlag
                                        && (activity.audioCacheService != null)
                                        && (cacheItem.fileName != null)
                                        && (cacheItem.fileName.length() > 0)) {
                                    exists = new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                }
                                if (!exists) {
                                    activity.audioCacheService.setPinned(key, false);
                                    modifiedFlag = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // A downloaded but unpinned item is pinned if its file exists, or
                                // reset to NONE if it is missing, so the list never offers
                                // playback from a file that is gone.
                                boolean exists = false;
                                if (keepAudioFlag
                                        && (activity.audioCacheService != null)
                                        && (cacheItem.fileName != null)
                                        && (cacheItem.fileName.length() > 0)) {
                                    exists = new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                }
                                if (exists) {
                                    activity.audioCacheService.setPinned(key, true);
                                } else {
                                    activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                }
                                // Both branches change the record, so a redraw is always needed.
                                modifiedFlag = true;
                            }
                            CacheItem.CacheState state = cacheItem.state;
                            if (offlineAudioFlag && (state == CacheItem.CacheState.QUEUED)) {
                                if (item.isCacheable() && (!item.type.isLiveStream())) {
                                    activity.audioCacheService.download(item.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) {
                                // A record still marked as playing or streaming while another
                                // track, or another playlist, is active is set to STOPPED.
                                if (!monitor || !isPlaying) {
                                    activity.audioCacheService.setStatus(key, CacheItem.CacheState.STOPPED);
                                    modifiedFlag = true;
                                }
                            }
                        }
                        // The matching row receives the service's live state: STREAMING or PLAYING
                        // while audio plays, PAUSED when paused.
                        if (monitor) {
                            if (isPlaying) {
                                CacheItem.CacheState state;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        state = CacheItem.CacheState.STREAMING;
                                    } else {
                                        state = CacheItem.CacheState.PLAYING;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    state = CacheItem.CacheState.PAUSED;
                                } else {
                                    // A stopped service leaves the playing row's record unchanged
                                    // and goes on to the next item.
                                    continue;
                                }
                                activity.audioCacheService.setStatus(key, state);
                                modifiedFlag = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only the file checks run; play states and queued
                // downloads are left alone.
                final int size = activity.playlist.size();
                for (int i = 0; i < size; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.uri;
                        if (activity.audioCacheService.isTracked(key)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            if (cacheItem.pinned) {
                                boolean exists = false;
                                if (keepAudioFlag
                                        && (activity.audioCacheService != null)
                                        && (cacheItem.fileName != null)
                                        && (cacheItem.fileName.length() > 0)) {
                                    exists = new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                }
                                if (!exists) {
                                    activity.audioCacheService.setPinned(key, false);
                                    modifiedFlag = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean exists = false;
                                if (keepAudioFlag
                                        && (activity.audioCacheService != null)
                                        && (cacheItem.fileName != null)
                                        && (cacheItem.fileName.length() > 0)) {
                                    exists = new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                }
                                if (exists) {
                                    activity.audioCacheService.setPinned(key, true);
                                } else {
                                    activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                }
                                modifiedFlag = true;
                            }
                        }
                    }
                }
            }
            // Returned as a Boolean for onPostExecute.
            return modifiedFlag;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            final Boolean modified = (Boolean) result;
            // A cancelled task does not redraw even if it changed records; the next sync or list
            // refresh shows them.
            if (!isCancelled() && modified) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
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
     * Updates the controls from playback broadcasts, but only while the service holds this
     * playlist, so broadcasts about other screens' playback are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev425039.app689529.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant; valueOf throws on any other
                // string.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    // While a track prepares, pause is shown, the blink stops, and the seek bar
                    // and time start from zero under the new title.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetStatusBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeCurrent("0:00");
                        break;
                    }
                    // Playing runs a full refresh, which also restarts the once-a-second progress
                    // polling.
                    case Playing: {
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        resetStatusBlink();
                        break;
                    }
                    // Pausing starts the blink on the elapsed time; it is stopped by the Playing,
                    // Preparing and Stopped states.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (statusBlinker != null) {
                            statusBlinker.start();
                        }
                        break;
                    }
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeCurrent("0:00");
                        updatePlayPauseButtons(false);
                        resetStatusBlink();
                        // After a stop a real title is cleared to blank, but the no_track
                        // placeholder is left in place.
                        if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                }
                // The rows are redrawn after each state change, so their playing marks follow the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev425039.app689529.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates move the seek bar and label only while the seek bar is cached,
                // which is between onStart and onStop.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev425039.app689529.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeCurrent(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev425039.app689529.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.NOW_PLAYING_TEXT");
                // An empty text shows the placeholder. A text that arrives while the service is
                // stopped and a real title is shown is replaced by blank, matching the clearing
                // done on stop.
                if ((title == null) || (title.length() == 0)) {
                    title = getString(R.string.no_track);
                } else if ((audioService != null)
                        && (audioService.getState() == AudioService.PlaybackState.Stopped)
                        && (statusText != null)
                        && (!statusText.equals(getString(R.string.no_track)))) {
                    title = "";
                }
                setTrackTitle(title);
            } else if ("com.ixlerel.dev425039.app689529.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev425039.app689529.broadcast.ERROR".equals(action)) {
                // Errors reported by the service replace the title with the message.
                String message = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Installs playlists delivered by the manager service. LOADED and EXPANDED adopt the new list
     * with the stored modes and sync it with the service. NOT_LOADED falls back to expanding from
     * resources, and an expanding error stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478519_73f3978a70.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so it checks whether the service
                // had no playlist or held the previous one; only then does the service receive the
                // new list below.
                final boolean isServicePlaylist = (audioService != null)
                        && ((audioService.getPlaylist() == null)
                            || audioService.getPlaylist().isSamePlaylist(playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager hands over its result through a static slot, which is read here.
                Playlist newPlaylist = Audioplayer_1587478519_73f3978a70_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Syncing before refreshList carries the service's current track into the new
                    // list, so the list highlights the right row.
                    syncWithServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    savePlaylist();
                    // The service receives the new instance only when it was on this playlist, or
                    // had none, so playback of another screen's playlist is left alone.
                    if (isServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    refreshPlaybackUi();
                    // A paused track from this playlist starts the blink again, as in
                    // onServiceConnected.
                    if ((audioService != null) && isPlayingCurrentPlaylist() && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        if (statusBlinker != null) {
                            statusBlinker.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478519_73f3978a70.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so it is rebuilt from the resource arrays
                // through the manager.
                expandPlaylist();
            } else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478519_73f3978a70.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same comparison as the loaded case, made before the playlist changes. The
                // expanded list is not saved here, since expandPlaylist already asks the manager
                // to save after expanding.
                final boolean isServicePlaylist = (audioService != null)
                        && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1587478519_73f3978a70_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (isServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // The animation stops even if no playlist was delivered, so the refresh item is
                // never left spinning.
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478519_73f3978a70.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478519_73f3978a70.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    // Only ERROR_EXPANDING needs handling, to stop the refresh animation; other
                    // error statuses are ignored.
                    switch (playlistStatus) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev425039.app689529.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
