/*
 * Static helper. connect() follows redirects and rejects error statuses. download() then checks
 * the content type, streams the body through the listener's buffer into the .part file, and
 * renames that file into place unless the listener cancelled. The outer finally always disconnects
 * and deletes the .part file.
 */
package com.ixlerel.dev425039.app689529;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Downloads a URL into a file on the calling thread. The data goes to toFile + ".part" first and is
 * renamed when complete, so toFile never holds a partial download.
 */
final class FileDownloadTask {

    interface DownloadProgressListener {
        int getBufferSize();

        /** Returns true to cancel the download. */
        boolean publishProgress(long bytesRead);

        void setTotalBytes(long totalBytes);
    }

    /**
     * Redirects are counted from 0. The 3xx reached when redirects is 5 is neither followed nor
     * treated as an error, so download() saves that response's body.
     */
    private static final int MAX_REDIRECTS = 5;

    private FileDownloadTask() {
    }

    /**
     * Fails with an IOException on an HTTP error status, on a response whose content type is in
     * unacceptableMimeTypes, and on any I/O failure. Progress is published after each read,
     * so a cancel from the listener stops the download at the next read, removes
     * the partial file and returns normally.
     */
    static void download(String fromUri, File toFile, String acceptHeader, Collection<String> unacceptableMimeTypes,
                         DownloadProgressListener listener) throws IOException {
        HttpURLConnection connection = connect(fromUri, acceptHeader);
        File partFile = new File(toFile.getPath() + ".part");
        try {
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                // Parameters are dropped and case is folded, so "Text/HTML; charset=utf-8" becomes
                // "text/html".
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                for (String unacceptable : unacceptableMimeTypes) {
                    if (mimeType.equalsIgnoreCase(unacceptable)) {
                        throw new IOException("Unacceptable content type " + mimeType + " from " + fromUri);
                    }
                }
            }
            // An unknown length (-1 from getContentLength) is reported to the listener as 0.
            listener.setTotalBytes(Math.max(connection.getContentLength(), 0));
            byte[] buffer = new byte[listener.getBufferSize()];
            File parent = toFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            boolean cancelled = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partFile);
            try {
                long bytesRead = 0;
                int n;
                // Each chunk is written before progress is published, so after a cancel the chunk
                // just read is still in the .part file until the outer finally deletes it.
                while (!cancelled && (n = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                    bytesRead += n;
                    cancelled = listener.publishProgress(bytesRead);
                }
            } finally {
                out.close();
                in.close();
            }
            // A cancelled download skips the rename, so toFile keeps whatever it held before.
            if (!cancelled && !partFile.renameTo(toFile)) {
                throw new IOException("Unable to write " + toFile);
            }
        } finally {
            connection.disconnect();
            // This runs on every path. After a successful rename the .part name no longer exists,
            // so it only removes what a failure or a cancel leaves behind.
            partFile.delete();
        }
    }

    /**
     * Opens the URL, following redirects also between http and https, which HttpURLConnection
     * does not follow by itself.
     */
    private static HttpURLConnection connect(String fromUri, String acceptHeader) throws IOException {
        URL url = new URL(fromUri);
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // Only a 3xx that carries a Location header is followed. A relative Location is
            // resolved against the current URL.
            if (code >= 300 && code < 400 && location != null && redirects < MAX_REDIRECTS) {
                connection.disconnect();
                url = new URL(url, location);
                continue;
            }
            // A 3xx without Location, or one past the redirect limit, falls through here and is
            // returned like a success.
            if (code >= 400) {
                String message = "HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri;
                connection.disconnect();
                throw new IOException(message);
            }
            return connection;
        }
    }
}
