/*
 * Holds the tests every audio-player screen shares and the helpers that drive a screen as a user
 * would: launch it, find its rows, open a row's menu, pick options and read text. Subclasses pass
 * the screen's class name; setUp resolves it, builds a Host whose audio and cache services the
 * tests inspect, and starts a loopback HTTP server for the remote-file and stream tests. Work the
 * screen starts is finished by settle(), which defers to Host, while AsyncTasks run inline.
 * titleTimeAndSeekBarFollow is the hook that full screens override.
 */
package com.ixlerel.dev425039.app689529;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs every audio-player screen has, each reached as a user reaches it: rows, the row menu and Up. The app's
 * own services do the work, on {@link Host}. A local HTTP server stands in for the remote file and for the live
 * stream's status page.
 */
public abstract class ScreenJobs {
    /**
     * Package prefix used for class names and for service action and extra keys.
     */
    static final String P = "com.ixlerel.dev425039.app689529.";
    /**
     * 30,000 zero bytes served for every /files/ path; the download test compares the cached file
     * with it byte for byte.
     */
    static final byte[] TONE = new byte[30_000];
    /**
     * Served at /7.html; the track-info test expects the live stream's title to end with its last
     * field.
     */
    private static final String STATUS_PAGE = "<html><body>4,1,9,100,6,128,Live song</body></html>";

    final String name;
    Class<? extends Activity> screen;
    Host host;
    android.app.Application app;
    AudioService audio;
    AudioCacheService cache;
    HttpServer server;
    String base;
    String[] titles;
    /**
     * Controller of the latest launch; launch replaces it, so lifecycle calls act on the most
     * recent screen.
     */
    ActivityController<? extends Activity> controller;

    ScreenJobs(String name) {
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
        // Port 0 lets the system choose a free port, read back for base; a backlog of 0 means the
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Contexts match by path prefix, so any path under /files/ gets the tone with status 200.
        server.createContext("/files/", exchange -> reply(exchange, 200, "audio/wav", TONE));
        server.createContext("/7.html", exchange -> reply(exchange, 200, "text/html", STATUS_PAGE.getBytes(UTF_8)));
        server.start();
        // Tests write this base into item uris, so those rows reach the local server instead of
        // the address in the arrays.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // This screen's titles, indexed by row position, used by nearly every check.
        titles = array("_track_titles");
    }

    @After
    public void tearDown() {
        // stop(0) closes at once instead of waiting for open exchanges to finish.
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
        // The screen is expected to save its list on the way down; settle lets that finish before
        // the file is read.
        controller.pause().stop().destroy();
        settle();
        File saved = app.getFileStreamPath(name + "_playlist.json");
        String json = new String(Files.readAllBytes(saved.toPath()), UTF_8);
        // Rewrites the first title in the saved file, so the relaunch can only show "Saved one" if
        // the list comes from the file rather than the resources.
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
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        assertEquals(titles[1], audio.getCurrentItem().title);
        // The foreground notification's content PendingIntent is unwrapped to its saved Intent to
        // see which screen it opens.
        Intent open = shadowOf(shadowOf(audio).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals("the notification opens this screen", screen.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotification", false));
        titleTimeAndSeekBarFollow(a);
    }

    /** Short screens show no title, time or seek bar. */
    void titleTimeAndSeekBarFollow(Activity a) {
    }

    @Test
    public void trackInfoForAnAssetARemoteFileAndALiveStream() {
        Activity a = launch();
        String remote = base + "/files/tone_d.wav";
        // item returns the adapter's own object, so assigning uri changes what the screen acts on
        // for rows 3 and 4.
        item(a, 3).uri = remote;
        item(a, 4).uri = base + "/stream";
        // the device's tag reader gives the remote file's title, artist and year
        ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_TITLE, titles[3]);
        ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tag artist");
        ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
        String[] descriptions = array("_track_descriptions");
        Dialog info = null;
        // Positions 0, 3 and 4 are the asset, the remote file and the live stream; each opens the
        // info dialog through row-menu group 6.
        for (int position : new int[] {0, 3, 4}) {
            choose(a, position, 6);
            settle();
            info = ShadowDialog.getLatestDialog();
            assertTrue(info.isShowing());
            // startsWith, because the live stream's title has the status page's text appended.
            assertTrue(text(info, R.id.title_text), text(info, R.id.title_text).startsWith(titles[position]));
            assertEquals(descriptions[position], text(info, R.id.description_text));
            if (position == 3) {
                assertEquals("Tag artist", text(info, R.id.artist_text));
                assertTrue(info.findViewById(R.id.artist_text).isShown());
                assertEquals("2001", text(info, R.id.year_text));
                assertTrue(info.findViewById(R.id.year_text).isShown());
            }
            a.removeDialog(2); // Robolectric prepares a managed dialog only when it creates it; a device on every show
        }
        // info is now the live stream's dialog, the last one opened.
        assertTrue(text(info, R.id.title_text).endsWith("Live song"));
        assertTrue(text(info, R.id.shoutcast_text).startsWith(app.getString(R.string.metadata_status_online)));
    }

    @Test
    public void upGoesToTheRootScreen() {
        Activity a = launch();
        // The first class in activity_000_classes is the root screen.
        String root = app.getResources().getStringArray(R.array.activity_000_classes)[0];
        ActionBar bar = ((AppCompatActivity) a).getSupportActionBar();
        boolean isRoot = screen.getName().equals(root);
        // Up must be shown on every screen but the root.
        assertEquals(!isRoot, (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // A menu item with android.R.id.home is what the Up button delivers.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent parent = shadowOf(a).getNextStartedActivity();
        if (isRoot) {
            assertNull(parent);
        } else {
            assertEquals(root, parent.getComponent().getClassName());
            // A non-root screen starts the root and finishes itself.
            assertTrue(a.isFinishing());
        }
    }

    // --- driving the screen ---

    Activity launch() {
        // setup() runs create, start, postCreate, resume and visible; settle then lets the list
        // load and the services answer.
        controller = Robolectric.buildActivity(screen).setup();
        settle();
        return controller.get();
    }

    void settle() {
        host.settle();
    }

    RecyclerView list(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler);
        // A fixed 1080 by 4000 pixel measure and layout makes the RecyclerView bind view holders;
        // without it findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    View row(Activity a, int position) {
        // Throws NullPointerException if the row at this position was not bound by the layout.
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    AudioItem item(Activity a, int position) {
        return ((PlaylistAdapter) list(a).getAdapter()).getItem(position);
    }

    /** The row menu's action of this group, as a long press on the row offers it; null when not offered. */
    MenuItem rowAction(Activity a, int position, int group) {
        // createContextMenu fills the menu the way a long press does, and the first item in the
        // requested group is returned.
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        row(a, position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    void choose(Activity a, int position, int group) {
        MenuItem action = rowAction(a, position, group);
        assertNotNull("row " + position + " offers action " + group, action);
        // Delivers the item as a tap in the context menu would; it does not settle, so callers
        // settle when the action starts work.
        a.onContextItemSelected(action);
    }

    Menu options(Activity a) {
        // The menu is built fresh and then prepared, so checked states reflect the service as it
        // is now.
        Menu menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    void select(Activity a, int id) {
        // findItem gives null if the screen has no such option, and the screen then receives null.
        a.onOptionsItemSelected(options(a).findItem(id));
    }

    void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    String[] array(String suffix) {
        // getIdentifier returns 0 for a missing array, and getStringArray then throws, failing the
        // test.
        return app.getResources().getStringArray(
                app.getResources().getIdentifier(name + suffix, "array", app.getPackageName()));
    }

    static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // Headers must be set before sendResponseHeaders, which sends them with the exact body
        // length; closing the exchange ends the response.
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
