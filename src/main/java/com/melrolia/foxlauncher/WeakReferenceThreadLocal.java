/*
 * Gives each thread its own lazily made object, held weakly so the collector can reclaim it;
 * callers that need it to last must keep their own strong reference.
 */
package com.melrolia.foxlauncher;

import java.lang.ref.WeakReference;

/**
 * One object per thread, held weakly: get() gives the thread's object, and makes it anew with
 * initialValue() when the thread has none or the old one was collected.
 */
abstract class WeakReferenceThreadLocal<T> {
    private final ThreadLocal<WeakReference<T>> mThreadLocal = new ThreadLocal<WeakReference<T>>();

    abstract T initialValue();

    T get() {
        WeakReference<T> reference = mThreadLocal.get();
        T value = reference == null ? null : reference.get();
        if (value == null) {
            value = initialValue();
            // The new value is stored for the calling thread only.
            mThreadLocal.set(new WeakReference<T>(value));
        }
        return value;
    }
}
