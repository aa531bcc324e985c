/*
 * Applies a finished track-info lookup for one AudioItem to the owner. It drops metadataTask and
 * gettingTrackInfoItem, so no lookup counts as pending, and then fills the shared trackInfo fields
 * before opening dialog 2.
 */
package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478440_330b418079_ItemTrackInfoCallback extends TrackInfoListener {
    final Audioplayer_1587478440_330b418079 owner;
    final AudioItem item;

    Audioplayer_1587478440_330b418079_ItemTrackInfoCallback(Audioplayer_1587478440_330b418079 activity, AudioItem item) {
        this.owner = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
        // Closes dialog 3 before filling the info fields and showing dialog 2.
        owner.removeDialog(3);
        owner.metadataTask = null;
        owner.gettingTrackInfoItem = null;
        // The title always comes from the item, never from the TrackInfo.
        owner.trackInfoTitle = item.title;
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // The shoutcast text is cleared on both branches.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // The scroll offset is reset so the dialog opens at the top.
        owner.trackInfoScrollY = 0;
        // Set before showDialog, so the owner already treats the info as open when the dialog is
        // built.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
