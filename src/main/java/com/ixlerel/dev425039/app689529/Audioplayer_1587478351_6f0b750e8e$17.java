package com.ixlerel.dev425039.app689529;

/**
 * Fills the activity's info fields from the fetched track info, then shows dialog 2.
 */
final class Audioplayer_1587478351_6f0b750e8e$17 implements DialogCallback {

   final Audioplayer_1587478351_6f0b750e8e activity;
   final AudioItem item;

   Audioplayer_1587478351_6f0b750e8e$17(Audioplayer_1587478351_6f0b750e8e activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.activity.removeDialog(3);
      Audioplayer_1587478351_6f0b750e8e.hideLoadingIndicator(this.activity);
      this.activity.infoUrl = this.item.url;
      // A null trackInfo gives empty strings, never null, for title, artist and album.
      if(trackInfo != null) {
         this.activity.infoTitle = trackInfo.title;
         this.activity.infoArtist = trackInfo.artist;
         this.activity.infoAlbum = trackInfo.album;
      } else {
         this.activity.infoTitle = "";
         this.activity.infoArtist = "";
         this.activity.infoAlbum = "";
      }

      // The comment is always cleared, whether or not track info arrived.
      this.activity.infoComment = "";
      this.activity.infoFileName = this.item.fileName;
      Audioplayer_1587478351_6f0b750e8e.applyTrackInfo(this.activity);
      this.activity.infoDialogRequested = true;
      Audioplayer_1587478351_6f0b750e8e.prepareInfoDialog(this.activity);
      this.activity.showDialog(2);
   }
}
