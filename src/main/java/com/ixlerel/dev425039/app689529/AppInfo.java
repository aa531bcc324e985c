/*
 * Looks up the app's display name, from its label resource or else from the package manager.
 */
package com.ixlerel.dev425039.app689529;

import android.content.Context;

/**
 * The app's name, used in the "listening to" share text.
 */
final class AppInfo {

    private AppInfo() {
    }

    // The string id of the application label, or 0 when the label is not a resource.
    static int getAppNameResId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    static String getAppName(Context context, int resId) {
        // A literal label in the manifest gives resource id 0, so the package manager is asked for
        // the label text instead.
        if (resId > 0) {
            return context.getString(resId);
        }
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
