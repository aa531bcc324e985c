/*
 * Immutable holder of four tag strings, built by TrackInfoTask.readTags; each field is set once in
 * the constructor.
 */
package com.ixlerel.dev425039.app689529;

/** Tags read from a track file; any of them may be null. */
public final class TrackInfo {
    public final String title;
    public final String artist;
    public final String album;
    public final String year;

    public TrackInfo(String title, String artist, String album, String year) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }
}
