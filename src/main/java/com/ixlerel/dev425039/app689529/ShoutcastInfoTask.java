/*
 * lookUp runs on the background thread: it turns a stream URL into the address of the server's
 * status page, fetches the page and parses it into a DownloadResult, or else returns an error
 * code. onPostExecute then runs on the main thread. It passes a result to onResult, or reports the
 * code through onError followed by onResult(null). The url field carries the looked-up address
 * from the background call to onPostExecute for that error report.
 */
package com.ixlerel.dev425039.app689529;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the status page (7.html) of a live stream's server:
 * {@code <html><body>CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE</body></html>}.
 * The server sends that page only to a browser, so the request names one as its User-Agent.
 */
public class ShoutcastInfoTask extends TrackInfoTask<String> {

    private String url;

    public ShoutcastInfoTask(TrackInfoListener listener) {
        super(listener);
    }

    @Override
    Object lookUp(String url) {
        this.url = url;
        String page;
        try {
            URL stream = new URL(url);
            // Only the protocol, host and port of the stream are kept and the path becomes
            // /7.html; a URL with no port has port -1, which makes the connection use the
            // protocol's default port.
            HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(),
                    stream.getPort(), "/7.html").openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                // Any status other than 200 returns ERROR_IO before the body is read, and
                // disconnect still runs in the finally block.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return ERROR_IO;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                in.close();
                // The whole body is buffered first and then decoded as UTF-8.
                page = body.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return ERROR_IO;
        }
        DownloadResult result = parse(page);
        // The result is either the DownloadResult or the code boxed as an Integer, which
        // onPostExecute casts back.
        return result != null ? result : (Object) ERROR_NOT_STATUS_PAGE;
    }

    /** The seven comma-separated fields between the tags; the song title may itself hold commas. */
    private static DownloadResult parse(String page) {
        // Tags are stripped and the text is split with a limit of 7, so commas in the song title
        // stay in the last field. For example "<html><body>3,1,10,100,5,128,A, B</body></html>"
        // gives the numbers 3, 1, 10, 100, 5, 128 and the title "A, B".
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        // Fewer than seven fields means the page is not a status page.
        if (fields.length < 7) {
            return null;
        }
        try {
            return new DownloadResult(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
        } catch (NumberFormatException e) {
            // A non-numeric value in any of the first six fields also marks the page as not a
            // status page.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof DownloadResult) {
            listener.onResult((DownloadResult) result);
        } else {
            // Anything other than a DownloadResult is an Integer code from lookUp; onError comes
            // first so the screen learns the reason before the null result arrives.
            listener.onError(url, (Integer) result);
            listener.onResult(null);
        }
    }
}
