/*
 * Hands a bound client a weak handle to a local service; serviceRef.get() gives null once the
 * service has been collected.
 */
package com.ixlerel.dev467279.app727491;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder that the app's local services return from onBind. The bound side reads the service from
 * serviceRef; the weak reference keeps a binder held elsewhere from keeping the service alive.
 */
public class LocalBinder<S> extends Binder {
    public final WeakReference<S> serviceRef;

    public LocalBinder(S service) {
        serviceRef = new WeakReference<>(service);
    }
}
