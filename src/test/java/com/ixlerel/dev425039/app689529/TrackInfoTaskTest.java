package com.ixlerel.dev425039.app689529;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The three track info lookups, each run as a screen runs it: execute, then the result on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {

    private HttpServer server;
    private volatile String page;
    private String streamUrl;

    /** What the listener heard, in order. */
    private final List<Object> heard = new ArrayList<Object>();
    private final TrackInfoListener listener = new TrackInfoListener() {
        @Override
        public void onResult(DownloadResult result) {
            heard.add(result);
        }

        @Override
        public void onTrackInfoLoaded(TrackInfo info) {
            heard.add(info);
        }

        @Override
        public void onError(String url, int code) {
            heard.add(url + " " + code);
        }
    };

    @Before
    public void startServer() throws Exception {
        // Like a stream server: the status page only for a browser, the stream for anyone else.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            String agent = exchange.getRequestHeaders().getFirst("User-Agent");
            byte[] body = (agent != null && agent.startsWith("Mozilla") ? page : "ICY stream").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        streamUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private <P> void run(TrackInfoTask<P> task, P param) throws Exception {
        task.execute(param);
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusPageGivesTheStreamFigures() throws Exception {
        page = "<html><body>3,1,9,100,5,128,Artist - Song, live</body></html>";
        run(new ShoutcastInfoTask(listener), streamUrl);

        assertEquals(1, heard.size());
        DownloadResult result = (DownloadResult) heard.get(0);
        assertEquals(3, result.currentListeners);
        assertEquals(1, result.online);
        assertEquals(9, result.peakListeners);
        assertEquals(100, result.maxListeners);
        assertEquals(5, result.uniqueListeners);
        assertEquals(128, result.bitrate);
        assertEquals("Artist - Song, live", result.getSongTitle());
    }

    @Test
    public void failedLookupsReportTheirCodeThenNull() throws Exception {
        page = "<html><body>Not here</body></html>";
        run(new ShoutcastInfoTask(listener), streamUrl);
        server.stop(0);
        run(new ShoutcastInfoTask(listener), streamUrl);

        List<Object> expected = new ArrayList<Object>();
        expected.add(streamUrl + " " + TrackInfoTask.ERROR_NOT_STATUS_PAGE);
        expected.add(null);
        expected.add(streamUrl + " " + TrackInfoTask.ERROR_IO);
        expected.add(null);
        assertEquals(expected, heard);
    }

    @Test
    public void assetTaskReadsTheTagsOfItsFile() throws Exception {
        AssetFileDescriptor good = asset();
        AssetFileDescriptor bad = asset();
        DataSource source = DataSource.toDataSource(good.getFileDescriptor(), 0, 10);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Title");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad.getFileDescriptor(), 0, 10),
                new IllegalArgumentException("unreadable"));

        run(new AssetInfoTask(listener), good);
        run(new AssetInfoTask(listener), bad);

        TrackInfo info = (TrackInfo) heard.get(0);
        assertEquals("Title", info.title);
        assertEquals("Artist", info.artist);
        assertEquals("Album", info.album);
        assertEquals("1999", info.year);
        assertNull(heard.get(1));
        assertEquals(2, heard.size());
        assertEquals(2, closed);
    }

    private int closed;

    /**
     * A descriptor of a file as openFd gives it. Its close is only counted: closing a real
     * ParcelFileDescriptor under Robolectric needs java.io opened to it (--add-opens).
     */
    private AssetFileDescriptor asset() throws Exception {
        File file = File.createTempFile("track", ".mp3");
        file.deleteOnExit();
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 10) {
            @Override
            public void close() {
                closed++;
            }
        };
    }

    @Test
    public void urlTaskReadsTheTagsOfARemoteFile() throws Exception {
        String good = "http://127.0.0.1:1/a.mp3";
        String bad = "http://127.0.0.1:1/b.mp3";
        // Without an artist tag the album artist stands in.
        ShadowMediaMetadataRetriever.addMetadata(good, MediaMetadataRetriever.METADATA_KEY_TITLE, "Title");
        ShadowMediaMetadataRetriever.addMetadata(good, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad), new IllegalArgumentException("unreadable"));

        run(new UrlInfoTask(listener), good);
        run(new UrlInfoTask(listener), bad);

        TrackInfo info = (TrackInfo) heard.get(0);
        assertEquals("Title", info.title);
        assertEquals("Band", info.artist);
        assertNull(info.album);
        assertNull(heard.get(1));
        assertEquals(2, heard.size());
    }
}
