/*
 * Runnable for a failed track-info lookup. It replaces the progress dialog with a long toast and
 * leaves pendingTask, pendingItem and all trackInfo fields unchanged.
 */
package com.ixlerel.dev425039.app689529;

import android.widget.Toast;

final class Audioplayer_1587478519_73f3978a70_TrackInfoFailedRunnable implements Runnable {
    final Audioplayer_1587478519_73f3978a70 owner;

    Audioplayer_1587478519_73f3978a70_TrackInfoFailedRunnable(Audioplayer_1587478519_73f3978a70 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(Audioplayer_1587478519_73f3978a70.TRACK_INFO_PROGRESS_DIALOG);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
