/*
 * Shows the owner's info dialog for one AudioItem without any metadata, using only its title and
 * description. run() keeps the same order as the callback path: remove the progress dialog, clear
 * the pending task and item, set the fields, then show the info dialog.
 */
package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587477859_e2637e900a_ItemTrackInfoFallback implements Runnable {
   /**
    * Fallback that shows the info dialog using only the item's own title and description.
    */
   Audioplayer_1587477859_e2637e900a_ItemTrackInfoFallback(Audioplayer_1587477859_e2637e900a owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    final Audioplayer_1587477859_e2637e900a owner;
      final AudioItem item;

    @Override
    public final void run() {
        owner.removeDialog(Audioplayer_1587477859_e2637e900a.DIALOG_GETTING_INFO);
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
        owner.showDialog(Audioplayer_1587477859_e2637e900a.DIALOG_TRACK_INFO);
    }
}
