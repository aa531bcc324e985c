package com.ixlerel.dev425039.app689529;

/**
 * Shows the same dialog 2 as ItemTrackInfoCallback without any track info, keeping only the item's
 * title and description.
 */
final class ItemTrackInfoFallback implements Runnable {
   final AudioplayerActivity outer;
   final AudioItem item;
   ItemTrackInfoFallback(AudioplayerActivity activity, AudioItem audioItem) {
      this.outer = activity;
      this.item = audioItem;
   }
   @Override
   public final void run() {
      this.outer.removeDialog(3);
      AudioplayerActivity.access$5300(this.outer);
      AudioplayerActivity.access$5500(this.outer);
      this.outer.trackInfoTitle = this.item.title;
      // These fields are cleared so values from a previously shown track don't carry over.
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoAlbum = "";
      this.outer.trackInfoYear = "";
      this.outer.trackInfoShoutcast = "";
      this.outer.trackInfoDescription = this.item.description;
      AudioplayerActivity.access$5100(this.outer);
      this.outer.showingTrackInfo = true;
      this.outer.showDialog(2);
   }

}
