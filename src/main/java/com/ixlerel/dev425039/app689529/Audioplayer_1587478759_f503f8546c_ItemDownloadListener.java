package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478759_f503f8546c_ItemDownloadListener extends TrackInfoListener {
    final Audioplayer_1587478759_f503f8546c owner;
    final AudioItem item;
    
    Audioplayer_1587478759_f503f8546c_ItemDownloadListener(com.ixlerel.dev425039.app689529.Audioplayer_1587478759_f503f8546c owner, com.ixlerel.dev425039.app689529.AudioItem item)
    {
        super();
        this.owner = owner;
        this.item = item;
        return;
    }
    
    @Override
    public final void onResult(com.ixlerel.dev425039.app689529.DownloadResult result)
    {
        // Hands the result to the owner together with the item this listener was created for.
        this.owner.loadTrackInfo(this.item, result);
        return;
    }
    
    @Override
    public final void onError(String html, int errorCode)
    {
        // Only these two error codes keep the returned html; any other failure is ignored.
        if ((errorCode == -3) || (errorCode == -1)) {
            this.owner.lastBadHtml = html;
        }
        return;
    }
}
