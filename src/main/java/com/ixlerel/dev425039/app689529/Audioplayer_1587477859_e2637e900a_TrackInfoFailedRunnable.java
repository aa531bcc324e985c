/*
 * Closes the owner's progress dialog and shows a long toast saying track info could not be read.
 * Unlike the other helpers it leaves the owner's pending task and pending item untouched.
 */
package com.ixlerel.dev425039.app689529;

import android.widget.Toast;

final class Audioplayer_1587477859_e2637e900a_TrackInfoFailedRunnable implements Runnable {
   /**
    * Failure path: closes the progress dialog without opening the info dialog.
    */
   Audioplayer_1587477859_e2637e900a_TrackInfoFailedRunnable(Audioplayer_1587477859_e2637e900a owner) {
        this.owner = owner;
    }
    final Audioplayer_1587477859_e2637e900a owner;
      @Override
      public final void run() {
        owner.removeDialog(Audioplayer_1587477859_e2637e900a.DIALOG_GETTING_INFO);
        // The toast is the only feedback, and the info fields are left unchanged.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
