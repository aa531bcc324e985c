package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478519_73f3978a70_ItemTrackInfoFallback implements Runnable {
    final /* synthetic */ Audioplayer_1587478519_73f3978a70 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1587478519_73f3978a70_ItemTrackInfoFallback(Audioplayer_1587478519_73f3978a70 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.pendingTask = null;
        this.this$0.pendingItem = null;
        // Only the item's own title and description are shown; every other field is empty.
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
