/*
 * Listener tying a track-info download to one AudioItem. A result goes to the owner's
 * loadTrackInfo with that item. A not-a-status-page or I/O error stores the url in lastBadHtml,
 * and each such error replaces the one before.
 */
package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478759_f503f8546c_ItemDownloadListener extends TrackInfoListener {
    final Audioplayer_1587478759_f503f8546c owner;
    final AudioItem item;
    
    Audioplayer_1587478759_f503f8546c_ItemDownloadListener(Audioplayer_1587478759_f503f8546c owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onResult(DownloadResult result)
    {
        // Hands the result to the owner together with the item this listener was created for.
        this.owner.loadTrackInfo(this.item, result);
    }
    
    @Override
    public final void onError(String url, int errorCode)
    {
        // Only these two error codes keep the failed url; any other failure is ignored.
        if ((errorCode == TrackInfoTask.ERROR_NOT_STATUS_PAGE) || (errorCode == TrackInfoTask.ERROR_IO)) {
            this.owner.lastBadHtml = url;
        }
    }
}
