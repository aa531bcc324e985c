/*
 * Runnable for a failed track-info lookup. It shows a long toast with the owner as Context, leaves
 * infoTask, trackInfoItem and every trackInfo field unchanged, and opens no info dialog.
 */
package com.ixlerel.dev425039.app689529;

import android.widget.Toast;

final class Audioplayer_1587478626_03493779db_TrackInfoFailedRunnable
        implements Runnable {

    final Audioplayer_1587478626_03493779db owner;

    Audioplayer_1587478626_03493779db_TrackInfoFailedRunnable(Audioplayer_1587478626_03493779db owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(Audioplayer_1587478626_03493779db.DIALOG_TRACK_INFO_PROGRESS);
        // The progress dialog is closed before the toast appears.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
