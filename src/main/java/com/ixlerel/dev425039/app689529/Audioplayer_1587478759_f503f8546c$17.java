package com.ixlerel.dev425039.app689529;

final class TrackInfoDialogCallback implements DialogCallback {
    final Audioplayer_1587478759_f503f8546c owner;
    final AudioItem item;
    
    TrackInfoDialogCallback(Audioplayer_1587478759_f503f8546c owner, AudioItem item)
    {
        super();
        this.owner = owner;
        this.item = item;
        return;
    }
    
    @Override
    public final void onResult(TrackInfo trackInfo)
    {
        // Dialog 3 is removed before dialog 2 is shown.
        this.owner.removeDialog(3);
        Audioplayer_1587478759_f503f8546c.access$5300(this.owner);
        this.owner.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
            this.owner.trackInfoYear = trackInfo.year;
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        // Always cleared, whatever track info came back.
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        Audioplayer_1587478759_f503f8546c.access$5100(this.owner);
        // Set before showDialog(2) so the flag is already true when the dialog opens.
        this.owner.showingTrackInfo = true;
        Audioplayer_1587478759_f503f8546c.access$5500(this.owner);
        this.owner.showDialog(2);
        return;
    }
}
