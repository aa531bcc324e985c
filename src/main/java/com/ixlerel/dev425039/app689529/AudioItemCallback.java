/*
 * Routes the outcome of a track info lookup for one audio item back to the owning player: a result
 * opens its track info dialog, and some failures record the URL.
 */
package com.ixlerel.dev425039.app689529;

final class AudioItemCallback extends TrackInfoListener {
    AudioItemCallback(
            final Audioplayer_1587478049_ba105aa3f7 outer, final AudioItem item) { 
        this.outer = outer; this.item = item; }
    @Override public final void onResult(DownloadResult result) {
        outer.showTrackInfoDialog(item, result);
    }
    /**
     * Other error codes are dropped silently; nothing here removes a dialog or tells the user.
     */
    @Override public final void onError(String url, int code) {
        // Only ERROR_NOT_STATUS_PAGE and ERROR_IO record the URL in outer.lastBadUrl.
        if (code == TrackInfoTask.ERROR_NOT_STATUS_PAGE
                || code == TrackInfoTask.ERROR_IO) {
            outer.lastBadUrl = url;
        }
    }
    final Audioplayer_1587478049_ba105aa3f7 outer;
    final AudioItem item;
}
