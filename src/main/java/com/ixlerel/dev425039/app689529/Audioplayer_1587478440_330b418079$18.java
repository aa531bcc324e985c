package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478440_330b418079$18 implements Runnable {
    final Audioplayer_1587478440_330b418079 owner;
    final AudioItem item;

    Audioplayer_1587478440_330b418079$18(Audioplayer_1587478440_330b418079 aacPlayer, AudioItem pi) {
        this.owner = aacPlayer;
        this.item = pi;
    }

    @Override
    public final void run() {
        // Fallback when no track info is available: shows dialog 2 with only the item's title and
        // path. All other fields are blanked so nothing stale is displayed.
        owner.removeDialog(3);
        Audioplayer_1587478440_330b418079.access$5300(owner);
        Audioplayer_1587478440_330b418079.access$5500(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoPath = item.path;
        Audioplayer_1587478440_330b418079.access$5100(owner);
        owner.trackInfoOpen = true;
        owner.showDialog(2);
    }
}
