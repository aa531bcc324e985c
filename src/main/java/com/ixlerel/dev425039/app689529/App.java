/*
 * Keeps the application context in a static field so code without a Context, such as
 * AudioCacheMap, can reach app storage.
 */
package com.ixlerel.dev425039.app689529;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. It keeps the application context for code that is given none, such as
 * AudioCacheMap, whose cache directory lies in the app's storage.
 */
public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stays null until this runs, so callers of context() depend on the Application having
        // been created first.
        context = getApplicationContext();
    }

    static Context context() {
        return context;
    }
}
