/*
 * Owns at most one MediaPlayer and moves through Stopped, Preparing, Playing and Paused,
 * broadcasting each change of state, track, text, seek position or error. onStartCommand, the
 * player callbacks and the posted playlist hooks run on the main thread, so the fields change on
 * one thread. The service stays in the foreground while playing and ends itself once stopped with
 * no client bound. A PLAY for a list it does not hold waits in pendingPlaylistId until
 * onPlaylistLoaded delivers that list.
 */
package com.ixlerel.dev425039.app689529;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays a screen's playlist with a MediaPlayer. Screens bind to it, hand it their playlist and
 * start it with PLAY, PAUSE, STOP, NEXT and PREVIOUS intents; it reports back through local
 * broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Preparing lasts from prepareAsync until onPrepared; only Playing and Paused have a track
     * loaded in the player.
     */
    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    private static final String PREFIX = "com.ixlerel.dev425039.app689529.";
    private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    private static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    /**
     * Always sent as 0 with state broadcasts.
     */
    private static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    private static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    private static final String EXTRA_STATE = PREFIX + "extra.STATE";
    private static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    private static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    private static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    private static final String NOTIFICATION_CHANNEL = "audio_player";

    /** The running service, for the playlist managers' hooks; null when none runs. */
    private static volatile AudioService instance;

    /** Milliseconds to seek to when the next track is prepared; used once, then 0. */
    public int startPosition;

    private boolean autoPlay;
    private Playlist playlist;
    /**
     * Used while no playlist is held; setRepeatMode also copies it into the playlist.
     */
    private Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * Null when nothing is being prepared or loaded; every path that replaces it releases the old
     * one first.
     */
    private MediaPlayer player;
    private AudioItem currentItem;
    /**
     * Set in prepareCurrentItem: true when the item plays from its URL rather than a cached file
     * or an asset.
     */
    private boolean streaming;
    /**
     * Lets stopPlayback and onUnbind decide whether the service should end itself.
     */
    private boolean bound;
    /** A download-then-play request waiting for its playlist to be loaded. */
    private String pendingPlaylistId;
    /**
     * The index to play once the pending list arrives.
     */
    private int pendingTrackIndex;
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Makes this service reachable from onPlaylistLoaded and onPlaylistExpanded until
        // onDestroy clears it.
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        // Frees the player's native resources when the service ends mid-track.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        return new LocalBinder<AudioService>(this);
    }

    @Override
    public void onRebind(Intent intent) {
        bound = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        // A playing or paused service keeps running after clients leave; a stopped one ends now.
        if (state == PlaybackState.Stopped) {
            stopSelf();
        }
        // Returning true makes the system call onRebind, not onBind, when a client binds again.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a restart by the system, does nothing.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            // Without a TRACK_INDEX extra the playlist's current index is used; with no playlist,
            // play returns at once.
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : -1);
            String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
                // Download-then-play for a list the service does not hold: have it loaded and
                // play once onPlaylistLoaded() hands it over.
                PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
                // Without a load intent the request is dropped; a later request replaces any
                // earlier pending one.
                if (loadIntent != null) {
                    pendingPlaylistId = playlistId;
                    pendingTrackIndex = index;
                    try {
                        loadIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        // A cancelled intent will never deliver the list, so nothing is left
                        // pending.
                        pendingPlaylistId = null;
                    }
                }
            } else {
                play(index);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            // Pause is ignored while preparing or stopped.
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            }
        } else if (ACTION_STOP.equals(action)) {
            stopPlayback();
        } else if (ACTION_NEXT.equals(action)) {
            // Only a move reported by the playlist restarts preparation; otherwise the current
            // track goes on.
            if (playlist != null && playlist.advance(Playlist.AdvanceReason.MANUAL)) {
                prepareCurrentItem();
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.previous()) {
                prepareCurrentItem();
            }
        }
        // Not restarted by the system after being killed, so playback state is not restored.
        return START_NOT_STICKY;
    }

    /**
     * Called on a playlist manager's worker thread with a freshly loaded list; a waiting
     * download-then-play request for that list takes it and plays its track.
     */
    public static void onPlaylistLoaded(final Playlist playlist) {
        // Posting to the main looper keeps every change of the service's fields on the same thread
        // as the player callbacks.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = instance;
                // The id must match the waiting request, so a list loaded for any other reason is
                // ignored; a destroyed service leaves instance null and nothing happens.
                if (service != null && playlist != null && playlist.id != null
                        && playlist.id.equals(service.pendingPlaylistId)) {
                    service.pendingPlaylistId = null;
                    service.setPlaylist(playlist);
                    service.play(service.pendingTrackIndex);
                }
            }
        });
    }

    /**
     * Called on a playlist manager's worker thread with a freshly expanded list; a service playing
     * that list goes on with it, at the track it has loaded.
     */
    public static void onPlaylistExpanded(final Playlist playlist) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = instance;
                if (service != null && playlist != null && playlist.isSamePlaylist(service.playlist)) {
                    // Example: the old list plays item X at index 2; if the expanded list holds X
                    // at index 5, index 5 becomes current so NEXT continues after X. Otherwise the
                    // new list's own current index stays.
                    int index = playlist.indexOf(service.currentItem);
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                    // The player is not touched, so the loaded track plays on.
                    service.setPlaylist(playlist);
                }
            }
        });
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Keeps the reference; playback goes on. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** With auto-play on, a stopped track keeps its position for the next play. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** A track is prepared in the player. */
    public boolean isTrackLoaded() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    /** The item loaded in the player; null when none. */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** Milliseconds, or -1 when unknown. */
    public int getDuration() {
        // The player is null or not yet prepared in Stopped and Preparing, hence the state check.
        return isTrackLoaded() ? player.getDuration() : -1;
    }

    /** Milliseconds, or -1 when unknown. */
    public int getCurrentPosition() {
        return isTrackLoaded() ? player.getCurrentPosition() : -1;
    }

    public void seekTo(int ms) {
        if (isTrackLoaded()) {
            // The new position is broadcast at once, without waiting for the seek to complete.
            player.seekTo(ms);
            Intent broadcast = new Intent(BROADCAST_POSITION_CHANGED);
            broadcast.putExtra(EXTRA_SEEK_POSITION, ms);
            broadcastManager.sendBroadcast(broadcast);
        } else {
            // Applied by onPrepared to the next prepared track.
            startPosition = ms;
        }
    }

    /** Title of the loaded item, else its uri; "" when no track is loaded. */
    public String getNowPlayingText() {
        if (currentItem == null) {
            return "";
        }
        return currentItem.title != null && currentItem.title.length() > 0 ? currentItem.title : currentItem.uri;
    }

    /** The loaded item plays from the network. */
    public boolean isStreaming() {
        return currentItem != null && streaming;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        // SEQUENTIAL is reported while no list is held.
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public Playlist.RepeatMode getRepeatMode() {
        // A held playlist's own mode wins over the stored one.
        return playlist != null ? playlist.repeatMode : repeatMode;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    /** Resumes the paused track at this index, else loads and plays the index. */
    private void play(int index) {
        if (playlist == null || !playlist.isValidIndex(index)) {
            return;
        }
        // Identity comparison: only the very item object that was paused resumes; a different
        // index, the same track from a reloaded list, or PLAY while already playing is prepared
        // afresh.
        if (state == PlaybackState.Paused && currentItem == playlist.getItem(index)) {
            player.start();
            setState(PlaybackState.Playing);
            return;
        }
        // Set before preparing, since prepareCurrentItem reads the playlist's current item.
        playlist.setCurrentIndex(index);
        prepareCurrentItem();
    }

    private void prepareCurrentItem() {
        // The previous player is released first, so at most one MediaPlayer exists at a time.
        releasePlayer();
        currentItem = playlist.getCurrentItem();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // Preparing is broadcast before the track and text broadcasts, so screens see the new
        // state first.
        setState(PlaybackState.Preparing);
        broadcastManager.sendBroadcast(new Intent(BROADCAST_TRACK_CHANGED)
                .putExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex()));
        broadcastManager.sendBroadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED)
                .putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
        try {
            if (currentItem.isAsset()) {
                String folder = playlist.folder;
                // Asset uris are relative to the playlist's folder: with folder "music" and uri
                // "a.mp3" the asset "music/a.mp3" is opened.
                AssetFileDescriptor fd = getAssets().openFd(folder == null || folder.isEmpty()
                        ? currentItem.uri : folder + "/" + currentItem.uri);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The descriptor may be closed as soon as setDataSource returns, since the player
                // holds its own reference.
                fd.close();
                streaming = false;
            } else {
                // A track downloaded into the offline cache plays from its file.
                AudioCacheMap cache = AudioCacheService.findCache("audio_cache.dat");
                // Only pinned entries of the "audio_cache.dat" map play from disk; when that cache
                // is not registered, the track streams.
                streaming = cache == null || !cache.isCached(currentItem.uri);
                player.setDataSource(streaming ? currentItem.uri : cache.getFilePath(currentItem.uri));
            }
            // Returns at once; onPrepared or onError follows later on this thread.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Open, data-source and state errors all end in the same error broadcast.
            fail();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Applies a position saved by seekTo while nothing was loaded, or by stopPlayback with
        // auto-play on.
        if (startPosition > 0) {
            mp.seekTo(startPosition);
        }
        // Reset so a saved position applies to one track only.
        startPosition = 0;
        mp.start();
        setState(PlaybackState.Playing);
    }

    /** Plays what the playlist gives next (the same track with ONE_TRACK); stops at the end. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null && playlist.advance(Playlist.AdvanceReason.COMPLETED)) {
            prepareCurrentItem();
        } else {
            stopPlayback();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion,
        // which would advance the list.
        return true;
    }

    /** Stops, then reports the failed track, so the error outlasts the screens' answer to Stopped. */
    private void fail() {
        Intent broadcast = new Intent(BROADCAST_ERROR);
        // The message is built before stopPlayback, which clears currentItem and would leave the
        // track name empty.
        broadcast.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.error_playing_track, getNowPlayingText()));
        stopPlayback();
        broadcastManager.sendBroadcast(broadcast);
    }

    private void stopPlayback() {
        if (autoPlay && isTrackLoaded()) {
            // The position must be read before releasePlayer drops the player.
            startPosition = player.getCurrentPosition();
        }
        releasePlayer();
        currentItem = null;
        setState(PlaybackState.Stopped);
        // With no client bound nothing keeps the service alive, so it ends; bound screens keep it
        // running.
        if (!bound) {
            stopSelf();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Broadcasts the new state and shows, keeps or removes the notification to match. */
    private void setState(PlaybackState newState) {
        state = newState;
        Intent broadcast = new Intent(BROADCAST_STATE_CHANGED);
        broadcast.putExtra(EXTRA_STATE, newState.name());
        broadcast.putExtra(EXTRA_PLAYER_TYPE, 0);
        broadcastManager.sendBroadcast(broadcast);
        // Every switch to Playing rebuilds the notification, so its title follows the new track.
        if (newState == PlaybackState.Playing) {
            startForeground(R.id.audio_player_notification, buildNotification());
        } else if (newState == PlaybackState.Paused) {
            // Paused keeps the notification but leaves the foreground, so the system may stop the
            // service; Preparing leaves the foreground state unchanged.
            stopForeground(false);
        } else if (newState == PlaybackState.Stopped) {
            stopForeground(true);
        }
    }

    private android.app.Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the same channel id again does not add a second channel, so this runs on
            // every build.
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getNowPlayingText())
                .setOngoing(true);
        // Opens the screen whose list is playing
        Intent launch = playlist != null && playlist.ownerClassName != null
                ? new Intent().setClassName(this, playlist.ownerClassName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        // NEW_TASK on the owner intent is needed to start an activity from a service; the launcher
        // intent used without an owner can be null, and then the notification has no tap action.
        if (launch != null) {
            launch.putExtra("fromNotification", true);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request
            // code 0.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }
}
