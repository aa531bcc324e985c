package com.ixlerel.dev425039.app689529;

/**
 * Shows the track info dialog with only the item's own title and description. Artist, album, year
 * and Shoutcast are always empty.
 */
final class AudioItemRefreshTask implements Runnable {
    AudioItemRefreshTask(
            final Audioplayer_1587478049_ba105aa3f7 outer, final AudioItem item) { 
        this.outer = outer; this.item = item; }
    @Override public final void run() {
        // Remove the track info progress dialog if shown.
        outer.removeDialog(Audioplayer_1587478049_ba105aa3f7.DIALOG_PLEASE_WAIT);

        // Forget the finished lookup.
        outer.pendingTask = null;
        outer.pendingItem = null;

        outer.trackInfoTitle = item.title;
        
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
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
