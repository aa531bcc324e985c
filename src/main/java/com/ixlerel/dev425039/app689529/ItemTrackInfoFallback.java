/*
 * Opens the track-info view for one item without any fetched details. It runs the same steps as
 * ItemTrackInfoCallback given a null trackInfo, so only the title and description (taken from the
 * item) are non-empty.
 */
package com.ixlerel.dev425039.app689529;

final class ItemTrackInfoFallback implements Runnable {
   final Audioplayer_1587477504_6f4801dc5c outer;
   final AudioItem item;
   ItemTrackInfoFallback(Audioplayer_1587477504_6f4801dc5c activity, AudioItem audioItem) {
      this.outer = activity;
      this.item = audioItem;
   }
   @Override
   public final void run() {
      this.outer.removeDialog(3);
      this.outer.trackInfoTask = null;
      this.outer.pendingItem = null;
      this.outer.trackInfoTitle = this.item.title;
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoAlbum = "";
      this.outer.trackInfoYear = "";
      this.outer.trackInfoShoutcast = "";
      this.outer.trackInfoDescription = this.item.description;
      // The scroll position starts at the top, matching the callback path.
      this.outer.trackInfoScrollY = 0;
      this.outer.showingTrackInfo = true;
      this.outer.showDialog(2);
   }

}
