/*
 * Immutable value holder: every field is final and is set once by the constructor.
 */
package com.ixlerel.dev425039.app689529;

/**
 * Figures of a live stream's status page (7.html). {@link #empty()} is one shared instance that
 * callers compare by identity to mean "no data".
 */
public final class DownloadResult {

    /**
     * Holds all zeros and an empty title. Because callers test identity, a parsed result with
     * these same values still counts as real data.
     */
    private static final DownloadResult EMPTY = new DownloadResult(0, 0, 0, 0, 0, 0, "");

    public final int currentListeners;
    /** Stream status: non-zero while the source is on the air. */
    public final int online;
    public final int peakListeners;
    public final int maxListeners;
    public final int uniqueListeners;
    public final int bitrate;
    private final String songTitle;

    /**
     * The argument order matches the field order above. The int figures are stored as given, so a
     * negative value passes through.
     */
    public DownloadResult(int currentListeners, int online, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.online = online;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    public static DownloadResult empty() {
        return EMPTY;
    }

    /** The title now playing; empty, never null, when the page gives none. */
    public String getSongTitle() {
        return songTitle;
    }
}
