/*
 * Listener bound to one AudioItem for a track-info download. Results go to the activity's
 * showTrackInfo together with that item. Both error branches write the same lastBadHtml field, so
 * a later qualifying error replaces the URL stored by an earlier one.
 */
package com.ixlerel.dev425039.app689529;

/**
 * Forwards download results to the activity and keeps only certain status messages.
 */
final class Audioplayer_1587478351_6f0b750e8e_ItemDownloadListener extends TrackInfoListener {

   final Audioplayer_1587478351_6f0b750e8e activity;
   final AudioItem item;

   Audioplayer_1587478351_6f0b750e8e_ItemDownloadListener(Audioplayer_1587478351_6f0b750e8e activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onResult(DownloadResult downloadResult) {
      this.activity.showTrackInfo(this.item, downloadResult);
   }

   @Override
   public final void onError(String url, int code) {
      // Only ERROR_NOT_STATUS_PAGE and ERROR_IO store the URL. Every other code is ignored.
      if(code == TrackInfoTask.ERROR_NOT_STATUS_PAGE) {
         this.activity.lastBadHtml = url;
      } else if(code == TrackInfoTask.ERROR_IO) {
         this.activity.lastBadHtml = url;
      }
   }
}
