/*
 * Runnable bound to one AudioItem that ends a track-info lookup without fetched metadata. Like the
 * callback, it clears the owner's pendingTask and pendingItem, which ends the lookup, before it
 * opens dialog 2. It also resets the scroll to the top, so that dialog opens with the item's title
 * and description only.
 */
package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478221_81d20f7361_ItemTrackInfoFallback implements Runnable {
	final Audioplayer_1587478221_81d20f7361 owner;
	final AudioItem audioItem;
	
	Audioplayer_1587478221_81d20f7361_ItemTrackInfoFallback(Audioplayer_1587478221_81d20f7361 parent, AudioItem item) {
		this.owner = parent;
		this.audioItem = item;
	}
	
	@Override
	public final void run() {
		// Fills the same fields as a null TrackInfo in Audioplayer_1587478221_81d20f7361_ItemTrackInfoCallback.
		owner.removeDialog(3);
		owner.pendingTask = null;
		owner.pendingItem = null;
		owner.trackInfoTitle = audioItem.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = audioItem.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
