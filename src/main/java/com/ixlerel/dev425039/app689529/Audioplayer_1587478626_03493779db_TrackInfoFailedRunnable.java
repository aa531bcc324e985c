package com.ixlerel.dev425039.app689529;

import android.widget.Toast;

final class Audioplayer_1587478626_03493779db_TrackInfoFailedRunnable
        implements Runnable {

    final Audioplayer_1587478626_03493779db this$0;

    Audioplayer_1587478626_03493779db_TrackInfoFailedRunnable(Audioplayer_1587478626_03493779db audioplayer_1587478626_03493779db) {
        this$0 = audioplayer_1587478626_03493779db;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // The 1 passed here is Toast.LENGTH_LONG. Dialog 3 is closed before the toast appears.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
