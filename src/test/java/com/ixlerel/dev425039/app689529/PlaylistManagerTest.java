/*
 * Runs each of the ten screens' playlist-manager IntentServices through its request handler under
 * Robolectric and checks the broadcasts and the stored status it leaves. setUp loads the manager
 * class from the screen name and registers one local receiver for its five broadcast actions. Each
 * request then goes straight to onHandleIntent by reflection on the test thread. Results are read
 * back through the manager's static members, which staticCall finds by signature because their
 * names differ per class. Those statics keep the current playlist and status across requests, so
 * tests set the playlist before acting and read the status after.
 */
package com.ixlerel.dev425039.app689529;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The ten playlist managers: expand, save, load, stale/missing files, cancel, the stored status. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix of every extra key; unlike the action and broadcast names built by prefix(), it has
     * no screen part, so all ten managers share the same extra names.
     */
    private static final String X = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.";

    /**
     * The {0} pattern names each run after its screen, so a failure shows which manager broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> managers() {
        List<Object[]> list = new ArrayList<>();
        // Each suffix becomes the screen name "Audioplayer_" plus suffix, which setUp, res and
        // prefix all build on, so it must match both a class and a set of resource arrays.
        for (String screen : new String[] {"1587477504_6f4801dc5c", "1587477859_e2637e900a", "1587478049_ba105aa3f7",
                "1587478221_81d20f7361", "1587478351_6f0b750e8e", "1587478440_330b418079", "1587478519_73f3978a70",
                "1587478626_03493779db", "1587478759_f503f8546c", "1587478875_033c5c69bc"}) {
            list.add(new Object[] {"Audioplayer_" + screen});
        }
        return list;
    }

    private final String screen;
    /**
     * The manager class under test, resolved in setUp; every reflective call in this test goes
     * through it.
     */
    private Class<? extends IntentService> type;
    private Application app;
    /**
     * Broadcasts caught by the receiver, in arrival order; handle clears it first, so last() only
     * sees replies to the current request.
     */
    private final List<Intent> received = new ArrayList<>();

    public PlaylistManagerTest(String screen) {
        this.screen = screen;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Class.forName throws if the package has no class named screen plus "_PlaylistManager",
        // and asSubclass throws if it is not an IntentService, so every test of that screen fails
        // here.
        type = Class.forName(getClass().getPackage().getName() + "." + screen + "_PlaylistManager").asSubclass(IntentService.class);
        IntentFilter filter = new IntentFilter();
        for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(prefix() + "broadcast." + b);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only LocalBroadcastManager sends reach this receiver, and they are delivered on the main
        // looper, which is why handle idles that looper before any check.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    @Test
    public void expandsSavesAndLoadsBack() throws Exception {
        // The template is handed to the manager's static setter before expanding; the later checks
        // expect its id, modes and owner to carry over to the expanded and reloaded list.
        Playlist.PlaylistExpander template = new Playlist.PlaylistExpander(app);
        template.id = screen + "/playlist_1";
        template.loadMode = Playlist.LoadMode.AUTOMATIC;
        template.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        template.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        template.ownerClassName = screen;
        staticCall(void.class, template.build());
        // The service gets a separate build of the same template; the assertSame below then
        // requires the service to end up holding the manager's expanded list object.
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        service.setPlaylist(template.build());
        String file = screen + "_playlist.json";
        // SAVE_AFTER_EXPANDING is set, so this one request has to produce both PLAYLIST_EXPANDED
        // and PLAYLIST_SAVED.
        handle(expandIntent(file));

        Intent expanded = last("PLAYLIST_EXPANDED");
        assertEquals(screen + "/playlist_1", expanded.getStringExtra(X + "PLAYLIST_ID"));
        assertEquals(file, last("PLAYLIST_SAVED").getStringExtra(X + "FILENAME"));
        Playlist built = staticCall(Playlist.class);
        // describe prints uri/type pairs, so this pins five items: three assets, one URL on the
        // local port and one live stream.
        assertEquals("[tone_a.wav/ASSET, tone_b.wav/ASSET, tone_c.wav/ASSET, http://localhost:18080/files/tone_d.wav/URL, "
                + "http://localhost:18080/stream/LIVE_STREAM]", describe(built));
        assertEquals(Arrays.asList(app.getResources().getStringArray(res("track_titles"))), titles(built));
        // The service that plays this list goes on with the expanded one.
        assertSame(built, service.getPlaylist());
        assertEquals(PlaylistStatus.SAVED, status());

        // Clears the static playlist, so the checks after the load can only pass if the list is
        // rebuilt from the saved file.
        staticCall(void.class, (Playlist) null);
        // 86400000 ms is one day; the file was written moments ago, so it must count as fresh.
        handle(new Intent(prefix() + "action.LOAD").putExtra(X + "FILENAME", file).putExtra(X + "MAX_AGE_MILLISECS", 86400000L));
        assertEquals(screen + "/playlist_1", last("PLAYLIST_LOADED").getStringExtra(X + "PLAYLIST_ID"));
        Playlist loaded = staticCall(Playlist.class);
        assertEquals(describe(built), describe(loaded));
        assertEquals(titles(built), titles(loaded));
        assertEquals(Playlist.ShuffleMode.SHUFFLE, loaded.shuffleMode);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
        assertEquals(Playlist.LoadMode.AUTOMATIC, loaded.loadMode);
        assertEquals(screen, loaded.ownerClassName);
        assertEquals(PlaylistStatus.FRESH, status());
    }

    @Test
    public void missingStaleOrUnreadableFileIsNotLoaded() throws Exception {
        // Nothing by this name was ever written, so the manager has to report NOT_FOUND rather
        // than an error.
        assertEquals(PlaylistStatus.NOT_FOUND, loadFails("none.json"));

        Playlist.PlaylistExpander e = new Playlist.PlaylistExpander(app);
        e.id = "old";
        new Playlist.PlaylistLoader(e.build()).save(app, "old.json");
        // Backdates the file by two days against the one-day max age that loadFails sends, so the
        // file exists but is too old.
        app.getFileStreamPath("old.json").setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        assertEquals(PlaylistStatus.STALE, loadFails("old.json"));

        // Mode 0 is Context.MODE_PRIVATE; the file exists and is recent, so only the parse of this
        // unterminated object can fail.
        try (FileOutputStream out = app.openFileOutput("bad.json", 0)) {
            out.write("{not json".getBytes("UTF-8"));
        }
        assertEquals(PlaylistStatus.ERROR_LOADING, loadFails("bad.json"));
    }

    @Test
    public void cancelGivesCancelledStatus() throws Exception {
        // The cancel goes through onStartCommand, not onHandleIntent, and the later requests go to
        // this same instance, so the cancel is expected to take effect outside the handler and to
        // persist.
        IntentService pm = Robolectric.buildIntentService(type).create().get();
        pm.onStartCommand(new Intent(prefix() + "action.CANCEL"), 0, 1);
        // Drops anything the cancel itself broadcast, so last("ERROR") below can only find the
        // load's reply.
        received.clear();
        Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(pm, new Intent(prefix() + "action.LOAD").putExtra(X + "FILENAME", "none.json"));
        // Delivers the queued local broadcasts to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaylistStatus.CANCELLED_LOADING.name(), last("ERROR").getStringExtra(X + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, status());

        // An expand after the cancel: one ERROR, and the status stays cancelled.
        staticCall(void.class, new Playlist.PlaylistExpander(app).build());
        received.clear();
        handle.invoke(pm, expandIntent("none.json"));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one broadcast: the ERROR, with no PLAYLIST_EXPANDED or PLAYLIST_SAVED from the
        // expand.
        assertEquals(1, received.size());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING.name(), last("ERROR").getStringExtra(X + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
    }

    /**
     * Sends a LOAD with a one-day max age, requires a PLAYLIST_NOT_LOADED naming the same file and
     * carrying the stored status by name, then returns that status for the caller to compare.
     */
    private PlaylistStatus loadFails(String file) throws Exception {
        handle(new Intent(prefix() + "action.LOAD").putExtra(X + "FILENAME", file).putExtra(X + "MAX_AGE_MILLISECS", 86400000L));
        Intent notLoaded = last("PLAYLIST_NOT_LOADED");
        assertEquals(file, notLoaded.getStringExtra(X + "FILENAME"));
        assertEquals(status().name(), notLoaded.getStringExtra(X + "STATUS"));
        return status();
    }

    /**
     * The four resource-id extras come from res(), which gives 0 when the screen lacks an array,
     * so a missing array reaches the manager as id 0 rather than failing here.
     */
    private Intent expandIntent(String file) {
        return new Intent(prefix() + "action.EXPAND")
                .putExtra(X + "FILES_RES_ID", res("track_files"))
                .putExtra(X + "TITLES_RES_ID", res("track_titles"))
                .putExtra(X + "DESCRIPTIONS_RES_ID", res("track_descriptions"))
                .putExtra(X + "TRACK_TYPES_RES_ID", res("track_types"))
                .putExtra(X + "FILENAME", file)
                .putExtra(X + "SAVE_AFTER_EXPANDING", true);
    }

    /** Runs one request through a fresh manager, as the IntentService worker would. */
    private void handle(Intent intent) throws Exception {
        received.clear();
        // The intent given to buildIntentService is only kept by the controller; create() runs
        // onCreate, and the intent is then passed to onHandleIntent directly, so onStartCommand
        // and the worker thread are skipped.
        IntentService pm = Robolectric.buildIntentService(type, intent).create().get();
        // getDeclaredMethod finds onHandleIntent only if the manager class declares it itself; an
        // inherited one would throw NoSuchMethodException.
        Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(pm, intent);
        // Local broadcasts sent during the handler only arrive once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans newest first, so with repeated broadcasts the latest wins; if none matches, the
     * AssertionError lists everything received.
     */
    private Intent last(String broadcast) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).getAction().equals(prefix() + "broadcast." + broadcast)) {
                return received.get(i);
            }
        }
        throw new AssertionError("no " + broadcast + " in " + received);
    }

    /** The stored status, read back through the manager's own static reader. */
    private PlaylistStatus status() throws Exception {
        // The cast makes the one argument a ContextWrapper, which is the first-parameter type
        // staticCall requires for non-void methods.
        return staticCall(PlaylistStatus.class, (ContextWrapper) app);
    }

    /** Calls the manager's one static method with this return type and these argument types (names differ). */
    @SuppressWarnings("unchecked")
    private <T> T staticCall(Class<T> returns, Object... args) throws Exception {
        // A method matches if it is static, returns exactly this type and takes as many arguments
        // as given; with one argument, void methods must take a Playlist and any other must take a
        // ContextWrapper. The first match in getDeclaredMethods order wins.
        for (Method m : type.getDeclaredMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == returns && p.length == args.length
                    && (args.length == 0 || p[0] == (returns == void.class ? Playlist.class : ContextWrapper.class))) {
                // The statics need not be public, so access checks are switched off before
                // invoking with a null receiver.
                m.setAccessible(true);
                return (T) m.invoke(null, args);
            }
        }
        throw new AssertionError("no static " + returns + " in " + type);
    }

    private int res(String name) {
        // getIdentifier returns 0 when no array of that name exists in the app package.
        return app.getResources().getIdentifier(screen + "_" + name, "array", app.getPackageName());
    }

    private String prefix() {
        // Action and broadcast names include the screen, so each manager only hears its own
        // actions and the receiver only sees its broadcasts.
        return "com.ixlerel.dev425039.app689529." + screen + ".PlaylistManager.";
    }

    /**
     * Builds uri/type pairs in list order, formatted by List.toString as "[a/ASSET, b/URL]", the
     * form the expected strings are written in.
     */
    private static String describe(Playlist p) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < p.size(); i++) {
            items.add(p.getItem(i).uri + "/" + p.getItem(i).type);
        }
        return items.toString();
    }

    private static List<String> titles(Playlist p) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < p.size(); i++) {
            titles.add(p.getItem(i).title);
        }
        return titles;
    }
}
