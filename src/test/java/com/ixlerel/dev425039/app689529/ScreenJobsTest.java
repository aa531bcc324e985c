package com.ixlerel.dev425039.app689529;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of every audio-player screen, each reached as a user reaches it: rows, the row menu, the options menu and
 * the controls. The app's own services do the work, on {@link Host}. A local HTTP server stands in for the remote
 * file and for the live stream's status page.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest {
    private static final String P = "com.ixlerel.dev425039.app689529.";
    private static final byte[] TONE = new byte[30_000];
    private static final String STATUS_PAGE = "<html><body>4,1,9,100,6,128,Live song</body></html>";

    /** The screens by class name, so that a screen which does not build yet fails only its own runs. */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                {"Audioplayer_1587477504_6f4801dc5c"},
                {"Audioplayer_1587477859_e2637e900a"},
                {"Audioplayer_1587478049_ba105aa3f7"},
                {"Audioplayer_1587478351_6f0b750e8e"},
                {"Audioplayer_1587478440_330b418079"},
                {"Audioplayer_1587478519_73f3978a70"},
                {"Audioplayer_1587478626_03493779db"},
                {"Audioplayer_1587478759_f503f8546c"},
                {"Audioplayer_1587478221_81d20f7361"},
                {"Audioplayer_1587478875_033c5c69bc"},
        });
    }

    /** Screens that have only some of the jobs (no controls, options menu or cache actions): the tests of those jobs. */
    private static final Map<String, List<String>> ONLY = Map.of(
            "Audioplayer_1587478221_81d20f7361", Arrays.asList("listShows", "tappingARow", "trackInfo", "upGoes"),
            "Audioplayer_1587478875_033c5c69bc", Arrays.asList("listShows", "tappingARow", "upGoes"));

    @Rule
    public final TestName test = new TestName();

    private final String name;
    private Class<? extends Activity> screen;
    private Host host;
    private android.app.Application app;
    private AudioService audio;
    private AudioCacheService cache;
    private HttpServer server;
    private String base;
    private String[] titles;
    private ActivityController<? extends Activity> controller;

    public ScreenJobsTest(String name) {
        this.name = name;
    }

    @Before
    public void setUp() throws Exception {
        screen = Class.forName(P + name).asSubclass(Activity.class);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // lookups and cache passes finish within settle()
        host = new Host();
        app = host.app;
        audio = host.audio;
        cache = host.cache;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/", exchange -> reply(exchange, "audio/wav", TONE));
        server.createContext("/7.html", exchange -> reply(exchange, "text/html", STATUS_PAGE.getBytes(UTF_8)));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        titles = array("_track_titles");
        assumeTrue(!ONLY.containsKey(name) || ONLY.get(name).stream().anyMatch(test.getMethodName()::startsWith));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void listShowsTheTracksAndTheSavedListIsReloaded() throws Exception {
        Activity a = launch();
        String[] descriptions = array("_track_descriptions");
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(row(a, i), R.id.row_title));
            assertEquals(descriptions[i], text(row(a, i), R.id.row_description));
        }
        controller.pause().stop().destroy();
        settle();
        File saved = app.getFileStreamPath(name + "_playlist.json");
        String json = new String(Files.readAllBytes(saved.toPath()), UTF_8);
        Files.write(saved.toPath(), json.replace(titles[0], "Saved one").getBytes(UTF_8));

        Activity again = launch();
        assertEquals("Saved one", text(row(again, 0), R.id.row_title));
        assertEquals(titles.length, list(again).getAdapter().getItemCount());
    }

    @Test
    public void tappingARowPlaysItAndTitleTimeAndSeekBarFollow() {
        Activity a = launch();
        row(a, 1).performClick();
        settle();
        if (ONLY.containsKey(name)) { // these screens show no title, time or seek bar
            assertEquals(AudioService.PlaybackState.Playing, audio.getState());
            assertEquals(titles[1], audio.getCurrentItem().title);
            return;
        }
        assertEquals(text(a, R.id.track_title), AudioService.PlaybackState.Playing, audio.getState());
        assertEquals(titles[1], audio.getCurrentItem().title);
        assertTrue(text(a, R.id.track_title).contains(titles[1]));
        assertEquals("1:00", text(a, R.id.time_total));
        assertEquals(60_000, ((SeekBar) a.findViewById(R.id.seekbar)).getMax());
    }

    @Test
    public void controlsPausePlaySkipSeekAndStop() {
        Activity a = launch();
        assertEquals("a fresh start plays the first track", titles[0], audio.getCurrentItem().title);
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
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30_000, true);
        settle();
        assertEquals(30_000, audio.getCurrentPosition());
        assertEquals("0:30", text(a, R.id.time_current));
        choose(a, 0, 18);
        settle();
        assertTrue("rewound from the row menu", audio.getCurrentPosition() < 1_000);

        select(a, R.id.stop);
        settle();
        assertEquals(AudioService.PlaybackState.Stopped, audio.getState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void shuffleAndRepeatFromTheMenu() {
        Activity a = launch();
        select(a, R.id.shuffle_mode_on);
        select(a, R.id.repeat_mode_single);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getShuffleMode());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, audio.getRepeatMode());
        Menu menu = options(a);
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());

        select(a, R.id.shuffle_mode_off);
        select(a, R.id.repeat_mode_all);
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, audio.getShuffleMode());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getRepeatMode());
    }

    @Test
    public void trackInfoForAnAssetARemoteFileAndALiveStream() {
        Activity a = launch();
        item(a, 3).uri = base + "/files/tone_d.wav";
        item(a, 4).uri = base + "/stream";
        String[] descriptions = array("_track_descriptions");
        Dialog info = null;
        for (int position : new int[] {0, 3, 4}) {
            choose(a, position, 6);
            settle();
            info = ShadowDialog.getLatestDialog();
            assertTrue(info.isShowing());
            assertTrue(text(info, R.id.title_text), text(info, R.id.title_text).startsWith(titles[position]));
            assertEquals(descriptions[position], text(info, R.id.description_text));
            a.removeDialog(2); // Robolectric prepares a managed dialog only when it creates it; a device on every show
        }
        assertTrue(text(info, R.id.title_text).endsWith("Live song"));
        assertTrue(text(info, R.id.shoutcast_text).startsWith(app.getString(R.string.metadata_status_online)));
    }

    @Test
    public void setAsRingtoneNotificationAndAlarmSound() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity a = launch();
        int[][] requests = {{1, RingtoneManager.TYPE_RINGTONE}, {2, RingtoneManager.TYPE_NOTIFICATION}, {3, RingtoneManager.TYPE_ALARM}};
        for (int[] request : requests) {
            choose(a, 0, request[0]);
            Intent set = shadowOf(app).getNextStartedService();
            assertEquals(P + "SetRingtoneService", set.getComponent().getClassName());
            assertEquals(request[1], set.getIntExtra(P + "SetRingtoneService.RINGTONE_TYPE", -1));
            assertEquals(item(a, 0).uri, ((AudioItem) set.getParcelableExtra(P + "SetRingtoneService.AUDIO_ITEM")).uri);
        }
        choose(a, 4, 1);
        assertNull("a live stream is refused", shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.unable_to_set_live_stream, app.getString(R.string.ringtone)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareFromTheMenuAndFromARow() {
        Activity a = launch();
        select(a, R.id.share);
        Intent shared = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(titles[0]));

        item(a, 3).uri = base + "/files/tone_d.wav";
        choose(a, 3, 4);
        String text = shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(titles[3]) && text.contains(item(a, 3).uri));
    }

    @Test
    public void refreshExpandsAndSavesTheListAgain() {
        Activity a = launch();
        File saved = app.getFileStreamPath(name + "_playlist.json");
        assertTrue(saved.delete());
        select(a, R.id.refresh);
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
        assertNull("an asset is not downloaded", rowAction(a, 0, 12));
        assertNull("a live stream is not downloaded", rowAction(a, 4, 12));

        choose(a, 3, 12);
        settle();
        assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getItem(remote.uri).state);
        File file = new File(cache.getFilePath(remote.uri));
        assertArrayEquals(TONE, Files.readAllBytes(file.toPath()));

        choose(a, 3, 19);
        settle();
        assertFalse(file.exists());
        assertFalse(cache.isCached(remote.uri));

        choose(a, 3, 12);
        choose(a, 3, 13);
        Intent started;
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
        controller.pause().stop();
        settle();
        controller.restart().start().resume();
        settle();
        assertEquals(CacheItem.CacheState.STREAMING, cache.getItem(remote.uri).state);
    }

    @Test
    public void upGoesToTheRootScreen() {
        Activity a = launch();
        String root = app.getResources().getStringArray(R.array.activity_000_classes)[0];
        ActionBar bar = ((AppCompatActivity) a).getSupportActionBar();
        boolean isRoot = screen.getName().equals(root);
        assertEquals(!isRoot, (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent parent = shadowOf(a).getNextStartedActivity();
        if (isRoot) {
            assertNull(parent);
        } else {
            assertEquals(root, parent.getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }

    // --- driving the screen ---

    private Activity launch() {
        controller = Robolectric.buildActivity(screen).setup();
        settle();
        return controller.get();
    }

    private void settle() {
        host.settle();
    }

    private RecyclerView list(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private View row(Activity a, int position) {
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    private AudioItem item(Activity a, int position) {
        return ((PlaylistAdapter) list(a).getAdapter()).getItem(position);
    }

    /** The row menu's action of this group, as a long press on the row offers it; null when not offered. */
    private MenuItem rowAction(Activity a, int position, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        row(a, position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private void choose(Activity a, int position, int group) {
        MenuItem action = rowAction(a, position, group);
        assertNotNull("row " + position + " offers action " + group, action);
        a.onContextItemSelected(action);
    }

    private Menu options(Activity a) {
        Menu menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    private void select(Activity a, int id) {
        a.onOptionsItemSelected(options(a).findItem(id));
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private String[] array(String suffix) {
        return app.getResources().getStringArray(
                app.getResources().getIdentifier(name + suffix, "array", app.getPackageName()));
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
