/*
 * Generic Binder that holds its service only through a weak reference, so a client holding the
 * binder does not keep the service object alive.
 */
package com.ixlerel.dev425039.app689529;

import android.os.Binder;
import java.lang.ref.WeakReference;

// Binder that a local service returns from onBind; its clients reach the service through serviceRef
public class LocalBinder<S> extends Binder {
    public final WeakReference<S> serviceRef;

    public LocalBinder(S service) {
        serviceRef = new WeakReference<S>(service);
    }
}
