package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478626_03493779db_ItemTrackInfoFallback
        implements Runnable {

    final Audioplayer_1587478626_03493779db this$0;
    final AudioItem val$item;

    Audioplayer_1587478626_03493779db_ItemTrackInfoFallback(Audioplayer_1587478626_03493779db audioplayer_1587478626_03493779db,
            AudioItem audioitem) {
        this$0 = audioplayer_1587478626_03493779db;
        val$item = audioitem;
    }

    @Override
    public final void run() {
        // Same field set as the loaded case, but with empty metadata.
        this$0.removeDialog(3);
        this$0.infoTask = null;
        this$0.trackInfoItem = null;
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
