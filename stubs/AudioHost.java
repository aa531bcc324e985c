/*
 * Stand-in for the remote audio host and the live-stream server that the app's tracks point at
 * (http://localhost:18080/files/<name> for a remote file, http://localhost:18080/stream for the live stream).
 * JDK only; not part of the app.
 *
 * Start:  java stubs/AudioHost.java [port] [folder]      (port: argument, else -Dport, else 18080; folder: stubs/files)
 * Settings (system properties, before the file name):
 *   -Dstream=tone_d.wav    WAV file of the folder that /stream loops
 *   -Dmaxlisteners=32      listeners /stream accepts at once (more get 503)
 *   -Dbitrate=<kbps>       rate the stream is sent at (default: the WAV's own byte rate)
 *   -Dsongtitle=<text>     song title on the status page (default: the stream file's name)
 *
 * GET /files/<name>  a file of the folder with its Content-Type and Content-Length
 * GET /stream        endless audio: the WAV header once (sizes open), then its sample data looped at the bitrate
 * GET /7.html        Shoutcast v1 status page of /stream:
 *                    <html><body>CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE</body></html>
 *                    counted from the listeners really connected (unique = distinct client addresses among them).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class AudioHost {

    private final Path folder;
    private final int maxListeners = Integer.getInteger("maxlisteners", 32);
    private final String songTitle;
    private byte[] header;
    private byte[] samples;
    private int bitrate;

    private int currentListeners;
    private int peakListeners;
    private final Map<String, Integer> listenersByAddress = new HashMap<>();

    AudioHost(Path folder) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        String stream = System.getProperty("stream", "tone_d.wav");
        songTitle = System.getProperty("songtitle", stream.replaceFirst("\\.[^.]*$", ""));
        Path streamFile = this.folder.resolve(stream);
        if (Files.isRegularFile(streamFile)) {
            readWav(Files.readAllBytes(streamFile));
        }
        bitrate = Integer.getInteger("bitrate", bitrate);
    }

    /** Splits a WAV file into its header (up to the data chunk, sizes set open) and its sample data. */
    private void readWav(byte[] wav) {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int pos = 12;
        while (pos + 8 <= wav.length) {
            String id = new String(wav, pos, 4, StandardCharsets.US_ASCII);
            int size = b.getInt(pos + 4);
            if (id.equals("fmt ")) {
                bitrate = b.getInt(pos + 16) * 8 / 1000;
            } else if (id.equals("data")) {
                header = new byte[pos + 8];
                System.arraycopy(wav, 0, header, 0, header.length);
                ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).putInt(4, -1).putInt(pos + 4, -1);
                int end = Math.min(wav.length, pos + 8 + size);
                samples = new byte[end - pos - 8];
                System.arraycopy(wav, pos + 8, samples, 0, samples.length);
                return;
            }
            pos += 8 + size + (size & 1);
        }
    }

    void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        Path file = folder.resolve(name).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    void serveStream(HttpExchange exchange) throws IOException {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        synchronized (this) {
            if (samples == null || samples.length == 0 || currentListeners >= maxListeners) {
                exchange.sendResponseHeaders(samples == null || samples.length == 0 ? 404 : 503, -1);
                exchange.close();
                return;
            }
            currentListeners++;
            peakListeners = Math.max(peakListeners, currentListeners);
            listenersByAddress.merge(address, 1, Integer::sum);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", "audio/x-wav");
            exchange.getResponseHeaders().set("icy-br", String.valueOf(bitrate));
            exchange.sendResponseHeaders(200, 0);
            out.write(header);
            int bytesPerSecond = Math.max(1, bitrate * 1000 / 8);
            int chunk = Math.max(1, bytesPerSecond / 10);
            int pos = 0;
            while (true) {
                int n = Math.min(chunk, samples.length - pos);
                out.write(samples, pos, n);
                out.flush();
                pos = (pos + n) % samples.length;
                Thread.sleep(n * 1000L / bytesPerSecond);
            }
        } catch (IOException | InterruptedException listenerGone) {
            // the listener closed the connection
        } finally {
            synchronized (this) {
                currentListeners--;
                listenersByAddress.merge(address, -1, (a, b) -> a + b == 0 ? null : a + b);
            }
            exchange.close();
        }
    }

    void serveStatus(HttpExchange exchange) throws IOException {
        String body;
        synchronized (this) {
            int streamStatus = samples != null && samples.length > 0 ? 1 : 0;
            body = "<html><body>" + currentListeners + "," + streamStatus + "," + peakListeners + "," + maxListeners
                    + "," + listenersByAddress.size() + "," + bitrate + "," + songTitle + "</body></html>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 18080);
        AudioHost host = new AudioHost(Paths.get(args.length > 1 ? args[1] : "stubs/files"));
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/files/", host::serveFile);
        server.createContext("/stream", host::serveStream);
        server.createContext("/7.html", host::serveStatus);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Audio host on port " + port + ", files from " + host.folder);
    }
}
