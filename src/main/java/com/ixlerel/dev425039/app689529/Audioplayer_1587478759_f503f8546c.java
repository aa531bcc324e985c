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
 * This class is the centerpiece of the media player. It controls the UI, receives
 * broadcasts from the individual services and handles communication with the {@link Playlist}.
 */
public class Audioplayer_1587478759_f503f8546c extends AndromoActivity implements
        View.OnClickListener,
        PlaylistAdapter.OnItemClickListener,
        PlaylistAdapter.OnItemContextMenuListener
{
    /**
     * Keys under which setShuffleMode and setRepeatMode store the enum name; loadSavedShuffleMode
     * and loadSavedRepeatMode parse the stored text back with valueOf, so whatever is written
     * under these keys must stay a valid constant name.
     */
    private static final String PODCAST_PREF_KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PODCAST_PREF_KEY_REPEAT_MODE = "REPEAT_MODE";

    /**
     * Ids for the managed dialogs; onCreateDialog and onPrepareDialog switch on them. Showing the
     * loading dialog (3) is what starts the metadata lookup, in onPrepareDialog, and the finished
     * result is shown in the info dialog (2).
     */
    static final int DIALOG_SHOW_TRACK_INFO = 2;
    static final int DIALOG_SHOW_LOADING_TRACK_INFO = 3;

    /**
     * Request codes passed to requestPermissions and kept in pendingRequestCode; requestSetAsSound
     * and onRequestPermissionsResult each map one of them to a RingtoneManager type. Their values
     * equal the matching MENU_GROUP constants, but onContextItemSelected passes them by name
     * rather than reusing the group id.
     */
    private static final int MY_PERMISSIONS_REQUEST_RINGTONE = 1;
    private static final int MY_PERMISSIONS_REQUEST_NOTIFICATION_SOUND = 2;
    private static final int MY_PERMISSIONS_REQUEST_ALARM_SOUND = 3;

    /**
     * Request code for the system write-settings screen; onActivityResult checks for it before
     * resuming a pending set-as-sound action.
     */
    private static final int REQUEST_MANAGE_WRITE_SETTINGS = 50;

    // Context menu groups
    private static final int MENU_GROUP_RINGTONE = 1;
    /**
     * Each context menu entry carries its action in the group id and the playlist position in the
     * item id, so onContextItemSelected switches on getGroupId and reads the position from
     * getItemId.
     */
    private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD = 11;
    private static final int MENU_GROUP_DOWNLOAD_ONLY = 12;
    private static final int MENU_GROUP_STOP_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_RESUME = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_RESTART = 18;
    private static final int MENU_GROUP_DELETE_CACHE = 19;

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), passed to startPlaylistLoad as the maximum
     * age of the stored playlist file from onCreate and onRestart.
     */
    private static final long ONE_DAY_MILLISECS = 86400000L;

    private static boolean defaultEnabled = true;

    private static ParentResolver parentResolver = new ParentResolver();

    private int toolbarColor;
    private String statusText;
    /**
     * Filled from the binder in playerConnection and set to null in onDestroy. Because bindService
     * connects asynchronously after onStart, almost every method checks it for null before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * True from cacheConnection's connect callback until onStop or a disconnect; audioCacheService
     * itself keeps its last value after a disconnect.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Started anew on every cache-service connect and cancelled in onStop; its doInBackground
     * reads this activity's fields through outerActivity.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Inflated in onCreateDialog for the info dialog; onPrepareDialog fills it and
     * onSaveInstanceState reads the scroll offset of its scroll view.
     */
    private View trackInfoView;
    /**
     * Track info values are written by applyTrackInfo or by the item callback, shown by
     * onPrepareDialog, and saved and restored across recreation so the info dialog can be rebuilt
     * with the same text and scroll position.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is non-null while a lookup is pending and is saved
     * as a parcelable, so a recreated activity that still holds it treats the track info as being
     * restored.
     */
    AudioItem pendingTrackItem;
    /**
     * The running lookup; cancelled when the loading dialog is cancelled and in onDestroy, and
     * cleared by loadTrackInfo once a stream result arrives.
     */
    TrackInfoTask metadataTask;
    /**
     * Uri of the last live stream whose lookup returned null; isDifferentFromLastBad compares
     * against it so that stream is not queried again, and it is saved and restored with the
     * instance state.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a playlist that the PlaylistManager loads or expands;
     * it decides whether onCreate starts a load, whether onRestart reloads and whether onStop
     * saves.
     */
    private boolean playlistExpandable;
    /**
     * Set only for a fresh launch that did not come from a notification. refreshList or the player
     * connect callback consumes it once, so track 0 is started at most once per such launch.
     */
    private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action item, kept so showProgressIndicator can expand its action view; null
     * before the options menu exists and whenever the menu has no refresh entry.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a progress request made while refreshMenuItem was still null; onCreateOptionsMenu
     * replays it, and it survives recreation through the saved state.
     */
    private boolean progressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set true whenever the
     * playlist is expandable.
     */
    private boolean refreshNeeded;
    /**
     * True while the info dialog should be shown; set when a result is displayed and cleared by
     * the dialog's OK and cancel handlers.
     */
    boolean showingTrackInfo;
    /**
     * The list shown by this screen. The connect callback can replace it with the service's own
     * instance, and PlaylistManagerReceiver replaces it with each loaded or expanded list.
     */
    private Playlist playlist;
    private AudioCacheControl cacheControl;
    /**
     * Views found lazily by the setters below and cached; onStop clears titleView and seekBar, so
     * the next update looks them up again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 means not yet resolved. onCreate fills it from AppInfo.
     */
    int appNameResId = -1;
    /**
     * The action and playlist index waiting on a permission or settings result. -1 in both means
     * nothing is pending; each path that ends the request, granted, denied or cancelled, sets both
     * back to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingRequestValue = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast reused by showToast, so a new message replaces the text of the toast already in
     * use instead of building another.
     */
    private Toast toast = null;

    // Text color for toolbar icons and title
    private int iconColor = 0xDFFFFFFF;
    /**
     * Both start equal; applyThemeColors recomputes them, deriving tintColor from iconColor as the
     * inactive shade used for the shuffle and repeat indicators when their mode is off.
     */
    private int tintColor = 0xDFFFFFFF;

    /**
     * serviceBound turns true when the player connection reports in; bindRequested is true from a
     * bindService call until onStop, so onStart does not bind again while a connect is still
     * pending.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Feature switches for the context menu, checked both when the menu is built and again when a
     * choice is handled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareVisible = true;

    /**
     * Phase of the blinker: each tick shows the time label when true, hides it when false, then
     * flips the flag.
     */
    private boolean timeLabelVisible = false;

    /**
     * Created when the activity is constructed, so it posts to the main thread; dialog changes
     * requested from lookup callbacks go through it.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 when absent. refreshList or
     * the connect callback plays it once and resets it to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Runs when a bindService call from onStart or playTrack connects. It adopts the service's
     * list when it is the same playlist, otherwise hands this list to the service, and then
     * performs any pending auto-play.
     */
    private ServiceConnection playerConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The binder yields the service through its serviceRef, which may give null; the
            // checks below and in the rest of the class allow for that.
            audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
            serviceBound = true;

            // The UI is refreshed before the lists are reconciled, so the seek bar and title
            // reflect whatever the service is already playing.
            updatePlayerUi();

            // A service paused on this same list is shown with a blinking time label, the same
            // signal PlaylistManagerReceiver and the Paused broadcast give.
            if (audioService != null && isThisPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused)
            {
                startTimeBlink();
            }

            if (playlist != null && audioService != null)
            {
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList != null && serviceList.size() != 0)
                {
                    // When the service already holds this playlist, the activity switches to the
                    // service's instance, so index changes and shuffling made by either side are
                    // seen by both.
                    if (playlist.isSamePlaylist(serviceList))
                    {
                        playlist = serviceList;
                        audioService.startPosition = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                }
                else
                {
                    // The service has no list or an empty one, so this player's list is handed
                    // over. startPosition is reset and auto-play cleared, as at every other hand-over
                    // in this class.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoPlay(false);
                }

                // Auto-play happens only when the service reports isStopped(), or is paused on a
                // different list.
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                // Example: a stopped service plays the requested track; a service paused on this
                // list stays paused; a service paused on another list is switched to this one; a
                // playing service is never interrupted.
                boolean mayStart = audioService.isStopped() || (audioService.isPaused() && !sameList);
                // Do we have an auto play track
                if (autoPlayTrack >= 0)
                {
                    if (mayStart)
                    {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending)
                {
                    if (mayStart)
                    {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
            // The indicators read the saved modes, so they are redrawn even when no list or
            // service was available above.
            updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared; audioService keeps the reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Runs when the cache service bound in onStart connects; it prepares the service's data and
     * then starts a CacheSyncTask to reconcile item states.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            audioCacheService = (AudioCacheService) ((LocalBinder) binder).serviceRef.get();
            cacheBound = true;

            // The two calls are made in this order, the shared cache file first and then this
            // player's file, before the sync task starts reading cache states.
            audioCacheService.switchTo("audio_cache.dat");
            audioCacheService.queueLoad("Audioplayer_1587478759_f503f8546c_cache.dat");
            // outerActivity is set before execute because doInBackground reads it as soon as the
            // task runs.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.outerActivity = Audioplayer_1587478759_f503f8546c.this;
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            // cacheControl is cleared; audioCacheService keeps its reference and cacheBound alone
            // records the disconnect.
            cacheControl = null;
        }
    };

    /**
     * Toggles the visibility of the current time view
     */
    private Blinker timeBlinker = new Blinker(new Runnable()
    {
        // Called by timeBlinker on each tick; two ticks make one hidden-then-shown cycle, so the
        // label may end up hidden, which is why stopTimeBlink forces it visible.
        @Override
        public final void run()
        {
            if (currentTimeView != null)
            {
                if (timeLabelVisible)
                {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else
                {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeLabelVisible = !timeLabelVisible;
            }
        }
    });

    /**
     * Updates the seekbar to match the current position playing on the service
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            // Returning without a new post ends the update loop when the service is gone.
            if (audioService == null)
            {
                return;
            }
            if (seekBar != null)
            {
                int position = audioService.getCurrentPosition();
                // -1 means the service has no position; setProgress clamps negative values to the
                // bar's minimum and the label shows 0:00.
                if (position != -1)
                {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
                else
                {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }
                // The loop posts itself every 1000 ms only while playing; once playback pauses or
                // stops it ends, and updatePlayerUi posts it again the next time it sees playback.
                if (audioService.isPlaying())
                {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Builds the share text for an item. Example: title "Song", artist "Band", empty album, year
     * "Y" gives "Song (Band, Y)"; a web URL item then gets " " and its uri appended; an item with
     * no title uses its uri alone.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String shareTitle = "";
        if (item != null)
        {
            String title = item.title;
            if (title != null && title.length() > 0)
            {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // The bracket is added only when at least one of artist, album or year is
                // non-empty, and the present ones are joined with ", " in that order.
                if (hasArtist || hasAlbum || hasYear)
                {
                    String details = title + " (";
                    if (hasArtist)
                    {
                        details += artist;
                        if (hasAlbum)
                        {
                            details += ", " + album;
                        }
                        if (hasYear)
                        {
                            details += ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        details += album;
                        if (hasYear)
                        {
                            details += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        details += year;
                    }
                    title = details + ")";
                }
                // Only web URL items carry their uri in the share text, so local or asset paths
                // are not exposed.
                if (item.isWebUrl())
                {
                    shareTitle = (title.length() > 0 ? title + " " : title) + item.uri;
                }
                else
                {
                    shareTitle = title;
                }
            }
            else if (item.uri != null && item.uri.length() > 0)
            {
                shareTitle = item.uri;
            }
        }
        // Every path formats through R.string.listening_to, so the result is never null even when
        // the item is null or has no title and no uri.
        return getString(R.string.listening_to, shareTitle);
    }

    /**
     * Asks for storage permission if needed, then sets the selected item as a sound
     *
     * @param requestCode The request code that matches the action
     * @param selectedContextItem The index of the selected playlist item
     */
    private void requestSetAsSound(int requestCode, int selectedContextItem)
    {
        // Stored first because the rationale dialog and onRequestPermissionsResult both resume
        // from these fields, not from the arguments.
        pendingRequestCode = requestCode;
        pendingRequestValue = selectedContextItem;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            // When Android wants a rationale shown, the confirm dialog asks first; OK sends the
            // real request with the stored code, while Cancel, back or an outside tap clears the
            // pending action.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1587478759_f503f8546c.this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // The negative button and any other button value both drop the
                                // pending request, so a declined rationale leaves nothing to
                                // resume.
                                pendingRequestCode = -1;
                                pendingRequestValue = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        pendingRequestCode = -1;
                        pendingRequestValue = -1;
                    }
                };
                showConfirmDialog(getString(R.string.file_save_permission_request), listener, cancelListener);
                return;
            }

            // The request state is reset in onRequestPermissionsResult
            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            // The action continues later in onRequestPermissionsResult, which reads
            // pendingRequestValue for the item index.
            return;
        }

        // Permission already held, so the action runs at once; an unknown code does nothing apart
        // from clearing the pending state below.
        switch (requestCode)
        {
            case MY_PERMISSIONS_REQUEST_RINGTONE:
                setAsSound(selectedContextItem, RingtoneManager.TYPE_RINGTONE);
                break;

            case MY_PERMISSIONS_REQUEST_NOTIFICATION_SOUND:
                setAsSound(selectedContextItem, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case MY_PERMISSIONS_REQUEST_ALARM_SOUND:
                setAsSound(selectedContextItem, RingtoneManager.TYPE_ALARM);
                break;

            default:
                break;
        }

        // Cleared so a later onActivityResult or permission callback cannot repeat the action.
        pendingRequestCode = -1;
        pendingRequestValue = -1;
    }

    /**
     * Tell the PlaylistManager to load the playlist file.
     *
     * @param maxAgeMilliseconds Maximum age of the file
     */
    private void startPlaylistLoad(long maxAgeMilliseconds)
    {
        // Asks the PlaylistManager service to load the stored playlist file; the answer arrives as
        // a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter makes
        // PlaylistManagerReceiver expand the list from resources instead.
        Intent msgIntent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587478759_f503f8546c.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1587478759_f503f8546c_PlaylistManager.class);
        msgIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME",
                "Audioplayer_1587478759_f503f8546c_playlist.json");
        msgIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMilliseconds);
        startService(msgIntent);
    }

    /**
     * Receives the live-stream lookup result and posts the dialog work to handler, so the dialog
     * calls run on the main thread whichever thread delivers the result.
     */
    void loadTrackInfo(final AudioItem item, final DownloadResult result)
    {
        // Cleared before the post so onSaveInstanceState no longer saves the item and a recreation
        // does not restart the lookup.
        metadataTask = null;
        pendingTrackItem = null;
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    // The loading dialog is removed, not just dismissed, so the next lookup
                    // creates it again through onCreateDialog.
                    removeDialog(DIALOG_SHOW_LOADING_TRACK_INFO);
                    applyTrackInfo(item, result);
                    // A new result always opens at the top of the description.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_SHOW_TRACK_INFO);
                    // A stream whose lookup failed is not queried again (see isDifferentFromLastBad).
                    if (result == null)
                    {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * Fills the track info fields from the item and any stream statistics
     */
    private void applyTrackInfo(AudioItem item, DownloadResult result)
    {
        // Fills the info fields from the item and, for a real stream result, its statistics.
        // DownloadResult.empty() is compared by reference and treated like null, giving the item
        // title and no statistics.
        String shoutcast;
        if (result != null && result != DownloadResult.empty())
        {
            String newline = System.getProperty("line.separator");
            // Example: item title "Radio" and song title "Tune" give "Radio", a blank line, then
            // "Tune"; an empty song title leaves just "Radio".
            trackInfoTitle = result.getSongTitle().length() > 0
                    ? item.title + newline + newline + result.getSongTitle() : item.title;
            shoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + newline + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
                    + newline + getString(R.string.metadata_peak_listeners, result.peakListeners)
                    + newline + getString(R.string.metadata_max_listeners, result.maxListeners)
                    + newline + getString(R.string.metadata_bitrate, result.bitrate);
        }
        else
        {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        // Artist, album and year are always emptied here, so onPrepareDialog hides those rows for
        // every result filled by this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Updates the indicator for shuffle mode
     *
     * @param mode Current shuffle mode
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode)
    {
        // The ImageButton cast expects the layout's shuffle indicator to be an ImageButton; a
        // missing view just skips the update.
        ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null)
        {
            switch (mode)
            {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;

                // SHUFFLE keeps whatever drawable is set and only switches to the active
                // iconColor; the other modes reset the drawable and use the dimmer tintColor.
                case SHUFFLE:
                    indicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Sets the shuffle mode
     *
     * @param mode The new shuffle mode
     * @param message The text for a message to display, or {@code null} for no message
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message)
    {
        // Sets the mode on this list and on the service's list, shuffling each when SHUFFLE is
        // chosen, then updates the indicator, stores the mode and shows the message.
        if (playlist != null)
        {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
        if (serviceList != null)
        {
            serviceList.shuffleMode = mode;
            // The service list is shuffled only when its order differs from this list's, so a
            // service list already in the same order is not reshuffled; with no local list it is
            // always shuffled.
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !serviceList.hasSameOrder(playlist) : true))
            {
                serviceList.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // commit writes synchronously, so the saved mode is in place before getShuffleMode is next
        // called.
        SharedPreferences prefs = getPrefs();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(PODCAST_PREF_KEY_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        // Menu paths pass null and get no toast; the indicator button passes a message.
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Updates the indicator for repeat mode
     *
     * @param mode Current repeat mode
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode)
    {
        // ONE_TRACK shows the repeat-one drawable; ONE_TRACK and ALL_TRACKS end in iconColor and
        // OFF and unknown modes in tintColor.
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null)
        {
            switch (mode)
            {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode
     *
     * @param mode The new repeat mode
     * @param message The text for a message to display, or {@code null} for no message
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message)
    {
        // Applies the mode to the service and to this list, then the indicator and the
        // preferences, in the same pattern as setShuffleMode.
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(PODCAST_PREF_KEY_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Shows a confirmation dialog
     *
     * @param messageText The text of the message
     * @param listener    Return the result to this listener
     * @param cancelListener Handle a cancellation
     */
    private void showConfirmDialog(String messageText, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
    {
        // Both buttons share one listener that switches on the button value, while back or an
        // outside tap goes to cancelListener, so callers must clear their state in both.
        new AlertDialog.Builder(this)
                .setMessage(messageText)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Show/hide the play/pause buttons
     *
     * @param playing {@code true} if a track is playing
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        // Pause shows only when playing is true and the service holds this playlist, so another
        // player's playback leaves this screen showing play; when both buttons exist exactly one
        // is visible.
        boolean isPlaying = playing && isThisPlaylistPlaying();
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (isPlaying)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (isPlaying)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks whether a link differs from the last one that failed
     *
     * @param dataLink The link just tried
     * @return {@code true} if this is different from the last bad one
     */
    private boolean isDifferentFromLastBad(String dataLink)
    {
        // A null link never counts as different, so a stream without a uri skips the network
        // lookup; while lastBadHtml is null any non-null link counts as different.
        return dataLink != null && !dataLink.equals(lastBadHtml);
    }

    /**
     * Whether the cached file with the given name exists
     */
    private boolean cachedFileExists(String fileName)
    {
        // False when the cache service is not connected or the name is null or empty; otherwise
        // the cache service supplies the full path that is checked on disk.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Asks the user to allow this app to modify system settings
     *
     * @param requestCode The request code that matches the action
     * @param selectedContextItem The index of the selected playlist item
     */
    private void requestWriteSettingsPermission(int requestCode, int selectedContextItem)
    {
        // Stores the pending action and asks the user first; OK opens the system write-settings
        // screen for this package, and onActivityResult resumes the action once canWriteSettings
        // reports true.
        pendingRequestCode = requestCode;
        pendingRequestValue = selectedContextItem;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Started for a result with REQUEST_MANAGE_WRITE_SETTINGS so
                        // onActivityResult can tell this return apart from others.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev425039.app689529"));
                        startActivityForResult(intent, REQUEST_MANAGE_WRITE_SETTINGS);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestCode = -1;
                        pendingRequestValue = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public final void onCancel(DialogInterface dialog)
            {
                pendingRequestCode = -1;
                pendingRequestValue = -1;
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request), listener, cancelListener);
    }

    /**
     * Synchronize the recently-loaded playlist with the playlist in the service.
     *
     * @param newList The new play list
     */
    private void syncPlaylistAfterLoad(Playlist newList)
    {
        // Makes a freshly loaded list agree with the service. If the service's list is another
        // playlist, the service keeps it; otherwise the new list takes over the playing index and
        // state and is handed to the service.
        if (audioService == null || newList == null)
        {
            return;
        }
        Playlist oldList = audioService.getPlaylist();
        if (oldList != null)
        {
            // When the service's list matches the current playlist no index search is needed and
            // only the player state is copied below.
            if (!oldList.matches(playlist))
            {
                // A different playlist is playing, so the new list is not handed over and the
                // service keeps its own.
                if (!oldList.isSamePlaylist(newList))
                {
                    return;
                }
                // Example: old index 3 still holds the service's current item, so 3 is kept; if it
                // does not, the item is searched in the new list by equality, then by uri, and a
                // result of -1 leaves the new list's index unchanged.
                int playIndex = oldList.getCurrentIndex();

                // Find the currently playing track in the new list if the old index doesn't match it
                if (playIndex == -1 || !AudioItem.areEqual(oldList.getItem(playIndex), audioService.getCurrentItem()))
                {
                    AudioItem currItem = audioService.getCurrentItem();
                    if (currItem != null)
                    {
                        playIndex = newList.indexOf(currItem);
                        if (playIndex == -1)
                        {
                            playIndex = newList.indexOfUri(currItem.uri);
                        }
                    }
                    else
                    {
                        playIndex = -1;
                    }
                }
                if (newList.isValidIndex(playIndex))
                {
                    newList.setCurrentIndex(playIndex);
                }
            }
            // Copied whenever the service had a list, so the new list starts with the service's
            // play state.
            newList.playerState = audioService.getState();
        }

        // Reached when the service had no list, or when the checks above did not return. The
        // service always ends up holding newList with startPosition 0.
        audioService.setPlaylist(newList);
        audioService.startPosition = 0;
    }

    /**
     * Shows and caches a toast
     *
     * @param toastText The text to show if not null or empty
     */
    private void showToast(String toastText)
    {
        // Null or empty text is ignored; the toast is created once with empty text and then only
        // its text is replaced.
        if (toastText != null && toastText.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * Apply theme colors to the player controls
     *
     * @param newColor -1 to take the color from the toolbar theme, else the icon color
     */
    private void applyThemeColors(int newColor)
    {
        // Example: -1 with a toolbar theme sets iconColor to that theme's primary text color; -1
        // without one keeps the previous iconColor; any other value is used directly.
        if (newColor == -1)
        {
            int resToolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (resToolbarTheme != 0)
            {
                newColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.createThemedContext(this, resToolbarTheme));
                iconColor = newColor;
            }
        }
        else
        {
            iconColor = newColor;
        }
        // tintColor defaults to iconColor and becomes the theme's inactive shade of it when a
        // toolbar theme exists.
        tintColor = iconColor;
        int resToolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (resToolbarTheme != 0)
        {
            tintColor = ThemeUtils.getInactiveColor(ThemeUtils.createThemedContext(this, resToolbarTheme), iconColor);
        }
        ImageView indicator;

        indicator = (ImageView) findViewById(R.id.play);
        if (indicator != null)
        {
            indicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        indicator = (ImageView) findViewById(R.id.pause);
        if (indicator != null)
        {
            indicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView label = (TextView) findViewById(R.id.track_title);
        if (label != null)
        {
            label.setTextColor(iconColor);
        }

        label = (TextView) findViewById(R.id.time_current);
        if (label != null)
        {
            label.setTextColor(iconColor);
        }

        indicator = (ImageView) findViewById(R.id.prev);
        if (indicator != null)
        {
            indicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        indicator = (ImageView) findViewById(R.id.next);
        if (indicator != null)
        {
            indicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        // Shuffle and repeat start in tintColor here; the next updateModeIndicators call gives an
        // active mode its iconColor.
        indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null)
        {
            indicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null)
        {
            indicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        label = (TextView) findViewById(R.id.time_total);
        if (label != null)
        {
            label.setTextColor(iconColor);
        }
    }

    /**
     * Sets the selected item as ringtone, notification or alarm sound
     *
     * @param itemIndex The index of the playlist item
     * @param soundType RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION, or TYPE_ALARM
     */
    private void setAsSound(int itemIndex, int soundType)
    {
        // Checks in order: external storage mounted, a playlist, a valid index, not a live stream,
        // and telephony for ringtones; only then does SetRingtoneService get the item, the
        // playlist folder and the sound type.
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem forSound = null;
                if (playlist.isValidIndex(itemIndex))
                {
                    forSound = playlist.getItem(itemIndex);
                }
                if (forSound != null)
                {
                    // Live streams have no file to save, so any sound type is refused with a
                    // message naming that type.
                    if (forSound.type.isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The result comes back as a RINGTONE_SET or ERROR local broadcast, which
                        // SetRingtoneReceiver is registered for in onStart.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.AUDIO_ITEM", forSound);
                        intent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // soundTypeName throws for any type other than the three RingtoneManager types, so
            // callers pass only those.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the total time text view to the specified string
     *
     * @param total The formatted text
     */
    private void setTotalTime(String total)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(total);
        }
    }

    /**
     * Plays the specified track in the {@link AudioService}
     *
     * @param index The track index
     */
    private void playTrack(int index)
    {
        // The index is set before the adapter lookup; the adapter item is used only to confirm the
        // position exists before anything is sent to the service.
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        // The service gets this list with start position 0 and auto-play off, then a play intent
        // carrying the index.
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing titleView makes the next updatePlayerUi take the title from the service
            // instead of keeping the one shown.
            titleView = null;
            // When not yet bound, the same intent binds the service, and the connect callback runs
            // updatePlayerUi; otherwise the UI is refreshed at once.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updatePlayerUi();
            }
        }
    }

    /**
     * Sets the current time text view to the specified string
     *
     * @param current The formatted text
     */
    private void setCurrentTime(String current)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(current);
        }
    }

    /**
     * Returns the type of event to record in analytics
     */
    private static String analyticsEvent()
    {
        // Returns "audio_event" on every call, since the mode is fixed.
        String mode = "Audio";
        return mode.toLowerCase() + "_event";
    }

    /**
     * Get the display name of a sound type
     */
    private String soundTypeName(int soundType)
    {
        // Display name for a RingtoneManager type; any other type throws IllegalArgumentException.
        switch (soundType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);

            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);

            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);

            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
    }

    /**
     * Sets the text of the track title
     *
     * @param title The text for the title
     */
    private void setTrackTitle(String title)
    {
        // statusText is updated even when the view is missing; it is saved with the instance state
        // and compared against the no_track string to decide when a new title may replace the
        // shown one.
        statusText = title;
        if (titleView == null)
        {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null)
        {
            titleView.setText(title);
        }
    }

    /**
     * Asks the PlaylistManager to expand the playlist from the resources
     */
    private void expandPlaylist()
    {
        // Sends EXPAND to the PlaylistManager so the list is rebuilt from the resource arrays and
        // saved; the result arrives as a PLAYLIST_EXPANDED or ERROR broadcast, which hides the
        // progress indicator again.
        Intent msgIntent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587478759_f503f8546c.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1587478759_f503f8546c_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1587478759_f503f8546c/playlist_8";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        // The built list with the current modes is handed to the PlaylistManager through its
        // static setter before the intent is started; the intent carries only resource ids, the
        // file name and the save flag.
        Audioplayer_1587478759_f503f8546c_PlaylistManager.setCurrentPlaylist(expander.build());
        msgIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1587478759_f503f8546c_track_files);
        msgIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1587478759_f503f8546c_track_titles);
        msgIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587478759_f503f8546c_track_descriptions);
        msgIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1587478759_f503f8546c_track_types);
        msgIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME", "Audioplayer_1587478759_f503f8546c_playlist.json");
        msgIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(msgIntent);

        // Shown at once if the menu exists, or remembered in progressPending until
        // onCreateOptionsMenu runs.
        showProgressIndicator();
    }

    /**
     * Refresh the items in the recycler view
     */
    private void refreshList()
    {
        // Puts this list into the adapter, creating the adapter on first use, restores the saved
        // scroll position and then runs any pending auto-play under the same rules as the connect
        // callback.
        if (recyclerView == null)
        {
            return;
        }
        // The adapter is created only once; later calls only swap its playlist.
        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(
                    this, this, this, playlist, R.layout.audio_list_row_audioplayer_1587478759_f503f8546c));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }
        // Scrolls back to the first fully visible row stored by saveListPosition.
        restoreListPosition();

        // Without a service nothing is played here; the connect callback repeats this check once
        // the service binds, which is the case during onCreate.
        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                // Auto-play happens only when the service reports isStopped(), or is paused on a
                // different list. A service paused on this same list stays paused.
                if (audioService.isStopped() || (audioService.isPaused() && !sameList))
                {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else
            {
                // Without a pending auto-play there is nothing to do; autoPlayPending is already
                // false on this path.
                if (!autoPlayPending)
                {
                    return;
                }
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameList))
                {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Gets the preferences holding the player's modes
     */
    private SharedPreferences getPrefs()
    {
        // A shared preferences file separate from getPreferences, which holds only the list
        // position and player state.
        return getSharedPreferences("com.ixlerel.dev425039.app689529.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Gets the repeat mode: saved, else from the playlist or service, else off
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        // loadSavedRepeatMode returns OFF when nothing is stored and null only when getPrefs
        // returns null, so the playlist and service fallbacks are reached only in that case.
        Playlist.RepeatMode mode = loadSavedRepeatMode();
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.repeatMode;
            }
            else if (audioService != null)
            {
                mode = audioService.getRepeatMode();
            }
            else
            {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Gets the shuffle mode: saved, else from the playlist or service, else sequential
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode mode = loadSavedShuffleMode();
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                mode = audioService.getShuffleMode();
            }
            else
            {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Load saved repeat mode
     *
     * @return The last recorded setting, or {@code null} if no preferences
     */
    private Playlist.RepeatMode loadSavedRepeatMode()
    {
        SharedPreferences prefs = getPrefs();
        // valueOf throws IllegalArgumentException if the stored text is not a RepeatMode name; a
        // missing key falls back to OFF.
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString(PODCAST_PREF_KEY_REPEAT_MODE, Playlist.RepeatMode.OFF.name())) : null;
    }

    /**
     * Load saved shuffle mode
     *
     * @return The last recorded setting, or {@code null} if no preferences
     */
    private Playlist.ShuffleMode loadSavedShuffleMode()
    {
        SharedPreferences prefs = getPrefs();
        // Same rule as the repeat mode: a missing key gives SEQUENTIAL and a name that is not a
        // ShuffleMode throws.
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString(PODCAST_PREF_KEY_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Restore list position
     */
    private void restoreListPosition()
    {
        // Reads the per-activity preferences written by saveListPosition, defaulting to row 0.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs == null)
        {
            return;
        }
        int listIndex = prefs.getInt("listIndex", 0);
        if (layoutManager != null)
        {
            layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Save list position and player state
     */
    private void saveListPosition()
    {
        // Called from onPause and before a refresh, so the list reopens near where the user left
        // it.
        if (layoutManager == null)
        {
            return;
        }
        // The first fully visible row; when none is fully visible, NO_POSITION is stored as 0.
        int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (listIndex == RecyclerView.NO_POSITION)
        {
            listIndex = 0;
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs == null)
        {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null)
        {
            return;
        }
        editor.putInt("listIndex", listIndex);
        if (playlist != null)
        {
            // Player state and current index are stored with the scroll position under the same
            // per-activity preferences.
            editor.putString("playerState", playlist.playerState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
    }

    /**
     * Resets the seekbar and the current time
     */
    private void resetSeekBar()
    {
        // Finds the seek bar if needed, sets it to 0 and shows 0:00.
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * True if the current playlist is the one loaded in the {@link AudioService}
     */
    private boolean isThisPlaylistPlaying()
    {
        // True whenever the service holds the same playlist, paused or stopped included, not only
        // while audio is playing.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Returns whether this app can write system settings
     */
    private boolean canWriteSettings()
    {
        // Before API 23 the permission is granted at install, so the check always passes there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Does this device have telephony support? Used to control some context menu options.
     *
     * @return {@code true} if a phone, false if WiFi-only
     */
    private boolean hasTelephony()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager counts as having telephony, so the ringtone option stays
        // available on that path.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks if external storage is available for read and write
     */
    private static boolean isExternalStorageMounted()
    {
        // Only MEDIA_MOUNTED passes; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and fails
        // the check.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void startTimeBlink()
    {
        if (timeBlinker != null)
        {
            timeBlinker.start();
        }
    }

    /**
     * Shows a progress indicator on the refresh item, or remembers to once the menu exists
     */
    private void showProgressIndicator()
    {
        // Expands the refresh item's action view as the progress sign, clearing progressPending
        // once it has been shown.
        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        }
        else
        {
            // The options menu is built after onCreate, so a request made during start-up waits
            // here for onCreateOptionsMenu.
            progressPending = true;
        }
    }

    /**
     * Hides the progress indicator
     */
    private void hideProgressIndicator()
    {
        // progressPending is cleared even when there is no menu item, so a delayed request is
        // dropped too.
        if (refreshMenuItem != null)
        {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressPending = false;
    }

    /**
     * Updates the player UI
     */
    private void updatePlayerUi()
    {
        // The seek bar is looked up again on each call, because onStop clears the cached
        // reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null)
        {
            return;
        }
        // When the service holds another list or none, the controls are reset to a disabled bar,
        // 0:00 times and the no_track title, and the blink is stopped.
        if (audioService == null || !isThisPlaylistPlaying())
        {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopTimeBlink();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        seekBar.setEnabled(true);
        if (audioService.isTrackLoaded())
        {
            seekBar.setMax(audioService.getDuration());
            // The service title is taken only when none is shown: the view was cleared, no text
            // was set, or the no_track text is up, so titles set by broadcasts are not
            // overwritten.
            if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
            {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int position = audioService.getCurrentPosition();
            if (position != -1)
            {
                seekBar.setProgress(position);
                setCurrentTime(TimeFormatter.format(position));
            }
            else
            {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }

            int duration = audioService.getDuration();
            setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");
            // Starts the one-second progress loop; each call while playing posts one more update.
            if (audioService.isPlaying())
            {
                seekBar.postDelayed(progressUpdater, 1000L);
            }
        }
        else
        {
            seekBar.setProgress(0);
        }
        // The listener is set again on each call; it seeks only while the service holds this list,
        // but the time label follows the thumb either way.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
            {
                if (fromUser && audioService != null)
                {
                    if (isThisPlaylistPlaying())
                    {
                        audioService.seekTo(progress);
                    }
                    setCurrentTime(TimeFormatter.format(progress));
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar bar)
            {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar bar)
            {
            }
        });

        // Uses the service's playing flag, which updatePlayPauseButtons further restricts to this
        // playlist.
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Save the playlist using the PlaylistManager service.
     */
    private void savePlaylist()
    {
        // Hands the current list to the PlaylistManager through its static setter, then asks it to
        // write the playlist file; the PLAYLIST_SAVED broadcast that follows needs no handling
        // here.
        Intent msgIntent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587478759_f503f8546c.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1587478759_f503f8546c_PlaylistManager.class);
        msgIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME", "Audioplayer_1587478759_f503f8546c_playlist.json");
        Audioplayer_1587478759_f503f8546c_PlaylistManager.setCurrentPlaylist(playlist);
        startService(msgIntent);
    }

    private void updateModeIndicators()
    {
        // Both indicators follow the stored modes rather than the list's own fields.
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Stops blinking of the current time and shows it
     */
    private void stopTimeBlink()
    {
        // Only acts when the time view has been found; the label is forced visible because the
        // blink may stop in its hidden phase.
        if (timeBlinker != null && currentTimeView != null)
        {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Item in the list has been clicked to play
     *
     * @param position The position of the item clicked
     */
    @Override
    public final void onItemClick(int position)
    {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0)
        {
            return;
        }

        playTrack(position);

        analyticsEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * Fill the context menu with eligible choices for the selected item
     *
     * @param menu The menu to fill
     * @param selectedPosition The position of a selected item
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int selectedPosition)
    {
        // Every entry is added with the action as group id and the position as item id, which
        // onContextItemSelected relies on.
        if (playlist == null || !playlist.isValidIndex(selectedPosition))
        {
            return;
        }
        AudioItem item = playlist.getItem(selectedPosition);
        if (item != null)
        {
            menu.setHeaderTitle(item.title);
            menu.add(MENU_GROUP_TRACK_INFO, selectedPosition, 0, R.string.audio_context_menu_track_info);
        }
        else
        {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // Ringtone needs both the feature switch and telephony; the other sound options depend
        // only on their switches.
        if (ringtoneEnabled && hasTelephony())
        {
            menu.add(MENU_GROUP_RINGTONE, selectedPosition, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationSoundEnabled)
        {
            menu.add(MENU_GROUP_NOTIFICATION_SOUND, selectedPosition, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmSoundEnabled)
        {
            menu.add(MENU_GROUP_ALARM_SOUND, selectedPosition, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled)
        {
            menu.add(MENU_GROUP_SHARE, selectedPosition, 0, R.string.audio_context_menu_share);
        }
        // The download, stop-download and delete-cache options appear only for cacheable items
        // that are not live streams.
        if (item != null && item.isCacheable() && !item.type.isLiveStream())
        {
            menu.add(MENU_GROUP_DOWNLOAD, selectedPosition, 0, R.string.audio_context_menu_download_and_play);
            menu.add(MENU_GROUP_DOWNLOAD_ONLY, selectedPosition, 0, R.string.audio_context_menu_download);
            menu.add(MENU_GROUP_STOP_DOWNLOAD, selectedPosition, 0, R.string.audio_context_menu_cancel_download);
            menu.add(MENU_GROUP_DELETE_CACHE, selectedPosition, 0, R.string.audio_context_menu_delete_cached_file);
        }
        menu.add(MENU_GROUP_PLAY, selectedPosition, 0, R.string.audio_context_menu_play);
        // Example: the service holds this list with current index 5; pressing on row 5 adds pause,
        // stop and rewind, while row 4 gets only play.
        if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition))
        {
            menu.add(MENU_GROUP_PAUSE, selectedPosition, 0, R.string.audio_context_menu_pause);
            menu.add(MENU_GROUP_STOP, selectedPosition, 0, R.string.audio_context_menu_stop);
            menu.add(MENU_GROUP_RESTART, selectedPosition, 0, R.string.audio_context_menu_rewind);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1587478759_f503f8546c_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * This is a top-level activity
     */
    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentResolver.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Back from the write-settings screen: if the permission is now granted and an action is
        // pending, the chain continues to the storage permission step; otherwise the pending
        // action is dropped.
        if (requestCode == REQUEST_MANAGE_WRITE_SETTINGS)
        {
            if (canWriteSettings())
            {
                // Permission granted, proceed to the next step
                if (pendingRequestCode != -1 && pendingRequestValue != -1)
                {
                    // requestSetAsSound may ask for storage permission next or, if it is already
                    // held, set the sound at once.
                    requestSetAsSound(pendingRequestCode, pendingRequestValue);
                }
            }
            else
            {
                pendingRequestCode = -1;
                pendingRequestValue = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View clickedView)
    {
        // Dispatches the music control buttons by view id.
        if (clickedView == null)
        {
            return;
        }
        switch (clickedView.getId())
        {
            case R.id.play:
                if (audioService != null)
                {
                    // Play always hands this list to the service and plays its current index, or
                    // index 0 when there is no list.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    startIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
                    startService(startIntent);
                    analyticsEvent();
                    getActivityTitleForAnalytics();
                }
                break;

            case R.id.pause:
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case R.id.stop:
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case R.id.prev:
                // When the service holds this list it moves to the previous track itself;
                // otherwise only this list's index moves back and the rows are redrawn, with
                // nothing played.
                if (isThisPlaylistPlaying())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.next:
                // Same split as prev: the service advances its own list, or this list advances
                // with a MANUAL reason and the rows are redrawn.
                if (isThisPlaylistPlaying())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.indicator_shuffle:
                // Toggle shuffle mode
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;

            case R.id.indicator_repeat:
                // Cycle repeat mode: off, one track, all tracks
                switch (getRepeatMode())
                {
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
        }
    }

    /**
     * Processes a context menu item choice
     *
     * @param item The chosen menu item
     * @return {@code true} if the item was consumed
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id holds the playlist position; -1 means the entry has no position and is left
        // to the superclass.
        int itemId = item.getItemId();
        if (itemId == -1)
        {
            return super.onContextItemSelected(item);
        }

        // Each group is one action; the position set in onCreateItemContextMenu selects the item.
        switch (item.getGroupId())
        {
            case MENU_GROUP_TRACK_INFO:
                // Only records the item and shows the loading dialog; the lookup itself starts in
                // onPrepareDialog.
                if (playlist != null)
                {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null)
                    {
                        pendingTrackItem = selected;
                        showDialog(DIALOG_SHOW_LOADING_TRACK_INFO);
                    }
                }
                break;

            case MENU_GROUP_RINGTONE:
                if (ringtoneEnabled)
                {
                    // Example: on API 23 or later without write-settings access, the user is first
                    // sent to the settings screen, then asked for storage permission, and only
                    // then is the sound set.
                    if (canWriteSettings())
                    {
                        requestSetAsSound(MY_PERMISSIONS_REQUEST_RINGTONE, itemId);
                    }
                    else
                    {
                        requestWriteSettingsPermission(MY_PERMISSIONS_REQUEST_RINGTONE, itemId);
                    }
                }
                break;

            case MENU_GROUP_NOTIFICATION_SOUND:
                if (notificationSoundEnabled)
                {
                    if (canWriteSettings())
                    {
                        requestSetAsSound(MY_PERMISSIONS_REQUEST_NOTIFICATION_SOUND, itemId);
                    }
                    else
                    {
                        requestWriteSettingsPermission(MY_PERMISSIONS_REQUEST_NOTIFICATION_SOUND, itemId);
                    }
                }
                break;

            case MENU_GROUP_ALARM_SOUND:
                if (alarmSoundEnabled)
                {
                    if (canWriteSettings())
                    {
                        requestSetAsSound(MY_PERMISSIONS_REQUEST_ALARM_SOUND, itemId);
                    }
                    else
                    {
                        requestWriteSettingsPermission(MY_PERMISSIONS_REQUEST_ALARM_SOUND, itemId);
                    }
                }
                break;

            case MENU_GROUP_SHARE:
                if (shareEnabled)
                {
                    // Shares the chosen item's text, or the app name line when that text is empty;
                    // a missing list or item shows an error instead.
                    Intent shareIntent = null;
                    if (playlist != null)
                    {
                        AudioItem selected = playlist.getItem(itemId);
                        if (selected != null)
                        {
                            // Uses the same builder as the options-menu share, so web URLs carry
                            // their address.
                            String text = buildNowPlayingText(selected);
                            // If the text is empty, use the app label
                            String shareText = text.length() == 0
                                    ? getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId)) : text;
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null)
                    {
                        startActivity(shareIntent);
                    }
                }
                break;

            case MENU_GROUP_DOWNLOAD:
                if (playlist != null)
                {
                    AudioItem selected = playlist.getItem(itemId);
                    // Downloads the item and plays it when the download finishes, through a
                    // prepared PendingIntent that restarts AudioService on this list.
                    if (selected != null && selected.isCacheable() && !selected.type.isLiveStream())
                    {
                        // Download and play when done
                        int requestCode = RequestCodes.next();
                        // The play intent carries the index, player type 0, the playlist id, the
                        // PlaylistManager action prefix and, when set, the title, plus a nested
                        // PendingIntent that reloads the playlist file.
                        Playlist currentList = playlist;
                        String titleExtra = selected.title;

                        // The intent names AudioService directly, because it may fire while this
                        // activity is gone.
                        Intent playIntent = new Intent("com.ixlerel.dev425039.app689529.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
                        if (currentList != null)
                        {
                            playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_ID", currentList.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1587478759_f503f8546c_PlaylistManager.getActionPrefix());
                        if (titleExtra != null && !titleExtra.isEmpty())
                        {
                            playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TITLE", titleExtra);
                        }

                        Intent loadIntent = Audioplayer_1587478759_f503f8546c_PlaylistManager.createLoadIntent(this, "Audioplayer_1587478759_f503f8546c_playlist.json");
                        // Each PendingIntent gets its own request code from
                        // RequestCodes.next(). The system treats PendingIntents that differ
                        // only in extras as the same, so a shared code could hand back an earlier
                        // intent with its old extras.
                        playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (pendingIntent != null)
                        {
                            // With the cache service bound the download is started directly;
                            // otherwise a DOWNLOAD intent with AUTOPLAY true and the same
                            // PendingIntent is sent.
                            if (audioCacheService != null)
                            {
                                audioCacheService.startDownload(selected.uri, false, true, pendingIntent);
                            }
                            else
                            {
                                Intent intent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", selected.uri);
                                intent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }
                            analyticsEvent();
                            getActivityTitleForAnalytics();
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case MENU_GROUP_DOWNLOAD_ONLY:
                if (playlist != null)
                {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null && selected.isCacheable() && !selected.type.isLiveStream())
                    {
                        // Download without playback; same bound-or-intent choice as above, with
                        // AUTOPLAY false.
                        if (audioCacheService == null)
                        {
                            Intent intent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", selected.uri);
                            intent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                        else
                        {
                            audioCacheService.download(selected.uri);
                        }
                    }
                }
                break;

            case MENU_GROUP_STOP_DOWNLOAD:
                // Cancelling a download needs the bound cache service; unlike download and delete,
                // there is no intent path here.
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null)
                    {
                        audioCacheService.cancelDownload(selected.uri);
                    }
                }
                break;

            case MENU_GROUP_PLAY:
            case MENU_GROUP_RESUME:
                // Play and resume both restart the track from the service's start position through
                // playTrack.
                playTrack(itemId);
                analyticsEvent();
                getActivityTitleForAnalytics();
                break;

            case MENU_GROUP_PAUSE:
                // Pause and stop apply only when the service holds this list and the index is the
                // current track.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                {
                    audioService.startPosition = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case MENU_GROUP_STOP:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                {
                    audioService.startPosition = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case MENU_GROUP_RESTART:
                if (audioService != null && playlist != null)
                {
                    // Rewind: for the service's current track it seeks to 0 and, when the cache
                    // service is bound, resets the stored progress; for other rows only the stored
                    // progress is reset, which needs the cache service.
                    boolean resetAdapter = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                    {
                        audioService.startPosition = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                        {
                            audioCacheService.setProgress2(playlist.getUri(itemId), 0);
                        }
                        resetAdapter = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setProgress2(playlist.getUri(itemId), 0);
                        resetAdapter = true;
                    }
                    // Rows are redrawn only when something was reset, so shown progress matches
                    // the new value.
                    if (resetAdapter)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case MENU_GROUP_DELETE_CACHE:
                if (playlist != null)
                {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null)
                    {
                        // Deletes the cached file through the bound service or, when unbound,
                        // through a DELETE intent.
                        if (audioCacheService == null)
                        {
                            Intent intent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", selected.uri);
                            startService(intent);
                        }
                        else
                        {
                            audioCacheService.delete(selected.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group reports consumption, even when its checks left nothing to do.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Builds the controls, restores saved state, decides how the playlist is obtained and
        // applies the first colors; service binding waits for onStart.
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1587478759_f503f8546c_activity_title);

        // The music controls are inflated into their stub; if inflation yields nothing the stub is
        // hidden.
        ViewStub musicBar = (ViewStub) findViewById(R.id.music_controls);
        if (musicBar != null)
        {
            musicBar.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id from the inflated layout's own root rather than overriding it.
            musicBar.setInflatedId(View.NO_ID);
            if (musicBar.inflate() == null)
            {
                musicBar.setVisibility(View.GONE);
            }
        }
        // The activity handles clicks for play, pause, prev, next and the two indicators; any of
        // them missing from the layout is skipped.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
        {
            shuffleIndicator.setOnClickListener(this);
        }

        ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
        {
            repeatIndicator.setOnClickListener(this);
        }

        // The recycler view is not null-checked and later methods call getAdapter on it directly,
        // so the layout must contain it.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved once; the share paths use it for the app name fallback.
        if (appNameResId == -1)
        {
            appNameResId = AppInfo.getAppNameResId(this);
        }

        boolean restoringTrackInfo;
        // Restores the track info, the progress and refresh flags and the title; the keys must
        // match those written in onSaveInstanceState.
        if (savedInstanceState != null)
        {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A saved pending item means a lookup was under way, which counts as restoring track
            // info for the load below.
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null)
            {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            // Restored so a progress indicator that was showing or waiting reappears after
            // rotation.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            restoringTrackInfo = false;
        }

        // Example: a launch carrying AutoPlayTrack 2 queues track 2; a launch from a notification
        // or a recreation never sets autoPlayPending.
        Intent intent = getIntent();
        boolean fromNotification;
        if (intent != null)
        {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        else
        {
            fromNotification = false;
        }
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // Starts a load only when the PlaylistManager is not already loading; otherwise its
        // broadcast will deliver the list.
        if (!Audioplayer_1587478759_f503f8546c_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audioplayer_1587478759_f503f8546c_track_types,
                    R.array.Audioplayer_1587478759_f503f8546c_track_files);

            if (playlistExpandable)
            {
                refreshNeeded = true;

                // Reload at most once per day, unless track info is being shown
                startPlaylistLoad(!showingTrackInfo && !restoringTrackInfo ? ONE_DAY_MILLISECS : 0L);
            }
            else
            {
                // A list that is not expandable is built straight from the resource arrays with
                // the saved modes.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1587478759_f503f8546c/playlist_8";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(
                        this,
                        R.array.Audioplayer_1587478759_f503f8546c_track_files,
                        R.array.Audioplayer_1587478759_f503f8546c_track_titles,
                        R.array.Audioplayer_1587478759_f503f8546c_track_descriptions,
                        R.array.Audioplayer_1587478759_f503f8546c_track_types);
                resourceExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.ownerClassName = getClass().getName();
                playlist = resourceExpander.build();

                // audioService is still null in onCreate, so this only fills the adapter;
                // auto-play waits for the connect callback.
                refreshList();
            }
        }
        else
        {
            // A load is already running: a fresh launch recomputes the expandable flags, a
            // recreation keeps its restored ones, and an expand in progress shows the indicator.
            if (savedInstanceState == null)
            {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Audioplayer_1587478759_f503f8546c_track_types,
                        R.array.Audioplayer_1587478759_f503f8546c_track_files);
            }
            if (Audioplayer_1587478759_f503f8546c_PlaylistManager.isExpanding(this))
            {
                showProgressIndicator();
            }
        }

        // Allow the volume keys to change music volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The rotation is read from the default display at creation.
        Display orientationDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (orientationDisplay != null)
        {
            displayRotation = orientationDisplay.getRotation();
        }
        // -1 takes the icon color from the toolbar theme until onToolbarSwatchReady supplies one.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        // Builds the two track dialogs; other ids go to the superclass.
        switch (id)
        {
            case DIALOG_SHOW_TRACK_INFO:
                // The inflated view is kept so onPrepareDialog can fill it each time the dialog is
                // shown.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case DIALOG_SHOW_LOADING_TRACK_INFO:
                // The loading dialog's cancel stops the running lookup and removes the dialog, so
                // the next request creates it afresh.
                ProgressDialog progDialog = new ProgressDialog(this);
                dialog = progDialog;
                progDialog.setMessage(getString(R.string.getting_track_info));
                progDialog.setIndeterminate(true);
                progDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface)
                    {
                        // With no task running, cancelling leaves the fields untouched.
                        if (metadataTask != null)
                        {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_SHOW_LOADING_TRACK_INFO);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Share becomes an always-visible action when shareVisible; refresh stays only when
        // refreshNeeded, and a waiting progress request is replayed once the item exists.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareVisible)
        {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null)
            {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null)
                {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        // Holding the item lets showProgressIndicator expand it; removing it also clears the
        // reference.
        if (refreshNeeded)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending)
            {
                showProgressIndicator();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy()
    {
        // Stops the lookup and drops the service reference; unbinding and unregistering already
        // happened in onStop.
        if (metadataTask != null)
        {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrackItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Items not consumed here fall through to the superclass.
        boolean consumed;
        switch (item.getItemId())
        {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;

            case R.id.refresh:
                // The scroll position is stored before the list is rebuilt, so refreshList can
                // restore it when the expanded list arrives.
                saveListPosition();
                expandPlaylist();
                analyticsEvent();
                getActivityTitleForAnalytics();
                consumed = true;
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                    break;
                }
                consumed = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    consumed = true;
                    break;
                }
                consumed = false;
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    consumed = true;
                    break;
                }
                consumed = false;
                break;

            case R.id.share:
                String shareText = "";
                // With a loaded track the text comes from the service's now-playing text, skipped
                // when it is the no_track text, plus the uri for web items. Example: "Song" from a
                // web item with uri "u" gives the listening_to line for "Song", then " u".
                if (audioService != null && audioService.isTrackLoaded())
                {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
                    {
                        shareText = getString(R.string.listening_to, trackTitle);
                    }
                    // The uri is appended even when no title text was found, giving just the
                    // address.
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isWebUrl())
                    {
                        if (shareText.length() > 0)
                        {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    // Without a loaded track, the current item of this list is described instead.
                    shareText = buildNowPlayingText(playlist.getCurrentItem());
                }
                // If the text is empty, use the app label
                String text = shareText.length() == 0
                        ? getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId)) : shareText;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                consumed = true;
                break;

            // Both shuffle entries set the mode but report not consumed, so the superclass also
            // sees the item.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                consumed = false;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                consumed = false;
                break;

            case R.id.stop:
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                consumed = true;
                break;

            default:
                consumed = false;
                break;
        }
        // Short-circuits, so the superclass runs only for items not consumed above.
        return consumed || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saving here, while the layout manager still has its rows, keeps the list position for
        // the next refreshList.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // Runs on every showDialog: the info dialog is filled from the fields, and the loading
        // dialog starts the lookup.
        if (id == DIALOG_SHOW_TRACK_INFO)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                // A missing or empty title shows the track_has_no_title text.
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                            ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream stats and description each show their heading,
                // divider line and text only when the value is non-empty, and hide all three
                // otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the description has been laid out;
                        // scrolling earlier would clamp to the old content height.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_SHOW_LOADING_TRACK_INFO)
        {
            // The task is chosen by source. Live streams use ShoutcastInfoTask, assets
            // AssetInfoTask on an opened file descriptor, and everything else UrlInfoTask. The stream
            // task reports to loadTrackInfo, the others to the _ItemTrackInfoCallback, which shows
            // the file's tags.
            final AudioItem item = pendingTrackItem;
            // With no pending item the loading dialog is removed through a post, so the removal
            // happens after this prepare call returns.
            if (item != null)
            {
                if (item.type.isLiveStream())
                {
                    // A stream that failed last time is not queried again and goes straight to an
                    // empty result.
                    if (isDifferentFromLastBad(item.uri))
                    {
                        pendingTrackItem = item;
                        ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(new TrackInfoListener()
                        {
                            @Override
                            public void onResult(DownloadResult result)
                            {
                                loadTrackInfo(item, result);
                            }
                        });
                        metadataTask = shoutcastTask;
                        shoutcastTask.execute(new String[] {item.uri});
                        return;
                    }
                    // The empty result makes applyTrackInfo show only the item title, and
                    // lastBadHtml stays unchanged because the result is not null.
                    loadTrackInfo(item, DownloadResult.empty());
                    return;
                }

                // Files and URLs report through the item callback, which receives this activity
                // and the item.
                pendingTrackItem = item;
                TrackInfoListener listener = new Audioplayer_1587478759_f503f8546c_ItemTrackInfoCallback(this, item);
                if (item.isAsset())
                {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    metadataTask = assetTask;
                    // openFd throws IOException, for instance when the asset is missing or stored
                    // compressed; the dialog then shows the item's own info without tags.
                    try
                    {
                        String fileName = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // The asset path is the playlist folder joined to the item uri, e.g.
                        // folder "music" and uri "a.mp3" give "music/a.mp3". A null or empty
                        // folder, or no playlist yet after a restore, leaves the uri alone.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
                        return;
                    }
                    catch (IOException e)
                    {
                        // The catch clears the task and item first, then shows the info dialog
                        // with what the item alone provides.
                        e.printStackTrace();
                        metadataTask = null;
                        pendingTrackItem = null;
                        if (handler != null)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    removeDialog(DIALOG_SHOW_LOADING_TRACK_INFO);
                                    applyTrackInfo(item, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_SHOW_TRACK_INFO);
                                }
                            });
                        }
                        return;
                    }
                }
                // Items that are neither live streams nor assets are read from their uri.
                UrlInfoTask urlTask = new UrlInfoTask(listener);
                metadataTask = urlTask;
                urlTask.execute(new String[] {item.uri});
                return;
            }
            // Reached only when no item was pending.
            if (handler != null)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        removeDialog(DIALOG_SHOW_LOADING_TRACK_INFO);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Checks the submenu entry matching each stored mode, so the radio groups reflect shuffle
        // and repeat when the menu opens.
        MenuItem subMenuItem = menu.findItem(R.id.shuffle_mode);
        if (subMenuItem != null)
        {
            SubMenu subMenu = subMenuItem.getSubMenu();
            if (subMenu != null)
            {
                int shuffleId = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleItem = subMenu.findItem(shuffleId);
                if (shuffleItem != null)
                {
                    shuffleItem.setChecked(true);
                }
            }
        }

        subMenuItem = menu.findItem(R.id.repeat_mode);
        if (subMenuItem != null)
        {
            SubMenu subMenu = subMenuItem.getSubMenu();
            if (subMenu != null)
            {
                int repeatId = R.id.repeat_mode_off;
                // OFF and any other value check the off entry.
                switch (getRepeatMode())
                {
                    case ONE_TRACK:
                        repeatId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem repeatItem = subMenu.findItem(repeatId);
                if (repeatItem != null)
                {
                    repeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the first grant result is checked, since each request asks for one permission.
        switch (requestCode)
        {
            case MY_PERMISSIONS_REQUEST_RINGTONE:
                // The index comes from pendingRequestValue, set when the request was made.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingRequestValue, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case MY_PERMISSIONS_REQUEST_NOTIFICATION_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingRequestValue, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case MY_PERMISSIONS_REQUEST_ALARM_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingRequestValue, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Cleared for every code, granted or denied, so a later settings result cannot replay the
        // action.
        pendingRequestCode = -1;
        pendingRequestValue = -1;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable lists reload on restart: an EXPANDED status re-expands from resources
        // and a SAVED status reloads the file with the one-day limit; any other status does
        // nothing.
        if (playlistExpandable)
        {
            AdManager.reset();
            // The PlaylistManager's stored status decides which reload runs.
            PlaylistStatus status = Audioplayer_1587478759_f503f8546c_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED)
            {
                startPlaylistLoad(ONE_DAY_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The keys written here are the ones onCreate reads back and must stay identical in both
        // places.
        if (pendingTrackItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        // Saved even when null, so a recreation keeps skipping a stream that already failed.
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog shows; otherwise it
        // is not written and restores as 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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
        // Progress and refresh flags are saved so the menu state survives rotation.
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The player type is read from preferences on each start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds the player with a START intent and the cache service; the flags keep a second
        // start from binding again while a connect is pending.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent startIntent = new Intent("com.ixlerel.dev425039.app689529.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
            bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
            // The cache binding is made together with the player binding; its connect starts the
            // cache sync.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered once per start and cleared in onStop, so the null checks
        // keep it from being registered twice.
        if (audioServiceReceiver == null)
        {
            IntentFilter audioFilter = new IntentFilter("com.ixlerel.dev425039.app689529.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.ERROR");
            // Local broadcasts only reach receivers registered with this LocalBroadcastManager,
            // within this process.
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioFilter);
            }
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter setRingtoneFilter = new IntentFilter("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.ixlerel.dev425039.app689529.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev425039.app689529.Audioplayer_1587478759_f503f8546c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478759_f503f8546c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478759_f503f8546c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478759_f503f8546c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478759_f503f8546c.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }

        // The cache service provides its own filter.
        if (audioCacheServiceReceiver == null)
        {
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            localBroadcastManager.registerReceiver(audioCacheServiceReceiver, AudioCacheService.broadcastFilter());
        }

        // Until the service connects this shows the no_track state; the connect callback repeats
        // the update.
        updatePlayerUi();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Saves an expandable playlist unless the PlaylistManager is already saving it.
        if (playlistExpandable && !Audioplayer_1587478759_f503f8546c_PlaylistManager.isSaving(this))
        {
            savePlaylist();
        }

        // Cancelling lets the task's loop stop early and skips its onPostExecute redraw.
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbind from the player service; playback continues in the service
        if (serviceBound || bindRequested)
        {
            // Guarded because unbindService throws IllegalArgumentException for a connection that
            // was never bound; both connections are released together.
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
            unbindService(cacheConnection);
            cacheBound = false;
        }

        // Receivers are unregistered and cleared so onStart registers fresh ones.
        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        if (audioCacheServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // The cached views are dropped so setTrackTitle and updatePlayerUi look them up again
        // after the next start.
        titleView = null;
        seekBar = null;
        // Hiding also clears progressPending, so a request still waiting for the menu is dropped.
        hideProgressIndicator();
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor)
    {
        // A background of -1 means no color was supplied and the controls keep theirs; the
        // foreground is passed on, where -1 means take the color from the theme.
        if (backgroundColor != -1)
        {
            toolbarColor = backgroundColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null)
            {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        // Recolors every control, including the shuffle and repeat indicators, with the new
        // foreground.
        applyThemeColors(foregroundColor);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void setContentView()
    {
        // The layout must contain the music_controls stub, the recycler, the control buttons and
        // the ad container that onCreate looks up.
        setContentView(R.layout.audio_main);
    }

    /**
     * The BroadcastReceiver for actions from the SetRingtoneService
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.ixlerel.dev425039.app689529.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * The BroadcastReceiver for actions from the PlaylistManager
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Handles the PlaylistManager broadcasts: a loaded or expanded list replaces this one
            // and is reconciled with the service, a missing file triggers an expand, and an expand
            // error hides the progress indicator.
            String action = intent.getAction();
            if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478759_f503f8546c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Worked out before playlist is replaced, because it compares the service's list
                // with the old list.
                boolean pushToService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // The stored modes are read first and applied to the loaded list, so the file's
                // own modes do not override the user's choice.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedList = Audioplayer_1587478759_f503f8546c_PlaylistManager.getCurrentPlaylist();
                if (loadedList != null)
                {
                    // The loaded list replaces this one before it is reconciled, shown, indicated
                    // and saved again.
                    playlist = loadedList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Lets the new list take over the playing index and state, and hands it to the
                    // service when the service holds the same playlist.
                    syncPlaylistAfterLoad(playlist);
                    refreshList();
                    updateModeIndicators();
                    savePlaylist();
                    // When the service held no list or the same playlist, it is given the new list
                    // with start position 0.
                    if (pushToService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updatePlayerUi();
                    if (audioService != null && isThisPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused)
                    {
                        startTimeBlink();
                    }
                }
            }
            else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478759_f503f8546c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // No stored file could be used, so the list is rebuilt from resources; the result
                // comes back as PLAYLIST_EXPANDED.
                expandPlaylist();
            }
            else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478759_f503f8546c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Handled like a load, except that it is not saved again here and the player UI is
                // not refreshed; the progress indicator is hidden whether or not a list arrived.
                boolean pushToService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedList = Audioplayer_1587478759_f503f8546c_PlaylistManager.getCurrentPlaylist();
                if (loadedList != null)
                {
                    playlist = loadedList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistAfterLoad(playlist);
                    refreshList();
                    updateModeIndicators();
                    // The expanded list goes to the service under the same rule as a loaded one.
                    if (pushToService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // Ends the indicator started by expandPlaylist.
                hideProgressIndicator();
            }
            else if (!"com.ixlerel.dev425039.app689529.Audioplayer_1587478759_f503f8546c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev425039.app689529.Audioplayer_1587478759_f503f8546c.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // Only ERROR broadcasts reach this branch. The STATUS extra is parsed with
                // valueOf, so it must be a PlaylistStatus name; a null extra is skipped.
                String playlistStatus = intent.getStringExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.STATUS");
                if (playlistStatus != null)
                {
                    // Only ERROR_EXPANDING hides the indicator; other statuses leave the UI as it
                    // is.
                    switch (PlaylistStatus.valueOf(playlistStatus))
                    {
                        case ERROR_EXPANDING:
                            hideProgressIndicator();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * The BroadcastReceiver for actions from the AudioCacheService
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * The BroadcastReceiver for actions from the AudioService
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Handles the AudioService broadcasts: state changes, position, now-playing text and
            // errors, but only while the service holds this playlist.
            String action = intent.getAction();

            // If this list is not the one that's playing, ignore the broadcasts
            if (!isThisPlaylistPlaying())
            {
                return;
            }

            // Each state updates the title, buttons, seek bar and blink, and then the rows are
            // redrawn.
            if ("com.ixlerel.dev425039.app689529.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
                // valueOf throws when the STATE extra is missing or not a PlaybackState name, so
                // the service must always send it.
                switch (AudioService.PlaybackState.valueOf(state))
                {
                    // Preparing shows the new title and the pause button and starts the bar at
                    // 0:00.
                    case Preparing:
                        if (audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    // Stopped resets the bar and clears the title, keeping the no_track text if
                    // that is what is shown.
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;

                    // Playing runs the full UI update, which also restarts the progress loop.
                    case Playing:
                        updatePlayerUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;

                    // Paused blinks the time label until the next Playing, Preparing or Stopped
                    // state.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;

                    default:
                        break;
                }
                // Rows are redrawn after any state change so their play indicators follow the new
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev425039.app689529.broadcast.POSITION_CHANGED".equals(action))
            {
                // A missing SEEK_POSITION extra counts as 0.
                if (seekBar != null)
                {
                    int position = intent.getIntExtra("com.ixlerel.dev425039.app689529.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.ixlerel.dev425039.app689529.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // Example: an empty text shows no_track; a real text arriving while the service is
                // stopped and a real title is up blanks the title instead; otherwise the text is
                // shown.
                String text = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0)
                {
                    text = getString(R.string.no_track);
                }
                else if (audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && !statusText.equals(getString(R.string.no_track)))
                {
                    // Keeps a stopped player from reviving an old title.
                    text = "";
                }
                setTrackTitle(text);
            }
            else if (!"com.ixlerel.dev425039.app689529.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev425039.app689529.broadcast.ERROR".equals(action))
            {
                // The error message replaces the title; TRACK_CHANGED broadcasts pass through with
                // no handling.
                String message = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Brings the cache states of the playlist items in line with the cache files and the player
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Must be set before execute; every field access goes through this reference to the
         * activity.
         */
        Audioplayer_1587478759_f503f8546c outerActivity;

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // doInBackground reads the activity's fields from the task's background thread.
            Playlist list = outerActivity.playlist;
            boolean updated = false;
            // Without a list or a bound cache service nothing is changed and false is returned.
            if (list != null && outerActivity.audioCacheService != null)
            {
                boolean cacheEnabled = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownloadEnabled();

                if (outerActivity.audioService != null)
                {
                    // With a player, the playlist's items are compared against the service's
                    // current item when the service holds this list.
                    boolean isCurrentList = outerActivity.playlist.isSamePlaylist(outerActivity.audioService.getPlaylist());
                    // For another list the comparison uses AudioItem.empty(), and isCurrentList is
                    // false, so no item is treated as current.
                    AudioItem currentItem = isCurrentList ? outerActivity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = outerActivity.playlist.size();
                    // The loop checks isCancelled on each pass, so onStop's cancel ends it early.
                    for (int index = 0; index < count && !isCancelled(); index++)
                    {
                        AudioItem item = outerActivity.playlist.getItem(index);
                        if (item == null)
                        {
                            continue;
                        }
                        String uri = item.uri;
                        // Decides below whether a playing or streaming state belongs to this item.
                        boolean isCurrent = item.matches(currentItem);

                        if (outerActivity.audioCacheService.isTracked(uri))
                        {
                            CacheItem cacheItem = outerActivity.audioCacheService.getItem(uri);
                            // A pinned entry is unpinned when caching is off or its file is gone;
                            // a downloaded unpinned entry is pinned when the file exists and
                            // caching is on, otherwise reset to NONE.
                            if (cacheItem.pinned)
                            {
                                if (!(cacheEnabled && outerActivity.cachedFileExists(cacheItem.fileName)))
                                {
                                    outerActivity.audioCacheService.setPinned(uri, false);
                                    updated = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                            {
                                // Example: a DOWNLOADED entry whose file was deleted is reset to
                                // NONE, and one with its file present is pinned.
                                if (cacheEnabled && outerActivity.cachedFileExists(cacheItem.fileName))
                                {
                                    outerActivity.audioCacheService.setPinned(uri, true);
                                }
                                else
                                {
                                    outerActivity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                }
                                updated = true;
                            }
                            // The state is read back from the same CacheItem after the pin updates
                            // above.
                            CacheItem.CacheState cacheState = cacheItem.state;
                            // With auto-download on, a QUEUED item that is cacheable and not a
                            // live stream is downloaded now.
                            if (autoDownload && cacheState == CacheItem.CacheState.QUEUED)
                            {
                                if (item.isCacheable() && !item.type.isLiveStream())
                                {
                                    outerActivity.audioCacheService.download(item.uri);
                                }
                            }
                            else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                    && (!isCurrentList || !isCurrent))
                            {
                                outerActivity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                updated = true;
                            }
                        }

                        // The service's current item in this list gets STREAMING, PLAYING or
                        // PAUSED from the player's state; a stopped player leaves it alone.
                        if (isCurrentList && isCurrent)
                        {
                            if (outerActivity.audioService.isPlaying())
                            {
                                if (outerActivity.audioService.isStreaming())
                                {
                                    outerActivity.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                }
                                else
                                {
                                    outerActivity.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                }
                                updated = true;
                            }
                            else if (outerActivity.audioService.isPaused())
                            {
                                outerActivity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
                else
                {
                    // Without a player only pins are reconciled; states are not changed.
                    int count = outerActivity.playlist.size();
                    for (int index = 0; index < count && !isCancelled(); index++)
                    {
                        AudioItem item = outerActivity.playlist.getItem(index);
                        if (item == null)
                        {
                            continue;
                        }
                        String uri = item.uri;
                        if (outerActivity.audioCacheService.isTracked(uri))
                        {
                            CacheItem cacheItem = outerActivity.audioCacheService.getItem(uri);
                            // A pinned entry with its file present and caching on needs nothing;
                            // otherwise it is unpinned.
                            if (cacheItem.pinned)
                            {
                                if (cacheEnabled && outerActivity.cachedFileExists(cacheItem.fileName))
                                {
                                    continue;
                                }
                                outerActivity.audioCacheService.setPinned(uri, false);
                            }
                            else
                            {
                                // Only DOWNLOADED entries are checked among the unpinned ones.
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                {
                                    continue;
                                }
                                if (cacheEnabled && outerActivity.cachedFileExists(cacheItem.fileName))
                                {
                                    outerActivity.audioCacheService.setPinned(uri, true);
                                }
                                else
                                {
                                    outerActivity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                }
                            }
                            // Reached for any tracked entry that was not skipped above, marking
                            // that the rows need redrawing.
                            updated = true;
                        }
                    }
                }
            }
            else if (outerActivity.playlist != null)
            {
                AudioCacheService service = outerActivity.audioCacheService;
            }
            return updated;
        }

        @Override
        protected void onCancelled()
        {
        }

        @Override
        protected void onPostExecute(Boolean updated)
        {
            // Rows are redrawn only after an uncancelled pass that changed something.
            if (!isCancelled() && updated && outerActivity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = outerActivity.recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
