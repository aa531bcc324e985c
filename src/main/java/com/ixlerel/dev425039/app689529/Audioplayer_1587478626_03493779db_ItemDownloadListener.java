package com.ixlerel.dev425039.app689529;

/**
 * Download listener tied to one AudioItem. A finished download is passed to the outer class
 * together with that item.
 */
final class Audioplayer_1587478626_03493779db_ItemDownloadListener
        extends TrackInfoListener {
    final Audioplayer_1587478626_03493779db this$0;
    final AudioItem val$item;

    Audioplayer_1587478626_03493779db_ItemDownloadListener(Audioplayer_1587478626_03493779db audioplayer_1587478626_03493779db,
            AudioItem audioitem) {
        this$0 = audioplayer_1587478626_03493779db;
        val$item = audioitem;
    }

    @Override
    public final void onResult(DownloadResult downloadresult) {
        this$0.showTrackInfo(val$item, downloadresult);
    }

    @Override
    public final void onError(String s, int i) {
        // Only error codes -3 and -1 store the text in lastBadHtml; other codes leave it
        // unchanged.
        if (i == -3 || i == -1) {
            this$0.lastBadHtml = s;
        }
    }
}
