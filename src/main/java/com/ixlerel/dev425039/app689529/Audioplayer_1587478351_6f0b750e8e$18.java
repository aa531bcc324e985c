package com.ixlerel.dev425039.app689529;

/**
 * Shows dialog 2 with empty title, artist, album and comment, and only the item's URL and file
 * name filled in.
 */
final class Audioplayer_1587478351_6f0b750e8e$18 implements Runnable {

   final Audioplayer_1587478351_6f0b750e8e activity;
   final AudioItem item;

   Audioplayer_1587478351_6f0b750e8e$18(Audioplayer_1587478351_6f0b750e8e activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Audioplayer_1587478351_6f0b750e8e.hideLoadingIndicator(this.activity);
      // Here prepareInfoDialog() runs before the info fields are set, which is the reverse of the
      // order in $17.
      Audioplayer_1587478351_6f0b750e8e.prepareInfoDialog(this.activity);
      this.activity.infoUrl = this.item.url;
      this.activity.infoTitle = "";
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoComment = "";
      this.activity.infoFileName = this.item.fileName;
      Audioplayer_1587478351_6f0b750e8e.applyTrackInfo(this.activity);
      this.activity.infoDialogRequested = true;
      this.activity.showDialog(2);
   }
}
