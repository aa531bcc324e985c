package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478221_81d20f7361_ItemDownloadListener extends TrackInfoListener {
	final Audioplayer_1587478221_81d20f7361 this$0;
	final AudioItem audioItem;
	
	Audioplayer_1587478221_81d20f7361_ItemDownloadListener(Audioplayer_1587478221_81d20f7361 parent, AudioItem item) {
		this.this$0 = parent;
		this.audioItem = item;
	}
	
	@Override
	public final void onResult(DownloadResult result) {
		this$0.showTrackInfoDialog(audioItem, result);
	}

	@Override
	public final void onError(String url, int errorCode) {
		// Only codes -3 and -1 mark the URL as bad. Any other error code leaves lastBadUrl
		// unchanged.
		if (errorCode == -3 || errorCode == -1) {
			this$0.lastBadUrl = url;
		}
	}
}
