/*
 * Describes one playlist track and its kind, and decides whether it can be downloaded or shown as
 * a web link. Items move between components as Parcelables, and matches/areEqual compare them by
 * uri, type and title only.
 */
package com.ixlerel.dev425039.app689529;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is an asset name (relative to the playlist's folder) or an
 * absolute URL, and is also the key of the offline cache.
 */
public class AudioItem implements Parcelable {

    /** Kind of a track; the resource arrays name it case-insensitively, e.g. "asset". */
    public enum TrackType {
        ASSET, URL, LIVE_STREAM;

        public boolean isLiveStream() {
            return this == LIVE_STREAM;
        }

        /** An empty or unknown name gives URL for an http(s) file and ASSET otherwise. */
        public static TrackType of(String typeString, String file) {
            if (typeString != null) {
                for (TrackType type : values()) {
                    if (type.name().equalsIgnoreCase(typeString.trim())) {
                        return type;
                    }
                }
            }
            return isHttp(file) ? URL : ASSET;
        }
    }

    /**
     * matches excludes this very object, so no item matches it, even one with equal fields;
     * areEqual(EMPTY, EMPTY) is still true through ==.
     */
    private static final AudioItem EMPTY = new AudioItem("", null, null, TrackType.URL);

    public String uri;
    public String title;
    public String description;
    /**
     * artist, album and year are not set by the constructor; createFromParcel fills them after
     * construction.
     */
    public String artist;
    public String album;
    public String year;
    public TrackType type;

    public AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /** The shared item that stands for "no track of this list"; no item matches it. */
    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /** Can be downloaded into the offline cache. */
    public boolean isCacheable() {
        // LIVE_STREAM and ASSET items are never cacheable, even with an http(s) uri.
        return type == TrackType.URL && isHttp(uri);
    }

    /** The uri is a web address, so it is shown with the track's text. */
    public boolean isWebUrl() {
        return isHttp(uri);
    }

    public boolean matches(AudioItem o) {
        // Description, artist, album and year are ignored, so two copies of a track with different
        // tags still match.
        return o != null && o != EMPTY && eq(uri, o.uri) && type == o.type && eq(title, o.title);
    }

    public static boolean areEqual(AudioItem a, AudioItem b) {
        return a == b || (a != null && a.matches(b));
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static boolean isHttp(String s) {
        return s != null && (s.startsWith("http://") || s.startsWith("https://"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
        // The type is written by name, last; createFromParcel reads the fields in exactly this
        // order.
        dest.writeString(type.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            // valueOf throws for a name that is not one of the enum constants.
            item.type = TrackType.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
