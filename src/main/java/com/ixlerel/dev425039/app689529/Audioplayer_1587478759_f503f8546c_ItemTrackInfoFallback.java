/*
 * Runnable bound to one AudioItem that ends a track-info lookup without metadata. It leaves the
 * owner as the callback does for a null TrackInfo: loading dialog closed, metadataTask and
 * pendingTrackItem cleared, and DIALOG_SHOW_TRACK_INFO shown.
 */
package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478759_f503f8546c_ItemTrackInfoFallback implements Runnable {
    final Audioplayer_1587478759_f503f8546c owner;
    final AudioItem item;
    
    Audioplayer_1587478759_f503f8546c_ItemTrackInfoFallback(Audioplayer_1587478759_f503f8546c owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void run()
    {
        // Shows the same dialog as the callback but with only the item's title and description;
        // the other fields are blanked.
        this.owner.removeDialog(Audioplayer_1587478759_f503f8546c.DIALOG_SHOW_LOADING_TRACK_INFO);
        this.owner.metadataTask = null;
        this.owner.pendingTrackItem = null;
        this.owner.trackInfoTitle = this.item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        // The scroll offset is reset so the dialog starts at the top.
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(Audioplayer_1587478759_f503f8546c.DIALOG_SHOW_TRACK_INFO);
    }
}
