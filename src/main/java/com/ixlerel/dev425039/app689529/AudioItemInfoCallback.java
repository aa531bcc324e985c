package com.ixlerel.dev425039.app689529;

/**
 * Fills the outer activity's track info fields from a loaded TrackInfo and then shows the track
 * info dialog.
 */
final class AudioItemInfoCallback implements DialogCallback {
    AudioItemInfoCallback(
            final Audioplayer_1587478049_ba105aa3f7 outer, final AudioItem item) { 
        this.outer = outer; this.item = item; }
    @Override public final void onTrackInfoLoaded(TrackInfo info) {
        // Remove the track info progress dialog if shown.
        outer.removeDialog(3);

        // Clear any previously set track info fields.
        Audioplayer_1587478049_ba105aa3f7.clearTrackInfo(outer);
        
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
        
        // Bind the fields to the layout.
        Audioplayer_1587478049_ba105aa3f7.bindTrackInfo(outer);
        
        outer.showingTrackInfo = true;
        
        // Refresh the style of the fields.
        Audioplayer_1587478049_ba105aa3f7.refreshTrackInfoLayout(outer);
        
        // Finally, show the track info dialog with whatever info was 
        // bound at this point.
        outer.showDialog(2);
    }
    final Audioplayer_1587478049_ba105aa3f7 outer;
    final AudioItem item;
}
