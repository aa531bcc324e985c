package com.ixlerel.dev425039.app689529;

final class AudioItemCallback extends TrackInfoListener {
    AudioItemCallback(
            final Audioplayer_1587478049_ba105aa3f7 outer, final AudioItem item) { 
        this.outer = outer; this.item = item; }
    @Override public final void onResult(DownloadResult result) {
        outer.showTrackInfoDialog(item, result);
    }
    @Override public final void onError(String url, int state) {
        // Only states -3 and -1 record the URL in outer.lastBadUrl. Other states are ignored.
        if (state == -3
                || state == -1) {
            outer.lastBadUrl = url;
        }
    }
    final Audioplayer_1587478049_ba105aa3f7 outer;
    final AudioItem item;
}
