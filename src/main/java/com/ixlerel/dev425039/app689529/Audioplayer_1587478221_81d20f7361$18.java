package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478221_81d20f7361$18 implements Runnable {
	final Audioplayer_1587478221_81d20f7361 this$0;
	final AudioItem audioItem;
	
	Audioplayer_1587478221_81d20f7361$18(Audioplayer_1587478221_81d20f7361 parent, AudioItem item) {
		this.this$0 = parent;
		this.audioItem = item;
	}
	
	@Override
	public final void run() {
		// Fills the same fields as a null TrackInfo in $17, but calls access$5500 before setting
		// them rather than after access$5100.
		this$0.removeDialog(3);
		Audioplayer_1587478221_81d20f7361.access$5300(this$0);
		Audioplayer_1587478221_81d20f7361.access$5500(this$0);
		this$0.trackInfoTitle = audioItem.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = audioItem.description;
		Audioplayer_1587478221_81d20f7361.access$5100(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
