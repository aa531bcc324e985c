/*
 * Runnable for a failed track-info lookup. It leaves every owner field unchanged, including
 * metadataTask and gettingTrackInfoItem, and it opens no info dialog.
 */
package com.ixlerel.dev425039.app689529;

import android.widget.Toast;

final class Audioplayer_1587478440_330b418079_TrackInfoFailedRunnable implements Runnable {
    final Audioplayer_1587478440_330b418079 owner;

    Audioplayer_1587478440_330b418079_TrackInfoFailedRunnable(Audioplayer_1587478440_330b418079 activity) {
        this.owner = activity;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and shows a long toast, using the owner as the Context.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
