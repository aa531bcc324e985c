/*
 * Checks, on one screen's resource arrays, how a shuffled playlist orders and steps through its
 * tracks and compares with an unshuffled copy, and how its items classify, parcel and are found
 * again.
 */
package com.ixlerel.dev425039.app689529;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The playlist's play order and the item rules the screens and the service rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new, unshuffled five-item list, so a test can compare one it changed
     * against an untouched one.
     */
    private Playlist screenList() {
        Playlist.PlaylistExpander e = new Playlist.PlaylistExpander(app);
        e.id = "Audioplayer_1587478519_73f3978a70/playlist_6";
        return e.fromResources(app, R.array.Audioplayer_1587478519_73f3978a70_track_files,
                R.array.Audioplayer_1587478519_73f3978a70_track_titles,
                R.array.Audioplayer_1587478519_73f3978a70_track_descriptions,
                R.array.Audioplayer_1587478519_73f3978a70_track_types).build();
    }

    @Test
    public void shuffledPlayOrderStartsAtTheCurrentTrackAndVisitsEachOnce() {
        Playlist list = screenList();
        // The current track is set before shuffling; the shuffled order has to start there, so the
        // order list is seeded with 2.
        list.setCurrentIndex(2);
        list.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        list.shuffle();
        List<Integer> order = new ArrayList<>(Arrays.asList(2));
        // The loop stops when advance reports false; the checks below require that to happen after
        // the other four tracks, each met once.
        while (list.advance(Playlist.AdvanceReason.MANUAL)) {
            order.add(list.getCurrentIndex());
        }
        assertEquals(5, order.size());
        assertEquals(5, order.stream().distinct().count());
        // previous steps back along the shuffled order, so from the fifth entry it must land on
        // the fourth, order.get(3).
        list.previous();
        assertEquals(order.get(3), Integer.valueOf(list.getCurrentIndex()));

        Playlist sequential = screenList();
        // Against a fresh unshuffled copy: same tracks and same playlist, yet a different order,
        // and matches must then be false.
        assertTrue(list.hasSameTracks(sequential));
        assertFalse(list.hasSameOrder(sequential));
        assertTrue(list.isSamePlaylist(sequential));
        assertFalse(list.matches(sequential));
    }

    @Test
    public void itemsParcelAndTellTheirKinds() {
        Playlist list = screenList();
        assertTrue(Playlist.isExpandable(app, R.array.Audioplayer_1587478519_73f3978a70_track_types,
                R.array.Audioplayer_1587478519_73f3978a70_track_files));
        assertTrue(list.getItem(0).isAsset());
        assertTrue(list.getItem(3).isCacheable());
        assertTrue(list.getItem(4).type.isLiveStream() && list.getItem(4).isWebUrl() && !list.getItem(4).isCacheable());
        // With an empty or unknown type text, of() must decide from the uri: an https address
        // gives URL and a plain file name gives ASSET.
        assertEquals(AudioItem.TrackType.URL, AudioItem.TrackType.of("", "https://host/a.mp3"));
        assertEquals(AudioItem.TrackType.ASSET, AudioItem.TrackType.of("other", "a.wav"));
        // Two empty items must not match each other.
        assertFalse(AudioItem.empty().matches(AudioItem.empty()));

        Bundle bundle = new Bundle();
        bundle.putParcelable("item", list.getItem(3));
        // The bundle is written into a Parcel and rewound to 0 before reading; without the rewind
        // readBundle would start at the end of the data.
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The class loader lets the bundle rebuild the AudioItem when it is read.
        Bundle read = parcel.readBundle(AudioItem.class.getClassLoader());
        AudioItem copy = read.getParcelable("item");
        assertTrue(copy.matches(list.getItem(3)));
        assertEquals(list.getItem(3).description, copy.description);
        // indexOf must find the copy at 3 although it is a different object from the list's item.
        assertEquals(3, list.indexOf(copy));
    }
}
