package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478440_330b418079$17 implements DialogCallback {
    final Audioplayer_1587478440_330b418079 owner;
    final AudioItem item;

    Audioplayer_1587478440_330b418079$17(Audioplayer_1587478440_330b418079 aacPlayer, AudioItem pi) {
        this.owner = aacPlayer;
        this.item = pi;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
        // Closes dialog 3 before filling the info fields and showing dialog 2.
        owner.removeDialog(3);
        Audioplayer_1587478440_330b418079.access$5300(owner);
        owner.infoTitle = item.title;
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoYear = trackInfo.year;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoComment = "";
        owner.infoPath = item.path;
        Audioplayer_1587478440_330b418079.access$5100(owner);
        // Set before showDialog, so the owner already treats the info as open when the dialog is
        // built.
        owner.trackInfoOpen = true;
        Audioplayer_1587478440_330b418079.access$5500(owner);
        owner.showDialog(2);
    }
}
