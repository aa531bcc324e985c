package com.ixlerel.dev425039.app689529;

final class ItemTrackInfoCallback implements DialogCallback {
   final AudioplayerActivity outer;
   final AudioItem item;
   ItemTrackInfoCallback(AudioplayerActivity activity, AudioItem audioItem) {
      this.outer = activity;
      this.item = audioItem;
   }
   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      // Dialog 3 is removed before dialog 2 is shown at the end.
      this.outer.removeDialog(3);
      AudioplayerActivity.access$5300(this.outer);
      this.outer.trackInfoTitle = this.item.title;
      // A null result still shows the dialog, with empty artist, album and year rather than values
      // left from an earlier track.
      if (trackInfo != null) {
         this.outer.trackInfoArtist = trackInfo.artist;
         this.outer.trackInfoAlbum = trackInfo.album;
         this.outer.trackInfoYear = trackInfo.year;
      } else {
         this.outer.trackInfoArtist = "";
         this.outer.trackInfoAlbum = "";
         this.outer.trackInfoYear = "";
      }

      this.outer.trackInfoShoutcast = "";
      this.outer.trackInfoDescription = this.item.description;
      AudioplayerActivity.access$5100(this.outer);
      this.outer.showingTrackInfo = true;
      AudioplayerActivity.access$5500(this.outer);
      this.outer.showDialog(2);
   }

}
