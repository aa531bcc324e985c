/*
 * Listener tying a track-info download to one AudioItem. A result goes to the owner's
 * showTrackInfo with that item, and a qualifying error overwrites lastHtml with the failing url.
 */
package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478519_73f3978a70_ItemDownloadListener extends TrackInfoListener {
    final Audioplayer_1587478519_73f3978a70 owner;
    final AudioItem item;

    Audioplayer_1587478519_73f3978a70_ItemDownloadListener(Audioplayer_1587478519_73f3978a70 owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void onResult(DownloadResult downloadResult) {
        this.owner.showTrackInfo(this.item, downloadResult);
    }

    @Override
    public final void onError(String url, int code) {
        // Only these two codes keep the url in lastHtml; any other code is ignored.
        if (code == TrackInfoTask.ERROR_NOT_STATUS_PAGE || code == TrackInfoTask.ERROR_IO) {
            this.owner.lastHtml = url;
        }
    }
}
