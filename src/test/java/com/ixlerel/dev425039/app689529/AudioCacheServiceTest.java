/*
 * Drives AudioCacheService through the intents and calls the screens use, against a loopback HTTP
 * server that serves audio, an HTML page, a 404 and a body that never ends. setUp creates the
 * service and records every FileDownloader and AudioCache broadcast into broadcasts. The services
 * that the cache service starts are taken from the shadow application's started-service queue and
 * run by hand, mostly synchronously through onHandleIntent. The main looper is idled after each
 * step so that LocalBroadcastManager deliveries reach the recorder and the service before the
 * assertions. tearDown releases the slow body, stops the server and clears the static registry
 * entry that tests switch to.
 */
package com.ixlerel.dev425039.app689529;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cache service as the screens drive it: DOWNLOAD and DELETE intents, FileDownloader fetching
 * from a local server, and the saver, loader and updater services run as the service starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix of every action and extra name. actions() strips it so assertions can use short
     * names.
     */
    private static final String P = "com.ixlerel.dev425039.app689529.";
    /**
     * 5 * 1024 * 1024 + 17 = 5242897 bytes. The last PROGRESS broadcast must report exactly this
     * count.
     */
    private static final int SIZE = 5 * 1024 * 1024 + 17;

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] audio = new byte[SIZE];
    /**
     * Keeps the /slow body open. Only tearDown counts it down, which ends the writer loop.
     */
    private final CountDownLatch slowGate = new CountDownLatch(1);
    /**
     * Kept in arrival order, which lastBroadcast relies on to return the latest match.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private HttpServer server;
    /**
     * Holds the Accept header of the last /a.mp3 request.
     */
    private String acceptHeader;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;
    private BroadcastReceiver recorder;

    @Before
    public void setUp() throws IOException {
        // Byte i is the low 8 bits of i*31. For example, i=9 gives 279, stored as 23, so a shifted
        // or truncated copy fails assertArrayEquals.
        for (int i = 0; i < SIZE; i++) {
            audio[i] = (byte) (i * 31);
        }
        // Port 0 lets the system choose a free port, and url() reads it back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/a.mp3", exchange -> {
            acceptHeader = exchange.getRequestHeaders().getFirst("Accept");
            ScreenJobs.reply(exchange, 200, "audio/mpeg", audio);
        });
        server.createContext("/page", exchange -> ScreenJobs.reply(exchange, 200, "text/html; charset=utf-8", new byte[10]));
        server.createContext("/missing", exchange -> ScreenJobs.reply(exchange, 404, "text/plain", new byte[3]));
        // A body that never ends: 1 kB every 30 ms until the client hangs up or the test is over
        server.createContext("/slow", exchange -> {
            // A length of 0 makes the server send a chunked body with no declared size, so the
            // client only sees it end when the stream closes.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // await returns false on each 30 ms timeout while the gate is closed. A write
                // after the client closes leaves through the catch below.
                while (!slowGate.await(30, TimeUnit.MILLISECONDS)) {
                    out.write(audio, 0, 1024);
                    out.flush();
                }
            } catch (IOException | InterruptedException ignored) {
                // the client hung up after its cancel
            }
        });
        server.start();

        recorder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        // Each action is P plus the sender's name and the broadcast name, for example P +
        // FileDownloader.broadcast.PROGRESS.
        for (String action : Arrays.asList("DOWNLOADING", "PROGRESS", "DOWNLOADED", "ERROR", "CANCELLED")) {
            filter.addAction(P + "FileDownloader.broadcast." + action);
        }
        for (String action : Arrays.asList("DOWNLOADING", "DOWNLOADED", "DELETED", "ERROR", "SAVED", "LOADED")) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        // An intent matches a filter only if the filter lists every category the intent carries.
        // The broadcasts carry CATEGORY_DEFAULT, as the one sent by hand further down does.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);

        // create() runs only onCreate. Tests call onStartCommand themselves with their own start
        // ids.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        // Ends the /slow writer loop, which would otherwise keep writing until the client side
        // closes.
        slowGate.countDown();
        server.stop(0);
        // the broadcast manager and the cache registry are static: leave them clean for the next test
        controller.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        AudioCacheService.registerCache("f.dat", null);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * LocalBroadcastManager delivers through the main looper, so recorded broadcasts appear only
     * after this runs.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : broadcasts) {
            // For example, P + AudioCache.broadcast.DELETED becomes AudioCache.broadcast.DELETED.
            actions.add(intent.getAction().substring(P.length()));
        }
        return actions;
    }

    /**
     * Returns the last matching intent, or null if none was recorded.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(P + action)) {
                found = intent;
            }
        }
        return found;
    }

    /** The screens' DOWNLOAD intent; returns the downloader intent that the service started. */
    private Intent startDownload(String url, PendingIntent autoPlay) {
        Intent download = new Intent(P + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class)
                .putExtra(P + "extra.FROM_URI", url)
                .putExtra(P + "extra.AUTOPLAY", autoPlay != null)
                .putExtra(P + "extra.AUTOPLAY_INTENT", autoPlay);
        // The downloader intent is popped from the started-service queue, so any intent started
        // earlier must be drained first, or the class check below fails.
        service.onStartCommand(download, 0, 1);
        Intent fdIntent = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloader.class.getName(), fdIntent.getComponent().getClassName());
        return fdIntent;
    }

    private void runDownloader(Intent fdIntent) {
        // onHandleIntent runs on the test thread, so the whole download ends before idle()
        // delivers its broadcasts to the service and the recorder.
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, fdIntent).create().get();
        downloader.onHandleIntent(fdIntent);
        idle();
    }

    /** A pinned entry whose file is on disk, as a finished download leaves it. */
    private File cachedFile(String url) throws IOException {
        service.setPinned(url, true);
        File file = new File(service.getFilePath(url));
        file.getParentFile().mkdirs();
        // Creates an empty file; only its existence matters here.
        new FileOutputStream(file).close();
        return file;
    }

    /**
     * Polls up to 1000 times, 20 ms apart (about 20 s), idling the main looper each round so
     * broadcasts sent from other threads are delivered. It fails with the given message if done
     * never holds.
     */
    private void awaitMain(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void downloadEndsDownloadedInCacheFolderAndFiresAutoplay() throws Exception {
        String url = url("/a.mp3");
        // An immutable PendingIntent for AudioService's PLAY action. The final assertion checks
        // that completing the download sent it.
        PendingIntent play = PendingIntent.getService(app, 0,
                new Intent(P + "audio.action.PLAY").setClassName(app, P + "AudioService"), PendingIntent.FLAG_IMMUTABLE);

        runDownloader(startDownload(url, play));

        CacheItem item = service.getItem(url);
        assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
        assertTrue(item.pinned);
        File file = new File(service.getFilePath(url));
        // The file must land directly in the cache directory, not in a subfolder.
        assertEquals(new File(service.getCacheDirectory()), file.getParentFile());
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
        assertEquals("audio/*", acceptHeader);
        List<String> actions = actions();
        assertTrue(actions.toString(), actions.containsAll(Arrays.asList("FileDownloader.broadcast.DOWNLOADING",
                "AudioCache.broadcast.DOWNLOADING", "FileDownloader.broadcast.DOWNLOADED", "AudioCache.broadcast.DOWNLOADED")));
        // The final PROGRESS report counts every byte: 5242897.
        assertEquals(SIZE, lastBroadcast("FileDownloader.broadcast.PROGRESS").getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        assertEquals(file.getPath(), lastBroadcast("AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
        // Sending the autoplay PendingIntent shows up as a started service in the shadow
        // application.
        assertEquals(P + "audio.action.PLAY", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void htmlPageAndHttpErrorEndInErrorWithMessage() {
        // Each case pairs a path with text the error message must contain: an HTML content type,
        // or the 404 status.
        for (String[] c : new String[][]{{"/page", "text/html"}, {"/missing", "404"}}) {
            String url = url(c[0]);
            // Cleared per case so lastBroadcast cannot return the first case's ERROR.
            broadcasts.clear();
            runDownloader(startDownload(url, null));

            assertEquals(CacheItem.CacheState.ERROR, service.getItem(url).state);
            assertFalse(new File(service.getFilePath(url)).exists());
            String message = lastBroadcast("FileDownloader.broadcast.ERROR").getStringExtra(P + "extra.ERROR_MESSAGE");
            assertTrue(message, message.contains(c[1]));
            // AudioCacheService relays the downloader's message unchanged.
            assertEquals(message, lastBroadcast("AudioCache.broadcast.ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
        }
    }

    @Test
    public void cancelStopsARunningDownloadAtItsNextRead() throws Exception {
        String url = url("/slow");
        Intent fdIntent = startDownload(url, null);
        // While running, the downloader writes to TO_PATH + .part. Both paths must be gone after
        // the cancel.
        String toPath = fdIntent.getStringExtra(P + "extra.TO_PATH");
        File part = new File(toPath + ".part");
        IntentServiceController<FileDownloader> downloader = Robolectric.buildIntentService(FileDownloader.class, fdIntent)
                .create();
        // queued to the downloader's own worker thread, as on a device
        downloader.get().onStartCommand(fdIntent, 0, 1);
        // DOWNLOADING comes from the downloader's worker thread once its read loop is running.
        awaitMain("download started", () -> actions().contains("FileDownloader.broadcast.DOWNLOADING"));
        assertEquals(CacheItem.CacheState.DOWNLOADING, service.getItem(url).state);

        // The cancel goes to FileDownloader as a started CANCEL intent, not as a direct call.
        service.cancelDownload(url);
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
        downloader.get().onStartCommand(cancel, 0, 2);
        // stopSelf: on a device the system destroys the service, whose quit looper drops the
        // queued cancel intent; here that intent is dropped and the service outlives the download
        ((Handler) ReflectionHelpers.getField(downloader.get(), "mServiceHandler")).removeCallbacksAndMessages(null);
        awaitMain("download loop ended", () -> actions().stream()
                .filter(a -> a.equals("FileDownloader.broadcast.CANCELLED")).count() == 2);
        downloader.destroy();

        assertEquals(CacheItem.CacheState.CANCELLED, service.getItem(url).state);
        // A cancelled download leaves the entry not cached and no file at either path.
        assertFalse(service.isCached(url));
        assertFalse(new File(toPath).exists());
        assertFalse(part.exists());
        assertFalse(actions().contains("FileDownloader.broadcast.DOWNLOADED"));
    }

    @Test
    public void requestsThatStartNoDownloadLeaveNotificationToTheDownload() throws Exception {
        // download answers true for a url whose file is already on disk, and false for an empty
        // url.
        cachedFile("http://127.0.0.1/b.mp3");
        assertTrue(service.download("http://127.0.0.1/b.mp3"));
        assertFalse(service.download(""));

        runDownloader(startDownload(url("/missing"), null));
        // After the 404 download finishes, the service must have left the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void deleteRemovesCachedFile() throws Exception {
        String url = "http://127.0.0.1/b.mp3";
        File file = cachedFile(url);

        service.onStartCommand(new Intent(P + "AudioCache.action.DELETE", null, app, AudioCacheService.class)
                .putExtra(P + "extra.FROM_URI", url), 0, 1);
        // The delete completes asynchronously, so the test polls until DELETED arrives.
        awaitMain("deleted", () -> actions().contains("AudioCache.broadcast.DELETED"));

        assertFalse(file.exists());
        assertFalse(service.isCached(url));
        // The entry is kept and returns to READY rather than being removed.
        assertEquals(CacheItem.CacheState.READY, service.getItem(url).state);
    }

    @Test
    public void deleteEndingAfterServiceIsGoneStillUnmarksTheFile() throws Exception {
        String url = "http://127.0.0.1/b.mp3";
        // Puts the service's map under f.dat in the static registry, which outlives the service.
        service.switchTo("f.dat");
        cachedFile(url);

        service.delete(url);
        // The service is gone before the delete reports back. The unmarking must still reach the
        // map found under f.dat.
        controller.destroy();
        awaitMain("deleted", () -> actions().contains("AudioCache.broadcast.DELETED"));
        assertFalse(AudioCacheService.findCache("f.dat").isCached(url));
    }

    @Test
    public void savedCacheIsLoadedBack() {
        String url = url("/a.mp3");
        service.setPinned(url, true); // made before the first switch: carried into f.dat
        service.switchTo("f.dat");
        // Draining the loader intent here makes the next pop after SAVE_CACHE return the saver.
        shadowOf(app).getNextStartedService(); // loader of the not yet existing file
        // Gives every saved field a non-default value (DOWNLOADED, pinned, progress2 42, fileName
        // x.mp3), so the round trip checks each one.
        service.setStatus(url, CacheItem.CacheState.DOWNLOADED);
        service.setProgress2(url, 42);
        AudioCacheMap saved = AudioCacheService.findCache("f.dat");
        saved.setFileName(url, "x.mp3");

        // SAVE_CACHE for f.dat starts AudioCacheSaver, which is run here synchronously.
        service.onStartCommand(new Intent(P + "AudioCache.action.SAVE_CACHE", null, app, AudioCacheService.class)
                .putExtra(P + "extra.FILENAME", "f.dat"), 0, 2);
        Intent save = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
        idle();
        assertTrue(actions().contains("AudioCache.broadcast.SAVED"));

        Intent load = new Intent(app, AudioCacheLoader.class).putExtra(P + "extra.FILENAME", "f.dat");
        // The loader registers a new map read from disk under f.dat, so loaded is a different
        // object from saved.
        Robolectric.buildIntentService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
        AudioCacheMap loaded = AudioCacheService.findCache("f.dat");
        assertNotSame(saved, loaded);
        CacheItem item = loaded.getItem(url);
        assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
        assertTrue(item.pinned);
        assertEquals(42, item.progress2);
        assertEquals("x.mp3", item.fileName);

        // the service takes the loaded map and keeps what changed meanwhile
        service.setStatus(url, CacheItem.CacheState.PLAYING);
        // PLAYING was set on the old map before LOADED reached the service, yet it shows in the
        // loaded map afterwards.
        idle();
        assertTrue(actions().contains("AudioCache.broadcast.LOADED"));
        assertEquals(CacheItem.CacheState.PLAYING, loaded.getItem(url).state);
        service.setPinned(url, false);
        // Unpinning now acts on the loaded map, so the url is no longer cached there.
        assertFalse(loaded.isCached(url));
    }

    @Test
    public void changeAfterSaverWroteIsSavedNextTime() throws Exception {
        String url = url("/a.mp3");
        service.switchTo("f.dat");
        shadowOf(app).getNextStartedService();
        // A change, so the first ONLY_IF_CHANGED request starts a saver.
        service.setStatus(url, CacheItem.CacheState.QUEUED);
        Intent saveIfChanged = new Intent(P + "AudioCache.action.SAVE_CACHE", null, app, AudioCacheService.class)
                .putExtra(P + "extra.ONLY_IF_CHANGED", true);
        service.onStartCommand(saveIfChanged, 0, 2);
        Intent save = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
        // The DOWNLOADED change comes after the saver has written but before idle() delivers
        // SAVED.
        Thread.sleep(5);
        service.setStatus(url, CacheItem.CacheState.DOWNLOADED); // before the saver's reply arrives
        idle();
        assertTrue(actions().contains("AudioCache.broadcast.SAVED"));

        // The DOWNLOADED change is not in the written copy, so a second ONLY_IF_CHANGED request
        // must start a saver again.
        service.onStartCommand(saveIfChanged, 0, 3);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void mapOverItsSizeDropsOldestEntryAndItsFile() throws Exception {
        List<String> deleted = new ArrayList<>();
        // A map holding one entry, with a deletion callback that records each key and its success
        // flag.
        AudioCacheMap map = new AudioCacheMap(1, (key, path, success) -> deleted.add(key + " " + success));
        File file = new File(map.getFilePath("old.mp3"));
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        map.setFileName("http://h/old.mp3", "old.mp3");

        // Adding a second url exceeds the size of 1. The old entry is dropped, its file is
        // deleted, and the callback reports true.
        map.setStatus("http://h/new.mp3", CacheItem.CacheState.QUEUED);

        assertFalse(map.isTracked("http://h/old.mp3"));
        assertFalse(file.exists());
        assertEquals(Arrays.asList("http://h/old.mp3 true"), deleted);
    }

    @Test
    public void downloadForAnotherCacheFileIsMarkedThereByUpdater() throws Exception {
        String url = url("/a.mp3");
        service.switchTo("f.dat");
        shadowOf(app).getNextStartedService();
        File file = new File(service.getCacheDirectory(), "c.mp3");
        // what FileDownloader reports for a download started while other.dat was current
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(P + "FileDownloader.broadcast.DOWNLOADED")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(P + "extra.FROM_URI", url)
                .putExtra(P + "extra.TO_PATH", file.getPath())
                .putExtra(P + "extra.AUDIO_CACHE_FILENAME", "other.dat"));
        // The broadcast names other.dat instead of the current f.dat, so the service starts
        // AudioCacheUpdater rather than changing its own map.
        idle();
        Intent update = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(AudioCacheUpdater.class, update).create().get().onHandleIntent(update);
        idle();

        // Read back from disk: the entry is DOWNLOADED and pinned, with the last segment of
        // TO_PATH, c.mp3, as its file name.
        CacheItem item = AudioCacheLoader.load(app, "other.dat").getItem(url);
        assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
        assertTrue(item.pinned);
        assertEquals("c.mp3", item.fileName);
        assertFalse(service.isTracked(url));
        // The service still broadcasts AudioCache DOWNLOADED with the path, even though its own
        // map never tracked the url.
        assertEquals(file.getPath(), lastBroadcast("AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
    }
}
