/*
 * Reports the outcome of a metadata download for one AudioItem back to the owning screen. A result
 * goes to owner.showTrackInfo together with the item; a failure only records the url in
 * owner.lastBadHtml, replacing any earlier one, and closes no dialog.
 */
package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587477859_e2637e900a_ItemDownloadListener extends TrackInfoListener {
   /**
    * Listener bound to one item, so incoming metadata is routed back to the owner together with
    * that item.
    */
   Audioplayer_1587477859_e2637e900a_ItemDownloadListener(Audioplayer_1587477859_e2637e900a owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    final Audioplayer_1587477859_e2637e900a owner;
      final AudioItem item;

    @Override
    public final void onResult(DownloadResult metaInfo)
    {
        owner.showTrackInfo(item, metaInfo);
    }

    @Override
    public final void onError(String url, int customStatusCode)
    {
        // Only these two codes keep the url. Every other code is ignored.
        if(customStatusCode == TrackInfoTask.ERROR_NOT_STATUS_PAGE || customStatusCode == TrackInfoTask.ERROR_IO)
            owner.lastBadHtml = url;
    }
}
