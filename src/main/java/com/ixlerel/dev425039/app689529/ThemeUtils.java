/*
 * Reads colours and resource ids from a context's theme, following attributes that point to
 * resources, and supplies the grid's column settings. Every method is stateless. The TypedArray
 * readers recycle their array in a finally block, so the array is returned even when reading
 * throws.
 */
package com.ixlerel.dev425039.app689529;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Colours and ids read from the theme, and the grid's column settings.
 */
final class ThemeUtils {

    private ThemeUtils() {
    }

    // The resource id a theme attribute points to, or 0 when it does not resolve.
    static int resolveResourceId(Context context, int attr) {
        TypedValue tv = new TypedValue();
        // Because resolveRefs is true, references are followed and tv.resourceId is the final
        // resource.
        return context.getTheme().resolveAttribute(attr, tv, true) ? tv.resourceId : 0;
    }

    static Context createThemedContext(Context context, int styleRes) {
        return new ContextThemeWrapper(context, styleRes);
    }

    // The theme's primary text colour (the active colour of the toolbar icons).
    static int getPrimaryTextColor(Context themed) {
        TypedArray a = themed.obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
        try {
            // A theme without this attribute gives the fixed default colour written here.
            return a.getColor(0, 0xDFFFFFFF);
        } finally {
            a.recycle();
        }
    }

    // The theme's secondary text colour (the dimmed colour), or fallback when it has none.
    static int getInactiveColor(Context themed, int fallback) {
        TypedArray a = themed.obtainStyledAttributes(new int[] { android.R.attr.textColorSecondary });
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }

    // The colour a theme attribute gives, or 0 when it gives none.
    static int resolveColor(Context context, int attr) {
        TypedValue tv = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, tv, true)) {
            return 0;
        }
        // An attribute set to a literal colour has the colour value itself in data.
        if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return tv.data;
        }
        // Otherwise the attribute resolved to a resource, which is loaded as a colour.
        if (tv.resourceId != 0) {
            return ContextCompat.getColor(context, tv.resourceId);
        }
        return 0;
    }

    static boolean useAdaptiveColumns(Context context) {
        // Always true, whatever the context.
        return true;
    }

    // The shorter side of the display in pixels; the grid divides it by the default span count.
    static int getReferenceWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Taking the shorter side gives the same width in portrait and landscape; a 1080x1920
        // display gives 1080.
        return Math.min(dm.widthPixels, dm.heightPixels);
    }
}
