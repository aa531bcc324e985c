package com.ixlerel.dev425039.app689529;

// inner class
final class Audioplayer_1587477859_e2637e900a_ItemTrackInfoFallback implements Runnable {
   /**
    * Fallback that shows the info dialog using only the item's own title and description.
    */
   Audioplayer_1587477859_e2637e900a_ItemTrackInfoFallback(Audioplayer_1587477859_e2637e900a owner_, AudioItem paramAudioItem) {
    super();
        owner = owner_;
        item = paramAudioItem;
    }
    final Audioplayer_1587477859_e2637e900a owner;
      final AudioItem item;

    @Override
    public final void run() {
        // 3: track info progress dialog, 2: info dialog
        owner.removeDialog(3);
        owner.metadataTask = null;
        owner.pendingTrackItem = null;
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoShoutcast = "";
        owner.infoDescription = item.description;
        owner.infoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
