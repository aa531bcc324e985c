package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478519_73f3978a70_ItemDownloadListener extends TrackInfoListener {
    final /* synthetic */ Audioplayer_1587478519_73f3978a70 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1587478519_73f3978a70_ItemDownloadListener(Audioplayer_1587478519_73f3978a70 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void onResult(DownloadResult downloadResult) {
        this.this$0.showTrackInfo(this.val$item, downloadResult);
    }

    @Override
    public final void onError(String error, int downloadUrl) {
        // Only codes -3 and -1 keep the error text in lastHtml; any other code is ignored.
        if (downloadUrl == -3 || downloadUrl == -1) {
            this.this$0.lastHtml = error;
        }
    }
}
