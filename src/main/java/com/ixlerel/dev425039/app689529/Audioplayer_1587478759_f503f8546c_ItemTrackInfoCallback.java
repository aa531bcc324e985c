/*
 * Completion callback for a track-info lookup on one AudioItem. It closes the loading dialog and
 * clears metadataTask and pendingTrackItem, so no lookup counts as pending. It then copies the
 * result into the owner's trackInfo fields and opens DIALOG_SHOW_TRACK_INFO.
 */
package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478759_f503f8546c_ItemTrackInfoCallback extends TrackInfoListener {
    final Audioplayer_1587478759_f503f8546c owner;
    final AudioItem item;
    
    Audioplayer_1587478759_f503f8546c_ItemTrackInfoCallback(Audioplayer_1587478759_f503f8546c owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo)
    {
        this.owner.removeDialog(Audioplayer_1587478759_f503f8546c.DIALOG_SHOW_LOADING_TRACK_INFO);
        this.owner.metadataTask = null;
        this.owner.pendingTrackItem = null;
        // Title and description always come from the item; only artist, album and year come from
        // the TrackInfo.
        this.owner.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
            this.owner.trackInfoYear = trackInfo.year;
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        // Always cleared, whatever track info came back.
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        // The scroll offset is reset so the dialog opens at the top.
        this.owner.trackInfoScrollY = 0;
        // Set before showDialog so the flag is already true when the dialog opens.
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(Audioplayer_1587478759_f503f8546c.DIALOG_SHOW_TRACK_INFO);
    }
}
