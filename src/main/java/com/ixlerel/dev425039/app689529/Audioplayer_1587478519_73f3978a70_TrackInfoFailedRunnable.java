package com.ixlerel.dev425039.app689529;

import android.widget.Toast;

final class Audioplayer_1587478519_73f3978a70_TrackInfoFailedRunnable implements Runnable {
    final /* synthetic */ Audioplayer_1587478519_73f3978a70 this$0;

    Audioplayer_1587478519_73f3978a70_TrackInfoFailedRunnable(Audioplayer_1587478519_73f3978a70 this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Dialog 3 is removed first. The duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
