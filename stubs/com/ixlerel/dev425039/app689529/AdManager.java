package com.ixlerel.dev425039.app689529;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service: it shows no ad and hides the screen's ad slot.
 */
final class AdManager {

    private AdManager() {
    }

    static void loadContentAd(Activity activity, LinearLayout container) {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    // The stand-in keeps no ad state, so there is nothing to reset.
    static void reset() {
    }
}
