/*
 * Turns a finished track-info lookup for one AudioItem into the owner's info dialog.
 * onTrackInfoLoaded removes the progress dialog, clears the owner's pending task and item, fills
 * the owner's info fields from the item and the TrackInfo, and shows the info dialog last, so
 * every field is already set when it opens.
 */
package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587477859_e2637e900a_ItemTrackInfoCallback extends TrackInfoListener {
   /**
    * Callback for the track-info lookup. It replaces the progress dialog with the info dialog.
    */
   Audioplayer_1587477859_e2637e900a_ItemTrackInfoCallback(Audioplayer_1587477859_e2637e900a owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    final Audioplayer_1587477859_e2637e900a owner;
      final AudioItem item;

    @Override
    public final void onTrackInfoLoaded(TrackInfo result)
    {
        owner.removeDialog(Audioplayer_1587477859_e2637e900a.DIALOG_GETTING_INFO);
        owner.metadataTask = null;
        owner.pendingTrackItem = null;
        owner.infoTitle = item.title;
        // A null result clears artist, album and year, so values from a previously shown track do
        // not remain.
        if(result != null) {
            owner.infoArtist = result.artist;
            owner.infoAlbum = result.album;
            owner.infoYear = result.year;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        // The shoutcast field is always emptied on this path; only artist, album and year come
        // from the TrackInfo.
        owner.infoShoutcast = "";
        owner.infoDescription = item.description;
        owner.infoScrollY = 0;
        // Set before the info dialog is shown, so the flag is already true while it is open.
        owner.showingTrackInfo = true;
        owner.showDialog(Audioplayer_1587477859_e2637e900a.DIALOG_TRACK_INFO);
    }
}
