/*
 * Holds one screen's tracks, the current index, and the shuffle and repeat modes, and moves
 * through them. advance() and previous() turn the current index into a play-order position with
 * positionOf(), step, and turn the new position back into an index with trackAt(). Instances come
 * only from PlaylistExpander.build() or from a JSON file parsed by PlaylistLoader, and both put
 * the current index on the first item. save() writes the same fields that load() reads, except the
 * current index, the shuffle order and playerState.
 */
package com.ixlerel.dev425039.app689529;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks of one screen with the user's play modes. Items keep their list (display) order;
 * shuffling only changes the play order that advance() and previous() follow.
 */
public class Playlist {

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum LoadMode { AUTOMATIC }

    /** MANUAL is the user's Next; COMPLETED is the end of a track, which ONE_TRACK repeats. */
    public enum AdvanceReason { MANUAL, COMPLETED }

    /** Stable key "Audioplayer_<ts>_<hash>/playlist_N". */
    public String id;
    public String name;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Null unless set on the expander. It is saved and read back by name.
     */
    public LoadMode loadMode;
    /** Class name of the screen that owns this playlist. */
    public String ownerClassName;
    /** Asset sub-folder of the ASSET items; null or empty for the assets root. */
    public String folder;
    /** The service's state as last seen by the screen; not saved. */
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;

    private final List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * This is an index into items, not a play-order position, and -1 means no track.
     * setCurrentIndex stores any value as given, and getCurrentItem returns null for an
     * out-of-range one.
     */
    private int currentIndex = -1;
    /** Play order (indices into items) while shuffled; null until shuffle() runs. */
    private int[] order;

    private Playlist() {
    }

    public int size() {
        return items.size();
    }

    public AudioItem getItem(int i) {
        // Any out-of-range index, including -1, gives null instead of throwing.
        return isValidIndex(i) ? items.get(i) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int i) {
        currentIndex = i;
    }

    public boolean isValidIndex(int i) {
        return i >= 0 && i < items.size();
    }

    public boolean isCurrentIndex(int i) {
        return i == currentIndex;
    }

    public String getUri(int i) {
        AudioItem item = getItem(i);
        return item != null ? item.uri : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).matches(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Items with a null uri never match, so indexOfUri(null) returns -1. When uris are
            // duplicated, the first equal one wins.
            if (items.get(i).uri != null && items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** New random play order that starts with the current track. */
    public void shuffle() {
        // This is a Fisher-Yates shuffle: each pass swaps position i with a random position in
        // 0..i, so every order is equally likely.
        Random random = new Random();
        order = new int[items.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        for (int i = order.length - 1; i > 0; i--) {
            swap(order, i, random.nextInt(i + 1));
        }
        // This moves the current track to position 0; when currentIndex is -1 nothing matches and
        // the order stays fully random. Example: order [2,0,1] with current index 1 matches at k=2
        // and becomes [1,0,2].
        for (int k = 0; k < order.length; k++) {
            if (order[k] == currentIndex) {
                swap(order, 0, k);
            }
        }
    }

    /**
     * Steps back in play order. At the start it wraps to the last track unless repeat is OFF.
     * Returns false when there is no track to go to.
     */
    public boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        // In SEQUENTIAL mode the position is the index itself. With current index -1 the position
        // is -1, so previous() wraps or fails, and advance() moves to position 0. Only position 0
        // counts as the start.
        int pos = positionOf(currentIndex);
        if (pos > 0) {
            currentIndex = trackAt(pos - 1);
        } else if (repeatMode != RepeatMode.OFF) {
            currentIndex = trackAt(items.size() - 1);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Steps forward in play order; after a COMPLETED track ONE_TRACK stays on it. At the end it
     * wraps to the first track unless repeat is OFF. Returns false when there is no track to play.
     */
    public boolean advance(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        // After a COMPLETED track under ONE_TRACK, the index is kept and true is returned so the
        // same track plays again. A MANUAL step always moves on, and with no valid current track
        // the normal step applies.
        if (reason != AdvanceReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        int pos = positionOf(currentIndex);
        // Example, SEQUENTIAL with 3 items: from index 2, pos+1 is 3. With repeat OFF this returns
        // false and leaves index 2; with ALL_TRACKS, or ONE_TRACK on a MANUAL step, it wraps to
        // index 0.
        if (pos + 1 < items.size()) {
            currentIndex = trackAt(pos + 1);
        } else if (repeatMode != RepeatMode.OFF) {
            currentIndex = trackAt(0);
        } else {
            return false;
        }
        return true;
    }

    public boolean isSamePlaylist(Playlist other) {
        // Lists are the same only by id: two different lists that share an id count as the same,
        // and a null id never matches.
        return other != null && id != null && id.equals(other.id);
    }

    /** True only for this very object. */
    public boolean matches(Object o) {
        return this == o;
    }

    /** This very object, or the same uris in the same play order. */
    public boolean hasSameOrder(Playlist other) {
        if (this == other) {
            return true;
        }
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int pos = 0; pos < size(); pos++) {
            String uri = getUri(trackAt(pos));
            // Uris are compared position by position along each list's own play order, and two
            // null uris count as equal.
            if (uri == null ? other.getUri(other.trackAt(pos)) != null : !uri.equals(other.getUri(other.trackAt(pos)))) {
                return false;
            }
        }
        return true;
    }

    /** The same uris, whatever their order. */
    public boolean hasSameTracks(Playlist other) {
        // A null uri sorts as an empty one, and duplicates count, so a uri listed twice must
        // appear twice in the other list.
        return other != null && sortedUris().equals(other.sortedUris());
    }

    /**
     * True when the list is built by the playlist manager in the background, i.e. some entry is
     * not an asset; a list of assets only is built directly from resources.
     */
    public static boolean isExpandable(Context context, int typesArrayRes, int filesArrayRes) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesArrayRes);
        String[] files = resources.getStringArray(filesArrayRes);
        for (int i = 0; i < files.length; i++) {
            // The types array may be shorter than the files array. A missing type is passed to
            // TrackType.of as "" together with the file entry.
            if (AudioItem.TrackType.of(i < types.length ? types[i] : "", files[i]) != AudioItem.TrackType.ASSET) {
                return true;
            }
        }
        return false;
    }

    private List<String> sortedUris() {
        List<String> uris = new ArrayList<String>();
        for (AudioItem item : items) {
            uris.add(item.uri == null ? "" : item.uri);
        }
        Collections.sort(uris);
        return uris;
    }

    private int trackAt(int pos) {
        // The order array is used only in SHUFFLE mode once it has been built; otherwise the
        // position is the index.
        return shuffleMode == ShuffleMode.SHUFFLE && order != null ? order[pos] : pos;
    }

    private int positionOf(int index) {
        if (shuffleMode != ShuffleMode.SHUFFLE) {
            return index;
        }
        // Switching to SHUFFLE without calling shuffle() builds the order here, on the next step.
        // The order is kept while SEQUENTIAL, so a later switch back to SHUFFLE reuses it.
        if (order == null) {
            shuffle();
        }
        for (int k = 0; k < order.length; k++) {
            if (order[k] == index) {
                return k;
            }
        }
        return -1;
    }

    private static void swap(int[] a, int i, int j) {
        int t = a[i];
        a[i] = a[j];
        a[j] = t;
    }

    private JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // In org.json a null value removes the key, and string() treats a missing key like JSON
        // null, so null fields read back as null.
        json.put("id", id);
        json.put("name", name);
        json.put("ownerClassName", ownerClassName);
        json.put("loadMode", loadMode != null ? loadMode.name() : null);
        json.put("shuffleMode", shuffleMode != null ? shuffleMode.name() : null);
        json.put("repeatMode", repeatMode != null ? repeatMode.name() : null);
        json.put("folder", folder);
        JSONArray array = new JSONArray();
        for (AudioItem item : items) {
            JSONObject o = new JSONObject();
            o.put("uri", item.uri);
            o.put("title", item.title);
            o.put("description", item.description);
            o.put("artist", item.artist);
            o.put("album", item.album);
            o.put("year", item.year);
            // item.type must be non-null, because name() is called on it.
            o.put("type", item.type.name());
            array.put(o);
        }
        json.put("items", array);
        return json;
    }

    private static Playlist fromJson(JSONObject json) throws JSONException {
        Playlist playlist = new Playlist();
        playlist.id = string(json, "id");
        playlist.name = string(json, "name");
        playlist.ownerClassName = string(json, "ownerClassName");
        // A missing or unknown name falls back: loadMode to null, shuffle to SEQUENTIAL and repeat
        // to OFF.
        playlist.loadMode = enumOf(LoadMode.class, string(json, "loadMode"), null);
        playlist.shuffleMode = enumOf(ShuffleMode.class, string(json, "shuffleMode"), ShuffleMode.SEQUENTIAL);
        playlist.repeatMode = enumOf(RepeatMode.class, string(json, "repeatMode"), RepeatMode.OFF);
        playlist.folder = string(json, "folder");
        // "items" is required. getJSONArray throws a JSONException when it is missing, and load()
        // then ends in FAILED.
        JSONArray array = json.getJSONArray("items");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            String uri = string(o, "uri");
            // The type is derived again by TrackType.of from the saved name and the uri, the same
            // way expand() derives it from the arrays.
            AudioItem item = new AudioItem(uri, string(o, "title"), string(o, "description"),
                    AudioItem.TrackType.of(string(o, "type"), uri));
            item.artist = string(o, "artist");
            item.album = string(o, "album");
            item.year = string(o, "year");
            playlist.items.add(item);
        }
        playlist.currentIndex = playlist.items.isEmpty() ? -1 : 0;
        return playlist;
    }

    private static String string(JSONObject json, String key) throws JSONException {
        // isNull is true for a missing key as well as for JSON null. Any other value comes back
        // through getString, which turns a number into text.
        return json.isNull(key) ? null : json.getString(key);
    }

    /**
     * Names must match exactly, case included, and a null name matches nothing and gives the
     * fallback.
     */
    private static <E extends Enum<E>> E enumOf(Class<E> type, String name, E fallback) {
        for (E e : type.getEnumConstants()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return fallback;
    }

    /** Assembles a Playlist: a template from the screen, or the expanded list in the manager. */
    public static class PlaylistExpander {
        public String id;
        public String name;
        public LoadMode loadMode;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String ownerClassName;
        public String folder;

        private final List<AudioItem> items = new ArrayList<AudioItem>();
        /**
         * volatile, so a cancel() from another thread is seen by the loop in expand().
         */
        private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

        /**
         * Leaves id and name null and does not use the context.
         */
        public PlaylistExpander(Context context) {
        }

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /** Adds one item per entry of the four string arrays. */
        public PlaylistExpander fromResources(Context context, int files, int titles, int descriptions, int types) {
            Resources resources = context.getResources();
            return expand(resources.getStringArray(files), resources.getStringArray(titles),
                    resources.getStringArray(descriptions), resources.getStringArray(types));
        }

        /**
         * Adds one item per file; missing titles, descriptions or types count as "". Stops early
         * once cancelled.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            // The state moves from PENDING to RUNNING to FINISHED, and a cancel before or during
            // the loop stays CANCELLED. A second expand() after FINISHED appends more items and
            // leaves the state as it is.
            if (state == PlaylistLoader.LoaderState.PENDING) {
                state = PlaylistLoader.LoaderState.RUNNING;
            }
            // Cancel is checked before every item, so the items added before the cancel stay in
            // the builder.
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                items.add(new AudioItem(files[i], entry(titles, i), entry(descriptions, i),
                        AudioItem.TrackType.of(entry(types, i), files[i])));
            }
            if (state == PlaylistLoader.LoaderState.RUNNING) {
                state = PlaylistLoader.LoaderState.FINISHED;
            }
            return this;
        }

        public Playlist build() {
            Playlist playlist = new Playlist();
            playlist.id = id;
            playlist.name = name;
            playlist.loadMode = loadMode;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            playlist.ownerClassName = ownerClassName;
            playlist.folder = folder;
            // The item references are copied into a new list, so a later expand() does not change
            // a playlist already built, though both share the AudioItem objects.
            playlist.items.addAll(items);
            playlist.currentIndex = items.isEmpty() ? -1 : 0;
            return playlist;
        }

        public void cancel() {
            state = PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoaderState.RUNNING;
        }

        private static String entry(String[] array, int i) {
            return i < array.length ? array[i] : "";
        }
    }

    /** Reads a playlist from, or writes it to, a JSON file in the app's files dir. */
    public static class PlaylistLoader {
        public enum LoaderState { PENDING, RUNNING, FINISHED, FAILED, CANCELLED }

        /**
         * There is no cancel method: cancelling means assigning CANCELLED to this field, and
         * volatile makes that visible to a load running on another thread.
         */
        public volatile LoaderState state = LoaderState.PENDING;
        /** When the loaded file was last written, in epoch ms. */
        public long timestamp;

        /**
         * Null until load() parses a file, unless it was passed to the constructor. save() needs
         * it to be non-null.
         */
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads and parses the file; a missing file throws FileNotFoundException, a parse error
         * sets FAILED without throwing.
         */
        public void load(Context context, String filename) throws IOException {
            setState(LoaderState.RUNNING);
            InputStream in = null;
            try {
                in = context.openFileInput(filename);
                // Read only after the open succeeds, so a missing file throws before the timestamp
                // changes.
                timestamp = context.getFileStreamPath(filename).lastModified();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Cancel is checked after each 8 KB read. A cancelled load keeps the previous
                // playlist and stays CANCELLED, because setState ignores FINISHED.
                while ((n = in.read(buffer)) != -1 && !isCancelled()) {
                    bytes.write(buffer, 0, n);
                }
                if (!isCancelled()) {
                    // The whole file is decoded as UTF-8 before parsing, matching the bytes that
                    // save() writes.
                    playlist = fromJson(new JSONObject(bytes.toString("UTF-8")));
                }
                setState(LoaderState.FINISHED);
            } catch (JSONException e) {
                // A parse error does not throw, so after a normal return the caller checks
                // hasFailed().
                setState(LoaderState.FAILED);
            } catch (IOException e) {
                setState(LoaderState.FAILED);
                throw e;
            } finally {
                // The stream is closed on every path, and an IOException from close() replaces any
                // exception thrown earlier.
                if (in != null) {
                    in.close();
                }
            }
        }

        /**
         * The context is not used. Returns the loaded or given playlist, or null when there is
         * neither.
         */
        public Playlist createPlaylist(Context context) {
            return playlist;
        }

        public void save(Context context, String filename) throws IOException {
            setState(LoaderState.RUNNING);
            OutputStream out = null;
            try {
                // The JSON is built in full before the file is opened, so a JSONException leaves
                // the existing file untouched. MODE_PRIVATE replaces the file's contents rather
                // than appending.
                byte[] bytes = playlist.toJson().toString().getBytes("UTF-8");
                out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                out.write(bytes);
                setState(LoaderState.FINISHED);
            } catch (JSONException e) {
                setState(LoaderState.FAILED);
                // The JSONException is wrapped, so callers of save() handle only IOException.
                throw new IOException(e);
            } catch (IOException e) {
                setState(LoaderState.FAILED);
                throw e;
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        /** A cancel from the main thread is never overwritten. */
        private void setState(LoaderState newState) {
            if (state != LoaderState.CANCELLED) {
                state = newState;
            }
        }
    }
}
