/*
 * Fills the activity's track-info fields for one item once the track info has loaded, then
 * switches from dialog 3 to dialog 2. The activity's trackInfoTask and pendingItem are cleared
 * first. Every field is set before showDialog(2) is called.
 */
package com.ixlerel.dev425039.app689529;

final class ItemTrackInfoCallback extends TrackInfoListener {
   final Audioplayer_1587477504_6f4801dc5c outer;
   final AudioItem item;
   ItemTrackInfoCallback(Audioplayer_1587477504_6f4801dc5c activity, AudioItem audioItem) {
      this.outer = activity;
      this.item = audioItem;
   }
   @Override
   public final void onTrackInfoLoaded(TrackInfo trackInfo) {
      // Dialog 3 is removed before dialog 2 is shown.
      this.outer.removeDialog(3);
      this.outer.trackInfoTask = null;
      this.outer.pendingItem = null;
      this.outer.trackInfoTitle = this.item.title;
      // A null trackInfo still opens the view: artist, album and year become empty strings, while
      // title and description always come from the item.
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
      // The scroll offset is reset so a new item does not open at the previous item's position.
      this.outer.trackInfoScrollY = 0;
      this.outer.showingTrackInfo = true;
      this.outer.showDialog(2);
   }

}
