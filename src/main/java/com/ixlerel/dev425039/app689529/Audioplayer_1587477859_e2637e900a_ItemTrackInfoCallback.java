package com.ixlerel.dev425039.app689529;

// inner class
final class Audioplayer_1587477859_e2637e900a_ItemTrackInfoCallback extends TrackInfoListener {
   /**
    * Callback for the track-info lookup. It replaces progress dialog 3 with info dialog 2.
    */
   Audioplayer_1587477859_e2637e900a_ItemTrackInfoCallback(Audioplayer_1587477859_e2637e900a owner_, AudioItem paramAudioItem) {
    super();
        owner = owner_;
        item = paramAudioItem;
    }
    final Audioplayer_1587477859_e2637e900a owner;
      final AudioItem item;

    @Override
    public final void onTrackInfoLoaded(TrackInfo result)
    {
        // 3: track info progress dialog, 2: info dialog
        owner.removeDialog(3);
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
        owner.infoShoutcast = "";
        owner.infoDescription = item.description;
        owner.infoScrollY = 0;
        // Set before dialog 2 is shown, so the flag is already true while the dialog is open.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
