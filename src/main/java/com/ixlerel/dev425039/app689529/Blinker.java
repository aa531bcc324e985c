/*
 * Repeats a caller's Runnable on the main looper. start() schedules the first tick 500 ms out,
 * each tick reposts the loop, and stop() cancels the pending post.
 */
package com.ixlerel.dev425039.app689529;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick on the main thread every 500 ms until stopped.
 */
final class Blinker {

    private static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            tick.run();
            // The repost comes after the tick, so each interval is measured from the end of the
            // previous tick.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    Blinker(Runnable tick) {
        this.tick = tick;
    }

    // A pending tick is removed first, so starting twice does not run two loops.
    void start() {
        handler.removeCallbacks(loop);
        handler.postDelayed(loop, INTERVAL_MS);
    }

    void stop() {
        handler.removeCallbacks(loop);
    }
}
