package com.ixlerel.dev425039.app689529;

/**
 * Fills the outer activity's track info fields from a loaded TrackInfo and then shows the track
 * info dialog.
 */
final class AudioItemInfoCallback extends TrackInfoListener {
    AudioItemInfoCallback(
            final Audioplayer_1587478049_ba105aa3f7 outer, final AudioItem item) { 
        this.outer = outer; this.item = item; }
    @Override public final void onTrackInfoLoaded(TrackInfo info) {
        // Remove the track info progress dialog if shown.
        outer.removeDialog(Audioplayer_1587478049_ba105aa3f7.DIALOG_PLEASE_WAIT);

        // Forget the finished lookup.
        outer.pendingTask = null;
        outer.pendingItem = null;
        
        // Title and description always come from the item, so the dialog has them even when info
        // is null.
        outer.trackInfoTitle = item.title;
        
        if (info != null) {
            // Load track info fields from the supplied object.
            outer.trackInfoArtist = info.artist;
            outer.trackInfoAlbum = info.album;
            outer.trackInfoYear = info.year;
        } else {
            // No track info to use, so empty out the corresponding fields.
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        
        // The Shoutcast field is always emptied on this path.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        
        // New info opens at the top.
        outer.trackInfoScrollY = 0;
        
        outer.showingTrackInfo = true;
        
        // Finally, show the track info dialog with whatever info was 
        // bound at this point.
        outer.showDialog(Audioplayer_1587478049_ba105aa3f7.DIALOG_TRACK_INFO);
    }
    final Audioplayer_1587478049_ba105aa3f7 outer;
    final AudioItem item;
}
