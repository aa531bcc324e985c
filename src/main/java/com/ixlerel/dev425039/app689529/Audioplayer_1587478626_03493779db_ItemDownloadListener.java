/*
 * Connects one track-info download to the owning player. A result is shown through showTrackInfo
 * for the bound item. A not-a-status-page or I/O error records the url, and each such error
 * replaces the one stored before.
 */
package com.ixlerel.dev425039.app689529;

/**
 * Download listener tied to one AudioItem. A finished download is passed to the outer class
 * together with that item.
 */
final class Audioplayer_1587478626_03493779db_ItemDownloadListener
        extends TrackInfoListener {
    final Audioplayer_1587478626_03493779db owner;
    final AudioItem item;

    Audioplayer_1587478626_03493779db_ItemDownloadListener(Audioplayer_1587478626_03493779db owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult downloadResult) {
        owner.showTrackInfo(item, downloadResult);
    }

    @Override
    public final void onError(String url, int code) {
        // Only these two error codes store the url in lastBadHtml; other codes leave it
        // unchanged.
        if (code == TrackInfoTask.ERROR_NOT_STATUS_PAGE || code == TrackInfoTask.ERROR_IO) {
            owner.lastBadHtml = url;
        }
    }
}
