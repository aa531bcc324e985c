/*
 * Runs when a track-info lookup for one AudioItem finishes. It closes the progress dialog and
 * clears trackInfoTask and trackInfoItem, so no lookup counts as pending. It then copies the
 * result into the activity's trackInfo fields and opens DIALOG_TRACK_INFO.
 */
package com.ixlerel.dev425039.app689529;

/**
 * Fills the activity's info fields from the fetched track info, then shows the track info dialog.
 */
final class Audioplayer_1587478351_6f0b750e8e_ItemTrackInfoCallback extends TrackInfoListener {

   final Audioplayer_1587478351_6f0b750e8e activity;
   final AudioItem item;

   Audioplayer_1587478351_6f0b750e8e_ItemTrackInfoCallback(Audioplayer_1587478351_6f0b750e8e activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfoLoaded(TrackInfo trackInfo) {
      this.activity.removeDialog(Audioplayer_1587478351_6f0b750e8e.DIALOG_GETTING_TRACK_INFO);
      this.activity.trackInfoTask = null;
      this.activity.trackInfoItem = null;
      // A null trackInfo gives empty strings, never null, for title, artist, album and year.
      if(trackInfo != null) {
         // A file without a title tag keeps the item's own title.
         this.activity.trackInfoTitle = trackInfo.title != null && trackInfo.title.length() > 0 ? trackInfo.title : this.item.title;
         // Artist, album and year are copied unchanged, so any null they hold reaches the activity
         // as null.
         this.activity.trackInfoArtist = trackInfo.artist;
         this.activity.trackInfoAlbum = trackInfo.album;
         this.activity.trackInfoYear = trackInfo.year;
      } else {
         this.activity.trackInfoTitle = "";
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      // The stream block is always cleared, whether or not track info arrived.
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.description;
      // The scroll offset is reset so the dialog opens at the top rather than where an earlier
      // track left it.
      this.activity.infoScrollY = 0;
      // The flag is set before showDialog, so it is already true when that call runs.
      this.activity.showTrackInfo = true;
      this.activity.showDialog(Audioplayer_1587478351_6f0b750e8e.DIALOG_TRACK_INFO);
   }
}
