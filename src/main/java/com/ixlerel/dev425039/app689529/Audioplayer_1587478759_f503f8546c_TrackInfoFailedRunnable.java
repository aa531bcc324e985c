package com.ixlerel.dev425039.app689529;

import android.widget.Toast;

final class Audioplayer_1587478759_f503f8546c_TrackInfoFailedRunnable implements Runnable {
    final Audioplayer_1587478759_f503f8546c owner;
    
    Audioplayer_1587478759_f503f8546c_TrackInfoFailedRunnable(Audioplayer_1587478759_f503f8546c owner)
    {
        super();
        this.owner = owner;
        return;
    }
    
    @Override
    public final void run()
    {
        this.owner.removeDialog(3);
        // Dialog 3 is removed first; a duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
        return;
    }
}
