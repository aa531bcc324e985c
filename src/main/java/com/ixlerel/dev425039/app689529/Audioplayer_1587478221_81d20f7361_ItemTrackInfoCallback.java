/*
 * Applies a finished track-info lookup for one AudioItem to the owner's shared trackInfo fields,
 * then opens dialog 2. Clearing pendingTask and pendingItem first means the owner no longer treats
 * a lookup as running.
 */
package com.ixlerel.dev425039.app689529;

final class Audioplayer_1587478221_81d20f7361_ItemTrackInfoCallback extends TrackInfoListener {
	final Audioplayer_1587478221_81d20f7361 owner;
	final AudioItem audioItem;
	
	Audioplayer_1587478221_81d20f7361_ItemTrackInfoCallback(Audioplayer_1587478221_81d20f7361 parent, AudioItem item) {
		this.owner = parent;
		this.audioItem = item;
		
	}
	
	@Override
	public final void onTrackInfoLoaded(TrackInfo info) {
		// Dialog 3 is removed before dialog 2 is shown.
		owner.removeDialog(3);
		owner.pendingTask = null;
		owner.pendingItem = null;
		// The title always comes from the item, whatever the TrackInfo holds.
		owner.trackInfoTitle = audioItem.title;

		// Without TrackInfo, artist, album and year are blank. The shoutcast text is always
		// cleared here.
		if (info != null) {
			owner.trackInfoArtist = info.artist;
			owner.trackInfoAlbum = info.album;
			owner.trackInfoYear = info.year;
		} 
		else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = audioItem.description;
		// The scroll offset is reset so the dialog starts at the top.
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		
		owner.showDialog(2);
	}
			
}
