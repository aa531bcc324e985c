package com.ixlerel.dev425039.app689529;

// inner class
final class Audioplayer_1587477859_e2637e900a_ItemDownloadListener extends TrackInfoListener {
   /**
    * Listener bound to one item, so incoming metadata is routed back to the owner together with
    * that item.
    */
   Audioplayer_1587477859_e2637e900a_ItemDownloadListener(Audioplayer_1587477859_e2637e900a owner_, AudioItem paramAudioItem) {
    super();
        owner = owner_;
        item = paramAudioItem;
    }
    final Audioplayer_1587477859_e2637e900a owner;
      final AudioItem item;

    @Override
    public final void onResult(DownloadResult metaInfo)
    {
        owner.showTrackInfo(item, metaInfo);
    }

    @Override
    public final void onError(String result, int customStatusCode)
    {
        // Only codes -3 and -1 keep the result text. Every other code is ignored.
        if(customStatusCode == -3 || customStatusCode == -1)
            owner.lastBadHtml = result;
    }
}
