/*
 * Passes the outcome of a track-info download for one AudioItem back to the activity. A result is
 * handed, together with the stored item, to the activity's showTrackInfo; errors only update the
 * activity's lastBadHtml field.
 */
package com.ixlerel.dev425039.app689529;

final class ItemDownloadListener extends TrackInfoListener {
   final Audioplayer_1587477504_6f4801dc5c outer;
   final AudioItem item;
   ItemDownloadListener(Audioplayer_1587477504_6f4801dc5c activity, AudioItem audioItem) {
      this.outer = activity;
      this.item = audioItem;
   }
   @Override
   public final void onResult(final DownloadResult result) {
      this.outer.showTrackInfo(this.item, result);
   }

   @Override
   public final void onError(final String url, final int code) {
      // Only ERROR_NOT_STATUS_PAGE and ERROR_IO store the url; any other code leaves lastBadHtml
      // unchanged.
      if (code == TrackInfoTask.ERROR_NOT_STATUS_PAGE || code == TrackInfoTask.ERROR_IO) {
         this.outer.lastBadHtml = url;
      }
   }

}
