/*
 * Runnable bound to one AudioItem that ends a track-info lookup without fetched data. It closes
 * DIALOG_GETTING_TRACK_INFO, clears the activity's pending task and item, and then opens
 * DIALOG_TRACK_INFO.
 */
package com.ixlerel.dev425039.app689529;

/**
 * Shows the track info dialog with empty title, artist, album and stream block, and only the item's
 * description filled in.
 */
final class Audioplayer_1587478351_6f0b750e8e_ItemTrackInfoFallback implements Runnable {

   final Audioplayer_1587478351_6f0b750e8e activity;
   final AudioItem item;

   Audioplayer_1587478351_6f0b750e8e_ItemTrackInfoFallback(Audioplayer_1587478351_6f0b750e8e activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(Audioplayer_1587478351_6f0b750e8e.DIALOG_GETTING_TRACK_INFO);
      // Clearing the task and item first means the activity no longer sees a lookup in progress
      // when the dialog opens.
      this.activity.trackInfoTask = null;
      this.activity.trackInfoItem = null;
      this.activity.trackInfoTitle = "";
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.description;
      // The scroll offset is reset so the dialog starts at the top.
      this.activity.infoScrollY = 0;
      this.activity.showTrackInfo = true;
      this.activity.showDialog(Audioplayer_1587478351_6f0b750e8e.DIALOG_TRACK_INFO);
   }
}
