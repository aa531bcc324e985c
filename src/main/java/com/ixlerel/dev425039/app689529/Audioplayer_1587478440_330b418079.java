package com.ixlerel.dev425039.app689529;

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

public class Audioplayer_1587478440_330b418079
  extends AndromoActivity
  implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextMenuListener
{
  private static boolean enabledFlag = true;
  /**
   * Shared by every instance; isParentReachable asks it whether the parent screen can be reached.
   */
  private static AndromoActivity.ParentResolver parentResolver = new AndromoActivity.ParentResolver();
  /**
   * Tint for play, pause, previous and next, and colour of the title and time texts; applyColors
   * replaces it once the toolbar theme or swatch is known.
   */
  private int activeColor = -536870913;
  /**
   * Tint for the shuffle and repeat indicators when their mode is off; applyColors derives it from
   * activeColor through the toolbar theme.
   */
  private int inactiveColor = -536870913;
  /**
   * Together with alarmEnabled, notificationEnabled and shareEnabled, decides both which
   * context-menu items are added and whether a selected one is acted on.
   */
  private boolean ringtoneEnabled = true;
  private boolean alarmEnabled = true;
  /**
   * Set only in onServiceConnected and cleared in onDestroy, so between those it may still refer
   * to a service whose connection has dropped; nearly every use checks it for null.
   */
  private AudioService audioService;
  private AudioServiceReceiver audioServiceReceiver;
  private AudioCacheServiceReceiver audioCacheServiceReceiver;
  private AudioCacheService audioCacheService;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * Visibility the blinker applies on its next tick; flipped after every tick.
   */
  private boolean blinkVisible = false;
  /**
   * While paused, the elapsed-time text blinks between VISIBLE and INVISIBLE; INVISIBLE keeps
   * the view's space, so the control bar does not shift. hideBlinker sets VISIBLE when it stops
   * the blinker, so the text is not left hidden.
   */
  private Blinker blinker = new Blinker(new Runnable()
  {
    @Override
    public final void run()
    {
      // The time view is looked up lazily by setCurrentTimeText, so the blinker does nothing until
      // that lookup has succeeded.
      if (currentTimeView != null) {
        TextView view;
        int visibility;
        if (blinkVisible) {
          view = currentTimeView;
          visibility = View.VISIBLE;
        } else {
          view = currentTimeView;
          visibility = View.INVISIBLE;
        }
        view.setVisibility(visibility);
        blinkVisible = !blinkVisible;
      }
    }
  });
  /**
   * Polls the service once a second for the playback position and moves the seek bar and
   * elapsed-time text to it.
   */
  private Runnable progressUpdater = new Runnable()
  {
    @Override
    public final void run()
    {
      if (audioService != null) {
        if (seekBar != null) {
          int position = audioService.getCurrentPosition();
          // A position of -1 means the service has none; the text then reads 0:00.
          if (position != -1) {
            seekBar.setProgress(position);
            setCurrentTimeText(TimeFormatter.format(position));
          } else {
            seekBar.setProgress(position);
            setCurrentTimeText("0:00");
          }
          // Rescheduling only while playing ends the loop on pause or stop; updatePlaybackUi posts
          // it again when playback is running.
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000L);
          }
          return;
        }
        isSeekBarLoggingEnabled();
      }
    }
  };
  /**
   * True between the cache service's connect and disconnect callbacks and reset in onStop.
   */
  private boolean cacheBound;
  /**
   * The running reconciliation task, started on each cache-service connection and cancelled in
   * onStop.
   */
  private CacheSyncTask cacheSyncTask;
  /**
   * Connection to the playback service; on connect it refreshes the controls, reconciles this
   * screen's playlist with the one the service holds, and may start automatic playback.
   */
  private ServiceConnection playerConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      // The binder is cast to LocalBinder, so the service must run in this process and hand back
      // that binder type.
      audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
      serviceBound = true;
      updatePlaybackUi();
      isSeekBarLoggingEnabled();
      if (audioService != null && isCurrentPlaylistPlaying()
          && audioService.getState() == AudioService.PlaybackState.Paused) {
        startBlinker();
      }
      // Three cases: the service holds the same non-empty list, which is adopted here so both
      // sides share one instance with its current index and state; the service holds no list or an
      // empty one, which is replaced by ours; or it holds a different non-empty list, which is
      // left playing.
      if (playlist != null && audioService != null) {
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null && servicePlaylist.size() != 0) {
          if (playlist.isSamePlaylist(servicePlaylist)) {
            playlist = servicePlaylist;
            audioService.startPosition = 0;
            audioService.setAutoPlay(isCacheSyncEnabled());
            isCacheSyncEnabled();
            // The adapter is switched to the service's instance as well, so list rows show the
            // position the service is really at.
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        } else {
          audioService.setPlaylist(playlist);
          audioService.startPosition = 0;
          audioService.setAutoPlay(isCacheSyncEnabled());
        }
        isCacheSyncEnabled();
        // A track index from the launching intent takes priority over the play-first flag. Both
        // are cleared after use, so a later reconnect does not start playback again. As in
        // refreshPlaylistView, only a stopped service, or one paused on a different list, starts.
        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        boolean mayStart = audioService.isStopped() || audioService.isPaused() && !samePlaylist;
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
      // The mode lookups may fall back to the service, so the indicators are redrawn now that it
      // is known.
      updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      // Only the flag is cleared; audioService keeps its old reference until onDestroy.
      serviceBound = false;
    }
  };
  /**
   * Connection to the cache service; on connect it points the service at its data files and starts
   * a CacheSyncTask against this screen's playlist.
   */
  private ServiceConnection cacheConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      audioCacheService = (AudioCacheService) ((LocalBinder) binder).serviceRef.get();
      cacheBound = true;
      // The shared cache file is selected before this screen's own file is queued, and both happen
      // before the sync task reads the service.
      audioCacheService.switchTo("audio_cache.dat");
      audioCacheService.queueLoad("Audioplayer_1587478440_330b418079_cache.dat");
      isCacheSyncEnabled();
      cacheSyncTask = new CacheSyncTask();
      // The task reads the activity's fields from its background thread, so its reference must be
      // set before execute.
      cacheSyncTask.activity = Audioplayer_1587478440_330b418079.this;
      cacheSyncTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      cacheBound = false;
      // Cleared on disconnect together with the bound flag.
      cacheControl = null;
      isCacheSyncEnabled();
    }
  };
  private AudioCacheControl cacheControl;
  private View trackInfoView;
  private TextView currentTimeView;
  private TextView totalTimeView;
  /**
   * Set when a bind has been asked for but the connection callback may not have arrived yet; stops
   * onStart from binding twice and tells onStop to unbind.
   */
  private boolean bindRequested = false;
  /**
   * Built on the thread that creates the activity, so runnables posted from lookup-task callbacks
   * run there and may touch dialogs and views.
   */
  private final Handler handler = new Handler();
  private int toolbarColor;
  /**
   * Whether the options menu keeps its refresh item; true when the playlist can be expanded, and
   * kept across recreation through the bundle.
   */
  private boolean needRefreshAction;
  private boolean notificationEnabled = true;
  /**
   * This screen's list; replaced by the service's instance when both hold the same list, and by
   * the manager's list after a load or expansion.
   */
  private Playlist playlist;
  private boolean playlistExpandable;
  /**
   * Requests playback of the first track once both playlist and service exist; true only for a
   * fresh launch that did not come from the notification, and cleared once acted on.
   */
  private boolean autoPlayFirst;
  /**
   * URI of the last live stream whose status lookup gave no result; isNewHtml then stops another
   * lookup for that URI, and the value survives recreation through the bundle.
   */
  volatile String lastBadHtml;
  /**
   * Sound request (1 ringtone, 2 notification, 3 alarm) and track index waiting on a permission
   * dialog or the settings screen; -1 in both means nothing is pending.
   */
  private int pendingRequestCode = -1;
  private int pendingTrackIndex = -1;
  private PlayerType playerType = PlayerType.STREAM;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Set while a configuration-change instance is being retained and cleared again in onPause.
   */
  private boolean retainingInstance;
  /**
   * Refresh menu item whose action view is expanded to show loading progress; null before the menu
   * is built or when refresh is removed.
   */
  private MenuItem refreshItem;
  /**
   * Records that progress should show while no menu item exists yet; onCreateOptionsMenu applies
   * it, and it survives recreation through the bundle.
   */
  private boolean progressPending;
  /**
   * Track index from the launching intent's AutoPlayTrack extra; -1 means none.
   */
  private int autoPlayTrack = -1;
  /**
   * Display rotation recorded in onCreate.
   */
  private int displayRotation = -1;
  private boolean serviceBound = false;
  private boolean shareEnabled = true;
  /**
   * When true the share item is pinned to the toolbar with an icon; when false it is removed from
   * the menu.
   */
  private boolean shareInMenu = true;
  /**
   * Track-info dialog state; the fields from here to trackInfoDescription are written to the
   * bundle and restored in onCreate, so the dialog reopens with the same content after recreation.
   */
  boolean showingTrackInfo;
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Track whose info lookup is in progress; it being non-null after a restore counts as the dialog
   * still being wanted.
   */
  AudioItem gettingTrackInfoItem;
  /**
   * Running lookup task, cancelled when the progress dialog is cancelled or the activity is
   * destroyed.
   */
  TrackInfoTask metadataTask;
  /**
   * Last text given to setTrackTitle, stored even when the view is missing; compared with the
   * no-track string to decide whether the title may be replaced.
   */
  private String statusText;
  /**
   * The seek bar and the views below are found lazily; onStop drops the seek bar and title
   * references so they are looked up again after a restart.
   */
  private SeekBar seekBar;
  private TextView titleText;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * -1 until onCreate resolves the app-name resource; used for the share text when a track gives
   * none.
   */
  int titleResId = -1;
  /**
   * One Toast object reused by showToast, its text replaced for each message.
   */
  private Toast toast = null;

  /**
   * Builds the share text for an item: the title with whichever of artist, album and year are
   * non-empty in parentheses, the URI added for web items, or the URI alone when there is no
   * title.
   */
  private String formatNowPlaying(AudioItem item)
  {
    String text = "";
    if (item != null) {
      String title = item.title;
      if (title != null && title.length() > 0) {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        // Examples: title Song with artist A and year 1999 gives "Song (A, 1999)"; with only album
        // B and year 1999 it gives "Song (B, 1999)"; with only the year it gives "Song (1999)";
        // with none of the three it stays "Song".
        if (hasArtist || hasAlbum || hasYear) {
          String details = title + " (";
          if (hasArtist) {
            details = details + artist;
            if (hasAlbum) {
              details = details + ", " + album;
            }
            if (hasYear) {
              details = details + ", " + year;
            }
          } else if (!hasAlbum) {
            if (hasYear) {
              details = details + year;
            }
          } else {
            details = details + album;
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          title = details + ")";
        }
        // A web item adds a space and its URI after the title, as in "Song (A) " followed by the
        // URI; other items use the title alone.
        text = item.isWebUrl() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
      } else {
        // With no title the URI alone is used, whatever the item type; with neither, the formatted
        // string gets an empty argument.
        String uri = item.uri;
        if (uri != null && uri.length() > 0) {
          text = item.uri;
        }
      }
    }
    return getString(R.string.listening_to, text);
  }

  /**
   * Second step of setting a sound: the request is recorded first so it survives a permission
   * round trip, then the sound is set at once if storage permission is held, or the permission is
   * asked for with a rationale dialog when the platform says one should be shown.
   */
  private void requestSaveToStorage(int requestCode, int trackIndex)
  {
    this.pendingRequestCode = requestCode;
    this.pendingTrackIndex = trackIndex;
    // The request code (1, 2 or 3) doubles as the permission request code, so
    // onRequestPermissionsResult can tell which sound to set.
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
        showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            // Only the positive button goes on to ask for the permission.
            switch (which) {
              case DialogInterface.BUTTON_NEGATIVE:
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
                return;
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(Audioplayer_1587478440_330b418079.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRequestCode);
                return;
              default:
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
                return;
            }
          }
        }, new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialog)
          {
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
          }
        });
        return;
      }
      // The answer arrives in onRequestPermissionsResult, which sets the sound and clears the
      // pending values.
      ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestCode);
      return;
    }
    // Request codes 1, 2 and 3 map to the three sound types below, the only ones getSoundTypeName
    // accepts.
    switch (requestCode) {
      case 1:
        setSystemSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
        break;
      case 2:
        setSystemSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
        break;
      case 3:
        setSystemSound(trackIndex, RingtoneManager.TYPE_ALARM);
        break;
      default:
        break;
    }
    // Cleared here only on the direct path; when a permission request is made,
    // onRequestPermissionsResult clears them instead.
    this.pendingRequestCode = -1;
    this.pendingTrackIndex = -1;
  }

  /**
   * Asks the playlist manager to load the saved playlist file if it is no older than maxAge
   * milliseconds; the outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
   * PlaylistManagerReceiver.
   */
  private void loadPlaylist(long maxAge)
  {
    Intent intent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587478440_330b418079.PlaylistManager.action.LOAD", null, this, Audioplayer_1587478440_330b418079_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME", "Audioplayer_1587478440_330b418079_playlist.json");
    intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }

  /**
   * Called by the live-stream status lookup when it finishes; clears the lookup state and posts
   * the dialog switch to the handler.
   */
  void onTrackInfoReady(final AudioItem item, final DownloadResult info)
  {
    metadataTask = null;
    gettingTrackInfoItem = null;
    if (handler != null) {
      handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          // The progress dialog is removed, not just dismissed, so the next lookup creates and
          // prepares it again; dialog 2 is filled in onPrepareDialog from the fields set just
          // before.
          removeDialog(3);
          fillTrackInfo(item, info);
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          isNewHtml(item.uri);
        }
      });
    }
  }

  /**
   * Fills the track-info fields for a live stream; info that is null or the very
   * DownloadResult.empty() object, compared by reference, leaves only the playlist title and
   * description.
   */
  private void fillTrackInfo(AudioItem item, DownloadResult info)
  {
    String shoutcastText;
    if (info != null && info != DownloadResult.empty()) {
      String separator = System.getProperty("line.separator");
      // The stream's song title, when non-empty, is added below the playlist title after a blank
      // line, using the platform line separator twice.
      trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + separator + separator + info.getSongTitle() : item.title;
      // Five lines of stream status: online or offline, current and unique listeners, peak
      // listeners, maximum listeners and bitrate.
      shoutcastText = getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator
          + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + separator
          + getString(R.string.metadata_peak_listeners, info.peakListeners) + separator
          + getString(R.string.metadata_max_listeners, info.maxListeners) + separator
          + getString(R.string.metadata_bitrate, info.bitrate);
    } else {
      trackInfoTitle = item.title;
      shoutcastText = "";
    }
    trackInfoShoutcast = shoutcastText;
    // Artist, album and year are blanked so showSection hides those parts of the dialog.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.description;
  }

  /**
   * Tints the shuffle indicator: active colour for SHUFFLE, inactive with the plain shuffle icon
   * for SEQUENTIAL and any other value.
   */
  private void setShuffleIndicator(Playlist.ShuffleMode shuffleMode)
  {
    ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (button != null) {
      int color;
      switch (shuffleMode) {
        case SEQUENTIAL:
          button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          color = inactiveColor;
          break;
        case SHUFFLE:
          color = activeColor;
          break;
        default:
          button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
          return;
      }
      button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Applies a shuffle mode to the local list and to the service's list, updates the indicator,
   * stores the mode and shows the optional message.
   */
  private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
  {
    if (playlist != null) {
      playlist.shuffleMode = shuffleMode;
      // The local list is reshuffled on every switch to SHUFFLE, including when it was already
      // shuffling.
      if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist servicePlaylist;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    } else {
      servicePlaylist = null;
    }
    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = shuffleMode;
      // The service's list is reshuffled only when its order does not already match the local one,
      // or when there is no local list.
      if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
        servicePlaylist.shuffle();
      }
    }
    setShuffleIndicator(shuffleMode);
    SharedPreferences preferences = getPrefs();
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        // The enum name is stored, and getSavedShuffleMode turns it back with valueOf, so renaming
        // a constant breaks reading older values.
        editor.putString("PLAYLIST_MODE", shuffleMode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Shows the repeat mode: the repeat-one icon for ONE_TRACK, the plain icon otherwise, with the
   * active tint for ONE_TRACK and ALL_TRACKS and the inactive tint for OFF.
   */
  private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
  {
    ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
    if (view != null) {
      int color;
      switch (repeatMode) {
        case OFF:
          view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          color = inactiveColor;
          break;
        case ONE_TRACK:
          view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
          color = activeColor;
          break;
        case ALL_TRACKS:
          view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
          color = activeColor;
          break;
        default:
          view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
          return;
      }
      view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Applies a repeat mode to the service and the local list, updates the indicator, stores the
   * mode under REPEAT_MODE and shows the optional message.
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
  {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.repeatMode = repeatMode;
    }
    updateRepeatIndicator(repeatMode);
    SharedPreferences preferences = getPrefs();
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Both buttons share one click listener, which tells them apart by the which argument; the
   * cancel listener covers back presses and outside touches.
   */
  private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
  {
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
  }

  /**
   * Pause shows only while this activity's playlist is playing. The hidden one is GONE, so only one
   * of the two buttons takes the slot.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    boolean showPause = playing && isCurrentPlaylistPlaying();
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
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
        return;
      }
      pauseButton.setVisibility(View.GONE);
    }
  }

  private static boolean isPlaybackUiRefreshEnabled()
  {
    return true;
  }

  /**
   * True only when the cache service is bound, the name is non-empty and a file exists at the path
   * the service gives for it; CacheSyncTask calls it from its background thread.
   */
  private boolean isCachedFileAvailable(String fileName)
  {
    return audioCacheService != null && fileName != null && fileName.length() > 0
        && new File(audioCacheService.getFilePath(fileName)).exists();
  }

  /**
   * False for a null URI and for the URI whose last lookup failed, so that stream is not looked up
   * again until another one fails.
   */
  private boolean isNewHtml(String uri)
  {
    return uri != null && !uri.equals(lastBadHtml);
  }

  /**
   * First step of setting a sound where the app may not write system settings: after a rationale
   * dialog, the positive button opens the system screen for granting that right, and
   * onActivityResult continues with requestSaveToStorage.
   */
  private void showRequestWriteSettings(int requestCode, int trackIndex)
  {
    this.pendingRequestCode = requestCode;
    this.pendingTrackIndex = trackIndex;
    showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialog, int which)
      {
        switch (which) {
          case DialogInterface.BUTTON_NEGATIVE:
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
            return;
          case DialogInterface.BUTTON_POSITIVE:
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            // The data URI names this app's package, so the settings screen opens on its own
            // entry.
            intent.setData(Uri.parse("package:com.ixlerel.dev425039.app689529"));
            // Request code 50 is the one onActivityResult checks for.
            startActivityForResult(intent, 50);
            return;
          default:
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
            return;
        }
      }
    }, new DialogInterface.OnCancelListener()
    {
      @Override
      public final void onCancel(DialogInterface dialog)
      {
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
      }
    });
  }

  // Hands the freshly loaded playlist to the service, keeping the current track if it is the same list
  private void setPlaylistOrder(Playlist newPlaylist)
  {
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        // The service plays a list other than the one shown before this load, so the new list is
        // handed over only when it is that same list; its current index is carried over from the
        // service, falling back to the service's current item looked up in the new list by
        // equality and then by URI.
        if (!servicePlaylist.matches(playlist)) {
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          int index = servicePlaylist.getCurrentIndex();
          // Example: the service's index 4 no longer holds the item it is playing, and that item
          // sits at index 2 in the new list, so the new list's index becomes 2; if it is found
          // nowhere the index stays -1 and is not applied.
          if (index == -1 || !AudioItem.areEqual(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = newPlaylist.indexOfUri(currentItem.uri);
              }
            } else {
              index = -1;
            }
          }
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // The service's playback state is copied onto the new list whenever the service holds any
        // list.
        newPlaylist.playerState = audioService.getState();
      }
      // Reached when the service had no list, held the list shown before this load, or holds the
      // same list as the new one.
      audioService.setPlaylist(newPlaylist);
      audioService.startPosition = 0;
    }
  }

  private void showToast(String message)
  {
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

  private static boolean isSeekBarLoggingEnabled()
  {
    return false;
  }

  /**
   * A colour of -1 means no swatch colour, so the toolbar theme's primary text colour is used; if
   * that theme attribute is missing, activeColor keeps its previous value.
   */
  private void applyColors(int color)
  {
    if (color == -1) {
      int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
      if (themeResId != 0) {
        color = ThemeUtils.getPrimaryTextColor(ThemeUtils.createThemedContext(this, themeResId));
        activeColor = color;
      }
    } else {
      activeColor = color;
    }
    // Without a toolbar theme the inactive colour equals the active one, so the indicators show no
    // difference between on and off.
    inactiveColor = activeColor;
    int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
    if (themeResId != 0) {
      inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.createThemedContext(this, themeResId), activeColor);
    }
    ImageView playView = (ImageView) findViewById(R.id.play);
    if (playView != null) {
      playView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pauseView = (ImageView) findViewById(R.id.pause);
    if (pauseView != null) {
      pauseView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    TextView titleView = (TextView) findViewById(R.id.track_title);
    if (titleView != null) {
      titleView.setTextColor(activeColor);
    }
    TextView currentView = (TextView) findViewById(R.id.time_current);
    if (currentView != null) {
      currentView.setTextColor(activeColor);
    }
    ImageView prevView = (ImageView) findViewById(R.id.prev);
    if (prevView != null) {
      prevView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView nextView = (ImageView) findViewById(R.id.next);
    if (nextView != null) {
      nextView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
    if (shuffleView != null) {
      shuffleView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeatView != null) {
      repeatView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
    }
    TextView totalView = (TextView) findViewById(R.id.time_total);
    if (totalView != null) {
      totalView.setTextColor(activeColor);
    }
  }

  /**
   * Checks run in this order: external storage mounted, playlist present, valid index, not a live
   * stream, telephony for ringtones. Each failure shows a long toast and stops. The sound
   * itself is set by SetRingtoneService.
   */
  private void setSystemSound(int trackIndex, int soundType)
  {
    if (isExternalStorageMounted()) {
      if (playlist != null) {
        AudioItem item;
        if (playlist.isValidIndex(trackIndex)) {
          item = playlist.getItem(trackIndex);
        } else {
          item = null;
        }
        if (item != null) {
          if (item.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
          }
          if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
          }
          Intent intent = new Intent(this, SetRingtoneService.class);
          intent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.AUDIO_ITEM", item);
          // The service gets the item, the playlist folder and the sound type; its result comes
          // back as a broadcast to SetRingtoneReceiver.
          intent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
          intent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_TYPE", soundType);
          startService(intent);
          return;
        }
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }
    Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
  }

  private void setTotalTimeText(String text)
  {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(text);
    }
  }

  private static boolean isNowPlayingTextEnabled()
  {
    return true;
  }

  /**
   * Makes index the local current track, then, if the adapter has an item there and the service is
   * known, hands the list to the service and asks it to play that index.
   */
  private void playTrack(int index)
  {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
    if ((adapter != null ? adapter.getItem(index) : null) != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.startPosition = 0;
      // Auto-play is turned off so the service plays only the index in the intent.
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", index);
      startService(intent);
      // Dropping the title reference makes updatePlaybackUi replace the title with the service's
      // now-playing text.
      titleText = null;
      // If the connection was dropped, binding again lets
      // onServiceConnected refresh the UI.
      if (!serviceBound) {
        bindRequested = true;
        bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        return;
      }
      updatePlaybackUi();
    }
  }

  private void setCurrentTimeText(String text)
  {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  private static boolean isCacheSyncEnabled()
  {
    return false;
  }

  /**
   * Returns "audio_event".
   */
  private static String getEventName()
  {
    return "Audio".toLowerCase() + "_event";
  }

  /**
   * Only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM are valid; any other value throws.
   */
  private String getSoundTypeName(int soundType)
  {
    int resId;
    if (soundType != RingtoneManager.TYPE_ALARM) {
      switch (soundType) {
        case RingtoneManager.TYPE_RINGTONE:
          resId = R.string.ringtone;
          break;
        case RingtoneManager.TYPE_NOTIFICATION:
          resId = R.string.notification_sound;
          break;
        default:
          throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
      }
    } else {
      resId = R.string.alarm_sound;
    }
    return getString(resId);
  }

  /**
   * The text is recorded in statusText even when the title view cannot be found, so it is still
   * saved and compared later.
   */
  private void setTrackTitle(String title)
  {
    statusText = title;
    if (titleText == null) {
      titleText = (TextView) findViewById(R.id.track_title);
    }
    if (titleText != null) {
      titleText.setText(title);
    }
  }

  /**
   * Asks the manager to rebuild the playlist from the resource arrays and save it afterwards, and
   * shows progress on the refresh item until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
   * collapses it.
   */
  private void requestExpandPlaylist()
  {
    Intent intent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587478440_330b418079.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1587478440_330b418079_PlaylistManager.class);
    Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
    builder.id = "Audioplayer_1587478440_330b418079/playlist_5";
    builder.loadMode = Playlist.LoadMode.AUTOMATIC;
    builder.shuffleMode = getShuffleMode();
    builder.repeatMode = getRepeatMode();
    builder.ownerClassName = getClass().getName();
    // A playlist built only from id, load mode, both modes and owner class is set as the manager's
    // current one before the EXPAND request is sent.
    Audioplayer_1587478440_330b418079_PlaylistManager.setCurrentPlaylist(builder.build());
    intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1587478440_330b418079_track_files);
    intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1587478440_330b418079_track_titles);
    intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587478440_330b418079_track_descriptions);
    intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1587478440_330b418079_track_types);
    intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME", "Audioplayer_1587478440_330b418079_playlist.json");
    intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    expandRefreshAction();
  }

  /**
   * Shows the current playlist in the list, creating the adapter the first time, restores the
   * saved scroll position, then handles any pending automatic playback.
   */
  private void refreshPlaylistView()
  {
    if (recyclerView == null) {
      return;
    }
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1587478440_330b418079));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }
    restoreListPosition();
    if (playlist != null && audioService != null) {
      // A launch track index wins over the play-first flag; either plays only when the service is
      // stopped, or paused on a different list, so a list that is already playing or paused here
      // is not restarted.
      if (autoPlayTrack >= 0) {
        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
          playTrack(autoPlayTrack);
        }
        autoPlayTrack = -1;
      } else {
        // With no pending request the method returns here, leaving both flags as they are.
        if (!autoPlayFirst) {
          return;
        }
        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
          playTrack(0);
        }
      }
      // Cleared whenever service and playlist were both present, whether or not playback started,
      // so a later refresh does not try again.
      autoPlayFirst = false;
    }
  }

  private SharedPreferences getPrefs()
  {
    // Shared preference file for the shuffle and repeat modes; list position uses the activity's
    // own preferences instead.
    return getSharedPreferences("com.ixlerel.dev425039.app689529.AudioActivity", MODE_PRIVATE);
  }

  /**
   * The stored mode, or OFF by default, is returned whenever preferences exist; the local list and
   * then the service are consulted only if getPrefs gives null.
   */
  private Playlist.RepeatMode getRepeatMode()
  {
    Playlist.RepeatMode repeatMode = getSavedRepeatMode();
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

  private Playlist.ShuffleMode getShuffleMode()
  {
    Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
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
   * valueOf throws IllegalArgumentException if the stored name is not a RepeatMode constant.
   */
  private Playlist.RepeatMode getSavedRepeatMode()
  {
    SharedPreferences preferences = getPrefs();
    return preferences != null ? Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
  }

  private Playlist.ShuffleMode getSavedShuffleMode()
  {
    SharedPreferences preferences = getPrefs();
    return preferences != null ? Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
  }

  /**
   * Scrolls to the first fully visible row stored by saveListPosition, or to row 0 when none was
   * stored.
   */
  private void restoreListPosition()
  {
    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    if (preferences != null) {
      int position = preferences.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(position);
      }
    }
  }

  /**
   * Uses getPreferences, the activity's own file, not the "AudioActivity" file from getPrefs.
   * When no row is fully visible, 0 is stored.
   */
  private void saveListPosition()
  {
    if (layoutManager != null) {
      int position = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (position == RecyclerView.NO_POSITION) {
        position = 0;
      }
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null) {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
          editor.putInt("listIndex", position);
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
   * Moves the seek bar and the elapsed-time text back to zero.
   */
  private void resetSeekBar()
  {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
  }

  /**
   * True when the service holds the same playlist as this screen, whatever its playback state.
   */
  private boolean isCurrentPlaylistPlaying()
  {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * Before Android 6.0 the method returns true at once; from 6.0 on it asks the system whether the
   * user has granted this app the right to write settings.
   */
  private boolean canWriteSettings()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
  }

  /**
   * A missing TelephonyManager counts as having telephony. Phone type PHONE_TYPE_NONE hides
   * the ringtone option and refuses to set a ringtone.
   */
  private boolean hasTelephony()
  {
    // "phone" is the telephony service name.
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private void startBlinker()
  {
    if (blinker != null) {
      blinker.start();
    }
  }

  private static boolean isExternalStorageMounted()
  {
    // "mounted" is the value of Environment.MEDIA_MOUNTED.
    return "mounted".equals(Environment.getExternalStorageState());
  }

  /**
   * Expands the refresh item's action view to show loading progress, or, while no menu item
   * exists, records the wish for onCreateOptionsMenu.
   */
  private void expandRefreshAction()
  {
    boolean pending;
    if (refreshItem != null) {
      MenuItemCompat.expandActionView(refreshItem);
      pending = false;
    } else {
      pending = true;
    }
    progressPending = pending;
  }

  private void collapseRefreshAction()
  {
    if (refreshItem != null) {
      MenuItemCompat.collapseActionView(refreshItem);
    }
    progressPending = false;
  }

  /**
   * Syncs the whole control bar with the service: enabled and live when the service holds this
   * screen's list, otherwise disabled and reset to zero with the no-track title.
   */
  private void updatePlaybackUi()
  {
    this.seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (this.seekBar != null) {
      if (audioService != null && isCurrentPlaylistPlaying()) {
        this.seekBar.setEnabled(true);
        if (audioService.isTrackLoaded()) {
          this.seekBar.setMax(audioService.getDuration());
          // The service's now-playing text replaces the title only when there is no cached title
          // view, no text yet, or the no-track text.
          if (titleText == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int position = audioService.getCurrentPosition();
          String text;
          if (position != -1) {
            this.seekBar.setProgress(position);
            text = TimeFormatter.format(position);
          } else {
            this.seekBar.setProgress(0);
            text = "0:00";
          }
          setCurrentTimeText(text);
          int duration = audioService.getDuration();
          setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");
          // Starts the once-a-second position loop while playing.
          if (audioService.isPlaying()) {
            this.seekBar.postDelayed(progressUpdater, 1000L);
          }
        } else {
          this.seekBar.setProgress(0);
        }
        // A fresh listener is set on each call; it reads the service field at event time, so it
        // follows whichever service is bound.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
          @Override
          public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
          {
            // Only drags by the user seek; the progress set by the position loop and broadcasts
            // arrives with fromUser false and does not seek.
            if (fromUser && audioService != null) {
              // When another list is playing, dragging moves only the time text, not playback.
              if (isCurrentPlaylistPlaying()) {
                audioService.seekTo(progress);
              }
              setCurrentTimeText(TimeFormatter.format(progress));
            }
          }

          @Override
          public final void onStartTrackingTouch(SeekBar bar) {}

          @Override
          public final void onStopTrackingTouch(SeekBar bar) {}
        });
        updatePlayPauseButtons(audioService.isPlaying());
        return;
      }
      this.seekBar.setEnabled(false);
      this.seekBar.setProgress(0);
      updatePlayPauseButtons(false);
      setCurrentTimeText("0:00");
      setTotalTimeText("0:00");
      setTrackTitle(getString(R.string.no_track));
      hideBlinker();
      // The list is redrawn so no row stays marked as playing.
      RecyclerView.Adapter adapter = recyclerView.getAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  private void savePlaylist()
  {
    Intent intent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587478440_330b418079.PlaylistManager.action.SAVE", null, this, Audioplayer_1587478440_330b418079_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME", "Audioplayer_1587478440_330b418079_playlist.json");
    Audioplayer_1587478440_330b418079_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  private void updateModeIndicators()
  {
    setShuffleIndicator(getShuffleMode());
    updateRepeatIndicator(getRepeatMode());
  }

  private void hideBlinker()
  {
    if (blinker != null && currentTimeView != null) {
      blinker.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A negative index is ignored; otherwise the tapped track is played at once.
   */
  @Override
  public final void onItemClick(int index)
  {
    if (index < 0) {
      return;
    }
    playTrack(index);
    getEventName();
    getActivityTitleForAnalytics();
  }

  /**
   * Each item's group id names the action and its item id is the track index;
   * onContextItemSelected decodes both, so the two must stay in step.
   */
  @Override
  public final void onCreateItemContextMenu(ContextMenu menu, int index)
  {
    if (playlist != null && playlist.isValidIndex(index)) {
      AudioItem item = playlist.getItem(index);
      if (item != null) {
        menu.setHeaderTitle(item.title);
        menu.add(6, index, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // Devices without phone hardware get no ringtone entry.
      if (ringtoneEnabled && hasTelephony()) {
        menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, index, 0, R.string.audio_context_menu_share);
      }
      // Download, download-and-play, cancel and delete entries appear only for cacheable items
      // that are not live streams.
      if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
        menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
        menu.add(12, index, 0, R.string.audio_context_menu_download);
        menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
        menu.add(19, index, 0, R.string.audio_context_menu_delete_cached_file);
      }
      menu.add(14, index, 0, R.string.audio_context_menu_play);
      // Pause, stop and rewind appear only for the track the service is on, and only while it
      // holds this screen's list.
      if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
        menu.add(16, index, 0, R.string.audio_context_menu_pause);
        menu.add(17, index, 0, R.string.audio_context_menu_stop);
        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
      }
    }
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Audioplayer_1587478440_330b418079_activity_title);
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

  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }

  /**
   * Asks the shared resolver with the theme name material.
   */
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

  /**
   * Code 50 is the return from the settings-write screen: if the right is now granted and a
   * request is pending, it goes on to the storage-permission step; otherwise the pending request
   * is dropped.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 50) {
      if (canWriteSettings()) {
        if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
          requestSaveToStorage(pendingRequestCode, pendingTrackIndex);
        }
      } else {
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Dispatches the control bar buttons by view id.
   */
  @Override
  public void onClick(View view)
  {
    if (view != null) {
      int id = view.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          // Play hands this screen's list to the service and plays its current index, or index 0
          // when there is no list.
          audioService.setPlaylist(playlist);
          audioService.startPosition = 0;
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
          startService(intent);
          getEventName();
          getActivityTitleForAnalytics();
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
      } else if (id == R.id.prev) {
        // Previous and next go through the service only while it holds this list; otherwise they
        // just move the local cursor and redraw the list, and with no list they show an error.
        if (isCurrentPlaylistPlaying()) {
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
          return;
        }
        if (playlist != null) {
          playlist.previous();
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
          return;
        }
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      } else if (id == R.id.next) {
        if (isCurrentPlaylistPlaying()) {
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
          return;
        }
        if (playlist != null) {
          playlist.advance(Playlist.AdvanceReason.MANUAL);
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
          return;
        }
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      } else if (id == R.id.indicator_shuffle) {
        // The button toggles between the two shuffle modes, each change with its own toast.
        if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
          setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
          return;
        }
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      } else if (id == R.id.indicator_repeat) {
        // Each tap moves the repeat mode one step: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS,
        // ALL_TRACKS back to OFF.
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
      }
    }
  }

  /**
   * Handles a context-menu choice; the item id is the track index set in onCreateItemContextMenu,
   * an id of -1 goes straight to super, and the group id picks the action.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    if (itemId != -1) {
      int groupId = item.getGroupId();
      if (groupId != 6) {
        switch (groupId) {
          case 1:
            // Setting a sound takes up to two steps: the right to write settings first, where the
            // platform needs it, then storage permission in requestSaveToStorage.
            if (ringtoneEnabled) {
              if (canWriteSettings()) {
                requestSaveToStorage(1, itemId);
                break;
              }
              showRequestWriteSettings(1, itemId);
            }
            break;
          case 2:
            if (notificationEnabled) {
              if (canWriteSettings()) {
                requestSaveToStorage(2, itemId);
                break;
              }
              showRequestWriteSettings(2, itemId);
            }
            break;
          case 3:
            if (alarmEnabled) {
              if (canWriteSettings()) {
                requestSaveToStorage(3, itemId);
                break;
              }
              showRequestWriteSettings(3, itemId);
            }
            break;
          case 4:
            if (shareEnabled) {
              Intent shareIntent = null;
              if (playlist != null) {
                AudioItem selected = playlist.getItem(itemId);
                if (selected != null) {
                  String text = formatNowPlaying(selected);
                  // When the formatted text is empty, the share says the user is listening to the
                  // app, by name.
                  String shareText = text.length() == 0 ? getString(R.string.listening_to, AppInfo.getAppName(this, titleResId)) : text;
                  shareIntent = new Intent("android.intent.action.SEND");
                  shareIntent.setType("text/plain");
                  shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                } else {
                  Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
              } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
              }
              if (shareIntent != null) {
                startActivity(shareIntent);
              }
            }
            break;
          // Download and play: a PendingIntent that plays this track is built and given to the
          // cache service, which downloads the file and then fires it.
          case 11:
            if (playlist != null) {
              AudioItem selected = playlist.getItem(itemId);
              if (selected != null && selected.isCacheable() && !selected.type.isLiveStream()) {
                // Each PendingIntent gets its own request code because PendingIntent matching
                // ignores extras, so with a shared code and flags 0 an earlier intent with an old
                // track index could be reused.
                int requestCode = RequestCodes.next();
                Playlist currentPlaylist = playlist;
                String title = selected.title;
                Intent playIntent = new Intent("com.ixlerel.dev425039.app689529.audio.action.PLAY", null, this, AudioService.class);
                playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", itemId);
                playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
                if (currentPlaylist != null) {
                  playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_ID", currentPlaylist.id);
                }
                playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1587478440_330b418079_PlaylistManager.getActionPrefix());
                if (title != null && !title.isEmpty()) {
                  playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TITLE", title);
                }
                Intent loadIntent = Audioplayer_1587478440_330b418079_PlaylistManager.createLoadIntent(this, "Audioplayer_1587478440_330b418079_playlist.json");
                // A second PendingIntent reloads the saved playlist file, so the playback service
                // can get the list even when this screen is gone.
                playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                if (service != null) {
                  // A bound cache service is called directly; otherwise the same download is
                  // started by intent, with AUTOPLAY set and the play intent attached.
                  if (audioCacheService != null) {
                    audioCacheService.startDownload(selected.uri, false, true, service);
                  } else {
                    Intent downloadIntent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", selected.uri);
                    downloadIntent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", true);
                    downloadIntent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY_INTENT", service);
                    startService(downloadIntent);
                  }
                  getEventName();
                  getActivityTitleForAnalytics();
                  break;
                }
                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
              }
            }
            break;
          case 12:
            if (playlist != null) {
              AudioItem selected = playlist.getItem(itemId);
              if (selected != null && selected.isCacheable() && !selected.type.isLiveStream()) {
                // Download only: AUTOPLAY is false when the request goes by intent.
                if (audioCacheService == null) {
                  Intent downloadIntent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                  downloadIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", selected.uri);
                  downloadIntent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", false);
                  startService(downloadIntent);
                  break;
                }
                audioCacheService.download(selected.uri);
              }
            }
            break;
          case 13:
            // Cancelling needs a bound cache service; without one the choice is dropped.
            if (playlist != null && audioCacheService != null) {
              AudioItem selected = playlist.getItem(itemId);
              if (selected != null) {
                audioCacheService.cancelDownload(selected.uri);
              }
            }
            break;
          case 14:
          case 15:
            playTrack(itemId);
            getEventName();
            getActivityTitleForAnalytics();
            break;
          case 16:
            // Pause and stop act only on the track the service is on in this list, which is when
            // the menu offers them.
            if (audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
              audioService.startPosition = 0;
              audioService.setAutoPlay(false);
              startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;
          case 17:
            if (audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
              audioService.startPosition = 0;
              audioService.setAutoPlay(false);
              startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
          case 18:
            // Rewind seeks the current track to 0; for any track it also clears the cache
            // service's saved progress when that service is bound, and the list is redrawn when
            // anything changed.
            if (audioService != null && playlist != null) {
              boolean changed = false;
              if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                audioService.startPosition = 0;
                audioService.setAutoPlay(false);
                audioService.seekTo(0);
                if (audioCacheService != null) {
                  audioCacheService.setProgress2(playlist.getUri(itemId), 0);
                }
                changed = true;
              } else if (audioCacheService != null) {
                audioCacheService.setProgress2(playlist.getUri(itemId), 0);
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
          case 19:
            // Delete goes to a bound cache service directly, or by intent when it is not bound.
            if (playlist != null) {
              AudioItem selected = playlist.getItem(itemId);
              if (selected != null) {
                if (audioCacheService == null) {
                  Intent deleteIntent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                  deleteIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", selected.uri);
                  startService(deleteIntent);
                  break;
                }
                audioCacheService.delete(selected.uri);
              }
            }
            break;
          default:
            return super.onContextItemSelected(item);
        }
      } else if (playlist != null) {
        AudioItem selected = playlist.getItem(itemId);
        if (selected != null) {
          gettingTrackInfoItem = selected;
          showDialog(3);
        }
      }
      return true;
    }
    return super.onContextItemSelected(item);
  }

  /**
   * Builds the screen: inflates the control bar, wires the buttons and list, restores saved state,
   * reads the launch extras, then loads or builds the playlist, sets the volume stream and applies
   * the theme colours.
   */
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Audioplayer_1587478440_330b418079_activity_title);
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      // With View.NO_ID the inflated layout keeps the ID of its own root.
      stub.setInflatedId(View.NO_ID);
      if (stub.inflate() == null) {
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
    ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }
    ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }
    ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (shuffleButton != null) {
      shuffleButton.setOnClickListener(this);
    }
    ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
    if (repeatButton != null) {
      repeatButton.setOnClickListener(this);
    }
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    if (titleResId == -1) {
      titleResId = AppInfo.getAppNameResId(this);
    }
    boolean restoringTrackInfo;
    // Saved state is restored before the playlist step, because whether a track-info dialog was
    // open decides how old a saved playlist may be.
    if (bundle != null) {
      restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
      showingTrackInfo = restoringTrackInfo;
      lastBadHtml = bundle.getString("LastBad7Html");
      gettingTrackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
      // A lookup still pending at save time also counts as the dialog being wanted.
      if (gettingTrackInfoItem != null) {
        restoringTrackInfo = true;
      }
      trackInfoTitle = bundle.getString("TrackInfoTitle");
      trackInfoAlbum = bundle.getString("TrackInfoAlbum");
      trackInfoArtist = bundle.getString("TrackInfoArtist");
      trackInfoYear = bundle.getString("TrackInfoYear");
      trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
      trackInfoDescription = bundle.getString("TrackInfoDescription");
      trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
      statusText = bundle.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      progressPending = bundle.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = bundle.getBoolean("NeedRefreshAction");
      playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
    } else {
      restoringTrackInfo = false;
    }
    Intent intent = getIntent();
    boolean fromNotification;
    if (intent != null) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      fromNotification = intent.getBooleanExtra("fromNotification", false);
    } else {
      fromNotification = false;
    }
    // Recreation and reopening from the notification do not request playback of the first track.
    autoPlayFirst = bundle == null && !fromNotification;
    // While the manager is already loading or expanding, as after a rotation, no new request is
    // sent; its broadcast will deliver the list.
    if (!Audioplayer_1587478440_330b418079_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587478440_330b418079_track_types, R.array.Audioplayer_1587478440_330b418079_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // A saved playlist file is accepted up to one day old. While a track-info
        // dialog is showing or being restored, the limit passed is 0.
        loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
      } else {
        // A list that cannot be expanded is built here from the four resource arrays and shown at
        // once, with the current modes.
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Audioplayer_1587478440_330b418079/playlist_5";
        Playlist.PlaylistExpander resourceBuilder = builder.fromResources(this,
            R.array.Audioplayer_1587478440_330b418079_track_files,
            R.array.Audioplayer_1587478440_330b418079_track_titles,
            R.array.Audioplayer_1587478440_330b418079_track_descriptions,
            R.array.Audioplayer_1587478440_330b418079_track_types);
        resourceBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
        resourceBuilder.shuffleMode = getShuffleMode();
        resourceBuilder.repeatMode = getRepeatMode();
        resourceBuilder.ownerClassName = getClass().getName();
        playlist = resourceBuilder.build();
        refreshPlaylistView();
      }
    } else {
      if (bundle == null) {
        // Only on a fresh launch; after recreation both flags come from the bundle.
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587478440_330b418079_track_types, R.array.Audioplayer_1587478440_330b418079_track_files);
      }
      // Shows progress again when an expansion is still running.
      if (Audioplayer_1587478440_330b418079_PlaylistManager.isExpanding(this)) {
        expandRefreshAction();
      }
    }
    // The volume keys change media volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    // "window" is the window manager service name.
    Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
    if (defaultDisplay != null) {
      displayRotation = defaultDisplay.getRotation();
    }
    applyColors(-1);
  }

  /**
   * Creates the managed dialogs: 2 is the track-info dialog and 3 the indeterminate progress shown
   * during a lookup; their content is set in onPrepareDialog.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id) {
      case 2:
        // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
        // read its scroll offset.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialogInterface, int which)
          {
            // Both ways of closing clear the flag, so the dialog is not reopened after recreation.
            showingTrackInfo = false;
          }
        }).setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialogInterface)
          {
            showingTrackInfo = false;
          }
        }).create();
        break;
      case 3:
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialogInterface)
          {
            // Cancelling the progress dialog stops the lookup and drops the dialog, so its result
            // never opens the info dialog.
            if (metadataTask != null) {
              metadataTask.cancel(true);
              metadataTask = null;
              gettingTrackInfoItem = null;
              removeDialog(3);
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
   * Inflates the options menu, promoting share to the toolbar with an icon or removing it, and
   * keeps refresh only when the playlist can be expanded.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareInMenu) {
      MenuItem item = menu.findItem(R.id.share);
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
      refreshItem = menu.findItem(R.id.refresh);
      // Progress asked for before the menu existed is shown now that the refresh item is known.
      if (progressPending) {
        expandRefreshAction();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menuInflater, menu, false);
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  /**
   * Cancels any lookup and drops the service reference; unbinding was already done in onStop.
   */
  @Override
  public void onDestroy()
  {
    if (metadataTask != null) {
      metadataTask.cancel(true);
      metadataTask = null;
    }
    gettingTrackInfoItem = null;
    audioService = null;
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled;
    switch (item.getItemId()) {
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      case R.id.refresh:
        // The scroll position is saved first so the list returns to it after the expanded list is
        // shown.
        saveListPosition();
        requestExpandPlaylist();
        getEventName();
        getActivityTitleForAnalytics();
        handled = true;
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.share:
        String text = "";
        // Share text comes from the service's now-playing text, plus the URI for web items, when a
        // track is loaded; otherwise from the local current track; with neither, the app name is
        // used.
        if (audioService != null && audioService.isTrackLoaded()) {
          String nowPlaying = audioService.getNowPlayingText();
          if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
            text = getString(R.string.listening_to, nowPlaying);
          }
          AudioItem currentItem = audioService.getCurrentItem();
          if (currentItem != null && currentItem.isWebUrl()) {
            if (text.length() > 0) {
              text = text + " ";
            }
            text = text + currentItem.uri;
          }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
          text = formatNowPlaying(playlist.getCurrentItem());
        }
        String shareText = text.length() == 0 ? getString(R.string.listening_to, AppInfo.getAppName(this, titleResId)) : text;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        startActivity(intent);
        handled = true;
        break;
      // The shuffle choices apply without a toast, unlike the indicator button.
      case R.id.shuffle_mode_off:
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        handled = false;
        break;
      case R.id.shuffle_mode_on:
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        handled = false;
        break;
      case R.id.stop:
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        handled = true;
        break;
      default:
        handled = false;
        break;
    }
    return handled || super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Saving here keeps the list position for the next restoreListPosition.
    saveListPosition();
    retainingInstance = false;
  }

  /**
   * Shows a heading, its divider line and its text together when the text is non-empty, and hides
   * all three with GONE when it is null or empty.
   */
  private void showSection(View heading, View line, TextView textView, String text)
  {
    if (text != null && text.length() > 0) {
      if (heading != null) {
        heading.setVisibility(View.VISIBLE);
      }
      if (line != null) {
        line.setVisibility(View.VISIBLE);
      }
      if (textView != null) {
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
      }
    } else {
      if (heading != null) {
        heading.setVisibility(View.GONE);
      }
      if (line != null) {
        line.setVisibility(View.GONE);
      }
      if (textView != null) {
        textView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Runs before each showing: dialog 2 is filled from the track-info fields, and dialog 3 starts
   * the metadata lookup for gettingTrackInfoItem.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleView != null) {
          // An empty title shows a placeholder string instead.
          titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
        }
        showSection(trackInfoView.findViewById(R.id.artist_heading), trackInfoView.findViewById(R.id.artist_line),
            (TextView) trackInfoView.findViewById(R.id.artist_text), trackInfoArtist);
        showSection(trackInfoView.findViewById(R.id.album_heading), trackInfoView.findViewById(R.id.album_line),
            (TextView) trackInfoView.findViewById(R.id.album_text), trackInfoAlbum);
        showSection(trackInfoView.findViewById(R.id.year_heading), trackInfoView.findViewById(R.id.year_line),
            (TextView) trackInfoView.findViewById(R.id.year_text), trackInfoYear);
        showSection(trackInfoView.findViewById(R.id.shoutcast_heading), trackInfoView.findViewById(R.id.shoutcast_line),
            (TextView) trackInfoView.findViewById(R.id.shoutcast_text), trackInfoShoutcast);
        TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
        showSection(trackInfoView.findViewById(R.id.description_heading), trackInfoView.findViewById(R.id.description_line),
            descriptionView, trackInfoDescription);
        // The scroll restore is posted so it runs after the dialog has been laid out.
        if (trackInfoDescription != null && trackInfoDescription.length() > 0 && descriptionView != null) {
          final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
          if (scrollView != null) {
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
    } else if (id == 3) {
      final AudioItem item = gettingTrackInfoItem;
      if (item != null) {
        // Live streams get a stream-status lookup unless their URI failed last time, in which case
        // the dialog opens at once with only the playlist data.
        if (item.type.isLiveStream()) {
          if (isNewHtml(item.uri)) {
            gettingTrackInfoItem = item;
            ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(new TrackInfoListener()
            {
              @Override
              public void onResult(DownloadResult info)
              {
                // A null result records the URI as failed and continues with the empty result, so
                // the dialog still opens.
                if (info == null) {
                  lastBadHtml = item.uri;
                  info = DownloadResult.empty();
                }
                onTrackInfoReady(item, info);
              }
            });
            metadataTask = shoutcastTask;
            shoutcastTask.execute(new String[] { item.uri });
            return;
          }
          onTrackInfoReady(item, DownloadResult.empty());
          return;
        }
        gettingTrackInfoItem = item;
        // Shared by the asset and URL lookups; it copies the fields it needs, clears the lookup
        // state, then posts the dialog switch to the handler.
        TrackInfoListener listener = new TrackInfoListener()
        {
          @Override
          public void onTrackInfoLoaded(TrackInfo info)
          {
            final String title = info != null ? info.title : null;
            final String album = info != null ? info.album : null;
            final String artist = info != null ? info.artist : null;
            final String year = info != null ? info.year : null;
            metadataTask = null;
            gettingTrackInfoItem = null;
            if (handler != null) {
              handler.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  removeDialog(3);
                  // An empty or missing tag title falls back to the playlist's title.
                  trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                  trackInfoAlbum = album;
                  trackInfoArtist = artist;
                  trackInfoYear = year;
                  trackInfoShoutcast = "";
                  trackInfoDescription = item.description;
                  trackInfoScrollY = 0;
                  showingTrackInfo = true;
                  showDialog(2);
                }
              });
            }
          }
        };
        if (item.isAsset()) {
          AssetInfoTask assetTask = new AssetInfoTask(listener);
          metadataTask = assetTask;
          try {
            String uri = item.uri;
            String folder = playlist != null ? playlist.folder : null;
            // Asset paths are relative to the playlist folder. For example, folder "tracks" with
            // URI "a.mp3" gives "tracks/a.mp3". A null or empty folder, or no playlist yet after a
            // restore, uses the URI alone.
            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
            // openFd throws when the asset cannot be opened as a file descriptor, as for a
            // compressed asset; the catch then opens the dialog with the playlist data alone.
            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
            return;
          } catch (IOException e) {
            e.printStackTrace();
            metadataTask = null;
            gettingTrackInfoItem = null;
            if (handler != null) {
              handler.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  removeDialog(3);
                  fillTrackInfo(item, null);
                  trackInfoScrollY = 0;
                  showingTrackInfo = true;
                  showDialog(2);
                }
              });
            }
            return;
          }
        }
        // Items that are neither live streams nor assets are read from their URI.
        UrlInfoTask streamTask = new UrlInfoTask(listener);
        metadataTask = streamTask;
        streamTask.execute(new String[] { item.uri });
        return;
      }
      // With no item to look up, the progress dialog is removed on a later handler turn.
      if (handler != null) {
        handler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            removeDialog(3);
          }
        });
      }
    }
  }

  /**
   * Checks the radio items of the shuffle and repeat submenus to match the current modes before
   * the menu shows.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null) {
      SubMenu subMenu = shuffleItem.getSubMenu();
      if (subMenu != null) {
        MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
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
   * Codes 1, 2 and 3 are the sound requests from requestSaveToStorage; the sound is set only when
   * the first result is granted, and the pending request is cleared in every case, including codes
   * passed to super.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode) {
      case 1:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setSystemSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setSystemSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setSystemSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    pendingRequestCode = -1;
    this.pendingTrackIndex = -1;
  }

  /**
   * On return to an expandable playlist, an expanded list is expanded again and a saved one
   * reloaded if no older than a day.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (playlistExpandable) {
      AdManager.reset();
      PlaylistStatus status = Audioplayer_1587478440_330b418079_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        requestExpandPlaylist();
        return;
      }
      if (status == PlaylistStatus.SAVED) {
        loadPlaylist(DateUtils.DAY_IN_MILLIS);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle bundle)
  {
    super.onRestoreInstanceState(bundle);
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

  /**
   * Stores the track-info and menu state under the keys onCreate reads; the dialog's scroll offset
   * is read from the live view while it is shown.
   */
  @Override
  public void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
    if (gettingTrackInfoItem != null) {
      bundle.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
    }
    bundle.putString("LastBad7Html", lastBadHtml);
    bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    bundle.putString("TrackInfoTitle", trackInfoTitle);
    bundle.putString("TrackInfoAlbum", trackInfoAlbum);
    bundle.putString("TrackInfoArtist", trackInfoArtist);
    bundle.putString("TrackInfoYear", trackInfoYear);
    bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
    bundle.putString("TrackInfoDescription", trackInfoDescription);
    bundle.putBoolean("StartProgressWhenActionReady", progressPending);
    bundle.putBoolean("NeedRefreshAction", needRefreshAction);
    bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
    bundle.putString("StatusText", statusText);
  }

  /**
   * Binds both services and registers the four receivers, each once per start and stop cycle, then
   * refreshes the controls; onServiceConnected refreshes them again once the service arrives.
   */
  @Override
  public void onStart()
  {
    super.onStart();
    playerType = PodcastPreferences.getPlayerType(this);
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      // Bound with the START action and player type 0, and with BIND_AUTO_CREATE so the service is
      // created if it is not running.
      Intent intent = new Intent("com.ixlerel.dev425039.app689529.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
      bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
      // The cache service is bound under the same guard and unbound together with the player in
      // onStop.
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }
    // Each receiver field is null-checked and cleared in onStop, so it is never registered twice.
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app689529.broadcast.STATE_CHANGED");
      filter.addAction("com.ixlerel.dev425039.app689529.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.ixlerel.dev425039.app689529.broadcast.POSITION_CHANGED");
      filter.addAction("com.ixlerel.dev425039.app689529.broadcast.TRACK_CHANGED");
      filter.addAction("com.ixlerel.dev425039.app689529.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.ixlerel.dev425039.app689529.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null) {
        localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app689529.Audioplayer_1587478440_330b418079.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478440_330b418079.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478440_330b418079.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478440_330b418079.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478440_330b418079.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
      }
    }
    if (audioCacheServiceReceiver == null) {
      audioCacheServiceReceiver = new AudioCacheServiceReceiver();
      localBroadcastManager.registerReceiver(audioCacheServiceReceiver, AudioCacheService.broadcastFilter());
    }
    updatePlaybackUi();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
   * sync task, unbinds both services, unregisters the receivers, drops cached views and hides
   * refresh progress.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    if (playlistExpandable && !Audioplayer_1587478440_330b418079_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }
    // Both connections were bound under this same condition, so both are unbound together.
    if (serviceBound || bindRequested) {
      unbindService(playerConnection);
      serviceBound = false;
      bindRequested = false;
      unbindService(cacheConnection);
      cacheBound = false;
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
    titleText = null;
    seekBar = null;
    collapseRefreshAction();
  }

  /**
   * A swatch background colour other than -1 fills the control bar; the foreground colour goes to
   * applyColors, where -1 means theme-derived.
   */
  @Override
  protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor)
  {
    if (backgroundColor != -1) {
      toolbarColor = backgroundColor;
      LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
      if (layout != null) {
        layout.setBackgroundColor(toolbarColor);
      }
    }
    applyColors(foregroundColor);
  }

  @Override
  protected void onUserLeaveHint() {}

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }

  /**
   * Registered in onStart for the ringtone service's success and error broadcasts.
   */
  public class SetRingtoneReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!"com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.ixlerel.dev425039.app689529.SetRingtoneService.ERROR".equals(action);
      }
    }
  }

  /**
   * Applies the playlist manager's results: a loaded or expanded list replaces the local one and
   * may be handed to the service, a missing saved list starts an expansion, and an expansion error
   * ends the refresh progress.
   */
  public class PlaylistManagerReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      boolean updateService = true;
      if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478440_330b418079.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Checked before the local list is replaced: the service gets the new list only when it
        // exists and holds no list or the one shown so far, so a service playing another screen's
        // list is left alone.
        if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
          updateService = false;
        }
        // The modes are read before the swap and set on the new list, so it keeps the user's
        // current modes rather than those stored with it.
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist loadedPlaylist = Audioplayer_1587478440_330b418079_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          setPlaylistOrder(playlist);
          refreshPlaylistView();
          updateModeIndicators();
          // A loaded list is saved again here; an expanded one is not, because the expand request
          // asked the manager to save it.
          savePlaylist();
          if (updateService) {
            // updateService stays true only when audioService is non-null, so this call cannot see
            // a null service.
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
          }
          isPlaybackUiRefreshEnabled();
          updatePlaybackUi();
          isSeekBarLoggingEnabled();
          if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
            startBlinker();
          }
          isCacheSyncEnabled();
        }
        return;
      }
      if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478440_330b418079.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // With no usable saved file, the list is rebuilt from resources.
        requestExpandPlaylist();
        return;
      }
      if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478440_330b418079.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
          updateService = false;
        }
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist expandedPlaylist = Audioplayer_1587478440_330b418079_PlaylistManager.getCurrentPlaylist();
        if (expandedPlaylist != null) {
          playlist = expandedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          setPlaylistOrder(playlist);
          refreshPlaylistView();
          updateModeIndicators();
          if (updateService) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
          }
          isCacheSyncEnabled();
        }
        collapseRefreshAction();
        return;
      }
      // Only ERROR reaches the status check; its status extra names a PlaylistStatus, and valueOf
      // throws on an unknown name.
      if (!"com.ixlerel.dev425039.app689529.Audioplayer_1587478440_330b418079.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
          && "com.ixlerel.dev425039.app689529.Audioplayer_1587478440_330b418079.PlaylistManager.broadcast.ERROR".equals(action)) {
        String status = intent.getStringExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.STATUS");
        if (status != null) {
          switch (PlaylistStatus.valueOf(status)) {
            case ERROR_EXPANDING:
              collapseRefreshAction();
              break;
            default:
              break;
          }
        }
      }
    }
  }

  /**
   * Registered with the filter the cache service itself supplies.
   */
  public class AudioCacheServiceReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      isCacheSyncEnabled();
    }
  }

  /**
   * Keeps the control bar in step with the playback service's broadcasts, but only while the
   * service holds this screen's playlist, so another list's playback leaves these controls alone.
   */
  public class AudioServiceReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!isCurrentPlaylistPlaying()) {
        return;
      }
      if ("com.ixlerel.dev425039.app689529.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.STATE");
        intent.getIntExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
        // valueOf throws if the state extra is missing or not a PlaybackState name.
        switch (AudioService.PlaybackState.valueOf(state)) {
          // Preparing shows the new track's title, the pause button and a zeroed position; Paused
          // starts the blinking time text, and Playing and Stopped stop it.
          case Preparing:
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);
            hideBlinker();
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTimeText("0:00");
            break;
          case Stopped:
            resetSeekBar();
            updatePlayPauseButtons(false);
            hideBlinker();
            // Stopping clears the title unless it already shows the no-track text.
            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;
          case Playing:
            isPlaybackUiRefreshEnabled();
            updatePlaybackUi();
            updatePlayPauseButtons(true);
            hideBlinker();
            break;
          case Paused:
            updatePlayPauseButtons(false);
            startBlinker();
            break;
          default:
            break;
        }
        // Every state change redraws the list so the playing row is marked correctly.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      if ("com.ixlerel.dev425039.app689529.broadcast.POSITION_CHANGED".equals(action)) {
        if (seekBar != null) {
          int position = intent.getIntExtra("com.ixlerel.dev425039.app689529.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setCurrentTimeText(TimeFormatter.format(position));
          return;
        }
        isSeekBarLoggingEnabled();
        return;
      }
      if ("com.ixlerel.dev425039.app689529.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        isNowPlayingTextEnabled();
        String nowPlaying = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.NOW_PLAYING_TEXT");
        // A null or empty text shows the no-track string; while stopped, a non-empty text blanks a
        // title that is not the no-track text.
        if (nowPlaying != null && nowPlaying.length() != 0) {
          if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
              && statusText != null && !statusText.equals(getString(R.string.no_track))) {
            nowPlaying = "";
          }
        } else {
          nowPlaying = getString(R.string.no_track);
        }
        setTrackTitle(nowPlaying);
        return;
      }
      // Only ERROR acts here: its message, if present, replaces the title.
      if (!"com.ixlerel.dev425039.app689529.broadcast.TRACK_CHANGED".equals(action)
          && "com.ixlerel.dev425039.app689529.broadcast.ERROR".equals(action)) {
        String errorMessage = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          setTrackTitle(errorMessage);
        }
      }
    }
  }

  /**
   * Reconciles the cache service's records with this screen's playlist on a background thread,
   * reading the activity's fields directly, and returns whether it changed anything so
   * onPostExecute can redraw the list.
   */
  final class CacheSyncTask
    extends AsyncTask
  {
    Audioplayer_1587478440_330b418079 activity;

    @Override
    protected final Object doInBackground(Object[] params)
    {
      Playlist playlist = activity.playlist;
      boolean changed = false;
      if (playlist != null && activity.audioCacheService != null) {
        // Both preference values are read once per run.
        boolean canUseCache = CachePrefs.isCacheEnabled();
        boolean canDownload = CachePrefs.isAutoDownloadEnabled();
        if (activity.audioService != null) {
          boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
          // When the service plays another list, isCurrentItem is never used without
          // isCurrentPlaylist, so the item compared against here has no effect.
          AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
          int size = activity.playlist.size();
          changed = false;
          // The loop stops early once cancelled, as onStop does.
          for (int i = 0; i < size && !isCancelled(); i++) {
            AudioItem item = activity.playlist.getItem(i);
            if (item != null) {
              String uri = item.uri;
              boolean isCurrentItem = item.matches(currentItem);
              if (activity.audioCacheService.isTracked(uri)) {
                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                // A pinned entry loses its pin when caching is off or its file is gone; an
                // unpinned DOWNLOADED entry is pinned if its file is there, else reset to NONE.
                if (cacheItem.pinned) {
                  if (!(canUseCache && activity.isCachedFileAvailable(cacheItem.fileName))) {
                    activity.audioCacheService.setPinned(uri, false);
                    changed = true;
                  }
                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  if (canUseCache && activity.isCachedFileAvailable(cacheItem.fileName)) {
                    activity.audioCacheService.setPinned(uri, true);
                  } else {
                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
                CacheItem.CacheState state = cacheItem.state;
                // With auto-download on, queued cacheable non-live items are downloaded; an entry
                // marked PLAYING or STREAMING that is not this list's current track is set to
                // STOPPED.
                if (canDownload && state == CacheItem.CacheState.QUEUED) {
                  if (item.isCacheable() && !item.type.isLiveStream()) {
                    activity.audioCacheService.download(item.uri);
                  }
                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                  activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
              // The current track's entry takes its state from the service: STREAMING or PLAYING
              // while playing, PAUSED while paused; in any other state it is left unchanged.
              if (isCurrentPlaylist && isCurrentItem) {
                CacheItem.CacheState newState;
                if (activity.audioService.isPlaying()) {
                  if (activity.audioService.isStreaming()) {
                    newState = CacheItem.CacheState.STREAMING;
                  } else {
                    newState = CacheItem.CacheState.PLAYING;
                  }
                } else {
                  if (!activity.audioService.isPaused()) {
                    continue;
                  }
                  newState = CacheItem.CacheState.PAUSED;
                }
                activity.audioCacheService.setStatus(uri, newState);
                changed = true;
              }
            }
          }
        } else {
          // Without a playback service only the pin and downloaded-state checks are made.
          int size = activity.playlist.size();
          changed = false;
          for (int i = 0; i < size && !isCancelled(); i++) {
            AudioItem item = activity.playlist.getItem(i);
            if (item != null) {
              String uri = item.uri;
              if (activity.audioCacheService.isTracked(uri)) {
                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                if (cacheItem.pinned) {
                  if (canUseCache && activity.isCachedFileAvailable(cacheItem.fileName)) {
                    continue;
                  }
                  activity.audioCacheService.setPinned(uri, false);
                } else {
                  if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if (canUseCache && activity.isCachedFileAvailable(cacheItem.fileName)) {
                    activity.audioCacheService.setPinned(uri, true);
                  } else {
                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                  }
                }
                changed = true;
              }
            }
          }
        }
      } else if (activity.playlist != null) {
        AudioCacheService service = activity.audioCacheService;
      }
      return changed;
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object result)
    {
      Boolean changed = (Boolean) result;
      // The result is the boolean returned by doInBackground, boxed; a cancelled run leaves the
      // list as it is.
      if (!isCancelled() && changed && activity.recyclerView != null) {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
