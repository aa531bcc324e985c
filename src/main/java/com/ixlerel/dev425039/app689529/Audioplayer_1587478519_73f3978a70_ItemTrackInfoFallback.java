/*
 * Runnable bound to one AudioItem that ends a track-info lookup without metadata. It leaves the
 * owner as the callback does for a null TrackInfo: progress dialog closed, pendingTask and
 * pendingItem cleared, and TRACK_INFO_DIALOG shown.
 */
package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478519_73f3978a70_ItemTrackInfoFallback implements Runnable {
    final Audioplayer_1587478519_73f3978a70 owner;
    final AudioItem item;

    Audioplayer_1587478519_73f3978a70_ItemTrackInfoFallback(Audioplayer_1587478519_73f3978a70 owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(Audioplayer_1587478519_73f3978a70.TRACK_INFO_PROGRESS_DIALOG);
        this.owner.pendingTask = null;
        this.owner.pendingItem = null;
        // Only the item's own title and description are shown; every other field is empty.
        this.owner.trackInfoTitle = this.item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        // The scroll offset is reset so the dialog opens at the top.
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(Audioplayer_1587478519_73f3978a70.TRACK_INFO_DIALOG);
    }
}
