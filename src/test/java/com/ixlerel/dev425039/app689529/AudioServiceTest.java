/*
 * Drives AudioService through the intents its screens send, with a playlist built from the
 * screen's resource arrays. Every media source reports a 60 000 ms duration. Each intent goes
 * through onStartCommand and then main-looper idling, so preparation, completion and broadcasts
 * all happen before the assertions. A receiver flattens each broadcast into a string of its name
 * plus its string extras and seek position, and the tests compare those strings in order.
 * finishTrack moves the looper clock by one track length so the player reports completion.
 */
package com.ixlerel.dev425039.app689529;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AudioService playing a screen's playlist; Robolectric's media player stands in for the device's. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String P = "com.ixlerel.dev425039.app689529.";
    private static final String SCREEN = "Audioplayer_1587478519_73f3978a70";

    private Application app;
    private AudioService service;
    private Playlist playlist;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // MediaInfo(60_000, 0): every source lasts 60 000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        service.onBind(null);
        Playlist.PlaylistExpander e = new Playlist.PlaylistExpander(app);
        // The same id is sent as PLAYLIST_ID in downloadThenPlayLoadsTheListFirst and checked
        // after the list is loaded back.
        e.id = SCREEN + "/playlist_6";
        playlist = e.fromResources(app, R.array.Audioplayer_1587478519_73f3978a70_track_files,
                R.array.Audioplayer_1587478519_73f3978a70_track_titles,
                R.array.Audioplayer_1587478519_73f3978a70_track_descriptions,
                R.array.Audioplayer_1587478519_73f3978a70_track_types).build();
        IntentFilter filter = new IntentFilter();
        for (String b : new String[] {"STATE_CHANGED", "POSITION_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "TRACK_CHANGED", "ERROR"}) {
            filter.addAction(P + "broadcast." + b);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                // Strips P and "broadcast.", then appends any present extras, producing strings
                // such as "STATE_CHANGED Paused" or "POSITION_CHANGED 5000".
                String b = i.getAction().substring((P + "broadcast.").length());
                String[] extras = {"STATE", "NOW_PLAYING_TEXT", "ERROR_MESSAGE"};
                for (String x : extras) {
                    if (i.hasExtra(P + "extra." + x)) {
                        b += " " + i.getStringExtra(P + "extra." + x);
                    }
                }
                if (i.hasExtra(P + "extra.SEEK_POSITION")) {
                    b += " " + i.getIntExtra(P + "extra.SEEK_POSITION", -1);
                }
                events.add(b);
            }
        }, filter);
        service.setPlaylist(playlist);
    }

    @Test
    public void playReachesPlayingAndBroadcastsTheTrack() {
        // Track 0 plays from a local source. It goes through Preparing to Playing and does not
        // stream, while track 3 below streams.
        send(service.getPlayAction(), 0);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertTrue(events.contains("STATE_CHANGED Preparing"));
        assertTrue(events.contains("NOW_PLAYING_TEXT_CHANGED High one"));
        // Playing must be the last broadcast, after Preparing and the title change.
        assertEquals("STATE_CHANGED Playing", events.get(events.size() - 1));
        assertEquals("High one", service.getNowPlayingText());
        assertEquals(60_000, service.getDuration());
        assertFalse(service.isStreaming());

        send(service.getPlayAction(), 3);
        assertSame(playlist.getItem(3), service.getCurrentItem());
        assertTrue(service.isPlaying());
        assertTrue(service.isStreaming());

        // Once the offline cache holds the remote track, its file plays instead of the URL.
        AudioCacheMap cache = new AudioCacheMap(16, null);
        cache.setFileName(playlist.getUri(3), "tone_d.wav");
        cache.setCached(playlist.getUri(3), true);
        // The service consults the cache registered as audio_cache.dat. It is unregistered right
        // after the play so other tests never see it.
        AudioCacheService.registerCache("audio_cache.dat", cache);
        List<DataSource> sources = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(60_000, 0);
        });
        send(service.getPlayAction(), 3);
        AudioCacheService.registerCache("audio_cache.dat", null);
        // The only source opened is the cached file's path, not the track's URL.
        assertEquals(Arrays.asList(DataSource.toDataSource(cache.getFilePath(playlist.getUri(3)))), sources);
        assertTrue(service.isPlaying());
        assertFalse(service.isStreaming());
    }

    @Test
    public void pauseSeekAndResume() {
        send(service.getPlayAction(), 1);
        // With no TRACK_INDEX, pause acts on the current track.
        send(service.getPauseAction(), null);
        assertEquals("STATE_CHANGED Paused", events.get(events.size() - 1));
        // A seek while paused broadcasts POSITION_CHANGED once the looper runs.
        service.seekTo(5_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("POSITION_CHANGED 5000", events.get(events.size() - 1));
        assertEquals(5_000, service.getCurrentPosition());

        events.clear();
        send(service.getPlayAction(), 1);
        // Resuming the same index from Paused sends only STATE_CHANGED Playing: no Preparing and
        // no title change.
        assertEquals("[STATE_CHANGED Playing]", events.toString());
        int position = service.getCurrentPosition(); // playing: the clock may have moved on a little
        assertTrue(String.valueOf(position), position >= 5_000 && position < 6_000);
    }

    @Test
    public void nextAndPreviousAtTheListEnds() {
        // With repeat OFF, next at index 4, the last track, stays at 4, and previous goes back to
        // 3.
        send(service.getPlayAction(), 4);
        send(service.getNextAction(), null);
        assertEquals(4, playlist.getCurrentIndex());
        send(service.getPreviousAction(), null);
        assertEquals(3, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        // Under ONE_TRACK an explicit next still moves on and wraps past the end: 3 to 4, then 4
        // to 0.
        send(service.getNextAction(), null);
        send(service.getNextAction(), null);
        assertEquals(0, playlist.getCurrentIndex());
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        // Under ALL_TRACKS, previous from 0 wraps to 4.
        send(service.getPreviousAction(), null);
        assertEquals(4, playlist.getCurrentIndex());
        service.setRepeatMode(Playlist.RepeatMode.OFF);
        send(service.getPlayAction(), 0);
        // Under OFF, previous at 0 stays at 0.
        send(service.getPreviousAction(), null);
        assertEquals(0, playlist.getCurrentIndex());
        assertSame(playlist.getItem(0), service.getCurrentItem());
    }

    @Test
    public void completionAdvancesRepeatsAndStopsAtTheEnd() {
        // Completion of track 2 advances to 3 and keeps playing. Under ONE_TRACK, completion
        // replays 3. Under OFF, 3 goes to 4, and completing the last track stops playback at index
        // 4.
        send(service.getPlayAction(), 2);
        finishTrack();
        assertEquals(3, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        finishTrack();
        assertEquals(3, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(Playlist.RepeatMode.OFF);
        finishTrack();
        finishTrack();
        assertTrue(service.isStopped());
        assertEquals(4, playlist.getCurrentIndex());
        assertEquals("STATE_CHANGED Stopped", events.get(events.size() - 1));
    }

    @Test
    public void expandedListGoesOnAtThePlayingTrack() {
        send(service.getPlayAction(), 2);
        // A new list with the same id. onPlaylistExpanded is static and reaches the running
        // service only after the main looper runs.
        Playlist expanded = new Playlist.PlaylistExpander(playlist.id, null).fromResources(app,
                R.array.Audioplayer_1587478519_73f3978a70_track_files, R.array.Audioplayer_1587478519_73f3978a70_track_titles,
                R.array.Audioplayer_1587478519_73f3978a70_track_descriptions, R.array.Audioplayer_1587478519_73f3978a70_track_types).build();
        AudioService.onPlaylistExpanded(expanded);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(expanded, service.getPlaylist());
        // The playing index 2 carries over to the new list.
        assertEquals(2, expanded.getCurrentIndex());
    }

    @Test
    public void unplayableSourceStopsThenGivesError() {
        // A null MediaInfo makes the shadow player reject the source. The service must broadcast
        // Stopped before the error and report a duration of -1.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        send(service.getPlayAction(), 3);
        List<String> tail = events.subList(events.size() - 2, events.size());
        assertEquals("[STATE_CHANGED Stopped, ERROR Unable to play High remote]", tail.toString());
        assertTrue(service.isStopped());
        assertEquals(-1, service.getDuration());
    }

    @Test
    public void downloadThenPlayLoadsTheListFirst() throws Exception {
        // The list is saved to a file and then cleared from the service, so PLAY can only get it
        // back through the load intent.
        new Playlist.PlaylistLoader(playlist).save(app, SCREEN + "_playlist.json");
        service.setPlaylist(null);
        Intent load = Audioplayer_1587478519_73f3978a70_PlaylistManager.loadIntent(app, SCREEN + "_playlist.json");
        // Because the service has no list, it starts the PendingIntent's load intent. The index
        // and id tell it what to play once the list arrives.
        send(new Intent(service.getPlayAction())
                .putExtra(P + "extra.TRACK_INDEX", 1)
                .putExtra(P + "extra.PLAYLIST_ID", playlist.id)
                .putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 1, load, PendingIntent.FLAG_IMMUTABLE)));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(load.getAction(), started.getAction());

        // The manager reads the file, and after idle the service holds the list with the given id
        // and plays index 1.
        Robolectric.buildIntentService(Audioplayer_1587478519_73f3978a70_PlaylistManager.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(playlist.id, service.getPlaylist().id);
        assertEquals("High two", service.getNowPlayingText());
        assertTrue(service.isPlaying());
    }

    private void finishTrack() {
        // Advances the looper clock by one full 60 000 ms track so the shadow player reports
        // completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60_000));
    }

    private void send(String action, Integer index) {
        Intent intent = new Intent(action);
        if (index != null) {
            intent.putExtra(P + "extra.TRACK_INDEX", index);
        }
        send(intent);
    }

    private void send(Intent intent) {
        // Start id 1 for every intent. Idling runs whatever the service posted.
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
