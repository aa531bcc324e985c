package com.ixlerel.dev425039.app689529;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a toast instead of the info dialog.
 */
final class Audioplayer_1587478351_6f0b750e8e_TrackInfoFailedRunnable implements Runnable {

   final Audioplayer_1587478351_6f0b750e8e activity;

   Audioplayer_1587478351_6f0b750e8e_TrackInfoFailedRunnable(Audioplayer_1587478351_6f0b750e8e activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      // A duration of 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
   }
}
