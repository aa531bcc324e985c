package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478440_330b418079_ItemDownloadListener extends TrackInfoListener {
    final Audioplayer_1587478440_330b418079 owner;
    final AudioItem item;

    Audioplayer_1587478440_330b418079_ItemDownloadListener(Audioplayer_1587478440_330b418079 aacPlayer, AudioItem pi) {
        this.owner = aacPlayer;
        this.item = pi;
    }

    @Override
    public final void onError(String filePath, int cause) {
        // Only causes -3 and -1 record the failed path on the owner. All other causes are ignored
        // here.
        if (cause == -3 || cause == -1) {
            owner.lastBadHtml = filePath;
        }
    }

    @Override
    public final void onResult(DownloadResult result) {
        // Forwards the result together with the item this listener was created for.
        owner.onTrackInfoReady(item, result);
    }
}
