/*
 * Runnable for a failed track-info lookup. It opens no info dialog and leaves every owner field as
 * it was, including pendingTask and pendingItem.
 */
package com.ixlerel.dev425039.app689529;

import android.widget.Toast;

final class Audioplayer_1587478221_81d20f7361_TrackInfoFailedRunnable implements Runnable {
	final Audioplayer_1587478221_81d20f7361 owner;
	
	Audioplayer_1587478221_81d20f7361_TrackInfoFailedRunnable(Audioplayer_1587478221_81d20f7361 parent) { 
		this.owner = parent;
	}
	
	@Override
	public final void run() {
		// Closes dialog 3 and shows a long toast in place of the track info dialog.
		owner.removeDialog(3);
		Toast.makeText(
				owner, 
				R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG).show();
	}
}
