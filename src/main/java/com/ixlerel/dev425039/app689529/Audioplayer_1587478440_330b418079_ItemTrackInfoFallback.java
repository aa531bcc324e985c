/*
 * Runnable bound to one AudioItem that ends a track-info lookup without metadata. It leaves the
 * owner in the same state as the loaded callback does when it receives a null TrackInfo.
 */
package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478440_330b418079_ItemTrackInfoFallback implements Runnable {
    final Audioplayer_1587478440_330b418079 owner;
    final AudioItem item;

    Audioplayer_1587478440_330b418079_ItemTrackInfoFallback(Audioplayer_1587478440_330b418079 activity, AudioItem item) {
        this.owner = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fallback when no track info is available: shows dialog 2 with only the item's title and
        // description. All other fields are blanked so nothing stale is displayed.
        owner.removeDialog(3);
        // Clearing metadataTask and gettingTrackInfoItem marks the lookup as finished before the
        // dialog opens.
        owner.metadataTask = null;
        owner.gettingTrackInfoItem = null;
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
