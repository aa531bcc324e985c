/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.ixlerel.dev425039.app689529;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
   final Audioplayer_1587477504_6f4801dc5c outer;
   TrackInfoFailedRunnable(Audioplayer_1587477504_6f4801dc5c activity) {
      this.outer = activity;
   }
   @Override
   public final void run() {
      // Removing dialog 3 first means the toast appears with no dialog still open.
      this.outer.removeDialog(3);
      Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }

}
