/*
 * Base for the app's screens that builds the content view and toolbar in onCreate and wires the Up
 * button. Subclasses supply the layout, the toolbar switch, the reachability answer and the
 * candidate parent class names through the abstract methods. getParentClassName picks the parent
 * from those names, ParentResolver checks that the manifest declares it, and onOptionsItemSelected
 * starts it when Up is pressed.
 */
package com.ixlerel.dev425039.app689529;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the screens: sets the content view and the toolbar, and navigates Up to the parent
 * screen named in getParentClassNamesArray().
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether a screen has a parent screen, other than itself, that the manifest declares.
     * The style is not used.
     */
    public static class ParentResolver {
        public ParentResolver() {
        }

        /**
         * Returns false for screens outside this hierarchy, for screens with no parent other than
         * themselves, and for parent names that cannot be resolved in this app's package.
         */
        public boolean isReachable(Activity activity, String style) {
            if (!(activity instanceof AndromoActivity)) {
                return false;
            }
            String parent = ((AndromoActivity) activity).getParentClassName();
            if (parent == null) {
                return false;
            }
            try {
                // getActivityInfo throws NameNotFoundException when no activity of that class is
                // declared, which is how a missing parent turns into false.
                activity.getPackageManager().getActivityInfo(new ComponentName(activity, parent), 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar lookup below, otherwise findViewById finds
        // nothing.
        setContentView();

        // The toolbar becomes the action bar only when the subclass enables it and its layout
        // contains R.id.toolbar; otherwise any action bar from the theme stays.
        if (isToolbarEnabled()) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }

        ActionBar actionBar = getSupportActionBar();
        // The Up arrow appears only when the subclass reports a reachable parent; with no action
        // bar at all nothing is shown.
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /**
     * Falls back to the window title when there is no support action bar, for example when the
     * toolbar is disabled and the theme provides none.
     */
    protected void setToolbarTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        } else {
            setTitle(resId);
        }
    }

    /**
     * The screens inflate their own menu; the flag is not used.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean flag) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called by the ad service when an ad can be loaded late.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * Called with the toolbar swatch colours; -1 means no colour.
     */
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no parent other than this class, the Up item falls through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            String parent = getParentClassName();
            if (parent != null) {
                Intent intent = new Intent().setClassName(this, parent);
                // CLEAR_TOP with SINGLE_TOP brings back an existing parent in the task and removes
                // the screens above it instead of stacking a new copy; finish() removes this
                // screen in every case.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    // The first name in the array that is not this screen's own class.
    private String getParentClassName() {
        // Example: names {"…MainActivity", "…DetailActivity"} seen from DetailActivity give
        // MainActivity; an array holding only this class, or a null array, gives null.
        String[] names = getParentClassNamesArray();
        if (names != null) {
            for (String name : names) {
                if (!name.equals(getClass().getName())) {
                    return name;
                }
            }
        }
        return null;
    }
}
