package com.ixlerel.dev425039.app689529;

/**
 * Keeps the activity and item together so each download result goes back with the item it belongs
 * to.
 */
final class ItemDownloadListener implements Downloader.DownloadListener {
   final AudioplayerActivity outer;
   final AudioItem item;
   ItemDownloadListener(AudioplayerActivity activity, AudioItem audioItem) {
      this.outer = activity;
      this.item = audioItem;
   }
   @Override
   public final void onResult(final DownloadResult result) {
      AudioplayerActivity.access$3300(this.outer, this.item, result);
   }

   @Override
   public final void onStatus(final String content, final int code) {
      // Only codes -3 and -1 store the content; any other code leaves lastBadHtml unchanged.
      if (code == -3 || code == -1) {
         this.outer.lastBadHtml = content;
      }
   }

}
