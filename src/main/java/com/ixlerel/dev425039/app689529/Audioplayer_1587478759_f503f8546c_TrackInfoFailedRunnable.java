/*
 * Reports a failed track-info lookup for its owning player screen: run() closes that screen's
 * loading dialog and shows a long toast saying the track info could not be fetched.
 */
package com.ixlerel.dev425039.app689529;

import android.widget.Toast;

final class Audioplayer_1587478759_f503f8546c_TrackInfoFailedRunnable implements Runnable {
    final Audioplayer_1587478759_f503f8546c owner;
    
    Audioplayer_1587478759_f503f8546c_TrackInfoFailedRunnable(Audioplayer_1587478759_f503f8546c owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void run()
    {
        this.owner.removeDialog(Audioplayer_1587478759_f503f8546c.DIALOG_SHOW_LOADING_TRACK_INFO);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
