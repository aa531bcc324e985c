package com.ixlerel.dev425039.app689529;

import android.widget.Toast;

/**
 * Dismisses the progress dialog and shows a long toast instead of opening the track info dialog.
 */
final class TrackInfoErrorTask implements Runnable {
    TrackInfoErrorTask(
            final Audioplayer_1587478049_ba105aa3f7 outer) { this.outer = outer; }
    @Override public final void run() {
        // Remove the track info progress dialog if shown.
        outer.removeDialog(Audioplayer_1587478049_ba105aa3f7.DIALOG_PLEASE_WAIT);

        // Inform the user that no track info could be retrieved.
        Toast.makeText(outer, 
                R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                    .show();
    }
    final Audioplayer_1587478049_ba105aa3f7 outer;
}
