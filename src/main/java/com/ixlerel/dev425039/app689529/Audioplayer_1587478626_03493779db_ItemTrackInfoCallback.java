/*
 * Completion callback for a track-info lookup on one AudioItem. It clears infoTask and
 * trackInfoItem so no lookup counts as pending, fills the owner's trackInfo fields, and opens
 * DIALOG_TRACK_INFO.
 */
package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478626_03493779db_ItemTrackInfoCallback
        extends TrackInfoListener {
    final Audioplayer_1587478626_03493779db owner;
    final AudioItem item;

    Audioplayer_1587478626_03493779db_ItemTrackInfoCallback(Audioplayer_1587478626_03493779db owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        // The progress dialog is removed before the track info dialog is shown.
        owner.removeDialog(Audioplayer_1587478626_03493779db.DIALOG_TRACK_INFO_PROGRESS);
        owner.infoTask = null;
        owner.trackInfoItem = null;
        owner.trackInfoTitle = item.title;
        // A null trackInfo blanks artist, album and year, so values from an earlier track are not
        // shown. Title and description always come from the item.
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
        // The scroll offset is reset so the dialog starts at the top.
        owner.trackInfoScrollY = 0;
        // The flag is set before showDialog, so it is already true when that call runs.
        owner.showingTrackInfo = true;
        owner.showDialog(Audioplayer_1587478626_03493779db.DIALOG_TRACK_INFO);
    }
}
