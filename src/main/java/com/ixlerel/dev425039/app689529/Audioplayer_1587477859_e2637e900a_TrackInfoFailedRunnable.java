package com.ixlerel.dev425039.app689529;

import android.widget.Toast;

// inner class
final class Audioplayer_1587477859_e2637e900a_TrackInfoFailedRunnable implements Runnable {
   /**
    * Failure path: closes the progress dialog without opening the info dialog.
    */
   Audioplayer_1587477859_e2637e900a_TrackInfoFailedRunnable(Audioplayer_1587477859_e2637e900a owner_) {
    super();
        owner = owner_;
    }
    final Audioplayer_1587477859_e2637e900a owner;
      @Override
      public final void run() {
        // 3: track info progress dialog
        owner.removeDialog(3);
        // The toast is the only feedback, and the info fields are left unchanged.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
