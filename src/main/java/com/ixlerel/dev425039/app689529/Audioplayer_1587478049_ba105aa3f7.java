/*
 * Runs the audio playlist screen: it shows the tracks in a RecyclerView and drives playback
 * through a bound AudioService. It also binds an AudioCacheService and offers per-track actions
 * from a context menu. onCreate either builds the playlist from resource arrays or asks the
 * PlaylistManager service to load or expand it, and the result comes back as a local broadcast to
 * PlaylistManagerReceiver. onStart binds both services and registers the receivers, and onStop
 * undoes both. Every hand-off of the playlist to the service goes through setPlaylist with
 * startPosition reset to 0. Track info runs in steps: pendingItem is set, the please-wait dialog
 * starts a lookup task, its callback calls showTrackInfoDialog, and that swaps in the info dialog
 * on the main thread.
 */
package com.ixlerel.dev425039.app689529;

import android.Manifest;
import android.app.Activity;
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

import com.ixlerel.dev425039.app689529.AudioService.PlaybackState;
import com.ixlerel.dev425039.app689529.CacheItem.CacheState;
import com.ixlerel.dev425039.app689529.Playlist.AdvanceReason;
import com.ixlerel.dev425039.app689529.Playlist.LoadMode;
import com.ixlerel.dev425039.app689529.Playlist.PlaylistExpander;
import com.ixlerel.dev425039.app689529.Playlist.RepeatMode;
import com.ixlerel.dev425039.app689529.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity listens for its own clicks. It handles the control buttons through onClick, row
 * taps through onItemClick, and row context menus through onCreateItemContextMenu, so every user
 * action lands in a method of this class.
 */
public class Audioplayer_1587478049_ba105aa3f7 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextMenuListener {

    /**
     * These are keys for the instance-state Bundle. onSaveInstanceState writes them and onCreate
     * reads them back, so each key must stay the same on both sides.
     */
    private final static String ShowingTrackInfo = "ShowingTrackInfo";
    private final static String TrackInfoTitle = "TrackInfoTitle";
    private final static String TrackInfoArtist = "TrackInfoArtist";
    private final static String TrackInfoAlbum = "TrackInfoAlbum";
    private final static String TrackInfoYear = "TrackInfoYear";
    private final static String TrackInfoShoutcast = "TrackInfoShoutcast";
    private final static String TrackInfoDescription = "TrackInfoDescription";
    private final static String TrackInfoScrollY = "TrackInfoScrollY";
    private final static String GettingTrackInfo = "GettingTrackInfo";
    /**
     * Holds lastBadUrl across recreation. The key text is used as it stands; it only has to differ
     * from the other keys in the same Bundle.
     */
    private final static String LAST_BAD_URL = "LastBad7Html";
    /**
     * Despite its name, this key stores refreshSpinning. onCreate restores it so that
     * onCreateOptionsMenu can start the refresh spinner once the menu exists.
     */
    private final static String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private final static String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private final static String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private final static String STATUS_TEXT = "StatusText";
    /**
     * This is an Intent extra, not a Bundle key. onCreate reads it from the launching intent with
     * a default of -1, which means no track should auto-play.
     */
    private final static String AUTO_PLAY_TRACK = "AutoPlayTrack";

    /**
     * Dialog ids used by showDialog, onCreateDialog and onPrepareDialog. The please-wait dialog is
     * shown first, and the track info dialog replaces it once a lookup finishes.
     */
    final static int DIALOG_TRACK_INFO = 2;
    final static int DIALOG_PLEASE_WAIT = 3;

    /**
     * Request codes 1 to 3 serve both as permission request codes and as pendingRequestCode.
     * Either way they pick the ringtone type that setRingtoneFromTrack receives.
     */
    private final static int REQUEST_SET_RINGTONE = 1;
    private final static int REQUEST_SET_NOTIFICATION = 2;
    private final static int REQUEST_SET_ALARM = 3;
    /**
     * Result code for the system write-settings screen, which onActivityResult checks before it
     * moves on to the storage permission step.
     */
    private final static int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Ringtone types passed to SetRingtoneService and named by getRingtoneTypeName. That method
     * throws for any value other than these three.
     */
    private final static int RINGTONE_TYPE_RINGTONE = 1;
    private final static int RINGTONE_TYPE_NOTIFICATION = 2;
    private final static int RINGTONE_TYPE_ALARM = 4;

    /**
     * Background pass that brings the cache service's records for this playlist in line with the
     * files on disk and the current playback state. doInBackground returns a Boolean telling
     * whether any record changed, and onPostExecute redraws the list only in that case.
     * cacheConnection starts it each time the cache service connects, and onStop cancels it.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

        /**
         * Must be assigned before execute(), because doInBackground dereferences it straight away.
         */
        Audioplayer_1587478049_ba105aa3f7 activity;

        @Override
        protected final Object doInBackground(Object... params) {
            // Set whenever a pin or status is written, so that an unchanged cache causes no
            // redraw.
            boolean changed = false;
            if (activity.playlist != null && activity.cacheService != null) {
                // When caching is off, isCachedFilePresent is never consulted and every file
                // counts as missing. Every pinned record is then unpinned, and every DOWNLOADED
                // record drops back to NONE.
                boolean checkPhysicalFiles = CachePrefs.isCacheEnabled();
                boolean queueTracks = CachePrefs.isAutoDownloadEnabled();
                // With a bound audio service the loop also marks the playing track's state. The
                // else branch further down does only the pin and file checks.
                if (activity.audioService != null) {
                    // thisPlaylist is true when the service holds this screen's playlist. When it
                    // is false an empty item is used as currentTrack, and the play-state block
                    // below is skipped entirely.
                    boolean thisPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentTrack = thisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount; i++) {
                        // Checked once per track, so the cancel(true) from onStop ends the loop at
                        // the next track instead of after the whole list.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String url = track.uri;
                            boolean trackIsCurrent = track.matches(currentTrack);
                            // Only tracks the cache service already tracks are reconciled here.
                            // Untracked tracks reach only the play-state step below.
                            if (activity.cacheService.isTracked(url)) {
                                CacheItem item = activity.cacheService.getItem(url);
                                // A pinned record whose file is missing, or any pinned record
                                // while caching is off, is unpinned.
                                if (item.pinned) {
                                    if (!(checkPhysicalFiles && activity.isCachedFilePresent(item.fileName))) {
                                        activity.cacheService.setPinned(url, false);
                                        changed = true;
                                    }
                                } else if (item.state == CacheState.DOWNLOADED) {
                                    if (checkPhysicalFiles && activity.isCachedFilePresent(item.fileName)) {
                                        activity.cacheService.setPinned(url, true);
                                    } else {
                                        activity.cacheService.setStatus(url, CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // The state comes from the item fetched before the pin and status
                                // writes above.
                                CacheState state = item.state;
                                // Queued tracks start downloading only when auto-download is on
                                // and the track is cacheable and not a live stream.
                                if (queueTracks && state == CacheState.QUEUED) {
                                    if (track.isCacheable() && !track.type.isLiveStream()) {
                                        activity.cacheService.download(track.uri);
                                    }
                                } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                    if (!thisPlaylist || !trackIsCurrent) {
                                        activity.cacheService.setStatus(url, CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current track of this playlist gets STREAMING or PLAYING,
                            // depending on isStreaming, while the service plays, and PAUSED while
                            // it is paused. Any other service state leaves the record as it is.
                            if (thisPlaylist) {
                                if (trackIsCurrent) {
                                    if (activity.audioService.isPlaying()) {
                                        if (activity.audioService.isStreaming()) {
                                            activity.cacheService.setStatus(url, CacheState.STREAMING);
                                        } else {
                                            activity.cacheService.setStatus(url, CacheState.PLAYING);
                                        }
                                        changed = true;
                                    } else if (activity.audioService.isPaused()) {
                                        activity.cacheService.setStatus(url, CacheState.PAUSED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // No audio service is bound yet, so only the pin and file reconciliation runs.
                    // Play states are left until a later pass.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String url = track.uri;
                            if (activity.cacheService.isTracked(url)) {
                                CacheItem item = activity.cacheService.getItem(url);
                                if (item.pinned) {
                                    if (!(checkPhysicalFiles && activity.isCachedFilePresent(item.fileName))) {
                                        activity.cacheService.setPinned(url, false);
                                        changed = true;
                                    }
                                } else if (item.state == CacheState.DOWNLOADED) {
                                    if (checkPhysicalFiles && activity.isCachedFilePresent(item.fileName)) {
                                        activity.cacheService.setPinned(url, true);
                                    } else {
                                        activity.cacheService.setStatus(url, CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            // The boolean is boxed into the Object result, and onPostExecute casts it back to
            // Boolean.
            return changed;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // A cancelled task does not touch the list. This runs on the main thread, where the
            // adapter may be used.
            if (!isCancelled()) {
                boolean changed = (Boolean) result;
                if (changed) {
                    // A full notifyDataSetChanged is used because any number of rows may have
                    // changed status in one pass.
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Registered in onStart with AudioCacheService.broadcastFilter() and unregistered in onStop.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Applies playback broadcasts from AudioService to the seek bar, time labels, title and
     * play/pause buttons. It is registered through LocalBroadcastManager in onStart.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Broadcasts are ignored whenever the service holds another playlist, so that one
            // playlist's playback never drives this screen's controls.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev425039.app689529.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra carries a PlaybackState constant name. valueOf needs an exact
                // match, so the sender must use the enum's name().
                final String stateName = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                    // Stopped resets progress to 0:00, shows Play and stops the time blink. The
                    // title is cleared unless it already reads no_track.
                    case Stopped: {
                        resetProgressViews();
                        updatePlayPauseButtons(false);
                        resetTimeBlink();
                        // This leaves a no_track title in place and blanks any track title. For
                        // example, "Song A" becomes an empty string.
                        if (statusText != null && !statusText.equals(Audioplayer_1587478049_ba105aa3f7.this.getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                    }
                    break;
                    // Paused shows Play and starts the time blinker, which timeBlinker's runnable
                    // carries out by toggling the current-time view.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (timeBlinker != null) {
                            timeBlinker.start();
                        }
                    }
                    break;
                    // Preparing means a new track is loading. The service's now-playing text
                    // becomes the title, Pause is shown ahead of playback, and progress restarts
                    // at 0:00.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                    }
                    break;
                    // Playing reloads duration, position and the progress updater through
                    // refreshPlayerControls, then makes sure the time view is steady.
                    case Playing: {
                        refreshPlayerControls();
                        updatePlayPauseButtons(true);
                        resetTimeBlink();
                    }
                    break;
                    default:
                    break;
                }
                // Rows redraw after every state change so that per-row status follows playback.
                // recyclerView is used without a null check here.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev425039.app689529.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra is in the same units as the seek bar maximum set from
                // getDuration, and TimeFormatter turns it into the label.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev425039.app689529.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev425039.app689529.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows no_track instead of an empty title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = Audioplayer_1587478049_ba105aa3f7.this.getString(R.string.no_track);
                } else {
                    // While the service is stopped and a title other than no_track is shown, the
                    // new text is blanked. This matches the title clearing done on Stopped.
                    if (audioService != null && audioService.getState() == PlaybackState.Stopped && statusText != null && !statusText.equals(Audioplayer_1587478049_ba105aa3f7.this.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev425039.app689529.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev425039.app689529.broadcast.ERROR".equals(action)) {
                // The error message replaces the title. A broadcast without a message leaves the
                // title unchanged.
                String message = intent.getStringExtra("com.ixlerel.dev425039.app689529.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR actions of SetRingtoneService and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev425039.app689529.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Handles the answers from the PlaylistManager service to the load, expand and save requests
     * this activity starts. LOADED and EXPANDED both swap in the playlist held by the manager's
     * static slot.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478049_ba105aa3f7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The check runs against the old playlist, before it is replaced. It is true when
                // a service is bound and its playlist is either null or the same as this one,
                // because && binds tighter than ||.
                boolean playingThisPlaylist = !(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));
                // The modes are read before the swap, so the user's repeat and shuffle choices
                // carry over onto the loaded playlist.
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                // The loaded playlist comes through PlaylistManager's static slot, not through the
                // broadcast intent.
                Playlist newPlaylist = Audioplayer_1587478049_ba105aa3f7_PlaylistManager.getLoadedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylistToService(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // savePlaylist puts this playlist back into the static slot and starts a SAVE,
                    // so the manager stores the version with the restored modes.
                    savePlaylist();
                    // applyPlaylistToService above may return early when the service's playlist
                    // differs. This hands the new list over directly whenever the service was
                    // found to be on this playlist.
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    refreshPlayerControls();
                    // Blink the current time if playback is paused
                    if (audioService != null && isPlayingThisPlaylist() && (audioService.getState() == PlaybackState.Paused)) {
                        if (timeBlinker != null) {
                            timeBlinker.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478049_ba105aa3f7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Loading produced no playlist, so the playlist is built fresh from the resource
                // arrays through an expansion request.
                expandPlaylist();
            } else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478049_ba105aa3f7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same hand-over as PLAYLIST_LOADED, but nothing is saved here, because
                // expandPlaylist asked the manager to save after expanding. The controls are not
                // refreshed here either.
                boolean playingThisPlaylist = !(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1587478049_ba105aa3f7_PlaylistManager.getLoadedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylistToService(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // The spinner stops even when no playlist came back, so it never keeps spinning
                // after an expansion ends.
                stopRefreshSpinner();
            } else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478049_ba105aa3f7.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev425039.app689529.Audioplayer_1587478049_ba105aa3f7.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING stops the spinner. Other error statuses leave it as it is,
                // and a missing status extra is ignored.
                String statusName = intent.getStringExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                        stopRefreshSpinner();
                        break;
                        default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Gives the bound service a new playlist while keeping the service's current track selected in
     * it. It does nothing without a service or a new playlist. With no playlist in the service,
     * the new one is handed over unchanged.
     */
    private void applyPlaylistToService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                // The service's playlist is compared with the field playlist, not with
                // newPlaylist. When they match, index mapping is skipped and only the player state
                // is copied.
                if (!oldPlaylist.matches(playlist)) {
                    // The service is playing some other playlist, so it is left alone and keeps
                    // playing.
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The old index is trusted only if its item equals the service's current item.
                    // Otherwise the current item is searched in the new list, first by item and
                    // then by uri. For example, if the current track moved from index 3 to 5 in
                    // the new list, indexOf returns 5.
                    int newIndex = oldPlaylist.getCurrentIndex();
                    AudioItem currentOne = audioService.getCurrentItem();
                    if (newIndex == -1 || !AudioItem.areEqual(oldPlaylist.getItem(newIndex), currentOne)) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            newIndex = newPlaylist.indexOf(current);
                            if (newIndex == -1) {
                                newIndex = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // A -1 or out-of-range result keeps whatever current index the new playlist
                    // already had.
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
                    }
                }
                // The service's state is copied onto the playlist so that saveListPosition stores
                // the real player state.
                newPlaylist.playerState = audioService.getState();
            }
            // Every place that hands the service a playlist also sets startPosition to 0. Keep the
            // two together.
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Stores the first fully visible row, the player state and the current track index in this
     * activity's own preferences. Those are separate from the shared file of getAppPreferences.
     * onPause and the refresh action call it.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION, for example when no row is completely visible, is stored as 0, so
            // restoreListPosition scrolls to the top.
            if (listPosition == RecyclerView.NO_POSITION) {
                listPosition = 0;
            }
            // playerState is written with name(), so the playlist's playerState must not be null
            // at this point.
            SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listPosition);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values are on disk before the activity
                    // may be stopped.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Scrolls back to the row saved by saveListPosition, or to row 0 when none was saved.
     * refreshPlaylistView calls it after each adapter update.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
        if (prefs != null) {
            int listPosition = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listPosition);
            }
        }
    }

    /**
     * A named preferences file that holds REPEAT_MODE and PLAYLIST_MODE. Unlike getPreferences, it
     * does not depend on the activity class.
     */
    private SharedPreferences getAppPreferences() {
        return getSharedPreferences("com.ixlerel.dev425039.app689529.AudioActivity", Activity.MODE_PRIVATE);
    }

    /**
     * Asks the PlaylistManager service to write the current playlist to its JSON file.
     */
    private void savePlaylist() {
        Intent serviceIntent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587478049_ba105aa3f7.PlaylistManager.action.SAVE", null, this, Audioplayer_1587478049_ba105aa3f7_PlaylistManager.class);
        serviceIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME", "Audioplayer_1587478049_ba105aa3f7_playlist.json");
        // The manager reads the playlist from its static slot, so the slot must be filled before
        // startService sends the request.
        Audioplayer_1587478049_ba105aa3f7_PlaylistManager.setLoadedPlaylist(playlist);
        startService(serviceIntent);
    }

    /**
     * Asks the PlaylistManager service to read the saved JSON playlist, passing the allowed age
     * along with the request. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent serviceIntent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587478049_ba105aa3f7.PlaylistManager.action.LOAD", null, this, Audioplayer_1587478049_ba105aa3f7_PlaylistManager.class);
        serviceIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME", "Audioplayer_1587478049_ba105aa3f7_playlist.json");
        // onCreate passes 86,400,000 ms (24 × 60 × 60 × 1000, one day) or 0. onRestart always
        // passes one day.
        serviceIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(serviceIntent);
    }

    /**
     * Asks the PlaylistManager service to build the playlist from the four resource arrays, save
     * it, and broadcast PLAYLIST_EXPANDED or an ERROR status. The refresh spinner starts here and
     * stops on either answer.
     */
    private void expandPlaylist() {
        Intent serviceIntent = new Intent("com.ixlerel.dev425039.app689529.Audioplayer_1587478049_ba105aa3f7.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1587478049_ba105aa3f7_PlaylistManager.class);
        // The builder's empty playlist carries the id, load mode, modes and owner class. It goes
        // into the static slot so the manager has them while it expands.
        PlaylistExpander builder = new PlaylistExpander(this);
        // The same id is given to the resource-built playlist in onCreate.
        builder.id = "Audioplayer_1587478049_ba105aa3f7/playlist_2";
        builder.loadMode = LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = this.getClass().getName();
        Audioplayer_1587478049_ba105aa3f7_PlaylistManager.setLoadedPlaylist(builder.build());
        serviceIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1587478049_ba105aa3f7_track_files);
        serviceIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1587478049_ba105aa3f7_track_titles);
        serviceIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587478049_ba105aa3f7_track_descriptions);
        serviceIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1587478049_ba105aa3f7_track_types);
        serviceIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.FILENAME", "Audioplayer_1587478049_ba105aa3f7_playlist.json");
        // The manager saves after expanding, which is why the EXPANDED handler does not call
        // savePlaylist itself.
        serviceIntent.putExtra("com.ixlerel.dev425039.app689529.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(serviceIntent);
        startRefreshSpinner();
    }

    /**
     * True only when both objects exist and the service holds this playlist. It says nothing about
     * whether audio is actually playing.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Returns false for a missing cache service or a null or empty name. CacheSyncTask calls it on
     * its background thread.
     */
    private boolean isCachedFilePresent(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0 && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Brings the seek bar, time labels, title and play/pause buttons in line with the service. It
     * finds the seek bar again on each call because onStop clears the field. Without this playlist
     * in the service, everything is reset to a stopped, disabled state.
     */
    private void refreshPlayerControls() {
        // The seek bar is looked up again each time, because onStop sets the field to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isTrackLoaded()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's text replaces the title only when no title view is cached, no
                    // title is stored, or the title reads no_track. A title already set by a
                    // broadcast is kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(Audioplayer_1587478049_ba105aa3f7.this.getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    // -1 means the service has no position, which is shown as progress 0 and 0:00.
                    int current = audioService.getCurrentPosition();
                    if (current != -1) {
                        seekBar.setProgress(current);
                        setCurrentTime(TimeFormatter.format(current));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    // A duration of -1 shows as 0:00 in the total-time label.
                    int max = audioService.getDuration();
                    if (max != -1) {
                        setTotalTime(TimeFormatter.format(max));
                    } else {
                        setTotalTime("0:00");
                    }
                    // progressUpdater then reposts itself every 1000 ms for as long as the service
                    // reports playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener replaces any earlier one on every refresh.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromTouch) {
                        // Only handle seekbar adjustments caused by user interaction
                        if (fromTouch && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progressValue);
                            }
                            setCurrentTime(TimeFormatter.format(progressValue));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                // The button state follows the service, so a paused track shows Play.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Seeking is disabled while the service is on another playlist or unbound, so the
                // seek bar cannot move someone else's playback.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(Audioplayer_1587478049_ba105aa3f7.this.getString(R.string.no_track));
                resetTimeBlink();
                // recyclerView is used without a null check here.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Makes trackIndex current in this playlist, hands the playlist to the service and sends the
     * play action with TRACK_INDEX. If the service connection is not marked bound, the same intent
     * is also used to bind it. Otherwise the controls refresh straight away.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // The track is looked up through the adapter, which refreshPlaylistView points at this
        // same playlist. Without an adapter nothing is played.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem selectedTrack = adapter != null ? adapter.getItem(trackIndex) : null;
        if (selectedTrack != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            // Auto-play is turned off before the explicit play request, so the service starts only
            // the requested track.
            audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", trackIndex);
            startService(serviceIntent);
            // Clearing the cached title view makes refreshPlayerControls replace the title with
            // the service's now-playing text.
            trackTitleView = null;
            // When the connection is still pending, onServiceConnected refreshes the controls once
            // the bind completes.
            if (serviceBound) {
                refreshPlayerControls();
            } else {
                serviceBinding = true;
                bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * From API 23 on, changing system sounds needs an explicit grant that the user gives on a
     * system screen. Older versions always return true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Sets up the screen in a fixed order: the controls stub and buttons, then the list, then the
     * saved state and launch intent, then the playlist source. For expandable playlists the
     * playlist arrives later by broadcast. Otherwise it is built here from resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1587478049_ba105aa3f7_activity_title);
        // The music controls layout is inflated into the stub's place. The branch hides the stub
        // when inflation returns null.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated view keeps the id from its own layout, so later lookups by
            // R.id.music_controls find it.
            viewStub.setInflatedId(View.NO_ID);
            View inflatedView = viewStub.inflate();
            if (inflatedView == null) {
                viewStub.setVisibility(View.GONE);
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
        // The layout must contain this RecyclerView. It is not null-checked here, and many later
        // methods use it without a check too.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Resolved once. The share actions use it for their fallback text.
        if (appNameResId == -1) {
            appNameResId = AppInfo.getAppNameResId(this);
        }
        boolean restoringInstance = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(ShowingTrackInfo);
            lastBadUrl = savedInstanceState.getString(LAST_BAD_URL);
            // A restored pendingItem means a track info lookup was under way when the activity was
            // recreated. restoringInstance then forces a max playlist age of 0 below.
            pendingItem = savedInstanceState.getParcelable(GettingTrackInfo);
            if (pendingItem != null) {
                restoringInstance = true;
            }
            trackInfoTitle = savedInstanceState.getString(TrackInfoTitle);
            trackInfoAlbum = savedInstanceState.getString(TrackInfoAlbum);
            trackInfoArtist = savedInstanceState.getString(TrackInfoArtist);
            trackInfoYear = savedInstanceState.getString(TrackInfoYear);
            trackInfoShoutcast = savedInstanceState.getString(TrackInfoShoutcast);
            trackInfoDescription = savedInstanceState.getString(TrackInfoDescription);
            trackInfoScrollY = savedInstanceState.getInt(TrackInfoScrollY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            // The title shown before recreation is put back before the service binds.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Restored so that onCreateOptionsMenu starts the spinner again if it was pending.
            refreshSpinning = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
            needRefresh = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            // Defaults to -1 when the extra is missing, which means no track should auto-play.
            autoPlayTrack = intent.getIntExtra(AUTO_PLAY_TRACK, -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Only a fresh launch that did not come from the notification plays the first track
        // automatically. Rotation or a tap on the notification never restarts playback.
        if (savedInstanceState == null && !fromNotification) {
            pendingInitialPlay = true;
        }
        // A load or expansion from an earlier instance is still running. Its result will arrive by
        // broadcast, so no new request is sent.
        boolean playlistLoading = Audioplayer_1587478049_ba105aa3f7_PlaylistManager.isLoading(this);
        if (!playlistLoading) {
            // Whether the playlist needs expanding is decided from the track type and file arrays.
            // Only then is the refresh action offered (needRefresh).
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587478049_ba105aa3f7_track_types, R.array.Audioplayer_1587478049_ba105aa3f7_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // Normally a saved playlist up to one day old (86,400,000 ms) is accepted. While
                // track info is showing or a lookup is being restored, 0 is passed instead.
                long maxAgeOfPlaylistMillis = (!showingTrackInfo && !restoringInstance) ? 24 * 60 * 60 * 1000 : 0;
                loadPlaylist(maxAgeOfPlaylistMillis);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and shown at once, with no service round trip.
                PlaylistExpander builder = new PlaylistExpander(this);
                builder.id = "Audioplayer_1587478049_ba105aa3f7/playlist_2";
                PlaylistExpander resourceBuilder = builder.fromResources(this, R.array.Audioplayer_1587478049_ba105aa3f7_track_files, R.array.Audioplayer_1587478049_ba105aa3f7_track_titles, R.array.Audioplayer_1587478049_ba105aa3f7_track_descriptions, R.array.Audioplayer_1587478049_ba105aa3f7_track_types);
                resourceBuilder.loadMode = LoadMode.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClassName = this.getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // On a fresh launch the flags are worked out again. After a restore, the values from
            // the Bundle are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587478049_ba105aa3f7_track_types, R.array.Audioplayer_1587478049_ba105aa3f7_track_files);
                needRefresh = playlistExpandable;
            }
            // An expansion still running from before gets its spinner back.
            if (Audioplayer_1587478049_ba105aa3f7_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }
        // Set the hardware volume keys to control music volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 tells applyThemeColors to take colors from the toolbar theme, not from a swatch.
        applyThemeColors(-1);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1587478049_ba105aa3f7_activity_title);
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

    /**
     * Reachability is answered by the shared static ParentResolver with the key "material".
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Indicate that a configuration-change-initiated shutdown is expected
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Until onCreateOptionsMenu has stored refreshItem, only the refreshSpinning flag is set, and
     * the menu starts the spinner when it is built. Once the spinner is actually expanded, the
     * flag is cleared.
     */
    private void startRefreshSpinner() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * Clears the flag even with no menu item, so a spinner that was still waiting for the menu
     * never starts.
     */
    private void stopRefreshSpinner() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshSpinning = false;
    }

    /**
     * Shows the playlist in the list, creating the adapter on first use and swapping its playlist
     * later. It then restores the scroll position and, if the service is bound, carries out a
     * pending auto-play. When the service is not yet bound, audioConnection's onServiceConnected
     * performs the same auto-play check.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        // The adapter gets this activity as both click and context-menu listener, plus the row
        // layout for this player.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1587478049_ba105aa3f7));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Runs after the adapter update so that the rows to scroll to already exist.
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // An explicit autoPlayTrack takes priority over the first-launch play. Playback starts
            // only if the service is stopped, or paused on a different playlist. For example, if
            // this playlist is paused at track 2, autoPlayTrack 4 is not played.
            if (autoPlayTrack >= 0) {
                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                // Cleared whether or not it played, so the request runs at most once.
                autoPlayTrack = -1;
            } else if (pendingInitialPlay) {
                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
                    playTrack(0);
                }
            } else {
                // Nothing is pending, so there is no flag to clear.
                return;
            }
            // Cleared even when the service state blocked playback, so the first-launch play is
            // tried only once.
            pendingInitialPlay = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the scroll position and player state each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * When coming back from the stopped state, an expandable playlist is requested again according
     * to the manager's stored status. EXPANDED leads to another expansion and SAVED to a load with
     * a one-day max age. Any other status requests nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            // The status is read from the manager's stored state, not from a field of this
            // activity.
            PlaylistStatus status = Audioplayer_1587478049_ba105aa3f7_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeOfPlaylistMillis = 24 * 60 * 60 * 1000;
                loadPlaylist(maxAgeOfPlaylistMillis);
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any running track info lookup and drops the lookup and service references before the
     * base teardown.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Binds both services and registers the four receivers, then shows the stopped state until the
     * audio service connects. The null checks and binding flags mean a second onStart before
     * onStop neither binds nor registers twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // serviceBinding stays true from here until onStop, so a pending bind is never requested
        // twice.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent serviceIntent = new Intent("com.ixlerel.dev425039.app689529.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound in the same step, which is why the audio binding flags
            // also decide when onStop unbinds it.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null. onStop sets the
        // fields back to null after unregistering.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev425039.app689529.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev425039.app689529.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev425039.app689529.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (cacheReceiver == null) {
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                localBroadcastManager.registerReceiver(cacheReceiver, AudioCacheService.broadcastFilter());
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev425039.app689529.Audioplayer_1587478049_ba105aa3f7.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478049_ba105aa3f7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478049_ba105aa3f7.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478049_ba105aa3f7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev425039.app689529.Audioplayer_1587478049_ba105aa3f7.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
        // Runs before the service connects, so the controls show the stopped state until
        // onServiceConnected refreshes them.
        refreshPlayerControls();
    }

    /**
     * Builds share text for one item and wraps it in the listening_to string. A titled item gives
     * the title followed by whichever of artist, album and year are present. For example, title
     * "Song" with artist "A" and year "1999" gives "Song (A, 1999)", and album "B" alone gives
     * "Song (B)".
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String nowPlayingText = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parentheses are added only when at least one of the three parts is present.
                // A bare title stays as it is.
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            title += album;
                            if (hasYear) {
                                title += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                title += year;
                            }
                        }
                    }
                    title += ")";
                }
                nowPlayingText = title;
                // Titled web-URL items also get their uri after a space, so the shared text
                // includes the link.
                if (audioItem.isWebUrl()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += audioItem.uri;
                }
            } else {
                // An untitled item uses its uri alone. A null item, or an untitled item without a
                // uri, leaves the text empty inside listening_to.
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    nowPlayingText = audioItem.uri;
                }
            }
        }
        // The result is always the formatted listening_to string, even when the part passed in is
        // empty.
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Saves an expandable playlist, cancels the cache sync, unbinds both services, unregisters all
     * receivers and drops the cached views. This undoes everything onStart set up.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Only expandable playlists are persisted, and a save already in progress is not started
        // again. Resource-built playlists are rebuilt in onCreate.
        if (playlistExpandable) {
            if (!Audioplayer_1587478049_ba105aa3f7_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        // A sync still running is cancelled so that it stops using the services that are unbound
        // just below.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Both binding flags are reset after a completed bind or one still pending. This lets
        // onStart bind again next time.
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // The views are dropped so that the next refresh looks them up afresh.
        trackTitleView = null;
        seekBar = null;
        // Collapses the spinner and clears the pending flag, so a new start does not inherit it.
        stopRefreshSpinner();
    }

    /**
     * Receives the toolbar's palette colors. A swatch of -1 leaves the controls background
     * unchanged.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        // The color is also kept in controlsBackgroundColor.
        if (swatchColor != -1) {
            controlsBackgroundColor = swatchColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(controlsBackgroundColor);
            }
        }
        // The text color becomes the highlight color unless it is -1, in which case the toolbar
        // theme decides.
        applyThemeColors(textColor);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Hands a track to SetRingtoneService after checking, in order: storage is mounted, a playlist
     * exists, the index is valid, the track is not a live stream, and a phone radio exists when
     * the type is a ringtone. Each failed check shows its own toast instead. The outcome arrives
     * later as a broadcast.
     */
    private void setRingtoneFromTrack(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    selectedItem = playlist.getItem(trackIndex);
                }
                if (selectedItem != null) {
                    // Live streams cannot become a sound. The toast names the sound type, and
                    // getRingtoneTypeName throws for an unknown type.
                    if (selectedItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Only the ringtone type needs a phone radio. Notification and alarm
                        // sounds are allowed on any device.
                        if (hasPhoneService() || type != RINGTONE_TYPE_RINGTONE) {
                            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            serviceIntent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            serviceIntent.putExtra("com.ixlerel.dev425039.app689529.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(serviceIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called when the system write-settings screen closes. If the grant was given, the flow moves
     * on to the storage permission step with the same request and track. Otherwise the pending
     * request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
            if (canWriteSettings()) {
                // Both pending values must still be set. A request cleared in the meantime is not
                // resumed.
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                // Without the grant the request is abandoned, so a later permission result cannot
                // act on stale values.
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Storage must be mounted read-write (MEDIA_MOUNTED) for SetRingtoneService to be started.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A missing TelephonyManager counts as having phone service. Only PHONE_TYPE_NONE, a device
     * without a telephony radio, returns false.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Maps a RINGTONE_TYPE_* value to its display name for toasts.
     */
    private String getRingtoneTypeName(int type) {
        String typeName = null;
        switch (type) {
            case RINGTONE_TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
            case RINGTONE_TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
            case RINGTONE_TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
            // Any other type is a programming error and throws IllegalArgumentException.
            default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Always returns "audio_event", because the literal is lower-cased before the suffix is added.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Second step of setting a sound. It stores the request and track as pending so that the
     * asynchronous permission answer can resume. If storage write permission is already granted,
     * it acts at once and clears the pending values. Otherwise it asks, explaining first when the
     * platform recommends it.
     */
    private void requestStoragePermission(final int requestId, final int trackIndex) {
        pendingRequestCode = requestId;
        pendingTrackIndex = trackIndex;
        // The permission check comes first. When it is granted, control drops straight to the
        // switch below.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the system request is made only after the user presses OK
            // in the explanation dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface d, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                            // pendingRequestCode is used as the request code, so
                            // onRequestPermissionsResult can tell which sound type to set.
                            ActivityCompat.requestPermissions(Audioplayer_1587478049_ba105aa3f7.this, new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, pendingRequestCode);
                            break;
                            case DialogInterface.BUTTON_NEGATIVE:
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
                showConfirmDialog(getString(R.string.file_save_permission_request), listener, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, requestId);
            }
            // The rest happens in onRequestPermissionsResult, which reads pendingTrackIndex
            // because the permission answer carries no track.
            return;
        }
        // Unknown request ids fall through without action, and the pending values are still
        // cleared.
        switch (requestId) {
            case REQUEST_SET_RINGTONE:
            setRingtoneFromTrack(trackIndex, RINGTONE_TYPE_RINGTONE);
            break;
            case REQUEST_SET_NOTIFICATION:
            setRingtoneFromTrack(trackIndex, RINGTONE_TYPE_NOTIFICATION);
            break;
            case REQUEST_SET_ALARM:
            setRingtoneFromTrack(trackIndex, RINGTONE_TYPE_ALARM);
            break;
        }
        // Cleared after the action, so a later permission answer cannot repeat it.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * First step on API 23 and later. It explains the need and, on OK, opens the system
     * write-settings screen for this package. The answer comes back in onActivityResult under
     * REQUEST_WRITE_SETTINGS. Cancel, back or any other button clears the pending request.
     */
    private void requestWriteSettingsPermission(final int requestId, final int trackIndex) {
        pendingRequestCode = requestId;
        pendingTrackIndex = trackIndex;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface d, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // The package URI makes the settings screen open for this app instead of
                    // showing a list of apps.
                    intent.setData(Uri.parse("package:com.ixlerel.dev425039.app689529"));
                    startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                    break;
                    case DialogInterface.BUTTON_NEGATIVE:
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
        showConfirmDialog(getString(R.string.write_settings_permission_request), listener, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * The same listener handles OK and Cancel and tells them apart by which. Dismissing with back
     * goes to cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Completes the storage permission request using pendingTrackIndex, stored before the request.
     * A denied or empty result (the request was interrupted) does nothing. Other request codes go
     * to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestId, String[] permissions, int[] grantedResults) {
        switch (requestId) {
            case REQUEST_SET_RINGTONE:
            // grantedResults can be empty when the request was interrupted, so the length is
            // checked before reading index 0.
            if (grantedResults.length > 0 && grantedResults[0] == PackageManager.PERMISSION_GRANTED) {
                setRingtoneFromTrack(pendingTrackIndex, RINGTONE_TYPE_RINGTONE);
            }
            break;
            case REQUEST_SET_NOTIFICATION:
            if (grantedResults.length > 0 && grantedResults[0] == PackageManager.PERMISSION_GRANTED) {
                setRingtoneFromTrack(pendingTrackIndex, RINGTONE_TYPE_NOTIFICATION);
            }
            break;
            case REQUEST_SET_ALARM:
            if (grantedResults.length > 0 && grantedResults[0] == PackageManager.PERMISSION_GRANTED) {
                setRingtoneFromTrack(pendingTrackIndex, RINGTONE_TYPE_ALARM);
            }
            break;
            default:
            super.onRequestPermissionsResult(requestId, permissions, grantedResults);
            break;
        }
        // The pending values are cleared for every request code, including those passed to the
        // base class.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Builds the toolbar menu. Share is shown as an action because shareAsAction is true, and
     * Refresh is kept only when needRefresh says the playlist can be expanded. refreshItem is
     * stored so that startRefreshSpinner can expand it, and a spin recorded before the menu
     * existed starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // When this flag is true the share item is always shown in the toolbar with its icon.
        // Otherwise it is removed from the menu.
        if (shareAsAction) {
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
        // needRefresh comes from onCreate or the saved state and is true only for expandable
        // playlists.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                startRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The base overload receives the inflater and false along with the menu.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Each time the menu opens, the submenu entry for the current shuffle and repeat modes is
     * checked. The modes come from the same lookup the buttons use.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu subMenu = shuffleModeItem.getSubMenu();
            if (subMenu != null) {
                ShuffleMode shuffleMode = getShuffleMode();
                // Any mode other than SEQUENTIAL checks shuffle_mode_on.
                int modeItemId = shuffleMode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem modeItem = subMenu.findItem(modeItemId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu subMenu = repeatModeItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                // OFF and any mode not listed below check repeat_mode_off. For example, ONE_TRACK
                // checks repeat_mode_single.
                int modeItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                    modeItemId = R.id.repeat_mode_single;
                    break;
                    case ALL_TRACKS:
                    modeItemId = R.id.repeat_mode_all;
                    break;
                    default:
                    break;
                }
                MenuItem modeItem = subMenu.findItem(modeItemId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the toolbar actions. The shuffle cases leave handled false, so those items are also
     * passed to the base class. The repeat cases count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = false;
        switch (id) {
            // This always shows the no_current_track toast, whatever is playing.
            case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
            // setShuffleMode updates this playlist, the service's playlist, the icon and the saved
            // preference. A null message means no toast.
            case R.id.shuffle_mode_on:
            setShuffleMode(ShuffleMode.SHUFFLE, null);
            break;
            case R.id.shuffle_mode_off:
            setShuffleMode(ShuffleMode.SEQUENTIAL, null);
            break;
            // Repeat changes are made only with a playlist loaded. Without one the item goes to
            // the base class.
            case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
            case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
            case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
            // Shares what is playing. The service's now-playing text is preferred when a track is
            // loaded, with the current web URL appended. Otherwise the text is built from this
            // playlist's current item.
            case R.id.share:
            String nowPlayingText = "";
            if (audioService != null && audioService.isTrackLoaded()) {
                nowPlayingText = audioService.getNowPlayingText();
                // Empty text, or text that reads no_track, is not wrapped in listening_to and
                // counts as nothing to share.
                if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(Audioplayer_1587478049_ba105aa3f7.this.getString(R.string.no_track))) {
                    nowPlayingText = getString(R.string.listening_to, nowPlayingText);
                } else {
                    nowPlayingText = "";
                }
                AudioItem currentItem = audioService.getCurrentItem();
                // A web-URL track adds its link after a space, or on its own when there is no
                // text.
                if (currentItem != null && currentItem.isWebUrl()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += currentItem.uri;
                }
            } else {
                // buildNowPlayingText already wraps its result in listening_to.
                if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
                } else {
                    nowPlayingText = "";
                }
            }
            // When there is nothing to share, the text falls back to the listening_to string with
            // the app name.
            if (nowPlayingText.length() == 0) {
                nowPlayingText = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
            startActivity(shareIntent);
            handled = true;
            break;
            // Rebuilds the playlist from resources on request.
            case R.id.refresh:
            // The scroll position is saved first, so that refreshPlaylistView returns to it once
            // the expanded list arrives.
            saveListPosition();
            expandPlaylist();
            getEventName();
            getActivityTitleForAnalytics();
            handled = true;
            break;
            // Sends the service's stop action. Nothing happens without a bound service.
            case R.id.stop:
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
            handled = true;
            break;
            default:
            break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Plays the tapped row. A negative index, such as NO_POSITION, is ignored.
     */
    @Override
    public void onItemClick(final int index) {
        // Negative indexes are rejected before playTrack sets the playlist's current index.
        if (index < 0) {
            return;
        }
        playTrack(index);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds a row's context menu. Every entry stores the row index as its item id, and its group
     * id picks the action. Track info appears only for an existing track, and the cache entries
     * only for cacheable tracks that are not live. Pause, stop and rewind appear only for the
     * current track of the playlist the service is playing.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem track = playlist.getItem(index);
                if (track != null) {
                    menu.setHeaderTitle(track.title);
                    // onContextItemSelected reads the playlist index back from the item id of each
                    // entry added here.
                    menu.add(CONTEXT_INFO, index, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry also needs a phone radio. Notification and alarm entries
                // depend only on their flags.
                if (ringtoneEnabled && hasPhoneService()) {
                    menu.add(CONTEXT_RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(CONTEXT_NOTIFICATION, index, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(CONTEXT_ALARM, index, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(CONTEXT_SHARE, index, 0, R.string.audio_context_menu_share);
                }
                // The four cache entries apply only to cacheable tracks that are not live streams.
                if (track != null && track.isCacheable() && !track.type.isLiveStream()) {
                    menu.add(CONTEXT_CACHE_STREAM, index, 0, R.string.audio_context_menu_download_and_play);
                    menu.add(CONTEXT_CACHE_DOWNLOAD, index, 0, R.string.audio_context_menu_download);
                    menu.add(CONTEXT_CACHE_CANCEL, index, 0, R.string.audio_context_menu_cancel_download);
                    menu.add(CONTEXT_CACHE_DELETE, index, 0, R.string.audio_context_menu_delete_cached_file);
                }
                // Play is offered for every valid row.
                menu.add(CONTEXT_CACHE_STREAM_SELECTION, index, 0, R.string.audio_context_menu_play);
                // These controls act on the service, so they are offered only on the track it is
                // currently using.
                if (isPlayingThisPlaylist() && playlist.isCurrentIndex(index)) {
                    menu.add(CONTEXT_CACHE_PAUSE, index, 0, R.string.audio_context_menu_pause);
                    menu.add(CONTEXT_CACHE_STOP, index, 0, R.string.audio_context_menu_stop);
                    menu.add(CONTEXT_CACHE_SEEK_TO_START, index, 0, R.string.audio_context_menu_rewind);
                }
            }
        }
    }

    /**
     * Group ids for the row context menu. They must match between onCreateItemContextMenu and the
     * switch in onContextItemSelected.
     */
    private final static int CONTEXT_RINGTONE = 1;
    private final static int CONTEXT_NOTIFICATION = 2;
    private final static int CONTEXT_ALARM = 3;
    private final static int CONTEXT_SHARE = 4;
    private final static int CONTEXT_CACHE_STREAM = 11;
    private final static int CONTEXT_CACHE_DOWNLOAD = 12;
    private final static int CONTEXT_CACHE_CANCEL = 13;
    private final static int CONTEXT_CACHE_STREAM_SELECTION = 14;
    private final static int CONTEXT_CACHE_DOWNLOAD_SELECTION = 15;
    private final static int CONTEXT_CACHE_PAUSE = 16;
    private final static int CONTEXT_CACHE_STOP = 17;
    private final static int CONTEXT_CACHE_SEEK_TO_START = 18;
    private final static int CONTEXT_CACHE_DELETE = 19;
    private final static int CONTEXT_INFO = 6;

    /**
     * Runs the context action for the row whose index is stored as the item id. Each handled group
     * returns true. A -1 id, or a group not listed, goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        // Item id -1 carries no row index, so the item goes straight to the base class.
        if (menuItemId != -1) {
            Intent intent = null;
            switch (item.getGroupId()) {
                // Track info starts a chain: pendingItem is set here, showing DIALOG_PLEASE_WAIT
                // runs onPrepareDialog, and that starts the lookup.
                case CONTEXT_INFO: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuItemId);
                        if (audioItem != null) {
                            // pendingItem must be set before showDialog, because onPrepareDialog
                            // reads it.
                            pendingItem = audioItem;
                            showDialog(DIALOG_PLEASE_WAIT);
                        }
                    }
                    return true;
                }
                // Without the write-settings grant the flow goes to the system screen first, then
                // to storage permission, then to setRingtoneFromTrack. With the grant it begins at
                // the storage step.
                case CONTEXT_RINGTONE: {
                    if (ringtoneEnabled) {
                        // Below API 23 canWriteSettings is always true, so the storage step comes
                        // first.
                        if (canWriteSettings()) {
                            requestStoragePermission(REQUEST_SET_RINGTONE, menuItemId);
                        } else {
                            requestWriteSettingsPermission(REQUEST_SET_RINGTONE, menuItemId);
                        }
                    }
                    return true;
                }
                case CONTEXT_NOTIFICATION: {
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(REQUEST_SET_NOTIFICATION, menuItemId);
                        } else {
                            requestWriteSettingsPermission(REQUEST_SET_NOTIFICATION, menuItemId);
                        }
                    }
                    return true;
                }
                case CONTEXT_ALARM: {
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(REQUEST_SET_ALARM, menuItemId);
                        } else {
                            requestWriteSettingsPermission(REQUEST_SET_ALARM, menuItemId);
                        }
                    }
                    return true;
                }
                // Shares the selected row, not the playing track, so its text comes from the
                // item's own metadata.
                case CONTEXT_SHARE: {
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(menuItemId);
                            if (audioItem != null) {
                                String nowPlayingText = buildNowPlayingText(audioItem);
                                // buildNowPlayingText returns the formatted listening_to string.
                                // This check replaces a zero-length result with listening_to
                                // filled with the app name.
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                }
                // Downloads a track and plays it when the download ends. The cache service gets a
                // PendingIntent for AudioService's PLAY action that carries the track index,
                // playlist id, manager prefix, title and a pending load intent. The service can
                // then reload the playlist from its JSON file before playing.
                case CONTEXT_CACHE_STREAM: {
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(menuItemId);
                        if (track != null && track.isCacheable() && !track.type.isLiveStream()) {
                            // Each PendingIntent gets its own request code from
                            // RequestCodes.next(), so the play intent and the load intent stay
                            // separate.
                            int playRequestCode = RequestCodes.next();
                            Playlist cachePlaylist = playlist;
                            String trackTitle = track.title;
                            Intent playIntent = new Intent("com.ixlerel.dev425039.app689529.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", menuItemId);
                            playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
                            if (cachePlaylist != null) {
                                playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_ID", cachePlaylist.id);
                            }
                            // Passes the manager's action prefix so that the receiving side can
                            // address this player's PlaylistManager.
                            playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1587478049_ba105aa3f7_PlaylistManager.getActionPrefix());
                            if (trackTitle != null && !trackTitle.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TITLE", trackTitle);
                            }
                            // The load intent is wrapped as a PendingIntent and put inside the
                            // play intent, so the playlist can be loaded without this activity.
                            Intent loadIntent = Audioplayer_1587478049_ba105aa3f7_PlaylistManager.createLoadIntent(this, "Audioplayer_1587478049_ba105aa3f7_playlist.json");
                            playIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent pendingIntent = PendingIntent.getService(this, playRequestCode, playIntent, 0);
                            if (pendingIntent != null) {
                                if (cacheService != null) {
                                    // A bound cache service is called directly. Otherwise a
                                    // DOWNLOAD intent with AUTOPLAY true carries the same play
                                    // PendingIntent.
                                    cacheService.startDownload(track.uri, false, true, pendingIntent);
                                } else {
                                    // The application context is used for this request.
                                    Intent serviceIntent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", track.uri);
                                    serviceIntent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", true);
                                    serviceIntent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(serviceIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    return true;
                }
                // Both groups simply play the row. Only the stream selection is added by
                // onCreateItemContextMenu.
                case CONTEXT_CACHE_STREAM_SELECTION:
                case CONTEXT_CACHE_DOWNLOAD_SELECTION: {
                    playTrack(menuItemId);
                    getEventName();
                    getActivityTitleForAnalytics();
                    return true;
                }
                // Pauses only if this row is still the service's current track of this playlist.
                // This is checked again because playback may have moved on since the menu was
                // built.
                case CONTEXT_CACHE_PAUSE: {
                    if (audioService != null && playlist != null) {
                        // Same condition as the one used to offer the entry, evaluated now.
                        boolean isCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemId);
                        if (isCurrentItem) {
                            audioService.startPosition = 0;
                            audioService.setAutoPlay(false);
                            Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    return true;
                }
                case CONTEXT_CACHE_STOP: {
                    if (audioService != null && playlist != null) {
                        boolean isCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemId);
                        if (isCurrentItem) {
                            audioService.startPosition = 0;
                            audioService.setAutoPlay(false);
                            Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    return true;
                }
                // Rewinds a track. On the current track the service seeks to 0 and the cached
                // progress is reset. On any other track only the stored progress is reset, so its
                // next play starts from the beginning.
                case CONTEXT_CACHE_SEEK_TO_START: {
                    if (audioService != null && playlist != null) {
                        boolean isCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemId);
                        boolean listChanged = false;
                        // startPosition and auto-play are reset before seeking so that the seek is
                        // the only position change.
                        if (isCurrentItem) {
                            audioService.startPosition = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress2(playlist.getUri(menuItemId), 0);
                            }
                            listChanged = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress2(playlist.getUri(menuItemId), 0);
                            listChanged = true;
                        }
                        if (listChanged) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return true;
                }
                // Queues a download without auto-play, either through the bound service or by
                // starting it with a DOWNLOAD intent.
                case CONTEXT_CACHE_DOWNLOAD: {
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(menuItemId);
                        if (track != null && track.isCacheable() && !track.type.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(track.uri);
                            } else {
                                intent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", track.uri);
                                intent.putExtra("com.ixlerel.dev425039.app689529.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    return true;
                }
                // Cancelling needs a bound cache service. There is no intent route for it, unlike
                // download and delete.
                case CONTEXT_CACHE_CANCEL: {
                    if (playlist != null && cacheService != null) {
                        AudioItem track = playlist.getItem(menuItemId);
                        if (track != null) {
                            String url = track.uri;
                            cacheService.cancelDownload(url);
                        }
                    }
                    return true;
                }
                // Deletes the cached file through the bound service, or by starting it with a
                // DELETE intent when not bound.
                case CONTEXT_CACHE_DELETE: {
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(menuItemId);
                        if (track != null) {
                            if (cacheService != null) {
                                cacheService.delete(track.uri);
                            } else {
                                intent = new Intent("com.ixlerel.dev425039.app689529.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev425039.app689529.extra.FROM_URI", track.uri);
                                startService(intent);
                            }
                        }
                    }
                    return true;
                }
                default:
                break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Saves the pending lookup, the track info dialog content and its scroll offset, the spinner
     * and refresh flags, and the title. onCreate reads all of these back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // pendingItem is written only when present. onCreate treats a missing key as no lookup in
        // progress.
        if (pendingItem != null) {
            outState.putParcelable(GettingTrackInfo, pendingItem);
        }
        outState.putString(LAST_BAD_URL, lastBadUrl);
        outState.putBoolean(ShowingTrackInfo, showingTrackInfo);
        // The scroll offset is taken from the live view only while the info dialog is showing.
        // Otherwise the last stored value is written again.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TrackInfoScrollY, trackInfoScrollY);
            }
        }
        outState.putString(TrackInfoTitle, trackInfoTitle);
        outState.putString(TrackInfoAlbum, trackInfoAlbum);
        outState.putString(TrackInfoArtist, trackInfoArtist);
        outState.putString(TrackInfoYear, trackInfoYear);
        outState.putString(TrackInfoShoutcast, trackInfoShoutcast);
        outState.putString(TrackInfoDescription, trackInfoDescription);
        // refreshSpinning is true only while a spin is waiting for the menu, so a spinner already
        // expanded is not carried over by this flag.
        outState.putBoolean(START_PROGRESS_WHEN_READY, refreshSpinning);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefresh);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Track info dialog state. showTrackInfoDialog fills it, onPrepareDialog displays it, and the
     * instance-state Bundle carries it across recreation.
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
     * The inflated content of the info dialog, created in onCreateDialog and filled in
     * onPrepareDialog.
     */
    private View trackInfoView;

    /**
     * Runs before each showing of a dialog. For track info it fills the views from the trackInfo
     * fields, hiding each section whose value is empty. For please-wait it starts the lookup for
     * pendingItem: a live-stream query, an asset read, or a URL read.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // The views are filled only while showingTrackInfo is set. The OK button and cancel
            // clear it.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        // A missing or empty title shows the track_has_no_title string.
                        String title = trackInfoTitle;
                        if (title != null && title.length() > 0) {
                            ;
                        } else {
                            title = Audioplayer_1587478049_ba105aa3f7.this.getString(R.string.track_has_no_title);
                        }
                        titleTextView.setText(title);
                    }
                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each optional section has a heading, a divider line and a text view. All
                    // three are shown together when the value is non-empty and hidden together
                    // otherwise.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null) artistHeadingView.setVisibility(View.VISIBLE);
                        if (artistLineView != null) artistLineView.setVisibility(View.VISIBLE);
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingView != null) artistHeadingView.setVisibility(View.GONE);
                        if (artistLineView != null) artistLineView.setVisibility(View.GONE);
                        if (artistTextView != null) artistTextView.setVisibility(View.GONE);
                    }
                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingView != null) albumHeadingView.setVisibility(View.VISIBLE);
                        if (albumLineView != null) albumLineView.setVisibility(View.VISIBLE);
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingView != null) albumHeadingView.setVisibility(View.GONE);
                        if (albumLineView != null) albumLineView.setVisibility(View.GONE);
                        if (albumTextView != null) albumTextView.setVisibility(View.GONE);
                    }
                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null) yearHeadingView.setVisibility(View.VISIBLE);
                        if (yearLineView != null) yearLineView.setVisibility(View.VISIBLE);
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingView != null) yearHeadingView.setVisibility(View.GONE);
                        if (yearLineView != null) yearLineView.setVisibility(View.GONE);
                        if (yearTextView != null) yearTextView.setVisibility(View.GONE);
                    }
                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.VISIBLE);
                        if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.VISIBLE);
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.GONE);
                        if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.GONE);
                        if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
                    }
                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.VISIBLE);
                        if (descriptionLineView != null) descriptionLineView.setVisibility(View.VISIBLE);
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            // The saved scroll offset is restored only when a description is
                            // present.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Scrolling is posted so that it runs after layout, once the
                                // ScrollView has measured its content.
                                scrollView.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.GONE);
                        if (descriptionLineView != null) descriptionLineView.setVisibility(View.GONE);
                        if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_PLEASE_WAIT) {
            // pendingTask holds the running lookup, so the wait dialog's cancel and onDestroy can
            // cancel it.
            if (pendingItem != null) {
                final AudioItem info = pendingItem;
                // Live streams are queried for stream metadata. The other two cases read the file
                // itself.
                if (info.type.isLiveStream()) {
                    // A stream whose query failed before (lastBadUrl) is not queried again. The
                    // dialog shows with an empty result, meaning title and description only.
                    if (isNewUrl(info.uri)) {
                        this.pendingItem = info;
                        TrackInfoListener callback = new AudioItemCallback(this, info);
                        ShoutcastInfoTask task = new ShoutcastInfoTask(callback);
                        pendingTask = task;
                        task.execute(new String[]{
                                info.uri
                        });
                    } else {
                        showTrackInfoDialog(info, DownloadResult.empty());
                    }
                } else {
                    // Non-stream items use the info callback for both the asset task and the URL
                    // task.
                    this.pendingItem = info;
                    TrackInfoListener callback = new com.ixlerel.dev425039.app689529.AudioItemInfoCallback(this, info);
                    // Assets are read through a file descriptor from the APK assets. Any other uri
                    // goes to UrlInfoTask.
                    if (info.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        pendingTask = task;
                        try {
                            String url = info.uri;
                            // A null playlist, possible right after a restore, means no folder
                            // prefix.
                            String folder = playlist != null ? playlist.folder : null;
                            // Asset paths are relative to the playlist folder. For example, folder
                            // "music" and uri "a.mp3" give "music/a.mp3". A null or empty folder,
                            // or no playlist yet after a restore, leaves the uri as it is.
                            if (folder != null && !"".equals(folder)) {
                                url = folder + "/" + url;
                            }
                            task.execute(new AssetFileDescriptor[]{
                                    getAssets().openFd(url)
                            });
                        } catch (IOException e) {
                            // If the asset cannot be opened, the lookup is dropped and the dialog
                            // still shows with what the item itself provides.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new AudioItemRefreshTask(this, info));
                            }
                        }
                    } else {
                        // A remote or file URI is read by UrlInfoTask. Its callback then shows the
                        // dialog.
                        UrlInfoTask task = new UrlInfoTask(callback);
                        pendingTask = task;
                        task.execute(new String[]{
                                info.uri
                        });
                    }
                }
            } else if (handler != null) {
                // A wait dialog without a pending item (for example after recreation) just removes
                // itself on the next main-loop turn.
                handler.post(new TrackInfoErrorTask(this));
            }
        }
    }

    /**
     * Creates each dialog once. Showing it again reuses the instance until removeDialog discards
     * it, and onPrepareDialog refreshes the content on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so that onPrepareDialog and
                // onSaveInstanceState can reach its children.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing with OK or back clears showingTrackInfo, so the dialog is not
                        // shown again after recreation and its scroll offset is no longer saved.
                        showingTrackInfo = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                return dialog;
            }
            // The please-wait dialog is indeterminate. Cancelling it with back ends the lookup.
            case DIALOG_PLEASE_WAIT: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(Audioplayer_1587478049_ba105aa3f7.this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // The dialog is removed, not just hidden, so a cancelled lookup leaves nothing to
                // reuse.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Without a running task the dialog just closes. The task, item and dialog
                        // are dropped only when a task exists.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_PLEASE_WAIT);
                        }
                    }
                });
                return dialog;
            }
        }
        // Ids not handled above go to the base class.
        dialog = super.onCreateDialog(id);
        return dialog;
    }

    /**
     * Returns true for any non-null URL other than the last failed one. A null URL returns false.
     */
    private boolean isNewUrl(String url) {
        boolean newUrl = false;
        if (url != null && !url.equals(lastBadUrl)) {
            newUrl = true;
        }
        return newUrl;
    }

    /**
     * Shows the info dialog for an item with an optional stream result. It may be called from a
     * lookup callback, so the dialog work is posted to the main-thread handler. The pending task
     * and item are cleared at once, so a cancel arriving in the meantime finds nothing to cancel.
     */
    void showTrackInfoDialog(final AudioItem info, final DownloadResult result) {
        pendingTask = null;
        pendingItem = null;
        // handler is created on the main thread as a field of the activity, so the posted runnable
        // can safely touch the dialogs.
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The wait dialog is removed first so that the info dialog replaces it.
                    removeDialog(DIALOG_PLEASE_WAIT);
                    String shoutcast = "";
                    // The empty result is recognised by identity with DownloadResult.empty(). Any
                    // other result fills in the stream details.
                    if (result != null && result != DownloadResult.empty()) {
                        String newLine = System.getProperty("line.separator");
                        // A song title goes under the item title after a blank line. For example,
                        // "Radio" and "Tune" give "Radio", an empty line, then "Tune". An empty
                        // song title leaves just "Radio".
                        String streamTitle = result.getSongTitle();
                        if (streamTitle.length() > 0) {
                            streamTitle = info.title + newLine + newLine + streamTitle;
                        } else {
                            streamTitle = info.title;
                        }
                        trackInfoTitle = streamTitle;
                        shoutcast = "";
                        // online != 0 picks the online status string. The lines that follow add
                        // listeners, peak, maximum and bitrate, each on its own line.
                        int resId = result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline;
                        shoutcast += getString(resId) + newLine;
                        shoutcast += getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + newLine;
                        shoutcast += getString(R.string.metadata_peak_listeners, result.peakListeners) + newLine;
                        shoutcast += getString(R.string.metadata_max_listeners, result.maxListeners) + newLine;
                        shoutcast += getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = info.title;
                    }
                    trackInfoShoutcast = shoutcast;
                    // Artist, album and year are always cleared here, so their sections stay
                    // hidden in the dialog.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = info.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewUrl(info.uri);
                }
            });
        }
    }

    /**
     * Callback for live-stream lookups. A result opens the info dialog, and an error only records
     * the stream in lastBadUrl, so the next request for it skips the query.
     */
    private final class AudioItemCallback extends TrackInfoListener {

        private final Audioplayer_1587478049_ba105aa3f7 activity;
        private final AudioItem item;

        /**
         * The item is captured here, so the callback still knows which track it belongs to after
         * pendingItem is cleared.
         */
        AudioItemCallback(Audioplayer_1587478049_ba105aa3f7 activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void onResult(DownloadResult result) {
            activity.showTrackInfoDialog(item, result);
        }

        @Override
        public void onError(String url, int code) {
            // Remember the stream so it is not queried again
            activity.lastBadUrl = item.uri;
        }
    }

    /**
     * Forwards a result to showTrackInfoDialog together with the item captured at construction.
     */
    private final class AudioItemInfoCallback extends TrackInfoListener {

        private final Audioplayer_1587478049_ba105aa3f7 activity;
        private final AudioItem item;

        AudioItemInfoCallback(Audioplayer_1587478049_ba105aa3f7 activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void onResult(DownloadResult result) {
            activity.showTrackInfoDialog(item, result);
        }
    }

    /**
     * Shows the info dialog for an item with an empty result. It is posted when an asset cannot be
     * opened.
     */
    private final class AudioItemRefreshTask implements Runnable {

        private final Audioplayer_1587478049_ba105aa3f7 activity;
        private final AudioItem item;

        AudioItemRefreshTask(Audioplayer_1587478049_ba105aa3f7 activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void run() {
            activity.showTrackInfoDialog(item, DownloadResult.empty());
        }
    }

    /**
     * Removes the please-wait dialog when there is no item to look up.
     */
    private final class TrackInfoErrorTask implements Runnable {

        private final Audioplayer_1587478049_ba105aa3f7 activity;

        TrackInfoErrorTask(Audioplayer_1587478049_ba105aa3f7 activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.removeDialog(DIALOG_PLEASE_WAIT);
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Handles the player buttons. Play hands this playlist to the service and plays its current
     * index. Previous and next go through the service only when it holds this playlist; otherwise
     * they just move the list's selection without starting playback. Shuffle toggles, and repeat
     * cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View clickedView) {
        if (clickedView != null) {
            int id = clickedView.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play always hands over this playlist, even if the service was on another
                    // one.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The playlist's own current index is played. Without a playlist it is 0.
                    int playIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    serviceIntent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", playIndex);
                    serviceIntent.putExtra("com.ixlerel.dev425039.app689529.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                // While the service plays this playlist, it moves to the previous track itself and
                // its broadcasts update the screen.
                if (isPlayingThisPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                } else {
                    // Otherwise only the selection in the list moves back, and the rows redraw to
                    // show it.
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                } else {
                    if (playlist != null) {
                        playlist.advance(AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Any mode other than SEQUENTIAL turns shuffle off, so the button always toggles
                // between the two.
                ShuffleMode shuffleMode = getShuffleMode();
                switch (shuffleMode) {
                    case SEQUENTIAL: {
                        shuffleMode = ShuffleMode.SHUFFLE;
                        setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
                    }
                    break;
                    default: {
                        shuffleMode = ShuffleMode.SEQUENTIAL;
                        setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                }
            } else if (id == R.id.indicator_repeat) {
                // The cycle steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
                // each new mode.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case ONE_TRACK: {
                        repeatMode = RepeatMode.ALL_TRACKS;
                        setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                    }
                    break;
                    case ALL_TRACKS: {
                        repeatMode = RepeatMode.OFF;
                        setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                    }
                    break;
                    case OFF: {
                        repeatMode = RepeatMode.ONE_TRACK;
                        setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                    }
                    break;
                    default:
                    break;
                }
            }
        }
    }

    /**
     * Stops the blinker and forces the time visible, so that a stop or resume never leaves it
     * hidden halfway through a blink. It needs both the blinker and the time view.
     */
    private void resetTimeBlink() {
        if (timeBlinker != null && currentTimeView != null) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the saved repeat mode. Only when loadSavedRepeatMode returns null does it fall back
     * to the playlist, then the service, then OFF.
     */
    private RepeatMode getRepeatMode() {
        // loadSavedRepeatMode returns null only when no preferences object comes back. With no
        // stored value it returns OFF, not null.
        RepeatMode mode = loadSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    private ShuffleMode getShuffleMode() {
        ShuffleMode mode = loadSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Reads REPEAT_MODE from the shared preferences file, defaulting to OFF when never saved.
     */
    private RepeatMode loadSavedRepeatMode() {
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            // The stored value must be a RepeatMode constant name. setRepeatMode stores exactly
            // that with name().
            return RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        } else {
            return null;
        }
    }

    /**
     * The shuffle mode is stored under the key PLAYLIST_MODE and defaults to SEQUENTIAL.
     */
    private ShuffleMode loadSavedShuffleMode() {
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            // Parsed with valueOf, so the stored text must be a ShuffleMode name, as
            // setShuffleMode writes it.
            return ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
        } else {
            return null;
        }
    }

    /**
     * Shows exactly one of Play and Pause. Pause appears only when playing is reported and the
     * service holds this playlist. The buttons are looked up lazily because the fields can be
     * empty.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // The isPlayingThisPlaylist check stops another playlist's playback from showing Pause on
        // this screen.
        boolean playing = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Advances the seek bar and current time about once a second while the service plays. It runs
     * on the seek bar's message queue and reposts itself only while playing, so it stops once
     * playback stops. With no service or seek bar it does nothing and does not repost.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int newPosition = audioService.getCurrentPosition();
                    // A position of -1 is still passed to setProgress, but the label shows 0:00.
                    if (newPosition != -1) {
                        seekBar.setProgress(newPosition);
                        setCurrentTime(TimeFormatter.format(newPosition));
                    } else {
                        seekBar.setProgress(newPosition);
                        setCurrentTime("0:00");
                    }
                    // Reposting only while playing ends the loop on pause or stop.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Puts the seek bar at 0 and the time at 0:00. The seek bar is looked up first if onStop has
     * cleared the field.
     */
    private void resetProgressViews() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Looks up the current-time view once and keeps it. A layout without the view makes this a
     * no-op.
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

    /**
     * Records the title in statusText and shows it when the title view exists.
     */
    private void setTrackTitle(String title) {
        // statusText is kept even without a view, because onSaveInstanceState saves it and several
        // places compare it with no_track.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Applies a repeat mode to the service, this playlist, the icon and the shared preferences,
     * then shows the message. Menu actions pass null, so they show no toast.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        // Null or empty messages show no toast.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Sets the repeat icon and its tint. OFF shows the plain icon in iconColor, ONE_TRACK the
     * repeat-one icon in highlightColor, and ALL_TRACKS the plain icon in highlightColor.
     */
    private void updateRepeatIcon(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            int tint;
            switch (mode) {
                case OFF: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    tint = iconColor;
                }
                break;
                case ONE_TRACK: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    tint = highlightColor;
                }
                break;
                case ALL_TRACKS: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    tint = highlightColor;
                }
                break;
                // Any other mode gets the plain icon in iconColor and returns before the shared
                // tint step.
                default: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                }
                return;
            }
            repeatIndicator.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to this playlist, the service's playlist, the icon and the shared
     * preferences. Choosing SHUFFLE reorders this playlist at once. Choosing SEQUENTIAL only sets
     * the mode field; the order is not touched here.
     */
    private void setShuffleMode(ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // The service may hold a separate playlist object, so its mode is set on its own.
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE) {
                // The service's list is shuffled only when its order differs from this playlist's.
                // When both share one object, the shuffle above is not repeated. Without a local
                // playlist it is always shuffled.
                if (playlist != null ? (!servicePlaylist.hasSameOrder(playlist)) : true) {
                    servicePlaylist.shuffle();
                }
            }
        }
        // The icon and the stored preference are updated after both playlists.
        updateShuffleIcon(mode);
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Sets the shuffle icon tint: iconColor for SEQUENTIAL, highlightColor for SHUFFLE. Any other
     * mode resets the icon and returns before the shared tint step.
     */
    private void updateShuffleIcon(ShuffleMode mode) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            int tint;
            switch (mode) {
                case SEQUENTIAL: {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    tint = iconColor;
                }
                break;
                // SHUFFLE keeps the current drawable and changes only the tint.
                case SHUFFLE: {
                    tint = highlightColor;
                }
                break;
                default: {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                }
                return;
            }
            shuffleIndicator.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Null or empty messages show nothing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // Reuse a single toast so that new messages replace the previous one.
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
     * Each tick flips the current time view between visible and invisible. resetTimeBlink resets
     * the blinker and leaves the view visible.
     */
    private Blinker timeBlinker = new Blinker(new Runnable() {

        @Override
        public void run() {
            if (currentTimeView != null) {
                // The view is set from timeVisible before the flip. Because timeVisible starts
                // false, the first tick hides the time and the second shows it again.
                if (timeVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Handles the audio service bind. It stores the service, refreshes the controls, restarts the
     * blink if paused, and reconciles this playlist with the service's. It then performs any
     * pending auto-play and updates the mode icons.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder must be a LocalBinder, or this cast throws.
            audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
            // serviceBinding is left set. onStop clears it together with serviceBound.
            serviceBound = true;
            refreshPlayerControls();
            // Blink the current time if playback is paused
            if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == PlaybackState.Paused) {
                if (timeBlinker != null) {
                    timeBlinker.start();
                }
            }
            // Reconciling needs both the local playlist and the service.
            if (playlist != null && audioService != null) {
                Playlist linkedPlaylist = audioService.getPlaylist();
                // When the service already holds a non-empty playlist that is this one, its
                // instance is adopted so that both share one object. A different playlist in the
                // service is left playing. An empty or missing one is replaced with this playlist.
                if (linkedPlaylist != null && linkedPlaylist.size() != 0) {
                    boolean playingThisPlaylist = playlist.isSamePlaylist(linkedPlaylist);
                    if (playingThisPlaylist) {
                        playlist = linkedPlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(linkedPlaylist);
                        }
                    }
                } else {
                    // The service had no usable playlist, so it receives this one without starting
                    // playback.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoPlay(false);
                }
                // Mirrors the auto-play step in refreshPlaylistView for the case where the
                // playlist was ready before the service bound, with the same check of the service
                // state.
                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Playback may start only if the service is stopped, or paused on a different
                // playlist. The same rule is used in refreshPlaylistView.
                boolean mayStart = audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist);
                if (autoPlayTrack >= 0) {
                    if (mayStart) {
                        playTrack(autoPlayTrack);
                    }
                    // Both flags are cleared so that refreshPlaylistView does not repeat the play.
                    autoPlayTrack = -1;
                    pendingInitialPlay = false;
                } else if (pendingInitialPlay) {
                    if (mayStart) {
                        playTrack(0);
                    }
                    pendingInitialPlay = false;
                }
            }
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Handles the cache service bind. It calls switchTo and queueLoad in that order and only then
     * starts a new CacheSyncTask for this playlist.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((LocalBinder) binder).serviceRef.get();
            cacheBound = true;
            // The two data-file calls come before the sync task is created.
            cacheService.switchTo("audio_cache.dat");
            cacheService.queueLoad("Audioplayer_1587478049_ba105aa3f7_cache.dat");
            // A new sync task starts on every connection. onStop cancels the latest one.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1587478049_ba105aa3f7.this;
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheObserver = null;
        }
    };

    /**
     * Shared by every instance of this activity and used only by isParentReachable.
     */
    private static AndromoActivity.ParentResolver parentChecker = new AndromoActivity.ParentResolver();

    /**
     * Created with the activity on the main thread, so every runnable posted to it runs on the
     * main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Toggled by the blinker's runnable. It gives the visibility applied on the next tick.
     */
    private boolean timeVisible = false;

    /**
     * Feature switches for the context menu entries and actions. All are true in this code.
     */
    private boolean ringtoneEnabled = true;

    private boolean notificationEnabled = true;

    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;

    private boolean shareAsAction = true;

    /**
     * Default tint colors until applyThemeColors replaces them in onCreate and again in
     * onToolbarSwatchReady.
     */
    private int highlightColor = 0xDFFFFFFF;

    private int iconColor = 0xDFFFFFFF;

    private int controlsBackgroundColor;

    /**
     * The last title passed to setTrackTitle, saved across recreation and compared with no_track
     * to decide whether a title may be replaced.
     */
    private String statusText;

    /**
     * serviceBound follows the connection callbacks. serviceBinding is true from a bind request
     * until onStop.
     */
    private AudioService audioService;
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Set when the cache service connects. Most cache actions fall back to service intents when it
     * is null.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private AudioCacheControl cacheObserver;

    /**
     * Registered in onStart and unregistered and set to null in onStop. The null fields tell
     * onStart to register again.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * The latest sync task, cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * State of the track info lookup: the item being looked up, the running task, and the last
     * stream whose query failed.
     */
    AudioItem pendingItem;
    TrackInfoTask pendingTask;
    /**
     * volatile, so a value written by a lookup callback on another thread is seen by isNewUrl on
     * the main thread.
     */
    volatile String lastBadUrl;

    /**
     * playlistExpandable decides whether the playlist comes from the PlaylistManager.
     * pendingInitialPlay marks a first launch that should start track 0.
     */
    private boolean playlistExpandable;
    private boolean pendingInitialPlay;
    private boolean retainingInstance;

    /**
     * The list and its layout manager, created in onCreate. saveListPosition and
     * restoreListPosition use the layout manager.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The refresh menu item, stored only when the menu keeps it. refreshSpinning records a spin
     * requested before the menu existed, and needRefresh decides whether Refresh is shown at all.
     */
    private MenuItem refreshItem;
    private boolean refreshSpinning;
    private boolean needRefresh;

    /**
     * The playlist shown on screen. It can be replaced by a loaded or expanded playlist, or by the
     * service's instance when that is the same playlist. It stays null until an expandable
     * playlist arrives.
     */
    private Playlist playlist;
    private PlayerType playerType = PlayerType.STREAM;

    private Toast toast = null;

    /**
     * -1 means unset, for the app name, the pending request, the rotation and the auto-play track
     * alike.
     */
    private int appNameResId = -1;
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    private int displayRotation = -1;
    private int autoPlayTrack = -1;

    /**
     * Cached views that are looked up lazily. onStop clears the title view and the seek bar so
     * that they are found again.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * refreshPlayerControls replaces the title from the service only while this field is null or
     * no title has been set.
     */
    private TextView trackTitleView;

    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;

    /**
     * Sets the highlight and inactive icon colors and applies them to the controls. With -1 the
     * highlight comes from the toolbar theme's primary text color; otherwise the given color is
     * used. iconColor, an inactive version of the highlight, tints only the shuffle and repeat
     * icons.
     */
    private void applyThemeColors(int swatchColor) {
        if (swatchColor == -1) {
            int toolbarThemeStyleId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeStyleId != 0) {
                highlightColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.createThemedContext(this, toolbarThemeStyleId));
            }
        } else {
            highlightColor = swatchColor;
        }
        // iconColor starts equal to the highlight and stays so when the toolbar theme attribute
        // resolves to 0.
        iconColor = highlightColor;
        // The toolbar theme is resolved again here for the inactive color, independently of the
        // branch above.
        int toolbarThemeStyleId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeStyleId != 0) {
            iconColor = ThemeUtils.getInactiveColor(ThemeUtils.createThemedContext(this, toolbarThemeStyleId), highlightColor);
        }
        ImageView playIndicator = (ImageView) findViewById(R.id.play);
        if (playIndicator != null) {
            playIndicator.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIndicator = (ImageView) findViewById(R.id.pause);
        if (pauseIndicator != null) {
            pauseIndicator.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(highlightColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(highlightColor);
        }
        ImageView prevIndicator = (ImageView) findViewById(R.id.prev);
        if (prevIndicator != null) {
            prevIndicator.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextIndicator = (ImageView) findViewById(R.id.next);
        if (nextIndicator != null) {
            nextIndicator.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(highlightColor);
        }
    }

}
