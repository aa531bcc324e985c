/*
 * Holds the per-URL state of the download cache in an insertion-ordered map bounded by maxEntries,
 * and turns it into and back from the binary cache file. Setters create an entry when the key is
 * new and notify statusListener only when a field actually changes. Files of evicted entries are
 * deleted and the outcome goes to deleteListener. mergeFrom combines two maps, and
 * writeTo/readFrom define the file format shared by AudioCacheLoader, AudioCacheSaver and
 * AudioCacheUpdater.
 */
package com.ixlerel.dev425039.app689529;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache entries keyed by track URL, at most maxEntries of them; adding one more drops the oldest
 * entry and deletes its file. Every method is synchronized, since screens update entries from
 * background tasks. Each real change of an entry is reported to statusListener with the entry's
 * current state.
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onDelete(String key, String path, boolean success);
    }

    /** Marks "no cache"; nothing is stored in it. */
    static final AudioCacheMap EMPTY = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);

    /**
     * Header int written first by writeTo and checked by readFrom; a stream starting with anything
     * else is rejected.
     */
    private static final int FILE_VERSION = 0x41434d01;

    /**
     * May be null, in which case changes go unreported.
     */
    AudioCacheControl.StatusListener statusListener;
    DeleteListener deleteListener;

    /**
     * Insertion ordered, so "oldest" means first added; updating an existing key does not move it.
     */
    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap(final int maxEntries, DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        items = new LinkedHashMap<String, CacheItem>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // Called after each put. Example: with maxEntries 2 and keys a and b present,
                // adding c makes the size 3, so a is evicted and removed.
                if (size() <= maxEntries) {
                    return false;
                }
                evicted(eldest.getKey(), eldest.getValue());
                return true;
            }
        };
    }

    private void evicted(String key, CacheItem item) {
        // Entries without a file name have nothing on disk; relative names resolve inside the
        // cache directory.
        if (item.fileName.length() > 0) {
            File file = new File(pathOf(item.fileName));
            if (file.exists()) {
                // The listener learns whether deletion succeeded; a file that is already gone is
                // not reported at all.
                boolean deleted = file.delete();
                if (deleteListener != null) {
                    deleteListener.onDelete(key, file.getAbsolutePath(), deleted);
                }
            }
        }
    }

    /**
     * Creating an entry here can evict the eldest one through removeEldestEntry.
     */
    private CacheItem entry(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    /**
     * Only the state is passed, even when pinning, progress or the file name was what changed.
     */
    private void changed(String key, CacheItem item) {
        if (statusListener != null) {
            statusListener.onStatusChanged(key, item.state);
        }
    }

    public synchronized boolean isTracked(String key) {
        return key != null && items.containsKey(key);
    }

    public synchronized boolean isCached(String key) {
        // Cached means the entry is pinned, not merely tracked; an entry can be tracked without
        // being pinned.
        return isTracked(key) && items.get(key).pinned;
    }

    public synchronized void setCached(String key, boolean cached) {
        // Whether the key is new is taken before entry() creates it, so a new key always reports
        // once, even when the value set equals the item's initial one; the other setters follow
        // the same pattern.
        boolean created = !isTracked(key);
        CacheItem item = entry(key);
        if (created || item.pinned != cached) {
            item.pinned = cached;
            changed(key, item);
        }
    }

    public synchronized CacheItem.CacheState getStatus(String key) {
        return isTracked(key) ? items.get(key).state : CacheItem.CacheState.NONE;
    }

    public synchronized void setStatus(String key, CacheItem.CacheState status) {
        boolean created = !isTracked(key);
        CacheItem item = entry(key);
        if (created || item.state != status) {
            item.state = status;
            changed(key, item);
        }
    }

    public synchronized void setProgressStatus(String key, int progress, CacheItem.CacheState status) {
        boolean created = !isTracked(key);
        CacheItem item = entry(key);
        if (created || item.progress != progress || item.state != status) {
            item.progress = progress;
            item.state = status;
            changed(key, item);
        }
    }

    public synchronized void setProgress2(String key, int progress2) {
        boolean created = !isTracked(key);
        CacheItem item = entry(key);
        if (created || item.progress2 != progress2) {
            item.progress2 = progress2;
            changed(key, item);
        }
    }

    /** A copy of the entry, or an empty item when the key is not tracked. */
    public synchronized CacheItem getItem(String key) {
        // A copy, so callers cannot alter the stored entry without going through the setters and
        // their notifications.
        return isTracked(key) ? items.get(key).copy() : CacheItem.empty();
    }

    public synchronized String getFileName(String key) {
        return isTracked(key) ? items.get(key).fileName : "";
    }

    public synchronized void setFileName(String key, String fileName) {
        boolean created = !isTracked(key);
        CacheItem item = entry(key);
        if (created || !item.fileName.equals(fileName)) {
            item.fileName = fileName;
            changed(key, item);
        }
    }

    /**
     * A file name for the URL: its last path segment made safe for the file system, with a hash of
     * the whole URL before the extension so that equal names from different URLs differ.
     */
    public String generateFileName(String url) {
        String name = url;
        int end = name.indexOf('?');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        end = name.indexOf('#');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        // Keeps the last 64 characters, so the extension survives the cut.
        if (name.length() > 64) {
            name = name.substring(name.length() - 64);
        }
        // %08x on an int always gives exactly eight hex digits, negative hashes included.
        String hash = String.format("%08x", url.hashCode());
        int dot = name.lastIndexOf('.');
        // A name starting with its only dot, such as ".mp3", or without a dot gets the hash at the
        // end; an empty name, as for a URL ending in "/", gives "audio_" plus the hash.
        if (dot > 0) {
            return name.substring(0, dot) + "_" + hash + name.substring(dot);
        }
        return (name.length() > 0 ? name + "_" : "audio_") + hash;
    }

    /**
     * Takes a tracked key (the path of its file) or a file name as stored in an entry. Names that
     * are not absolute lie in the cache directory. Empty when there is no name.
     */
    public synchronized String getFilePath(String keyOrName) {
        String name = keyOrName;
        // A tracked key with a file name resolves to that file; otherwise the argument itself is
        // treated as the name.
        if (isTracked(keyOrName) && items.get(keyOrName).fileName.length() > 0) {
            name = items.get(keyOrName).fileName;
        }
        if (name == null || name.length() == 0) {
            return "";
        }
        return pathOf(name);
    }

    private String pathOf(String name) {
        File file = new File(name);
        // Absolute names, as stored for files outside the cache directory, are used unchanged.
        return file.isAbsolute() ? name : new File(getCacheDirectory(), name).getAbsolutePath();
    }

    /** The audio folder in the app's external files directory, or in its internal one if none. */
    public String getCacheDirectory() {
        // Needs App.onCreate to have run; getExternalFilesDir returns null when shared storage is
        // unavailable, hence the fallback to internal storage.
        Context context = App.context();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, "audio").getAbsolutePath();
    }

    /**
     * Copies every entry under this map's lock, so writers and mergers can use the result without
     * holding it.
     */
    private synchronized LinkedHashMap<String, CacheItem> snapshot() {
        LinkedHashMap<String, CacheItem> copy = new LinkedHashMap<>();
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            copy.put(e.getKey(), e.getValue().copy());
        }
        return copy;
    }

    /**
     * Takes in the other map's entries. For a key in both, the other's state and progress win
     * unless its state is NONE, its file name wins unless empty, and the entry is pinned if either
     * is.
     */
    public void mergeFrom(AudioCacheMap other) {
        // The other map's snapshot is taken before locking this one, so the two locks are never
        // held together.
        LinkedHashMap<String, CacheItem> others = other.snapshot();
        synchronized (this) {
            for (Map.Entry<String, CacheItem> e : others.entrySet()) {
                CacheItem theirs = e.getValue();
                CacheItem mine = items.get(e.getKey());
                if (mine == null) {
                    // The item comes from the snapshot, so the two maps never share an entry
                    // object; this put can evict like any other.
                    items.put(e.getKey(), theirs);
                    continue;
                }
                // Example: mine at progress 40 with theirs in state NONE keeps 40; any other state
                // of theirs brings its state and both progress values. No change is reported to
                // statusListener here.
                if (theirs.state != CacheItem.CacheState.NONE) {
                    mine.state = theirs.state;
                    mine.progress = theirs.progress;
                    mine.progress2 = theirs.progress2;
                }
                if (theirs.fileName.length() > 0) {
                    mine.fileName = theirs.fileName;
                }
                mine.pinned = mine.pinned || theirs.pinned;
            }
        }
    }

    void writeTo(OutputStream stream) throws IOException {
        // Serializes a snapshot, so the lock is not held during the I/O.
        LinkedHashMap<String, CacheItem> copy = snapshot();
        DataOutputStream out = new DataOutputStream(stream);
        out.writeInt(FILE_VERSION);
        // Layout: header, entry count, then per entry key, file name, state name, pinned, progress
        // and progress2; readFrom must read in the same order.
        out.writeInt(copy.size());
        for (Map.Entry<String, CacheItem> e : copy.entrySet()) {
            CacheItem item = e.getValue();
            out.writeUTF(e.getKey());
            out.writeUTF(item.fileName);
            // The state is stored by name, so reordering the enum constants does not change the
            // meaning of saved files.
            out.writeUTF(item.state.name());
            out.writeBoolean(item.pinned);
            out.writeInt(item.progress);
            out.writeInt(item.progress2);
        }
        // Pushes the written bytes through to the caller's stream; closing it is left to the
        // caller.
        out.flush();
    }

    static AudioCacheMap readFrom(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        if (in.readInt() != FILE_VERSION) {
            throw new IOException("Not a cache file");
        }
        // A loaded map starts with no listeners attached.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            CacheItem item = new CacheItem();
            item.fileName = in.readUTF();
            String state = in.readUTF();
            // A state name not in the enum leaves the new item's own state in place.
            for (CacheItem.CacheState s : CacheItem.CacheState.values()) {
                if (s.name().equals(state)) {
                    item.state = s;
                }
            }
            item.pinned = in.readBoolean();
            item.progress = in.readInt();
            item.progress2 = in.readInt();
            // Puts go through removeEldestEntry, so a file with more entries than the default size
            // keeps only its last ones.
            map.items.put(key, item);
        }
        return map;
    }
}
