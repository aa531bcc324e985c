/*
 * Ties one track-info download to one AudioItem for the owning player. A finished download goes,
 * with that item, to the owner's showTrackInfoDialog. A not-a-status-page or I/O error overwrites
 * the owner's lastBadUrl with the failing URL, so only the most recent such URL is kept.
 */
package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478221_81d20f7361_ItemDownloadListener extends TrackInfoListener {
	final Audioplayer_1587478221_81d20f7361 owner;
	final AudioItem audioItem;
	
	Audioplayer_1587478221_81d20f7361_ItemDownloadListener(Audioplayer_1587478221_81d20f7361 parent, AudioItem item) {
		this.owner = parent;
		this.audioItem = item;
	}
	
	@Override
	public final void onResult(DownloadResult result) {
		owner.showTrackInfoDialog(audioItem, result);
	}

	@Override
	public final void onError(String url, int errorCode) {
		// Only ERROR_NOT_STATUS_PAGE and ERROR_IO mark the URL as bad. Any other error code leaves
		// lastBadUrl unchanged.
		if (errorCode == TrackInfoTask.ERROR_NOT_STATUS_PAGE || errorCode == TrackInfoTask.ERROR_IO) {
			owner.lastBadUrl = url;
		}
	}
}
