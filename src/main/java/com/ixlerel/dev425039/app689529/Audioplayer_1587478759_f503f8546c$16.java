package com.ixlerel.dev425039.app689529;

final class ItemDownloadListener implements DownloadCallbacks.DownloadListener {
    final Audioplayer_1587478759_f503f8546c owner;
    final AudioItem item;
    
    ItemDownloadListener(com.ixlerel.dev425039.app689529.Audioplayer_1587478759_f503f8546c owner, com.ixlerel.dev425039.app689529.AudioItem item)
    {
        super();
        this.owner = owner;
        this.item = item;
        return;
    }
    
    @Override
    public final void onDownloadComplete(com.ixlerel.dev425039.app689529.DownloadResult result)
    {
        // Hands the result to the owner together with the item this listener was created for.
        Audioplayer_1587478759_f503f8546c.access$3300(this.owner, this.item, result);
        return;
    }
    
    @Override
    public final void onDownloadFailed(String html, int errorCode)
    {
        // Only these two error codes keep the returned html; any other failure is ignored.
        if ((errorCode == -3) || (errorCode == -1)) {
            this.owner.lastBadHtml = html;
        }
        return;
    }
}
