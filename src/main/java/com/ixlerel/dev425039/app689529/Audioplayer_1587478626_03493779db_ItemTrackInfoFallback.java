/*
 * Runnable bound to one AudioItem that opens DIALOG_TRACK_INFO without fetched metadata. It leaves
 * the owner exactly as the callback does for a null TrackInfo.
 */
package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478626_03493779db_ItemTrackInfoFallback
        implements Runnable {

    final Audioplayer_1587478626_03493779db owner;
    final AudioItem item;

    Audioplayer_1587478626_03493779db_ItemTrackInfoFallback(Audioplayer_1587478626_03493779db owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same field set as the loaded case, but with empty metadata.
        owner.removeDialog(Audioplayer_1587478626_03493779db.DIALOG_TRACK_INFO_PROGRESS);
        // Clearing infoTask and trackInfoItem marks the lookup as finished before the dialog is
        // shown.
        owner.infoTask = null;
        owner.trackInfoItem = null;
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(Audioplayer_1587478626_03493779db.DIALOG_TRACK_INFO);
    }
}
