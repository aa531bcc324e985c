package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478519_73f3978a70_ItemTrackInfoCallback extends TrackInfoListener {
    final /* synthetic */ Audioplayer_1587478519_73f3978a70 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1587478519_73f3978a70_ItemTrackInfoCallback(Audioplayer_1587478519_73f3978a70 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        // Dialog 3 is removed and the finished lookup forgotten before the fields are filled and
        // dialog 2 is shown.
        this.this$0.removeDialog(3);
        this.this$0.pendingTask = null;
        this.this$0.pendingItem = null;
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null trackInfo leaves artist, album and year as empty strings rather than null. Title
        // and description always come from the item.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.trackInfoScrollY = 0;
        // The flag is set before the dialog is shown.
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
