/*
 * Static player settings; the player type is fixed and does not depend on the context passed.
 */
package com.ixlerel.dev425039.app689529;

import android.content.Context;

public final class PodcastPreferences {

    private PodcastPreferences() {
    }

    /** Tracks are always streamed. */
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
