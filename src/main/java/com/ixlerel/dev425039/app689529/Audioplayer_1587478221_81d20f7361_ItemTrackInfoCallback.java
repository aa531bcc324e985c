package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478221_81d20f7361_ItemTrackInfoCallback extends TrackInfoListener {
	final Audioplayer_1587478221_81d20f7361 this$0;
	final AudioItem audioItem;
	
	Audioplayer_1587478221_81d20f7361_ItemTrackInfoCallback(Audioplayer_1587478221_81d20f7361 parent, AudioItem item) {
		this.this$0 = parent;
		this.audioItem = item;
		
	}
	
	@Override
	public final void onTrackInfoLoaded(TrackInfo info) {
		// Dialog 3 is removed before dialog 2 is shown.
		this$0.removeDialog(3);
		this$0.pendingTask = null;
		this$0.pendingItem = null;
		this$0.trackInfoTitle = audioItem.title;

		// Without TrackInfo, artist, album and year are blank. The shoutcast text is always
		// cleared here.
		if (info != null) {
			this$0.trackInfoArtist = info.artist;
			this$0.trackInfoAlbum = info.album;
			this$0.trackInfoYear = info.year;
		} 
		else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = audioItem.description;
		this$0.trackInfoScrollY = 0;
		this$0.showingTrackInfo = true;
		
		this$0.showDialog(2);
	}
			
}
