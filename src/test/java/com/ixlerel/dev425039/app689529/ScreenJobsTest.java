/*
 * Runs the shared screen tests, plus those for the full screens, against eight screens, each test
 * launching one and acting through its buttons, seek bar, options menu and row menus. Outcomes are
 * read from the AudioService and AudioCacheService on the shared Host, from the services and
 * activities the app recorded as started, and from toasts and dialogs. Row-menu actions are picked
 * by group id. Row 3 is the remote file, pointed at the local server when the network is needed,
 * and row 4 is the live stream.
 */
package com.ixlerel.dev425039.app689529;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The jobs only the full screens have: the controls, the options menu and the cache actions. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest extends ScreenJobs {
    /** The screens by class name, so that a screen which does not build yet fails only its own runs. */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each entry is one constructor argument, the class name that ScreenJobs resolves under P.
        return Arrays.asList(new Object[][] {
                {"Audioplayer_1587477504_6f4801dc5c"},
                {"Audioplayer_1587477859_e2637e900a"},
                {"Audioplayer_1587478049_ba105aa3f7"},
                {"Audioplayer_1587478351_6f0b750e8e"},
                {"Audioplayer_1587478440_330b418079"},
                {"Audioplayer_1587478519_73f3978a70"},
                {"Audioplayer_1587478626_03493779db"},
                {"Audioplayer_1587478759_f503f8546c"},
        });
    }

    public ScreenJobsTest(String name) {
        super(name);
    }

    @Override
    void titleTimeAndSeekBarFollow(Activity a) {
        // contains, not equals, since the title line may carry more than the track's title.
        assertTrue(text(a, R.id.track_title).contains(titles[1]));
        // A 60,000 ms track shows as 1:00 and sets the seek bar's maximum, which is in
        // milliseconds.
        assertEquals("1:00", text(a, R.id.time_total));
        assertEquals(60_000, ((SeekBar) a.findViewById(R.id.seekbar)).getMax());

        // a source the device's player refuses: stopped, and the title line tells why
        ShadowMediaPlayer.addException(DataSource.toDataSource(item(a, 3).uri), new IOException("refused"));
        row(a, 3).performClick();
        settle();
        // The refused track leaves playback stopped rather than paused.
        assertEquals(AudioService.PlaybackState.Stopped, audio.getState());
        assertEquals(app.getString(R.string.error_playing_track, titles[3]), text(a, R.id.track_title));
    }

    @Test
    public void controlsPausePlaySkipSeekAndStop() {
        Activity a = launch();
        assertEquals("a fresh start plays the first track", titles[0], audio.getCurrentItem().title);
        // Row-menu group 16 is offered only on the playing row.
        assertNotNull("the playing row offers pause", rowAction(a, 0, 16));
        assertNull("another row does not", rowAction(a, 1, 16));
        click(a, R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, audio.getState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
        click(a, R.id.play);
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pause).getVisibility());
        click(a, R.id.next);
        assertEquals(titles[1], audio.getCurrentItem().title);
        click(a, R.id.prev);
        assertEquals(titles[0], audio.getCurrentItem().title);

        SeekBar bar = a.findViewById(R.id.seekbar);
        // Calls the listener directly with fromUser true, as a drag would; 30,000 ms shows as
        // 0:30.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30_000, true);
        settle();
        assertEquals(30_000, audio.getCurrentPosition());
        assertEquals("0:30", text(a, R.id.time_current));
        // Row-menu group 18 must bring the position back near the start.
        choose(a, 0, 18);
        settle();
        // Under 1,000 ms leaves room for a little progress after the rewind.
        assertTrue("rewound from the row menu", audio.getCurrentPosition() < 1_000);

        select(a, R.id.stop);
        settle();
        assertEquals(AudioService.PlaybackState.Stopped, audio.getState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void aFreshLaunchLeavesTheTrackThatPlaysAlone() {
        // Starts track 2 so a later launch can be checked for keeping it.
        row(launch(), 2).performClick();
        settle();
        controller.pause().stop().destroy();
        // the list arrives before the service connects: the screen's audio bind (its first) is answered by hand
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioService.class));
        // Counts the connections made so far, so get(bound) below is the first one the new screen
        // makes.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        launch();
        // The connection is answered with the service's own binder, as the platform would on a
        // normal bind.
        shadowOf(app).getBoundServiceConnections().get(bound).onServiceConnected(null, audio.onBind(null));
        settle();
        // Track 2 must still be playing: the late connection must not restart from the saved
        // list's first track.
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        assertEquals(titles[2], audio.getCurrentItem().title);
    }

    @Test
    public void trackInfoOfAnAssetOutlivesARotationBeforeTheListIsLoaded() {
        Activity a = launch();
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the asset's lookup is still under way
        choose(a, 0, 6);
        // Inline execution is restored so later tasks finish in settle; the lookup held above was
        // dropped, not queued.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller.recreate(); // the new screen loads its list again; it has not arrived yet
        controller.get().showDialog(3); // a device restores the wait dialog: created and prepared
        settle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // equals here, since the asset has no extra text added to its title.
        assertEquals(titles[0], text(info, R.id.title_text));
    }

    @Test
    public void shuffleAndRepeatFromTheMenu() {
        Activity a = launch();
        // Each option goes to the service; the menu check below reads the state back.
        select(a, R.id.shuffle_mode_on);
        select(a, R.id.repeat_mode_single);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getShuffleMode());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, audio.getRepeatMode());
        // options rebuilds and prepares the menu, so the checked items must come from the service
        // state just set.
        Menu menu = options(a);
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());

        select(a, R.id.shuffle_mode_off);
        select(a, R.id.repeat_mode_all);
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, audio.getShuffleMode());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getRepeatMode());
    }

    @Test
    public void setAsRingtoneNotificationAndAlarmSound() {
        // Storage is mounted and the write permission granted before launch, so the row actions
        // reach the ringtone service.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity a = launch();
        // Each pair is a row-menu group and the RingtoneManager type the started service must
        // receive for it.
        int[][] requests = {{1, RingtoneManager.TYPE_RINGTONE}, {2, RingtoneManager.TYPE_NOTIFICATION}, {3, RingtoneManager.TYPE_ALARM}};
        for (int[] request : requests) {
            choose(a, 0, request[0]);
            // getNextStartedService removes the intent it returns, so each pass sees only its own
            // request.
            Intent set = shadowOf(app).getNextStartedService();
            assertEquals(P + "SetRingtoneService", set.getComponent().getClassName());
            assertEquals(request[1], set.getIntExtra(P + "SetRingtoneService.RINGTONE_TYPE", -1));
            assertEquals(item(a, 0).uri, ((AudioItem) set.getParcelableExtra(P + "SetRingtoneService.AUDIO_ITEM")).uri);
        }
        // Group 1 on the live-stream row must start nothing and show a toast naming the ringtone
        // instead.
        choose(a, 4, 1);
        assertNull("a live stream is refused", shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.unable_to_set_live_stream, app.getString(R.string.ringtone)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareFromTheMenuAndFromARow() {
        Activity a = launch();
        select(a, R.id.share);
        // getNextStartedActivity removes what it returns, so the row share below is read on its
        // own.
        Intent shared = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(titles[0]));

        item(a, 3).uri = base + "/files/tone_d.wav";
        choose(a, 3, 4);
        String text = shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The row share must carry both the track's title and its uri.
        assertTrue(text, text.contains(titles[3]) && text.contains(item(a, 3).uri));
    }

    @Test
    public void refreshExpandsAndSavesTheListAgain() {
        Activity a = launch();
        File saved = app.getFileStreamPath(name + "_playlist.json");
        // Deleting the saved list first means its existence afterwards can only come from the
        // refresh.
        assertTrue(saved.delete());
        select(a, R.id.refresh);
        // peek leaves the EXPAND request queued, so settle can still run it.
        assertTrue(shadowOf(app).peekNextStartedService().getAction().endsWith("PlaylistManager.action.EXPAND"));
        settle();
        assertTrue(saved.exists());
        assertEquals(titles.length, list(a).getAdapter().getItemCount());
    }

    @Test
    public void goToCurrentTrack() {
        Activity a = launch();
        select(a, R.id.goto_current_track);
        assertEquals(app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadDeleteAndCancelFromTheRowMenu() throws IOException {
        Activity a = launch();
        AudioItem remote = item(a, 3);
        remote.uri = base + "/files/tone_d.wav";
        // Group 12 is offered only on the remote file, not on the asset or the live stream.
        assertNull("an asset is not downloaded", rowAction(a, 0, 12));
        assertNull("a live stream is not downloaded", rowAction(a, 4, 12));

        choose(a, 3, 12);
        settle();
        // The file the cache records for the uri must hold exactly the served bytes.
        assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getItem(remote.uri).state);
        File file = new File(cache.getFilePath(remote.uri));
        assertArrayEquals(TONE, Files.readAllBytes(file.toPath()));

        // Group 19 must delete the cached file and drop the uri from the cache.
        choose(a, 3, 19);
        settle();
        assertFalse(file.exists());
        assertFalse(cache.isCached(remote.uri));

        // The download is started and cancelled without settle in between, so the cancel is sent
        // while the download is still pending.
        choose(a, 3, 12);
        choose(a, 3, 13);
        Intent started;
        // Drains every recorded service start until the cancel turns up; if none does, the test
        // fails.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if ((P + "FileDownloader.action.CANCEL").equals(started.getAction())) {
                assertEquals(remote.uri, started.getStringExtra(P + "extra.FROM_URI"));
                return;
            }
        }
        fail("the download was not cancelled");
    }

    @Test
    public void downloadAndPlayFromTheRowMenu() {
        Activity a = launch();
        AudioItem remote = item(a, 3);
        remote.uri = base + "/files/tone_d.wav";
        // Group 11 must finish the download and then play that same uri.
        choose(a, 3, 11);
        settle();
        assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getItem(remote.uri).state);
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        assertEquals(remote.uri, audio.getCurrentItem().uri);
    }

    @Test
    public void returningToTheScreenMarksThePlayingTrackInTheCache() {
        Activity a = launch();
        AudioItem remote = item(a, 3);
        remote.uri = base + "/files/tone_d.wav";
        row(a, 3).performClick();
        settle();
        // Stopping and restarting the screen while row 3 plays must mark its uri as STREAMING in
        // the cache.
        controller.pause().stop();
        settle();
        controller.restart().start().resume();
        settle();
        assertEquals(CacheItem.CacheState.STREAMING, cache.getItem(remote.uri).state);
    }
}
