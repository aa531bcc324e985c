package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478221_81d20f7361$16 implements DownloadCallbacks.DownloadListener {
	final Audioplayer_1587478221_81d20f7361 this$0;
	final AudioItem audioItem;
	
	Audioplayer_1587478221_81d20f7361$16(Audioplayer_1587478221_81d20f7361 parent, AudioItem item) {
		this.this$0 = parent;
		this.audioItem = item;
	}
	
	@Override
	public final void onResult(DownloadResult result) {
		Audioplayer_1587478221_81d20f7361.access$3300(this$0, audioItem, result);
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
