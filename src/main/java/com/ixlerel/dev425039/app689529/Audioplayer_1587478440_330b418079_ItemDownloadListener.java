/*
 * Listener for a track-info download bound to one AudioItem of the owning player. A result goes to
 * onTrackInfoReady. A not-a-status-page or I/O error records the failing path in lastBadHtml, and
 * each later such error overwrites the previous one.
 */
package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478440_330b418079_ItemDownloadListener extends TrackInfoListener {
    final Audioplayer_1587478440_330b418079 owner;
    final AudioItem item;

    Audioplayer_1587478440_330b418079_ItemDownloadListener(Audioplayer_1587478440_330b418079 activity, AudioItem item) {
        this.owner = activity;
        this.item = item;
    }

    @Override
    public final void onError(String filePath, int cause) {
        // Only these two causes record the failed path on the owner. All other causes are ignored
        // here.
        if (cause == TrackInfoTask.ERROR_NOT_STATUS_PAGE || cause == TrackInfoTask.ERROR_IO) {
            owner.lastBadHtml = filePath;
        }
    }

    @Override
    public final void onResult(DownloadResult result) {
        // Forwards the result together with the item this listener was created for.
        owner.onTrackInfoReady(item, result);
    }
}
