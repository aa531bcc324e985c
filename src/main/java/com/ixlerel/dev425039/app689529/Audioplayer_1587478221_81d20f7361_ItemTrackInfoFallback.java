package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478221_81d20f7361_ItemTrackInfoFallback implements Runnable {
	final Audioplayer_1587478221_81d20f7361 this$0;
	final AudioItem audioItem;
	
	Audioplayer_1587478221_81d20f7361_ItemTrackInfoFallback(Audioplayer_1587478221_81d20f7361 parent, AudioItem item) {
		this.this$0 = parent;
		this.audioItem = item;
	}
	
	@Override
	public final void run() {
		// Fills the same fields as a null TrackInfo in Audioplayer_1587478221_81d20f7361_ItemTrackInfoCallback.
		this$0.removeDialog(3);
		this$0.pendingTask = null;
		this$0.pendingItem = null;
		this$0.trackInfoTitle = audioItem.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = audioItem.description;
		this$0.trackInfoScrollY = 0;
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
