/*
 * Runnable for a failed track-info lookup. It changes none of the activity's fields, so
 * trackInfoTask and trackInfoItem stay as they were, and it uses the activity as the Context for
 * the toast.
 */
package com.ixlerel.dev425039.app689529;

import android.widget.Toast;

/**
 * Closes the getting-track-info dialog and shows a toast instead of the info dialog.
 */
final class Audioplayer_1587478351_6f0b750e8e_TrackInfoFailedRunnable implements Runnable {

   final Audioplayer_1587478351_6f0b750e8e activity;

   Audioplayer_1587478351_6f0b750e8e_TrackInfoFailedRunnable(Audioplayer_1587478351_6f0b750e8e activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(Audioplayer_1587478351_6f0b750e8e.DIALOG_GETTING_TRACK_INFO);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
