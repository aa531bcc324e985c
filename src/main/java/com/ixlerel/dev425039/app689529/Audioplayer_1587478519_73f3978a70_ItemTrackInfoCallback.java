/*
 * Completion callback for a track-info lookup on one AudioItem. It moves the owner from the
 * progress dialog to TRACK_INFO_DIALOG and fills the owner's shared trackInfo fields. Because it
 * assigns every field, nothing from an earlier track remains.
 */
package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478519_73f3978a70_ItemTrackInfoCallback extends TrackInfoListener {
    final Audioplayer_1587478519_73f3978a70 owner;
    final AudioItem item;

    Audioplayer_1587478519_73f3978a70_ItemTrackInfoCallback(Audioplayer_1587478519_73f3978a70 owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        // The progress dialog is removed and the finished lookup forgotten before the fields are
        // filled and the track-info dialog is shown.
        this.owner.removeDialog(Audioplayer_1587478519_73f3978a70.TRACK_INFO_PROGRESS_DIALOG);
        // Clearing pendingTask and pendingItem tells the owner that no lookup is running any more.
        this.owner.pendingTask = null;
        this.owner.pendingItem = null;
        this.owner.trackInfoTitle = this.item.title;
        // A null trackInfo leaves artist, album and year as empty strings rather than null. Title
        // and description always come from the item.
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
            this.owner.trackInfoYear = trackInfo.year;
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        // The shoutcast text is cleared on both branches.
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        // The scroll offset is reset so the dialog starts at the top.
        this.owner.trackInfoScrollY = 0;
        // The flag is set before the dialog is shown.
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(Audioplayer_1587478519_73f3978a70.TRACK_INFO_DIALOG);
    }
}
